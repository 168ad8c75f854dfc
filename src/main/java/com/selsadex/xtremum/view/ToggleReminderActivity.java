/*
 * Shows the reminder-enabled records of one kind (medications, lab tests, appointments or imaging)
 * as a list of toggles, and saves the ones the user changed when the screen is left. onCreate
 * reads the kind and ids from the intent, setupUI binds the views, and getDataListToDisplayByType
 * loads the matching rows into dataList, which DataAdapter renders. Each toggle flip updates the
 * item in place through changeReminderState and tracks it in changedReminderDataList. backPressed
 * serializes those items to JSON, hands them to the model's parseJSONForAdd, clears the cached
 * lists on the application context and finishes.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.helpshift.Log;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.List;

public class ToggleReminderActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Selects which model class the screen loads, casts and saves; every switch below has one
	 * branch per constant, and the intent passes the constant's name as a string.
	 */
	public enum DATA_TYPE {
		MEDICATIONS, LABTEST, APPOINTMENTS, IMAGES;
	};

	/**
	 * personId filters appointments, while patientId filters the other three kinds; the same ids
	 * key the cached lists cleared on exit.
	 */
	private long personId, patientId;
	private TextView txtHeaderTitle, txtHeaderTitleCenter;
	private Context mAppContext;
	private ListView lstData;
	private ProgressBar pbLoading;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	/**
	 * Rows currently shown; its runtime element type is the model class for dataToDisplay, which
	 * getView and changeReminderState rely on when casting.
	 */
	private ArrayList<? extends Object> dataList;
	/**
	 * Items flipped an odd number of times since loading; each recorded flip toggles an item's
	 * membership, so only net changes are saved.
	 */
	private ArrayList<Object> changedReminderDataList;
	private DATA_TYPE dataToDisplay;
	private DataAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toggle_reminder);
		DeviceUtilities.hideStatusBar(this);
		mAppContext = getApplicationContext();
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		this.preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);

		dataList = new ArrayList<Object>();
		changedReminderDataList = new ArrayList<Object>();
		mAdapter = new DataAdapter(this);
		// setupUI and the list query both read dataToDisplay, so the extras are read before them;
		// valueOf throws IllegalArgumentException unless dataTypeToDisplay is the exact name of a
		// DATA_TYPE constant, and without extras dataToDisplay stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String dataTypeToDisplay = bundle.getString("dataTypeToDisplay");
			dataToDisplay = DATA_TYPE.valueOf(dataTypeToDisplay);
			patientId = bundle.getLong("patientId");
			personId = bundle.getLong("personId");
		}
		this.setupUI();

		getDataListToDisplayByType(true);

	}

	/**
	 * Builds a where clause from the relevant id plus isReminderEnabled = 1, so only records that
	 * already have reminders enabled are listed. It then casts each returned Object to the
	 * concrete model class to form a typed list that replaces dataList. Afterwards the adapter is
	 * reattached, and either the list or the txtNoData view is shown, depending on whether any
	 * rows came back.
	 */
	private void getDataListToDisplayByType(boolean fetchData) {
		switch (dataToDisplay) {
		case MEDICATIONS:
			String queryMedication = "where patientId = " + patientId
					+ " and isReminderEnabled= 1";
			ArrayList<PatientMedication> medications = new ArrayList<PatientMedication>();

			List<Object> objListMedication = new PatientMedication()
					.getAll(queryMedication, false);
			for (Object reminderType : objListMedication) {
				PatientMedication medication = PatientMedication.class
						.cast(reminderType);
				medications.add(medication);
			}

			dataList = medications;
			break;
		case LABTEST:
			String queryLabtest = "where patientId = " + patientId
					+ " and isReminderEnabled = 1";

			ArrayList<PatientLabtest> labtests = new ArrayList<PatientLabtest>();

			List<Object> objListLabtest = new PatientLabtest().getAll(
					queryLabtest, false);
			for (Object reminderType : objListLabtest) {
				PatientLabtest labtest = PatientLabtest.class
						.cast(reminderType);
				labtests.add(labtest);
			}

			dataList = labtests;
			break;
		case APPOINTMENTS:
			String queryAppointment = "where personId = " + personId
					+ " and isReminderEnabled= 1";
			ArrayList<PatientAppointment> appointments = new ArrayList<PatientAppointment>();
			List<Object> objListAppointment = new PatientAppointment().getAll(
					queryAppointment, false);
			for (Object reminderType : objListAppointment) {
				PatientAppointment appointment = PatientAppointment.class
						.cast(reminderType);
				appointments.add(appointment);
			}

			dataList = appointments;
			break;
		case IMAGES:

			String queryImages = "where patientId = " + patientId
					+ " and isReminderEnabled =1";
			ArrayList<PatientImaging> images = new ArrayList<PatientImaging>();
			List<Object> objListImage = new PatientImaging().getAll(
					queryImages, false);
			for (Object reminderType : objListImage) {
				PatientImaging image = PatientImaging.class.cast(reminderType);
				images.add(image);
			}

			dataList = images;
			break;
		}
		// Setting the adapter again makes the ListView query getCount again and rebuild its rows
		// from the new dataList.
		lstData.setAdapter(mAdapter);

		if (dataList != null && dataList.size() > 0) {
			lstData.setVisibility(View.VISIBLE);
			findViewById(R.id.txtNoData).setVisibility(View.GONE);
		} else {
			lstData.setVisibility(View.GONE);
			findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setupUI() {
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitleCenter = (TextView) findViewById(R.id.txtHeaderTitleCenter);
		lstData = (ListView) findViewById(R.id.lstData);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		txtHeaderTitleCenter.setVisibility(View.VISIBLE);
		txtHeaderTitleCenter.setText(DeviceUtilities.toCamelCase(dataToDisplay
				.toString()));
		txtHeaderTitle.setVisibility(View.GONE);
	}

	/**
	 * Renders dataList as one name label and one ToggleButton per row, reusing row views through
	 * the ViewHolder stored in each view's tag.
	 */
	public class DataAdapter extends BaseAdapter {

		private LayoutInflater inflater = (LayoutInflater) mAppContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public DataAdapter(Activity mActivityContext) {
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int pos) {
			return dataList.get(pos);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_reminder_toggle,
						null);

				viewHolder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				viewHolder.tbReminders = (ToggleButton) convertView
						.findViewById(R.id.tbReminders);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// dataList holds only the class matching dataToDisplay, so the cast in each branch
			// below matches the loaded rows; the label getter differs per kind, for example
			// getBrandName for medications and getDoctorName for appointments.
			final Object dataItem = getItem(pos);
			String label = "";
			long itemId = 0;
			boolean canDisplayReminder = false;
			switch (dataToDisplay) {
			case MEDICATIONS:
				label = ((PatientMedication) dataItem).getBrandName();
				canDisplayReminder = ((PatientMedication) dataItem)
						.isCanDisplayReminder();
				itemId = ((PatientMedication) dataItem)
						.getPatientMedicationId();
				break;
			case LABTEST:
				label = ((PatientLabtest) dataItem).getDescription();
				canDisplayReminder = ((PatientLabtest) dataItem)
						.isCanDisplayReminder();
				itemId = ((PatientLabtest) dataItem).getPatientLabtestId();
				break;
			case APPOINTMENTS:
				label = ((PatientAppointment) dataItem).getDoctorName();
				canDisplayReminder = ((PatientAppointment) dataItem)
						.isCanDisplayReminder();
				itemId = ((PatientAppointment) dataItem).getAppointmentId();

				break;
			case IMAGES:
				label = ((PatientImaging) dataItem).getDescription();
				canDisplayReminder = ((PatientImaging) dataItem)
						.isCanDisplayReminder();
				itemId = ((PatientImaging) dataItem).getPatientRadiologyId();

				break;
			default:
				break;
			}

			// The item's state, taken when the row is bound and updated on each recorded flip. The
			// listener compares against it, so re-applying the same value records no change.
			final boolean[] oldReminderEnableState = { canDisplayReminder };
			viewHolder.txtName.setText(label);

			// The listener is replaced before setChecked. On a recycled row, setting the new
			// item's state therefore cannot fire the previous item's listener and flip that other
			// item.
			viewHolder.tbReminders
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Worked case: an item loads enabled and the user turns it off, so the
							// item is set to false and added to the changed list. Turning it back
							// on sets it to true and removes it, which leaves nothing to save for
							// that item.
							if (oldReminderEnableState[0] != isChecked) {
								oldReminderEnableState[0] = isChecked;
								Log.i("TAG", "REMINDER Is label checked = "
										+ isChecked);
								changeReminderState(dataItem, isChecked);
								if (!changedReminderDataList.contains(dataItem))
									changedReminderDataList.add(dataItem);
								else
									changedReminderDataList.remove(dataItem);
							}

						}
					});

			viewHolder.tbReminders.setChecked(canDisplayReminder);

			return convertView;
		}

		private class ViewHolder {
			private TextView txtName;
			private ToggleButton tbReminders;
		}
	}

	/*
	 * Methods to perform operations
	 */

	public void BackPress(View v) {
		// Public handler taking a View, in the form used by an android:onClick layout attribute;
		// it runs the same save-and-close path as the system back key.
		backPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backPressed();
	}

	/**
	 * Writes the toggle value onto the model object itself. That is the same instance held in
	 * dataList and changedReminderDataList, so the later JSON serialization picks up the new
	 * value.
	 */
	private void changeReminderState(Object dataItem, boolean enableReminder) {
		switch (dataToDisplay) {
		case MEDICATIONS:
			((PatientMedication) dataItem).setCanDisplayReminder(enableReminder);
			break;
		case LABTEST:
			((PatientLabtest) dataItem).setCanDisplayReminder(enableReminder);
			break;
		case APPOINTMENTS:
			((PatientAppointment) dataItem).setCanDisplayReminder(enableReminder);

			break;
		case IMAGES:
			((PatientImaging) dataItem).setCanDisplayReminder(enableReminder);

			break;
		default:
			break;
		}

	}

	/**
	 * Gson serializes each changed item, and the result is wrapped in brackets, giving a
	 * one-element JSON array string per item. For two changed medications, replyResponse holds two
	 * such strings; with no changes, an empty array is still passed to parseJSONForAdd.
	 */
	private void backPressed() {
		String[] replyResponse = new String[changedReminderDataList.size()];
		switch (dataToDisplay) {
		case MEDICATIONS:
			ArrayList<PatientMedication> medicationList = new ArrayList<PatientMedication>();

			for (int i = 0; i < changedReminderDataList.size(); i++) {
				medicationList.add((PatientMedication) changedReminderDataList
						.get(i));
				Gson gson = new Gson();
				String jsonResponse = gson
						.toJson((PatientMedication) changedReminderDataList
								.get(i));
				jsonResponse = "[" + jsonResponse + "]";
				replyResponse[i] = jsonResponse;
			}

			// UPdate database
			new PatientMedication().parseJSONForAdd(replyResponse);
			break;
		case LABTEST:
			ArrayList<PatientLabtest> labtestList = new ArrayList<PatientLabtest>();

			for (int i = 0; i < changedReminderDataList.size(); i++) {
				labtestList.add((PatientLabtest) changedReminderDataList.get(i));

				Gson gson = new Gson();
				String jsonResponse = gson
						.toJson((PatientLabtest) changedReminderDataList.get(i));
				jsonResponse = "[" + jsonResponse + "]";
				replyResponse[i] = jsonResponse;
			}

			// UPdate database
			new PatientLabtest().parseJSONForAdd(replyResponse);
			break;
		case APPOINTMENTS:
			ArrayList<PatientAppointment> appointmentList = new ArrayList<PatientAppointment>();

			for (int i = 0; i < changedReminderDataList.size(); i++) {
				appointmentList.add((PatientAppointment) changedReminderDataList
						.get(i));

				Gson gson = new Gson();
				String jsonResponse = gson
						.toJson((PatientAppointment) changedReminderDataList
								.get(i));
				jsonResponse = "[" + jsonResponse + "]";
				replyResponse[i] = jsonResponse;
			}

			// UPdate database
			new PatientAppointment().parseJSONForAdd(replyResponse);
			break;
		case IMAGES:
			ArrayList<PatientImaging> imagingList = new ArrayList<PatientImaging>();

			for (int i = 0; i < changedReminderDataList.size(); i++) {
				imagingList.add((PatientImaging) changedReminderDataList.get(i));

				Gson gson = new Gson();
				String jsonResponse = gson
						.toJson((PatientImaging) changedReminderDataList.get(i));
				jsonResponse = "[" + jsonResponse + "]";
				replyResponse[i] = jsonResponse;
			}

			// UPdate database
			new PatientImaging().parseJSONForAdd(replyResponse);
			break;
		default:
			break;
		}

		// Remove list data references of fresh data.
		((CoreSystemContext) mAppContext).setPatientMedicationList(patientId,
				null);
		((CoreSystemContext) mAppContext)
				.setPatientAppointmentList(personId, null);
		((CoreSystemContext) mAppContext).setPatientImagingList(patientId,
				null);
		((CoreSystemContext) mAppContext).setPatientLabtestList(patientId, null);

		// overridePendingTransition is called right after finish, as the platform requires for it
		// to affect this exit, giving the slide-out-to-the-right animation.
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	/**
	 * Posts to the UI thread so it can be called from a background thread. It hides the progress
	 * bar and, only when the new list is non-empty, reloads through getDataListToDisplayByType
	 * rather than using the passed list's items.
	 */
	private void refreshList(
			final ArrayList<? extends Object> newLoadedList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pbLoading != null)
					pbLoading.setVisibility(View.GONE);
				if (newLoadedList.size() > 0) {
					getDataListToDisplayByType(false);
				}

			}
		});

	}
}
