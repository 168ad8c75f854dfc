/*
 * Keeps an in-memory set of one patient's immunization records, synced from the server and shared
 * with observers. init stores the patient id and starts fetchFromServer. That method reads the
 * newest stored timestamp from the local database, posts it to the server on a DataFetchingThread
 * and hands the reply to parseResponse. parseResponse turns the reply into PatientImmunization
 * objects and passes each to parseJSONForAdd as a one-element JSON array. It then merges them
 * through addAll, which notifies every subscribed observer with just the received batch.
 * patientImmunizationList and patientImmunizationsMap are kept in step by the add and remove
 * methods, and the map is keyed by immunization id.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.ImmunizationListObserver;
import com.selsadex.subject.ImmunizationListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to represent the list of patient immunizations
 *
 */
public class PatientImmunizationList implements XtrAPIRequestHandler.XtrAPIResponseListener, ImmunizationListSubject {
	private static final String TAG = PatientImmunizationList.class.getSimpleName();
	private static final String METHOD_ADD_OR_UPDATE_ALLERGY = "addOrUpdatePatientAllergy";
	private static final String METHOD_DELETE_ALLERGY = "addOrUpdatePatientAllergy";
	private static final String METHOD_SEARCH_ALLERGY = "searchDrugsFromViewForPatientApp";
	/**
	 * Server method name used both as the request name in fetchFromServer and as the key
	 * onResponse matches to send the reply to parseResponse.
	 */
	private static final String METHOD_GET_ADDED_IMMUNIZATIONS = "getPatientImmunizationsWithTimeStamp";

	private CallServer callServer;
	private long patientId;
	/**
	 * Newest stored timestamp read in fetchFromServer and sent with the request; each fetch
	 * overwrites it.
	 */
	private String lastTimestamp;
	private DatabaseHandler dbHandler;
	private Context mAppContext;
	private SharedPreferenceManager preferenceManager;
	private ArrayList<ImmunizationListObserver> immunizationListObservers = new ArrayList<ImmunizationListObserver>();
	/**
	 * Starts null; parseResponse sets it to IDEAL once a reply has been merged.
	 */
	private ImmunizationListState state;
	public enum ImmunizationListState {
		IDEAL, DATA_LOADING
	};
	/**
	 * Ordered list behind size, isEmpty and getImmunization; it and patientImmunizationsMap must
	 * hold the same records, so change both together.
	 */
	private ArrayList<PatientImmunization> patientImmunizationList = new ArrayList<PatientImmunization>();
	private ArrayList<PatientImmunization> activePatientAllergyList = new ArrayList<PatientImmunization>();
	private ArrayList<PatientImmunization> inactivePatientAllergyList = new ArrayList<PatientImmunization>();
	/**
	 * Keyed by getPatientImmunizationId for lookups by id; iteration follows the order in which
	 * records were added.
	 */
	private LinkedHashMap<Long,PatientImmunization> patientImmunizationsMap =  new LinkedHashMap<Long, PatientImmunization>();

	/**
	 * Calls openDatabase on the shared handler each time an instance is built; the helpers are
	 * app-wide instances fetched through the given context.
	 */
	public PatientImmunizationList(Context appContext){
		this.mAppContext = appContext;
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		callServer = CallServer.getCallServerInstance(mAppContext);

	}

	/**
	 * position must be between 0 and size()-1, otherwise ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public PatientImmunization getImmunization(int position) {
		return patientImmunizationList.get(position);
	}
	/**
	 * Returns null when no record with that id is held, including one dropped because it arrived
	 * marked deleted.
	 */
	public PatientImmunization getImmunizationByImmunizationId(long immunizationId){
		return patientImmunizationsMap.get(immunizationId);
	}
	public ImmunizationListState getState() {
		return state;
	}

	public void setState(ImmunizationListState state) {
		this.state = state;
	}

	/**
	 * Removes any held record with the same id from every list and the map first, then keeps the
	 * new one only if it is not marked deleted. For example, holding id 7 and receiving id 7 with
	 * isDeleted true leaves no record 7. A re-added id moves to the end of both the list and the
	 * map.
	 */
	public void addImmunization(PatientImmunization patientImmunization) {


		//make sure such type of record don't exist.
		if (patientImmunizationsMap.containsKey(patientImmunization.getPatientImmunizationId())) {
			PatientImmunization existingImmunization = patientImmunizationsMap.get(patientImmunization.getPatientImmunizationId());
			activePatientAllergyList.remove(existingImmunization);
			inactivePatientAllergyList.remove(existingImmunization);
			patientImmunizationList.remove(existingImmunization);
			patientImmunizationsMap.remove(existingImmunization.getPatientImmunizationId());
		}

		if (!patientImmunization.isDeleted()) {
			patientImmunizationList.add(patientImmunization);
			patientImmunizationsMap.put(patientImmunization.getPatientImmunizationId(), patientImmunization);
		}
	}

	//This method would be called both for add and update action.
	//When updating it would not add a new one but just replace the old one
	public void addorUpdateImmunization(PatientImmunization patientImmunization, String action) {
		// action must be non-null. Only ACTION_UPDATE removes the held record with the same id;
		// for any other action the old list entry stays, so an id already present appears twice in
		// the list while the map keeps only the new object.
		if(action.equals(Constants.ACTION_UPDATE)){
			//make sure such type of record exist.
			if (patientImmunizationsMap.containsKey(patientImmunization.getPatientImmunizationId())) {
				PatientImmunization existingImmunization = patientImmunizationsMap.get(patientImmunization.getPatientImmunizationId());
				activePatientAllergyList.remove(existingImmunization);
				inactivePatientAllergyList.remove(existingImmunization);
				patientImmunizationList.remove(existingImmunization);
				patientImmunizationsMap.remove(existingImmunization.getPatientImmunizationId());
			}
		}

			// Runs for both actions, so every call appends the record and points its id in the map
			// at it, even when it is marked deleted, unlike addImmunization.
			patientImmunizationList.add(patientImmunization);
			patientImmunizationsMap.put(patientImmunization.getPatientImmunizationId(), patientImmunization);

		// Serializes the record with Gson and wraps it in brackets, so parseJSONForAdd receives a
		// one-element JSON array, the same shape parseResponse builds for server records.
		Gson gson = new Gson();
		String response = gson.toJson(patientImmunization);
		response = "[" +response+"]";
		String[] replyResponse = { response };
		patientImmunization.parseJSONForAdd(replyResponse);
	}

	/**
	 * Updates only the list and the map; the list removal relies on PatientImmunization equality,
	 * while the map removal uses the id.
	 */
	public void removeImmunization(PatientImmunization patientImmunization) {
		patientImmunizationList.remove(patientImmunization);
		patientImmunizationsMap.remove(patientImmunization.getPatientImmunizationId());
	}

	/**
	 * Returns the live list, not a copy, so callers who add or remove through it leave
	 * patientImmunizationsMap out of step.
	 */
	public ArrayList<PatientImmunization> getPatientImmunizationList() {
		return patientImmunizationList;
	}
	public LinkedHashMap<Long,PatientImmunization> getPatientImmunizationsMap() {
		return patientImmunizationsMap;
	}
	/**
	 * The parameter shadows the field of the same name. Observers receive this argument list,
	 * deleted records included, not the merged result.
	 */
	public void addAll(ArrayList<PatientImmunization> patientImmunizationList)
	{
		for(PatientImmunization patientImmunization: patientImmunizationList){
			addImmunization(patientImmunization);

		}
		notifyChangeInImmunizationList(patientImmunizationList, 21);
	}

	public ArrayList<PatientImmunization> getActivePatientAllergyList()
	{
	    return activePatientAllergyList;
	}

	public ArrayList<PatientImmunization> getInActivePatientAllergyList()
	{
	    return inactivePatientAllergyList;
	}
	/**
	 * Call this before fetchFromServer: parseResponse stamps records with the patientId field set
	 * here, not with fetchFromServer's parameter.
	 */
	public void init(long patientId) {
		this.patientId = patientId;
		fetchFromServer(patientId);
	}
	public int size() {
		return  patientImmunizationList.size();
	}

	public boolean isEmpty() {

		return size() <= 0;
	}


	/**
	 * Fetches data about patient immunizations from server
	 *
	 * @param patientId
	 *            {@link Long} Id of the patient
	 */
	public void fetchFromServer(final long patientId) {
		// Reads the newest stored PatientImmunization timestamp for this patient, which goes into
		// the request body as lastTimestamp.
		lastTimestamp = dbHandler.getMaxTimeStampFor(
				0L, patientId,
				"PatientImmunization");

		JSONObject jsonObject = new JSONObject();
		// A JSONException is only printed; the request is still sent with whatever keys were put
		// before it.
		try {
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("versionId", Constants.VERSION_ID);
			jsonObject.put("patientId", patientId);
			jsonObject.put("lastTimestamp",
					lastTimestamp);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The fetch runs on its own thread. Its callback parses the reply, which merges records
		// and notifies observers on the callback's thread, and only then logs the raw response.
		DataFetchingThread dataFetchingThread = new DataFetchingThread(
				mAppContext, jsonObject, 0, METHOD_GET_ADDED_IMMUNIZATIONS,
				Constants.SERVLET_MEDICAL_HISTORY_READ, true,
				new DataFetchingThread.OnDataFetchListener() {

					@Override
					public void onDataFetched(DataFetchingThread taskRunner,
                                              String response, String method) {
						parseResponse(response);
						Log.e(TAG, "Response =" + response);
					}
				});
		dataFetchingThread.start();
	}
	private void parseResponse(String response) {
		ArrayList<PatientImmunization> immunizations = new ArrayList<PatientImmunization>();
		// A blank PatientImmunization is used only for parsing; each returned object is cast, so
		// an object of any other type throws ClassCastException.
		List<Object> objectList = new PatientImmunization()
				.parseJSONResponse(response);
		for (Object object : objectList) {
			PatientImmunization immunization = (PatientImmunization) object;
			// Uses the field set by init, replacing any patient id carried in the reply.
			immunization.setPatientId(patientId);
			immunizations.add(immunization);
			//commit the data received from server
			Gson gson = new Gson();
			String respons = gson.toJson((Object) immunization);
			respons = "[" +respons+"]";
			String[] replyResponse = { respons };
			immunization.parseJSONForAdd(replyResponse);
		}

		// Set before addAll notifies observers, so an observer that reads getState during the
		// callback sees IDEAL.
		setState(ImmunizationListState.IDEAL);
		addAll(immunizations);
	}
	/**
	 * Converts the timestamp to the format which the database
	 * can insert
	 *
	 * @param timeStamp
	 *            {@link String} timestamp in format "dd MMM, yyyy hh:mm:ss a"
	 * @return {@link String} timestamp in format "yyyy-MM-dd HH:mm:ss", or the
	 *         input unchanged if it could not be parsed
	 */
	private String getTimestampToInsertInDB(String timeStamp) {
		// Locale.ENGLISH lets month names such as Mar parse whatever the device language is; the
		// output pattern uses HH, so 02:15:30 PM becomes 14:15:30.
		SimpleDateFormat s = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		try {
			Date dateObj = s.parse(timeStamp);
			SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeStamp = s2.format(dateObj);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}

		return timeStamp;
	}



	@Override
	public void onResponse(String response, String methodName) {
		// Replies are routed by method name; a reply for METHOD_ADD_OR_UPDATE_ALLERGY is accepted
		// and ignored, and any other name is dropped.
		if (methodName.equals(METHOD_ADD_OR_UPDATE_ALLERGY)) {
		} else if (methodName.equals(METHOD_GET_ADDED_IMMUNIZATIONS)){
			parseResponse(response);
		}
	}
	@Override
	public void onError(VolleyError err) {
	}
	@Override
	public void subscribe(ImmunizationListObserver observer) {

		// ArrayList allows duplicates, so an observer subscribed twice is notified twice, and each
		// unsubscribe removes one occurrence.
		immunizationListObservers.add(observer);
	}
	@Override
	public void unsubscribe(ImmunizationListObserver observer) {
		immunizationListObservers.remove(observer);
	}
	@Override
	public void notifyChangeInImmunizationList(
			ArrayList<PatientImmunization> changedImmunizationList, int changeFlag) {

		// An observer that subscribes or unsubscribes from inside its callback changes this list
		// during the loop and causes a ConcurrentModificationException.
		for (ImmunizationListObserver observer : immunizationListObservers) {
			observer.updateChangeInImmunizationList(changedImmunizationList,
					changeFlag);
		}
	}
}
