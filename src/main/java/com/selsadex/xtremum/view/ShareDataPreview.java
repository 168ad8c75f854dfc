/*
 * Shows a read-only preview of the health records chosen for sharing, then opens a doctor picker
 * and sends the data once a doctor comes back. onCreate reads the patient ids, an optional time
 * span and a mode flag from the launching intent, and copies the selected items from static lists
 * on ShareHealthProfile (or MultipleChoiceListMode in document-only mode) into a ShareData.
 * setupUI then builds one row per item in six section containers. The share button starts a doctor
 * search for result with request code 109, and onActivityResult calls shareWithDoctor or
 * shareWithNonSelsadexDoctor depending on a returned flag before closing the screen. The preview
 * reads the same static lists that feed ShareData, so those lists must be filled before this
 * activity starts.
 */
package com.selsadex.xtremum.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientVital;
import com.selsadex.model.ShareData;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.xtremum.MasterSearchActivity;
import com.selsadex.xtremum.MasterSearchFragment;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MultiChoiceModeListenerHandler;
import com.selsadex.xtremum.controller.MultipleChoiceListMode;

import java.util.ArrayList;

public class ShareDataPreview extends BaseActivity implements View.OnClickListener{
	/**
	 * Application context, used for the preference lookup, the package-name check and the toasts
	 * shown from the network callback after this screen has already finished.
	 */
	private Context mAppContext;
	private LinearLayout lnrLabtestData;
	private LinearLayout lnrVitalsData;
	private LinearLayout lnrDocumentsData;
	private LinearLayout lnrAllergyData;
	private LinearLayout lnrProblemData;
	private LinearLayout lnrMedicationData;
	private LinearLayout lnrBottomButtons;
	private Button btnShareWithDoctor;
	/**
	 * patientId goes into the ShareData constructor and patientPersonId into the share calls; both
	 * stay 0 when the intent has no extras.
	 */
	private long patientId;
	private long patientPersonId;
	private CustomizableTextView txtNoDataSelected;
	
	/**
	 * Stays null when the extras lack "selectedSpan", and is passed to setVitalDuration as it is.
	 */
	private ShareData.TimeSpanDuration selectedSpan;
	/**
	 * True when launched from the multi-choice document list; then only documents are added to
	 * ShareData and previewed.
	 */
	private boolean isMultiChoiceModeListenerHandler;
	
	/**
	 * Collects every item to be shared; its getDataListSize decides whether the share button is
	 * shown.
	 */
	private ShareData shareData;
	private SharedPreferenceManager preferenceManager;
	/**
	 * Cached in onCreate so buildRowView can inflate one row per item.
	 */
	private LayoutInflater inflater;
	
	private Typeface OpenSans_Regular_Font;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		// Slide-in entry, paired with the slide-out in finishActivity.
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_share_data_preview);
		mAppContext=getApplicationContext();
		inflater = getLayoutInflater();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			this.patientId = bundle.getLong("patientId");
			this.patientPersonId = bundle.getLong("patientPersonId");
			if(bundle.containsKey("selectedSpan")){
				// Enum.valueOf throws if the stored string is not exactly a constant name of
				// TimeSpanDuration.
				this.selectedSpan = ShareData.TimeSpanDuration.valueOf(bundle.getString("selectedSpan"));
			}
			if(bundle.containsKey("isMultiChoiceModeListenerHandler")){
				this.isMultiChoiceModeListenerHandler = bundle.getBoolean("isMultiChoiceModeListenerHandler");
			}else{
				this.isMultiChoiceModeListenerHandler = false;
			}
		}
		
		OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
		shareData = new ShareData(this, patientId);
		shareData.setVitalDuration(selectedSpan);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		
		// In the normal mode all six selection lists are fed to ShareData, each list in its own
		// order.
		if(!isMultiChoiceModeListenerHandler){
			addDataToShare(ShareHealthProfile.selectedAllergies);
			addDataToShare(ShareHealthProfile.selectedProblems);
			addDataToShare(ShareHealthProfile.selectedMedications);
			addDataToShare(ShareHealthProfile.selectedLabtest);
			addDataToShare(ShareHealthProfile.selectedVitals);
			addDataToShare(ShareHealthProfile.selectedDocuments);
		}else{
			addDataToShare(MultipleChoiceListMode.selectedDocuments);
			// Points the ShareHealthProfile list at the multi-choice selection so
			// buildDocumentsPreview, which reads ShareHealthProfile, renders the same documents;
			// any later reader of that static field also sees this list.
			ShareHealthProfile.selectedDocuments = MultipleChoiceListMode.selectedDocuments;
		}
		
		// Must run after the addDataToShare calls, because setupUI checks shareData's size to
		// choose between the share button and the empty message.
		setupUI();
	}
	
	private void setupUI(){
		View headerView = findViewById(R.id.inHeader);
		ImageView imgLeftHeader = (ImageView) headerView.findViewById(R.id.imgLeftHeader);
		TextView txtHeaderTitle = (TextView) headerView.findViewById(R.id.txtHeaderTitle);
		TextView txtHeaderTitleCenter = (TextView) headerView.findViewById(R.id.txtHeaderTitleCenter);
		imgLeftHeader.setVisibility(View.VISIBLE);
		
		// In this app's own package the title is centred; any other package shows the left-aligned
		// title instead.
		if (getPackageName().equals("com.selsadex.xtremum")) {
			txtHeaderTitleCenter.setVisibility(View.VISIBLE);
			txtHeaderTitle.setVisibility(View.GONE);
			imgLeftHeader.setVisibility(View.VISIBLE);
			txtHeaderTitleCenter.setText(R.string.share_preview);
			txtHeaderTitleCenter.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
		} else {
			txtHeaderTitleCenter.setVisibility(View.GONE);
			txtHeaderTitle.setText(R.string.share_preview);
			txtHeaderTitle.setVisibility(View.VISIBLE);
			imgLeftHeader.setVisibility(View.VISIBLE);
		}
		
		lnrMedicationData = (LinearLayout) findViewById(R.id.lnrMedicationContainer);
		lnrProblemData = (LinearLayout) findViewById(R.id.lnrProblemContainer);
		lnrAllergyData = (LinearLayout) findViewById(R.id.lnrAllergyContainer);
		lnrLabtestData = (LinearLayout) findViewById(R.id.lnrLabtestContainer);
		lnrVitalsData = (LinearLayout) findViewById(R.id.lnrVitalsContainer);
		lnrDocumentsData = (LinearLayout) findViewById(R.id.lnrDocumentContainer);
		
		lnrBottomButtons = (LinearLayout) findViewById(R.id.lnrBottomButtons);
		btnShareWithDoctor = (Button) findViewById(R.id.btnShareWithDoctor);
		txtNoDataSelected = (CustomizableTextView) findViewById(R.id.txtNoDataSelected);
		btnShareWithDoctor.setTypeface(OpenSans_Regular_Font);
		btnShareWithDoctor.setOnClickListener(this);
		
		// Each builder hides its own container when its list is empty, so only sections with
		// selections appear.
		if(!isMultiChoiceModeListenerHandler){
			buildMedicationPreview();
			buildProblemsPreview();
			buildAllergyPreview();
			buildLabtestPreview();
			buildVitalsPreview();
			buildDocumentsPreview();
		}else{
			lnrMedicationData.setVisibility(View.GONE);
			lnrAllergyData.setVisibility(View.GONE);
			lnrLabtestData.setVisibility(View.GONE);
			lnrProblemData.setVisibility(View.GONE);
			lnrVitalsData.setVisibility(View.GONE);
			buildDocumentsPreview();
		}
		
		// For example, with zero items collected the bottom buttons are hidden and the "no data
		// selected" text shows instead, so nothing can be shared.
		if(shareData.getDataListSize() > 0){
			lnrBottomButtons.setVisibility(View.VISIBLE);
			txtNoDataSelected.setVisibility(View.GONE);
		}else{
			lnrBottomButtons.setVisibility(View.GONE);
			txtNoDataSelected.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The public (View) signature is the form a layout's android:onClick attribute needs.
	 */
	public void BackPress(View v) {
		finishActivity();
	}
	
	/**
	 * The label is brand name, then form, strength value and strength unit, each added with a
	 * space only when non-blank: brand "X", form "Tablet", strength "500", unit "mg" gives "X
	 * Tablet 500 mg", and with a blank form it gives "X 500 mg". The remark is the detail line.
	 */
	private void buildMedicationPreview(){
		if(ShareHealthProfile.selectedMedications.size() > 0){
			for(int i = 0 ; i< ShareHealthProfile.selectedMedications.size() ; i++){
				PatientMedication medication = ShareHealthProfile.selectedMedications.get(i);
				String completeDrugName = "";
				if(medication.getForm()!=null && medication.getForm().trim().length()> 0){
					completeDrugName = completeDrugName+medication.getBrandName() + " "+medication.getForm();
				}else{
					completeDrugName = completeDrugName+medication.getBrandName();
				}
				
				if(medication.getStrengthValue()!=null && medication.getStrengthValue().trim().length()>0){
					completeDrugName = completeDrugName + " " + medication.getStrengthValue();
				}
				if(medication.getStrengthUnit()!=null && medication.getStrengthUnit().trim().length()>0){
					completeDrugName =  completeDrugName + " " +medication.getStrengthUnit();
				}
				lnrMedicationData.addView(buildRowView(completeDrugName, medication.getRemark()));
			}
		}else{
			lnrMedicationData.setVisibility(View.GONE);
		}
	}
	private void buildProblemsPreview(){
		
		if(ShareHealthProfile.selectedProblems.size()>0){
			for(int i = 0 ; i< ShareHealthProfile.selectedProblems.size(); i++){
				PatientProblem patientProblem = ShareHealthProfile.selectedProblems.get(i);
				// A null detail makes buildRowView hide the detail line, so each problem shows
				// only its description.
				lnrProblemData.addView(buildRowView(patientProblem.getDescription(), null));
			}
			
		}else{
			lnrProblemData.setVisibility(View.GONE);
		}
	}
	
	private void buildDocumentsPreview(){
		if(ShareHealthProfile.selectedDocuments.size() > 0){
			for(int i = 0 ; i< ShareHealthProfile.selectedDocuments.size(); i++ ){
				PatientDocument doc = ShareHealthProfile.selectedDocuments.get(i);
				lnrDocumentsData.addView(buildRowView(doc.getFileTitle(), null));
			}		
		}else{
			lnrDocumentsData.setVisibility(View.GONE);
		}
	}
	
	private void buildLabtestPreview(){
		if(ShareHealthProfile.selectedLabtest.size() > 0){
			for(int i =0 ; i< ShareHealthProfile.selectedLabtest.size(); i++){
				PatientLabtest labtest = ShareHealthProfile.selectedLabtest.get(i);
				// The test code is shown as the detail under the description.
				lnrLabtestData.addView(buildRowView(labtest.getDescription(), labtest.getCode()));
			}
		}else{
			lnrLabtestData.setVisibility(View.GONE);
		}
	}
	
	private void buildVitalsPreview(){
		if(ShareHealthProfile.selectedVitals.size() > 0 ){
			for(int i = 0 ; i< ShareHealthProfile.selectedVitals.size(); i++){
				PatientVital vitalValue = ShareHealthProfile.selectedVitals.get(i);
				// Joining with "" turns the vital value into text, so the detail line shows unless
				// that text is blank.
				lnrVitalsData.addView(buildRowView(vitalValue.getVitalCode(),""+vitalValue.getVitalValue()));
			}
		}else{
			lnrVitalsData.setVisibility(View.GONE);
		}
	}
	
	private void buildAllergyPreview(){
		if(ShareHealthProfile.selectedAllergies.size() >0 ){
			for(int i=0 ;i < ShareHealthProfile.selectedAllergies.size(); i++){
				PatientAllergy allergies = ShareHealthProfile.selectedAllergies.get(i);
				// Notes become the detail; an allergy with blank notes shows only its generic
				// name.
				lnrAllergyData.addView(buildRowView(allergies.getGenericName(), allergies.getNotes()));
			}
		}else{
			lnrAllergyData.setVisibility(View.GONE);
		}
	}
	
	/**
	 * buildRowView - 
	 * 
	 * @param: (String(header),Value())
	 * @return: a row view with the header in txtName and the description in txtDetail (hidden when empty)
	 */
	private View buildRowView(String name, String detail){
		View view = inflater.inflate(R.layout.share_data_preview_row, null);
		CustomizableTextView txtName = (CustomizableTextView) view.findViewById(R.id.txtName);
		CustomizableTextView txtDetail = (CustomizableTextView) view.findViewById(R.id.txtDetail);
		
		txtName.setText(name);
		// A null or whitespace-only detail sets the detail view to GONE so it takes no space in
		// the row.
		if(detail != null && detail.trim().length()>0){
			txtDetail.setText(detail);
		}else{
			txtDetail.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * The wildcard lets all six model list types share one method; items are passed to addData one
	 * by one in list order, and an empty list adds nothing.
	 */
	private void addDataToShare(ArrayList<? extends Object> dataList){
		for(int i =0 ; i< dataList.size(); i++){
			Object object = dataList.get(i);
			shareData.addData(object);
		}
	}

	@Override
	public void onClick(View view) {
		int v = view.getId();
		if(v == R.id.btnShareWithDoctor){
			
			// Compared without regard to case; in that one package the doctor list screen is
			// looked up by name at run time instead of being referenced directly.
			if(mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.manipalcampusclinics")){
				Class<?> classToShow = null;
				try {
					classToShow = Class.forName("com.selsadex.manipalcampusclinics.controller.AllDoctorsForManipal");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
				Intent doctorIntent = new Intent(this, classToShow);
                // The "from" extra tells the picker it was opened from sharing, and 109 is the
                // request code that onActivityResult matches.
                doctorIntent.putExtra("from", "ShareData");
                startActivityForResult(doctorIntent, 109);
                overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
			}else{
			
				Intent doctorIntent = new Intent(this, MasterSearchActivity.class);
				doctorIntent.putExtra("from", "ShareData");
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing MasterSearchActivity in the task to
				// the front and clears the activities above it.
				doctorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// These two extras ask the search screen to load a doctor search right away.
				doctorIntent.putExtra("AUTO_LOAD_SEARCH", true);
				doctorIntent.putExtra("AUTO_SEARCH_TYPE", MasterSearchFragment.SEARCH_ITEMS_TYPE.DOCTOR.toString());
				startActivityForResult(doctorIntent, 109);
			}
		}else if(v == R.id.imgBack){
			finishActivity();
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}
	/**
	 * Every exit path goes through here so the slide-out animation replaces the default one right
	 * after finish.
	 */
	private void finishActivity(){
		finish();
		overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker leaves this preview open with its data
		// unchanged.
		if (resultCode == RESULT_OK) {
			// Ends multi-select mode: on API level 11 and above a new handler's reset is called,
			// while older levels just clear the static flag.
			if (MultipleChoiceListMode.IS_MULTIMODE_ACTIVATE) {
				if (Build.VERSION.SDK_INT >= 11) {
					MultiChoiceModeListenerHandler multiChoiceModeListenerHandler = new MultiChoiceModeListenerHandler();
					multiChoiceModeListenerHandler.reset();

				} else {
					MultipleChoiceListMode.IS_MULTIMODE_ACTIVATE = false;
				}
			}
			if (requestCode == 109) {
				// Chooses between the two share calls; a missing extra counts as false.
				boolean isFromSelsadex = data.getBooleanExtra("isFromSelsadex", false);

				String token = preferenceManager.getStringValue("TOKEN");
				if (isFromSelsadex) {
					// The doctor id defaults to 0 when the result lacks it; the screen closes
					// straight after the call, with no listener to report the outcome.
					long doctorId = data.getLongExtra("doctorId", 0);
					shareData.shareWithDoctor(token, doctorId, patientPersonId, isFromSelsadex);
					finishActivity();
				} else {
					long doctorPersonId = data.getLongExtra("personId", 0);
					String email = data.getStringExtra("email");
					// The doctor is identified by person id and email here. Volley responds
					// asynchronously, and finishActivity runs right after the request is sent, so
					// the callbacks show their toasts through the application context.
					shareData.shareWithNonSelsadexDoctor(token, doctorPersonId,
							patientPersonId, email, new XtrAPIRequestHandler.XtrAPIResponseListener() {

								@Override
								public void onResponse(String response,
										String methodName) {
									Toast.makeText(mAppContext, mAppContext.getString(R.string.data_shared_successfully),
											Toast.LENGTH_LONG).show();
								}

								@Override
								public void onError(VolleyError err) {
									Toast.makeText(mAppContext, "Unable to share data. Please try again.",
											Toast.LENGTH_LONG).show();
								}
							});
					finishActivity();
				}
			}
		}
	}
}
