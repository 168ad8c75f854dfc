/*
 * Entry screen for users without a session: each time it resumes it checks for a stored session
 * token and, if one exists, opens the splash screen and finishes itself. Otherwise it shows a
 * bottom menu that swaps with a sign-up panel through slide animations. A single click handler
 * routes taps to login, search, surveys, about and news screens, or to social, email or QR-code
 * sign-up. Email sign-up (request 102) and QR sign-up (request 127) report back through
 * onActivityResult, which opens the login screen, opens QR details, or shows a toast naming what
 * the QR data lacks. A static self-reference is set in onResume, used by onBackPressed and cleared
 * in onDestroy.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.SessionTokenHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PersonContact;
import com.selsadex.view.Member;
import com.selsadex.view.WebViewActivity;
import com.selsadex.xtremum.AboutUS;
import com.selsadex.xtremum.MasterSearchActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.social.FacebookActivity;
import com.selsadex.xtremum.social.GooglePlusActivity;
import com.selsadex.xtremum.view.NewsAndUpdateActivity;
import com.selsadex.xtremum.view.ScannedDataActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public class LoginRegisterActivity extends Activity implements View.OnClickListener {

	private TextView txtSignup, txtLogin;
	private ImageView imgSearchDoctor;
	private RelativeLayout rlr_searchDoctor;
	private LinearLayout lnr_surveys, lnr_about_us, lnr_news, lnrSignUp,
			lnrBottomMenu;
	private ImageView imgClose;

	private Button btnSignUpFacebook, btnSignUpGoogle, btnSignUpEmail,
			btnSignUpQRCode;
	private android.view.animation.Animation bottomUp, bottomDown;

	private Activity mActivity;

	private Context mAppcontext;

	private int pageCount = 0;
	private Timer timer;

	private Typeface OpenSans_Light_Font;
	/**
	 * Set on every resume and cleared in onDestroy only while it still points to this instance, so
	 * destroying an older instance cannot wipe a newer one's reference.
	 */
	static LoginRegisterActivity activityLoginRegister;
	private ImageView imgVitalLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(LoginRegisterActivity.this);
		setContentView(R.layout.login_register);
		mActivity = this;
		mAppcontext = mActivity.getApplicationContext();

		bottomUp = AnimationUtils
				.loadAnimation(LoginRegisterActivity.this, R.anim.bottom_in);

		bottomDown = AnimationUtils.loadAnimation(LoginRegisterActivity.this,
				R.anim.bottom_out);

		OpenSans_Light_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Light.ttf");
		 // Runs after the animations and typeface are loaded, because setupUI applies
		 // OpenSans_Light_Font to the sign-up buttons and the click handlers use the animations.
		 setupUI();
	}
	@Override
	protected void onResume() {
		super.onResume();

		activityLoginRegister=LoginRegisterActivity.this;

		// The token is checked on every resume, not only in onCreate, so returning to this screen
		// with a session already stored still leaves for the splash screen.
		SessionTokenHandler sessionToken = new SessionTokenHandler(activityLoginRegister);

		       // an existing session skips straight to the splash screen
				if(sessionToken.isTokenPresent()){
					Class className = null;

					try {
						// The splash screen is resolved by name at runtime, so a renamed or moved
						// class only surfaces here as a ClassNotFoundException.
						className = Class.forName("com.selsadex.xtremum.SplashScreenActivity");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					// This screen is finished here, so it does not stay in the back stack beneath
					// the splash screen.
					Intent intentSetDetails = new Intent(activityLoginRegister, className);
					startActivity(intentSetDetails);
					finish();
				}
	}

	/**
	 * Every clickable view gets this activity as its listener, and onClick tells them apart by
	 * reference equality, so each view registered here must also be a field that onClick compares
	 * against.
	 */
	private void setupUI() {
		 HomePagerAdapter mAdapter = new HomePagerAdapter();

		 lnrBottomMenu = (LinearLayout) findViewById(R.id.lnrBottomMenu);

		txtSignup = (TextView) findViewById(R.id.txtSignUp);
		txtLogin = (TextView) findViewById(R.id.txtLogin);
		imgSearchDoctor = (ImageView) findViewById(R.id.imgSearchDoctor);
		lnr_surveys = (LinearLayout) findViewById(R.id.lnr_surveys);
		lnr_about_us = (LinearLayout) findViewById(R.id.lnr_about_us);
		lnr_news = (LinearLayout) findViewById(R.id.lnr_news);
		rlr_searchDoctor = (RelativeLayout) findViewById(R.id.rltSearchDoctor);
		lnrSignUp = (LinearLayout) findViewById(R.id.lnrSingup);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		btnSignUpFacebook = (Button) findViewById(R.id.btnSignUpFacebook);
		btnSignUpGoogle = (Button) findViewById(R.id.btnSignUpGoogle);
		btnSignUpEmail = (Button) findViewById(R.id.btnSignUpEmail);
		btnSignUpQRCode = (Button) findViewById(R.id.btnSignUpQRCode);
		imgVitalLine = (ImageView)findViewById(R.id.imgVitalLine);
		
		txtSignup.setOnClickListener(this);
		txtLogin.setOnClickListener(this);
		imgSearchDoctor.setOnClickListener(this);
		lnr_surveys.setOnClickListener(this);
		lnr_about_us.setOnClickListener(this);
		lnr_news.setOnClickListener(this);
		rlr_searchDoctor.setOnClickListener(this);
		lnrSignUp.setOnClickListener(this);
		imgClose.setOnClickListener(this);
		btnSignUpFacebook.setOnClickListener(this);
		btnSignUpGoogle.setOnClickListener(this);
		btnSignUpEmail.setOnClickListener(this);
		btnSignUpQRCode.setOnClickListener(this);

		btnSignUpFacebook.setTypeface(OpenSans_Light_Font);
		btnSignUpGoogle.setTypeface(OpenSans_Light_Font);
		btnSignUpEmail.setTypeface(OpenSans_Light_Font);
		btnSignUpQRCode.setTypeface(OpenSans_Light_Font);
	}

	@Override
	public void onClick(View v) {
		// Branches compare view references, not ids, so only the exact instances found in setupUI
		// match.
		if (v == txtLogin) {
			Class intentClass;
			try {
				// LoginActivity is looked up from the package name at runtime; if the class is not
				// found, the stack trace is printed and no screen opens.
				intentClass = Class
						.forName(getApplicationContext().getPackageName() + ".controller.LoginActivity");
				Intent intent = new Intent(LoginRegisterActivity.this, intentClass);
				// The shared static Constants.nextScreenCode is set before the login screen
				// starts, so it is already in place when that screen is created.
				Constants.nextScreenCode = Constants.FAMILY_LIST_SCREEN;
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} else if (v == txtSignup) {
			// The sign-up panel slides in while the bottom menu slides out; the imgClose branch
			// reverses this. The menu is hidden with INVISIBLE, so it keeps its layout space,
			// while the panel is later removed with GONE.
			lnrSignUp.startAnimation(bottomUp);
			lnrSignUp.setVisibility(View.VISIBLE);

			lnrBottomMenu.startAnimation(bottomDown);
			lnrBottomMenu.setVisibility(View.INVISIBLE);
			
			imgVitalLine.setVisibility(View.VISIBLE);

		} else if (v == rlr_searchDoctor) {
			Intent doctorIntent = new Intent(LoginRegisterActivity.this,
					MasterSearchActivity.class);
			// addFlags keeps FLAG_ACTIVITY_CLEAR_TOP, so after the next line both
			// flags are set.
			doctorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			doctorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(doctorIntent);
		} else if (v == lnr_surveys) {
			openWebView("OpenSurvey");
		} else if (v == lnr_about_us) {
			Intent service = new Intent(LoginRegisterActivity.this,
					AboutUS.class);
			service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(service);
		} else if (v == lnr_news) {
			Intent service = new Intent(LoginRegisterActivity.this,
					NewsAndUpdateActivity.class);
			service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// As with the search screen, this call keeps CLEAR_TOP and adds NEW_TASK.
			service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(service);

		} else if (v == imgClose) {

			lnrBottomMenu.startAnimation(bottomUp);
			lnrBottomMenu.setVisibility(View.VISIBLE);

			lnrSignUp.startAnimation(bottomDown);
			lnrSignUp.setVisibility(View.GONE);
			
			imgVitalLine.setVisibility(View.INVISIBLE);

		} else if (v == btnSignUpFacebook) {

			 Intent intent = new Intent(LoginRegisterActivity.this,
			 FacebookActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);

		} else if (v == btnSignUpGoogle) {

			 Intent intent = new Intent(LoginRegisterActivity.this,
			 GooglePlusActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);

		}

		else if (v == btnSignUpEmail) {

			Intent intent = new Intent(LoginRegisterActivity.this,
					SetDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", "SignupEmail");
			// Request code 102 selects the email branch in onActivityResult.
			startActivityForResult(intent, 102);
		}

		else if (v == btnSignUpQRCode) {

			Intent intent = new Intent(mActivity,
					ScannedDataActivity.class);
			intent.putExtra("action", getString(R.string.action_register_by_qr_code));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 127 selects the QR branch in onActivityResult, which reads the member
			// object held by the application context.
			startActivityForResult(intent, 127);
		}
	}

	/**
	 * This method is use for open WebView
	 * 
	 * @param action
	 */

	private void openWebView(String action) {
		// The title is always the survey string, whatever action is passed; the only caller here
		// passes "OpenSurvey".
		Intent service = new Intent(LoginRegisterActivity.this,
				WebViewActivity.class);
		service.putExtra("action", action);
		service.putExtra("title", getString(R.string.survey));
		service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(service);

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With null data, every branch is skipped, even for RESULT_OK, and only the superclass
		// call runs.
		if(data != null){
			String from = data.getStringExtra("from");
			Log.i("TAG", "key from value = "+from);
			if(resultCode == RESULT_OK && requestCode == 102){
			// finish() only marks this activity to close, so the code below still runs and starts
			// the login screen with the returned user name.
			finish();
			Log.i("TAG", "user Nnme value = "+data.getStringExtra("userName"));
			
			Class intentClass;
			try {
				intentClass = Class
						.forName(getApplicationContext().getPackageName() + ".controller.LoginActivity");
				Intent intent = new Intent(LoginRegisterActivity.this, intentClass);
				intent.putExtra("userName", data.getStringExtra("userName"));
				Constants.nextScreenCode = Constants.FAMILY_LIST_SCREEN;
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			}else if(resultCode == RESULT_OK && requestCode == 113){
				
			}else if(resultCode == RESULT_OK && requestCode == 127){
				String encounterId = data.getStringExtra("encounterId");
				String userEmail = null;
				String userPhone = null;
				Member memberObjectFromQR = new Member();
				// The application context must be a CoreSystemContext or this cast throws; the
				// freshly built Member is replaced at once by the object stored there.
				memberObjectFromQR = ((CoreSystemContext)mAppcontext).getTransientMemberObjectForRegistration();
				
				if(memberObjectFromQR != null){
					ArrayList<PersonContact>  personContactList = memberObjectFromQR.getPersonContacts();
					// Only primary contacts are read. Type code "X_400" fills the email and "CP"
					// the phone, and a later primary entry with the same code overwrites an
					// earlier one.
					for(PersonContact obj : personContactList){
						if(obj.isPrimary()){
							if(obj.getTelecomEquipmentTypeMlovCode().equals("X_400")){
								userEmail = obj.getContact().trim();
							}else if(obj.getTelecomEquipmentTypeMlovCode().equals("CP")){
								userPhone = obj.getContact().trim();
							}
						}
					}
					if(userEmail != null && userPhone != null && userEmail.length() > 0 && userPhone.length() > 0){
						Intent mIntent = new Intent(LoginRegisterActivity.this, SetDetailsViaQRCodeActivity.class);
						mIntent.putExtra("encounterId", encounterId);
						startActivity(mIntent);
					}else if(TextUtils.isEmpty(userEmail) && TextUtils.isEmpty(userPhone)){
						Toast.makeText(mAppcontext, getString(R.string.toast_contact_number_and_email_id_is_not_available_in_QR_Code), Toast.LENGTH_LONG).show();
					}else if(TextUtils.isEmpty(userPhone)){
						Toast.makeText(mAppcontext, getString(R.string.toast_contact_number_is_not_available_in_QR_Code), Toast.LENGTH_LONG).show();
					}else if(TextUtils.isEmpty(userEmail)){
						Toast.makeText(mAppcontext, getString(R.string.toast_email_id_is_not_available_in_QR_code), Toast.LENGTH_LONG).show();
					}
				}

			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The superclass is not called; the activity is closed through the static reference set in
		// onResume.
		activityLoginRegister.finish();
	}

	@Override
	protected void onDestroy() {
		if (activityLoginRegister == this) {
			activityLoginRegister = null;
		}
		super.onDestroy();
	}
	

}
