package com.selsadex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.helpshift.Helpshift;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.SessionTokenHandler;
import com.selsadex.controller.DataFetchingService;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.SessionManager;
import com.selsadex.observer.FamilyListObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base class for all activities related to My Family section.
 *
 */
public abstract class MyFamilyActivity extends BaseActivity implements FamilyListObserver{
	
	protected Context mAppContext;
	protected Context mActivityContext;
	
	
	private Typeface segoeRegularFont;
	private Typeface segoeSemiboldFont;
	private Typeface segoeSemiliteFont;
	
	protected ProgressBar pbLoading;
	
	// Views 
	private ListView lstFamilyMembers;	
	private TextView txtNoFamilyMember;
	
	// Members
	private final static String TAG="MyFamilyActivity11";
	
	
	protected SessionManager sessionManager;
	protected SharedPreferenceManager preferenceManager;
	private CallServer callServer;
	private String token;
				
	protected Helpshift hs;
	
	protected DatabaseHandler dbHandler;
	
	protected FamilyMemberList familyMemberList;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getApplicationContext();
		mActivityContext = this;
		hs = new Helpshift(this);
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		sessionManager = SessionManager.getSessionManagerInstance(mAppContext);
		callServer = CallServer.getCallServerInstance(mAppContext);
		token = preferenceManager.getStringValue("TOKEN");
		// LOGIN_TYPE is cleared every time a My Family screen is created; the change persists only
		// once commitChanges runs.
		preferenceManager.addStringValue("LOGIN_TYPE", null);
		preferenceManager.commitChanges();
	
		// These font files must exist under assets/fonts, since createFromAsset fails at runtime
		// for a missing asset.
		segoeRegularFont = Typeface.createFromAsset(getAssets(),"fonts/segoeui.ttf");
		segoeSemiliteFont = Typeface.createFromAsset(getAssets(),"fonts/segoeuisl.ttf");
		segoeSemiboldFont = Typeface.createFromAsset(getAssets(),"fonts/seguisb.ttf");
				
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		SessionTokenHandler sessionTokenHandler = new SessionTokenHandler(mAppContext);
		// Without a session token the user is sent back to the signed-out home screen. CLEAR_TOP
		// drops the activities above it and finish removes this screen.
		if(!sessionTokenHandler.isTokenPresent()){
			Class className = null;
			try {
				// The class is looked up by name: "<application package>.controller.HomeScreen",
				// or LoginRegisterActivity in com.selsadex.xtremum (as in SessionManager).
				className = Class.forName(mAppContext.getPackageName()+(mAppContext.getPackageName().equals("com.selsadex.xtremum") ? ".controller.LoginRegisterActivity" : ".controller.HomeScreen"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(mAppContext,className);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);		
			finish();
		}
	}
	
		
	
	/**
	 * Lazily loads the family list from the application context, which must be a
	 * CoreSystemContext. Only valid after onCreate has set mAppContext.
	 */
	public Member getMemberById(long id){
		if(familyMemberList == null){
			familyMemberList = ((CoreSystemContext)mAppContext).getFamilyMemberList(mAppContext);
		}
		return familyMemberList.getFamilyMemberById(id);
	}
	
	/**
	 * 
	 * This method reformats a date like "29 Nov, 2014 03:54:44 PM" to "Nov, 29, 2014" and returns its comma-separated parts.
	 * @param date - date to be changed
	 * @return month, day and year parts, or null if the date can't be parsed
	 */
	protected String[] changeDateFormat(String date){
		
		// Parses input like "29 Nov, 2014 03:54:44 PM". Locale.US keeps English month names
		// parseable whatever the device locale is.
		SimpleDateFormat curFormater = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss aa", Locale.US);
		Date dateObj;
		String[] dateArray = null;
		try {
			
			dateObj = curFormater.parse(date);
			SimpleDateFormat postFormater = new SimpleDateFormat("MMM, dd, yyyy", Locale.US);

			String newDateStr = postFormater.format(dateObj);
			System.out.print("Date = "+newDateStr);
			// "Nov, 29, 2014" splits into ["Nov", " 29", " 2014"]. The day and year keep a leading
			// space, which is why getAgeFromBirthDate trims each part.
			dateArray = newDateStr.split(",");
			Log.e("TAG", "DATE, Month = "+dateArray[0].toUpperCase());
			Log.e("TAG", "DATE, Day and year = "+dateArray[1]+","+dateArray[2]);
		} catch (ParseException e) {
			// On a parse failure the method returns null, so callers must check before passing the
			// result to getAgeFromBirthDate.
			e.printStackTrace();
		}
		return dateArray;	
	}
	
	
	/**
	 * This method returns age of member from date of birth.
	 * @param dob Date of birth as month, day and year parts.
	 * @return age of member
	 */
	protected int getAgeFromBirthDate(String dob[]){			
		// Expects the [month, day, year] array produced by changeDateFormat.
		int year1 = Integer.parseInt(dob[2].trim());
		int month1 = getMonth(dob[0].trim());
		int date = Integer.parseInt(dob[1].trim());
		
		Calendar today = Calendar.getInstance();
		Calendar birthDay = Calendar.getInstance();
		// getMonth returns 1-12, Calendar months are 0-based
		birthDay.set(year1, month1 - 1, date);
		int age = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
		// Subtracts a year if this year's birthday is still ahead. For example, born 10 Mar 2000
		// and checked on 9 Mar 2024 gives 24 - 1 = 23.
		if(today.get(Calendar.MONTH) < birthDay.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birthDay.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH))){
			age--;
		}
		return age;
	}

	/**
	 * Maps a three-letter English month abbreviation, in any case, to 1-12. Anything else gives 0.
	 * The literals 01 to 07 are octal but equal their decimal values. Writing 08 or 09 would not
	 * compile, which is why 8 and 9 appear without the leading zero.
	 */
	protected int getMonth(String month){
		int m=0;
		if(month.equalsIgnoreCase("JAN"))
			m = 01;
		else if(month.equalsIgnoreCase("FEB"))
			m = 02;
		else if(month.equalsIgnoreCase("MAR"))
			m = 03;
		else if(month.equalsIgnoreCase("APR"))
			m = 04;
		else if(month.equalsIgnoreCase("MAY"))
			m = 05;
		else if(month.equalsIgnoreCase("JUN"))
			m = 06;
		else if(month.equalsIgnoreCase("JUL"))
			m = 07;
		else if(month.equalsIgnoreCase("AUG"))
			m = 8;
		else if(month.equalsIgnoreCase("SEP"))
			m = 9;
		else if(month.equalsIgnoreCase("OCT"))
			m = 10;
		else if(month.equalsIgnoreCase("NOV"))
			m = 11;
		else if(month.equalsIgnoreCase("DEC"))
			m = 12;
		
		return m;
	}

	
	/**
	 * 
	 * This method refreshes all the fields of family list on add/delete of family member.
	 */
	public abstract void refereshFamilyList();

	/**
	 * This method is called by the system when fetching of the Family list is finished.
	 */
	@Override
	public void updateFamilyListLoaded(ArrayList<Member> familyList){
			// The family list is redrawn first, then DataFetchingService is started on every load.
			refereshFamilyList();
			Intent dataFetchingServiceIntent = new Intent(mAppContext, DataFetchingService.class);
			startService(dataFetchingServiceIntent);			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		Log.i("TAG","ACT_RESULT, requestCode = " +requestCode+ "resultCode =  "+ resultCode);
		// Request code 102 means a family member was added. Its data is handed over through the
		// application context, not through the result intent.
		if(resultCode == RESULT_OK)
		{								
			switch (requestCode) {
			case 102:
				
				// The copy is built field by field from the transient object. That object is
				// cleared below so that a later result cannot add it again.
				Member transientMemberObject = ((CoreSystemContext)mAppContext).getTransientMemberObjectForFamilyList();
				if(transientMemberObject == null)
					break;
				Member member = new Member();
				member.setMember_id(transientMemberObject.getMember_id());
				member.setFName(transientMemberObject.getFName());
				member.setMname(transientMemberObject.getMname());
				member.setLname(transientMemberObject.getLname());
				member.setDob(transientMemberObject.getDob()); //Member's date of birth
				member.setNumber(transientMemberObject.getNumber()); //Member's number
				member.setEmail(transientMemberObject.getEmail()); //Member's email id
				member.setPatientId(transientMemberObject.getPatientId()); //Member's patient id
				member.setAddress(transientMemberObject.getAddress()); //Member's address
				member.setGender(transientMemberObject.getGender()); //Member's gender
				member.setBloodgroup(transientMemberObject.getBloodgroup());
				member.setRelation(transientMemberObject.getRelation());
				member.setMaritalStatus(transientMemberObject.getMaritalStatus());
				
				
				if(transientMemberObject!=null){						
					member.setImageByte(transientMemberObject.getImageByte()); //Member's image byte
				}
				// familyMemberList is assigned only in getMemberById or by subclasses, so it must
				// be loaded before this result arrives.
				familyMemberList.addMember(member);
				
				// The new member's id is stored in a static field visible to the whole app.
				Constants.memeberId = member.getMember_id();
				refereshFamilyList();
				((CoreSystemContext)mAppContext).setTransientMemberObjectForFamilyList(null);
				
				break;
			
			default:
				break;
			}
		}
	}	
}
