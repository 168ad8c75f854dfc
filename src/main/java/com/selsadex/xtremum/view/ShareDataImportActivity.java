/*
 * Shows medical records shared by another party and lets the user import or discard them. onCreate
 * reads the share log id, patient id and sender from the intent extras, then asks ShareData to
 * load the shared data. When ShareData reports completion, buildShareDataView draws one section
 * per data list and fills it through buildParentView and buildChildView, with vitals grouped by
 * code. The import and discard buttons send the chosen status back through ShareData with the
 * saved token and log id, set the application's pending-import flag, and close the screen.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CloseChartFile;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.ShareData;
import com.selsadex.xtremum.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class ShareDataImportActivity extends BaseActivity implements View.OnClickListener{
	
	private Context mAppContext;
	private Activity mActivityContext;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	/**
	 * Identifies the share being viewed; it is sent back unchanged with both the load and the
	 * import or discard request.
	 */
	private long shareLogId;
	private long patientId;
	/**
	 * Sender name, used only in the hospital-visit title of CloseChartFile rows.
	 */
	private String sharedBy;
	private String token;
	private ArrayList<PatientMedication> patientMedications;
	private ArrayList<PatientAllergy> patientAllergies;
	private ArrayList<PatientProblem> patientProblems;
	/**
	 * Zero width with weight 1, so each frequency cell in a medication row gets an equal share of
	 * the row width.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * One unit wide and full height: the vertical divider placed between frequency cells.
	 */
	private LinearLayout.LayoutParams horLineParams;
	private LayoutInflater inflater;
	/**
	 * Loads the shared lists, answers subtest lookups while rows are built, and sends the import
	 * or discard status.
	 */
	private ShareData shareData;
	private ProgressBar pbLoading;
	private Button btnImport, btnDiscard;
	private TextView txtHeaderLabel;
	private LinearLayout lnrShareData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
        	       
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_import);
		mAppContext = this.getApplicationContext();
		mActivityContext = this;
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		// The database is opened before any use of this handler.
		dbHandler.openDatabase();
		token = preferenceManager.getStringValue("TOKEN");
		
		patientMedications = new ArrayList<PatientMedication>();
		patientAllergies = new ArrayList<PatientAllergy>();
		patientProblems = new ArrayList<PatientProblem>();
		
		inflater = getLayoutInflater();
		
		params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1
        );
        params.leftMargin = params.rightMargin = DeviceUtilities.convertPxToDp(mAppContext, 2);
        
        horLineParams = new LinearLayout.LayoutParams(
        		DeviceUtilities.convertPxToDp(mAppContext, 1),
        		LinearLayout.LayoutParams.MATCH_PARENT
        );
        
        // Must run before the progress bar is shown below, because pbLoading is only assigned
        // inside setupUI.
        setupUI();
		
		Bundle bundle = getIntent().getExtras();
		
		// With no extras the ids stay 0 and sharedBy stays null, and ShareData is still built and
		// asked to load with them.
		if (bundle != null) {
			shareLogId = bundle.getLong("shareLogId");
			sharedBy = bundle.getString("sharedBy");
			patientId = bundle.getLong("patientId");
			bundle.getLong("patientPersonId");
		}
		
		shareData = new ShareData(mActivityContext, patientId);
		// The listener is set before importDataToDisplay is called, so a completion report is not
		// missed.
		shareData.setOnTaskCompleteListener(new ShareData.OnTaskCompleteListener() {
			
			@Override
			public void onTaskComplete(String message) {
				if (pbLoading != null) {
					pbLoading.setVisibility(View.GONE);
				}
				
				buildShareDataView();
			}
		});
		
		pbLoading.setVisibility(View.VISIBLE);
		shareData.importDataToDisplay(token, shareLogId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item only finishes the screen; unlike back and discard, it does not go through
		// finishActivity.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void setupUI() {
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		txtHeaderLabel = (TextView) findViewById(R.id.txtHeaderLabel);
		lnrShareData = (LinearLayout) findViewById(R.id.lnrShareData);
		btnImport = (Button) findViewById(R.id.btnImport);
		btnDiscard = (Button) findViewById(R.id.btnDiscard);
		
		btnImport.setOnClickListener(this);
		btnDiscard.setOnClickListener(this);
		
		txtHeaderLabel.setText("Import medical information");
	}
	
	/**
	 * Builds the data view inside runOnUiThread, so it does not depend on the thread that reports
	 * completion.
	 */
	private void buildShareDataView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first means a second build replaces the sections instead of appending
				// duplicates.
				lnrShareData.removeAllViews();
				LinkedHashMap<String, ArrayList<? extends Object>> parentItems = shareData.getDataLists();
				
				// The data lists come in a LinkedHashMap, so sections appear in the map's
				// insertion order, and each key is the section title and the tag passed to
				// buildChildView.
				Set<String> keys = parentItems.keySet();
				Iterator<String> it = keys.iterator();
				
				while (it.hasNext()) {
					String key = it.next();
					// An unchecked cast; buildChildView later casts each element by the section's
					// type.
					ArrayList<Object> dataList = (ArrayList<Object>) parentItems.get(key);
					
					buildParentView(key, dataList);
				}
			}
		});
	}
	
	private void buildParentView(String key, ArrayList<Object> dataList) {
		// Inflated with no parent and added to lnrShareData at the end; the selection checkbox is
		// hidden, so the screen is read-only.
		View parentView = inflater.inflate(R.layout.share_data_view, null);
		CheckBox chkSelect = (CheckBox) parentView.findViewById(R.id.chkSelect);
		TextView txtHeader = (TextView) parentView.findViewById(R.id.txtHeader);
		txtHeader.setText(key);
		chkSelect.setVisibility(View.GONE);
		
		LinearLayout lnrChilds = (LinearLayout) parentView.findViewById(R.id.lnrChilds);
		
		buildChildView(lnrChilds, dataList, key);
		
		lnrShareData.addView(parentView);
	}
	
	/**
	 * Adds one reading as a column in a vital's row; the zero width and weight 1 let all readings
	 * of the same vital share the row width equally.
	 */
	private void inflateViewForVital(LinearLayout lnrVitals, ShareData.VitalToImport vital) {
		View vitalValueView = inflater.inflate(R.layout.vital_value, null);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
				0, 
				LinearLayout.LayoutParams.MATCH_PARENT, 
				1);
		
		valueParams.leftMargin = DeviceUtilities.convertPxToDp(mAppContext, 10);
		vitalValueView.setLayoutParams(valueParams);
		
		TextView txtVitalName = (TextView) vitalValueView.findViewById(R.id.txtVitalName);
		TextView txtVitalUnit = (TextView) vitalValueView.findViewById(R.id.txtVitalUnit);
		TextView txtVitalValue = (TextView) vitalValueView.findViewById(R.id.txtVitalValue);
		ImageView imgPulse = (ImageView) vitalValueView.findViewById(R.id.imgPulse);
		
		txtVitalName.setVisibility(View.GONE);
		imgPulse.setVisibility(View.GONE);
		
		Date updatedDate = vital.getUpdatedDate();
		
		// With no updated date, the unit field keeps whatever the layout gives it; otherwise it
		// shows the day/month/year date and a 12-hour time on two lines in 12sp text.
		if (updatedDate != null) {
			Calendar NOW = Calendar.getInstance(); // This object gets initialized to the current date/time
			
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
			SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat outputTimeFormat = new SimpleDateFormat("hh:mm a");
            String date = outputDateFormat.format(updatedDate);
            String time = outputTimeFormat.format(updatedDate);
			
			txtVitalUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			txtVitalUnit.setText(date + "\n" + time);
		}
		
		// The value is set whether or not a date is present.
		txtVitalValue.setText(vital.getVitalValue());
		lnrVitals.addView(vitalValueView);
	}
	
	private void buildChildView(LinearLayout lnrChilds, final ArrayList<Object> childList, String tag) {
		// VITALS is matched by exact, case-sensitive string equality with the section key.
		if (tag.equals("VITALS")) {
			// Sorting by vital code puts readings with the same code next to each other, which the
			// grouping loop below relies on.
			Collections.sort(childList, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {
					String vitaCode1 = ((ShareData.VitalToImport) lhs).getVitalCode();
					String vitaCode2 = ((ShareData.VitalToImport) rhs).getVitalCode();
					
					return vitaCode1.compareTo(vitaCode2);
				}
			});
			
			String vitalCode = "";
			LinearLayout lnrVitals = null;
			
			// vitalCode holds the code of the current row; a new row with a label and divider
			// starts whenever it changes, and each reading joins the latest row. Example: codes
			// BP, HR, BP sort to BP, BP, HR, giving a BP row with two readings and an HR row with
			// one.
			for (int count = 0; count < childList.size(); count++) {
				Object child = childList.get(count);
				
                if (!vitalCode.equals(((ShareData.VitalToImport) child).getVitalCode())){
                	RelativeLayout childView = (RelativeLayout) inflater.inflate(R.layout.expandable_list_child, null);
                	CheckBox chkSelect = (CheckBox) childView.findViewById(R.id.chkSelect);
                	chkSelect.setVisibility(View.GONE);
            		LinearLayout lnrMedicationContent = (LinearLayout) childView.findViewById(R.id.lnrMedicationContent);
            		RelativeLayout rltVitals = (RelativeLayout) childView.findViewById(R.id.rltVital);
            		lnrVitals = (LinearLayout) childView.findViewById(R.id.lnrVitals);
            		
            		lnrMedicationContent.setVisibility(View.GONE);
            		rltVitals.setVisibility(View.VISIBLE);
                    TextView txtLabel = (TextView) childView.findViewById(R.id.txtLabel);
                    vitalCode = ((ShareData.VitalToImport) child).getVitalCode();
                    
            		txtLabel.setText(((ShareData.VitalToImport) child).getVitalName());
            		
            		// In this branch a divider follows every row, including the last.
            		lnrChilds.addView(childView);
            		View horizontalLine = new View(mAppContext);
            		horizontalLine.setBackgroundColor(Color.LTGRAY);
            		LinearLayout.LayoutParams horieLineParam = new LinearLayout.LayoutParams(
            				LinearLayout.LayoutParams.MATCH_PARENT, 
            				DeviceUtilities.convertPxToDp(mAppContext, 1)
            		);
            		
            		horizontalLine.setLayoutParams(horieLineParam);
            		lnrChilds.addView(horizontalLine);
                }
                
                inflateViewForVital(lnrVitals, (ShareData.VitalToImport) child);
			}
			
			// Returning here keeps the generic item loop below from also running for vitals.
			return;
		}
		
		// Every item gets its own row built from the same child layout; each type branch shows or
		// hides the shared text fields to suit that type.
		for (int count = 0; count < childList.size(); count++) {
			Object child = childList.get(count);
			// Inflates child views
			RelativeLayout childView = (RelativeLayout) inflater.inflate(R.layout.expandable_list_child, null);
			// The section key is stored as the row's tag.
			childView.setTag(tag);
			CheckBox chkSelect = (CheckBox) childView.findViewById(R.id.chkSelect);
			chkSelect.setVisibility(View.GONE);
			TextView txtContentName = (TextView) childView.findViewById(R.id.txtContentName);
			TextView txtSubContent1 = (TextView) childView.findViewById(R.id.txtSubContent1);
			TextView txtSubContent2 = (TextView) childView.findViewById(R.id.txtSubContent2);
			TextView txtSubContent3 = (TextView) childView.findViewById(R.id.txtSubContent3);
			TextView txtSubContent4 = (TextView) childView.findViewById(R.id.txtSubContent4);
			TextView txtDate = (TextView) childView.findViewById(R.id.txtDate);
			
			LinearLayout lnrFrequency = (LinearLayout) childView.findViewById(R.id.lnrFrequency);
			// The frequency container is emptied before medication cells are added to it.
			lnrFrequency.removeAllViews();
			
			if (child instanceof PatientAllergy) {
				PatientAllergy allergy = (PatientAllergy) child;
				
				txtContentName.setText(allergy.getAllergyName());
				txtSubContent1.setText(allergy.getReactionName());
				txtSubContent2.setVisibility(View.GONE);
				txtDate.setText(allergy.getOnsetDate());
				lnrFrequency.setVisibility(View.GONE);
				chkSelect.setVisibility(View.GONE);
			} else 
			if (child instanceof PatientMedication) {
				PatientMedication medication = (PatientMedication) child;
				txtContentName.setText(medication.getBrandName());
				
				String frequency = medication.getFrequency();
				String dosage = medication.getDosage();
				String remark = medication.getRemark();
				String duration = medication.getDuration();
				
				String dose = "";
				
				// Builds the dose line: every "Take" is removed, text from the first "(" onward is
				// cut off, and "Take " is added back at the front. Example: "Take 1 tablet
				// (500mg)" becomes "Take  1 tablet ", with two spaces because the leading space
				// after the removed word remains.
				if (dosage != null && !dosage.trim().equals("")) {
					if (dosage.contains("Take")) {
						dosage = dosage.replace("Take", "");  // Take "Take" word from dosage string
					}
					
					if (dosage.contains("(")) { // Some dose given as string followed by quantity in brackets
						dose = "Take " + dosage.substring(0, dosage.indexOf("("));
					} else  {
						dose = "Take " + dosage;
					}
				}
				
				// Null remark and duration become empty strings, so the three-line text never
				// contains "null"; missing parts leave blank lines.
				if (remark == null) {
					remark = "";
				}
				
				if (duration == null) {
					duration = "";
				}
				
				txtSubContent1.setText(dose + "\n" + remark + "\n" + duration);
				txtSubContent2.setVisibility(View.GONE);
				// Frequency cells are separated by thin black vertical lines that only go between
				// cells. Example: "(1 - 0 - 1)" gives three trimmed cells "1", "0", "1" with two
				// lines between them; an empty result hides the container.
				String[] freqArray = parseFrequency(frequency); // Frequency format --> (0 - 0 - 1)
				
				if  (freqArray.length > 0) {
			        lnrFrequency.setVisibility(View.VISIBLE);
			        
					for (int arrCount = 0; arrCount < freqArray.length; arrCount++) {
						TextView txtFrequency = new TextView(mAppContext);
						txtFrequency.setTextColor(Color.parseColor("#000000"));
						txtFrequency.setLayoutParams(params);
						txtFrequency.setText(freqArray[arrCount].trim());
						lnrFrequency.addView(txtFrequency);
						
						if (arrCount < freqArray.length - 1) {
							View view = new View(mAppContext);
							view.setBackgroundColor(Color.parseColor("#000000"));
							view.setLayoutParams(horLineParams);
							lnrFrequency.addView(view);
						}
					}
				} else {
			        lnrFrequency.setVisibility(View.GONE);
				}
				
				chkSelect.setVisibility(View.GONE);
			} else 
			if (child instanceof PatientLabtest) {
				PatientLabtest patientLabtest = (PatientLabtest) child;
				txtContentName.setText(patientLabtest.getDescription());
				// Subtests are looked up by the description joined directly to the recommended
				// date, with no separator.
				String key = patientLabtest.getDescription() + patientLabtest.getRecommendedDate();
				int abnormalCount = 0;
				int normalCount = 0;
				String abnormalSubtests = "";
				String normalSubtests = "";
				ArrayList<PatientLabtestResult> subtestList =  shareData.getSubtestList(key);
				
				if (subtestList != null && subtestList.size() > 0) {
					// Counts and collects subtest names by abnormal flag; each name is followed by
					// a comma. Example: abnormal Hb and WBC give "2 Abnormal" in bold over
					// "Hb,WBC,".
					for (PatientLabtestResult patientSubtest : subtestList) {
						if (patientSubtest.isAbnormal()) {
							abnormalCount++;
							abnormalSubtests += patientSubtest.getTestName() + ",";
						} else {
							normalCount++;
							normalSubtests += patientSubtest.getTestName() + ",";
						}
					}
					
					if (abnormalCount > 0) {
						txtSubContent1.setVisibility(View.VISIBLE);
						txtSubContent2.setVisibility(View.VISIBLE);
						txtSubContent1.setText(abnormalCount + " Abnormal");
						txtSubContent1.setTypeface(txtSubContent1.getTypeface(), Typeface.BOLD);
						txtSubContent2.setText(abnormalSubtests);
					}
					
					if (normalCount > 0) {
						txtSubContent3.setVisibility(View.VISIBLE);
						txtSubContent4.setVisibility(View.VISIBLE);
						txtSubContent3.setText(normalCount + " Normal");
						// The bold style for the normal count is applied on top of
						// txtSubContent1's typeface.
						txtSubContent3.setTypeface(txtSubContent1.getTypeface(), Typeface.BOLD);
						txtSubContent4.setText(normalSubtests);
					}
					
					// The date is only filled when subtests were found; otherwise it keeps the
					// layout's value.
					txtDate.setText(patientLabtest.getRecommendedDate());
				}
				
				lnrFrequency.setVisibility(View.GONE);
				chkSelect.setVisibility(View.GONE);
			} else 
			if (child instanceof PatientProblem) {
				PatientProblem patientProblem = (PatientProblem) child;
				txtContentName.setText(patientProblem.getDescription());
				txtSubContent1.setVisibility(View.GONE);
				txtSubContent2.setVisibility(View.GONE);
				txtDate.setText(patientProblem.getDiagnosedOn());
				lnrFrequency.setVisibility(View.GONE);
				chkSelect.setVisibility(View.GONE);
			} else 
			if (child instanceof PHRVital) {
				txtContentName.setText(((PHRVital) child).getVitalName());
				txtSubContent1.setVisibility(View.GONE);
				txtSubContent2.setVisibility(View.GONE);
				txtDate.setVisibility(View.GONE);
				lnrFrequency.setVisibility(View.GONE);
			} else 
			if (child instanceof CloseChartFile) {
				CloseChartFile closeChartFile = (CloseChartFile) child;
				// The encounter date is reformatted from "dd MMM, yyyy hh:mm:ss a" to "dd MMM,
				// yyyy", which drops the time, and placed after the string resource and the sender
				// name.
				txtContentName.setText(getString(R.string.hospital_visit_) + sharedBy + " - " + 
						DeviceUtilities.changeDateFormat(closeChartFile.getEncounterDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy"));
				txtSubContent1.setVisibility(View.GONE);
				txtSubContent2.setVisibility(View.GONE);
				txtDate.setVisibility(View.GONE);
				lnrFrequency.setVisibility(View.GONE);
			}
			
			lnrChilds.addView(childView);
			
			// Dividers go only between items. Example: three items give two dividers.
			if (count < childList.size() - 1) {
				View horizontalLine = new View(mAppContext);
				horizontalLine.setBackgroundColor(Color.LTGRAY);
				LinearLayout.LayoutParams horieLineParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						DeviceUtilities.convertPxToDp(mAppContext, 1)
				);
				
				horizontalLine.setLayoutParams(horieLineParam);
				lnrChilds.addView(horizontalLine);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the pending-import flag is cleared as well.
		finishActivity();
	}
	
	private void finishActivity() {
		((CoreSystemContext) mAppContext).setPendingImportData(false);
		this.finish();
	}
	
	/**
	 * Takes the text between the last "(" and the first ")" and splits it on "-". With no ")" the
	 * substring end is -1, which throws, and the method returns an empty array. With no "(" the
	 * start is 0, so "1-0-1)" still gives three parts. Text without "-" gives a single part.
	 */
	private String[] parseFrequency(String frequency) {
		String[] strArray = {};
		
		if (frequency != null) {
			try {
				strArray = frequency.substring(frequency.lastIndexOf("(") + 1, frequency.indexOf(")")).split("-");
			} catch (IndexOutOfBoundsException iobEx) {
			} catch (Exception ex) {
			}
		}
		
		return strArray;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
				
		switch(viewId) {
		// Import sets the pending-import flag to true and calls finish directly, not
		// finishActivity, which would set the flag back to false.
		case R.id.btnImport:
			((CoreSystemContext) mAppContext).setPendingImportData(true);
			shareData.importOrDiscardData(token, shareLogId, ShareData.ShareStatus.IMPORTED);
			// The screen closes right after the request is issued, without waiting for a reply.
			this.finish();
			break;
		case R.id.btnDiscard:
			// Discard sends the DISCARDED status and then clears the pending-import flag through
			// finishActivity.
			shareData.importOrDiscardData(token, shareLogId, ShareData.ShareStatus.DISCARDED);
			finishActivity();
			break;
		}
	}
}
