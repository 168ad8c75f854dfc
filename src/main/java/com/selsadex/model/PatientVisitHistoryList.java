/*
 * Keeps one patient's visit history in memory, both as an ordered list for display and as a map
 * keyed by encounter id, and tells subscribed observers when entries arrive. init records the
 * patient id and calls fetchFromServer, which reads the newest stored timestamp from the database
 * and starts a background request. Its callback passes the reply to parseResponse, which stores
 * each entry, sets the state to IDEAL and hands the batch to addAll; addAll inserts the entries
 * and notifies observers. delete removes an entry locally and posts the removal, while
 * addOrUpdateVisiHistory only posts the entry and leaves the local collection unchanged.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.selsadex.controller.DataDownloadAndUploadTask;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.VisitHistoryListObserver;
import com.selsadex.subject.VisitListSubject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientVisitHistoryList implements VisitListSubject{
	
	private static final String TAG = PatientVisitHistoryList.class.getSimpleName();
	
	private static final String METHOD_ADD_OR_UPDATE_VISITHISTORY="addOrUpdateVisitHistoryForPatient";
	private static final String METHOD_GET_ADDED_VISIT_HISTORY="getPatientVisitHistoryWithLastTimestamp";
	private CallServer callServer;
	private DatabaseHandler dbHandler;
	private SharedPreferenceManager preferenceManager;
	private Context mAppContext;
	private DataDownloadAndUploadTask dataDownloadAndUploadTask;
	private String lastTimestamp;
	private long patientId;
	
	{
		// The list and the map must hold the same entries: the list gives display order and the
		// map gives lookup by encounter id, so every add and remove below changes both.
		visiHistoryListObservers = new ArrayList<VisitHistoryListObserver>();
		patientVisitHistoryList = new ArrayList<PatientVisitHistory>();
		patientVisitHistoryMap = new LinkedHashMap<Long, PatientVisitHistory>();
	}
	
	/**
	 * Opens the shared database handle here, because fetchFromServer reads timestamps from it.
	 */
	public PatientVisitHistoryList(Context context){
		mAppContext=context;
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		callServer = CallServer.getCallServerInstance(mAppContext);
	}
	
	public enum VisitHistoryListState{
		IDEAL,
		DATA_LOADING
	};
	
	/**
	 * Stays null until setState is first called.
	 */
	private VisitHistoryListState state;
	
	
	private ArrayList<VisitHistoryListObserver> visiHistoryListObservers;
	
	private ArrayList<PatientVisitHistory> patientVisitHistoryList;
	private LinkedHashMap<Long, PatientVisitHistory> patientVisitHistoryMap;
	
	public ArrayList<PatientVisitHistory> getPatientVisitHistoryList() {
		return patientVisitHistoryList;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when position is outside the list.
	 */
	public PatientVisitHistory getVisitHistory(int position){
		return patientVisitHistoryList.get(position);
	}
	
	/**
	 * Returns null when no entry with this encounter id is held.
	 */
	public PatientVisitHistory getVisitById(long fileId){
		return patientVisitHistoryMap.get(fileId);
	}
	
	public VisitHistoryListState getState(){
		return state;
	}
	
	public void setState(VisitHistoryListState state){
		this.state=state;
	}
	
	/**
	 * Looks up the held entry by encounter id and removes that instance, so a different object
	 * carrying the same id still removes the stored one.
	 */
	public void removeVisitHistory(PatientVisitHistory visitHistory) {
		if(patientVisitHistoryMap.containsKey(visitHistory.getEncounterId())){
			PatientVisitHistory existingHistory = patientVisitHistoryMap.get(visitHistory.getEncounterId());
			patientVisitHistoryList.remove(existingHistory);
			patientVisitHistoryMap.remove(existingHistory.getEncounterId());
		}
	}
	

	/**
	 * Deleted entries are ignored. Otherwise any entry with the same encounter id is dropped, and
	 * the new one is appended at the end.
	 */
	public void addVisiHistory(PatientVisitHistory visitHistory) {
		if(!visitHistory.isDeleted()){
			removeVisitHistory(visitHistory);
			patientVisitHistoryList.add(visitHistory);
			patientVisitHistoryMap.put(visitHistory.getEncounterId(), visitHistory);
		}
	}
	
	/**
	 * If an equal entry is already in the list, its index replaces the requested position so the
	 * entry keeps its slot. For example, re-adding B into [A,B,C] at 0 gives index 1, and the list
	 * becomes [A,B,C] with the new B. When the position is not replaced, it must be at most the
	 * list size after the removal.
	 */
	public void addVisiHistory(PatientVisitHistory visitHistory, int position){
		if(!visitHistory.isDeleted()){
			if(patientVisitHistoryList.contains(visitHistory)){
				position = patientVisitHistoryList.indexOf(visitHistory);
			}
			removeVisitHistory(visitHistory);
			patientVisitHistoryList.add(position, visitHistory);
			patientVisitHistoryMap.put(visitHistory.getEncounterId(), visitHistory);
		}
	}
	

	public void updateVisitHistory(PatientVisitHistory visitHistory) {
	}
    
    /**
     * The entry leaves the local collections before the request is sent and is not put back if the
     * request fails. A JSONException is only printed, and the request is still sent.
     */
    public void delete(PatientVisitHistory visitHistory, XtrAPIRequestHandler.XtrAPIResponseListener responseListener){
    	ArrayList<PatientVisitHistory> visitHistroyList = new ArrayList<PatientVisitHistory>();
    	visitHistroyList.add(visitHistory);
    	removeVisitHistory(visitHistory);
    	JSONObject mainObject = new JSONObject();
		try {
			mainObject.put("encounterId", visitHistory.getEncounterId());
			mainObject.put("patientId", visitHistory.getPatientId());			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(mAppContext,
				mainObject,
				Request.Method.POST,
				"deleteVisitHistory",
				Constants.SERVLET_PATIENT_APP,
				TAG,
				true,
				Request.Priority.NORMAL,
				responseListener);
    	
    	
    }
	
	/**
	 * Each entry is inserted at index 0, so the batch lands at the front in reverse order: adding
	 * [X,Y,Z] to [A] gives [Z,Y,X,A]. Observers receive only this batch, not the whole list.
	 */
	public void addAll(ArrayList<PatientVisitHistory> visitHistoryList) {
		Iterator<PatientVisitHistory> iterator = visitHistoryList.iterator();
		while(iterator.hasNext()){
			PatientVisitHistory visitHistory = iterator.next();
			addVisiHistory(visitHistory, 0);
		}
		notifyObserver(visitHistoryList);
	}
	
	/**
	 * The stored patientId is later applied to every parsed entry. Attachments for the same
	 * patient are fetched separately.
	 */
	public void init(long patientId){
		this.patientId = patientId;
		fetchFromServer(patientId);
		AttachmentPopUp attachment = new AttachmentPopUp();
		attachment.fetchFromServer(patientId, mAppContext);
	}
	
	public int size(){
		return patientVisitHistoryList.size();
	}
	
	public boolean isEmpty(){
		return size()<=0;
	}
	
	public void fetchFromServer(final long patientId){
		// Newest stored timestamp for this patient. It is sent as lastTimestamp only when one
		// exists, so the request is tied to what is already stored locally.
		lastTimestamp = dbHandler.getMaxTimeStampFor(0L, patientId, "PatientVisitHistory");
		preferenceManager.getStringValue("TOKEN");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("patientId", patientId);
			jsonObject.put("versionId", Constants.VERSION_ID);
			if(lastTimestamp!=null){
				jsonObject.put("lastTimestamp", lastTimestamp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The fetch runs on its own thread, and its listener passes the raw result to
		// parseResponse.
		DataFetchingThread thread = new DataFetchingThread(mAppContext,
				jsonObject, Request.Method.GET, METHOD_GET_ADDED_VISIT_HISTORY,
				Constants.SERVLET_PATIENT_APP,
				true,
				new DataFetchingThread.OnDataFetchListener() {
					
					@Override
					public void onDataFetched(DataFetchingThread taskRunner,
							String result, String methodName) {
						parseResponse(result);
						
					}
				});
		thread.start();
	}
	
	/**
	 * Rewrites a 12-hour "dd MMM, yyyy hh:mm:ss a" string as 24-hour "yyyy-MM-dd HH:mm:ss", so a
	 * time of 02:30:00 PM becomes 14:30:00.
	 */
	private String getTimestampToInsertInDB(String date){
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		date = DeviceUtilities.changeDateFormat(date, "dd MMM, yyyy hh:mm:ss a", "yyyy-MM-dd HH:mm:ss");
		return date;
	}
	
	@Override
	public void subscribe(VisitHistoryListObserver visitListObserver) {
		visiHistoryListObservers.add(visitListObserver);
		
	}

	@Override
	public void unsubscribe(VisitHistoryListObserver visitLIstObserver) {
		visiHistoryListObservers.remove(visitLIstObserver);
	}

	@Override
	public void notifyObserver(ArrayList<PatientVisitHistory> newLoadedVisitHistoryList) {
		Log.i("TAG", "Pattern, notifying data load");
		Iterator<VisitHistoryListObserver> iterator = visiHistoryListObservers.iterator();
		while(iterator.hasNext()){
			VisitHistoryListObserver observer = iterator.next();
			observer.updateVisitHistory(newLoadedVisitHistoryList);
		}
	}

	/**
	 * Sends the visit's fields as a POST at IMMEDIATE priority, and the outcome goes only to
	 * responseListener. encounterId is added only for the update action, so an add request carries
	 * no id.
	 */
	public void addOrUpdateVisiHistory(PatientVisitHistory visitToAdd, String action, long patientId, XtrAPIRequestHandler.XtrAPIResponseListener responseListener) {
		
		JSONObject object = null;
		ArrayList<PatientVisitHistory> visitHistroyList = new ArrayList<PatientVisitHistory>();
		try {
			String visitDate = visitToAdd.getOnDate();
					
			object = new JSONObject();
			if(action == Constants.ACTION_UPDATE){
				object.put("encounterId", visitToAdd.getEncounterId());
			}
			object.put("patientId", patientId);
			object.put("name", visitToAdd.getDoctorName());
			object.put("accountName", visitToAdd.getAccountName());
			object.put("specialization", visitToAdd.getSpecialization());
			object.put("encounterTypeId", visitToAdd.getEncounterTypeId());
			object.put("onDate",visitDate);
			object.put("chiefComplaint", visitToAdd.getChiefComplaint());
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(mAppContext,
				object,
				Request.Method.POST,
				METHOD_ADD_OR_UPDATE_VISITHISTORY,
				Constants.SERVLET_PATIENT_APP,
				TAG,
				true,
				Request.Priority.IMMEDIATE,
				responseListener);
	}
	
	/**
	 * Each parsed entry receives the list's patient id before it is serialized with Gson, so the
	 * stored copy includes it. The entry is wrapped as a one-element JSON array for
	 * parseJSONForAdd.
	 */
	private void parseResponse(String response){
		Log.i("TAG", "RESPONSE of VisitHistory = "+response);
		ArrayList<PatientVisitHistory> visitList = new ArrayList<PatientVisitHistory>();
		
		PatientVisitHistory visitHistory = new PatientVisitHistory();
		
		List<Object> objList = visitHistory.parseJSONResponse(response);
		Iterator<Object> iterator = objList.iterator();
		while(iterator.hasNext()){
			// Throws ClassCastException if the parser returns anything other than
			// PatientVisitHistory objects.
			PatientVisitHistory objVisitHistory = PatientVisitHistory.class.cast(iterator.next());
			objVisitHistory.setPatientId(patientId);
			visitList.add(objVisitHistory);
			Gson gson = new Gson();
			String visitHistoryItem = gson.toJson(objVisitHistory);
			visitHistoryItem = "["+visitHistoryItem+"]";
			objVisitHistory.parseJSONForAdd(new String[]{visitHistoryItem});
		}

		// The state is set before addAll so that observers already see IDEAL when they are
		// notified.
		setState(VisitHistoryListState.IDEAL);
		addAll(visitList);
	}
}
