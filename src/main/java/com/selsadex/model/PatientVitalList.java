/*
 * Keeps one patient's vital readings in memory, syncs them with the server, and tells subscribed
 * observers about each new batch. init stores the patient id and starts a background fetch whose
 * reply goes to parseResponse, which sets group ids from the local VitalGroup table and passes the
 * vitals to addAll. addAll sends each vital through addVital, which indexes it three ways: by
 * patientVitalId, in an insertion-ordered list, and in a nested group → date → vitalId map.
 * uploadVitals adds new vitals locally the same way, then posts them to the server with the
 * caller's listener.
 */
package com.selsadex.model;

import android.content.Context;
import android.net.ParseException;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.VitalListObserver;
import com.selsadex.subject.VitalListSubject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientVitalList implements XtrAPIRequestHandler.XtrAPIResponseListener, VitalListSubject {

    private static final String TAG = PatientVitalList.class.getSimpleName();
    private static final String METHOD_GET_ADDED_VITALS = "getPatientVitalForPatientAppWithTimeStamp";
    private static final String METHOD_ADD_OR_UPDATE_VITALS = "addOrUpdateVitalsForPatientApp";

    /**
     * Each batch passed to addAll is sent to these observers; duplicates are allowed, so an
     * observer subscribed twice is called twice.
     */
    private ArrayList<VitalListObserver> vitalListObservers = new ArrayList<VitalListObserver>();
    /**
     * Primary index keyed by patientVitalId; addVital checks it to spot a re-added vital and drop
     * the old copy first.
     */
    private LinkedHashMap<Long, PatientVital> patientVitalsMap = new LinkedHashMap<Long, PatientVital>();
    /**
     * Insertion-ordered list of the same vitals held in patientVitalsMap; setVitalValueList
     * replaces only this list and leaves both maps as they were.
     */
    private ArrayList<PatientVital> vitalValueList = new ArrayList<PatientVital>();

    // Vitals grouped by group Id and date
    private HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>> patientVitalsByGroupAndDate = new HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>>();
    private Context mAppContext;
    private long patientId;

    public enum VitalListState {
        IDEAL, DATA_LOADING
    }

    /**
     * Stays null until the first non-empty server response is parsed, when parseResponse sets
     * IDEAL.
     */
    private VitalListState state;
    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    private CallServer callServer;

    public VitalListState getState() {
        return state;
    }

    public void setState(VitalListState state) {
        this.state = state;
    }

    /**
     * Returns the live map, so changes made by callers alter this object's index directly.
     */
    public LinkedHashMap<Long, PatientVital> getPatientVitalsMap() {
        return patientVitalsMap;
    }

    /**
     * The shared database handle is opened here because fetchFromServer reads the last stored
     * timestamp from it.
     */
    public PatientVitalList(Context appContext) {
        mAppContext = appContext;
        preferenceManager = SharedPreferenceManager
                .getPreferenceManagerInstance(mAppContext);
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();
        callServer = CallServer.getCallServerInstance(mAppContext);
    }

    public ArrayList<PatientVital> getVitalValueList() {
        return vitalValueList;
    }

    public void setVitalValueList(ArrayList<PatientVital> vitalValueList) {
        this.vitalValueList = vitalValueList;
    }

    /**
     * patientId must be set here before parseResponse or uploadVitals run, since both put it on
     * vitals or on the upload body; until then it is 0.
     */
    public void init(long patientId) {
        this.patientId = patientId;
        fetchFromServer(patientId);
    }

    public void addVital(PatientVital value) {
        // A vital already held under the same patientVitalId is removed first, so the list never
        // holds two copies and the old entry leaves the group/date index.
        if (patientVitalsMap.containsKey(value.getPatientVitalId())) {
            PatientVital existingVital = patientVitalsMap.get(value.getPatientVitalId());
            removeVital(existingVital);
        }
        patientVitalsMap.put(value.getPatientVitalId(), value);
        vitalValueList.add(value);

        Date date = null;
        // Vitals with no updated date get a null date key, so all of them in one group share one
        // bucket; LinkedHashMap accepts a null key.
        if (value.getUpdatedDate() != null && value.getUpdatedDate().length() > 0) {
            date = DeviceUtilities.getDateFromString(value.getUpdatedDate(), "dd MMM, yyyy hh:mm:ss a");
        }
        Integer groupId = value.getGroupId();

        LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> vitalsByDate;
        if (patientVitalsByGroupAndDate.containsKey(groupId)) {
            vitalsByDate = patientVitalsByGroupAndDate.get(groupId);
        } else {
            vitalsByDate = new LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>();
        }
        LinkedHashMap<Integer, PatientVital> vitalList;
        // Inside a date bucket entries are keyed by vitalId, so two vitals with the same vitalId
        // and timestamp but different patientVitalIds leave only the later one here, while both
        // stay in the map and the list. Example: patientVitalIds 10 then 11, both vitalId 4, leave
        // the bucket holding 11.
        if (vitalsByDate.containsKey(date)) {
            vitalList = vitalsByDate.get(date);
        } else {
            vitalList = new LinkedHashMap<Integer, PatientVital>();
        }
        vitalList.put(value.getVitalId(), value);
        // Both levels are put back so that maps created just above get attached; for existing maps
        // this puts the same object again.
        vitalsByDate.put(date, vitalList);

        patientVitalsByGroupAndDate.put(groupId, vitalsByDate);
    }

    public void removeVital(PatientVital value) {
        patientVitalsMap.remove(value.getPatientVitalId());
        vitalValueList.remove(value);

        // The date is rebuilt from the vital's string with the same pattern as addVital, so it
        // finds the same bucket.
        Date date = DeviceUtilities.getDateFromString(value.getUpdatedDate(), "dd MMM, yyyy hh:mm:ss a");
        Integer groupId = value.getGroupId();

        if (patientVitalsByGroupAndDate.containsKey(groupId)) {
            LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> vitalsByDate = patientVitalsByGroupAndDate.get(groupId);
            if (vitalsByDate.containsKey(date)) {
                LinkedHashMap<Integer, PatientVital> vitalList = vitalsByDate.get(date);
                // entries are keyed by vital id; only the entry for this patientVitalId is removed
                PatientVital storedVital = vitalList.get(value.getVitalId());
                // Going on from the addVital example: removing patientVitalId 10 finds stored id
                // 11 here and leaves it in place.
                if (storedVital != null && Long.valueOf(storedVital.getPatientVitalId()).equals(Long.valueOf(value.getPatientVitalId()))) {
                    vitalList.remove(value.getVitalId());
                }
            }
            // The group entry is dropped only when it has no date buckets left; a bucket that was
            // emptied stays in place.
            if (vitalsByDate.size() == 0) {
                patientVitalsByGroupAndDate.remove(groupId);
            }
        }
    }

    public HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>> getPatientVitalsByGroupAndDate() {
        return patientVitalsByGroupAndDate;
    }

    /**
     * Observers are told once per call, with the batch passed in rather than the full list, after
     * every vital is indexed; an empty batch still sends a notification.
     */
    public void addAll(ArrayList<PatientVital> patientVitalList) {
        Iterator<PatientVital> iterator = patientVitalList.iterator();
        while (iterator.hasNext()) {
            PatientVital patientVital = iterator.next();
            addVital(patientVital);
        }
        notifyChangeInVitalList(patientVitalList);
    }

    public void fetchFromServer(long patientId) {
        // The newest stored timestamp for this patient lets the server return only vitals changed
        // since then.
        String lastTimestamp = dbHandler.getMaxTimeStampFor("PatientVital", patientId, true);
        JSONObject jsonObject = new JSONObject();
        // If building the body fails, the error is printed and the request still goes out with
        // whatever fields were set.
        try {
            jsonObject.put("patientId", patientId);
            jsonObject.put("lastTimestamp", lastTimestamp);
            jsonObject.put("versionId", Constants.VERSION_ID);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext, jsonObject, 0, METHOD_GET_ADDED_VITALS,
                Constants.SERVLET_PATIENT_APP, true, new DataFetchingThread.OnDataFetchListener() {
            @Override
            public void onDataFetched(DataFetchingThread taskRunner, String data, String methodName) {
                // The reply goes straight to parseResponse, the same path onResponse uses below.
                parseResponse(data);
            }
        });
        dataFetchingThread.start();
    }

    @Override
    public void onResponse(String response, String methodName) {
        // Replies for other method names, such as the upload call, are ignored here; uploadVitals
        // sends its reply to the caller's listener.
        if (methodName.equals(METHOD_GET_ADDED_VITALS)) {
            parseResponse(response);
        }
    }

    @Override
    public void onError(VolleyError err) {

    }

    public void uploadVitals(final ArrayList<PatientVital> newVitalValues, XtrAPIRequestHandler.XtrAPIResponseListener listener) {

        // Each vital's own Gson form, wrapped as a one-element JSON array, goes to its
        // parseJSONForAdd before anything is indexed.
        for (int i = 0; i < newVitalValues.size(); i++) {
            Gson gson = new Gson();
            PatientVital patientVital = newVitalValues.get(i);
            String response = gson.toJson(patientVital);
            response = "[" + response + "]";
            String replyResponse[] = new String[1];
            replyResponse[0] = response;
            patientVital.parseJSONForAdd(replyResponse);
        }

        // The new vitals are indexed and observers told before the request is sent, so the screen
        // shows them without waiting on the server.
        addAll(newVitalValues);
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            int groupId = 0;
            String comment = "";
            String formattedDateString = "";
            // Only per-vital values go in the array; groupId, comment and date come from the last
            // vital in the list, so a batch is expected to share them. Example: three vitals give
            // a three-entry array and the third vital's group. An empty list sends groupId 0 and
            // empty strings.
            for (int index = 0; index < newVitalValues.size(); index++) {
                PatientVital vitalToAdd = newVitalValues.get(index);
                JSONObject vitalJsonObject = new JSONObject();
                vitalJsonObject.put("vitalValue", vitalToAdd.getVitalValue());
                // isAbnormal is always sent as false.
                vitalJsonObject.put("isAbnormal", false);
                vitalJsonObject.put("vitalId", vitalToAdd.getVitalId());
                vitalJsonObject.put("vitalType", vitalToAdd.getVitalType());
                jsonArray.put(vitalJsonObject);
                groupId = vitalToAdd.getGroupId();
                comment = vitalToAdd.getComment();
                formattedDateString = vitalToAdd.getUpdatedDate();
            }
            jsonObject.put("onDate", formattedDateString);
            jsonObject.put("patientId", patientId);
            jsonObject.put("patientVitals", jsonArray);
            jsonObject.put("groupId", groupId);
            jsonObject.put("groupComment", comment);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent at IMMEDIATE priority through the shared request handler; the body is posted even
        // if building it stopped partway.
        XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, 1, METHOD_ADD_OR_UPDATE_VITALS,
                Constants.SERVLET_PATIENT_APP, TAG, true,
                Request.Priority.IMMEDIATE, listener);

    }

    /**
     * Looks up the stored instance by patientVitalId, so the object actually held in the list and
     * maps is the one removed.
     */
    private void removeDummyVitals(ArrayList<PatientVital> dummyVitalList) {
        Iterator<PatientVital> iterator = dummyVitalList.iterator();
        while (iterator.hasNext()) {
            PatientVital vitalForReference = iterator.next();
            PatientVital actualVitalToDelete = patientVitalsMap.get(vitalForReference.getPatientVitalId());
            removeVital(actualVitalToDelete);
        }
    }

    private void parseResponse(String response) {
        ArrayList<PatientVital> newVitalList = new ArrayList<PatientVital>();
        HashMap<Integer, Integer> vitalGroupMapping = getVitalGroups();
        // A null or empty response changes nothing: state stays as it was and observers are not
        // told.
        if (response != null && !response.equals("")) {
            ArrayList<PatientVital> patientVitals = new ArrayList<PatientVital>();
            List<Object> objList = new PatientVital()
                    .parseJSONResponse(response);
            Iterator<Object> iterator = objList.iterator();
            while (iterator.hasNext()) {
                PatientVital patientVital = PatientVital.class.cast(iterator
                        .next());
                patientVital.setPatientId(patientId);
                // Group ids from the local VitalGroup table override the parsed one; vitals whose
                // vitalId has no mapping keep the group that came from the server.
                if (vitalGroupMapping.containsKey(patientVital.getVitalId())) {
                    patientVital.setGroupId(vitalGroupMapping.get(patientVital.getVitalId()));
                }
                patientVitals.add(patientVital);
                newVitalList.add(patientVital);
                Gson gson = new Gson();
                String parseResponse = gson.toJson(patientVital);
                parseResponse = "[" + parseResponse + "]";
                String replyResponse[] = new String[1];
                replyResponse[0] = parseResponse;
                patientVital.parseJSONForAdd(replyResponse);
            }
            // State is set to IDEAL before addAll, so observers called from there already see it.
            setState(VitalListState.IDEAL);
            addAll(newVitalList);
        }
    }

    /**
     * Turns the 12-hour display format into a 24-hour form, e.g. a time of 02:30:00 PM becomes
     * 14:30:00; if parsing fails the input comes back unchanged.
     */
    private String getTimestampToInsertInDB(String value) {
        SimpleDateFormat s = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        try {
            Date dateObj = s.parse(value);
            SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            value = s2.format(dateObj);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void subscribe(VitalListObserver vitalListObserver) {
        vitalListObservers.add(vitalListObserver);
    }

    @Override
    public void unsubscribe(VitalListObserver vitalListObserver) {
        vitalListObservers.remove(vitalListObserver);
    }

    /**
     * Observers are called in the order they subscribed, on whatever thread calls addAll.
     */
    @Override
    public void notifyChangeInVitalList(ArrayList<PatientVital> vitalValues) {
        Iterator<VitalListObserver> iterator = vitalListObservers.iterator();
        while (iterator.hasNext()) {
            VitalListObserver observer = iterator.next();
            observer.updateChangeInVitalList(vitalValues);
        }
    }
    private void removeDummyVitals(int groupId, Date updatedDate) {
        if (patientVitalsByGroupAndDate.containsKey(groupId)) {
            ArrayList<PatientVital> vitalListOfDate = new ArrayList<PatientVital>();

            Iterator<PatientVital> iterator = vitalListOfDate.iterator();
            while (iterator.hasNext()) {
                PatientVital patientVital = iterator.next();
                if (patientVital.getPatientVitalId() < 0) {
                    removeVital(patientVital);
                }
            }
        }

    }

    /**
     * Builds a vitalId → groupId lookup from VitalGroup rows that are not deleted; if one vitalId
     * appears in several groups, the last row read wins.
     */
    public HashMap<Integer, Integer> getVitalGroups() {
        HashMap<Integer, Integer> vitalAndGroupMapping = new HashMap<Integer, Integer>();
        String query = " where isDeleted = 0";
        List<Object> objList = new VitalGroup()
                .getAll(query, false);
        Iterator<Object> iterator = objList.iterator();
        while (iterator.hasNext()) {
            VitalGroup vitalGroup = VitalGroup.class.cast(iterator
                    .next());
            vitalAndGroupMapping.put(vitalGroup.getVitalId(), vitalGroup.getGroupId());
        }
        return vitalAndGroupMapping;
    }

}
