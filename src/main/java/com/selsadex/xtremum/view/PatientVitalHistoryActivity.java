/*
 * Shows one patient's recorded vitals for a single vital group and lets the user add entries or
 * switch to trend and growth-chart views. The group's entries come from a date-keyed map held by
 * the application context; the screen shows a list fragment when that map has dates and a "no
 * history" message when it does not. Adding an entry goes to an entry activity for a result, and
 * the result, or an observer callback while data is still loading, re-runs the same check. For
 * children in the "Body Basics" group, the trends button instead builds per-date arrays of height,
 * weight, head circumference, BMI and age and opens a growth-chart activity, sometimes after a
 * chart-choice dialog.
 */
package com.selsadex.xtremum.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.VitalDetails;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.observer.VitalListObserver;
import com.selsadex.view.HWBEntryActivity;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PatientVitalHistoryActivity extends BaseActivity implements
		View.OnClickListener, VitalListObserver {

	/**
	 * Request code shared by every launch of the entry activity, so onActivityResult treats the
	 * launches from onCreate, the add button and the menu the same way.
	 */
	private static final int RESULT_ADD_UPDATE_VITAL = 9;
	protected boolean isVitalLoaded;
	private Context mAppContext;
	private LayoutInflater inflater;

	private CustomizableTextView txtHeader;
	private ImageButton imgBack, imgVitalHandle;
	private ImageButton imgAdd;
	private FrameLayout fragmentContent;
	private ProgressBar pbVitalsLoading;
	private TextView txtNoHistory;

	private DatabaseHandler dbHandler;
	private PatientVitalList vitalList;
	private String action;

	/**
	 * Key into the patient's group-and-date map; the fragments reach that group's data through
	 * getVitalsByDate and getDateList.
	 */
	protected int groupId;
	protected String groupName;
	private LinearLayout lnrVitalHistory;

	private RelativeLayout prevSelectedButton = null;
	private TextView txtPreviouslySelected = null;

	private long patientId;
	private float age;
	/**
	 * Only set when the launching intent carries it; calculateAge parses it for every plotted
	 * date.
	 */
	private String patientDOB;
	/**
	 * Tracks which view the handle button toggles to next; it stays false after a growth chart
	 * opens, because that chart is a separate activity.
	 */
	private boolean isTrendsDisplayed;
	private SharedPreferenceManager preferenceManager;

	public static HashMap<String, String> minValueMap = new HashMap<String, String>();
	public static HashMap<String, String> maxValueMap = new HashMap<String, String>();

	/*
	 * This is a "map" which would contain, for a particular vital table (Vital
	 * details), corresponding vital values against date in a single group
	 */
	protected HashMap<String, HashMap<Date, Double>> vitalValuesByAttribute;

	private String checkedGroupName = "Body Basics";
	private String gender = "";
	/**
	 * Highest age in years, one lower for females, at which the trends button opens a growth chart
	 * instead of the trends fragment.
	 */
	private int MAX_AGE = 18;
	/**
	 * Age limit for offering the head-circumference chart, also used as the size of the full
	 * choice list in showGrowthChartSelectAlert.
	 */
	private int HC_AGE_FACTOR = 3;

	/*
	 * All the vitals selected for the patient and will be displayed against
	 * values against date map object key is the vital ID
	 */
	protected HashMap<Integer, VitalDetails> selectedVitalsDetails;
	String selectedFileName = "";

	private float[] hgtForPlotting;
	private float[] wgtForPlotting;
	private float[] hcForPlotting;
	private float[] bmiForPlotting;
	private float[] ageForPlotting;

	private int selectedFileId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.vital_history_screen);
		FlurryAgent.logEvent("On Vitals graph screen");

		mAppContext = this.getApplicationContext();
		inflater = getLayoutInflater();
		vitalValuesByAttribute = new HashMap<String, HashMap<Date, Double>>();
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		// The handler is opened before the vital details for the group are read a few steps below.
		dbHandler.openDatabase();

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			patientId = intent.getLongExtra("patientId", 0L);
			groupId = intent.getIntExtra("groupId", 0);
			groupName = intent.getStringExtra("groupName");
			action = intent.getStringExtra("action");
			age = intent.getFloatExtra("age", 0.0f);
			if (intent.hasExtra("patientDOB")) {
				patientDOB = intent.getStringExtra("patientDOB");
			}

			if (intent.hasExtra("gender")) {
				gender = intent.getStringExtra("gender");
			}
		}

		setTitle(groupName);
		selectedVitalsDetails = dbHandler.getVitalDetailsMapByGroupId(groupId);

		txtNoHistory = (TextView) findViewById(R.id.txtNoHistory);
		pbVitalsLoading = (ProgressBar) findViewById(R.id.pbVitalsLoading);
		fragmentContent = (FrameLayout) findViewById(R.id.fragmentContent);

		imgBack = (ImageButton) findViewById(R.id.imgBack);
		imgAdd = (ImageButton) findViewById(R.id.imgRightIcon);
		imgVitalHandle = (ImageButton) findViewById(R.id.imgVitalHandle);

		txtHeader = (CustomizableTextView) findViewById(R.id.txtMonthAndYear);
		imgBack.setImageResource(R.drawable.arrow);
		imgAdd.setImageResource(R.drawable.ic_add_green);
		txtHeader.setText(groupName);

		imgBack.setOnClickListener(this);
		imgVitalHandle.setOnClickListener(this);
		imgAdd.setOnClickListener(this);
		vitalList = ((CoreSystemContext) mAppContext).getPatientVitals(
				mAppContext, patientId);

		// With action "AddVital" the screen opens straight onto the entry activity, and the list
		// is only built once that activity returns in onActivityResult.
		if (action != null && action.equals("AddVital")) {
			Intent vitalAddIntent = new Intent(PatientVitalHistoryActivity.this,
					HWBEntryActivity.class);
			vitalAddIntent.putExtra("patientId", patientId);
			vitalAddIntent.putExtra("groupId", groupId);
			vitalAddIntent.putExtra("groupName", groupName);
			vitalAddIntent.putExtra("age", age);
			startActivityForResult(vitalAddIntent, RESULT_ADD_UPDATE_VITAL);
		} else {
			checkAndMoveToVitalScreen();
		}
	}

	/**
	 * Returns the group's dates in the map's own iteration order; the cast expects the group to
	 * already have an entry, or get returns null.
	 */
	public ArrayList<Date> getDateList() {
		return new ArrayList<Date>(
				((LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>) vitalList
						.getPatientVitalsByGroupAndDate().get(groupId))
						.keySet());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Subscribes only while the list is still loading, so updateChangeInVitalList can refresh
		// the screen once data arrives; onPause always unsubscribes.
		if (vitalList.getState() == PatientVitalList.VitalListState.DATA_LOADING) {
			vitalList.subscribe(this);
		}
	}

	public HashMap<String, HashMap<Date, Double>> getVitalValuesByAttribute() {
		return vitalValuesByAttribute;
	}

	public void setVitalValuesByAttribute(
			HashMap<String, HashMap<Date, Double>> vitalValuesByAttribute) {
		this.vitalValuesByAttribute = vitalValuesByAttribute;
	}

	public HashMap<Integer, VitalDetails> getSelectedVitalsDetails() {
		return selectedVitalsDetails;
	}

	public void showHideAddButton(boolean showHide) {
		if (showHide) {
			imgAdd.setVisibility(View.VISIBLE);
		} else {
			imgAdd.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	/**
	 * Fetches the list again from the application context on each call, so data saved by the entry
	 * activity is seen, then toggles between the list fragment and the empty message. It is re-run
	 * after an add and after observer updates.
	 */
	private void checkAndMoveToVitalScreen() {
		vitalList = ((CoreSystemContext) mAppContext).getPatientVitals(
				mAppContext, patientId);

		if (vitalList.getPatientVitalsByGroupAndDate().get(groupId) != null
				&& ((LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>) vitalList
						.getPatientVitalsByGroupAndDate().get(groupId))
						.size() > 0) {
			txtNoHistory.setVisibility(View.GONE);
			fragmentContent.setVisibility(View.VISIBLE);
			imgVitalHandle.setVisibility(View.VISIBLE);

			showFragment(new SingleVitalFragment(), 0, 0);
		} else {
			imgVitalHandle.setVisibility(View.GONE);
			txtNoHistory.setVisibility(View.VISIBLE);
			fragmentContent.setVisibility(View.GONE);
		}
	}

	/**
	 * commitAllowingStateLoss lets this run from result and observer callbacks that may arrive
	 * after the activity state has been saved, where a plain commit would throw.
	 */
	public void showFragment(Fragment fragment, int animIn, int animOut) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(animIn, animOut)
				.replace(R.id.fragmentContent, fragment).commitAllowingStateLoss();
	}

	public void setBottomImageButton(int i) {
	}

	/**
	 * Age in years from whole months only, with days ignored and Calendar.MONTH counting from
	 * zero. For example, a birth date in March 2015 and a vital in January 2018 give diffYear 3,
	 * then 3*12 + 0 - 2 = 34 months and 34/12 ≈ 2.83 years.
	 */
	private float calculateAge(Date vitalDate) {

		Date date = new Date(patientDOB);
		Calendar vitalCalender = Calendar.getInstance();
		Calendar dobDate = Calendar.getInstance();
		dobDate.setTime(date);
		vitalCalender.setTime(vitalDate);
		float diffYear = vitalCalender.get(Calendar.YEAR)
				- dobDate.get(Calendar.YEAR);
		float diffMonth = diffYear * 12 + vitalCalender.get(Calendar.MONTH)
				- dobDate.get(Calendar.MONTH);
		float calAge = (float) (diffMonth / 12.0);
		return calAge;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.family_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reuses the same request code, so a result from here follows the same paths in
		// onActivityResult as the add button.
		if (item.getItemId() == R.id.menu_add_member) {
			Intent intent = new Intent(PatientVitalHistoryActivity.this,
					HWBEntryActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("patientId", patientId);
			intent.putExtra("groupName", groupName);
			startActivityForResult(intent, RESULT_ADD_UPDATE_VITAL);
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> getVitalsByDate() {
		return (LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>) vitalList
				.getPatientVitalsByGroupAndDate().get(groupId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		vitalList.unsubscribe(this);

	}

	/** Whether the group has no recorded entries for this patient. */
	private boolean groupHasNoEntries() {
		return vitalList.getPatientVitalsByGroupAndDate().get(groupId) == null
				|| vitalList.getPatientVitalsByGroupAndDate().get(groupId).size() == 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		Log.i("TAG", "RESULT, onActivityResult, requestCode = " + requestCode
				+ " resultCode = " + resultCode);

		if (resultCode == RESULT_OK
				&& requestCode == RESULT_ADD_UPDATE_VITAL) {
			// The result may come from a fresh entry or none; with nothing added and nothing on
			// record, the screen closes rather than showing an empty history.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					boolean entryAdded = data.getBooleanExtra("entryAdded",
							false);
					if (entryAdded) {
						checkAndMoveToVitalScreen();
					} else if (!entryAdded && groupHasNoEntries()) {
						finish();
					}
				}
			});

		} else if (requestCode == RESULT_ADD_UPDATE_VITAL
				&& "AddVital".equals(action)) {
			// A cancelled entry screen backs out like entryAdded false above.
			if (groupHasNoEntries()) {
				finish();
			} else {
				checkAndMoveToVitalScreen();
			}
		}
		// Clearing action after any entry result means a later cancelled entry, started from the
		// add button, no longer closes this screen through the "AddVital" branch.
		if (requestCode == RESULT_ADD_UPDATE_VITAL) {
			action = null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imgBack:
			finishActivity();
			break;

		case R.id.imgRightIcon:
			Intent intent = new Intent(PatientVitalHistoryActivity.this,
					HWBEntryActivity.class);
			intent.putExtra("patientId", patientId);
			intent.putExtra("groupId", groupId);
			intent.putExtra("groupName", groupName);
			intent.putExtra("age", age);
			startActivityForResult(intent, RESULT_ADD_UPDATE_VITAL);
			break;

		case R.id.imgVitalHandle:
			// The handle toggles between the list and trend views, swapping its icon to show the
			// view the next tap will open.
			if (isTrendsDisplayed) {
				isTrendsDisplayed = false;
				imgVitalHandle.setImageResource(R.drawable.ic_trends_green);
				showFragment(new SingleVitalFragment(), R.anim.top_in,
						R.anim.bottom_out);
			} else {
				isTrendsDisplayed = true;
				imgVitalHandle.setImageResource(R.drawable.ic_list_green);

				// female growth charts end one year earlier
				int maxAge = MAX_AGE;
				if (gender.equalsIgnoreCase("Female")) {
					--maxAge;
				}

				// Example: a female aged 17.5 has maxAge 17, so she gets the trends fragment,
				// while a male of the same age in "Body Basics" goes to the growth-chart path.
				if (age <= maxAge
						&& groupName.equalsIgnoreCase(checkedGroupName)) {
					// getFileName returns an empty string when it shows the choice dialog instead,
					// so only the under-two case opens the chart here. The arrays are filled right
					// after, before the user can pick in the dialog.
					String selectedFile = getFileName();
					isTrendsDisplayed = false;
					imgVitalHandle.setImageResource(R.drawable.ic_trends_green);
					setAllVitalsArrayValues();
					if (selectedFile.trim().length() > 0) {
						callGrowthChartActivity(selectedFile);
					}
				} else {
					showFragment(new VitalTrendsFragment(), R.anim.bottom_in,
							R.anim.top_out);
				}
			}
			break;

		default:
			break;
		}

	}

	private void callGrowthChartActivity(String selectedFile) {
		Intent intent = new Intent(PatientVitalHistoryActivity.this,
				XtrGrowthChartActivity.class);
		intent.putExtra("action", Constants.ACTION_ADD);

		// Each array holds one entry per date, so HGT[i] and AGE[i] belong to the same visit; a
		// code missing on a date leaves a zero there, which the plotter skips as out of range.
		intent.putExtra("HGT", hgtForPlotting);
		intent.putExtra("WGT", wgtForPlotting);
		intent.putExtra("HC", hcForPlotting);
		intent.putExtra("AGE", ageForPlotting);
		intent.putExtra("BMI", bmiForPlotting);
		intent.putExtra("selectedFile", selectedFile);
		intent.putExtra("selectedFileId", selectedFileId);
		intent.putExtra("groupName", groupName);

		// Together these flags start the chart in a task and clear activities above any existing
		// chart instance, so repeated taps do not stack chart screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Matches gender case-insensitively, so "Male" and "FeMale" cover any casing. Up to age 2 it
	 * picks the head-circumference chart directly. Above 2 it shows the choice dialog and returns
	 * "". Any other gender also returns "", so no chart opens.
	 */
	private String getFileName() {

		String fileName = "";

		if (gender.equalsIgnoreCase("Male")) {
			if (age > 2) {
				showGrowthChartSelectAlert();
			} else {
				fileName = XtrGrowthChartActivity.BHCLWforA;
				selectedFileId = R.drawable.bhclwfora;
			}
		} else if (gender.equalsIgnoreCase("FeMale")) {
			if (age > 2) {
				showGrowthChartSelectAlert();
			} else {
				fileName = XtrGrowthChartActivity.GHCLWforA;
				selectedFileId = R.drawable.ghclwfora;
			}
		}

		return fileName;
	}

	/**
	 * Expects the group to have an entry map; it is reached only through the handle, which
	 * checkAndMoveToVitalScreen shows only when that map has dates. Arrays are indexed by date
	 * position. For example, date one with HGT 90 and WGT 13 and date two with only WGT 14 give
	 * hgt [90, 0] and wgt [13, 14].
	 */
	private void setAllVitalsArrayValues() {

		LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> vitalsByDate = getVitalsByDate();
		ArrayList<Date> dates = new ArrayList<Date>(vitalsByDate.keySet());

		Iterator<Date> iterator = dates.iterator();

		hgtForPlotting = new float[vitalsByDate.size()];
		wgtForPlotting = new float[vitalsByDate.size()];
		ageForPlotting = new float[vitalsByDate.size()];
		hcForPlotting = new float[vitalsByDate.size()];
		bmiForPlotting = new float[vitalsByDate.size()];

		int ageCounter = 0;

		while (iterator.hasNext()) {
			Date dateTime = iterator.next();
			LinkedHashMap<Integer, PatientVital> vitalValues = vitalsByDate
					.get(dateTime);
			ArrayList<Integer> vitalIds = new ArrayList<Integer>(
					vitalValues.keySet());

			for (int i = 0; i < vitalIds.size(); i++) {
				PatientVital vitalValue = vitalValues.get(vitalIds.get(i));

				// Codes are compared case-insensitively. If a date held the same code twice, the
				// later vital in the map overwrites the earlier one at that index.
				if (vitalValue.getVitalCode().equalsIgnoreCase("BMI")) {
					bmiForPlotting[ageCounter] = vitalValue.getVitalValue();
				}
				if (vitalValue.getVitalCode().equalsIgnoreCase("HGT")) {
					hgtForPlotting[ageCounter] = vitalValue.getVitalValue();
				}
				if (vitalValue.getVitalCode().equalsIgnoreCase("WGT")) {
					wgtForPlotting[ageCounter] = vitalValue.getVitalValue();
				}
				if (vitalValue.getVitalCode().equalsIgnoreCase("HC")) {
					hcForPlotting[ageCounter] = vitalValue.getVitalValue();
				}
			}
			// A null date keeps age 0 at its index.
			if (dateTime != null) {
				ageForPlotting[ageCounter] = calculateAge(dateTime);
			}
			// The counter advances for every date, even one with none of the four codes, so all
			// five arrays stay aligned.
			ageCounter++;
		}
	}

	@Override
	public void updateChangeInVitalList(final ArrayList<PatientVital> vitalValues) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty change list is ignored, so the screen is rebuilt only when vitals
				// actually arrived.
				if (vitalValues.size() > 0) {
					checkAndMoveToVitalScreen();
				}
			}
		});

	}

	/**
	 * Each choice sets the file name and drawable id for the gender, then opens the chart and
	 * dismisses the dialog at once. With no preselected item (-1), nothing opens until the user
	 * taps a choice.
	 */
	public void showGrowthChartSelectAlert() {

		String[] items = null;

		// The third, head-circumference choice appears only when age is at most 3. Otherwise only
		// the first two items exist and case 2 cannot be picked.
		if (age <= HC_AGE_FACTOR) {
			// For example, age 2.5 (the dialog appears only above 2) gives three items, while age
			// 4 gives two.
			items = new String[HC_AGE_FACTOR];
			items[2] = getString(R.string.hc_lenght_weight);
		} else {
			items = new String[HC_AGE_FACTOR - 1];
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		items[0] = getString(R.string.stature_and_weight_for_age);
		items[1] = getString(R.string.bmi_for_age);

		builder.setTitle(getString(R.string.select_chart));
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						switch (item) {
						case 0:

							// A gender other than male or female leaves the previous
							// selectedFileName and selectedFileId in place before the chart is
							// started.
							if (gender.equalsIgnoreCase("Male")) {
								selectedFileName = XtrGrowthChartActivity.BSWforA;
								selectedFileId = R.drawable.bswfora;
							} else if (gender.equalsIgnoreCase("FeMale")) {
								selectedFileName = XtrGrowthChartActivity.GSWforA;
								selectedFileId = R.drawable.gswfora;
							}

							callGrowthChartActivity(selectedFileName);
							dialog.dismiss();
							break;

						case 1:
							if (gender.equalsIgnoreCase("Male")) {
								selectedFileName = XtrGrowthChartActivity.BBMIforA;
								selectedFileId = R.drawable.bbmifora;
							} else if (gender.equalsIgnoreCase("FeMale")) {
								selectedFileName = XtrGrowthChartActivity.GBMIforA;
								selectedFileId = R.drawable.gbmifora;
							}
							callGrowthChartActivity(selectedFileName);
							dialog.dismiss();
							break;

						case 2:
							if (gender.equalsIgnoreCase("Male")) {
								selectedFileName = XtrGrowthChartActivity.BHCLWforA;
								selectedFileId = R.drawable.bhclwfora;
							} else if (gender.equalsIgnoreCase("FeMale")) {
								selectedFileName = XtrGrowthChartActivity.GHCLWforA;
								selectedFileId = R.drawable.ghclwfora;
							}
							callGrowthChartActivity(selectedFileName);
							dialog.dismiss();
							break;
						}
					}
				});

		AlertDialog levelDialog = builder.create();
		levelDialog.show();
	}
}
