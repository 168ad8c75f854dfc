/*
 * Keeps an in-memory list of one patient's test packages, filled from a server sync, and tells
 * subscribed observers when it changes. init stores the patient id and starts two requests: one
 * sends the newest timestamp held in the local database, and its reply goes through parseResponse
 * into addAll, which merges each package by id and then notifies observers; the other fetches
 * attachment records for the patient. The ordered list and the id-keyed map are meant to hold the
 * same packages, so addTestPackage, addorUpdateTestPackage and removeTestPackage each change both.
 * fetchMedicalData is a separate synchronous search that builds its own list and does not touch
 * this shared state.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.TestPackageListObserver;
import com.selsadex.subject.TestPackageListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientTestPackageList implements
        XtrAPIRequestHandler.XtrAPIResponseListener, TestPackageListSubject, MedicalDataSearchHandler {

    private static final String TAG = PatientTestPackageList.class.getSimpleName();

    private final static String METHOD_ADD_OR_UPDATE_ALLERGY = "addOrUpdatePatientAllergy";

    private static final String METHOD_SEARCH_ALLERGY = "searchDrugsFromViewForPatientApp";

    /**
     * Same server method name as METHOD_ADD_OR_UPDATE_ALLERGY; onResponse compares names by value,
     * so replies for either take the same branch.
     */
    private static final String METHOD_DELETE_ALLERGY = "addOrUpdatePatientAllergy";

    /**
     * Server method for the package sync; onResponse routes replies with this name to
     * parseResponse.
     */
    private static final String METHOD_GET_ADDED_TESTPACKAGES = "getPatientTestPackageWithTimestamp";

    private static final String METHOD_GET_ADDED_TESTPACKAGE_REPORT = "getObjectAttachmentForPatientWithTimestamp";



    // Application Context reference
    private Context mAppContext;

    private SharedPreferenceManager preferenceManager;

    /**
     * Null until parseResponse sets IDEAL or a caller calls setState.
     */
    private TestPackageListState state;

    // List to keep track of all the subscribers of the test package list subject
    private ArrayList<TestPackageListObserver> testpackageListObservers = new ArrayList<TestPackageListObserver>();

    // List to keep track of all the available test packages
    private ArrayList<PatientTestPackage> patientTestPackageList = new ArrayList<PatientTestPackage>();
    /**
     * addTestPackage also drops a package's previous object from these two lists when a newer copy
     * with the same id arrives.
     */
    private ArrayList<PatientTestPackage> activePatientAllergyList = new ArrayList<PatientTestPackage>();
    private ArrayList<PatientTestPackage> inactivePatientAllergyList = new ArrayList<PatientTestPackage>();

    // Map containing reference of all the testpackages
    private LinkedHashMap<Long, PatientTestPackage> patientTestPackagesMap = new LinkedHashMap<Long, PatientTestPackage>();

    private CallServer callServer;

    private DatabaseHandler dbHandler;

    /**
     * Set from the database by each fetchFromServer call and sent to the server as lastTimestamp.
     */
    private String lastTimestamp;

    /**
     * Set by init before either request starts; parseResponse stamps it on every package and the
     * attachment request sends it.
     */
    private long patientId;

    public static enum TestPackageListState {
        IDEAL, DATA_LOADING
    }

    /**
     * The database is opened here because fetchFromServer reads its newest timestamp; the
     * preference manager and server helper are obtained once and kept.
     */
    public PatientTestPackageList(Context appContext) {
        this.mAppContext = appContext;

        preferenceManager = SharedPreferenceManager
                .getPreferenceManagerInstance(mAppContext);
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();
        callServer = CallServer.getCallServerInstance(mAppContext);

    }

    /**
     * Index 0 is the package inserted most recently, because every insert goes to the front; an
     * index outside 0 to size() - 1 makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public PatientTestPackage getTestPackage(int position) {
        return patientTestPackageList.get(position);
    }

    /**
     * The key is the patientTestPackageId; returns null when no package with that id is held.
     */
    public PatientTestPackage getTestPackageByAllergyId(long allergyId) {
        return patientTestPackagesMap.get(allergyId);
    }

    public TestPackageListState getState() {
        return state;
    }

    public void setState(TestPackageListState state) {
        this.state = state;
    }

    /**
     * Merges one package by id: any held object with the same id is first dropped from all three
     * lists and the map, then the new one goes to the front only if it is not flagged deleted. So
     * a sync entry with isDeleted true removes the package, and a second copy of id 7 replaces the
     * first instead of appearing twice.
     */
    private void addTestPackage(PatientTestPackage patientTestPackage) {

        if (patientTestPackagesMap.containsKey(patientTestPackage
                .getPatientTestPackageId())) {
            PatientTestPackage existingTestPackage = patientTestPackagesMap
                    .get(patientTestPackage.getPatientTestPackageId());
            activePatientAllergyList.remove(existingTestPackage);
            inactivePatientAllergyList.remove(existingTestPackage);
            patientTestPackageList.remove(existingTestPackage);
            patientTestPackagesMap.remove(existingTestPackage
                    .getPatientTestPackageId());
        }

        if (!patientTestPackage.getIsDeleted()) {
            patientTestPackageList.add(0, patientTestPackage);
            patientTestPackagesMap.put(patientTestPackage.getPatientTestPackageId(),
                    patientTestPackage);
        }
    }



    /**
     * Unlike addTestPackage, this ignores the deleted flag and removes an existing entry only when
     * action equals Constants.ACTION_UPDATE. For any other action the new object goes to the front
     * and overwrites the map entry for its id, so the list can then hold two objects with one id.
     * Observers are not notified here.
     */
    public void addorUpdateTestPackage(PatientTestPackage patientTestPackage,
                                       String action) {
        // Without braces, this condition governs only the inner if; the insertion below runs for
        // every action.
        if (action.equals(Constants.ACTION_UPDATE))
            if (patientTestPackagesMap.containsKey(patientTestPackage
                    .getPatientTestPackageId())) {
                PatientTestPackage existingTestPackage = patientTestPackagesMap
                        .get(patientTestPackage.getPatientTestPackageId());
                patientTestPackageList.remove(existingTestPackage);
                patientTestPackagesMap.remove(existingTestPackage
                        .getPatientTestPackageId());
            }

        patientTestPackageList.add(0, patientTestPackage);
        patientTestPackagesMap.put(patientTestPackage.getPatientTestPackageId(),
                patientTestPackage);

        ArrayList<PatientTestPackage> tempPatientTestPackages = new ArrayList<PatientTestPackage>();
        tempPatientTestPackages.add(patientTestPackage);
    }

    /**
     * Removes by object equality from the list and by id from the map; observers are not notified
     * here, removeAll does that once per batch.
     */
    public void removeTestPackage(PatientTestPackage patientTestPackage) {
        patientTestPackageList.remove(patientTestPackage);
        patientTestPackagesMap.remove(patientTestPackage.getPatientTestPackageId());
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this object's state
     * and can leave the list and map out of step.
     */
    public ArrayList<PatientTestPackage> getPatientTestPackageList() {
        return this.patientTestPackageList;
    }

    public LinkedHashMap<Long, PatientTestPackage> getPatientTestPackagesMap() {
        return this.patientTestPackagesMap;
    }

    /**
     * The parameter shadows the field of the same name, so the loop walks the incoming batch. Each
     * item is merged through addTestPackage, then observers get the whole batch, deleted entries
     * included, with flag 21 in a single call. An empty batch still notifies.
     */
    public void addAll(ArrayList<PatientTestPackage> patientTestPackageList) {
        for (PatientTestPackage patientTestPackage : patientTestPackageList) {
            addTestPackage(patientTestPackage);
        }

        notifyChangeInTestPackageList(
                patientTestPackageList,
                21);
    }

    /**
     * Removes each package of the batch, then notifies observers once with that batch and flag 22.
     */
    public void removeAll(ArrayList<PatientTestPackage> patientTestPackageList) {
        for (PatientTestPackage patientTestPackage : patientTestPackageList) {
            removeTestPackage(patientTestPackage);
        }

        notifyChangeInTestPackageList(
                patientTestPackageList,
                22);
    }

    public ArrayList<PatientTestPackage> getActivePatientTestPackageList() {
        return this.activePatientAllergyList;
    }

    public ArrayList<PatientTestPackage> getInActivePatientTestPackageList() {
        return this.inactivePatientAllergyList;
    }

    /**
     * patientId must be stored first because both requests and parseResponse read the field. The
     * two replies are handled by separate callbacks, so neither step depends on the other's
     * result.
     */
    public void init(long patientId) {
        this.patientId = patientId;

        fetchFromServer(patientId);
        getPatientTestPackageReportWithLastTimestamp();
    }

    public int size() {
        return patientTestPackageList.size();
    }

    public boolean isEmpty() {
        return (size() <= 0);
    }

    /*
     * Method to fetch the available test packages from server
     */
    public void fetchFromServer(long patientId) {
        // The newest stored timestamp for this patient's PatientTestPackage rows is sent as
        // lastTimestamp; if it comes back null, org.json's put removes that key, so the request
        // carries no timestamp.
        lastTimestamp = dbHandler.getMaxTimeStampFor("PatientTestPackage", patientId, true);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("patientId", patientId);
            jsonObject.put("lastTimestamp", lastTimestamp);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext,
                jsonObject, Request.Method.GET, METHOD_GET_ADDED_TESTPACKAGES, Constants.SERVLET_PATIENT_APP,
                true, new DataFetchingThread.OnDataFetchListener() {
            @Override
            public void onDataFetched(DataFetchingThread taskRunner, String data, String methodName) {
                // Every reply to this request goes through parseResponse, which updates the list
                // and notifies observers.
                parseResponse(data);
            }
        });
        dataFetchingThread.start();
    }

    /**
     * Builds one package per array element, with the opt getters filling missing fields with 0, ""
     * or false, and stamps the current patientId on each. If the reply is not a JSON array the
     * exception is printed and an empty batch is still passed to addAll, so observers are notified
     * anyway; an error at a later element keeps the packages parsed before it.
     */
    private void parseResponse(String response) {
        ArrayList<PatientTestPackage> newPatientTestPackages = new ArrayList<>();

        try {
            JSONArray replyArray = new JSONArray(response);
            for (int i=0; i<replyArray.length(); i++) {
                JSONObject object = replyArray.getJSONObject(i);

                PatientTestPackage testpackage = new PatientTestPackage();
                testpackage.setPatientTestPackageId(object.optLong("patientTestPackageId"));
                testpackage.setTestPackageId(object.optInt("testpackageId"));
                testpackage.setPatientId(patientId);
                testpackage.setEncounterId(object.optInt("encounterId"));
                testpackage.setOnDate(object.optString("onDate"));
                testpackage.setLastTimestamp(object.optString("lastTimestamp"));
                testpackage.setIsDeleted(object.optBoolean("isDeleted"));

                Log.i("TAG", "TIMESTAMP, lastTimestamp while adding from objec" + testpackage.getLastTimestamp());

                newPatientTestPackages.add(testpackage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // State becomes IDEAL before addAll, so observers reading getState during the notification
        // already see it.
        setState(TestPackageListState.IDEAL);
        addAll(newPatientTestPackages);
    }

    /*
     * Get Patient TestPackage report at initial call
     */
    private void getPatientTestPackageReportWithLastTimestamp() {

        // This local shadows the lastTimestamp field and is always null, so org.json's put removes
        // the key and the request carries only patientId and versionId.
        String lastTimestamp = null;

        Log.i("TAG", "TIMESTAMP, PatientTestPackageReport  = " + lastTimestamp);


        JSONObject object = new JSONObject();
        try {
            object.put("lastTimestamp", lastTimestamp);
            object.put("patientId", patientId);
            object.put("versionId", Constants.VERSION_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext,
                object, Request.Method.GET, METHOD_GET_ADDED_TESTPACKAGE_REPORT, Constants.SERVLET_PATIENT_APP
                , true, new DataFetchingThread.OnDataFetchListener() {
            @Override
            public void onDataFetched(DataFetchingThread taskRunner, String data, String methodName) {

                // Replies are parsed by handleDownloadedPatientTestPackageReports.
                handleDownloadedPatientTestPackageReports(data);
            }
        });
        dataFetchingThread.start();

    }

    /**
     * Turns each element of the reply array into a PatientTestPackageReport with the same opt
     * defaults as parseResponse. It does not change the package list or notify observers; a
     * malformed reply prints the exception and ends the loop.
     */
    private void handleDownloadedPatientTestPackageReports(String data) {
        try {
            JSONArray replyArray = new JSONArray(data);
            ArrayList<PatientTestPackageReport> newTestPackageReportList = new ArrayList<>();

            for (int i = 0; i < replyArray.length(); i++) {
                JSONObject labtestReportObject = replyArray.getJSONObject(i);

                PatientTestPackageReport patientTestPackageReport = new PatientTestPackageReport();

                patientTestPackageReport.setObjectAttachmentId(labtestReportObject.optLong("objectAttachmentId"));
                patientTestPackageReport.setObjectId(labtestReportObject.optInt("objectId"));
                patientTestPackageReport.setObjectTypeId(labtestReportObject.optInt("objectTypeId"));
                patientTestPackageReport.setEncounterId(labtestReportObject.optInt("encounterId"));
                patientTestPackageReport.setFileName(labtestReportObject.optString("fileName"));
                patientTestPackageReport.setFileExtension(labtestReportObject.optString("fileExtension"));
                patientTestPackageReport.setFilePath(labtestReportObject.optString("filePath"));
                patientTestPackageReport.setisDeleted(labtestReportObject.optBoolean("isDeleted"));
                patientTestPackageReport.setLastTimestamp(labtestReportObject.optString("lastTimestamp"));
                patientTestPackageReport.setAttachmentCategoryId(labtestReportObject.optInt("attachmentCategoryId"));

                newTestPackageReportList.add(patientTestPackageReport);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reformats a 12-hour English timestamp in the form "dd MMM, yyyy hh:mm:ss a" into "yyyy-MM-dd
     * HH:mm:ss", so a time part of 02:30:00 PM becomes 14:30:00. If parsing fails, the input
     * string is returned unchanged.
     */
    private String getTimestampToInsertInDB(String value) {
        SimpleDateFormat s;
        s = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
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

    /*
     * Methods inherited from TestPackageListSubject starts here
     */

    @Override
    public void subscribe(TestPackageListObserver testpackageListObserver) {
        // The contains check keeps each observer in the list at most once, so one change is not
        // delivered twice to the same observer.
        if (!testpackageListObservers.contains(testpackageListObserver)) {
            testpackageListObservers.add(testpackageListObserver);
        }
    }

    @Override
    public void unsubscribe(TestPackageListObserver testpackageListObserver) {
        // Removing an observer that was never subscribed does nothing.
        testpackageListObservers.remove(testpackageListObserver);
    }

    @Override
    public void notifyChangeInTestPackageList(
            ArrayList<PatientTestPackage> changedTestPackageList,
            int changeFlag) {
        // Observers are called in subscription order on the calling thread. One that subscribes or
        // unsubscribes from inside its callback changes this list during the loop, which can make
        // the ArrayList iterator throw ConcurrentModificationException.
        for (TestPackageListObserver observer : testpackageListObservers) {
            observer.updateChangeInTestPackageList(changedTestPackageList, changeFlag);
        }
    }

    /*
     * Methods inherited from TestPackageListSubject ends here
     */

    /*
     * Methods inherited from XtrAPIResponseListener starts here
     */

    @Override
    public void onResponse(String response, String methodName) {
        // Only replies named METHOD_GET_ADDED_TESTPACKAGES are parsed; the add-or-update name,
        // which METHOD_DELETE_ALLERGY shares, lands in an empty branch, and any other name is
        // dropped.
        if (methodName.equals(METHOD_GET_ADDED_TESTPACKAGES)) {
            parseResponse(response);
        } else if (methodName.equals(METHOD_ADD_OR_UPDATE_ALLERGY)) {
        }
    }

    /**
     * Request errors are not acted on: the state and the list stay as they were.
     */
    @Override
    public void onError(VolleyError err) {

    }

    /*
     * Methods inherited from XtrAPIResponseListener ends here
     */

    @Override
    public ArrayList<PatientTestPackage> fetchMedicalData(Context appContext, String searchQuery, String token) {

        // Asks for the first page of results starting at result 0; the request uses the context
        // given at construction. A null or empty reply returns an empty list.
        ArrayList<PatientTestPackage> patientAllergies = new ArrayList<PatientTestPackage>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("searchQuery", searchQuery);
            jsonObject.put("lastSearchResultNo", 0);
            jsonObject.put("maxNoOfSearchResult", Constants.MAX_NO_OF_SEARCH_RESULT);
            jsonObject.put("searchAllergy", true);
            jsonObject.put("pageNo", 1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The reply is returned directly from createSynchronousRequest rather than through a
        // listener, so the parsing below runs on the calling thread.
        String response = XtrAPIRequestHandler.createSynchronousRequest(
                mAppContext, jsonObject, Request.Method.GET,
                METHOD_SEARCH_ALLERGY, Constants.SERVLET_PATIENT_APP, TAG, true,
                Request.Priority.IMMEDIATE);
        if (response != null && !response.equals("")) {
            try {
                JSONObject replyObj = new JSONObject(response);
                // The reply must be an object whose doctorFavDrugs field holds a JSON array as a
                // string; if the key is missing or unparseable, the exception is printed and the
                // list built so far is returned.
                JSONArray docFavDrugsArray = new JSONArray(replyObj.getString("doctorFavDrugs"));
                for (int i = 0; i < docFavDrugsArray.length(); i++) {
                    JSONObject searchResultObject = docFavDrugsArray.getJSONObject(i);
                    // One PatientTestPackage is added per result element, so the list length
                    // matches the number of results.
                    PatientTestPackage patientAllergy = new PatientTestPackage();
                    patientAllergies.add(patientAllergy);
                }

                // The comparator treats every pair as equal and Collections.sort is stable, so the
                // results keep the order in which they were received.
                Collections.sort(patientAllergies,
                        new Comparator<PatientTestPackage>() {
							@Override
							public int compare(PatientTestPackage m1, PatientTestPackage m2) {
								return 0;
							}
                        });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return patientAllergies;
    }
}
