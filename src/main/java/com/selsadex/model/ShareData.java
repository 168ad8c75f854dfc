package com.selsadex.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.R;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.XtrAPIRequestHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareData implements XtrAPIRequestHandler.XtrAPIResponseListener{

	private static final String TAG = ShareData.class.getSimpleName();

	private static final String METHOD_IMPORT_OR_DISCARD_DATA = "importOrDiscardSharedData";
	private static final String METHOD_IMPORT_DATA_TO_DISPLAY = "getShareDataForShareLogId";
	
	public static final String METHOD_SHARE_WITH_DOCTOR = "shareData";	

	/**
	 * The context of the ShareData Class
	 */
	private Context mAppContext;
	
	/**
	 * The activity context
	 */
	private Activity mActivityContext;

	/**
	 * The list that stores the data in the form of key, value
	 * key is the key that defines the type of data in the list
	 */
	private LinkedHashMap<String, ArrayList<? extends Object>> dataLists;

	/**
	 * The list keeps all the vitals needs to be pushed to doctor
	 */
	private ArrayList<PatientVital> vitalValues;

	/**
	 * The list keeps all the Allergies needs to be pushed to doctor
	 */
	private ArrayList<PatientAllergy> patientAllergies;

	/**
	 * The list keeps all the LabResults need to be pushed to doctor
	 */
	private ArrayList<PatientLabtest> patientLabtests;

	/**
	 * The list keeps all the Medications need to be pushed to doctor
	 */
	private ArrayList<PatientMedication> patientMedications;

	/**
	 * The list keeps all the Documents needs to be pushed to doctor
	 */
	private ArrayList<PatientDocument> patientDocuments;
	
	/**
	 * The list keeps all the Problems needs to be pushed to doctor
	 */
	private ArrayList<PatientProblem> patientProblems;
	
	/**
	 * The list keeps all the Vitals needs to be imported
	 */
	private ArrayList<VitalToImport> vitalImportList;
	
	/**
	 * The list keeps all the CloseChart needs to be imported
	 */
	private ArrayList<CloseChartFile> closeChartFileList;

	/**
	 * The patientId to share data with the doctor
	 */
	private long patientId;
	
	/**
	 * The patientPersonId of the patient
	 */
	private long patientPersonId;
	
	/**
	 * The encounter id
	 */
	private Integer encounterId;

	/**
	 * The time span duration value for vitals
	 */
	private TimeSpanDuration vitalDuration = TimeSpanDuration.TWO_DATA;
	
	/**
	 * The status of sharing, default is to import
	 */
	private ShareStatus shareStatus = ShareStatus.IMPORTED;

	/**
	 * The role description of doctor to whom data need be post
	 */
	private ROLE_DESCRIPTION toUserRole;

	/**
	 * The json response of the imported share data
	 */
	private JSONArray responseArray;

	/**
	 * The map to lab test result, the key is plus of labtest(description and recommended date)
	 */
	private LinkedHashMap<String, ArrayList<PatientLabtestResult>> patientSubtestById;

	/**
	 * The size of abormal result
	 */
	private int abnormalSubtestCount;

	/**
	 * The size of normal result
	 */
	private int normalSubtestCount;
	
	/**
	 * The listener for the callback
	 */
	private OnTaskCompleteListener onTaskCompleteListener;
	
	private ArrayList<String> objects;
	
	/**
	 * The database handler instance
	 */
	private DatabaseHandler dbHandler;
	
	/**
	 * this is the enum for the different type of data
	 */
	public static enum ClinicalTemplate {
		/**
		 * stand for past medical history
		 */
		PMH,
		/**
		 * stand for Medication
		 */
		MED,
		/**
		 * Allergies
		 */
		ALL,
		/**
		 * Family History
		 */
		FHX,
		/**
		 * hospitalization history
		 */
		HOS,
		/**
		 * HPI
		 */
		HPI,
		/**
		 * Vitals
		 */
		VIT,
		/**
		 * Physical examination
		 */
		EXM,
		/**
		 * investigation
		 */
		INV,
		/**
		 * diagnosis
		 */
		DIA,
		/**
		 * treatment
		 */
		TRT,
		/**
		 * Lab results
		 */
		LAB,
		/**
		 * Radiology
		 */
		RAD,
		/**
		 * Procedure
		 */
		PROC,
		/**
		 * Reference to other speciality
		 */
		REF,
		/**
		 * Remarks
		 */
		REC,
		/**
		 * Follow up
		 */
		FLW,
		/**
		 * order set
		 */
		ORD_SET,
		/**
		 * Medication allergies
		 */
		MED_ALL,
		/**
		 * Investigation Prescriptiom
		 */
		INV_PRNT,
		/**
		 * lab testr parameter
		 */
		LTRP,
		/**
		 * Lab test result
		 */
		LTRS,
		/**
		 * Patient Demographics
		 */
		PAT_DEM,
		/**
		 * Previous clinical template
		 */
		PREV_CRT,
		/**
		 * Golden Hour result
		 */
		GHR,
		/**
		 * Social history
		 */
		SHX,
		/**
		 * Immuanizations
		 */
		IMU,
		/**
		 * Documents
		 */
		DOC,
		/**
		 * Closechart
		 */
		CLPDF,
		/**
		 * Document
		 */
		DOCUMENT,
		/**
		 * PatientPackages
		 */
		PT_PCKG,
	};
	
	/**
	 * This enum is for USer description on API Level, use in "shareWithDoctor()" method
	 */
	private static enum ROLE_DESCRIPTION {
		/**
		 * The lowercase constant names are sent verbatim through toString() as toUserRole values.
		 */
		medpro, doctor, admin, asst_doctor, patient, pharmacist, pharma_admin
	};
	
	/**
	 * This enum is for the duration of vitals shared from patient to doctor
	 */
	public enum TimeSpanDuration {
		R_DATA,
		TWO_DATA,
		FOUR_DATA,
		SIX_DATA
	};
	
	/**
	 * This enum is for sharing data status
	 */
	public enum ShareStatus {
		IMPORTED, DISCARDED
	};
	
	/**
	 * This is the Interface for OnDataShared
	 */
	public interface OnTaskCompleteListener {		
		public void onTaskComplete(String data);
	}
	
	/**
	 * the constructor of the ShareData class
	 * @param activityContext
	 * @param patId
	 */
	public ShareData(Activity activityContext, long patId) {
		
		mActivityContext = activityContext;
		// The application context is used for requests, toasts and the database. The activity is
		// kept only for runOnUiThread.
		mAppContext = mActivityContext.getApplicationContext();
		patientId = patId;

		dataLists = new LinkedHashMap<String, ArrayList<? extends Object>>();
		vitalValues = new ArrayList<PatientVital>();
		patientAllergies = new ArrayList<PatientAllergy>();
		patientLabtests = new ArrayList<PatientLabtest>();
		patientMedications = new ArrayList<PatientMedication>();
		patientDocuments = new ArrayList<PatientDocument>();
		patientProblems = new ArrayList<PatientProblem>();
		vitalImportList = new ArrayList<VitalToImport>();
		closeChartFileList = new ArrayList<CloseChartFile>();

		patientSubtestById = new LinkedHashMap<String, ArrayList<PatientLabtestResult>>();

		objects = new ArrayList<String>();
		// The database is opened here because parseMedications looks up frequency and status
		// values through dbHandler.
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
	}
	
	/**
	 * the method used to set vital duration to share data
	 * @param vitalDuration
	 */
	public void setVitalDuration(TimeSpanDuration vitalDuration) {
		
		this.vitalDuration = vitalDuration;	
	}
	
	/**
	 * This method is to set value to OnTaskCompleteListener
	 * @param onTaskCompleteListener
	 */
	public void setOnTaskCompleteListener(OnTaskCompleteListener onTaskCompleteListener) {
		
		this.onTaskCompleteListener = onTaskCompleteListener;
	}

	/**
	 * The method is to add list of data into apt list, methods are respective to different lists
	 */
	public void addAll(ArrayList<Object> dataList) {

		for (Object object : dataList) {
			addData(object);
		}
	}

	/**
	 * The method is to remove all data from the apt lists
	 */
	public void removeAll(ArrayList<Object> dataList) {

		for (Object object : dataList) {
			removeData(object);
		}
	}
	
	/**
	 * The method is to add one data into apt list, methods are respective to different lists
	 */
	public void addData(Object data) {
		if (data instanceof PatientMedication) {
			patientMedications.add((PatientMedication) data);
			Log.i("TAG", "MEDIC, list size = "+patientMedications.size());
		} else if (data instanceof PatientProblem) {
			patientProblems.add((PatientProblem) data);
			Log.i("TAG", "PROB, list size = "+patientProblems.size());
		} else if (data instanceof PatientAllergy) {
			patientAllergies.add((PatientAllergy) data);
			Log.i("TAG", "ALLERGY, list size = "+patientAllergies.size());
		} else if (data instanceof PatientLabtest) {
			patientLabtests.add((PatientLabtest) data);
			Log.i("TAG", "LAB, list size = "+patientLabtests.size());
		} else if (data instanceof PatientVital) {
			vitalValues.add((PatientVital) data);
			Log.i("TAG", "PHR VITAL, list size = "+vitalValues.size());
		} else if (data instanceof VitalToImport) {
			vitalImportList.add((VitalToImport)data);
		} else if (data instanceof PatientDocument) {
			patientDocuments.add((PatientDocument) data);
			Log.i("TAG", "Document List, list size = "+patientDocuments.size());
		} else if (data instanceof CloseChartFile) {
			closeChartFileList.add((CloseChartFile) data);
			Log.i("TAG", "Document List, list size = "+closeChartFileList.size());
		}
	}
	
	/**
	 * The method is to remove one data from the apt list
	 */
	public void removeData(Object data) {
		if (data instanceof PatientMedication) {
			patientMedications.remove((PatientMedication) data);
		} else if (data instanceof PatientProblem) {
			patientProblems.remove((PatientProblem) data);
		} else if (data instanceof PatientAllergy) {
			patientAllergies.remove((PatientAllergy) data);
		} else if (data instanceof PatientLabtest) {
			patientLabtests.remove((PatientLabtest) data);
		} else if (data instanceof PHRVital) {
			vitalValues.remove((PatientVital) data);
			Log.i("TAG", "PHR VITAL, list size after remove= "+vitalValues.size());
		} else if (data instanceof VitalToImport) {
			vitalImportList.remove((VitalToImport)data);
		} else if (data instanceof PatientDocument) {
			patientDocuments.remove((PatientDocument) data);
		} else if (data instanceof CloseChartFile) {
			closeChartFileList.remove((CloseChartFile) data);
		}
	}

	/**
	 * This method return the list data that is to be shared
	 * @return
	 */
	public LinkedHashMap<String, ArrayList<? extends Object>> getDataLists() {

		LinkedHashMap<String, ArrayList<? extends Object>> dataLists = new LinkedHashMap<String, ArrayList<? extends Object>>();

		if (patientMedications.size() > 0)
			dataLists.put("MEDICATION", patientMedications);
		if (patientLabtests.size() > 0)
			dataLists.put("LABTEST", patientLabtests);
		if (patientAllergies.size() > 0)
			dataLists.put("ALLERGY", patientAllergies);
		if (patientProblems.size() > 0)
			dataLists.put("PROBLEM", patientProblems);
		if (patientDocuments.size() > 0)
			dataLists.put("DOCUMENTS", patientDocuments);
		if (vitalImportList.size() > 0)
			dataLists.put("VITALS", vitalImportList);
		if (closeChartFileList.size() > 0)
			dataLists.put("VISIT HISTORY", closeChartFileList);

		return dataLists;
	}
	
	/**
	 * return the size of data, can be use programmatically
	 * @return
	 */
	public int getDataListSize() {
		int size = patientAllergies.size() + patientMedications.size()
				+ patientLabtests.size() + patientProblems.size()
				+ vitalImportList.size() + vitalValues.size()+patientDocuments.size()
				+closeChartFileList.size();
		
		return size;
	}
	
	/**
	 * the method used to get all the sub-test list that is positive to the 
	 * parent test id
	 * @param parentTestId
	 * @return
	 */
	public ArrayList<PatientLabtestResult>
	getSubtestList(String parentTestId){
		ArrayList<PatientLabtestResult> subtestList = patientSubtestById.get(parentTestId);
		
		return subtestList;
	}
	
	public int getAbnormalSubtestCount() {
		return abnormalSubtestCount;
	}
	
	public int getNormalSubtestCount() {
		return normalSubtestCount;
	}
	

	/**
	 * The type of the first element alone decides which category is cleared. The whole category is
	 * emptied, not just the given items. An empty argument does nothing.
	 */
	public void removeData(ArrayList<? extends Object> dataList) {

		if (dataList.size() > 0) {

			String key = "";

			if (dataList.get(0) instanceof PatientMedication) {
				key = "MEDICATION";
				patientMedications.clear();
			} else if (dataList.get(0) instanceof PatientProblem) {
				key = "PROBLEM";
				patientProblems.clear();
			} else if (dataList.get(0) instanceof PatientAllergy) {
				key = "ALLERGY";
				patientAllergies.clear();
			} else if (dataList.get(0) instanceof PatientLabtest) {
				key = "LABTEST";
				patientLabtests.clear();
			} else if (dataList.get(0) instanceof PatientVital) {
				key = "VITALS";
				vitalValues.clear();
			} else if (dataList.get(0) instanceof PatientDocument) {
				key="DOCUMENTS";
				patientDocuments.clear();
			} else if (dataList.get(0) instanceof CloseChartFile) {
				key="VISIT HISTORY";
				closeChartFileList.clear();
			}

			dataLists.remove(key);
		}
	}

	/**
	 * this is to the Data to Import and apply the result
	 * @param shareLogId
	 */
	public void importDataToDisplay(String authToken, long shareLogId) {

		try {
			JSONObject jsonObject = new JSONObject();			
			jsonObject.put("shareLogId", shareLogId);
			
			XtrAPIRequestHandler.createRequest(
					mAppContext,
					jsonObject,
					Request.Method.GET,
					METHOD_IMPORT_DATA_TO_DISPLAY,
					Constants.SERVLET_PATIENT_APP,
					TAG,
					true,
					Request.Priority.IMMEDIATE,
					this);					

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * this method is to not allow empty value set to json from Long value, if the value is null or zero , 
	 * return value as null, else set value
	 * @param value
	 * @return
	 */
	private Long getFieldValue(Long value) {
		
		if (value == null || value == 0) {
			value = null;			
		}
		return value;
	}
	
	/**
	 * the method build a json object for problems
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject buildJsonForProblems(JSONObject jsonObject) throws JSONException {
		if (patientProblems.size() > 0) {
			
			objects.add(ClinicalTemplate.PMH.toString());

			// create an array of problem objects
			JSONArray patProblemObject;
			JSONObject problemObject;

			patProblemObject = new JSONArray();

			for (int j = 0; j < patientProblems.size(); j++) {
				PatientProblem problemToAdd = patientProblems.get(j);
				
				problemObject = new JSONObject();
				problemObject.put("isReportedByPatient", true);
				problemObject.put("description", problemToAdd.getDescription());
				problemObject.put("patientId", patientId);
				problemObject.put("statusId", problemToAdd.getStatusId());
				problemObject.put("codeId", problemToAdd.getCodeId());
				problemObject.put("isAdded", true);
				problemObject.put("patientDiagnosisId", getFieldValue(problemToAdd.getPatientDiagnosisId()));
				// Stored timestamps are expected in "yyyy-MM-dd HH:mm:ss" and are converted to the
				// API format before sending.
				problemObject.put("lastTimestamp", 
						DeviceUtilities.changeDateFormat(problemToAdd.getLastTimestamp(), "yyyy-MM-dd HH:mm:ss",Constants.API_DATE_FORMATE));
				// diagnosedOn is sent only when it is non-empty, so a blank value leaves the key
				// out.
				if(problemToAdd.getDiagnosedOn() != null && !problemToAdd.getDiagnosedOn().equals("")){
					problemObject.put("diagnosedOn", problemToAdd.getDiagnosedOn());
				}
				
				patProblemObject.put(problemObject);
			}

			// send patientProblem items
			jsonObject.put("patientDiagnosis", patProblemObject);
			
			return jsonObject;

		} else {
			return jsonObject;
		}
	}
	
	/**
	 * the method build a json object for allergy
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject buildJsonForAllergy(JSONObject jsonObject) throws JSONException {
		
		if (patientAllergies.size() > 0) {
			objects.add(ClinicalTemplate.ALL.toString());
			
			// create an array of allergy objects
			JSONArray patAllergyObject;
			JSONObject allergyJsonObject;

			patAllergyObject = new JSONArray();

			for (int j = 0; j < patientAllergies.size(); j++) {
				PatientAllergy allergyToAdd = patientAllergies.get(j);
				allergyJsonObject = new JSONObject();
				allergyJsonObject.put("isUpdated", true);
				allergyJsonObject.put("drugId", allergyToAdd.getDrugId());
				allergyJsonObject.put("allergyName", allergyToAdd.getAllergyName());
				allergyJsonObject.put("allergyTypeId", allergyToAdd.getAllergyTypeId());
				allergyJsonObject.put("reactionName", allergyToAdd.getReactionName());
				allergyJsonObject.put("genericName", allergyToAdd.getGenericName());
				allergyJsonObject.put("isActive", true);
				allergyJsonObject.put("patientAllergyId", getFieldValue(allergyToAdd.getPatientAllergyId()));
				allergyJsonObject.put("lastTimestamp", 
						DeviceUtilities.changeDateFormat(allergyToAdd.getLastTimestamp(), "yyyy-MM-dd HH:mm:ss",Constants.API_DATE_FORMATE));
				
				patAllergyObject.put(allergyJsonObject);
			}

			// send patientAllergy items
			jsonObject.put("patientAllergies", patAllergyObject);
			return jsonObject;
		} else {
			return jsonObject;
		}
	}

	/**
	 * the method build a json object for Document
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject buildJsonForDocuments(JSONObject jsonObject) throws JSONException {
		if (patientDocuments.size() > 0) {
			
			objects.add(ClinicalTemplate.DOCUMENT.toString());
			
			// create an array of file ids
			JSONArray patVitalObject = new JSONArray();
			JSONArray patVitalsIdArray;

			patVitalsIdArray = new JSONArray();

			for (int j = 0; j < patientDocuments.size(); j++) {
				PatientDocument documentToAdd = patientDocuments.get(j);
				patVitalsIdArray.put(documentToAdd.getFileId());
			}

			// store the array of file ids in 'documentIds'
			jsonObject.put("documentIds", patVitalsIdArray);
			
			return jsonObject;

		} else {
			return jsonObject;
		}
	}

	/**
	 * the method build a json object for vitals
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject buildJsonForVitals(JSONObject jsonObject) throws JSONException {
		// The vital ids come from vitalValues (the patient's own vitals), not from
		// vitalImportList. The current vitalDuration is sent alongside them.
		if (vitalValues.size() > 0) {
			
			objects.add(ClinicalTemplate.VIT.toString());
			
			// create an array of vital ids
			JSONObject patVitalObject = new JSONObject();
			JSONArray patVitalsIdArray;

			// toString of the enum constant is the value sent, so renaming a TimeSpanDuration
			// constant changes the payload.
			patVitalObject.put("vitalDuration", vitalDuration.toString());
			
			patVitalsIdArray = new JSONArray();

			for (int j = 0; j < vitalValues.size(); j++) {
				PatientVital vitalToAdd = vitalValues.get(j);
				patVitalsIdArray.put(vitalToAdd.getVitalId());
			}

			// store the array of vital ids in 'vitalIds'
			patVitalObject.put("vitalIds", patVitalsIdArray);
			jsonObject.put("vitalShareMetadata", patVitalObject);
			
			return jsonObject;

		} else {
			return jsonObject;
		}
	}
	
	/**
	 * the mathod build json object for alert object
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject buildJsonForAlertObjects(JSONObject jsonObject) throws JSONException {
		if (objects.size() > 0) {

			// create an array of Strings
			JSONArray patAlertObject;
			
			patAlertObject = new JSONArray();

			for (int j = 0; j < objects.size(); j++) {
				patAlertObject.put(objects.get(j));
			}

			// store the array of strings in 'objects'
			jsonObject.put("objects", patAlertObject);
			
			return jsonObject;

		} else {
			return jsonObject;
		}
	}

	/**
	 * the method build a json object for labtest
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject buildJsonForLabtest(JSONObject jsonObject) throws JSONException {
		if (patientLabtests.size() > 0) {
			
			objects.add(ClinicalTemplate.LTRS.toString());
			
			// create an array of sub-test ids
			JSONObject patLabtestObject = new JSONObject();
			JSONArray patLabtestArray;

			patLabtestArray = new JSONArray();
			// The set is local, so de-duplication covers one build only.
			HashSet<Long> subtestIds = new HashSet<Long>();
			for (int j = 0; j < patientLabtests.size(); j++) {
				PatientLabtest labtestToAdd = patientLabtests.get(j);
				// Results for each test are looked up by patientLabtestId. This is a lookup, not
				// data held in this instance.
				ArrayList<PatientLabtestResult> patientLabResults = 
						new PatientLabtestResult().getPatientLabtestResult(
								labtestToAdd.getPatientLabtestId(), false);
				
				for (int k = 0; k< patientLabResults.size(); k++) {
					
					PatientLabtestResult subtestToAdd = patientLabResults.get(k);
					
					// Results are de-duplicated by patientLabtestResultId, but the value emitted
					// is the testId. If two selected lab tests return the same result id 7, its
					// testId is sent once. Two different result ids that share a testId are both
					// sent.
					boolean added = subtestIds.add(subtestToAdd.getPatientLabtestResultId());
					
					if (added) 
						patLabtestArray.put(subtestToAdd.getTestId());
				}				
			}

			// store the array of sub-test ids in 'subLabTestids'
			patLabtestObject.put("subLabTestids", patLabtestArray);
			jsonObject.put("labsShareMetadata", patLabtestObject);
			
			return jsonObject;

		} else {
			return jsonObject;
		}
	}
	
	/**
	 * the method build a json object for medication
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject buildJsonForMedication(JSONObject jsonObject) throws JSONException {
		if (patientMedications.size() > 0) {
			
			objects.add(ClinicalTemplate.MED.toString());
			
			// create an array of medication objects
			JSONArray  patMedicArray = new JSONArray(); 
					
			for (int j = 0; j < patientMedications.size(); j++) {
				PatientMedication medicationToAdd = patientMedications.get(j);
				JSONObject medicationObject = new JSONObject();
				medicationObject.put("drugId", medicationToAdd.getDrugId());
				medicationObject.put("brandName", medicationToAdd.getBrandName());
				medicationObject.put("notes", medicationToAdd.getNote());
				medicationObject.put("frequencyId", getFieldValue(medicationToAdd.getFrequencyId()));
				medicationObject.put("durationId", getFieldValue(medicationToAdd.getDurationId()));
				medicationObject.put("doseId", getFieldValue(medicationToAdd.getDoseId()));
				medicationObject.put("doseUnitId", getFieldValue(medicationToAdd.getDoseUnitId()));
				
				if(medicationToAdd.getDosageId() != null){
					medicationObject.put("dosageId", medicationToAdd.getDosageId());
				}
				
				medicationObject.put("remarkId", getFieldValue(medicationToAdd.getRemarkId()));
				medicationObject.put("isSubstitute", medicationToAdd.isSubstitute());
				medicationObject.put("frequency", medicationToAdd.getFrequency());				
				medicationObject.put("duration", medicationToAdd.getDuration());
				medicationObject.put("remark", medicationToAdd.getRemark());
				medicationObject.put("dose", medicationToAdd.getDose());
				medicationObject.put("isActive", "true");
				medicationObject.put("statusId", medicationToAdd.getStatusId());
				medicationObject.put("patientMedicationId", getFieldValue(medicationToAdd.getPatientMedicationId()));
				medicationObject.put("lastTimestamp", 
						DeviceUtilities.changeDateFormat(medicationToAdd.getLastTimestamp(), "yyyy-MM-dd HH:mm:ss",Constants.API_DATE_FORMATE));
				patMedicArray.put(medicationObject);				
			}

			// store the array of medications in 'patientMedications'
			jsonObject.put("patientMedications", patMedicArray);
						
			return jsonObject;

		} else {
			return jsonObject;
		}
	}
	
	/**
	 * the method build a json object for close chart
	 * @param jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject buildJsonForCloseChartFIle(JSONObject jsonObject) throws JSONException {
		if (closeChartFileList.size() > 0) {
			
			objects.add(ClinicalTemplate.CLPDF.toString());
			
			// create an array of close chart objects
			JSONArray  patCloseChartArray = new JSONArray(); 
					
			for (int j = 0; j < closeChartFileList.size(); j++) {
				CloseChartFile closeChartToAdd = closeChartFileList.get(j);
				JSONObject closeChartObject = new JSONObject();
				closeChartObject.put("patientId", closeChartToAdd.getPatientId());
				closeChartObject.put("isDeleted", closeChartToAdd.isDeleted());
				closeChartObject.put("filePath", closeChartToAdd.getFilePath());
				closeChartObject.put("encounterId", getFieldValue(closeChartToAdd.getEncounterId()));
				closeChartObject.put("fileExtension", closeChartToAdd.getFileExtension());
				closeChartObject.put("encounterDate", closeChartToAdd.getEncounterDate());
				
				patCloseChartArray.put(closeChartObject);				
			}

			// store the array of close charts in 'patientMedications'
			jsonObject.put("patientMedications", patCloseChartArray);
						
			return jsonObject;

		} else {
			return jsonObject;
		}
	}
	
	/**
	 * this method required to send data to doctor
	 * @param authToken
	 * @param doctorId
	 * @param patientPersonId
	 * @param isFromSelsadex
	 */
	public void shareWithDoctor(String authToken, long doctorId, long patientPersonId, boolean isFromSelsadex){

		JSONObject jsonObject = new JSONObject();
		
		// If any put below throws, the exception is only printed. The partly built object is still
		// posted by the thread created afterwards.
		try {
			
			objects.clear();
			
			jsonObject = buildJsonForAllergy(jsonObject);
			
			jsonObject = buildJsonForMedication(jsonObject);
			
			jsonObject = buildJsonForProblems(jsonObject);
			
			jsonObject = buildJsonForLabtest(jsonObject);			
			
			jsonObject = buildJsonForVitals(jsonObject);
			
			jsonObject = buildJsonForDocuments(jsonObject);
			
			// This must run after every other builder. Each builder appends its template code to
			// objects only when its list is non-empty, and this step serialises that list as
			// "objects". objects is cleared at the start of each call, so only codes from this
			// call are sent.
			jsonObject = buildJsonForAlertObjects(jsonObject);
			
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("patientId", patientId);
			jsonObject.put("doctorId", doctorId);
			jsonObject.put("patientPersonId",patientPersonId);
			jsonObject.put("toUserRole", ROLE_DESCRIPTION.doctor.toString());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
	
		DataFetchingThread dataFetchingThread = new DataFetchingThread(
				mAppContext, jsonObject, Request.Method.POST,
				METHOD_SHARE_WITH_DOCTOR, Constants.SERVLET_PATIENT_APP,
				true, new DataFetchingThread.OnDataFetchListener() {
					
					@Override
					public void onDataFetched(DataFetchingThread taskRunner,
							String response, String methodName) {					
						
						// Toast must be shown on the UI thread, and this callback is posted there
						// through the activity.
						mActivityContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {	
								
								Toast.makeText(mAppContext, mAppContext.getString(R.string.data_shared_successfully), Toast.LENGTH_SHORT).show();							
							}
						});				

						Log.i(TAG, "Response Share = " + response);	

					}
				});

		dataFetchingThread.start();
	}
	
	/**
	 * the method to share data with Non-Selsadex doctor
	 * @param authToken
	 * @param doctorPersonId
	 * @param patientPersonId
	 * @param email
	 * @param responseListener
	 */
	public void shareWithNonSelsadexDoctor(String authToken, 
			long doctorPersonId, long patientPersonId, String email,  XtrAPIRequestHandler.XtrAPIResponseListener responseListener ){

		JSONObject jsonObject = new JSONObject();
		
		try {
			
			jsonObject.put("patientId", patientId);
			jsonObject.put("toPersonId", doctorPersonId);
			jsonObject.put("patientPersonId",patientPersonId);
			jsonObject.put("toUserRole", ROLE_DESCRIPTION.doctor.toString());
			Log.i("TAG","EMAIL, email = "+email);
			jsonObject.put("email", email);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		XtrAPIRequestHandler.createRequest(
                mAppContext, 
                jsonObject, 
                Request.Method.POST, 
                METHOD_SHARE_WITH_DOCTOR, 
                Constants.SERVLET_PATIENT_APP,
                TAG, 
                true, 
                Request.Priority.IMMEDIATE,
                responseListener
			    );
	}
	
	public void importOrDiscardData(String authToken, long shareLogId, ShareStatus status){
		
		// Stored before sending so that onResponse can choose between the imported and discarded
		// messages.
		shareStatus = status;
		
		try {
			
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("shareLogId", shareLogId);
			jsonObject.put("shareStatus", status.toString());
			// responseArray is filled by parseImportedData; see the note there about ordering.
			jsonObject.put("data", responseArray);
			
			XtrAPIRequestHandler.createRequest(
					mAppContext,
					jsonObject,
					Request.Method.POST,
					METHOD_IMPORT_OR_DISCARD_DATA,
					Constants.SERVLET_PATIENT_APP,
					TAG,
					true,
					Request.Priority.IMMEDIATE,
					this);			

		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
	}
	
	/**
	 * Parses the import response, which is a JSON array of single-key objects such as {"MED":
	 * [...]}. The raw array is kept in responseArray so that importOrDiscardData can send it back
	 * as "data". That call therefore has to follow a successful import on this same instance.
	 * Otherwise responseArray is null, and put() with a null value leaves "data" out of the
	 * request.
	 */
	private void parseImportedData(String serverResponse){
		
		Log.i("TAG","SHARED DATA, "+serverResponse);
		
		try {
			
			JSONArray replyArray = new JSONArray(serverResponse);
			
			responseArray = replyArray;

			for (int i = 0; i < replyArray.length(); i++) {

				JSONObject object = replyArray.getJSONObject(i);
				
				Iterator<String> iter = object.keys();

				// only the first key of each entry is read
				if (iter.hasNext()) {

					String key = iter.next();
					// The key must be exactly the name of a ClinicalTemplate constant. Any other
					// key makes valueOf throw IllegalArgumentException, and that entry is skipped.
					// This ties the enum constant names to the server's keys.
					ClinicalTemplate enumKey;
					try {
						enumKey = ClinicalTemplate.valueOf(key);
					} catch (IllegalArgumentException e) {
						Log.w(TAG, "Unknown template key " + key);
						continue;
					}

					// getString followed by new JSONArray accepts the value either as a nested
					// array or as a string holding array text.
					JSONArray dataArray = new JSONArray(object.getString(key));

					switch (enumKey) {
					case PMH:
						parseProblems(dataArray);
						break;
					case MED:
						parseMedications(dataArray);
						break;
					case ALL:
						parseAllergy(dataArray);
						break;
					case VIT:
						parseVitals(dataArray);
						break;
					case LTRS:
						parsePatientLabtest(dataArray);
						break;
					case CLPDF:
						parseCloseChartFIle(dataArray);
						break;
					default:
						break;
					}
				}
			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * this methods convert a string to date format
	 * @param dateString
	 * @return Date: the data for the string,
	 */
	private Date parseStringTODate(String dateString) {
		
		// The pattern expects a two-digit day, a short month name, a comma, the year, and a
		// 12-hour time with an AM/PM marker, in English as the server writes them.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);		
		// An unparseable or empty string (optString gives "" when the field is missing) yields
		// null, which the import screen shows as no date.
		Date date = null;
		try {
			
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Imported vitals go to vitalImportList through addData, not to vitalValues.
	 */
	private void parseVitals(JSONArray vitalArray) throws JSONException {
		
			Log.i("TAG","DATA, Viatls");

			for (int i = 0; i < vitalArray.length(); i++) {

				JSONObject object = vitalArray.getJSONObject(i);

				VitalToImport vital = new VitalToImport();
				vital.setVitalId(object.optLong("vitalId"));
				vital.setVitalCode(object.optString("vitalCode"));
				vital.setVitalName(object.optString("vitalName"));
				vital.setAbnormal(object.optBoolean("isAbnormal"));
				Date date = parseStringTODate(object.optString("updatedDate"));		
				vital.setUpdatedDate(date);
				vital.setVitalValue(object.optString("vitalValue"));
				
				addData(vital);
			}
	}
	
	private void parseMedications(JSONArray medArray) throws JSONException {
		
			for (int i = 0; i < medArray.length(); i++) {
				
				JSONObject object = medArray.getJSONObject(i);
				PatientMedication medication = new PatientMedication();
				medication.setPatientId(object.optLong("patientId"));
				// has() ? optLong : null keeps an absent id as null instead of 0. That distinction
				// is what getFieldValue relies on when sending.
				medication.setFrequencyId(object.has("frequencyId")
						? object.optLong("frequencyId") : null);
				// String concatenation turns a null id into the text "null", which is what the
				// lookup then receives.
				medication.setFrequency(dbHandler.getMlovValueByMlovId(""+medication.getFrequencyId()));
				
				String name = "";
				// brandName is preferred, drugName is the fallback, and an empty name is used when
				// both are absent.
				if (object.has("brandName")) {
					
					name = object.optString("brandName");
				} else if(object.has("drugName")){
					
					name = object.optString("drugName");
				}
				medication.setBrandName(name);
				
				medication.setSubstitute(object.optBoolean("isSubstitute"));
				medication.setDosageId(object.has("dosageId")
						? object.optLong("dosageId") : null);
				medication.setDosage(object.optString("dosage"));
				medication.setDeleted(object.optBoolean("isDeleted"));
				medication.setStatusId(object.has("statusId")
						? object.optLong("statusId") : null);				
				medication.setStatus(dbHandler.getMlovValueByMlovId(""+medication.getStatusId()));
				medication.setDrugId(object.has("drugId") ? object.optLong("drugId") : null);
				
				addData(medication);
			}	
	}
	
	private void parseProblems(JSONArray problemArray) throws JSONException {
		
			for (int i = 0; i < problemArray.length(); i++) {
				
				JSONObject object = problemArray.getJSONObject(i);				
				PatientProblem problem = new PatientProblem();				
				problem.setDescription(object.optString("description"));
				// optLong gives 0 when the id is missing. If this problem is shared again,
				// getFieldValue turns that 0 into an absent key.
				problem.setPatientDiagnosisId(object.optLong("patientDiagnosisId"));
				problem.setDiagnosedOn(object.optString("diagnosedOn"));
				problem.setCodeId(object.optLong("codeId"));
				problem.setReportedByPatient(object.optBoolean("isReportedByPatient"));
				problem.setStatusId(object.optInt("statusId"));
				problem.setStatus(object.optString("status"));				
				addData(problem);
			}
	}
	
	private void parsePatientLabtest(JSONArray labtestArray)  throws JSONException {
		
			for (int i = 0; i < labtestArray.length(); i++) {
				JSONObject labtestObject = labtestArray.getJSONObject(i);
				PatientLabtest patientLabtest = new PatientLabtest();
				patientLabtest.setCodeId(labtestObject.optString("codeId"));
				patientLabtest.setDescription(labtestObject.optString("description"));			
				patientLabtest.setRecommendedDate(labtestObject.optString("recommendedDate"));
				patientLabtest.setAbnormal(labtestObject.optBoolean("isAbnormal"));
				patientLabtest.setLabStatusId(labtestObject.optString("labStatusId"));

				// getJSONArray throws if "subLabtests" is missing. That aborts the rest of the
				// whole import, but items already passed to addData stay in their lists.
				JSONArray subtestArray = labtestObject.getJSONArray("subLabtests");
				// Sub-tests are grouped under the plain concatenation of description and
				// recommended date. getSubtestList has to be called with the same concatenated
				// string.
				String key = patientLabtest.getDescription()+patientLabtest.getRecommendedDate();

				for (int j = 0; j < subtestArray.length(); j++) {
					JSONObject subtestObject = subtestArray.getJSONObject(j);
					PatientLabtestResult patientSubtest = new PatientLabtestResult();
					patientSubtest.setTestName(subtestObject.optString("testName"));
					patientSubtest.setDate(subtestObject.optString("date"));
					patientSubtest.setTestId(subtestObject.optString("testId"));
					patientSubtest.setAbnormal(subtestObject.optBoolean("isAbnormal"));
					patientSubtest.setObservedValueType(subtestObject.optString("code"));

					// A numeric observed value takes precedence over the text one. If neither is
					// present, the observed value is never set.
					if (subtestObject.has("observedValueNumber")) {
						
						patientSubtest.setObservedValue(subtestObject.optString("observedValueNumber"));
						
					} else if (subtestObject.has("observedValueText")) {
						
						patientSubtest.setObservedValue(subtestObject.optString("observedValueText"));
					}
					
					// These counters grow across every lab test and every import handled by this
					// instance. Nothing here resets them.
					if (patientSubtest.isAbnormal())
						abnormalSubtestCount++;
					else
						normalSubtestCount++;

					ArrayList<PatientLabtestResult> subtestList;
					if (patientSubtestById.containsKey(key)) {
						subtestList = patientSubtestById.get(key);

					} else {
						subtestList = new ArrayList<PatientLabtestResult>();
					}

					subtestList.add(patientSubtest);
					
					patientSubtestById.put(key, subtestList);	
				}

				addData(patientLabtest);
			}
	}
	
	private void parseCloseChartFIle(JSONArray closeChartArray) throws JSONException {
	
			for (int i = 0; i < closeChartArray.length(); i++) {
				
				CloseChartFile file = new CloseChartFile();
				JSONObject fileObject = closeChartArray.getJSONObject(i);
				// Unlike the other parsers, these strict getters throw on any missing or mistyped
				// field. One incomplete close-chart entry stops parsing of the remaining response.
				file.setPatientId(fileObject.getLong("patientId"));
				file.setDeleted(fileObject.getBoolean("isDeleted"));
				file.setFilePath(fileObject.getString("filePath"));
				file.setFileExtension(fileObject.getString("fileExtension"));
				file.setEncounterId(fileObject.getLong("encounterId"));
				file.setEncounterDate(fileObject.getString("encounterDate"));
				
				addData(file);
			}	
	}
	
	private void parseAllergy(JSONArray allergyArray) throws JSONException {
	
			for (int i = 0; i < allergyArray.length(); i++) {
				
				JSONObject object = allergyArray.getJSONObject(i);
				
				PatientAllergy allergy = new PatientAllergy();
				allergy.setPatientId(patientId);
				// The server's drugId fills both allergyId and drugId.
				allergy.setAllergyId(object.optInt("drugId"));
				allergy.setAllergyTypeId(object.optLong("allergyTypeId"));
				allergy.setDeleted(object.optBoolean("isDeleted"));
				allergy.setAllergyName(object.optString("allergyName"));
				
				// The status text has three states: "Active", "Inactive", or "Unknown" when
				// isActive is absent. setIsActive mirrors this with true, false or null.
				if (object.has("isActive")) {
					
					if (object.optBoolean("isActive")) {
						
						allergy.setStatus("Active");						
					} else {
						
						allergy.setStatus("Inactive");
					}
				} else {
					
					allergy.setStatus("Unknown");
				}

				allergy.setIsActive(object.has("isActive") ? object.optBoolean("isActive") : null);				
				allergy.setDrugId(object.optInt("drugId"));				
				allergy.setNotes(null);
				allergy.setOnsetDate(null);
				allergy.setSeverityId(0L);
				addData(allergy);
			}
	}

	@Override
	public void onResponse(String response, String methodName) {
		
		// One listener serves all requests sent with "this", so the handling is chosen by the API
		// method name.
		if(methodName.equals(METHOD_IMPORT_DATA_TO_DISPLAY)){
			
			parseImportedData(response);
			// onTaskCompleteListener is dereferenced without a check. It must be set before
			// importDataToDisplay is called, and it runs only after parsing, so the lists are
			// already filled.
			onTaskCompleteListener.onTaskComplete(response);
		}else if(methodName.equals(METHOD_IMPORT_OR_DISCARD_DATA)){
			
			mActivityContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// shareStatus was recorded when the request was sent. If two import/discard
					// calls overlap, the message reflects the most recent one.
					if(shareStatus == ShareStatus.IMPORTED){
						
						Toast.makeText(mAppContext, mAppContext.getString(R.string.data_imported_successfully), Toast.LENGTH_SHORT).show();
					}else{
						
						Toast.makeText(mAppContext, mAppContext.getString(R.string.data_discarded_successfully), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		} else if(methodName.equals(METHOD_SHARE_WITH_DOCTOR)){
			
			mActivityContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Toast.makeText(mAppContext, mAppContext.getString(R.string.data_shared_successfully), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onError(VolleyError err) {
		
		// This single error handler covers every request sent with "this", including import and
		// import/discard, and always shows the share-error text.
		Toast.makeText(mAppContext, mAppContext.getString(R.string.data_shared_error)+err.toString(), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * This is the class that stores the vital value to import
	 */
	public class VitalToImport {

		private long vitalId;
		private String vitalCode;
		private String vitalName;
		private Date updatedDate;
		private boolean isAbnormal;
		private String vitalValue;
		
		public String getVitalName() {
			return vitalName;
		}
		public void setVitalName(String vitalName) {
			this.vitalName = vitalName;
		}
		public boolean isAbnormal() {
			return isAbnormal;
		}
		public void setAbnormal(boolean isAbnormal) {
			this.isAbnormal = isAbnormal;
		}
		public Date getUpdatedDate() {
			return updatedDate;
		}
		public void setUpdatedDate(Date updatedDate) {
			this.updatedDate = updatedDate;
		}
		
		public String getVitalCode() {
			return vitalCode;
		}
		public void setVitalCode(String vitalCode) {
			this.vitalCode = vitalCode;
		}

		public long getVitalId() {
			return vitalId;
		}
		public void setVitalId(long vitalId) {
			this.vitalId = vitalId;
		}
		public String getVitalValue() {
			return vitalValue;
		}
		public void setVitalValue(String vitalValue) {
			this.vitalValue = vitalValue;
		}	
	}
}
