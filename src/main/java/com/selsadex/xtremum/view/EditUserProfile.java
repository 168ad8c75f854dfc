/*
 * Lets the user edit the selected family member's profile across two swipeable pages, then saves
 * it through the shared family member list. onCreate loads the blood group, marital status and
 * gender choices from the local database. setupUI then binds the views and adapters, and setData
 * fills them from the member. The three choice grids share the selected-id fields: their click
 * handlers write those fields and MlovGroupAdapter reads them to highlight the chosen item. Going
 * to the second page, by button or by swipe, first has to pass inputValidations. Changing the
 * phone number is a separate chain: showNewContactDialog requests a one-time code, showOTPDialog
 * collects the digits into a shared SparseArray and verifies them, and closeAlert dismisses both
 * dialogs when the user confirms leaving.
 */
package com.selsadex.xtremum.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Mlov;
import com.selsadex.model.PersonContact;
import com.selsadex.model.SessionManager;
import com.selsadex.view.Member;
import com.selsadex.xtremum.CallbackForAlertClose;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.CounterMeter;
import com.selsadex.xtremum.controller.CounterMeter.UpdateUIListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick handles most taps. It implements
 * XtrAPIResponseListener so the save request can report back through onResponse and onError. It
 * implements CallbackForAlertClose so the confirmation alert can close the phone-change dialogs.
 */
public class EditUserProfile extends ActionBarActivity implements
		OnClickListener, XtrAPIResponseListener, CallbackForAlertClose {

	private ImageView imgImport, imgLeftHeader;

	private Context activityContext, mAppContext;
	/**
	 * True while the age box is shown instead of the birthday box; in that mode inputValidations
	 * makes the age mandatory.
	 */
	private boolean isAgeSet;
	private GridView gridBloodGroup, gridGender, gridMaritalStatus;
	private EditText edtDOB, edtFirstName, edtLastName, edtMiddleName, edtEmail,
			edtcontactNumber;
	private EditText edtAge;
	private Typeface OpenSans_Light_Font, OpenSans_Regular_Font,
			OpenSans_Semibold_Font;
	private TextView txtBloodGroup, txtage, txtbirthday, txtSupport;

	private TextView txtName, txtGender, txtMaritalStatus, mTxtChangeContactNumber;

	private View headerView;
	private Button btnSave;
	private Bitmap profileBitmap;

	private ViewPager viewPagerUserRegistration;
	private ImageButton imgbtnPrev, imgbtnNext;

	private long patientId;
	/**
	 * The three selected values hold Mlov ids, not grid positions. MlovGroupAdapter compares each
	 * row's Mlov id against them to decide the highlight.
	 */
	private long selectedBloodGroupId;
	private int selectedGenderId;
	private long seletedMaritalStatusId;

	private FamilyMemberList familyMemberList;
	private Member selectedMember;
	private CounterMeter cMeter;

	private LayoutInflater inflater;

	private SessionManager sessionManager;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	private ProgressBar pbLoading;
	private int personId;
	private String TAG = EditUserProfile.class.getSimpleName();

	public enum MLOVTYPE {
		BLOOD_GRP, GENDER, MARITAL_STATUS
	};

	/**
	 * Sentinel of -1. It marks "not found" in the search for "Both" in setupUI and "no selection"
	 * in MlovGroupAdapter.getView.
	 */
	private int INVALID_INDEX = -1;
	/**
	 * selectedMonth is zero-based like Calendar.MONTH and DatePickerDialog. These defaults last
	 * only until setData overwrites them from the member's birth date.
	 */
	int selectedMonth = 0, selectedDay = 1, selectedYear = 1980;
	private String action = "", type = "", from = "";
	private int userId;
	private ArrayList<Mlov> genderMlov = new ArrayList<Mlov>();
	private ArrayList<Mlov> maritalStatus = new ArrayList<Mlov>();
	private ArrayList<Mlov> bloodGroupList = new ArrayList<Mlov>();
	MlovGroupAdapter bloodGroupAdapter, maritalStatusAdapter, genAdapter;
	private AlertDialog mAlertDialog;
	/**
	 * Number of digits the Verify button accepts, matching the five digit fields in the OTP
	 * dialog.
	 */
	private static final int OTP_LENGTH = 5;
	String socialuserID = "", userEmail = "", userFname = "", userMname = "",
			userLname = "", userGender = "", userDOB = "", userPhone = "",
			userPassword = "", userAge = "", userMaritalStatus = "",
			userBloodGroup = "";
	 private AlertDialog mDialogOTP;
	private AlertDialog mDialogNewContact;
	
    
	private final String METHOD_GENERATE_OTP = "generateOtpWithAuthentication";
	protected final String OTP_REGENERATE_METHOD = "regenerateOtp";
	protected final String OTP_CODE_SUBMIT_METHOD = "verifyOtp";
	/**
	 * Set when the user taps Next in the new-number dialog. It is applied to the member only after
	 * the code has been verified.
	 */
	protected String mPhoneNoUpdated;
	/**
	 * Returns true only when all checks pass. Each failure shows a single toast for the first
	 * check that fails, in this order: first name, gender, birth date, age present in age mode,
	 * age range.
	 */
	private boolean inputValidations() {

		boolean valid = false;

		userFname = edtFirstName.getText().toString();
		userAge =edtAge.getText().toString();
		// When an age has been typed, the birth date text is rebuilt from it first, so the birth
		// date check below sees the derived date.
		if(edtAge.getText().length()>0){
			setDateUsingAge();
		}
		userDOB =edtDOB.getText().toString();
		
		if (userFname.length() == 0) {
			Toast.makeText(mAppContext,
					R.string.please_enter_first_name,
					Toast.LENGTH_LONG).show();
		} else if (selectedGenderId <= 0) {
			Toast.makeText(mAppContext,
					R.string.please_select_a_gender,
					Toast.LENGTH_LONG).show();
		} else if (userDOB.length() == 0) {
			Toast.makeText(mAppContext,
					getResources().getString(R.string.SelectTheBirthdateMsg),
					Toast.LENGTH_LONG).show();	
		} else if (userAge.length() == 0 && isAgeSet) {
			Toast.makeText(mAppContext, 
					R.string.please_enter_age,
					Toast.LENGTH_LONG).show();
			
		} else if (userAge.length() > 0	&& (Integer.parseInt(userAge) < 0 || Integer.parseInt(userAge) > 120)) {
			Toast.makeText(mAppContext,
							R.string.please_enter_age_between_0_to_120,
							Toast.LENGTH_LONG).show();
			
		} else {
			valid = true; 
		}
		return valid;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The slide-in from the right is reversed by the slide-out in backPress.
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		// Keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// This is for making full screen
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_edit_profile);
		activityContext = EditUserProfile.this;
		mAppContext = getApplicationContext();

		// The member being edited is the shared selected member, and createObjectToAddMember
		// writes its edits directly into this object.
		familyMemberList = ((CoreSystemContext) mAppContext)
				.getFamilyMemberList(mAppContext);
		selectedMember = familyMemberList.getSelectedFamilyMember();
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.create_your_profile);
		bar.hide();
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		sessionManager = SessionManager.getSessionManagerInstance(mAppContext);
		dbHandler = DatabaseHandler.getInstance(mAppContext);

		dbHandler.openDatabase();
		
		// Each choice list is loaded in two steps: the type code is turned into a type id, then
		// the values for that id are fetched. This has to happen before setupUI, because the
		// adapters there wrap these exact list objects.
		String bloodGroupId = dbHandler.getMlovIdByMlovType(Constants.bloodgroupMlovType);
		bloodGroupList = dbHandler.getMlovListByMlovTypeId(bloodGroupId);
		
		String maritalStatusId = dbHandler.getMlovIdByMlovType(Constants.maritalStatusrMlovType);
		maritalStatus = dbHandler.getMlovListByMlovTypeId(maritalStatusId);
		
		String genderStatusId = dbHandler.getMlovIdByMlovType(Constants.genderMlovType);
		genderMlov = dbHandler.getMlovListByMlovTypeId(genderStatusId);
		OpenSans_Light_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Light.ttf");

		OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Regular.ttf");

		OpenSans_Semibold_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Semibold.ttf");

		inflater = (LayoutInflater) activityContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// setupUI creates the views and adapters that setData then fills, so these two calls must
		// stay in this order.
		setupUI();
		setData();

	}

	

	/**
	 * Copies the member's stored values into the form and the user* strings, attaches the grid
	 * adapters, and only then enables the grid click handlers.
	 */
	private void setData() {

	
		edtFirstName.setText(selectedMember.getFName());
		if(selectedMember.getMname()!=null && selectedMember.getMname().trim().length()>0)
		{
			edtMiddleName.setText(selectedMember.getMname());
			userMname = selectedMember.getMname();
		}
		if(selectedMember.getLname()!=null && selectedMember.getLname().trim().length()>0)
		{
			edtLastName.setText(selectedMember.getLname());
			userLname = selectedMember.getLname();
		}
		
		
		Calendar cal = Calendar.getInstance(Locale.US);
		// The member's birth date is parsed with the API date format. Calendar.MONTH yields a
		// zero-based month.
		cal.setTime(DeviceUtilities.getDateFromString(selectedMember.getDob(), Constants.API_DATE_FORMATE));
		
		selectedDay = cal.get(Calendar.DATE);
		selectedMonth = cal.get(Calendar.MONTH);
		selectedYear = cal.get(Calendar.YEAR);
		
		
		// The date is shown as d/M/yyyy with the month shifted by one; for example, a month index
		// of 2 is shown as 3.
		String date_selected = new StringBuilder().append(selectedDay).append("/")
				.append((((selectedMonth + 1) ))).append("/").append(selectedYear)
				.toString();
		
		edtDOB.setText(date_selected);
		
		Calendar today = Calendar.getInstance(Locale.US);

		// The age is a plain difference of years and ignores month and day. A birthday still ahead
		// this year therefore counts as already reached: a birth year ten years back gives 10.
		int age = today.get(Calendar.YEAR)
				- cal.get(Calendar.YEAR);
		
		
		edtAge.setText(new StringBuilder().append(age).toString());
		
		selectedGenderId =selectedMember.getGenderId();
		selectedBloodGroupId = selectedMember.getBloodGroupId();
		seletedMaritalStatusId = selectedMember.getMaritalStatusId();
		edtEmail.setText(selectedMember.getEmail());
		// Dashes are stripped from the stored number before it is shown.
		edtcontactNumber.setText(selectedMember.getNumber().replace("-",""));
		
		
		// The adapters are attached after the selected ids are set above, so the first layout
		// already highlights the member's current choices.
		gridBloodGroup.setAdapter(bloodGroupAdapter);
		
		gridGender.setAdapter(genAdapter);
		gridMaritalStatus.setAdapter(maritalStatusAdapter);

		bloodGroupAdapter.notifyDataSetChanged();
		genAdapter.notifyDataSetChanged();
		maritalStatusAdapter.notifyDataSetChanged();
		
		// When the member has no marital status, the whole marital status section is hidden.
		if( seletedMaritalStatusId <=0 ){
			txtMaritalStatus.setVisibility(View.GONE);
			gridMaritalStatus.setVisibility(View.GONE);
			
			
		}
		
		
		
		// These strings mirror the member's current values, so that fields the user leaves alone
		// are written back unchanged on save.
		userAge = String.valueOf(age);
		userBloodGroup = selectedMember.getBloodgroup();
		userDOB = selectedMember.getDob();
		userFname = selectedMember.getFName();
		userGender = selectedMember.getGender();
		// There is no break, so the last matching id wins; with no match, userMaritalStatus keeps
		// its previous value.
		for (Mlov status : maritalStatus) {
			if (status.getMlov_id() == seletedMaritalStatusId) {
				userMaritalStatus = status.getValue();
			}
		}
		
		
		// Click handlers are attached last, after the ids and adapters above are in place.
		setOnItemCliclEvent();
	}
	/**
	 * Finds every view, builds the three choice adapters, applies fonts and header styling, and
	 * wires up the pager, the page buttons and the tap handlers.
	 */
	private void setupUI() {

		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		viewPagerUserRegistration = (ViewPager) findViewById(R.id.viewPagerUserRegistration);

		txtName = (TextView) findViewById(R.id.txtUserName);
		txtMaritalStatus = (TextView) findViewById(R.id.txtUserMaritalStatus);
		txtGender = (TextView) findViewById(R.id.txtUserGender);
		txtBloodGroup = (TextView) findViewById(R.id.txtUserBloodGroup);
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		
		edtMiddleName = (EditText) findViewById(R.id.edtMiddleName);
		
		edtLastName = (EditText) findViewById(R.id.edtLastName);


		
		gridBloodGroup = (GridView) findViewById(R.id.gridBloodGroup);

		gridMaritalStatus = (GridView) findViewById(R.id.gridMaritalStatus);
		gridGender = (GridView) findViewById(R.id.gridGender);

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtcontactNumber = (EditText) findViewById(R.id.edtContact);

		edtDOB = (EditText) findViewById(R.id.edtUserDOB);

		edtAge = (EditText) findViewById(R.id.edtUserAge);

		txtbirthday = (TextView) findViewById(R.id.txtUserBirthday);
		txtSupport = (TextView) findViewById(R.id.txtSupport);
		txtage = (TextView) findViewById(R.id.txtUserAge);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		mTxtChangeContactNumber= (TextView) findViewById(R.id.txtChangeContactNo);
        
        
        mTxtChangeContactNumber.setPaintFlags(mTxtChangeContactNumber.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);


        
		
		TextView txtHeaderTitle = (TextView) findViewById(R.id.txtMemberTitleName);
		imgLeftHeader = (ImageView) findViewById(R.id.imgBack);
		txtHeaderTitle.setText(R.string.edit_your_profile);
		txtSupport.setText(mAppContext.getString(R.string.edit_profile_email));
		txtSupport.setPaintFlags(txtSupport.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		// Each adapter keeps a reference to the list it is given. Removing "Both" from genderMlov
		// below therefore also removes it from the gender grid.
		bloodGroupAdapter = new MlovGroupAdapter(bloodGroupList,
				MLOVTYPE.BLOOD_GRP);

		maritalStatusAdapter = new MlovGroupAdapter(maritalStatus,
				MLOVTYPE.MARITAL_STATUS);

		genAdapter = new MlovGroupAdapter(genderMlov, MLOVTYPE.GENDER);
		
		// The search stops at the first value equal to "Both", ignoring case, so at most one entry
		// is removed.
		int needToDeleteIndex = INVALID_INDEX;
		for(int i=0;i<genderMlov.size() ; i++)
		{
			if(genderMlov.get(i).getValue().equalsIgnoreCase("Both"))
			{
				needToDeleteIndex = i;
				break;
				
			}
		}
		if(needToDeleteIndex > INVALID_INDEX)
		{
			genderMlov.remove(needToDeleteIndex);
		}
		txtage.setPaintFlags(txtage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		btnSave = (Button) findViewById(R.id.btnUserGetStarted);

		imgbtnPrev = (ImageButton) findViewById(R.id.imgbtnPrev);
		imgbtnNext = (ImageButton) findViewById(R.id.imgbtnNext);
		// Only this package name gets the white header text and the white arrow icons.
		if (getPackageName().equals("com.selsadex.xtremum")) {
			txtHeaderTitle.setTextColor(getResources().getColor(R.color.White));
			imgLeftHeader.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_top_back));

			imgbtnNext.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_down_arrow_round_white));
			imgbtnPrev.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_down_arrow_round_white));
		}
		// Going back to the first page swaps the arrow buttons and opens the keyboard on the first
		// name field.
		imgbtnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPagerUserRegistration.setCurrentItem(0);
				imgbtnNext.setVisibility(View.VISIBLE);
				imgbtnPrev.setVisibility(View.INVISIBLE);
				DeviceUtilities.openSoftKeyBoard(edtFirstName, EditUserProfile.this);;

			}
		});

		// The arrow moves to the second page only after inputValidations succeeds; otherwise its
		// toast explains why.
		imgbtnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inputValidations()) {
					imgbtnNext.setVisibility(View.INVISIBLE);
					imgbtnPrev.setVisibility(View.VISIBLE);
					viewPagerUserRegistration.setCurrentItem(1);
					
				}

			}
		});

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
		btnSave.setTypeface(OpenSans_Regular_Font);

		RegisterPagerAdapter adapter = new RegisterPagerAdapter();
		viewPagerUserRegistration.setAdapter(adapter);
		viewPagerUserRegistration.setCurrentItem(0);
		gridBloodGroup.setNumColumns(4);

		// A swipe to the second page goes through the same validation as the Next arrow. If
		// validation fails, the pager snaps back to the first page, so the second page is never
		// left showing with invalid input.
		viewPagerUserRegistration
				.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
					
						if (position == 1) {
							if (inputValidations()) {
								imgbtnNext.setVisibility(View.INVISIBLE);
								imgbtnPrev.setVisibility(View.VISIBLE);
								viewPagerUserRegistration.setCurrentItem(1);
							} else {
								viewPagerUserRegistration.setCurrentItem(0);
							}
						} else {
							imgbtnNext.setVisibility(View.VISIBLE);
							imgbtnPrev.setVisibility(View.INVISIBLE);
							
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

		// These views share the activity's onClick, which tells them apart by identity.
		edtDOB.setOnClickListener(this);
		txtbirthday.setOnClickListener(this);
		txtage.setOnClickListener(this);
		imgLeftHeader.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		txtSupport.setOnClickListener(this);
		mTxtChangeContactNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNewContactDialog();
			}
		});
	}

	/**
	 * Each grid click stores the Mlov id and display value of the tapped row. notifyDataSetChanged
	 * then redraws the rows so the highlight moves.
	 */
	private void setOnItemCliclEvent() {
		gridBloodGroup.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes bloodGroupList directly, which holds because the
				// grid's adapter wraps that same list.
				selectedBloodGroupId = bloodGroupList.get(position)
						.getMlov_id();
				userBloodGroup = bloodGroupList.get(position).getValue();
				bloodGroupAdapter.notifyDataSetChanged();
			}
		});

		gridGender.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				selectedGenderId = genderMlov.get(position)
						.getMlov_id();
				
				userGender = genderMlov.get(position).getValue();
				genAdapter.notifyDataSetChanged();
			}
		});

		gridMaritalStatus.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				seletedMaritalStatusId = maritalStatus.get(position).getMlov_id();
				userMaritalStatus = maritalStatus.get(position).getValue();
				maritalStatusAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * The empty-string concatenation turns a null message into the text "null" rather than
	 * failing.
	 */
	void showToastWithMessage(String message) {

		Toast.makeText(mAppContext, "" + message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows one Mlov list as grid cells and highlights the cell whose Mlov id equals the selected
	 * id for its MLOVTYPE.
	 */
	public class MlovGroupAdapter extends BaseAdapter {
		MLOVTYPE type;
		ArrayList<Mlov> mlovList;

		public MlovGroupAdapter(ArrayList<Mlov> mlovList, MLOVTYPE type) {
			this.type = type;
			this.mlovList = mlovList;
		}

		@Override
		public int getCount() {
			return mlovList.size();
		}

		@Override
		public Mlov getItem(int position) {
			return mlovList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; selection is tracked by Mlov id in the activity fields.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The inflated layout root is used as the TextView itself. It is kept in a ViewHolder
			// tag so recycled cells skip the lookup.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_blood_group,
						null);
				// Both fonts are created for each newly inflated cell, but only the regular one is
				// applied.
				Typeface OpenSans_Light_Font = Typeface.createFromAsset(
						activityContext.getAssets(),
						"fonts/OpenSans-Light.ttf");

				Typeface OpenSans_Regular_Font = Typeface.createFromAsset(
						activityContext.getAssets(),
						"fonts/OpenSans-Regular.ttf");

				viewHolder.txtView = (TextView) convertView;
				viewHolder.txtView.setText(mlovList.get(position).getValue());
				viewHolder.txtView.setTypeface(OpenSans_Regular_Font);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.txtView.setText(mlovList.get(position).getValue());

			// Chooses which selected-id field applies, based on the list type this adapter was
			// built with.
			long selectedIndex = INVALID_INDEX;

			if (type == MLOVTYPE.BLOOD_GRP) {
				selectedIndex = selectedBloodGroupId;
			} else if (type == MLOVTYPE.GENDER) {
				selectedIndex = selectedGenderId;
			} else if (type == MLOVTYPE.MARITAL_STATUS) {
				selectedIndex = seletedMaritalStatusId;
			}

			// When the selected id is -1 or lower, styling is left untouched, so a recycled cell
			// keeps its previous colours. Any higher id, including 0, restyles every cell, and
			// only a matching cell turns highlighted.
			if (selectedIndex > INVALID_INDEX) {
				if (mlovList.get(position).getMlov_id() == selectedIndex) {
					viewHolder.txtView
							.setBackgroundResource(R.drawable.submit_button_bg);
					viewHolder.txtView
							.setTextColor(getResources().getColor(R.color.White));
				} else {
					viewHolder.txtView
							.setBackgroundResource(R.drawable.edt_bg_white_square);
					viewHolder.txtView.setTextColor(getResources().getColor(
							R.color.Black));
				}

			}

			return convertView;
		}

		private class ViewHolder {
			TextView txtView;
		}
	}

	/**
	 * Handles taps for back, birth date, the age/birthday toggle, save and support email. Views
	 * are matched by reference against the fields.
	 */
	@Override
	public void onClick(View v) {

		if (v == imgLeftHeader) {
			backPress();
		} else if (v == edtDOB) {
			edtFirstName.clearFocus();
			DatePickerDialog datePickerDialog;

			// The picker opens on the currently selected date; its month argument is zero-based,
			// which matches selectedMonth.
			datePickerDialog = new DatePickerDialog(this, mDateSetListener,
					selectedYear, selectedMonth, selectedDay);

			datePickerDialog.show();
		} else if (v == txtage) {
			edtFirstName.clearFocus();
			// The mode is chosen by comparing the link text with the literal "or Age". The
			// branches swap that text, so repeated taps alternate between age entry and birthday
			// entry.
			if (txtage.getText().toString().equals("or Age")) {
				edtAge.setVisibility(View.VISIBLE);
				edtDOB.setVisibility(View.GONE);
				// The label reads "your" when the member's relation is "Self"; otherwise
				// userGender picks "her" or "his".
				if(!selectedMember.getRelation().equalsIgnoreCase("Self")){
					if (userGender.equalsIgnoreCase("Female")) {
						txtbirthday.setText(getString(R.string.her_age));
					}else{
						txtbirthday.setText(getString(R.string.his_age));
					}
				}else{
					txtbirthday.setText(getString(R.string.your_age));
					
				}
				txtage.setText(getString(R.string.or_birthday));
				// This flag makes the age mandatory in inputValidations.
				isAgeSet = true;

				DeviceUtilities.openSoftKeyBoard(edtAge, EditUserProfile.this);;
				if (edtAge.getText().length() > 0) {
					edtAge.setSelection(edtAge.getText().length());
				}
			} else {
				edtAge.setVisibility(View.GONE);
				edtDOB.setVisibility(View.VISIBLE);
				if(!selectedMember.getRelation().equalsIgnoreCase("Self")){
					if (userGender.equalsIgnoreCase("Female")) {
						txtbirthday.setText(getString(R.string.her_birthday));
					}else{
						txtbirthday.setText(getString(R.string.his_birthday));
					}
				}else{
					txtbirthday.setText(getString(R.string.your_birthday));
					
				}
				
				txtage.setText(getString(R.string.or_age));
				isAgeSet = false;
				DeviceUtilities.closeSoftKeyBoard(edtAge, this);;
				// When leaving age mode, a typed age is turned into a birth date; otherwise the
				// date is cleared, so no stale date remains.
				if (edtAge.getText().length() > 0) {
					setDateUsingAge();
				}else {

					edtDOB.setText("");
				}
			}

		} else if (v == btnSave) {
				// The spinner is hidden again in onResponse or onError.
				pbLoading.setVisibility(View.VISIBLE);
				createObjectToAddMember();

		} else if (v == txtSupport) {
			// Opens a mail chooser addressed to the address shown in the support link.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", txtSupport.getText().toString(), null));
			startActivity(Intent.createChooser(intent, "Choose an Email client :"));

		}

	}

	/**
	 * Keeps the day and month already chosen and replaces only the year with the current year
	 * minus the age. For example, an age of 30 with selectedMonth 4 and selectedDay 12 shows
	 * 12/5/(current year − 30).
	 */
	private void setDateUsingAge() {
		int age = Integer.parseInt(edtAge.getText().toString());

		Calendar today = Calendar.getInstance(Locale.US);
		int cyear = today.get(Calendar.YEAR);
		int cmonth = today.get(Calendar.MONTH);
		int cday = today.get(Calendar.DATE);
		int year = cyear - age;
		selectedYear = year;

		edtDOB.setText(new StringBuilder().append(selectedDay).append("/")
				.append((((selectedMonth + 1) ))).append("/").append(year)
				.toString());
	}

	@Override
	public void onBackPressed() {

		// Resets this shared static value before the screen closes.
		Constants.nextScreenCode = 0;

		backPress();
	}

	@Override
	protected void onDestroy() {
		// Stops the OTP countdown so it ends together with the screen.
		if (cMeter != null) {
			cMeter.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Finishes with a slide-out to the right, reversing the entry animation set in onCreate.
	 */
	public void backPress() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
	
	

	/**
	 * Copies the form values into the selected member, rebuilds its contact list, and hands the
	 * member to the family member list for saving.
	 */
	private void createObjectToAddMember() {
		
		userMname = edtMiddleName.getText().toString();
		userLname = edtLastName.getText().toString();
		userDOB = edtDOB.getText().toString();
		// Converts the displayed dd/MM/yyyy text into the API date format before it is stored on
		// the member.
		userDOB =DeviceUtilities.changeDateFormat(userDOB,"dd/MM/yyyy",Constants.API_DATE_FORMATE);
		
		
		selectedMember.setFName(userFname);
		if(userMname != null || userMname != ""){
			selectedMember.setMname(userMname);			
		}
		selectedMember.setLname(userLname);
		selectedMember.setDob(userDOB);
		selectedMember.setBloodgroup(userBloodGroup);
		selectedMember.setGender(userGender);
		selectedMember.setMaritalStatus(userMaritalStatus);
		
		// The contact list is built with the email at index 0 and the phone at index 1. The two
		// lines that set email and number read them back by these positions, so this order must be
		// kept.
		ArrayList<PersonContact> personContacts = new ArrayList<PersonContact>();
		
		PersonContact objEmail = new PersonContact();
		objEmail.setPrimary(true);
		// Email and phone come from the member object, not from the edit fields. The number
		// changes only through the verified OTP chain.
		objEmail.setContact(selectedMember.getEmail());
		objEmail.setTelecomEquipmentTypeMlovCode("X_400");
		objEmail.setTelecomUseCodeMlovCode("NET");
		personContacts.add(objEmail);
		
		PersonContact objPhone = new PersonContact();
		objPhone.setPrimary(true);
		objPhone.setContact(selectedMember.getNumber());
		objPhone.setTelecomEquipmentTypeMlovCode("CP");
		objPhone.setTelecomUseCodeMlovCode("PRN");
		personContacts.add(objPhone);
		
		
		selectedMember.setPersonContacts(personContacts);
		selectedMember.setGenderId(selectedGenderId);
		selectedMember.setBloodGroupId(selectedBloodGroupId);
		selectedMember.setMaritalStatusId(seletedMaritalStatusId);
		
		selectedMember.setEmail(personContacts.get(0).getContact());
		
		selectedMember.setNumber(personContacts.get(1).getContact());
		familyMemberList.setSelectedFamilyMember(selectedMember);
		// Save stays disabled until onError turns it back on; onResponse closes the screen
		// instead.
		btnSave.setEnabled(false);
		// This activity is passed as the listener; its onResponse and onError handle the outcome
		// of the save.
		familyMemberList.addMemberToList(selectedMember,
				EditUserProfile.class.getSimpleName(),EditUserProfile.this);
		
	}
	
	/**
	 * On a successful save, the member is added to the list, result code 10002 is set for the
	 * caller, and the screen finishes.
	 */
	@Override
	public void onResponse(String response, String methodName) {
		DeviceUtilities.showToastWithMessage(mAppContext,mAppContext.getString(R.string.edit_profile_success));
		familyMemberList.addMember(selectedMember);
		setResult(10002);
		pbLoading.setVisibility(View.GONE);
		backPress();
	}

	@Override
	public void onError(VolleyError err) {
		pbLoading.setVisibility(View.GONE);
		btnSave.setEnabled(true);
	}

	/**
	 * Only the answer "yes" acts. It dismisses the new-number dialog and, after cancelling the
	 * countdown, the OTP dialog; any other answer leaves both open.
	 */
	@Override
	public void closeAlert(String input) {
		if (input.equalsIgnoreCase("yes")) 
		{
			if (mDialogNewContact != null) 
			{
				mDialogNewContact.dismiss();
            }
			if (mDialogOTP != null) 
			{
				if (cMeter != null) {
					cMeter.cancel();
				}
				mDialogOTP.dismiss();
            }
		}
	}
	
	/**
	 * If a confirmation alert is already showing, only its message is replaced, so repeated cancel
	 * or back taps do not stack alerts.
	 */
	private void showAlertDialog(String msg)
    {
        if (mAlertDialog != null && mAlertDialog.isShowing()) 
        {
            mAlertDialog.setMessage(msg);
        }
        else
        {
            mAlertDialog = new ShowAlert().displayAlertForCreateProfileCancle(activityContext, msg);
        }
    }
	
	/**
	 * Builds the non-cancellable code-entry dialog. It starts the resend countdown, wires the
	 * digit fields to otpMap, and sends the code for verification together with the base payload.
	 */
	private void showOTPDialog()
    {
        // Any OTP dialog still showing is dismissed first, so only one exists at a time.
        if (mDialogOTP != null && mDialogOTP.isShowing()) 
        {
            mDialogOTP.dismiss();
            mDialogOTP = null;
        }

        AlertDialog.Builder builderOTP = new AlertDialog.Builder(activityContext);
        View viewVerification = getLayoutInflater().inflate(R.layout.dialog_otp, null); 
        builderOTP.setView(viewVerification);
        builderOTP.setCancelable(false);
        
        
        mDialogOTP = builderOTP.create();
        
        final EditText edtOtp1 = (EditText) viewVerification
                .findViewById(R.id.edtOtp1);
        final EditText edtOtp2 = (EditText) viewVerification
                .findViewById(R.id.edtOtp2);
        final EditText edtOtp3 = (EditText) viewVerification
                .findViewById(R.id.edtOtp3);
        final EditText edtOtp4 = (EditText) viewVerification
                .findViewById(R.id.edtOtp4);
        final EditText edtOtp5 = (EditText) viewVerification
                .findViewById(R.id.edtOtp5);

        final TextView txtCounter = (TextView) viewVerification
                .findViewById(R.id.textCounter);
        final ProgressBar pbLoadingVerify = (ProgressBar) viewVerification
                .findViewById(R.id.pbLoadingVerify);
        final ProgressBar pbLoadingResend = (ProgressBar) viewVerification
                .findViewById(R.id.pbLoadingResend);
        final Button btnResend = (Button) viewVerification
                .findViewById(R.id.btnContactResend);
        Button btnCancel = (Button) viewVerification
                .findViewById(R.id.btnContactCancel);
        final Button btnVerify = (Button) viewVerification
                .findViewById(R.id.btnContactVerify);

        // Resend stays disabled until the countdown finishes and its upadteUI callback enables it
        // and hides the counter.
        btnResend.setEnabled(false);
        txtCounter.setVisibility(View.VISIBLE);
        // Maps each digit field's numeric tag to its digit. The text watchers and the Verify
        // handler share this map.
        final SparseArray<String> otpMap = new SparseArray<String>();
        setTextChangeListener(edtOtp1, otpMap);
        setTextChangeListener(edtOtp2, otpMap);
        setTextChangeListener(edtOtp3, otpMap);
        setTextChangeListener(edtOtp4, otpMap);
        setTextChangeListener(edtOtp5, otpMap);
        String msg = getString(R.string.sending_sms);
        // Any previous countdown is cancelled so that only one timer drives txtCounter.
        if (cMeter != null)
        {
            cMeter.cancel();
        }

        cMeter = new CounterMeter(new UpdateUIListener() {

            @Override
            public void upadteUI() {
            	btnResend.setEnabled(true);
                txtCounter.setVisibility(View.GONE);

            }
        }, Constants.WAITING_TIME, Constants.COUNT_DOWN_INTERVAL, txtCounter,msg,mAppContext);

        cMeter.start();
        // Resend requests a fresh code with the base payload only: stagingType and personId.
        btnResend.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                pbLoadingResend.setVisibility(View.VISIBLE);
                btnResend.setVisibility(View.GONE);
                XtrAPIRequestHandler.createRequest(mAppContext, getJSONObject(),  
                		1,
                		OTP_REGENERATE_METHOD, Constants.SERVLET_PATIENT_APP, TAG,
                        true, Request.Priority.IMMEDIATE,
                        new XtrAPIResponseListener() {
                           
                            @Override
                            public void onResponse(String response,
                                    String methodName) {
                                pbLoadingResend.setVisibility(View.GONE);
                                btnResend.setVisibility(View.VISIBLE);
                                // After a successful resend, a one-second delay passes before a
                                // new countdown starts with a blank message and Resend is disabled
                                // again.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        btnResend.setVisibility(View.VISIBLE);
                        				btnResend.setEnabled(false);
                        				txtCounter.setText("");
                        				txtCounter.setVisibility(View.VISIBLE);

                        				if (cMeter != null) {
                        					cMeter.cancel();
                        				}

                        				cMeter = new CounterMeter(
                        						new UpdateUIListener() {

                        							@Override
                        							public void upadteUI() {
                        								btnResend.setEnabled(true);
                        								txtCounter
                        										.setVisibility(View.GONE);

                        							}
                        						}, Constants.WAITING_TIME,
                        						Constants.COUNT_DOWN_INTERVAL,
                        						txtCounter, "",mAppContext);

                        				cMeter.start();
                                    }
                                }, 1000);
                                
                            }
                            
                            @Override
                            public void onError(VolleyError err) {
                                pbLoadingResend.setVisibility(View.GONE);
                                btnResend.setVisibility(View.VISIBLE);
                            }
                        });
                
            }
        });
        
        // Cancel does not close the dialog; it asks for confirmation, and closeAlert handles the
        // answer.
        btnCancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	showAlertDialog(getResources().getString(R.string.verification_abort_alert));
            	
            }
        });
        
        btnVerify.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	// Concatenates the digits stored under keys 0 to size − 1. With all five fields
            	// filled, this yields a 5-character code.
            	String strOtp = "";
				for (int i = 0; i < otpMap.size(); i++) {
					strOtp = strOtp + otpMap.get(i);
				}
				Log.i("TAG", "TEXT LENGTH = " + strOtp.length());
				// Any code that is not exactly five characters long is rejected with a toast
				// before any request is sent.
				if (TextUtils.isEmpty(strOtp) || strOtp.length() != OTP_LENGTH) {
					Toast.makeText(
							activityContext,
							R.string.please_enter_otp_sent_on_your_mobile,
							Toast.LENGTH_SHORT).show();
					return;
				}
				final String otp_code = strOtp;
				JSONObject jsonObject = getJSONObject();

				try {
					jsonObject.put("otp", otp_code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
                pbLoadingVerify.setVisibility(View.VISIBLE);
                btnVerify.setVisibility(View.GONE);

                XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, 
                		0,
                		OTP_CODE_SUBMIT_METHOD, Constants.SERVLET_PATIENT_APP, TAG,
                        true, Request.Priority.IMMEDIATE,
                        new XtrAPIResponseListener() {
                           
                            @Override
                            public void onResponse(String response,
                                    String methodName) {
                                pbLoadingVerify.setVisibility(View.GONE);
                                btnVerify.setVisibility(View.VISIBLE);
                        		DeviceUtilities.showToastWithMessage(mAppContext,mAppContext.getString(R.string.edit_profile_success));
                        		
                        		
                        		// Only after the server accepts the code is the new number written
                        		// to the member, the form and the family list. Both dialogs are
                        		// then closed.
                        		selectedMember.setNumber(mPhoneNoUpdated);
        						edtcontactNumber.setText(mPhoneNoUpdated);
        						familyMemberList.addMember(selectedMember);
        						mDialogNewContact.dismiss();
        						if (cMeter != null) {
        							cMeter.cancel();
        						}
        						mDialogOTP.dismiss();
        						
                        		
                        		
                            }
                            
                            @Override
                            public void onError(VolleyError err) {
                                pbLoadingVerify.setVisibility(View.GONE);
                                btnVerify.setVisibility(View.VISIBLE);

                    			// A server message equal to the code-mismatch string gets a
                    			// dedicated message; other errors go through XtrErrorHelper. A
                    			// null error shows no toast.
                    			String toastMessage = null;
                    			if (err != null) {
                    				if (err.getMessage() != null && err.getMessage().equalsIgnoreCase(
                    						activityContext.getResources().getString(
                    								R.string.otp_doesNot_Match_Errorcode))) {
                    					toastMessage = activityContext.getResources().getString(
                    							R.string.otp_errorMSG);
                    				} else {
                    					toastMessage = XtrErrorHelper.getMessage(err, mAppContext);
                    				}

                    				Toast.makeText(activityContext, toastMessage,
                    						Toast.LENGTH_SHORT).show();
                    			}
                            }
                        });
            }
        });
        
        // Because the dialog is not cancellable, the back key is consumed here and shows the
        // leave-verification confirmation instead.
        mDialogOTP.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean consumed = false;

                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    consumed = true;
                    showAlertDialog(getResources().getString(R.string.verification_abort_alert));
                }
                return consumed;
            }
        });
        

        mDialogOTP.show();

        
    }
	
	/**
	 * Asks for a new phone number. On a valid entry, it requests a one-time code and opens
	 * showOTPDialog, leaving this dialog open underneath until verification or cancellation.
	 */
	private void showNewContactDialog()
	{
		if (mDialogNewContact != null && mDialogNewContact.isShowing()) 
		{
			mDialogNewContact.dismiss();
			mDialogNewContact = null;
		}
		
		AlertDialog.Builder buildNewContact = new AlertDialog.Builder(this);
		mDialogNewContact = buildNewContact.create();
		View viewNewNo = getLayoutInflater().inflate(R.layout.dialog_new_contact_no, null); 
		buildNewContact.setView(viewNewNo);
        buildNewContact.setCancelable(false);
        mDialogNewContact = buildNewContact.create();
        
        final Button btnNext = (Button) viewNewNo.findViewById(R.id.btnContactNext);
        final Button btnCancel = (Button) viewNewNo.findViewById(R.id.btnContactCancel);
        final EditText edtContact = (EditText) viewNewNo.findViewById(R.id.edtContactUpdate);
        final ProgressBar pbLoadingNext = (ProgressBar) viewNewNo.findViewById(R.id.pbLoadingNext);
    	// The member is re-read from the shared list, so the personId in the payload refers to the
    	// current selection.
    	selectedMember = familyMemberList.getSelectedFamilyMember();

        btnNext.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // isNumberValid decides before any request; an invalid number only shows a toast.
                final String phNo = edtContact.getText().toString();
                if (!isNumberValid(phNo)) 
                {
                    Toast.makeText(activityContext, getString(R.string.please_enter_valid_phone_), Toast.LENGTH_SHORT).show();
                }
                else 
                {
                    pbLoadingNext.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.GONE);
					JSONObject jsonObject = getJSONObject();
					// The trimmed number is saved in the field that the verify success handler
					// later applies.
					EditUserProfile.this.mPhoneNoUpdated = phNo.trim();
					try {
						jsonObject.put("contact", mPhoneNoUpdated);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}

					XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, 
							1,
							METHOD_GENERATE_OTP, Constants.SERVLET_PATIENT_APP, TAG,
							true, Request.Priority.IMMEDIATE,
							new XtrAPIResponseListener() {

								@Override
								public void onResponse(String response,
										String methodName) {
									pbLoadingNext.setVisibility(View.GONE);
									btnNext.setVisibility(View.VISIBLE);
									// The OTP dialog opens only when the response reports the
									// generate method.
									if (methodName
											.equalsIgnoreCase(METHOD_GENERATE_OTP)) {
										showOTPDialog();
									}

								}

								@Override
								public void onError(VolleyError err) {
									pbLoadingNext.setVisibility(View.GONE);
									btnNext.setVisibility(View.VISIBLE);
									Toast.makeText(activityContext,
											R.string.please_try_again_,
											Toast.LENGTH_SHORT)
											.show();
								}
							});
                }
                
               
            }
        });
        btnCancel.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	// Cancel, like the back key below, asks for confirmation instead of closing
            	// directly.
            	showAlertDialog(getResources().getString(R.string.mobileno_change_cancel));
            }
        });
        mDialogNewContact.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean consumed = false;

                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    consumed = true;
                    showAlertDialog(getResources().getString(R.string.mobileno_change_cancel));         
                }
                return consumed;
            }
        });
        
        mDialogNewContact.show();
        
	}
	
	
	/**
	 * Builds a fresh base payload on each call, so the fields that callers add (contact, otp)
	 * never carry over between requests. If a put throws, the object is returned with whatever was
	 * added before the failure.
	 */
	protected JSONObject getJSONObject()
	{
		JSONObject jsonObject = new JSONObject();
    	try {
            jsonObject.put("stagingType", "VERIFY_CONTACT");
            jsonObject.put("personId",selectedMember.getMember_id());
        } catch (Exception e) {
            
        }
		return jsonObject;
	}
	
	// Validating phone number in changing numer form
    private boolean isNumberValid(String phoneNo)
    {
        // Both tests must hold: the trimmed text is 1 to 10 digits, and its length is exactly 10.
        // So only ten plain digits pass. Nine digits fail the length test, eleven fail both, and a
        // space inside fails the pattern; surrounding spaces are trimmed.
        boolean isNumbervalid = false;
        String numberRegexStr = "^[0-9]{1,10}$";
        String number = phoneNo.trim();
        if (number.length() > 0)
        {
            if (number.matches(numberRegexStr))
            {
                isNumbervalid = true;
            }
            else
            {
                isNumbervalid = false;
            }
        }
        // The length test uses the trimmed text, so leading or trailing spaces do not count.
        boolean isNumberlengthvalid = false;
        if (number.length() == 10)
        {
            isNumberlengthvalid = true;
        }
        else
        {
            isNumberlengthvalid = false;
        }

        return isNumberlengthvalid && isNumbervalid;
    }
    
    /**
     * Keeps otpMap in step with one digit field and moves focus forward on entry and backward on
     * deletion.
     */
    private void setTextChangeListener(final EditText inputField, final SparseArray<String> otpMap) {
		inputField.addTextChangedListener(new TextWatcher(){
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each digit field's tag must be a string holding an integer; that value is its
				// key in otpMap.
				int index = Integer.parseInt((String)inputField.getTag());
				Log.i("TAG","SIZE = " + inputField.getText().toString().length());
				// Only lengths 1 and 0 change the map. One character stores the digit and moves
				// focus right. In the rightmost field, where focusSearch finds nothing, focus
				// stays and the keyboard is hidden after 200 ms.
				if(s.length()==1) {
					otpMap.put(index, s.toString());
					inputField.clearFocus();
					EditText nextField = (EditText) inputField.focusSearch(View.FOCUS_RIGHT);
					if (nextField != null) {
						// Request focus
						nextField.requestFocus();
					} else {
						inputField.requestFocus();
						inputField.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								InputMethodManager keyboard = 
							             (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							         keyboard.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
								}
						}, 200);
					}
				} else if(s.length()==0 && index < otpMap.size()){
					otpMap.remove(index);
					EditText prevField = (EditText) inputField.focusSearch(View.FOCUS_LEFT);
					if (prevField != null) {
						prevField.requestFocus(); 
					}			
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {};
			public void afterTextChanged(Editable s) {};
			});
		}
    

	/**
	 * Accepts a picked birth date only if it is not in the future. It updates the date text, the
	 * age and the selected day, month and year.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			EditUserProfile.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// The year is compared first, then the zero-based month, then the day. For example,
			// with today's month index 4 and day 10, picking month 4 day 11 of this year is
			// rejected.
			boolean afterMaxDate = false;
			Calendar today = Calendar.getInstance(Locale.US);
			int cyear = today.get(Calendar.YEAR);
			int cmonth = today.get(Calendar.MONTH);
			int cday = today.get(Calendar.DATE);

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

			if (afterMaxDate) {
				Toast.makeText(mAppContext,
						mAppContext.getString(R.string.please_select_valid_date),Toast.LENGTH_SHORT).show();;
			} else {
				// Written "d/M/yyyy" like setData and setDateUsingAge, the form that save converts.
				String date_selected = new StringBuilder().append(dayOfMonth)
						.append("/").append(monthOfYear + 1).append("/")
						.append(year).toString();
				edtDOB.setText(date_selected);
				Calendar dob = Calendar.getInstance(Locale.US);
				dob.set(year, monthOfYear, dayOfMonth);

				// As in setData, the age is a plain difference of years.
				int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
				today.get(Calendar.DAY_OF_YEAR);
				dob.get(Calendar.DAY_OF_YEAR);

				// Storing the pick makes the next picker open on it, and setDateUsingAge reuses
				// its day and month.
				selectedYear = year;
				selectedDay = dayOfMonth;
				selectedMonth = monthOfYear;

				edtAge.setText(new StringBuilder().append(age).toString());

			}
		}
	};

	
/**
 * Supplies the two pages by returning scroll views that already exist in the activity layout,
 * instead of inflating new ones; isViewFromObject then matches by identity.
 */
class RegisterPagerAdapter extends PagerAdapter {

		public RegisterPagerAdapter() {
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			// Positions other than 0 and 1 would look up id 0, but getCount keeps the pager to
			// those two.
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
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}
	}


}
