/*
 * Downloads bytes for a server path through CallServer on a background thread and saves them under
 * a given name through FileManager. A progress bar is shown before the work and hidden after it,
 * and a listener is told when the file is not meant to be shown.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.selsadex.model.CallServer;
import com.selsadex.model.FileManager;

/**
 * Downloads an image from the server and stores it in the app folder.
 *
 */

public class DownloadImage extends AsyncTask<String, String, String> {
	public static final String MIME_TYPE_PDF = "application/pdf";
	
	private boolean canShowFile;
	private ProgressBar pbLoading;
	private Activity context;
	private FileManager fileManager;
	private SharedPreferenceManager preferenceManager;
	private XtrOnDownload xtrOnDownloadListener;
	private CallServer callServer;
	private String imagePath;
	
	/**
	 * pbloading must not be null: onPreExecute uses it without a check.
	 */
	public DownloadImage(ProgressBar pbloading, Activity context, boolean canShowFile, XtrOnDownload xtrOnDownloadListener) {
		this.pbLoading = pbloading;
		this.context = context;
		fileManager = FileManager.getFileManagerInstance(context);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context.getApplicationContext());	
		this.canShowFile = canShowFile;
		this.xtrOnDownloadListener = xtrOnDownloadListener;
		callServer = CallServer.getCallServerInstance(context.getApplicationContext());
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pbLoading.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected String doInBackground(String... params) {
		// execute needs at least two arguments, (server path, file name). Bytes are saved only
		// when non-empty, but the name is returned either way.
		imagePath = params[0];
		String fileName = params[1];
		byte byteArr[] = callServer.downloadImage(imagePath);
		
		if(byteArr != null && byteArr.length > 0)
			fileManager.addFileInAppFolder(fileName, byteArr);
		
		return fileName;
	}
	
	@Override
	protected void onPostExecute(String fileName) {
		super.onPostExecute(fileName);
		// onDownload fires only when the bar was still visible and canShowFile is false.
		if(pbLoading != null && pbLoading.getVisibility() == View.VISIBLE){
			pbLoading.setVisibility(View.GONE);
			
			if(!canShowFile){
				xtrOnDownloadListener.onDownload();
			}
		}
	}
}
