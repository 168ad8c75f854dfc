/*
 * Uploads the attachments of one patient's visit in the background, one at a time, through
 * CallServer, and writes each server-assigned id back into the list. Afterwards, on the UI thread,
 * it reports the outcome and finishes the calling activity. The constructor opens the database and
 * resolves the ENC and ENC_ATTACH lookup ids that are sent with every upload. onPreExecute shows
 * the progress bar and doInBackground records the last error it meets. onPostExecute turns each
 * attachment into a one-element JSON array string, passes them to
 * ObjectAttachment.parseJSONForAdd, and shows a toast.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.xtremum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAttachment extends AsyncTask<String, String, String> {
	/**
	 * Used only to obtain the CallServer instance; the plain context field is used everywhere
	 * else.
	 */
	private WeakReference<Context> mWeakContext;
	private CallServer callServer;
	ArrayList<ObjectAttachment> patientAttachmentList;
	private String token;
	private Activity context;
	private long patientId;
	private ProgressBar progressBar;
	private String objectTypeId;
	private String ObjectAttachmentCategory;
	private DatabaseHandler dbHandler;
	private String action;
	/**
	 * Holds the latest failure message. Any non-null value makes onPostExecute show an error
	 * instead of success, even if other uploads succeeded.
	 */
	private String error;

	public UploadAttachment(String action, Activity context, ArrayList<ObjectAttachment> patientAttachmentList, String token, long patientId, ProgressBar progressBar) {
		this.mWeakContext = new WeakReference<Context>(context);
		this.callServer = CallServer.getCallServerInstance(mWeakContext.get());
		this.patientAttachmentList = patientAttachmentList;
		this.token = token;
		this.context = context;
		this.patientId = patientId;
		this.progressBar = progressBar;
		dbHandler = DatabaseHandler.getInstance(context.getApplicationContext());
		dbHandler.openDatabase();
		this.action = action;

		objectTypeId = dbHandler.getMlovIdByMlovCode("ENC"); // All attachments of encounter or visit history
		// Both lookup ids are resolved once, on the thread that builds the task, and reused for
		// every attachment.
		ObjectAttachmentCategory = dbHandler.getMlovIdByMlovCode("ENC_ATTACH");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The bar is shown only if it was GONE; an INVISIBLE bar stays hidden.
		if(progressBar.getVisibility() == View.GONE){
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the last upload's raw reply is returned. An empty list returns an empty string.
		String result = "";
		for(int i=0;i < patientAttachmentList.size();i++) {
			ObjectAttachment patientAttachment = patientAttachmentList.get(i);
			// Each upload is a call that returns its reply, made in list order, so the attachments
			// are sent strictly one after another.
			result = callServer.uploadPatientVisitHistoryDoc(context.getApplicationContext(),patientAttachment,String.valueOf(patientId),objectTypeId,ObjectAttachmentCategory,token);
			try {
				Log.i("TAG","UPLOAD, data = "+result);
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when msgToClient is missing, which lands in the
				// catch below.
				String msgToClient = jsonObject.getString("msgToClient");
				Log.d("TAG", "msgToClient = "+msgToClient);
				// Only a success reply sets the attachment id; others keep their previous id and are
				// reported. JSON errors are printed and reported, and the loop goes on. A missing or
				// non-numeric objectAttachmentId throws NumberFormatException, which is not caught here.
				if(msgToClient.equals(context.getResources().getString(R.string.success))){
					JSONObject json = new JSONObject(jsonObject.getString("reply"));
					long patientattachmentId  = Long.parseLong(json.optString("objectAttachmentId"));
					patientAttachment.setAttachmentId(patientattachmentId);
					patientAttachmentList.get(i).setAttachmentId(patientattachmentId);

				} else {
					error = msgToClient;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				error = e.getMessage();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressBar.setVisibility(View.GONE);
		// There is one entry per attachment, including any whose upload failed. Each Gson string
		// is wrapped in brackets, so three attachments give three strings like "[{...}]".
		String[] replyResponse = new String[patientAttachmentList.size()];
		for(int i = 0; i< patientAttachmentList.size();i++) {
			Gson gson = new Gson();
			ObjectAttachment objectAttachment = patientAttachmentList.get(i);
			String response = gson.toJson(objectAttachment);
			response = "[" + response + "]";
			replyResponse[i] = response;
		}
		ObjectAttachment patientAttachmentObj = new ObjectAttachment();
		patientAttachmentObj.parseJSONForAdd(replyResponse);
		// A failed upload shows the error; otherwise any action other than ACTION_ADD is reported
		// as an update. The visit itself is saved, so the activity finishes with RESULT_OK
		// whatever the upload outcome.
		if(error != null)
			DeviceUtilities.showToastWithMessage(context.getApplicationContext(), XtrErrorHelper.getMessage(error));
		else if(action.equals(Constants.ACTION_ADD))
			DeviceUtilities.showToastWithMessage(context.getApplicationContext(),"Record added successfully");
		else
			DeviceUtilities.showToastWithMessage(context.getApplicationContext(),"Record updated successfully");
		context.setResult(Constants.RESULT_OK);
		context.finish();
	}
}
