/*
 * Runs one HTTP call to the server off the UI thread and hands the raw reply string back to a
 * listener. The constructor joins the ipaddress string resource with a URL portion, and the caller
 * picks how the call is made with one of the HTTP_* codes. Before sending, doInBackground adds
 * client and version fields to the caller's JSON body. onPostExecute then passes the task itself,
 * the reply and the action tag to OnDataLoadedListener, which must be set before the task runs. An
 * optional ProgressBar is shown in onPreExecute and is hidden only when a caller calls
 * dismissProgressDialog.
 */
package com.selsadex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.selsadex.R;
import com.selsadex.model.CallServer;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDownloadAndUploadTask extends AsyncTask<String, String, String> {
	
	/**
	 * Action tags are passed back to the listener so that one listener can tell calls apart.
	 * ACTION_DOWNLOAD_PATIENT_REPORT_DATA and ACTION_DOWNLOAD_ADDED_LAB_TEST_REPORT hold the same
	 * string, so a listener sees them as one action.
	 */
	public static final String ACTION_DOWNLOAD_PROBLEM = "downloadProblems";
	public static final String ACTION_DOWNLOAD_PATIENT_MEDICATION = "downloadPatientMedication";
	public static final String ACTION_DOWNLOAD_ALLERGY = "downloadAllergies";
	public static final String ACTION_DOWNLOAD_APPOINTMENTS = "downloadAppointments";
	public static final String ACTION_DOWNLOAD_VITALS = "downloadVitals";
	public static final String ACTION_DOWNLOAD_LABTEST = "downloadLabtest";
	public static final String ACTION_DOWNLOAD_DOCTOR = "downloadDoctor";
	public static final String ACTION_DOWNLOAD_LOCATION = "downloadLocation";
	public static final String ACTION_GET_LOCATIONS = "getUserLocationHistoryWithLastTimestamp";
	public static final String ACTION_ADD_LOCATION = "addOrUpdateUserLocationHistory";
	public static final String ACTION_ADD_CARE_DOCTOR = "addCareTeamDoctor";
	public static final String ACTION_SET_CURRENT_LOCATION = "setCurrentUserLocation";
	public static final String ACTION_SEARCH_PHARMACY_OR_HOSPITAL_OR_LABS = "searchLocationOf";
	public static final String ACTION_SEARCH_LABTEST = "searchLabtest";
	public static final String ACTION_SEARCH_SUBTEST = "searchSubtest";
	public static final String ACTION_DELETE_LABTEST = "deleteLabtest";
	public static final String ACTION_DELETE_IMAGING = "deleteImaging";
	public static final String ACTION_DELETE_PROBLEM = "deleteProblem";
	public static final String ACTION_DELETE_ALLERGY = "deleteAllergy";
	public static final String ACTION_DELETE_MEDICATION = "deleteMedication";
	public static final String ACTION_ADD_OR_UPDATE_LABTEST = "addOrUpdateLabtest";
	public static final String ACTION_ADD_OR_UPDATE_MULTIPLE_LABTEST = "addOrUpdateMultipleLabtest";
	public static final String ACTION_ADD_OR_UPDATE_MEDICATION = "addOrUpdateMedication";
	public static final String ACTION_ADD_OR_UPDATE_SUBTEST = "addOrUpdateSubtest";
	public static final String ACTION_DOWNLOAD_SUBTEST = "downloadSubtest";
	public static final String ACTION_DOWNLOAD_PATIENT_REGI_INFO = "downloadPatientRegistrationInfo";
	public static final String ACTION_DOWNLOAD_PATIENT_REPORT_DATA = "downloadAddedLabTestReport";
	public static final String ACTION_DOWNLOAD_ADDED_IMAGING = "downloadAddedImaging";
	public static final String ACTION_DOWNLOAD_ADDED_LABTEST = "downloadAddedLabtest";
	public static final String ACTION_DOWNLOAD_ADDED_LAB_TEST_REPORT = "downloadAddedLabTestReport";
	public static final String ACTION_DOWNLOAD_ADDED_SUBTEST = "downloadAddedSubtest";
	public static final String ACTION_DOWNLOAD_ADDED_DOCUMENTS = "downloadAddedDocuments";
	public static final String ACTION_MARK_LABTEST_AS_COMPLETED = "markLabtestAsCompleted";
	public static final String ACTION_UPDATE_DOCUMENt = "updateDocument";
	public static final String ACTION_IMPORT_DATA_TO_ADD = "importDataToAdd";
	public static final String ACTION_IMPORT_DATA = "importData";
	public static final String ACTION_SHARE_DATA = "shareData";
	public static final String ACTION_DISCARD_DATA = "discardData";
	
	/**
	 * doInBackground matches these codes against httpMethod to choose the CallServer request; a
	 * value outside 0 to 4 sends nothing and yields an empty reply.
	 */
	public static final int HTTP_GET = 0;
	public static final int HTTP_GET_WITH_TOKEN = 1;
	public static final int HTTP_POST = 2;
	public static final int HTTP_POST_WITH_TOKEN = 3;
	public static final int HTTP_GET_DATA = 4;
	
	private ProgressBar pbLoading;
	private Context mContext;
	private Activity mActivityContext;
	private String serverIp;
	private String apiMethod;
	private String action;
	private int httpMethod;
	private JSONObject jsonObject;
	private boolean showDialog;
	private Context mAppContext;
	private String token;
	/**
	 * Kept for the caller to read back in onDataLoaded through getChangedObject; the task itself
	 * never reads it.
	 */
	private Object changedObject;

	private CallServer callServer;

	private OnDataLoadedListener onDataLoadedListener;

	public interface OnDataLoadedListener {
		void onDataLoaded(DataDownloadAndUploadTask dataDownloadAndUploadTask, String result, String action);
	}

	public DataDownloadAndUploadTask(Activity actContext, String urlPortion, String apiMethod, String token, String action, int httpMethod, boolean showDialog, JSONObject jsonObject) {
		this.mActivityContext = actContext;
		this.mContext = mActivityContext.getApplicationContext();
		this.callServer = CallServer.getCallServerInstance(mContext);
		Resources resources = mContext.getResources();
		// The portion is appended as it is, with no separator added between it and the resource
		// value.
		serverIp = resources.getString(R.string.ipaddress) + urlPortion;
		this.token = token;
		this.apiMethod = apiMethod;
		this.action = action;
		this.httpMethod = httpMethod;
		this.jsonObject = jsonObject;
		this.showDialog = showDialog;
	}
	
	/**
	 * This form leaves action null and showDialog false, so onPreExecute never shows the bar and
	 * the listener receives a null action.
	 */
	public DataDownloadAndUploadTask(Activity actContext, String urlPortion, String apiMethod, String token, JSONObject jsonObject, int httpMethod) {
		this.mActivityContext = actContext;
		this.mContext = mActivityContext.getApplicationContext();
		this.callServer = CallServer.getCallServerInstance(mContext);
		Resources resources = mContext.getResources();
		serverIp = resources.getString(R.string.ipaddress) + urlPortion;
		this.token = token;
		this.apiMethod = apiMethod;
		this.jsonObject = jsonObject;
		this.httpMethod = httpMethod;
	}

	public ProgressBar getpDialog() {
		return pbLoading;
	}

	public void setpDialog(ProgressBar dialog) {
		this.pbLoading = dialog;
	}

	public void setListener(OnDataLoadedListener onDataLoadedListener) {
		this.onDataLoadedListener = onDataLoadedListener;
	}

	public Object getChangedObject() {
		return changedObject;
	}

	public void setChangedObject(Object changedObject) {
		this.changedObject = changedObject;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The bar is shown only when showDialog is true and setpDialog supplied a bar before the
		// task starts.
		if (showDialog) {
			if (pbLoading != null && pbLoading.getVisibility() != View.VISIBLE) {
				pbLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The task never calls this itself, so callers hide the bar here, for instance from
	 * onDataLoaded with the task passed in.
	 */
	public void dismissProgressDialog() {
		if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
			pbLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the same bar as getpDialog.
	 */
	public ProgressBar getDialogToDismissAfterNextTask() {
		return pbLoading;
	}

	@Override
	protected String doInBackground(String... Url) {
		String reply = "";
		try {
			// Changes the caller's JSON object, which must be non-null; a JSONException is only
			// printed, and the request is still sent.
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		// These are separate checks, but the codes are distinct, so at most one request is made.
		if (httpMethod == HTTP_GET) {
			reply =  callServer.makeHttpGetRequest(jsonObject, serverIp);
		}
			
			
		if (httpMethod == HTTP_GET_WITH_TOKEN) {
			reply =  callServer.makeHttpGetRequestWithToken(jsonObject, serverIp, apiMethod, token, mContext);
		}
			
			
		if (httpMethod == HTTP_POST) {
			reply = callServer.makeHttpPostRequest(jsonObject, serverIp);
		}
		
		if (httpMethod == HTTP_POST_WITH_TOKEN) {
			reply =  callServer.makeHttpPostRequestWithToken(jsonObject, serverIp, apiMethod, token, mContext);
		}
		
		if (httpMethod == HTTP_GET_DATA) {
			reply =  callServer.getFileData(jsonObject, serverIp, mContext);
		}
		
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// There is no null check, so setListener must be called before the task runs. result is
		// what CallServer returned, or an empty string when no code matched.
		onDataLoadedListener.onDataLoaded(this, result, action);
	}
	
	@SuppressLint("NewApi")
	public void executeRunner(String... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {                     
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);          
        }else{                    
        	execute();          
        }
	}
}
