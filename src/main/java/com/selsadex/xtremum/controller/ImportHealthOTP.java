/*
 * Reuses the inherited OTP entry screen to import a health record. onCreate recolours and relabels
 * its views, reads the mrn, phrPatientId and doctorAccountCode extras that ImportHealthProfile
 * passes, and starts a countdown with resend disabled. getJSONObject sends those three values with
 * the ACT_EX_MRN staging type, and backPressed closes the screen with a slide to the right.
 */
package com.selsadex.xtremum.controller;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selsadex.model.Constants;
import com.selsadex.xtremum.R;

import org.json.JSONObject;

public class ImportHealthOTP extends SetOTPActivity{

	private String phrPatientId;
	private String doctorAccountCode;
	private String mrn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		TextView txtHeader=(TextView)findViewById(R.id.textHeaderOTP);
		btnActivate.setText(getResources().getString(R.string.health_profile_submitOTP));
		txtHeader.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
		
		txtHeader.setBackgroundColor(getResources().getColor(R.color.White));
		txtHeader.setTextColor(getResources().getColor(R.color.txt_green));
		findViewById(R.id.rltOTPparent).setBackgroundColor(getResources().getColor(R.color.color_FAFAFA));
		
		edtotp.setBackgroundResource(R.drawable.border_e2e2e2_background_transperent);
		edtotp.setTextColor(getResources().getColor(R.color.pc_black_7d7d7d));
		txtMSG.setTextColor(getResources().getColor(R.color.pc_black_7d7d7d));
		txtCounter.setTextColor(getResources().getColor(R.color.pc_black_7d7d7d));
		btnResend.setTextColor(getResources().getColor(R.color.pc_black_7d7d7d));
		btnMailSend.setTextColor(getResources().getColor(R.color.pc_black_7d7d7d));
		btnMailSend.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sent_tick_dark_grey, 0, 0, 0);
		txtLeftHeader.setVisibility(View.VISIBLE);
		txtHeader.setVisibility(View.INVISIBLE);
		txtLeftHeader.setText(getResources().getString(R.string.health_profile_textHeader));
		
		enabledColor = activityContext.getResources().getColor(R.color.pc_black_7b7b7b);
		disabledColor = activityContext.getResources().getColor(R.color.txt_disabled_healthOTP);
		// Assigned after super.onCreate, so it replaces any value the parent set there;
		// getJSONObject reads it.
		STAGING_TYPE = "ACT_EX_MRN";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("mrn")) {
				mrn = bundle.getString("mrn");
			}
			if (bundle.containsKey("phrPatientId")) {
				phrPatientId = bundle.getString("phrPatientId");
			}
			if (bundle.containsKey("doctorAccountCode")) {
				doctorAccountCode = bundle.getString("doctorAccountCode");
			}
		}
		txtHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPressed();
			}
		});
		// Resend starts disabled and greyed with disabledColor, while the countdown shown in
		// txtCounter runs.
		btnResend.setEnabled(false);
		btnResend.setTextColor(disabledColor);
		cMeter = new CounterMeter(this, Constants.WAITING_TIME, Constants.COUNT_DOWN_INTERVAL, txtCounter, msg, mAppContext);
		cMeter.start();
	}

	@Override
	protected JSONObject getJSONObject() {
		JSONObject jsonobject = new JSONObject();
		try {
			// An extra missing from the intent leaves its field null, and JSONObject.put with a
			// null value removes the key, so that field is left out of the body. A JSONException
			// is swallowed, and the partly filled object is returned.
			jsonobject.put("stagingType", STAGING_TYPE);
			jsonobject.put("mrn", mrn);
			jsonobject.put("phrPatientId", phrPatientId);
			jsonobject.put("doctorAccountCode", doctorAccountCode);
		} catch (Exception e) {
		}
		return jsonobject;
	}

	@Override
	public void backPressed() {
		// Finishes without setting a result, so ImportHealthProfile receives RESULT_CANCELED and
		// stays open.
		finish();
		overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
	}

}
