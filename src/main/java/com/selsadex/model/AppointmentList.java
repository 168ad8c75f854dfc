/*
 * Fetches the day's outpatient appointments from the server and turns each returned record into an
 * Appointment. fetchFromServer builds a JSON request stamped with the current time and starts a
 * DataFetchingThread. Its listener passes the raw reply to parseResponse, which parses it into
 * Appointment objects and hands each one back to parseJSONForAdd as a one-element JSON array. The
 * state enum is only changed through setState.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.AllergyListObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentList implements XtrAPIRequestHandler.XtrAPIResponseListener {

    private static final String METHOD_GET_ADDED_APPOINTMENTS = "getDayScheduleFromViewWithoutLocation";
    private String TAG = "AppointmentList";
    private String lastTimestamp;
    private String SERVLET_GET_APP = "MedicalApptRead";
    private AppointmentListState state;
    private SharedPreferenceManager preferenceManager;
    private CallServer callServer;
    private ArrayList<Appointment> appointmentList = new ArrayList<Appointment>();
    private LinkedHashMap<Long, Appointment> appointmentsMap = new LinkedHashMap<Long, Appointment>();

    private ArrayList<AllergyListObserver> appointmentListObservers;
    private Context mAppContext;
    private DatabaseHandler dbHandler;

    /**
     * Gets the shared preference, database and server helpers through their static getters, and
     * opens the database each time an instance is built.
     */
    public AppointmentList(Context appContext) {
        this.mAppContext = appContext;
        preferenceManager = SharedPreferenceManager
                .getPreferenceManagerInstance(this.mAppContext);
        dbHandler = DatabaseHandler.getInstance(this.mAppContext);
        dbHandler.openDatabase();
        callServer = CallServer.getCallServerInstance(mAppContext);
    }

    public AppointmentListState getState() {
        return state;
    }

    public void setState(AppointmentListState state) {
        this.state = state;
    }

    public void fetchFromServer() {
        // The pattern uses the English locale, so the month abbreviation and AM/PM marker
        // do not depend on the device language. hh is the 12-hour clock, so aa is what tells morning from afternoon.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss aa", Locale.ENGLISH);
        String currentDateandTime = dateFormat.format(new Date());
        JSONObject jsonObject = new JSONObject();
        // If any put throws, the exception is only printed and the thread still starts with the
        // keys added so far.
        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("encounterTypeCode", "OPAT");
            jsonObject.put("date", currentDateandTime);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext,
                jsonObject, 0,
                METHOD_GET_ADDED_APPOINTMENTS, SERVLET_GET_APP, true,
                new DataFetchingThread.OnDataFetchListener()
                {
                    @Override
                    public void onDataFetched(DataFetchingThread taskRunner,
                                              String data, String methodName)
                    {
                        parseResponse(data);
                        Log.e(TAG,"Response ="+data);

                    }

                });
        // Returns at once; parsing happens later inside the listener, not in this method.
        dataFetchingThread.start();
    }

    /**
     * Empty: replies for fetchFromServer come through the DataFetchingThread listener instead.
     */
    @Override
    public void onResponse(String response, String methodName) {
    }

    private void parseResponse(String data)
    {
        // Runs once per fetched reply; an empty parse result does nothing.
        List<Object> objList = new Appointment().parseJSONResponse(data);
        for (Object appointmentType : objList) {
            Appointment appointment = Appointment.class.cast(appointmentType);
            Gson gson = new Gson();
            String response = gson.toJson(appointment);
            // wrap the single object in a JSON array
            response = "[" + response + "]";
            // parseJSONForAdd takes a String array, so the wrapped text becomes its only element;
            // a serialized object {...} arrives as the single string "[{...}]".
            String[] replyResponse = { response };
            appointment.parseJSONForAdd(replyResponse);
        }
    }

    @Override
    public void onError(VolleyError err) {

    }

    /**
     * Nothing in this class switches between these values; state stays null until setState is
     * called.
     */
    public enum AppointmentListState{
        IDEAL,
        DATA_LOADING
    }
}
