/*
 * Feeds an autocomplete dropdown with search results chosen by an action string. The Filter
 * fetches results for the typed text from CallServer or the search handler. publishResults swaps
 * the list into mData, refreshes the view and passes the list to the listener. getItem turns each
 * model object into display text for that same action. When the list is empty, the adapter shows a
 * single "No result found" row, and an optional progress bar is shown and hidden around each
 * search.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.selsadex.model.Account;
import com.selsadex.model.CallServer;
import com.selsadex.model.Doctor;
import com.selsadex.model.LabTestSearch;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientProblem;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class CustomAutoCompleteAdapter extends
		ArrayAdapter<String> implements Filterable {

	/**
	 * Action keys: the one given to a constructor picks both the fetch source in performFiltering
	 * and the model class that getItem casts each element to.
	 */
	public static final String METHOD_SEARCH_LABTEST = "searchLabtest";
	public static final String METHOD_SEARCH_MEDICATION = "searchMedicationList";
	public static final String METHOD_SEARCH_PROBLEM = "searchProblemList";
	public static final String METHOD_SEARCH_IMAGE = "searchImageList";
	public static final String METHOD_SEARCH_ALLERGY = "searchAllergyList";
	public static final String METHOD_SEARCH_SUBTEST = "searchSubTest";
	public static final String METHOD_SEARCH_DOCTOR = "searchDoctorList";

	public static final String METHOD_GETACCOUNTLIST_FOR_MRN="getAccountListForMRN";
	public static final String METHOD_LAB_TEST_FOR_METRO_LAB = "searchLabtestFromView";
	private MedicalDataSearchHandler searchHandler;
	/**
	 * The element type depends on action, so an action that does not match the stored objects
	 * makes getItem's casts throw ClassCastException.
	 */
	private ArrayList<? extends Object> mData;
	private String token;
	private CallServer mServer;
	private String doctorSpecializationId;

	public MedicalDataSearchHandler getSearchHandler() {
		return searchHandler;
	}

	public void setSearchHandler(MedicalDataSearchHandler searchHandler) {
		this.searchHandler = searchHandler;
	}

	/**
	 * Public and mutable: if it changes after results load, getItem casts the old elements to a
	 * different model class.
	 */
	public String action;
	private String beforeTextChanged = "";
	private int pageNo = 1;
	private ProgressBar pbSearching = null;
	private OnDataSearchedListener onDataSearchedListener;
	private Context appContext;

	public OnDataSearchedListener getOnDataSearchedListener() {
		return onDataSearchedListener;
	}

	public void setOnDataSearchedListener(
			OnDataSearchedListener onDataSearchedListener) {
		this.onDataSearchedListener = onDataSearchedListener;
	}

	/**
	 * Shared by every medication row; getItem clears it first each time so text from an earlier
	 * row does not carry over.
	 */
	private SpannableStringBuilder stringBuilder;

	public CustomAutoCompleteAdapter(Context context,
			String token, int textViewResourceId, String action) {

		super(context, textViewResourceId);
		this.mData = new ArrayList<Object>();
		// When given an Activity, the adapter stores the application context instead, and that
		// context is what it passes to CallServer and the fetch calls.
		if (context instanceof Activity) {
			this.appContext = context.getApplicationContext();
		} else {
			this.appContext = context;
		}
		mServer = CallServer.getCallServerInstance(appContext);
		this.token = token;
		this.action = action;
		this.stringBuilder = new SpannableStringBuilder();

	}

	public CustomAutoCompleteAdapter(Context context,
			String token, int textViewResourceId, String action,
			ProgressBar pbSearching) {

		super(context, textViewResourceId);
		this.mData = new ArrayList<Object>();
		if (context instanceof Activity) {
			this.appContext = context.getApplicationContext();
		} else {
			this.appContext = context;
		}
		mServer = CallServer.getCallServerInstance(appContext);
		this.token = token;
		this.action = action;
		this.stringBuilder = new SpannableStringBuilder();
		this.pbSearching = pbSearching;
	}
	
	public CustomAutoCompleteAdapter(Context context,
			String token, int textViewResourceId, String action,
			String doctorSpecializationId) {

		super(context, textViewResourceId);

		this.mData = new ArrayList<Object>();
		// Unlike the other two constructors, this one stores the context as given, even if it is
		// an Activity.
		this.appContext = context;
		mServer = CallServer.getCallServerInstance(appContext);
		this.token = token;
		this.action = action;
		this.doctorSpecializationId = doctorSpecializationId;
		this.stringBuilder = new SpannableStringBuilder();
	}


	/**
	 * Posts to the main looper because performFiltering calls this from the filter's worker
	 * thread, and views may only be changed on the UI thread. A null bar is ignored.
	 */
	private void ShowHideProgressBar(final ProgressBar pb, final int visibility) {
		if (null != pb) {
			Handler refresh = new Handler(Looper.getMainLooper());
			refresh.post(new Runnable() {
				public void run() {
					pb.setVisibility(visibility);
				}
			});
		}

	}

	@Override
	public int getCount() {
		// Reports one row when empty so getItem can supply the placeholder: 0 results gives 1, 5
		// results gives 5.
		return this.mData.size() == 0 ? 1 : this.mData
				.size();
	}

	@Override
	public String getItem(int position) {
		String str = "";
		if (this.mData.size() == 0) {
			str = "No result found";
		} else {
			str = "";

			// Each branch casts to the model class matching the action; an action not listed here
			// leaves str as the empty string.
			if (action.equals(METHOD_SEARCH_SUBTEST)) {
				PatientLabtestResult patientLabtestResult = (PatientLabtestResult) this.mData
						.get(position);
				str = patientLabtestResult.getTestName().trim();
			} else if (action.equals(METHOD_SEARCH_DOCTOR)) {
				Doctor doctor = (Doctor) this.mData
						.get(position);
				// First and last name, each trimmed, joined by a single space.
				str = doctor.getfNameDoctor().trim() + " " + doctor.getlNameDoctor().trim();
			} else if (action.equals(METHOD_SEARCH_LABTEST)) {
				PatientLabtest patientLabtest = (PatientLabtest) this.mData
						.get(position);
				str = patientLabtest.getDescription().trim();
			} else if (action.equals(METHOD_SEARCH_MEDICATION)) {
				PatientMedication patientMedication = (PatientMedication) this.mData
						.get(position);
				stringBuilder.clear();
				
				String strength;
				String form;
				String strengthString;
				SpannableString spannableString;
				str = patientMedication.getBrandName();
				// Worked example: brand "X", value 500, unit "mg" and form "Tablet" give strength
				// "500mg" and form " - Tablet", so the row reads "X(500mg) - Tablet". A null unit
				// adds nothing, and an empty form is left out.
				strength = patientMedication.getStrengthValue() + (patientMedication.getStrengthUnit()==null ? "" : patientMedication.getStrengthUnit());
				form = patientMedication.getForm() == null || patientMedication.getForm().length() == 0 ? "" : " - " + patientMedication.getForm();
				
				if (strength != null && strength.length() > 0) {
					str = str + "(" + strength + ")";
				}

				spannableString = new SpannableString(str);
				// The brand and strength get a dark gray span, while the form suffix added below
				// gets a lighter gray.
				spannableString.setSpan(new ForegroundColorSpan(
						Color.parseColor("#4f4f4f")), 0, str.length(), 0);
				stringBuilder.append(spannableString);

				if (form != null && form.length() > 0) {
					strengthString = form;
					spannableString = new SpannableString(strengthString);
					spannableString.setSpan(new ForegroundColorSpan(Color
							.parseColor("#B8B8B8")), 0,
							strengthString.length(), 0);
					stringBuilder.append(spannableString);
				}
				str = stringBuilder.toString();
			} else if (action.equals(METHOD_SEARCH_PROBLEM)) {
				PatientProblem patientProblem = (PatientProblem) this.mData
						.get(position);
				str = patientProblem.getShortName().trim();
			} else if (action.equals(METHOD_SEARCH_ALLERGY)) {
				PatientAllergy patientAllergy = (PatientAllergy) this.mData
						.get(position);
				str = patientAllergy.getGenericName().trim();
			} else if (action.equals(METHOD_SEARCH_IMAGE)) {
				PatientImaging patientImage = (PatientImaging) this.mData
						.get(position);
				str = patientImage.getDescription().trim();
			}
			
			else if(action.equals(METHOD_GETACCOUNTLIST_FOR_MRN)){
				Account account = (Account) this.mData.get(position);
				str = account.getAccount_name().trim();
			} else if (action.equals(METHOD_LAB_TEST_FOR_METRO_LAB)) {
				LabTestSearch patientLabtest = (LabTestSearch) this.mData
						.get(position);
				str = patientLabtest.getDescription().trim();
			}
		}
		return str;
	}

	@Override
	public Filter getFilter() {

		// A new Filter is built on each call. Per Android's Filter contract, performFiltering runs
		// on a worker thread and publishResults runs on the UI thread.
		Filter myFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence searchChar) {
				FilterResults filterResults = new FilterResults();
				ArrayList<? extends Object> fetched = null;
				// A null constraint skips the search and returns empty results. Any non-null
				// constraint, even an empty one, shows the progress bar, and publishResults hides
				// it again.
				if (searchChar != null) {
					ShowHideProgressBar(pbSearching, View.VISIBLE);
					if (searchChar.length() > 0) {
						
						 if (action.equals(METHOD_SEARCH_SUBTEST)) {
							// These two branches fetch the list from the server. Every other
							// action needs searchHandler set first.
							fetched = mServer.fetchSubtest(appContext,
									searchChar.toString(),
									token);									 
						 } else if (action.equals(METHOD_SEARCH_DOCTOR)){
							 fetched = mServer.fetchDoctorDetails(appContext, searchChar.toString(), token, doctorSpecializationId);
						 } else{
								fetched = searchHandler.fetchMedicalData(appContext,
										searchChar.toString(), token);
						 		
						 }
						// count mirrors the list size, and publishResults uses it to decide
						// whether to call the listener.
						filterResults.values = fetched;
						filterResults.count = fetched.size();
					}
				}
				return filterResults;
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) {

				// An empty or null constraint leaves mData and the view untouched and only hides
				// the progress bar.
				if (contraint != null && contraint.length() > 0) {
					if (results != null && results.values != null) {
						// mData is replaced only when values are non-null, so a search that
						// returns no values keeps the previous list on screen.
						mData = (ArrayList<? extends Object>) results.values;
					}
					// onDataSearchedListener is called without a null check whenever count is
					// above zero, so it must be set before any search returns results.
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
						onDataSearchedListener.onDataSearched(action, mData);
					} else 
						notifyDataSetChanged();
				} 
				// Runs on every publish, including empty constraints, and undoes the show done in
				// performFiltering.
				ShowHideProgressBar(pbSearching, View.GONE);
			}

		};

		return myFilter;
	}

	private void publishResult() {
	}

	/**
	 * Called with the action key and the new list after each search that returns at least one
	 * item.
	 */
	public static interface OnDataSearchedListener {
		public void onDataSearched(String action,
				ArrayList<? extends Object> arrayList);

	}
}
