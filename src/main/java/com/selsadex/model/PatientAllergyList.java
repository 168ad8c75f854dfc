/*
 * Keeps a patient's allergies in memory as a master list, a map keyed by id, and active and
 * inactive sublists, and keeps them in step with a server and the local database. init stores the
 * patient id and calls fetchFromServer, which asks for entries newer than the database's latest
 * timestamp. The reply goes to parseResponse, which derives each entry's status, stamps its type
 * and patient ids, and merges the batch through addAll; addAll then notifies the subscribed
 * observers. delete and uploadAllergy send write requests using the stored patient id.
 * fetchMedicalData runs a blocking drug search.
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
import com.selsadex.observer.AllergyListObserver;
import com.selsadex.subject.AllergyListSubject;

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

public class PatientAllergyList implements XtrAPIRequestHandler.XtrAPIResponseListener, AllergyListSubject, MedicalDataSearchHandler {

    /**
     * parseResponse sets IDEAL after merging a fetch, while DATA_LOADING can only be set through
     * setState; state is null until one of them runs.
     */
    public enum AllergyListState {IDEAL, DATA_LOADING}

    private static final String TAG = PatientAllergyList.class.getSimpleName();
    /**
     * onResponse compares against this text to route a fetch reply to parseResponse;
     * fetchFromServer passes the same text as a literal.
     */
    private static final String METHOD_GET_ADDED_ALLERGIES = "getPatientAllergiesWithTimestamp";
    private static final String METHOD_ADD_OR_UPDATE_ALLERGY = "addOrUpdatePatientAllergy";
    private static final String METHOD_SEARCH_ALLERGY = "searchDrugsFromViewForPatientApp";

    private ArrayList<AllergyListObserver> allergyListObservers;
    /**
     * Master list in insertion order; getAllergy indexes into it and size counts it.
     */
    private ArrayList<PatientAllergy> patientAllergyList;
    /**
     * An entry goes into one sublist by its status text, and an entry with a null or blank status
     * is in neither sublist.
     */
    private ArrayList<PatientAllergy> activePatientAllergyList;
    private ArrayList<PatientAllergy> inactivePatientAllergyList;
    /**
     * Keyed by patientAllergyId; addAllergy uses it to find and drop an earlier copy with the same
     * id, so a merge replaces rather than duplicates.
     */
    private LinkedHashMap<Long, PatientAllergy> patientAllergiesMap;


    private long patientId;
    /**
     * Set before each fetch from the highest PatientAllergy timestamp in the database and sent as
     * lastTimestamp.
     */
    private String lastTimestamp;
    private Context mAppContext;
    private SharedPreferenceManager preferenceManager;
    private AllergyListState state;
    private DatabaseHandler dbHandler;
    private CallServer callServer;
    /**
     * Same server method as add or update; delete sets isDeleted true in the body instead of
     * calling a separate method.
     */
    private static final String METHOD_DELETE_ALLERGY = "addOrUpdatePatientAllergy";

    /**
     * Opens the database here because fetchFromServer, uploadAllergy, parseResponse and removeAll
     * all query it through dbHandler.
     */
    public PatientAllergyList(Context appContext) {
        allergyListObservers = new ArrayList<>();
        patientAllergyList = new ArrayList<>();
        activePatientAllergyList = new ArrayList<>();
        inactivePatientAllergyList = new ArrayList<>();
        patientAllergiesMap = new LinkedHashMap<>();
        mAppContext = appContext;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();
        callServer = CallServer.getCallServerInstance(mAppContext);
    }

    /**
     * position indexes the master list, not the sublists; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public PatientAllergy getAllergy(int position) {
        return patientAllergyList.get(position);
    }

    /**
     * Returns null when no entry with that id has been merged.
     */
    public PatientAllergy getAllergyByAllergyId(long allergyId) {
        return patientAllergiesMap.get(allergyId);
    }

    public AllergyListState getState() {
        return state;
    }

    public void setState(AllergyListState state) {
        this.state = state;
    }

    /**
     * Merges one entry by id: any earlier copy is first removed from all three lists and the map,
     * then the new copy is added unless it is deleted. So a server row for id 7 with isDeleted
     * true removes id 7 locally and adds nothing back.
     */
    public void addAllergy(PatientAllergy patientAllergy) {
        if (patientAllergiesMap.containsKey(patientAllergy.getPatientAllergyId())) {
            PatientAllergy existingAllergy = patientAllergiesMap.get(patientAllergy.getPatientAllergyId());
            activePatientAllergyList.remove(existingAllergy);
            inactivePatientAllergyList.remove(existingAllergy);
            patientAllergyList.remove(existingAllergy);
            patientAllergiesMap.remove(existingAllergy.getPatientAllergyId());
        }
        if (patientAllergy.isDeleted() == false) {
            patientAllergyList.add(patientAllergy);
            patientAllergiesMap.put(patientAllergy.getPatientAllergyId(), patientAllergy);
            // A null or blank status keeps the entry in the master list and map but out of both
            // sublists.
            if (patientAllergy.getStatus() != null && patientAllergy.getStatus().trim().length() > 0) {
                // The match ignores case here, so "active" and "ACTIVE" both go to the active
                // list.
                if (patientAllergy.getStatus().equalsIgnoreCase("Active") && patientAllergy.isDeleted() == false) {
                    activePatientAllergyList.add(patientAllergy);
                } else {
                    Log.i("Allergey", patientAllergy.getStatus() + ":" + patientAllergy.isDeleted());
                    inactivePatientAllergyList.add(patientAllergy);
                }
            }
        }
    }



    /**
     * Unlike addAllergy, only ACTION_UPDATE replaces an earlier copy, a deleted entry is still
     * added, and the status must be non-null and match "Active" exactly. After the lists change,
     * the entry is serialized with Gson, wrapped in a one-element JSON array string and passed to
     * parseJSONForAdd, the same shape parseResponse builds.
     */
    public void addorUpdateAllergy(PatientAllergy patientAllergy,String action) {
        if (action.equals(Constants.ACTION_UPDATE) && patientAllergiesMap.containsKey(patientAllergy.getPatientAllergyId())) {
            PatientAllergy existingAllergy = patientAllergiesMap.get(patientAllergy.getPatientAllergyId());
            activePatientAllergyList.remove(existingAllergy);
            inactivePatientAllergyList.remove(existingAllergy);
            patientAllergyList.remove(existingAllergy);
            patientAllergiesMap.remove(existingAllergy.getPatientAllergyId());
        }
        patientAllergyList.add(patientAllergy);
        patientAllergiesMap.put(patientAllergy.getPatientAllergyId(), patientAllergy);
        if (patientAllergy.getStatus().equals("Active") && patientAllergy.isDeleted() == false) {
            activePatientAllergyList.add(patientAllergy);
        } else {
            inactivePatientAllergyList.add(patientAllergy);
        }
        Gson gson = new Gson();
        String response = gson.toJson(patientAllergy);
        response= "["+response+"]";
        String[] replyResponse = {response};
        patientAllergy.parseJSONForAdd(replyResponse);

    }

    /**
     * Picks the sublist from the entry's current status and isDeleted, so those fields must still
     * match what they were when it was added; status must be non-null.
     */
    public void removeAllergy(PatientAllergy patientAllergy) {
        patientAllergyList.remove(patientAllergy);
        patientAllergiesMap.remove(patientAllergy.getPatientAllergyId());
        if (patientAllergy.getStatus().equals("Active") && patientAllergy.isDeleted() == false) {
            activePatientAllergyList.remove(patientAllergy);
        } else {
            inactivePatientAllergyList.remove(patientAllergy);
        }
    }

    /**
     * Returns the live list, so callers that change it bypass the map and the sublists.
     */
    public ArrayList<PatientAllergy> getPatientAllergyList() {
        return patientAllergyList;
    }

    public LinkedHashMap<Long, PatientAllergy> getPatientAllergiesMap() {
        return patientAllergiesMap;
    }

    /**
     * The parameter shadows the field, so the loop walks the incoming list and merges each entry
     * through addAllergy. Observers are then notified once with the incoming list and flag 21, not
     * with the merged lists.
     */
    public void addAll(ArrayList<PatientAllergy> patientAllergyList) {
        Iterator<PatientAllergy> iterator;
        PatientAllergy patientAllergy;
        iterator = patientAllergyList.iterator();

        while (iterator.hasNext()) {
            patientAllergy = iterator.next();
            addAllergy(patientAllergy);
        }
        notifyChangeInAllergyList(patientAllergyList, 21);
    }

    /**
     * Clears each entry from memory, deletes their database rows for the stored patientId, then
     * notifies observers with flag 22.
     */
    public void removeAll(ArrayList<PatientAllergy> patientAllergyList) {
        Iterator<PatientAllergy> iterator = patientAllergyList.iterator();
        PatientAllergy patientAllergy;

        while (iterator.hasNext()) {
            patientAllergy = iterator.next();
            removeAllergy(patientAllergy);
        }
        dbHandler.deleteAllergies(patientAllergyList, patientId);
        notifyChangeInAllergyList(patientAllergyList, 22);
    }

    public ArrayList<PatientAllergy> getActivePatientAllergyList() {
        return activePatientAllergyList;
    }

    public ArrayList<PatientAllergy> getInActivePatientAllergyList() {
        return inactivePatientAllergyList;
    }


    /**
     * Must run before delete, uploadAllergy or parseResponse use patientId; until then it holds
     * the default 0.
     */
    public void init(long patientId) {
        this.patientId = patientId;
        fetchFromServer(patientId);
    }

    public int size() {

        return patientAllergyList.size();
    }

    public boolean isEmpty() {
        return size() <= 0;
    }


    /**
     * The patientId argument is sent but not stored; the reply comes back through the thread's
     * callback, which parses it and so notifies observers from there.
     */
    public void fetchFromServer(long patientId) {
        // The highest stored PatientAllergy timestamp for this patient goes into the request as
        // lastTimestamp.
        lastTimestamp = dbHandler.getMaxTimeStampFor(0L, patientId, "PatientAllergy");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("versionId", Constants.VERSION_ID);
            jsonObject.put("patientId", patientId);
            jsonObject.put("lastTimestamp", lastTimestamp);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext, jsonObject, 0, "getPatientAllergiesWithTimestamp", Constants.SERVLET_PATIENT_APP, true,
                new DataFetchingThread.OnDataFetchListener() {
                    @Override
                    public void onDataFetched(DataFetchingThread taskRunner, String data, String methodName) {
                        parseResponse(data);
                        Log.e(TAG, "Response =" + data);
                    }

                });
        dataFetchingThread.start();

    }


    /**
     * The in-memory entry is removed before the request is sent. The database row is removed
     * once the server replies, and the entry is put back if the request fails.
     */
    public void delete(PatientAllergy allergyToDelete) {
        // One-element list shared by both callbacks: onResponse deletes its database row, and
        // onError merges it back through addAll, which notifies observers with flag 21.
        final ArrayList<PatientAllergy> allergyList = new ArrayList<PatientAllergy>();
        allergyList.add(allergyToDelete);
        removeAllergy(allergyToDelete);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObject.put("patientAllergyId", allergyToDelete.getPatientAllergyId());
            // Setting isDeleted true is what makes this add-or-update call act as a delete.
            jsonObject.put("isDeleted", true);
            jsonObject.put("drugId", allergyToDelete.getDrugId());
            jsonObject.put("allergyName", allergyToDelete.getAllergyName());
            jsonObject.put("allergyTypeId", allergyToDelete.getAllergyTypeId());
            jsonObject.put("reactionName", allergyToDelete.getReactionName());
            jsonObject.put("isActive", allergyToDelete.getIsActive());

            jsonArray.put(jsonObject);
            jsonObj.put("patientId", patientId);
            jsonObj.put("patientAllergies", jsonArray);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(mAppContext, jsonObj, 1, METHOD_DELETE_ALLERGY, Constants.SERVLET_MEDICAL_HISTORY_WRITE, TAG, true, Request.Priority.NORMAL,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(String response, String methodName) {
                        dbHandler.deleteAllergies(allergyList, patientId);
                    }

                    @Override
                    public void onError(VolleyError err) {
                        addAll(allergyList);
                    }
                });
    }

    /**
     * Sends one add or update and hands the reply to the caller's listener; no list or database
     * change happens here. With an action other than ACTION_ADD or ACTION_UPDATE, neither flag is
     * sent.
     */
    public void uploadAllergy(PatientAllergy allergyToAdd, String action,XtrAPIRequestHandler.XtrAPIResponseListener listener) {

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            if (action.equals(Constants.ACTION_UPDATE)) {
                jsonObject.put("patientAllergyId", allergyToAdd.getPatientAllergyId());
                jsonObject.put("isUpdated", true);
            } else if (action.equals(Constants.ACTION_ADD)) {
                jsonObject.put("isAdded", true);
            }
            jsonObject.put("drugId", allergyToAdd.getDrugId());
            jsonObject.put("allergyName", allergyToAdd.getAllergyName());
            // The type id comes from the "DRG" code lookup and is also written back onto
            // allergyToAdd; Long.parseLong throws NumberFormatException on a non-numeric result,
            // which the JSONException catch does not handle.
            String allergyTypeId = dbHandler.getMlovIdByMlovCode("DRG");
            allergyToAdd.setAllergyTypeId(Long.parseLong(allergyTypeId));
            jsonObject.put("allergyTypeId", allergyTypeId);
            jsonObject.put("reactionName", allergyToAdd.getReactionName());
            jsonObject.put("isActive", allergyToAdd.getIsActive());
            jsonArray.put(jsonObject);
            jsonObj.put("patientId", patientId);
            jsonObj.put("patientAllergies", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(mAppContext, jsonObj, 1, METHOD_ADD_OR_UPDATE_ALLERGY, Constants.SERVLET_MEDICAL_HISTORY_WRITE, TAG, true, Request.Priority.IMMEDIATE, listener);

    }


    /**
     * Reached from both the fetch thread's callback and onResponse. Status text is derived from
     * isActive, so true becomes "Active" and lands in the active sublist when addAllergy merges
     * the entry.
     */
    private void parseResponse(String data) {
        ArrayList<PatientAllergy> allergies = new ArrayList<>();

        /**
         * Parsing allergy response received from server and saving it into java list.
         */
        List<Object> objList = new PatientAllergy().parseJSONResponse(data);
        Iterator<Object> iterator = objList.iterator();
        while (iterator.hasNext()) {
            PatientAllergy patientAllergy = (PatientAllergy) iterator.next();
            boolean isActive = patientAllergy.getIsActive();
            if (isActive) {
                patientAllergy.setStatus("Active");
            } else {
                patientAllergy.setStatus("Inactive");
            }

            // Each fetched entry gets the "DRG" type id and the stored patientId, whatever parsing
            // set.
            patientAllergy.setAllergyTypeId(Long.parseLong(dbHandler.getMlovIdByMlovCode("DRG")));
            patientAllergy.setPatientId(patientId);
            allergies.add(patientAllergy);

            Gson gson = new Gson();
            String response = gson.toJson(patientAllergy);
            response= "["+response+"]";
            String[] replyResponse = {response};
            patientAllergy.parseJSONForAdd(replyResponse);
        }
        /**
         * Setting AllergyListState of PatientAllergyList object to IDEAL.
         */
        setState(AllergyListState.IDEAL);
        // State is set to IDEAL before the merge, so observers called inside addAll already see
        // IDEAL.
        addAll(allergies);
    }

    /**
     * Rewrites "dd MMM, yyyy hh:mm:ss a" text in the 24-hour "yyyy-MM-dd HH:mm:ss" form, so a time
     * of 02:30:00 PM becomes 14:30:00. If parsing fails, the input is returned unchanged.
     */
    private String getTimestampToInsertInDB(String value) {
        SimpleDateFormat s = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        try {
            Date dateObj = s.parse(value);
            SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            value = s2.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void subscribe(AllergyListObserver allergyListObserver) {
        allergyListObservers.add(allergyListObserver);
    }

    @Override
    public void unsubscribe(AllergyListObserver allergyListObserver) {
        allergyListObservers.remove(allergyListObserver);
    }

    @Override
    public void notifyChangeInAllergyList(ArrayList<PatientAllergy> changedAllergyList, int changeFlag) {
        Iterator<AllergyListObserver> iterator = allergyListObservers.iterator();
        AllergyListObserver observer;

        while (iterator.hasNext()) {
            observer = iterator.next();
            observer.updateChangeInAllergyList(changedAllergyList, changeFlag);
        }
    }

    @Override
    public void onResponse(String response, String methodName) {
        // Only fetch replies are acted on; add-or-update replies arriving here change nothing.
        if (methodName.equals(METHOD_GET_ADDED_ALLERGIES)) {
            parseResponse(response);
        } else if (methodName.equals(METHOD_ADD_OR_UPDATE_ALLERGY)) {

        }


    }

    @Override
    public void onError(VolleyError err) {

    }

    @Override
    public ArrayList<PatientAllergy> fetchMedicalData(Context appContext, String searchQuery, String token) {
        JSONObject searchRequest;
        ArrayList<PatientAllergy> patientAllergies = new ArrayList<>();
        searchRequest = new JSONObject();

        try {
            searchRequest.put("searchQuery", searchQuery);
            searchRequest.put("lastSearchResultNo", 0);
            searchRequest.put("maxNoOfSearchResult", Constants.MAX_NO_OF_SEARCH_RESULT);
            searchRequest.put("searchAllergy", true);
            searchRequest.put("pageNo", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = XtrAPIRequestHandler.createSynchronousRequest(mAppContext, searchRequest, 0, METHOD_SEARCH_ALLERGY, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE);

        if(response !=null && !response.equals("")) {
            JSONObject replyObj;
            try {
                replyObj = new JSONObject(response);
                // The drugs are read from the "doctorFavDrugs" field as a string and then parsed
                // again as an array.
                JSONArray docFavDrugsArray = new JSONArray(replyObj.getString("doctorFavDrugs"));

                for(int i=0;i<docFavDrugsArray.length();i++) {
                    JSONObject object = docFavDrugsArray.getJSONObject(i);
                    PatientAllergy patientAllergy = new PatientAllergy();
                    // The opt getters give 0, an empty string or false for missing keys, so a
                    // missing drugId becomes 0.
                    patientAllergy.setDrugId(object.optInt("drugId"));
                    patientAllergy.setAllergyName(object.optString("brandName"));
                    patientAllergy.setGenericName(DeviceUtilities.toCamelCase(object.optString("genericName")));
                    patientAllergy.setIsActive(object.optBoolean("isActive"));

                    patientAllergies.add(patientAllergy);
                }

                // Sorts by generic name with each run of non-alphanumeric characters removed and
                // case ignored, so "a-b C" compares as "abC".
                Collections.sort(patientAllergies, new Comparator<PatientAllergy>() {
                    @Override
                    public int compare(PatientAllergy patient1, PatientAllergy patient2) {
                        return (patient1.getGenericName().replaceAll("[^a-zA-Z0-9]+", "")).compareToIgnoreCase(patient2.getGenericName().replaceAll("[^a-zA-Z0-9]+", ""));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return patientAllergies;
    }
}
