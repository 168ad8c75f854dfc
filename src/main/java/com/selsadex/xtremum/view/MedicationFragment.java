/*
 * Shows a patient's medications as an expandable list with active and previous tabs, and lets the
 * user add a medication picked from an autocomplete search, edit its frequency, duration, remark,
 * dose and notes in place, swipe rows away with undo, and switch daily reminders on or off. The
 * host activity supplies the patient identity and the application context supplies the shared
 * medication list. setupUI, called from onActivityCreated, wires the views, adapters and swipe
 * list, and must finish before any tab is built. Each row is edited on a clone that reaches the
 * shared list only after the server answers an upload, and the tab is then rebuilt from that list.
 * Reminder times come from the frequency pattern and the remark, looked up in stored reminder
 * settings, and reach the alarm manager once the medication has a server id.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandCollapseListener;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.CustomAutoCompleteAdapter;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.controller.reminders.MyAlarmManager.REPEAT_INTERVAL;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.controller.reminders.Reminder.REMINDER_TYPE;
import com.selsadex.controller.reminders.ReminderTime;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientMedicationList.MedicationListState;
import com.selsadex.model.ReminderSettings;
import com.selsadex.model.ReminderSettings.REMINDER_SETTING_SLOT;
import com.selsadex.model.custom.views.CustomizableAutoCompleteTextView;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.model.custom.views.SwipeDismissList.OnDismissCallback;
import com.selsadex.model.custom.views.SwipeDismissList.UndoMode;
import com.selsadex.model.custom.views.SwipeDismissList.Undoable;
import com.selsadex.observer.MedicationListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MedicationReminderSettingsActivity;
import com.selsadex.xtremum.controller.MlovAdapter;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationFragment extends BaseFragment implements OnClickListener,MedicationListObserver,OnItemClickListener {

    private static final String MEDICATIONS_SCHEME = "details";
    private static final String MEDICATIONS_AUTHORITY = "medications";
    public static final Uri MEDICATIONS_URI = new Uri.Builder().scheme(MEDICATIONS_SCHEME).authority(MEDICATIONS_AUTHORITY).build();
    public static final String TAG = MedicationFragment.class.getSimpleName();
    /**
     * Holds the rows of one tab at a time. buildActiveMedicationView and
     * buildInActiveMedicationView clear it and refill it from patientMedications.
     */
    private PatientMedicationListItemAdapter mAdapter;
    private SharedPreferenceManager preferenceManager;
    private ProgressBar pbLoading;
    /**
     * The shared medication list from the application context. The tab builders read its active
     * and inactive sublists, and swipe removal, undo, upload and save replies all update it.
     */
    private PatientMedicationList patientMedications;
    private MyAlarmManager alarmManager;
    private  ImageView imgTabSelect1,imgTabSelect2;
    private AlphaInAnimationAdapter alphaInAnimationAdapter;

    /**
     * Reminders built by createAndSetReminder wait here until setAlarmForNewlyAddedReminder
     * schedules each one and empties the list.
     */
    private ArrayList<Reminder> reminderList;
    public enum DoseTiming
    {
        MORNING,
        AFTERNOON,
        EVENING,
        NIGHT,
        MID_MORNING,
        MID_AFTERNOON
    }

    private Activity mActivity;
    private Context mAppContext;
    private Button btnActive;
    private Button btnPrevious;
    /**
     * The tab on screen. It decides which tab is rebuilt after a save or a load, and whether a
     * saved medication gets the ACT or the IA status.
     */
    private CurrentView currentlyDisplayedMedication;
    private DatabaseHandler dbHandler;
    private long patientId;
    /**
     * -1 means no persisted row is in edit mode. Any other value is the position of the row whose
     * title hides its summary while save and cancel show.
     */
    private int positionToBeEdit = -1;
    private String patientName;
    private long patientPersonId;
    private Handler handler;
    private String token;

    private CallServer callServer;
    private LinearLayout lnrNoData;
    private ProgressBar pbMedicationSearching;
    private ListView lstPatientMedication;
    /**
     * Refilled on every search result, so its indexes line up with the positions of the
     * autocomplete dropdown.
     */
    private ArrayList<PatientMedication> searchedMedicationList;

    public static final int REQUEST_SEARCH_MEDICATION = 11;
    public static final int REQUEST_UPDATE_MEDICATION = 12;
    public static final int REQUEST_SHARE_MEDICATION = 13;

    /**
     * Each lookup list is given a placeholder entry at index 0 with id -1 and a label as its
     * value, so spinner position 0 means nothing chosen.
     */
    private ArrayList<Mlov> frequencyList;
    private ArrayList<Mlov> durationList;
    private ArrayList<Mlov> remarksList;
    private ArrayList<Mlov> doseQuantityList;
    
    private MlovAdapter frequencyAdapter;
    private MlovAdapter durationAdapter;
    private MlovAdapter remarksAdapter;
    private MlovAdapter doseQuantityAdapter;

    private Typeface segoeRegularFont;

    /**
     * Read from the reminder toggle drawable in onActivityCreated. getContentView gives every
     * reminder toggle this width and height.
     */
    Drawable toggleDrawable;
	int toggleHeight;
	int toggleWidth;
	
	private CustomizableTextView txtTitle;
	private ImageButton imgAddMedicine,imgLeftIcon;
	private ImageButton imgCloseSearch;
	private ImageButton imgDownBack;
	
	private CustomizableAutoCompleteTextView actxtSearchMedication;
	private RelativeLayout rltLabelContainer;
	private RelativeLayout rltSearchContainer;
	
	private ImageView imgNoData;
	private TextView txtNoData;
	private LinearLayout lnrHeader;
	
    public MedicationFragment(){
		// Retaining the instance keeps these fields when the activity is re-created, while
		// onCreateView still finds fresh views.
		this.setRetainInstance(true);
	}
	
	/**
	 * Returns a bare fragment. All setup waits for onAttach and onActivityCreated.
	 */
	public static MedicationFragment newInstance(Context mAppContext){
		MedicationFragment f = new MedicationFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout from XML
        View fragmentView = inflater.inflate(R.layout.patient_medication, container, false);
        
        lnrNoData = (LinearLayout) fragmentView.findViewById(R.id.medicationNoData);
        imgNoData = (ImageView) fragmentView.findViewById(R.id.imgNoData);
        imgNoData.setBackgroundResource(R.drawable.ic_medication_na);
        txtNoData = (TextView) fragmentView.findViewById(R.id.txtNoData);
        txtNoData.setText(getString(R.string.no_medication_added));
        lstPatientMedication = (ListView)fragmentView.findViewById(R.id.lstPatientMedication);
        
        btnActive = (Button) fragmentView.findViewById(R.id.btnActive);
        btnPrevious  = (Button) fragmentView.findViewById(R.id.btnPrevious);
        
        btnActive.setTypeface(this.segoeRegularFont);
        btnPrevious.setTypeface(this.segoeRegularFont);
        pbLoading = (ProgressBar) fragmentView.findViewById(R.id.pbLoading);
        
        txtTitle =  (CustomizableTextView) fragmentView.findViewById(R.id.txtHeaderLabel);
        imgAddMedicine =  (ImageButton) fragmentView.findViewById(R.id.imgRightIcon);
        imgAddMedicine.setVisibility(View.VISIBLE);
        imgLeftIcon = (ImageButton) fragmentView.findViewById(R.id.imgLeftIcon);
        imgLeftIcon.setFocusable(false);
        imgCloseSearch = (ImageButton) fragmentView.findViewById(R.id.imgRightClose);
        imgDownBack = (ImageButton)fragmentView.findViewById(R.id.imgDownBack);
        rltLabelContainer = (RelativeLayout) fragmentView.findViewById(R.id.rltLabelContainer);
        rltSearchContainer = (RelativeLayout) fragmentView.findViewById(R.id.rltSearchContainer);
        actxtSearchMedication = (CustomizableAutoCompleteTextView) fragmentView.findViewById(R.id.actxtSearchBar);
		actxtSearchMedication.setHint(mAppContext.getResources().getString(R.string.search_medication));

		imgTabSelect1 = (ImageView)fragmentView.findViewById(R.id.imgTabSelect1);
		imgTabSelect2 = (ImageView)fragmentView.findViewById(R.id.imgTabSelect2);
		pbMedicationSearching = (ProgressBar) fragmentView.findViewById(R.id.pbMedicationSearching);
		
		lnrHeader = (LinearLayout) fragmentView.findViewById(R.id.lnrHeader);
		
        return fragmentView;
    }

	@Override
	public void onResume() {
        super.onResume();
	}
		
	
	/**
	 * Hides the soft keyboard for the window that holds editView. The search pick handler calls it
	 * before the chosen medication is added.
	 */
	private void hideKeyboard(View editView) {
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
       imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}


	/**
	 * Runs once per onActivityCreated. It opens the database, loads the four lookup lists and
	 * their adapters, wires search, header and tabs, builds the row adapter and swipe list, and
	 * finally shows the active tab. mSwipeList and alphaInAnimationAdapter must exist before
	 * buildActiveMedicationView runs, because it uses both.
	 */
	private void setupUI()
    {
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		
		callServer = CallServer.getCallServerInstance(mAppContext);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);
		token = preferenceManager.getStringValue("TOKEN");
		// Remarks come from the database, limited to the four listed codes. The other three lists
		// come from Mlov by list name.
		remarksList = dbHandler.getMlovListByCodes("MedRemark", new String[] { "14", "8", "9", "1" },mAppContext);
		remarksList.add(0, new Mlov(-1, mActivity.getResources().getString(R.string.remarks)));

		durationList = new Mlov().getMlovList("MedDuration");
		durationList.add(0, new Mlov(-1, mActivity.getResources().getString(R.string.duration)));

		frequencyList = new Mlov().getMlovList("MedFrequency");
		frequencyList.add(0, new Mlov(-1, mActivity.getResources().getString(R.string.frequency)));

		doseQuantityList = new Mlov().getMlovList("MedDose");
		doseQuantityList.add(0, new Mlov(-1, mActivity.getResources().getString(R.string.dose_quantity)));

		remarksAdapter = new MlovAdapter(mActivity,R.layout.layout_content_row, remarksList);
		durationAdapter = new MlovAdapter(mActivity, R.layout.layout_content_row,durationList);
		frequencyAdapter = new MlovAdapter(mActivity, R.layout.layout_content_row, frequencyList);
		doseQuantityAdapter = new MlovAdapter(mActivity, R.layout.layout_content_row, doseQuantityList);
		
		segoeRegularFont = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/segoeui.ttf");
		Typeface segoeSemiliteFont = Typeface.createFromAsset(this.mAppContext.getAssets(), "fonts/segoeuisl.ttf");
		Typeface segoeSemiboldFont = Typeface.createFromAsset(this.mAppContext.getAssets(), "fonts/seguisb.ttf");

		// Each search runs the searchMedicationList action with the stored token and shows
		// pbMedicationSearching while it waits.
		final CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(mActivity, token,R.layout.labtest_autocomplete_list_item, "searchMedicationList",pbMedicationSearching);
		
		adapter.setOnDataSearchedListener(new CustomAutoCompleteAdapter.OnDataSearchedListener() {
			@Override
			public void onDataSearched(String action, ArrayList<? extends Object> mData) {
				// Clearing before adding keeps the list a mirror of the latest result only, so
				// position N here matches dropdown row N.
				searchedMedicationList.clear();
				searchedMedicationList.addAll(((ArrayList<PatientMedication>) mData));
			}
		});
		actxtSearchMedication.setAdapter(adapter);
		
		actxtSearchMedication.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				
				hideKeyboard(actxtSearchMedication);
				// The dropdown shows the text No result found when there are no matches. Picking
				// that row adds nothing but still clears the box below.
				if (!adapter.getItem(position).equals("No result found")) {
					PatientMedication patientMedication = searchedMedicationList.get(position);
					// An id of 0 marks the row as new. getContentView opens it in add mode, saving
					// sends it as an add, and collapsing it removes it.
					patientMedication.setPatientMedicationId(0L);
					
					if (mAdapter.getCount() == 0) 
					{
						lstPatientMedication.setVisibility(View.VISIBLE);
						lnrNoData.setVisibility(View.GONE);
					}
					// Swiping stays off while the unsaved row sits at the top. The save reply, an
					// undo or a tab rebuild turns it back on.
					mSwipeList.setSwipeDisabled(true);
					mAdapter.add(0, patientMedication);
					// Clicking the close button runs the same fade from the search bar back to the
					// title as tapping it.
					imgCloseSearch.performClick();
					actxtSearchMedication.clearFocus();
					lstPatientMedication.setAdapter(mAdapter);
				}
				actxtSearchMedication.setText("");
			}
		});
		
		txtTitle.setText(mAppContext.getString(R.string.medications));
		imgAddMedicine.setOnClickListener(MedicationFragment.this);
		imgCloseSearch.setOnClickListener(MedicationFragment.this);
		
		// Inside the card view the header shows a down-back button and loses its background.
		// Otherwise the left icon shows and a tap on the header goes back as well.
		if(((MyFamilyMemberMasterActivity)mActivity).isCardFragmentOpened)
		{
			imgDownBack.setVisibility(View.VISIBLE);
			imgLeftIcon.setVisibility(View.GONE);
			lnrHeader.setBackgroundResource(0);
		}
		else
		{
			imgDownBack.setVisibility(View.GONE);
			imgLeftIcon.setVisibility(View.VISIBLE);
			lnrHeader.setOnClickListener(MedicationFragment.this);
		}
		imgDownBack.setOnClickListener(MedicationFragment.this);
		
		btnActive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				buildActiveMedicationView();
			}
		});
		
		btnPrevious.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				buildInActiveMedicationView();
			}
		});
		// The patient's name, id and person id are read once here. Reminders, deletes and uploads
		// all use them.
		patientName = ((MyFamilyMemberMasterActivity)getActivity()).getPatientName();
		patientId = ((MyFamilyMemberMasterActivity)getActivity()).getPatientId();
		patientPersonId = ((MyFamilyMemberMasterActivity)getActivity()).getPersonId();
		
		mAdapter = new PatientMedicationListItemAdapter(mAppContext);
		// Row taps toggle rows only while this flag is true. getContentView clears it while an
		// unsaved row is open.
		mAdapter.setHandleViewClick(true);
		// Caps the number of expanded rows at one.
		mAdapter.setLimit(1);
		mAdapter.setExpandCollapseListener(new ExpandCollapseListener() {
			
			@Override
			public void onItemExpanded(int position) {
				
				// An expanded row turns white. Shared records also raise a toast, because their
				// edit button is hidden.
				View mainView = mAdapter.findViewForPosition(position);
				mainView.setBackgroundColor(getResources().getColor(R.color.pc_white));
				
				PatientMedication medication = mAdapter.getItem(position);
				if(medication.isFromSharing())
					Toast.makeText(mAppContext,mAppContext.getString(R.string.shared_record_is_not_edited), Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onItemCollapsed(int position) {
				
				PatientMedication medication = mAdapter.getItem(position);
				// means it is new , created by user
				if(medication.getPatientMedicationId() == null || medication.getPatientMedicationId() == 0)
				{
					// Collapsing an unsaved row drops it from the adapter. This is how cancel,
					// which collapses a new row, discards it.
					mAdapter.remove(position);
				}
				else
				{
					View mainView = mAdapter.findViewForPosition(position);
					// Null is checked because the row may have no view on screen. When it has one,
					// the grey background and read-only layout come back.
					if(mainView != null)
					{
						mainView.setBackgroundColor(getResources().getColor(R.color.pc_white_f8f8f8));
						mainView.findViewById(R.id.lnrContentLayout).setVisibility(View.VISIBLE);
						mainView.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
					}
				}
				
			}
		});
		
		
		
		// The list is subscribed to only while it is still loading. updateChangeInMedicationList
		// then rebuilds the tab once the data arrives.
		patientMedications = ((CoreSystemContext)mAppContext).getPatientMedications(mAppContext, patientId);
		adapter.setSearchHandler(patientMedications);
		if(patientMedications.getState() == MedicationListState.DATA_LOADING)
			patientMedications.subscribe(MedicationFragment.this);
		
		// Must run before buildActiveMedicationView at the end of this method, which turns swiping
		// on through mSwipeList.
		setSwipeToDeleteListener();	
		
		lstPatientMedication.setOnItemClickListener(this);
		// The alpha adapter wraps mAdapter with no start delay. Each tab build resets it.
		alphaInAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);
		alphaInAnimationAdapter.setInitialDelayMillis(0);
		alphaInAnimationAdapter.setAbsListView(lstPatientMedication);
		lstPatientMedication.setAdapter(mAdapter);
		
		currentlyDisplayedMedication = CurrentView.ACTIVE;
		buildActiveMedicationView();
    }
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mAppContext = activity.getApplicationContext();
		patientName = ((MyFamilyMemberMasterActivity)getActivity()).getPatientName();
		reminderList = new ArrayList<Reminder>();
		SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		boolean isSettingCompleted = preferenceManager.getBooleanValue("MEDICATION_REMINDER_SETTING",false);
		// The first time through, the reminder settings screen opens after 1200 ms. The flag is
		// stored straight away, so the screen is offered only once even if the delayed start never
		// runs (onDetach drops it).
		if(!isSettingCompleted)
		{
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent i = new Intent(mActivity,MedicationReminderSettingsActivity.class);
					i.putExtra("patientName", patientName);
					startActivity(i);
				}
			}, 1200);
			preferenceManager.setBooleanValue("MEDICATION_REMINDER_SETTING", true);
			preferenceManager.commitChanges();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		dismissDialog();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A screen left before the delayed start runs opens nothing from a detached fragment.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Shared between the swipe callback and its Undoable. undo and discard read this field rather
	 * than a local copy, so they act on the medication stored by the latest swipe.
	 */
	private PatientMedication medicationToDelete;
	
	private void setSwipeToDeleteListener()
	{
		// SINGLE_UNDO with the deleted label handles one dismissed row at a time. The callback
		// decides whether a row may go and what undo and discard do.
		mSwipeList = new SwipeDismissList(lstPatientMedication, new OnDismissCallback() {
			
			@Override
			public Undoable onDismiss(AbsListView listView, final int position) {
				// Stays null for shared records, which are only answered with a toast and keep
				// their row.
				Undoable undoable = null;
				medicationToDelete = mAdapter.getItem(position);
					
				if(medicationToDelete.isFromSharing())
				{
					DeviceUtilities.showToastWithMessage(mAppContext,getActivity().getString(R.string.prescribed_by_delete_message));
				}
				else
				{
					// The row leaves the adapter and the in-memory list at once, while the local
					// database row and the server delete wait for discard. If the tab empties, the
					// no-data view shows.
					mAdapter.remove(position);
					if(mAdapter.getCount() == 0)
					{
						lnrNoData.setVisibility(View.VISIBLE);
						lstPatientMedication.setVisibility(View.GONE);
					}
					patientMedications.removeMedication(medicationToDelete);
					
					lstPatientMedication.setAdapter(mAdapter);
					
					undoable = new Undoable() {
						
						@Override
						public String getTitle() {
							return String.valueOf(medicationToDelete.getBrandName())+mAppContext.getString(R.string._deleted);
						}
						
						@Override
						public void undo() {
							
							// Puts the row back at its old position. Only rows with a server id go
							// back into the shared list, because unsaved rows were never in it.
							mAdapter.add(position, medicationToDelete);
							if(medicationToDelete.getPatientMedicationId() != null && medicationToDelete.getPatientMedicationId() != 0)
								patientMedications.addMedication(medicationToDelete);
							if(mAdapter.getCount() > 0)
							{
								lnrNoData.setVisibility(View.GONE);
								lstPatientMedication.setVisibility(View.VISIBLE);
							}
							// Swiping is turned back on here, since it may have been off while an
							// unsaved row was showing.
							mSwipeList.setSwipeDisabled(false);
							lstPatientMedication.setAdapter(mAdapter);
						}
						
						@Override
						public void discard() {
							
							// The delete is made final only for persisted medications. It removes
							// them from the local database for this patient and, through
							// patientMedications, for this person id.
							if(medicationToDelete.getPatientMedicationId() != null && medicationToDelete.getPatientMedicationId() != 0){
								ArrayList<PatientMedication> medicationList = new ArrayList<PatientMedication>();
								medicationList.add(medicationToDelete);
								
								dbHandler.deleteMedications(medicationList, patientId);
								patientMedications.delete(medicationToDelete, patientPersonId);
								Log.w("DISCARD","item " + medicationToDelete.getBrandName() + " now finally discarded");
							}
						}
					};
				}
				
				return undoable;
			}
		}, UndoMode.SINGLE_UNDO,mAppContext.getResources().getString(R.string.deleted));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();
		searchedMedicationList = new ArrayList<PatientMedication>();
		
		toggleDrawable =  mAppContext.getResources().getDrawable(R.drawable.bg_toggle_remind_me_on);
		toggleHeight = toggleDrawable.getIntrinsicHeight();
		toggleWidth = toggleDrawable.getIntrinsicWidth();
		setupUI();
	}

    public void showDeleteDialog(final PatientMedication medicationToDelete) 
	{
		XtrDialogFragment dialogFragment = new XtrDialogFragment();
		dialogFragment.setTitle(medicationToDelete.getBrandName());
		dialogFragment.setMessage(getActivity().getString(R.string.do_you_want_to_delete_) +medicationToDelete.getBrandName());
		dialogFragment.setPositiveButtonLabel(getActivity().getString(R.string.delete));
		dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) 
			{
				Toast.makeText(mAppContext, mAppContext.getString(R.string.medication_)+medicationToDelete.getBrandName()+mAppContext.getString(R.string._deleted), Toast.LENGTH_LONG).show();
				dialog.dismiss();

			}
		});

		dialogFragment.setNegativeButtonLabel(getActivity().getString(R.string.cancel));
		dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();

			}
		});

		dialogFragment.show(((MyFamilyMemberMasterActivity) mActivity).getSupportFragmentManager(), "medDelete");
	}
	
    private void buildActiveMedicationView()
    {
    	btnActive.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
		btnPrevious.setTextColor(getResources().getColor(R.color.default_btn_text_color));
    	
		// Any pending undo is settled before the adapter is cleared, so it never points into rows
		// that are gone.
		dismissDialog();
		mSwipeList.setSwipeDisabled(false);
    	mAdapter.clear();
    	currentlyDisplayedMedication = CurrentView.ACTIVE;
    	imgTabSelect1.setVisibility(View.VISIBLE);
		imgTabSelect2.setVisibility(View.INVISIBLE);
		
    	ArrayList<PatientMedication> activePatientMedication = new ArrayList<PatientMedication>(patientMedications.getActivePatientMedicationList());
    	
    	if(activePatientMedication.size() > 0)
    	{
    		// Collections.reverse works on a copy, and the rows are shown in reverse of the order
    		// getActivePatientMedicationList gives.
    		Collections.reverse(activePatientMedication);
    		lstPatientMedication.setVisibility(View.VISIBLE);
        	lnrNoData.setVisibility(View.GONE);
    	}
    	else
    	{
    		// With no rows the list becomes INVISIBLE rather than GONE, so it keeps its place in
    		// the layout behind the no-data view.
    		lstPatientMedication.setVisibility(View.INVISIBLE);
        	lnrNoData.setVisibility(View.VISIBLE);
    	}
    	
    	mAdapter.setHandleViewClick(true);
    	// Resetting the alpha adapter lets the new rows animate in again. assignItemsList then
    	// replaces the rows and notifyDataSetChanged redraws them.
    	alphaInAnimationAdapter.reset();
    	mAdapter.assignItemsList(activePatientMedication,true);
    	mAdapter.notifyDataSetChanged();
    }
    
    private void dismissDialog()
    {
    	if(mSwipeList != null)
    		mSwipeList.discardUndo();
    }
    
    
    
    private void buildInActiveMedicationView()
    {
    	btnActive.setTextColor(getResources().getColor(R.color.default_btn_text_color));
    	btnPrevious.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
    	
		dismissDialog();
		
		mSwipeList.setSwipeDisabled(false);
    	mAdapter.clear();
    	currentlyDisplayedMedication = CurrentView.PREVIOUS;
    	
    	imgTabSelect1.setVisibility(View.INVISIBLE);
		imgTabSelect2.setVisibility(View.VISIBLE);
		
    	ArrayList<PatientMedication> inactivePatientMedication = new ArrayList<PatientMedication>(patientMedications.getInActivePatientMedicationList());
    	
    	if(inactivePatientMedication.size() > 0)
    	{
    		// Same reversal of a copy as for the active tab.
    		Collections.reverse(inactivePatientMedication);
    		lstPatientMedication.setVisibility(View.VISIBLE);
        	lnrNoData.setVisibility(View.GONE);
    	}
    	else
    	{
    		lstPatientMedication.setVisibility(View.INVISIBLE);
        	lnrNoData.setVisibility(View.VISIBLE);
    	}
    	mAdapter.setHandleViewClick(true);
    	alphaInAnimationAdapter.reset();
    	mAdapter.assignItemsList(inactivePatientMedication,true);
    	mAdapter.notifyDataSetChanged();
    }

    /**
     * Shown when a remark or frequency changes on a medication whose reminders are on. OK turns
     * the toggle off, which lets the toggle listener remove the reminders, and then applies the
     * new value. Cancel puts the spinner back on prevMlovId.
     */
    private void showReminderRemoveDialog(final ToggleButton tb,final Spinner spnrItem,final long prevMlovId,final long newMlovId,final String changedFrom) 
	{
		XtrDialogFragment dialogFragment = new XtrDialogFragment();
		dialogFragment.setTitle(getActivity().getString(R.string.alert));
		dialogFragment.setMessage(getActivity().getString(R.string.changing_)+changedFrom +getActivity().getString(R.string._will_remove_your_existing_reminders));
		dialogFragment.setPositiveButtonLabel(getActivity().getString(R.string.ok));
		dialogFragment.setIconResourceId(R.drawable.app_icon);
		dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) 
			{
				tb.setChecked(false);
				setSpinnerSelection(spnrItem, newMlovId);
				// The spinner already shows the new value, so no selection callback follows: the
				// listener runs here, with reminders now off, and stores it.
				spnrItem.getOnItemSelectedListener().onItemSelected(spnrItem, spnrItem.getSelectedView(), spnrItem.getSelectedItemPosition(), spnrItem.getSelectedItemId());
				
			}
		});

		dialogFragment.setNegativeButtonLabel(getActivity().getString(R.string.cancel));
		dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) 
			{
				dialog.dismiss();
				// Moving back to the previous id fires the spinner listener, but that id equals
				// the clone's stored id, so the listener's change branch is skipped.
				setSpinnerSelection(spnrItem,prevMlovId);
				

			}
		});

		dialogFragment.show(getChildFragmentManager(), "confirm");
	}
    private void setSpinnerSelection(Spinner spnrItem, long mlovId)
	{
		MlovAdapter adapter = (MlovAdapter) spnrItem.getAdapter();
		if(adapter != null)
		{
			int position = adapter.getPositionByMlovId(mlovId);
			spnrItem.setSelection(position,true);
		}
	}
    
    /**
     * Takes the text between the last "(" and the next ")" and splits it on "-". For example,
     * "Twice (1-0-1)" gives {"1","0","1"}. Null input, or text with no brackets (substring then
     * throws and is caught), gives an empty array.
     */
    private String[] parseFrequency(String frequency) {

		String[] strArray = new String[] {};
		if (frequency != null)
		{
			try {
				strArray = frequency.substring(frequency.lastIndexOf("(") + 1,frequency.indexOf(")")).split("-");
			} 
			catch (IndexOutOfBoundsException e) {
			} 
			catch (Exception e) {
			}
		}
		return strArray;
	}
    
    
    
    
    /**
     * Builds one daily reminder for each slot whose frequency digit is "1", at the time the stored
     * settings give for that slot and remark, and then schedules them. Patterns with fewer than
     * two parts add nothing.
     */
    private void addReminder(PatientMedication medication)
	{
		String remark = medication.getRemark();
		String frequency = medication.getFrequency();
		
		HashMap<String, ReminderSettings> reminderSettings = new ReminderSettings().getReminderSettingList();
		String[] splittedFrequency = parseFrequency(frequency);
		
		
		if(splittedFrequency.length > 1)
		{
			// An empty stomach remark adds at most one morning reminder, at the empty stomach
			// time, when the first digit is "1". Unlike the loop below, this digit is not trimmed.
			if(remark.equalsIgnoreCase("empty stomach"))
			{
				ReminderSettings morningSettings = reminderSettings.get(REMINDER_SETTING_SLOT.MORNING.toString());
				if(splittedFrequency[0].equals("1")){
					createAndSetReminder(morningSettings.getEmptyStomach());
				}
			}else
			{
				// Position i maps to a slot. For example, "1-0-1" gives morning and night
				// reminders, and "1-1-1-1" gives morning, afternoon, evening and night.
				for(int i = 0;i<splittedFrequency.length;i++)
				{
					String frequencyBit = splittedFrequency[i].trim();
					switch (i)
					{
						case 0:
							ReminderSettings mornSetting = reminderSettings.get(REMINDER_SETTING_SLOT.MORNING.toString());
							if(frequencyBit.equals("1"))
							{
								createAndSetReminder(getTimeByRemark(mornSetting,remark));
							}
							break;
						case 1:
							ReminderSettings afternoonSetting = reminderSettings.get(REMINDER_SETTING_SLOT.AFTERNOON.toString());
							if(frequencyBit.equals("1"))
							{
								createAndSetReminder(getTimeByRemark(afternoonSetting,remark));
							}
							break;
						case 2:
							ReminderSettings eveningSetting = reminderSettings.get(REMINDER_SETTING_SLOT.EVENING.toString());
							ReminderSettings nightSetting = reminderSettings.get(REMINDER_SETTING_SLOT.NIGHT.toString());
							if(frequencyBit.equals("1"))
							{
								// The third digit means evening only in a four-part pattern. In a
								// three-part pattern it is the last dose and uses the night slot.
								if( splittedFrequency.length > 3)
									createAndSetReminder(getTimeByRemark(eveningSetting,remark));
								else
									createAndSetReminder(getTimeByRemark(nightSetting,remark));
							}
							break;
						case 3:
							ReminderSettings nightSettings = reminderSettings.get(REMINDER_SETTING_SLOT.NIGHT.toString());
							if(frequencyBit.equals("1"))
							{
								createAndSetReminder(getTimeByRemark(nightSettings,remark));
							}
							break;
					}
				}
			}
			// Runs only after at least two parts were parsed. It stamps the collected reminders
			// with this medication's id, so the id must already be set.
			setAlarmForNewlyAddedReminder(medication);
		}
	}
    
    private String getTimeByRemark(ReminderSettings settings,String remark)
	{
		String time = "";
		if(remark.equalsIgnoreCase("before meal"))
			time = settings.getBeforeMeal();
		else if(remark.equalsIgnoreCase("after meals"))
			time = settings.getAfterMeal();
		return time;
	}
    
    private void createAndSetReminder(String time)
	{
		SimpleDateFormat oldFormater = new SimpleDateFormat("hh:mm a");
		Calendar calCheck = Calendar.getInstance();
		try 
		{
			// If the text does not parse, the trace is printed and calCheck keeps the current
			// time.
			Date dateObj = oldFormater.parse(time);
			calCheck.setTime(dateObj);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		Calendar calReminderTime = Calendar.getInstance();
		Calendar calCurrent = Calendar.getInstance();
		
		calReminderTime.set(Calendar.HOUR, calCheck.get(Calendar.HOUR));
		calReminderTime.set(Calendar.HOUR_OF_DAY, calCheck.get(Calendar.HOUR_OF_DAY));
		calReminderTime.set(Calendar.MINUTE, calCheck.get(Calendar.MINUTE));
		calReminderTime.set(Calendar.AM_PM, calCheck.get(Calendar.AM_PM));
		
		if(calCurrent.getTimeInMillis() >= calReminderTime.getTimeInMillis())
			calReminderTime.add(Calendar.DATE, 1);
		calReminderTime.set(Calendar.SECOND, 0);
		
		Reminder reminder = new Reminder();
		reminder.setPatientId(patientId);
		reminder.setPersonId(patientPersonId);
		reminder.setPatientName(patientName);
		reminder.setRepeatInterval(REPEAT_INTERVAL.DAILY);
		reminder.setReminderType(REMINDER_TYPE.MEDICATION_REMINDER);
		reminder.setSelectedTime(calReminderTime);
		reminder.setMessage("");
		ArrayList<ReminderTime> reminderTimeList = new ArrayList<ReminderTime>();
		// The application context hands out the request id that the alarm is stored under.
		int alarmRequestId = ((CoreSystemContext)mAppContext).getNextAlarmRequestId();
		
		ReminderTime reminderTime = new ReminderTime();
		reminderTime.setAlarmRequestId(alarmRequestId);
		reminderTime.setReminderTime(calReminderTime.getTimeInMillis());
		reminderTimeList.add(reminderTime);
		reminder.setReminderTime(reminderTimeList);
		
		reminderList.add(reminder);
	}
    
    private void setAlarmForNewlyAddedReminder(PatientMedication medication)
	{
		for (int index = 0; index < reminderList.size(); index++)
		{
			Reminder reminder = reminderList.get(index);
			reminder.setDataAccessId(medication.getPatientMedicationId());
			alarmManager.setAlarmForReminder(reminder,Constants.ACTION_ADD);
		}
		reminderList.clear();
	}
    
    
    private void removeReminder(PatientMedication medication)
	{
    	ArrayList<Reminder> oldReminderList = dbHandler.getReminderList(patientPersonId,REMINDER_TYPE.MEDICATION_REMINDER,medication.getPatientMedicationId(),Constants.ACTION_UPDATE);
    	for (int i = 0; i < oldReminderList.size(); i++) 
    	{
			Reminder reminder = oldReminderList.get(i);
			alarmManager.cancelReminder(reminder);
		}
	}
    
    private Long getFieldValue(Long field)
	{
		if(field == null || field == 0l)
			return null;
		else
			return field;
	}

	private enum CurrentView
    {
    	ACTIVE,
    	PREVIOUS
    }
	
	private interface TaskCompleteListener
	{
		void onTaskComplete(String action);
	}
	
	private SwipeDismissList mSwipeList;
	
	public class AddOrUpdateMedication extends AsyncTask<String, Void, String>
	{
		private ProgressBar pDialog;
		private String result;
		private PatientMedication medicationToAdd;
		private boolean isActive;
		private String action;
		private TaskCompleteListener listener;
		private String toastMessage;
		
		
		public AddOrUpdateMedication(ProgressBar pBar,PatientMedication medication,boolean isActive,String action,TaskCompleteListener listener) 
		{
			this.pDialog = pBar;
			this.medicationToAdd = medication;
			this.isActive = isActive;
			this.action = action;
			this.listener = listener;
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pDialog != null)
				pDialog.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		protected String doInBackground(String... params) 
		{
			// Without a network nothing is sent, and the result is "No Network" with a matching
			// toast.
			if(DeviceUtilities.isNetworkAvailable(mAppContext))
			{
				try 
				{
					JSONObject mainObject = new JSONObject();
					JSONArray patMedicArray = new JSONArray();
					JSONObject medicationObject = new JSONObject();
					
					medicationObject.put("drugId", medicationToAdd.getDrugId());
					medicationObject.put("notes", medicationToAdd.getNote());
					
					// Lookup ids are sent only when they are set. A dose id of 0, which the dose
					// spinner stores for its placeholder, is left out like a null one.
					if(medicationToAdd.getFrequencyId() != null)
						medicationObject.put("frequencyId", medicationToAdd.getFrequencyId());
					if(medicationToAdd.getDurationId() != null)
						medicationObject.put("durationId", medicationToAdd.getDurationId());
					if(medicationToAdd.getRemarkId() != null)
						medicationObject.put("remarkId", medicationToAdd.getRemarkId());
					if(medicationToAdd.getDoseId() != null && medicationToAdd.getDoseId() != 0)
						medicationObject.put("doseId", medicationToAdd.getDoseId());
					
					medicationObject.put("isSubstitute", medicationToAdd.isSubstitute());
					medicationObject.put("frequency", medicationToAdd.getFrequency());
			    	medicationObject.put("duration", medicationToAdd.getDuration());
			    	medicationObject.put("remark", medicationToAdd.getRemark());
			    	medicationObject.put("dose", medicationToAdd.getDose());
			    	
			    	long statusId;
			    	// The status id is looked up by code, ACT or IA, and written both to the
			    	// request and to the medication itself.
			    	if(isActive)
			    	{
			    		statusId = Long.parseLong(dbHandler.getMlovIdByMlovCode("ACT"));
			    		medicationObject.put("isActive", "true");
			    		medicationToAdd.setStatus("Active");
			    	}
			    	else
			    	{
			    		statusId = Long.parseLong(dbHandler.getMlovIdByMlovCode("IA"));
			    		medicationObject.put("isActive", "false");
			    		medicationToAdd.setStatus("Inactive");
			    	}
			    	
			    	medicationObject.put("statusId", statusId);
			    	medicationToAdd.setStatusId(statusId);
			    	if(action.equals(Constants.ACTION_UPDATE))
			    	{
			    		medicationObject.put("patientMedicationId", medicationToAdd.getPatientMedicationId());
			    	}
					patMedicArray.put(medicationObject);
					
					mainObject.put("patientMedications", patMedicArray);
					mainObject.put("patientId", patientId);
					
					Calendar cal = Calendar.getInstance();
					// The start date is the current time in the "dd MMM, yyyy hh:mm:ss a" pattern
					// with the English locale, so month names do not depend on the device
					// language.
					SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
					mainObject.put("startDate", sdf.format(cal.getTime()).toString());
					
					String token = preferenceManager.getStringValue("TOKEN");
					// A blocking call, which is why it runs in doInBackground.
					String response = callServer.addOrUpdateMedication(mAppContext, mainObject,token);
					
					try 
					{
						JSONObject jsonObject = new JSONObject(response);
						
						String msgToClient = jsonObject.getString("msgToClient");
						Log.d("TAG", "msgToClient = "+msgToClient);
	
						// Success is recognised by msgToClient equal to the app's added string.
						// Any other message gives "Error", and a JSON failure leaves result null.
						if (msgToClient.equals(mAppContext.getResources().getString(R.string.added)))
						{
							JSONObject replyObject = new JSONObject(jsonObject.getString("reply"));
							patMedicArray = replyObject.getJSONArray("patientMedications");
							for(int i =0;i<patMedicArray.length();i++)
							{
								JSONObject object1 = patMedicArray.getJSONObject(i);
								medicationToAdd.setPatientMedicationId(object1.getLong("patientMedicationId"));
								medicationToAdd.setDosage(object1.getString("dosage"));
								medicationToAdd.setDosageId(object1.getLong("dosageId"));
							}
							// The shared list takes the medication with its new ids here.
							// onPostExecute adds it again on success.
							patientMedications.addorUpdateMedication(medicationToAdd,action);
							toastMessage = mAppContext.getString(R.string.medication_added_successfully);
							if(action.equals(Constants.ACTION_UPDATE))
							{
								toastMessage = mAppContext.getString(R.string.medication_updated_successfully);
							}
							result = "Success";
						}
						else
						{
							result = "Error";
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
			
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				
				toastMessage = mAppContext.getResources().getString(R.string.no_network_available);
				result ="No Network";
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. The progress bar is hidden in every case. On success the
			// medication is added, re-parsed from its own Gson JSON wrapped in a one-element
			// array, and the listener is told the action.
			super.onPostExecute(result);
			
			if(pDialog != null)
				pDialog.setVisibility(View.GONE);
			
			if(result != null && result.equals("Success"))
			{	
				patientMedications.addMedication(medicationToAdd);
				Gson gson = new Gson();
			    String response = gson.toJson(medicationToAdd);
				response = "[" + response + "]";

				String[] replyResponse = new String[] {response};
				medicationToAdd.parseJSONForAdd(replyResponse);	
				listener.onTaskComplete(action);
			}
			Toast.makeText(mAppContext, toastMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	private class PatientMedicationListItemAdapter extends ExpandableListItemAdapter<PatientMedication>
	{
		private final Context mContext;
		private LayoutInflater inflater;
		
		
		private PatientMedicationListItemAdapter(Context context) {
			super(context, R.layout.patient_medication_row, R.id.rltRowtitle, R.id.rltRowcontent,new ArrayList<PatientMedication>());
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Width 0 with weight 1 makes every frequency cell take an equal share of the row,
			// with 5 converted units of margin on each side.
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			int convertPxToDp = DeviceUtilities.convertPxToDp(context, 5);
			params.rightMargin = convertPxToDp;
			params.leftMargin = convertPxToDp;
			// The divider between frequency cells is 1 converted unit wide and as tall as the row.
			horLineParams = new LinearLayout.LayoutParams(DeviceUtilities.convertPxToDp(context, 1),LinearLayout.LayoutParams.MATCH_PARENT);
			
			
			
		}
		private LinearLayout.LayoutParams params;
		private LinearLayout.LayoutParams horLineParams;
		
		@Override
		public View getTitleView(final int position, View convertView,ViewGroup parent) {
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.patient_medication_row_title, null);
			}
			
			PatientMedication medication = getItem(position);
			String completeDrugName = medication.getBrandName();
			// A null strength value leaves the strength empty, whatever the unit. For example, 500
			// and "mg" give "Name(500mg)".
			String strength = medication.getStrengthValue()==null?"":medication.getStrengthValue() + (medication.getStrengthUnit()!=null?medication.getStrengthUnit():"");
			// A strength that reads as the text "null" is left off the name.
			if(strength!=null && strength.length()>0)
			{
				if(!strength.equalsIgnoreCase("null"))
					completeDrugName+= "(" + strength + ")";
				else
					completeDrugName+="";
			}
			CustomizableTextView txtMedicationName = (CustomizableTextView) convertView.findViewById(R.id.txtMedicationName);
			CustomizableTextView txtSharedBy =  (CustomizableTextView) convertView.findViewById(R.id.txtPrescribedBy);
			ImageView imgLock = (ImageView) convertView.findViewById(R.id.imgLock);
			txtMedicationName.setText(completeDrugName);

			CustomizableTextView txtForm = (CustomizableTextView) convertView.findViewById(R.id.txtMedicationForm);
			TextView txtRemarks = (TextView) convertView.findViewById(R.id.txtTopRemarks);
			
			if (medication.getForm() != null && medication.getForm().trim().length() > 0) {
				txtForm.setText("- " + medication.getForm());
				txtForm.setVisibility(View.VISIBLE);
			} else {
				txtForm.setVisibility(View.INVISIBLE);
			}
			
			
			if (medication.isFromSharing()) {
				imgLock.setVisibility(View.VISIBLE);
				txtSharedBy.setVisibility(View.VISIBLE);
				txtSharedBy.setText(getString(R.string.prescribed_by)+" "+medication.getSharedBy());
			}
			else
			{
				imgLock.setVisibility(View.GONE);
				txtSharedBy.setVisibility(View.GONE);
			}
			
			
			// For example, remark "After meals" and duration "5 days" give "After meals 5 days". A
			// lone duration is trimmed of the leading space.
			String duration = "";

			if (medication.getRemark() != null && !medication.getRemark().equals("")) {
				duration += medication.getRemark();
			}

			if (medication.getDuration() != null && !medication.getDuration().equals("")) {
				duration += " " + medication.getDuration();
			}
			if (duration != null && duration.trim().length() > 0 && position != positionToBeEdit) {
				txtRemarks.setVisibility(View.VISIBLE);
				txtRemarks.setText(duration.trim());
			} else {
				txtRemarks.setVisibility(View.GONE);
			}
			
			
			LinearLayout lnrDoseQuantity = (LinearLayout) convertView.findViewById(R.id.lnrDoseQuantity);
			
			String frequency = medication.getFrequency();
			// For example, "Twice (1-0-1)" gives three cells, 1, 0 and 1, with two dividers
			// between them. Old cells are removed first because title views are reused.
			String[] freqArray = parseFrequency(frequency);
			
			lnrDoseQuantity.removeAllViews();
			if(freqArray.length > 0  && position != positionToBeEdit)
			{
					lnrDoseQuantity.setVisibility(View.VISIBLE);
					
					for(int i = 0;i<freqArray.length;i++)
					{
						TextView txtFrequency = new TextView(mContext);
						txtFrequency.setTextColor(getResources().getColor(R.color.medication_frequency_text));
						txtFrequency.setLayoutParams(params);
						txtFrequency.setText(freqArray[i].trim());
						txtFrequency.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						lnrDoseQuantity.addView(txtFrequency);
						
						if(i < freqArray.length-1)
						{
							View view = new View(mContext);
							view.setBackgroundColor(getResources().getColor(R.color.medication_frequency_text));
							view.setLayoutParams(horLineParams);
							lnrDoseQuantity.addView(view);
						}
					}
			}
			else
			{
				lnrDoseQuantity.setVisibility(View.GONE);
			}
			
			// Unsaved rows and expanded rows get a white background.
			if(medication.getPatientMedicationId() == null || medication.getPatientMedicationId() == 0 || mAdapter.isExpanded(position))
				convertView.setBackgroundColor(getResources().getColor(R.color.White));
			
			return convertView;
		}

		private void setSpinnerSelectionById(Spinner spinner,MlovAdapter adapter,Long id)
		{
			if(id != null)
			{
				int position = adapter.getPositionByMlovId(id);
				if(position != -1)
					spinner.setSelection(position, true);
			}
		}
		
		private void  toggleViewVisibilityByFrequency(ToggleButton tbReminder,TextView txtChangeReminders,TextView txtToggleHint,String frequency,String remark)
		{
			if(frequency==null ||  	frequency.trim().length()<=0 ||
					frequency.contains("As needed") || frequency.equalsIgnoreCase(mContext.getString(R.string.frequency)) ||
					remark==null || remark.length()<=0 || remark.equalsIgnoreCase(mContext.getString(R.string.remarks)) || remark.equalsIgnoreCase("As needed"))
			{
				txtChangeReminders.setVisibility(View.GONE);
				tbReminder.setVisibility(View.GONE);
				txtToggleHint.setVisibility(View.GONE);
			}
			else
			{
				txtChangeReminders.setVisibility(View.GONE);
				tbReminder.setVisibility(View.VISIBLE);
				txtToggleHint.setVisibility(View.VISIBLE);
			}
		}
				
		
		@Override
		public View getContentView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.patient_medication_row_content, null);
			}
			final View convertViewForClicks = convertView;
			final PatientMedication actualMedication = getItem(position);
			
			Spinner spnrRemarks = (Spinner) convertViewForClicks.findViewById(R.id.spnrRemarks);
			Spinner spnrDuration = (Spinner) convertViewForClicks.findViewById(R.id.spnrDuration);
			Spinner spnrDoseQuantity = (Spinner) convertViewForClicks.findViewById(R.id.spnrDoseQuantity);
			Spinner spnrFrequency = (Spinner) convertViewForClicks.findViewById(R.id.spnrFrequency);
			
			EditText edtNotes = (EditText) convertViewForClicks.findViewById(R.id.edtNotes);
			
			TextView txtChangeReminders = (TextView) convertViewForClicks.findViewById(R.id.txtChangeReminders);
			TextView txtToggleHint = (TextView) convertViewForClicks.findViewById(R.id.txtToggleHint);
			ToggleButton tbReminder = (ToggleButton) convertViewForClicks.findViewById(R.id.tbReminders);
			
			final TextView btnEdit = (TextView) convertView.findViewById(R.id.btnEdit);
			
			// The edit button shows only for non-shared rows, and only when no row is in edit
			// mode.
			if(actualMedication.isFromSharing())
				btnEdit.setVisibility(View.GONE);
			else if(positionToBeEdit < 0)
				btnEdit.setVisibility(View.VISIBLE);
			
			try 
			{
				// The clone carries all edits. actualMedication is changed directly only for the
				// reminder flags, so the collapsed row stays in step with the toggle.
				final PatientMedication clonedMedication = (PatientMedication) actualMedication.clone();
				
				ViewGroup.LayoutParams params = tbReminder.getLayoutParams();
				params.width = toggleWidth;
				params.height = toggleHeight;
				tbReminder.setLayoutParams(params);
						
				spnrRemarks.setAdapter(remarksAdapter);
				spnrDuration.setAdapter(durationAdapter);
				spnrFrequency.setAdapter(frequencyAdapter);
				spnrDoseQuantity.setAdapter(doseQuantityAdapter);
				
				
				if(clonedMedication.getPatientMedicationId() != null && clonedMedication.getPatientMedicationId() != 0)
				{
					setSpinnerSelectionById(spnrRemarks, remarksAdapter, clonedMedication.getRemarkId());
					setSpinnerSelectionById(spnrDuration, durationAdapter, clonedMedication.getDurationId());
					setSpinnerSelectionById(spnrFrequency, frequencyAdapter, clonedMedication.getFrequencyId());
					setSpinnerSelectionById(spnrDoseQuantity, doseQuantityAdapter, clonedMedication.getDoseId());
					edtNotes.setText(clonedMedication.getNote());
					toggleViewVisibilityByFrequency(tbReminder, txtChangeReminders, txtToggleHint,clonedMedication.getFrequency(),clonedMedication.getRemark() );
				}
				else
				{
					// An unsaved row turns off row taps, so the user cannot collapse it by
					// tapping, and expands itself if it is not open yet.
					mAdapter.setHandleViewClick(false);
					if(!mAdapter.isExpanded(position))
						mAdapter.toggle(position);
					
					convertView.findViewById(R.id.rltAddLayout).setVisibility(View.VISIBLE);
					btnEdit.setVisibility(View.GONE);
					convertView.findViewById(R.id.lnrContentLayout).setVisibility(View.GONE);
					edtNotes.setText("");
				}
				
				spnrRemarks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) 
					{
						Mlov mlov = remarksAdapter.getItem(pos);
						// Acts only when the chosen id differs from the stored one. When reminders
						// are on, the dialog asks first, and its OK path calls this listener again
						// with reminders off.
						if(clonedMedication.getRemarkId() == null || clonedMedication.getRemarkId() != mlov.getMlov_id())
						{
							if(clonedMedication.isReminderEnabled())
								showReminderRemoveDialog(tbReminder, spnrRemarks, clonedMedication.getRemarkId(), mlov.getMlov_id(), "remark");
							else
							{
								// Position 0 is the placeholder. It stores id 0 but leaves the
								// remark text as it was.
								if(pos != 0)
								{
									clonedMedication.setRemarkId((long)mlov.getMlov_id());
									clonedMedication.setRemark(mlov.getValue());
								}
								else
								{
									clonedMedication.setRemarkId((long)0);
								}
							}
							toggleViewVisibilityByFrequency(tbReminder, txtChangeReminders, txtToggleHint,clonedMedication.getFrequency(),mlov.getValue());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				spnrDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						Mlov mlov = durationAdapter.getItem(pos);
						// The duration needs no confirmation because reminders do not depend on
						// it. Position 0 stores id 0 and keeps the old text.
						if(pos != 0)
						{
							clonedMedication.setDurationId((long)mlov.getMlov_id());
							clonedMedication.setDuration(mlov.getValue());
						}
						else
						{
							clonedMedication.setDurationId((long)0);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				spnrFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						
						Mlov mlov = frequencyAdapter.getItem(pos);
						
						if(clonedMedication.getFrequencyId() == null || clonedMedication.getFrequencyId() != mlov.getMlov_id())
						{
							if(clonedMedication.isReminderEnabled())
								showReminderRemoveDialog(tbReminder, spnrFrequency, clonedMedication.getFrequencyId(), mlov.getMlov_id(), "frequency");
							else
							{
								if(pos != 0)
								{
									clonedMedication.setFrequencyId((long)mlov.getMlov_id());
									clonedMedication.setFrequency(mlov.getValue());
								}
								else
								{
									// Unlike the remark, the placeholder also stores its label as
									// the frequency text. That label hides the reminder toggle in
									// toggleViewVisibilityByFrequency.
									clonedMedication.setFrequencyId((long)0);
									clonedMedication.setFrequency(mlov.getValue());
								}
							}
							toggleViewVisibilityByFrequency(tbReminder, txtChangeReminders, txtToggleHint,mlov.getValue(),clonedMedication.getRemark());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				spnrDoseQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						Mlov mlov = doseQuantityAdapter.getItem(pos);
						// Dose id 0 from the placeholder is left out of uploads by
						// AddOrUpdateMedication.
						if(pos != 0)
						{
							clonedMedication.setDoseId((long)mlov.getMlov_id());
							clonedMedication.setDose(mlov.getValue());
						}
						else
						{
							clonedMedication.setDoseId((long)0);
							clonedMedication.setDose(mlov.getValue());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				
				TextView txtNotes = (TextView) convertView.findViewById(R.id.txtNotes);
				if (clonedMedication.getNote() != null && !clonedMedication.getNote().trim().equals(""))
				{
					txtNotes.setText(clonedMedication.getNote());
					txtNotes.setVisibility(View.VISIBLE);
				}
				else
					txtNotes.setVisibility(View.INVISIBLE);
				
				
				// Switches this row to the edit layout and records its position.
				// notifyDataSetChanged then redraws every row, so the title hides its summary and
				// save and cancel appear.
				btnEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						convertViewForClicks.findViewById(R.id.lnrContentLayout).setVisibility(View.INVISIBLE);
						btnEdit.setVisibility(View.GONE);
						convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.VISIBLE);
						positionToBeEdit = position;
						mAdapter.notifyDataSetChanged();
					}
				});
				
				
				final ImageButton imgSave = (ImageButton) convertView.findViewById(R.id.imgSave);
				// Stores the notes, sets the status from the current tab, and uploads the clone as
				// an add when it has no id or as an update when it has one. A spinner replaces the
				// save button until the reply arrives.
				imgSave.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						imgSave.setVisibility(View.GONE);
						((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.VISIBLE);
						clonedMedication.setNote(edtNotes.getText().toString());
						
						boolean active;
						if(currentlyDisplayedMedication == CurrentView.ACTIVE)
							active = true;
						else
							active = false;
						
						String statusCode ;
						if(active)
							statusCode = "ACT";
						else
							statusCode = "IA";
						
						Mlov mlov = new Mlov();
						// The status code is always ACT or IA. The first matching lookup row
						// supplies the id and value.
						String queryForMlov = "SELECT mlov_id,code,value from Mlov where code = '"+statusCode +"'";
						Mlov mlovStatus = mlov.getAllMlovList(queryForMlov,true).get(0);
						clonedMedication.setStatusId((long)mlovStatus.getMlov_id());
						clonedMedication.setStatus(mlovStatus.getValue());

						final String s;
						if(clonedMedication.getPatientMedicationId() == null  || clonedMedication.getPatientMedicationId() == 0)
							s = Constants.ACTION_ADD;
						else
							s = Constants.ACTION_UPDATE;
						
						ArrayList<PatientMedication> tempMedicationList = new ArrayList<PatientMedication>();
						tempMedicationList.add(clonedMedication);
						
						final String action = s;
						patientMedications.uploadMedication(tempMedicationList,s,new XtrAPIResponseListener() {
							
							@Override
							public void onResponse(String response, String methodName) {
								
								try
								{
									// This test runs before the reply ids are copied in, so the
									// edit position is reset only for a new medication.
									if(clonedMedication == null || (clonedMedication.getPatientMedicationId() == null || clonedMedication.getPatientMedicationId() == 0))
									{
										positionToBeEdit = -1;
									}
									
									imgSave.setVisibility(View.VISIBLE);
									mSwipeList.setSwipeDisabled(false);
									((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.GONE);
									String toastMessage;
									JSONObject jsonObject = new JSONObject(response);
									
									// The reply's patientMedications array supplies the id, dosage
									// and dosage id, and the patient id is set as well. With
									// several entries the last one wins.
									JSONArray patMedicArray = jsonObject.getJSONArray("patientMedications");
									{
										for(int i =0;i<patMedicArray.length();i++)
										{
											JSONObject object = patMedicArray.getJSONObject(i);
											clonedMedication.setPatientMedicationId(object.getLong("patientMedicationId"));
											clonedMedication.setDosage(object.getString("dosage"));
											clonedMedication.setDosageId(object.getLong("dosageId"));
											clonedMedication.setPatientId(patientId);
										}
										
										patientMedications.addorUpdateMedication(clonedMedication,action);
										((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.GONE);
										imgSave.setVisibility(View.VISIBLE);
										convertViewForClicks.findViewById(R.id.lnrContentLayout).setVisibility(View.VISIBLE);
										convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
										
										// The title's remark text is updated at once, before the
										// rebuild below.
										View titleView = mAdapter.getTitleView(position);
										if (clonedMedication.getRemark() != null && !clonedMedication.getRemark().equals("")) {
											((TextView)titleView.findViewById(R.id.txtTopRemarks)).setText(clonedMedication.getRemark());
											titleView.findViewById(R.id.txtTopRemarks).setVisibility(View.VISIBLE);
										}
										// For an add, the temporary row leaves the adapter and row
										// taps return. Reminders are scheduled now because the
										// medication has just got its server id.
										if(action.equals(Constants.ACTION_ADD))
										{	
											mAdapter.remove(clonedMedication);
											mAdapter.setHandleViewClick(true);
											if(clonedMedication.isReminderEnabled())
											{
												addReminder(clonedMedication);
											}
										}
										// Rebuilding the tab from the shared list shows the saved
										// medication, and toggling then collapses the open row.
										if(currentlyDisplayedMedication == CurrentView.ACTIVE)
									    	buildActiveMedicationView();
									    else
									    	buildInActiveMedicationView();
										mAdapter.toggle(position);
										
										toastMessage = mContext.getString(R.string.medication_added_successfully);
										if(action.equals(Constants.ACTION_UPDATE))
										{
											toastMessage = mContext.getString(R.string.medication_updated_successfully);
										}
										Toast.makeText(mAppContext, toastMessage, Toast.LENGTH_SHORT).show();
									}
								}
								catch (JSONException e) 
								{
									e.printStackTrace();
								}
							}
							
							@Override
							public void onError(VolleyError err) {
								imgSave.setVisibility(View.VISIBLE);
								((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.GONE);
								Toast.makeText(mAppContext, XtrErrorHelper.getMessage(err, mAppContext), Toast.LENGTH_SHORT).show();
							}
						});
					
					}
				});
				
				// Registered before the checked state is set below. It acts only when the new
				// state differs from the shown state (reminders enabled and displayable), so
				// setting the matching state changes nothing.
				tbReminder.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
					{
						if((clonedMedication.isReminderEnabled() && clonedMedication.isCanDisplayReminder()) != isChecked)
						{
							Log.i("TAG","REMINDER, changed the state = "+isChecked);
							// Alarms are added or cancelled only for persisted medications. An
							// unsaved row keeps the flag, and its reminders are scheduled after
							// the save.
							if(clonedMedication.getPatientMedicationId() != null && clonedMedication.getPatientMedicationId() != 0)
							{
								if(isChecked)
									addReminder(clonedMedication);
								else
									removeReminder(clonedMedication);
							}
							// Only switching on sets the display flag. Switching off clears the
							// enabled flag on both the clone and the list item, and a persisted
							// row also stores both flags in the PatientMedication table.
							if(isChecked){
								clonedMedication.setCanDisplayReminder(isChecked);
								actualMedication.setCanDisplayReminder(isChecked);
							}
							clonedMedication.setReminderEnabled(isChecked);
							actualMedication.setReminderEnabled(isChecked);
							if(clonedMedication.getPatientMedicationId() != null && clonedMedication.getPatientMedicationId() != 0)
								dbHandler.enableDisableReminder("PatientMedication", "patientMedicationId",clonedMedication.getPatientMedicationId(), isChecked,clonedMedication.isCanDisplayReminder());
						}
					}
				});
				
				
				
				String remark = clonedMedication.getRemark();
				String frequency = clonedMedication.getFrequency();
				
				// The toggle's visibility follows the current frequency and remark before its
				// state is set.
				toggleViewVisibilityByFrequency(tbReminder, txtChangeReminders, txtToggleHint,frequency,remark );
				
				((ToggleButton)convertView.findViewById(R.id.tbReminders)).setChecked(clonedMedication.isReminderEnabled() && clonedMedication.isCanDisplayReminder());
				
				// A new row is collapsed, which removes it through onItemCollapsed, and row taps
				// return. A persisted row goes back to its read-only layout and restores the title
				// remark.
				final ImageButton imgCancel = (ImageButton) convertView.findViewById(R.id.imgCancel);
				imgCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						positionToBeEdit = -1;
						
						if(clonedMedication.getPatientMedicationId() == null || clonedMedication.getPatientMedicationId() == 0)
						{
							mAdapter.toggle(position);
							mAdapter.setHandleViewClick(true);
						}
						else
						{
							convertViewForClicks.findViewById(R.id.lnrContentLayout).setVisibility(View.VISIBLE);
							convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
							if (clonedMedication.getRemark() != null && !clonedMedication.getRemark().equals("")) {
								View titleView = mAdapter.getTitleView(position);
								titleView.findViewById(R.id.txtTopRemarks).setVisibility(View.VISIBLE);
								
							}
							convertViewForClicks.requestLayout();
							
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				
				// Shows the notes field and opens the keyboard on it.
				convertView.findViewById(R.id.txtAddNotes).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						edtNotes.setVisibility(View.VISIBLE);
						convertViewForClicks.requestLayout();
						DeviceUtilities.openSoftKeyBoard(edtNotes, mActivity);
					}
				});
				
				
				// Save and cancel show on unsaved rows, and on every row while any row is in edit
				// mode.
				if(clonedMedication.getPatientMedicationId() == null || clonedMedication.getPatientMedicationId() == 0 || positionToBeEdit > -1)
				{
					
					imgCancel.setVisibility(View.VISIBLE);
					imgSave.setVisibility(View.VISIBLE);
				}
				else
				{
					imgCancel.setVisibility(View.GONE);
					imgSave.setVisibility(View.GONE);
				}
				
			}
			catch(CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
			return convertView;
		}

	}

	public void applyAlphaAnimation(View view,float fromAlpha,float toAlpha,AnimationListener listener)
	{
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setDuration(300);
		if(listener != null)
		{
			alpha.setAnimationListener(listener);
		}
		view.startAnimation(alpha);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		
		if(id == R.id.imgRightIcon)
		{
			applyAlphaAnimation(rltLabelContainer ,1,0,new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						applyAlphaAnimation(rltSearchContainer ,0,1,null);
						rltSearchContainer.setVisibility(View.VISIBLE);
						// The search box is emptied before the keyboard opens, so no old query
						// remains.
						actxtSearchMedication.setText("");
						DeviceUtilities.openSoftKeyBoard(actxtSearchMedication, mActivity);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						rltLabelContainer.setVisibility(View.INVISIBLE);
					}
				});
		}
		else if(id == R.id.imgRightClose)
		{
			applyAlphaAnimation(rltSearchContainer ,1,0,new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					applyAlphaAnimation(rltLabelContainer ,0,1,null);
					rltLabelContainer.setVisibility(View.VISIBLE);
					DeviceUtilities.closeSoftKeyBoard(actxtSearchMedication, mActivity);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					rltSearchContainer.setVisibility(View.INVISIBLE);
				}
			});
		}
		else if(id == R.id.imgDownBack || id == R.id.lnrHeader)
		{	
			((MyFamilyMemberMasterActivity)mActivity).handleBack();
		}
	}
	
	@Override
	public void updateChangeInMedicationList(final ArrayList<PatientMedication> newLoadedMedicationList,int changeFlag) 
	{
		{
			patientMedications.setState(MedicationListState.IDEAL);
			if(pbLoading != null && getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						pbLoading.setVisibility(View.GONE);
						if(newLoadedMedicationList.size()>0)
						{
							if(currentlyDisplayedMedication == CurrentView.ACTIVE)
								buildActiveMedicationView();
							else
								buildInActiveMedicationView();
						}
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) 
	{
		if(mAdapter.isHandleViewClick())
		{
			positionToBeEdit = -1;
			mAdapter.toggle(pos);
		}
	}
}
