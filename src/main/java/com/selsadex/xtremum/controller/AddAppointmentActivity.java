/*
 * Runs the screen where a user books an appointment for a family member with a doctor. It collects
 * the person, doctor, location, date and time slot, sends the request, then opens a confirmation
 * screen. onCreate reads the launch extras and builds a three-page slot pager, one
 * TimeSlotFragment per day period. Each page receives the doctor user id, the picked date and
 * whether the doctor has locations. The person spinner is filled at once, or later through the
 * family list observer callback. Changing the date, location or doctor rebuilds the slot pages,
 * and the save button fills the shared PatientAppointment and sends it through
 * patientAppointmentList.
 */
package com.selsadex.xtremum.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Location;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.custom.views.CustomScrollView;
import com.selsadex.model.custom.views.XtrDateTimePicker;
import com.selsadex.model.custom.views.XtrSlidingTabStrip;
import com.selsadex.observer.FamilyListObserver;
import com.selsadex.view.Member;
import com.selsadex.xtremum.MasterSearchActivity;
import com.selsadex.xtremum.MasterSearchFragment;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.view.ThanksActivity;
import com.selsadex.xtremum.view.TimeSlotFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * Add a appointment activity.
 */
@SuppressLint("SimpleDateFormat")
public class AddAppointmentActivity extends BaseActivity implements FamilyListObserver{
	
	private String TAG = AddAppointmentActivity.class.getSimpleName();
	private Spinner spinnerPerson, spinnerLocation;
	private Button saveButton;
	private EditText reason;
	private TextView txtScreenTitle;
	private RelativeLayout rltName, rltAdd,rltAvailableSlots;
	/**
	 * Set only from the long array returned with Constants.REQUEST_CODE.
	 */
	private long[] addedReminderIds;
	private DatabaseHandler dbHandler;
	protected ProgressBar pbLoading;
	private Context myAppContext;
	private CallServer callServer;
	private PopupWindow pw;
	private MyAlarmManager alarmManager;
	private ArrayAdapter<String> adapter;
	private long appointmentId, patientAppointmentId;
	/**
	 * The one appointment being built on this screen. Save fills it, and the success callback
	 * gives it the server id and a converted date.
	 */
	private PatientAppointment patientAppointment;
	/**
	 * Stored appointments of the chosen person, fetched from CoreSystemContext by person id. Save
	 * sends through it, and the success path adds the new appointment to it.
	 */
	private PatientAppointmentList patientAppointmentList;
	/**
	 * Ids are kept as the strings found in intent extras. doctorId, personId and locationId are
	 * turned into longs with Long.parseLong only at save time.
	 */
	private String doctorId, personId, personName,specializationId,locationId;
	protected String doctorUserId, doctorPersonId;
	private ArrayList<String> doctorNames;
	private Button btnPreviouslySelectedDate, btnPreviouslySelectedTime;
	private TextView txtNoDoctor;
	private Typeface OpenSans_Regular_Font;
	private ArrayList<String> availableSlotList;
	private Calendar calender;
	private Calendar _calendar;
	private String action;
	private Doctor doctor;
	Timer timer;
	/**
	 * Decides whether a slot is required, whether a location and doctor id are attached, and
	 * whether the slot section is shown. It comes from the launch extras or the doctor search
	 * result.
	 */
	private boolean isFromSelsadex;
	private ArrayList<String> familyNameListFromProfile;
	private ArrayList<Member> memberListToDisplay;
	private Handler mHandler;
	private LayoutInflater mInflater;
	private boolean isTimeSlotLoading;
	protected MyPagerAdapter myPagerAdapter;
	private final String[] weekdays = { " ", "S", "M", "T", "W", "T", "F", "S"};
	private FamilyMemberList familList;
	private int pageNo = 1;
	private boolean isFirstTimeLoading = true;
	private LinearLayout lnrSlots, lnrDoctor, lnrAppointment;
	private XtrDateTimePicker dpAppointmentDate;
	private XtrSlidingTabStrip tabs;
	private ImageView imgBack;
	protected ViewPager pager;
	private float screenHeight, screenWidth;
	private CustomScrollView scrollView, scrollScreen;
	private Button btnSearchDoctor;
	private TextView txtActionBarTitle;
	protected ArrayList<Location> locationList = new ArrayList<Location>();
	private boolean allDoctorsDataLoaded = false,setDoctorNameFromList = true;
	/**
	 * selectedSlot holds the "hh:mm:00 AM" or "hh:mm:00 PM" text from updateSelectedSlot. Save
	 * clears it once it has been appended to the date.
	 */
	private String doctorName = "", doctorNumber = "", selectedSlot,specialization = "",chiefComplaint = "";
	private static final int DAY_OFFSET = 1;
	private String previousDayPeriod = "" ,prevSelectedDate="",from = "", doctorNameForCareTeam = "";
	private boolean intialize;
	public Button previousSelectedButton;
	/**
	 * The tab view currently marked selected. The page listener unselects it before moving to the
	 * new tab, and refreshSlotList points it back at tab 0.
	 */
	private View previousSelectedTab;
	
	/**
	 * The order here matters: the font and myPagerAdapter must exist before setupUI, which applies
	 * the font and attaches the adapter. setupUI must run before the extras are read, because that
	 * code writes to btnSearchDoctor and rltAvailableSlots and initLocationList uses the pager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TAG", "APPOINTMENT, onCreate, child");
		DeviceUtilities.hideStatusBar(this); 
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		setContentView(R.layout.addschedule);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		myAppContext = getApplicationContext();

		mInflater = getLayoutInflater();
		callServer = CallServer.getCallServerInstance(myAppContext);
		alarmManager = MyAlarmManager.getMyAlarmManagerInstance(myAppContext);
		calender = Calendar.getInstance();

		
		dbHandler = DatabaseHandler.getInstance(myAppContext);
		// The database is opened before initLocationList reads the doctor's locations from it.
		dbHandler.openDatabase();
		familyNameListFromProfile = new ArrayList<String>();
		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		// Converts pixels to density-independent units. For example, 1080 px wide at density 3.0
		// gives 360.
		this.screenHeight = outMetrics.heightPixels / density;
		this.screenWidth = outMetrics.widthPixels / density;

		mHandler = new Handler();
		availableSlotList = new ArrayList<String>();
        //Load the font 
        OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

		patientAppointment = new PatientAppointment();
		setupUI();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			if (bundle.containsKey("from")){
				from = bundle.getString("from");
			}
			
			// The appointment list is looked up with the raw extra, and personId is then stored
			// trimmed so it can be matched against member ids in the person spinner.
			if (bundle != null && bundle.containsKey("personId")) {
				personId = bundle.getString("personId");			
				patientAppointmentList = ((CoreSystemContext) myAppContext).getPatientAppointmentFromStorage(Long.parseLong(personId));
				personId = bundle.getString("personId").trim();

			}

			if (getIntent().getExtras() != null) {
				if (bundle.getString("doctorId") != null) {
					doctorId = bundle.getString("doctorId");
				}
			}
	
			intialize = false;
			// Overwrites doctorId whether or not the extra exists. A missing extra leaves it null,
			// and save then asks the user to pick a doctor.
			doctorId = bundle.getString("doctorId");
			doctorUserId = bundle.getString("userId");
			specializationId = bundle.getString("specializationID");
			specialization = bundle.getString("specialization");
			if (bundle.containsKey("isFromSelsadex") ) {
				isFromSelsadex = bundle.getBoolean("isFromSelsadex");
			}
			if (bundle.containsKey("doctorPersonId") ) {
				doctorPersonId = bundle.getString("doctorPersonId");
			}
			if (bundle.containsKey("cellphone") ) {
				doctorNumber = bundle.getString("cellphone");
			}

			// Button text depends on the source screen: MasterSearchDetails and MyFamilyActivity
			// use fName plus specialization, and DoctorProfile also inserts lName. Any other
			// source leaves doctorName as the empty string.
			if (from != null && from.equals("MasterSearchDetails"))  {
				doctorName = bundle.getString("fName")+" "+ specialization;
				doctorNameForCareTeam = bundle.getString("fName");
			}else if (from != null && from.equals("DoctorProfile")){
				doctorName = bundle.getString("fName") +" "+ bundle.getString("lName") +" "+ specialization;
				doctorNameForCareTeam = bundle.getString("fName")+ " "+bundle.getString("lName");
			}else if (from != null &&  from.equals("MyFamilyActivity"))  {
				doctorName = bundle.getString("fName")+" "+ specialization;
			}
			btnSearchDoctor.setText(doctorName);

			handleUIForNonSelsadexDoctor();
			initLocationList();
		}

		// Runs even without extras, so the pages are built for the picker's date with whatever
		// doctorUserId holds.
		refreshSlotList();

		patientAppointment.setIsDeleted(false);
		patientAppointment.setIsCancelled(false);
		patientAppointment.setAccountName(null);

		familList = ((CoreSystemContext) myAppContext)
				.getFamilyMemberList(this.myAppContext);
		// While the family list is still loading, the progress bar stays up and this activity
		// subscribes; updateFamilyListLoaded then fills the spinner. Otherwise the spinner is
		// filled right away.
		if (familList.getState() == FamilyMemberList.FamilyListState.DATA_LOADING) {
			pbLoading.setVisibility(View.VISIBLE);
			familList.subscribe(this);
		} else {
			refereshFamilyListSpinner();
		}
	}
	
	
	/**
	 * Stores the slot that the next save appends to the "yyyy-MM-dd" date.
	 */
	public void updateSelectedSlot(String time){
	
	// Only the first five characters are kept, so the slot text must begin with a zero-padded
	// "hh:mm". Any text without "am" in either case is treated as PM; for example, "09:30 AM" becomes
	// "09:30:00 AM" and "02:15 PM" becomes "02:15:00 PM".
	if (time.toLowerCase().contains("am")){
		selectedSlot = time.substring(0, 5) +":00" +" "+ "AM";

	}else {
		selectedSlot = time.substring(0, 5) +":00" +" "+ "PM";

	}
	
	}
	
	/**
	 * Leaves the screen the same way as the back key, with the slide-out animation.
	 */
	public void BackPress(View v) {

		finishActivity();
	}

	/**
	 * Resets the time slot pager and selects its first tab.
	 */
	public void refreshSlotList(){
		// Setting the adapter again makes the pager drop its pages and call getItem anew, so each
		// fragment receives the current date, doctor and location state.
		pager.setAdapter(myPagerAdapter);
		myPagerAdapter.notifyDataSetChanged();
		tabs.setViewPager(pager);
		tabs.notifyDataSetChanged();
		pager.setCurrentItem(0);	
		// The strip's first child holds one view per tab. The first tab is marked selected to
		// match page 0.
		previousSelectedTab = ((LinearLayout) tabs.getChildAt(0)).getChildAt(0);
		previousSelectedTab.setSelected(true);
	}
	/**
	 * Initialize UI elements.
	 */
	@SuppressLint("NewApi")
	private void setupUI() {
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		txtScreenTitle =   (TextView) findViewById(R.id.txtHeaderTitle);
		txtScreenTitle.setTextAppearance(myAppContext, R.style.TextView_Title_Header);
		txtScreenTitle.setText(getString(R.string.book_an_appointment));
		tabs = (XtrSlidingTabStrip) findViewById(R.id.indicatorTab);
		pager = (ViewPager) findViewById(R.id.viewPagerTimeSlots);
		pager.setClipToPadding(true);
		pager.setAdapter(myPagerAdapter);
		tabs.setViewPager(pager);
		// Moves the selected state from the old tab icon to the new one, keeping exactly one icon
		// highlighted as pages change.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				 Log.i("TAG", "onClick, onPageSelected tab= "+arg0);
				 ((LinearLayout) tabs.getChildAt(0)).getChildAt(arg0).findViewById(R.id.imgTabSlot).setSelected(true);
				if (previousSelectedTab!= null)
					previousSelectedTab.findViewById(R.id.imgTabSlot).setSelected(false);
				previousSelectedTab = ((LinearLayout) tabs.getChildAt(0)).getChildAt(arg0);
			}});
		scrollScreen = (CustomScrollView) findViewById(R.id.scrollView);
		scrollScreen.requestFocus();
		scrollScreen.scrollTo(0, 0);
		dpAppointmentDate = (XtrDateTimePicker) findViewById(R.id.dpAppointmentDate);
		rltAvailableSlots = (RelativeLayout) findViewById(R.id.rltAvailableSlots);
		lnrSlots = (LinearLayout) findViewById(R.id.lnrSlots);
	
		spinnerPerson = (Spinner) findViewById(R.id.spinnerPerson);
		spinnerPerson.setBackgroundResource(R.drawable.dropdown_bg);
		spinnerLocation = (Spinner)findViewById(R.id.spinnerLocation);
		spinnerLocation.setBackgroundResource(R.drawable.dropdown_bg);
		reason = (EditText) findViewById(R.id.reason);
		saveButton = (Button) findViewById(R.id.save);
		//Set the font
		saveButton.setTypeface(OpenSans_Regular_Font);	
		btnSearchDoctor = (Button)findViewById(R.id.btnDocSearch);
		
		// The picker starts at the current date and time, in the same pattern
		// getTimestampToInsertInDB produces.
		dpAppointmentDate.setDate(DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a"), "dd MMM, yyyy hh:mm:ss a");
		
		btnSearchDoctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddAppointmentActivity.this,
						MasterSearchActivity.class);
				intent.putExtra("from", "AddAppointmentActivity");
				intent.putExtra("AUTO_LOAD_SEARCH", true);
				intent.putExtra("AUTO_SEARCH_TYPE",
						MasterSearchFragment.SEARCH_ITEMS_TYPE.DOCTOR.toString());
				// Request code 108 is matched in onActivityResult to take the chosen doctor's
				// details.
				startActivityForResult(intent, 108);
			}
		});

		dpAppointmentDate
				.setDateSetListener(new XtrDateTimePicker.OnDateSetListener() {

					@Override
					public void onDateSet(int year, int monthOfYear,
							int dayOfMonth) {
						// Both dates go through the yyyy-MM-dd pattern, so time of day is ignored.
						// Today counts as valid and reloads the slots; an earlier day shows a
						// message and resets the picker to now. A parse failure is only logged.
						String strcurrentDate = "";
						strcurrentDate = DeviceUtilities
								.getCurrentDate("yyyy-MM-dd");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						try {
							Date currentDate = sdf.parse(strcurrentDate);
							Date selectedDate = sdf.parse(year + "-"
									+ monthOfYear + "-" + dayOfMonth);
							if (selectedDate.compareTo(currentDate) >= 0) {
								refreshSlotList();
							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.DateValidationMsg),
										Toast.LENGTH_SHORT).show();
								dpAppointmentDate
										.setDate(DeviceUtilities
												.getCurrentDate("dd MMM, yyyy hh:mm:ss a"),
												"dd MMM, yyyy hh:mm:ss a");

							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				});
		
		saveButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {

				patientAppointment.setDoctorName(doctorName);
				patientAppointment.setDoctorNumber(doctorNumber);

				// The booking time is built as "yyyy-MM-dd" plus the chosen slot, for example
				// "yyyy-MM-dd 09:30:00 AM". If there is no slot, a Selsadex doctor is rejected,
				// while any other doctor gets the current time of day.
				String appointmentDate = getSelectedDate("yyyy-MM-dd");
				if (selectedSlot != null) {
					appointmentDate = appointmentDate + " " + selectedSlot;
					selectedSlot = null;
				}else{
					if (isFromSelsadex){
						Toast.makeText(myAppContext, myAppContext.getString(R.string.please_select_timeslot),
								Toast.LENGTH_SHORT).show();
					return;
					}else{
					String time = DeviceUtilities.getCurrentDate("hh:mm:ss a");
					appointmentDate = appointmentDate + " " + time;
					}
				}
				// Beyond a non-blank doctor id, saving needs personId to parse as a long and
				// patientAppointmentList to be set for the chosen person.
				if (doctorId != null && doctorId.trim().length() > 0) {
					patientAppointment.setPersonId(Long.parseLong(personId));
					if (appointmentDate != null) {

						patientAppointment
								.setAppointmentDate(appointmentDate);
					}
					// Location and doctor id are attached only for Selsadex doctors. With no
					// location picked, the location id and clinic address are left as they were.
					if (isFromSelsadex){
						if (locationId!= null &&  locationId.trim().length() > 0){
							patientAppointment.setLocationId(Long.parseLong(locationId));
							patientAppointment.setClinicAddress(dbHandler
									.getLocationAddressByLocationId(Long.parseLong(locationId)));
						}
						patientAppointment.setDoctorId(Long.parseLong(doctorId));		
					}
					patientAppointment.setChiefComplaint(reason.getText().toString());
					patientAppointment.setFromSelsadex(isFromSelsadex);
					patientAppointment.setDoctorPersonId(doctorPersonId);
					
					
					
					 // The progress bar stays visible until one of the two callbacks below hides
					 // it.
					 pbLoading.setVisibility(View.VISIBLE);
					 patientAppointmentList.sendAppointmentRequest(patientAppointment,
	             			new XtrAPIRequestHandler.XtrAPIResponseListener() {

								@Override
								public void onResponse(String response,
										String methodName) {
									if (pbLoading != null) {
										pbLoading.setVisibility(View.GONE);
									}

									Toast.makeText(getApplication(),
											myAppContext.getString(R.string.appointment_request_sent), Toast.LENGTH_SHORT).show();
								     // The whole response text is parsed as the new appointment
								     // id.
								     Long appointMentID = Long.parseLong(response);
		    						 patientAppointment.setAppointmentId(appointMentID);
									
									patientAppointmentList.addAppointment(patientAppointment);
									
									ArrayList<PatientAppointment> patientAppointmentList = new ArrayList<PatientAppointment>();
									patientAppointmentList.add(patientAppointment);
									String date = patientAppointment.getAppointmentDate();
						    		 // Before serializing, the date is rewritten from the request
						    		 // form to the picker's display form. The Gson output is then
						    		 // wrapped into a one-element JSON array and passed to
						    		 // parseJSONForAdd.
						    		 patientAppointment.setAppointmentDate(getTimestampToInsertInDB(date));
									Gson gson = new Gson();
		       						String jsonResponse;
		       						jsonResponse = gson.toJson(patientAppointment);
		          					 jsonResponse = "["+jsonResponse +"]"; 
		             		        String[] replyResponse = { jsonResponse };
	          					  patientAppointment.parseJSONForAdd(replyResponse);
         	             		 
									Intent thanksActivityIntent  =  new Intent(myAppContext, ThanksActivity.class);
	           					 thanksActivityIntent.putExtra("successLabel", getString(R.string.confirmation_dialog_book_appointment_label));
	             				 thanksActivityIntent.putExtra("successMessage", getString(R.string.confirmation_dialog_message));
	             				 // Doctor ids go to ThanksActivity only when non-blank. RESULT_OK
	             				 // and finish then close this screen behind it.
	             				 if (doctorId != null && doctorId.trim().length() > 0) {
	             					 thanksActivityIntent.putExtra("doctorId", Long.parseLong(doctorId));
	             				 }	
	             				 if (doctorPersonId != null && doctorPersonId.trim().length() > 0) {
	             					 thanksActivityIntent.putExtra("doctorPersonId", Long.parseLong(doctorPersonId));
	             				 }
	           					 thanksActivityIntent.putExtra("isFromSelsadex",isFromSelsadex);
	           					 thanksActivityIntent.putExtra("doctorName",  doctorName);
	           					 thanksActivityIntent.putExtra("IS_SHOW_ADD_TO_CARE_TEAM", true);
	             				 startActivity(thanksActivityIntent);
	           					setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onError(VolleyError err) {
									if (pbLoading != null) {
										pbLoading.setVisibility(View.GONE);
									}
									// Restores the chosen slot so the same booking can be sent again.
									String sentDate = patientAppointment.getAppointmentDate();
									// The sent date starts with "yyyy-MM-dd " (11 characters
									// including the space). substring(11) therefore returns
									// "hh:mm:00 AM", the same form updateSelectedSlot stores. Only
									// Selsadex bookings are restored, since other bookings without
									// a slot used the current time.
									if (isFromSelsadex && sentDate != null && sentDate.length() > 11) {
										selectedSlot = sentDate.substring(11);
									}
									Toast.makeText(myAppContext, "Unable to send the appointment request. Please try again.",
											Toast.LENGTH_SHORT).show();
								}
							});

				} else {
					Toast.makeText(myAppContext, myAppContext.getString(R.string.please_select_doctor),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	private String getTimestampToInsertInDB(String value){
	
    // Reads "yyyy-MM-dd hh:mm:ss a" and rewrites it as "dd MMM, yyyy hh:mm:ss a", the same pattern
    // the date picker uses. If parsing fails, the input string is returned unchanged.
    String pattern = "yyyy-MM-dd hh:mm:ss a";
          SimpleDateFormat s = new SimpleDateFormat(pattern);
         
	// android.net.ParseException is a separate runtime exception from java.text.ParseException.
	// Both are only logged, so the input comes back unchanged.
	try {
		 Date dateObj = s.parse(value);	
	        String pattern1 = "dd MMM, yyyy hh:mm:ss a";
	        SimpleDateFormat s2 = new SimpleDateFormat(pattern1);
	    
         value = s2.format(dateObj);
	} catch (ParseException e) {
		e.printStackTrace();
	} catch (android.net.ParseException e) {
		e.printStackTrace();
	}
	
	return value;
	}
	
	
	
	/**
	 * Reads the picker in the given pattern. Save uses yyyy-MM-dd, and the slot pages use "dd MMM,
	 * yyyy".
	 */
	public String getSelectedDate(String format) {

		return dpAppointmentDate.getDate(format);
	}

	public String getSelectedDocUserId() {
		return doctorUserId;
	}

	/**
	 * Returns "AFT", the name at index 1 of DAY_PERIOD.
	 */
	public String getAfternoonDayPeriod() {
		return DAY_PERIOD.values()[1].toString();
	}	
	
	/**
	 * Declaration order fixes the pages: position 0 is MORN, 1 is AFT and 2 is EVE, matching the
	 * three icon entries in MyPagerAdapter.
	 */
	protected enum DAY_PERIOD {
		MORN, AFT, EVE 	
	}
	
	/**
	 * Reloads the doctor's locations from the local database for doctorUserId. The slot pages are
	 * rebuilt only when at least one location exists, but the spinner is always rebuilt. Nothing
	 * here clears locationId.
	 */
	public void initLocationList(){
		Log.i("TAG", "In CH, initLocation");

   	    locationList.clear();
     	locationList.addAll(dbHandler.getLocationListForDoctor(doctorUserId));
     	
     	if (locationList.size() > 0){
					pager.setAdapter(myPagerAdapter);
					myPagerAdapter.notifyDataSetChanged();
     	}
     	
		makeLocationsDropDown();
	}
	
	/**
	 * Names are added in locationList order, so a spinner position indexes both lists.
	 */
	public void makeLocationsDropDown(){
	    ArrayList<String> locationsNameList = new ArrayList<String>();
	    if (locationList != null){
	    	for (int i = 0; i < locationList.size(); i++){
	    		locationsNameList.add(locationList.get(i).getLocation_name());
	    	}
	    }
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.custom_simple_spinner_item, locationsNameList);
		adapter.setDropDownViewResource(R.layout.simple_custom_drop_down_item_white_bg);
		spinnerLocation.setAdapter(adapter);

		class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
					// Also runs for the first selection the spinner reports after its adapter is
					// set. It sets locationId and rebuilds the slot pages for that location.
					locationId =  locationList.get(position).getLocation_id();
					pager.setAdapter(myPagerAdapter);
					myPagerAdapter.notifyDataSetChanged();
					refreshSlotList();
			

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (locationList.size() > 0)
				locationId = locationList.get(0).getLocation_id();			
			}
		}
		spinnerLocation.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TAG", "Activity Result, requestCode = " +requestCode + " resultCode  = " +resultCode);
		if (resultCode == RESULT_OK) {
			// Results with other request codes, or without RESULT_OK, are ignored.
			if (requestCode == Constants.REQUEST_CODE) {
				addedReminderIds = data.getLongArrayExtra("addedReminders");

			}else if (requestCode == 108){

				// The search result replaces the doctor fields. doctorPersonId is taken only for a
				// non-Selsadex doctor; otherwise the earlier value is kept. doctorName holds fName
				// alone here, while the button shows fName with the specialization.
				intialize = false;
				doctorId = data.getStringExtra("doctorId");
				doctorUserId = data.getStringExtra("userId");
				specializationId = data.getStringExtra("specializationId");
				isFromSelsadex = data.getBooleanExtra("isFromSelsadex",false);
				if (!isFromSelsadex){
					doctorPersonId = data.getStringExtra("doctorPersonId");				
				}
				specialization = data.getStringExtra("specialization");
				Log.i("TAG", "fName =" +data.getStringExtra("fName"));
				doctorName = data.getStringExtra("fName");
				doctorNumber = data.getStringExtra("cellphone");
				doctorNameForCareTeam = data.getStringExtra("fName");
					btnSearchDoctor.setText(doctorName+" "+specialization);
				
				// The slot section is shown only for Selsadex doctors, matching the save rule that
				// only they must pick a slot.
				handleUIForNonSelsadexDoctor();
					initLocationList();
				
			}
		}
	}
	

	private void handleUIForNonSelsadexDoctor(){
    	  if (isFromSelsadex){
    		  rltAvailableSlots.setVisibility(View.VISIBLE);
    	  }else{
    		  rltAvailableSlots.setVisibility(View.GONE);
    	  }
	}
	

	@Override
	protected void onResume() {
		// Scrolls the form back to the top each time the screen returns to the foreground.
		scrollScreen.fullScroll(View.FOCUS_UP);
		super.onResume();
	}
	
	/**
	 * Fills the person spinner with "fName lname" labels, preselects a member and installs a
	 * listener that tracks the choice. With no members, nothing is set up.
	 */
	protected void refereshFamilyListSpinner() {
		
			ArrayList<Member> memberListToDisplay = new ArrayList<Member>();
			memberListToDisplay.addAll(familList.getMemberList());
			if (memberListToDisplay.size() > 0){

				for (int i = 0; i < memberListToDisplay.size(); i++) {
					familyNameListFromProfile.add(memberListToDisplay.get(i)
							.getFName() + " "+memberListToDisplay.get(i).getLname());
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_item, familyNameListFromProfile);
				adapter.setDropDownViewResource(R.layout.simple_custom_drop_down_item_white_bg);
				spinnerPerson.setAdapter(adapter);
				spinnerPerson.setBackgroundResource(R.drawable.dropdown_bg);

				// to set selected familyMember on list popaulation
				if (memberListToDisplay.size() > 0) {
					int selectedPersonIndex = 0;
					// The member whose id, as a string, equals personId is preselected. For
					// example, personId "42" matches member id 42. Without a match, the first
					// member is used.
					if (personId != null && !personId.equals("")) {
						for (int index = 0; index < memberListToDisplay.size(); index++) {
							Member thisPerson = memberListToDisplay.get(index);
							if (personId.equals(thisPerson.getMember_id() + "")) {
								selectedPersonIndex = index;
								break;
							}

						}
					}
					spinnerPerson.setSelection(selectedPersonIndex);
				}

		class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Switches patientAppointmentList to this member's stored appointments, which is
				// the list save sends through.
				personId = memberListToDisplay.get(position).getMember_id()
						+ "";
				personName = memberListToDisplay.get(position).getFName();
				patientAppointmentList = ((CoreSystemContext) myAppContext).getPatientAppointmentFromStorage(Long.parseLong(personId));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				personId = memberListToDisplay.get(0).getMember_id() + "";
				personName = memberListToDisplay.get(0).getFName();
			}
		}
		spinnerPerson.setOnItemSelectedListener(new MyOnItemSelectedListener());
		}
	}




	/**
	 * The exit animation slides the screen out to the right, as opposed to the slide-in used on
	 * entry.
	 */
	private void finishActivity() {
		finish();
		// FOR Animation purpose
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	/**
	 * Supplies one slot page and one tab icon per day period. As an IconViewTabProvider, it also
	 * gives the tab strip a view for each position.
	 */
	public class MyPagerAdapter  extends FragmentStatePagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider {

		 private final Integer[] RES_ID = { R.drawable.ic_morning_appointmnet,
	            R.drawable.ic_day_appointment, R.drawable.ic_night_appointmnet };
	    private final Integer[] SELECTED_RES_ID = { R.drawable.ic_morning_appointmnet_selected, 
	    		R.drawable.ic_afternoon_selected_appointmnet, R.drawable.ic_night_selected_appointmnet };
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return "Pge"+position;
		}

		/**
		 * Create selector
		 */
	    private  StateListDrawable getSelector(int position) {
	        StateListDrawable states = new StateListDrawable();
	        
	        states.addState(new int[] { android.R.attr.state_pressed },
	        		getResources().getDrawable(SELECTED_RES_ID[position]));
	        states.addState(new int[] { android.R.attr.state_selected },
	        		getResources().getDrawable(SELECTED_RES_ID[position]));
	        states.addState(new int[] {},
	        		getResources().getDrawable(RES_ID[position]));
	        return states;
	    }

		@Override
		public int getCount() {
			// The count is 3. Position indexes RES_ID, SELECTED_RES_ID and DAY_PERIOD, so all
			// three must keep the same length.
			return RES_ID.length;
		}

		@Override
		public Fragment getItem(int position) {
			boolean isLocationAvailable;
			// Tells the fragment whether the doctor has any stored location, based on the list
			// initLocationList filled.
			if (locationList.size()>0){
				isLocationAvailable = true;
			}else{
				isLocationAvailable = false;
			}
			Log.i("Time Slot", DAY_PERIOD.values()[position].toString() + "Position:"+position);

			TimeSlotFragment fragment = new TimeSlotFragment();
			Bundle args = new Bundle();
			// Each page gets the doctor user id, the picker date as "dd MMM, yyyy", its day period
			// name and its index as the "TAG" string.
			args.putString("doctorUserId", doctorUserId);
			args.putString("selectedDate",
					dpAppointmentDate.getDate("dd MMM, yyyy"));
			args.putString("dayPeriod", DAY_PERIOD.values()[position]
					.toString());
			args.putString("TAG", "" + position);
			args.putBoolean("isLocationAvailable", isLocationAvailable);
			fragment.setArguments(args);

			return fragment;

		}
		
		@Override
		public View getPageTabView(int position) {
			// Inflated without a parent; the strip places the returned view itself.
			View view = mInflater.inflate(R.layout.tab_time_slot, null);
			ImageView imgTabIcon = (ImageView) view.findViewById(R.id.imgTabSlot);
			 imgTabIcon.setImageDrawable(getSelector(position));
			return view;
		}
	    @Override
	    public int getItemPosition(Object object) {
	        return super.getItemPosition(object);
	    }

	}
	

	@Override
	public void updateFamilyListLoaded(ArrayList<Member> familyList) {
		
		// The callback may arrive off the UI thread, so runOnUiThread is used to hide the progress
		// bar and fill the spinner. The spinner reads familList, the list subscribed to in
		// onCreate.
		runOnUiThread(new Runnable()
        {

			public void run()
			{
				pbLoading.setVisibility(View.GONE);
				refereshFamilyListSpinner();
			}
		});
		
	}

	
	/**
	 * Id of the location picked in the spinner, or null before any pick.
	 */
	public String getLocationId() {
		return locationId;
	}

	
}
