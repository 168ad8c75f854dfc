/*
 * Shows a confirmation screen whose label and message come from the launching intent's extras, and
 * tracks whether the user's email is verified. onCreate reads the extras, then careTeam may clear
 * the add-to-care-team flag, and only then does setupUI bind the views and apply that flag. Each
 * onResume either starts an auto-close countdown, when the session already reports a verified
 * email, or shows the pending state and asks the server for the current status. onResponse tells
 * server replies apart by method name. The buttons close the screen, and some of them first open
 * the registration or care team screen.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.SessionTokenHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.CareTeamActivity;
import com.selsadex.xtremum.controller.CounterMeter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own server response listener, counter listener and click listener, so every
 * registered view is routed through onClick.
 */
public class ThanksActivity extends Activity implements XtrAPIRequestHandler.XtrAPIResponseListener, CounterMeter.UpdateUIListener, View.OnClickListener{

	private static final String TAG = ThanksActivity.class.getSimpleName();
	
	/**
	 * Kept as a field because setupUI and onClick read it again after onCreate.
	 */
	Bundle bundle;
	private Context mAppContext;
	private String successLabel;
	private String successMessage;
	private SharedPreferenceManager preferenceManager;
	private String userId;
	private TextView txtResend;
	private TextView txtEmailMsg;
	private TextView txtMsg;
	private LinearLayout lnrEmailVerification;
	private TableRow trEmail, trAddToCareTeam;

	private ProgressBar pbLoading;
	/**
	 * cMeter is restarted on each successful resend, while displayCounter is the auto-close timer
	 * started in onResume.
	 */
	private CounterMeter cMeter = null;
	private CounterMeter displayCounter;
	private TextView txtMainlabel;
	private TextView txtMainMessage;
	private ImageView imgHolder;
	private TextView txtAddToCareTeam;
	private Button btnDone;
	private Button btnCancel;
	private long doctorId;
	private long doctorPersonId;
	private boolean isFromSelsadex;

	/**
	 * These method names are passed to createRequest, and onResponse matches them
	 * case-insensitively to decide which reply has arrived.
	 */
	private final String EMAIL_FLAG = "ACT_EMAIL";
	private final String OTP_REGENERATE_METHOD = "regenerateOtp";
	private final String OTP_VERIFICATION_STATUS = "getContactVerifiedStatus";
	
	private String doctorName;
	protected ArrayList<CareTeam> careTeamList;
	private CareTeamList careTeamDoctorList;
	/**
	 * Starts false, may be turned on by an extra, and careTeam can turn it off again before
	 * setupUI reads it.
	 */
	private boolean IS_SHOW_ADD_TO_CARE_TEAM = false;
	private String addDocTitle = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.layout_generic_alert_dialog);
		setFinishOnTouchOutside(false);
		
		mAppContext = getApplicationContext(); 
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		
		bundle = getIntent().getExtras();
		
		if (bundle != null) {
			successLabel = bundle.getString("successLabel");
			successMessage = bundle.getString("successMessage");
			if(bundle.containsKey("doctorId")){
				// Without the key the field keeps its default of 0, so a missing id and an
				// explicit 0 look the same later on.
				doctorId = bundle.getLong("doctorId", 0);
			}
			if(bundle.containsKey("doctorPersonId")){
				doctorPersonId = bundle.getLong("doctorPersonId", 0);
			}
			if(bundle.containsKey("doctorName")){
				doctorName = bundle.getString("doctorName");
				// For example, a doctorName of N yields the row text "Add N to care team."
				addDocTitle = "Add "+doctorName+" to care team.";
			}
			if(bundle.containsKey("isFromSelsadex")){
				isFromSelsadex = bundle.getBoolean("isFromSelsadex", false);
			}
			if(bundle.containsKey("IS_SHOW_ADD_TO_CARE_TEAM")){
				IS_SHOW_ADD_TO_CARE_TEAM = bundle.getBoolean("IS_SHOW_ADD_TO_CARE_TEAM", false);
			}
		}
		
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		// careTeam passes this value to Long.parseLong, so it must be a numeric string; a null or
		// non-numeric value throws NumberFormatException.
		userId = preferenceManager.getStringValue("PERSONID");

		// Must run before setupUI, because the visibility of the add row depends on the flag this
		// call may clear.
		careTeam();
		
		setupUI();
	}

	private void setupUI() {
		imgHolder = (ImageView) findViewById(R.id.imgHolder);
		txtMainlabel = (TextView) findViewById(R.id.txtCreateProfileLabel);
		txtMainMessage = (TextView) findViewById(R.id.txtCreateProfileMessage);
		txtEmailMsg = (TextView) findViewById(R.id.txtEmailMsg);
		txtResend = (TextView) findViewById(R.id.txtResend);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoadingEV);
		txtMsg = (TextView) findViewById(R.id.txtMsg);
		txtAddToCareTeam = (TextView) findViewById(R.id.txtAddToCareTeam);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		lnrEmailVerification = (LinearLayout) findViewById(R.id.lnrEmailVerification);
		trEmail = (TableRow) findViewById(R.id.trEmail);
		trAddToCareTeam = (TableRow) findViewById(R.id.trAddToCareTeam);
		
		txtResend.setOnClickListener(this);
		txtAddToCareTeam.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		if(IS_SHOW_ADD_TO_CARE_TEAM){
			trAddToCareTeam.setVisibility(View.VISIBLE);
			txtAddToCareTeam.setText(addDocTitle);
		}
		else{
			trAddToCareTeam.setVisibility(View.GONE);
		}
		
		// There are three layouts: an "action" extra gives the create-profile button and a visible
		// Cancel; a label equal to the booking label gives the booking image; anything else gives
		// the cart image. The second test calls equals on successLabel, so that extra must be
		// present whenever "action" is absent.
		if(bundle.containsKey("action")){
			btnDone.setText(getString(R.string.create_profile_dialog_create_button_label));
			imgHolder.setImageResource(R.drawable.user_action);
			btnCancel.setVisibility(View.VISIBLE);
		}else if(successLabel.equals(getString(R.string.confirmation_dialog_book_appointment_label))){
			btnDone.setText(getString(R.string.confirmation_dialog_okay_button_label));
			imgHolder.setImageResource(R.drawable.book_appt_confirmation);
		}else{
			btnDone.setText(getString(R.string.confirmation_dialog_okay_button_label));
			imgHolder.setImageResource(R.drawable.cart);
		}
		
		// OR-ing in the underline flag keeps the paint flags that are already set.
		txtResend.setPaintFlags(txtResend.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
		
		txtMainlabel.setText(successLabel); 
		txtMainMessage.setText(successMessage);

	}
	
	
	/**
	 * Fetches the current user's care team from the application object, which must be a
	 * CoreSystemContext for the cast to work, and copies it into careTeamList. The loop compares
	 * doctorPersonId with each member's person id and stops at the first match. For example, a
	 * doctorPersonId of 0, left when the extra is missing, matches only a member whose id is 0.
	 */
	public void careTeam(){
		CoreSystemContext ctx = ((CoreSystemContext) mAppContext);
		
		careTeamDoctorList = ctx.getCareTeamList(mAppContext, Long.parseLong(userId));
	
		careTeamList = new ArrayList<CareTeam>();
		careTeamList.addAll(careTeamDoctorList.getCareTeamDoctorList());

		if(careTeamList != null && careTeamList.size() > 0){
			// Hide the "add to care team" option if the doctor is already in the care team
			for(int i = 0; i < careTeamList.size(); i++){
				if(doctorPersonId == careTeamDoctorList.getCareTeamDoctor(i).getPersonId()){
					IS_SHOW_ADD_TO_CARE_TEAM = false;
					return;
				}
			}
		}else{
			Log.i("TAG", "in else loop where care team list size = "+careTeamList.size());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		txtMsg.setVisibility(View.GONE);
		
		// The verified state here comes from the session token handler and not directly from the
		// preference written in onResponse.
		boolean isEmailVerified= new SessionTokenHandler(mAppContext).isEmailVerified();
		
		if(isEmailVerified){
			// The previous timer is cancelled before it is replaced, so a second resume does not
			// leave two countdowns that each close the screen.
			if(displayCounter != null){
				displayCounter.cancel();
			}
			// The countdown gets 10000 and 1000 as its arguments, and its callback closes the
			// screen.
			displayCounter = new CounterMeter(new CounterMeter.UpdateUIListener() {
				@Override
				public void upadteUI() {
						finishThanksActivity();
				}
			}, 10000, 1000);
			displayCounter.start();
			lnrEmailVerification.setVisibility(View.VISIBLE);
			txtEmailMsg.setText("Email Verified.");
			txtEmailMsg.setTextColor(getResources().getColor(R.color.color_1A9715));
			txtEmailMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			txtResend.setVisibility(View.GONE);
		}else{
			lnrEmailVerification.setVisibility(View.VISIBLE);
			txtEmailMsg.setText(getString(R.string.confirmation_dialog_email_verification_pending_message));
			txtEmailMsg.setTextColor(getResources().getColor(R.color.Red));
			txtResend.setVisibility(View.VISIBLE);
			txtEmailMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);
			// A status request goes out on every resume while verification is pending, so
			// returning to this screen re-checks the server.
			checkEmailVerificationState();
		}
	}
	
	/**
	 * The spinner replaces the resend link while the request is in flight; the link comes back
	 * when the reply arrives or in onError.
	 */
	private void handleResend() {
		try {
			pbLoading.setVisibility(View.VISIBLE); 
			txtResend.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("stagingType", EMAIL_FLAG); 
			jsonObject.put("accountCode", Constants.ACCOUNT_CODE);
			XtrAPIRequestHandler.createRequest(mAppContext, jsonObject,
						1, OTP_REGENERATE_METHOD, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	 /**
	  * Sends the stored USER_NAME as the contact. Any exception is swallowed, and the screen then
	  * simply stays in its pending state.
	  */
	 public void checkEmailVerificationState(){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("contact", preferenceManager.getStringValue("USER_NAME"));

				XtrAPIRequestHandler.createRequest(mAppContext, jsonObject,
						0, OTP_VERIFICATION_STATUS, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, this);
			} catch (Exception e) {
			}
	 }

	@Override
	public void onResponse(String response, String methodName) {
		// The spinner is hidden at once, while the text changes wait 50 ms on a Handler bound to
		// the current thread's looper.
		if(OTP_REGENERATE_METHOD.equalsIgnoreCase(methodName)){
			pbLoading.setVisibility(View.GONE);
			
			/*
			 * Delay the UI update by 50 ms
			 */
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					txtResend.setVisibility(View.GONE);
					txtEmailMsg.setText("Email sent.");
					txtEmailMsg.setTextColor(getResources().getColor(R.color.color_1A9715));
					txtEmailMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);	
					txtMsg.setVisibility(View.VISIBLE);
					// Shows the stored USER_NAME under the "Email sent." message.
					txtMsg.setText(preferenceManager.getStringValue("USER_NAME"));
					
					// The running counter is cancelled first, so repeated resends keep only one
					// counter alive; the new one reports back to this activity's upadteUI.
					if(cMeter != null){
						cMeter.cancel();
					}
			        
					cMeter = new CounterMeter(ThanksActivity.this, Constants.WAITING_TIME, Constants.COUNT_DOWN_INTERVAL);
			        cMeter.start(); 
				}
			}, 50);
			
			
		}else if(OTP_VERIFICATION_STATUS.equalsIgnoreCase(methodName)){
			pbLoading.setVisibility(View.GONE);
			boolean isVerifed;
			try {
				
				JSONObject data = new JSONObject(response);
				// getBoolean throws if the key is absent or not a boolean; the empty catch then
				// leaves the UI as it was, with the spinner already hidden.
				isVerifed = data.getBoolean("isVarified");
				
				if(isVerifed){
					// Stores the verified flag, and commitChanges is what writes it to
					// preferences.
					preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", isVerifed); 
					preferenceManager.commitChanges(); 
					txtEmailMsg.setText("Email Verified.");
					txtEmailMsg.setTextColor(getResources().getColor(R.color.color_1A9715));
					txtEmailMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					txtResend.setVisibility(View.GONE);
					
					// A shorter counter with arguments 2000 and 1000 lets the "Email Verified."
					// text show before the screen closes.
					new CounterMeter(new CounterMeter.UpdateUIListener() {

						@Override
						public void upadteUI() {
								finishThanksActivity();
						}
					}, 2000, 1000).start();
					
				}else{
					txtResend.setVisibility(View.VISIBLE);
					txtEmailMsg.setText(getString(R.string.confirmation_dialog_email_verification_pending_message));
					txtEmailMsg.setTextColor(getResources().getColor(R.color.Red));
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onError(VolleyError err) {
		// Any network failure brings the resend link back so the user can try again.
		pbLoading.setVisibility(View.GONE);
		txtResend.setVisibility(View.VISIBLE);
	}

	@Override
	public void upadteUI() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				
			}
		});
		
	}
	
	/**
	 * Timers and buttons all leave the screen through this one method.
	 */
	public void finishThanksActivity(){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtResend:
			handleResend();
			break;
		case R.id.txtAddToCareTeam:
			// Adds and uploads the doctor, fills the icon, then opens the care team screen with
			// the same ids and a "from" marker before closing this one.
			careTeamDoctorList.addAndUploadCareTeamDoctor(doctorId, doctorPersonId, isFromSelsadex);		
			txtAddToCareTeam.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_to_care_team_red_fill, 0, 0, 0);
			Intent careTeamIntent = new Intent(ThanksActivity.this, CareTeamActivity.class);
			careTeamIntent.putExtra("from", "CustomMessageDialog");
			careTeamIntent.putExtra("doctorId", doctorId);
			careTeamIntent.putExtra("doctorPersonId", doctorPersonId);
			careTeamIntent.putExtra("isFromSelsadex", isFromSelsadex);
			startActivity(careTeamIntent);
			finishThanksActivity();
			break;
		case R.id.btnDone:
			if(displayCounter != null){
				displayCounter.cancel();
			}
			// finish only schedules the activity's end, so the code below still runs and can start
			// registration.
			finishThanksActivity();

			if (bundle != null && bundle.containsKey("action")) {
				Class fileName = null;
				try {
					// The registration class is looked up by name, and the whole incoming bundle,
					// including "action", is forwarded to it.
					fileName = Class
							.forName("com.selsadex.xtremum.view.RegistrationActivity");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(mAppContext, fileName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.btnCancel:
			if(displayCounter != null){
				displayCounter.cancel();
			}
			finishThanksActivity();
			break;

		default:
			break;
		}
	}

	// Back navigation is disabled while this dialog is shown
	@Override
	public void onBackPressed() {
		return;
	}
	
}
