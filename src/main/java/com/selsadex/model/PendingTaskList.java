/*
 * Asks the server for the first page of to-do tasks on a background DataFetchingThread and passes
 * the reply to parseResponse, which turns it into PendingTask objects. The constructor opens the
 * shared database and takes the shared preference and server singletons before any fetch.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.observer.AllergyListObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingTaskList {

	private String TAG = "AppointmentList";

	private Context mAppContext;
	private ArrayList<AllergyListObserver> appointmentListObservers;

	private String lastTimestamp;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	private CallServer callServer;
	private String SERVLET_DOCTOR_APP = "DefaultAccess";
	private static final String METHOD_GET_ADDED_APPOINTMENTS = "getToDoTaskWithPaging";

	private ArrayList<PendingTask> pendingTaskList;
	private LinkedHashMap<Long, PendingTask> pendingTasksMap;
	
	public PendingTaskList(Context appContext) {
		pendingTaskList = new ArrayList<PendingTask>();
		pendingTasksMap = new LinkedHashMap<Long, PendingTask>();
		mAppContext = appContext;
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		callServer = CallServer.getCallServerInstance(mAppContext);
	}

	/**
	 * Every value, the count flag and the page numbers included, is sent as a string; the request
	 * asks for page 1 with 15 tasks and carries no timestamp, so each call fetches that same first
	 * page.
	 */
	public void fetchFromServer() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("isCountOnly", "false");
			jsonObject.put("pageSize", "15");
			jsonObject.put("currentPage", "1");
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		DataFetchingThread dataFetchingThread = new DataFetchingThread(
				mAppContext, jsonObject, 0, METHOD_GET_ADDED_APPOINTMENTS,
				SERVLET_DOCTOR_APP, true, new DataFetchingThread.OnDataFetchListener() {
					@Override
					public void onDataFetched(DataFetchingThread taskRunner,
							String data, String methodName) {
						// The raw reply is logged at error level after parsing.
						parseResponse(data);
						Log.e(TAG, "Response =" + data);
					}
				});
		dataFetchingThread.start();
	}

	private void parseResponse(String response) {
		// Only null is filtered out; an empty string still goes to parseJSONResponse.
		if (response != null) {
			List<Object> objList = new PendingTask().parseJSONResponse(response);
			for (Object taskObject : objList) {
			}
		}
	}
	
}
