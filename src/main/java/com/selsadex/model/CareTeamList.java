/*
 * Keeps one user's care team doctors in memory, as a list in arrival order and a map keyed by care
 * team id, and tells subscribed observers when entries load, are added, are deleted or are already
 * present. init stores the user id and asks the server for entries newer than the latest timestamp
 * in the local database. onResponse parses that reply and merges it through addAll, which notifies
 * observers. Adding uploads the doctor first and builds the local entry only from the server's
 * reply. Deleting removes the doctor from the database and memory before the server request is
 * sent. init must run before addAndUploadCareTeamDoctor, because the upload sends the stored
 * userId as personId.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.CareTeamListObserver;
import com.selsadex.subject.CareTeamListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CareTeamList implements CareTeamListSubject, XtrAPIRequestHandler.XtrAPIResponseListener{
	
	private static final String TAG                            = CareTeamList.class.getSimpleName();	
	private static final String METHOD_GET_ADDED_CARE_TEAM_DOCTOR = "getcareTeamWithTimeStamp";
	private static final String METHOD_ADD_OR_UPDATE_CARE_TEAM_DOCTOR    = "addToCareTeam";
	private static final String METHOD_DELETE_CARE_TEAM_DOCTOR = "deleteFromPersonCareTeam";
	
	public enum CareTeamListState {
		IDEAL, DATA_LOADING
	}
	
	/**
	 * Within this class only onResponse sets a value, IDEAL, after a fetch reply is parsed.
	 */
	private CareTeamListState                      state;
	private CallServer                             callServer;
	private SharedPreferenceManager                preferenceManager;	
	private ArrayList<CareTeamListObserver>        careTeamListObservers;
    private DatabaseHandler dbHandler;
    private String         lastTimestamp;
    /**
     * The list and the map always hold the same entries, because addCareteamDoctor and
     * removeCareTeamDoctor change both together.
     */
    private ArrayList<CareTeam> careTeamList;
	private LinkedHashMap<Long, CareTeam> patientCareTeamMap;
    private Context                            mAppContext;
    private long userId;
	
	/**
	 * Opens the database here, so a fetch or delete can use dbHandler without opening it first.
	 */
	public CareTeamList(Context appContext) 
	{
		mAppContext = appContext;
	    careTeamListObservers = new ArrayList<CareTeamListObserver>();
	    careTeamList          = new ArrayList<CareTeam>();
	    patientCareTeamMap    = new LinkedHashMap<Long, CareTeam>();
		preferenceManager     = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);		
		dbHandler             = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		callServer            = CallServer.getCallServerInstance(mAppContext);		
	}
	
	/**
	 * Leaves every field unset, so an object built this way supports only getState and setState.
	 */
	public CareTeamList()
	{		
	   
	}	
	
	/**
	 * Order is arrival order, and a replaced entry moves to the end of the list.
	 */
	public CareTeam getCareTeamDoctor(int i) {
		return careTeamList.get(i);
	}
	
	public CareTeam getCareTeamDoctorById(long id)
	{
		return patientCareTeamMap.get(id);
	}
	
	public CareTeamListState getState() {
		return state;
	}

	public void setState(CareTeamListState labListState) {
		this.state = labListState;
	}
	
	/**
	 * The list removes by equality, while the map removes by the entry's care team id.
	 */
	public void removeCareTeamDoctor(CareTeam careDoctor) 
	{
		careTeamList.remove(careDoctor);		
		patientCareTeamMap.remove(careDoctor.getPersonCareTeamId());		
	}
	
	/**
	 * An incoming entry replaces any stored entry with the same care team id. If the incoming
	 * entry is flagged deleted, the old entry is removed and nothing takes its place. For example,
	 * id 7 stored at index 0 followed by a deleted-flagged id 7 leaves neither of them.
	 */
	public void addCareteamDoctor(CareTeam careDoctor) 
	{
		if(patientCareTeamMap.containsKey(careDoctor.getPersonCareTeamId()))
		{			
		    CareTeam existingCareTeamDoctor             = patientCareTeamMap.get(careDoctor.getPersonCareTeamId());
		    removeCareTeamDoctor(existingCareTeamDoctor);
		}		
		if(!careDoctor.isDeleted())
		{
			careTeamList.add(careDoctor);
			patientCareTeamMap.put(careDoctor.getPersonCareTeamId(), careDoctor);
		}
	}
	
	/**
	 * doctorId is sent when it is nonzero, but doctorPersonId only when it is positive. The reply
	 * goes to the anonymous listener below, not to this object's onResponse.
	 */
	public void addAndUploadCareTeamDoctor(final long doctorId, final long doctorPersonId, final boolean isFromSelsadex) 
	{
		JSONObject jsonObject = new JSONObject();
		try 
		{			
			if(doctorId != 0)
			{			    
			    jsonObject.put("doctorId", doctorId);
			}
			if(doctorPersonId > 0)
			{				
			    jsonObject.put("doctorPersonId", doctorPersonId);
			}			
			jsonObject.put("isFromSelsadex", isFromSelsadex);
			jsonObject.put("personId", userId);			
			XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST, 
                    METHOD_ADD_OR_UPDATE_CARE_TEAM_DOCTOR, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, new XtrAPIRequestHandler.XtrAPIResponseListener()
        	{
				@Override
				public void onResponse(String response, String method) 
				{
					handleDoctorAddResponse(response, doctorId, doctorPersonId, isFromSelsadex);					
				}

				@Override
				public void onError(VolleyError err) 
				{					
					String message = err.getMessage();
			        // The duplicate case is recognised only by matching the error text against a
			        // string resource. Any other error is dropped without notifying anyone.
			        if(message != null && message.equals(mAppContext.getString(R.string.successwithduplicateentry)))
			        {			        	
			    	    notifyCareTeamDoctorAlreadyAdded();  
			        }					
				}
            });						
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}	
	
    public ArrayList<CareTeam> getCareTeamDoctorList()
    {
    	return careTeamList;
    }
    
    public LinkedHashMap<Long, CareTeam> getCareTeamDoctorMap()
    {
    	return patientCareTeamMap;
    }	

	/**
	 * The local copies are removed before the request is sent, so memory and the database no
	 * longer hold the doctor whatever the server answers. The reply comes back through onResponse.
	 */
	public void delete(CareTeam careDoctor, String API_KEY, long userId) 
	{		
		ArrayList<CareTeam> careTeamDoctorList = new ArrayList<CareTeam>();
		careTeamDoctorList.add(careDoctor);
		dbHandler.deleteCareTeamDoctors(careTeamDoctorList, userId);
		removeCareTeamDoctor(careDoctor);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("personCareTeamId", careDoctor.getPersonCareTeamId());
		} catch (JSONException e) 
		{			
			e.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST, 
                METHOD_DELETE_CARE_TEAM_DOCTOR, Constants.SERVLET_PATIENT_APP,
                TAG, true, Request.Priority.NORMAL, this);		
	}
	
	/**
	 * A null or empty list changes nothing and sends no notification. Observers receive the
	 * incoming list, including entries flagged deleted, rather than the merged result.
	 */
	public void addAll(ArrayList<CareTeam> careTeamDoctorList) 
	{
		if(careTeamDoctorList != null && careTeamDoctorList.size() > 0)
		{
			for (CareTeam careDoctor : careTeamDoctorList)
			{
				addCareteamDoctor(careDoctor);
			}
			notifyCareTeamListLoaded(careTeamDoctorList);
		}	
	}

	/**
	 * The user id is kept for later uploads, which send it as personId.
	 */
	public void init(long userId) 
	{
		this.userId = userId;
		fetchFromServer(userId);
	}

	public int size() 
	{
		return careTeamList.size();		
	}

	public boolean isEmpty() 
	{
		return size() > 0 ? false : true;
	}
	
	/**
	 * Uses the userId parameter rather than the field. The timestamp read from the database limits
	 * the reply to changes made after it.
	 */
	public void fetchFromServer(long userId) 
	{	
		JSONObject jsonObject = new JSONObject();
		try {
			String lastTimestamp = dbHandler.getMaxTimeStampForCareTeam(userId, "CareTeam");
			Log.i(TAG, "lastTimestamp object = " + lastTimestamp);
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("versionId", Constants.VERSION_ID);
			jsonObject.put("personId", userId);
			jsonObject.put("lastTimestamp", lastTimestamp);
			Log.i(TAG, "Requested object = "+ jsonObject);
			XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.GET, 
	                METHOD_GET_ADDED_CARE_TEAM_DOCTOR, Constants.SERVLET_PATIENT_APP,
	                TAG, true, Request.Priority.HIGH, this);
		} catch (JSONException e) {			
			e.printStackTrace();
		}		
	}

	@Override
	public void notifyCareTeamListLoaded(ArrayList<CareTeam> newLoadedCareTeamDoctorList) 
	{
		Log.i(TAG,"Pattern, notifying data load");
        for (CareTeamListObserver ProcedureListObserver : careTeamListObservers) 
        {
        	ProcedureListObserver.updateCareTeamListLoaded(newLoadedCareTeamDoctorList);
        }		
	}
	
   /**
    * Rewrites a 12-hour English timestamp, with day, month name and AM/PM, as a 24-hour
    * "yyyy-MM-dd HH:mm:ss" text. If parsing fails, the input is returned unchanged.
    */
   private String getTimestampToInsertInDB(String value)
   {
	   SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
	   try 
	   {
	       Date dateObj = sdf.parse(value);
	       sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	       value = sdf.format(dateObj);
	   } catch (ParseException e) 
	   {		
		   e.printStackTrace();
	   } catch (android.net.ParseException e) 
	   {		
		   e.printStackTrace();
	   }
	   return value;	   
   } 
   
	@Override
	public void subscribe(CareTeamListObserver observer) 
	{		
		careTeamListObservers.add(observer);		
	}

	@Override
	public void unsubscribe(CareTeamListObserver observer) 
	{
		careTeamListObservers.remove(observer);		
	}
   
	/**
	 * Builds the entry from the context's transient doctor, then overwrites its user and doctor
	 * fields. It also clears lastTimestamp and sets doctorUserId to zero.
	 */
	private void handleDoctorAddResponse(String response, long doctorId, final long doctorPersonId, final boolean isFromSelsadex)
	{
		try 
    	{
    		JSONObject replyObject = new JSONObject(response);    		
    		// Requires the context to be a CoreSystemContext. Each add stores its own copy of the
    		// shared transient object, so entries already stored are not changed by a later add.
    		CareTeam careTeamDoctor = new Gson().fromJson(new Gson().toJson(((CoreSystemContext)mAppContext).getTransientCareTeamDoctorForCareTeam()), CareTeam.class);
    		careTeamDoctor.setLastTimestamp(null);    		
    		careTeamDoctor.setUserId(userId);
    		careTeamDoctor.setDoctorId(doctorId);
    		careTeamDoctor.setDoctorUserId(0L);
    		careTeamDoctor.setDoctorPersonId(doctorPersonId);
    		careTeamDoctor.setFromSelsadex(isFromSelsadex);
    		// getLong throws JSONException when the reply has no personCareTeamId. The catch below
    		// then skips both the add and the notification.
    		long personCareTeamId = replyObject.getLong("personCareTeamId");
    		careTeamDoctor.setPersonCareTeamId(personCareTeamId);
			addCareteamDoctor(careTeamDoctor); 	    		
    		ArrayList<CareTeam> newCareTeamList = new ArrayList<CareTeam>();
    		newCareTeamList.add(careTeamDoctor);
    		Gson gson = new Gson();
    		// The new entry is wrapped as a one-element JSON array string, the same form
    		// onResponse passes to parseJSONForAdd for a fetch reply.
    		String parseResponse = gson.toJson(careTeamDoctor);
    		parseResponse        = "[" + parseResponse + "]";    		
			String replyResponse[] = new String[1];
    		replyResponse[0] = parseResponse;
			CareTeam careTeam = new CareTeam();
			careTeam.parseJSONForAdd(replyResponse);
			notifyCareTeamDoctorAdded(careTeamDoctor);
    	} catch (JSONException e) 
    	{			
			e.printStackTrace();
		}		
	}
		
	private void handleDoctorDeleteResponse(String response)
	{		
		
	}

	@Override
	public void notifyCareTeamDoctorAdded(CareTeam addedDoctor) 
	{
		Log.i(TAG,"Pattern, notifying doctor added");
        // The observer list is iterated directly, so an observer must not subscribe or unsubscribe
        // from inside this callback.
        for (CareTeamListObserver ProcedureListObserver : careTeamListObservers) 
        {
        	ProcedureListObserver.careTeamDoctorAdded(addedDoctor);
        }
	}
	
	@Override
	public void notifyCareTeamDoctorDeleted(CareTeam deletedDoctor) 
	{
		Log.i(TAG,"Pattern, notifying doctor deleted");
        for (CareTeamListObserver ProcedureListObserver : careTeamListObservers) 
        {
        	ProcedureListObserver.careTeamDoctorDeleted(deletedDoctor);
        }
	}
	
	// Only the most recently subscribed observer is told about the duplicate
	@Override
	public void notifyCareTeamDoctorAlreadyAdded() 
	{
		Log.i(TAG,"Pattern, notifying doctor already added");
		// Walking the whole list leaves observer holding the last element. With no subscribers it
		// stays null and no call is made.
		CareTeamListObserver observer = null;
        for (CareTeamListObserver ProcedureListObserver : careTeamListObservers) 
        {
        	observer = ProcedureListObserver;
        }
        if(observer != null)
        {        	
        	observer.careTeamDoctorAlreadyAdded();
        }
	}

	@Override
	public void onResponse(String response, String method) {
		
		// The raw reply is wrapped in a one-element array because parseJSONForAdd takes an array.
		String replyResponse[] = new String[1];
		replyResponse[0] = response;
		
		// A null method name is ignored. Add replies never arrive here, because they use their own
		// listener.
		if(method != null)
		{
		   if(method.equals(METHOD_GET_ADDED_CARE_TEAM_DOCTOR))
		   {		
			   ArrayList<CareTeam>  newCareTeamList = new ArrayList<CareTeam>();
			   CareTeam careTeam = new CareTeam();
			   for (Object careType : careTeam.parseJSONResponse(response))
				{
					CareTeam team = (CareTeam) careType;
					Log.e(TAG+"CareTeam ()", "LastTimestamp ="+team.getLastTimestamp());
					newCareTeamList.add(team);
				}	
				new CareTeam().parseJSONForAdd(replyResponse);
				// The state is set before addAll, so observers notified during the merge already
				// see IDEAL.
				setState(CareTeamListState.IDEAL);
				addAll(newCareTeamList);
		   }
		   else if(method.equals(METHOD_DELETE_CARE_TEAM_DOCTOR))
		   {
			   handleDoctorDeleteResponse(response);
		   }
		}
	}

	@Override
	public void onError(VolleyError err) {
		
	}

}
