/*
 * Shows a login form and a slide-up forgot-password panel on one screen, and hands both actions to
 * the shared SessionManager. onCreate loads fonts and animations and reads an optional user name
 * from the intent extras. setupUI then finds the views, applies the fonts, prefills the name and
 * routes clicks to onClick, which toggles password visibility, swaps between the login scroll view
 * and the reset panel, starts a login or sends a reset email. Leaving with back or the up button
 * finishes with a slide-out animation. Pausing finishes the activity held in
 * LoginRegisterActivity.activityLoginRegister.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.SessionManager;
import com.selsadex.xtremum.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
    private Context mAppContext;
    private Button btnLogin;
    private TextView txtForgotPassword, txtShowPassword, txtHidePassword;
    private ImageView imgBack;
    private ProgressBar pbLoading;
    private EditText etUserName, etUserPwd, etEmailID;
    private ImageView imgRubyLogo, imgShowHidePassword;
    private Typeface OpenSans_Regular_Font,OpenSans_Light_Font, OpenSans_Semibold_Font;
    private RelativeLayout relForgotPasswordLayout;
    private ScrollView scrollLoginView;
    private SessionManager sessionManager;
    private Button btnSend;
    private ErrorHandler errorHandler;
    private LinearLayout lnrShowHidePassword, lnrBottom;

    private Animation bottomUp;
    private Animation bottomDown;

    /**
     * 1 while the password is shown as plain text and 0 while it is masked, so the screen starts
     * masked.
     */
    private int isHide = 0;

    /**
     * Stays empty when the intent has no extras. With extras it takes the userName value, which
     * Bundle.getString returns as null if that key is absent.
     */
    private String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides this screen in from the bottom, matching the bottom_out animation used when it
        // closes.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.loginmember);

        mAppContext = getApplicationContext();

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setIcon(getResources().getDrawable(R.drawable.app_icon));
        bar.hide();
        // Getting instance of custom font
        OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSans_Light_Font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        OpenSans_Semibold_Font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        sessionManager = SessionManager.getSessionManagerInstance(mAppContext);
        errorHandler = ErrorHandler.getErrorHandlerInstance(mAppContext);

        // The same two animations are reused to slide the forgot-password panel in and out.
        bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.bottom_in);
        bottomDown = AnimationUtils.loadAnimation(this,
                R.anim.bottom_out);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            userName = bundle.getString("userName");

        }
        // Runs last because it applies the fonts loaded above and prefills etUserName from
        // userName.
        setupUI();
    }

    private void setupUI()
    {
        pbLoading = (ProgressBar)findViewById(R.id.pbLoading);
        scrollLoginView = (ScrollView)findViewById(R.id.scrollLoginView);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        etUserName = (EditText)findViewById(R.id.etUserName);
        etUserPwd = (EditText)findViewById(R.id.etUserPassword);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        btnLogin.setTypeface(OpenSans_Regular_Font);
        etUserName.setTypeface(OpenSans_Light_Font);
        etUserPwd.setTypeface(OpenSans_Light_Font);
        // Labels the keyboard action with the login text as IME_ACTION_DONE, which the editor
        // listener below turns into a login.
        etUserPwd.setImeActionLabel(getString(R.string.login_text), EditorInfo.IME_ACTION_DONE);

        relForgotPasswordLayout = (RelativeLayout) findViewById(R.id.relForgotPasswordLayout);
        imgBack = (ImageView) findViewById(R.id.imgLeftIcon);
        etEmailID = (EditText) findViewById(R.id.etEmailID);
        btnSend = (Button) findViewById(R.id.btnSend);
        etEmailID.setTypeface(OpenSans_Light_Font);
        btnSend.setTypeface(OpenSans_Regular_Font);
        imgRubyLogo = (ImageView)findViewById(R.id.imageView1);
        imgRubyLogo.setImageResource(R.drawable.app_logo);

        lnrBottom = (LinearLayout) findViewById(R.id.lnrBottomLayout);
        lnrShowHidePassword = (LinearLayout) findViewById(R.id.lnr_show_hide_password);
        imgShowHidePassword = (ImageView) findViewById(R.id.img_show_hide_password);
        txtShowPassword = (TextView) findViewById(R.id.txt_show_password);
        txtHidePassword = (TextView) findViewById(R.id.txt_hide_password);
        btnLogin.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
        lnrShowHidePassword.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etUserName.setText(userName);

        etUserPwd.setOnEditorActionListener(
                new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        boolean consumed = false;
                        // Only the done action logs in and is consumed; any other action returns
                        // false so the default handling still applies.
                        if(actionId == EditorInfo.IME_ACTION_DONE)
                        {
                            performLogin();
                            consumed = true;
                        }
                        return consumed;
                    }
                });



        // printKeyHash writes each signing certificate hash to the debug log, and its empty return
        // value is what gets logged under this tag.
        String key = printKeyHash(LoginActivity.this);
        Log.e("facebook key", key);

    }
    /**
     * Grows childView's touch area by 50 pixels on each side by installing a TouchDelegate on its
     * parent. The work is posted to lnrParent so it runs after layout, when getHitRect reports
     * real bounds.
     */
    private void increaseClickableArea(final TextView childView, LinearLayout lnrParent) {
        lnrParent.post(new Runnable() {

            @Override
            public void run()
            {
                final Rect delegateArea = new Rect();
                final TextView delegate = childView;
                delegate.getHitRect(delegateArea);
                delegateArea.top -= 50;
                delegateArea.bottom += 50;
                delegateArea.left -= 50;
                delegateArea.right += 50;
                final TouchDelegate expandedArea = new TouchDelegate(delegateArea, childView);
                // Only a View parent can hold a TouchDelegate, so any other parent type is left
                // alone.
                if (View.class.isInstance(delegate.getParent())) {
                    ((View)delegate.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // show/hide password toggle
        if(v == lnrShowHidePassword){

            if(isHide == 1){
                imgShowHidePassword.setImageResource(R.drawable.ic_show_password);
                txtHidePassword.setVisibility(View.INVISIBLE);
                txtShowPassword.setVisibility(View.VISIBLE);
                isHide = 0;
                etUserPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the typed password after the transformation
                // is swapped, in both branches.
                etUserPwd.setSelection(etUserPwd.getText().length());
            }else{
                imgShowHidePassword.setImageResource(R.drawable.ic_hide_password);
                txtHidePassword.setVisibility(View.VISIBLE);
                txtShowPassword.setVisibility(View.INVISIBLE);
                isHide = 1;
                etUserPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etUserPwd.setSelection(etUserPwd.getText().length());
            }
        }
        else if(v == txtForgotPassword){
            // Opens the reset panel over a hidden login form and clears the email box each time it
            // opens.
            relForgotPasswordLayout.setVisibility(View.VISIBLE);
            relForgotPasswordLayout.startAnimation(bottomUp);
            scrollLoginView.setVisibility(View.GONE);
            etEmailID.setText("");
        }else if(v == imgBack){
            relForgotPasswordLayout.startAnimation(bottomDown);
            relForgotPasswordLayout.setVisibility(View.GONE);
            scrollLoginView.setVisibility(View.VISIBLE);
            // Scrolls back to the top so the login form is shown from its first field.
            scrollLoginView.fullScroll(View.FOCUS_UP);
        }else if(v == btnLogin){
            performLogin();
        }else if(v == btnSend){
            String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
            String email_Text = etEmailID.getText().toString();
            if (email_Text.length() > 0 && email_Text.matches(emailPattern)) {
                // Both callbacks only show a toast, so the panel stays open after a successful
                // request.
                sessionManager.resetPassword(email_Text, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(String response, String methodName) {
                        String toastMessage = getString(R.string.link_sent_to_your_email_address);
                        DeviceUtilities.showToastWithMessage(mAppContext, toastMessage);
                    }

                    @Override
                    public void onError(VolleyError err) {
                        // Errors are logged and the user is shown a message.
                        Log.i("TAG","ERROR, message = "+err.getMessage());
                        DeviceUtilities.showToastWithMessage(mAppContext, XtrErrorHelper.getMessage(err, mAppContext));
                    }
                });
            } else {
                String please_enter_valid_email_ = getString(R.string.please_enter_valid_email_);
                DeviceUtilities.showToastWithMessage(mAppContext, please_enter_valid_email_);
            }
        }

    }

    private void performLogin()
    {
        // Both fields must be non-empty. There is no trimming, so a value of only spaces counts as
        // filled.
        if (etUserName.getText().toString().length() > 0 && etUserPwd.getText().toString().length() > 0)
        {
            if (DeviceUtilities.isNetworkAvailable(mAppContext))
            {
                // Gets the activity and the progress bar, leaving the progress display and
                // whatever follows a login to SessionManager.
                sessionManager.logIn(LoginActivity.this, pbLoading, etUserName.getText().toString(), etUserPwd.getText().toString());
            }
            else
            {
                Toast.makeText(mAppContext, getString(R.string.please_check_your_internet_connectivity_), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(mAppContext, getString(R.string.please_fill_all_the_fields_), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        // Clearing the static reference before finish means onPause finds null as this screen
        // leaves, so it does not finish the login/register activity and back returns to it.
        LoginRegisterActivity.activityLoginRegister = null;
        finish();
        // The incoming screen uses empty_anim while this one slides down.
        overridePendingTransition(R.anim.empty_anim,
                R.anim.bottom_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {

            case android.R.id.home:// handle presses on the action bar items
                finish();
                overridePendingTransition(R.anim.empty_anim,
                        R.anim.bottom_out);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result may arrive without data. Only request code 102 with RESULT_OK copies the
        // returned userName into the field; other results are just logged.
        if(data != null)
        {
            String from = data.getStringExtra("from");
            Log.i("TAG", "key from value = " + from);
            if(resultCode == RESULT_OK  && requestCode == 102) {
                etUserName.setText(data.getStringExtra("userName"));

                Log.i("TAG", "user Nnme value = " + data.getStringExtra("userName"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including a move to another activity after logging in, finishes the
        // login/register activity unless back has already cleared the reference.
        if (LoginRegisterActivity.activityLoginRegister != null) {
            LoginRegisterActivity.activityLoginRegister.finish();
        }
    }

    // Logs the SHA hash of each signing certificate; always returns an empty string
    public static String printKeyHash(Activity context) {
        // Looks up a fixed package name with its signatures. If the package is not found or SHA is
        // unavailable, the catch swallows the error and nothing is logged.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.selsadex.xtremum",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                // A new digest is made for each signature so each hash covers only that
                // certificate's bytes. Base64.DEFAULT output ends with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        return "";
    }
}
