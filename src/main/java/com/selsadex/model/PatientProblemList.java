/*
 * Keeps one patient's problems in memory as a main list, active and inactive sublists and an
 * id-keyed map, and syncs them with the server. init stores the patient id and calls
 * fetchFromServer, which sends the latest stored timestamp on a DataFetchingThread. It hands the
 * reply to parseResponse, and that in turn feeds addAll, which merges each problem through
 * addProblem and notifies subscribed observers with flag 21. uploadProblem and delete post write
 * requests, and fetchMedicalData runs a blocking code search whose matches come back sorted by
 * short name.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.ProblemListObserver;
import com.selsadex.subject.ProblemListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientProblemList implements XtrAPIRequestHandler.XtrAPIResponseListener, ProblemListSubject, MedicalDataSearchHandler {

	/**
	 * Observers are called in subscription order by notifyChangeInProblemList.
	 */
	private ArrayList<ProblemListObserver> ProblemListObservers = new ArrayList<ProblemListObserver>();
	/**
	 * addProblem puts every non-deleted problem here and in patientProblemsMap, and in at most one
	 * of the two sublists below.
	 */
	private ArrayList<PatientProblem> patientProblemList = new ArrayList<PatientProblem>();
	private ArrayList<PatientProblem> activePatientProblemList = new ArrayList<PatientProblem>();
	private ArrayList<PatientProblem> inactivePatientProblemList = new ArrayList<PatientProblem>();
	/**
	 * Keyed by patientDiagnosisId; LinkedHashMap keeps insertion order.
	 */
	private LinkedHashMap<Long, PatientProblem> patientProblemsMap = new LinkedHashMap<Long, PatientProblem>();
	private Context mAppContext;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	private CallServer callServer;
	/**
	 * Set only by init; uploadProblem, delete and parseResponse use it, so before init they send
	 * or store 0.
	 */
	private long patientId;
	private String lastTimestamp;

	private static final String TAG = PatientProblemList.class.getSimpleName();
	private static final String METHOD_GET_ADDED_PROBLEMS = "getPatientDiagnosisWithTimestamp",
			METHOD_ADD_OR_UPDATE_PROBLEM = "addOrUpdatePatientDiagnosis", METHOD_DELETE_PROBLEM = "deletePatientDiagnosis",
			METHOD_SEARCH_PROBLEM = "searchCodesForPatientApp";

	public static enum ProblemListState {

		IDEAL, DATA_LOADING;
	}

	/**
	 * Null until setState is called; parseResponse sets IDEAL once a fetch reply has been parsed.
	 */
	private ProblemListState state;

	/**
	 * Opens the database at construction, so every later dbHandler call assumes this succeeded.
	 */
	public PatientProblemList(Context appContext) {

		this.mAppContext = appContext;
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		callServer = CallServer.getCallServerInstance(mAppContext);
	}

	/**
	 * Indexes patientProblemList in insertion order; an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public PatientProblem getProblem(int position) {

		return patientProblemList.get(position);
	}

	public PatientProblem getProblemByProblemId(long ProblemId) {

		// The long is boxed to a Long key; an unknown id returns null.
		return patientProblemsMap.get(ProblemId);
	}

	public ProblemListState getState() {

		return this.state;
	}

	public void setState(ProblemListState state) {

		this.state = state;
	}

	/**
	 * Builds the payload from the list's own patientId, not the problem's, and always marks it
	 * patient-reported. Only an update sends patientDiagnosisId; any action other than update or
	 * add sends neither flag. A JSONException is only printed, and the request still goes out with
	 * whatever was put. The in-memory collections are not touched here, and the reply goes to the
	 * given listener.
	 */
	public void uploadProblem(PatientProblem problemToAdd, String action, XtrAPIRequestHandler.XtrAPIResponseListener listener) {

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("isReportedByPatient", true);
			jsonObject.put("patientId", patientId);
			jsonObject.put("statusId", problemToAdd.getStatusId());
			jsonObject.put("codeId", problemToAdd.getCodeId());
			jsonObject.put("diagnosedOn", problemToAdd.getDiagnosedOn());
			if (action.equals(Constants.ACTION_UPDATE)) {

				jsonObject.put("patientDiagnosisId", problemToAdd.getPatientDiagnosisId());
				jsonObject.put("isUpdated", true);
			} else if (action.equals(Constants.ACTION_ADD)) {

				jsonObject.put("isAdded", true);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST, METHOD_ADD_OR_UPDATE_PROBLEM,
				Constants.SERVLET_DIAGNOSIS_WRITE, TAG, true, Request.Priority.IMMEDIATE, listener);
	}

	/**
	 * If the problem is already added then deleting from all list and then adding it to main list, 
	 * else if problem is not there in main list then adding it into main list
	 * @param patientProblem problem object to add
	 */
	public void addProblem(PatientProblem patientProblem) {

		// Dropping the old entry from all four collections first keeps ids unique; for example, id
		// 7 held as active and re-added with an inactive status leaves the active list and ends up
		// in the inactive list.
		if (patientProblemsMap.containsKey(patientProblem.getPatientDiagnosisId())) {

			PatientProblem existingProblem = patientProblemsMap.get(patientProblem.getPatientDiagnosisId());
			patientProblemList.remove(existingProblem);
			activePatientProblemList.remove(existingProblem);
			inactivePatientProblemList.remove(existingProblem);
			patientProblemsMap.remove(existingProblem.getPatientDiagnosisId());
		}

		// A deleted problem is therefore only removed by the block above and never re-added.
		if (!patientProblem.isDeleted()) {

			// The Integer statusId is turned into a String key for the database lookup.
			patientProblem.setStatus(dbHandler.getMlovValueByMlovId("" + patientProblem.getStatusId()));

			patientProblemList.add(patientProblem);
			patientProblemsMap.put(patientProblem.getPatientDiagnosisId(), patientProblem);

			// A problem with a null or blank status stays in the main list and map but in neither
			// sublist.
			if (patientProblem.getStatus() != null && patientProblem.getStatus().trim().length() > 0) {

				// The match here ignores case, unlike removeProblem and addOrUpdateProblem.
				if (patientProblem.getStatus().equalsIgnoreCase("Active")) {

					activePatientProblemList.add(patientProblem);
				} else {

					inactivePatientProblemList.add(patientProblem);
				}
			}
		}
	}

	/**
	 * Deletes the local row before the request is sent, whatever the server later answers;
	 * onResponse does nothing for this method. The in-memory collections are left unchanged;
	 * removeProblem handles those.
	 */
	public void delete(PatientProblem problemToDelete) {

		ArrayList<PatientProblem> problemList = new ArrayList<PatientProblem>();
		problemList.add(problemToDelete);
		dbHandler.deleteProblems(problemList, patientId);

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("patientDiagnosisId", problemToDelete.getPatientDiagnosisId());
			jsonObject.put("codeId", problemToDelete.getCodeId());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST, METHOD_DELETE_PROBLEM,
				Constants.SERVLET_DIAGNOSIS_WRITE, TAG, true, Request.Priority.NORMAL, this);
	}

	public void removeProblem(PatientProblem patientProblem) {

		patientProblemList.remove(patientProblem);
		patientProblemsMap.remove(patientProblem.getPatientDiagnosisId());
		// A null status is looked for in the inactive list. The match is case sensitive, and a
		// problem flagged deleted is always looked for in the inactive list.
		if ("Active".equals(patientProblem.getStatus()) && !patientProblem.isDeleted()) {

			activePatientProblemList.remove(patientProblem);
		} else {

			inactivePatientProblemList.remove(patientProblem);
		}
	}

	/**
	 * If the problem is already present in all list and action is for update then deleting from all list
	 * and then adding it to all list, else adding problem in all list
	 * @param patientProblem problem to add or update
	 * @param action adding or updating problem
	 */
	public void addOrUpdateProblem(PatientProblem patientProblem, String action) {

		// Only an update replaces the earlier entry; with any other action, an object already held
		// under the same id stays in the lists while the map is repointed to the new one.
		if (action.equals(Constants.ACTION_UPDATE) && patientProblemsMap.containsKey(patientProblem.getPatientDiagnosisId())) {

			PatientProblem existingProblem = patientProblemsMap.get(patientProblem.getPatientDiagnosisId());
			patientProblemList.remove(existingProblem);
			activePatientProblemList.remove(existingProblem);
			inactivePatientProblemList.remove(existingProblem);
			patientProblemsMap.remove(existingProblem.getPatientDiagnosisId());
		}

		patientProblemList.add(patientProblem);
		patientProblemsMap.put(patientProblem.getPatientDiagnosisId(), patientProblem);

		// A null status throws NullPointerException here. The check is case sensitive, and a
		// deleted problem goes to the inactive list.
		if (patientProblem.getStatus().equals("Active") && !patientProblem.isDeleted()) {

			activePatientProblemList.add(patientProblem);
		} else {

			inactivePatientProblemList.add(patientProblem);
		}

		// The problem is serialized and wrapped as a one-element JSON array string, the same form
		// parseResponse passes to parseJSONForAdd.
		Gson gson = new Gson();
		String response = gson.toJson(patientProblem);
		String[] replyResponse;

		response = "[" + response + "]";
		replyResponse = new String[1];
		replyResponse[0] = response;

		patientProblem.parseJSONForAdd(replyResponse);
	}

	/**
	 * Returns the live list, so changes made by callers alter this object's state.
	 */
	public ArrayList<PatientProblem> getPatientProblemList() {

		return this.patientProblemList;
	}

	/**
	 * Returns the live map of problems keyed by patientDiagnosisId, not a copy.
	 */
	public LinkedHashMap<Long, PatientProblem> getPatientAllergiesMap() {

		return patientProblemsMap;
	}

	/**
	 * The parameter shadows the field. A null or empty argument adds nothing and notifies no one,
	 * and observers receive only the argument, not the whole list.
	 */
	public void addAll(ArrayList<PatientProblem> patientProblemList) {

		if (patientProblemList != null && patientProblemList.size() > 0) {
			Iterator<PatientProblem> iterator = patientProblemList.iterator();
			PatientProblem patientProblem;

			while (iterator.hasNext()) {

				patientProblem = iterator.next();
				addProblem(patientProblem);
			}
			// 21 is the only flag notifyChangeInProblemList forwards.
			notifyChangeInProblemList(patientProblemList, 21);
		}
	}

	public ArrayList<PatientProblem> getActivePatientProblemList() {

		return activePatientProblemList;
	}

	public ArrayList<PatientProblem> getInActivePatientProblemList() {

		return inactivePatientProblemList;
	}

	/**
	 * Must run before uploadProblem or delete, since it is the only place that sets patientId.
	 */
	public void init(long patientId) {

		this.patientId = patientId;
		fetchFromServer(patientId);
	}

	public int size() {

		return patientProblemList.size();
	}

	public boolean isEmpty() {

		return size() <= 0 ? true : false;
	}

	public void fetchFromServer(long patientId) {

		// The timestamp comes from the locally stored PatientProblem rows for this patient and is
		// sent as lastTimestamp.
		lastTimestamp = dbHandler.getMaxTimeStampFor(0L, patientId, "PatientProblem");
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("patientId", patientId);
			jsonObject.put("versionId", Constants.VERSION_ID);
			jsonObject.put("lastTimestamp", lastTimestamp);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		// The listener below sends the fetched data to parseResponse.
		DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext, jsonObject, Request.Method.GET, METHOD_GET_ADDED_PROBLEMS,
				Constants.SERVLET_PATIENT_APP, true, new DataFetchingThread.OnDataFetchListener() {
					@Override
					public void onDataFetched(DataFetchingThread taskRunner, String data, String methodName) {
						Log.d(TAG, "PatientProblem onResponse received");
						parseResponse(data);
					}
				});
		dataFetchingThread.start();
	}

	/**
	 * Each parsed problem gets this list's patientId and its status text, then goes to
	 * parseJSONForAdd as a one-element JSON array. Only after the loop is the state set to IDEAL
	 * and the batch merged and broadcast by addAll.
	 */
	private void parseResponse(String data) {

		ArrayList<PatientProblem> problemList = new ArrayList<>();
		PatientProblem problem;
		List<Object> objList;
		String[] replyResponse;
		String response;
		objList = new PatientProblem().parseJSONResponse(data);
		for (Object obj : objList) {

			// Throws ClassCastException if the parser returns anything other than a
			// PatientProblem.
			problem = PatientProblem.class.cast(obj);
			problem.setPatientId(patientId);
			problem.setStatus(dbHandler.getMlovValueByMlovId("" + problem.getStatusId()));
			problemList.add(problem);
			Gson gson = new Gson();
			response = gson.toJson(problem);
			response = "[" + response + "]";
			replyResponse = new String[1];
			replyResponse[0] = response;
			problem.parseJSONForAdd(replyResponse);
		}
		setState(ProblemListState.IDEAL);
		addAll(problemList);
	}

	/**
	 * Converts the English "dd MMM, yyyy hh:mm:ss a" form to "yyyy-MM-dd HH:mm:ss", so a 12-hour
	 * time of 02:30:00 PM becomes 14:30:00. On a parse failure the input is returned unchanged.
	 */
	private String getTimestampToInsertInDB(String value) {

		SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		Date dateObj;
		try {

			dateObj = inputFormat.parse(value);

			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			value = outputFormat.format(dateObj);
		} catch (ParseException e) {

			e.printStackTrace();
		} catch (android.net.ParseException e) {

			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void subscribe(ProblemListObserver ProblemListObserver) {

		// Duplicates are not checked, so an observer subscribed twice is notified twice.
		this.ProblemListObservers.add(ProblemListObserver);
	}

	@Override
	public void unsubscribe(ProblemListObserver ProblemListObserver) {

		this.ProblemListObservers.remove(ProblemListObserver);
	}

	@Override
	public void notifyChangeInProblemList(ArrayList<PatientProblem> newLoadedProblemList, int changeFlag) {

		// Calls with any other flag are ignored.
		if (changeFlag == 21) {

			ProblemListObserver observer;
			Iterator<ProblemListObserver> iterator = this.ProblemListObservers.iterator();
			while (iterator.hasNext()) {

				observer = iterator.next();
				observer.updateChangeInProblemList(newLoadedProblemList, changeFlag);
			}
		}
	}

	/**
	 * Blocks until the synchronous request returns and asks only for the first page of at most
	 * MAX_NO_OF_SEARCH_RESULT codes. A null or empty reply gives an empty list. A JSONException
	 * returns the items built so far, unsorted.
	 */
	@Override
	public ArrayList<PatientProblem> fetchMedicalData(Context appContext, String searchQuery, String token) {

		ArrayList<PatientProblem> patientProblems = new ArrayList<PatientProblem>();

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("searchQuery", searchQuery);
			jsonObject.put("pageSize", Constants.MAX_NO_OF_SEARCH_RESULT);
			jsonObject.put("pageNo", 1);
			jsonObject.put("lastSearchResultNo", 0);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		String response = XtrAPIRequestHandler.createSynchronousRequest(mAppContext, jsonObject, Request.Method.GET,
				METHOD_SEARCH_PROBLEM, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE);

		if (response != null && !response.equals("")) {

			try {
				JSONObject replyObj = new JSONObject(response);
				// The docFavCodes value is read as a string and parsed again as an array; if the
				// key is missing, a JSONException goes to the catch below.
				JSONArray docFavCodesArray = new JSONArray(replyObj.getString("docFavCodes"));
				JSONObject object;
				for (int i = 0; i < docFavCodesArray.length(); i++) {

					object = docFavCodesArray.getJSONObject(i);
					PatientProblem patientProblem = new PatientProblem();
					patientProblem.setCodeId(object.optLong("codeId"));
					patientProblem.setDescription(object.optString("description"));
					patientProblem.setFavorite(object.optBoolean("isFavorite"));
					patientProblem.setShortName(DeviceUtilities.toCamelCase(object.optString("shortName")));
					patientProblems.add(patientProblem);
				}

				Collections.sort(patientProblems, new Comparator<PatientProblem>() {

					@Override
					public int compare(PatientProblem patient1, PatientProblem patient2) {

						// Non-alphanumerics are stripped and case is ignored, so "Asthma (acute)"
						// and "asthma-acute" both compare as "asthmaacute" and tie.
						return patient1.getShortName().replaceAll("[^a-zA-Z0-9]+", "")
								.compareToIgnoreCase(patient2.getShortName().replaceAll("[^a-zA-Z0-9]+", ""));
					}
				});
				return patientProblems;
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return patientProblems;
	}

	@Override
	public void onResponse(String response, String methodName) {

		// Only the fetch method name leads to parsing; a delete reply is accepted and dropped. A
		// null methodName throws NullPointerException.
		if (methodName.equals(METHOD_GET_ADDED_PROBLEMS))
			parseResponse(response);
		else if (methodName.equals(METHOD_DELETE_PROBLEM)) {

		}
	}

	/**
	 * Errors from requests that use this listener are dropped without notifying observers.
	 */
	@Override
	public void onError(VolleyError err) {

	}
}
