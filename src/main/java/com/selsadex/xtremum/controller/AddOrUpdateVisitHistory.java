/*
 * Runs a screen for adding a patient visit record, viewing a saved one read-only, switching that
 * record to editing, and managing its file attachments. onCreate reads the session token and two
 * encounter-type ids from the local database, builds the form, and then applies the intent extras,
 * which choose between the editable form and the read-only detail list. Saving checks the fields,
 * copies them into the shared visitHistory object and sends it through PatientVisitHistoryList
 * with this activity as the listener. The reply reaches onResponse, which inserts the record into
 * the cached list and uploads every attachment that has no server id yet. Attachments come from
 * the camera or a file chooser; they are read on a worker thread and then added to
 * patientObjectAttachment on the main thread.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.DownloadObjectAttachmentFile;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.AttachmentPopUp;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.FileManager;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.PatientVisitHistoryList;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.view.PopupDialogRight;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.TypefaceEditText;
import com.selsadex.xtremum.TypefaceTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button and for the date field, and as the API listener
 * for both the save call and the attachment delete call, so onResponse has to tell those replies
 * apart by method name.
 */
public class AddOrUpdateVisitHistory extends BaseActivity implements
		View.OnClickListener, XtrAPIRequestHandler.XtrAPIResponseListener {

	/**
	 * Sent as the method name of the delete request and compared in onResponse, so that delete
	 * replies never reach the save-result handling.
	 */
	private String METHOD_DELETE_ATTACHMENT = "deleteObjectAttachment";
	private LinearLayout lnr_topTextView,lnrEditMode,lnrAttachment;
	Button btnOPD, btnIPD;
	private Button btnSave, btnAttachmentAdd;
	TypefaceEditText txtDoctor, txtClinic, txtSpecialization, txtReason;
	TypefaceTextView txtDate, txtAttachment,txtNonEdit;
	/**
	 * isOPD picks which encounter type id gets saved, isFromSharing hides the edit link and the
	 * delete icons, and isShowEdit becomes true once the user taps edit and keeps the editable
	 * form shown from then on.
	 */
	private boolean isOPD = true, isFromSharing,isShowEdit = false;
	/**
	 * Starts as add, and an "action" extra or the edit link can change it; it decides the header
	 * text, which layout is visible, and whether the encounter id is read from the reply or kept
	 * from the extras.
	 */
	private String action = Constants.ACTION_ADD;
	private long patientId;
	/**
	 * Filled in onCreate from the codes in OPDCODE and IPDCODE; an incoming encounter type equal
	 * to IPDID selects the IPD layout, and any other value selects the OPD layout.
	 */
	private int OPDID, IPDID;
	private Context appContext;
	private DatabaseHandler dbHandler;
	private SharedPreferenceManager preferenceManager;
	private RelativeLayout rltAddView;
	private PatientVisitHistoryList patientVisitHistoryList;
	private PatientVisitHistory visitHistory;
	private ProgressBar pbLoading;
	private String token;
	/**
	 * Matched case-insensitively against the entries of the edit-title string array in getDetails;
	 * an entry that matches none of them shows an empty detail.
	 */
	private String visit_type_edit = "Visit Type",doctor_name_edit= "Doctor's Name",speciality_edit = "Speciality",
			clinic_name_edit = "Clinic Name",reason_edit ="Reason",date_edit = "Checkup Date";
	/**
	 * Filled from intent extras; these values feed the read-only rows and prefill the edit fields.
	 */
	private String doctorName = "",
			clinicName = "",
			diagnosis = "",
			checkUpDate = "",
			speciality = "",
			visitType = "",
			reason = "";
	/**
	 * Rows loaded from the local table carry an attachment id above zero, while new picks have
	 * none; addorUpdateResponse relies on that difference to choose what to upload.
	 */
	private ArrayList<ObjectAttachment> patientObjectAttachment = new ArrayList<ObjectAttachment>();
	private FileManager fileManager;
	/**
	 * Kept between launching the camera and the result, so that onActivityResult can load the
	 * captured image for request 101.
	 */
	private String mCurrentPhotoPath;
	private String OPDCODE = "OPAT",IPDCODE = "IPAT";
	private TextView txtRightHeader;
	private AttachmentPopUp attachmentPopUp;
	private String TAG;
	private int text_font_size = 19;
	Activity activityContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.add_visit_history_layout);
		appContext = getApplicationContext();
		activityContext = this;
		
		
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(appContext);
		token = preferenceManager.getStringValue("TOKEN");
		dbHandler = DatabaseHandler.getInstance(appContext);
		// The database is opened before the two code lookups below, which read from it.
		dbHandler.openDatabase();
		TAG = getClass().getName();
		// parseInt throws if a stored id is not a plain integer, so both codes must resolve to
		// numeric ids for the screen to open.
		OPDID = Integer.parseInt(dbHandler.getMlovIdByMlovCode(OPDCODE));
		IPDID = Integer.parseInt(dbHandler.getMlovIdByMlovCode(IPDCODE));
		fileManager = FileManager.getFileManagerInstance(activityContext);
		visitHistory = new PatientVisitHistory();
		// The picker fields must hold today's date before the date field can be tapped.
		initializeCurrentDate();
		// setUpUI has to run before setBundleData, because the bundle handling calls setIPDView,
		// setOPDView and setActionValue, and all of them use the views created here.
		setUpUI();
		setBundleData();
		// patientId comes from the extras, so the list is fetched only after setBundleData;
		// without a patientId extra the id stays 0.
		patientVisitHistoryList = ((CoreSystemContext) appContext).getPatientVisitHistory(appContext, patientId); 
		// Only a record whose encounter id came from the extras can have saved attachments; for a
		// new record the list stays empty.
		if(visitHistory.getEncounterId() > 0)
		patientObjectAttachment = getPatientAttachment();

		if (patientObjectAttachment != null && patientObjectAttachment.size() > 0) {
			for (ObjectAttachment patientAttachment : patientObjectAttachment) {
				generateAttachmentView(patientAttachment);
			}
			lnrAttachment.setVisibility(View.VISIBLE);
			txtAttachment.setVisibility(View.VISIBLE);
		}else {
			lnrAttachment.setVisibility(View.GONE);
			txtAttachment.setVisibility(View.GONE);
		}
		
		// A shared record hides the edit link again, even when setActionValue has just shown it.
		if (isFromSharing) {
			txtRightHeader.setVisibility(View.GONE);
			txtNonEdit.setVisibility(View.VISIBLE);
			
		}else if (isShowEdit) {
			txtNonEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the stored value for a row title, or an empty string when the title matches none of
	 * the labels.
	 */
	String getDetails(String title){
		String value = "";
		if (title.equalsIgnoreCase(visit_type_edit)) {
			value = visitType;
		}else if (title.equalsIgnoreCase(doctor_name_edit)) {
			value = doctorName;
		}else if (title.equalsIgnoreCase(speciality_edit)) {
			value = speciality;
		}else if (title.equalsIgnoreCase(clinic_name_edit)) {
			value = clinicName;
		}else if (title.equalsIgnoreCase(reason_edit)) {
			value = reason;
		}else if (title.equalsIgnoreCase(date_edit)) {
			value = checkUpDate;
		}
		return value;
	}
	/**
	 * Adds one title/value row to lnrEditMode for each entry of the string array; rows are only
	 * ever appended and never cleared.
	 */
	private void generateEditView() {
		String editTitle[] = getResources()
				.getStringArray(R.array.editVisitHitoryTitle);

		for (int i = 0; i < editTitle.length; i++) {
			View view = getLayoutInflater().inflate(
					R.layout.share_data_preview_row, null);
			CustomizableTextView txtTitle = (CustomizableTextView) view
					.findViewById(R.id.txtName);
			CustomizableTextView txtDetails = (CustomizableTextView) view
					.findViewById(R.id.txtDetail);
			txtTitle.setTextColor(getResources().getColor(R.color.Black));
			txtTitle.setText(editTitle[i]);
			txtDetails.setText(getDetails(editTitle[i]));
		
			lnrEditMode.addView(view);
		}

	}
	private void setBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			if (bundle.containsKey("action")) {
				action = bundle.getString("action");
			}
			if (bundle.containsKey("doctorName")) {
				doctorName = bundle.getString("doctorName");
			}
			if (bundle.containsKey("clinicName")) {
				clinicName = bundle.getString("clinicName");
			}
			if (bundle.containsKey("diagnosis")) {
				diagnosis = bundle.getString("diagnosis");
			}
			// Converts the date from the API format to "dd MMM yyyy", the same format the picker
			// writes and setUpSubmitValues parses back.
			if (bundle.containsKey("checkUpDate")) {
				String visitDate = DeviceUtilities.changeDateFormat(
						bundle.getString("checkUpDate"),
						Constants.API_DATE_FORMATE, "dd MMM yyyy");
						checkUpDate = visitDate;
			}
			if (bundle.containsKey("speciality")) {
				speciality = bundle.getString("speciality");
			}
			// The key is read with exactly this spelling, so senders must use it.
			if (bundle.containsKey("ecounterTypeId")) {
				visitHistory.setEncounterTypeId(bundle
						.getInt("ecounterTypeId"));

				// Besides setting the label, this reorders the fields and sets isOPD, so a saved
				// edit keeps this type unless the other button is tapped.
				if (bundle.getInt("ecounterTypeId") == IPDID) {
					visitType = getResources().getString(R.string.ipd);
					setIPDView();
				} else {
					visitType = getResources().getString(R.string.opd);
					setOPDView();
				}
			}
			if (bundle.containsKey("reason")) {
				reason = bundle.getString("reason");
			}
			if (bundle.containsKey("patientId")) {
				patientId = bundle.getLong("patientId");
			}
			if (bundle.containsKey("encounterId")) {
				visitHistory.setEncounterId(bundle.getLong("encounterId"));
			}
			if (bundle.containsKey("isFromSharing")) {
				isFromSharing = bundle.getBoolean("isFromSharing");
			}
		}
		// Both calls run after every extra has been read, because they depend on action.
		setHeader();
		setActionValue();
	}

	/**
	 * Shows the read-only rows when the action is not add and edit has not been tapped; the edit
	 * fields are still filled so that switching to edit shows them prefilled. For example, opening
	 * with action update shows the rows, and after edit is tapped isShowEdit is true, so the else
	 * branch shows the form.
	 */
	private void setActionValue() {
		if (!action.equalsIgnoreCase(Constants.ACTION_ADD) && !isShowEdit) {
			txtClinic.setText(clinicName);
			txtDoctor.setText(doctorName);
			txtReason.setText(reason);
			txtSpecialization.setText(speciality);
			txtDate.setText(checkUpDate);
			generateEditView();
			lnrEditMode.setVisibility(View.VISIBLE);
			rltAddView.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			txtRightHeader.setVisibility(View.VISIBLE);
		} else {
			lnrEditMode.setVisibility(View.GONE);
			rltAddView.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
			txtRightHeader.setVisibility(View.GONE);
		}
	}

	private void setHeader() {
		TextView txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		if (action.equalsIgnoreCase(Constants.ACTION_ADD)) {
			txtHeaderTitle.setText(getResources().getString(R.string.newVisitHistory));
		}else {
			txtHeaderTitle.setText(getResources().getString(R.string.Details));
		}
	}
	/**
	 * The 50 top margin and the padding in createEditText are raw pixels, not dp.
	 */
	ViewGroup.LayoutParams getParamValue() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 50, 0, 0);
		return (params);
	}

	/**
	 * The passed field is replaced at once, so each call returns a new, separate view that differs
	 * from the others only in its hint.
	 */
	TypefaceEditText createEditText(TypefaceEditText txtEditText, String message) {
		txtEditText = new TypefaceEditText(this, null);
		txtEditText.setLayoutParams(getParamValue());
		txtEditText.setHint(message);
		txtEditText.setPadding(0, 0, 0, 30);
		txtEditText.setBackgroundResource(R.drawable.border_e2e2e2_bottom);
		txtEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		txtEditText.setEms(10);
		return (txtEditText);

	}

	/**
	 * The doctor, clinic and speciality fields are built in code rather than taken from the
	 * layout, so setOPDView and setIPDView can reorder them inside lnr_topTextView.
	 */
	private void setUpUI() {
		txtRightHeader = (TypefaceTextView) findViewById(R.id.txtRightHeader);
		txtRightHeader.setText(getResources().getString(R.string.edit));
		txtRightHeader.setTextColor(getResources().getColor(R.color.pc_green_83BF1D));
		txtRightHeader.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edit), null, null, null);
		txtRightHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,text_font_size);
		rltAddView = (RelativeLayout) findViewById(R.id.rltAddLayout);
		lnrEditMode = (LinearLayout) findViewById(R.id.lnrEditMode);
		lnrAttachment = (LinearLayout) findViewById(R.id.lnrAttachment);
		btnAttachmentAdd = (Button)findViewById(R.id.btnAttachment);
		txtDoctor = createEditText(txtDoctor,
				getResources().getString(R.string.doctorName));
		txtClinic = createEditText(txtDoctor,
				getResources().getString(R.string.clinicName));
		txtSpecialization = createEditText(txtDoctor, getResources().getString(
				R.string.speciality));
		txtDate = (TypefaceTextView) findViewById(R.id.txt_date);
		txtReason = (TypefaceEditText) findViewById(R.id.edt_reason);
		txtAttachment = (TypefaceTextView) findViewById(R.id.txtAttachment);
		lnr_topTextView = (LinearLayout) findViewById(R.id.lnr_topTextViews);
		btnOPD = (Button) findViewById(R.id.btn_OPD);
		btnIPD = (Button) findViewById(R.id.btn_IPD);
		btnSave = (Button) findViewById(R.id.btn_submit);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		// OPD order is the default; setBundleData may switch it afterwards.
		setOPDView();
		
		txtNonEdit = (TypefaceTextView)findViewById(R.id.txtNonEdit);
		
		btnIPD.setOnClickListener(this);
		btnOPD.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnAttachmentAdd.setOnClickListener(this);
		txtDate.setOnClickListener(this);
		txtRightHeader.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_OPD:
			setOPDView();
			break;

		case R.id.btn_IPD:
			setIPDView();
			break;

		case R.id.btn_submit:
			performAddOrUpdateAction();
			break;

		case R.id.btnAttachment:
			showPopupWindow();
			break;
		
		// The picker opens on the date set in initializeCurrentDate, because onDateSet never
		// updates the selected fields.
		case R.id.txt_date: {
			DatePickerDialog _date = new DatePickerDialog(this,
					mDateSetListener, selectedYear, selectedMonth, selectedDay);
			_date.show();
			break;
		}

		// Switches to update mode and runs setActionValue again, which now shows the form because
		// isShowEdit is true; the header title is left as it was.
		case R.id.txtRightHeader:
			isShowEdit = true;
			action = Constants.ACTION_UPDATE;
			setActionValue();
			break;

		default:
			break;
		}

	}

	/**
	 * The progress bar stays visible until onResponse or onError handles the reply.
	 */
	private void performAddOrUpdateAction() {
		if (isDataValid()) {
			setUpSubmitValues();
			pbLoading.setVisibility(View.VISIBLE);

			new PatientVisitHistoryList(appContext).addOrUpdateVisiHistory(visitHistory,
					action, patientId, this);

		}
	}

	/**
	 * Only non-blank fields are copied, so a blank field leaves the matching visitHistory property
	 * as it was.
	 */
	private void setUpSubmitValues() {

		if (txtClinic.getText().toString().trim().length() > 0) {
			visitHistory.setAccountName(txtClinic.getText().toString());
		}
		if (txtDoctor.getText().toString().trim().length() > 0) {
			visitHistory.setDoctorName(txtDoctor.getText().toString());
		}
		if (txtSpecialization.getText().toString().trim().length() > 0) {
			visitHistory.setSpecialization(txtSpecialization.getText()
					.toString());
		}
		if (txtReason.getText().toString().trim().length() > 0) {
			visitHistory.setChiefComplaint(txtReason.getText().toString());
		}
		if (txtDate.getText().toString().trim().length() > 0) {

			// Parses the displayed "dd MMM yyyy" text back into the API date format.
			String visitDate = DeviceUtilities.changeDateFormat(txtDate
					.getText().toString(), "dd MMM yyyy",
					Constants.API_DATE_FORMATE);

			visitHistory.setOnDate(visitDate);
		}

		// isOPD reflects whichever of the extra, the OPD button or the IPD button was applied
		// last.
		if (isOPD) {
			visitHistory.setEncounterTypeId(OPDID);
		} else {
			visitHistory.setEncounterTypeId(IPDID);
		}

	}

	/**
	 * Calendar months are zero-based, which matches what DatePickerDialog expects.
	 */
	private void initializeCurrentDate() {

		final Calendar today = Calendar.getInstance();
		selectedYear = today.get(Calendar.YEAR);
		selectedMonth = today.get(Calendar.MONTH);
		selectedDay = today.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Valid only when at least one of the four text fields is non-blank and a date is set. For
	 * example, a reason with a date passes, while all four fields blank fails with the first toast
	 * even if a date is set.
	 */
	boolean isDataValid() {
		boolean isValid = false;

		if (txtDoctor.getText().toString().trim().length() <= 0
				&& txtClinic.getText().toString().trim().length() <= 0
				&& txtSpecialization.getText().toString().trim().length() <= 0
				&& txtReason.getText().toString().trim().length() <= 0) {
			DeviceUtilities
					.showToastWithMessage(
							getApplicationContext(),
							getString(R.string._fill_at_least_one_field_to_add_visit_history));

		} else if (txtDate.getText().toString().trim().length() <= 0) {
			DeviceUtilities.showToastWithMessage(getApplicationContext(),
					getString(R.string.please_set_proper_date));

		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * setIPDView shows the same three fields in a different order; the chosen button is filled
	 * green and the other is outlined.
	 */
	private void setOPDView() {
		isOPD = true;
		lnr_topTextView.removeAllViews();
		lnr_topTextView.addView(txtDoctor);
		lnr_topTextView.addView(txtSpecialization);
		lnr_topTextView.addView(txtClinic);
		btnOPD.setBackgroundColor(getResources().getColor(R.color.txt_green));
		btnOPD.setTextColor(getResources().getColor(R.color.White));
		btnIPD.setBackgroundResource(R.drawable.border_green);
		btnIPD.setTextColor(getResources().getColor(R.color.txt_green));
	}

	private void setIPDView() {
		isOPD = false;
		lnr_topTextView.removeAllViews();
		lnr_topTextView.addView(txtClinic);
		lnr_topTextView.addView(txtDoctor);
		lnr_topTextView.addView(txtSpecialization);
		btnIPD.setBackgroundColor(getResources().getColor(R.color.txt_green));
		btnIPD.setTextColor(getResources().getColor(R.color.White));
		btnOPD.setBackgroundResource(R.drawable.border_green);
		btnOPD.setTextColor(getResources().getColor(R.color.txt_green));
	}

	/**
	 * The initial values of 1 are replaced by initializeCurrentDate in onCreate before the picker
	 * can open.
	 */
	int selectedMonth = 1, selectedDay = 1, selectedYear = 1;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			final Calendar today = Calendar.getInstance();
			// The field is cleared first, so a rejected pick leaves it empty and isDataValid then
			// refuses to save.
			txtDate.setText("");
			boolean isDateValid = true;

			int cyear = today.get(Calendar.YEAR);
			int cmonth = today.get(Calendar.MONTH);
			int cday = today.get(Calendar.DAY_OF_MONTH);

			// Compares year, then month, then day against today; a future date is rejected and
			// today is allowed. For example, with today at day 10 of month index 4, picking day 11
			// of that month sets isDateValid to false.
			if (year > cyear) {
				isDateValid = false;
			} else if (year == cyear) {
				if (monthOfYear > cmonth) {
					isDateValid = false;
				} else if (monthOfYear == cmonth) {
					if (dayOfMonth > cday) {
						isDateValid = false;
					}
				}
			}

			if (!isDateValid) {
				Toast.makeText(appContext, R.string.please_select_valid_date,
						Toast.LENGTH_SHORT).show();
			} else {
				// monthOfYear is zero-based, hence the +1; the text is built in "dd /MM /yyyy" and
				// then reformatted for display.
				String visitDate = DeviceUtilities.changeDateFormat(
						String.valueOf(dayOfMonth) + " /"
								+ String.valueOf(monthOfYear + 1) + " /"
								+ String.valueOf(year), "dd /MM /yyyy",
						"dd MMM yyyy");
				txtDate.setText(visitDate);
			}
		}
	};

	@Override
	public void onResponse(String response, String methodName) {
		// Delete replies are ignored here; every other reply is treated as the save result.
		if (!methodName.equalsIgnoreCase(METHOD_DELETE_ATTACHMENT)) {
			addorUpdateResponse(response);
		}
	}

	/**
	 * Public and takes a View so that it can act as a click handler; it closes the screen the same
	 * way the back key does.
	 */
	public void BackPress(View v) {
		performBackPresssed();
	}

	@Override
	public void onError(VolleyError err) {
		// Runs for any failed request, including attachment deletes, and shows the message that
		// XtrErrorHelper maps from the error.
		pbLoading.setVisibility(View.GONE);

		String msg = err.getMessage();

		DeviceUtilities.showToastWithMessage(appContext,
				XtrErrorHelper.getMessage(msg));

	}

	private void showPopupWindow() {

		// The popup is anchored at the attachment button's position on screen.
		int[] location = new int[2];
		// Get the attachment button's location on screen
		btnAttachmentAdd.getLocationOnScreen(location);

		// The popup is positioned using this location
		Point p = new Point();
		p.x = location[0];
		p.y = location[1];
		String labelArray[] = { getString(R.string.photo),
				getString(R.string.file_browser) };
		int iconArray[] = { R.drawable.popupwindow_ic_photo,
				R.drawable.popupwindow_ic_file };

		if (p != null) {
			final PopupDialogRight dialog = new PopupDialogRight();
			dialog.showPopup(activityContext, p, labelArray, iconArray,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							dialog.dissmiss();
							// Item 0 launches the camera, and any other item opens the file
							// chooser.
							if (arg2 == 0) {
								mCurrentPhotoPath = DeviceUtilities
										.launchNativeCamera(activityContext);

							} else {

								DeviceUtilities
										.launchFileChooser(activityContext);
							}
						}
					});

		}

	}

	private void addorUpdateResponse(String response) {
		try {
			boolean isUploadattachment = false;
			
			JSONObject jsonObject = new JSONObject(response);
			long encounterID= 0;
			// An add reply carries the new encounter id, while an update keeps the id taken from
			// the extras.
			if (action.equalsIgnoreCase(Constants.ACTION_ADD)) {
				encounterID = jsonObject.optLong("encounterId");
			}else {
				encounterID = visitHistory.getEncounterId();
			}
			// A reply without a positive id leaves the screen unchanged.
			if (encounterID > 0) {
				visitHistory.setEncounterId(encounterID);
				ArrayList<PatientVisitHistory> patientVisitHistorylst = new ArrayList<PatientVisitHistory>();
				patientVisitHistorylst.add(visitHistory);

				/* Uploading new attachments to the backend */
				if (patientObjectAttachment != null
						&& patientObjectAttachment.size() > 0) {
					ArrayList<ObjectAttachment> uploadAttachment = new ArrayList<ObjectAttachment>();
					for (int i = 0; i < (patientObjectAttachment.size()); i++) {
						// Only attachments without a server id are tagged with the encounter id
						// and queued for upload.
						if (patientObjectAttachment.get(i).getAttachmentId() <= 0) {
							patientObjectAttachment.get(i).setEncounterId(
									encounterID);
							uploadAttachment.add(patientObjectAttachment.get(i));
							isUploadattachment = true;
						}
					}
					if (isUploadattachment) {
						// When an upload starts, the block below that shows the toast and closes
						// the screen is skipped.
						new UploadAttachment(action, activityContext,
								uploadAttachment, token, patientId,
								pbLoading).execute();
					}

				}
				// The record is serialized with Gson and wrapped as a one-element JSON array
				// string, so that it can pass through parseJSONForAdd before it is inserted.
				Gson gson = new Gson();
				String jsonResponse = gson.toJson(visitHistory);
				jsonResponse = "[" + jsonResponse + "]";
				String replResponse[] = new String[] { jsonResponse };
				visitHistory.parseJSONForAdd(replResponse);

				// The record is inserted at index 0 of the cached list fetched in onCreate.
				patientVisitHistoryList.addVisiHistory(visitHistory, 0);
				if (pbLoading != null && !isUploadattachment) {
					if (action.equals(Constants.ACTION_ADD)) {
						DeviceUtilities.showToastWithMessage(appContext,
								getString(R.string.record_added_successfully));
					}else {
						DeviceUtilities.showToastWithMessage(appContext,
								getString(R.string.record_updated_successfully));
					}
					pbLoading.setVisibility(View.GONE);
					setResult(Constants.RESULT_OK);
					performBackPresssed();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			pbLoading.setVisibility(View.GONE);
			DeviceUtilities.showToastWithMessage(appContext,
					XtrErrorHelper.getMessage(e.getMessage()));
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// The progress bar appears for every result and is hidden right away when the result is
		// not OK.
		pbLoading.setVisibility(View.VISIBLE);
		// The handler is created here on the main thread, so the runnables posted from the worker
		// thread update the views on the main thread.
		final Handler mHandler = new Handler();

		/**
		 * Working on a background thread to process bitmap as it can take
		 * little time.
		 * */
		if (resultCode == Activity.RESULT_OK) {
			// Decoding the image and reading the file bytes run on a worker thread; only
			// setAttachedFile runs back on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {

					// 101: camera capture
					if (requestCode == 101) {
						Bitmap mImageBitmap = DeviceUtilities
								.getBigPic(mCurrentPhotoPath);

						final byte[] byteArray = DeviceUtilities
								.convertBitmapToByteArray(mImageBitmap);
						if (byteArray.length > 0 && byteArray != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {

									final String fileName = fileManager
											.getFileNameFromPath(mCurrentPhotoPath);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											setAttachedFile(byteArray, "png",
													fileName, mCurrentPhotoPath);

										}
									});
								}
							});
						}
					// 104: file chooser
					} else if (requestCode == 104) {
						Uri uri = data.getData();
						String path;
						// The URI string is checked for "content" anywhere in it; such URIs are
						// resolved to a path through FileManager, and any others use the URI's own
						// path.
						if (uri.toString().contains("content")) {
							path = fileManager.getPath(appContext, uri);
						} else {
							path = uri.getPath();
						}
						final String filePath = path;
						final String ext = fileManager.getFileExtension(path);
						// The bytes are read from the URI itself, while the resolved path only
						// supplies the name, the extension and the stored file path.
						final byte[] fileData = fileManager.getFileBytes(uri);
						final String fileName = fileManager
								.getFileNameFromPath(path);
						/* Add the file bytes in the list */
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setAttachedFile(fileData, ext, fileName,
										filePath);

							}
						});
					}
				}
			}).start();
		}else {
			pbLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run on the main thread because it changes views. The new attachment has no id, so it is
	 * uploaded on the next save, and a copy named fileName.ext is written to the app folder so
	 * that showFile can find it later.
	 */
	public void setAttachedFile(byte[] fileData, String ext, String fileName,
			String filePath) {
		pbLoading.setVisibility(View.GONE);
		ObjectAttachment patientAttachment = new ObjectAttachment();
		patientAttachment.setFileData(fileData);
		patientAttachment.setFilename(fileName);
		patientAttachment.setFileExtension(ext);
		patientAttachment.setFilePath(filePath);
		patientObjectAttachment.add(patientAttachment);
		generateAttachmentView(patientAttachment);
		lnrAttachment.setVisibility(View.VISIBLE);
		txtAttachment.setVisibility(View.VISIBLE);
		fileManager.addFileInAppFolder(fileName + "." + ext, fileData);
	}

	/* Create the dynamic Attachment view */
	private void generateAttachmentView(
			final ObjectAttachment patientAttachment) {
		final View view = getLayoutInflater().inflate(
				R.layout.popup_right_row_attachment, null);
		final TextView txtTitle = (TextView) view.findViewById(R.id.label);
		ImageView imgDelete = (ImageView) view.findViewById(R.id.deleteIcon);
		txtTitle.setText(patientAttachment.getFilename());
		// A shared record shows its attachments without delete icons.
		if (isFromSharing) {
			imgDelete.setVisibility(View.GONE);
		}else {
			imgDelete.setVisibility(View.VISIBLE);
		}
		imgDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The row is removed from the layout and the list first, so an unsaved attachment
				// is simply dropped and never uploaded.
				lnrAttachment.removeView(view);
				patientObjectAttachment.remove(patientAttachment);

				/*
				 * Delete the attachment from the database and the server if it
				 * has already been saved
				 */
				if (patientAttachment.getAttachmentId() > 0) {
					// A saved attachment is also removed from the local table by its id and then
					// deleted on the server.
					ObjectAttachment delObj = new ObjectAttachment();
					delObj.deleteByRow(" objectAttachmentId="+patientAttachment.getAttachmentId());
					deleteAttachment(patientAttachment.getAttachmentId());
				}

				/* When attachment list is empty hide the attachment view */
				if (patientObjectAttachment == null
						|| patientObjectAttachment.size() <= 0) {
					lnrAttachment.setVisibility(View.GONE);
					txtAttachment.setVisibility(View.GONE);
				}
			}
		});

		txtTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds the same name.ext that setAttachedFile writes to the app folder.
				String fileNameWithExtension = patientAttachment.getFilename()
						+ "." + patientAttachment.getFileExtension();
				/*
				 * 1)If file is present show the file onclick of the attachment
				 * 2)If resources are not present then download the file from
				 * server
				 */
				boolean fileExist = fileManager.showFile(fileNameWithExtension);
				// If the file is not in the app folder, it is downloaded from the stored file path
				// under that same name.
				if (!fileExist) {
					new DownloadObjectAttachmentFile(pbLoading, activityContext)
							.execute(String.valueOf(patientAttachment.getFilePath())
									, fileNameWithExtension);
				}
			}
		});

		lnrAttachment.addView(view);
	}

	private ArrayList<ObjectAttachment> getPatientAttachment() {
		// Selects the local rows of this encounter that are not marked deleted.
		String query = " where encounterId= " + visitHistory.getEncounterId() + " and isDeleted = 0";
		ObjectAttachment objectAttachment;
		ArrayList<ObjectAttachment> objectAttachmentList = new ArrayList<ObjectAttachment>();
		// get the attachments of this encounter
		List<Object> objList = new ObjectAttachment().getAll(query, false);
		for (Object objectType : objList) {

			// getAll returns plain Objects, so each one is cast back to ObjectAttachment.
			objectAttachment = ObjectAttachment.class.cast(objectType);
			objectAttachmentList.add(objectAttachment);
		}

		return objectAttachmentList;
	}

	@Override
	public void onBackPressed() {
		performBackPresssed();
	}

	/**
	 * Used by the back key, by the header back handler and after a successful save; the exit
	 * animation mirrors the slide-in from onCreate.
	 */
	void performBackPresssed() {
		this.finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	/*
	 * Calling the API to delete the attachment on the server
	 */
	private void deleteAttachment(long attanchId) {

		// A JSON error here is only printed, and the request is still sent with whatever fields
		// were set.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("objectAttachmentId", attanchId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The POST reply comes back to onResponse, which ignores it because of the method name,
		// while a failure still reaches onError.
		XtrAPIRequestHandler.createRequest(appContext, jsonObject,
				Request.Method.POST, METHOD_DELETE_ATTACHMENT,
				Constants.SERVLET_DOCUMENT_WRITE, TAG, true, Request.Priority.IMMEDIATE,
				this);

	}
}
