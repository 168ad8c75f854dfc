/*
 * Fetches a stored file by path through CallServer on a background thread, saves the bytes locally
 * under a given name, and then opens it with FileManager on the UI thread. A progress bar is shown
 * for the duration of the work.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.selsadex.model.CallServer;
import com.selsadex.model.FileManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class performs file operation like downloading file from server and store it in phone local memory.
 * After storing file will be opened for user according to file type. 
 */

public class DownloadObjectAttachmentFile extends AsyncTask<String, byte[], byte[]> {
	public static final String MIME_TYPE_PDF = "application/pdf";

	private ProgressBar pbLoading;
	Activity context;
	private String fileName;
	FileManager fileManager;
	SharedPreferenceManager preferenceManager;
	CallServer callServer;

	public DownloadObjectAttachmentFile(ProgressBar pbloading, Activity context) {
		this.pbLoading = pbloading;
		this.context = context;
		fileManager = FileManager.getFileManagerInstance(context);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context.getApplicationContext());
		callServer = CallServer.getCallServerInstance(context.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pbLoading.setVisibility(View.VISIBLE);
	}

	@Override
	protected byte[] doInBackground(String... params) {
		String filePath = params[0];
		// The name is kept in a field so onPostExecute can open the same file.
		fileName = params[1];
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("patientLabtestReportId", filePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String token = preferenceManager.getStringValue("TOKEN");

		// Example: token "T" and path "a b/c.pdf" give
		// "XtrWS/FileRead?token=T&filePath=a%20b%2Fc.pdf". Uri.encode escapes the slash too, while
		// the token goes in as stored.
		String url = "XtrWS/FileRead" + "?token=" + token + "&filePath=" + android.net.Uri.encode(filePath);
		byte byteArr[] = callServer.downloadFileData(context.getApplicationContext(), url, null);

		if (byteArr != null && byteArr.length > 0)
			fileManager.addFileInAppFolder(fileName, byteArr);

		return byteArr;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
		// The file is not opened if the bar was already hidden when the task finishes.
		if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
			pbLoading.setVisibility(View.GONE);
			// The file is shown only for a non-null, non-empty result.
			if (result != null && result.length > 0) {
				fileManager.showFile(fileName);
			}
		}
	}
}
