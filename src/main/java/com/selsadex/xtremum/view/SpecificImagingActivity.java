/*
 * Lists the documents attached to one imaging entry of a patient and lets the user open, add,
 * rename and delete them, or mark the entry complete on the server. onCreate reads the patient and
 * radiology ids from the Intent, loads the imaging list from the application object, opens the
 * database and calls setupUi, which wires the views and starts GetPatientImagingReport. Fetched
 * and uploaded reports go into the shared map patientImagingReport on the main thread, and
 * refreshListView rebuilds newPatientImagingReports and the row objects from it, so a row's
 * position indexes that list. Row handlers store the target report id, position and object in
 * fields that UpdatePatientImagingReport and DeletePatientImagingReport read later. Adding a file
 * runs the camera or file chooser, then onActivityResult, showAttachmentDialog and UploadReport.
 */
package com.selsadex.xtremum.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.ListViewObject;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientImagingList;
import com.selsadex.model.PatientImagingReport;
import com.selsadex.model.PatientProblemsListViewObjectContainer;
import com.selsadex.view.PopupDialogRight;
import com.selsadex.xtremum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecificImagingActivity extends BaseActivity {

	// Constants
	public static final String TAG = "SpecificImagingActivity";
	/**
	 * Set from the "description" extra and shown both in the layout's header and as the hidden
	 * action bar's title.
	 */
	private String radiologyName;
	/**
	 * Both come from Intent extras and fall back to 0 when absent. patientRadiologyId picks the
	 * entry from imagingList, filters which reports refreshListView lists, and is the id sent when
	 * uploading a report or completing the entry.
	 */
	private long patientId, patientRadiologyId;
	/**
	 * Shared target id for the row actions: the submit handler and the delete button set it just
	 * before starting UpdatePatientImagingReport or DeletePatientImagingReport. The update task
	 * reads it in doInBackground, while the delete task copies it in onPreExecute.
	 */
	private long patientRadiologyReportId;
	/**
	 * Loaded once from assets in onCreate and applied to the Done button; the adapter loads its
	 * own copy for the row text.
	 */
	private Typeface OpenSans_Regular_Font;

	// Objects
	private Context mAppContext;
	/**
	 * Created once in setupUi; refreshListView hands it the rebuilt row list and sets it on the
	 * ListView again on each refresh that has rows.
	 */
	private PatientImagingDocumentListViewAdapter imagingReportAdapter;
	private Intent oldIntent;
	private ErrorHandler errorHandler;
	private SharedPreferenceManager preferenceManager;
	private CallServer callServer;
	private DatabaseHandler dbHandler;
	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it runs there; the
	 * picker worker thread and the fetch and upload tasks use it to show dialogs and to change
	 * patientImagingReport.
	 */
	private Handler mHandler;
	private FileManager fileManager;
	/**
	 * File bytes and extension of the pending upload, set by the attachment dialog's Done button
	 * just before UploadReport starts and read by that task in doInBackground.
	 */
	private byte[] byteArray;
	private String extension;

	// Views
	private Button btnDone;
	private TextView txtNoImagingReport;
	private ListView lstImagingReport;
	private ImageButton imgbtnAddAttachments;
	private ProgressBar pbLoading;

	// Lists
	private ArrayList<ListViewObject> patientImagingReportObjects;
	/**
	 * Live reports of the open imaging entry, in the map's iteration order. refreshListView adds
	 * exactly one row per entry, so index i here is row i of the ListView; the open, edit and
	 * delete handlers rely on this match.
	 */
	private ArrayList<PatientImagingReport> newPatientImagingReports;

	// LinkedHashMap
	private LinkedHashMap<Long, PatientImagingReport> patientImagingReport;

	// New Objects
	private PatientImagingList imagingList;
	/**
	 * Entry found in imagingList by patientRadiologyId; when its isFromSharing() is true, editing,
	 * adding, deleting and the Done button are hidden.
	 */
	private PatientImaging selectedImaging;
	/**
	 * Report built by the attachment dialog; UploadReport fills in its generated name and server
	 * id after a successful upload.
	 */
	private PatientImagingReport imagingReport;
	/**
	 * Report whose file the open button shows or downloads. GetPatientImagingReport declares a
	 * local variable of the same name, so the fetch does not touch this field.
	 */
	private PatientImagingReport imagingReportToDisplay;
	/**
	 * Row report targeted by a rename: the submit handler sets it and UpdatePatientImagingReport
	 * changes its name, title and comment on success. DeletePatientImagingReport also sets it to
	 * the report it removed.
	 */
	private PatientImagingReport imagingReportToDelete;
	private ArrayList<PatientImagingReport> newImagingReports;
	private ArrayList<PatientImagingReport> newAddPatientImagingReports;
	/**
	 * Row index set together with patientRadiologyReportId; DeletePatientImagingReport reads it
	 * once in onPreExecute to pick the report to remove.
	 */
	private int deleteItemPosition = 0;
	/**
	 * -1 means no row has been expanded yet; after a tap, prevSelectedView holds the row view that
	 * the next tap collapses.
	 */
	private int prevSelectedItem = -1;
	private View prevSelectedView = null;
	/**
	 * Output path returned by launchNativeCamera, read by onActivityResult for request code 101.
	 * It goes into the saved instance state because the activity can be recreated while the camera
	 * app is in front, which would otherwise lose it.
	 */
	private String mCurrentPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in transition; finishActivity plays the matching slide-out.
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.specific_imaging);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.app_icon));
		// The action bar gets its home button, icon and title but stays hidden; the layout's own
		// header shows the title.
		actionBar.hide();

		OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Regular.ttf");

		mAppContext = getApplicationContext();
		callServer = CallServer.getCallServerInstance(getApplicationContext());
		errorHandler = ErrorHandler.getErrorHandlerInstance(mAppContext);
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		fileManager = FileManager.getFileManagerInstance(this);
		mHandler = new Handler();

		oldIntent = getIntent();

		radiologyName = oldIntent.getStringExtra("description");
		patientId = oldIntent.getLongExtra("patientId", 0);
		patientRadiologyId = oldIntent.getLongExtra("patientRadiologyId", 0);

		// Must be loaded before setupUi, which looks up selectedImaging in this list; the cast
		// requires the application object to be a CoreSystemContext.
		imagingList = ((CoreSystemContext) mAppContext)
				.getPatientImaging(mAppContext, patientId);
		
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		// Opened before setupUi because setupUi starts GetPatientImagingReport, whose background
		// step reads the newest stored report time stamp from this database.
		dbHandler.openDatabase();
		setupUi();
		actionBar.setTitle(radiologyName);

		prevSelectedItem = -1;
		prevSelectedView = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Keeps the camera output path across recreation so the photo can still be read when the
		// result arrives; onRestoreInstanceState reads it back.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
	}

	/**
	 * method to set up views.
	 * 
	 */
	public void setupUi() {

		TextView txtHeaderTitle = (TextView) findViewById(R.id.inHeader)
				.findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText(radiologyName);

		// The item click handler, getView and the Done button all read isFromSharing() from this
		// entry, so it must be set before any of them run.
		selectedImaging = imagingList.getImagingByImagingId(patientRadiologyId);

		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		((CoreSystemContext) mAppContext).setPatientImagingReport(null);
		// The application's report map is set to null and then requested again for this patient;
		// the map returned is the one the fetch, upload, rename and delete tasks change.
		patientImagingReport = ((CoreSystemContext) mAppContext)
				.getPatientImagingReport(patientId);

		imgbtnAddAttachments = (ImageButton) findViewById(R.id.imgbtnAddAttachments);
		txtNoImagingReport = (TextView) findViewById(R.id.txtNoSpecificImaging);
		lstImagingReport = (ListView) findViewById(R.id.lstvwSpecificImaging);

		imgbtnAddAttachments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showPopupWindow();
			}
		});

		// Tapping a row collapses the previously expanded row, shows the open button on the tapped
		// one and binds fresh open, edit, submit and cancel listeners on it. The listeners capture
		// this tap's position and look the report up in newPatientImagingReports when clicked.
		lstImagingReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View itemView, final int position, long id) {

				// Puts the previous row back in display mode: edit fields, submit and cancel
				// controls and both action buttons hidden, name and comment text shown.
				if (prevSelectedItem != -1) {

					EditText edtImagingDocumentName_prev, edtImagingDocumentComment_prev;
					TextView txtImagingDocumentName_prev, txtImagingDocumentComment_prev;
					RelativeLayout relSubmitCancel_prev;
					ImageView imgSubmitPrev, imgCancelPrev;
					TextView imgbtnOpenDocument_prev, imgbtnEditDocument_prev;

					edtImagingDocumentName_prev = (EditText) prevSelectedView
							.findViewById(R.id.edtImagingDocumentName);
					edtImagingDocumentComment_prev = (EditText) prevSelectedView
							.findViewById(R.id.edtImagingDocumentComment);
					txtImagingDocumentName_prev = (TextView) prevSelectedView
							.findViewById(R.id.txtImagingDocumentName);
					txtImagingDocumentComment_prev = (TextView) prevSelectedView
							.findViewById(R.id.txtImagingDocumentComment);
					relSubmitCancel_prev = (RelativeLayout) prevSelectedView
							.findViewById(R.id.relSubmitCancelLayout);
					imgSubmitPrev = (ImageView) prevSelectedView
							.findViewById(R.id.imgSubmitImagingReport);
					imgCancelPrev = (ImageView) prevSelectedView
							.findViewById(R.id.imgCancelImagingReport);

					imgbtnOpenDocument_prev = (TextView) prevSelectedView
							.findViewById(R.id.imgbtnDocument);
					imgbtnEditDocument_prev = (TextView) prevSelectedView
							.findViewById(R.id.imgbtnEditDocument);

					edtImagingDocumentName_prev.setVisibility(View.GONE);
					edtImagingDocumentComment_prev.setVisibility(View.GONE);
					txtImagingDocumentName_prev.setVisibility(View.VISIBLE);
					txtImagingDocumentComment_prev.setVisibility(View.VISIBLE);
					relSubmitCancel_prev.setVisibility(View.GONE);

					imgbtnOpenDocument_prev.setVisibility(View.GONE);
					imgbtnEditDocument_prev.setVisibility(View.GONE);

				}

				// Remembered so the next tap can collapse this row.
				prevSelectedItem = position;
				prevSelectedView = itemView;

				final TextView imgbtnOpenDocument, imgbtnEditDocument;
				final EditText edtImagingDocumentName, edtImagingDocumentComment;
				final TextView txtImagingDocumentName, txtImagingDocumentComment;
				final RelativeLayout relSubmitCancel;
				ImageView imgSubmitImagingReport, imgCancelImagingReport;

				edtImagingDocumentName = (EditText) prevSelectedView
						.findViewById(R.id.edtImagingDocumentName);
				edtImagingDocumentComment = (EditText) prevSelectedView
						.findViewById(R.id.edtImagingDocumentComment);
				txtImagingDocumentName = (TextView) prevSelectedView
						.findViewById(R.id.txtImagingDocumentName);
				txtImagingDocumentComment = (TextView) prevSelectedView
						.findViewById(R.id.txtImagingDocumentComment);
				relSubmitCancel = (RelativeLayout) prevSelectedView
						.findViewById(R.id.relSubmitCancelLayout);
				imgSubmitImagingReport = (ImageView) prevSelectedView
						.findViewById(R.id.imgSubmitImagingReport);
				imgCancelImagingReport = (ImageView) prevSelectedView
						.findViewById(R.id.imgCancelImagingReport);

				imgbtnOpenDocument = (TextView) prevSelectedView
						.findViewById(R.id.imgbtnDocument);
				imgbtnEditDocument = (TextView) prevSelectedView
						.findViewById(R.id.imgbtnEditDocument);

				// The open button is shown on every tapped row, shared entries included; the edit
				// and add buttons follow isFromSharing().
				imgbtnOpenDocument.setVisibility(View.VISIBLE);

				if (selectedImaging.isFromSharing()) {
					imgbtnEditDocument.setVisibility(View.GONE);
					imgbtnAddAttachments.setVisibility(View.GONE);
				} else {
					imgbtnEditDocument.setVisibility(View.VISIBLE);
					imgbtnAddAttachments.setVisibility(View.VISIBLE);
				}

				imgbtnOpenDocument.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String fileNameWithExtension;
						boolean fileExist;
						// Reads the report at click time, by the position captured when the row
						// was tapped.
						imagingReportToDisplay = newPatientImagingReports
								.get(position);

						// The local file name is reportName plus extension, e.g. reportName
						// "123_Chest" and extension "pdf" give "123_Chest.pdf"; UploadReport and
						// DownloadReport save files under the same pattern.
						fileNameWithExtension = imagingReportToDisplay
								.getReportName()
								+ "."
								+ imagingReportToDisplay.getReportExtension();

						// showFile reports whether the file was found locally; only when it was
						// not is the file downloaded, and DownloadReport then shows it.
						fileExist = fileManager
								.showFile(fileNameWithExtension);

						if (!fileExist) {

							// The report id is passed as a string because DownloadReport's
							// parameters are Strings.
							new DownloadReport()
									.execute(
											""
													+ imagingReportToDisplay
															.getPatientRadiologyReportId(),
											fileNameWithExtension);
						}
					}
				});

				imgbtnEditDocument.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Switches the row to edit mode, opens the keyboard on the name field and
						// moves the cursor to the end of the current text.
						edtImagingDocumentName.setVisibility(View.VISIBLE);
						edtImagingDocumentComment.setVisibility(View.VISIBLE);
						txtImagingDocumentName.setVisibility(View.GONE);
						txtImagingDocumentComment.setVisibility(View.GONE);
						relSubmitCancel.setVisibility(View.VISIBLE);
						imgbtnEditDocument.setVisibility(View.GONE);

						DeviceUtilities.openSoftKeyBoard(
								edtImagingDocumentName, SpecificImagingActivity.this);
						edtImagingDocumentName
								.setSelection(edtImagingDocumentName.getText()
										.length());

					}
				});

				imgSubmitImagingReport.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String strDocumentName, strDocumentComment;
						String[] arrayReportName;

						// Both values are trimmed; only the name must be non-empty, and an empty
						// comment is sent as it is.
						strDocumentName = edtImagingDocumentName.getText()
								.toString().trim();
						strDocumentComment = edtImagingDocumentComment
								.getText().toString().trim();

						if (strDocumentName.length() > 0) {

							// Sets the shared id and target report that UpdatePatientImagingReport
							// reads in doInBackground and onPostExecute.
							patientRadiologyReportId = newPatientImagingReports
									.get(position).getPatientRadiologyReportId();

							deleteItemPosition = position;

							imagingReportToDelete = newPatientImagingReports
									.get(deleteItemPosition);

							// The stored name keeps its first "_" part as prefix: stored
							// "123_Chest" with typed "Lung" gives "123_Lung". A stored name with
							// no "_", such as "Chest", keeps the whole name as prefix and gives
							// "Chest_Lung".
							arrayReportName = imagingReportToDelete
									.getReportName().split("_");
							strDocumentName = arrayReportName[0] + "_"
									+ strDocumentName;

							new UpdatePatientImagingReport().execute(
									strDocumentName, strDocumentComment);
						} else {
							// An empty name sends no request; only a toast is shown.
							Toast.makeText(
									mAppContext,
									mAppContext
											.getString(R.string.please_enter_first_name),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

				imgCancelImagingReport.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Leaves edit mode without a request; the typed text stays in the fields
						// until getView binds the row again.
						edtImagingDocumentName.setVisibility(View.GONE);
						edtImagingDocumentComment.setVisibility(View.GONE);
						txtImagingDocumentName.setVisibility(View.VISIBLE);
						txtImagingDocumentComment.setVisibility(View.VISIBLE);
						relSubmitCancel.setVisibility(View.GONE);
						imgbtnEditDocument.setVisibility(View.VISIBLE);

						DeviceUtilities.closeSoftKeyBoard(
								edtImagingDocumentName, SpecificImagingActivity.this);

					}
				});
			}
		});

		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setTypeface(OpenSans_Regular_Font);

		// Shared entries cannot be marked complete from this screen.
		if (selectedImaging.isFromSharing()) {
			btnDone.setVisibility(View.GONE);
		} else {
			btnDone.setVisibility(View.VISIBLE);
		}

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Update the PatientImaging Object
				new SetPatientImagingStatus().execute();
			}
		});

		// The lists are created before the fetch starts because refreshListView, run when it
		// finishes, clears and refills them.
		patientImagingReportObjects = new ArrayList<ListViewObject>();
		newPatientImagingReports = new ArrayList<PatientImagingReport>();
		imagingReportAdapter = new PatientImagingDocumentListViewAdapter(
				mAppContext);
		new GetPatientImagingReport().execute();

	}

	/**
	 * this method allows the user to navigate to the previous screen.
	 * 
	 * @param view
	 */
	public void BackPress(View view) {

		// Same exit path as onBackPressed, with the slide-out transition.
		finishActivity();
	}

	/**
	 * method to get the drawable resource on the basis of file extension.
	 * 
	 */
	private int getResourceByFileExtension(String fileExtension) {

		// Picks the row or preview icon: "pdf" matches case-insensitively, the other types by
		// case-sensitive substring, and the first match wins. For example "docx" gives the Word
		// icon, while "jpeg" and "PNG" fall through to the default doc_w. A null argument would
		// throw, so refreshListView turns a null extension into an empty one first.
		int resourceId;

		resourceId = R.drawable.doc_w;

		if (fileExtension.equalsIgnoreCase("pdf")) {
			resourceId = R.drawable.pdf;
		} else if (fileExtension.contains("doc")) {
			resourceId = R.drawable.doc_word;
		} else if (fileExtension.contains("png")
				|| fileExtension.contains("jpg")) {
			resourceId = R.drawable.doc_default;
		} else if (fileExtension.contains("mp3")) {
			resourceId = R.drawable.mp3;
		} else if (fileExtension.contains("wmv")) {
			resourceId = R.drawable.wmv;
		} else if (fileExtension.contains("xls")) {
			resourceId = R.drawable.xls;
		} else if (fileExtension.contains("ppt")) {
			resourceId = R.drawable.ppt;
		}

		return resourceId;
	}

	/**
	 * method to convert the time.
	 * 
	 * @param value
	 * @return
	 */
	private String getTimestampToInsertInDB(String value){
		
		
		// The parse uses an English locale, so month names and the AM/PM marker match the server.
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		
		// Turns a server time into the database form yyyy-MM-dd HH:mm:ss, changing the 12-hour
		// clock to 24-hour, e.g. 02:30:00 PM becomes 14:30:00. Input that does not parse is
		// returned unchanged after the stack trace is printed.
		try {
			Date dateObj = inputFormat.parse(value);

			// No locale is given here, so the digits follow the device default; both formats use
			// the default time zone, so the clock time is not shifted.
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			value =  outputFormat.format(dateObj);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Rebuilds the list from patientImagingReport: filters the map, makes one ListViewObject per
	 * kept report, then shows the list or the empty-state text. It touches views, so it must run
	 * on the main thread; the tasks call it from onPostExecute.
	 */
	public void refreshListView() {

		// Both lists are cleared together to keep reports and rows in step. After the first
		// refresh the adapter holds this same row list object, so clearing it also empties the
		// adapter's data.
		newPatientImagingReports.clear();
		patientImagingReportObjects.clear();

		Iterator<Map.Entry<Long, PatientImagingReport>> it = patientImagingReport
				.entrySet().iterator();

		while (it.hasNext()) {

			PatientImagingReport patientImagingReport;
			Map.Entry<Long, PatientImagingReport> pairs = (Map.Entry<Long, PatientImagingReport>) it
					.next();

			patientImagingReport = pairs.getValue();

			// Only live reports belonging to the open imaging (patientRadiologyId) are listed, so
			// that a row's position indexes its report here.
			if (patientImagingReport.getPatientRadiologyId() == patientRadiologyId
					&& patientImagingReport.getIsDeleted() != null && !patientImagingReport.getIsDeleted()) {
				newPatientImagingReports.add(patientImagingReport);
			}
		}

		if (newPatientImagingReports.size() > 0) {

			for (int i = 0; i < newPatientImagingReports.size(); i++) {

				PatientImagingReport imagingReport = newPatientImagingReports
						.get(i);

				// Same test as the filter above, so every kept report gets a row and the indexes
				// stay aligned.
				if (imagingReport.getIsDeleted() != null
						&& !imagingReport.getIsDeleted()) {

					ListViewObject listViewObject = new ListViewObject();

					listViewObject.setTopStringValue(newPatientImagingReports
							.get(i).getReportTitle());

					String extension = newPatientImagingReports.get(i)
							.getReportExtension();

					// A null extension becomes empty, which maps to the default icon.
					if (extension == null) {
						extension = "";
					}

					int resourceId;

					resourceId = getResourceByFileExtension(extension);

					listViewObject
							.setLeftImageView(getResources().getDrawable(
									resourceId));
					listViewObject.setMiddleStringValue(newPatientImagingReports
							.get(i).getComment());

					String date;
					date = newPatientImagingReports.get(i).getLastTimestamp();

					// A report without a time stamp, such as one just uploaded (UploadReport sets
					// it to null), shows the current time, formatted as yyyy-MM-dd HH:mm:ss before
					// the same display conversion.
					if (date != null) {

						listViewObject.setRightTopStringValue(DatabaseHandler
								.checkForTimeFormat(date));
					} else {
						Date today;
						SimpleDateFormat dateFormat;

						today = new Date(System.currentTimeMillis());
						dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						listViewObject.setRightTopStringValue(DatabaseHandler
								.checkForTimeFormat(dateFormat.format(today)));
					}

					patientImagingReportObjects.add(listViewObject);

				}

			}

			imagingReportAdapter
					.setPatientDetailsValueList(patientImagingReportObjects);

			lstImagingReport.setAdapter(imagingReportAdapter);

			lstImagingReport.setVisibility(View.VISIBLE);
			txtNoImagingReport.setVisibility(View.GONE);
		} else {

			// With no live report the list is made INVISIBLE, keeping its layout space, and the
			// empty-state text is shown.
			lstImagingReport.setVisibility(View.INVISIBLE);
			txtNoImagingReport.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The menu offers the same camera and attachment actions as the add popup.
		getMenuInflater().inflate(R.menu.documents_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionCamera) {

			mCurrentPhotoPath = DeviceUtilities
					.launchNativeCamera(SpecificImagingActivity.this);
		} else if (item.getItemId() == R.id.actionAttachment) {

			DeviceUtilities.launchFileChooser(SpecificImagingActivity.this);
		} else if (item.getItemId() == android.R.id.home) {
			// The home button calls finish() directly, so it leaves without the slide-out
			// transition that finishActivity plays.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * method to display dialog.
	 * 
	 */
	private void showDialog() {

		// Builds a two-choice dialog from a three-button layout by hiding the third button and its
		// divider; photo opens the camera and attachment opens the file chooser, each after
		// dismissing the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		final AlertDialog dialog = alertDialogBuilder.create();

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.add_dialog, null);

		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		Button btnAction1, btnAction2, btnAction3;

		btnAction1 = (Button) view.findViewById(R.id.btnAction1);
		btnAction2 = (Button) view.findViewById(R.id.btnAction2);
		btnAction3 = (Button) view.findViewById(R.id.btnAction3);

		txtMessage.setText(getString(R.string.add_imaging));

		Drawable img = getResources().getDrawable(R.drawable.ic_camera);
		btnAction1.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
				null);
		btnAction1.setText(getString(R.string.photo));

		btnAction1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				mCurrentPhotoPath = DeviceUtilities
						.launchNativeCamera(SpecificImagingActivity.this);

			}
		});

		img = getResources().getDrawable(R.drawable.ic_attach);
		btnAction2.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
				null);
		btnAction2.setText(getString(R.string.attachment));

		btnAction2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				DeviceUtilities.launchFileChooser(SpecificImagingActivity.this);

			}
		});

		view.findViewById(R.id.verticalDivider2).setVisibility(View.GONE);
		btnAction3.setVisibility(View.GONE);

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * method to display popup window.
	 * 
	 */
	private void showPopupWindow() {

		// The popup is anchored at the add button's top-left corner on screen; choice 0 starts the
		// camera and any other choice starts the file chooser. The camera path is kept in
		// mCurrentPhotoPath for onActivityResult.
		int[] location;
		location = new int[2];
		imgbtnAddAttachments.getLocationOnScreen(location);

		// Initialize a new Point Object for defining the location of origin
		Point p;
		p = new Point();
		p.x = location[0];
		p.y = location[1];

		// Labels and icons pair by index, so both arrays must keep the same order.
		String labelArray[] = { mAppContext.getString(R.string.photo),
				mAppContext.getString(R.string.file_browser) };

		int[] iconArray = { R.drawable.popupwindow_ic_photo,
				R.drawable.popupwindow_ic_file };

		if (p != null) {

			final PopupDialogRight dialog = new PopupDialogRight();
			dialog.showPopup(this, p, labelArray, iconArray,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							dialog.dissmiss();
							if (position == 0) {

								mCurrentPhotoPath = DeviceUtilities
										.launchNativeCamera(SpecificImagingActivity.this);
							} else {

								DeviceUtilities
										.launchFileChooser(SpecificImagingActivity.this);
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// Only RESULT_OK is handled; other result codes do nothing here.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// Decoding and file reads run on a new thread, and results are posted back through
			// mHandler because the dialog must be built on the main thread.
			pbLoading.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Request code 101 is handled as a camera photo read from mCurrentPhotoPath
					// and sent with extension "png"; 104 is handled as a chosen file whose Uri
					// comes in data.
					if (requestCode == 101) {

						Bitmap mImageBitmap = DeviceUtilities
								.getBigPic(mCurrentPhotoPath);
						final byte[] byteArray = DeviceUtilities
								.convertBitmapToByteArray(mImageBitmap);

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showAttachmentDialog("Photo", byteArray, null,
										"png");
							}
						});

					} else if (requestCode == 104) {
						final Uri uri = data.getData();
						String path;

						// Any Uri whose string contains "content" is resolved to a file path
						// through FileManager, others use the Uri's path directly. The path only
						// supplies the extension; the bytes are read from the Uri itself.
						if (uri.toString().contains("content")) {

							path = fileManager.getPath(mAppContext, uri);

						} else {
							path = uri.getPath();

						}

						final String ext = fileManager.getFileExtension(path);
						final byte[] fileData = fileManager.getFileBytes(uri);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showAttachmentDialog("Attachment", fileData,
										null, ext);
							}
						});

					}
				}
			}).start();

		}
	}

	/**
	 * Method to display attachments dialog.
	 * 
	 * @param addedFrom
	 * @param imageBytes
	 * @param filePath
	 * @param ext
	 */
	private void showAttachmentDialog(String addedFrom,
			final byte[] imageBytes, String filePath, final String ext) {

		// Hides the progress bar shown by onActivityResult, then shows a preview with title and
		// comment fields. A "Photo" source is decoded from its bytes for the thumbnail; any other
		// source shows the icon for its extension.
		if (pbLoading != null) {
			pbLoading.setVisibility(View.GONE);
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		final AlertDialog dialog = alertDialogBuilder.create();

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.add_dialog_1, null);

		ImageView imgThumb;
		final EditText edtTitle, edtComment;
		Button btnCancel, btnDone;

		imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
		edtTitle = (EditText) view.findViewById(R.id.edtTitle);
		edtComment = (EditText) view.findViewById(R.id.edtComment);
		btnCancel = (Button) view.findViewById(R.id.btnAction1);
		btnDone = (Button) view.findViewById(R.id.btnAction2);

		if (addedFrom.equals("Photo")) {
			Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);
			imgThumb.setImageBitmap(bmp);
		} else {

			int resourceId;

			resourceId = getResourceByFileExtension(ext);

			imgThumb.setImageDrawable(getResources().getDrawable(resourceId));

		}

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Title is checked before comment and both must be non-empty; they are not
				// trimmed, so spaces alone pass. On success the bytes and extension go into
				// byteArray and extension and a new report is built for UploadReport.
				if (!edtTitle.getText().toString().equals(null)
						&& !edtTitle.getText().toString().equals("")) {
					if (!edtComment.getText().toString().equals(null)
							&& !edtComment.getText().toString().equals("")) {

						dialog.dismiss();
						byteArray = imageBytes;
						extension = ext;
						imagingReport = new PatientImagingReport();
						imagingReport.setReportTitle(edtTitle.getText()
								.toString());
						imagingReport.setComment(edtComment.getText()
								.toString());
						imagingReport.setFileData(imageBytes);
						imagingReport.setReportExtension(ext);
						// Marked not deleted so refreshListView lists it after the upload.
						imagingReport.setIsDeleted(false);
						new UploadReport().execute();
					} else {
						Toast.makeText(
								mAppContext,
								mAppContext
										.getString(R.string.please_enter_comment),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mAppContext,
							mAppContext.getString(R.string.please_enter_title),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog.setView(view);
		dialog.show();
	}

	public void saveImageToExternalStorage(Bitmap image, String fileTitle) {
		// Writes the bitmap as a PNG into a fixed folder under external storage, creating the
		// folder if needed and replacing any file of the same name. Any exception is logged and
		// not rethrown.
		String fullPath = Environment.getExternalStorageDirectory()
				+ "/connecthealthy";

		try {

			File dir = new File(fullPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(fullPath, fileTitle);
			if (file.exists())
				file.delete();
			file.createNewFile();
			OutputStream fOut = new FileOutputStream(file);

			// PNG is lossless, so the quality value 100 does not change the output.
			image.compress(Bitmap.CompressFormat.PNG, 100, fOut);

			fOut.flush();
			fOut.close();

		} catch (Exception e) {
			Log.e("saveToExternalStorage()", e.getMessage());
		}
	}

	/* Adapter which shows the imaging documents of the patient */
	public class PatientImagingDocumentListViewAdapter extends BaseAdapter {

		/**
		 * Rows come from displayList; selectedObjectList is a separate selection set that getView
		 * does not read.
		 */
		private Context context;
		private PatientProblemsListViewObjectContainer listViewObjectContainer;
		private ArrayList<ListViewObject> displayList = new ArrayList<ListViewObject>();
		private Typeface OpenSans_Regular_Font;
		private ArrayList<Object> selectedObjectList;
		private LayoutInflater inflater;

		/*
		 * A constructor is used to initialize the objects
		 */
		public PatientImagingDocumentListViewAdapter(Context context) {
			// Loads the font once per adapter and caches the inflater for getView.
			this.context = context;
			OpenSans_Regular_Font = Typeface.createFromAsset(
					context.getAssets(), "fonts/OpenSans-Regular.ttf");
			this.selectedObjectList = new ArrayList<Object>();
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/* this method sets the arraylist of ListViewObject */
		public void setPatientDetailsValueList(ArrayList<ListViewObject> object) {
			// Keeps the given list itself, not a copy, and does not notify; refreshListView calls
			// setAdapter right after, which redraws the rows.
			this.displayList = object;
		}

		/*
		 * this method is remove particular item according to its number from
		 * the arraylist of ListViewObject
		 */
		public void remove(int pos) {
			// remove and insert change the row list and redraw, but not newPatientImagingReports,
			// so calling them alone would leave rows and reports out of step.
			this.displayList.remove(pos);
			notifyDataSetChanged();
		}

		/* this method adds a particular value to a particular position */
		public void insert(ListViewObject object, int pos) {
			this.displayList.add(pos, object);
			notifyDataSetChanged();
		}

		/* this method returns the count of items of a particular listview */
		@Override
		public int getCount() {
			return this.displayList.size();
		}

		/* this method is to toggle the selection state of an object */
		public void toggleSelection(Object object) {
			// Membership uses equals(), so an object already selected is removed and any other is
			// added.
			selectView(!selectedObjectList.contains(object), object);
		}

		/* this method is to clear all selected objects */
		public void removeSelection() {
			// Replaces the set with a new empty list, so a list obtained earlier from
			// getSelectedObjectList keeps its old contents.
			this.selectedObjectList = new ArrayList<Object>();
			notifyDataSetChanged();
		}

		/*
		 * this method is to select the view according to the value and object
		 * provided
		 */
		public void selectView(boolean value, Object object) {
			if (value == true) {
				this.selectedObjectList.add(object);
			} else {
				this.selectedObjectList.remove(object);
			}
			notifyDataSetChanged();
		}

		/*
		 * this method is to get the count of items of a listview which are in
		 * selected state
		 */
		public int getSelectedCount() {
			return this.selectedObjectList.size();

		}

		/* this method is to get the list of objects that are selected */
		public ArrayList<Object> getSelectedObjectList() {
			return this.selectedObjectList;
		}

		/*
		 * this method is used to get a particular object from the listview
		 * according to its position
		 */
		@Override
		public ListViewObject getItem(int pos) {

			return this.displayList.get(pos);

		}

		/*
		 * this method always returns 0 as row id
		 */
		@Override
		public long getItemId(int pos) {
			return 0;
		}

		/* this method returns the view to be displayed */
		@Override
		public View getView(final int pos, View view, ViewGroup parent) {

			// A new row is inflated and its views stored in a ViewHolderItem tag; a recycled row
			// reuses the tag. Every call rebinds text, visibility and listeners because a recycled
			// view may have shown another report.
			ViewHolderItem viewHolder;
			final ListViewObject listViewObject = getItem(pos);

			if (view == null) {

				listViewObjectContainer = new PatientProblemsListViewObjectContainer();

				viewHolder = new ViewHolderItem();
				view = this.inflater.inflate(
						R.layout.adapter_patient_imaging_documents, null);

				viewHolder.relImagingDocumentDisplayLayout = (RelativeLayout) view
						.findViewById(R.id.relImagingDocumentDisplayLayout);

				viewHolder.txtImagingDocumentName = (TextView) view
						.findViewById(R.id.txtImagingDocumentName);

				viewHolder.edtImagingDocumentName = (EditText) view
						.findViewById(R.id.edtImagingDocumentName);

				viewHolder.txtImagingDocumentDate = (TextView) view
						.findViewById(R.id.txtImagingDocumentDate);

				viewHolder.txtImagingDocumentComment = (TextView) view
						.findViewById(R.id.txtImagingDocumentComment);

				viewHolder.edtImagingDocumentComment = (TextView) view
						.findViewById(R.id.edtImagingDocumentComment);

				viewHolder.imgbtnDocument = (TextView) view
						.findViewById(R.id.imgbtnDocument);

				viewHolder.imgbtnEditDocument = (TextView) view
						.findViewById(R.id.imgbtnEditDocument);

				viewHolder.imgDeleteDocument = (ImageView) view
						.findViewById(R.id.imgDeleteDocument);

				viewHolder.relSubmitCancel = (RelativeLayout) view
						.findViewById(R.id.relSubmitCancelLayout);

				viewHolder.imgSubmit = (ImageView) view
						.findViewById(R.id.imgSubmitImagingReport);

				viewHolder.imgCancel = (ImageView) view
						.findViewById(R.id.imgCancelImagingReport);

				viewHolder.txtImagingDocumentName
						.setTypeface(OpenSans_Regular_Font);

				viewHolder.txtImagingDocumentDate
						.setTypeface(OpenSans_Regular_Font);

				viewHolder.txtImagingDocumentComment
						.setTypeface(OpenSans_Regular_Font);

				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolderItem) view.getTag();
			}

			viewHolder.txtImagingDocumentName.setText(listViewObject
					.getTopStringValue());

			viewHolder.txtImagingDocumentDate.setText(listViewObject
					.getRightTopStringValue());
			viewHolder.txtImagingDocumentComment.setText(listViewObject
					.getMiddleStringValue());

			// The edit fields are refilled from the row data on every bind, so unsaved edits are
			// dropped whenever the row is redrawn.
			viewHolder.edtImagingDocumentName.setText(listViewObject
					.getTopStringValue());
			viewHolder.edtImagingDocumentComment.setText(listViewObject
					.getMiddleStringValue());

			// Shared entries lose edit and delete on every row.
			if (selectedImaging.isFromSharing()) {

				viewHolder.imgbtnEditDocument.setVisibility(View.GONE);
				viewHolder.imgDeleteDocument.setVisibility(View.GONE);
			} else {

				viewHolder.imgbtnEditDocument.setVisibility(View.VISIBLE);
				viewHolder.imgDeleteDocument.setVisibility(View.VISIBLE);
			}

			viewHolder.imgbtnDocument.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			// deleteDocument
			viewHolder.imgDeleteDocument.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// patientRadiologyReportId and deleteItemPosition are shared fields. The
					// delete task copies the id and the row's report when it starts.
					patientRadiologyReportId = newPatientImagingReports.get(pos)
							.getPatientRadiologyReportId();

					// Delete works from any row without expanding it first; this position comes
					// from this getView call, and DeletePatientImagingReport reads the report at
					// this index in onPreExecute.
					deleteItemPosition = pos;
					new DeletePatientImagingReport().execute();
				}
			});

			return view;
		}

	}

	/**
	 * GetPatientImagingReport Class get specific patient imaging report from
	 * server
	 * 
	 */
	public class GetPatientImagingReport extends
			AsyncTask<String, Void, String> {

		private String toastMessage;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Shown on the main thread before the background fetch; onPostExecute hides it.
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			// Result is "Success", "Error" or "No Network", and stays "" when the reply is not
			// valid JSON.
			String result = "";

			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {

				String token = preferenceManager.getStringValue("TOKEN");
				// The newest stored time stamp of this patient's reports is sent with the request.
				String lastTimestamp = dbHandler
						.getMaxTimeStampFor("PatientImagingReport", patientId,
								true);

				Log.i("TAG", "TIMESTAMP, lastTimestamp while fetching"
						+ lastTimestamp);

				String response = callServer.getRadiologyReports(mAppContext,
						patientId, token, lastTimestamp);

				try {

					JSONObject jsonObject = new JSONObject(response);
					String msgToClient = jsonObject.getString("msgToClient");

					Log.d("TAG", "msgToClient = " + msgToClient);

					// Success means msgToClient equals the R.string.success text; any other
					// message is mapped to a user message by ErrorHandler.
					if (msgToClient.equals(mAppContext.getResources()
							.getString(R.string.success))) {
						result = "Success";

						JSONArray replyArray = new JSONArray(
								jsonObject.getString("reply"));

						newImagingReports = new ArrayList<PatientImagingReport>();

						String[] replyResponse;

						// One slot per reply element, but only live reports are stored, filled
						// from index 0, so trailing slots stay null when any fetched report is
						// deleted.
						replyResponse = new String[replyArray.length()];
						int index = 0;

						for (int i = 0; i < replyArray.length(); i++) {

							JSONObject object = replyArray.getJSONObject(i);

							PatientImagingReport imagingReportToDisplay = new PatientImagingReport();

							imagingReportToDisplay.setPatientId(patientId);

							imagingReportToDisplay.setPatientRadiologyId(object
									.optLong("patientRadiologyId"));
							imagingReportToDisplay.setPatientRadiologyReportId(object
									.optLong("patientRadiologyReportId"));
							imagingReportToDisplay.setComment(object
									.optString("comment"));

							// UploadReport names files "<millis>_<title>". The title is the second
							// "_" token when there is one, otherwise the first: "123_Chest" gives
							// "Chest", "Chest" gives "Chest", "123_Chest_X" gives "Chest", and an
							// empty name gives an empty title.
							String fileName = object.optString("fileName");

							StringTokenizer st = new StringTokenizer(fileName,
									"_");

							imagingReportToDisplay.setReportName(fileName);

							String title = "";

							if (fileName != null && fileName.length() > 0) {
								title = st.nextToken();
							}

							if (st.countTokens() > 0) {
								title = st.nextToken();
							}

							imagingReportToDisplay.setReportTitle(title);

							// optBoolean gives false for a missing flag, so such a report counts
							// as live.
							imagingReportToDisplay.setIsDeleted(object
									.optBoolean("isDeleted"));
							// getTimestampToInsertInDB converts the server time to the database
							// form before it is stored on the report.
							imagingReportToDisplay.setLastTimestamp(getTimestampToInsertInDB(object
									.optString("lastTimestamp")));
							imagingReportToDisplay.setReportExtension(object
									.optString("fileExtension"));

							// Deleted reports are skipped entirely: they are neither added to the
							// map nor serialized.
							if (imagingReportToDisplay.getIsDeleted() != null
									&& !imagingReportToDisplay.getIsDeleted()) {

								newImagingReports.add(imagingReportToDisplay);

								String responseParse = new Gson()
										.toJson(imagingReportToDisplay);

								responseParse = "[" + responseParse + "]";

								replyResponse[index++] = responseParse;

								// The map is only changed on the main thread, so the insert is
								// posted through mHandler. An id already in the map keeps its
								// existing object; the fetched copy does not replace it.
								final PatientImagingReport fetchedReport = imagingReportToDisplay;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (!patientImagingReport
												.containsKey(fetchedReport
														.getPatientRadiologyReportId())) {
											patientImagingReport.put(fetchedReport
													.getPatientRadiologyReportId(),
													fetchedReport);
										}
									}
								});

							}

						}

						new PatientImagingReport()
								.parseJSONForAdd(replyResponse);

					} else {
						result = "Error";
						toastMessage = errorHandler.getMessage(msgToClient);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {

				toastMessage = mAppContext
						.getString(R.string.no_network_available);
				result = "No Network";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// Visibility is checked so a bar already hidden is left alone.
			if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);

			}

			// refreshListView runs for every result, errors included. The map inserts were posted
			// to the same main looper during doInBackground, before this callback was queued, so
			// they have all run by now; being already on the main thread, runOnUiThread runs the
			// refresh at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshListView();
				}
			});

		}
	}

	/**
	 * View holder object to facilitate efficient list view operation
	 */
	static class ViewHolderItem {

		/**
		 * Row views looked up once when a row is inflated and reused from the tag on recycled
		 * rows.
		 */
		TextView txtImagingDocumentName;
		EditText edtImagingDocumentName;
		TextView txtImagingDocumentDate;
		TextView txtImagingDocumentComment;
		TextView edtImagingDocumentComment;
		TextView imgbtnDocument;
		TextView imgbtnEditDocument;
		ImageView imgDeleteDocument;
		RelativeLayout relImagingDocumentDisplayLayout;
		RelativeLayout relSubmitCancel;
		ImageView imgSubmit, imgCancel;
	}

	/**
	 * SetPatientImagingStatus Class marks the patient imaging as completed on
	 * the server
	 * 
	 */
	public class SetPatientImagingStatus extends
			AsyncTask<String, Void, String> {

		private String toastMessage;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "";

			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {

				String token = preferenceManager.getStringValue("TOKEN");

				// Sends the completion for the open entry; success is the R.string.success
				// message.
				String response = callServer.setRadiologyStatus(mAppContext,
						patientRadiologyId, token);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String msgToClient = jsonObject.getString("msgToClient");

					Log.d("TAG", "msgToClient = " + msgToClient);

					if (msgToClient.equals(mAppContext.getResources()
							.getString(R.string.success))) {
						result = "Success";
					} else {
						result = "Error";
						toastMessage = errorHandler.getMessage(msgToClient);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {

				toastMessage = mAppContext
						.getString(R.string.no_network_available);
				result = "No Network";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);

			}

			if (result == "Success") {

				// The completed status and its id are written to the in-memory list and then passed
				// on as a one-element JSON array.
				selectedImaging.setStatus(PatientImaging.IMAGING_STATUS.COMPL);
				// The status id is looked up in the database by the COMPL code's string and must
				// be numeric for Long.parseLong.
				selectedImaging.setPatientRadiologyStatusId(Long.parseLong(dbHandler.getMlovIdByMlovCode(PatientImaging.IMAGING_STATUS.COMPL.toString())));

				// Update the imaging list
				imagingList.addImaging(selectedImaging);

				ArrayList<PatientImaging> imagingListToAdd = new ArrayList<PatientImaging>();

				imagingListToAdd.add(selectedImaging);

				Gson gson = new Gson();
				String jsonResponse = gson.toJson(selectedImaging);
				jsonResponse = "[" + jsonResponse + "]";

				Log.e(TAG, "" + gson.toJson(jsonResponse));

				String[] replyResponse = { jsonResponse };

				new PatientImaging().parseJSONForAdd(replyResponse);

				// RESULT_OK tells the caller the entry changed; the screen then closes with the
				// slide-out transition.
				setResult(RESULT_OK);

				finishActivity();
			} else {
				// Errors and no-network show the message set in doInBackground and keep the screen
				// open.
				Toast.makeText(mAppContext, toastMessage, Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * UploadReport Class uploads report to server
	 * 
	 */
	public class UploadReport extends AsyncTask<String, Void, String> {

		private String toastMessage;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			// Result is "Success", "Error" or "No Network", and stays "" when the reply is not
			// valid JSON.
			String result = "";

			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {

				String token = preferenceManager.getStringValue("TOKEN");

				try {

					// The name is the current time in milliseconds, "_", then the title with
					// newlines turned into spaces, e.g. title "Chest\nX" at 1234 ms gives
					// "1234_Chest X". The rename keeps this first part and the fetch strips it to
					// get the title.
					String fullFileName = System.currentTimeMillis() + "_" + imagingReport
							.getReportTitle().replace("\n", " ");

					imagingReport.setReportName(fullFileName);

					Date today = new Date(System.currentTimeMillis() - 15000);
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					// The file bytes and extension come from the byteArray and extension fields
					// set by the dialog.
					String response = callServer.uploadPatientRadiologyReport(
							mAppContext, fullFileName,
							imagingReport.getComment(), ".", patientId,
							patientRadiologyId, extension, token, byteArray);

					JSONObject jsonObject = new JSONObject(response);
					String msgToClient = jsonObject.getString("msgToClient");
					Log.d("TAG", "msgToClient = " + msgToClient);
					// Upload success is the R.string.added message, not R.string.success as in the
					// other tasks.
					if (msgToClient.equals(mAppContext.getResources()
							.getString(R.string.added))) {

						JSONObject replyObject = new JSONObject(
								jsonObject.getString("reply"));

						imagingReport
								.setPatientRadiologyReportId(replyObject
										.getLong("patientRadiologyReportId"));
						// The radiology id lets refreshListView's filter keep the new report, and
						// the null time stamp makes its row show the current time.
						imagingReport.setPatientRadiologyId(patientRadiologyId);

						imagingReport.setReportName(fullFileName);
						imagingReport.setLastTimestamp(null);

						Gson gson = new Gson();
						String responseParse = gson.toJson(imagingReport);

						responseParse = "[" + responseParse + "]";

						String[] replyResponse = new String[1];

						replyResponse[0] = responseParse;

						final PatientImagingReport addedReport = imagingReport;
						// Inserted on the main thread only if the server id is new;
						// onPostExecute's refresh runs after this post, as both go through the
						// main looper in order.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!patientImagingReport.containsKey(addedReport
										.getPatientRadiologyReportId())) {

									patientImagingReport.put(addedReport
											.getPatientRadiologyReportId(),
											addedReport);
								}
							}
						});

						new PatientImagingReport()
								.parseJSONForAdd(replyResponse);

						// Saving the uploaded bytes under reportName.extension lets the open
						// button show the file without downloading it.
						fileManager.addFileInAppFolder(imagingReport
								.getReportName() + "." + extension,
								imagingReport.getFileData());

						result = "Success";
						toastMessage = mAppContext
								.getString(R.string.imaging_report_added_successfully);
					} else {
						result = "Error";
						toastMessage = errorHandler.getMessage(msgToClient);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {

				toastMessage = mAppContext
						.getString(R.string.no_network_available);
				result = "No Network";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);

			}

			// The toast shows for every result, including the success message; the list refresh
			// and RESULT_OK follow only on success.
			Toast toast = Toast.makeText(mAppContext, toastMessage,
					Toast.LENGTH_LONG);
			toast.show();

			if (result.equals("Success")) {
				refreshListView();
				setResult(RESULT_OK);
			}
		}
	}

	/**
	 * DeletePatientImagingReport Class deletes patient imaging report on the
	 * server
	 * 
	 */
	public class DeletePatientImagingReport extends
			AsyncTask<String, Void, String> {

		private String toastMessage;
		private long reportIdToDelete;
		private PatientImagingReport reportToDelete;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Runs on the main thread inside execute(), right after the delete click set
			// patientRadiologyReportId and deleteItemPosition, so the copies match the tapped row.
			reportIdToDelete = patientRadiologyReportId;
			reportToDelete = newPatientImagingReports.get(deleteItemPosition);
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "";

			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {

				String token = preferenceManager.getStringValue("TOKEN");
				String response = callServer.deleteRadiologyReports(mAppContext,
						reportIdToDelete, token);

				try {

					JSONObject jsonObject = new JSONObject(response);
					String msgToClient = jsonObject.getString("msgToClient");

					Log.d("TAG", "msgToClient = " + msgToClient);

					// Delete success is the R.string.successwithresponse message.
					if (msgToClient.equals(mAppContext.getResources()
							.getString(R.string.successwithresponse))) {
						result = "Success";

					} else {
						result = "Error";
						toastMessage = errorHandler.getMessage(msgToClient);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {

				toastMessage = mAppContext
						.getString(R.string.no_network_available);
				result = "No Network";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);

			}

			// Only on success is the report flagged deleted, passed to
			// dbHandler.deleteImagingReport with the patient id, removed from the map and the list
			// rebuilt; any other result changes nothing and shows no message.
			if (result == "Success") {

				// The row is the one captured when the task started, at the time of the tap.
				imagingReportToDelete = reportToDelete;

				ArrayList<PatientImagingReport> tempPatientImagings = new ArrayList<>();

				imagingReportToDelete.setIsDeleted(true);

				tempPatientImagings.add(imagingReportToDelete);

				dbHandler.deleteImagingReport(tempPatientImagings, patientId);

				patientImagingReport
						.remove(imagingReportToDelete
								.getPatientRadiologyReportId());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshListView();
					}
				});

			}

		}
	}

	public class UpdatePatientImagingReport extends
			AsyncTask<String, Void, String> {

		private String toastMessage;
		private String fileFullName, comment;

		/**
		 * Both fields start empty, are filled from params in doInBackground and are read in
		 * onPostExecute.
		 */
		public UpdatePatientImagingReport() {
			fileFullName = "";
			comment = "";
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "";

			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {

				String token = preferenceManager.getStringValue("TOKEN");

				// params[0] is the full name with its prefix kept and params[1] the trimmed
				// comment; the report id is the shared patientRadiologyReportId as it stands when
				// this runs.
				fileFullName = params[0];
				comment = params[1];

				String response = callServer.updateRadiologyReports(
						mAppContext, patientRadiologyReportId, params[0],
						params[1], token);

				try {

					JSONObject jsonObject = new JSONObject(response);
					String msgToClient = jsonObject.getString("msgToClient");

					Log.d("TAG", "msgToClient = " + msgToClient);

					// Success is the R.string.success message; the "updated" toast shows only
					// then.
					if (msgToClient.equals(mAppContext.getResources()
							.getString(R.string.success))) {
						result = "Success";
						toastMessage = mAppContext
								.getString(R.string.imaging_report_updated_successfully);

					} else {
						result = "Error";
						toastMessage = errorHandler.getMessage(msgToClient);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {

				toastMessage = mAppContext
						.getString(R.string.no_network_available);
				result = "No Network";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);

			}

			if (result == "Success") {

				Toast.makeText(mAppContext, toastMessage, Toast.LENGTH_SHORT)
						.show();

				// The old local file name is built before the report is renamed, so the cached
				// file can be found and renamed below.
				String oldfileNameWithExtension = imagingReportToDelete
						.getReportName()
						+ "."
						+ imagingReportToDelete.getReportExtension();

				String[] arrayReportName;

				// The new title is the second "_" part of the new name: "123_Lung" gives "Lung",
				// and a typed name containing "_", as in "123_A_B", keeps only "A".
				arrayReportName = fileFullName.split("_");

				imagingReportToDelete.setReportName(fileFullName);
				imagingReportToDelete.setReportTitle(arrayReportName[1]);
				imagingReportToDelete.setComment(comment);

				Gson gson = new Gson();

				String responseParse = gson.toJson(imagingReportToDelete);

				responseParse = "[" + responseParse + "]";

				String[] replyResponse = new String[1];

				replyResponse[0] = responseParse;

				new PatientImagingReport().parseJSONForAdd(replyResponse);

				// Removing and putting again moves the entry to the end of the LinkedHashMap, so
				// the renamed report moves to the bottom of the list.
				patientImagingReport.remove(imagingReportToDelete
						.getPatientRadiologyReportId());

				patientImagingReport.put(imagingReportToDelete
						.getPatientRadiologyReportId(), imagingReportToDelete);

				// The cached file, if any, is renamed to match, so the open button finds it under
				// the new name instead of downloading it again.
				if (fileManager.isFileExist(oldfileNameWithExtension)) {

					String newfileNameWithExtension = imagingReportToDelete
							.getReportName()
							+ "."
							+ imagingReportToDelete.getReportExtension();

					fileManager.renameFile(oldfileNameWithExtension,
							newfileNameWithExtension);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshListView();
					}
				});

			}

		}
	}

	/**
	 * DownloadReport Class download report from server
	 * 
	 */
	public class DownloadReport extends AsyncTask<String, byte[], byte[]> {

		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private String fileName;

		public static final String MIME_TYPE_PDF = "application/pdf";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected byte[] doInBackground(String... params) {

			String patientRadiologyReportId;
			byte[] fileData;

			patientRadiologyReportId = params[0];
			// params[0] is the report id as a string, params[1] the local file name to save under.
			fileName = params[1];

			String token = preferenceManager.getStringValue("TOKEN");

			fileData = callServer.downloadImagingReport(mAppContext, token,
					patientRadiologyReportId);

			// Only non-empty data is written to the app folder, under the same name the open
			// button looked for.
			if (fileData != null && fileData.length > 0) {

				fileManager.addFileInAppFolder(fileName, fileData);
			}

			return fileData;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);

			}

			// A null result means nothing was downloaded and nothing is shown; otherwise the saved
			// file is opened.
			if (result != null)
				fileManager.showFile(fileName);

		}

	}

	private void finishActivity() {

		// Pairs with the slide-in transition from onCreate.
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);

	}

	@Override
	public void onBackPressed() {
		// Back uses the same exit as BackPress, with the slide-out transition.
		finishActivity();
	}
}
