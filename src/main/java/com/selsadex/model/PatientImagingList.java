/*
 * Keeps one patient's imaging records in memory and syncs them with the server. init stores
 * patientId and calls fetchFromServer, which runs a DataFetchingThread asking for records newer
 * than the largest stored timestamp. parseResponse merges each reply record with its stored
 * reminder flags, sets its status, writes it back to the database and passes the batch to addAll.
 * addImaging and removeImaging keep a list, an id map, pending and completed lists and their date
 * lists in step, and addAll notifies subscribed observers. init must run before uploadImaging,
 * delete or any parsing, since all of them read patientId.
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
import com.selsadex.observer.ImagingListObserver;
import com.selsadex.subject.ImagingListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientImagingList implements
		XtrAPIRequestHandler.XtrAPIResponseListener, ImagingListSubject, MedicalDataSearchHandler {

	private static final String TAG = PatientImagingList.class.getSimpleName();
	/**
	 * These strings are sent as the API method and come back as relativeURL, and onResponse
	 * compares the reply against them.
	 */
	private static final String METHOD_ADD_OR_UPDATE_IMAGING = "addOrUpdatePatientRadiology";
	private static final String METHOD_DELETE_IMAGING = "deletePatientRadiology";
	private static final String METHOD_GET_ADDED_REDIOLOGY = "getPatientRadiologyWithTimestamp";

	private static final String METHOD_SEARCH_IMAGES = "searchRadiologyWithoutSpeciality_Lucene";
	
	/**
	 * Runs on every fetch reply, from the DataFetchingThread callback or from onResponse. Every
	 * parsed record takes this list's patientId.
	 */
	private void parseResponse(String response) {
		ArrayList<PatientImaging> radiologies = new ArrayList<PatientImaging>();
		
		// A throwaway instance is used only to turn the response into PatientImaging objects.
		List<Object> objList = new PatientImaging().parseJSONResponse(response);
		Iterator<Object> iterator = objList.iterator();
		while(iterator.hasNext()){
			PatientImaging imaging = PatientImaging.class.cast(iterator.next());
			imaging.setPatientId(patientId);
			// The id is concatenated onto an empty string because the lookup takes a String.
			String status = dbHandler.getMlovCodeByMlovId(""	+ imaging.getPatientRadiologyStatusId());
			
			// Keep the locally stored reminder settings of an already saved imaging
			String query = " where patientId = " + patientId + " and isDeleted = 0 and   patientRadiologyId = " + imaging.getPatientRadiologyId().toString();
			// Only the first stored, non-deleted row for this patient and id is used.
			List<Object> objImagingList = new PatientImaging().getAll(query, false);
			if (objImagingList != null && objImagingList.size() > 0) {
				PatientImaging objImaging = PatientImaging.class.cast(objImagingList.get(0));
				if (objImaging != null ) {
					imaging.setEnableReminder(objImaging.isEnableReminder());
					imaging.setCanDisplayReminder(objImaging.isCanDisplayReminder());
				}
			}
			// valueOf throws IllegalArgumentException for any non-empty code other than PSCR or
			// COMPL.
			if (status != null && !status.equals("")) {
				imaging.setStatus(PatientImaging.IMAGING_STATUS.valueOf(status));
			}
			radiologies.add(imaging);
			// Gson writes the declared field names as JSON keys, status included. The added
			// brackets wrap the record in a one-element JSON array for parseJSONForAdd.
			Gson gson = new Gson();
			
			String inDBResponse = gson.toJson(imaging);
			inDBResponse = "[" + inDBResponse + "]";
			imaging.parseJSONForAdd(new String[] { inDBResponse });
		}
		
		// The state returns to IDEAL before observers hear of the batch, so an observer that reads
		// getState sees the load as finished.
		setState(ImagingListState.IDEAL);
		addAll(radiologies);
	}

	private ArrayList<ImagingListObserver> imagingListObservers = new ArrayList<ImagingListObserver>();
	private ArrayList<PatientImaging> patientImagingList = new ArrayList<PatientImaging>();
	/**
	 * The pending and completed lists split patientImagingList by status. Each has a date list
	 * that gains one entry, possibly null, whenever a record is added to it.
	 */
	private ArrayList<PatientImaging> pendindPatientImagingList = new ArrayList<PatientImaging>();
	private ArrayList<PatientImaging> completedPatientImagingList = new ArrayList<PatientImaging>();
	private ArrayList<Date> pendindImagingDates = new ArrayList<Date>();
	private ArrayList<Date> completedImagingDates = new ArrayList<Date>();
	/**
	 * Keyed by patientRadiologyId and holding the same objects as patientImagingList.
	 * removeImaging finds the existing copy through it.
	 */
	private LinkedHashMap<Long, PatientImaging> patientImagingMap = new LinkedHashMap<Long, PatientImaging>();
	private ImagingListState state;
	private CallServer callServer;
	private SharedPreferenceManager preferenceManager;
	private Context mAppContext;
	private String lastTimestamp;
	private long patientId;
	private DatabaseHandler dbHandler;

	public PatientImagingList(Context appContext) {
		this.mAppContext = appContext;

		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		
		this.dbHandler = DatabaseHandler.getInstance(mAppContext);
		this.dbHandler.openDatabase();
		
		callServer = CallServer.getCallServerInstance(mAppContext);
	}

	/**
	 * Positions follow patientImagingList order; an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public PatientImaging getImaging(int position) {
		return patientImagingList.get(position);
	}
	
	public PatientImaging getImagingByImagingId(long imagingId) {
		return this.patientImagingMap.get(imagingId);
	}

	public ImagingListState getState() {
		return this.state;
	}

	public void setState(ImagingListState state) {
		this.state = state;
	}
	
	/**
	 * Matches by patientRadiologyId, so a different object with the same id removes the stored
	 * copy. A record not in the map is ignored.
	 */
	public void removeImaging(PatientImaging patientImaging){
		if(this.patientImagingMap.containsKey(patientImaging.getPatientRadiologyId())){
			PatientImaging existingImaging = this.patientImagingMap.get(patientImaging.getPatientRadiologyId());
			this.patientImagingList.remove(existingImaging);
			this.patientImagingMap.remove(existingImaging.getPatientRadiologyId());
			
			completedPatientImagingList.remove(existingImaging);
			pendindPatientImagingList.remove(existingImaging);
			
			
			// The status is not consulted here, so each date list loses the first Date equal to
			// the one parsed from onDate.
			if(existingImaging.getonDate() != null){
				Date existingDate = DeviceUtilities.getDateFromString(existingImaging.getonDate(), "dd MMM, yyyy hh:mm:ss a");
				completedImagingDates.remove(existingDate);
				pendindImagingDates.remove(existingDate);
			}
		}
	}

	/**
	 * Only records whose isDeleted is false are added. Removing any copy with the same id first
	 * turns a re-add into a replacement, which moves to the end of the list and the map.
	 */
	public void addImaging(PatientImaging patientImaging) {
		if(patientImaging.getIsDeleted() != null && !patientImaging.getIsDeleted()){
			this.removeImaging(patientImaging);
			this.patientImagingList.add(patientImaging);
			this.patientImagingMap.put(patientImaging.getPatientRadiologyId(), patientImaging);
			
			Date newDate = null;
			
			if(patientImaging.getonDate() != null){
				newDate = DeviceUtilities.getDateFromString(patientImaging.getonDate(), "dd MMM, yyyy hh:mm:ss a");
			}
			
			// Example: a record still at the default PSCR status goes to the pending lists, and
			// only COMPL goes to the completed lists.
			if(patientImaging.getStatus() == PatientImaging.IMAGING_STATUS.COMPL){
				completedPatientImagingList.add(patientImaging);
				completedImagingDates.add(newDate);
			}else{
				pendindPatientImagingList.add(patientImaging);
				pendindImagingDates.add(newDate);
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by a caller bypass the map and the status
	 * lists.
	 */
	public ArrayList<PatientImaging> getPatientImagingList() {
		return this.patientImagingList;
	}
	
	public LinkedHashMap<Long, PatientImaging> getPatientImagingMap() {
		return this.patientImagingMap;
	}

	/**
	 * Observers receive the batch as passed in, including entries that addImaging skipped as
	 * deleted. A null or empty batch notifies nobody.
	 */
	public void addAll(ArrayList<PatientImaging> patientImagingList) {
		if (patientImagingList != null && patientImagingList.size() > 0) {
			for (PatientImaging patientImaging : patientImagingList) {
				addImaging(patientImaging);
			}
			notifyObserver(patientImagingList);
		}
	}

	public ArrayList<Date> getPendindImagingDates() {
		return pendindImagingDates;
	}

	public void setPendindImagingDates(ArrayList<Date> pendindImagingDates) {
		this.pendindImagingDates = pendindImagingDates;
	}

	public ArrayList<Date> getCompletedImagingDates() {
		return completedImagingDates;
	}

	public void setCompletedImagingDates(ArrayList<Date> completedImagingDates) {
		this.completedImagingDates = completedImagingDates;
	}
	
	public ArrayList<PatientImaging> getPendingPatientImagingList(){
		return pendindPatientImagingList;
	}

	public ArrayList<PatientImaging> getCompletedPatientImagingList(){
		return completedPatientImagingList;
	}
	
	public void init(long patientId) {
		this.patientId = patientId;
		fetchFromServer(patientId);
	}

	public int size() {
		return patientImagingList.size();
	}

	public boolean isEmpty() {
		return size() > 0 ? false : true;
	}

	public enum ImagingListState {
		IDEAL, DATA_LOADING
	}

	/**
	 * A record with a nonzero id sends only that id, so the status argument is ignored. A record
	 * with a null or zero id first gets this list's patientId, a null timestamp, and the status id
	 * looked up from the status code. Long.parseLong throws NumberFormatException if that lookup
	 * is not numeric, and the JSONException handler does not catch it.
	 */
	public void uploadImaging(PatientImaging imagingToAdd, PatientImaging.IMAGING_STATUS status,
			XtrAPIRequestHandler.XtrAPIResponseListener listener) {
		JSONObject jsonObject = new JSONObject();

		try {
			if(imagingToAdd.getPatientRadiologyId() != null && imagingToAdd.getPatientRadiologyId() != 0){
				jsonObject.put("patientRadiologyId", imagingToAdd.getPatientRadiologyId());
			}else{
				imagingToAdd.setLastTimestamp(null);
				imagingToAdd.setPatientId(patientId);
				imagingToAdd.setPatientRadiologyStatusId(Long.parseLong(dbHandler.getMlovIdByMlovCode(status.toString())));
				imagingToAdd.setStatus(status);
			}
			// JSONObject.put with a null value drops the key, so a missing recommededBy or onDate
			// is simply not sent.
			jsonObject.put("codeId", imagingToAdd.getCodeId());
			jsonObject.put("radiologyStatusId", imagingToAdd.getPatientRadiologyStatusId());
			jsonObject.put("patientId", patientId);
			jsonObject.put("recommededBy",imagingToAdd.getRecommededBy());
			jsonObject.put("onDate", imagingToAdd.getonDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The reply goes to the caller's listener, not to this object, so the in-memory lists are
		// not updated here.
		XtrAPIRequestHandler.createRequest(mAppContext, jsonObject,
				1, METHOD_ADD_OR_UPDATE_IMAGING,
				Constants.SERVLET_PLAN_WRITE, TAG, true, Request.Priority.IMMEDIATE,
				listener);
	}

	/**
	 * The database row and the in-memory entry are removed before the request is sent, and
	 * onResponse takes no action on the delete reply.
	 */
	public void delete(PatientImaging imagingToDelete){
		
		ArrayList<PatientImaging> imagingList = new ArrayList<PatientImaging>();
		imagingList.add(imagingToDelete);
		dbHandler.deleteImaging(imagingList, patientId);
		removeImaging(imagingToDelete);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("patientRadiologyId", imagingToDelete.getPatientRadiologyId());
			// Sends the record's own patientId, whereas uploadImaging sends this list's.
			jsonObject.put("patientId", imagingToDelete.getPatientId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		XtrAPIRequestHandler.createRequest(mAppContext, jsonObject,
				1, METHOD_DELETE_IMAGING,
				Constants.SERVLET_PLAN_WRITE, TAG, true, null, PatientImagingList.this);
	}
	
	public void fetchFromServer(long patientId) {
		
		// The newest stored timestamp for this patient's imaging rows limits the fetch to newer
		// records. When none is stored, the request carries only patientId.
		this.lastTimestamp = this.dbHandler.getMaxTimeStampForImagingAndDoc(patientId, "PatientImaging");

		this.preferenceManager.getStringValue("TOKEN");
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("patientId", patientId);
			if (this.lastTimestamp != null && !this.lastTimestamp.equals("")) {
				jsonObject.put("lastTimestamp", this.lastTimestamp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is handed to parseResponse in the listener, and this method returns as soon as
		// the thread starts.
		DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext, jsonObject,
				0, 
				METHOD_GET_ADDED_REDIOLOGY, Constants.SERVLET_PATIENT_APP, true,
				new DataFetchingThread.OnDataFetchListener() {

					@Override
					public void onDataFetched(DataFetchingThread taskRunner,
							String response, String relativeURL) {
						parseResponse(response);
					}
				});
		dataFetchingThread.start();
	}

	@Override
	public void notifyObserver(
			ArrayList<PatientImaging> newLoadedImagingList) {
		Log.i("TAG", "Pattern, notifying data load");
		for (ImagingListObserver observer : imagingListObservers) {
			observer.updateImaging(newLoadedImagingList);
		}
	}

	@Override
	public void subscribe(ImagingListObserver observer) {
		imagingListObservers.add(observer);
	}

	@Override
	public void unsubscribe(ImagingListObserver observer) {
		imagingListObservers.remove(observer);
	}

	@Override
	public void onResponse(String response, String relativeURL) {
		// Only fetch replies are parsed. Delete replies also arrive here because delete passes
		// this object as listener, and they change nothing.
		if (relativeURL.equals(METHOD_GET_ADDED_REDIOLOGY)) {
			parseResponse(response);
		} else if (relativeURL.equals(METHOD_DELETE_IMAGING)) {

		}
	}

	@Override
	public void onError(VolleyError err) {
		
	}
	
	@Override
	public ArrayList<PatientImaging> fetchMedicalData(Context appContext, String searchQuery, String token) {
		ArrayList<PatientImaging> patientImagings = new ArrayList<PatientImaging>();
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("searchQuery", searchQuery);
			jsonObject.put("pageSize", Constants.MAX_NO_OF_SEARCH_RESULT);
			jsonObject.put("pageNo", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String response = XtrAPIRequestHandler.createSynchronousRequest(
				mAppContext, jsonObject, 0,
				METHOD_SEARCH_IMAGES, Constants.SERVLET_PATIENT_APP, TAG, true,
				Request.Priority.IMMEDIATE);

		// A null or empty response gives an empty list. A JSONException stops the loop but keeps
		// the items already built.
		if (response != null && !response.equals("")) {
			try {
				JSONArray replyArray = new JSONArray(response);

				for (int i = 0; i < replyArray.length(); i++) {
					JSONObject object = replyArray.getJSONObject(i);
					PatientImaging patientImaging = new PatientImaging();
					// optLong yields 0 and optString an empty string when the key is missing.
					patientImaging.setCodeId(object.optLong("codeId"));
					patientImaging.setDescription(object
							.optString("description"));
					patientImagings.add(patientImaging);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return patientImagings;
	}

	/**
	 * Reformats a server timestamp, e.g. 02:30:15 PM becomes 14:30:15 and day-month-year order
	 * becomes year-month-day. If parsing fails, the input is returned unchanged.
	 */
	private String getTimestampToInsertInDB(String serverTimestamp) {
		SimpleDateFormat currentFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		try {
			Date convertedDate = currentFormat.parse(serverTimestamp);
			SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			serverTimestamp = requiredFormat.format(convertedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		return serverTimestamp;
	}
}
