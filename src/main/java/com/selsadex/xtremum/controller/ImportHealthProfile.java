/*
 * Collects a medical record number and a hospital account, then asks the server to send an OTP for
 * importing that record. The hospital field is an autocomplete whose adapter gets this activity as
 * its search handler; fetchMedicalData blocks on getAccountListForMRN and rebuilds accountList.
 * Picking a suggestion stores its doctorAccountCode. The import button posts
 * sendOtpForImportHealthRecord, and the reply opens ImportHealthOTP for request 126. This screen
 * finishes once that screen returns RESULT_OK, and request errors appear in a
 * RequestDialogForNonSelsadex alert.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.controller.CustomAutoCompleteAdapter;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Account;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.custom.views.CustomizableAutoCompleteTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.RequestDialogForNonSelsadex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportHealthProfile extends BaseActivity implements CustomAutoCompleteAdapter.OnDataSearchedListener, MedicalDataSearchHandler, XtrAPIRequestHandler.XtrAPIResponseListener,View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	private Context activityContext,mAppContext;
	private ImageView imgBack;
	private CustomizableAutoCompleteTextView autoHospitalSearch;
	private CustomAutoCompleteAdapter adapter;
	/**
	 * pageNo is set to 1 in onCreate and never changed here, so every search asks for page 1 with
	 * pageSize 20.
	 */
	private int pageSize=20,pageNo;
	private ProgressBar pbLoading;
	private EditText edt_mrnNumber;
	/**
	 * mrnNumbaer is filled in handleActiveImportCall and read by setIntent; patientID stays null
	 * when no patientId extra was given.
	 */
	private String token,patientID,mrnNumbaer;
	private ArrayList<Account> accountList;
	private Button btnActivateAndImport;
	/**
	 * Empty until a suggestion is picked; onClick refuses to send while it is blank.
	 */
	private String selectedAccountCode="";
	private Typeface OpenSans_Regular_Font, OpenSans_SemiBold;
	private final String TAG = ImportHealthProfile.class.getSimpleName();
	private SharedPreferenceManager preferenceManager;
	private String SENDOTPMENTHOD = "sendOtpForImportHealthRecord";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_import_health_profile);
		OpenSans_Regular_Font = Typeface.createFromAsset(
				getAssets(), "fonts/OpenSans-Regular.ttf");
		OpenSans_SemiBold = Typeface.createFromAsset(
				getAssets(), "fonts/OpenSans-Semibold.ttf");
		activityContext = this;
		mAppContext = activityContext .getApplicationContext();
		preferenceManager = SharedPreferenceManager .getPreferenceManagerInstance(mAppContext);
		token=preferenceManager.getStringValue("TOKEN");
		accountList=new ArrayList<Account>();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("patientId")) {
				// Read as a long extra and turned into text for the JSON bodies.
				patientID = String.valueOf(b.getLong("patientId"));
			}
		}
		pageNo=1;
		setUpUI();
	}

	private void setUpUI() {
		edt_mrnNumber=(EditText)findViewById(R.id.edt_mrnNumber);
		btnActivateAndImport = (Button) findViewById(R.id.btnImport);
		autoHospitalSearch=(CustomizableAutoCompleteTextView)findViewById(R.id.autoHospitalSearch);
		pbLoading=(ProgressBar)findViewById(R.id.pbLoading);
		edt_mrnNumber.setTypeface(OpenSans_Regular_Font);
		btnActivateAndImport.setTypeface(OpenSans_SemiBold);
		imgBack=(ImageView)findViewById(R.id.imgBack);
		// The adapter gets the server method name and the spinner to use; setSearchHandler hands
		// it this activity for lookups.
		adapter = new CustomAutoCompleteAdapter(activityContext,
				token, R.layout.labtest_autocomplete_list_item,
				"getAccountListForMRN", pbLoading);
		adapter.setSearchHandler(this);
		autoHospitalSearch.setText("");
		autoHospitalSearch.setAdapter(adapter);
		btnActivateAndImport.setOnClickListener(this);
		adapter.setOnDataSearchedListener(this);
		edt_mrnNumber.setOnFocusChangeListener(this);
		btnActivateAndImport.setOnFocusChangeListener(this);
		autoHospitalSearch.setOnFocusChangeListener(this);
		autoHospitalSearch.setOnItemClickListener(this);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleBackPressed();
			}
		});
	}

	private void handleBackPressed() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

	/**
	 * Blocks until the reply arrives. The local mrnNumbaer shadows the field, leaving the field
	 * untouched. Each search fills a new list, so the list shown by the adapter is not cleared on
	 * this worker thread; an empty reply or an exception returns an empty list.
	 */
	@Override
	public ArrayList<? extends Object> fetchMedicalData(Context appContext,
			String searchQuery, String token) {
		String mrnNumbaer=edt_mrnNumber.getText().toString();
		accountList = new ArrayList<Account>();
		try {
			JSONObject jsonObject=new JSONObject();
			// The MRN typed at query time is sent along with the search text; an empty field is
			// sent as an empty string.
			jsonObject.put("mrn", mrnNumbaer);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("pageNo", pageNo);
			jsonObject.put("searchString", searchQuery);
			String reply = null;
					reply = XtrAPIRequestHandler.createSynchronousRequest(appContext, jsonObject, 0,
							"getAccountListForMRN", com.selsadex.model.Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE);
			// Each array element becomes an Account; optString gives an empty string when
			// doctorAccountCode or accountName is missing.
			if (reply != null && !reply.equals("")) {
					JSONArray replyArray = new JSONArray(reply);
					accountList.clear();
					for(int i=0;i<replyArray.length();i++){
						JSONObject jsonObject1=replyArray.getJSONObject(i);
						Account account=new Account();
						account.setDoctorAccountCode(jsonObject1.optString("doctorAccountCode"));
						account.setAccount_name(jsonObject1.optString("accountName"));
						accountList.add(account);
					}
				
			} 
		} catch (Exception e) {
			accountList.clear();
			Log.e(TAG, "Account search failed", e);
		}
		return accountList;
	}

	@Override
	public void onDataSearched(String action, ArrayList<? extends Object> mData) {
	}

	@Override
	public void onResponse(String response, String methodName) {
		// This match is case-sensitive; only the OTP request's reply opens the next screen.
		if (methodName.equals(SENDOTPMENTHOD)) {
			setIntent();
		}
	}

	@Override
	public void onError(VolleyError err) {
		// XtrErrorHelper turns the Volley message into the text shown in the alert.
		String toastMessage = XtrErrorHelper.getMessage(err.getMessage());
		RequestDialogForNonSelsadex requestDialog = new RequestDialogForNonSelsadex();
		requestDialog.displayAlertForEmail(this, toastMessage, null, true);
	}
	/**
	 * Sends mrnNumbaer as stored when the import request was built, not the current field text, so
	 * an edit made after tapping does not reach the OTP screen. Request code 126 is the value
	 * onActivityResult checks.
	 */
	Intent setIntent() {
		Intent intent = new Intent(this, ImportHealthOTP.class);
		intent.putExtra("mrn", mrnNumbaer);
		intent.putExtra("phrPatientId", patientID);
		intent.putExtra("doctorAccountCode", selectedAccountCode);
		startActivityForResult(intent, 126);
		return intent;
	}

	@Override
	public void onClick(View view) {
		if(view==btnActivateAndImport){
			// Only the account choice is checked here; an empty MRN is caught by onFocusChange
			// when the button or search field changes focus.
			if(selectedAccountCode!=null && selectedAccountCode.trim().length()>0){
				handleActiveImportCall();
			}else{
				DeviceUtilities.showToastWithMessage(this, mAppContext.getString(R.string.please_enter_mrn));
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		handleBackPressed();
	}

	private void handleActiveImportCall() {
		// Saved in the field for setIntent, which runs later when the reply arrives.
		mrnNumbaer = edt_mrnNumber.getText().toString();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mrn", mrnNumbaer);
			jsonObject.put("phrPatientId", patientID);
			jsonObject.put("doctorAccountCode", selectedAccountCode);
			// accountCode is added only when the app constant is non-blank.
			if(Constants.ACCOUNT_CODE!=null && Constants.ACCOUNT_CODE.trim().length()>0){
				jsonObject.put("accountCode", Constants.ACCOUNT_CODE);
			}
			XtrAPIRequestHandler.createRequest(mAppContext, jsonObject,
					1, SENDOTPMENTHOD,
					Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onFocusChange(View view, boolean arg1) {
		// Runs on both gaining and losing focus, because the flag is not read; with a blank MRN
		// the user is told, and focus moves back to the MRN field.
		if (view == btnActivateAndImport || view == autoHospitalSearch) {
			if (edt_mrnNumber.getText().toString().trim().length() <= 0) {
				Toast.makeText(this,
						mAppContext.getString(R.string.please_enter_mrn_number),
						Toast.LENGTH_SHORT).show();
				btnActivateAndImport.clearFocus();
				autoHospitalSearch.clearFocus();
				edt_mrnNumber.requestFocus();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// position indexes accountList, the list built by the latest fetch; when that list is
		// empty, the click keeps the previous choice.
		if(accountList.size()>0){
		selectedAccountCode = accountList.get(position).getDoctorAccountCode();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the OTP screen with back gives RESULT_CANCELED, so only a successful result also
		// closes this screen.
		if (requestCode == 126 && resultCode == RESULT_OK)
			finish();
	}
}
