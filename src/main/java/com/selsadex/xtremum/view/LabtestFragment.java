/*
 * Shows one family member's lab tests in an expandable, swipe-to-delete list split into pending
 * and completed tabs. From here the user can add tests through a search box, edit a test's
 * recommended date and "recommended by" value, turn reminders on or off, and open the lab result
 * and lab order screens. onActivityCreated stores the activity and application context and then
 * calls setupUI, which wires the views, loads the patient's PatientLabtestList from
 * CoreSystemContext, subscribes to it while it is still loading, and picks the first tab to show.
 * Rows whose patientLabtestId is null or zero are unsaved entries shown in edit mode until the
 * server save returns an id. Results from the reminder dialog come back through onActivityResult
 * with request code 118 and from the result screen with 112; reminder ids from the dialog are
 * attached to a test on its next successful save.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandCollapseListener;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.CustomAutoCompleteAdapter;
import com.selsadex.controller.CustomAutoCompleteAdapter.OnDataSearchedListener;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.controller.reminders.MyAlarmManager.REPEAT_INTERVAL;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.controller.reminders.ReminderTime;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtest.LABTEST_STATUS;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientTestPackage;
import com.selsadex.model.custom.views.CustomizableAutoCompleteTextView;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.model.custom.views.SwipeDismissList.OnDismissCallback;
import com.selsadex.model.custom.views.SwipeDismissList.UndoMode;
import com.selsadex.model.custom.views.SwipeDismissList.Undoable;
import com.selsadex.model.custom.views.XtrDateTimePicker;
import com.selsadex.observer.LabtestListObserver;
import com.selsadex.view.Member;
import com.selsadex.xtremum.LabOrderActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MlovAdapter;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;
import com.selsadex.xtremum.controller.PatientLabtestAddActivity;
import com.selsadex.xtremum.controller.ReminderSettingDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the search, close, month-label and header views, as the observer
 * of the patient's lab test list, and as the item-click handler of the list.
 */
public class LabtestFragment extends BaseFragment implements OnClickListener,
		LabtestListObserver, OnItemClickListener {
	
	public static final String TAG = LabtestFragment.class.getSimpleName();
	private static final String LABTEST_SCHEME = "details";
	private static final String LABTEST_AUTHORITY = "labtest";
	public static final Uri LABTEST_URI = new Uri.Builder().scheme(LABTEST_SCHEME)
			.authority(LABTEST_AUTHORITY).build();
	
	/**
	 * Records which tab's tests are in the adapter. It decides the status written on save (PSCR
	 * for pending, COMPL for completed), the action sent to the result screen, and which date list
	 * the month search uses.
	 */
	private static enum CurrentView{PENDING,COMPLETED};
	
	private Activity mActivity;
	private CustomizableAutoCompleteTextView actxtSearchLabtest;
	private TextView txtNoData, txtNoLabtest;
	private ListView lstPatientLabtest;
	private CustomizableTextView txtTitle;
	private LinearLayout lnrHeader, lnrNoData;
	private Button btnPending, btnCompleted;
	private ImageButton imgAddLabtest, imgLeftIcon, imgDownBack, imgCloseSearch;
	private ImageView imgNoData, imgTabSelect1, imgTabSelect2;
	private ProgressBar pbLoading,pbLabtestSearching;
	/**
	 * Expandable row adapter defined below; it holds the rows of the current tab only and is
	 * refilled on every tab refresh.
	 */
	private PatientMedicationAdapter mAdapter;
	private RelativeLayout rltLabelContainer, rltSearchContainer;
	private AlphaInAnimationAdapter alphaInAnimationAdapter;
	/**
	 * Created in setSwipeToDeleteListener; it is null until setupUI runs, which is why
	 * dismissDialog checks it.
	 */
	private SwipeDismissList mSwipeList;
	private Context mAppContext;
	/**
	 * Both are read from MyFamilyMemberMasterActivity in setupUI. patientId selects the list from
	 * CoreSystemContext, and patientPersonId goes to the server delete and to the result and
	 * reminder screens.
	 */
	private long patientId, patientPersonId;
	private String patientName;
	/**
	 * Shared list of the patient's tests; the pending and completed lists shown in the tabs come
	 * from it, and adds and removes go through it.
	 */
	private PatientLabtestList patientLabtests;
	/**
	 * The swiped test awaiting undo or discard. The Undoable reads this field rather than a
	 * captured copy, which matches the SINGLE_UNDO mode used for the swipe list.
	 */
	private PatientLabtest labtestToDelete;
	private CurrentView currentlyDisplayedLabtests;
	/**
	 * Holds -1 when no saved row is in edit mode; Edit sets it to that row's position, and save or
	 * cancel reset it. While it is set, the title at that position hides its date and author.
	 */
	private int positionToBeEdit=-1;
	/**
	 * Ids returned by the reminder dialog on RESULT_OK; the next successful save attaches them to
	 * the saved test and then sets this to null.
	 */
	private long[] addedReminderIds;
	private MyAlarmManager alarmManager;
	/**
	 * Test whose reminder dialog was opened last; a non-OK result from that dialog turns off this
	 * test's reminder.
	 */
	private PatientLabtest selectedLabtestForReminderChange;
	/**
	 * Refilled by the search adapter's callback, so its positions line up with the dropdown items
	 * and a picked item can be looked up by position.
	 */
	private ArrayList<PatientLabtest> searchedLabtestList;
	private CustomizableTextView txtMonthAndYear;
	/**
	 * Twelve localized month names built in onCreateView, indexed like Calendar.MONTH, so index 0
	 * is January and 11 is December.
	 */
	private String[] months;
	private String token;
	private SharedPreferenceManager preferenceManager;
	private CallServer callServer;
	/**
	 * Filled by buildTimeDatePickerLists as zero-padded or named strings for picker spinners.
	 */
	private String[] dayArray, monthArray, yearArray, hourArray, minuteArray,
			am_pmArray;
	private DatabaseHandler dbHandler;
	static final int DATE_DIALOG_ID = 1;
	/**
	 * The on-state toggle drawable, kept only for its intrinsic size; getContentView gives each
	 * row's reminder toggle this width and height.
	 */
	Drawable reminderToggleDrawable;
	int height, width;
	/**
	 * setRetainInstance(true) keeps this fragment object across configuration changes, so fields
	 * such as patientLabtests and addedReminderIds survive while the views are rebuilt.
	 */
	public LabtestFragment() {
		setRetainInstance(true);
	}

	/**
	 * The context argument is not read; the fragment gets its contexts in onActivityCreated.
	 */
	public static LabtestFragment newInstance(Context context) {
		LabtestFragment f = new LabtestFragment();
		return f;
	}

	/**
	 * Only finds views and sets fixed text and icons. The listeners and data are wired in setupUI,
	 * because mActivity and mAppContext stay null until onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.patient_labtest, container, false);
		// Built here because buildTimeDatePickerLists, called later from onActivityCreated, reads
		// these names.
		months = new String[] { getResources().getString(R.string.jan),
				getResources().getString(R.string.feb),
				getResources().getString(R.string.mar),
				getResources().getString(R.string.apr),
				getResources().getString(R.string.may),
				getResources().getString(R.string.jun),
				getResources().getString(R.string.jul),
				getResources().getString(R.string.aug),
				getResources().getString(R.string.sep),
				getResources().getString(R.string.oct),
				getResources().getString(R.string.nov),
				getResources().getString(R.string.dec) };
		txtNoLabtest = (TextView)fragmentView.findViewById(R.id.txtNoLabtest);
		lnrNoData = (LinearLayout) fragmentView.findViewById(R.id.labtestNoData);
		imgNoData = (ImageView) fragmentView.findViewById(R.id.imgNoData);
		imgNoData.setBackgroundResource(R.drawable.ic_lab_na);
		txtNoData = (TextView) fragmentView.findViewById(R.id.txtNoData);
		txtNoData.setText(getString(R.string.no_lab_added));
		lstPatientLabtest = (ListView) fragmentView.findViewById(R.id.lstPatientLabtest);
		btnPending = (Button) fragmentView.findViewById(R.id.btnPending);
		btnCompleted = (Button) fragmentView.findViewById(R.id.btnCompleted);
		txtTitle = (CustomizableTextView) fragmentView.findViewById(R.id.txtHeaderLabel);
		actxtSearchLabtest = (CustomizableAutoCompleteTextView) fragmentView.findViewById(R.id.actxtSearchBar);
		actxtSearchLabtest.setHint(getResources().getString(R.string.search_lab_test));
		imgTabSelect1 = (ImageView) fragmentView.findViewById(R.id.imgTabSelect1);
		imgTabSelect2 = (ImageView) fragmentView.findViewById(R.id.imgTabSelect2);
		pbLoading = (ProgressBar) fragmentView.findViewById(R.id.pbLoading);
		pbLabtestSearching = (ProgressBar)fragmentView.findViewById(R.id.pbMedicationSearching);
		imgAddLabtest = (ImageButton) fragmentView.findViewById(R.id.imgRightIcon);
		imgLeftIcon = (ImageButton) fragmentView.findViewById(R.id.imgLeftIcon);
		// The left header icon is always shown on this screen.
		imgLeftIcon.setVisibility(View.VISIBLE);
		imgDownBack=(ImageButton)fragmentView.findViewById(R.id.imgDownBack);
		handleClick(imgDownBack);
		lnrHeader=(LinearLayout)fragmentView.findViewById(R.id.lnrHeader);
		lnrHeader.setOnClickListener(this);
		imgCloseSearch = (ImageButton)fragmentView.findViewById(R.id.imgRightClose);
		rltLabelContainer = (RelativeLayout)fragmentView.findViewById(R.id.rltLabelContainer);
		rltSearchContainer = (RelativeLayout)fragmentView.findViewById(R.id.rltSearchContainer);
		txtMonthAndYear = (CustomizableTextView) fragmentView.findViewById(R.id.txtMonthAndYear);
		
		// The month label gets the pressed text color only when the app's package name is exactly
		// this value.
		if(getActivity().getPackageName().equals("com.selsadex.xtremum")) {
			txtMonthAndYear.setTextColor(getActivity().getResources().getColor(R.color.pressed_btn_text_color));
		}
		return fragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Hides the soft keyboard by using the window token of the given view.
	 */
	private void hideKeyboard(View editView) {
	    InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}
	
	/**
	 * Requires mActivity and mAppContext to be set and the host activity to be a
	 * MyFamilyMemberMasterActivity; the casts below throw otherwise. mAdapter and mSwipeList must
	 * both exist before refreshAndFetchOtherLabtestDetails runs, because the tab refresh methods
	 * use both.
	 */
	private void setupUI() {
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		callServer = CallServer.getCallServerInstance(mAppContext);
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		token = preferenceManager.getStringValue("TOKEN");
		// The search adapter performs the "searchLabtest" action with the stored token and shows
		// pbLabtestSearching while a search runs.
		CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(mActivity,token,R.layout.labtest_autocomplete_list_item,"searchLabtest",pbLabtestSearching);
		adapter.setOnDataSearchedListener(new OnDataSearchedListener() {
			
			@Override
			public void onDataSearched(String action,ArrayList<? extends Object> mData) {
				// The contents are replaced rather than appended, so index i matches the i-th
				// dropdown item of the latest search; the cast to the list of tests is unchecked.
				searchedLabtestList.clear();
				searchedLabtestList.addAll((ArrayList<PatientLabtest>)mData);
			}
		});
		txtMonthAndYear.setOnClickListener(this);
		actxtSearchLabtest.setAdapter(adapter);
		actxtSearchLabtest.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				hideKeyboard(actxtSearchLabtest);
				// The "No result found" placeholder item adds nothing; in every case the search
				// text is cleared afterwards.
				if (!adapter.getItem(position).equals("No result found")) {
					PatientLabtest patientLabtest = searchedLabtestList.get(position);
					// The new entry is dated now, in the same "dd MMM, yyyy hh:mm:ss a" pattern
					// that every other part of this class parses.
					patientLabtest.setRecommendedDate(DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a"));
					
					// With an empty adapter the list was hidden behind the no-data panel, so the
					// list is shown again before the first row is added.
					if(mAdapter.getCount() == 0){
						lstPatientLabtest.setVisibility(View.VISIBLE);
						lnrNoData.setVisibility(View.GONE);
					}
					// Swipe stays off while the unsaved row is at the top. A save response, a
					// cancel on an unsaved row, a swipe undo or a tab refresh turns it back on.
					mSwipeList.setSwipeDisabled(true);
					// Inserted at the top. getContentView opens a row in add mode when its id is
					// null or zero.
					mAdapter.add(0,patientLabtest);
					// performClick runs the same fade-out of the search bar that a tap on the
					// close button runs.
					imgCloseSearch.performClick();
					actxtSearchLabtest.clearFocus();
					// The list is set to mAdapter directly, which replaces the
					// AlphaInAnimationAdapter wrapper set up further down in this method.
					lstPatientLabtest.setAdapter(mAdapter);
				}
				actxtSearchLabtest.setText("");
			}
		});
		
		txtTitle.setText(mAppContext.getString(R.string.labs));
		imgAddLabtest.setOnClickListener(this);
		imgLeftIcon.setOnClickListener(this);
		imgCloseSearch.setOnClickListener(this);
		// Both tab buttons first discard any pending swipe undo so that no undo is left over from
		// the other tab, then show the title bar in place of the search bar before refreshing.
		btnPending.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mSwipeList != null) {
					mSwipeList.discardUndo();
				}
				rltLabelContainer.setVisibility(View.VISIBLE);
				rltSearchContainer.setVisibility(View.GONE);
				refreshListWithPendingLabs();
			}
		});

		btnCompleted.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mSwipeList != null) {
					mSwipeList.discardUndo();
				}
				// Unlike the pending button, this one also fades the title bar in.
				applyAlphaAnimation(rltLabelContainer, 0.0f, 1.0f, null);
				rltLabelContainer.setVisibility(View.VISIBLE);
				rltSearchContainer.setVisibility(View.GONE);
				refreshListWithCompletedLabs();
			}
		});

		patientName = ((MyFamilyMemberMasterActivity) getActivity()).getPatientName();
		patientId = ((MyFamilyMemberMasterActivity) getActivity()).getPatientId();
		patientPersonId = ((MyFamilyMemberMasterActivity) getActivity()).getPersonId();
		
		mAdapter = new PatientMedicationAdapter(mAppContext);
		// With handle-view-click on, onItemClick expands or collapses rows; it is turned off while
		// an unsaved row is open in add mode.
		mAdapter.setHandleViewClick(true);
		// Lets at most one row be expanded at a time.
		mAdapter.setLimit(1);
		mAdapter.setExpandCollapseListener(new ExpandCollapseListener() {
			@Override
			public void onItemExpanded(int position) {
				// findViewForPosition can return null when the row is not on screen, hence the
				// null check before recoloring.
				View mainView = mAdapter.findViewForPosition(position);
				PatientLabtest labtest = mAdapter.getItem(position);
				if (labtest.isFromSharing()) {
					Toast.makeText(mAppContext, mAppContext.getString(R.string.shared_record_is_not_edited), Toast.LENGTH_SHORT).show();
				}
				if (mainView != null) {
					mainView.setBackgroundColor(getResources().getColor(R.color.pc_white));
				}
			}
			
			@Override
			public void onItemCollapsed(int position) {
				
				// Collapsing an unsaved row (id null or zero) drops it from the adapter. A saved
				// row goes back to read-only mode with the grey background.
				PatientLabtest labtest = mAdapter.getItem(position);
				if (labtest.getPatientLabtestId() == null || labtest.getPatientLabtestId() == 0) {
					mAdapter.remove(position);
				} else {
					View mainView = mAdapter.findViewForPosition(position);
					if (mainView != null) {
						mainView.setBackgroundColor(getResources().getColor(R.color.pc_white_f8f8f8));
						mainView.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
						mainView.findViewById(R.id.lnrContentLayout).setVisibility(View.VISIBLE);
					}
				}
				
			}
			
		});

		// The swipe list must exist before refreshAndFetchOtherLabtestDetails, because both
		// refresh methods call setSwipeDisabled on it.
		setSwipeToDeleteListener();

		lstPatientLabtest.setOnItemClickListener(this);
		
		alphaInAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);
		alphaInAnimationAdapter.setAbsListView(lstPatientLabtest);
		// A zero initial delay lets rows start fading in at once.
		alphaInAnimationAdapter.setInitialDelayMillis(0);

		lstPatientLabtest.setAdapter(alphaInAnimationAdapter);

		// The application object must be a CoreSystemContext; it supplies the list for this
		// patient id.
		patientLabtests = ((CoreSystemContext) mAppContext).getPatientLabtest(mAppContext,patientId);
		adapter.setSearchHandler(patientLabtests);
		// Subscribes only while the list is still loading; updateLabtest then refreshes the shown
		// tab when the data arrives.
		if (patientLabtests.getState() == PatientLabtestList.LabtestListState.DATA_LOADING) {
			patientLabtests.subscribe(this);
		}
		// Chooses the first tab from the current contents; an empty list shows the pending tab
		// with its no-data panel.
		refreshAndFetchOtherLabtestDetails();
	}

	/**
	 * A swipe removes the row from the adapter and from patientLabtests at once. Undo puts it
	 * back, and discard sends the server delete, so the delete request goes out only when the undo
	 * is given up.
	 */
	private void setSwipeToDeleteListener() {
		mSwipeList = new SwipeDismissList(lstPatientLabtest, new OnDismissCallback() {

					@Override
					public Undoable onDismiss(AbsListView listView, final int position) {
						labtestToDelete = mAdapter.getItem(position);
						// Shared tests cannot be deleted: a toast is shown and null is returned,
						// so no Undoable is created for that swipe.
						if(labtestToDelete.isFromSharing()){
							DeviceUtilities.showToastWithMessage(mAppContext, getActivity().getString(R.string.prescribed_by_delete_message));
							return null;
						}
						mAdapter.remove(position);
						// When the last row goes, the no-data panel takes the list's place.
						if(mAdapter.getCount() == 0){
							lnrNoData.setVisibility(View.VISIBLE);
							lstPatientLabtest.setVisibility(View.GONE);
						}
						patientLabtests.removeLabtest(labtestToDelete);
						lstPatientLabtest.setAdapter(mAdapter);

						return new Undoable() {
							
							@Override
							public void undo() {
								// Puts the test back at the position it was swiped from. Only a
								// test with an id goes back into patientLabtests.
								mAdapter.add(position,labtestToDelete);
								if (labtestToDelete.getPatientLabtestId() != null) {
									patientLabtests.addLabtest(labtestToDelete);
								}
								if(mAdapter.getCount() > 0){
									lnrNoData.setVisibility(View.GONE);
									lstPatientLabtest.setVisibility(View.VISIBLE);
								}
								// Swipe is enabled again, which also ends the disabled state left
								// by a search add.
								mSwipeList.setSwipeDisabled(false);
								lstPatientLabtest.setAdapter(mAdapter);
							}
							
							@Override
							public void discard() {
								// Only tests that have an id are deleted on the server; an unsaved
								// entry has no server record to remove.
								if (labtestToDelete.getPatientLabtestId() != null) {
									patientLabtests.delete(labtestToDelete,patientPersonId);
								}
							}
							
							@Override
							public String getTitle() {
								// The undo bar's title is the test description followed by the
								// localized "deleted" suffix.
								return labtestToDelete.getDescription()+ mActivity.getString(R.string._deleted);
							}
						};
					}
				}, UndoMode.SINGLE_UNDO,mAppContext.getString(R.string._deleted));
	}

	/**
	 * The order matters here: the contexts, the search result list, the alarm manager, the picker
	 * arrays (which read months from onCreateView) and the toggle size are all set before setupUI,
	 * because setupUI and its callbacks use them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();
		searchedLabtestList = new ArrayList<PatientLabtest>();
		alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);
		buildTimeDatePickerLists();
		reminderToggleDrawable = mAppContext.getResources().getDrawable(R.drawable.bg_toggle_remind_me_on);
		height = reminderToggleDrawable.getIntrinsicHeight();
		width = reminderToggleDrawable.getIntrinsicWidth();
		setupUI();
	}
	
	/**
	 * Pending swipe undos are discarded when the screen pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissDialog();
	}

	/**
	 * Builds display strings for date and time spinners. Days run "01" to "31", months are the
	 * title-cased names, and years run "1900" to "2099" (1900 + 199). Hours run "00" to "12" (13
	 * entries), minutes run "00" to "60" (61 entries), and the last array holds "am" and "pm". For
	 * example, i = 8 gives day "09".
	 */
	public void buildTimeDatePickerLists() {
		dayArray = new String[31];
		monthArray = new String[12];
		yearArray = new String[200];
		hourArray = new String[13];
		minuteArray = new String[61];
		am_pmArray = new String[2];

		for (int i = 0; i < dayArray.length; i++) {
			String value = (i + 1) + "";
			if ((i + 1) < 10) {
				value = "0" + (i + 1);
			}
			dayArray[i] = value;
		}

		for (int i = 0; i < monthArray.length; i++) {
			monthArray[i] = DeviceUtilities.toCamelCase(months[i]).trim();
		}

		int intialValue = 1900;
		for (int i = 0; i < yearArray.length; i++) {
			yearArray[i] = (intialValue + i) + "";
		}

		for (int i = 0; i < hourArray.length; i++) {
			String value = i + "";
			if (i < 10) {
				value = "0" + i;
			}
			hourArray[i] = value;
		}

		for (int i = 0; i < minuteArray.length; i++) {
			String value = i + "";
			if (i < 10) {
				value = "0" + i;
			}
			minuteArray[i] = value;
		}

		am_pmArray[0] = "am";
		am_pmArray[1] = "pm";
	}

	/**
	 * Attaches the given strings to a spinner, using the white item layout and the
	 * white-background drop-down layout.
	 */
	private void initSpinners(Spinner spnrItem, String[] items) {
		ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(mActivity,
				R.layout.custom_simple_spinner_item_white, items);
		dateAdapter
				.setDropDownViewResource(R.layout.simple_custom_drop_down_item_white_bg);
		spnrItem.setAdapter(dateAdapter);
	}

	
	/**
	 * Opens a month-and-year picker. On a pick, the header label shows "Month,year" and the list
	 * scrolls to the first test in that month, or to where such a test would sit if none exists.
	 */
	public void showDatePickerDialog(){
		DatePickerFragment newFragment = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.MONTH_AND_YEAR.ordinal());
		newFragment.setDateSetListener(new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String month = months[monthOfYear];
				txtMonthAndYear.setText(month + "," + year);
				int index = getIndexOfSelectedDateLabtest(dayOfMonth,monthOfYear,year);
				// A negative binarySearch result is -(insertion point) - 1, so -index - 1 recovers
				// the insertion point. For example, -2 becomes row 1.
				lstPatientLabtest.smoothScrollToPosition(index < 0 ? -index - 1 : index);
			}
		});
		newFragment.show(((MyFamilyMemberMasterActivity)mActivity).getSupportFragmentManager(), "mDatePicker");
	}
	
	/**
	 * Sorts the current tab's test dates newest month first and binary-searches for the picked
	 * month. Date.getYear counts from 1900, so the comparator compares month counts since 1900.
	 * With months May, Mar, Jan of one year and a target of Apr, Apr belongs between May and Mar,
	 * so the method returns -2 and the caller scrolls to row 1.
	 */
	private int getIndexOfSelectedDateLabtest(int day, int month, int year) {
		Comparator<Date> labtestDatecomparator = new Comparator<Date>() {
			@Override
			public int compare(Date date1, Date date2) {
				// By month only, newest first as the list shows the tests.
				return (date2.getYear() * 12 + date2.getMonth()) - (date1.getYear() * 12 + date1.getMonth());
			}
		};
		ArrayList<Date> displayList;
		if (currentlyDisplayedLabtests == CurrentView.PENDING) {
			displayList = patientLabtests.getPendindLabtestDates();
		} else {
			displayList = patientLabtests.getCompletedLabtestDates();
		}
		// binarySearch needs the dates sorted by the same comparator used for the search.
		Collections.sort(displayList,labtestDatecomparator);
		// Only the year and month affect the result, because the comparator ignores the day and
		// time taken from now.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		Date targetDate = cal.getTime(); 
		// Collections.binarySearch returns the index of a test of that month. Otherwise it
		// returns a negative value derived from the insertion point.
		int index = Collections.binarySearch(displayList, targetDate, labtestDatecomparator);
		return index;
	}

	/**
	 * Asks for confirmation with the medication's brand name. The positive button shows a toast
	 * naming the medication and closes the dialog, and the negative button only closes it.
	 */
	public void showDeleteDialog(final PatientMedication medicationToDelete) {
		XtrDialogFragment dialogFragment = new XtrDialogFragment();
		dialogFragment.setTitle(medicationToDelete.getBrandName());
		dialogFragment.setMessage(mAppContext
				.getString(R.string.do_you_want_to_delete_)
				+ medicationToDelete.getBrandName());
		dialogFragment.setPositiveButtonLabel(mAppContext
				.getString(R.string.delete));
		dialogFragment
				.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						Toast.makeText(
								mAppContext,
								mAppContext.getString(R.string.medication)
										+ medicationToDelete.getBrandName()
										+ mAppContext
												.getString(R.string._deleted),
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				});
		dialogFragment.setNegativeButtonLabel(mAppContext
				.getString(R.string.cancel));
		dialogFragment
				.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		dialogFragment.show(((MyFamilyMemberMasterActivity)mActivity).getSupportFragmentManager(), "medDelete");
	}

	/**
	 * Switches the view to the pending tab: it colors and selects the buttons, ends any pending
	 * undo, re-enables swipe, and refills the adapter from the pending list.
	 */
	private void refreshListWithPendingLabs() {
		btnPending.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
		btnCompleted.setTextColor(getResources().getColor(R.color.default_btn_text_color));
		dismissDialog();
		mSwipeList.setSwipeDisabled(false);
		mAdapter.clear();
		currentlyDisplayedLabtests = CurrentView.PENDING;
		imgTabSelect1.setVisibility(View.VISIBLE);
		imgTabSelect2.setVisibility(View.INVISIBLE);
		imgAddLabtest.setVisibility(View.VISIBLE);
		btnPending.setSelected(true);
		btnCompleted.setSelected(false);
		if (patientLabtests.getPendingPatientLabtestList().size() > 0) {
			// Sorts the pending list newest first in place, so element 0 is the newest test. Its
			// recommended month names the header, for example Calendar.MONTH 2 selects months[2],
			// the third month.
			Collections.sort(patientLabtests.getPendingPatientLabtestList(), labtestComparator);
			Calendar cal = DeviceUtilities.getCalendarFromDateString(patientLabtests.getPendingPatientLabtestList().get(0).getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a");
			txtMonthAndYear.setText(months[cal.get(Calendar.MONTH)]+","+cal.get(Calendar.YEAR));
			txtMonthAndYear.setVisibility(View.VISIBLE);
			lstPatientLabtest.setVisibility(View.VISIBLE);
			lnrNoData.setVisibility(View.INVISIBLE);
		} else {
			txtMonthAndYear.setVisibility(View.INVISIBLE);
			lstPatientLabtest.setVisibility(View.INVISIBLE);
			lnrNoData.setVisibility(View.VISIBLE);
		}
		// Resetting the animation wrapper lets the refilled rows fade in again.
		alphaInAnimationAdapter.reset();
		mAdapter.setHandleViewClick(true);
		mAdapter.assignItemsList(patientLabtests.getPendingPatientLabtestList(), true);
		mAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Discards a pending swipe undo, if any; mSwipeList is null before setupUI has run.
	 */
	private void dismissDialog() {
		if(mSwipeList != null){
			mSwipeList.discardUndo();
		}
	}
	/**
	 * Mirror of refreshListWithPendingLabs for the completed tab, using the completed list and the
	 * second tab marker.
	 */
	private void refreshListWithCompletedLabs() {
		
		btnPending.setTextColor(getResources().getColor(R.color.default_btn_text_color));
		btnCompleted.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
		dismissDialog();
		mSwipeList.setSwipeDisabled(false);
		mAdapter.clear();
		currentlyDisplayedLabtests = CurrentView.COMPLETED;
		imgTabSelect1.setVisibility(View.INVISIBLE);
		imgTabSelect2.setVisibility(View.VISIBLE);
		imgAddLabtest.setVisibility(View.VISIBLE);
		btnCompleted.setSelected(true);
		btnPending.setSelected(false);
		if (patientLabtests.getCompletedPatientLabtestList().size() > 0) {
			Collections.sort(patientLabtests.getCompletedPatientLabtestList(), labtestComparator);
			Calendar cal = DeviceUtilities.getCalendarFromDateString(patientLabtests.getCompletedPatientLabtestList().get(0).getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a");
			txtMonthAndYear.setText(months[cal.get(Calendar.MONTH)]+","+cal.get(Calendar.YEAR));
			txtMonthAndYear.setVisibility(View.VISIBLE);
			lstPatientLabtest.setVisibility(View.VISIBLE);
			lnrNoData.setVisibility(View.INVISIBLE);
		} else {
			txtMonthAndYear.setVisibility(View.INVISIBLE);
			lstPatientLabtest.setVisibility(View.INVISIBLE);
			lnrNoData.setVisibility(View.VISIBLE);
		}
		alphaInAnimationAdapter.reset();
		mAdapter.setHandleViewClick(true);
		mAdapter.assignItemsList(patientLabtests.getCompletedPatientLabtestList(), true);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Picks the first tab. With both lists empty, it shows pending with the month label hidden. If
	 * pending has strictly more tests, it shows pending; any other case, ties included, shows
	 * completed, so 2 pending against 2 completed opens the completed tab.
	 */
	private void refreshAndFetchOtherLabtestDetails() {
			if (patientLabtests.getPendingPatientLabtestList().size() <= 0 && patientLabtests.getCompletedPatientLabtestList().size() <= 0) {
				refreshListWithPendingLabs();
				txtMonthAndYear.setVisibility(View.INVISIBLE);
			}
			else if (patientLabtests.getPendingPatientLabtestList().size() > patientLabtests.getCompletedPatientLabtestList().size()) {
				refreshListWithPendingLabs();
			} else {
				refreshListWithCompletedLabs();
			}
}

	/**
	 * Row adapter for lab tests: each row is a title view plus an expandable content view. It
	 * starts with an empty list that assignItemsList fills, and it reads and writes several fields
	 * of the outer fragment.
	 */
	private class PatientMedicationAdapter extends
			ExpandableListItemAdapter<PatientLabtest> {
		private final Context mContext;
		private LayoutInflater inflater;

		private PatientMedicationAdapter(Context context) {
			super(context, R.layout.patient_medication_row,
					R.id.rltRowtitle, R.id.rltRowcontent,
					new ArrayList<PatientLabtest>());
			mContext = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Reuses convertView when possible. The date and author line stay hidden for unsaved rows
		 * and for the row in edit mode, so only the name shows there.
		 */
		@Override
		public View getTitleView(int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.patient_labtest_row_title,null);
			}
			PatientLabtest labtest = getItem(position);
			CustomizableTextView txtLabtestName = (CustomizableTextView) convertView.findViewById(R.id.txtLabtestName);
			CustomizableTextView txtAddedScheduledDate = (CustomizableTextView) convertView.findViewById(R.id.txtAddedScheduledDate);
			CustomizableTextView txtPrescribedBy = (CustomizableTextView) convertView.findViewById(R.id.txtPrescribedBy);
			ImageView imgLock = (ImageView)convertView.findViewById(R.id.imgLock);
			txtLabtestName.setText(labtest.getDescription());
			if (labtest.getPatientLabtestId() == null || (labtest.getPatientLabtestId() == 0) || positionToBeEdit == position) {
				txtAddedScheduledDate.setVisibility(View.GONE);
				txtPrescribedBy.setVisibility(View.GONE);
			} else {
				txtAddedScheduledDate.setVisibility(View.VISIBLE);
				txtPrescribedBy.setVisibility(View.VISIBLE);
				String recommndedDate = labtest.getRecommendedDate();
				
				if (recommndedDate == null || recommndedDate.trim().equals("")) {
					txtAddedScheduledDate.setVisibility(View.GONE);
				} else {
					txtAddedScheduledDate.setVisibility(View.VISIBLE);
					// Reduces the stored timestamp to day and short month for the title line.
					String formattedDate = DeviceUtilities.changeDateFormat(recommndedDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM");
					txtAddedScheduledDate.setText(formattedDate);
				}
				// Shared tests show "prescribed by" with the sharer and a lock icon; other tests
				// show "added by" with the recommendedBy value.
				if (labtest.isFromSharing()) {
					String prescribed_by = getResources().getString(R.string.prescribed_by);
					txtPrescribedBy.setText(prescribed_by + " " + labtest.getSharedBy());
					imgLock.setVisibility(View.VISIBLE);				
				} else {
					String prescribed_by = getResources().getString(R.string.added_by);
					txtPrescribedBy.setText(prescribed_by + " " + labtest.getRecommendedBy());
					imgLock.setVisibility(View.GONE);
				}
			}
			// Unsaved rows get a white background to stand out from saved rows.
			if (labtest.getPatientLabtestId() == null || (labtest.getPatientLabtestId() == 0)) {
				convertView.setBackgroundColor(getResources().getColor(R.color.White));
			}
			return convertView;
		}
		
		
		/**
		 * Does nothing when the id is null or the adapter has no entry for it (-1).
		 */
		private void setSpinnerSelectionById(Spinner spinner,MlovAdapter adapter,Long id) {
			if (id != null) {
				int position = adapter.getPositionByMlovId(id);
				if (position != -1) {
					spinner.setSelection(position, true);
				}
			}
		}

		/**
		 * Keeps the reminder's time of day and moves it to the test's recommended calendar day.
		 * For example, a reminder at 08:30 on any day becomes 08:30 on the test's day.
		 */
		private void updateReminderTimeByRecommendedDate(ReminderTime reminderTime,String recommendedDate) {
			Calendar calRecommendedDate = DeviceUtilities.getCalendarFromDateString(recommendedDate, "dd MMM, yyyy HH:mm:ss aa");
			Calendar calCurrent = Calendar.getInstance();
			calCurrent.setTimeInMillis(reminderTime.getReminderTime());
			calCurrent.set(Calendar.YEAR, calRecommendedDate.get(Calendar.YEAR));
			calCurrent.set(Calendar.MONTH, calRecommendedDate.get(Calendar.MONTH));
			calCurrent.set(Calendar.DAY_OF_MONTH,calRecommendedDate.get(Calendar.DAY_OF_MONTH));
			reminderTime.setReminderTime(calCurrent.getTimeInMillis());
		}
		
		/**
		 * Opens the reminder settings for one test and remembers that test for the dialog's
		 * result. The action is ACTION_ADD when the id is null or not positive, and ACTION_UPDATE
		 * otherwise; a null id is sent as -1. Target request code 118 is the one onActivityResult
		 * matches.
		 */
		private void openReminderSetDialog(PatientLabtest labtest) {
			String recommendedDate = labtest.getRecommendedDate();
			selectedLabtestForReminderChange = labtest;
			String action;
			if(labtest.getPatientLabtestId() == null || labtest.getPatientLabtestId() <= 0) {
				action = Constants.ACTION_ADD;
			} else {
				action = Constants.ACTION_UPDATE;
			}
			Long patientLabtestId = labtest.getPatientLabtestId() == null?-1:labtest.getPatientLabtestId();
			ReminderSettingDialogFragment fragment = ReminderSettingDialogFragment.newInstance(patientId, patientPersonId, patientName, Reminder.REMINDER_TYPE.LABTEST_REMINDER.toString(), recommendedDate, action,patientLabtestId,labtest.isEnableReminder());
			fragment.setTargetFragment(LabtestFragment.this, 118);
			fragment.show(getChildFragmentManager(), "reminderSettings");
		}

		/**
		 * Walks two parents up from a content view and looks for the row title by id; it returns
		 * null when either parent is not a ViewGroup.
		 */
		private View getTitleViewFromContentView(View contentView) {
			View titleView = null;
			ViewParent parent = contentView.getParent();
			if (parent instanceof ViewGroup) {
				ViewParent contentParent = ((ViewGroup) parent).getParent();
				if (contentParent instanceof ViewGroup) {
					titleView = (View) (((ViewGroup) contentParent).findViewById(R.id.rltRowtitle));
				}
			}
			return titleView;
		}

		/**
		 * Binds the expanded part of a row. It shows the read-only details, or for unsaved rows
		 * the editors, and wires the Order Lab, Add Result, Save, Cancel, Edit and reminder
		 * controls. Listeners capture position and labtest, so each recycled view is rewired on
		 * every bind.
		 */
		@Override
		public View getContentView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.patient_labtest_row_content, null);
			}
			// Final copy of the row view so the click listeners below can switch its layouts.
			final View convertViewForClicks = convertView;

			final PatientLabtest labtest = getItem(position);
			final XtrDateTimePicker dpRecommendedDate = (XtrDateTimePicker) convertView.findViewById(R.id.dpRecommendedDate);
			final XtrDateTimePicker dpRecommendedTime = (XtrDateTimePicker) convertView.findViewById(R.id.dpRecommendedTime);
			final TextView txtChangeReminders = (TextView) convertView.findViewById(R.id.txtChangeReminders);
			final EditText edtPrescribedInput = (EditText)convertView.findViewById(R.id.edtPrescribedInput);
			ToggleButton tbReminders = (ToggleButton) convertView.findViewById(R.id.tbReminders);
			// Sizes the reminder toggle to the on-state drawable measured in onActivityCreated.
			ViewGroup.LayoutParams params=tbReminders.getLayoutParams();
			params.width = width;
			params.height = height;
			tbReminders.setLayoutParams(params);
			tbReminders.setVisibility(View.VISIBLE);
			// An unsaved row turns off row-click toggling, forces itself open, and shows the edit
			// layout in place of the read-only content.
			if (labtest.getPatientLabtestId() == null || (labtest.getPatientLabtestId() == 0)) {
				mAdapter.setHandleViewClick(false);
				if (!mAdapter.isExpanded(position)) {
					mAdapter.toggle(position);
				}
				convertView.findViewById(R.id.rltAddLayout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.lnrContentLayout).setVisibility(View.INVISIBLE);
			}
			String recommendedDate = labtest.getRecommendedDate();

			// A missing or blank date falls back to now, so the pickers always receive a parseable
			// value.
			if (recommendedDate == null || recommendedDate.trim().length() == 0) {
				recommendedDate = DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a");
			}
			TextView txtContentSchduledDate = (TextView) convertView.findViewById(R.id.txtContentSchduledDate);
			TextView txtContentSchduledTime = (TextView) convertView.findViewById(R.id.txtContentSchduledTime);
			dpRecommendedDate.setDate(recommendedDate, "dd MMM, yyyy hh:mm:ss a");
			dpRecommendedTime.setTime(recommendedDate, "dd MMM, yyyy hh:mm:ss a");

			// The read-only labels are formatted from the pickers, so they show exactly what the
			// editors hold.
			txtContentSchduledDate.setText(dpRecommendedDate.getDate("dd, MMM yyyy"));
			txtContentSchduledTime.setText(dpRecommendedTime.getTime("hh:mm a"));

			String recommendedBy = labtest.getRecommendedBy();
			if (recommendedBy != null && recommendedBy.trim().length() > 0) {
				
				// "Me" is shown as an empty field; Save writes "Me" back when the field is empty,
				// so that value survives an edit with no change.
				if(recommendedBy.equals("Me")){
					edtPrescribedInput.setText("");
				}
				else {
					edtPrescribedInput.setText(recommendedBy);
				}
				edtPrescribedInput.setSelection(edtPrescribedInput.getText().length());
			} else {
				edtPrescribedInput.setText("");
				edtPrescribedInput.setSelection(edtPrescribedInput.getText().length());
			}

			TextView btnEdit = (TextView) convertView.findViewById(R.id.btnEdit);
			TextView btnOrderLab = (TextView) convertView.findViewById(R.id.btnOrderLab);
			if (labtest.isFromSharing()) {
				btnEdit.setVisibility(View.GONE);
			} else {
				btnEdit.setVisibility(View.VISIBLE);
			}
			// The Order Lab button is hidden only when the app's package name matches this value,
			// ignoring case.
			if (mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.metropolis")) {
				btnOrderLab.setVisibility(View.GONE);
			} else {
				btnOrderLab.setVisibility(View.VISIBLE);
			}
			btnOrderLab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// LabOrderActivity receives one-element lists of test id and name, plus the
					// member's full name and number from the host activity.
					ArrayList<String> testId = new ArrayList<String>();
					ArrayList<String> testName = new ArrayList<String>();
					testId.add(labtest.getPatientLabtestId().toString());
					testName.add(labtest.getDescription());
					Member member = ((MyFamilyMemberMasterActivity)mActivity).getMember();
					Intent intent = new Intent(mActivity, LabOrderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putStringArrayListExtra("testName", testName);
					intent.putStringArrayListExtra("testId", testId);
					intent.putExtra("patientName", new StringBuilder().append(member.getFName()).append(" ").append(member.getLname()).toString());
					intent.putExtra("cellNo",member.getNumber());
					startActivity(intent);
				}
			});
			TextView btnAddLabResult = (TextView) convertView.findViewById(R.id.btnAddLabResult);
			if(labtest.isFromSharing()){
				btnAddLabResult.setText(mActivity.getString(R.string.viewLabResult));
			}
			// Opens the result screen: ACTION_ADD from the pending tab and ACTION_UPDATE from the
			// completed tab. Request code 112 brings the updated test back through
			// onActivityResult.
			btnAddLabResult.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, PatientLabtestAddActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("codeId", labtest.getCodeId());
					intent.putExtra("codeDescription", labtest.getDescription());
					intent.putExtra("patientId", patientId);
					if (currentlyDisplayedLabtests == CurrentView.PENDING) {
						intent.putExtra("action", Constants.ACTION_ADD);
					} else {
						intent.putExtra("action", Constants.ACTION_UPDATE);
					}
					intent.putExtra("patientName", patientName);
					intent.putExtra("personId", patientPersonId);
					intent.putExtra("patientLabtestId", labtest.getPatientLabtestId());
					startActivityForResult(intent, 112);
				}
			});
			final ImageButton imgSave = (ImageButton) convertView.findViewById(R.id.imgSave);
			imgSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The save icon is hidden while the request runs; both server callbacks show
					// it again.
					imgSave.setVisibility(View.GONE);
					// Rebuilds the timestamp as "dd MMM, yyyy" plus " " plus "hh:mm:ss a", which
					// matches the pattern every parser in this class uses.
					String recommendedDate = dpRecommendedDate.getDate("dd MMM, yyyy")+ " " + dpRecommendedTime.getTime("hh:mm:ss a");
					
					String recommendedBy = "Me";
					if(edtPrescribedInput.getText().toString().trim().length() > 0){
							recommendedBy = edtPrescribedInput.getText().toString().trim();
					}
					
					labtest.setRecommendedBy(recommendedBy);
					labtest.setRecommendedDate(recommendedDate);
					
					// The status follows the visible tab, and its LabStatus id is looked up by
					// code in the local database.
					LABTEST_STATUS status = LABTEST_STATUS.PSCR;
					if (currentlyDisplayedLabtests == CurrentView.COMPLETED) {
						status = LABTEST_STATUS.COMPL;
					}
					labtest.setLabStatusId(dbHandler.getMlovIdByMlovTypeAndCode("LabStatus", status.toString()));
					labtest.setStatus(status);
					final ProgressBar pbSaving = (ProgressBar) convertViewForClicks.findViewById(R.id.pbSaving);
					pbSaving.setVisibility(View.VISIBLE);
					// Sends the add or update. The fields set above are already on the in-memory
					// test, and they stay there if the request fails.
					patientLabtests.addOrUpdateLabtest(labtest,new XtrAPIResponseListener() {
										@Override
										public void onResponse(String response,String methodName) {
											mSwipeList.setSwipeDisabled(false);
											imgSave.setVisibility(View.VISIBLE);
											// For a new row the title background is reset before
											// the server id is stored below, while the id is still
											// null or zero.
											if (labtest.getPatientLabtestId() == null || labtest.getPatientLabtestId() == 0) {
												View titleView = mAdapter.getTitleView(position);
												titleView.setBackgroundColor(getResources().getColor(R.color.White));
											}
											positionToBeEdit = -1;
											pbSaving.setVisibility(View.GONE);
											try {
												JSONObject replyObject = new JSONObject(response);
												// optString and optBoolean give an empty string and
												// false when a key is missing.
												String patientLabtestId = replyObject.optString("patientLabtestId");
												boolean isAbnormal = replyObject.optBoolean("isAbnormal");
												// A new test is removed from the adapter as the
												// temporary entry; a reminder already switched on is
												// written to the database under the new id.
												if (labtest.getPatientLabtestId() == null
														|| labtest.getPatientLabtestId() == 0) {
													
													mAdapter.remove(labtest);
													mAdapter.setHandleViewClick(true);
													
													if(labtest.isEnableReminder()) {
														dbHandler.enableDisableReminder("PatientLabtest", "patientLabtestId", Long.parseLong(patientLabtestId), true,labtest.isCanDisplayReminder());
													}
													
												}
												labtest.setPatientLabtestId(Long.parseLong(patientLabtestId));
												labtest.setAbnormal(isAbnormal);
												// Reminders created in the dialog before this save
												// are linked to the test id. Day-relative reminders
												// (a day before, same day) have every time moved to
												// the saved date. Each one is stored and its alarm
												// is rescheduled, and then the ids are cleared so
												// they are applied only once.
												if(addedReminderIds != null && addedReminderIds.length > 0) {
													
													ArrayList<Reminder> reminderList = dbHandler.getReminderListByIds(addedReminderIds);
													for(int index = 0; index < reminderList.size(); index++) {
														Reminder reminder = reminderList.get(index);
														reminder.setDataAccessId(labtest.getPatientLabtestId());
														REPEAT_INTERVAL interval = reminder.getRepeatInterval();
														if(interval == REPEAT_INTERVAL.A_DAY_BEFORE || interval == REPEAT_INTERVAL.ON_SAME_DAY) {
															ArrayList<ReminderTime> reminderTimeList = reminder.getReminderTime();
															for(int i = 0; i < reminderTimeList.size(); i++) {
																ReminderTime reminderTime = reminderTimeList.get(i);
																updateReminderTimeByRecommendedDate(reminderTime,labtest.getRecommendedDate());
															}
														}
														dbHandler.insertOrUpdateReminder(reminder,Constants.ACTION_UPDATE);
														alarmManager.setAlarmForReminder(reminder,Constants.ACTION_UPDATE);
													}
													addedReminderIds = null;
													
												}
												
												// The saved test is added to the shared list, then
												// serialized with Gson, wrapped as a one-element
												// JSON array string and passed to its own
												// parseJSONForAdd.
												patientLabtests.addLabtest(labtest);
												Gson gson = new Gson();
												String jsonResponse = gson.toJson(labtest);
												jsonResponse = "["+jsonResponse+"]";
												String[] replResponse = new String[1];
												replResponse[0] = jsonResponse;
												labtest.parseJSONForAdd(replResponse);
												// The current tab is rebuilt from the shared list,
												// and the row at the saved position is toggled.
												if (currentlyDisplayedLabtests == CurrentView.PENDING) {
													refreshListWithPendingLabs();
												} else {
													refreshListWithCompletedLabs();
												}
												mAdapter.toggle(position);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										@Override
										public void onError(VolleyError err) {
											pbSaving.setVisibility(View.GONE);
											imgSave.setVisibility(View.VISIBLE);
											Toast.makeText(mAppContext, R.string.an_error_occured_please_try_again_in_a_while, Toast.LENGTH_SHORT).show();
										}
									});
				}
			});
			ToggleButton tbReminder = (ToggleButton)convertView.findViewById(R.id.tbReminders);
			// Turning the toggle on for a test without a reminder opens the reminder dialog. The
			// state is written only when the new value differs from enabled-and-displayable, and
			// the database is updated only for saved tests.
			tbReminder.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked && !labtest.isEnableReminder()) {
						openReminderSetDialog(labtest);
					}
					if((labtest.isEnableReminder() && labtest.isCanDisplayReminder()) != isChecked) {
						if(isChecked) {
							// canDisplayReminder is set only when turning on; turning off leaves
							// it as it was and clears only enableReminder.
							labtest.setCanDisplayReminder(isChecked);
						}
						if(labtest.getPatientLabtestId() != null && labtest.getPatientLabtestId() != 0) {
							dbHandler.enableDisableReminder("PatientLabtest", "patientLabtestId", labtest.getPatientLabtestId(), isChecked,labtest.isCanDisplayReminder());
						}
						if(isChecked) {
							txtChangeReminders.setVisibility(View.VISIBLE);
							tbReminders.setVisibility(View.VISIBLE);
						} else {
							txtChangeReminders.setVisibility(View.INVISIBLE);
						}
						labtest.setEnableReminder(isChecked);
					}
				}
				
			});
			// The "change reminders" link is visible only when the reminder is both enabled and
			// displayable.
			if(labtest.isEnableReminder() && labtest.isCanDisplayReminder()){
				txtChangeReminders.setVisibility(View.VISIBLE);
			}
			else{
				txtChangeReminders.setVisibility(View.INVISIBLE);
			}
			txtChangeReminders.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openReminderSetDialog(labtest);
				}
			});
			
			// Same toggle as above, found again by id. The listener is attached before this
			// setChecked, but setChecked passes the stored enabled-and-displayable value, so any
			// call it triggers sees no change and does nothing.
			ToggleButton tbreminders =	(ToggleButton)convertView.findViewById(R.id.tbReminders);		
			tbreminders.setChecked(labtest.isEnableReminder() && labtest.isCanDisplayReminder());
			
			final ImageButton imgCancel = (ImageButton) convertView.findViewById(R.id.imgCancel);
			// Cancel on an unsaved row collapses it, and onItemCollapsed then removes it; swipe
			// and row clicks come back on. For a saved row it returns to read-only mode and
			// restores the author text in the title.
			imgCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					positionToBeEdit = -1;
					if (labtest.getPatientLabtestId() == null || labtest.getPatientLabtestId() == 0) {
						mSwipeList.setSwipeDisabled(false);
						mAdapter.toggle(position);
						
						mAdapter.setHandleViewClick(true);
					} else {
						convertViewForClicks.findViewById(R.id.lnrContentLayout).setVisibility(View.VISIBLE);
						convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);

						View titleView = mAdapter.getTitleView(position);
						((TextView)titleView.findViewById(R.id.txtPrescribedBy)).setText(getResources().getString(R.string.prescribed_by)+labtest.getRecommendedBy());
						titleView.findViewById(R.id.txtPrescribedBy).setVisibility(View.VISIBLE);
						convertViewForClicks.requestLayout();
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			
			// Save and Cancel show for unsaved rows and, while positionToBeEdit is set, on every
			// content view bound.
			if (labtest.getPatientLabtestId() == null || labtest.getPatientLabtestId() == 0 || positionToBeEdit > -1) {
				imgSave.setVisibility(View.VISIBLE);
				imgCancel.setVisibility(View.VISIBLE);
			} else {
				imgSave.setVisibility(View.GONE);
				imgCancel.setVisibility(View.GONE);
			}
			// Edit switches the row to its editors and records the position. notifyDataSetChanged
			// rebinds the rows so the title hides its date and author and the save controls
			// appear.
			btnEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					convertViewForClicks.findViewById(R.id.lnrContentLayout).setVisibility(View.INVISIBLE);
					convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.VISIBLE);
					convertViewForClicks.requestLayout();
					positionToBeEdit = position;
					mAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The search icon fades the title bar out and the search bar in, clears the search text
		// and opens the keyboard. The title bar is made invisible only when its fade ends.
		if(viewId == R.id.imgRightIcon) {
			
			applyAlphaAnimation(rltLabelContainer, 1.0f, 0.0f, new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					applyAlphaAnimation(rltSearchContainer, 0.0f, 1.0f, null);//Preparing new container for animation
					rltSearchContainer.setVisibility(View.VISIBLE);
					actxtSearchLabtest.setText("");
					DeviceUtilities.openSoftKeyBoard(actxtSearchLabtest, mActivity);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					rltLabelContainer.setVisibility(View.INVISIBLE);
				}});
		}
		else if(viewId == R.id.imgRightClose){
			// Close reverses the search animation: the title bar fades in at once and the keyboard
			// closes, and the search bar goes invisible when its fade ends.
			applyAlphaAnimation(rltSearchContainer, 1.0f, 0.0f, new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					applyAlphaAnimation(rltLabelContainer, 0.0f, 1.0f, null);
					rltLabelContainer.setVisibility(View.VISIBLE);
					DeviceUtilities.closeSoftKeyBoard(actxtSearchLabtest, mActivity);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					rltSearchContainer.setVisibility(View.INVISIBLE);
				}
			});
		}
		else if(viewId == R.id.txtMonthAndYear){
			showDatePickerDialog();
		}
		else if(viewId == R.id.lnrHeader) {
			((MyFamilyMemberMasterActivity)mActivity).handleBack();
		}
		
		
	}
	
	/**
	 * Runs a 300 ms alpha fade on the view, with an optional listener. Visibility is not changed
	 * here, so callers set it themselves.
	 */
	public void applyAlphaAnimation(View view,float fromAlpha,float toAlpha,AnimationListener listener){
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha,toAlpha);
		alpha.setDuration(300);
		if(listener != null) {
			alpha.setAnimationListener(listener);
		}
		view.startAnimation(alpha);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The result screen leaves the changed test in CoreSystemContext. It is taken and
			// cleared so it is read once, then added to the shared list, and the current tab is
			// redrawn.
			if (requestCode == 112) {
				PatientLabtest labtest = ((CoreSystemContext)mAppContext).getTransientPatientLabtestFromSearchToDisplay();
				((CoreSystemContext)mAppContext).setTransientPatientLabtestFromSearchToDisplay(null);
				patientLabtests.addLabtest(labtest);
				if (currentlyDisplayedLabtests == CurrentView.PENDING) {
					refreshListWithPendingLabs();
				} else {
					refreshListWithCompletedLabs();
				}
			} else if (requestCode == 118) {
				// Stored until the next successful save of a test, which links these reminders to
				// that test's id.
				addedReminderIds = data.getLongArrayExtra("addedReminders");
			}
		} else if (requestCode == 118) {
			// Any result other than RESULT_OK from the reminder dialog turns the reminder flag
			// off again. It applies to the last test for which the reminder dialog was opened, so
			// a cancelled dialog leaves the toggle unchecked.
			if(selectedLabtestForReminderChange != null) {
				selectedLabtestForReminderChange.setEnableReminder(false);
				Long cancelledLabtestId = selectedLabtestForReminderChange.getPatientLabtestId();
				if(cancelledLabtestId != null && cancelledLabtestId != 0) {
					// Only saved tests have a database row to update.
					dbHandler.enableDisableReminder("PatientLabtest", "patientLabtestId", cancelledLabtestId, false, selectedLabtestForReminderChange.isCanDisplayReminder());
				}
				// Rebinding redraws the toggle as unchecked.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private interface TaskCompleteListener {
		public void onTaskComplete();
	}

	/**
	 * Rows expand and collapse on click only while handle-view-click is on; an open unsaved row
	 * turns it off.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		if (mAdapter.isHandleViewClick()) {
			mAdapter.toggle(pos);
		}
	}
	/**
	 * Orders tests newest first by recommended date, because date2.compareTo(date1) puts the later
	 * date first. Both sides are parsed with the same pattern used when saving.
	 */
	Comparator<PatientLabtest> labtestComparator = new Comparator<PatientLabtest>() {
		@Override
		public int compare(PatientLabtest o1, PatientLabtest o2) {
			String recommendedDate1 = o1.getRecommendedDate();
			String recommendedDate2 = o2.getRecommendedDate();
			Date date1 = DeviceUtilities.getDateFromString(recommendedDate1,
					"dd MMM, yyyy hh:mm:ss a");
			Date date2 = DeviceUtilities.getDateFromString(recommendedDate2,
					"dd MMM, yyyy hh:mm:ss a");
			return date2.compareTo(date1);
		}
	};

	/**
	 * Observer callback for the shared list. It switches to the UI thread, hides the loading bar,
	 * and redraws the current tab only when the new list is not empty; the test package list is
	 * not used here.
	 */
	@Override
	public void updateLabtest(
			final ArrayList<PatientLabtest> newLoadedLabtestList,
			ArrayList<PatientTestPackage> newLoadedTestPackageList) {

		// pbLoading is null before onCreateView and getActivity is null once the fragment is
		// detached; in either case the update is skipped.
		if (pbLoading != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pbLoading.setVisibility(View.GONE);
					if (newLoadedLabtestList.size() > 0) {
						if (currentlyDisplayedLabtests == CurrentView.PENDING) {
							refreshListWithPendingLabs();
						} else {
							refreshListWithCompletedLabs();
						}
					}
				}
			});
		}
	}

	/**
	 * Subtest loads have no effect on this screen.
	 */
	@Override
	public void updateSubtestLoadedForLabtest(ArrayList<PatientLabtestResult> subtestList) {
	}

}
