/*
 * Keeps a person's appointments in memory and syncs them from the server. init records the person
 * id, and fetchFromServer posts a request carrying the newest stored timestamp. onResponse adds
 * saved reminder flags and a clinic address to each returned appointment and passes it to
 * parseJSONForAdd, then addAll merges the batch and notifies subscribed observers. Each
 * appointment is held in a master list, in a map keyed by appointment id, and in an active or an
 * inactive list; addAppointment and removeAppointment keep these in step. sendAppointmentRequest
 * builds a booking request whose reply goes to the caller's listener rather than to this object.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.AppointmentListObserver;
import com.selsadex.subject.AppointmentListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientAppointmentList implements XtrAPIRequestHandler.XtrAPIResponseListener, AppointmentListSubject{

    private ArrayList<AppointmentListObserver> appointmentListObservers;
    private AppointmentListState state;
    /**
     * Master list with the most recent additions at index 0. The map below indexes the same
     * objects by appointment id, and addAppointment also puts each entry into one of the two lists
     * that follow.
     */
    private ArrayList<PatientAppointment> patientAppointmentList;
    private ArrayList<PatientAppointment> activePatientAppointmentList;
    private ArrayList<PatientAppointment> inactivePatientAppointmentList;
    private LinkedHashMap<Long, PatientAppointment> patientAppointmentsMap;
    /**
     * Set by init and stamped onto every appointment parsed in onResponse, so it must be set
     * before a reply arrives.
     */
    private long personId;
    private final static String METHOD_GET_ADDED_APPOINTMENTS = "getAppointmentListWithTimestamp";
    private final static String METHOD_CANCEL_APPOINTMENT = "deletePatientMedication";
    private static final String METHOD_SEND_APPOINTMENT_REQUEST = "addAppoimentsFromPerson";
    private static final String TAG = PatientAppointmentList.class.getSimpleName();
    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    private CallServer callServer;
    private String lastTimestamp;
    private Context mAppContext;


    /**
     * Leaves the collections and helpers null, so only the Context constructor gives a usable
     * instance.
     */
    public PatientAppointmentList() {
    }

    /**
     * Opens the database here because fetchFromServer and onResponse read from it straight away.
     */
    public PatientAppointmentList(Context appContext) {
        appointmentListObservers = new ArrayList<>();
        patientAppointmentList = new ArrayList<>();
        activePatientAppointmentList = new ArrayList<>();
        inactivePatientAppointmentList = new ArrayList<>();
        patientAppointmentsMap = new LinkedHashMap<>();
        mAppContext = appContext;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();
        callServer = CallServer.getCallServerInstance(mAppContext);
    }

    /**
     * Position 0 is the most recently added appointment. An out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public PatientAppointment getAppointment(int position){
        return patientAppointmentList.get(position);
    }

    /**
     * Returns null when no appointment with this id has been added.
     */
    public PatientAppointment getAppointmentByAppointmentId(long AppointmentId){
        return patientAppointmentsMap.get(AppointmentId);
    }

    /**
     * The reply goes to apiResponseListener, not to this.onResponse, so this call neither changes
     * the lists nor notifies observers.
     */
    public void sendAppointmentRequest(PatientAppointment appointmentRequestToSent, XtrAPIRequestHandler.XtrAPIResponseListener apiResponseListener){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");

            // doctorId and locationId are sent only for appointments where isFromSelsadex is true.
            if(appointmentRequestToSent.isFromSelsadex()){
                jsonObject.put("doctorId", appointmentRequestToSent.getDoctorId());
                jsonObject.put("locationId", appointmentRequestToSent.getLocationId());
            }

            jsonObject.put("canShowTime", true);
            jsonObject.put("chiefComplaint", appointmentRequestToSent.getChiefComplaint());
            jsonObject.put("personId", appointmentRequestToSent.getPersonId());
            jsonObject.put("doctorPersonId", appointmentRequestToSent.getDoctorPersonId());

            // A null or blank account code leaves the key out of the request.
            if (Constants.ACCOUNT_CODE != null && Constants.ACCOUNT_CODE.trim().length() > 0) {
                jsonObject.put("accountCode", Constants.ACCOUNT_CODE);
            }

            // Converts the stored 12-hour "yyyy-MM-dd hh:mm:ss a" value into the API date format
            // before sending.
            String formattedAppointmentDate = DeviceUtilities.changeDateFormat(appointmentRequestToSent.getAppointmentDate(), "yyyy-MM-dd hh:mm:ss a", Constants.API_DATE_FORMATE);
            jsonObject.put("appointmentDate", formattedAppointmentDate);

            XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, 1, METHOD_SEND_APPOINTMENT_REQUEST, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, apiResponseListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AppointmentListState getState() {
        return state;
    }

    public void setState(AppointmentListState state) {
        this.state = state;
    }

    /**
     * Replaces an existing entry with the same id and moves it to the front. For example, with
     * [A(id 7), B(id 3)], adding A' with id 7 removes A from all four collections and leaves [A',
     * B].
     */
    public void addAppointment(PatientAppointment patientAppointment){

        if(patientAppointmentsMap.containsKey(patientAppointment.getAppointmentId())){
            PatientAppointment existingAppointment = patientAppointmentsMap.get(patientAppointment.getAppointmentId());
            patientAppointmentList.remove(existingAppointment);
            patientAppointmentsMap.remove(existingAppointment.getAppointmentId());

            activePatientAppointmentList.remove(existingAppointment);
            inactivePatientAppointmentList.remove(existingAppointment);
        }

        patientAppointmentList.add(0, patientAppointment);
        patientAppointmentsMap.put(patientAppointment.getAppointmentId(), patientAppointment);

        // An appointment is inactive only when it is both deleted and cancelled; one that is
        // deleted but not cancelled stays active. Inactive appointments have their reminder
        // switched off.
        if(patientAppointment.getIsDeleted() && patientAppointment.getIsCancelled()){
            patientAppointment.setEnableReminder(false);
            inactivePatientAppointmentList.add(0,patientAppointment);
        }else {
            activePatientAppointmentList.add(0,patientAppointment);
        }
    }

    public ArrayList<PatientAppointment> getPatientAppointmentList(){
        return patientAppointmentList;
    }

    /**
     * Returns the live appointment map, keyed by appointment id.
     */
    public LinkedHashMap<Long, PatientAppointment> getPatientAllergiesMap() {
        return patientAppointmentsMap;
    }

    /**
     * The parameter shadows the field. Observers receive this incoming batch rather than the whole
     * master list, and they are notified even when the batch is empty.
     */
    public void addAll(ArrayList<PatientAppointment> patientAppointmentList){

        for (PatientAppointment patientAppointment:patientAppointmentList){
            addAppointment(patientAppointment);
        }

        notifyObserver(patientAppointmentList);
    }

    public ArrayList<PatientAppointment> getActivePatientAppointmentList(){
        return activePatientAppointmentList;
    }

    public ArrayList<PatientAppointment> getInActivePatientAppointmentList(){
        return inactivePatientAppointmentList;
    }

    /**
     * Must be called before any reply is handled, because onResponse uses the personId stored
     * here.
     */
    public void init(long personId){
        this.personId = personId;

        fetchFromServer(personId);
    }

    public int size(){
        return patientAppointmentList.size();
    }

    /**
     * Re-inserts the appointment so that the lists reflect its current flags, then passes it to
     * parseJSONForAdd. It sends no server request and does not notify observers.
     */
    public void cancelAppointment(PatientAppointment patientAppointment){

        addAppointment(patientAppointment);

        Gson gson = new Gson();
        String parseResponse = gson.toJson(patientAppointment);
        // Wraps the Gson JSON in brackets so that parseJSONForAdd receives a one-element JSON
        // array.
        parseResponse = "["+parseResponse+"]";
        String[] replyResponse = new String[] { parseResponse };
        patientAppointment.parseJSONForAdd(replyResponse);
    }

    public boolean isEmpty() {
        return size()<=0;
    }

    public void fetchFromServer(long personId) {

        // The largest timestamp stored locally for this person is sent as lastTimestamp.
        lastTimestamp = dbHandler.getMaxTimeStampFor(personId, 0L, "PatientAppointment");

        preferenceManager.getStringValue("TOKEN");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("personId", personId);
            jsonObject.put("versionId", Constants.VERSION_ID);
            jsonObject.put("lastTimestamp", lastTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing this routes the reply to onResponse below.
        XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, 0, METHOD_GET_ADDED_APPOINTMENTS, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.NORMAL, this);
    }

    @Override
    public void notifyObserver(ArrayList<PatientAppointment> newLoadedAppointmentList) {
        Log.i("TAG", "Pattern, notifying data load");
        for (AppointmentListObserver appointmentListObserver:appointmentListObservers){
            appointmentListObserver.updateAppointments(newLoadedAppointmentList);
        }
    }

    /**
     * Reformats a "dd MMM, yyyy hh:mm:ss a" English value as 24-hour "yyyy-MM-dd HH:mm:ss", so 02
     * PM becomes 14. If parsing fails, the input is returned unchanged.
     */
    private String getTimestampToInsertInDB(String value){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        try {
            Date dateObj = sdf.parse(value);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            value = sdf.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void subscribe(AppointmentListObserver appointmentListObserver) {
        appointmentListObservers.add(appointmentListObserver);
    }

    @Override
    public void unsubscribe(AppointmentListObserver appointmentListObserver) {
        appointmentListObservers.remove(appointmentListObserver);
    }

    public void removeAppointment(PatientAppointment patientAppt) {

        patientAppointmentList.remove(patientAppt);
        patientAppointmentsMap.remove(patientAppt.getAppointmentId());

        // Uses the same deleted-and-cancelled test as addAppointment to choose which list to
        // search. The flags must not have changed since the appointment was added, or it stays in
        // the other list.
        if(!(patientAppt.getIsDeleted() && patientAppt.getIsCancelled())){
            activePatientAppointmentList.remove(patientAppt);
        }else{
            inactivePatientAppointmentList.remove(patientAppt);
        }
    }

    /**
     * Each parsed appointment gets the current personId, any reminder setting saved locally, and a
     * clinic address. The state is set to IDEAL before addAll, so observers see the updated state.
     */
    @Override
    public void onResponse(String response, String methodName) {
        Log.e(TAG, "PatientAppointment onResponse="+response);
        ArrayList<PatientAppointment> newPatientAppointments = new ArrayList<>();
        List<Object> objects = new PatientAppointment().parseJSONResponse(response);

        for (Object object : objects) {
            PatientAppointment appointment = PatientAppointment.class.cast(object);

            Log.e(TAG + "PatientAppointment ()", "LastTimestamp =" + appointment.getLastTimestamp());

            //clinic address is built from the account name and the stored location address
            long locationId = appointment.getLocationId();

            appointment.setPersonId(personId);

            // Finds a saved, non-deleted copy of the same appointment for this person.
            String query = " where personId = "+personId+" and isDeleted = 0 and   appoimentId = "+appointment.getAppointmentId();
            List<Object> objAppointmentList = new PatientAppointment().getAll(query, false);
            if (objAppointmentList != null && objAppointmentList.size() > 0) {
                PatientAppointment objAppointment = PatientAppointment.class.cast(objAppointmentList.get(0));
                if(objAppointment != null) {
                    // Carries an enabled reminder from the saved copy over to the fresh server
                    // copy, so a sync does not reset it.
                    if (objAppointment.isEnableReminder()) {
                        appointment.setCanDisplayReminder(true);
                        appointment.setEnableReminder(true);
                    }
                }
            }

            String accountName = appointment.getAccountName();
            // A null stored address becomes "". The account name and the address are joined with
            // no separator, and each is skipped when blank.
            String locationAddress = dbHandler.getLocationAddressByLocationId(locationId)==null?"":dbHandler.getLocationAddressByLocationId(locationId);
            String address = "";
            if (accountName != null && accountName.trim().length() > 0) {
                address = address + accountName;
            }
            if (locationAddress != null && locationAddress.trim().length() > 0) {
                address = address + locationAddress;
            }
            appointment.setClinicAddress(address);

            newPatientAppointments.add(appointment);

            // Serializes the enriched appointment and passes it to parseJSONForAdd as a
            // one-element JSON array, the same way cancelAppointment does.
            Gson gson = new Gson();
            String parseResponse = gson.toJson(appointment);
            parseResponse = "["+parseResponse+"]";
            String[] replyResponse = new String[] { parseResponse };
            appointment.parseJSONForAdd(replyResponse);
        }
        setState(AppointmentListState.IDEAL);
        addAll(newPatientAppointments);
    }

    @Override
    public void onError(VolleyError err) {

    }

    public enum AppointmentListState{
        IDEAL, DATA_LOADING;
    }
}
