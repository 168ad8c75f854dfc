/*
 * Shows one patient's allergy records in an expandable list with two tabs, active and inactive,
 * both drawn from a per-patient PatientAllergyList that the application context supplies. An
 * autocomplete search bar inserts a picked allergy at the top as an unsaved, expanded edit row;
 * its save button uploads it and, on success, rebuilds whichever tab matches the chosen status.
 * Swiping a row removes it from the adapter and the shared list at once and offers one undo; the
 * list's delete runs only when that undo is discarded. onCreateView binds the views, then
 * onActivityCreated stores the activity and context, creates the search and status lists and calls
 * setupUI, which must run before any tab is built. If the list is still loading, the fragment
 * subscribes and redraws the current tab when updateChangeInAllergyList is called.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandCollapseListener;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.CustomAutoCompleteAdapter;
import com.selsadex.controller.CustomAutoCompleteAdapter.OnDataSearchedListener;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientAllergyList.AllergyListState;
import com.selsadex.model.custom.views.CustomizableAutoCompleteTextView;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.model.custom.views.SwipeDismissList.OnDismissCallback;
import com.selsadex.model.custom.views.SwipeDismissList.Undoable;
import com.selsadex.observer.AllergyListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MlovAdapter;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class AllergyFragment extends BaseFragment implements AllergyListObserver, OnClickListener,OnItemClickListener {
	private Button btnActive;
	private Button btnPrevious;
	private FragmentActivity mActivity;
	private Context mAppContext;
	private ListView lstAllergy;
	/**
	 * Which tab is shown; it picks the default status for new rows and which tab to rebuild after
	 * a load or a save.
	 */
	private CurrentView currentlyDisplayedAllergy;
	private long patientId;
	private long patientPersonId;
	private ProgressBar pbLoading;
	private enum CurrentView{
		ACTIVE,PREVIOUS
	}
	private PatientAllergyListItemAdapter mAdapter;
	private View allergyView;
	private PatientAllergyList patientAllergies;
	private AlphaInAnimationAdapter alphaInAnimationAdapter;
	private SwipeDismissList mSwipeList;
	/**
	 * The allergy swiped most recently; getTitle, undo and discard of the returned Undoable read
	 * this field when they run, so a later swipe replaces what they act on.
	 */
	private PatientAllergy objectToDelete;
	private MlovAdapter reactionAdapter;
	private SharedPreferenceManager preferenceManager;
	private CustomizableTextView txtTitle;
	private ImageButton imgAddAllergy;
	private ImageButton imgCloseSearch;
	private ImageButton imgDownBack;
	private ImageButton imgLeftIcon;
	private LinearLayout lnrNoData;
	private ImageView imgNoData;
	private TextView txtNoData;
	private RelativeLayout rltSearchContainer;
	private RelativeLayout rltLabelContainer;
	private CustomizableAutoCompleteTextView actxtSearchAllergy;
	private ImageView imgTabSelect1;
	private ImageView imgTabSelect2;
	private LinearLayout lnrHeader;
	private String patientName;
	/**
	 * Entry 0 is a placeholder with id -1, so a reaction spinner at index 0 means no reaction was
	 * chosen.
	 */
	private ArrayList<Mlov> reactionList;
	private DatabaseHandler dbHandler;
	/**
	 * Results of the latest autocomplete search; a position picked in the dropdown is used as an
	 * index into this list.
	 */
	private ArrayList<PatientAllergy> searchAllergyList;
	private ProgressBar pbAllergySearching;
	/**
	 * Order is relied on: index 0 is the "Status" placeholder, 1 is "Active", 2 is "Inactive", 3
	 * is "Unknown".
	 */
	private ArrayList<String> statusList;
		

	public AllergyFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the host attaches it.
		allergyView = inflater.inflate(R.layout.patient_allergy, container,
				false);		
		lnrNoData = (LinearLayout)allergyView.findViewById(R.id.allergyNoData);
		imgNoData = (ImageView)allergyView.findViewById(R.id.imgNoData);
		// The no-data panel is a generic layout, so its icon and text are set here for allergies.
		imgNoData.setBackgroundResource(R.drawable.ic_allergy_na);
		txtNoData = (TextView)allergyView.findViewById(R.id.txtNoData);
		txtNoData.setText(getString(R.string.no_allergy_added));
		lstAllergy = (ListView) allergyView.findViewById(R.id.lstvwAllergy);
		btnActive = (Button)allergyView.findViewById(R.id.btnActive);
		btnPrevious = (Button)allergyView.findViewById(R.id.btnPrevious);
		pbLoading = (ProgressBar)allergyView.findViewById(R.id.pbLoading);
		txtTitle = (CustomizableTextView)allergyView.findViewById(R.id.txtHeaderLabel);
		imgAddAllergy = (ImageButton)allergyView.findViewById(R.id.imgRightIcon);
		imgAddAllergy.setVisibility(View.VISIBLE);
		imgCloseSearch = (ImageButton)allergyView.findViewById(R.id.imgRightClose);
		imgDownBack = (ImageButton)allergyView.findViewById(R.id.imgDownBack);
		imgLeftIcon = (ImageButton)allergyView.findViewById(R.id.imgLeftIcon);
		lnrHeader = (LinearLayout)allergyView.findViewById(R.id.lnrHeader);
		rltLabelContainer = (RelativeLayout) allergyView.findViewById(R.id.rltLabelContainer);
		rltSearchContainer = (RelativeLayout) allergyView.findViewById(R.id.rltSearchContainer);
		actxtSearchAllergy = (CustomizableAutoCompleteTextView)allergyView.findViewById(R.id.actxtSearchBar);
		actxtSearchAllergy.setHint(getResources().getString(R.string.search_allergy));
		imgTabSelect1 =(ImageView)allergyView.findViewById(R.id.imgTabSelect1);
		imgTabSelect2 =(ImageView)allergyView.findViewById(R.id.imgTabSelect2);
		pbAllergySearching = (ProgressBar)allergyView.findViewById(R.id.pbMedicationSearching);
		// The spinner stays hidden here; updateChangeInAllergyList also hides it once a load
		// finishes.
		pbLoading.setVisibility(View.GONE);
		return allergyView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// mSwipeList is only created in setupUI, hence the null check; any pending swipe undo is
		// given up when the fragment pauses.
		if(mSwipeList!=null){
			mSwipeList.discardUndo();	
		}
		
	}
	/**
	 * Requires mActivity, mAppContext, searchAllergyList and statusList from onActivityCreated,
	 * and ends by building the active tab, which needs mSwipeList, mAdapter and
	 * alphaInAnimationAdapter to exist already.
	 */
	private void setupUI() {
		
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		String token = preferenceManager.getStringValue("TOKEN");
		// The search adapter is given the stored token and pbAllergySearching to show while a
		// search runs.
		final CustomAutoCompleteAdapter adapter= new CustomAutoCompleteAdapter(mActivity,token,R.layout.labtest_autocomplete_list_item,"searchAllergyList",pbAllergySearching);
		reactionList = new Mlov().getMlovList("Reaction");
		// Placeholder first, so getContentView can reject a save while index 0 is selected.
		reactionList.add(0, new Mlov(-1, mAppContext.getString(R.string.reaction)));
		// Status spinners use these indexes: new rows default to 1 on the active tab and 2 on the
		// inactive one.
		statusList.add("Status");
		statusList.add("Active");
		statusList.add("Inactive");
		statusList.add("Unknown");
		reactionAdapter = new MlovAdapter(mActivity,R.layout.content_row,reactionList);
		adapter.setOnDataSearchedListener(new OnDataSearchedListener() {

			@Override
			public void onDataSearched(String action,ArrayList<? extends Object> mData) {
				// Cleared rather than appended so dropdown positions line up with the latest
				// results only.
				searchAllergyList.clear();
				searchAllergyList.addAll((Collection<? extends PatientAllergy>) mData);
			}
		});
		actxtSearchAllergy.setAdapter(adapter);
		actxtSearchAllergy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyboard(actxtSearchAllergy);
				// A dropdown item equal to "No result found" is not a result; choosing it only
				// clears the search text.
				if(!adapter.getItem(position).equals("No result found")){
					PatientAllergy patientAllergy = searchAllergyList.get(position);
					// When the list was empty the no-data panel is showing, so the list is shown
					// again before the insert.
					if(mAdapter.getCount()==0){
						lstAllergy.setVisibility(View.VISIBLE);
						lnrNoData.setVisibility(View.GONE);
					}
					// Inserted at position 0; a row whose patientAllergyId is null or 0 is opened
					// by getContentView in edit mode and expanded.
					mAdapter.add(0,patientAllergy);
					// Reuses the close button's handler in onClick to fade the search bar out and
					// close the keyboard.
					imgCloseSearch.performClick();
					actxtSearchAllergy.clearFocus();
					// Sets mAdapter directly, so the fade-in wrapper is not used until a tab build
					// resets it; swipe stays off while the new row is pending and is re-enabled by
					// save, cancel, undo or a tab build.
					lstAllergy.setAdapter(mAdapter);
					mSwipeList.setSwipeDisabled(true);
					mAdapter.notifyDataSetChanged();
				}
				actxtSearchAllergy.setText("");
			}
		});
		txtTitle.setText(getResources().getString(R.string.allergies));
		imgAddAllergy.setOnClickListener(this);
		imgCloseSearch.setOnClickListener(this);
		// When the card view is open the header gets a down arrow and no background; otherwise
		// tapping the header goes back.
		if(((MyFamilyMemberMasterActivity)mActivity).isCardFragmentOpened){
			imgDownBack.setVisibility(View.VISIBLE);
			imgLeftIcon.setVisibility(View.GONE);
			lnrHeader.setBackgroundResource(0);
		}else{
			imgDownBack.setVisibility(View.GONE);
			imgLeftIcon.setVisibility(View.VISIBLE);	
			lnrHeader.setOnClickListener(this);
		}
		imgDownBack.setOnClickListener(this);
		
		btnActive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buildActiveAllergyView();
			}
		});
		btnPrevious.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buildInActiveAllergyView();
			}
		});
		// Patient name and ids come from the host, which must be a MyFamilyMemberMasterActivity or
		// these casts throw ClassCastException.
		patientName = ((MyFamilyMemberMasterActivity)getActivity()).getPatientName();
		patientId = ((MyFamilyMemberMasterActivity)getActivity()).getPatientId();
		patientPersonId = ((MyFamilyMemberMasterActivity)getActivity()).getPersonId();
		mAdapter = new PatientAllergyListItemAdapter(mAppContext);
		mAdapter.setHandleViewClick(true);
		// Allows only one expanded row at a time in the expandable adapter.
		mAdapter.setLimit(1);
		mAdapter.setExpandCollapseListener(new ExpandCollapseListener() {
			
			@Override
			public void onItemExpanded(int position) {
					// Expanding a shared record shows a toast; it is not edited here.
					View mainView = mAdapter.findViewForPosition(position);
				PatientAllergy allergy = mAdapter.getItem(position);
				if(allergy.isFromSharing()){
					Toast.makeText(mAppContext,mAppContext.getString(R.string.shared_record_is_not_edited),Toast.LENGTH_SHORT).show();
				}else{
					mainView.setBackgroundColor(getResources().getColor(R.color.pc_white));
					View titleView = mAdapter.getTitleView(position);
					if(titleView!=null){
						TextView txtReactionName = ((TextView)titleView.findViewById(R.id.txtReactionName));
						txtReactionName.setVisibility(View.GONE);
					}
				}
				
			}
			
			@Override
			public void onItemCollapsed(int position) {
				PatientAllergy allergy = mAdapter.getItem(position);
				// Only saved rows switch back to the read-only layout on collapse; unsaved rows
				// keep their add layout.
				if(!allergy.isFromSharing()){
					if(allergy.getPatientAllergyId()!=null&&allergy.getPatientAllergyId()!=0){
						View mainView = mAdapter.findViewForPosition(position);
						if(mainView!=null){
							mainView.setBackgroundColor(getResources().getColor(R.color.pc_white_f8f8f8));
							mainView.findViewById(R.id.lnrAddLayout).setVisibility(View.GONE);
							mainView.findViewById(R.id.lnrShowLayout).setVisibility(View.VISIBLE);	
						}
					}
					View titleView = mAdapter.getTitleView(position);
					if(titleView!=null){
						TextView txtReactionName = ((TextView)titleView.findViewById(R.id.txtReactionName));
						txtReactionName.setVisibility(View.VISIBLE);
					}
				}				
			}
		});
		// The list comes from CoreSystemContext for this patient id and also serves as the search
		// adapter's handler.
		patientAllergies = ((CoreSystemContext)mAppContext).getPatientAllergies(mAppContext, patientId);
		adapter.setSearchHandler(patientAllergies);
		// Subscribes only while loading; once loaded the data is read directly by the tab builds.
		if (patientAllergies.getState() == AllergyListState.DATA_LOADING) {
			patientAllergies.subscribe(this);
		}
		setSwipeToDeleteListener();
		lstAllergy.setOnItemClickListener(this);
		// Wraps mAdapter so rows fade in, with no start delay.
		alphaInAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);
		alphaInAnimationAdapter.setInitialDelayMillis(0);
		alphaInAnimationAdapter.setAbsListView(lstAllergy);
		lstAllergy.setAdapter(alphaInAnimationAdapter);
		currentlyDisplayedAllergy = CurrentView.ACTIVE;
		buildActiveAllergyView();
	}
	
	private void initSpinners(Spinner spnrItem,String[] status) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.custom_simple_spinner_item_white, status);
		adapter.setDropDownViewResource(R.layout.simple_custom_drop_down_item_white_bg);
		spnrItem.setAdapter(adapter);
	}
	/**
	 * Shows the active tab: clears the adapter, turns swipe back on, fills the rows from the
	 * shared list in reverse order and switches between list and no-data panel by count.
	 */
	private void buildActiveAllergyView() {
		btnActive.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
		btnPrevious.setTextColor(getResources().getColor(R.color.default_btn_text_color));
		mAdapter.clear();
		mSwipeList.setSwipeDisabled(false);
		currentlyDisplayedAllergy = CurrentView.ACTIVE;
		imgTabSelect1.setVisibility(View.VISIBLE);
		imgTabSelect2.setVisibility(View.INVISIBLE);
		// The shared list is copied first, so its own order is left as it is.
		ArrayList<PatientAllergy> activePatientAlergy = new ArrayList<PatientAllergy>(patientAllergies
				.getActivePatientAllergyList());
		if (activePatientAlergy.size() > 0) {
			// Reverses a copy, so it is shown last-to-first.
			Collections.reverse(activePatientAlergy);
			lstAllergy.setVisibility(View.VISIBLE);
			lnrNoData.setVisibility(View.GONE);
		} else {
			lstAllergy.setVisibility(View.INVISIBLE);
			lnrNoData.setVisibility(View.VISIBLE);
		}
		mAdapter.setHandleViewClick(true);
		// Reset so the replaced rows fade in again instead of appearing at once.
		alphaInAnimationAdapter.reset();
		mAdapter.assignItemsList(activePatientAlergy,true);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Same steps as buildActiveAllergyView, using the inactive list and marking the PREVIOUS tab.
	 */
	private void buildInActiveAllergyView() {
		btnActive.setTextColor(getResources().getColor(R.color.default_btn_text_color));
		btnPrevious.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
		mAdapter.clear();
		mSwipeList.setSwipeDisabled(false);
		currentlyDisplayedAllergy = CurrentView.PREVIOUS;
		imgTabSelect1.setVisibility(View.INVISIBLE);
		imgTabSelect2.setVisibility(View.VISIBLE);
		ArrayList<PatientAllergy> inactivePatientAllergy = new ArrayList<PatientAllergy>(patientAllergies
				.getInActivePatientAllergyList());
		if (inactivePatientAllergy.size() > 0) {
			Collections.reverse(inactivePatientAllergy);
			lstAllergy.setVisibility(View.VISIBLE);
			lnrNoData.setVisibility(View.GONE);
		} else {
			lstAllergy.setVisibility(View.INVISIBLE);
			lnrNoData.setVisibility(View.VISIBLE);
		}
		mAdapter.setHandleViewClick(true);
		alphaInAnimationAdapter.reset();
		mAdapter.assignItemsList(inactivePatientAllergy,true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These four assignments must come before setupUI, which uses all of them.
		this.mActivity = getActivity();
		this.mAppContext = mActivity.getApplicationContext();
		searchAllergyList = new ArrayList<PatientAllergy>();
		statusList = new ArrayList<String>();
		setupUI();
	}
	
	private void hideKeyboard(View editView){
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}
	
	/**
	 * Creates mSwipeList; called from setupUI before the first tab build, which calls
	 * setSwipeDisabled on it.
	 */
	private void setSwipeToDeleteListener() {
		mSwipeList = new SwipeDismissList(lstAllergy,
				new OnDismissCallback() {

					@Override
					public Undoable onDismiss(AbsListView listView,
							final int position) {
						objectToDelete = mAdapter
								.getItem(position);
						// Shared records can't be deleted: returning null gives no undo, and the
						// adapter and list are left as they are.
						if(objectToDelete.isFromSharing()){
							DeviceUtilities.showToastWithMessage(mAppContext, getActivity().getString(R.string.prescribed_by_delete_message));
							return null;
						}else{
							// The row leaves the adapter and the shared list right away; the
							// list's delete call waits for discard.
							mAdapter.remove(position);
							if(mAdapter.getCount()==0){
								lnrNoData.setVisibility(View.VISIBLE);
								lstAllergy.setVisibility(View.GONE);	
							}
							patientAllergies.removeAllergy(objectToDelete);
							// RESULT_OK tells the host activity's caller that the data changed.
							mActivity.setResult(Activity.RESULT_OK);
							lstAllergy.setAdapter(mAdapter);
							return new Undoable() {

								@Override
								public String getTitle() {
									return objectToDelete
											.getAllergyName()
											+ mAppContext.getString(R.string._deleted);
								}

								@Override
								public void undo() {
									// Puts the record back at the position it was swiped from and
									// into the shared list.
									mAdapter.add(position,
											objectToDelete);
									patientAllergies.addAllergy(objectToDelete);
									if (mAdapter.getCount() > 0) {
										lnrNoData.setVisibility(View.GONE);
										lstAllergy.setVisibility(View.VISIBLE);
									}
									mSwipeList.setSwipeDisabled(false);
									lstAllergy.setAdapter(mAdapter);
								}

								@Override
								public void discard() {
									// Runs when the undo is dropped, for example by discardUndo in
									// onPause; only here is delete called.
									patientAllergies
											.delete(objectToDelete);
								}

							};
						}
					}
				}, SwipeDismissList.UndoMode.SINGLE_UNDO,getResources().getString(R.string.deleted));
	}

	/**
	 * Each row has a title view that summarises the allergy and a content view holding the status
	 * and reaction spinners with save, cancel and edit controls; a null or 0 patientAllergyId
	 * marks a row not yet saved.
	 */
	private class PatientAllergyListItemAdapter extends
			ExpandableListItemAdapter<PatientAllergy> {

		private final Context mContext;
		private LayoutInflater inflater;
		private LinearLayout.LayoutParams  params;
		private LinearLayout.LayoutParams horLineParams;

		private PatientAllergyListItemAdapter(Context context) {
			super(context, R.layout.patient_medication_row,
					R.id.rltRowtitle, R.id.rltRowcontent, new ArrayList<PatientAllergy>());
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Width 0 with weight 1 lets views share a row equally; convertPxToDp with 5 gives the
			// side margins.
			params = new LinearLayout.LayoutParams(
					0,
			    	LayoutParams.WRAP_CONTENT, 1);
			int convertPxToDp = DeviceUtilities.convertPxToDp(context,5);
			params.setMargins(convertPxToDp, 0, convertPxToDp,
			 		0);
			horLineParams = new LinearLayout.LayoutParams(DeviceUtilities.convertPxToDp(context,1),LayoutParams.MATCH_PARENT);
		}
		@Override
		public View getTitleView(int position, View convertView,
				ViewGroup parent) {
			View titleView = convertView;
			// A recycled convertView is reused, so every field below is set again for the current
			// item.
			if (titleView == null) {
				titleView = inflater.inflate(R.layout.patient_allergy_row_title,
						null);
			}
			PatientAllergy allergy = getItem(position);
			TextView txtAllergyName = ((TextView)titleView.findViewById(R.id.txtAllergyName));
			TextView txtReactionName = ((TextView)titleView.findViewById(R.id.txtReactionName));
			txtAllergyName.setText(allergy.getGenericName());
			// A blank or whitespace-only reaction hides the reaction line.
			if(allergy.getReactionName()!=null && allergy.getReactionName().trim().length()>0){
				txtReactionName.setText(allergy.getReactionName());
				txtReactionName.setVisibility(View.VISIBLE);	
			}else{
				txtReactionName.setVisibility(View.GONE);
			}
			
		    CustomizableTextView txtSharedBy = (CustomizableTextView)titleView.findViewById(R.id.txtPrescribedBy);
			ImageView imgLock = (ImageView)titleView.findViewById(R.id.imgLock);
			// Shared records show a lock and the sharer's name after the "prescribed by" label.
			if(allergy.isFromSharing()){
				imgLock.setVisibility(View.VISIBLE);
		    	txtSharedBy.setVisibility(View.VISIBLE);
		    	txtSharedBy.setText(mContext.getString(R.string.prescribed_by)+" "+allergy.getSharedBy());				
			}else{
				imgLock.setVisibility(View.GONE);
				txtSharedBy.setVisibility(View.GONE);
			}
			// Unsaved rows get a white title; the save success handler later sets it to off-white.
			if (allergy.getPatientAllergyId() == null
					|| allergy.getPatientAllergyId() == 0) {
				titleView.setBackgroundColor(getResources().getColor(R.color.White));
			}
			return titleView;
		}

		@Override
		public View getContentView(final int position, View convertView,
				ViewGroup parent) {
			View containerView = convertView;
			if (containerView == null) {
				containerView = inflater.inflate(R.layout.patient_allergy_row_content,	null);
			}
			final View convertViewForClicks = containerView;
			final PatientAllergy allergy = getItem(position);
			final Spinner spnrStatus = (Spinner) containerView.findViewById(R.id.spnrStatus);
			final Spinner spnrReaction = (Spinner) containerView.findViewById(R.id.spnrReaction);
			final TextView txtReactioNameForDisplay = ((TextView) containerView.findViewById(R.id.txtReactioNameForDisplay));
			final TextView txtEdit = ((TextView) containerView.findViewById(R.id.txtEdit));
			final ImageView imgSubmitButton = ((ImageView) containerView.findViewById(R.id.imgSave));
			final ImageView imgCancelButton = ((ImageView)containerView.findViewById(R.id.imgCancel));
			txtReactioNameForDisplay.setText(allergy.getReactionName());;
			spnrReaction.setAdapter(reactionAdapter);
			// The status spinner gets a fresh ArrayAdapter over statusList each time the content
			// view is bound.
			initSpinners(spnrStatus,statusList.toArray(new String[statusList.size()]));
			
			if(allergy.isFromSharing()){
				txtEdit.setVisibility(View.GONE);
			}else{
				txtEdit.setVisibility(View.VISIBLE);
			}
			// For an unsaved row, tap-to-toggle is turned off and the row is forced open in its
			// add layout, with the status preset from the tab: index 1 "Active" on the active tab,
			// 2 "Inactive" on the other.
			if (allergy.getPatientAllergyId() == null
					|| allergy.getPatientAllergyId() == 0) {
				mAdapter.setHandleViewClick(false);
				if (!mAdapter.isExpanded(position)) {
					mAdapter.toggle(position);
				}
				containerView.findViewById(R.id.lnrAddLayout)
						.setVisibility(View.VISIBLE);
				containerView.findViewById(R.id.lnrShowLayout)
						.setVisibility(View.INVISIBLE);
				if (currentlyDisplayedAllergy == CurrentView.ACTIVE) {
					spnrStatus.setSelection(1);
				} else {
					spnrStatus.setSelection(2);
				}
			} else {
				String status = allergy.getStatus();
				// Saved rows select their stored values, for example status "Inactive" selects
				// index 2 in statusList.
				spnrStatus.setSelection(statusList.indexOf(status));
				String reaction = allergy.getReactionName();
				spnrReaction.setSelection(reactionAdapter.getPositionByMlovValue(reaction));
			}
			
			txtEdit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Edit swaps the read-only layout for the edit layout in the same row.
					convertViewForClicks.findViewById(R.id.lnrShowLayout).setVisibility(View.INVISIBLE);
					convertViewForClicks.findViewById(R.id.lnrAddLayout).setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				}
			});
			
			imgSubmitButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index 0 of either spinner is its placeholder, so the save is refused until
					// both hold a real choice.
					if (spnrStatus.getSelectedItemPosition() == 0) {
						Toast.makeText(
								mAppContext,
								getResources()
										.getString(
												R.string.please_select_valid_status),
								Toast.LENGTH_SHORT).show();
					} else if (spnrReaction.getSelectedItemPosition() ==0) {
				
						Toast.makeText(
								mAppContext,getResources().getString(R.string.please_select_valid_reaction),Toast.LENGTH_SHORT).show();
					} else {
						imgSubmitButton.setVisibility(View.GONE);
						((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.VISIBLE);
						// Previous values are kept so onError can restore the record if the upload
						// fails.
						final String previousReaction = allergy.getReactionName();
						final String previousStatus = allergy.getStatus();
						final boolean previousActive = allergy.getIsActive();
						allergy.setReactionName(((Mlov)spnrReaction.getSelectedItem()).getValue());
						String status = (String) spnrStatus.getSelectedItem();
						allergy.setStatus(status);
						if (status != null) {
							// Case-insensitive; "Inactive" or "Unknown" set isActive to false.
							if (status.equalsIgnoreCase("Active")) {
								allergy.setIsActive(true);	
							}else{
								allergy.setIsActive(false);
							}
						}
						final String action;
						// A saved row with a nonzero id is updated; otherwise it is added.
						if (allergy.getPatientAllergyId() != 0) {
							action = Constants.ACTION_UPDATE;
						} else {
							action = Constants.ACTION_ADD;
						}
						patientAllergies.uploadAllergy(allergy,action, new XtrAPIRequestHandler.XtrAPIResponseListener() {
									@Override
									public void onResponse(String response,
											String methodName) {
										try {
											// A row that was new when saved gets the off-white
											// background used by saved rows.
											if(allergy.getPatientAllergyId()==null||allergy.getPatientAllergyId()==0){
												mAdapter.getTitleView(position)
												.setBackgroundColor(getResources().getColor(R.color.pc_white_f8f8f8));
												
											}

											mSwipeList.setSwipeDisabled(false);
											imgSubmitButton.setVisibility(View.VISIBLE);
											((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.GONE);
											// The response is read as a JSON array; on add,
											// element 0 is taken as the new patientAllergyId.
											JSONArray patientAddAllergyArray = new JSONArray(response);
										if (action.equals(Constants.ACTION_ADD)) {
											long patientAllergyId = patientAddAllergyArray.getLong(0);
											allergy.setPatientAllergyId(patientAllergyId);
										}
										patientAllergies.addorUpdateAllergy(allergy, action);
										mAdapter.notifyDataSetChanged();
										convertViewForClicks.findViewById(R.id.lnrShowLayout).setVisibility(View.VISIBLE);
										convertViewForClicks.findViewById(R.id.lnrAddLayout).setVisibility(View.GONE);
										// On add the row is removed from the adapter and
										// tap-to-toggle is restored; the tab rebuild below reloads
										// it from the shared list.
										if (action.equals(Constants.ACTION_ADD)) {
											mAdapter.remove(allergy);
											mAdapter.setHandleViewClick(true);
										} 
										
										// The tab matching the saved status is rebuilt. Staying on
										// the same tab re-expands the same position; switching
										// tabs expands row 0. For example, saving "Inactive" on
										// the active tab builds the inactive tab and expands its
										// first row.
										if(currentlyDisplayedAllergy==CurrentView.ACTIVE){
											if(allergy.getStatus().equalsIgnoreCase("Active")){
												buildActiveAllergyView();
												mAdapter.toggle(position);
											}
											else{
												buildInActiveAllergyView();
												mAdapter.toggle(0);
											}
										}
										else{
											if(allergy.getStatus().equalsIgnoreCase("Active")){
												buildActiveAllergyView();
												mAdapter.toggle(0);
											}
											else{
											buildInActiveAllergyView();
											mAdapter.toggle(position);		
											}
										}
										String toastMessage = getResources().getString(R.string.allergy_added_successfully);
										if (action.equals(Constants.ACTION_UPDATE)) {
											toastMessage = getResources().getString(R.string.allergy_updated_successfully);
										}
										Toast.makeText(mAppContext,toastMessage,Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onError(VolleyError err) {
										// Restores the values saved before the upload, so the row
										// shows its old data again.
										allergy.setReactionName(previousReaction);
										allergy.setStatus(previousStatus);
										allergy.setIsActive(previousActive);
										imgSubmitButton.setVisibility(View.VISIBLE);
										((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.GONE);
										Toast.makeText(mAppContext, XtrErrorHelper.getMessage(err, mAppContext), Toast.LENGTH_SHORT).show();
									}
								});
					}
				}
			});

			imgCancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling an unsaved row collapses it, restores tap and swipe, and removes
					// it; a saved row just returns to its read-only layout and collapses.
					if(allergy.getPatientAllergyId()==null||allergy.getPatientAllergyId()==0){
					mAdapter.toggle(position);
					mAdapter.setHandleViewClick(true);
					mSwipeList.setSwipeDisabled(false);
					mAdapter.remove(position);
					mAdapter.notifyDataSetChanged();
					} else {
						convertViewForClicks.findViewById(R.id.lnrShowLayout).setVisibility(View.VISIBLE);
						txtReactioNameForDisplay.setVisibility(View.VISIBLE);
						convertViewForClicks.findViewById(R.id.lnrAddLayout).setVisibility(View.GONE);
						convertViewForClicks.requestLayout();
						mAdapter.toggle(position);
						mAdapter.setHandleViewClick(true);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			return containerView;
		}
	}
	/**
	 * Fades a view between two alpha values over 300 ms; the listener is optional.
	 */
	public void applyAlphaAnimation(View view,float startAlpha,float endAlpha,Animation.AnimationListener listener) {
			AlphaAnimation animation = new AlphaAnimation(startAlpha,endAlpha);
			animation.setDuration(300);
			if(listener!=null){
				animation.setAnimationListener(listener);	
			}
			view.startAnimation(animation);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.imgRightIcon:
			// Opening search: the label fades out, the search bar fades in when that fade starts,
			// and the label is hidden when it ends.
			applyAlphaAnimation(rltLabelContainer, 1, 0, new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					applyAlphaAnimation(rltSearchContainer, 0, 1, null);
					rltSearchContainer.setVisibility(View.VISIBLE);
					actxtSearchAllergy.setText("");
					DeviceUtilities.openSoftKeyBoard(actxtSearchAllergy, mActivity);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {	
					rltLabelContainer.setVisibility(View.INVISIBLE);
				}
			});
			break;
		case R.id.imgRightClose:
			// Closing search is the reverse, and the keyboard is closed as the fade starts.
			applyAlphaAnimation(rltSearchContainer, 1, 0, new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					applyAlphaAnimation(rltLabelContainer, 0, 1, null);
					rltLabelContainer.setVisibility(View.VISIBLE);
					DeviceUtilities.closeSoftKeyBoard(actxtSearchAllergy, mActivity);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {	
					rltSearchContainer.setVisibility(View.INVISIBLE);
				}
			});
			break;
		case R.id.imgDownBack:
		// Both the down arrow and the header go back through the host activity.
		case R.id.lnrHeader:
			((MyFamilyMemberMasterActivity)mActivity).handleBack();
			break;
		}
	}
	@Override
	public void updateChangeInAllergyList(
			final ArrayList<PatientAllergy> changedAllergyList, int flag) {
		// Marks the list idle first; the UI work is posted with runOnUiThread and skipped if the
		// view or activity is gone.
		patientAllergies.setState(AllergyListState.IDEAL);
		if (pbLoading != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					pbLoading.setVisibility(View.GONE);
					// An empty change list leaves the current tab as it is.
					if (changedAllergyList.size() > 0) {
						if (currentlyDisplayedAllergy == CurrentView.ACTIVE) {
							buildActiveAllergyView();
						} else {
							buildInActiveAllergyView();
						}
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// Tapping toggles a row only while tap-to-toggle is on; it is off while an unsaved row is
		// open.
		if(mAdapter.isHandleViewClick()){
			PatientAllergy allergy = mAdapter.getItem(pos);
			if(allergy.isFromSharing()){
				Toast.makeText(mAppContext,mAppContext.getString(R.string.shared_record_is_not_edited),Toast.LENGTH_SHORT).show();
			}else {
				mAdapter.toggle(pos);
			}
		}
	}
}
