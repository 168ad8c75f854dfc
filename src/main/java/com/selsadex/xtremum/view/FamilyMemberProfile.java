/*
 * Shows one family member's profile header (name, birth date, blood group and photo) above four
 * summary cards for problems, medications, allergies and vitals, laid side by side in a ViewPager.
 * In onActivityCreated the database and server helpers are looked up first, then setupUI binds the
 * views and fills the header, and then fetchMemberData gets the member's four lists from the
 * application object and builds each card on the UI thread. Any list still loading gets this
 * fragment as an observer, and the matching callback rebuilds that card when the data arrives. A
 * tap on a card or toolbar icon hands a new fragment to the host activity. A tap on the photo
 * starts a pick-and-crop activity, whose result is shown and then uploaded on a background thread.
 * The card builders and the adapter read views that setupUI binds, so that order in
 * onActivityCreated must hold.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.Groups;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.VitalDetails;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.RoundedImageView;
import com.selsadex.observer.AllergyListObserver;
import com.selsadex.observer.FamilyListObserver;
import com.selsadex.observer.MedicationListObserver;
import com.selsadex.observer.ProblemListObserver;
import com.selsadex.observer.VitalListObserver;
import com.selsadex.view.Member;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.CircularImageCropperActivity;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener and observes the family list plus the four per-patient
 * lists. Several methods cast the host to MyFamilyMemberMasterActivity, so hosting it in any other
 * activity fails with a ClassCastException.
 */
public class FamilyMemberProfile extends BaseFragment implements View.OnClickListener,
							FamilyListObserver,AllergyListObserver,MedicationListObserver,ProblemListObserver,VitalListObserver{
	
	/**
	 * Also used as the prefix of the log tag in getGroups.
	 */
	public static final String TAG = FamilyMemberProfile.class.getSimpleName();
	/**
	 * Set from the host activity in onActivityCreated and replaced in updateFamilyListLoaded.
	 * setData, fetchMemberData, onResume and the share click all read it, so it must be set before
	 * any of them runs.
	 */
	private Member member;
	/**
	 * Assigned in onActivityCreated. Each card builder does nothing while it is still null.
	 */
	private Activity mActivity;
	private RoundedImageView imgMemberProfile;
	/**
	 * The empty-state label for each card, looked up inside that card's own empty-state layout.
	 */
	private TextView txtNoDataProblem,txtNoDataMedication,txtNoDataAllergy,txtNoDataVital;
	/**
	 * The empty-state image for each card, given its icon as a background in setupUI.
	 */
	private ImageView imgNoProblem,imgNoMedication,imgNoAllergy,imgNoVital;
	private ImageButton imgSideMenuHandle;
	private TextView txtMemberBloodGrp,txtMemberBirthDate;
	private CustomizableTextView txtMemberName;
	private ImageButton imgAppointment,imgMedication,imgLabs,imgDocument,imgHome,imgShare;
	
	private ImageView imgNoData;
	/**
	 * Inflated in onCreateView. Every findViewById in setupUI and in the pager adapter goes
	 * through it.
	 */
	private View viewRoot;
	
	/**
	 * Obtained in onActivityCreated and used to inflate each card row and vital cell.
	 */
	private LayoutInflater inflater;
	/**
	 * A singleton, opened in onActivityCreated. It is read for the share setting, the vital ranges
	 * per group and the notification count.
	 */
	private DatabaseHandler dbHandler;
	private CallServer callServer;
	/**
	 * The four lists below come from the application object for the member's patient id. The
	 * fragment subscribes to the ones that are still loading and rebuilds a card from its list on
	 * every callback.
	 */
	private PatientProblemList patientProblems;
	private PatientMedicationList patientMedications;
	private PatientAllergyList patientAllergies;
	private PatientVitalList patientVitals;
	private PatientAppointmentList patientAppointments;
	private Context mAppContext;
	
	/**
	 * Row containers inside each card. Each build method empties its container and refills it, so
	 * a rebuild never stacks duplicate rows.
	 */
	private LinearLayout lnrProblemContainer;
	private LinearLayout lnrMedicationContainer;
	private LinearLayout lnrAllergyContainer;
	private LinearLayout lnrVitalsContainer;
	
	/**
	 * The root layout of each card. It is both the pager page the adapter returns and the click
	 * target that opens the detail fragment.
	 */
	private RelativeLayout rltProblemContainer;
	private RelativeLayout rltMedicationContainer;
	private RelativeLayout rltAllergyContainer;
	private RelativeLayout rltVitalsContainer;
	
	
	/**
	 * Hidden by the matching observer callback once that list has loaded.
	 */
	private ProgressBar pbProblemLoading;
	private ProgressBar pbMedicationLoading;
	private ProgressBar pbAllergyLoading;
	private ProgressBar pbVitalLoading;
	
	/**
	 * Empty-state layouts, shown when the matching list has no rows.
	 */
	private LinearLayout lnrNoProblem;
	private LinearLayout lnrNoMedication;
	private LinearLayout lnrNoAllergy;
	private LinearLayout lnrNoVital;
	
	private static final String DETAILS_SCHEME = "personal_details";
	private static final String DETAILS_AUTHORITY = "profile";

	private Typeface OpenSans_Regular_Font;
	private Typeface OpenSans_Light_Font;
	private Typeface OpenSans_Semibold_Font;
	
	private String mCurrentPhotoPath;
	private int notificationApptCount=0;
	private TextView txtnotification_indicator_appt;
	
	public static final Uri PROFILE_URI = new Uri.Builder()
    .scheme(DETAILS_SCHEME).authority(DETAILS_AUTHORITY).build();
	
	/**
	 * Retained instance: the fragment object and its fields are kept when the host activity is
	 * recreated.
	 */
	public FamilyMemberProfile(){
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		viewRoot = inflater.inflate(R.layout.activity_family_member_details,container,false);
		return viewRoot;
	}



	/**
	 * Setup and initialize UI components
	 */
	private void setupUI(){
		
		// Needs viewRoot from onCreateView and dbHandler from onActivityCreated, so it may only
		// run after both are set.
		txtMemberName = (CustomizableTextView) viewRoot.findViewById(R.id.txtMemberName);
		txtMemberBirthDate = (TextView) viewRoot.findViewById(R.id.txtBirthDate);
		txtMemberBloodGrp = (TextView) viewRoot.findViewById(R.id.txtMemberBloodGrp);
		imgAppointment = (ImageButton) viewRoot.findViewById(R.id.imgAppointments);
		imgMedication =  (ImageButton) viewRoot.findViewById(R.id.imgMedication);
		imgLabs =  (ImageButton) viewRoot.findViewById(R.id.imgLabs);
		imgDocument = (ImageButton) viewRoot.findViewById(R.id.imgDocuments);
		
		imgSideMenuHandle = (ImageButton) viewRoot.findViewById(R.id.imgSideMenuHandle);
		imgShare = (ImageButton) viewRoot.findViewById(R.id.imgShare);
		imgHome = (ImageButton) viewRoot.findViewById(R.id.imgHome);
		imgMemberProfile = (RoundedImageView) viewRoot.findViewById(R.id.imgMemberProfile);
		
		lnrProblemContainer = (LinearLayout) viewRoot.findViewById(R.id.lnrProblemContainer);
		lnrMedicationContainer = (LinearLayout) viewRoot.findViewById(R.id.lnrMedicationContainer);  
		lnrAllergyContainer = (LinearLayout) viewRoot.findViewById(R.id.lnrAllergyContainer);
		lnrVitalsContainer = (LinearLayout) viewRoot.findViewById(R.id.lnrVitalsContainer);
		
		rltProblemContainer = (RelativeLayout) viewRoot.findViewById(R.id.rltProblemContainer);
		rltMedicationContainer = (RelativeLayout) viewRoot.findViewById(R.id.rltMedicationContainer);
		rltAllergyContainer = (RelativeLayout) viewRoot.findViewById(R.id.rltAllergyContainer);
		rltVitalsContainer= (RelativeLayout) viewRoot.findViewById(R.id.rltVitalsContainer);
		
		pbProblemLoading= (ProgressBar) viewRoot.findViewById(R.id.pbProblemLoading);
		pbMedicationLoading = (ProgressBar) viewRoot.findViewById(R.id.pbMedicationLoading);
		pbAllergyLoading = (ProgressBar) viewRoot.findViewById(R.id.pbAllergyLoading);
		pbVitalLoading =  (ProgressBar) viewRoot.findViewById(R.id.pbVitalsLoading);
		
		lnrNoProblem = (LinearLayout) viewRoot.findViewById(R.id.lnrNoProblem);
		lnrNoMedication = (LinearLayout) viewRoot.findViewById(R.id.lnrNoMedication);
		lnrNoAllergy = (LinearLayout) viewRoot.findViewById(R.id.lnrNoAllergy);
		lnrNoVital = (LinearLayout) viewRoot.findViewById(R.id.lnrNoVitals);
		
		// All four empty states use the same layout, so the ids txtNoData and imgNoData are looked
		// up inside each container; a lookup from viewRoot would find only the first match.
		txtNoDataProblem = (TextView) lnrNoProblem.findViewById(R.id.txtNoData);
		txtNoDataMedication = (TextView) lnrNoMedication.findViewById(R.id.txtNoData);
		txtNoDataAllergy = (TextView) lnrNoAllergy.findViewById(R.id.txtNoData);
		txtNoDataVital = (TextView) lnrNoVital.findViewById(R.id.txtNoData);
		
		imgNoProblem = (ImageView) lnrNoProblem.findViewById(R.id.imgNoData);
		imgNoMedication = (ImageView) lnrNoMedication.findViewById(R.id.imgNoData);
		imgNoAllergy = (ImageView) lnrNoAllergy.findViewById(R.id.imgNoData);
		imgNoVital = (ImageView) lnrNoVital.findViewById(R.id.imgNoData);
		
		txtNoDataProblem.setText(getString(R.string.no_problem_added));
		txtNoDataMedication.setText(getString(R.string.no_medication_added));
		txtNoDataAllergy.setText(getString(R.string.no_allergy_added));
		txtNoDataVital.setText(getString(R.string.no_vital_added));
		
		imgNoProblem.setBackgroundResource(R.drawable.ic_problem_na);
		imgNoMedication.setBackgroundResource(R.drawable.ic_medication_na);
		imgNoAllergy.setBackgroundResource(R.drawable.ic_allergy_na);
		imgNoVital.setBackgroundResource(R.drawable.ic_vital_na);
		// The share button stays visible unless a configuration value exists and is not "Yes",
		// compared without case. A missing value (null) or "YES" shows it; "No" hides it with
		// GONE.
		boolean share_value=true;
		String share=dbHandler.getValueFromAccountConfigurationByCode("SHOW_SHARE_ON_CH", Constants.ACCOUNT_CODE);
		if(share!=null){
			if(!share.equalsIgnoreCase("Yes")){
				share_value=false;
			}
		}
		if(share_value){
			imgShare.setVisibility(View.VISIBLE);
		}else{
			imgShare.setVisibility(View.GONE);
		}
		// Fills the header from member before any listener is set, so member must already hold the
		// selected person.
		setData();
		
		imgAppointment.setOnClickListener(this);
		imgMedication.setOnClickListener(this);
		imgLabs.setOnClickListener(this);
		imgDocument.setOnClickListener(this);
		
		imgSideMenuHandle.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		
		// A tap on a card root opens that card's detail fragment; the card indices 0 to 3 match
		// the pager positions.
		rltProblemContainer.setOnClickListener(this);
		rltMedicationContainer.setOnClickListener(this);
		rltAllergyContainer.setOnClickListener(this);
		rltVitalsContainer.setOnClickListener(this);
		
		imgMemberProfile.setOnClickListener(this);
		
		((CoreSystemContext) mAppContext).getFamilyMemberList(mAppContext).subscribe(this);
		
		// Every card includes the same header layout, so the title is looked up inside each card
		// root rather than in viewRoot.
		CustomizableTextView txtProblemTitle = (CustomizableTextView) rltProblemContainer.findViewById(R.id.txtHeaderLabel);
		txtProblemTitle.setText(getString(R.string.problems));
		showRightIcon(rltProblemContainer);
		
		CustomizableTextView txtMedicationTitle = (CustomizableTextView) rltMedicationContainer.findViewById(R.id.txtHeaderLabel);
		txtMedicationTitle.setText(getString(R.string.medications));
		showRightIcon(rltMedicationContainer);
		
		CustomizableTextView txtAllergyTitle = (CustomizableTextView) rltAllergyContainer.findViewById(R.id.txtHeaderLabel);
		txtAllergyTitle.setText(getString(R.string.allergies));
		showRightIcon(rltAllergyContainer);
		
		CustomizableTextView txtVitalTitle = (CustomizableTextView) rltVitalsContainer.findViewById(R.id.txtHeaderLabel);
		txtVitalTitle.setText(getString(R.string.vitals));
		showRightIcon(rltVitalsContainer);
		
		// An off-screen limit of 4 keeps all four cards alive at once. With clipToPadding off, the
		// side padding lets the next card's edge show.
		pager =  (ViewPager) viewRoot.findViewById(R.id.pager);
		pager.setClipToPadding(false);
		pager.setOffscreenPageLimit(4);
		pager.setPageMargin(5);
		
		// 12 dp is converted to pixels once and used as the pager's side padding when a page is
		// selected.
		padding=DeviceUtilities.convertDpToPx(12, mAppContext);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The pager's current child-view count is compared here, not the adapter count.
				// With four attached children, position 3 gets right padding and every other
				// position gets left padding, so the selected card sits against one edge.
				if(position == pager.getChildCount() - 1){
			        pager.setPadding(0, 0, padding, 0);
					}else{
						pager.setPadding(padding, 0, 0, 0);
					}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	private int padding;
	private DataPagerAdapter adapter;
	private ViewPager pager;
	/**
	 * Serves a fixed four pages. Rather than creating views, instantiateItem returns card layouts
	 * already present in viewRoot. destroyItem does nothing, so those views are never removed, and
	 * saveState returns null, so no pager state is saved.
	 */
	class DataPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so a plain identity comparison
			// is enough.
			return view==((View)object);
		}
		
		@Override
		public float getPageWidth(int position) {
		    // Each page takes 96% of the pager width, leaving a strip for the neighbouring card.
		    return 0.96f;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			// resId would stay 0 outside 0 to 3, but getCount of 4 keeps every position inside
			// that range.
			int resId = 0;
			switch (position) {
			case 0:
				resId=R.id.rltProblemContainer;
				break;
			case 1:
				resId=R.id.rltMedicationContainer;
				break;
			case 2:
				resId=R.id.rltAllergyContainer;
				break;
			case 3:
				resId=R.id.rltVitalsContainer;
				break;
			}

			RelativeLayout v = (RelativeLayout) viewRoot.findViewById(resId);
			// Clears the header background of each card once it becomes a page.
			v.findViewById(R.id.lnrHeader).setBackgroundResource(0);
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		
	}

	/**
	 * Expects the array from changeDateFormat: a month abbreviation, then the day, then the year,
	 * where the day and year may carry a leading space (hence the trims). The age is the
	 * difference in years, less one if this year's birthday is still ahead. For example, a
	 * birthday in month 6 when today is in month 3 gives the year difference minus one.
	 */
	protected int getAgeFromBirthDate(String[] birthDate) {
		
		
		int birthYear=Integer.parseInt(birthDate[2].trim().toString());
		// getMonth returns 1 to 12, and Calendar months start at 0, so one is subtracted.
		int birthMonth=getMonth(birthDate[0].trim());
		int birthDay=Integer.parseInt(birthDate[1].trim().toString());
		
		int age = 0;
		Calendar today = Calendar.getInstance();
		Calendar dob = Calendar.getInstance();
		dob.set(birthYear, birthMonth - 1, birthDay);
		age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}


	/**
	 * The icon is shown but is neither focusable nor clickable, so a tap on it reaches the card
	 * root's click listener.
	 */
	private void showRightIcon(RelativeLayout container) {
		ImageButton imgRight = (ImageButton) container.findViewById(R.id.imgRightIcon);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setFocusable(false);
		imgRight.setClickable(false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets up all shared state in the order the later steps need: context, inflater, database,
		// server helper, fonts, adapter, member. Only then do setupUI and the data fetch run.
		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();
		
		inflater = getLayoutInflater(savedInstanceState);
		// The database is opened here, before setupUI, because setupUI reads the share setting
		// from it.
		dbHandler = DatabaseHandler.getInstance(mActivity.getApplicationContext());
		dbHandler.openDatabase();
		callServer = CallServer.getCallServerInstance(mAppContext);
		
		OpenSans_Regular_Font = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		OpenSans_Light_Font = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/OpenSans-Light.ttf");
		OpenSans_Semibold_Font = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/OpenSans-Semibold.ttf");
		
		adapter = new DataPagerAdapter();
	    // The member comes from the host activity; the cast requires MyFamilyMemberMasterActivity.
	    member = ((MyFamilyMemberMasterActivity) mActivity).getMember();
	    setupUI();

	    // Load the member's problems, medications, allergies and vitals and build their cards.
	    fetchMemberData();
	 
	    // The adapter is attached after setupUI has bound the card views it returns. The pager
	    // then scrolls, animated, to the card position the host remembers.
	    pager.setAdapter(adapter);
	    int selectedItemPosition = ((MyFamilyMemberMasterActivity)mActivity).getSelectedCardPosition();
	    pager.setCurrentItem(selectedItemPosition, true);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 120 matches the one started in showImageTakingOptions. The cropped bytes
        // are passed through the application object and cleared right after reading, so a later
        // result cannot reuse them.
        if (resultCode == Activity.RESULT_OK && requestCode == 120) {
                    // When a cropped image is returned
                    byte[] byteArray =  ((CoreSystemContext)mAppContext).getCroppedImageByte();
                    ((CoreSystemContext)mAppContext).setCroppedImageByte(null);
                    
                    final Bitmap profileBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        // If the bytes do not decode, nothing is shown or uploaded.
                        if(profileBitmap != null){
							imgMemberProfile.setImageBitmap(profileBitmap);
							// Storing the bytes on the member lets setData show the new photo
							// later, and RESULT_OK tells whoever started the host activity that
							// the member changed.
							if(member!=null){
                            	member.setImageByte(byteArray);
							mActivity.setResult(Activity.RESULT_OK);
							}
							// The upload is a network call, so it runs on a new thread instead of
							// the UI thread.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									String ipaddress=getResources().getString(R.string.ipaddress);
									String msg="";
									// The person id from the host activity is narrowed from long
									// to int for the upload call.
									String response = callServer.uploadImage(ipaddress, profileBitmap, (int) ((MyFamilyMemberMasterActivity)mActivity).getPersonId());
									Log.i("TAG", "RESPONSE for upload image = " + response);
									JSONObject jsonObj;
									try {
										// A null response is sent through the same JSONException
										// path as bad JSON, which leaves msg empty and so shows
										// the error toast.
										if(response == null)
											throw new JSONException("No response for upload image");
										jsonObj = new JSONObject(response);
										msg=jsonObj.getString("msgToClient");
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The error toast appears unless msgToClient equals one of the
									// two success strings, and only while the fragment is still
									// attached. It is posted to the UI thread because this code
									// runs on the upload thread.
									if(!msg.equals(mAppContext.getString(R.string.success)) && !msg.equals(mAppContext.getString(R.string.successwithresponse)) && getActivity() != null)
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(mAppContext, R.string.an_error_occured_please_try_again_in_a_while, Toast.LENGTH_SHORT).show();
											}
										});
									
								}
							}).start();
                            
                            }
                   
            }
    }
	
	
	
	private void fetchMemberData(){
		// Each list is taken from the application object and subscribed to only while it is in
		// DATA_LOADING. All four cards are then built at once from whatever the lists hold now,
		// and the observer callbacks rebuild them when loading ends.
		long patientId = member.getPatientId();
		
		/* Fetch data for selected member:
		 * Check with patientId in -  patient problems, patient medications, patient alergies and patient vitals. 
		 */
		// Check for problems
		patientProblems  = ((CoreSystemContext)mAppContext).getPatientProblems(mAppContext,patientId);
		if(patientProblems.getState() == PatientProblemList.ProblemListState.DATA_LOADING){
			patientProblems.getActivePatientProblemList().size();
			patientProblems.subscribe(this);
		}
		
		
		// Check for Medications
		patientMedications = ((CoreSystemContext)mAppContext).getPatientMedications(mAppContext, patientId);
		if(patientMedications.getState() == PatientMedicationList.MedicationListState.DATA_LOADING){
			patientMedications.getActivePatientMedicationList().size();
			patientMedications.subscribe(this);
		}
		
		
		// Check for Alergies
		patientAllergies = ((CoreSystemContext)mAppContext).getPatientAllergies(mAppContext,patientId );
		if(patientAllergies.getState() == PatientAllergyList.AllergyListState.DATA_LOADING){
			patientAllergies.getActivePatientAllergyList().size();
			patientAllergies.subscribe(this);
		}
		
		
		// Check for Vitals
		patientVitals = ((CoreSystemContext)mAppContext).getPatientVitals(mAppContext, patientId);
		if(patientVitals.getState() == PatientVitalList.VitalListState.DATA_LOADING){
			patientVitals.getVitalValueList().size();
			patientVitals.subscribe(this);
		}
		
		//Build Problems Card
		buildProblemsCard();
		// Build Medications Card
		buildMedicationCard();
		// Build Allergies Card
		buildAllergyCard();
		//Build Vitals Card
		buildVitalsCard();
		
		// Fetch the patient's visit history.
		((CoreSystemContext)mAppContext).getPatientVisitHistory(mAppContext, patientId);
		
		
		
	}
	
	
	/**
	 * Matches three-letter English month abbreviations without case, for example "Jan" gives 1 and
	 * "dec" gives 12. Any other text, such as "Sept", gives 0.
	 */
	protected int getMonth(String monthInString) {
		int monthInInt=0;
		if(monthInString.equalsIgnoreCase("JAN"))
			monthInInt=1;
		else if(monthInString.equalsIgnoreCase("FEB"))
			monthInInt=2;
		else if(monthInString.equalsIgnoreCase("MAR"))
			monthInInt=3;
		else if(monthInString.equalsIgnoreCase("APR"))
			monthInInt=4;
		else if(monthInString.equalsIgnoreCase("MAY"))
			monthInInt=5;
		else if(monthInString.equalsIgnoreCase("JUN"))
			monthInInt=6;
		else if(monthInString.equalsIgnoreCase("JUL"))
			monthInInt=7;
		else if(monthInString.equalsIgnoreCase("AUG"))
			monthInInt=8;
		else if(monthInString.equalsIgnoreCase("SEP"))
			monthInInt=9;
		else if(monthInString.equalsIgnoreCase("OCT"))
			monthInInt=10;
		else if(monthInString.equalsIgnoreCase("NOV"))
			monthInInt=11;
		else if(monthInString.equalsIgnoreCase("DEC"))
			monthInInt=12;
		
		return monthInInt;
	}

	/**
	 * Reformats the input as "MMM, dd, yyyy" and splits it on commas into three parts: the month
	 * abbreviation, the day with a leading space and the year with a leading space. If parsing
	 * fails it returns null.
	 */
	protected String[] changeDateFormat(String dateStr) {

		// 13 Jan, 2012 00:00:00 AM
		SimpleDateFormat curFormater = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss aa", Locale.ENGLISH);

		Date dateObj;
		String date[] = null;
		try {
			dateObj = curFormater.parse(dateStr);
			SimpleDateFormat postFormater = new SimpleDateFormat("MMM, dd, yyyy", Locale.ENGLISH);
			String newDateStr = postFormater.format(dateObj);
			System.out.print("Date = " + newDateStr);

			date = newDateStr.split(",");
			Log.e("TAG", "DATE, Month = " + date[0].toUpperCase());
			Log.e("TAG", "DATE, Day and year = " + date[1] + "," + date[2]);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
	
	
	
	/**
	 * Posts its work to the UI thread, so it may be called from any thread. Until mActivity is set
	 * it does nothing.
	 */
	private void buildProblemsCard(){
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					lnrProblemContainer.removeAllViews();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ArrayList<PatientProblem> problemList = patientProblems.getActivePatientProblemList();
					// A list with any entries hides the empty state and rebuilds the rows; an
					// empty list shows the empty state over the cleared container.
					if(problemList.size() > 0){
						lnrNoProblem.setVisibility(View.INVISIBLE);
						// Build the card row-by-row.
						for(int i=0;i<problemList.size() && i < 5; i++){
							PatientProblem patientProblem = problemList.get(i);
							View problemRowView = inflater.inflate(R.layout.row_problem_card, null);
							TextView txtProblemName = (TextView) problemRowView.findViewById(R.id.txtName);
							// The trimmed short name is used when it is not blank; otherwise the
							// description is used.
							String label = patientProblem.getShortName();
							if(label != null && label.trim().length() >0){
								label = label.trim(); 
							}else{
								label = patientProblem.getDescription();
							}
							txtProblemName.setText(label.trim());
							

							TextView txtSince = (TextView) problemRowView.findViewById(R.id.txtDetail1);
							if(patientProblem.getDiagnosedOn() != null && patientProblem.getDiagnosedOn().length() > 0){
								// The diagnosis date is cut down to its year and shown after the
								// "since" prefix. With no date, that line is hidden.
								String sinceDate = DeviceUtilities.changeDateFormat(patientProblem.getDiagnosedOn(),"dd MMM, yyyy HH:mm:ss aa","yyyy");
								txtSince.setText(mAppContext.getString(R.string.since_) + sinceDate);
							}else{
								txtSince.setVisibility(View.GONE);
							}
							problemRowView.setLayoutParams(params);
							lnrProblemContainer.addView(problemRowView);
						}
					}else{
						lnrNoProblem.setVisibility(View.VISIBLE);
					}
				}
			});
	}
	
	
	/**
	 * Same pattern as the problems card: clear, then up to five rows, or the empty state when the
	 * list is empty. Each row gets a 15-pixel bottom margin.
	 */
	private void buildMedicationCard(){
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					lnrMedicationContainer.removeAllViews();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = 15;
					ArrayList<PatientMedication> medicationList = patientMedications.getActivePatientMedicationList();
					if(medicationList.size() > 0){
						lnrNoMedication.setVisibility(View.INVISIBLE);
						// Build the card row-by-row.
						for(int i=0;i<medicationList.size() &&  i < 5; i++){
							
							PatientMedication medication = medicationList.get(i);
							View convertView = inflater.inflate(R.layout.patient_medication_row_title, null);
							
							// Build medication information
							String completeDrugName = medication.getBrandName();
							if(medication.getStrengthValue()!=null && medication.getStrengthValue().trim().length() > 0){
								completeDrugName += " " + medication.getStrengthValue();
							}
							if(medication.getStrengthUnit()!=null && medication.getStrengthUnit().trim().length() > 0){
								completeDrugName+=  " " + medication.getStrengthUnit();
							}
							
							CustomizableTextView txtMedicationName = (CustomizableTextView) convertView.findViewById(R.id.txtMedicationName);
							txtMedicationName.setText(completeDrugName);
							
							 CustomizableTextView txtForm = (CustomizableTextView) convertView.findViewById(R.id.txtMedicationForm);
							 TextView txtRemarks = (TextView) convertView.findViewById(R.id.txtTopRemarks);
							 
							 View viewDivider = convertView.findViewById(R.id.viewDivider);
							 viewDivider.setVisibility(View.VISIBLE);
							 // The form is shown after a "- " prefix and hidden with GONE when
							 // blank.
							 if(medication.getForm()!=null && medication.getForm().trim().length() > 0){
	            					txtForm.setText("- " + medication.getForm());
	            					txtForm.setVisibility(View.VISIBLE);
								}
	            				else{
	            					txtForm.setVisibility(View.GONE);
	            				}
							 
							 // The remark and the duration are joined with a space and trimmed. An
							 // empty remark with duration "7 days" first gives " 7 days", which is
							 // shown as "7 days". If both are empty, the line is hidden.
							 String duration = "";
							// set remark and duration
								if(medication.getRemark()!=null && !medication.getRemark().equals(""))
									duration += medication.getRemark();
								if(medication.getDuration()!=null && !medication.getDuration().equals(""))
									duration+=" "+medication.getDuration();
							
								if(duration!=null && duration.trim().length() > 0){
									txtRemarks.setVisibility(View.VISIBLE);
		            				txtRemarks.setText(duration.trim());
								}else{
									txtRemarks.setVisibility(View.GONE);
								}
							 
							convertView.setLayoutParams(params);
							lnrMedicationContainer.addView(convertView);
						}
					}else{
						lnrNoMedication.setVisibility(View.VISIBLE);
					}
				}
			});
	}
	
	/**
	 * Reuses the problem row layout: the generic name goes in the title and the reaction name in
	 * the detail line, with at most five rows.
	 */
	private void buildAllergyCard(){
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					lnrAllergyContainer.removeAllViews();
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ArrayList<PatientAllergy> allergyList = patientAllergies.getActivePatientAllergyList();
					if(allergyList.size() > 0){
						lnrNoAllergy.setVisibility(View.INVISIBLE);
						for(int i= 0;i<allergyList.size() && i < 5;i++){
							PatientAllergy patientAllergy  = allergyList.get(i);
							View allergyRowView = inflater.inflate(R.layout.row_problem_card, null);
							TextView txtProblemName = (TextView) allergyRowView.findViewById(R.id.txtName);
							txtProblemName.setText(patientAllergy.getGenericName());
							
							TextView txtSince = (TextView) allergyRowView.findViewById(R.id.txtDetail1);
							// Clears any compound drawables on the detail text for allergy rows.
							txtSince.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							txtSince.setText(patientAllergy.getReactionName());
							allergyRowView.setLayoutParams(params);
							lnrAllergyContainer.addView(allergyRowView);
						}
					}else{
						lnrNoAllergy.setVisibility(View.VISIBLE);
					}
				
				}
			});
	}

	
	/**
	 * Formats the current time in English with the same pattern buildVitalsCard uses to parse it,
	 * so the two values can be subtracted.
	 */
	private String getCurrentDateTime(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}

	/**
	 * Loads every vital group sorted by sequence number and casts each generic result to Groups.
	 */
	private ArrayList<Groups> getGroups(){
		final String whereClauseGroup =  "order by group_sequence_no";
		ArrayList<Groups> groups = new ArrayList<Groups>();
		List<Object> objList = new Groups().getAll(whereClauseGroup, false);
		for (Object obj : objList) {
			final Groups group = Groups.class.cast(obj);
			Log.e(TAG+"buildVitalsCard()","group id="+group.getGroupId());
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Walks the groups in sequence order and shows only the first group that has vitals recorded
	 * for this member. Within that group, only the first date in the map's iteration order is
	 * used. Each vital on that date becomes one equal-width cell.
	 */
	private void buildVitalsCard(){
	
		if(mActivity!=null)
			mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				lnrVitalsContainer.removeAllViews();
				
				
				HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>> vitalValuesMapByDate = patientVitals.getPatientVitalsByGroupAndDate();
				ArrayList<Groups> groups = getGroups();
				int index = 0;
				// index only advances on the skip branch. The data branch always ends with break,
				// so the loop stops at the first group with data or after the last group.
				while(groups.size() > 0 && index < groups.size()){
					Groups group = groups.get(index);
					LinkedHashMap<Date, LinkedHashMap<Integer,PatientVital>> vitalsByDate = vitalValuesMapByDate.get(group.getGroupId());
					
					HashMap<Integer, VitalDetails> vitalsGroup = dbHandler.getVitalDetailsMapByGroupId(group.getGroupId());
					
					
					View view = inflater.inflate(R.layout.vital_row, null);
					RelativeLayout rltVitalLabel = (RelativeLayout) view.findViewById(R.id.rltVitalLabel);
					RelativeLayout rltAddVital=(RelativeLayout) view.findViewById(R.id.rltAddVital); 
					ImageView imgNextIcon=(ImageView) view.findViewById(R.id.imgNextIcon); 
					View divider = view.findViewById(R.id.viewDivider);
					imgNextIcon.setVisibility(View.GONE);
					
					// A group with no data gets no view. The empty-state view set visible here is
					// rechecked after the loop from the container's child count.
					if(vitalsByDate==null){
						rltVitalLabel.setVisibility(View.GONE);
						divider.setVisibility(View.GONE);
						lnrNoVital.setVisibility(View.VISIBLE);
						index++;
						continue;
					}else{
						
						rltVitalLabel.setVisibility(View.VISIBLE);
						rltAddVital.setVisibility(View.GONE);
						
						
						LinearLayout lnrVitals = (LinearLayout) view.findViewById(R.id.lnrVitals);
						
						TextView txtGroupName = (TextView) view.findViewById(R.id.txtGroupName);
						TextView txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
						
						txtGroupName.setTypeface(OpenSans_Regular_Font);
						txtDateTime.setTypeface(OpenSans_Regular_Font);
						
						txtGroupName.setText(group.getGroupName());
						lnrVitals.setTag(group.getGroupId());
						String updatedDate="";
						Iterator<Date> dateIterator =  vitalsByDate.keySet().iterator();
						if(dateIterator.hasNext()){
							Date date  = dateIterator.next();
							LinkedHashMap<Integer, PatientVital>  vitalList =  vitalsByDate.get(date);
							
							// The map keys are copied to a list so that the cells can be reached
							// by index and the last one found.
							ArrayList<Integer> vitalIds = new ArrayList<Integer>(vitalList.keySet());
							for(int vitalIndex = 0;vitalIndex < vitalIds.size();vitalIndex++){
								PatientVital vital = vitalList.get(vitalIds.get(vitalIndex));
								// Looks up the range and the display details for this vital in the
								// group's map, keyed by vital id.
								VitalDetails vitalDetail = vitalsGroup.get(vital.getVitalId());
								// A vital without a range row is not in the group's map: it is not shown.
								if (vitalDetail == null)
									continue;
								
								View vitalValueView = inflater.inflate(R.layout.vital_value,null);
								
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
								vitalValueView.setLayoutParams(params);
								TextView txtVitalName = (TextView) vitalValueView.findViewById(R.id.txtVitalName);
								txtVitalName.setVisibility(View.GONE);
								TextView txtVitalUnit = (TextView) vitalValueView.findViewById(R.id.txtVitalUnit);
								TextView txtVitalValue = (TextView) vitalValueView.findViewById(R.id.txtVitalValue);
								ImageView imgPulse = (ImageView) vitalValueView.findViewById(R.id.imgPulse);
								
								txtVitalName.setTypeface(OpenSans_Semibold_Font);
								txtVitalUnit.setTypeface(OpenSans_Light_Font);
								txtVitalValue.setTypeface(OpenSans_Light_Font);
								
								String vitalName = "";
								if(vitalDetail.getVitalName() != null)
									vitalName = vitalDetail.getVitalName().toUpperCase();
								// The pulse code "PLS" shows an icon instead of the vital's name.
								if(vitalDetail.getVitalCode().equals("PLS")){
									txtVitalName.setVisibility(View.GONE);
									imgPulse.setVisibility(View.VISIBLE);
								}else{
									txtVitalName.setText(vitalName);
									txtVitalName.setVisibility(View.VISIBLE);
									imgPulse.setVisibility(View.GONE);
								}
								txtVitalValue.setTag(vitalDetail.getVitalId());
								
								if(vital != null){
									float value  = vital.getVitalValue();
									Log.i("TAG", "VITAL, value = " + value);
									updatedDate = vital.getUpdatedDate();
									Log.i("TAG", "VITAL, vitalDetail.getFromValue() = " + vitalDetail.getFromValue());
									Log.i("TAG", "VITAL, vitalDetail.getToValue() = " + vitalDetail.getToValue());
									// Both range ends are inclusive. With a range from 60 to 100,
									// a value of 100 gets the normal colour and 101 gets the
									// abnormal colour.
									if(value >= vitalDetail.getFromValue() && value <= vitalDetail.getToValue()){
										Log.i("TAG", "VITAL, in If");
										txtVitalValue.setTextColor(mAppContext.getResources().getColor(R.color.FamilyMemberVitalValue));
									}
									else{
										Log.i("TAG", "VITAL, in Else");
										txtVitalValue.setTextColor(mAppContext.getResources().getColor(R.color.AbnormalVitalValue));
									}
									// Whole values drop the decimal part: 72.0 shows as "72", and
									// 36.6 stays "36.6".
									if(value % 1.0f == 0.0f){
										txtVitalValue.setText(""+ (int) value);
									}else{
									txtVitalValue.setText(""+ value);
									}
								}
								txtVitalUnit.setText(vitalDetail.getVitalUnit());
								// Hides the divider after the cell that comes last by index.
								if(vitalIndex  == vitalIds.size()-1){
									View verticalLine = vitalValueView.findViewById(R.id.viewVerticalLine);
									verticalLine.setVisibility(View.INVISIBLE);
								}
								lnrVitals.addView(vitalValueView);
							}
							// Skipped vitals can leave a different cell last, so the divider of
							// the cell actually added last is hidden too.
							if(lnrVitals.getChildCount() > 0){
								View lastLine = lnrVitals.getChildAt(lnrVitals.getChildCount()-1).findViewById(R.id.viewVerticalLine);
								lastLine.setVisibility(View.INVISIBLE);
							}
						}
						// "more" is added to the container before the group view goes in at index
						// 0, so it ends up below the group.
						addMoreButton();
						
						// The age of the reading is whole days between now and updatedDate,
						// rounded down by integer division. For example, 36 hours gives "1 days
						// ago" and anything under 24 hours gives "today". If no cell set
						// updatedDate, parsing the empty string throws ParseException, which is
						// caught, and the label keeps its layout text.
						try {
							String strCurrentDate = getCurrentDateTime();
							SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
							SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
							  Date date = sdf.parse(updatedDate);
							long currentTime = sdf.parse(strCurrentDate).getTime();

							Date pdate = sdf.parse(updatedDate);

							long Time = pdate.getTime();

							long Diff = currentTime-Time;
							long Days = Diff / (24 * 60 * 60 * 1000);
							
							if(Days!=0){
								txtDateTime.setText(Days+" days ago");
							}else{
								txtDateTime.setText("today");
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// The group view goes in at the top of the container, and the loop stops
						// after this first group with data.
						lnrVitalsContainer.addView(view, 0);
						break;
					}
					
				}
				// The empty state follows whether anything was added, whatever the skip branch set
				// earlier.
				if(lnrVitalsContainer.getChildCount() > 0){
					lnrNoVital.setVisibility(View.INVISIBLE);
				}else{
					lnrNoVital.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/*---------method to add 'more' option in vitals card----------*/
	private void addMoreButton() {
		// Does nothing once the fragment is detached. The text colour is set twice, and the
		// resource colour set second is the one that applies.
		if (getActivity() != null) {
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			TextView txtAddMore = new TextView(mAppContext);
				txtAddMore.setTextColor(Color.BLACK);
			txtAddMore.setText("more");
			txtAddMore.setGravity(Gravity.CENTER_HORIZONTAL);
			txtAddMore.setTextColor(getResources().getColor(R.color.pc_green_83BF1D));
			txtAddMore.setLayoutParams(params);
			lnrVitalsContainer.addView(txtAddMore);
		}
	}
	
	
	
	/**
	 * Does nothing when the fragment is detached or the host is not MyFamilyMemberMasterActivity;
	 * otherwise the host swaps in the fragment with the given animations.
	 */
	private void switchFragment(Fragment fragment, int enterAnimId, int exitAnimId){
		if(getActivity() == null){
			return;
		}
		if( getActivity() instanceof MyFamilyMemberMasterActivity){
			MyFamilyMemberMasterActivity fca = (MyFamilyMemberMasterActivity) getActivity();
			fca.switchContent(fragment,enterAnimId,exitAnimId);
		}
	}
	

	/**
	 * Ignores the list and flag passed in and rebuilds from patientProblems after marking it
	 * IDEAL. The medication, allergy and vital callbacks follow the same pattern.
	 */
	@Override
	public void updateChangeInProblemList(
			ArrayList<PatientProblem> newLoadedProblemList, int flag) {
		if(getActivity()!=null)
	
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(pbProblemLoading!=null)
				pbProblemLoading.setVisibility(View.GONE);
				patientProblems.setState(PatientProblemList.ProblemListState.IDEAL);
				buildProblemsCard();
				
			}
		});	
	}

	@Override
	public void updateChangeInMedicationList(
			ArrayList<PatientMedication> newLoadedMedicationList, int flag) {
		if(getActivity()!=null)
			getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(pbMedicationLoading!=null)
					pbMedicationLoading.setVisibility(View.GONE);
				patientMedications.setState(PatientMedicationList.MedicationListState.IDEAL);
				buildMedicationCard();
				
			}
		});
	}


	@Override
	public void updateChangeInAllergyList(
			ArrayList<PatientAllergy> changedAllergyList, int flag) {
		if(getActivity()!=null)
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(pbAllergyLoading!=null)
					pbAllergyLoading.setVisibility(View.GONE);
				patientAllergies.setState(PatientAllergyList.AllergyListState.IDEAL);
				buildAllergyCard();
				
			}
		});
	}


	@Override
	public void onClick(View view) {
		// The four toolbar icons set the host's isFragmentOpened flag and switch with no
		// animation. The card roots tell the host which card index (0 to 3) was opened and slide
		// the fragment in from the bottom. Both the medication icon and the medication card open
		// MedicationFragment.
		int viewId = view.getId();
		if( viewId ==  R.id.imgAppointments){
			((MyFamilyMemberMasterActivity) getActivity()).isFragmentOpened=true;
			switchFragment(new AppointmentFragment(), 0, 0);
		}else if( viewId ==  R.id.imgLabs){
			((MyFamilyMemberMasterActivity) getActivity()).isFragmentOpened=true;
			switchFragment(new LabtestFragment(), 0, 0);
		}else if( viewId ==  R.id.imgMedication){
			((MyFamilyMemberMasterActivity) getActivity()).isFragmentOpened=true;
			switchFragment(new MedicationFragment(), 0, 0);
		}else if( viewId ==  R.id.imgDocuments){
			((MyFamilyMemberMasterActivity) getActivity()).isFragmentOpened=true;
			switchFragment(new DocumentFragment(), 0, 0);
		}  else if (viewId == R.id.rltProblemContainer) {
			((MyFamilyMemberMasterActivity) getActivity()).setCardFragmentOpened(0, true);
			switchFragment(new ProblemsFragment(), R.anim.bottom_in_50_percent, 0);
		}else if (viewId == R.id.rltMedicationContainer) {
			((MyFamilyMemberMasterActivity) getActivity()).setCardFragmentOpened(1, true);
			switchFragment(new MedicationFragment(), R.anim.bottom_in_50_percent, 0);
		}else if (viewId == R.id.rltAllergyContainer) {
			((MyFamilyMemberMasterActivity) getActivity()).setCardFragmentOpened(2, true);
			switchFragment(new AllergyFragment(), R.anim.bottom_in_50_percent, 0);
		}else if (viewId == R.id.rltVitalsContainer) {
			((MyFamilyMemberMasterActivity) getActivity()).setCardFragmentOpened(3, true);
			switchFragment(new MultipleVitalsFragment(), R.anim.bottom_in_50_percent, 0);
		}else if(viewId  ==  R.id.imgSideMenuHandle){
			((MyFamilyMemberMasterActivity)getActivity()).toggle();
		}else if(viewId == R.id.imgHome){
			// Home closes the whole host activity, not just this fragment.
			mActivity.finish();
		}else if(viewId == R.id.imgShare){
			// The share screen gets the member's first name, patient id and member id as extras.
			Intent shareProfileIntent=new Intent(mActivity, ShareHealthProfile.class);
			shareProfileIntent.putExtra("patientName", member.getFName());
			shareProfileIntent.putExtra("patientId", member.getPatientId());
			shareProfileIntent.putExtra("personId", member.getMember_id());
			startActivity(shareProfileIntent);
		}else if(viewId == R.id.imgMemberProfile){
			
			showImageTakingOptions();
		}
	}


	private void showImageTakingOptions() {
		// The chosen label, "Camera" or "Gallery", is passed as the "option" extra. Request code
		// 120 is the one onActivityResult checks.
		final String[] options = {"Camera", "Gallery"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(mAppContext,R.layout.simple_list_item_black_text, options);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        String option = adapter.getItem(which);
		        Intent imgcropIntent = new Intent((MyFamilyMemberMasterActivity) getActivity(),CircularImageCropperActivity.class);
		        imgcropIntent.putExtra("option", option);
		        startActivityForResult(imgcropIntent, 120);
		    }
		});
		builder.setTitle("Select image from");
		builder.show();
		
	}

	private void launchImageCropping() {
		final File cropImageFile = new File(mCurrentPhotoPath);
		final Uri imageUri = Uri.fromFile(cropImageFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.setData(imageUri);
		intent.putExtra("outputX", 80); 
		intent.putExtra("outputY", 80); 
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("circleCrop", new String(""));
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropImageFile));
		startActivityForResult(intent, 123);
	}


	@Override
	public void updateChangeInVitalList(
			ArrayList<PatientVital> vitalValuesLoaded) {
		if(getActivity()!=null)
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					if(pbVitalLoading!=null){
						pbVitalLoading.setVisibility(View.GONE);
					}
							patientVitals.setState(PatientVitalList.VitalListState.IDEAL);
							buildVitalsCard();
				}
			});
		
	}

	
	@Override
	public void onResume(){
		super.onResume();
		// Runs after onActivityCreated, so member and dbHandler are already set. It counts this
		// member's pending appointment-add notifications.
		long memberId=member.getMember_id();
		notificationApptCount=dbHandler.getNotificationObjectCount(Constants.ACTION_ADD_AAPT,String.valueOf(memberId));
		setNotificationUI();
	}
	
	public void setNotificationUI(){
		// The indicator view is never bound in this fragment, so guard against it being missing.
		if(notificationApptCount>0 && txtnotification_indicator_appt!=null){
			txtnotification_indicator_appt.setText(""+notificationApptCount);
			txtnotification_indicator_appt.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * The name joins first, middle and last names with single spaces.
	 */
	private void setData(){
		
		/* Get selected member object and set the data appropriately. */
		
	    txtMemberName.setText(member.getFName() + " "+ member.getMname() + " " + member.getLname());
	    String dob=member.getDob();
	    String formatedDate=DeviceUtilities.changeDateFormat(dob, "dd MMM, yyyy HH:mm:ss aa", "MMM dd, yyyy");
	    String[] r=changeDateFormat(dob);
	    txtMemberBirthDate.setText(formatedDate);
	    // The last character of the blood group is taken as the sign and written out with "ve":
	    // "AB+" becomes "AB +ve" and "O-" becomes "O -ve". An empty value hides the text with
	    // INVISIBLE, so it still takes its space.
	    if(!member.getBloodgroup().equals("")) {
	    	
	    	txtMemberBloodGrp.setVisibility(View.VISIBLE); 
	    	String bloodGroup=member.getBloodgroup();
	    	String changedBloodGroupStr=bloodGroup.substring(0, bloodGroup.length()-1)+" "+bloodGroup.substring(bloodGroup.length()-1, bloodGroup.length())+"ve";   	
	    	txtMemberBloodGrp.setText(getResources().getString(R.string.blood_group_)+ changedBloodGroupStr);
	    } else {
	        txtMemberBloodGrp.setText(""); 
	        txtMemberBloodGrp.setVisibility(View.INVISIBLE);
	    }
	    Bitmap imageBitmap;
	    // Stored image bytes are decoded and shown. Without them, a placeholder chosen by gender
	    // is set as the background instead.
	    if(member.getImageByte() != null) {
	    	byte[] imageByte = member.getImageByte();
	    	Log.i("TAG", "IMAGE, member has imageBytes");
        	imageBitmap =BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        	imgMemberProfile.setImageBitmap(imageBitmap);
	    } else {
	        if(member.getGender().equals(Constants.maleGenderType)) {
	            imgMemberProfile.setBackgroundResource(R.drawable.family_profile_holder);
	        } else {
	            imgMemberProfile.setBackgroundResource(R.drawable.family_profile_holder_female);
	        }
	    }
	}
	
	
	@Override
	public void onDestroy(){
		// Unsubscribes from the family list and from each of the four lists it obtained. The null
		// checks cover the case where fetchMemberData never ran.
		super.onDestroy();
		((CoreSystemContext) mAppContext).getFamilyMemberList(mAppContext).unsubscribe(this);
		if(patientProblems != null)
			patientProblems.unsubscribe(this);
		if(patientMedications != null)
			patientMedications.unsubscribe(this);
		if(patientAllergies != null)
			patientAllergies.unsubscribe(this);
		if(patientVitals != null)
			patientVitals.unsubscribe(this);
	}


	@Override
	public void updateFamilyListLoaded(final ArrayList<Member> familyList) {
		// Ignores the list passed in. It reads the selected member from the application-level
		// family list and refreshes only the header; the cards are not rebuilt.
		if(getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					Context appContext = getActivity().getApplicationContext();
					member = ((CoreSystemContext) appContext).getFamilyMemberList(appContext).getSelectedFamilyMember();
					setData();
				}
			});
	}

}
