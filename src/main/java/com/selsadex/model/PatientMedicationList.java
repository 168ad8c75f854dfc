/*
 * Keeps a patient's medications in memory as one newest-first list, a map keyed by
 * patientMedicationId and two lists split by active status, and keeps them in step with a server.
 * init stores the patient id and starts a background fetch from the newest stored timestamp.
 * Fetched records get their label text looked up in the local database, keep their locally stored
 * reminder flags, and then pass through addAll, which merges each record and notifies subscribed
 * observers. Upload and delete build JSON bodies for write requests, and both send the patientId
 * field, which only init sets. Drug search sends a blocking request and maps the reply into new,
 * unsaved medication objects.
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
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.observer.MedicationListObserver;
import com.selsadex.subject.MedicationListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientMedicationList implements MedicationListSubject, XtrAPIRequestHandler.XtrAPIResponseListener, MedicalDataSearchHandler {
    /**
     * Set to IDEAL once a fetch result has been merged; setState lets callers set either value.
     */
    private MedicationListState state;

    private static final String METHOD_ADD_OR_UPDATE_MEDICATION = "addOrUpdatePatientMedication";
    private static final String METHOD_DELETE_MEDICATIONS = "deletePatientMedication";
    private static final String METHOD_SEARCH_DRUGS = "searchDrugsFromViewForPatientApp";
    private static final String METHOD_GET_ADDED_MEDICATIONS = "getPatientMedicationWithTimestamp";

    private ArrayList<MedicationListObserver> medicationListObservers;
    /**
     * Holds every stored medication with the most recently added entry at index 0; getMedication
     * positions and size refer to this list.
     */
    private ArrayList<PatientMedication> patientMedicationList;
    /**
     * Holds entries whose status text is active; addMedication leaves entries with a null or blank
     * status out of both split lists.
     */
    private ArrayList<PatientMedication> activePatientMedicationList;
    private ArrayList<PatientMedication> inactivePatientMedicationList;
    /**
     * Keyed by patientMedicationId and pointing at the same objects as the lists; addMedication
     * and addorUpdateMedication use it to find the older entry to replace.
     */
    private LinkedHashMap<Long, PatientMedication> patientMedicationsMap;

    private static final String TAG = PatientMedicationList.class.getSimpleName();

    private Context mAppContext;
    /**
     * Read from the database before each fetch and sent as the request's lastTimestamp field.
     */
    private String lastTimestamp;
    private long patientId;
    private long personId;

    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    private CallServer callServer;

    private MyAlarmManager alarmManager;

    /**
     * Leaves every collection and helper null, so only an instance built with a Context is ready
     * for the list methods.
     */
    public PatientMedicationList(){};

    /**
     * Creates empty collections, takes the shared preference, database, server, and alarm
     * instances, and opens the database before any label or reminder lookup runs.
     */
    public PatientMedicationList(Context appContext) {
        medicationListObservers = new ArrayList<MedicationListObserver>();
        patientMedicationList = new ArrayList<PatientMedication>();
        activePatientMedicationList = new ArrayList<PatientMedication>();
        inactivePatientMedicationList = new ArrayList<PatientMedication>();
        patientMedicationsMap = new LinkedHashMap<Long, PatientMedication>();

        this.mAppContext = appContext;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();
        callServer = CallServer.getCallServerInstance(mAppContext);
        alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);
    }

    /**
     * Position 0 is the most recently added medication; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public PatientMedication getMedication(int position) {
        return patientMedicationList.get(position);
    }

    /**
     * Returns null when no medication with that id is stored.
     */
    public PatientMedication getMedicationByMedicationId(long MedicationId) {
        return patientMedicationsMap.get(MedicationId);
    }

    public MedicationListState getState() {
        return state;
    }

    /**
     * Cancels every medication reminder stored for this medication, removes it from the local
     * collections, and only then sends the delete request with this object as listener. The local
     * list therefore changes before any server reply arrives.
     */
    public void delete(PatientMedication medicationToDelete, long personId) {
        ArrayList<Reminder> deleteReminders = dbHandler.getReminderList(personId, Reminder.REMINDER_TYPE.MEDICATION_REMINDER, medicationToDelete.getPatientMedicationId(), Constants.ACTION_UPDATE);
        if (deleteReminders.size() > 0){
            for (int i = 0; i < deleteReminders.size(); i++){
                alarmManager.cancelReminder(deleteReminders.get(i));
            }
        }
        this.personId = personId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patientMedicationId", medicationToDelete.getPatientMedicationId());
            jsonObject.put("patientId", this.patientId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.i("MEDICATION","requested object to delete " + jsonObject);
        // removeMedication chooses the split list from the status the medication holds at this
        // moment.
        removeMedication(medicationToDelete);
        XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST, METHOD_DELETE_MEDICATIONS, Constants.SERVLET_PLAN_WRITE , TAG, true,null, this);
    }

    public void setState(MedicationListState state) {
        this.state = state;
    }

    /**
     * Merges one record: an older entry with the same id is first removed from the list, the map,
     * and both split lists, whatever its status. A deleted record is not added back, so it acts as
     * a removal. Otherwise its status, remark, and frequency labels are looked up and it goes to
     * the front. For example, id 7 stored as active and merged again with an inactive status
     * leaves the active list and becomes first in the inactive list.
     */
    public void addMedication(PatientMedication patientMedication) {
        if(patientMedicationsMap.containsKey(patientMedication.getPatientMedicationId())) {
            PatientMedication existingMedication = patientMedicationsMap.get(patientMedication.getPatientMedicationId());
            patientMedicationList.remove(existingMedication);
            patientMedicationsMap.remove(existingMedication.getPatientMedicationId());
            activePatientMedicationList.remove(existingMedication);
            inactivePatientMedicationList.remove(existingMedication);
        }
        if (!patientMedication.isDeleted()) {
            // The id becomes a string by concatenation, so a null id is looked up as the text
            // "null".
            patientMedication.setStatus(dbHandler.getMlovValueByMlovId("" + patientMedication.getStatusId()));
            patientMedication.setRemark(dbHandler.getMlovValueByMlovId("" + patientMedication.getRemarkId()));
            patientMedication.setFrequency(dbHandler.getMlovValueByMlovId("" + patientMedication.getFrequencyId()));
            patientMedicationList.add(0, patientMedication);
            patientMedicationsMap.put(patientMedication.getPatientMedicationId(), patientMedication);
            // A null or blank status keeps the entry in the main list and map but out of both
            // split lists.
            if (patientMedication.getStatus() != null && patientMedication.getStatus().trim().length() > 0) {
                // This match ignores case, while removeMedication and addorUpdateMedication
                // compare with "Active" exactly.
                if (patientMedication.getStatus().equalsIgnoreCase("Active")) {
                    activePatientMedicationList.add(0, patientMedication);
                } else {
                    inactivePatientMedicationList.add(0, patientMedication);
                }
            }
        }
    }

    /**
     * Packs every given medication into one patientMedications array, adds the patient id and the
     * current time, and sends one write request whose reply goes to the given listener. Only the
     * update action adds patientMedicationId to each object; an add leaves it out.
     */
    public void uploadMedication(ArrayList<PatientMedication> medicationListToAdd, String action, XtrAPIRequestHandler.XtrAPIResponseListener listener) {
        JSONObject mainObject = new JSONObject();
        JSONArray patMedicArray = new JSONArray();
        try {
            Iterator<PatientMedication> iterator = medicationListToAdd.iterator();
            while (iterator.hasNext()) {
                PatientMedication medicationToAdd = iterator.next();
                JSONObject medicationObject = new JSONObject();
                medicationObject.put("drugId",medicationToAdd.getDrugId());
                medicationObject.put("notes",medicationToAdd.getNote());
                // An id that is null or 0 is left out of the object entirely rather than sent as
                // zero.
                if (medicationToAdd.getFrequencyId() != null && medicationToAdd.getFrequencyId() != 0)
                    medicationObject.put("frequencyId",medicationToAdd.getFrequencyId());
                if (medicationToAdd.getDurationId() != null && medicationToAdd.getDurationId() != 0)
                    medicationObject.put("durationId",medicationToAdd.getDurationId());
                if (medicationToAdd.getRemarkId() != null && medicationToAdd.getRemarkId() != 0)
                    medicationObject.put("remarkId",medicationToAdd.getRemarkId());
                if (medicationToAdd.getDoseId() != null && medicationToAdd.getDoseId() != 0)
                    medicationObject.put("doseId",medicationToAdd.getDoseId());
                medicationObject.put("isSubstitute",medicationToAdd.isSubstitute());
                medicationObject.put("frequency",medicationToAdd.getFrequency());
                medicationObject.put("duration",medicationToAdd.getDuration());
                medicationObject.put("remark",medicationToAdd.getRemark());
                medicationObject.put("dose",medicationToAdd.getDose());
                // isActive is sent as the strings "true" or "false", chosen by an exact,
                // case-sensitive match.
                if ("Active".equals(medicationToAdd.getStatus()))
                    medicationObject.put("isActive",("true"));
                else
                    medicationObject.put("isActive",("false"));
                medicationObject.put("statusId",medicationToAdd.getStatusId());
                if (action.equals(Constants.ACTION_UPDATE)) {
                    medicationObject.put("patientMedicationId", medicationToAdd.getPatientMedicationId());
                }
                patMedicArray.put(medicationObject);
            }
            mainObject.put("patientMedications",patMedicArray);
            mainObject.put("patientId",this.patientId);
            Calendar cal = Calendar.getInstance();
            // Locale.ENGLISH keeps month names in English whatever the device locale is; hh with
            // the a marker gives 12-hour time with AM or PM.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
            mainObject.put("startDate",sdf.format(cal.getTime()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(mAppContext, mainObject, Request.Method.POST, METHOD_ADD_OR_UPDATE_MEDICATION, Constants.SERVLET_PLAN_WRITE , TAG, true,null, listener);
    }

    /**
     * A null status counts as not active. It picks which split list to clean by an exact,
     * case-sensitive match on "Active".
     */
    public void removeMedication(PatientMedication patientMedication) {
        patientMedicationList.remove(patientMedication);
        patientMedicationsMap.remove(patientMedication.getPatientMedicationId());
        if ("Active".equals(patientMedication.getStatus()))
            activePatientMedicationList.remove(patientMedication);
        else
            inactivePatientMedicationList.remove(patientMedication);
    }

    /**
     * For the update action, the stored entry with the same id is taken out of the list, the map,
     * and one split list. That split list is chosen from the old entry's status and deleted flag.
     * The new object then always goes to the front of the list and into the map. With any other
     * action nothing is removed first, so the caller must pass an id that is not yet stored.
     */
    public void addorUpdateMedication(PatientMedication patientMedication, String action) {
        if (action.equals(Constants.ACTION_UPDATE)) {
            if(patientMedicationsMap.containsKey(patientMedication.getPatientMedicationId())) {
                PatientMedication existingMedication = patientMedicationsMap.get(patientMedication.getPatientMedicationId());
                patientMedicationList.remove(existingMedication);
                if ("Active".equals(existingMedication.getStatus()) && !existingMedication.isDeleted())
                    activePatientMedicationList.remove(existingMedication);
                else
                    inactivePatientMedicationList.remove(existingMedication);
                patientMedicationsMap.remove(existingMedication.getPatientMedicationId());
            }
        }
        patientMedicationList.add(0, patientMedication);
        patientMedicationsMap.put(patientMedication.getPatientMedicationId(), patientMedication);
        // Unlike addMedication, a deleted entry or one with a non-active status lands in the
        // inactive list here. getStatus must not be null, since equals is called on it.
        if (patientMedication.getStatus().equals("Active") && !patientMedication.isDeleted())
            activePatientMedicationList.add(0, patientMedication);
        else
            inactivePatientMedicationList.add(0, patientMedication);

        ArrayList<PatientMedication> tempPatientMedications = new ArrayList<PatientMedication>();
        tempPatientMedications.add(patientMedication);
        // Serializes the medication with Gson and wraps it as a one-element JSON array string.
        // This is the same single-element form the fetch path passes to parseJSONForAdd.
        Gson gson = new Gson();
        String response = gson.toJson(patientMedication);
        response = "["+response+"]";
        String[] replyResponse = {response};
        patientMedication.parseJSONForAdd(replyResponse);
    }

    public  ArrayList<PatientMedication>  getPatientMedicationList() {
        return  patientMedicationList;
    }

    /**
     * Returns the live id map itself, not a copy, so changes made by the caller affect this list.
     */
    public LinkedHashMap<Long, PatientMedication> getPatientAllergiesMap() {
        return  patientMedicationsMap;
    }

    /**
     * The parameter hides the field of the same name, so this iterates the caller's list. Each
     * non-null entry is merged through addMedication. Observers then receive that same input list
     * with flag 21, not the merged contents.
     */
    public void addAll(ArrayList<PatientMedication> patientMedicationList) {
        Iterator<PatientMedication> iterator = patientMedicationList.iterator();
        while (iterator.hasNext()) {
            PatientMedication patientMedication = iterator.next();
            if (null != patientMedication) {
                addMedication(patientMedication);
            }
        }
        notifyChangeInMedicationList(patientMedicationList, 21);
    }

    public  ArrayList<PatientMedication>  getActivePatientMedicationList() {
        return  activePatientMedicationList;
    }

    public  ArrayList<PatientMedication>  getInActivePatientMedicationList() {
        return  inactivePatientMedicationList;
    }

    /**
     * Must run before uploads or deletes so their bodies carry the right patientId.
     */
    public void init(long patientId) {
        this.patientId = patientId;
        fetchFromServer(patientId);
    }

    public int size() {
        return patientMedicationList.size();
    }

    public boolean isEmpty() {
        return size() <= 0;
    }

    /**
     * Scans the active list and compares drug ids by longValue, because == on two boxed Long
     * values compares object identity. Both drug ids must be non-null.
     */
    public boolean containsActiveMedication(PatientMedication patientMedication) {
        boolean exist = false;
        for (int i = 0; i < activePatientMedicationList.size(); i++) {
            PatientMedication existingMedication = activePatientMedicationList.get(i);
            Log.i("TAG", "DRUG, existingMedication = "+existingMedication.getDrugId());
            Log.i("TAG", "DRUG, patientMedication = "+patientMedication.getDrugId());
            if(existingMedication.getDrugId().longValue()== (patientMedication.getDrugId().longValue())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Reads the newest stored timestamp for the PatientMedication table, sends it with the patient
     * id on a DataFetchingThread, and merges the reply in the listener below.
     */
    public void fetchFromServer(long patientId) {
        // Get lastTimestamp and fetch data from server.
        lastTimestamp = dbHandler.getMaxTimeStampFor(0L, patientId, "PatientMedication");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("patientId", patientId);
            jsonObject.put("versionId", Constants.VERSION_ID);
            jsonObject.put("lastTimestamp", lastTimestamp);
        }catch (JSONException e1) {
            e1.printStackTrace();
        }
        DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext, jsonObject, Request.Method.GET, METHOD_GET_ADDED_MEDICATIONS, Constants.SERVLET_PATIENT_APP, true,
                new DataFetchingThread.OnDataFetchListener() {
                    @Override
                    public void onDataFetched(DataFetchingThread taskRunner, String data, String methodName) {
                        ArrayList<PatientMedication> newPatientMedications = new ArrayList<PatientMedication>();
                        PatientMedication objPatientMedication = new PatientMedication();
                        List<Object> objList = objPatientMedication.parseJSONResponse(data);
                        Iterator<Object> iterator = objList.iterator();
                        while (iterator.hasNext()) {
                            // Each parsed element is cast to PatientMedication; any other type
                            // throws ClassCastException.
                            PatientMedication medication = PatientMedication.class.cast(iterator.next());
                            medication.setRemark((dbHandler.getMlovValueByMlovId("" + medication.getRemarkId())));
                            medication.setDoseUnit((dbHandler.getMlovValueByMlovId("" + medication.getDoseUnitId())));
                            medication.setFrequency((dbHandler.getMlovValueByMlovId("" + medication.getFrequencyId())));
                            medication.setDuration((dbHandler.getMlovValueByMlovId("" + medication.getDurationId())));
                            medication.setDose((dbHandler.getMlovValueByMlovId("" + medication.getDoseId())));
                            medication.setStatus((dbHandler.getMlovValueByMlovId("" + medication.getStatusId())));
                            Log.e(TAG+ "PatientMedication()","LastTimestamp =" + medication.getLastTimestamp() );
                            // The query matches the stored, non-deleted row with the same patient
                            // and medication ids; both ids are concatenated into the text as
                            // numbers.
                            String query = " where patientId = "+medication.getPatientId()+" and isDeleted = 0 and " +
                                    "  patientMedicationId = "+medication.getPatientMedicationId();
                            List<Object> objMedicationList = new PatientMedication().getAll(query, false);
                            // Only the first matching row is used. Copying its flags lets the
                            // fetched object keep the reminder settings stored on this device.
                            if (objMedicationList != null && objMedicationList.size() > 0) {
                                PatientMedication objExisitng = PatientMedication.class.cast(objMedicationList.get(0));
                                if (objExisitng != null) {
                                    medication.setReminderEnabled(objExisitng.isReminderEnabled());
                                    medication.setCanDisplayReminder(objExisitng.isCanDisplayReminder());
                                }
                            }
                            newPatientMedications.add(medication);
                            // Serialized after the reminder flags are copied, so the flags are
                            // part of the string passed to parseJSONForAdd.
                            medication.parseJSONForAdd(new String[] {"[" + new Gson().toJson(medication) + "]"});
                        }
                        // State is set before addAll, so observers notified inside addAll already
                        // read IDEAL.
                        setState(PatientMedicationList.MedicationListState.IDEAL);
                        addAll(newPatientMedications);
                    }
                }
        );
        dataFetchingThread.start();
    }

    /**
     * Parses text in the upload format and reformats it as yyyy-MM-dd HH:mm:ss in 24-hour time. If
     * parsing fails, the input is returned unchanged.
     */
    private String getTimestampToInsertInDB(String value) {
        String result = value;
        SimpleDateFormat s = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        try
        {
            Date dateObj = s.parse(value);
            SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            result = s2.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void subscribe(MedicationListObserver MedicationListObserver) {
        medicationListObservers.add(MedicationListObserver);
    }

    @Override
    public void unsubscribe(MedicationListObserver MedicationListObserver) {
        medicationListObservers.remove(MedicationListObserver);
    }

    @Override
    public void notifyChangeInMedicationList(ArrayList<PatientMedication> newLoadedMedicationList, int changeFlag) {
        if (changeFlag == 21) {
            Iterator<MedicationListObserver> iterator = medicationListObservers.iterator();
            while (iterator.hasNext()) {
                MedicationListObserver observer = iterator.next();
                observer.updateChangeInMedicationList(newLoadedMedicationList, changeFlag);
            }
            return;
        }
    }

    @Override
    public void onResponse(final String response,final String methodName) {
        if (methodName.equals(METHOD_GET_ADDED_MEDICATIONS)) {

        } else if (methodName.equals(METHOD_DELETE_MEDICATIONS)) {

        }
    }

    @Override
    public void onError(VolleyError err) {

    }

    public enum MedicationListState {
        IDEAL, DATA_LOADING
    }


    @Override
    public ArrayList<PatientMedication> fetchMedicalData(Context appContext, String searchQuery, String token) {
        ArrayList<PatientMedication> medicationList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("searchQuery", searchQuery);
            jsonObject.put("pageNo", 1);
            jsonObject.put("maxNoOfSearchResult", Constants.MAX_NO_OF_SEARCH_RESULT);
            jsonObject.put("lastSearchResultNo", 0);
            jsonObject.put("isBrandName", "true");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        String response =  XtrAPIRequestHandler.createSynchronousRequest(mAppContext, jsonObject, Request.Method.GET, PatientMedicationList.METHOD_SEARCH_DRUGS, Constants.SERVLET_PATIENT_APP , TAG, true, Request.Priority.IMMEDIATE);
        if (response != null && !response.equals("")) {
            JSONObject replyObject;
            try {
                replyObject = new JSONObject(response);
                JSONArray doctorFavDrugsArray = replyObject.getJSONArray("doctorFavDrugs");
                for (int i=0; i < doctorFavDrugsArray.length(); i++) {
                    JSONObject object = doctorFavDrugsArray.getJSONObject(i);
                    PatientMedication patientMedication = new PatientMedication();
                    // The opt getters fall back to 0, an empty string, or false when a key is
                    // missing, so a partial entry still yields an object.
                    patientMedication.setDrugId(object.optLong("drugId"));
                    patientMedication.setBrandName(DeviceUtilities.toCamelCase(object.optString("brandName")));
                    patientMedication.setGenericName(DeviceUtilities.toCamelCase(object.optString("genericName")));
                    patientMedication.setBanned(object.optBoolean("isBanned"));
                    patientMedication.setFavorite(object.optBoolean("isFavorite"));
                    patientMedication.setStatusId(object.optLong("statusId"));
                    patientMedication.setForm(object.optString("form"));
                    patientMedication.setStrengthValue(object.optString("strengthValue"));
                    patientMedication.setStrengthUnit(object.optString("strengthUnit"));
                    medicationList.add(patientMedication);
                }
                return medicationList;
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return medicationList;
    }
}
