/*
 * Shows a patient's problem list in two tabs, active and previous, lets the user add problems from
 * an autocomplete search, edit them inline, and delete them by swiping with a single undo. All
 * data comes from a PatientProblemList that the application context holds per patient.
 * onActivityCreated calls setupUI, which wires search, header, adapters and swipe handling and
 * then draws the active tab. A picked search result is inserted at the top of the list and opened
 * in add mode; saving goes through patientProblems.uploadProblem, and on success the tab that
 * matches the new status is rebuilt. While the list is still loading, the fragment subscribes to
 * it and redraws when updateChangeInProblemList is called.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandCollapseListener;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.CustomAutoCompleteAdapter;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.custom.views.CustomizableAutoCompleteTextView;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.observer.ProblemListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MlovAdapter;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the problem list observer, as the click handler for the header icons and as the item
 * click handler of the problem ListView.
 */
public class ProblemsFragment extends BaseFragment implements ProblemListObserver,View.OnClickListener,AdapterView.OnItemClickListener{
	private View problemView;
	private LinearLayout lnrNoData;
	private ImageView imgNoData;
	private TextView txtNoData;
	private Button btnActive,btnPrevious;
	private ProgressBar pbLoading;
	private ListView lstProblem;
	
	/**
	 * Wraps mAdapter so rows fade in. Each tab rebuild resets it so the rows animate again.
	 */
	private AlphaInAnimationAdapter alphaInAnimationAdapter;
	
	/**
	 * Records which tab is on screen. It picks the default status for a new row and decides which
	 * tab is redrawn after a save or a load.
	 */
	private static enum CurrentView {
		ACTIVE,PREVIOUS;
	}
	private CurrentView currentlyDisplayedProblem;
	
	private long patientId;
	private long patientPersonId;
	private String patientName;
	
	/**
	 * Holds the most recently swiped item. The Undoable returned from onDismiss reads this field
	 * at the moment it is called, so it refers to whatever item was last dismissed at that time.
	 */
	private PatientProblem objectToDelete;
	
	
	private DatabaseHandler dbHandler;
	private SharedPreferenceManager preferenceManager;
	private CustomizableAutoCompleteTextView actxtSearchProblem;
	/**
	 * Filled by the autocomplete callback so its indices match the positions of the suggestions
	 * shown; the item click handler reads it by position.
	 */
	private ArrayList<PatientProblem> searchProblemList;
	private ImageView imgTabSelect1,imgTabSelect2;
	private ProgressBar pbProblemSearching;

    /**
     * Shared by every row's status spinner; it is built in setupUI with a placeholder at position
     * 0.
     */
    private MlovAdapter statusAdapter;
    private ArrayList<Mlov> statusList;
	
	private ImageButton imgAddProblem,imgCloseSearch,imgDownBack,imgLeftIcon;
	private RelativeLayout rltLabelContainer,rltSearchContainer;
	private LinearLayout lnrHeader;
	private CustomizableTextView txtTitle;
	/**
	 * Position where the placeholder status is inserted into statusList.
	 */
	private int index=0;
	
	private PatientProblemListItemAdapter mAdapter;
	private SwipeDismissList mSwipeList;
	/**
	 * Source of truth for both tabs; the adapter only ever receives copies of its active or
	 * inactive lists.
	 */
	private PatientProblemList patientProblems;
	
	private Context mAppContext;
	private FragmentActivity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only finds views and sets static text here; listeners and data are wired in setupUI,
		// which needs the host activity.
		problemView = inflater.inflate(R.layout.patient_problem, container, false);
		
		lnrNoData=(LinearLayout)problemView.findViewById(R.id.problemNoData);
		imgNoData=(ImageView)problemView.findViewById(R.id.imgNoData);
		imgNoData.setBackgroundResource(R.drawable.ic_problem_na);
		txtNoData=(TextView)problemView.findViewById(R.id.txtNoData);
		txtNoData.setText(getString(R.string.no_problem_added));
		lstProblem=(ListView)problemView.findViewById(R.id.lstvwProblem);
		btnActive=(Button)problemView.findViewById(R.id.btnActive);
		btnPrevious=(Button)problemView.findViewById(R.id.btnPrevious);
		pbLoading=(ProgressBar)problemView.findViewById(R.id.pbLoading);
		txtTitle=(CustomizableTextView)problemView.findViewById(R.id.txtHeaderLabel);
		imgAddProblem=(ImageButton)problemView.findViewById(R.id.imgRightIcon);
		imgAddProblem.setVisibility(View.VISIBLE);
		imgCloseSearch=(ImageButton)problemView.findViewById(R.id.imgRightClose);
		imgDownBack=(ImageButton)problemView.findViewById(R.id.imgDownBack);
		imgLeftIcon=(ImageButton)problemView.findViewById(R.id.imgLeftIcon);
		lnrHeader=(LinearLayout)problemView.findViewById(R.id.lnrHeader);
		rltLabelContainer=(RelativeLayout)problemView.findViewById(R.id.rltLabelContainer);
		rltSearchContainer=(RelativeLayout)problemView.findViewById(R.id.rltSearchContainer);
		
		/**
		 * Init search bar
		 */

	     actxtSearchProblem = (CustomizableAutoCompleteTextView)  problemView.findViewById(R.id.actxtSearchBar);

	     actxtSearchProblem.setHint( getResources().getString(R.string.search_problem));
	    
		imgTabSelect1=(ImageView)problemView.findViewById(R.id.imgTabSelect1);
		imgTabSelect2=(ImageView)problemView.findViewById(R.id.imgTabSelect2);
		
		pbProblemSearching=(ProgressBar)problemView.findViewById(R.id.pbMedicationSearching);
		

		return problemView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// mSwipeList is created in setupUI, so it is still null if the fragment pauses before that
		// has run. Any pending undo is discarded when the screen is left.
		if(mSwipeList!=null){
			mSwipeList.discardUndo();
		}
	}

	/**
	 * Needs mActivity, mAppContext and searchProblemList, which onActivityCreated sets before
	 * calling it. The order inside matters: mSwipeList and alphaInAnimationAdapter must both exist
	 * before the final buildActiveProblemView call, which uses them.
	 */
	private void setupUI() {
		
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		// The stored access token is handed to the autocomplete adapter for its search requests.
		String accessToken = preferenceManager.getStringValue("TOKEN");
		/**
		 * Search list initialization
		 */
		
		final CustomAutoCompleteAdapter adapter = 
	    		new CustomAutoCompleteAdapter(mActivity,accessToken,
			     R.layout.labtest_autocomplete_list_item,"searchProblemList",pbProblemSearching);
		
		// Puts a placeholder entry at position 0, ahead of the entries getMlovList returns, so
		// spinner position 0 never holds a real status; the submit handler rejects it.
		statusList = new Mlov().getMlovList("Status");
        statusList.add(index, new Mlov(Integer.parseInt("-1"),"Status"));
        statusAdapter = new MlovAdapter(mActivity, R.layout.content_row, statusList);
		
	    // Replaces the contents rather than appending, so that suggestion position N maps to
	    // searchProblemList index N.
	    adapter.setOnDataSearchedListener(new CustomAutoCompleteAdapter.OnDataSearchedListener() {
	     	@Override
	     	public void onDataSearched(String action, ArrayList<? extends Object> mData) {
	     		searchProblemList.clear();
	     		searchProblemList.addAll((ArrayList<? extends PatientProblem>)mData);
	     		
	     	}
		});
	    
	    actxtSearchProblem.setAdapter(adapter);
	    actxtSearchProblem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				hideKeyboard(actxtSearchProblem);
				
				// "No result found" is a placeholder suggestion; picking it only clears the text.
				if(!adapter.getItem(position).equals("No result found")) {
					
					PatientProblem patItem = searchProblemList.get(position);
					// Stamps the new problem with the current time in the "dd MMM, yyyy hh:mm:ss
					// a" format, which getTitleView and getContentView later convert for display.
					patItem.setDiagnosedOn(DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a"));
					// If the list was empty, the no-data panel is swapped for the list before the
					// first row goes in.
					if (mAdapter.getCount() == 0) {
						lstProblem.setVisibility(View.VISIBLE);
						lnrNoData.setVisibility(View.GONE);
					}
					// Inserted at the top. If it has no patientDiagnosisId, getContentView opens
					// it expanded in add mode.
					mAdapter.add(0,patItem);
					// Reuses the close-search branch of onClick to fade the search bar out and
					// hide the keyboard.
					imgCloseSearch.performClick();
					actxtSearchProblem.clearFocus();
					// Binds mAdapter directly, replacing the fade-in wrapper on the list.
					lstProblem.setAdapter(mAdapter);
					// Swiping stays off while the unsaved row is being edited. It is turned back
					// on by a save response, a save error, a cancel or a tab rebuild.
					mSwipeList.setSwipeDisabled(true);
					
				}
				actxtSearchProblem.setText("");
			}
	     	
		});
	    
		 txtTitle.setText(getString(R.string.problems));
		
		imgAddProblem.setOnClickListener(this);
		imgCloseSearch.setOnClickListener(this);
		
		// When the host shows this as a card, the down arrow is the only way back and the header
		// gets no click listener. Otherwise a header tap reaches handleBack through onClick.
		if(((MyFamilyMemberMasterActivity)mActivity).isCardFragmentOpened) {			
			imgDownBack.setVisibility(View.VISIBLE);
			imgLeftIcon.setVisibility(View.GONE);
			lnrHeader.setBackgroundResource(0);
		} else {
			imgDownBack.setVisibility(View.GONE);
			imgLeftIcon.setVisibility(View.VISIBLE);
			lnrHeader.setOnClickListener(this);
		}
		
		imgDownBack.setOnClickListener(this);
		btnActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildActiveProblemView();
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildInActiveProblemView();
			}
		});


		// Reads the patient identifiers from the host activity; of these, only patientId is used
		// here, to fetch the problem list.
		patientName = ((MyFamilyMemberMasterActivity) getActivity()).getPatientName();
		patientId = ((MyFamilyMemberMasterActivity) getActivity()).getPatientId();
		patientPersonId = ((MyFamilyMemberMasterActivity) getActivity()).getPersonId();

		
		mAdapter = new PatientProblemListItemAdapter(mAppContext);
		mAdapter.setHandleViewClick(true);
		// The library's expand limit of 1 lets at most one row be expanded at a time.
		mAdapter.setLimit(1);
		
		// Expanding a row turns it white; collapsing a saved row restores its grey background and
		// switches its content back from the edit layout to the display layout, so the row does
		// not reopen half-edited.
		this.mAdapter.setExpandCollapseListener(new ExpandCollapseListener(){

			@Override
			public void onItemExpanded(int position) {
				View mainView = mAdapter.findViewForPosition(position);
				mainView.setBackgroundColor(getResources().getColor(R.color.pc_white));
				final PatientProblem problem = mAdapter.getItem(position);
				
				// Shared records are read-only (the edit link is hidden in getContentView), so
				// expanding one only shows a notice.
				if(problem.isFromSharing()){
					Toast.makeText(mAppContext, mAppContext.getString(R.string.shared_record_is_not_edited), Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onItemCollapsed(int position) {
				final PatientProblem problem = mAdapter.getItem(position);
				// Unsaved rows are skipped on collapse; their layout is driven by getContentView
				// and the cancel handler.
				if(problem.getPatientDiagnosisId()!=null&&problem.getPatientDiagnosisId()!=0){
					View mainView = mAdapter.findViewForPosition(position);
					if(mainView!=null){
						mainView.setBackgroundColor(getResources().getColor(R.color.pc_white_f8f8f8));
						mainView.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
						mainView.findViewById(R.id.lnrShowLayout).setVisibility(View.VISIBLE);
					}
				}
			}


			
		});
		
		// The application context returns the problem list for this patientId; the autocomplete
		// adapter also gets it as its search handler.
		patientProblems = ((CoreSystemContext)mAppContext).getPatientProblems(mAppContext, patientId);
		adapter.setSearchHandler(patientProblems);
		
		// Subscribes only while loading. updateChangeInProblemList is the callback, and it resets
		// the state to IDEAL.
		if(patientProblems.getState()==PatientProblemList.ProblemListState.DATA_LOADING){
			patientProblems.subscribe(this);
		}

		// Must run before buildActiveProblemView, which calls mSwipeList.setSwipeDisabled.
		setSwipeToDeleteListener();
		lstProblem.setOnItemClickListener(this);

		// Must exist before buildActiveProblemView, which calls reset on it.
		alphaInAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);

		// Assign the ListView to the AnimationAdapter
		alphaInAnimationAdapter.setInitialDelayMillis(0);
		alphaInAnimationAdapter.setAbsListView(lstProblem);
		lstProblem.setAdapter(alphaInAnimationAdapter);

		currentlyDisplayedProblem = CurrentView.ACTIVE;
		buildActiveProblemView();
	}

	/**
	 * Fills a spinner from a string array, using the white item and drop-down layouts.
	 */
	private void initSpinners(final Spinner spnrItem,String[] items){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,R.layout.custom_simple_spinner_item_white,items);
		adapter.setDropDownViewResource(R.layout.simple_custom_drop_down_item_white_bg);
		spnrItem.setAdapter(adapter);
	}
	
	/**
	 * Highlights the Active button, clears the adapter, turns swiping back on and loads a reversed
	 * copy of the active list. Copying first keeps the reverse from reordering the shared list: a
	 * source of A, B, C is shown as C, B, A while patientProblems keeps A, B, C.
	 */
	private void buildActiveProblemView() {

		btnActive.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
		btnPrevious.setTextColor(getResources().getColor(R.color.default_btn_text_color));

		mAdapter.clear();

		mSwipeList.setSwipeDisabled(false);
		
		currentlyDisplayedProblem = CurrentView.ACTIVE;

		imgTabSelect1.setVisibility(View.VISIBLE);
		imgTabSelect2.setVisibility(View.INVISIBLE);
		
		ArrayList<PatientProblem> activePatientAlergy = new ArrayList<PatientProblem>(patientProblems.getActivePatientProblemList());

		// An empty list shows the no-data panel and makes the list invisible rather than gone.
		if(activePatientAlergy.size()>0) {
			java.util.Collections.reverse(activePatientAlergy);
			lstProblem.setVisibility(View.VISIBLE);
			lnrNoData.setVisibility(View.GONE);
		} else {
			lstProblem.setVisibility(View.INVISIBLE);
			lnrNoData.setVisibility(View.VISIBLE);
		}
		
		mAdapter.setHandleViewClick(true);
		// Reset before the new items are assigned, so every row of the rebuilt tab fades in.
		alphaInAnimationAdapter.reset(); 
		mAdapter.assignItemsList(activePatientAlergy, true);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Mirrors buildActiveProblemView for the inactive list, with the Previous button and the
	 * second tab marker highlighted.
	 */
	private void buildInActiveProblemView() {

		btnActive.setTextColor(getResources().getColor(R.color.default_btn_text_color));
		btnPrevious.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));

		mAdapter.clear();

		mSwipeList.setSwipeDisabled(false);
		
		currentlyDisplayedProblem = CurrentView.PREVIOUS;
		
		imgTabSelect1.setVisibility(View.INVISIBLE);
		imgTabSelect2.setVisibility(View.VISIBLE);

		ArrayList<PatientProblem> inactivePatientProblem = new ArrayList<PatientProblem>(patientProblems.getInActivePatientProblemList());

		if(inactivePatientProblem.size()>0) {
			java.util.Collections.reverse(inactivePatientProblem);
			lstProblem.setVisibility(View.VISIBLE);
			lnrNoData.setVisibility(View.GONE);
		} else {
			lstProblem.setVisibility(View.INVISIBLE);
			lnrNoData.setVisibility(View.VISIBLE);
		}
		mAdapter.setHandleViewClick(true);
		alphaInAnimationAdapter.reset(); 
		mAdapter.assignItemsList(inactivePatientProblem, true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// setupUI and the row adapters use both of these, so they are set first; searchProblemList
		// must exist before any search result arrives.
		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();
		searchProblemList = new ArrayList<PatientProblem>();
		setupUI();
	}
	
	/**
	 * Hides the soft keyboard using the window token of the given view.
	 */
	private void hideKeyboard(View editView) {
		final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}

	/**
	 * Create an instance of SwipeDismissList. Supply a callback for when items are dismissed.
	 */
	private void setSwipeToDeleteListener() {
		// With SINGLE_UNDO, one deletion at a time can be undone. A deletion first only calls
		// removeProblem; the permanent patientProblems.delete happens in discard.
		mSwipeList = new SwipeDismissList(lstProblem, new SwipeDismissList.OnDismissCallback() {

			@Override
			public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {
				objectToDelete = mAdapter.getItem(position);

				// Shared records cannot be deleted: onDismiss returns null after a toast, and the
				// row is left in place.
				if(objectToDelete.isFromSharing()){
					DeviceUtilities.showToastWithMessage(mAppContext, getActivity().getString(R.string.prescribed_by_delete_message));
					return null;
				}

				mAdapter.remove(position);
				
				// Removing the last row swaps the list for the no-data panel.
				if(mAdapter.getCount() == 0) {
					lnrNoData.setVisibility(View.VISIBLE);
					lstProblem.setVisibility(View.GONE);
				}
				
				patientProblems.removeProblem(objectToDelete);

				// Marks the host activity's result as OK so whoever started it sees that data
				// changed.
				mActivity.setResult(Activity.RESULT_OK);

				lstProblem.setAdapter(mAdapter);

				// The title combines the problem's short name with the deleted suffix. Undo puts
				// the item back at its old position in both the adapter and the shared list.
				return new SwipeDismissList.Undoable() {

					@Override
					public String getTitle() {
						// Notify the user what items have been deleted
						return objectToDelete.getShortName()+mAppContext.getString(R.string._deleted);
					}

					@Override
					public void undo() {
						// Return the item at its previous position again
						mAdapter.add(position,objectToDelete);
						patientProblems.addProblem(objectToDelete);
						if(mAdapter.getCount() > 0) {
							lnrNoData.setVisibility(View.GONE);
							lstProblem.setVisibility(View.VISIBLE);
						}
						mSwipeList.setSwipeDisabled(false);
						lstProblem.setAdapter(mAdapter);
					}

					@Override
					public void discard() {
						patientProblems.delete(objectToDelete);
					}
				};
			}
		}, SwipeDismissList.UndoMode.SINGLE_UNDO , getActivity().getString(R.string.deleted));
	}
	
	/**
	 * Fades a view between two alpha values over 300 ms. The listener is optional, and null leaves
	 * it unset.
	 */
	public void applyAlphaAnimation(View v, float startAlpha, float endAlpha, Animation.AnimationListener animationListener) {
		
		AlphaAnimation visibleAnimation = new AlphaAnimation(startAlpha, endAlpha);
		visibleAnimation.setDuration(300);
		if(animationListener!=null) {
			visibleAnimation.setAnimationListener(animationListener);
		}
		v.startAnimation(visibleAnimation);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Opening search fades the label out while the search bar fades in from the label's
		// onAnimationStart. The label becomes INVISIBLE only at the end, so the header keeps its
		// size.
		case R.id.imgRightIcon:
			
			applyAlphaAnimation(rltLabelContainer, 1.0f, 0.0f, new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					applyAlphaAnimation(rltSearchContainer, 0.0f, 1.0f, null);
					rltSearchContainer.setVisibility(View.VISIBLE);
					actxtSearchProblem.setText("");
					DeviceUtilities.openSoftKeyBoard(actxtSearchProblem, mActivity);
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

		// Closing search mirrors opening it. It also closes the keyboard, and it is the path taken
		// by performClick after a suggestion is picked.
		case R.id.imgRightClose:
			
			applyAlphaAnimation(rltSearchContainer, 1.0f, 0.0f, new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					applyAlphaAnimation(rltLabelContainer, 0.0f, 1.0f, null);
					rltLabelContainer.setVisibility(View.VISIBLE);
					DeviceUtilities.closeSoftKeyBoard(actxtSearchProblem, mActivity);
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
		// Both ids hand navigation to the host activity, then drop into default, which only
		// breaks.
		case R.id.imgDownBack:
		case R.id.lnrHeader:
			((MyFamilyMemberMasterActivity)mActivity).handleBack();
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The flag is false while a new row is in add mode, so taps cannot collapse it. Otherwise
		// shared rows only show a notice, and other rows toggle open or closed.
		if(mAdapter.isHandleViewClick()) {
			PatientProblem problems = mAdapter.getItem(position);
			if(problems.isFromSharing()){
				Toast.makeText(mAppContext, mAppContext.getString(R.string.shared_record_is_not_edited), Toast.LENGTH_SHORT).show();
			}else{
				mAdapter.toggle(position);
			}
		} 
	}
	
	/**
	 * Each row is an expandable pair from patient_medication_row: a title view put into
	 * rltRowtitle and a content view put into rltRowcontent.
	 */
	private class PatientProblemListItemAdapter extends ExpandableListItemAdapter<PatientProblem>{
		private final Context mContext;
		private LayoutInflater inflater = null ;
		private LinearLayout.LayoutParams  params;
		private LinearLayout.LayoutParams  horLineParams;
		private PatientProblemListItemAdapter(Context context) {
	    	                  
			super(context, R.layout.patient_medication_row,
					R.id.rltRowtitle,
					R.id.rltRowcontent,
					new ArrayList<PatientProblem>());
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			int convertPxToDp = DeviceUtilities.convertPxToDp(context,5);
			params.rightMargin=convertPxToDp;
			params.leftMargin=convertPxToDp;
			horLineParams = new LinearLayout.LayoutParams(DeviceUtilities.convertPxToDp(context,1), LinearLayout.LayoutParams.MATCH_PARENT);
	    }
	
	    @Override
	    public View getTitleView(int position, View convertView, ViewGroup parent) {
	    	
			// A recycled view is reused as is; every field below is reset, or set in both
			// branches, so old row data does not carry over.
			if (convertView == null)	convertView = (View) inflater.inflate(R.layout.patient_problem_row_title, null);
	    	
	    	PatientProblem problem=getItem(position);
	    	TextView txtProblemName = (TextView) convertView.findViewById(R.id.txtProblemName);
            TextView txtSince = (TextView) convertView.findViewById(R.id.txtSince);
            CustomizableTextView txtSharedBy = (CustomizableTextView) convertView.findViewById(R.id.txtPrescribedBy);
            ImageView imgLock = (ImageView)convertView.findViewById(R.id.imgLock);

            // Shared rows show a lock and a "prescribed by" label naming the sharer; other rows
            // hide both.
            if(problem.isFromSharing()){
            	imgLock.setVisibility(View.VISIBLE);
            	txtSharedBy.setVisibility(View.VISIBLE);
            	txtSharedBy.setText(new StringBuilder(getString(R.string.prescribed_by)).append(" ").append(problem.getSharedBy()).toString());
            }else{
            	imgLock.setVisibility(View.GONE);
            	txtSharedBy.setVisibility(View.GONE);
            }
            
            // A blank short name falls back to the description: a short name of "  " shows
            // getDescription() instead.
            String problemName = problem.getShortName();
            if(problemName!=null&&problemName.trim().length()>0){
            	problemName = problemName.trim();
            }else{
            	problemName = problem.getDescription();
            }
            
            // The "since" label appears only for saved rows, those with a nonzero
            // patientDiagnosisId.
            if(problem.getPatientDiagnosisId()!=null&&problem.getPatientDiagnosisId()!=0){
            	txtSince.setVisibility(View.VISIBLE);
            }
            else{
            	txtSince.setVisibility(View.GONE);
            }
            
            txtProblemName.setText(problemName);
            
            // Shows only the yyyy part of the stored "dd MMM, yyyy hh:mm:ss a" date after the
            // "since" prefix.
            if(problem.getDiagnosedOn()!=null&&problem.getDiagnosedOn().trim().length()>0){
            	txtSince.setText(
    	        		new StringBuilder(mAppContext.getString(R.string.since_))
    	        		.append(DeviceUtilities.changeDateFormat(problem.getDiagnosedOn(), "dd MMM, yyyy hh:mm:ss a", "yyyy")).toString());
            }
            
	    	// Unsaved rows get a plain white title background.
	    	if(!(problem.getPatientDiagnosisId()!=null&&problem.getPatientDiagnosisId()!=0)){
            	convertView.setBackgroundColor(getResources().getColor(R.color.White));
            }
	    	
	    	return convertView;
	    }
	
	    @Override
	    public View getContentView(final int position, View convertView, ViewGroup parent) {
	    	if (convertView == null){
				convertView = (View) inflater.inflate(R.layout.patient_problem_row_content, null);
			}
	    	final View convertViewForClicks = convertView;
	    	
	    	final PatientProblem problem=getItem(position);

            /**
             * Initializing controls for add/edit problem items
             */
	    	final Spinner spnrStatus = (Spinner) convertView.findViewById(R.id.spnrStatus);
	    	final EditText edtDiagnosedDate = (EditText) convertView.findViewById(R.id.edtDiagnosedDate);
	    	final TextView txtEdit = (TextView) convertView.findViewById(R.id.txtEdit);
	    	final ImageView imgSubmitButton=(ImageView) convertView.findViewById(R.id.imgSave);
	    	ImageView imgCancelButton=(ImageView) convertView.findViewById(R.id.imgCancel);
            
	    	spnrStatus.setAdapter(statusAdapter);
	    	
			// Selects the spinner entry whose value matches the stored status.
			if(problem.getPatientDiagnosisId()!=null&&problem.getPatientDiagnosisId()!=0){
				String statusId = problem.getStatus();
				int status_id=statusAdapter.getPositionByMlovValue(statusId);
				spnrStatus.setSelection(status_id);
			}else{
				// An unsaved row blocks item clicks and is expanded right away, so its add form is
				// visible as soon as it is drawn.
				mAdapter.setHandleViewClick(false);
				if(!mAdapter.isExpanded(position)){
					mAdapter.toggle(position);	
				}
				
				convertView.findViewById(R.id.rltAddLayout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.lnrShowLayout).setVisibility(View.INVISIBLE);
				
				// The default status follows the current tab: spinner position 1 on Active and 2
				// on Previous, the first and second entries after the placeholder.
				if(currentlyDisplayedProblem == CurrentView.ACTIVE) {
					spnrStatus.setSelection(1);
				} else {
					spnrStatus.setSelection(2);
				}
			}
			
			if(problem.isFromSharing()){
				txtEdit.setVisibility(View.GONE);
			}else{
				txtEdit.setVisibility(View.VISIBLE);
			}
			
			// The date field uses d-M-yyyy, the same form the date click handler splits on "-".
			if(problem.getDiagnosedOn()!=null&&problem.getDiagnosedOn().trim().length()>0){
				edtDiagnosedDate.setText(DeviceUtilities.changeDateFormat(problem.getDiagnosedOn(), "dd MMM, yyyy hh:mm:ss a", "d-M-yyyy"));	
			}

	    	// Switching to edit mode hides the display layout and the title's "since" label.
	    	txtEdit.setOnClickListener(new View.OnClickListener() {
	    		
			            @Override
			            public void onClick(View v)
			            {
			            	convertViewForClicks.findViewById(R.id.lnrShowLayout).setVisibility(View.GONE);
			            	convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.VISIBLE);
			            	convertViewForClicks.postInvalidate(); 
			            	mAdapter.notifyDataSetChanged();
			            	mAdapter.getTitleView(position).findViewById(R.id.txtSince).setVisibility(View.GONE);
			            }
	        	});
	    	
	    	edtDiagnosedDate.setOnClickListener(new View.OnClickListener() {
	    	    @Override
	    	    public void onClick(View view) {

	    	    	String action ;
					// A missing or zero patientDiagnosisId means add; otherwise the picker starts
					// from the date already in the field.
					if(problem.getPatientDiagnosisId() == null || problem.getPatientDiagnosisId() == 0) {
						action = Constants.ACTION_ADD;
					} else {
						
						action = Constants.ACTION_UPDATE;
					}
					
	    	    	Calendar c = Calendar.getInstance(); 
	    	    	int cyear = c.get(Calendar.YEAR);
	    	    	int cmonth = c.get(Calendar.MONTH);
	    	    	int cday = c.get(Calendar.DAY_OF_MONTH);
	    	    	
	    	    	if(action.equals(Constants.ACTION_ADD)) {
	    	    		cyear = c.get(Calendar.YEAR);
	    	    		cmonth = c.get(Calendar.MONTH); 
	    	    		cday = c.get(Calendar.DAY_OF_MONTH);
	    	    		
	    	    	} else if(action.equals(Constants.ACTION_UPDATE)) {
	    	    		if (!edtDiagnosedDate.getText().toString().equals(null) && !edtDiagnosedDate.getText().toString().equals("")){
	    	    		// The field holds day, month and year separated by "-", read in that
	    	    		// order.
	    	    		StringTokenizer st = new StringTokenizer(edtDiagnosedDate.getText().toString(),"-");
	    	    		cday = Integer.parseInt(st.nextToken());
	    	    		cmonth=Integer.parseInt(st.nextToken());
	    	    		// DatePickerDialog months count from zero, so the parsed month is lowered
	    	    		// by one; onDateSet adds it back.
	    	    		cmonth--;
	    	    		cyear=Integer.parseInt(st.nextToken());
	    	    	    
	    	    		} else{
	    	    			cyear = c.get(Calendar.YEAR);
		    	    		cmonth = c.get(Calendar.MONTH); 
		    	    		cday = c.get(Calendar.DAY_OF_MONTH);
		    	    		
	    	    		}
	    	    	}
	    	    	DatePickerDialog DPD = new DatePickerDialog(mActivity,new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							// The picked date is built as d-M-yyyy, parsed, and reformatted to the
							// stored "dd MMM, yyyy hh:mm:ss a" form in English. The parsed date
							// falls at midnight, so picking today passes the check against the
							// current time, while any later day is rejected with a toast.
							String date_selected = dayOfMonth + "-" + (monthOfYear+1) + "-" + year;
							String selected_date_string = date_selected;
							Date currentDate = new Date(System.currentTimeMillis());
							
							SimpleDateFormat  parser = new SimpleDateFormat("d-M-yyyy");
							Date dateObj;
							
								try {
									dateObj = parser.parse(date_selected);
									
									SimpleDateFormat  formatter = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
									date_selected = formatter.format(dateObj);
									if(currentDate.compareTo(dateObj)>=0){
										edtDiagnosedDate.setText(selected_date_string);
										problem.setDiagnosedOn(date_selected);
									}
									else{
										Toast.makeText(mAppContext, R.string.you_can_not_select_future_date, Toast.LENGTH_SHORT).show();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
						}
					},cyear,cmonth,cday);
	    	    	DPD.show();
	    	    }
	    	});
	    	
	    	imgSubmitButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v)
	            {
	            	// Position 0 is the placeholder status and cannot be saved.
	            	if(spnrStatus.getSelectedItemPosition()==0){
	            		Toast.makeText(mAppContext, getResources().getString(R.string.please_select_valid_status), Toast.LENGTH_SHORT).show();
	            	}else{
	            		// The save button is hidden and the progress bar shown until a response or
	            		// an error restores them.
	            		imgSubmitButton.setVisibility(View.GONE);
	            		
	            		if(!(problem.getPatientDiagnosisId()!=null&&problem.getPatientDiagnosisId()!=0)){
	            			mAdapter.getTitleView(position).setBackgroundColor(getResources().getColor(R.color.pc_white_f8f8f8));
	            		}
	            		
	            		((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.VISIBLE);
	            		
	            		// Copies the chosen status value onto the problem, then looks up its id in
	            		// the database under the Mlov type id for "Status".
	            		problem.setStatus(((Mlov)spnrStatus.getSelectedItem()).getValue());
	        			problem.setStatusId(dbHandler.getStatusIdByStatus(problem.getStatus(),
                                Integer.parseInt(dbHandler.getMlovIdByMlovType("Status")),mAppContext));

	            		// Add or update is decided by whether the problem already has a nonzero
	            		// patientDiagnosisId.
	            		final String action = problem.getPatientDiagnosisId()!=null&&problem.getPatientDiagnosisId()!=0?Constants.ACTION_UPDATE:Constants.ACTION_ADD;

	            		patientProblems.uploadProblem(problem, action, new XtrAPIRequestHandler.XtrAPIResponseListener() {

							@Override
							public void onResponse(String stringResponse,
									String methodName) {
								try {
									
									imgSubmitButton.setVisibility(View.VISIBLE);
									mSwipeList.setSwipeDisabled(false);
				        			((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.GONE);
									
									// On add, the response JSON carries the new
									// patientDiagnosisId, and storing it makes the problem count
									// as saved everywhere else. A JSONException skips the list
									// update, but the controls were already restored above.
									JSONObject patientAddProblemObj = new JSONObject(stringResponse);
									if(action.equals(Constants.ACTION_ADD)){
										long patientDiagnosisId = patientAddProblemObj.getLong("patientDiagnosisId");
										problem.setPatientDiagnosisId(patientDiagnosisId);
									}
									
									// Updates the shared list before the tab is rebuilt from it.
									patientProblems.addOrUpdateProblem(problem,action);
									
									convertViewForClicks.findViewById(R.id.lnrShowLayout).setVisibility(View.VISIBLE);
			            			convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
			            			
			            			// The temporary row is dropped on add, and item clicks are
			            			// turned back on.
			            			if(action.equals(Constants.ACTION_ADD)){
			            				mAdapter.remove(problem);
			            				mAdapter.setHandleViewClick(true);
			            			}
			            			
			            			// Redraws the tab that matches the saved status. If the status
			            			// stays on the current tab, the row at the same position is
			            			// expanded again; if it moves, the other tab is shown and its
			            			// first row is expanded. For example, on Active, saving a
			            			// status other than "Active" calls buildInActiveProblemView
			            			// and then toggle(0).
			            			if(currentlyDisplayedProblem == CurrentView.ACTIVE) {
		            					if(problem.getStatus().equalsIgnoreCase("Active")) {
		            						buildActiveProblemView();
		            						mAdapter.toggle(position);
		            					} else {
		            						buildInActiveProblemView();
		            						mAdapter.toggle(0);
		            					}
		            				} else {
		            					if(problem.getStatus().equalsIgnoreCase("Active")) {
		            						buildActiveProblemView();
		            						mAdapter.toggle(0);
		            					} else {
		            						buildInActiveProblemView();
		            						mAdapter.toggle(position);
		            					}
		            				}


									// The message depends on whether the save was an add or an
									// update.
									String message = mContext.getString(R.string.problem_added_successfully);
									if(action.equals(Constants.ACTION_UPDATE)){
										message = mContext.getString(R.string.problem_updated_successfully);
									}

									Toast.makeText(mAppContext, message, Toast.LENGTH_SHORT).show();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(VolleyError error) {
								// Restores the save button and swiping and hides the progress bar
								// so the user can retry.
								imgSubmitButton.setVisibility(View.VISIBLE);
								mSwipeList.setSwipeDisabled(false);
								((ProgressBar)convertViewForClicks.findViewById(R.id.pbSaving)).setVisibility(View.GONE);
								Toast.makeText(mAppContext, R.string.an_error_occured_please_try_again_in_a_while, Toast.LENGTH_SHORT).show();
							}
						});
	            		
	            		
	            	}
	            
	            }
	    	});
	    	
	   	// Cancel on a saved row only returns it to display mode. On a new row it collapses it,
	   	// turns clicks and swiping back on, and removes the unsaved row.
	   	imgCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	if(problem.getPatientDiagnosisId()!=null&&problem.getPatientDiagnosisId()!=0){
            		convertViewForClicks.findViewById(R.id.lnrShowLayout).setVisibility(View.VISIBLE);
                	convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
                	convertViewForClicks.requestLayout();
                	mAdapter.notifyDataSetChanged();
            	}else{
            		mAdapter.toggle(position); 
            		mAdapter.setHandleViewClick(true);
            		mSwipeList.setSwipeDisabled(false);
            		mAdapter.remove(position);
                	mAdapter.notifyDataSetChanged();
            	}
            }
    	});
		return convertView;
	    }
    }

	/**
	 * Called by the problem list once loading ends; it sets the state to IDEAL first. The UI work
	 * is posted to the UI thread, and it is skipped if the views were not created or the fragment
	 * has no activity.
	 */
	@Override
	public void updateChangeInProblemList(final ArrayList<PatientProblem> newLoadedProblemList, int changeFlag) {
		patientProblems.setState(PatientProblemList.ProblemListState.IDEAL);
		
		if((pbLoading != null) && (getActivity() != null)) { 
		
			getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pbLoading.setVisibility(View.GONE);
				
				// Only a non-empty result triggers a rebuild, and only of the tab currently shown.
				if(newLoadedProblemList.size()>0){
					if(currentlyDisplayedProblem == CurrentView.ACTIVE) {
						buildActiveProblemView();
					} else {
						buildInActiveProblemView();
					}
				}
			}
		});
	}
	}
}
