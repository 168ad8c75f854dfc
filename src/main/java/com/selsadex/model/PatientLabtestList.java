package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Priority;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.observer.LabtestListObserver;
import com.selsadex.subject.LabtestListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PatientLabtestList class holds list of all lab tests along with all the available
 * and required methods. On init, the lab tests, the lab test results and the lab test
 * reports of the patient are requested from the server side.
 *
 * The requests supply the lastTimestamp attribute value so that only delta data is
 * collected from server side.
 */
public class PatientLabtestList
        implements LabtestListSubject, XtrAPIResponseListener, MedicalDataSearchHandler {
    private static final String TAG = PatientLabtestList.class.getSimpleName();

    /*Constants*/
    private static final String METHOD_ADD_OR_UPDATE_LABTEST = "addOrUpdatePatientLabtest";
    private static final String METHOD_DELETE_LABTEST = "deletePatientLabtest";
    private static final String METHOD_MARK_LABTEST_AS_COMPLETED = "markPatientLabtestComplete";
    private static final String METHOD_ADD_OR_UPDATE_MULTIPLE_LABTEST = "addOrUpdateMultiplePatientLabtest";
    private static final String METHOD_ADD_OR_UPDATE_MULTIPLE_LABTEST_RESULT =
            "addOrUpdateMultiplePatientLabtestResult";
    private static final String METHOD_ADD_OR_UPDATE_SUBTEST =
            "addOrUpdateMultiplePatientLabtestResult";
    private static final String METHOD_GET_ADDED_LABTEST = "getPatientLabTestWithLastTimestamp";
    private static final String METHOD_GET_SUBTEST_FOR_LABTEST = "getSubtestForLabTest";
    private static final String METHOD_GET_ADDED_LAB_TEST_REPORT = "getPatientLabtestReportWithTimestamp";
    private static final String METHOD_GET_ADDED_SUBTEST = "getPatientLabTestResultWithLastTimestamp";
    private static final String METHOD_SEARCH_LABTEST = "searchLabtestFromView";

    /* to identify the current state of the list */
    private LabtestListState state;

    /* reference to the application context */
    private Context mAppContext;

    /* used to access the shared preferences */
    private SharedPreferenceManager preferenceManager;

    /* reference to the database manager */
    private DatabaseHandler dbHandler;

    /* reference to the call server component that handles the server calls */
    private CallServer callServer;

    /*used to manage reminders for labtest*/
    private MyAlarmManager alarmManager;

    private ArrayList<LabtestListObserver> labtestListObservers = new ArrayList<LabtestListObserver>();

    /* contains a list of all the patient lab tests */
    private ArrayList<PatientLabtest> patientLabtestList = new ArrayList<PatientLabtest>();

    /* list of all the pending lab tests of the patient */
    private ArrayList<PatientLabtest> pendindPatientLabtestList = new ArrayList<PatientLabtest>();

    /* list of all the completed lab tests of the patient */
    private ArrayList<PatientLabtest> completedPatientLabtestList = new ArrayList<PatientLabtest>();

    /* maintains a list of the recommended dates of the pending lab tests */
    private ArrayList<Date> pendindLabtestDates = new ArrayList<Date>();

    /* maintains a list of the recommended dates of the completed lab tests */
    private ArrayList<Date> completedLabtestDates = new ArrayList<Date>();

    /* map that contains lab test id as key and PatientLabtest as value */
    private LinkedHashMap<Long, PatientLabtest> patientLabtestMap =
            new LinkedHashMap<Long, PatientLabtest>();

    /* map that groups the lab tests by their order group number */
    private LinkedHashMap<String, ArrayList<PatientLabtest>> orderedPatientLabtestMap = new LinkedHashMap<String, ArrayList<PatientLabtest>>();

    /* contains the value of the lastTimestamp for the next request for delta data of
     * patient lab test */
    private String lastTimestamp;

    /* contains a reference to the patient id for which all the lab test data will be
     * requested */
    private long patientId;

    /* contains current user id */
    private long personId;

    /**
     * App Context Constructor where initialization occurs for instance variables
     * @param appContext contains the app context reference.
     */
    public PatientLabtestList(Context appContext) {
        this.mAppContext = appContext;
        this.preferenceManager = SharedPreferenceManager
                .getPreferenceManagerInstance(mAppContext);
        this.dbHandler = DatabaseHandler.getInstance(mAppContext);
        this.dbHandler.openDatabase();
        this.callServer = CallServer.getCallServerInstance(mAppContext);
        this.alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);
    }

    public PatientLabtest getLabtest(int position) {
        return this.patientLabtestList.get(position);
    }

    public PatientLabtest getLabtestByLabtestId(long LabtestId) {
        return patientLabtestMap.get(LabtestId);
    }

    public LabtestListState getState() {
        return this.state;
    }

    public void setState(LabtestListState state) {
        this.state = state;
    }

    /**
     * remove a particualr labtest from the PatientLabtestList
     * @param patientLabtest
     */
    public void removeLabtest(PatientLabtest patientLabtest) {
        //remove a labtest from the list of all labtests
        this.patientLabtestList.remove(patientLabtest);
        //remove the labtest from the hashmap
        this.patientLabtestMap.remove(patientLabtest.getPatientLabtestId());
        //remove the labtest from its order group, and drop the group once it is empty
        ArrayList<PatientLabtest> groupList =
                this.orderedPatientLabtestMap.get(patientLabtest.getOrderGroupNumber());
        if (groupList != null) {
            groupList.remove(patientLabtest);
            if (groupList.isEmpty()) {
                this.orderedPatientLabtestMap.remove(patientLabtest.getOrderGroupNumber());
            }
        }
        //remove the labtest from the completed list
        this.completedPatientLabtestList.remove(patientLabtest);
        //remove the labtest from the pending list
        this.pendindPatientLabtestList.remove(patientLabtest);
        //remove the labtest from the dates lists
        Date existingDate = null;
        if (patientLabtest.getRecommendedDate() != null
                && patientLabtest.getRecommendedDate().length() > 0) {
            existingDate = DeviceUtilities.getDateFromString(patientLabtest
                    .getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a");
        }
        this.completedLabtestDates.remove(existingDate);
        this.pendindLabtestDates.remove(existingDate);
    }

    /**
     * add a particular labtest to the PatientLabtestList
     * @param patientLabtest
     */
    public void addLabtest(PatientLabtest patientLabtest) {
        Date newDate = null;

        //replace a labtest already present with the same id
        if (this.patientLabtestMap.containsKey(patientLabtest.getPatientLabtestId())) {
            //remove the existing labtest
            PatientLabtest existingLabtest = patientLabtestMap.get(patientLabtest
                    .getPatientLabtestId());
            removeLabtest(existingLabtest);
        }

        //add a labtest to the list of all labtests
        this.patientLabtestList.add(patientLabtest);

        //put the new labtest in the patient labtest map
        this.patientLabtestMap.put(patientLabtest.getPatientLabtestId(), patientLabtest);
        if (patientLabtest.getRecommendedDate() != null
                && patientLabtest.getRecommendedDate().length() > 0) {
            newDate = DeviceUtilities.getDateFromString(
                    patientLabtest.getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a");
        }
        PatientLabtest.LABTEST_STATUS status = PatientLabtest.LABTEST_STATUS.valueOf(this.dbHandler
                .getMlovCodeByMlovId(patientLabtest.getLabStatusId()));
        patientLabtest.setStatus(status);

        //check for patient labtest object and its status
        if (!patientLabtest.isDeleted() && patientLabtest.getStatus() != null) {
            if (patientLabtest.getStatus() == PatientLabtest.LABTEST_STATUS.COMPL ||
                    patientLabtest.getStatus() == PatientLabtest.LABTEST_STATUS.RCE) {
                this.completedPatientLabtestList.add(patientLabtest);
                this.completedLabtestDates.add(newDate);
            } else {
                this.pendindPatientLabtestList.add(patientLabtest);
                this.pendindLabtestDates.add(newDate);
            }
        }

        ArrayList<PatientLabtest> aList = null;
        if (this.orderedPatientLabtestMap.containsKey(patientLabtest.getOrderGroupNumber())) {
            aList = this.orderedPatientLabtestMap.get(patientLabtest.getOrderGroupNumber());
        } else {
            aList = new ArrayList<PatientLabtest>();
        }
        aList.add(patientLabtest);
        this.orderedPatientLabtestMap.put(patientLabtest.getOrderGroupNumber(), aList);
    }


    public ArrayList<PatientLabtest> getPatientLabtestList() {
        return patientLabtestList;
    }

    public LinkedHashMap<Long, PatientLabtest> getPatientAllergiesMap() {
        return patientLabtestMap;
    }

    /**
     * Delete the lab test and update the server accordingly. Then subsequently
     * deleting reminders as well by interacting with the alarm manager
     * @param labtest
     * @param personId
     */
    public void delete(PatientLabtest labtest, long personId) {
        ArrayList<PatientLabtest> labtestList = new ArrayList<PatientLabtest>();
        labtestList.add(labtest);
        this.dbHandler.deleteLabtest(labtestList, patientId);
        removeLabtest(labtest);
        this.personId = personId;
        ArrayList<Reminder> deleteReminders = dbHandler.getReminderList(
                personId, Reminder.REMINDER_TYPE.LABTEST_REMINDER,
                labtest.getPatientLabtestId(), Constants.ACTION_UPDATE);
        if (deleteReminders.size() > 0) {
            for (int i = 0; i < deleteReminders.size(); i++) {
                this.alarmManager.cancelReminder(deleteReminders.get(i));
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patientLabtestId", labtest.getPatientLabtestId());
            jsonObject.put("patientId", this.patientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler.createRequest(
                this.mAppContext, jsonObject, 1,
                METHOD_DELETE_LABTEST, Constants.SERVLET_PLAN_WRITE, TAG, true, null, this);
    }

    /**
     * Add or update a new lab test and update the server accordingly
     * @param labtestToAdd
     * @param listener
     */
    public void addOrUpdateLabtest(PatientLabtest labtestToAdd,
                                   XtrAPIResponseListener listener) {

        JSONObject object = new JSONObject();
        try {
            object.put("codeId", labtestToAdd.getCodeId());
            object.put("codeDescription", labtestToAdd.getDescription());
            object.put("patientId", this.patientId);
            object.put("recommendedDate", labtestToAdd.getRecommendedDate());
            object.put("recommededBy", labtestToAdd.getRecommendedBy());
            if (labtestToAdd.getPatientLabtestId() != null && labtestToAdd.getPatientLabtestId() != 0) {
                object.put("patientLabtestId", labtestToAdd.getPatientLabtestId());
            } else {
                labtestToAdd.setLastTimestamp(null);
            }
            labtestToAdd.setPatientId(this.patientId);
            object.put("labStatusId", labtestToAdd.getLabStatusId());
            if (labtestToAdd.getNotes() != null && labtestToAdd.getNotes().trim().length() > 0) {
                object.put("notes", labtestToAdd.getNotes());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        	labtestListObservers = new ArrayList<LabtestListObserver>();
        	patientLabtestList =  new ArrayList<PatientLabtest>();
        	pendindPatientLabtestList = new ArrayList<PatientLabtest>();
        	completedPatientLabtestList = new ArrayList<PatientLabtest>();
        	pendindLabtestDates = new ArrayList<Date>();
        	completedLabtestDates = new ArrayList<Date>();
        	patientLabtestMap = new LinkedHashMap<Long, PatientLabtest>();
        	this.preferenceManager = SharedPreferenceManager
                    .getPreferenceManagerInstance(mAppContext);
            this.dbHandler = DatabaseHandler.getInstance(mAppContext);
            this.dbHandler.openDatabase(); 
            this.callServer = CallServer.getCallServerInstance(mAppContext);
            this.alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);
        }
        XtrAPIRequestHandler.createRequest(
                this.mAppContext, object, 1,
                METHOD_ADD_OR_UPDATE_LABTEST, Constants.SERVLET_PLAN_WRITE, TAG, true,
                Priority.IMMEDIATE, listener);
    }

    /**
     * Add or update multiple lab tests and update the server accordingly
     * @param labtestListToAdd
     * @param listener
     */
    public void addOrUpdateMultipleLabtest(ArrayList<PatientLabtest> labtestListToAdd,
                                           XtrAPIResponseListener listener) {
        JSONObject mainObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int index = 0; index < labtestListToAdd.size(); index++) {
                PatientLabtest patientLabtest = labtestListToAdd.get(index);
                JSONObject testObject = new JSONObject();
                testObject.put("codeId", patientLabtest.getCodeId());
                testObject.put("codeDescription", patientLabtest.getDescription());
                testObject.put("patientId", this.patientId);
                testObject.put("recommendedDate", patientLabtest.getRecommendedDate());

                jsonArray.put(testObject);
            }
            mainObject.put("patientLabtests", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(
                this.mAppContext, mainObject, 1,
                METHOD_ADD_OR_UPDATE_MULTIPLE_LABTEST, Constants.SERVLET_PLAN_WRITE, TAG,
                true, Priority.IMMEDIATE, listener);
    }

    /**
     * Add the one or multiple scanned lab test result and update
     * the server accordingly
     * @param patientSubtestsToAdd
     * @param listener
     */
    public void addScannedLabTestResult(HashMap<Long, PatientLabtestResult> patientSubtestsToAdd,
                                        XtrAPIResponseListener listener) {
        JSONObject mainObject = new JSONObject();
        try {
            long patientLabtestId = 0;
            JSONArray jsonArray = new JSONArray();
            for (Iterator<PatientLabtestResult> patientSubtestIterator =
                 patientSubtestsToAdd.values().iterator();
                 patientSubtestIterator.hasNext(); ) {
                PatientLabtestResult patientSubtest = patientSubtestIterator.next();
                String observedValue = patientSubtest.getObservedValue();
                if (observedValue == null || observedValue.equals("")) {
                    continue;
                }
                patientLabtestId = patientSubtest.getLabtestId();
                JSONObject testObject = new JSONObject();
                testObject.put("testId", patientSubtest.getTestId());
                testObject.put("observedValue", patientSubtest.getObservedValue());
                testObject.put("observedValueType", patientSubtest.getObservedValueType());
                testObject.put("isAbnormal", patientSubtest.isAbnormal());
                jsonArray.put(testObject);
            }
            mainObject.put("patientLabtestId", patientLabtestId);
            if (jsonArray.length() > 0) {
                mainObject.put("patientLabtestResults", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(
                this.mAppContext, mainObject, 1,
                METHOD_ADD_OR_UPDATE_SUBTEST, Constants.SERVLET_PLAN_WRITE, TAG,
                true, Priority.IMMEDIATE, listener);
    }

    /**
     * Add or update the lab test results and update the server accordingly
     * @param patientLabtestId
     * @param subtestListToAddOrUpdate
     * @param listener
     */
    public void addOrUpdateSubtest(long patientLabtestId,
                                   ArrayList<PatientLabtestResult> subtestListToAddOrUpdate,
                                   XtrAPIResponseListener listener) {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("patientLabtestId", patientLabtestId);

            JSONArray jsonArray = new JSONArray();
            for (Iterator<PatientLabtestResult> subtestIterator =
                 subtestListToAddOrUpdate.iterator();
                 subtestIterator.hasNext(); ) {
                PatientLabtestResult patientSubtest = subtestIterator.next();
                long patientLabtestResultId = patientSubtest.getPatientLabtestResultId();
                String observedValue = patientSubtest.getObservedValue();
                if (observedValue == null || observedValue.equals("")) {
                    continue;
                }
                JSONObject testObject = new JSONObject();
                if (patientLabtestResultId != 0) {
                    testObject.put("patientLabtestResultId", patientLabtestResultId);
                }
                testObject.put("testId", patientSubtest.getTestId());
                testObject.put("observedValue", patientSubtest.getObservedValue());
                if (patientSubtest.getObservedValueType() != null
                        && !patientSubtest.getObservedValueType().equals("")) {
                    testObject.put("observedValueType", patientSubtest.getObservedValueType());
                }
                testObject.put("isAbnormal", patientSubtest.isAbnormal());

                jsonArray.put(testObject);
            }
            if (jsonArray.length() > 0) {
                mainObject.put("patientLabtestResults", jsonArray);
                XtrAPIRequestHandler.createRequest(
                        this.mAppContext, mainObject, 1,
                        METHOD_ADD_OR_UPDATE_SUBTEST, Constants.SERVLET_PLAN_WRITE, TAG,
                        true, Priority.IMMEDIATE, listener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch the respective lab test results (subtests) for the labtest
     * from the server and notify the observers
     * @param codeId
     */
    public void fetchLabtestResultsForLabtest(String codeId) {
        final ArrayList<PatientLabtestResult> patientSubtestList =
                new ArrayList<PatientLabtestResult>();
        JSONObject object = new JSONObject();
        try {
            object.put("mainLabtestId", codeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(
                this.mAppContext, object, 0,
                METHOD_GET_SUBTEST_FOR_LABTEST, Constants.SERVLET_PLAN_READ, TAG,
                true, Priority.IMMEDIATE, new XtrAPIResponseListener() {
                    @Override
                    public void onResponse(String data, String methodName) {
                        try {
                            JSONArray replyArray = new JSONArray(data);
                            for (int i = 0; i < replyArray.length(); i++) {
                                JSONObject subtestObject = replyArray.getJSONObject(i);
                                PatientLabtestResult patientSubtest = new PatientLabtestResult();
                                patientSubtest.setLabtestId(subtestObject
                                        .has("labtestId") ? subtestObject
                                        .optLong("labtestId") : null);
                                patientSubtest.setTestId(subtestObject.optString("testId"));
                                patientSubtest.setTestName(subtestObject.optString("testName"));
                                patientSubtest.setObservedValueType(
                                        subtestObject.optString("observedValueType", null));
                                patientSubtest.setObservedValue(
                                        subtestObject.optString("observedValueNumber"));
                                patientSubtestList.add(patientSubtest);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        notifySubtestLoadedForLabtest(patientSubtestList);
                    }

                    @Override
                    public void onError(VolleyError err) {

                    }
                });
    }

    /**
     * Set the lab test as completed and update the server accordingly
     * @param patientLabtestToUpdate
     * @param listener
     */
    public void markLabtestAsCompleted(PatientLabtest patientLabtestToUpdate,
                                        XtrAPIResponseListener listener) {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("patientLabtestId", patientLabtestToUpdate.getPatientLabtestId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler.createRequest(
                this.mAppContext, mainObject, 1,
                METHOD_MARK_LABTEST_AS_COMPLETED, Constants.SERVLET_PATIENT_APP, TAG,
                true, Priority.NORMAL, listener);
    }

    /**
     * Add all the lab tests from array list in one shot
     * @param patientLabtestList
     */
    public void addAll(ArrayList<PatientLabtest> patientLabtestList) {
        if (patientLabtestList != null && patientLabtestList.size() > 0) {
            Iterator<PatientLabtest> iterator = patientLabtestList.iterator();
            while (iterator.hasNext()) {
                PatientLabtest patientLabtest = iterator.next();
                addLabtest(patientLabtest);
            }
        }
    }

    public ArrayList<Date> getPendindLabtestDates() {
        return pendindLabtestDates;
    }

    public void setPendindLabtestDates(ArrayList<Date> pendindLabtestDates) {
        this.pendindLabtestDates = pendindLabtestDates;
    }

    public ArrayList<Date> getCompletedLabtestDates() {
        return completedLabtestDates;
    }

    public void setCompletedLabtestDates(ArrayList<Date> completedLabtestDates) {
        this.completedLabtestDates = completedLabtestDates;
    }

    public ArrayList<PatientLabtest> getPendingPatientLabtestList() {
        return pendindPatientLabtestList;
    }

    public ArrayList<PatientLabtest> getCompletedPatientLabtestList() {
        return completedPatientLabtestList;
    }

    /**
     * stores the patient id and requests the lab tests and the lab test
     * results of the patient from the server
     * @param patientId contains the requested patient id.
     */
    public void init(long patientId) {
        this.patientId = patientId;
        fetchFromServer(patientId);
        getPatientLabTestResultWithLastTimestamp();
    }

    /**
     * get the size of the patient lab test list.
     *
     * @return lab test list size.
     */
    public int size() {
        return this.patientLabtestList.size();
    }

    /**
     * check if the lab test list is empty.
     *
     * @return true if the list holds no lab test.
     */
    public boolean isEmpty() {
        return this.size() <= 0;
    }

    /**
     * fetch the lab test details from the server of any lab test record if any change
     * has happened at the server side, also once the details are fetched from the server the
     * details are parsed and data is inserted and update int the local DB.
     *
     * @param patientId contains the requested patient id.
     */
    public void fetchFromServer(long patientId) {
        /*to retrieve the lasttimestamp amongst all the PatientLabtest records from the local DB*/
        this.lastTimestamp = dbHandler.getMaxTimeStampFor(0L, patientId, "PatientLabtest");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("versionId", Constants.VERSION_ID);
            jsonObject.put("patientId", patientId);
            jsonObject.put("lastTimestamp", lastTimestamp);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        DataFetchingThread dataFetchingThread = new DataFetchingThread(this.mAppContext,
                jsonObject, 0, METHOD_GET_ADDED_LABTEST,
                Constants.SERVLET_PATIENT_APP, true, new DataFetchingThread.OnDataFetchListener() {
            @Override
            public void onDataFetched(DataFetchingThread taskRunner, String data, String methodName) {
                parseResponse(data);
            }
        });
        dataFetchingThread.start();
    }

    /**
     * parse the json response and insert into the DB
     * @param data
     */
    private void parseResponse(String data) {
        //create an array list to store the temp labtest objects
        ArrayList<PatientLabtest> labList = new ArrayList<PatientLabtest>();
        List<Object> objList = new PatientLabtest().parseJSONResponse(data);

        for (Object labType : objList) {
            PatientLabtest objLabTest = PatientLabtest.class.cast(labType);
            //look up the labtest already stored in the local DB
            String query = " where patientId = " + this.patientId + " and isDeleted = 0"
                    + " and   patientLabtestId = " + objLabTest.getPatientLabtestId();
            List<Object> objExistingLabList = new PatientLabtest().getAll(query, false);

            if (objExistingLabList != null && objExistingLabList.size() > 0) {
                PatientLabtest objexisting = PatientLabtest.class.cast(objExistingLabList.get(0));
                //get the enable disable value and reminder flag
                if (objexisting != null) {
                    objLabTest.setEnableReminder(objexisting.isEnableReminder());
                    objLabTest.setCanDisplayReminder(objexisting.isCanDisplayReminder());
                }
            }

            //update the lab status code value in the labtest object
            PatientLabtest.LABTEST_STATUS status = PatientLabtest.LABTEST_STATUS.valueOf(
                    dbHandler.getMlovCodeByMlovId(objLabTest.getLabStatusId()));
            objLabTest.setStatus(status);
            objLabTest.setPatientId(this.patientId);
            labList.add(objLabTest);

            Gson gson = new Gson();
            String response = gson.toJson(objLabTest);
            //wrap the single json object in an array for the parsing method
            response = "[" + response + "]";
            String[] replyResponse = new String[]{response};

            //call the parsing method to store the labtest
            objLabTest.parseJSONForAdd(replyResponse);
        }
        setState(LabtestListState.IDEAL);
        this.addAll(labList);
        notifyObserver(labList, null);
    }

    /**
     * get the timestamp for the patient Lab test report. The timestamp is
     * required to retrieve the latest data from the server when sync of this
     * data is requested from the view
     */
    private void getPatientLabTestReportWithLastTimestamp() {

        /*to retrieve the lasttimestamp amongst all the PatientLabtestReport records from the local DB*/
        String timestamp = this.dbHandler.getMaxTimeStampFor(0, 0,
                "PatientLabtestReport");
        Log.i("TAG", "TIMESTAMP, PatientLabtestReport  = " + timestamp);
        JSONObject object = new JSONObject();
        try {
            object.put("lastTimestamp", timestamp);
            object.put("patientId", this.patientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataFetchingThread dataFetchingThread = new DataFetchingThread(this.mAppContext,
                object, 0,
                METHOD_GET_ADDED_LAB_TEST_REPORT,
                Constants.SERVLET_PATIENT_APP, true,
                new DataFetchingThread.OnDataFetchListener() {
                    @Override
                    public void onDataFetched(DataFetchingThread taskRunner, String data,
                                              String methodName) {
                        //parse the data
                        handleDownloadedPatientLabtestReports(data);
                    }
                });
        dataFetchingThread.start();
    }

    /**
     * get the timestamp for the patient Lab test results. The timestamp is
     * required to retrieve the latest data from the server when sync of this
     * data is requested from the view
     */
    public void getPatientLabTestResultWithLastTimestamp() {

        /*to retrieve the lasttimestamp amongst all the PatientLabtestResult records from the local DB*/
        String timestamp = this.dbHandler.getMaxTimeStampFor(0, 0,
                "PatientLabtestResult");
        JSONObject object = new JSONObject();
        try {
            object.put("lastTimestamp", timestamp);
            object.put("patientId", this.patientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataFetchingThread dataFetchingThread = new DataFetchingThread(this.mAppContext,
                object, 0, METHOD_GET_ADDED_SUBTEST,
                Constants.SERVLET_PATIENT_APP, true,
                new DataFetchingThread.OnDataFetchListener() {
                    @Override
                    public void onDataFetched(DataFetchingThread taskRunner, String data,
                                              String methodName) {
                        //parse the data, then request the lab test reports
                        handleDownloadedPatientLabtestResultData(data);

                        getPatientLabTestReportWithLastTimestamp();
                    }
                });
        dataFetchingThread.start();
    }

    /**
     * parse the downloaded patient lab test result data downloaded from the server and
     * populate the local database after parsing
     *
     * @param data contains the response from the server.
     */
    private void handleDownloadedPatientLabtestResultData(String data) {

        try {
            JSONArray replyArray = new JSONArray(data);
            ArrayList<PatientLabtestResult> newLabtestResultList = new ArrayList<PatientLabtestResult>();
            for (int i = 0; i < replyArray.length(); i++) {
                JSONObject labtestObject = replyArray.getJSONObject(i);
                PatientLabtestResult patientLabtestResult = new PatientLabtestResult();

                patientLabtestResult.setPatientLabtestResultId(
                        labtestObject.optLong("patientLabtestResultId"));
                patientLabtestResult.setLabtestId(
                        labtestObject.optLong("patientLabtestId"));
                patientLabtestResult.setTestId(labtestObject.optString("testId"));
                patientLabtestResult.setAbnormal(labtestObject.optBoolean("isAbnormal"));
                patientLabtestResult.setObservedValueType(labtestObject.optString("observedValueType"));

                String observedValue = "";
                if (labtestObject.has("observedValueNumber")) {
                    observedValue = labtestObject.optString("observedValueNumber");
                } else if (labtestObject.has("observedValueText")) {
                    observedValue = labtestObject.optString("observedValueText");
                }
                patientLabtestResult.setObservedValue(observedValue);
                patientLabtestResult.setTestName(labtestObject.optString("testName"));
                patientLabtestResult.setDate(labtestObject.optString("date"));
                Gson gson = new Gson();
                String response = gson.toJson(patientLabtestResult);
                //wrap the single json object in an array for the parsing method
                response = "[" + response + "]";
                String[] replyResponse = new String[]{response};

                //add the temp patient lab test result objects in the collection
                newLabtestResultList.add(patientLabtestResult);

                //call the parsing method to store the lab test result
                patientLabtestResult.parseJSONForAdd(replyResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * parse the downloaded patient lab test report data downloaded from the server and
     * populate the local database after parsing
     *
     * @param data contains the response from the server.
     */
    private void handleDownloadedPatientLabtestReports(String data) {
        //call the parsing method on the response
        String[] replyResponse = new String[]{data};
        new PatientLabtestReport().parseJSONForAdd(replyResponse);
    }

    /**
     * get the timestamp that is ready to  be inserted into the DB
     *
     * @param value timestamp
     * @return timestamp that is ready to be inserted in the DB
     */
    private String getTimestampToInsertInDB(String value) {
        SimpleDateFormat s = new SimpleDateFormat(
                "dd MMM, yyyy hh:mm:ss a");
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
    public void subscribe(LabtestListObserver LabtestListObserver) {
        this.labtestListObservers.add(LabtestListObserver);
    }

    @Override
    public void unsubscribe(LabtestListObserver LabtestListObserver) {
        this.labtestListObservers.remove(LabtestListObserver);
    }

    /**
     * This enum reperesnts the list state
     */
    public enum LabtestListState {
        IDEAL, DATA_LOADING,
    }

    public LinkedHashMap<String, ArrayList<PatientLabtest>> getOrderedPatientLabtestMap() {
        return orderedPatientLabtestMap;
    }

    @Override
    public void onResponse(String response, String methodName) {
        if (methodName.equals(METHOD_GET_ADDED_LABTEST)) {
            parseResponse(response);
        } else if (methodName.equals(METHOD_DELETE_LABTEST)) {
            //nothing to do, the labtest is already removed locally
        } else if (methodName.equals(METHOD_GET_ADDED_LAB_TEST_REPORT)) {
            //parse the data
            handleDownloadedPatientLabtestReports(response);
        } else if (methodName.equals(METHOD_GET_ADDED_SUBTEST)) {
            Log.i("TAG", "DATA, data = " + response);
            //parse the data
            handleDownloadedPatientLabtestResultData(response);
        }
    }

    @Override
    public void onError(VolleyError err) {
    }

    @Override
    public void notifySubtestLoadedForLabtest(ArrayList<PatientLabtestResult> subtestList) {
        for (Iterator<LabtestListObserver> iterator =
             this.labtestListObservers.iterator(); iterator.hasNext(); ) {
            LabtestListObserver observer = iterator.next();
            observer.updateSubtestLoadedForLabtest(subtestList);
        }
    }

    @Override
    public ArrayList<PatientLabtest> fetchMedicalData(Context appContext,
                                                      String searchQuery, String token) {
        ArrayList<PatientLabtest> patientLabtests = new ArrayList<PatientLabtest>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("searchQuery", searchQuery);
            jsonObject.put("lastSearchResultNo", 0);
            jsonObject.put("maxNoOfSearchResult",
                    Constants.MAX_NO_OF_SEARCH_RESULT + "");
            jsonObject.put("isWithoutSpeciality", true);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String response = XtrAPIRequestHandler.createSynchronousRequest(
                this.mAppContext, jsonObject, 0,
                METHOD_SEARCH_LABTEST, Constants.SERVLET_PATIENT_APP, TAG, true,
                Priority.IMMEDIATE);

        if (response != null && !response.equals("")) {
            try {
                JSONObject replyObject = new JSONObject(response);
                JSONArray labtestArray = replyObject.getJSONArray("docFavCodes");
                for (int i = 0; i < labtestArray.length(); i++) {
                    JSONObject labtestObject = labtestArray.getJSONObject(i);
                    PatientLabtest patientLabtest = new PatientLabtest();
                    patientLabtest.setCode(labtestObject.optString("code"));
                    patientLabtest.setCodeId(labtestObject.optString("codeId"));
                    patientLabtest.setDescription(labtestObject.optString("description"));
                    patientLabtest.setFavorite(labtestObject.optBoolean("isFavorite"));
                    patientLabtest.setCodeTypeId(labtestObject.optString("codeTypeId"));
                    patientLabtest.setScoreValue(labtestObject.optString("scoreValue"));
                    patientLabtest.setUserId(labtestObject.optString("userId"));
                    patientLabtests.add(patientLabtest);
                }
                //sort the lab tests by their alphanumeric description
                Collections.sort(patientLabtests,
                        new Comparator<PatientLabtest>() {
                            @Override
                            public int compare(PatientLabtest lhs, PatientLabtest rhs) {
                                return lhs.getDescription()
                                        .replaceAll("[^a-zA-Z0-9]+", "")
                                        .compareToIgnoreCase(rhs.getDescription()
                                                .replaceAll("[^a-zA-Z0-9]+", ""));
                            }
                        });
                return patientLabtests;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return patientLabtests;
    }

    @Override
    public void notifyObserver(ArrayList<PatientLabtest> newLoadedLabtestList,
                               ArrayList<PatientTestPackage> newLoadedTestPackageList) {
        for (LabtestListObserver observer : this.labtestListObservers) {
            observer.updateLabtest(newLoadedLabtestList, newLoadedTestPackageList);
        }
    }
}
