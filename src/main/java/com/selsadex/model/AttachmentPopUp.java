/*
 * Shows a popup listing a patient's attachments for one encounter and keeps that list in step with
 * the server. showPopup must run first: it takes the fragment's activity, sets up the file,
 * preference, server and database helpers, loads the stored attachments into attachmentList and
 * shows the window. The inner adapter draws that same list. Tapping a row's delete icon removes
 * the entry, and tapping its name opens the file, downloading it with DownloadDocument when it is
 * not stored locally. fetchFromServer asks for attachments newer than the latest stored timestamp,
 * and onResponse passes the reply to ObjectAttachment.
 */
package com.selsadex.model;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentPopUp extends Activity implements
		XtrAPIRequestHandler.XtrAPIResponseListener {
	private ListView lstView;
	AttachAdapter attachmentAdapter;
	Context appcontext;
	PopupWindow popup;
	AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Shared by the adapter, setAttachedFile and getAttachment; showPopup clears and refills it,
	 * so each popup starts from the stored rows for the given patient and encounter.
	 */
	ArrayList<ObjectAttachment> attachmentList = new ArrayList<ObjectAttachment>();
	/**
	 * When true, the add buttons and the per-row delete icons are hidden, so rows can only be
	 * opened.
	 */
	private boolean isHide;

	/** The path of the photo taken with the camera */
	public String mCurrentPhotoPath;
	private SharedPreferenceManager preferenceManager;
	private CallServer callServer;
	private FileManager fileManager;

	/**
	 * Server method name sent by fetchFromServer and matched again in onResponse to route the
	 * reply.
	 */
	private String METHOD_GET_TIME_STAMP_DOWNLOAD = "getObjectAttachmentForPatientWithTimestamp";

	/**
	 * Server method name sent by deleteAttachment and matched in onResponse.
	 */
	private String METHOD_DELETE_ATTACHMENT = "deleteObjectAttachment";
	DatabaseHandler dbHandler;
	long patient_id;
	private String TAG = getClass().getName();
	/**
	 * Set by showPopup; the adapter, the file manager and DownloadDocument all use it, so
	 * showPopup must run before any row is tapped.
	 */
	Activity activityContext;

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showPopup(final Point p, final Fragment context,
			long patientId, long encounterId, boolean isHide) {
		this.activityContext = context.getActivity();
		fileManager = FileManager.getFileManagerInstance(activityContext);
		attachmentAdapter = new AttachAdapter(activityContext, attachmentList);
		LinearLayout viewGroup = (LinearLayout) activityContext
				.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) activityContext
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.pop_up_layout,
				viewGroup);
		this.isHide = isHide;
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(activityContext
						.getApplicationContext());
		callServer = CallServer
				.getCallServerInstance(activityContext.getApplicationContext());
		dbHandler = DatabaseHandler.getInstance(activityContext.getApplicationContext());
		// Clearing first keeps a repeated showPopup call from stacking a second copy of the stored
		// attachments onto the list.
		attachmentList.clear();
		attachmentList.addAll(new ObjectAttachment().getAttachment(patientId,
				encounterId));

		popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setContentView(layout);
		popup.setFocusable(true);
		// The popup opens 30 pixels below the anchor point, e.g. p = (100, 200) places it at (100,
		// 230).
		final int OFFSET_X = 0;
		final int OFFSET_Y = 30;
		// A PopupWindow needs a non-null background to close on touches outside it on older
		// platform versions.
		popup.setBackgroundDrawable(new BitmapDrawable());
		lstView = (ListView) layout.findViewById(R.id.listViewpopup);
		lstView.setOnItemClickListener(itemClickListener);
		lstView.setAdapter(attachmentAdapter);
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y
				+ OFFSET_Y);
		Button btnAddFile = (Button) layout.findViewById(R.id.btnDocument);
		Button btnAddPhoto = (Button) layout.findViewById(R.id.btnPhoto);

		// Hiding uses GONE, so the buttons take no space in the layout.
		if (isHide) {
			btnAddFile.setVisibility(View.GONE);
			btnAddPhoto.setVisibility(View.GONE);
		} else {
			btnAddFile.setVisibility(View.VISIBLE);
			btnAddPhoto.setVisibility(View.VISIBLE);
		}

		btnAddFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeviceUtilities.launchFileChooser(context);

			}
		});
		btnAddPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Keeps the path returned by the camera launcher in the public field so the
				// captured photo can be found once the camera returns.
				mCurrentPhotoPath = DeviceUtilities.launchNativeCamera(context);

			}
		});
	}

	/**
	 * Appends a file chosen on the device to the shared list and refreshes the adapter; the
	 * adapter is created in showPopup, which must therefore have run.
	 */
	public void setAttachedFile(byte[] fileData, String ext, String fileName,
			String filePath) {

		ObjectAttachment patientAttachment = new ObjectAttachment();
		patientAttachment.setFileData(fileData);
		patientAttachment.setFilename(fileName);
		patientAttachment.setFileExtension(ext);
		patientAttachment.setFilePath(filePath);

		attachmentList.add(patientAttachment);
		attachmentAdapter.notifyDataSetChanged();

	}

	/**
	 * Returns the live list rather than a copy, so the caller sees later removals and additions.
	 */
	public ArrayList<ObjectAttachment> getAttachment() {

		return attachmentList;
	}

	/**
	 * Binds each row to the outer attachmentList, which is the same list showPopup passes in, so
	 * changes made through setAttachedFile or a delete show up after notifyDataSetChanged.
	 */
	public class AttachAdapter extends BaseAdapter {

		private Context context;
		private ViewHolder viewHolder;

		private ArrayList<ObjectAttachment> arraylist = new ArrayList<ObjectAttachment>();

		public AttachAdapter(Context context,
				ArrayList<ObjectAttachment> arraylist) {
			this.context = context;
			this.arraylist = arraylist;
			viewHolder = new ViewHolder();
		}

		@Override
		public int getCount() {
			return attachmentList.size();
		}

		@Override
		public Object getItem(int position) {
			return attachmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are always looked up by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ObjectAttachment patientVisitHistoryDoc = attachmentList
					.get(position);

			// Inflates a row and its holder only when no recycled view is given; a recycled view
			// brings its holder back through the tag.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.popup_right_row_attachment, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.txtAttachmentName = (TextView) convertView
						.findViewById(R.id.label);
				viewHolder.imgTitleView = (ImageView) convertView
						.findViewById(R.id.deleteIcon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (isHide) {
				// INVISIBLE rather than GONE keeps the row width the same whether or not deletion
				// is allowed.
				viewHolder.imgTitleView.setVisibility(View.INVISIBLE);

			} else {
				viewHolder.imgTitleView.setVisibility(View.VISIBLE);

			}
			viewHolder.txtAttachmentName.setText(patientVisitHistoryDoc
					.getFilename());

			viewHolder.imgTitleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Removes by the position bound to this row, refreshes the list, and asks the
					// server to delete only entries with a positive attachment id; other entries
					// are removed from the list alone.
					ObjectAttachment removedAttachment = attachmentList.remove(position);
					attachmentAdapter.notifyDataSetChanged();
					if (removedAttachment.getAttachmentId() > 0) {
						deleteAttachment(removedAttachment.getAttachmentId());
					}

				}
			});

			viewHolder.txtAttachmentName
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ObjectAttachment visitHistoryDoc = attachmentList
									.get(position);
							// Builds the local file name from name and extension, e.g. "report"
							// and "pdf" give "report.pdf".
							String fileNameWithExt = visitHistoryDoc.getFilename() + "."
									+ visitHistoryDoc.getFileExtension();
							boolean isFileAvailable = fileManager
									.showFile(fileNameWithExt);
							// Download the file when it is not stored locally yet
							if (!isFileAvailable) {
								new DownloadDocument().execute(""+visitHistoryDoc.getFilePath(), fileNameWithExt);
							}
							
						}
					});

			return convertView;
		}

	}

	/**
	 * Takes two parameters in order, the server file path and the local file name; it downloads in
	 * the background, saves the bytes, then opens the file on the main thread.
	 */
	public class DownloadDocument extends AsyncTask<String, byte[], byte[]> {
		private String fileName;
		public static final String MIME_TYPE_PDF = "application/pdf";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {

			String filePath = params[0];
			// Kept in a field because onPostExecute needs the name to open the saved file.
			fileName = params[1];
			JSONObject jsonObject = new JSONObject();
			String token = preferenceManager.getStringValue("TOKEN");
			// The session token from preferences authorises the read, and the path is
			// percent-encoded, e.g. "a b/c" becomes "a%20b%2Fc".
			String url = "XtrWS/FileRead?token=" + token + "&filePath="
					+ android.net.Uri.encode(filePath);
			byte[] fileData = callServer.downloadFileData(
					activityContext.getApplicationContext(), url, jsonObject);

			// Only a non-empty download is written to the app folder.
			if (fileData != null && fileData.length > 0) {
				fileManager.addFileInAppFolder(fileName, fileData);
			}
			return fileData;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			if (result != null) {
				fileManager.showFile(fileName);
			}
		}
	}

	private class ViewHolder {
		TextView txtAttachmentName;
		ImageView imgTitleView;
	}

	/***
	 * Method to delete attachment from server
	 * 
	 * @param attachmentId
	 *            Attachment ID
	 */
	private void deleteAttachment(long attachmentId) {
		// Builds the delete request body with the client tag, version and the attachment id.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("objectAttachmentId", attachmentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// appcontext is assigned only in fetchFromServer, so that call must come before any
		// delete.
		XtrAPIRequestHandler.createRequest(appcontext, jsonObject, 1,
				METHOD_DELETE_ATTACHMENT, Constants.SERVLET_DOCUMENT_WRITE,
				TAG, true, Request.Priority.IMMEDIATE, this);
	}

	/***
	 * Method to fetch attachment from server
	 * 
	 * @param patientId
	 *            ID
	 */
	public void fetchFromServer(long patientId, Context context) {
		
		this.appcontext = context;
		this.patient_id = patientId;
		
		DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
		// The newest timestamp already stored for this patient's attachments is sent so the server
		// can reply with newer changes only.
		String lastServerTimeStamp = dbHandler.getMaxTimeStampFor(0L, patientId,
				"ObjectAttachment");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("patientId", patientId);
			jsonObject.put("lastTimestamp", lastServerTimeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(context, jsonObject, 0,
				METHOD_GET_TIME_STAMP_DOWNLOAD, Constants.SERVLET_PATIENT_APP,
				TAG, true, Request.Priority.IMMEDIATE, this);

	}

	@Override
	public void onResponse(final String response, final String method) {

		// Replies are routed by method name, ignoring case; a delete reply needs no further work.
		if (method.equalsIgnoreCase(METHOD_GET_TIME_STAMP_DOWNLOAD)) {
			// The reply is wrapped in a one-element array because parseJSONForAdd takes a String
			// array.
			String[] methodResponse = new String[1];
			methodResponse[0] = response;
			new ObjectAttachment().parseJSONForAdd(methodResponse);
		} else if (method.equalsIgnoreCase(METHOD_DELETE_ATTACHMENT)) {
			// Nothing to do after a delete
		}
	}
	
	/**
	 * Reads a JSON array reply and fills attachment values from it, copying each key only when the
	 * object contains it.
	 */
	private void parseJSON(String response) {
		DatabaseHandler.getInstance(this.appcontext);

		Log.i("TAG", "RESPONSE of VisitHistory = " + response);

		ArrayList<ObjectAttachment> patientAttachmentList = new ArrayList<ObjectAttachment>();
		try {
			ObjectAttachment patientAttachment = new ObjectAttachment();

			JSONArray replyArray = new JSONArray(response);
			for (int i = 0; i < replyArray.length(); i++) {

				JSONObject jsonObject = replyArray.getJSONObject(i);
				if (jsonObject.has("objectAttachmentId")) {
					patientAttachment.setAttachmentId(jsonObject
							.getLong("objectAttachmentId"));
				}
				if (jsonObject.has("encounterId")) {
					patientAttachment.setEncounterId(jsonObject
							.getLong("encounterId"));
				}
				if (jsonObject.has("fileName")) {
					patientAttachment.setFilename(jsonObject
							.getString("fileName"));
				}
				if (jsonObject.has("filePath")) {
					patientAttachment.setFilePath(jsonObject
							.getString("filePath"));
				}
				if (jsonObject.has("isDeleted")) {
					patientAttachment.setDeleted(jsonObject
							.getBoolean("isDeleted"));
				}
				if (jsonObject.has("lastTimestamp")) {
					patientAttachment.setLastTimestamp(jsonObject
							.getString("lastTimestamp"));
				}
				patientAttachmentList.add(patientAttachment);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onError(final VolleyError err) {
		
	}

}
