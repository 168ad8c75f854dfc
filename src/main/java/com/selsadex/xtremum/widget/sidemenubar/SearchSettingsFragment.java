/*
 * Builds the search-settings panel that passes filter choices to the hosting MasterSearchActivity:
 * a verified/non-verified toggle pair, a specialization spinner and a filterable specialization
 * list, and a location field filled either by place autocomplete or by a single device location
 * fix. onCreateView only binds views, and onActivityCreated wires listeners, opens the database
 * and loads data, so the other methods assume both have run. Location fixes come from a
 * LocationClient that connects in onResume and disconnects in onPause, and mUpdatesRequested
 * carries a pending request across that cycle. Each selection ends in a setter call on the
 * activity through mActivity.
 */
package com.selsadex.xtremum.widget.sidemenubar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.LocationName;
import com.selsadex.xtremum.MasterSearchActivity;
import com.selsadex.xtremum.MasterSearchFragment;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.PlacesAutoCompleteAdapter;
import com.selsadex.xtremum.controller.SpecializationGrideAdapter;
import com.selsadex.xtremum.view.ShowAlert;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchSettingsFragment extends Fragment implements View.OnClickListener, LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, AdapterView.OnItemClickListener {
	private LinearLayout lnrVerified;
	private LinearLayout lnrNonVerified;
	private EditText edtSpecialization;
	private Context context;
	private SharedPreferenceManager preferenceManager;
	private UserLocationUtil objUserLocationUtil = new UserLocationUtil();;
	private Resources res;
	private Activity mActivity;
	private DatabaseHandler dbHandler;
	private ArrayList<DoctorSpecialization> specialityList;
	private LinearLayout lnrSpecialityContainer, lnrFilterContainer;
	private Spinner spnrSpecialization;
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	/**
	 * Set when location updates are asked for and cleared only by stopPeriodicUpdates, so
	 * onConnected can start the request again after a reconnect.
	 */
	private boolean mUpdatesRequested;
	private ListView lstSpecialization;
	private SpecializationGrideAdapter specializationadapter;
	/**
	 * Holds the list the specialization ListView currently shows, and it is replaced on every
	 * filter change; onItemClick indexes it by the clicked position, so it must stay the same list
	 * the adapter was given.
	 */
	private ArrayList<DoctorSpecialization> specializationNameList;
	private CheckBox chkVerified;
	private CheckBox chkNonVerified;

	private Button btnAutoDetect;
	private AutoCompleteTextView autocomplete;
	private ProgressBar pbFetchingLocation;
	private ImageView imgSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myMedicationView = inflater.inflate(R.layout.search_setting, null);
		// Pans the window instead of resizing it when the soft keyboard opens over the location
		// and filter fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		lnrVerified = (LinearLayout) myMedicationView.findViewById(R.id.lnrVerified);
		lnrNonVerified = (LinearLayout) myMedicationView.findViewById(R.id.lnrNonVerified);
		chkVerified  = (CheckBox) myMedicationView.findViewById(R.id.chkVerified);
		chkNonVerified  = (CheckBox) myMedicationView.findViewById(R.id.chkNonVerified);
		lstSpecialization = (ListView) myMedicationView.findViewById(R.id.listSpecialization);
		edtSpecialization = (EditText) myMedicationView.findViewById(R.id.edtListFilter);
		// The checkboxes cannot take clicks or focus, so a tap reaches the enclosing
		// lnrVerified/lnrNonVerified rows, and onClick toggles the boxes in code.
		chkVerified.setClickable(false);
		chkVerified.setFocusable(false);
		chkNonVerified.setClickable(false);
		chkNonVerified.setFocusable(false);

		btnAutoDetect = (Button) myMedicationView.findViewById(R.id.btnAutoDetect);
		pbFetchingLocation =  (ProgressBar) myMedicationView.findViewById(R.id.pbFetchingLocation);
		autocomplete = (AutoCompleteTextView) myMedicationView.findViewById(R.id.actvLocation);
		imgSearch = (ImageView) myMedicationView.findViewById(R.id.imgSearch);
		lnrFilterContainer = (LinearLayout)myMedicationView.findViewById(R.id.lnrFilterContainer);
		lnrSpecialityContainer =(LinearLayout)myMedicationView.findViewById(R.id.lnrSpecialityContainer);
		spnrSpecialization = (Spinner) myMedicationView.findViewById(R.id.spnrSpecialization);
		lstSpecialization.setOnItemClickListener(this);
		return myMedicationView;
	}

	/**
	 * Posts to the UI thread through mActivity, so it can be called from any thread, but only
	 * after onActivityCreated has set mActivity. The speciality section is shown only for the
	 * DOCTOR search type and hidden for every other value.
	 */
	public void displaySettingsBySearchType(final String searchType){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(searchType.equals(MasterSearchFragment.SEARCH_ITEMS_TYPE.DOCTOR.toString())){
					lnrSpecialityContainer.setVisibility(View.VISIBLE);
				}else{
					lnrSpecialityContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	public SearchSettingsFragment(){
		// Keeps this fragment instance across configuration changes, so the location client and
		// the loaded lists in its fields survive activity recreation.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		mActivity = getActivity();
		res = context.getResources();
		//Create the LocationRequest object
		mLocationRequest = UserLocationUtil.getLocationRequest();
		specialityList = new ArrayList<DoctorSpecialization>();
		dbHandler = DatabaseHandler.getInstance(context);
		dbHandler.openDatabase();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		lnrVerified.setOnClickListener(this);
		lnrNonVerified.setOnClickListener(this);
		btnAutoDetect.setOnClickListener(this);
		autocomplete.setAdapter(new PlacesAutoCompleteAdapter(mActivity, R.layout.layout_autocomplete_item_location));

		autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				DeviceUtilities.closeSoftKeyBoard(lnrVerified, mActivity);
				LocationName objLocationName = (LocationName) adapterView.getItemAtPosition(position);
				autocomplete.setText(objLocationName.getName());
				autocomplete.setSelection(objLocationName.getName().length());
				autocomplete.clearFocus();
				// Passes the picked place's reference to UserLocationUtil's AsyncTaskUserLocation,
				// which runs off the UI thread.
				objUserLocationUtil.new AsyncTaskUserLocation(mActivity, objLocationName.getReference(), true).execute();
			}
		});

		autocomplete.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field clears the activity's stored location and shows a disabled search
				// icon. Any text shows a close icon whose click empties the field, which fires
				// this watcher again with length 0 and so resets the location too.
				if (autocomplete.getText().length() == 0) {
					//ReAssign null to selectedLocation for avoiding passing of previous locations.
					((MasterSearchActivity) mActivity).resetLocationFields();

					imgSearch.setImageResource(R.drawable.ic_search_doc_bookapt);
					imgSearch.setEnabled(false);
				} else {
					imgSearch.setImageResource(R.drawable.ic_close_round);
					imgSearch.setEnabled(true);
					imgSearch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							autocomplete.setText("");
						}
					});
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) { }
		});

		autocomplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the field has focus the auto-detect button gives way to imgSearch; when
				// focus leaves, the button returns.
				if (hasFocus) {

					toggleAutoDetectVisibility(true);
				} else {
					toggleAutoDetectVisibility(false);
				}
			}
		});


		// The list adapter must exist before the filter watcher below is added, because
		// filterSpecializationListAdapter calls methods on specializationadapter.
		setSpecializationListAdapter();

		setSpecializationDataSpinner();

		String selectedAddress = objUserLocationUtil.getSelectedAddress(preferenceManager);
		// Restores a saved address only when it has non-blank text; the setText call also fires
		// the text watcher above, so the close icon appears.
		if(selectedAddress != null && selectedAddress.trim().length() > 0){
			autocomplete.setText(selectedAddress);
		}

		edtSpecialization.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterSpecializationListAdapter(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) { }
		});

	}

	/**
	 * A true value hides the auto-detect button and shows imgSearch, and false does the reverse.
	 */
	public void toggleAutoDetectVisibility(boolean hide) {
		if (hide) {
			btnAutoDetect.setVisibility(View.GONE);
			imgSearch.setVisibility(View.VISIBLE);
		} else {
			btnAutoDetect.setVisibility(View.VISIBLE);
			imgSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the spinner labels with a "Specialization" placeholder at index 0, followed by each
	 * specialization name. It also replaces specialityList, so label i lines up with
	 * specialityList entry i - 1. The local list shadows the field of the same name and is
	 * separate from it.
	 */
	protected ArrayList<String> getSpecializationList(){
		ArrayList<String>  specializationNameList= new ArrayList<String>();
		specializationNameList.add("Specialization");

		specialityList = new DoctorSpecialization().getSpecializationList();
		Iterator<DoctorSpecialization> iterator = specialityList.iterator();
		while(iterator.hasNext()){
			DoctorSpecialization specialization = iterator.next();
			specializationNameList.add(specialization.getSpecialization());
		}

		return specializationNameList;
	}

	protected void setSpecializationDataSpinner() {

		ArrayList<String> specializationNameList = getSpecializationList();
		ArrayAdapter<String> specializationListAdapter = new ArrayAdapter<String>(mActivity, R.layout.custom_simple_spinner_item , specializationNameList);
		specializationListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnrSpecialization.setAdapter(specializationListAdapter);

		class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.d("TAG", "CLICK, onItemSelected for speciality");
				String specializationId = null;
				String specialization = "";
				// Position 0 is the placeholder, so it sends a null id and an empty name. Position
				// 3, for example, reads specialityList entry 2.
				if(position > 0 ){
					specializationId = specialityList.get(position - 1).getSpecializationId();
					specialization = specialityList.get(position - 1).getSpecialization();
				}
				((MasterSearchActivity)mActivity).setSpecializationDetails(specializationId, specialization);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}

		spnrSpecialization.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}

	protected void setSpecializationListAdapter() {

		// Loads the full list unfiltered; later filtering swaps the adapter's data rather than
		// building a new adapter.
		specializationNameList = new DoctorSpecialization().getSpecializationList();
		specializationadapter = new SpecializationGrideAdapter(mActivity, specializationNameList);
		lstSpecialization.setAdapter(specializationadapter);

	}

	protected void filterSpecializationListAdapter(String filterTxt) {

		// Replaces the field as well as the adapter data, so positions in onItemClick refer to the
		// filtered rows on screen.
		specializationNameList = new DoctorSpecialization().getSpecializationList(filterTxt);
		specializationadapter.setSpecializationList(specializationNameList);
		specializationadapter.notifyDataSetChanged();
	}

	public void startPeriodicUpdates() {
		// Requires mLocationClient to be created and connected; the flag is set so a later
		// onConnected repeats the request.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
		mUpdatesRequested = true;
	}

	private void stopPeriodicUpdates() {
		mLocationClient.removeLocationUpdates(this);
		mUpdatesRequested = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpLocationClientIfNeeded();
	}

	@Override
	public void onPause() {
		if (mLocationClient != null) {
			// Removes updates only while connected and requested, and leaves mUpdatesRequested
			// set. A fix still pending at pause is therefore asked for again when onResume
			// reconnects and onConnected runs.
			if (mLocationClient.isConnected() && mUpdatesRequested) {
				mLocationClient.removeLocationUpdates(this);
			}
			mLocationClient.disconnect();
		}
		super.onPause();
	}

	private void setUpLocationClientIfNeeded() {
		// The result code is used only in the error toast text.
		int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if(objUserLocationUtil.servicesConnected(mActivity)) {
			// The client is created once and reused; each resume calls connect on it again.
			if(mLocationClient == null) {
				mLocationClient = new LocationClient(context, this, this);
			}
			mLocationClient.connect();
		} else {
			Toast.makeText(context, "Google Play Service Error " + resp, Toast.LENGTH_LONG).show();
		}
	}

	public void setSelectedLocationText(final String location) {
		// Does nothing once the fragment is detached; otherwise it posts the text change to the UI
		// thread.
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					autocomplete.setText(location);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.lnrVerified:
			btnAutoDetect.setVisibility(View.VISIBLE);
			imgSearch.setVisibility(View.GONE);


			// Ticking one box clears the other, so setIsVerified gets true for verified only,
			// false for non-verified only, and null when neither box is ticked.
			chkVerified.toggle();
			
			if(chkVerified.isChecked()){
				((MasterSearchActivity) mActivity).setIsVerified(true);
				chkNonVerified.setChecked(!chkVerified.isChecked());
			}else{
				((MasterSearchActivity) mActivity).setIsVerified(null);
			}
			break;

		case R.id.lnrNonVerified:
			btnAutoDetect.setVisibility(View.VISIBLE);
			imgSearch.setVisibility(View.GONE);

			chkNonVerified.toggle();
			
			if(chkNonVerified.isChecked()){
				// Inside this branch chkNonVerified is checked, so this always unticks
				// chkVerified.
				chkVerified.setChecked(chkNonVerified.isChecked()?false:true);
				((MasterSearchActivity)mActivity).setIsVerified(false);
			}else{
				((MasterSearchActivity)mActivity).setIsVerified(null);
			}
			break;

		case R.id.btnAutoDetect:
			// With network location off, an alert points the user to the settings screen.
			// Otherwise the progress bar replaces the button until onLocationChanged delivers a
			// fix.
			if (!DeviceUtilities.isNetLocEnabled(getActivity())) {
				new ShowAlert().displayAlertForLabOrderCancel(getActivity(), getResources().getString(R.string.GoToSettingScreen));
			} else {
				pbFetchingLocation.setVisibility(View.VISIBLE);
				btnAutoDetect.setVisibility(View.GONE);
				startPeriodicUpdates();
			}
			break;

		case R.id.actvLocation:
			btnAutoDetect.setVisibility(View.GONE);
			imgSearch.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Only restarts updates that were requested before the connection was lost.
		if (mUpdatesRequested) {
			startPeriodicUpdates();
		}
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onLocationChanged(Location location) {
		// A null location falls back to the client's last known location; if that is also null,
		// the progress bar stays up and updates continue.
		if(location == null) {
			location = mLocationClient.getLastLocation();
		}
		if(location != null) {
			Log.i("Tag", "LOCATION, in onLocationChanged, latitude  = " + location.getLatitude());
			Log.i("Tag", "LOCATION, in onLocationChanged, longitude = " + location.getLongitude());
			pbFetchingLocation.setVisibility(View.GONE);
			// The button comes back only when imgSearch is not on screen, so the two never show at
			// once.
			if (imgSearch.getVisibility() != View.VISIBLE) {
				btnAutoDetect.setVisibility(View.VISIBLE);
			}

			// One fix is enough: updates stop, and the coordinates go to the activity as strings,
			// for example latitude 12.5 becomes "12.5", before AsyncTaskUserLocation is given the
			// Location.
			stopPeriodicUpdates();
			((MasterSearchActivity)mActivity).setLatitude(location.getLatitude()+"");
			((MasterSearchActivity)mActivity).setLongitude(location.getLongitude()+"");
			objUserLocationUtil.new AsyncTaskUserLocation(mActivity, location, true).execute();
		}
	}

	private void switchFragment(Fragment fragment) {
		// Does nothing when the fragment is detached or the host is not a MasterSearchActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MasterSearchActivity) {
			MasterSearchActivity fca = (MasterSearchActivity) getActivity();
			fca.switchContent(fragment, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		if(specializationadapter != null ){
			String specializationId = null;
			String specialization = null;

			// Specialization ids must be numeric strings for this parse. The adapter's
			// selectedSpecializationId uses 0 for no selection.
			int newSelectedSpecializationId = Integer.parseInt(specializationNameList.get(position).getSpecializationId());
			// Tapping the selected row again deselects it and sends null id and name. With 7
			// selected, tapping id "7" sets 0 and sends nulls, while tapping id "9" sets 9 and
			// sends "9" with its name.
			if(specializationadapter.selectedSpecializationId==newSelectedSpecializationId){
				specializationadapter.selectedSpecializationId = 0;
			
			} else{
				specializationadapter.selectedSpecializationId = newSelectedSpecializationId;
				specializationId = specializationNameList.get(position).getSpecializationId();
				specialization = specializationNameList.get(position).getSpecialization();
			}

			((MasterSearchActivity)mActivity).setSpecializationDetails(specializationId, specialization);

			specializationadapter.notifyDataSetChanged();

		}
	}

}
