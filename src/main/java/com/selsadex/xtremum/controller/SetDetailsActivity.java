/*
 * onClick validates e-mail, a 10-digit phone number and a password of at least six characters,
 * then registerUser posts a registerPatient JSON body through XtrAPIRequestHandler with this
 * activity as the listener. The social profile extras wait in fields until onResponse. onResponse
 * writes them with the token, ids and verification flags to the preferences in one commitChanges,
 * then replaces this screen with SetOTPActivity. onError turns the already-registered error into a
 * dialog and shows others as a toast. Whichever callback arrives dismisses the progress dialog
 * that registerUser opened.
 */
package com.selsadex.xtremum.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.view.WebViewActivity;
import com.selsadex.xtremum.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-up with e-mail, mobile number and password (registerPatient, like the QR code sign-up but
 * without an encounter). Reached with type "SignupEmail", from the QR screen's "register manually",
 * or after a Facebook / Google+ login with the user's social profile, which is kept in the
 * preferences for the profile form (RegistrationActivity). Success stores the session and opens
 * the OTP screen.
 */
public class SetDetailsActivity extends BaseActivity implements View.OnClickListener,
		XtrAPIRequestHandler.XtrAPIResponseListener {

	private static final String METHOD_REGISTER = "registerPatient";
	/**
	 * Used both as the log tag and as the request tag passed to createRequest.
	 */
	private final String TAG = SetDetailsActivity.class.getSimpleName();

	private EditText edtUserEmail, edtUserPhone, edtUserSetPwd;
	private ToggleButton tbtnTermsConditions;
	private TextView txtTermsConditions;
	private Button btnRegister;
	private ProgressDialog dialog;

	private Context mAppContext;
	private SharedPreferenceManager preferenceManager;
	/**
	 * These stay null when the extras lack them, as in a plain e-mail sign-up; onResponse then
	 * stores nulls and sets LOGIN_TYPE to "SignupEmail".
	 */
	private String type, socialUserId, userFname, userLname, userGender, userDOB;
	private String userEmail, userPhone, userPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_details);
		DeviceUtilities.hideStatusBar(this);
		getSupportActionBar().hide();
		mAppContext = getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		XtrErrorHelper.getXtrErrorHelperInstance(mAppContext);

		edtUserEmail = (EditText) findViewById(R.id.edtUserEmail);
		edtUserPhone = (EditText) findViewById(R.id.edtUserPhone);
		edtUserSetPwd = (EditText) findViewById(R.id.edtUserSetPassword);
		tbtnTermsConditions = (ToggleButton) findViewById(R.id.tbtnTermsConditions);
		txtTermsConditions = (TextView) findViewById(R.id.txtTermsConditions);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		// Register is enabled only while the terms are accepted.
		tbtnTermsConditions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener fires only on changes, so until the first toggle the button keeps
				// whatever state the layout gives it.
				btnRegister.setEnabled(isChecked);
			}
		});
		txtTermsConditions.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getString("type");
			socialUserId = extras.getString("socialuserID");
			userFname = extras.getString("userFname");
			userLname = extras.getString("userLname");
			userGender = extras.getString("userGender");
			userDOB = extras.getString("userDOB");
			String email = extras.getString("userEmail");
			// Only the e-mail is shown in the form; the other profile extras go straight to the
			// preferences on success.
			if (email != null)
				edtUserEmail.setText(email);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == txtTermsConditions) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("action", "LoadEULA");
			intent.putExtra("title", getString(R.string.terms_and_conditions));
			startActivity(intent);
		} else if (view == btnRegister) {
			// The trimmed values are kept in fields so that registerUser and onResponse use
			// exactly the text that passed validation.
			userEmail = edtUserEmail.getText().toString().trim();
			userPhone = edtUserPhone.getText().toString().trim();
			userPassword = edtUserSetPwd.getText().toString().trim();
			// Same rules as the QR code sign-up: a 10-digit mobile number and a password of six
			// or more characters.
			if (!DeviceUtilities.isEmailValid(userEmail)) {
				DeviceUtilities.showToastWithMessage(mAppContext, getString(R.string.please_enter_valid_email_));
			} else if (!userPhone.matches("\\d{10}")) {
				DeviceUtilities.showToastWithMessage(mAppContext, getString(R.string.please_enter_valid_phone_));
			} else if (userPassword.length() == 0) {
				DeviceUtilities.showToastWithMessage(mAppContext, getString(R.string.please_enter_password_));
			} else if (userPassword.length() < 6) {
				DeviceUtilities.showToastWithMessage(mAppContext,
						getString(R.string.please_select_a_password_more_than_6_characters));
			} else {
				registerUser();
			}
		}
	}

	/**
	 * Each contact is sent as primary with use code PRN; only the equipment type tells e-mail from
	 * phone.
	 */
	private JSONObject contact(String contact, String equipmentType) throws Exception {
		JSONObject object = new JSONObject();
		object.put("isPrimary", true);
		object.put("contact", contact);
		object.put("telecomEquipmentTypeMlovCode", equipmentType);
		object.put("telecomUseCodeMlovCode", "PRN");
		return object;
	}

	private void registerUser() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.please_wait_));
		dialog.show();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			JSONArray contacts = new JSONArray();
			// E-mail uses equipment type X_400 and the phone CP; the e-mail also serves as
			// userName.
			contacts.put(contact(userEmail, "X_400"));
			contacts.put(contact(userPhone, "CP"));
			jsonObject.put("contacts", contacts);
			jsonObject.put("userName", userEmail);
			jsonObject.put("password", userPassword);
			jsonObject.put("dontRegister", false);
			jsonObject.put("accountCode", Constants.ACCOUNT_CODE);
			XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST, METHOD_REGISTER,
					Constants.SERVLET_CLIENT_ACCESS, TAG, false, Request.Priority.IMMEDIATE, this);
		} catch (Exception e) {
			// If building the body throws, no request was made, so no callback will come to close
			// the dialog; it is closed here.
			dialog.dismiss();
			Log.e(TAG, "" + e.getMessage());
		}
	}

	@Override
	public void onResponse(String response, String methodName) {
		if (dialog != null)
			dialog.dismiss();
		try {
			JSONObject jsonReply = new JSONObject(response);
			// getString and getBoolean throw when a key is missing. The rest of the writes,
			// commitChanges and the move to the OTP screen are then skipped, and only a log line
			// remains.
			preferenceManager.addStringValue("TOKEN", jsonReply.getString("token"));
			preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", jsonReply.getBoolean("isCellPhoneVerified"));
			preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", jsonReply.getBoolean("isEmailVerified"));
			preferenceManager.setBooleanValue("IS_REGISTERPARTIAL", jsonReply.getBoolean("isRegistrationPartial"));
			preferenceManager.addStringValue("USERID", jsonReply.getString("userId"));
			preferenceManager.addStringValue("PERSONID", jsonReply.getString("personId"));
			// optString falls back to the e-mail the user typed when the reply has no
			// personalEmail.
			preferenceManager.addStringValue("USER_NAME", jsonReply.optString("personalEmail", userEmail));
			// Kept for the silent re-login (SessionManager.validateSession).
			preferenceManager.addStringValue("PASSWORD", userPassword);
			preferenceManager.addStringValue("USER_PHONE", userPhone);
			// The social profile pre-fills the profile form; the splash reopens that form while
			// LOGIN_TYPE is set (My Family clears it).
			preferenceManager.addStringValue("socialuserID", socialUserId);
			// The social e-mail is stored only for social sign-ups; otherwise it is null.
			preferenceManager.addStringValue("socialuserEmail", socialUserId != null ? userEmail : null);
			preferenceManager.addStringValue("socialUserFName", userFname);
			preferenceManager.addStringValue("socialUserLName", userLname);
			preferenceManager.addStringValue("socialuserGender", userGender);
			preferenceManager.addStringValue("socialuserDOB", userDOB);
			preferenceManager.addStringValue("LOGIN_TYPE", socialUserId != null ? "Social" : "SignupEmail");
			preferenceManager.commitChanges();

			// This screen finishes before the OTP screen opens, so going back from OTP does not
			// return to the form.
			setResult(RESULT_OK, null);
			finish();
			Intent otpIntent = new Intent(this, SetOTPActivity.class);
			otpIntent.putExtra("from", "Registration");
			startActivity(otpIntent);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
	}

	@Override
	public void onError(VolleyError err) {
		if (dialog != null)
			dialog.dismiss();
		// A null error only closes the dialog.
		if (err == null)
			return;
		// 1718: the user is already registered; offer the login screen with the e-mail filled in.
		if ("1718".equals(err.getMessage())) {
			XtrDialogFragment dialogFragment = new XtrDialogFragment();
			dialogFragment.setMessage(XtrErrorHelper.getMessage(err, mAppContext));
			dialogFragment.setPositiveButtonLabel(getString(R.string.ok));
			dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK just closes the dialog and leaves the user on the form to change the
					// details.
					dialog.dismiss();
				}
			});
			dialogFragment.setNegativeButtonLabel(getString(R.string.login));
			dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Result 102 with the user name: the sign-up screen that asked opens the login.
					setResult(RESULT_OK, new Intent().putExtra("userName", userEmail));
					// A caller that used startActivityForResult gets the userName extra and
					// handles the login itself. Otherwise this screen opens LoginActivity after
					// setting the shared Constants.nextScreenCode to FAMILY_LIST_SCREEN.
					if (getCallingActivity() == null) {
						Intent loginIntent = new Intent(SetDetailsActivity.this, LoginActivity.class);
						loginIntent.putExtra("userName", userEmail);
						Constants.nextScreenCode = Constants.FAMILY_LIST_SCREEN;
						startActivity(loginIntent);
					}
					finish();
				}
			});
			// The dialog is shown under a tag taken from the useralreadyexist string.
			dialogFragment.show(getSupportFragmentManager(), getString(R.string.useralreadyexist));
		} else {
			// Any other error code is shown as a toast with the helper's message.
			DeviceUtilities.showToastWithMessage(mAppContext, XtrErrorHelper.getMessage(err, mAppContext));
		}
	}
}
