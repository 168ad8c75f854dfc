/*
 * Autocomplete adapter that searches a server for doctors as the user types. Each filtering pass
 * stores the typed text in doctorName and runs the getJson request synchronously on the filter's
 * worker thread, and getJson parses the reply into the shared doctors vector. The filter then
 * copies doctors into mData, which getCount and getItem read. On the UI thread it notifies the
 * list and hands mData to the OnDataSearchedListener. The fields area, cityId,
 * doctorSpecializationId, from and pageNo are read when the request body is built.
 */
package com.selsadex.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.model.PatientLabtestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAutoCompleteAdapterDocSearch extends ArrayAdapter<String> implements Filterable {

	/**
	 * Written by buildDoctorList and read by performFiltering, both on the filter thread and one
	 * after the other, so mData gets a copy taken right after the request finishes.
	 */
	private Vector<Doctor> doctors = new Vector<Doctor>();
	/**
	 * Every specialization key maps to the one shared doctors vector, not to a subset, so each
	 * value holds all the doctors that were kept.
	 */
	private LinkedHashMap<String, Vector<Doctor>> doctorList = new LinkedHashMap<String, Vector<Doctor>>();
	private String doctorName = "";
	private String area = "";
	private String cityId = null;
	private String beforeTextChanged = "";
	/**
	 * At 1, buildDoctorList clears doctors before adding the reply; any higher value appends the
	 * reply to the entries already there.
	 */
	private int pageNo = 1;
	/**
	 * Compared with "AddAppointment" both when the request is built and when the reply is
	 * filtered, so it must stay non-null.
	 */
	private String from = "";
	private String fromScreen = "";
	private String doctorSpecializationId;
	
	private CallServer callServer;
	private Context appContext;
	private OnDataSearchedListener onDataSearchedListener;
	private String token;
	private ArrayList<? extends Object> mData;
	
	public String action;
	public static final String METHOD_SEARCH_DOCTOR = "searchDoctorList";
	
	private Runnable fetchData = new Runnable() {
		public void run() {
			new getJson().execute();
		}
	};

	public CustomAutoCompleteAdapterDocSearch(Context pageContext, String token, int viewResourceId, String action) {
		super(pageContext, viewResourceId);
		mData = new ArrayList<Object>();
		appContext = pageContext;
		callServer = CallServer.getCallServerInstance(appContext);
		this.token = token;
		this.action = action;
	}

	public OnDataSearchedListener getOnDataSearchedListener() {
		return onDataSearchedListener;
	}

	public void setOnDataSearchedListener(OnDataSearchedListener listener) {
		this.onDataSearchedListener = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		String name = "";
		// Only the doctor search action yields a name, the trimmed first name of the Doctor at
		// that position in mData; any other action gives an empty string. action must be non-null.
		if (action.equals(METHOD_SEARCH_DOCTOR)) {
			name = ((Doctor)mData.get(position)).getfNameDoctor().trim();
		} 
		return name;
	}

	@Override
	public Filter getFilter() {
		Filter myFilter = new Filter() {
			
			@Override
			protected FilterResults performFiltering(CharSequence userInput) {
				FilterResults filterResults = new FilterResults();
				// A null input skips the search and returns results with count 0, which
				// publishResults treats as no data.
				if (userInput != null ) {
					mData.clear();
					if (action.equals(METHOD_SEARCH_DOCTOR)) {
						// Run the search on this filter thread and keep its doctors
						doctorName = userInput.toString();
						// Calling doInBackground directly blocks until the server replies and
						// bypasses the AsyncTask lifecycle, so neither onPreExecute nor
						// onPostExecute runs.
						new getJson().doInBackground();
						// mData becomes a copy, so later changes to doctors don't reach getCount
						// or getItem until the next pass.
						mData = new ArrayList<Doctor>(doctors);
					}
					/* Collect only the display names of the results */
					ArrayList<String> stringDisplayValuesArray = new ArrayList<String>();
					for (int i = 0; i < mData.size(); i++) {
						Object lt = mData.get(i);
						// Only PatientLabtestResult entries add display names, while count below
						// is the size of mData, so publishResults reacts to the number of results
						// found.
						if (lt instanceof PatientLabtestResult) {
							String name =  ((PatientLabtestResult) lt).getTestName().trim();
							stringDisplayValuesArray.add(name);
						}
					}
					
					filterResults.values = stringDisplayValuesArray;
					filterResults.count = mData.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) {
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
					// Runs on the UI thread and calls the listener without a null check, so the
					// listener must be set before any pass can return results.
					onDataSearchedListener.onDataSearched(action, mData);
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return myFilter;
	}

	class getJson extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... Url) {
			String reply = "";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("client", "apa");
				jsonObject.put("version", "1.0");
				jsonObject.put("name", doctorName);
				jsonObject.put("area", area);
				// A null or blank area sends empty latitude and longitude fields; the null test
				// comes first, so trim is never called on null.
				if (area == null || (area.trim().length() == 0)) {
					jsonObject.put("latitude", "");
				    jsonObject.put("longitude", "");
				}
				if(cityId != null) {
					jsonObject.put("city", cityId);
				}
				if(doctorSpecializationId != null) {
					jsonObject.put("doctorSpecializationId", doctorSpecializationId);
				}
				// The isFromSelsadex flag is added only for the "AddAppointment" caller. from
				// defaults to "", so the comparison never sees null.
				if(from.equals("AddAppointment")) {
					jsonObject.put("isFromSelsadex", true);
				}
				
				jsonObject.put("pageSize", Constants.MAX_NO_OF_SEARCH_RESULT);
				jsonObject.put("pageNo", pageNo);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			Log.i("TAG", "DATA, doctorName = " + doctorName);
			Log.i("TAG", "DATA, area = " + area);
			Log.i("TAG", "DATA, cityId = " + cityId);
			Log.i("TAG", "DATA, pageNo = " + pageNo);
			Log.i("TAG", "DATA, doctorSpecializationId = " + doctorSpecializationId);
			Log.i("TAG", "DATA, latitude = " );
			Log.i("TAG", "DATA, longitude = " );
			Log.i("TAG", "DATA, Requested object = " + jsonObject);
			// Blocks for the server reply, which is parsed into doctors instead of being returned;
			// doInBackground itself returns null.
			reply = callServer.getDoctorWithLucene(appContext, jsonObject, token);
			buildDoctorList(reply);
			return null;
		}

		private void buildDoctorList(String result) {
			try {
				// Any failure here, such as a null reply or a missing msgToClient or reply key, is
				// caught and printed; if it happens before the clear below, doctors keeps the
				// previous search's entries.
				JSONObject jsonObject = new JSONObject(result);
				String msgToClient = jsonObject.getString("msgToClient");
				Log.d("TAG", "msgToClient = " + msgToClient);  
				HashMap<String, String> replyObject = new HashMap<String, String>();
				JSONArray jsonArray = new JSONArray(jsonObject.getString("reply"));
				if (pageNo == 1) {
					doctors.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject doctorObject = jsonArray.getJSONObject(i);
					Doctor doctorData = new Doctor();
					doctorData.setDoctorID(doctorObject.optString("doctorId"));
					doctorData.setUserID(doctorObject.optString("userId"));
					doctorData.setfNameDoctor(doctorObject.optString("fname"));
					doctorData.setlNameDoctor(doctorObject.optString("lname"));
					doctorData.setDoctorSpecializationId(doctorObject.optString("specializationId"));
					doctorData.setDoctorSpecialization(doctorObject.optString("specialization"));
					doctorData.setFromSelsadex(doctorObject.optBoolean("isFromSelsadex"));
					doctorData.setHasPhoto(doctorObject.optBoolean("hasPhoto"));
					doctorData.setPersonID(doctorObject.optString("personId"));
					doctorData.setEmail(doctorObject.optString("email", ""));
					// For "AddAppointment" only isFromSelsadex doctors are kept. For every other
					// caller all doctors are kept.
					if (from.equals("AddAppointment") && doctorObject.optBoolean("isFromSelsadex")) {
						doctors.add(doctorData);
						doctorList.put(doctorData.getDoctorSpecialization(), doctors);
					} else if (!from.equals("AddAppointment")){
						doctors.add(doctorData);
						doctorList.put(doctorData.getDoctorSpecialization(), doctors);
					}
				}
				int result_length = jsonArray.length();
				if (result_length < Constants.MAX_NO_OF_SEARCH_RESULT) {
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/*
	 * Notified with the searched data once filter results have been published.
	 */
	public interface OnDataSearchedListener {
		public void onDataSearched(String action, ArrayList<? extends Object> data);
	}
}
