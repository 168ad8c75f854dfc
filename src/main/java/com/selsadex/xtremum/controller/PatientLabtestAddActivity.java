/*
 * Shows one patient lab test and lets the user record subtest results, edit its notes, and attach
 * or remove report files; if the lab test came from sharing, the editing controls are hidden or
 * disabled. onCreate reads the lab test from the shared PatientLabtestList, fills the subtest map
 * from locally stored results, and asks the list to fetch the test's subtests, which
 * updateSubtestLoadedForLabtest or handleDowloadedSubtests merge and draw. Row listeners write
 * straight into the result objects held in the map. Done sends changed results, notes, completion
 * status and pending attachments, and finishActivity closes the screen once nothing is left to
 * wait for.
 */
package com.selsadex.xtremum.controller;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.CustomAutoCompleteAdapter;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientLabtestReport;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.PatientTestPackage;
import com.selsadex.observer.LabtestListObserver;
import com.selsadex.view.PopupDialogRight;
import com.selsadex.xtremum.R;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class displays the details of a lab test. It loads the subtests for the lab test and displays them on this screen.
 * The labtest can be modified only if it is not shared.
 */
public class PatientLabtestAddActivity extends BaseActivity implements View.OnClickListener, LabtestListObserver {

	/* Constants */
	private static String TAG = "PatientLabtestAddActivity";

	/* GUI Controls */
	private TextView txtLabtestName;
	private TextView txtAddNewSubtest;
	private Button btnDone;
	private TextView txtNonEdit;
	private EditText edtMyComment;
	private TextView txtReminder;
	private TextView txtReminderCount;
	private TextView txtAttachmentsLabel;

	/* LinearLayouts */
	private LinearLayout lnrSubtestDetailsContainer;
	private LinearLayout lnrAttachmentsContainer;

	/* Buttons */
	private ImageButton imgBtnBack;

	/* ProgressBars */
	private ProgressBar pbLoading;

	/* Member Variables */
	private String action;
	private String codeDescription;
	private String patientName;
	private long patientLabtestId;

	private String subtestName = "";
	private String codeId;
	private long patientId;
	private long personId;
	private PatientLabtest patientLabtestToAddOrUpdate;

	/**
	 * Subtest results keyed by test id, each key holding a list of results; the row listeners edit
	 * these objects in place, so the map is what Done reads back when it decides what to send.
	 */
	private LinkedHashMap<String, ArrayList<PatientLabtestResult>> patientSubtests;
	/**
	 * Latest suggestions from the autocomplete adapter; a picked row's position indexes into this
	 * list, so it must be replaced whenever the adapter reports a new search.
	 */
	private ArrayList<PatientLabtestResult> searchedSubtestList;
	private PatientLabtestList patientLabtestList;
	private LayoutInflater inflater;
	/**
	 * Set by the autocomplete click handler when the picked test id is already in the map. The
	 * name watcher reads it so that clearing a duplicate pick does not remove the existing entry
	 * stored under that id.
	 */
	boolean isExists;
	private int pageNo = 1;
	private ImageButton imgShowAttachments;
	/**
	 * View of the uploaded attachment whose removal was last requested; DeleteLabReport removes
	 * this view when the server confirms the delete.
	 */
	private View labtestAttachmentView1;

	/**
	 * Attachments already stored for this lab test, loaded in onCreate; removing one needs a
	 * server delete.
	 */
	private ArrayList<PatientLabtestReport> previousPatientLabtestReports;
	/**
	 * Attachments added on this screen and not yet uploaded; Done uploads them, and a failed
	 * upload keeps only the reports that did not go through.
	 */
	private ArrayList<PatientLabtestReport> newPatientLabtestReports;
	/**
	 * Report chosen for the pending server delete; only the most recent tap is kept, and
	 * DeleteLabReport reads it when the delete finishes.
	 */
	private PatientLabtestReport patientLabtestReportToDelete;
	/**
	 * Id of the report being deleted, written on the background thread by DeleteLabReport and read
	 * again in its onPostExecute to remove the local database row.
	 */
	private long patientLabtestReportId;
	private SharedPreferenceManager preferenceManager;
	private ErrorHandler errorHandler;
	private Context mAppContext;
	private CallServer callServer;
	private FileManager fileManager;
	private DatabaseHandler dbHandler;
	/**
	 * Extension of the file being attached, written by the background thread in onActivityResult
	 * before it posts to the main thread, where createAndAddLabtestReportInList reads it.
	 */
	private String fileExtension;
	/**
	 * Path where the camera app writes the photo; it is saved with the instance state because the
	 * activity can be recreated while the camera is open.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Created on the main thread in onCreate, so runnables posted from the attachment worker
	 * threads run on the main thread and can touch views.
	 */
	private Handler mHandler;

	/**
	 * Results sent by the last Done press, grouped by test id; handleAddSubtestResponse uses it to
	 * match server ids back to objects, and an empty map after Done means no subtest reply is
	 * awaited.
	 */
	private LinkedHashMap<String, ArrayList<PatientLabtestResult>> addedSubtestMap;
	private MyAlarmManager alarmManager;
	private long[] addedReminderIds;
	private Typeface OpenSans_Regular_Font;
	/**
	 * Result ids of already stored subtests whose value the user typed over; only these and
	 * results with id 0 are sent on Done.
	 */
	private HashSet<Long> labtestResultIdListToUpdate;

	private String fileName;

	/**
	 * The order here matters: the lab test must be looked up before setupUI, which reads its
	 * sharing flag. The stored results must be in the map before loadSubtestForTest, so that
	 * fetched subtests with the same test id are skipped instead of duplicated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.update_labtest_screen);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setIcon(getResources().getDrawable(R.drawable.app_icon));
		bar.hide();
		mAppContext = getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		fileManager = FileManager.getFileManagerInstance(this);
		callServer = CallServer.getCallServerInstance(mAppContext);
		errorHandler = ErrorHandler.getErrorHandlerInstance(mAppContext);
		mHandler = new Handler();
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		inflater = getLayoutInflater();

		alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);
		patientSubtests = new LinkedHashMap<String, ArrayList<PatientLabtestResult>>();
		searchedSubtestList = new ArrayList<PatientLabtestResult>();
		addedSubtestMap = new LinkedHashMap<String, ArrayList<PatientLabtestResult>>();
		previousPatientLabtestReports = new ArrayList<PatientLabtestReport>();
		newPatientLabtestReports = new ArrayList<PatientLabtestReport>();
		labtestResultIdListToUpdate = new HashSet<Long>();
		OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Regular.ttf");

		// Without extras every field stays at its default, and action.equals below would fail on
		// the null action.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			action = bundle.getString("action");
			codeId = bundle.getString("codeId");
			patientId = bundle.getLong("patientId");
			patientName = bundle.getString("patientName");
			personId = bundle.getLong("personId");
			codeDescription = bundle.getString("codeDescription");
			patientLabtestId = bundle.getLong("patientLabtestId");

		}
		// initialize the PatientLabtestList from the CoreSystem Context
		patientLabtestList = ((CoreSystemContext) mAppContext)
				.getPatientLabtest(mAppContext, patientId);

		// Registers for list callbacks only while the list is still loading.
		if (patientLabtestList.getState() == PatientLabtestList.LabtestListState.DATA_LOADING) {
			patientLabtestList.subscribe(this);
		}

		dbHandler.deleteDummyReminders();
		patientLabtestToAddOrUpdate = patientLabtestList
				.getLabtestByLabtestId(patientLabtestId);
		setupUI();
		// Both lookups read the locally stored copies for this lab test id; the reports become
		// removable attachment rows and the results seed patientSubtests.
		previousPatientLabtestReports = new PatientLabtestReport()
				.getPatientLabtestReport(patientLabtestId, false);
		ArrayList<PatientLabtestResult> patientSubtestList = new PatientLabtestResult()
				.getPatientLabtestResult(patientLabtestId, false);

		// Build the subtest map from the stored subtest results
		for (int index = 0; index < patientSubtestList.size(); index++) {
			PatientLabtestResult patientSubtest = patientSubtestList.get(index);
			addSubtestInMap(patientSubtests, patientSubtest);
		}

		for (int index = 0; index < previousPatientLabtestReports.size(); index++) {
			PatientLabtestReport report = previousPatientLabtestReports.get(index);
			addAttachmentView(report);
		}

		if (action.equals(Constants.ACTION_UPDATE)) {
			btnDone.setText(mAppContext.getString(R.string.update));
		}
		edtMyComment.setText(patientLabtestToAddOrUpdate.getNotes());
		// Shows the spinner before the fetch; the callbacks that merge the fetched subtests use
		// the visible spinner as their signal that a load is pending.
		loadSubtestForTest();
	}

	/**
	 * The reminder count is re-read on every resume so the label reflects reminders added or
	 * removed on another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int reminderCount = dbHandler
				.getReminderCount(personId,
						Reminder.REMINDER_TYPE.LABTEST_REMINDER,
						patientLabtestToAddOrUpdate
								.getPatientLabtestId());
		DeviceUtilities.displayReminderCount(reminderCount,
				txtReminderCount, txtReminder);
	}

	/**
	 * The Up button finishes without the slide-out animation that FinishActivity adds.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds one attachment row whose remove button acts by report id. A nonzero id means the report
	 * is on the server, so a DeleteLabReport task is started and the row stays until it succeeds.
	 * Otherwise the report only exists locally and is dropped from the pending list, the view and
	 * the app folder at once.
	 */
	private void addAttachmentView(final PatientLabtestReport report) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts a 5 dp top margin to pixels for the current screen density.
		params.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
				.getDisplayMetrics());

		final View labtestAttachmentView = inflater.inflate(
				R.layout.row_labtest_attachment, null);

		TextView txtReportName = (TextView) labtestAttachmentView
				.findViewById(R.id.txtReportName);
		ImageButton imgRemove = (ImageButton) labtestAttachmentView
				.findViewById(R.id.imgRemove);
		imgRemove.setVisibility(View.VISIBLE);
		txtReportName.setText(report.getFilename() + "."
				+ report.getFileExtension());
		labtestAttachmentView.setLayoutParams(params);

		imgRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				patientLabtestReportToDelete = new PatientLabtestReport();
				patientLabtestReportToDelete = report;
				// The two fields are set before the task starts because DeleteLabReport reads them
				// when it finishes.
				if (report.getPatientLabtestReportId() != 0) {
					labtestAttachmentView1 = labtestAttachmentView;
					new DeleteLabReport()
					.execute(report.getPatientLabtestReportId());
				} else {
					lnrAttachmentsContainer
					.removeView(labtestAttachmentView);
					newPatientLabtestReports.remove(report);
					fileManager
					.deleteFileFromAppFolder(report.getFilename()
							+ "." + report.getFileExtension());
				}
			}
		});

		txtReportName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String fileNameWithExtension = report.getFilename() + "." + report.getFileExtension();
				// showFile returns false when the file is not in the app folder, and only then is
				// it downloaded and opened by DownloadFileData.
				boolean fileExist = fileManager.showFile(fileNameWithExtension);
				if (!fileExist) {
					new DownloadFileData().execute(new String[]{
							report.getPatientLabtestReportId() + "",
							fileNameWithExtension});
				}
			}
		});
		lnrAttachmentsContainer.addView(labtestAttachmentView);

	}

	/**
	 * This method initializes and sets up the GUI controls
	 */
	private void setupUI() {
		// Every control is looked up before the sharing check below, which needs
		// patientLabtestToAddOrUpdate to be set already.
		txtLabtestName = (TextView) findViewById(R.id.txtLabTestName);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		lnrSubtestDetailsContainer = (LinearLayout) findViewById(R.id.lnrSubtestDetailsContainer);
		lnrAttachmentsContainer = (LinearLayout) findViewById(R.id.lnrAttachmentsContainer);
		imgBtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
		imgShowAttachments = (ImageButton) findViewById(R.id.imgbtnAddAttachments);
		txtAddNewSubtest = (TextView) findViewById(R.id.txtAddNewSubtest);
		txtNonEdit = (TextView) findViewById(R.id.txtNonEdit);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setTypeface(OpenSans_Regular_Font);
		edtMyComment = (EditText) findViewById(R.id.edtMyComment);
		txtAttachmentsLabel = (TextView) findViewById(R.id.txtAttachmentsLabel);
		txtReminder = (TextView) findViewById(R.id.txtReminder);
		txtReminderCount = (TextView) findViewById(R.id.txtReminderCount);

		imgShowAttachments.setOnClickListener(this);
		imgBtnBack.setOnClickListener(this);
		txtAddNewSubtest.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		txtLabtestName.setText(codeDescription);

		// make labtests that are edited from sharing, read only
		if (patientLabtestToAddOrUpdate.isFromSharing()) {
			btnDone.setVisibility(View.GONE);

			imgShowAttachments.setVisibility(View.GONE);
			txtAddNewSubtest.setVisibility(View.GONE);

			txtNonEdit.setVisibility(View.VISIBLE);
		} else {
			txtNonEdit.setVisibility(View.GONE);
			btnDone.setVisibility(View.VISIBLE);

			imgShowAttachments.setVisibility(View.VISIBLE);
			txtAddNewSubtest.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This method shows the toast for a specific message
	 */
	private void showToast(String msg) {
		Toast toast = Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * This method shows a popup window which has the option whether to upload
	 * an image or select from file manager
	 */
	private void showPopupWindow() {
		// The popup is placed at the attach button's screen position.
		int[] location = new int[2];
		imgShowAttachments.getLocationOnScreen(location);
		Point p = new Point();
		p.x = location[0];
		p.y = location[1];
		final String[] labelArray = {mAppContext.getString(R.string.photo),
				mAppContext.getString(R.string.file_browser)};
		final int[] iconArray = {R.drawable.popupwindow_ic_photo,
				R.drawable.popupwindow_ic_file};

		if (p != null) {
			final PopupDialogRight dialog = new PopupDialogRight();
			dialog.showPopup(this, p, labelArray, iconArray,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
							dialog.dissmiss();
							// Position 0 is the photo entry of labelArray, any other position the
							// file browser; the results come back to onActivityResult with request
							// codes 101 and 104.
							if (arg2 == 0) {
								mCurrentPhotoPath = DeviceUtilities
										.launchNativeCamera(PatientLabtestAddActivity.this);
							} else {
								DeviceUtilities
										.launchFileChooser(PatientLabtestAddActivity.this);
							}
						}
					});
		}
	}

	/**
	 * Keeps the camera output path across recreation so onActivityResult can still read the photo.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
	}

	/**
	 * This method requests the subtest list for the labtest code
	 */
	private void loadSubtestForTest() {
		pbLoading.setVisibility(View.VISIBLE);
		// Nothing is drawn here; the rows are built by whichever callback receives the fetched
		// subtests.
		patientLabtestList.fetchLabtestResultsForLabtest(codeId);
	}

	/**
	 * This method adds the sorted subtest rows in the screen, followed by an
	 * empty row to add a new subtest
	 */
	private void buildSubtestViews() {
		ArrayList<PatientLabtestResult> sortedList = new ArrayList<PatientLabtestResult>();
		sortedList.clear();

		// Flattens every list in the map so that rows are sorted across test ids, not only within
		// one id.
		for (String testId : patientSubtests.keySet()) {
			ArrayList<PatientLabtestResult> associatedSubtests = patientSubtests
					.get(testId);
			for (int i = 0; i < associatedSubtests.size(); i++) {
				PatientLabtestResult patientSubtest = associatedSubtests.get(i);
				sortedList.add(patientSubtest);
			}
		}

		// Case-insensitive ordering by test name, so "hba1c" and "HbA1c" sort together.
		Collections.sort(sortedList, new Comparator<PatientLabtestResult>() {
			public int compare(PatientLabtestResult obj1,
							   PatientLabtestResult obj2) {
				return obj1.getTestName().compareToIgnoreCase(obj2.getTestName());
			}
		});

		for (int i = 0; i < sortedList.size(); i++) {
			PatientLabtestResult patientSubtest = sortedList.get(i);
			addLabtestView(patientSubtest, false, false);
		}
		// A blank result with listeners becomes the trailing row used to search for and add one
		// more subtest.
		addLabtestView(new PatientLabtestResult(), true, true);
	}

	/**
	 * Builds one subtest row bound to patientSubtest. isNew rows start with only the name field
	 * enabled and unlock value and abnormal once a suggestion is picked. addListener attaches the
	 * autocomplete search; the value and abnormal listeners are attached to every row.
	 */
	private void addLabtestView(final PatientLabtestResult patientSubtest,
								final boolean isNew, final boolean addListener) {
		// Wrapped in runOnUiThread because callers include observer callbacks; from the main
		// thread the runnable runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Drawable img;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
								.getDisplayMetrics());

				final View view = inflater.inflate(R.layout.add_labtest_row,
						null);

				final AutoCompleteTextView edtSubTestName = (AutoCompleteTextView) view
						.findViewById(R.id.edtSubtestName);
				final EditText edtValue = (EditText) view
						.findViewById(R.id.edtValue);
				final CheckBox chkAbnormal = (CheckBox) view.findViewById(R.id.chkAbnormal);

				// Everything starts disabled, and the branches below enable only what the row kind
				// allows.
				edtValue.setEnabled(false);
				chkAbnormal.setEnabled(false);
				edtSubTestName.setEnabled(false);


				// Stored or fetched rows show a fixed name with an editable value, while the new
				// row offers an editable name with an arrow icon and a value locked until a test
				// is chosen.
				if (!isNew) {
					String testName = patientSubtest.getTestName();
					edtSubTestName.setText(testName);
					edtValue.setEnabled(true);
					chkAbnormal.setEnabled(true);
				} else {
					edtSubTestName.setEnabled(true);
					img = getResources().getDrawable(
							R.drawable.ic_next_pressed);
					edtSubTestName.setCompoundDrawablesWithIntrinsicBounds(
							null, null, img, null);
					edtValue.setText(patientSubtest.getObservedValue());
				}

				// Shared lab tests override the branch above so no field can be edited.
				if (patientLabtestToAddOrUpdate.isFromSharing()) {
					edtValue.setEnabled(false);
					chkAbnormal.setEnabled(false);
					edtSubTestName.setEnabled(false);
				}

				// The value and abnormal state are set before their listeners are attached, so
				// filling the row does not mark a stored result as changed in
				// labtestResultIdListToUpdate.
				edtValue.setText(patientSubtest.getObservedValue());
				chkAbnormal.setChecked(patientSubtest.isAbnormal());
				if (addListener) {
					final String token = preferenceManager
							.getStringValue("TOKEN");
					CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(
							PatientLabtestAddActivity.this,
							token,
							android.R.layout.simple_list_item_1,
							"searchSubTest");
					// Each search replaces the suggestion list so that click positions line up
					// with the adapter's current data.
					adapter.setOnDataSearchedListener(new CustomAutoCompleteAdapter.OnDataSearchedListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onDataSearched(String action,
												   ArrayList<? extends Object> mData) {
							searchedSubtestList.clear();
							searchedSubtestList
									.addAll((ArrayList<PatientLabtestResult>) mData);
						}
					});
					edtSubTestName.setAdapter(adapter);

					edtSubTestName
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
														View view, int position, long id) {
									if (isNew) {
										edtValue.setEnabled(true);
										chkAbnormal.setEnabled(true);
									}
									// The picked suggestion's id, name and value type are copied
									// into the row's own result object, which is the object the
									// map will hold.
									PatientLabtestResult searchedPatientSubtest = searchedSubtestList
											.get(position);
									patientSubtest.setTestId(searchedPatientSubtest
											.getTestId());
									patientSubtest
											.setTestName(searchedPatientSubtest
													.getTestName());
									patientSubtest
											.setObservedValueType(searchedPatientSubtest
													.getObservedValueType());
									// A test id already in the map is rejected and the name is
									// cleared. Clearing fires the name watcher, which skips the
									// removal because isExists is true, so the earlier entry under
									// that id is kept.
									if (patientSubtests
											.containsKey(patientSubtest
													.getTestId())) {
										isExists = true;
										showToast(getString(R.string.labtest_result_already_added));
										edtSubTestName.setText("");
									} else {
										isExists = false;
										ArrayList<PatientLabtestResult> associatedList = new ArrayList<PatientLabtestResult>();
										associatedList.add(patientSubtest);
										patientSubtests.put(
												patientSubtest.getTestId(),
												associatedList);
									}

								}
							});

					// Listener needs to be attached to the new subtest edittext
					edtSubTestName.addTextChangedListener(new TextWatcher() {

						// Emptying the name of a new row locks its value and abnormal fields again
						// and drops its map entry, unless the last pick was a duplicate.
						@Override
						public void onTextChanged(CharSequence s, int arg1,
												  int arg2, int arg3) {
							Log.i("TAG", "VALUE, onTextChanged = "
									+ patientSubtest);
							if (isNew && (s.toString().trim().length() == 0)) {
								edtValue.setEnabled(false);
								chkAbnormal.setEnabled(false);
								if (!isExists) {
									patientSubtests.remove(patientSubtest
											.getTestId());
								}
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
													  int arg1, int arg2, int arg3) {
							Log.i("TAG", "VALUE, beforeTextChanged = "
									+ patientSubtest);
						}

						@Override
						public void afterTextChanged(Editable arg0) {

						}
					});
				}

				// Listener for edit text value for the subtest
				edtValue.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int arg1,
											  int arg2, int arg3) {
						Log.i("TAG", "VALUE,edtValue, patientSubtest = "
								+ patientSubtest);
						// Every keystroke updates the bound result; stored results are also added
						// to the update set by result id, while new results are sent later because
						// their id is 0.
						patientSubtest.setObservedValue(s.toString());
						if (!isNew) {
							labtestResultIdListToUpdate.add(patientSubtest
									.getPatientLabtestResultId());
						}
					}

					@Override
					public void beforeTextChanged(CharSequence arg0,
												  int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});

				// The abnormal flag is written straight to the result, but it alone does not add a
				// stored result to the update set.
				chkAbnormal
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								patientSubtest.setAbnormal(isChecked);
							}
						});

				view.setLayoutParams(params);

				// The new row is appended last, so it stays below the rows built before it.
				if (isNew) {
					//view is a new Add Subtest row that was added
					lnrSubtestDetailsContainer.addView(view,
							lnrSubtestDetailsContainer.getChildCount());
				} else {
					//if view has been loaded from loaded subtest list or was in the local database
					if (patientSubtest.getObservedValue() != null
							&& !(patientSubtest.getObservedValue()).equals("")) {
						// Rows with a value are inserted at the top. Each insert at index 0 goes
						// above the previous one, so sorted rows A and B with values and C without
						// end up in the order B, A, C.
						lnrSubtestDetailsContainer.addView(view, 0);
					} else {
						lnrSubtestDetailsContainer.addView(view);
					}
				}
			}

		});
	}

	/**
	 * @param subtestMap : a hashMap, where the key is the subtest id, and a arraylist of subtests is associated
	 * @param patientSubtest : a patientLabtest result to be added in the subtestmap
	 */
	private void addSubtestInMap(
			LinkedHashMap<String, ArrayList<PatientLabtestResult>> subtestMap,
			PatientLabtestResult patientSubtest) {

		ArrayList<PatientLabtestResult> associatedSubtests;
		String testId = patientSubtest.getTestId();
		//associatedSubtests -> if the hashmap does not contain the key testId, then a new arraylist is associated with the
		//same testId so that not old subtests are lost when new subtests are added under the same testId
		if (subtestMap.containsKey(testId)) {
			associatedSubtests = subtestMap.get(testId);
		} else {
			associatedSubtests = new ArrayList<PatientLabtestResult>();
		}
		associatedSubtests.add(patientSubtest);
		// Putting the same list back under an existing key leaves the map unchanged, so one put
		// serves both branches.
		subtestMap.put(patientSubtest.getTestId(), associatedSubtests);
	}

	/**
	 * Parses a subtest list reply. On success it merges only test ids not already in the map. On a
	 * server error it shows the mapped message and closes the screen. In every case it hides the
	 * spinner and draws the rows.
	 */
	private void handleDowloadedSubtests(String data) {
		Log.i("TAG", "DATA, data = " + data);
		String msgToClient;
		try {
			Log.i("TAG", "QRCODE, data = " + data);
			JSONObject jsonObject = new JSONObject(data);
			msgToClient = jsonObject.getString("msgToClient");
			Log.d("TAG", "msgToClient = " + msgToClient);
			// The reply array is read only when msgToClient equals the success string resource;
			// any other value is passed to ErrorHandler for the user message.
			if (msgToClient.equals(getResources().getString(R.string.success))) {
				JSONArray replyArray = new JSONArray(jsonObject.getString("reply"));
				for (int i = 0; i < replyArray.length(); i++) {
					JSONObject subtestObject = replyArray.getJSONObject(i);

					PatientLabtestResult patientSubtest = new PatientLabtestResult();
					// testId and testName fall back to empty strings when absent, and the value
					// type falls back to null.
					patientSubtest.setLabtestId(subtestObject.has("labtestId") ? subtestObject.optLong("labtestId") : null);
					patientSubtest.setTestId(subtestObject.optString("testId"));
					patientSubtest.setTestName(subtestObject.optString("testName"));
					patientSubtest.setObservedValueType(subtestObject.optString("observedValueType", null));

					/*If a subtest has already been added, we should not add it again in the list*/
					if (!patientSubtests.containsKey(patientSubtest.getTestId())) {
						addSubtestInMap(patientSubtests, patientSubtest);
					}
				}
			} else {
				ErrorHandler errorHandler = ErrorHandler
						.getErrorHandlerInstance(mAppContext);
				showToast("" + errorHandler.getMessage(msgToClient));
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSON parse failure is only logged, so the rows are still drawn from whatever the map
		// held.
		if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
			pbLoading.setVisibility(View.GONE);
		}
		buildSubtestViews();
	}

	/**
	 * Matches the server's returned result ids back to the objects sent from addedSubtestMap,
	 * stores them locally and closes the screen unless attachments are still being uploaded.
	 */
	private void handleAddSubtestResponse(String data) {
		Log.i("TAG", "handleAddSubtestResponse, data = " + data);
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray labtestResultsArray = jsonObject.getJSONArray("labtestResults");
			ArrayList<PatientLabtestResult> patientLabtestResults = new ArrayList<PatientLabtestResult>();
			String[] replyResponse = null;
			ArrayList<String> replyList = new ArrayList<String>();
			for (int i = 0; i < labtestResultsArray.length(); i++) {
				JSONObject labtestResultObject = labtestResultsArray.getJSONObject(i);
				String testId = labtestResultObject.optString("testId");
				// Each returned test id is looked up in addedSubtestMap. Every result grouped
				// under it gets the same patientLabtestResultId, and all results are stored
				// locally together.
				ArrayList<PatientLabtestResult> associtedList = addedSubtestMap.get(testId);
				for (int index = 0; index < associtedList.size(); index++) {
					PatientLabtestResult patientSubtest = associtedList.get(index);
					patientSubtest.setLabtestId(patientLabtestToAddOrUpdate.getPatientLabtestId());
					patientSubtest.setPatientLabtestResultId(labtestResultObject.optLong(
							"patientLabtestResultId"));
					patientLabtestResults.add(patientSubtest);
					Gson gson = new Gson();
					String response = gson.toJson(patientSubtest);
					// Each result is wrapped as a one-element JSON array string, the form
					// parseJSONForAdd receives here.
					response = "[" + response + "]";
					replyList.add(response);
				}
			}
			replyResponse = replyList.toArray(new String[replyList.size()]);
			// All matched results are passed in one call, one string per result.
			new PatientLabtestResult().parseJSONForAdd(replyResponse);
			showToast(getString(R.string.lab_test_updated_successfully));

			// With pending attachments, UploadLabReportsRunner closes the screen after its
			// uploads; otherwise this reply is the last thing awaited.
			if (newPatientLabtestReports.size() == 0) {
				if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
					pbLoading.setVisibility(View.GONE);
				}
				finishActivity();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//method to send the new or edited subtests entered by the user to the server
	private void addOrUpdateSubtest() {
		// Collects results that are new, with id 0, or stored and edited, with id in the update
		// set, skipping any with an empty or null value. The same results are grouped into
		// addedSubtestMap so the reply can be matched by test id.
		final ArrayList<PatientLabtestResult> subtestListToAddOrUpdate = new ArrayList<PatientLabtestResult>();
		for (String testId : patientSubtests.keySet()) {
			ArrayList<PatientLabtestResult> associatedSubtests = patientSubtests.get(testId);
			for (int i = 0; i < associatedSubtests.size(); i++) {
				PatientLabtestResult patientSubtest = associatedSubtests.get(i);
				long patientLabtestResultId = patientSubtest.getPatientLabtestResultId();
				// Example: a stored result with id 42 whose value was retyped is in the update set
				// and is sent; a stored result with id 43 that was not touched is skipped.
				if ((patientLabtestResultId == 0) || labtestResultIdListToUpdate.contains(patientLabtestResultId)) {
					String observedValue = patientSubtest.getObservedValue();
					if (observedValue != null && !(observedValue).equals("")) {
						subtestListToAddOrUpdate.add(patientSubtest);
						addSubtestInMap(addedSubtestMap, patientSubtest);
					}
				}
			}
		}
		// The request is sent even when the list is empty.
		patientLabtestList.addOrUpdateSubtest(patientLabtestId, subtestListToAddOrUpdate, new XtrAPIRequestHandler.XtrAPIResponseListener() {

			/*This overridden method handles the respose obtained from server after successful upload of subtests*/
			@Override
			public void onResponse(String response, String methodName) {
				handleAddSubtestResponse(response);
			}

			@Override
			public void onError(VolleyError err) {
				// Clearing the map after a failure keeps these results from being matched to a
				// later reply.
				addedSubtestMap.clear();
				if (pbLoading != null) {
					pbLoading.setVisibility(View.GONE);
				}
				showToast(getString(R.string.no_network_available));
			}
		});
	}

	/**
	 * Writes the lab test back into the shared list and the local store, hands it to the
	 * application context for display, and finishes with RESULT_OK.
	 */
	private void finishActivity() {
		ArrayList<PatientLabtest> patientLabtests = new ArrayList<PatientLabtest>();
		patientLabtests.add(patientLabtestToAddOrUpdate);
		patientLabtestList.addLabtest(patientLabtestToAddOrUpdate);
		Gson gson = new Gson();
		String jsonResponse = gson.toJson(patientLabtestToAddOrUpdate);
		jsonResponse = "[" + jsonResponse + "]";
		Log.e(TAG, "" + gson.toJson(jsonResponse));
		String[] replyResponse = new String[]{jsonResponse};
		// The lab test is stored locally as a one-element JSON array string, the same form used
		// for results and reports.
		new PatientLabtest().parseJSONForAdd(replyResponse);


		((CoreSystemContext) mAppContext).setTransientPatientLabtestFromSearchToDisplay(patientLabtestToAddOrUpdate);

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Done runs several independent requests: completion status, notes, subtests and attachments.
	 * Only the subtest reply and the attachment upload decide when the screen closes.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgbtnBack) {
			FinishActivity();
		} else if (v.getId() == R.id.txtAddNewSubtest) {
			addLabtestView(new PatientLabtestResult(), true, true);
		} else if (v.getId() == R.id.imgbtnAddAttachments) {
			showPopupWindow();
		} else if (v.getId() == R.id.btnDone) {

			//If the lab status is not completed then mark it as complete
			if (patientLabtestToAddOrUpdate.getStatus() != PatientLabtest.LABTEST_STATUS.COMPL) {
				// The completion status id is looked up by type "LabStatus" and code COMPL before
				// the server call.
				patientLabtestToAddOrUpdate
						.setLabStatusId(dbHandler
								.getMlovIdByMlovTypeAndCode(
										"LabStatus",
										PatientLabtest.LABTEST_STATUS.COMPL
												.toString()));
				patientLabtestToAddOrUpdate
						.setStatus(PatientLabtest.LABTEST_STATUS.COMPL);
				patientLabtestList.markLabtestAsCompleted(
						patientLabtestToAddOrUpdate, new XtrAPIRequestHandler.XtrAPIResponseListener() {

					@Override
					public void onResponse(String response, String methodName) {

					}

					@Override
					public void onError(VolleyError err) {

					}
				});
			}

			//If user edits or adds the comment of an already existing labtest, the server is updated with the comments
			String editedComment = edtMyComment.getText().toString();
			// The notes are sent only when the text differs from the stored notes.
			String oldComment = patientLabtestToAddOrUpdate.getNotes();
			if (editedComment != null && !editedComment.equals(oldComment)) {
				patientLabtestToAddOrUpdate.setNotes(editedComment);
				patientLabtestList.addOrUpdateLabtest(patientLabtestToAddOrUpdate, new XtrAPIRequestHandler.XtrAPIResponseListener() {

					@Override
					public void onResponse(String response, String methodName) {

					}

					@Override
					public void onError(VolleyError err) {

					}
				});
			}

			// This call fills addedSubtestMap before the branch below reads it, so an empty map
			// means nothing was sent that needs a reply.
			addOrUpdateSubtest();

			//Upload reports, only if some reports were added in the newPatientLabtestReports list
			if (newPatientLabtestReports.size() > 0) {
				// From Honeycomb on, execute runs tasks one at a time, so the thread pool executor
				// is chosen to let the upload run beside other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new UploadLabReportsRunner(mAppContext).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new UploadLabReportsRunner(mAppContext).execute();
				}
			} else if (addedSubtestMap.isEmpty()) {
				finishActivity();
			} else {
				// Subtests were sent, so the spinner stays until handleAddSubtestResponse closes
				// the screen or onError hides it.
				pbLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on the main thread after a picked or captured file is read. It rejects a name that
	 * already exists in the app folder with the current extension. Otherwise it queues a new
	 * report and saves a local copy.
	 */
	private void createAndAddLabtestReportInList(String fileName,
												 byte[] fileData) {
		if (pbLoading != null) {
			pbLoading.setVisibility(View.GONE);
		}
		if (fileManager.isFileExist(fileName + "." + fileExtension)) {
			Toast.makeText(
					mAppContext,
					getResources().getString(
							R.string.document_name_exists_message),
					Toast.LENGTH_SHORT).show();
		} else {
			// No report id is set here, so the remove button treats the row as local until an
			// upload assigns one.
			PatientLabtestReport patientLabtestReport = new PatientLabtestReport();
			patientLabtestReport.setPatientLabtestId(patientLabtestId);
			patientLabtestReport.setFilename(fileName);
			patientLabtestReport.setFileSize(fileData.length);
			patientLabtestReport.setFileData(fileData);
			// The current notes text is copied into the report when the file is attached, not when
			// it is uploaded.
			patientLabtestReport.setComment(edtMyComment.getText().toString());
			patientLabtestReport.setLabReportName(fileName);
			patientLabtestReport.setFileExtension(fileExtension);
			patientLabtestReport.setLastTimestamp(null);
			newPatientLabtestReports.add(patientLabtestReport);
			addAttachmentView(patientLabtestReport);
			fileManager.addFileInAppFolder(fileName + "." + fileExtension,
					fileData);
		}

		// The attachments label is shown only while uploads are pending.
		if (newPatientLabtestReports != null
				&& newPatientLabtestReports.size() > 0) {
			txtAttachmentsLabel.setVisibility(View.VISIBLE);
		} else {
			txtAttachmentsLabel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TAG", "Activity Result, requestCode = " + requestCode
				+ " resultCode  = " + resultCode);
		// Cancelled pickers return a different result code and leave the spinner hidden.
		if (resultCode == RESULT_OK) {
			pbLoading.setVisibility(View.VISIBLE);
			// 101: photo taken with the camera
			if (requestCode == 101) {
				new Thread(new Runnable() {
					public void run() {
						// Camera photos are always saved as png; decoding and compressing run on a
						// worker thread so the main thread is not blocked.
						fileExtension = "png";
						Bitmap mImageBitmap = DeviceUtilities
								.getBigPic(mCurrentPhotoPath);
						final byte[] byteArray = DeviceUtilities
								.convertBitmapToByteArray(mImageBitmap);
						String timestamp = DeviceUtilities
								.getCurrentDate("ddMMyyyy_hhmmss");
						String fileName = "report_" + timestamp;
						// Only one collision is handled: if the name with _1 also exists,
						// createAndAddLabtestReportInList rejects the file with a toast.
						if (fileManager.isFileExist(fileName + ".png")) {
							fileName = fileName + "_1";
						}
						final String fileNameToSet = fileName;
						// The view work is posted through mHandler because this runnable runs on
						// the worker thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								createAndAddLabtestReportInList(fileNameToSet,
										byteArray);
							}
						});
					}
				}).start();
			// 104: file picked with the file chooser
			} else if (requestCode == 104) {
				new Thread(new Runnable() {
					public void run() {
						Uri selectedImageUri = data.getData();
						String fileName;
						byte[] fileData;

						String url = selectedImageUri.toString();

						// Google Photos content URIs carry an encoded http address after their
						// prefix; it is decoded as UTF-8 and the image is fetched from it.
						if (url.startsWith("content://com.google.android.apps.photos.content")) { //Google photo file was selected
							String actualUrl = "";
							try {
								actualUrl = URLDecoder.decode(url.substring(url.indexOf("http")), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							fileExtension = "png";
							Log.i("TAG", "URL, actualUrl = " + actualUrl);
							Bitmap profileBitmap = DeviceUtilities.getBitmapFromUrl(actualUrl);
							// If the image cannot be fetched, the spinner is hidden on the main
							// thread and no attachment is added.
							if (profileBitmap == null) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										pbLoading.setVisibility(View.GONE);
									}
								});
								return;
							}
							// The fetched image is re-encoded as png at quality 100, matching the
							// png extension set above.
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							fileData = stream.toByteArray();
							String timestamp = DeviceUtilities.getCurrentDate("ddMMyyyy_hhmmss");
							fileName = "report_" + timestamp;
							if (fileManager.isFileExist(fileName + ".png")) {
								fileName = fileName + "_1";
							}
						} else {
							String path;
							// Content URIs are resolved to a path through FileManager, other URIs
							// use their own path; the extension and name come from that path, and
							// the bytes are read from the URI.
							if (selectedImageUri.toString().contains("content")) {
								path = fileManager.getPath(mAppContext, selectedImageUri);
							} else {
								path = selectedImageUri.getPath();
							}
							fileExtension = fileManager.getFileExtension(path);
							fileData = fileManager.getFileBytes(selectedImageUri);
							fileName = fileManager
									.getFileNameFromPath(path);
						}

						final String fileNameToSet = fileName;
						final byte[] fileDataToSet = fileData;
						// The final copies are needed because the posted runnable captures them
						// from this thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								createAndAddLabtestReportInList(fileNameToSet,
										fileDataToSet);
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * To finish activity with transition effect
	 */
	private void FinishActivity() {
		// Unlike finishActivity, this closes without setting a result or saving anything.
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	/**
	 * This method overrides back button click to finish the activity and start
	 * the parent activity using the transition effect
	 */
	@Override
	public void onBackPressed() {
		FinishActivity();
	}

	/**
	 * Observer callback for fetched subtests. The visible spinner check means a later callback,
	 * once rows are built, does not add a second set of rows.
	 */
	@Override
	public void updateSubtestLoadedForLabtest(
			final ArrayList<PatientLabtestResult> subtestList) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (pbLoading != null
						&& pbLoading.getVisibility() == View.VISIBLE) {
					pbLoading.setVisibility(View.GONE);
					for (int i = 0; i < subtestList.size(); i++) {
						PatientLabtestResult patientSubtest = subtestList
								.get(i);
						if (!patientSubtests.containsKey(patientSubtest
								.getTestId())) {
							// Ids already present, from stored results or picked in a row, are
							// kept as they are.
							addSubtestInMap(patientSubtests, patientSubtest);
						}
					}
					buildSubtestViews();
				}
			}
		});
	}

	@Override
	public void updateLabtest(ArrayList<PatientLabtest> newLoadedLabtestList,
							  ArrayList<PatientTestPackage> newLoadedTestPackageList) {

	}

	/**
	 * Background Async task to Download a file from Server
	 */
	public class DownloadFileData extends AsyncTask<String, byte[], byte[]> {

		private CallServer callServer;
		private ProgressDialog dialog;
		private String fileName;
		public static final String MIME_TYPE_PDF = "application/pdf";

		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callServer = CallServer.getCallServerInstance(mAppContext);
			dialog = new ProgressDialog(PatientLabtestAddActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.please_wait));
			dialog.show();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected byte[] doInBackground(String... params) {
			// params holds the report id followed by the file name with its extension.
			String patientLabtestReportId = params[0];
			fileName = params[1];
			JSONObject object = new JSONObject();
			try {
				object.put("patientLabtestReportId", patientLabtestReportId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String token = preferenceManager
					.getStringValue("TOKEN");
			// The report id goes in the JSON body, and the token and method name go in the query
			// string.
			String url = "XtrWS/PatientInfoRead?token=" + token
					+ "&getLabtestReport=";
			byte[] fileData = callServer.downloadFileData(
					mAppContext, url, object);
			// Only a non-empty download is saved, so a failed download leaves no empty file in the
			// app folder.
			if (fileData != null && fileData.length > 0) {
				fileManager.addFileInAppFolder(fileName, fileData);
			}
			return fileData;
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// The file saved in doInBackground is opened under the same name.
			if (result != null) {
				fileManager.showFile(fileName);
			}
		}
	}

	/**
	 * This class handles the aync task involved in deleting the selected lab report
	 */
	public class DeleteLabReport extends AsyncTask<Long, Void, String> {

		private String toastMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Long... params) {
			String msgToClient;
			String result = "";

			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {

				String token = preferenceManager
						.getStringValue("TOKEN");
				// Stored in the outer field so onPostExecute can remove the matching database row.
				patientLabtestReportId = params[0];

				String response = callServer.deleteLabReports(mAppContext,
						patientLabtestReportId, token);

				try {
					JSONObject jsonObject = new JSONObject(response);
					msgToClient = jsonObject.getString("msgToClient");
					Log.d("TAG", "msgToClient = " + msgToClient);

					// Either success string counts as a deleted report; any other reply is mapped
					// to an error message.
					if (msgToClient
							.equals(mAppContext
									.getResources()
									.getString(
											R.string.successwithresponse)) || msgToClient
							.equals(mAppContext.getResources().getString(
									R.string.success))) {
						result = "Success";
					} else {

						result = "Error";
						toastMessage = errorHandler.getMessage(msgToClient);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				toastMessage = getString(R.string.no_network_available);
				result = "No Network";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a confirmed delete removes the row, list entry, database record and local file.
			// A parse failure leaves no message, so only the spinner is hidden.
			if (result == "Success") {
				previousPatientLabtestReports.remove(patientLabtestReportToDelete);
				lnrAttachmentsContainer.removeView(labtestAttachmentView1);
				dbHandler.deleteLabTestReport(patientLabtestId,
						patientLabtestReportId);
				fileManager.deleteFileFromAppFolder(patientLabtestReportToDelete.getFilename()
						+ "."
						+ patientLabtestReportToDelete
						.getFileExtension());
				Toast.makeText(PatientLabtestAddActivity.this,
						R.string.report_deleted_successfully,
						1000).show();
			} else if (toastMessage != null) {
				showToast(toastMessage);
			}
			pbLoading.setVisibility(View.GONE);
		}

	}

	/**
	 * This class handles the background async tasks involved in uploading the lab report information to the server
	 */
	public class UploadLabReportsRunner extends AsyncTask<String, String, String> {

		private String token;
		private WeakReference<Context> mWeakContext;
		private CallServer callServer;
		private String errorMessage;
		private ArrayList<PatientLabtestReport> uploadedReports = new ArrayList<PatientLabtestReport>();

		/**
		 * Reads the token once, when the task is created, and uses it for every upload in the
		 * batch.
		 */
		public UploadLabReportsRunner(Context context) {
			mWeakContext = new WeakReference<Context>(context);
			callServer = CallServer.getCallServerInstance(mWeakContext.get());
			token = preferenceManager
					.getStringValue("TOKEN");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			// Reports are uploaded one after another with the same patient, lab test and code
			// values, and each response is handled before the next upload starts.
			for (int i = 0; i < newPatientLabtestReports.size(); i++) {
				PatientLabtestReport patientLabtestReport = newPatientLabtestReports
						.get(i);
				result = callServer.uploadPatientLabReport(
						mAppContext, patientLabtestReport.getFilename(),
						patientLabtestReport.getLabReportName(), patientId,
						patientLabtestId, codeId, codeDescription,
						patientLabtestReport.getComment(),
						patientLabtestReport.getFileExtension(), token,
						patientLabtestReport.getFileData());

				try {
					Log.i("TAG", "UPLOAD, data = " + result);
					JSONObject jsonObject = new JSONObject(result);
					String msgToClient = jsonObject.getString("msgToClient");
					Log.d("TAG", "msgToClient = " + msgToClient);
					if (msgToClient.equals(getResources().getString(R.string.success))) {
						JSONObject replyObject = new JSONObject(jsonObject.getString("reply"));
						// The new report id from the reply is set on the report before it is
						// stored locally, so a later remove tap deletes it on the server.
						patientLabtestReport.setPatientLabtestReportId(Long.parseLong(replyObject.optString("patientLabtestReportId")));
						Gson gson = new Gson();
						String response = gson.toJson(patientLabtestReport);
						response = "[" + response + "]";
						String[] replResponse = new String[]{response};
						new PatientLabtestReport().parseJSONForAdd(replResponse);
						uploadedReports.add(patientLabtestReport);
					} else {
						// A failure does not stop the loop; errorMessage keeps the message of the
						// last failed report.
						errorMessage = errorHandler.getMessage(msgToClient);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable response is reported as a network problem.
					errorMessage = getString(R.string.no_network_available);
				}
			}
			// Only the response of the last report is returned; success is judged by errorMessage
			// instead.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs once every upload has been attempted, then closes the screen if all succeeded.
			if (errorMessage != null) {
				// Uploaded reports are dropped from the pending list so that pressing Done again
				// uploads only the failed ones.
				newPatientLabtestReports.removeAll(uploadedReports);
				showToast(errorMessage);
			} else {
				showToast(getString(R.string.lab_test_updated_successfully));
			}
			if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);
			}

			if (errorMessage == null) {
				finishActivity();
			}

		}
	}

}
