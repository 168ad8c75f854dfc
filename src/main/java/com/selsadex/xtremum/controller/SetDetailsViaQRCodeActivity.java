/*
 * Shows a registration form prefilled from a member object handed over through the application
 * context, masks the phone and e-mail, and sends a registration request once the user sets a
 * password. onCreate must run setupUI before setPatientData, because setPatientData writes into
 * the views setupUI looks up. A register click validates the password, and registerUser builds the
 * JSON body from the same member and calls XtrAPIRequestHandler with this activity as listener.
 * onResponse stores the returned token and flags in SharedPreferenceManager and moves on to
 * SetOTPActivity, while onError shows a toast or an already-registered dialog. The fields member,
 * encounterId, userEmail, userPassword and dialog are shared between these steps.
 */
package com.selsadex.xtremum.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PersonContact;
import com.selsadex.view.Member;
import com.selsadex.view.WebViewActivity;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetDetailsViaQRCodeActivity extends BaseActivity implements View.OnClickListener, XtrAPIRequestHandler.XtrAPIResponseListener {

    /**
     * Loaded from assets in onCreate before setupUI applies them, so setupUI must not be called
     * earlier.
     */
    protected Typeface OpenSans_Light_Font, OpenSans_Regular_Font;

    private EditText edtUserName, edtUserPhone, edtUserEmail;
    private EditText edtUserSetPwd;
    private TextView txtTermsConditions, txtUserSetPwd, txtRegisterManually;
    private ToggleButton tbtnTermsConditions;

    private Button btnRegister;
    /**
     * 0 means the password is masked and 1 means it is shown; onClick flips it on each tap of the
     * show/hide row.
     */
    private int isHide = 0;

    private LinearLayout lnrShowHidePassword, lnrRegisterNormal, lnrRegisterManually;

    private ImageView imgShowHidePassword;

    private TextView txtShowPassword, txtHidePassword;
    private FrameLayout frlUserSetPassword;

    /**
     * userEmail and userPhone come from the member's primary contacts in setPatientData,
     * encounterId from the launching intent, and userPassword is captured on the register click
     * and read again in onResponse.
     */
    private String userEmail, userPassword, userPhone, encounterId;

    private Context mAppContext;
    /**
     * Method name passed to XtrAPIRequestHandler and echoed back as methodName in onResponse.
     */
    private String METHOD_REGISTER = "registerPatient";
    private final String TAG = SetDetailsViaQRCodeActivity.class.getSimpleName();
    private SharedPreferenceManager preferenceManager;
    /**
     * Set in setPatientData and read again by registerUser, which needs it to be non-null to build
     * the contacts array.
     */
    private Member member = null;

    // Masks all but the last four characters of the phone number.
    private void setPhoneNumber(String phone) {

        // For example, "5551234567" (10 characters) has its first 6 replaced, giving "******4567";
        // a value shorter than 4 is left exactly as setPatientData wrote it.
        if (phone.length() >= 4) {
            StringBuilder masked = new StringBuilder(phone);
            for (int i = 0; i < phone.length() - 4; i++) {
                masked.setCharAt(i, '*');
            }
            edtUserPhone.setText(masked.toString());
        }

    }

    // Masks the local part of the e-mail address except its first two characters.
    private void setEmailAddress(String email) {

        // Only the text before the first "@" is masked and only the piece after it is kept, so any
        // further "@" pieces are dropped; input without "@" returns early and the field keeps the
        // raw value.
        String[] parts = email.split("@");
        if (parts.length < 2) {
            return;
        }
        String part_first = parts[0];
        String part_two = parts[1];

        // Characters from index 2 onward become '*', so a local part "abcdef" shows as "ab****"; a
        // one-character local part is left unmasked.
        if (part_first.length() >= 2) {
            StringBuilder masked = new StringBuilder(part_first);
            for (int i = 2; i < part_first.length(); i++) {
                masked.setCharAt(i, '*');
            }
            edtUserEmail.setText(masked + "@" + part_two);
        }

    }

    /**
     * Requires setupUI to have run, since every view written here is looked up there.
     */
    private void setPatientData() {
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is filled in and encounterId stays null for the later request.
        if (extras != null) {
            encounterId = extras.getString("encounterId");
        } else {
            return;
        }

        member = new Member();
        // The member is taken from the application context and the slot is cleared straight away,
        // so it is consumed once; opening this screen again without a fresh member returns early
        // and leaves the form empty.
        member = ((CoreSystemContext) mAppContext).getTransientMemberObjectForRegistration();
        ((CoreSystemContext) mAppContext).setTransientMemberObjectForRegistration(null);
        if (member != null) {
            ArrayList<PersonContact> personContacts = member.getPersonContacts();
            // Only primary contacts count, and a later primary contact of the same type overwrites
            // an earlier one; values are trimmed before use.
            for (PersonContact personContact : personContacts) {
                if (personContact.isPrimary()) {
                    if (personContact.getTelecomEquipmentTypeMlovCode().equals("X_400")) {
                        userEmail = personContact.getContact().trim();
                    } else if (personContact.getTelecomEquipmentTypeMlovCode().equals("CP")) {
                        userPhone = personContact.getContact().trim();
                    }
                }
            }
        } else {
            return;
        }

        // Raw values are written first and the masking helpers read them back from the fields, so
        // whenever masking is skipped the unmasked text stays visible.
        edtUserName.setText(member.getFName() + " " + member.getLname());
        edtUserPhone.setText(userPhone);
        edtUserEmail.setText(userEmail);
        setPhoneNumber(edtUserPhone.getText().toString());
        setEmailAddress(edtUserEmail.getText().toString());

        // A phone of exactly 10 characters after trimming shows the password section and register
        // button; a null or other-length phone shows only the manual registration link.
        if (userPhone != null && userPhone.length() == 10) {
            txtUserSetPwd.setVisibility(View.VISIBLE);
            frlUserSetPassword.setVisibility(View.VISIBLE);
            lnrRegisterNormal.setVisibility(View.VISIBLE);
            lnrRegisterManually.setVisibility(View.GONE);
        } else {
            txtUserSetPwd.setVisibility(View.GONE);
            frlUserSetPassword.setVisibility(View.GONE);
            lnrRegisterNormal.setVisibility(View.GONE);
            lnrRegisterManually.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        setContentView(R.layout.activity_set_details_qr_code);
        // Status bar and action bar are both hidden, so this screen relies on its own layout for
        // navigation.
        DeviceUtilities.hideStatusBar(this);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.hide();
        mAppContext = getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        XtrErrorHelper.getXtrErrorHelperInstance(mAppContext);
        OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSans_Light_Font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        // Order matters: setupUI finds the views and setPatientData fills them.
        setupUI();
        setPatientData();
    }

    /**
     * Finishes without the exit animation that onBackPressed and the home item apply.
     */
    public void BackPress(View v) {
        finish();
    }

    private void setupUI() {


        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtUserPhone = (EditText) findViewById(R.id.edtUserPhone);
        edtUserEmail = (EditText) findViewById(R.id.edtUserEmail);
        edtUserSetPwd = (EditText) findViewById(R.id.edtUserSetPassword);

        edtUserName.setTypeface(OpenSans_Light_Font);
        edtUserPhone.setTypeface(OpenSans_Light_Font);
        edtUserEmail.setTypeface(OpenSans_Light_Font);
        edtUserSetPwd.setTypeface(OpenSans_Light_Font);

        txtUserSetPwd = (TextView) findViewById(R.id.txtUserSetPwd);
        frlUserSetPassword = (FrameLayout) findViewById(R.id.frlUserSetPassword);

        lnrShowHidePassword = (LinearLayout) findViewById(R.id.lnr_show_hide_password);
        lnrRegisterNormal = (LinearLayout) findViewById(R.id.lnrRegisterNormal);
        lnrRegisterManually = (LinearLayout) findViewById(R.id.lnrRegisterManually);

        imgShowHidePassword = (ImageView) findViewById(R.id.img_show_hide_password);
        txtShowPassword = (TextView) findViewById(R.id.txt_show_password);
        txtHidePassword = (TextView) findViewById(R.id.txt_hide_password);
        txtRegisterManually = (TextView) findViewById(R.id.txtRegisterManually);

        tbtnTermsConditions = (ToggleButton) findViewById(R.id.tbtnTermsConditions);

        // The toggle is sized to the intrinsic width and height of the "on" drawable by changing
        // its existing layout params in place.
        Drawable d = getResources().getDrawable(R.drawable.ic_toggle_on);
        int h = d.getIntrinsicHeight();
        int w = d.getIntrinsicWidth();

        ViewGroup.LayoutParams params = tbtnTermsConditions.getLayoutParams();
        params.width = w;
        params.height = h;

        txtTermsConditions = (TextView) findViewById(R.id.txtTermsConditions);

        // The register button is enabled only while the terms toggle is checked. btnRegister is
        // assigned further down; that works because this listener only runs on later toggle
        // changes, not on registration.
        tbtnTermsConditions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    btnRegister.setBackgroundResource(R.drawable.submit_button_bg);
                    btnRegister.setEnabled(true);
                } else {
                    btnRegister.setBackgroundResource(R.drawable.submit_button_bg_inactive);
                    btnRegister.setEnabled(false);
                }

            }
        });

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setTypeface(OpenSans_Regular_Font);

        lnrShowHidePassword.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        txtRegisterManually.setOnClickListener(this);

        // Adds the underline flag while keeping the flags the view already has.
        txtRegisterManually.setPaintFlags(txtRegisterManually.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        txtTermsConditions.setClickable(true);
        txtTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        String termsAndconditions = mAppContext.getString(R.string.terms_and_conditions_link);
        // Concatenating the converted HTML with " and " turns it into plain text, so markup
        // styling is lost. The colour and click spans cover the first N characters, where N is the
        // length of the terms_and_conditions string, so they line up only if the link text begins
        // with that string.
        SpannableString spannableString = new SpannableString(Html.fromHtml(termsAndconditions) + " and ");
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mAppContext.getString(R.string.terms_and_conditions).length(), 0);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebView("LoadEULA", mAppContext.getString(R.string.terms_and_conditions));
            }
        }, 0, mAppContext.getString(R.string.terms_and_conditions).length(), 0);
        txtTermsConditions.append(spannableString);

        String privacypolicy = mAppContext.getString(R.string.privacy_policy);
        // Same span scheme as above, sized by the length of the privacy_policy string itself.
        SpannableString spannableString1 = new SpannableString(Html.fromHtml(privacypolicy));
        spannableString1.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mAppContext.getString(R.string.privacy_policy).length(), 0);

        spannableString1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebView("LoadPrivacyPolicy", mAppContext.getString(R.string.privacy_policy));
            }
        }, 0, mAppContext.getString(R.string.privacy_policy).length(), 0);

        // The link colour is set on the view, while the ForegroundColorSpan added to each span
        // sets blue for those characters.
        txtTermsConditions.setLinkTextColor(getResources().getColor(R.color.gray_2));
        txtTermsConditions.append(spannableString1);
    }

    /**
     * Opens WebViewActivity with the given action and title; FLAG_ACTIVITY_CLEAR_TOP brings back
     * an existing instance in the task instead of stacking another one.
     */
    private void openWebView(String action, String title) {
        Intent mIntent = new Intent(SetDetailsViaQRCodeActivity.this, WebViewActivity.class);
        mIntent.putExtra("action", action);
        mIntent.putExtra("title", title);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
    }

    @Override
    public void onClick(View view) {

        // The first two branches compare view references and the third compares the view id.
        if (view == btnRegister) {

            userPassword = edtUserSetPwd.getText().toString().trim();

            // The check uses the trimmed length: empty shows one message, 1 to 5 characters
            // another, and 6 or more registers. For example, "abc12 " trims to 5 characters and is
            // rejected.
            if (userPassword.length() == 0) {
                Toast.makeText(mAppContext, getString(R.string.please_enter_password_), Toast.LENGTH_LONG).show();
            } else if (userPassword.length() < 6) {
                Toast.makeText(mAppContext, getString(R.string.please_select_a_password_more_than_6_characters), Toast.LENGTH_LONG).show();
            } else {
                registerUser(userEmail, userPassword);
            }

        } else if (view == lnrShowHidePassword) {
            // Switches between masked and visible text, then moves the cursor back to the end so
            // typing continues after the existing characters.
            if (isHide == 1) {
                imgShowHidePassword.setImageResource(R.drawable.ic_show_password);
                txtHidePassword.setVisibility(View.INVISIBLE);
                txtShowPassword.setVisibility(View.VISIBLE);
                isHide = 0;

                edtUserSetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                edtUserSetPwd.setSelection(edtUserSetPwd.getText().length());
            } else {
                imgShowHidePassword.setImageResource(R.drawable.ic_hide_password);
                txtHidePassword.setVisibility(View.VISIBLE);
                txtShowPassword.setVisibility(View.INVISIBLE);
                isHide = 1;

                edtUserSetPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                edtUserSetPwd.setSelection(edtUserSetPwd.getText().length());
            }
        } else if (view.getId() == R.id.txtRegisterManually) {
            // Opens the manual form on top of this screen without finishing it.
            Intent mIntent = new Intent(SetDetailsViaQRCodeActivity.this, SetDetailsActivity.class);
            startActivity(mIntent);
        }
    }

    /**
     * Shown by registerUser and dismissed in both onResponse and onError; the null checks there
     * cover callbacks that arrive before any request was made.
     */
    private ProgressDialog dialog;

    /**
     * The parameters shadow the fields of the same names; the e-mail is sent as the userName
     * value.
     */
    private void registerUser(String userEmail, String userPassword) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.please_wait_));
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("encounterId", encounterId);
            JSONArray jsonArray = new JSONArray();

            // Both objects are always added to the array, even if no matching primary contact
            // exists, so "contacts" always has two entries with the e-mail first. Unlike
            // setPatientData, the contact values are sent untrimmed.
            JSONObject objectEmail = new JSONObject();
            JSONObject objectPhone = new JSONObject();

            ArrayList<PersonContact> personContacts = member.getPersonContacts();
            for (PersonContact personContact : personContacts) {
                if (personContact.isPrimary()) {
                    if (personContact.getTelecomEquipmentTypeMlovCode().equals("X_400")) {
                        objectEmail.put("isPrimary", personContact.isPrimary());
                        objectEmail.put("contact", personContact.getContact());
                        objectEmail.put("telecomEquipmentTypeMlovCode", personContact.getTelecomEquipmentTypeMlovCode());
                        objectEmail.put("telecomUseCodeMlovCode", personContact.getTelecomUseCodeMlovCode());

                    } else if (personContact.getTelecomEquipmentTypeMlovCode().equals("CP")) {
                        objectPhone.put("isPrimary", personContact.isPrimary());
                        objectPhone.put("contact", personContact.getContact());
                        objectPhone.put("telecomEquipmentTypeMlovCode", personContact.getTelecomEquipmentTypeMlovCode());
                        objectPhone.put("telecomUseCodeMlovCode", personContact.getTelecomUseCodeMlovCode());
                    }
                }
            }

            jsonArray.put(objectEmail);
            jsonArray.put(objectPhone);

            jsonObject.put("contacts", jsonArray);
            jsonObject.put("userName", userEmail);
            jsonObject.put("password", userPassword);
            jsonObject.put("dontRegister", false);
            jsonObject.put("accountCode", Constants.ACCOUNT_CODE);

            // The response arrives asynchronously through onResponse or onError on this activity.
            XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, 1, METHOD_REGISTER,
                    Constants.SERVLET_CLIENT_ACCESS, TAG, false,
                    Request.Priority.IMMEDIATE, this);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The empty-string prefix turns a null message into the text "null" instead of passing null to
     * Toast.
     */
    void showToastWithMessage(String message) {
        Toast.makeText(mAppContext, "" + message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes with the slide-out animation, then still defers to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // super is not called; the activity finishes itself so it can apply its own exit
        // animation.
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
    }

    /**
     * Returns RESULT_OK to the caller, finishes this screen and opens SetOTPActivity marked as
     * coming from "Registration".
     */
    private void mobileNotVerified() {
        setResult(RESULT_OK, null);
        finish();
        Intent otpIntent = new Intent(SetDetailsViaQRCodeActivity.this, SetOTPActivity.class);
        otpIntent.putExtra("from", "Registration");
        startActivity(otpIntent);
    }

    @Override
    public void onResponse(String response, String methodName) {
        if (dialog != null) {
            dialog.dismiss();
        }

        try {
            // Any missing key makes getString or getBoolean throw; the exception is caught and
            // logged, so commitChanges and the move to the OTP screen are skipped.
            JSONObject jsonReply = new JSONObject(response);
            preferenceManager.addStringValue("TOKEN", jsonReply.getString("token"));
            preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", jsonReply.getBoolean("isCellPhoneVerified"));
            preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", jsonReply.getBoolean("isEmailVerified"));
            preferenceManager.setBooleanValue("IS_REGISTERPARTIAL", jsonReply.getBoolean("isRegistrationPartial"));
            preferenceManager.addStringValue("USERID", jsonReply.getString("userId").toString());
            preferenceManager.addStringValue("USER_NAME", jsonReply.getString("personalEmail").toString());
            preferenceManager.addStringValue("PERSONID", jsonReply.getString("personId").toString());
            // Saves the password as typed at the register click, read from the userPassword field.
            preferenceManager.addStringValue("PASSWORD", userPassword);
            preferenceManager.commitChanges();
            // Runs after every fully parsed reply, whatever value isCellPhoneVerified had.
            mobileNotVerified();

        } catch (Exception e1) {
            Log.e(TAG, e1.getMessage());
        }
    }

    @Override
    public void onError(VolleyError err) {
        if (dialog != null) {
            dialog.dismiss();
        }

        // A null error or an error without a message dismisses the spinner and shows nothing else.
        if (err != null && err.getMessage() != null) {

            // 1718: the user is already registered
            if (err.getMessage().equals("1718")) {
                showUserAlreadyExistDialog(XtrErrorHelper.getMessage(err, mAppContext));
            } else {
                showToastWithMessage(XtrErrorHelper.getMessage(err, mAppContext));
            }
        }
    }

    /**
     * OK only closes the dialog. Login looks up LoginActivity by name under this app's package,
     * starts it and finishes this screen; if that class is not found, the stack trace is printed
     * and the user stays here.
     */
    public void showUserAlreadyExistDialog(String message) {
        XtrDialogFragment dialogFragment = new XtrDialogFragment();
        dialogFragment.setMessage(message);
        dialogFragment.setPositiveButtonLabel(getString(R.string.ok));
        dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogFragment.setNegativeButtonLabel(getString(R.string.login));
        dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Class className = Class.forName(mAppContext.getPackageName() + ".controller.LoginActivity");
                    Intent loginIntent = new Intent(mAppContext, className);
                    startActivity(loginIntent);
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The string resource is used as the fragment tag.
        dialogFragment.show(getSupportFragmentManager(), getString(R.string.useralreadyexist));
    }

}
