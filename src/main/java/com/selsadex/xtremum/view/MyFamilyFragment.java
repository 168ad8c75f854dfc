/*
 * Shows one family member's profile card (full name, birth date, blood group and photo) with
 * buttons that open that member's appointments, medication, labs, documents, detail or share
 * screens. onCreateView inflates and binds the views and decides whether the share button and
 * bottom menu show; onActivityCreated then resolves the Member and fills those views, so the views
 * must be bound first. When the member holds no image bytes, ImageLoaderM fetches the photo from
 * the server and hands the bytes back through imageLoaded. Photo bytes can also reach the view
 * through onActivityResult and the MemberImageObserver callback, and each of these paths decodes
 * onto imgMemberProfile.
 */
package com.selsadex.xtremum.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.controller.InternalStorage;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.imageloader.ImageLoaderM;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.RoundedImageView;
import com.selsadex.observer.MemberImageObserver;
import com.selsadex.view.Member;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own image-loader listener, the click listener for every button, and the
 * image observer of the member it shows.
 */
@SuppressLint("ValidFragment")
public class MyFamilyFragment extends Fragment implements ImageLoaderM.ImageLoaderListener, View.OnClickListener, MemberImageObserver{
	
	/**
	 * Bound in onCreateView and null before it runs.
	 */
	private CustomizableTextView txtMemberName; //controls
	private TextView txtMemberBirthDate, txtMemberBloodGrp;
	private LinearLayout lnrBottomMenu;
	private RelativeLayout rltMainContainer;
	private ImageButton imgAppointment, imgMedication, imgLabs, imgDocument, imgShare;
	private RoundedImageView imgMemberProfile;
	
	/**
	 * Resolved in onActivityCreated and subscribed there, so image updates for it reach
	 * updateMemberProfileImage.
	 */
	Member member; //models
	
	ImageLoaderM imageLoader; //helpers and instances
	private SharedPreferenceManager preferenceManager;
	private Bitmap profileBitmap;
	Context mAppContext;
	
	private String mCurrentPhotoPath;
	/**
	 * serverIp is the photo request URL. It is built from the ipaddress string resource and the
	 * stored TOKEN, and it ends in an empty getPatientPhoto parameter.
	 */
	String serverIp, relation;
	
	/**
	 * Request body passed to the image loader, holding client, version and the member's patientId.
	 */
	JSONObject jsonObject;
	
	/**
	 * Only the member id goes into the arguments, under "memberId", and onActivityCreated reads it
	 * back from there.
	 */
	public static MyFamilyFragment newInstance(Context mAppContext, long memberId) {
		MyFamilyFragment f = new MyFamilyFragment();
		Bundle args = new Bundle();
		args.putLong("memberId", memberId);
		f.setArguments(args);
        return f;
    }
	
	/**
	 * Parses a "dd MMM, yyyy HH:mm:ss aa" string, reformats it as "MMM, dd, yyyy" and splits on
	 * commas. The result is the month abbreviation, then the day and the year, each of the last
	 * two with a leading space. Returns null when parsing fails, and the log lines print the
	 * parts.
	 */
	protected String[] changeDateFormat(String dateStr){
		SimpleDateFormat curFormater = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss aa", Locale.US); 
		String[] date = null;
	 
		try {
			Date dateObj = curFormater.parse(dateStr);
			SimpleDateFormat postFormater = new SimpleDateFormat("MMM, dd, yyyy", Locale.US);
			String newDateStr = postFormater.format(dateObj);		 
		    System.out.print("Date = " + newDateStr);
		    
		    date = newDateStr.split(",");
		    Log.e("TAG", "DATE, Month = "+date[0].toUpperCase());
		    Log.e("TAG", "DATE, Day and year = "+date[1]+","+date[2]);
		    
		} catch (ParseException e) {
		    e.printStackTrace();
		}		
		return date;
	}	
	
	/**
	 * Expects the three-part array from changeDateFormat, trimming each part before parsing. The
	 * age is the difference in years, less one if this year's birthday is still ahead. For
	 * example, a year difference of 44, a birth month of 3 and a current month of 2 give 43.
	 */
	protected int getAgeFromBirthDate(String[] birthDate){
	    int year = Integer.parseInt(birthDate[2].trim().toString());
	    int month = getMonth(birthDate[0].trim());
	    int day = Integer.parseInt(birthDate[1].trim().toString());
	    	
	    Calendar today = Calendar.getInstance();
	    Calendar dob = Calendar.getInstance();
	    		    		
	    // getMonth() is 1-based, Calendar months are 0-based
	    dob.set(year, month - 1, day); 
	    
	    int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
	    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
	            || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
	            && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))){
	        age--;
	    }
	    return age;
	}
	
	/**
	 * Maps a three-letter English month abbreviation, ignoring case, to 1 through 12, matching
	 * what the Locale.US "MMM" pattern produces. Any other input gives 0.
	 */
	protected int getMonth(String monthInString){
		int month = 0;
		if (monthInString.equalsIgnoreCase("JAN"))
			month = 1;
		else if (monthInString.equalsIgnoreCase("FEB"))
			month = 2;
		else if (monthInString.equalsIgnoreCase("MAR"))
			month = 3;
		else if (monthInString.equalsIgnoreCase("APR"))
			month = 4;
		else if (monthInString.equalsIgnoreCase("MAY"))
			month = 5;
		else if (monthInString.equalsIgnoreCase("JUN"))
			month = 6;
		else if (monthInString.equalsIgnoreCase("JUL"))
			month = 7;
		else if (monthInString.equalsIgnoreCase("AUG"))
			month = 8;	
		else if (monthInString.equalsIgnoreCase("SEP"))
			month = 9;
		else if (monthInString.equalsIgnoreCase("OCT"))
			month = 10;
		else if (monthInString.equalsIgnoreCase("NOV"))
			month = 11;
		else if (monthInString.equalsIgnoreCase("DEC"))
			month = 12;
		return month;		
	}
	
	/**
	 * Runs after onCreateView, so every view field used here is already bound.
	 */
	@Override 
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		mAppContext = getActivity().getApplicationContext();			
		long memberId = getArguments().getLong("memberId");
		 
		// Casts the host, so this fragment must be attached to a MyFamilyActivity.
		member = ((MyFamilyActivity)getActivity()).getMemberById(memberId);
		
		// When the activity cannot supply the member, the copy stored under "member<id>" is used.
		// A member that is found overwrites that copy, so a recreated fragment can restore it.
		if(member == null){
			member = (Member) InternalStorage.readObject(mAppContext, "member" + memberId);
		}else{
			InternalStorage.writeObject(mAppContext, "member" + memberId, member);
		}
		
		member.subscribe(this);
		
		imageLoader = new ImageLoaderM(mAppContext);
		imageLoader.setImageLoaderListener(this);
				
		jsonObject = new JSONObject();
		try {
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
			jsonObject.put("patientId", member.getPatientId());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		String token = preferenceManager.getStringValue("TOKEN");
		
        // The token sits in this URL, which is why the URL is not logged below.
        serverIp = mAppContext.getResources().getString(R.string.ipaddress)+"XtrWS/RegistrationInfoRead?"+"token="+token+"&getPatientPhoto=";
				        	        
		txtMemberName.setText(member.getFName()+" "+member.getMname()+" "+member.getLname()); 
		String dob = member.getDob();
		// Display form of the birth date, for example "Mar 05, …" in "MMM dd, yyyy" order.
		String formatedDate = DeviceUtilities.changeDateFormat(dob, "dd MMM, yyyy HH:mm:ss aa", "MMM dd, yyyy");
		changeDateFormat(dob);
	
		if(!DeviceUtilities.isNullOrEmpty(member.getBloodgroup()) ){	        	
			txtMemberBloodGrp.setVisibility(View.VISIBLE);
			String bloodGroup = member.getBloodgroup();
			String changedBloodGroupStr = "";
        	// Treats the last character as the Rh sign and appends "ve", so "AB+" becomes "AB
        	// +ve". The non-empty check above guarantees at least one character.
        	changedBloodGroupStr = bloodGroup.substring(0,bloodGroup.length() - 1)+ " " +  bloodGroup.substring(bloodGroup.length() - 1, bloodGroup.length())+"ve";
        	txtMemberBloodGrp.setText(getResources().getString(R.string.blood_group_)+changedBloodGroupStr);
		}
        else{
        	txtMemberBloodGrp.setText("");
    		txtMemberBloodGrp.setVisibility(View.INVISIBLE);
        }
		
		txtMemberBirthDate.setText(formatedDate);
							
		// Bytes already held are decoded directly with no network call. Otherwise a gender
		// placeholder is set as the background, and the loader later reports back to imageLoaded
		// with this member as its object.
		if(member.getImageByte() != null){
			byte[] imageByte = member.getImageByte();
			Log.i("TAG", "IMAGE, member has imageBytes");
			Bitmap imageBitmap = decodeByteArray(imageByte);
			imgMemberProfile.setImageBitmap(imageBitmap);						
		}else{
			if( member.getGender().equals(Constants.maleGenderType))
				imgMemberProfile.setBackgroundResource(R.drawable.family_profile_holder);
			else				
				imgMemberProfile.setBackgroundResource(R.drawable.family_profile_holder_female);
			
			// the URL carries the session token, so it is not logged
			Log.i("TAG", "DATAEVENT, loading member photo");
			
			imageLoader.displayImage(serverIp, imgMemberProfile, jsonObject, member);
		}
		
		// All six clickable views route to onClick, which picks an action by view id.
		rltMainContainer.setOnClickListener(this);
		imgAppointment.setOnClickListener(this);
		imgMedication.setOnClickListener(this);
		imgLabs.setOnClickListener(this);
		imgDocument.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		
		rltMainContainer.setOnClickListener(this);
		
		relation = member.getRelation().toString();
		
		if(relation.equalsIgnoreCase("SELF")){
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        params.weight = 1.0f;
	        params.gravity = Gravity.CENTER;
		}	
	}
	
	/**
	 * Writes the member under the same "member<id>" key that onActivityCreated falls back to when
	 * the activity cannot supply it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		Log.i("TAG", "SAVED, MyFamilyFragment, onSaveInstanceState");
		if(member != null){
			InternalStorage.writeObject(mAppContext, "member" + member.getMember_id(), member);
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Binds the views, shows or hides the share button from the account configuration, and shows
	 * the bottom menu only for the com.selsadex.xtremum package.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View fragmentView = inflater.inflate(R.layout.myfamilyfragment_layout, container, false);
		txtMemberName = (CustomizableTextView)fragmentView.findViewById(R.id.txtMemberName);
		txtMemberBirthDate = (TextView)fragmentView.findViewById(R.id.txtBirthDate);
		txtMemberBloodGrp = (TextView)fragmentView.findViewById(R.id.txtMemberBloodGrp);
		lnrBottomMenu = (LinearLayout)fragmentView.findViewById(R.id.lnrBottomMenu);
		imgAppointment = (ImageButton)fragmentView.findViewById(R.id.imgAppointments);
		imgMedication = (ImageButton)fragmentView.findViewById(R.id.imgMedication);
		imgLabs = (ImageButton)fragmentView.findViewById(R.id.imgLabs);
		imgDocument = (ImageButton)fragmentView.findViewById(R.id.imgDocuments);
		
		View topDivider = fragmentView.findViewById(R.id.viewHorizotalBarTop);
		View bottomDivider = fragmentView.findViewById(R.id.viewHorizotalBarBottom);
		
		// The database is opened before the configuration query below.
		DatabaseHandler dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();

		
		imgShare = (ImageButton)fragmentView.findViewById(R.id.imgShare);
		
		boolean canShare = true;
		 
		String share = dbHandler.getValueFromAccountConfigurationByCode("SHOW_SHARE_ON_CH", Constants.ACCOUNT_CODE);
		
		// Sharing stays enabled when the value is missing. Only a value present and not equal to
		// "Yes" (ignoring case) hides the button: a null value shows it, while "No" hides it.
		if(share != null){
			if(!share.equalsIgnoreCase("Yes")){
				canShare = false;
			}
		}
		
		if(canShare)
			imgShare.setVisibility(View.VISIBLE);
		else
			imgShare.setVisibility(View.GONE);	

		// The bottom menu and its dividers appear only when the running package is
		// com.selsadex.xtremum.
		if(getActivity().getPackageName().equals("com.selsadex.xtremum")){
			lnrBottomMenu.setVisibility(View.VISIBLE);
			topDivider.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
		}else{
			lnrBottomMenu.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);			
			bottomDivider.setVisibility(View.GONE);
		}
		

		imgMemberProfile = (RoundedImageView)fragmentView.findViewById(R.id.imgMemberProfile);
		rltMainContainer = (RelativeLayout)fragmentView.findViewById(R.id.rltMainContainer);
		
		// On low-density screens the main container is given full width and content height in
		// FrameLayout params. Every other density keeps the layout's own values.
		switch(getResources().getDisplayMetrics().densityDpi){
	        case DisplayMetrics.DENSITY_LOW:
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				rltMainContainer.setLayoutParams(params);
		    	break;
	        default:
	        	break;
		} 

		return fragmentView;		
	}

	/**
	 * Returns null instead of throwing. A null array throws inside the try, undecodable bytes make
	 * BitmapFactory return null, and OutOfMemoryError or any other exception is caught.
	 */
	private Bitmap decodeByteArray(byte[] imageBytes){		        
		Bitmap imageBitmap = null;				
		try{
			imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		}catch(OutOfMemoryError | Exception er){
			
		}		
		return imageBitmap;
	}	
	
	/**
	 * The loader may call back off the main thread, so view work is posted to the UI thread, and
	 * the callback is dropped when the fragment is detached.
	 */
	@Override
	public void imageLoaded(final ImageView imgView, final byte[] imageBytes, final Object object) {
		
		 Activity activity = getActivity();
		 if(activity == null){
			 return;
		 }
		 activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap imageBitmap = null;
					Log.i("TAG", "BITMAP, imageBytes = "+imageBytes);
					Member member = (Member)object;
					// Bytes are kept on the member only if they decode, so the bytes held always
					// decode into a bitmap.
					if(imageBytes != null){			           
				        imageBitmap = decodeByteArray(imageBytes);
						if(imageBitmap == null){
							member.setImageByte(null);
						}else{
							member.setImageByte(imageBytes);
						}					
					}else{
						member.setImageByte(null);
						
						if( member.getGender().equals(Constants.maleGenderType))
							imgMemberProfile.setBackgroundResource(R.drawable.family_profile_holder);
						else				
							imgMemberProfile.setBackgroundResource(R.drawable.family_profile_holder_female);
					}
					
					Log.i("TAG", "BITMAP, imageBitmap = "+imageBitmap);
					
					// A null bitmap clears the image and leaves the placeholder background
					// visible.
					imgView.setImageBitmap(imageBitmap);
					
					
				}
			});  			
	}

	/**
	 * For request code 101 with RESULT_OK, re-reads the member's current bytes and redisplays
	 * them, clearing bytes that no longer decode. A member with no bytes leaves the view
	 * unchanged.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 101 && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 byte[] imageBytes = member.getImageByte();
					 if(imageBytes != null){			           
				        Bitmap imageBitmap = decodeByteArray(imageBytes);
						if(imageBitmap == null){
							member.setImageByte(null);
						}else{
							member.setImageByte(imageBytes);
						}	
						imgMemberProfile.setImageBitmap(imageBitmap);
					}				
				}
			});
		}
	}
	
	/**
	 * Every menu action opens the same master activity, and the action extra chooses which screen
	 * it shows.
	 */
	private void redirectToMasterScreen(String action)
	{
		Intent documentIntent = new Intent(mAppContext, MyFamilyMemberMasterActivity.class);
		documentIntent.putExtra("patientName", member.getFName());
		documentIntent.putExtra("patientId", member.getPatientId());
		documentIntent.putExtra("personId", member.getMember_id());
		documentIntent.putExtra("action", action);
		startActivity(documentIntent);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.imgAppointments)
		{
			redirectToMasterScreen("showAppointments");
		}
		else if(viewId == R.id.imgLabs)
		{
			redirectToMasterScreen("showLabtest");
		}
		else if(viewId == R.id.imgMedication)
		{
			redirectToMasterScreen("showMedication");
		}
		else if( viewId == R.id.imgDocuments)
		{
			redirectToMasterScreen("showDocuments");
		}
		else if(viewId == R.id.rltMainContainer)
		{
			redirectToMasterScreen("showMemberDetail");
		}
		else if(viewId == R.id.imgShare)
		{
			// Sharing opens a separate activity with the same name and id extras but no action.
			Intent shareProfileIntent = new Intent(mAppContext, ShareHealthProfile.class);
			shareProfileIntent.putExtra("patientName", member.getFName());
			shareProfileIntent.putExtra("patientId", member.getPatientId());
			shareProfileIntent.putExtra("personId", member.getMember_id());
			startActivity(shareProfileIntent);
		}		
	}

	/**
	 * Observer callback for new photo bytes. Null is ignored, and an undecodable array sets a null
	 * bitmap. It touches the view directly, so it must be called on the UI thread, and unlike
	 * imageLoaded it does not store the bytes on the member.
	 */
	@Override
	public void updateMemberProfileImage(byte[] updatedImageByte) {
		if(updatedImageByte != null){	
			byte[] byteArray = updatedImageByte;
	        Bitmap profileBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	        imgMemberProfile.setImageBitmap(profileBitmap);	        
		}
	}	
}
