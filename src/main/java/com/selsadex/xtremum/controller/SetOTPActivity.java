/*
 * Runs the phone-number verification screen. The user types a one-time code, or one arrives
 * through OTPIncommingMessageHandler, and it is sent to the server together with a staging type. A
 * successful reply marks the phone as verified and moves on to the next screen. Requests go
 * through XtrAPIRequestHandler with this activity as the listener, so onResponse and onError
 * continue the flow according to the method name. A CounterMeter countdown keeps the resend button
 * disabled until its upadteUI callback re-enables it, and each restart cancels the previous meter
 * first.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.SessionManager;
import com.selsadex.xtremum.CallbackForAlertClose;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.RequestDialogForNonSelsadex;
import com.selsadex.xtremum.view.MyFamilyActivity;
import com.selsadex.xtremum.view.ShowAlert;

import org.json.JSONException;
import org.json.JSONObject;

public class SetOTPActivity extends Activity implements View.OnClickListener,
		XtrAPIRequestHandler.XtrAPIResponseListener, CounterMeter.UpdateUIListener, OTPIncommingMessageHandler.XTROTPMesageListener, CallbackForAlertClose{
	protected EditText edtotp;
	protected Button btnResend, btnActivate, btnMailSend;
	protected ProgressBar pbLoading;
	protected TextView txtCounter, txtMSG, txtHeader, txtLeftHeader;
	protected Typeface OpenSans_Regular_Font, OpenSans_SemiBold;
	/**
	 * Sent as stagingType in every request body that getJSONObject builds. onCreate sets it to
	 * MB_FLAG before any request can be made.
	 */
	protected String STAGING_TYPE;
	private SessionManager sessionManager;
	/**
	 * Method name for OTP regeneration api
	 */
	protected final String OTP_REGENERATE_METHOD = "regenerateOtp";
	/**
	 * Method name for OTP submission api
	 */
	protected final String OTP_CODE_SUBMIT_METHOD = "verifyOtp";
	/**
	 * Staging type for the API
	 */
	protected final String MB_FLAG = "ACT_MOB";
	/**
	 * TAG Name representing the class for logging
	 */
	protected final String TAG = SetOTPActivity.class.getSimpleName();
	/**
	 * Page Context
	 */
	protected Context activityContext, mAppContext;
	/**
	 * Holds the "from" extra, or an empty string when that key is absent. It stays null when the
	 * intent carries no extras at all, and it is forwarded to the next screen.
	 */
	private String from;
	protected String msg;
	/**
	 * Enabled / Disabled colors
	 */
	protected int enabledColor, disabledColor;
	/**
	 * The countdown currently running, if any. Every place that starts a new one cancels this
	 * first, so two timers do not drive txtCounter at once.
	 */
	CounterMeter cMeter = null;
	/**
	 * Preference Reference
	 */
	protected SharedPreferenceManager preferenceManager;
	private XtrErrorHelper errorHelper;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered as the static message listener before the layout is built. onDestroy clears
		// it only if it still points at this instance.
		OTPIncommingMessageHandler.xtListener = this;
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.otp_layout_ch);

		// Fonts are loaded before setUpUI, which applies them to the views.
		OpenSans_Regular_Font = Typeface
				.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
		OpenSans_SemiBold = Typeface
				.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
		activityContext = this;
		mAppContext = activityContext.getApplicationContext();
		errorHelper = XtrErrorHelper.getXtrErrorHelperInstance(mAppContext);
		msg = getString(R.string.sending_sms);

		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		sessionManager = SessionManager.getSessionManagerInstance(mAppContext);

		setUpUI();
		enabledColor = activityContext.getResources().getColor(R.color.otp_screen_text);
		disabledColor = activityContext.getResources().getColor(R.color.otp_screen_text);
		// Bydefault the resend button will be visible
		btnResend.setVisibility(View.VISIBLE);
		// Default staging Type is Activation from mobile
		STAGING_TYPE = MB_FLAG;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getString("from", "");
			// Coming from registration, a code has just been sent, so resend stays disabled and a
			// WAITING_TIME countdown with the sending-SMS text starts. Any other origin leaves
			// resend enabled.
			if (from.equals("Registration")) {
				// Make the resend button disabled
				btnResend.setEnabled(false);
				btnResend.setTextColor(disabledColor);
				// cancel any running timer before starting a new one
				if (cMeter != null) {
					cMeter.cancel();
				}
				cMeter = new CounterMeter(this, Constants.WAITING_TIME,
						Constants.COUNT_DOWN_INTERVAL, txtCounter, msg,
						mAppContext);
				cMeter.start();
			}
		}
	}

	/**
	 * Method for initializing UI components
	 */
	private void setUpUI() {
		edtotp = (EditText) findViewById(R.id.edtMobileOTP);
		txtMSG = (TextView) findViewById(R.id.textMSG);
		btnActivate = (Button) findViewById(R.id.btnActivate);
		btnResend = (Button) findViewById(R.id.btnResend);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		btnMailSend = (Button) findViewById(R.id.btnMailSend);
		txtCounter = (TextView) findViewById(R.id.textCounter);

		txtLeftHeader = (TextView) findViewById(R.id.txtLeftHeader);
		txtHeader = (TextView) findViewById(R.id.textHeaderOTP);
		txtHeader.setOnClickListener(this);

		// Only the app's own base package gets a white header with a back arrow. Tapping the
		// header asks about logging out, the same as the back key.
		if(getPackageName().equals("com.selsadex.xtremum")){
			txtHeader.setTextColor(getResources().getColor(R.color.White));
			txtHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_top_back, 0, 0, 0);
		}

		edtotp.setTypeface(OpenSans_Regular_Font);
		txtMSG.setTypeface(OpenSans_Regular_Font);
		btnActivate.setTypeface(OpenSans_SemiBold);
		btnResend.setTypeface(OpenSans_Regular_Font);
		btnResend.setPaintFlags(btnResend.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		btnResend.setOnClickListener(this);
		btnActivate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// These are separate if statements, but a view matches at most one of them.
		if (v == btnResend) {
			handleResend();
		}
		if (v == btnActivate) {
			String otp_code = edtotp.getText().toString();
			// Blank or whitespace-only input is rejected with a toast. Otherwise the untrimmed
			// text is submitted.
			if (otp_code == null || otp_code.trim().length() <= 0) {
				Toast.makeText(
						this,
						mAppContext
								.getString(R.string.please_enter_otp_sent_on_your_mobile),
						Toast.LENGTH_SHORT).show();
			} else {
				handleActivate(otp_code);
			}

		}
			if (v == txtHeader) {
				backPressed();
			}
	}

	/**
	 * Method called when user opts to regenerate OTP
	 */
	protected void handleResend() {
		// The resend body is stagingType plus accountCode. If putting the account code fails, the
		// error is printed and the request still goes out without it. Resend passes method type 1,
		// while submission passes 0.
		JSONObject json = getJSONObject();
		try {
			json.put("accountCode", Constants.ACCOUNT_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadRequest(json, OTP_REGENERATE_METHOD, 1);
	}

	/**
	 * Method called when user submits a value in the OTP field
	 * 
	 * @param otp_code
	 *            : A string representing OTP code
	 */
	protected void handleActivate(String otp_code) {
		try {
			JSONObject json = getJSONObject();
			json.put("otp", otp_code);
			// The body holds stagingType and otp, for example
			// {"stagingType":"ACT_MOB","otp":"1234"}.
			loadRequest(json, OTP_CODE_SUBMIT_METHOD, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Method to create basic JSON input for the OTP - related APIs
	 * 
	 * @return : JSON input object containing mandatory details
	 */
	protected JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			// A JSONException here is ignored, which leaves an empty object.
			json.put("stagingType", STAGING_TYPE);
		} catch (Exception ex) {
		}
		return json;
	}

	/**
	 * Method for calling Server APIs based on input parameters
	 * 
	 * @param json
	 *            : General input JSON object which in turn might be modified
	 *            depending on the method type
	 * @param method
	 *            : A string containing method name which is to be invoked
	 */
	protected void loadRequest(JSONObject json, String method, int method_type) {
		if (method.equalsIgnoreCase(OTP_REGENERATE_METHOD)) {
			btnResend.setEnabled(true);
		}
		// While a request is pending, resend is hidden and the spinner is shown. Both callbacks
		// hide the spinner; onError shows resend again, and a regenerate reply shows it after one
		// second.
		btnResend.setVisibility(View.INVISIBLE);
		pbLoading.setVisibility(View.VISIBLE);
		// Call the API
		XtrAPIRequestHandler.createRequest(mAppContext,
				json,
				method_type,
				method,
				Constants.SERVLET_PATIENT_APP,
				TAG, true,
				Request.Priority.IMMEDIATE, this);
	}

	@Override
	public void onResponse(String response, String methodName) {
		pbLoading.setVisibility(View.GONE);
		/*
		 * On response of OTP request regeneration, the timer need to be set
		 */
		if (methodName.equalsIgnoreCase(OTP_REGENERATE_METHOD)) {
			btnMailSend.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					btnMailSend.setVisibility(View.GONE);
					btnResend.setVisibility(View.VISIBLE);
					btnResend.setEnabled(false);
					btnResend.setTextColor(disabledColor);
					if (cMeter != null) {
						cMeter.cancel();
					}
					cMeter = new CounterMeter(SetOTPActivity.this,
							Constants.WAITING_TIME,
							Constants.COUNT_DOWN_INTERVAL, txtCounter, "",
							mAppContext);
					cMeter.start();

				}
			}, 1000);
		} else if (methodName.equalsIgnoreCase(OTP_CODE_SUBMIT_METHOD)) {
			if (cMeter != null) {
				cMeter.cancel();
			}
			// The verified flag is committed before the next screen is worked out, so it is kept
			// even if building the intent fails.
			preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", true);
			preferenceManager.commitChanges();
			Intent intent = null;
			try {
				Class<?> nextActivity;
				// The base package opens MyFamilyActivity; any other package loads its own
				// controller.HomeScreen by reflection. If that class cannot be found, the
				// exception is printed and intent stays null.
				if (getPackageName().equals("com.selsadex.xtremum")) {
					nextActivity = MyFamilyActivity.class;
				} else {
					nextActivity = (Class<?>) Class.forName(mAppContext.getPackageName()+ ".controller.HomeScreen");
				}
				intent = new Intent(mAppContext, nextActivity);
				intent.putExtra("from", from);
				// The intent is built on the application context. CLEAR_TOP drops any activities
				// above an existing instance of the target.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null response leaves the user on this screen. An empty one finishes this screen
			// and opens the next one directly.
			if(response != null){
				if (response.trim().length() > 0) {
					try {
						JSONObject res = new JSONObject(response);
						// An "imported" key switches to a dialog that says whether a health record
						// was found. Without that key, the activity finishes and starts the next
						// screen itself.
						if (res.has("imported")) {
							final boolean fromAuthorized = res.optBoolean("imported");

							String msg;
							// optBoolean treats a missing or non-boolean value as false, which
							// gives the no-record message.
							if (fromAuthorized) {
								msg = getString(R.string.health_record_imported_successfully);
							} else {
								msg = getString(R.string.no_health_record_found);
							}
							final Intent finalIntent = intent;
							// The import screen that asked for this one closes on RESULT_OK. One
							// package only shows the dialog without a next-screen intent.
							setResult(RESULT_OK);
							if(getPackageName().equals("com.selsadex.manipalcampusclinics")){
								RequestDialogForNonSelsadex showAlert = new RequestDialogForNonSelsadex();
								showAlert.displayAlertForEmail(activityContext, msg, true);
							}else{
								RequestDialogForNonSelsadex showAlert = new RequestDialogForNonSelsadex();
								showAlert.displayAlertForEmail(activityContext, msg, finalIntent, true);
							}
						} else {
							finish();
							startActivity(intent);
						}
					} catch (Exception e) {
					}
				} else {
					finish();
					startActivity(intent);
				}
			}


		}
	}

	@Override
	public void onError(VolleyError err) {
		pbLoading.setVisibility(View.GONE);
		btnResend.setVisibility(View.VISIBLE);
		String toastMessage;
		if(err != null){
			// The server message is compared, ignoring case, with an error code kept in resources.
			// A match shows the OTP mismatch text, and anything else goes through XtrErrorHelper.
			// A null error shows nothing.
			if(getResources().getString(R.string.otp_doesNot_Match_Errorcode).equalsIgnoreCase(err.getMessage())) {
				toastMessage = getResources().getString(R.string.otp_errorMSG);
			}else{
				toastMessage = XtrErrorHelper.getMessage(err, mAppContext);
			}
			Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void upadteUI() {
		btnResend.setTextColor(enabledColor);
		btnResend.setEnabled(true);

	}

	/**
	 * Overrides the back press to display an alert for logout
	 */
	@Override
	public void onBackPressed() {
		backPressed();
	}

	/**
	 * Both the back key and a tap on the header end up here. This activity is passed to the alert
	 * and implements CallbackForAlertClose, whose closeAlert acts on the answer.
	 */
	public void backPressed() {
		ShowAlert showAlert = new ShowAlert();
		showAlert.displayAlertForCreateProfileCancle(this,"Do you want to logout?");
	}


	/**
	 *Method being called from OTPIncomingMessagehandler class
	 * @param otpString
	 */
	@Override
	public void receiveMessage(final String otpString) {
		// An incoming code disables resend and restarts the countdown with a verifying text. After
		// one second it fills the field and submits the code, just as a tap on activate would.
		Handler handler = new Handler();
		btnResend.setVisibility(View.VISIBLE);
		btnResend.setEnabled(false);
		btnResend.setTextColor(disabledColor);
		if (cMeter != null) {
			cMeter.cancel();
		}
		cMeter = new CounterMeter(this, Constants.WAITING_TIME,
				Constants.COUNT_DOWN_INTERVAL, txtCounter, "Verifying mobile number",
				mAppContext);
		cMeter.start();
		handler.postDelayed(new Runnable() {
			public void run() {
				edtotp.setText(otpString);
				handleActivate(otpString);
			}
		}, 1000);

	}

	@Override
	public void closeAlert(String input) {
		// Only "yes" logs out; the token is cleared once the logout request has read it.
		if(input.equals("yes")){
			sessionManager.logOut(this, null);
			preferenceManager.addStringValue("TOKEN", null);
			preferenceManager.commitChanges();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the meter stops its callbacks into the views of a destroyed activity. The
		// static listener is cleared only if no newer instance has replaced it.
		if (cMeter != null) {
			cMeter.cancel();
		}
		if (OTPIncommingMessageHandler.xtListener == this) {
			OTPIncommingMessageHandler.xtListener = null;
		}
		super.onDestroy();
	}
}
