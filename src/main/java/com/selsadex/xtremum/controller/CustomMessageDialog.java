/*
 * Slides in from the bottom to offer a button that adds the chosen doctor to the care team and,
 * while the user's email is unverified, links to check or resend the verification mail. Extras
 * from the launching intent fill the texts and the doctor ids. A resend posts regenerateOtp; its
 * reply swaps in a waiting message and starts a CounterMeter that is given this screen as its
 * listener, and upadteUI later brings the links back. verifyEmail posts getContactVerifiedStatus
 * on every resume, and a true reply hides the email controls and stores IS_EMAIL_VERIFIED.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.Constants;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessageDialog extends Activity implements View.OnClickListener, CounterMeter.UpdateUIListener, XtrAPIRequestHandler.XtrAPIResponseListener {

	RelativeLayout parentContainer, rltHeader, rltFooter;
	ImageView imgClose;
	Button btnAddToCareTeam;
	int stageWidth, stageHeight;
	private Context mAppContext;
	Activity activity;
	/**
	 * The countdown created after each resend reply; a newer reply cancels and replaces it, and
	 * onDestroy cancels it.
	 */
	protected CounterMeter cMeter = null;
	private TextView txtHeader;
	private TextView txtEmailMSG;
	private TextView txtEmailWaitMSG;
	private TextView txtEmailAlertMSG;
	private TextView txtMSG;
	private Button btnResend;
	private Button btnSend;
	private ProgressBar pbLoading;
	private TextView btnEmailVerified;
	private final String OTP_REGENERATE_METHOD = "regenerateOtp";
	private final String EMAIL_FLAG = "ACT_EMAIL";
	protected SharedPreferenceManager preferenceManager;
	protected String userId;
	private final String TAG = getClass().getName();
	private final String OTP_VERIFICATION_STATUS = "getContactVerifiedStatus";
	/**
	 * Both stay 0 when the intent has no such extras, and are passed unchanged to the care-team
	 * upload and to CareTeamActivity.
	 */
	long doctorId = 0, doctorPersonId = 0;
	private CareTeamList careTeamDoctorList;
	protected ArrayList<CareTeam> careTeamList;
	protected String doctorFname;
	protected String addDocTitle;
	boolean isFromSelsadex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because Android rejects feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		setContentView(R.layout.layout_add_to_careteam_appointment);
		mAppContext = getApplicationContext();
		activity = this;
		doctorFname = getIntent().getStringExtra("doctorName");
		btnAddToCareTeam = (Button) findViewById(R.id.btnAddDocToCareTeam);
		// The title is two string resources placed around the doctor name; with no doctorName
		// extra, StringBuilder appends the text null.
		addDocTitle=new StringBuilder(mAppContext.getString(R.string.add_dr_)).append(doctorFname).append(mAppContext.getString(R.string._to_care_team_)).toString();
		btnAddToCareTeam.setText(addDocTitle);
		btnAddToCareTeam.setOnClickListener(this);
		rltHeader = (RelativeLayout) findViewById(R.id.rltHeader);
		rltFooter = (RelativeLayout) findViewById(R.id.rltFooter);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		rltHeader.setOnClickListener(this);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		userId = preferenceManager.getStringValue("USERID");
		// This runs after preferenceManager is set, because setUpUI reads IS_EMAIL_VERIFIED. It
		// runs before the bundle is read, because that block writes to txtHeader, txtMSG and
		// txtEmailAlertMSG, which setUpUI assigns.
		setUpUI();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("title"))
				txtHeader.setText(bundle.getString("title"));
			if (bundle.containsKey("successMsg"))
				txtMSG.setText(bundle.getString("successMsg"));
			if (bundle.containsKey("alertMsg"))
				txtEmailAlertMSG.setText(bundle.getString("alertMsg"));
			doctorId = bundle.getLong("doctorId", 0);
			doctorPersonId = bundle.getLong("doctorPersonId", 0);
			isFromSelsadex = bundle.getBoolean("isFromSelsadex", false);
		}
	}

	private void setUpUI() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtEmailMSG = (TextView) findViewById(R.id.txtEmailMSG);
		txtEmailWaitMSG = (TextView) findViewById(R.id.txtEmailWaitMSG);
		txtEmailAlertMSG = (TextView) findViewById(R.id.txtEmailAlertMSG);
		txtMSG = (TextView) findViewById(R.id.txtMSG);
		btnResend = (Button) findViewById(R.id.btnResend);
		btnResend.setPaintFlags(btnResend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btnSend = (Button) findViewById(R.id.btnMailSend);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoadingEV);
		btnEmailVerified = (Button) findViewById(R.id.btnEmailVerified);
		// The status row and the alert show unless a verified flag was stored earlier by
		// onResponse; the default false shows them on first run.
		if (preferenceManager.getBooleanValue("IS_EMAIL_VERIFIED", false)) {
			findViewById(R.id.layoutEmailVerifiedStatus).setVisibility(View.GONE);
			txtEmailAlertMSG.setVisibility(View.GONE);
		} else {
			findViewById(R.id.layoutEmailVerifiedStatus).setVisibility(View.VISIBLE);
			txtEmailAlertMSG.setVisibility(View.VISIBLE);
		}
		btnResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleResend();
			}
		});
		txtEmailMSG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				verifyEmail();
			}
		});
	}

	private void handleResend() {
		try {
			// The spinner replaces the resend link while the request is out; onError reverses this
			// only when the spinner is still visible.
			pbLoading.setVisibility(View.VISIBLE);
			btnResend.setVisibility(View.GONE);
			JSONObject jsonobject = new JSONObject();
			jsonobject.put("stagingType", EMAIL_FLAG);
			jsonobject.put("accountCode", Constants.ACCOUNT_CODE);
			XtrAPIRequestHandler.createRequest(mAppContext, jsonobject, 1, OTP_REGENERATE_METHOD, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rltHeader) {
			backPressed();
		} else if (view.getId() == R.id.btnAddDocToCareTeam) {
			// mAppContext must be the CoreSystemContext application; a non-numeric stored PERSONID
			// throws NumberFormatException here, before anything is uploaded.
			careTeamDoctorList = ((CoreSystemContext) mAppContext).getCareTeamList(mAppContext, Long.parseLong(preferenceManager.getStringValue("PERSONID")));
			careTeamDoctorList.addAndUploadCareTeamDoctor(doctorId, doctorPersonId, isFromSelsadex);
			Intent i = new Intent(activity, CareTeamActivity.class);
			i.putExtra("from", "CustomMessageDialog");
			i.putExtra("doctorId", doctorId);
			i.putExtra("doctorPersonId", doctorPersonId);
			i.putExtra("isFromSelsadex", isFromSelsadex);
			// The toast shows as soon as the upload call returns, and nothing here reads its
			// outcome; finish removes this screen, so going back from CareTeamActivity skips it.
			Toast.makeText(activity, mAppContext.getString(R.string.doctor_added_to_care_team_), Toast.LENGTH_SHORT).show();
			startActivity(i);
			finish();
		}
	}

	@Override
	public void upadteUI() {
		// Reverses the waiting state set after a resend: the resend link and the check-status
		// message come back, and the wait text hides.
		btnSend.setVisibility(View.GONE);
		btnResend.setVisibility(View.VISIBLE);
		txtEmailMSG.setVisibility(View.VISIBLE);
		txtEmailWaitMSG.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status is queried again on every resume, so a link verified in the mail app shows as
		// verified when the user comes back.
		verifyEmail();
	}

	@Override
	public void onResponse(String response, String methodName) {
		// Method names are matched ignoring case; replies for any other name are ignored.
		if (OTP_REGENERATE_METHOD.equalsIgnoreCase(methodName)) {
			pbLoading.setVisibility(View.GONE);
			// The view switch runs 50 ms after the spinner is hidden. Any earlier countdown is
			// cancelled first, so only one CounterMeter has this screen as its listener.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					btnSend.setVisibility(View.GONE);
					btnResend.setVisibility(View.GONE);
					txtEmailMSG.setVisibility(View.GONE);
					txtEmailWaitMSG.setVisibility(View.VISIBLE);
					if (cMeter != null) {
						cMeter.cancel();
					}
					cMeter = new CounterMeter(CustomMessageDialog.this, Constants.WAITING_TIME, Constants.COUNT_DOWN_INTERVAL);
					cMeter.start();
				}
			}, 50);
		} else if (OTP_VERIFICATION_STATUS.equalsIgnoreCase(methodName)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// A missing isVarified key or bad JSON throws and is swallowed, leaving the screen
				// as it was; a false value also changes nothing.
				boolean isVerifed = jsonObject.getBoolean("isVarified");
				if (isVerifed) {
					btnSend.setVisibility(View.GONE);
					btnResend.setVisibility(View.GONE);
					txtEmailMSG.setVisibility(View.GONE);
					txtEmailWaitMSG.setVisibility(View.GONE);
					btnEmailVerified.setVisibility(View.VISIBLE);
					// Stored so that setUpUI hides the status row on later openings.
					preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", isVerifed);
					preferenceManager.commitChanges();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onError(VolleyError error) {
		// A visible spinner means a resend was pending; errors from verifyEmail, which is sent
		// without the spinner, leave the UI untouched.
		if (pbLoading.getVisibility() == View.VISIBLE) {
			pbLoading.setVisibility(View.GONE);
			btnResend.setVisibility(View.VISIBLE);
		}
	}

	public void verifyEmail() {
		try {
			JSONObject jsonobject = new JSONObject();
			// USER_NAME is sent as the contact whose verified state is requested.
			jsonobject.put("contact", preferenceManager.getStringValue("USER_NAME"));
			XtrAPIRequestHandler.createRequest(mAppContext, jsonobject, 0, OTP_VERIFICATION_STATUS, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, this);
		} catch (Exception e) {
		}
	}

	private void backPressed() {
		finish();
		// This exit animation pairs with the bottom_in entry used in onCreate.
		overridePendingTransition(R.anim.empty_anim,
				R.anim.bottom_out);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, backPressed adds the bottom_out exit animation.
		super.onBackPressed();
		backPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops a running countdown so it no longer updates this destroyed screen.
		if (cMeter != null) {
			cMeter.cancel();
		}
		super.onDestroy();
	}
}
