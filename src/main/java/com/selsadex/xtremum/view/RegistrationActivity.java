/*
 * Collects a new profile's name, gender, marital status, birth date or age and blood group on a
 * two-page form, posts it to the server, then sends the user on. onCreate opens the database and
 * loads fonts and primary locations, setupUI binds the views and listeners, and setupValue
 * prefills the form from shared preferences, intent extras or a member handed over through the
 * application context. Each tap updates both the on-screen selection and a static mlov id through
 * setIDForCode, which searches the code and id lists that get_MlovTypeID_From_MlovType fills. Get
 * Started copies the form into the Member and runs RegisterUser off the main thread. The answer to
 * its result alert comes back through closeAlert, which opens the next screen, logs in again or
 * returns the member to the caller.
 */
package com.selsadex.xtremum.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Address;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.Location;
import com.selsadex.model.Mlov;
import com.selsadex.model.PersonContact;
import com.selsadex.model.SessionManager;
import com.selsadex.model.custom.views.RoundedImageView;
import com.selsadex.view.Member;
import com.selsadex.xtremum.CallbackForAlertClose;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.SpinnerAdapter;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, its own city spinner listener and its own alert
 * callback, so onClick, onItemSelected and closeAlert all tell their sources apart by comparing
 * the view, the parent id or the answer string.
 */
public class RegistrationActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CallbackForAlertClose {

	private SharedPreferenceManager preferenceManager;

	private RoundedImageView imgMemberProfile;
	private TextView txtName, txtMaritalStatus, txtGender, txtBloodGroup, txtbirthday, txtage;
	private EditText edtFirstName, edtMiddleName, edtLastName, edtDOB, edtAge;
	private Button btnMarried, btnSingle, btnMale, btnFemale, btnBloodGroup[] =new Button[8], btnGetStarted;
	private Button  btnOPlus, btnOMinus, btnAPlus, btnAMinus, btnABPlus, btnABMinus, 
									btnBPlus, btnBMinus;
	/**
	 * mCurrentPhotoPath is saved and restored with the instance state and is decoded when result
	 * 101 arrives. formattedDateString is only set by RegisterUser after a birth date parses, and
	 * it is then handed back as the "dob" extra.
	 */
	private String mCurrentPhotoPath,formattedDateString;
	private Bitmap profileBitmap;
	private ImageButton imgbtnPrev, imgbtnNext;
	private ImageView imgImport, imgLeftHeader;
	private ViewPager viewPagerUserRegistration;
	/**
	 * Starts as an empty Member, or becomes the member taken from the application context in the
	 * QR scan flow. Get Started fills it from the form, RegisterUser reads it to build the
	 * request, and closeAlert reads it to build the result.
	 */
	private Member member;
	// True when the age is entered instead of the birth date
	private boolean	isAgeSet;
	
	/**
	 * Set by onItemSelected from the first location whose city matches the chosen spinner entry.
	 * RegisterUser sends it only when it is non-null and not blank.
	 */
	private String locationId;
	private Context activityContext;
	private LinearLayout lnrCity;
	private Spinner spnrCity;
	private ProgressBar pbLoading;
	private View headerView;
	private SessionManager sessionManager;
	private DatabaseHandler dbHandler;
	private Typeface OpenSans_Regular_Font, OpenSans_Light_Font, OpenSans_Semibold_Font;
	
	/**
	 * These are static, so the ids outlive this activity and carry into the next instance, except
	 * blood group and marital status, which onCreate resets to 0.
	 * RegisterUser leaves out blood group and marital status while their id is 0.
	 */
	static int bloodGroupTypeCodeId=0,genderCodeId,maritalStatusTypeCodeId,phoneTypeCodeId,emailTypeCodeId,
								addressTypeCodeId, cityId=0, stateId=0, zipId=0, relationshipId;
	
	/**
	 * Stays 0 unless a successful reply carries a patientId.
	 */
	private long patientId;
	/**
	 * Read from preferences or saved scan state at setup, then overwritten with the personId from
	 * a successful registration reply.
	 */
	private int personId;
	/**
	 * Month is zero-based as in Calendar. The defaults open the first date picker on day 1 of
	 * month index 0 in 1980, and setDateUsingAge keeps the day and month while it replaces only
	 * the year.
	 */
	int selectedMonth =0;
	int	selectedDay =1;
	int selectedYear =1980;
	/**
	 * Default to "" so the equals calls on them work without a bundle. setupValue reads them from
	 * the intent extras, and for scan types it replaces from with the value saved in the "pref"
	 * preferences.
	 */
	private String action="", type="", from ="";
	/**
	 * Primary, non-deleted locations ordered by city. The city spinner and onItemSelected both
	 * derive their city list from it, so the spinner positions line up.
	 */
	private ArrayList<Location> aListLocationDetails =new ArrayList<Location>();
	/**
	 * Holds the last msgToClient from the server. closeAlert acts on an "ok" answer only when this
	 * equals one of the two success strings.
	 */
	private  String  statusResult = "";
	
	// Date picker dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Runs for picker choices and is also called directly by setupValue to prefill the form.
		// It rejects future dates; otherwise it writes the date text and the year-difference age
		// and stores the choice in the selected* fields.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Keeps the soft keyboard hidden after the dialog closes, since edtDOB is an EditText
			// that would otherwise bring it up.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Check entered date is valid
			Calendar today = Calendar.getInstance();
			// Today's parts, with the month zero-based like monthOfYear, so the two can be
			// compared directly.
			int cyear = today.get(Calendar.YEAR);
			int cmonth = today.get(Calendar.MONTH);
			int cday = today.get(Calendar.DAY_OF_MONTH);
			boolean afterMaxDate = false;

			// The comparison runs year, then month, then day. For example, a pick in the current
			// year and month that is one day past today sets afterMaxDate, while any earlier year
			// passes without checking the month or day.
			if (year > cyear) {
				afterMaxDate = true;
			} else if (year == cyear) {
				if (monthOfYear > cmonth) {
					afterMaxDate = true;
				} else if (monthOfYear == cmonth) {
					if (dayOfMonth > cday) {
						afterMaxDate = true;
					}
				}
			}

			// A rejected date leaves edtDOB, edtAge and the selected* fields unchanged.
			if (afterMaxDate) {
				Toast.makeText(mAppContext,
						getString(R.string.please_select_valid_date),
						Toast.LENGTH_SHORT).show();
			} else {
				// Writes day, month+1 and year separated by " /". RegisterUser parses this exact
				// shape with "dd /MM /yyyy", so the spacing must not change.
				String date_selected = String.valueOf(dayOfMonth) + " /"
						+ (monthOfYear + 1) + " /" + String.valueOf(year);
				edtDOB.setText(date_selected);
				Calendar dob = Calendar.getInstance();
				dob.set(year, monthOfYear, dayOfMonth);

				// Age is the difference of the years
				int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
				// Storing the choice makes the next picker open on it and lets setDateUsingAge
				// reuse the day and month.
				selectedYear = year;
				selectedDay = dayOfMonth;
				selectedMonth = monthOfYear;
				edtAge.setText(age + "");
			}
		}
	};
	/**
	 * The application context is used for toasts, singletons and string lookups, so none of these
	 * hold on to the activity.
	 */
	private Context mAppContext;
	private int userId;
	private String userName;
	/**
	 * Highlights the blood group button whose id matches and resets all the others to the plain
	 * white style, so exactly one of the eight looks selected when the id matches one of them.
	 */
	private void setBloodGroupButtonSelectedColor( int btnID){
		
		for(int i=0; i<btnBloodGroup.length; i++){
			if(btnBloodGroup[i].getId() == btnID){
				btnBloodGroup[i].setBackgroundResource(R.drawable.submit_button_bg);
				btnBloodGroup[i].setTextColor(getResources().getColor(R.color.White));
				
			}else{
				btnBloodGroup[i].setBackgroundResource(R.drawable.edt_bg_white_square);
				btnBloodGroup[i].setTextColor(getResources().getColor(R.color.Black));
				
			} 
		}
	}
	
	
	/**
	 * Finds the first entry in contentCodeList equal to value and passes the id at the same index
	 * in contentIdList to assignIdForCode. This relies on the two lists being filled in step. If
	 * nothing matches, the stored id keeps its previous value.
	 */
	private void setIDForCode(String code, String value)
	{
		for(int i = 0; i < contentIdList.size(); i ++ )
		{
			if(contentCodeList.get(i).toString().equals(value))
			{
				assignIdForCode(code, contentIdList.get(i));
				break;
			}
		}
	}
	
	/**
	 * Checks the first page before the pager may show page 2, and shows a toast for the first
	 * failing field. It also rebuilds the birth date text from the age whenever the age field
	 * holds text, or clears it when the age field is empty, so edtDOB always reflects the age
	 * entry.
	 */
	private boolean inputValidations(){
		userFname = edtFirstName.getText().toString();
		userAge =edtAge.getText().toString();
		// This runs even while the age field is hidden. Any age text therefore overrides a picked
		// birth date, keeping only its day and month.
		if( edtAge.getText().length() > 0){
			setDateUsingAge();
		}else{
			edtDOB.setText("");
		}
		userDOB =edtDOB.getText().toString();
		// Checks run in order: first name, then gender, then birth date, then an age required in
		// age mode, then an age within 0 to 120. Only the first failure is reported.
		if(userFname.length() == 0){
			Toast.makeText(mAppContext, R.string.please_enter_first_name, Toast.LENGTH_LONG).show();
			return false;
		} else if((userGender == null) || (userGender.length() == 0)){
			Toast.makeText(mAppContext, R.string.please_select_a_gender, Toast.LENGTH_LONG).show();
			return false;
		} else if(userDOB.length() == 0){
			Toast.makeText(mAppContext, getResources().getString(R.string.SelectTheBirthdateMsg), Toast.LENGTH_LONG).show();
			return false;
		} else if(userAge.length() == 0 && isAgeSet){
			Toast.makeText(mAppContext, R.string.please_enter_age, Toast.LENGTH_LONG).show();
			return false;
		}else if(userAge.length() > 0 && (Integer.parseInt(userAge) < 0 || Integer.parseInt(userAge) > 120)){
			Toast.makeText(mAppContext, R.string.please_enter_age_between_0_to_120, Toast.LENGTH_LONG).show();
			return false;
		} 
		return true;
	}
	
	/**
	 * Turns the entered age into a birth year. For example, age 30 with a current year of 2020
	 * sets selectedYear to 1990, and with the default day 1 and month index 0 the text becomes "1
	 * /1 /1990".
	 */
	private void setDateUsingAge(){
		int age = Integer.parseInt(edtAge.getText().toString());
		Calendar today = Calendar.getInstance();
		int cyear = today.get(Calendar.YEAR);
		int cmonth = today.get(Calendar.MONTH);
		int cday = today.get(Calendar.DAY_OF_MONTH);
		cyear = cyear - age;
		selectedYear =cyear;
		// Uses the same " /" layout as the date picker, so RegisterUser's parser accepts both
		// paths.
		edtDOB.setText(selectedDay+" /" + (selectedMonth+1) + " /" + cyear);
	}
	
	
	/**
	 * The blood group and marital status ids are static and outlive the activity, so they are
	 * cleared first. The database is opened before the location query, and the fonts are loaded
	 * before setupUI applies them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only these two are cleared. The gender and other ids keep the values left by an earlier
		// instance until setupValue or a tap reassigns them.
		bloodGroupTypeCodeId = 0;
		maritalStatusTypeCodeId = 0;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_registration);
		activityContext= this;
		mAppContext= getApplicationContext();
		
		// Customize Action bar
		ActionBar bar = getSupportActionBar();
        // The action bar gets its title but is then hidden; the included header view acts as the
        // title bar.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.create_your_profile);
        bar.hide();
     // init shared preference
		preferenceManager =SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		
		sessionManager =SessionManager.getSessionManagerInstance(mAppContext);
		
        dbHandler =DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		
		// Clear Location list and get Location List From Database
		aListLocationDetails.clear();
		// The query runs against the database opened just above. A null result is tolerated later,
		// because setupUI builds the city adapter only for a non-null, non-empty list.
		aListLocationDetails =getLocationListFromDB();
		
		// Get common font
		OpenSans_Light_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Light.ttf");
		OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Regular.ttf");
		OpenSans_Semibold_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Semibold.ttf");
				
		// Must run after the fonts and the location list are ready, since it uses both and ends by
		// calling setupValue.
		setupUI();

	}

	/**
	 * Binds every view, applies package-specific styling and fonts, and registers listeners, then
	 * fills the city spinner and calls setupValue. onActivityResult for request 102 runs it again,
	 * which rebinds the listeners and reloads the form values.
	 */
	private void setupUI() {
		
		pbLoading =(ProgressBar)findViewById(R.id.pbLoading);
		imgMemberProfile = (RoundedImageView) findViewById(R.id.imgMemberProfile);
		
		viewPagerUserRegistration =(ViewPager) findViewById(R.id.viewPagerUserRegistration);
		
		txtName = (TextView) findViewById(R.id.txtUserName);
		txtMaritalStatus = (TextView) findViewById(R.id.txtUserMaritalStatus);
		txtGender = (TextView) findViewById(R.id.txtUserGender);
		txtBloodGroup = (TextView) findViewById(R.id.txtUserBloodGroup);
		
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtMiddleName = (EditText) findViewById(R.id.edtMiddleName);
		edtLastName = (EditText) findViewById(R.id.edtLastName);
		edtDOB = (EditText) findViewById(R.id.edtUserDOB);
		edtAge = (EditText) findViewById(R.id.edtUserAge);
		txtbirthday = (TextView) findViewById(R.id.txtUserBirthday);
		txtage  = (TextView) findViewById(R.id.txtUserAge);
		// This local variable is the one styled below; the field of the same name is not assigned
		// here.
		View headerView = findViewById(R.id.inHeader);
		TextView txtHeaderTitle = ((TextView)headerView.findViewById(R.id.txtHeaderTitle));
		imgImport = (ImageView)headerView.findViewById(R.id.imgRightHeader);
		imgImport.setVisibility(View.VISIBLE);
		imgLeftHeader=((ImageView)headerView.findViewById(R.id.imgLeftHeader));
		txtHeaderTitle.setText(R.string.create_your_profile);
		// Assign UnderLine for TXT age by changing attributes
		txtage.setPaintFlags(txtage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		btnMarried = (Button) findViewById(R.id.btnUserMarried);
		btnSingle = (Button) findViewById(R.id.btnUserSingle);
		btnMale = (Button) findViewById(R.id.btnUserMale);
		btnFemale = (Button) findViewById(R.id.btnUserFemale);
		// The array order O+, O-, A+, A-, AB+, AB-, B+, B- matches the index-by-index branches in
		// onClick that set userBloodGroup.
		btnBloodGroup[0] = (Button) findViewById(R.id.btnUserOPlus);
		btnBloodGroup[1] = (Button) findViewById(R.id.btnUserOMinus);
		btnBloodGroup[2] = (Button) findViewById(R.id.btnUserAPlus);
		btnBloodGroup[3] = (Button) findViewById(R.id.btnUserAMinus);
		btnBloodGroup[4] = (Button) findViewById(R.id.btnUserABPlus);
		btnBloodGroup[5] = (Button) findViewById(R.id.btnUserABMinus);
		btnBloodGroup[6] = (Button) findViewById(R.id.btnUserBPlus);
		btnBloodGroup[7]= (Button) findViewById(R.id.btnUserBMinus);
		
		lnrCity =(LinearLayout)findViewById(R.id.lnrCity);
		spnrCity= (Spinner)findViewById(R.id.spnrCity);
		// The city row starts hidden and is shown only for one specific package name; the
		// locationId it sets is therefore only chosen in that build.
		lnrCity.setVisibility(View.GONE);
		
		if(mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.metropolis"))
			lnrCity.setVisibility(View.VISIBLE);
		
		
		btnGetStarted = (Button) findViewById(R.id.btnUserGetStarted);
	
		imgbtnPrev = (ImageButton) findViewById(R.id.imgbtnPrev);
		imgbtnNext = (ImageButton) findViewById(R.id.imgbtnNext);
		
		// imgbtnPrev visibility change when user move to another pager
		imgbtnPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back to page 1 swaps the arrows and reopens the keyboard on the first
				// name.
				viewPagerUserRegistration.setCurrentItem(0);
				imgbtnNext.setVisibility(View.VISIBLE);
				imgbtnPrev.setVisibility(View.INVISIBLE);
				DeviceUtilities.openSoftKeyBoard(edtFirstName, RegistrationActivity.this);
			}
		});
		
		// imgbtnNext visibility change when user move to another pager
		imgbtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The arrow moves to page 2 only when inputValidations passes; otherwise a toast
				// explains why and the page stays.
				if(inputValidations()){
					imgbtnNext.setVisibility(View.INVISIBLE);
					imgbtnPrev.setVisibility(View.VISIBLE);
					viewPagerUserRegistration.setCurrentItem(1);
				}
				
			}
		});
		// Set Value for xtremum
		if(getPackageName().equals("com.selsadex.xtremum")){
			// Header colours and arrow images change only when the package name matches; other
			// packages keep the layout defaults apart from the import icon below.
			txtHeaderTitle.setTextColor(getResources().getColor(R.color.White));
			headerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_bottom_border));
			imgLeftHeader.setImageDrawable(getResources().getDrawable(R.drawable.ic_top_back));
			imgImport.setBackgroundResource(R.drawable.ic_import_profile);
			imgbtnNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow_round_white));
			imgbtnPrev.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow_round_white));
			// Colour 0 is fully transparent in ARGB, which hides the header's horizontal line.
			findViewById(R.id.headerHorizontalLine).setBackgroundColor(0);
			
		}else{
			imgImport.setBackgroundResource(R.drawable.ic_import_profile_selected);
		}
		
		// Assign Fonts 
		edtFirstName.setTypeface(OpenSans_Light_Font);
		edtMiddleName.setTypeface(OpenSans_Light_Font);
		edtLastName.setTypeface(OpenSans_Light_Font);
		
		txtName.setTypeface(OpenSans_Regular_Font);
		txtMaritalStatus.setTypeface(OpenSans_Regular_Font);
		txtGender.setTypeface(OpenSans_Regular_Font);
		txtBloodGroup.setTypeface(OpenSans_Regular_Font);
		
		edtDOB.setTypeface(OpenSans_Regular_Font);
		edtAge.setTypeface(OpenSans_Regular_Font);
		txtbirthday.setTypeface(OpenSans_Regular_Font);
		txtage.setTypeface(OpenSans_Regular_Font);
		
		btnMarried.setTypeface(OpenSans_Regular_Font);
		btnSingle.setTypeface(OpenSans_Regular_Font);
		btnMale.setTypeface(OpenSans_Regular_Font);
		btnFemale.setTypeface(OpenSans_Regular_Font);

		btnBloodGroup[0].setTypeface(OpenSans_Regular_Font);
		btnBloodGroup[1].setTypeface(OpenSans_Regular_Font);
		btnBloodGroup[2].setTypeface(OpenSans_Regular_Font);
		btnBloodGroup[3].setTypeface(OpenSans_Regular_Font);
		btnBloodGroup[4].setTypeface(OpenSans_Regular_Font);
		btnBloodGroup[5].setTypeface(OpenSans_Regular_Font);
		btnBloodGroup[6].setTypeface(OpenSans_Regular_Font);
		btnBloodGroup[7].setTypeface(OpenSans_Regular_Font);
		
		btnGetStarted.setTypeface(OpenSans_Regular_Font);
		
		// A swipe to page 2 is checked with inputValidations, and on failure the pager is pushed
		// back to page 1, so swiping cannot skip validation.
		viewPagerUserRegistration.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// if UserName is empty and click on SECOND PAGE AREA GETTING     Focus to First page
				if(position == 1){
					if(inputValidations()){
						imgbtnNext.setVisibility(View.INVISIBLE);
						imgbtnPrev.setVisibility(View.VISIBLE);
						viewPagerUserRegistration.setCurrentItem(1);
					}else
						viewPagerUserRegistration.setCurrentItem(0);
				}else {
					imgbtnNext.setVisibility(View.VISIBLE);
					imgbtnPrev.setVisibility(View.INVISIBLE);
					// Setting the page that is already selected keeps the pager where it is while
					// the arrows are reset.
					viewPagerUserRegistration.setCurrentItem(position);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Button accessibility for click
		imgImport.setOnClickListener(this);
		edtDOB.setOnClickListener(this);
		txtbirthday.setOnClickListener(this);
		txtage.setOnClickListener(this);
		btnMarried.setOnClickListener(this);
		btnSingle.setOnClickListener(this);
		btnMale.setOnClickListener(this);
		btnFemale.setOnClickListener(this);
		btnBloodGroup[0].setOnClickListener(this);
		btnBloodGroup[1].setOnClickListener(this);
		btnBloodGroup[2].setOnClickListener(this);
		btnBloodGroup[3].setOnClickListener(this);
		btnBloodGroup[4].setOnClickListener(this);
		btnBloodGroup[5].setOnClickListener(this);
		btnBloodGroup[6].setOnClickListener(this);
		btnBloodGroup[7].setOnClickListener(this);
		
		lnrCity.setOnClickListener(this);
		spnrCity.setOnItemSelectedListener(this);
		
		btnGetStarted.setOnClickListener(this);
		
		// With no locations the spinner keeps no adapter, so onItemSelected never fires for it.
		if(aListLocationDetails != null && aListLocationDetails.size() >0)
		setCityAdapter();
		// Runs last because it writes into the views bound above.
		setupValue();
	}
	
	/**
	 * Selects locations that are not deleted and whose isPrimary equals the mlov_id with code
	 * Constants.isPrimaryMlovCode, sorted by city ascending. The constant is spliced into the SQL
	 * text.
	 */
	private ArrayList<Location> getLocationListFromDB() {
		ArrayList<Location> locationList =null;
		String s = "select * from Location where isDeleted=0 and isPrimary=(select mlov_id from mlov where code='"
				+ Constants.isPrimaryMlovCode + "') order by city asc";
		locationList = dbHandler.getLocationListForQuery(s);
		return locationList;
		
	}	
	
	/**
	 * Prefills the form in layers: stored login and social-profile preferences first, then the
	 * saved "pref" snapshot and extras for the two scan types, then a member handed over for a QR
	 * scan. It then loads the gender, marital status and blood group lookups, applies the values
	 * to buttons, fields and static ids, and installs the pager adapter.
	 */
	private void setupValue() {
		// USERID and PERSONID are stored as strings and parsed here, so both must hold integer
		// text.
		userId = Integer.parseInt(preferenceManager.getStringValue("USERID"));
		personId = Integer.parseInt(preferenceManager.getStringValue("PERSONID"));
		userEmail =preferenceManager.getStringValue("USER_NAME");
		userPassword =preferenceManager.getStringValue("PASSWORD");
		userPhone =preferenceManager.getStringValue("USER_PHONE");
		userFname =	preferenceManager.getStringValue("socialUserFName");
		userLname =	preferenceManager.getStringValue("socialUserLName");
		userGender =preferenceManager.getStringValue("socialuserGender");
		userDOB =preferenceManager.getStringValue("socialuserDOB");
		
		Bundle bundle = getIntent().getExtras();

		// Without extras, action, type and from stay "" and only the preference values are used.
		if (bundle != null) {
			action = bundle.getString("action", "");
			type = bundle.getString("type", "");
			from = bundle.getString("from", "");
			
			// Both scan types restore the form state that onClick saved into "pref" before opening
			// the scan screen, so returning from a scan keeps what the user had.
			if (type.equals("QRCodeScan") || type.equals("AadharCodeScan")){
				SharedPreferences appPrefs = getSharedPreferences("pref", 0);
				
				 socialuserID = appPrefs.getString("socialuserID", "");
				 userEmail = appPrefs.getString("userEmail", "");
				 userFname = appPrefs.getString("userFname", "");
				 userLname = appPrefs.getString("userLname", "");
				 userGender = appPrefs.getString("userGender", "");
				 userDOB = appPrefs.getString("userDOB", "");
				 userId = appPrefs.getInt("userID", 0);
				 personId = appPrefs.getInt("personID", 0);
				 userPhone = appPrefs.getString("userPhone", "");
				 from = appPrefs.getString("from", "");
				 
				 if(type.equals("AadharCodeScan")){
					 String name = bundle.getString("aadharName");
					 // Splits the scanned name on single spaces: two parts give first and last
					 // name, and three or more take the first and third parts, so "A B C" gives
					 // first "A" and last "C". A name without a space becomes the first name
					 // alone.
					 if(name.contains(" ")){
						 String[] split= name.split(" ");
						 if(split.length==2){
							 userFname = split[0];
							 userLname= split[1];
						 }else{
							 userFname = split[0];
							 userLname= split[2];
						 }
					 }else{
						 userFname = name;
					 }
					 // The scanned gender replaces the saved one and is matched later against
					 // "Male" or "0".
					 userGender = bundle.getString("aadharGender"); 
				 }
			}
		}
		member = new Member();
		if (type != null){
			// The member is taken from the application context and the slot is cleared, so the
			// same member is not picked up twice.
			if (type.equals("QRCodeScan")) {
				member = ((CoreSystemContext) mAppContext)
						.getTransientMemberObjectForRegistration();
				((CoreSystemContext) mAppContext)
						.setTransientMemberObjectForRegistration(null);
				ArrayList<PersonContact> personContacts = member
						.getPersonContacts();
				// Only primary contacts are used; an X_400 contact fills the email and a CP
				// contact fills the phone.
				for (PersonContact personContact : personContacts) {
					if (personContact.isPrimary()) {
						if (personContact.getTelecomEquipmentTypeMlovCode()
								.equals("X_400")) {
							userEmail =personContact.getContact();
						} else if (personContact
								.getTelecomEquipmentTypeMlovCode().equals("CP")) {
							userPhone=personContact.getContact();
						}
					}
				}
				// Both names are copied as soon as either one is non-null, so the other may become
				// null.
				if (member.getFName() != null || member.getLname() != null) {
					userFname = member.getFName();
					userLname =member.getLname();
				}
				if (member.getMaritalStatus() != null) {
					userMaritalStatus =member.getMaritalStatus();
				}
				if (member.getGender() != null) {
					userGender =member.getGender();
				}
				
				// The member's birth date is split as day/month/year into the selected* fields.
				String dob = member.getDob();
				if (dob.length() >0) {
					String[] splittedDOB = dob.split("/");
					selectedDay = Integer.parseInt(splittedDOB[0].trim());
					selectedMonth = Integer.parseInt(splittedDOB[1].trim());
					selectedYear = Integer.parseInt(splittedDOB[2].trim());
				}
				// userDOB is read as month/day/year below, as a social login's birthday is.
				userDOB = dob.length() > 0 ? selectedMonth + "/" + selectedDay + "/" + selectedYear : dob;
				// The age is copied as it comes from the member.
				userAge =member.getAge();
				if (member.getBloodgroup() != null) {
					userBloodGroup =member.getBloodgroup();
				}
			} 
		}		
		Calendar calendar = Calendar.getInstance();
		// onDateSet does not read its view argument, so a new unattached DatePicker is passed only
		// to satisfy its signature.
		DatePicker datePicker = new DatePicker(mAppContext);
		
		// These lists are fields and setupValue can run more than once, so they are emptied before
		// each lookup to keep the codes and ids in step.
		listArray.clear();
		contentCodeList.clear();
		contentIdList.clear();
		// Both branches load the same three lookups in the same order: gender, then marital
		// status, then blood group. setIDForCode searches all of them in that order.
		if (type != null && type.equals("QRCodeScan")) {
			get_MlovTypeID_From_MlovType(Constants.genderMlovType);
			get_MlovTypeID_From_MlovType(Constants.maritalStatusrMlovType);
			get_MlovTypeID_From_MlovType(Constants.bloodgroupMlovType);
		}else {
			get_MlovTypeID_From_MlovType(Constants.genderMlovType);
			get_MlovTypeID_From_MlovType(Constants.maritalStatusrMlovType);
			get_MlovTypeID_From_MlovType(Constants.bloodgroupMlovType);
		}
		// These look for "X_400" and "CP" among the loaded entries; when neither is present, the
		// email and phone ids keep their earlier values.
		setIDForCode(Constants.emailMlovType, "X_400");
		setIDForCode(Constants.phoneMlovType, "CP");

			
		if (userFname != null && userFname != null) {
			edtFirstName.setText(userFname);
			edtLastName.setText(userLname);
		}

		// Any non-empty status other than "Married" (ignoring case) selects Single.
		if (!userMaritalStatus.equals("")) {
			if (userMaritalStatus.equalsIgnoreCase("Married")) {
				btnMarried.setBackgroundResource(R.drawable.submit_button_bg);
				setIDForCode(Constants.maritalStatusrMlovType, "Married");
			} else{
				btnSingle.setBackgroundResource(R.drawable.submit_button_bg);
				setIDForCode(Constants.maritalStatusrMlovType, "Single");
			}
		}

		if (userGender != null) {
			if (!userGender.equals("")) {
				// "Male" (ignoring case) or "0" selects Male; any other non-empty gender selects
				// Female.
				if (userGender.equalsIgnoreCase("Male") || userGender.equalsIgnoreCase("0")) {
					btnMale.setBackgroundResource(R.drawable.submit_button_bg);
					setIDForCode(Constants.genderMlovType, "Male");

				} else {
					btnFemale.setBackgroundResource(R.drawable.submit_button_bg);
					setIDForCode(Constants.genderMlovType, "Female");
				}
			}
		}

		if(userDOB != null){
			if (!userDOB.equals("")) {
				// The stored birth date is read as month/day/year. The month is made zero-based
				// before onDateSet writes the text fields and age.
				String[] split = userDOB.trim().split("/");
				mDateSetListener.onDateSet(datePicker,
						Integer.parseInt(split[2].trim()), Integer
								.parseInt(split[0].trim()) - 1, Integer
								.parseInt(split[1].trim()));

				// Set again here because onDateSet leaves the selected* fields unchanged when the
				// date lies in the future.
				selectedYear = Integer.parseInt(split[2].trim());
				selectedMonth = Integer.parseInt(split[0].trim()) - 1;
				selectedDay = Integer.parseInt(split[1].trim());
			}
		}

		// Highlights the first button whose label equals the stored blood group text and resolves
		// its id; a value matching no label leaves all buttons plain.
		if (!userBloodGroup.equals("")) {
			for(int i=0; i<btnBloodGroup.length; i++){
				if (btnBloodGroup[i].getText().toString().equals(userBloodGroup)) {
					btnBloodGroup[i].setBackgroundResource(R.drawable.submit_button_bg);
					setIDForCode(Constants.bloodgroupMlovType, userBloodGroup);
					break;
				}
			}
		}
		
		// A new adapter is set on every setupValue run, and the pager always returns to page 1.
		RegisterPagerAdapter adapter =new RegisterPagerAdapter();
		viewPagerUserRegistration.setAdapter(adapter);
		viewPagerUserRegistration.setCurrentItem(0);
	}
	// Set Adapter for City
	private void setCityAdapter(){
		// The spinner shows city names only; onItemSelected maps a position back to a location by
		// rebuilding the same list.
		SpinnerAdapter adapterState =new SpinnerAdapter(activityContext, R.layout.layout_spnr_item_lab_test, searchCityFromArrayList(aListLocationDetails));
		spnrCity.setAdapter(adapterState);
	}
	// Search City From Fetched All Location Result
	private ArrayList<String> searchCityFromArrayList(ArrayList<Location> aList) {
		ArrayList<String> aListCity = new ArrayList<String>();

		// Collect the non-null city names, then sort them without duplicates
		for (Location lab : aList) {
			String city = lab.getCity();
			if (city != null)
				aListCity.add(city);
		}
		// The TreeSet sorts the names and drops duplicates, so ["B", "A", "B"] becomes ["A", "B"].
		// Rebuilding it from the same locations always gives the same order.
		Set<String> treesetList = new TreeSet<String>(aListCity);
		aListCity.clear();
		aListCity.addAll(treesetList);
		return aListCity;
	}	
	
	
	/**
	 * Reloads the photo from the saved path so a recreated activity shows the picture taken
	 * before.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

		if (mCurrentPhotoPath != null && mCurrentPhotoPath.length() > 0) {
			profileBitmap = DeviceUtilities.getBigPic(mCurrentPhotoPath);
			imgMemberProfile.setImageBitmap(profileBitmap);
		}
	}

	/**
	 * Only the photo path is saved; all other form state is rebuilt by onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Request 101 decodes the photo from mCurrentPhotoPath and shows it only when decoding returns
	 * a bitmap. Request 102, the scan screen started from onClick, reruns setupUI so the form
	 * reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == 101) {
			profileBitmap = DeviceUtilities.getBigPic(mCurrentPhotoPath);
			if(profileBitmap != null)
			imgMemberProfile.setImageBitmap(profileBitmap);
		}
		else if (resultCode == RESULT_OK )
		{
			if (requestCode == 102) {
				Log.i("TAG", "user Nnme value = "+ data.getStringExtra("userName"));
				 setupUI();
			}
		}
	}

	/**
	 * Plain accessors over the member, from and action fields; they do not touch the views.
	 */
	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	 /**
	  * Shared form state. Every value starts as "" so the equals calls in setupValue and onClick
	  * work unless a source assigns null; onClick saves most of them to "pref" before the scan
	  * screen opens.
	  */
	 String userEmail = "", userFname ="", userMname="", userLname="", 
			 			userGender="", userDOB ="", userPhone="", userPassword="",userAge="",
			 			userMaritalStatus="", userBloodGroup="";
	 String socialuserID="";
	 /**
	  * contentCodeList and contentIdList are parallel lists: an entry's code or value and its mlov
	  * id share one index, which setIDForCode depends on.
	  */
	 ArrayList<Mlov> listArray = new ArrayList<Mlov>();
	 ArrayList<String> contentCodeList =new ArrayList<String>();
	 ArrayList<Integer> contentIdList =new ArrayList<Integer>();
	/**
	 * Loads the entries of one mlov type and appends a filtered set of them to the parallel lists.
	 * Entries are appended after any earlier type's entries, so one list holds several types at
	 * once.
	 */
	private void get_MlovTypeID_From_MlovType(String mlov_type) {
		listArray =new Mlov().getMlovList(mlov_type);
		int i=0;
		for (Mlov mlov : listArray) {
			if (mlov_type.equals(Constants.phoneMlovType)) {
				if (mlov.getCode().equals("CP")) {

					contentCodeList.add(mlov.getCode());
					contentIdList.add(mlov.getMlov_id());
					i++;
				} else if (mlov.getCode().equals("X_400")) {
					contentCodeList.add(mlov.getCode());
					contentIdList.add(mlov.getMlov_id());
					i++;
				}
			} else if (mlov_type.equals(Constants.emailMlovType)) {
				if (mlov.getCode().equals("PRN")) {
					contentCodeList.add(mlov.getCode());
					contentIdList.add(mlov.getMlov_id());
					i++;
				}
			} else if (mlov_type.equals(Constants.genderMlovType)) {
				// Gender keeps the entry whose value is "Male" and the one whose code is "F",
				// storing the value text in both cases.
				if (mlov.getValue().equals("Male")) {
					contentCodeList.add(mlov.getValue());
					contentIdList.add(mlov.getMlov_id());
					i++;
				} else if (mlov.getCode().equals("F")) {
					contentCodeList.add(mlov.getValue());
					contentIdList.add(mlov.getMlov_id());
					i++;
				}
			} else if (mlov_type.equals(Constants.maritalStatusrMlovType)){
				if (mlov.getCode().equals("M") ) {
					contentCodeList.add(mlov.getValue());
					contentIdList.add(mlov.getMlov_id());
					i++;
				} else if (mlov.getCode().equals("S")) {
					contentCodeList.add(mlov.getValue());
					contentIdList.add(mlov.getMlov_id());
					i++;
				} 
			} else if (mlov_type.equals(Constants.bloodgroupMlovType)){
				// Every blood group entry is kept by its value, so the button labels must equal
				// these values for setIDForCode to match them.
				contentCodeList.add(mlov.getValue());
				contentIdList.add(mlov.getMlov_id());
				i++;
			} else if (mlov_type.equals(Constants.addressMlovType)){
				// For addresses, every entry adds its id, but only the "H" entry adds its value.
				if (mlov.getCode().equals("H")) {
					contentCodeList.add(mlov.getValue());
				}
				contentIdList.add(mlov.getMlov_id());
				i++;
			} else if (mlov_type.equals(Constants.relationMlovType)){
				contentCodeList.add(mlov.getValue());
				contentIdList.add(mlov.getMlov_id());
				i++;
			}
		}
	}

	/**
	 * Routes an id to the static field for its mlov type or search code. An unrecognised code
	 * changes nothing.
	 */
	public void assignIdForCode(String code, int id) {
		if (code.equals(Constants.genderMlovType))
			genderCodeId =id;
		else if (code.equals(Constants.bloodgroupMlovType))
			bloodGroupTypeCodeId =id;
		else if (code.equals(Constants.maritalStatusrMlovType))
			maritalStatusTypeCodeId =id;
		else if (code.equals(Constants.phoneMlovType))
			phoneTypeCodeId =id;
		else if (code.equals(Constants.emailMlovType))
			emailTypeCodeId =id;
		else if (code.equals(Constants.addressMlovType))
			addressTypeCodeId =id;
		else if (code.equals(Constants.searchCityCode))
			cityId =id;
		else if (code.equals(Constants.searchStateCode))
			stateId =id;
		else if (code.equals(Constants.searchZipCode))
			zipId =id;
		else if (code.equals(Constants.relationMlovType))
			relationshipId =id;
			
	}
	/**
	 * Clears one of the city, state or zip ids back to 0; any other code is ignored.
	 */
	public void removeIdForCode(String code) {
		if (code.equals(Constants.searchCityCode))
			cityId =0;
		else if (code.equals(Constants.searchStateCode))
			stateId =0;
		else if (code.equals(Constants.searchZipCode))
			zipId =0;
			
	}

	/**
	 * The "" prefix turns a null message into the text "null" instead of failing.
	 */
	void showToastWithMessage(String message) {
		Toast.makeText(mAppContext, "" + message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the same result extras as the AddMember branch of closeAlert, hands the member over
	 * through the application context, and finishes. Any other action returns only userName.
	 */
	private void finishActivity() {
		if (action != null && action.equals("AddMember")) {
			Intent data = new Intent();
			data.putExtra("memberId", personId);
			data.putExtra("patientId", patientId);
			data.putExtra("fName", member.getFName());
			data.putExtra("lName", member.getLname());
			data.putExtra("dob", formattedDateString);
			data.putExtra("genderId", genderCodeId);
			data.putExtra("gender", member.getGender());
			// The first two contacts are read by position, so the member must hold at least two.
			data.putExtra("number",member.getPersonContacts().get(0).getContact());
			data.putExtra("email", member.getPersonContacts().get(1).getContact());
			Address address =member.getAddress();
			data.putExtra("street", address.getStreet());
			data.putExtra("cityName", address.getCityName());
			data.putExtra("stateName", address.getStateName());
			data.putExtra("zipCode", address.getZipCodeName());
			data.putExtra("bloodGrp", member.getBloodgroup());
			data.putExtra("relation", member.getRelation());
			// The photo is stored on the member as full-quality PNG bytes, so the screen that
			// reads the member back can show it.
			if(profileBitmap != null){

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				byte[] array = bos.toByteArray();
				member.setImageByte(array);
			}
			((CoreSystemContext) mAppContext)
									.setTransientMemberObjectForFamilyList(member);
			
			setResult(RESULT_OK, data);
		} 
		else {
			// The result always carries RESULT_OK.
			Intent data =new Intent();
			data.putExtra("userName", userName);
			setResult(RESULT_OK, data);
		}
		finish();
	}
	
	/**
	 * Dispatches every registered view by identity. The selection buttons update their
	 * highlighting, the matching static id and the stored text together, so these three stay
	 * consistent.
	 */
	@Override
	public void onClick(View v) {
		// Opens the scan screen for result 102, then saves the current form state to "pref" so
		// setupValue can restore it for the scan types.
		if(v == imgImport){
			Intent intent = new Intent(RegistrationActivity.this,
					ScannedDataActivity.class);
			intent.putExtra("action", "CreateProfile");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 102);
			 android.content.SharedPreferences appPrefs = getSharedPreferences("pref", 0);        

		        android.content.SharedPreferences.Editor pref = appPrefs.edit();
		        
		        pref.putString("socialuserID", socialuserID);
		        pref.putString("userEmail", userEmail);
		        pref.putString("userFname", userFname);
		        pref.putString("userLname", userLname);
		        pref.putString("userGender", userGender);
		        pref.putString("userDOB", userDOB);
		        pref.putInt("userID", userId);
		        pref.putInt("personID", personId);
		        pref.putString("userPhone", userPhone);
		        // The password is removed from the snapshot instead of saved.
		        pref.remove("userPassword");
		        pref.putString("from", from);
		        
		        // commit writes the snapshot synchronously, before onClick returns.
		        pref.commit();
		}
		else if(v == edtDOB){
			// The picker opens on the last chosen or prefilled date.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					mDateSetListener, selectedYear, selectedMonth, selectedDay);
			datePickerDialog.show();
		}else if(v == btnMarried){
			btnMarried.setBackgroundResource(R.drawable.submit_button_bg);
			btnMarried.setTextColor(getResources().getColor(R.color.White));
			btnSingle.setBackgroundResource(R.drawable.edt_bg_white_square);
			btnSingle.setTextColor(getResources().getColor(R.color.Black));
			// The lookup uses the value text "Married", matching how get_MlovTypeID_From_MlovType
			// stores marital status entries.
			setIDForCode(Constants.maritalStatusrMlovType, "Married");
			userMaritalStatus ="Married";
		} else if(v == btnSingle){
			btnMarried.setBackgroundResource(R.drawable.edt_bg_white_square);
			btnMarried.setTextColor(getResources().getColor(R.color.Black));
			btnSingle.setBackgroundResource(R.drawable.submit_button_bg);
			btnSingle.setTextColor(getResources().getColor(R.color.White));
			setIDForCode(Constants.maritalStatusrMlovType, "Single");
			userMaritalStatus ="Single";
		} else if(v == btnMale){
			btnMale.setBackgroundResource(R.drawable.submit_button_bg);
			btnMale.setTextColor(getResources().getColor(R.color.White));
			btnFemale.setBackgroundResource(R.drawable.edt_bg_white_square);
			btnFemale.setTextColor(getResources().getColor(R.color.Black));
			
			setIDForCode(Constants.genderMlovType, "Male");
			userGender ="Male";
		} else if(v == btnFemale){
			btnMale.setBackgroundResource(R.drawable.edt_bg_white_square);
			btnMale.setTextColor(getResources().getColor(R.color.Black));
			btnFemale.setBackgroundResource(R.drawable.submit_button_bg);
			btnFemale.setTextColor(getResources().getColor(R.color.White));
			setIDForCode(Constants.genderMlovType, "Female");
			userGender ="Female";
		}else if(v == txtage){
			// The link text shows which mode is active: while it reads "or age", a tap switches to
			// age entry; otherwise it switches back to the birth date.
			if (txtage.getText().toString().equals(mAppContext.getString(R.string.or_age))) {
				edtAge.setVisibility(View.VISIBLE);
				edtDOB.setVisibility(View.GONE);
				txtbirthday.setText(mAppContext.getString(R.string.your_age));
				txtage.setText(mAppContext.getString(R.string.or_birthday));
				// isAgeSet makes an empty age fail validation with the "please enter age" message.
				isAgeSet =true;
				DeviceUtilities.openSoftKeyBoard(edtAge, this);
				if(edtAge.getText().length() > 0)
					edtAge.setSelection(edtAge.getText().length());
			} else {
				edtAge.setVisibility(View.GONE);
				edtDOB.setVisibility(View.VISIBLE);
				txtbirthday.setText(mAppContext.getString(R.string.your_birthdate));
				txtage.setText(mAppContext.getString(R.string.or_age));
				isAgeSet =false;
				DeviceUtilities.closeSoftKeyBoard(edtAge, this);
				// Leaving age mode turns any entered age into a birth date, or clears the date
				// when no age was entered.
				if( edtAge.getText().length() > 0){
					setDateUsingAge();
				}else{
					edtDOB.setText("");
				}
			}
		}
			else if (v == btnBloodGroup[0]) {
				// Each index maps to the label order set up in setupUI: 0 O+, 1 O-, 2 A+, 3 A-, 4
				// AB+, 5 AB-, 6 B+, 7 B-.
				setBloodGroupButtonSelectedColor(btnBloodGroup[0].getId());
				setIDForCode(Constants.bloodgroupMlovType, "O+");
				userBloodGroup ="O+";

			} else if (v == btnBloodGroup[1]) {
				setBloodGroupButtonSelectedColor(btnBloodGroup[1].getId());
				setIDForCode(Constants.bloodgroupMlovType, "O-");
				userBloodGroup ="O-";

			} else if (v == btnBloodGroup[2]) {
				setBloodGroupButtonSelectedColor(btnBloodGroup[2].getId());
				setIDForCode(Constants.bloodgroupMlovType, "A+");
				userBloodGroup ="A+";

			} else if (v == btnBloodGroup[3]) {
				setBloodGroupButtonSelectedColor(btnBloodGroup[3].getId());
				setIDForCode(Constants.bloodgroupMlovType, "A-");
				userBloodGroup ="A-";
			}
		
			
			else if (v == btnBloodGroup[4]) {
				setBloodGroupButtonSelectedColor(btnBloodGroup[4].getId());
				setIDForCode(Constants.bloodgroupMlovType, "AB+");
				userBloodGroup ="AB+";

			} else if (v == btnBloodGroup[5]) {
				setBloodGroupButtonSelectedColor(btnBloodGroup[5].getId());
				setIDForCode(Constants.bloodgroupMlovType, "AB-");
				userBloodGroup ="AB-";

			} else if (v == btnBloodGroup[6]) {
				setBloodGroupButtonSelectedColor(btnBloodGroup[6].getId());
				setIDForCode(Constants.bloodgroupMlovType, "B+");
				userBloodGroup ="B+";

			} else if (v == btnBloodGroup[7]) {
				setBloodGroupButtonSelectedColor(btnBloodGroup[7].getId());
				setIDForCode(Constants.bloodgroupMlovType, "B-");
				userBloodGroup ="B-";
			}else if(v == lnrCity)
			spnrCity.performClick();
			
			else if (v == btnGetStarted) {
			{
					
				// Copies the form into the member, blanks the address, and sets two primary
				// contacts, email as X_400/NET and phone as CP/PRN. An own profile also needs a
				// blood group before anything is sent.
				userMname =edtMiddleName.getText().toString();
				// The first name comes from inputValidations, which read it when page 2 was
				// reached.
				userLname =edtLastName.getText().toString();
				userDOB =edtDOB.getText().toString();
				member.setFName(userFname);
				member.setMname(userMname);
				member.setLname(userLname);
				
				// The DOB text is stored exactly as shown on screen, in the " /" layout that
				// RegisterUser parses.
				member.setDob(userDOB);
				member.setBloodgroup(userBloodGroup);
				member.setGender(userGender);
				member.setRelation("");
				// Any existing address is kept as an object but its street, city, state and zip
				// are blanked.
				Address address =member.getAddress();
				if (address ==null) {
					address=new Address();
				}
				address.setStreet("");
				address.setCityName("");
				address.setStateName("");
				address.setZipCodeName("");
				member.setAddress(address);
				
				// Email is added first and phone second, so later code reading the contacts by
				// index depends on this order.
				ArrayList<PersonContact> personContacts =new ArrayList<PersonContact>();
				PersonContact objEmail =new PersonContact();
				objEmail.setPrimary(true);
				objEmail.setContact(userEmail);
				objEmail.setTelecomEquipmentTypeMlovCode("X_400");
				objEmail.setTelecomUseCodeMlovCode("NET");
				personContacts.add(objEmail);
				
				PersonContact objPhone =new PersonContact();
				objPhone.setPrimary(true);
				objPhone.setContact(userPhone);
				objPhone.setTelecomEquipmentTypeMlovCode("CP");
				objPhone.setTelecomUseCodeMlovCode("PRN");
				personContacts.add(objPhone);
				member.setPersonContacts(personContacts);
			
				// AddMember skips the blood group check; own profiles must pick one first. The
				// execute arguments are not read by doInBackground.
				if (action != null && action.equals("AddMember")) {
					new RegisterUser().execute(null, null);
				} else if((userBloodGroup != null) && (userBloodGroup.length() != 0)){
					new RegisterUser().execute(userEmail, userPassword);
				} else{
						Toast.makeText(mAppContext, R.string.please_select_a_blood_group, Toast.LENGTH_LONG).show();
						}
				}
		}
	}

	/**
	 * Sends the registration on a background thread. onPreExecute shows a spinner, doInBackground
	 * builds and posts the JSON and records the outcome in toastMessage, statusResult, personId
	 * and patientId, and onPostExecute shows an alert whose answer reaches closeAlert.
	 */
	public class RegisterUser extends AsyncTask<String, String, String> {

		private CallServer callServer;
		/**
		 * Created with the activity as its window context, which a dialog needs.
		 */
		private ProgressDialog dialog =new ProgressDialog(RegistrationActivity.this);
		private ErrorHandler errorHandler;
		private String toastMessage="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.please_wait_));
			dialog.show();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(String... params) {
			// Without a network the request is skipped and only the no-network message is shown.
			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("client", "apa");
					jsonObject.put("version", "1.0");
					jsonObject.put("userId", userId);
					jsonObject.put("personId", personId);
					jsonObject.put("genderId", genderCodeId);
					// A zero id means no selection, so the key is left out of the request.
					if(bloodGroupTypeCodeId != 0)
						jsonObject.put("bloodGroup", bloodGroupTypeCodeId);
					if(maritalStatusTypeCodeId != 0)
					jsonObject.put("maritalStatusId", maritalStatusTypeCodeId);
					jsonObject.put("fname", member.getFName());
					jsonObject.put("mname", member.getMname());
					jsonObject.put("lname", member.getLname());
					
					try {
						// Parses the " /" text written by onDateSet or setDateUsingAge and
						// reformats it; the example on the put line shows the output. A parse
						// failure only skips dateOfBirth.
						String dobTextString =member.getDob();
						if (dobTextString.length()>0) {
							SimpleDateFormat s = new SimpleDateFormat("dd /MM /yyyy", Locale.US);
							Date dateObj =  s.parse(dobTextString);
							Log.i("TAG", "DOB, dateObj = "+dateObj.toString());
							SimpleDateFormat s2 = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
							formattedDateString = s2.format(dateObj);
							// The time suffix is appended after formatting, so every date is sent
							// as midnight.
							formattedDateString =formattedDateString.concat(" 12:00:00 AM");
							jsonObject.put("dateOfBirth", formattedDateString); // 12 Dec, 1947 12:00:00 AM
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					 // Only X_400 contacts are added to the array; the CP phone is built on the
					 // member but not sent.
					 JSONArray jsonArray=new JSONArray();
					for (PersonContact personContact : member.getPersonContacts()) {
						if (personContact.getTelecomEquipmentTypeMlovCode().equals("X_400")) {
							JSONObject jsonContact =new JSONObject();
							jsonContact.put("isPrimary", personContact.isPrimary());
							jsonContact.put("contact", personContact.getContact());
							jsonContact.put("telecomEquipmentTypeMlovCode", personContact.getTelecomEquipmentTypeMlovCode());
							jsonContact.put("telecomUseCodeMlovCode", personContact.getTelecomUseCodeMlovCode());
							if (personContact.getPersonContactId() != null) {
								jsonContact.put("personContactId", personContact.getPersonContactId());
							}
							jsonArray.put(jsonContact);
						}
					}
					jsonObject.put("contacts", jsonArray);
					if (locationId != null && locationId.trim().length() > 0) {
						jsonObject.put("locationId", locationId);
					}
									
					// The base address comes from resources, and the path and query marker are
					// appended to it.
					String url = getResources().getString(R.string.ipaddress);
					url = url +"XtrWS/ClientAccess?";
					url =url +"&addOrUpdatePatientAsUser=";
					
					// For QR scans the scanned member's own ids replace the personId set above,
					// and the country is read from the member's address.
					if (type!= null && type.equals("QRCodeScan")) {
						jsonObject.put("isFromQrCode", true);
						jsonObject.put("personId",member.getMember_id());
						jsonObject.put("personAddressId",member.getPersonAddressId());
						if(mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.metropolis"))
							jsonObject.put("locationId",locationId);
						jsonObject.put("countryId",member.getAddress().getCountryId());
					}
					// The relationship id is sent only when adding a member and only when it is
					// non-zero.
					if (action != null && action.equals("AddMember")) {
						if(relationshipId != 0)
						jsonObject.put("relationshipId", relationshipId);
					}
					
					jsonObject.put("dontRegister",false);
					Log.i("TAG","Requested Json Object :-" +jsonObject);
					
					callServer =CallServer.getCallServerInstance(mAppContext);
					String response =callServer.makeHttpPostRequest(jsonObject, url);
					Log.i("TAG", "Response of Registraion :-"+response);
					// The reply must be JSON with a msgToClient field; otherwise the JSONException
					// handler runs and toastMessage keeps its earlier value.
					JSONObject jsonObject1 =new JSONObject(response);
					String msgToClient =jsonObject1.getString("msgToClient");
					// Stored before the success check so closeAlert can test the result later on
					// the UI thread.
					statusResult =msgToClient;
					if (msgToClient.equals(getResources().getString(R.string.success))
							|| msgToClient.equals(getResources().getString(R.string.successwithresponse))) 
					{
						toastMessage =getString(R.string.profile_created_succesfully_)  ;
						JSONObject userObject= new JSONObject(jsonObject1.getString("reply"));
						// The reply field holds a JSON string that is parsed again to read the new
						// ids.
						personId = userObject.getInt("personId");	
						if (userObject.has("patientId")) {
							patientId = userObject.getLong("patientId");
						}
							
						// The photo is uploaded against the new personId only after a successful
						// registration; the upload's own result is parsed but does not change the
						// message.
						if(profileBitmap != null){
							url =getResources().getString(R.string.ipaddress);
							response =callServer.uploadImage(url, profileBitmap, personId);
							Log.i("TAG","RESPONSE for upload image = "+response);
							JSONObject jsonObject2 =new JSONObject(response);
							msgToClient =jsonObject2.getString("msgToClient");
							if(msgToClient.equals(getResources().getString(R.string.success))){
							} else if(msgToClient.equals(getResources().getString(R.string.successwithresponse))){
							}
						}
					}
					else {
						// Any other msgToClient is turned into a user message by the error
						// handler.
						errorHandler =ErrorHandler.getErrorHandlerInstance(mAppContext);
						toastMessage=""+errorHandler.getMessage(msgToClient);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				toastMessage =getString(R.string.no_network_available);
			}
			// The outcome is carried in fields, not in the return value.
			return null;
		}

		/**
		 * The dialog is dismissed only if it is still showing, then the alert shows whatever
		 * message the background step set, which is empty if JSON parsing failed.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			new ShowAlert().displayAlertForCreateProfileSuccessfully(RegistrationActivity.this, toastMessage);
		}

	}
	
	/**
	 * Rebuilds the sorted, duplicate-free city list to turn the position into a name, then takes
	 * the locationId of the first location with that city.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId() == R.id.spnrCity)
		{
			String city = searchCityFromArrayList(aListLocationDetails).get(position);
			for (Location location : aListLocationDetails) {
				if (city.equals(location.getCity())) {
					locationId = location.getLocation_id();
					break;
				}
			}
		}
		
	}

	/**
	 * Back does not call super. It resets the next-screen code and asks for confirmation; the
	 * "yes" answer in closeAlert finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		Constants.nextScreenCode =0;
		handleBackPress();
	}
	
	/**
	 * Same as the hardware back key, for a view that calls it with itself as the argument.
	 */
	public void BackPress(View v){
		Constants.nextScreenCode =0;
		handleBackPress();
	}
	
	private void handleBackPress(){
		new ShowAlert().displayAlertForCreateProfileCancle(this, getResources().getString(R.string.CancelAlertMessage));
	}
	
	/**
	 * Leaves locationId unchanged when the spinner reports no selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}

	/**
	 * Handles alert answers. "yes" cancels the form, and "ok" proceeds only after a successful
	 * registration. A Login origin opens the next screen, any other origin logs in again, and
	 * AddMember returns the member to the caller.
	 */
	@Override
	public void closeAlert(String input) {
		if(input.equals("yes")){
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
		}else if(input.equals("ok") && (statusResult.equals(getResources().getString(R.string.success)) || statusResult.equals(getResources().getString(R.string.successwithresponse)))){
			// This branch covers every non-null origin when not adding a member; AddMember is
			// handled in the last branch.
			if (from!=null && !(action != null && action.equals("AddMember"))) {
				
				// One package name picks its target from Constants.nextScreenCode and first
				// records the first name and clears the partial-registration flag. Every other
				// package, and any unmatched code, goes to MyFamilyActivity.
				if (from.equals("Login")) {
					Class<?> className = null;
					try {
					if (getPackageName().equals("com.selsadex.metropolis")) {
						preferenceManager.addStringValue("FIRSTNAME", userFname);
						preferenceManager.setBooleanValue("IS_REGISTERPARTIAL", false);
						preferenceManager.commitChanges();

						if (Constants.nextScreenCode == Constants.LAB_ORDER_SCREEN_OR_HEALTH_PACKAGES_SCREEN) {

							className = Class
									.forName("com.selsadex.metropolis.controller.LabTestORHealthPackageActivity");
						} else if (Constants.nextScreenCode == Constants.MY_LAB_REPORTS_SCREEN) {
							className = Class
									.forName("com.selsadex.metropolis.view.MyLabReportsActivity");
						} else if (Constants.nextScreenCode == Constants.FAMILY_LIST_SCREEN){
							className = Class
									.forName("com.selsadex.xtremum.view.MyFamilyActivity");
						} else if (Constants.nextScreenCode == Constants.FEEDBACK_SCREEN){
							className = Class
									.forName("com.selsadex.metropolis.view.Feedback");
						} else if (Constants.nextScreenCode == Constants.HEALTH_PACKAGES_SCREEN){
							className = Class
									.forName("com.selsadex.metropolis.controller.RequestHealthPackagesActivity");
						} else {
							className = Class
									.forName("com.selsadex.xtremum.view.MyFamilyActivity");
						}
					} else {
						className = Class
								.forName("com.selsadex.xtremum.view.MyFamilyActivity");
					}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				
					// A class that fails to load leaves className null when this intent is built.
					Intent intentAddFamily =new Intent(this, className);
					intentAddFamily.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The start goes through the application context, which needs
					// FLAG_ACTIVITY_NEW_TASK because it is not an activity.
					intentAddFamily.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The original extras are passed on so the next screen sees the same action,
					// type and from values.
					if(getIntent().getExtras() != null)
						intentAddFamily.putExtras(getIntent().getExtras());
					mAppContext.startActivity(intentAddFamily);
					finish();
					overridePendingTransition(R.anim.top_out,
							R.anim.bottom_out);
				}else {
					// Reads the stored credentials and clears USERID before logging in again with
					// them; the progress bar is handed to the session manager.
					userEmail =preferenceManager.getStringValue("USER_NAME");
					userPassword =preferenceManager.getStringValue("PASSWORD");
					preferenceManager.addStringValue("USERID", null);
					preferenceManager.commitChanges();
					setIntent(getIntent());
					sessionManager.logIn(this, pbLoading, userEmail, userPassword);
				}
			}else if (action != null && action.equals("AddMember")) {
				// Mirrors finishActivity: the extras carry the new ids and the form values, and
				// the member with its photo bytes goes through the application context.
				Intent data = new Intent();
				data.putExtra("memberId", personId);
				data.putExtra("patientId", patientId);
				data.putExtra("fName", member.getFName());
				data.putExtra("lName", member.getLname());
				data.putExtra("dob", formattedDateString);
				data.putExtra("genderId", genderCodeId);
				data.putExtra("gender", member.getGender());
				data.putExtra("number",member.getPersonContacts().get(0).getContact());
				data.putExtra("email", member.getPersonContacts().get(1).getContact());
				Address address =member.getAddress();
				data.putExtra("street", address.getStreet());
				data.putExtra("cityName", address.getCityName());
				data.putExtra("stateName", address.getStateName());
				data.putExtra("zipCode", address.getZipCodeName());
				data.putExtra("bloodGrp", member.getBloodgroup());
				data.putExtra("relation", member.getRelation());
				if(profileBitmap != null){

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					byte[] array = bos.toByteArray();
					member.setImageByte(array);
				}
				((CoreSystemContext) mAppContext)
										.setTransientMemberObjectForFamilyList(member);
				
				setResult(RESULT_OK, data);
				finish();
			} 
			
		}
	}
	// Pager Adapter
		class RegisterPagerAdapter extends PagerAdapter{
			
						
			/**
			 * Returns the two page views that already exist in the activity layout instead of
			 * inflating new ones: position 0 gives the first scroll view and position 1 the
			 * second.
			 */
			@Override
			public Object instantiateItem(View collection, int position) {

				int resId = 0;
				switch (position) {
				case 0:
					resId = R.id.scrollViewPageFirst;
					break;
				
				case 1:
					resId = R.id.scrollViewPageSecond;
					break;
				
				}
				return findViewById(resId);
			}

			
			
			@Override
			public int getCount() {

				// The form always has exactly two pages, which the arrows and the page listener
				// rely on when they use indices 0 and 1.
				return 2;
			}
			
			@Override
			public boolean isViewFromObject(View view,
					Object object) {
				// A page matches its key object because instantiateItem returns the view itself as
				// the key.
				return view == ((View) object);
			}			
		}
}
