package com.selsadex.xtremum.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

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

/*
 * This activity is responsible for the functionality of "Reminder Settings" screen
 * On this screen we provide user facility to setup their reminder setting related to the Medication,
 * Lab Test, Appointment and Imaging System. using this screen user will able to
 * enable/disable reminder for all four system data.
 */
public class ReminderSettingsActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView txtHeaderTitle,txtHeaderTitleCenter,
					 txtMedicationReminderSetting,txtLabReminderSetting,
					 txtAppointmentReminderSetting,txtImagingReminderSetting,
					 txtTurnOffReminder;
	private DatabaseHandler dbHandler;
	private ToggleButton tbReminders;
	private SharedPreferenceManager preferenceManager;
	private Context mAppContext;
	private boolean previousReminderEnableState;
	private long patientId;
	private long personId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_settings);
		DeviceUtilities.hideStatusBar(this);
		mAppContext = getApplicationContext();
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase(); // first we open the database
		
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		
		Bundle receivedBundle = getIntent().getExtras();		
		if (receivedBundle != null) {
			// Without extras both ids stay 0, and every count, update and cache reset below then
			// uses id 0.
			this.patientId = receivedBundle.getLong("patientId");
			this.personId = receivedBundle.getLong("personId");
		}
		setupUI(); // to initialize UI Components
	}

	/*
	 * When user comes to this Screen, we count the reminder records that can be displayed
	 * and have the reminder enabled.
	 * if we find greater than 0 records than toggle button is set to "ON" state other wise it is set
	 * to "OFF" position, and the shared preference is updated to match
	 */
	@Override	
	protected void onResume() {
		super.onResume();
		// The preference and previousReminderEnableState are updated before setChecked because
		// setChecked fires the change listener. With both already matching the new state, the
		// listener sees no change and no bulk update runs. Reversing this order would rewrite
		// every reminder record on each resume.
		if(getAllReminderCanDisplayEnabledCount(patientId, personId) > 0){
			preferenceManager.setBooleanValue("ENABLE_ALL_REMINDER", true); // set that we enabled the reminder functionality
			previousReminderEnableState = true;
			tbReminders.setChecked(true);
		} else {
			preferenceManager.setBooleanValue("ENABLE_ALL_REMINDER", false); // set that we disabled the reminder functionality
			previousReminderEnableState = false;
			tbReminders.setChecked(false);
		}
		preferenceManager.commitChanges();
		changeToggleText(tbReminders.isChecked());		
	}
	
	/*
	 * @InputData 	: long patientId, long personId
	 * @ActionPerformed : It will give number of medication,lab test, imaging , appointment records
	 * 					  which is having reminder enable
	 * @OutputData	: int
	 * @ActionName	: getAllReminderCanDisplayEnabledCount
	 */
	private int getAllReminderCanDisplayEnabledCount(long patientId,long personId) {
		// Medications, lab tests and imaging are selected by patientId, appointments by personId.
		// Only rows that can be displayed, have the reminder enabled and are not deleted are
		// counted. One such row in any of the four tables is enough to show the toggle as on.
		String wherePatientIdString = "where patientId = "+this.patientId+" and canDisplayReminder = 1 and isReminderEnabled = 1 and isDeleted = 0";
				
		String wherePersonIdString = "where personId = "+this.personId+" and canDisplayReminder = 1 and isReminderEnabled = 1 and isDeleted = 0";
		int allReminderEnabledCount = 0;
		allReminderEnabledCount += (new PatientMedication()).getAllCount(wherePatientIdString, false);
		allReminderEnabledCount += (new PatientLabtest()).getAllCount(wherePatientIdString, false);
		allReminderEnabledCount += (new PatientAppointment()).getAllCount(wherePersonIdString, false);
		allReminderEnabledCount += (new PatientImaging()).getAllCount(wherePatientIdString, false);		
		return allReminderEnabledCount; // return the total count of the all reminder enabled
	}

	/*
	 * initializing all UI Component on the screen and setup action listener on them
	 */
	private void setupUI() {
		//Getting references of UI Controllers
		txtTurnOffReminder= (TextView) findViewById(R.id.txtTurnOffReminder);
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitleCenter = (TextView) findViewById(R.id.txtHeaderTitleCenter);
		txtMedicationReminderSetting = (TextView) findViewById(R.id.txtMedicationReminderSetting);
		txtLabReminderSetting = (TextView) findViewById(R.id.txtLabReminderSetting);
		txtAppointmentReminderSetting = (TextView) findViewById(R.id.txtAppointmentReminderSetting);
		txtImagingReminderSetting = (TextView) findViewById(R.id.txtImagingReminderSetting);
		tbReminders = (ToggleButton) findViewById(R.id.tbReminders);
		
		//Changing the default setting
		txtHeaderTitleCenter.setVisibility(View.VISIBLE);
		txtHeaderTitleCenter.setText(getString(R.string.reminder_setting));
		txtHeaderTitle.setVisibility(View.GONE);
		 
		//Setting click listeners
		txtMedicationReminderSetting.setOnClickListener(this);
		txtLabReminderSetting.setOnClickListener(this);
		txtAppointmentReminderSetting.setOnClickListener(this);
		txtImagingReminderSetting.setOnClickListener(this);
		tbReminders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeToggleText(isChecked);
				
				// Only a change made by the user differs from the stored preference. Changes made
				// from onResume already match it and are ignored here.
				if(preferenceManager.getBooleanValue("ENABLE_ALL_REMINDER", false) != isChecked){
					preferenceManager.setBooleanValue("ENABLE_ALL_REMINDER", isChecked);
					preferenceManager.commitChanges();
					// This applies the change to all records at once. It also moves
					// previousReminderEnableState to the new state, so a later back press does not
					// repeat the same update.
					backPressed();
				}
			}
		});
	}
	
	/*
	 * This function is used to change the text of ToggleButton
	 */
	private void changeToggleText(boolean isChecked) {
		if(isChecked)
			txtTurnOffReminder.setText(getString(R.string.turn_off_all_reminder));
		else
			txtTurnOffReminder.setText(getString(R.string.turn_on_all_reminder));
	}
	
	/*
	 * Whenever user press any of the four reminder settings, it will redirect
	 * him to the ToggleReminderActivity window for updating his setting 
	 */
	private void redirectToReminderOnOffScreen(String dataType){
		Intent intent = new Intent(ReminderSettingsActivity.this , ToggleReminderActivity.class);
		intent.putExtra("patientId", this.patientId);
		intent.putExtra("personId", this.personId);
		intent.putExtra("dataTypeToDisplay", dataType);
		startActivity(intent);
	}
	
	/*
	 * this function is used to determine is the reminder enable status is changed their or not
	 * on value change of the toggle button we change the status of the reminder enable for all four type of the system data
	 * To do that we update all the records of each system data reminder enable state
	 * and than we also make sure that each system update there cache data related to the reminder records
	 */
	private void backPressed(){	
		// The bulk update runs only when the toggle differs from the last applied state, so
		// calling this more than once in a row does no extra work.
		if(previousReminderEnableState != tbReminders.isChecked()){
			previousReminderEnableState = tbReminders.isChecked();
			DatabaseHandler dbHandler = DatabaseHandler.getInstance(mAppContext);
			// First update the IsReminderEnable value of the all records of Medication,Appointment,Lab Test, Imaging
			dbHandler.changeReminderEnableStateForAllData(tbReminders.isChecked(), patientId, personId);
			
			//Now we clear the cache associated with these data, so that next time when user will go to respective screen he will
			// see updated updated view
			((CoreSystemContext)mAppContext).setPatientMedicationList(patientId, null);
			((CoreSystemContext)mAppContext).setPatientAppointmentList(personId, null);
			((CoreSystemContext)mAppContext).setPatientImagingList(patientId, null);
			((CoreSystemContext)mAppContext).setPatientLabtestList(patientId, null);
		}
	}
	
	/*
	 * This function will be used to finish the activity,i.e. our current activity will be killed
	 */
	private void finishActivity(){
		finish();
		// This must follow finish so the slide-out animation replaces the default exit transition.
		overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
	}
	
	/*
	 * If user click on the back button on UI of the activity, it will be redirect to the last activity  
	 */
	public void BackPress(View view){
		backPressed();
		finishActivity();
	}
	
	/*
	 * If user click on the Android Back Button Key, it will be redirect to the last activity  
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed(); // this will do the normal back press activity too
		// Both back paths run the same sync before the screen closes, so a toggle change is never
		// lost by leaving either way.
		backPressed();
		finishActivity();
	}

	
	/*
	 * This function is used to handle the all on Click Response for our current activity 
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txtMedicationReminderSetting:
			redirectToReminderOnOffScreen(ToggleReminderActivity.DATA_TYPE.MEDICATIONS.toString());
			break;
		case R.id.txtLabReminderSetting:
			redirectToReminderOnOffScreen(ToggleReminderActivity.DATA_TYPE.LABTEST.toString());
			break;
		case R.id.txtAppointmentReminderSetting:
			redirectToReminderOnOffScreen(ToggleReminderActivity.DATA_TYPE.APPOINTMENTS.toString());
			break;
		case R.id.txtImagingReminderSetting:
			redirectToReminderOnOffScreen(ToggleReminderActivity.DATA_TYPE.IMAGES.toString());
			break;
		}
	}
}
