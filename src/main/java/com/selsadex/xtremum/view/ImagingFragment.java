/*
 * Shows one patient's imaging items in a list with a pending tab and a completed tab. Rows expand
 * so the user can edit the date, the time, who recommended the item and its reminders. setupUI
 * runs from onActivityCreated: it wires the views, gets the patient's PatientImagingList from the
 * application context and picks the first tab. From then on the two refresh methods rebuild the
 * adapter from that shared list whenever the tab changes, server data arrives or another screen
 * returns. A search result is inserted as an unsaved draft row (no patientRadiologyId), which
 * stays expanded until it is saved through uploadImaging or collapsed away. Swipe deletes offer a
 * single undo, and reminder settings come back from a child dialog under request code 118.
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
import com.selsadex.controller.reminders.Reminder.REMINDER_TYPE;
import com.selsadex.controller.reminders.ReminderTime;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientImagingList;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.custom.views.CustomizableAutoCompleteTextView;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.model.custom.views.SwipeDismissList.Undoable;
import com.selsadex.model.custom.views.XtrDateTimePicker;
import com.selsadex.observer.ImagingListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MlovAdapter;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;
import com.selsadex.xtremum.controller.ReminderSettingDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImagingFragment gives the user all visualization of his/her Imaging data
 * 
 */
public class ImagingFragment extends BaseFragment implements OnClickListener, ImagingListObserver, OnItemClickListener {

    /**
     * Custom URI for the Imaging Fragment
     */

    private final static String IMAGING_SCHEME = "details";
    private final static String IMAGING_AUTHORITY = "imaging";
    public static final Uri IMAGING_URI = new Uri.Builder().scheme(IMAGING_SCHEME).authority(IMAGING_AUTHORITY).build();
    public static final String TAG = ImagingFragment.class.getSimpleName();


    /**
     * This drawable's intrinsic width and height, read in onActivityCreated, fix the size of the
     * reminder toggle in every content row.
     */
    Drawable toggleDrawable;
    static final int DATE_DIALOG_ID = 1;
    int toggleDrawableHeight;
    int toggleDrawableWidth;

    /**
     * members Declaration
     */
    private Context mAppContext;
    private Activity mActivity;
    /**
     * Wraps the list view for swipe-to-delete. Swipe is turned off while a draft row is being
     * added and turned back on by a tab refresh, save, save error, cancel or undo.
     */
    private SwipeDismissList mSwipeList;
    private CustomizableTextView txtTitle;
    private CustomizableAutoCompleteTextView actxtSearchImaging;
    private ListView lstPatientImaging;
    /**
     * Decides which model list a refresh shows, which status a save sends (PSCR or COMPL) and
     * which date list the month jump searches. It stays null until setupUI runs its first refresh.
     */
    private CurrentView currentlyDisplayedImagings;
    private Button btnPending;
    private Button btnCompleted;
    /**
     * Holds only the rows of the current tab. It is created in setupUI, so lifecycle code that
     * touches it must run after onActivityCreated.
     */
    private PatientMedicationAdapter mAdapter;
    private ImageView imgTabSelect1;
    private ImageView imgTabSelect2;
    private ImageButton imgAddImaging;
    private ImageButton imgLeftIcon;
    private ImageButton imgCloseSearch;
    private RelativeLayout rltLabelContainer;
    private RelativeLayout rltSearchContainer;
    private CustomizableTextView txtMonthAndYear;
    private LinearLayout lnrNoData;
    private TextView txtNoData;
    private ImageView imgNoData;
    /**
     * Kept in the same order as the autocomplete suggestions, so a suggestion's position indexes
     * straight into this list.
     */
    private ArrayList<PatientImaging> searchedImagingList;
    private ProgressBar pbLoading;
    private ProgressBar pbImagingSearching;
    private CallServer callServer;
    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    private String token;


    public static ImagingFragment newInstance(Context mAppContext) {
        ImagingFragment imagingFragment = new ImagingFragment();
        return imagingFragment;
    }

    /**
     * Public constructor
     */
    public ImagingFragment() {
        // Keeps this instance and its fields across activity re-creation. onCreateView and
        // onActivityCreated still run again and look up every view afresh.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.patient_imaging, container, false);

        // Month labels are indexed like Calendar.MONTH, with 0 meaning January. The header label,
        // the date-picker callback and the month spinner values all use this index. The array is
        // built here because buildTimeDatePickerLists reads it later, from onActivityCreated.
        months = new String[]{getResources().getString(R.string.jan), getResources().getString(R.string.feb),
                getResources().getString(R.string.mar), getResources().getString(R.string.apr),
                getResources().getString(R.string.may), getResources().getString(R.string.jun),
                getResources().getString(R.string.jul), getResources().getString(R.string.aug),
                getResources().getString(R.string.sep), getResources().getString(R.string.oct),
                getResources().getString(R.string.nov), getResources().getString(R.string.dec)};

        lnrNoData = (LinearLayout) fragmentView.findViewById(R.id.imagingNoData);
        imgNoData = (ImageView) fragmentView.findViewById(R.id.imgNoData);
        imgNoData.setBackgroundResource(R.drawable.ic_radiology_na);
        txtNoData = (TextView) fragmentView.findViewById(R.id.txtNoData);
        txtNoData.setText(getString(R.string.no_images_added));
        lstPatientImaging = (ListView) fragmentView.findViewById(R.id.lstvwImaging);

        btnPending = (Button) fragmentView.findViewById(R.id.btnPending);
        btnCompleted = (Button) fragmentView.findViewById(R.id.btnCompleted);

        txtTitle = (CustomizableTextView) fragmentView.findViewById(R.id.txtHeaderLabel);
        actxtSearchImaging = (CustomizableAutoCompleteTextView) fragmentView.findViewById(R.id.actxtSearchBar);
        actxtSearchImaging.setHint(getResources().getString(R.string.search_imaging));
        imgTabSelect1 = (ImageView) fragmentView.findViewById(R.id.imgTabSelect1);
        imgTabSelect2 = (ImageView) fragmentView.findViewById(R.id.imgTabSelect2);
        pbLoading = (ProgressBar) fragmentView.findViewById(R.id.pbLoading);
        // This progress bar, under the search bar, is passed to CustomAutoCompleteAdapter in
        // setupUI.
        pbImagingSearching = (ProgressBar) fragmentView.findViewById(R.id.pbMedicationSearching);

        imgAddImaging = (ImageButton) fragmentView.findViewById(R.id.imgRightIcon);

        imgLeftIcon = (ImageButton) fragmentView.findViewById(R.id.imgLeftIcon);
        imgLeftIcon.setVisibility(View.VISIBLE);

        lnrHeader = (LinearLayout) fragmentView.findViewById(R.id.lnrHeader);
        imgCloseSearch = (ImageButton) fragmentView.findViewById(R.id.imgRightClose);
        rltLabelContainer = (RelativeLayout) fragmentView.findViewById(R.id.rltLabelContainer);
        rltSearchContainer = (RelativeLayout) fragmentView.findViewById(R.id.rltSearchContainer);
        txtMonthAndYear = (CustomizableTextView) fragmentView.findViewById(R.id.txtMonthAndYear);
        // Only when the package name is com.selsadex.xtremum is the month-and-year label recolored
        // with the pressed-button color; otherwise it keeps the layout's color.
        if(getActivity().getPackageName().equals("com.selsadex.xtremum")){
            txtMonthAndYear.setTextColor(getActivity().getResources().getColor(R.color.pressed_btn_text_color));
        }
        
        return fragmentView;
    }

    @Override
    public void onResume() {
        // mAdapter is non-null here because setupUI runs from onActivityCreated, which the
        // lifecycle calls before onResume.
        super.onResume();
        /**
         * At onResume refresh the list with the currently displayed tab, unless a row is being added
         */
        if (mAdapter.isHandleViewClick()) {
            // While a draft row is open, handleViewClick is false and this refresh is skipped, so
            // the draft is not cleared out of the adapter.
            if (currentlyDisplayedImagings == CurrentView.PENDING) {
                refreshListWithPendingImages();
            } else {
                refreshListWithCompletedImages();
            }
        }

    }// onResume end

    /* hide keyboard */
    private void hideKeyboard(View editView) {
        // Needs mActivity, so it can only be used after onActivityCreated has set it.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }

    /*
     * All the UI setting take place here. whenever we create new UI that has to
     * be initialized during view configuration.
     */

    private LinearLayout lnrHeader;
    /**
     * Reschedules alarms after a save moves reminders over to the imaging's new id.
     */
    private MyAlarmManager alarmManager;

    /**
     * The order of steps matters. The swipe list and the animation wrapper must exist before
     * refreshAndFetchOtherImagingDetails, because both refresh methods call
     * mSwipeList.setSwipeDisabled and alphaInAnimationAdapter.reset. The casts require the host to
     * be MyFamilyMemberMasterActivity and the application context to be CoreSystemContext.
     */
    private void setupUI() {
        // calling database handler
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();
        // Call Server
        callServer = CallServer.getCallServerInstance(mAppContext);
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        // The token stored under "TOKEN" is passed to the search adapter created below.
        token = preferenceManager.getStringValue("TOKEN");

        // Runs the "searchImageList" action, shows pbImagingSearching, and reports each result set
        // through onDataSearched.
        final CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(mActivity, token,
                R.layout.labtest_autocomplete_list_item, "searchImageList", pbImagingSearching);
        adapter.setOnDataSearchedListener(new OnDataSearchedListener() {

            @Override
            public void onDataSearched(String action, ArrayList<? extends Object> mData) {
                // Clears before copying so the list matches only the latest result set; the cast
                // assumes the results are PatientImaging objects.
                searchedImagingList.clear();
                searchedImagingList.addAll((ArrayList<PatientImaging>) mData);
            }
        });

        txtMonthAndYear.setOnClickListener(this);

        actxtSearchImaging.setAdapter(adapter);
        actxtSearchImaging.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(actxtSearchImaging);

                // To handle the behavior if any invalid keyword is searched
                if (!adapter.getItem(position).equals("No result found")) {
                    // The suggestion's position is reused as an index here, which depends on
                    // searchedImagingList having the same order and length as the suggestions.
                    PatientImaging patientImaging = searchedImagingList.get(position);
                    // set the scheduled date to now
                    patientImaging.setonDate(DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a"));
                    
                    // An empty adapter means the no-data panel is covering the list, so the list
                    // is shown before the first row goes in.
                    if (mAdapter.getCount() == 0) {
                        lstPatientImaging.setVisibility(View.VISIBLE);
                        lnrNoData.setVisibility(View.GONE);
                    }
                    // Goes in at the top as a draft with no id. getContentView then expands it in
                    // add mode and turns off row-click handling.
                    mAdapter.add(0, patientImaging);

                    // Runs the imgRightClose branch of onClick, which crossfades back to the title
                    // bar and closes the keyboard.
                    imgCloseSearch.performClick();
                    actxtSearchImaging.clearFocus();
                    mSwipeList.setSwipeDisabled(true);
                    // From here the list is bound to mAdapter itself rather than the fade-in
                    // wrapper. The refresh methods reset the wrapper but do not reattach it.
                    lstPatientImaging.setAdapter(mAdapter);
                }
                // Runs for every pick, including the "No result found" placeholder.
                actxtSearchImaging.setText("");
            }
        });

        txtTitle.setText(getResources().getString(R.string.images));
        imgAddImaging.setOnClickListener(this);
        imgCloseSearch.setOnClickListener(this);
        lnrHeader.setOnClickListener(this);
        btnPending.setOnClickListener(new OnClickListener() {

            /*
             * On Click listener of PENDING tab, display pending images.
             */
            @Override
            public void onClick(View view) {
                if (mSwipeList != null)
                    mSwipeList.discardUndo();
                rltLabelContainer.setVisibility(View.VISIBLE);
                rltSearchContainer.setVisibility(View.GONE);
                refreshListWithPendingImages();
            }
        });
        btnCompleted.setOnClickListener(new OnClickListener() {

            /*
             * On Click listener of COMPLETED tab, display completed images.
             */
            @Override
            public void onClick(View view) {
                if (mSwipeList != null)
                    mSwipeList.discardUndo();
                applyAlphaAnimation(rltLabelContainer, 0f, 1f, null);
                rltLabelContainer.setVisibility(View.VISIBLE);
                rltSearchContainer.setVisibility(View.GONE);
                refreshListWithCompletedImages();
            }
        });

        // The patient's id, person id and name come from the host activity. They go to the
        // reminder dialog and the specific imaging screen.
        patientName = ((MyFamilyMemberMasterActivity) getActivity()).getPatientName();
        patientId = ((MyFamilyMemberMasterActivity) getActivity()).getPatientId();
        patientPersonId = ((MyFamilyMemberMasterActivity) getActivity()).getPersonId();

        //Set the expand collapse listener and Set the limit as 1. Actually to perform double toggle
        //Set Handle view click for Do the double toggle
        mAdapter = new PatientMedicationAdapter(mAppContext);
        // With row-click handling on, onItemClick toggles rows. The limit of 1 keeps only one row
        // expanded at a time.
        mAdapter.setHandleViewClick(true);
        mAdapter.setLimit(1);
        mAdapter.setExpandCollapseListener(new ExpandCollapseListener() {

            @Override
            public void onItemExpanded(int position) {
                // findViewForPosition can return null for a row that is not on screen, hence the
                // check.
                View mainView = mAdapter.findViewForPosition(position);
                if (mainView != null) {
                    mainView.setBackgroundColor(getResources().
                            getColor(R.color.pc_white));
                }
            }

            @Override
            public void onItemCollapsed(int position) {
                PatientImaging imaging = mAdapter.getItem(position);
                // Collapsing a draft (id null or 0) removes it from the adapter, so collapsing or
                // cancelling an unsaved row discards it. A saved row goes back to the grey,
                // read-only content.
                if (imaging.getPatientRadiologyId() == null || imaging.getPatientRadiologyId() == 0) {
                    mAdapter.remove(position);
                } else {
                    View mainView = mAdapter.findViewForPosition(position);
                    if (mainView != null) {

                        mainView.setBackgroundColor(getResources().
                                getColor(R.color.pc_white_f8f8f8));

                        // Resets the row to its read-only layout so the next expand does not open
                        // in edit mode.
                        mainView.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
                        mainView.findViewById(R.id.lnrContentLayout).setVisibility(View.VISIBLE);

                    }
                }
            }

        });
        //Set the handler for swipe to delete
        setSwipeToDeleteListener();
        //OnItemListener. Actually to perform double toggle
        lstPatientImaging.setOnItemClickListener(this);

        //set the animation adapter which wraps the main adapter, and feed it to the
        //listview
        alphaInAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);
        alphaInAnimationAdapter.setAbsListView(lstPatientImaging);
        // A delay of 0 starts the fade-in of the first visible rows at once.
        alphaInAnimationAdapter.setInitialDelayMillis(0);
        lstPatientImaging.setAdapter(alphaInAnimationAdapter);

        // Fetches the shared list object for this patientId. The search handler, the refreshes,
        // saves and deletes all work on this same object.
        patientImagings = ((CoreSystemContext) mAppContext).getPatientImaging(mAppContext, patientId);
        adapter.setSearchHandler(patientImagings);

        // register to get notification regarding imaging list.
        if (patientImagings.getState() == PatientImagingList.ImagingListState.DATA_LOADING) {
            // Subscribes only while data is still loading; updateImaging then receives the loaded
            // items. Otherwise the lists are read directly by the refresh below.
            patientImagings.subscribe(this);
        }

        /**
         * Show the pending or completed tab depending on which list has more images.
         */
        refreshAndFetchOtherImagingDetails();

    }

    /**
     * Handles the swipe to delete
     */
    private void setSwipeToDeleteListener() {
        // SINGLE_UNDO mode with a "deleted" label. onDismiss decides per row whether the swipe
        // removes it and what undo and discard do.
        mSwipeList = new SwipeDismissList(lstPatientImaging, new com.selsadex.model.custom.views.SwipeDismissList.OnDismissCallback() {
            @Override
            public Undoable onDismiss(AbsListView listView, final int position) {
                // Kept in a field, not a local. undo, discard and getTitle read the field when
                // they run, so they act on whichever imaging was dismissed most recently.
                imagingToDelete = mAdapter.getItem(position);
                Undoable undoable = null;
                // A shared item gets a toast and a null Undoable, and the adapter item is left in
                // place.
                if (imagingToDelete.isFromSharing()) {
                    /* do not allow to delete prescribed by family case. Instead show msg */
                    DeviceUtilities.showToastWithMessage(mAppContext, getActivity().getString(R.string.prescribed_by_delete_message));
                } else {
                    // Removed from the adapter only; the model list changes when the undo is
                    // discarded.
                    mAdapter.remove(position);
                    undoable = new Undoable() {

                        @Override
                        public String getTitle() {
                            return imagingToDelete.getDescription() + mAppContext.getString(R.string._deleted);
                        }

                        @Override
                        public void undo() {
                            // Reinserts at the index the row had when it was swiped.
                            mAdapter.add(position, imagingToDelete);
                            // Only an item with a non-null id is added back to the model list.
                            if (imagingToDelete.getPatientRadiologyId() != null) {
                                patientImagings.addImaging(imagingToDelete);
                            }
                            if (mAdapter.getCount() > 0) {
                                lnrNoData.setVisibility(View.GONE);
                                lstPatientImaging.setVisibility(View.VISIBLE);
                            }
                            mSwipeList.setSwipeDisabled(false);
                            lstPatientImaging.setAdapter(mAdapter);
                        }

                        @Override
                        public void discard() {
                            // Runs when the undo window ends, for example through dismissDialog.
                            // Only then is a saved item deleted from patientImagings; a draft was
                            // only ever in the adapter.
                            if (imagingToDelete.getPatientRadiologyId() != null) {
                                patientImagings.delete(imagingToDelete);
                            }
                        }
                    };
                }
                return undoable;
            }
        }, com.selsadex.model.custom.views.SwipeDismissList.UndoMode.SINGLE_UNDO, mAppContext.getString(R.string.deleted));
    }

    private String patientName;
    private long patientId;
    private long patientPersonId;
    private PatientImagingList patientImagings;
    /**
     * Set each time the reminder dialog opens. A non-OK result turns this imaging's reminder off
     * in onActivityResult.
     */
    private PatientImaging selectedImagingForReminderChange;
    private PatientImaging imagingToDelete;
    /**
     * Reminder ids returned by the reminder dialog (request 118). The next successful save takes
     * them over, then sets this field back to null.
     */
    private long[] addedReminderIds;
    private AlphaInAnimationAdapter alphaInAnimationAdapter;

    /**
     * Values for the date and time dropdowns
     */
    private int positionToBeEdit = -1;
    /**
     * Starts with 31 entries and is rebuilt by refreshDaysByMonthAndYear to the length of the
     * chosen month.
     */
    private String[] dayArray;
    private String[] monthArray;
    private String[] yearArray;
    private String[] hourArray;
    private String[] minuteArray;
    private String[] am_pmArray;
    private String[] months;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // reference to activity
        mActivity = getActivity();
        // reference to application scope context
        mAppContext = mActivity.getApplicationContext();
        // Created before setupUI registers the search callback that fills it.
        searchedImagingList = new ArrayList<PatientImaging>();
        alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);
        /** Following code Added for date time setting in reminders */
        buildTimeDatePickerLists();
        /**
         * Get drawable from resources
         */
        toggleDrawable = mAppContext.getResources().
                getDrawable(R.drawable.bg_toggle_remind_me_on);
        /**
         * Get intrinsic height and width of drawable
         */
        toggleDrawableHeight = toggleDrawable.getIntrinsicHeight();
        toggleDrawableWidth = toggleDrawable.getIntrinsicWidth();
        /**
         * Calling setup user interface
         */
        setupUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Commits any pending undo so that a swipe delete is settled when the fragment stops being
        // in the foreground.
        dismissDialog();
    }

    private void dismissDialog() {
        if (mSwipeList != null) {
            // Ends the undo window, which makes the Undoable run discard.
            mSwipeList.discardUndo();
        }
    }

    /* Initialize the lists which have to be used to display dialog, i.e. Day, Month, Year, Time */
    public void buildTimeDatePickerLists() {
        // Fixed sizes: 31 days, 12 months, 200 years, 13 hours (00 to 12), 61 minutes (00 to 60)
        // and two am/pm labels.
        dayArray = new String[31];
        monthArray = new String[12];
        yearArray = new String[200];
        hourArray = new String[13];
        minuteArray = new String[61];
        am_pmArray = new String[2];

        for (int i = 0; i < dayArray.length; i++) {
            // Zero-padded to two digits: day 1 becomes "01" and day 10 stays "10".
            String value = i + 1 + "";
            if (i + 1 < 10) {
                value = "0" + (i + 1);
            }
            dayArray[i] = value;
        }
        for (int i = 0; i < monthArray.length; i++) {
            // Depends on months, which onCreateView fills before onActivityCreated calls this
            // method.
            monthArray[i] = DeviceUtilities.toCamelCase(months[i]).trim();
        }
        // Years run from "1900" (index 0) to "2099" (index 199).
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
     * A new ArrayAdapter on each call replaces the spinner's previous items, using the white item
     * and drop-down layouts.
     */
    private void initSpinners(Spinner spnrItem, String[] items) {
        /*
         * Create a custom Array adapter to pass the required Items to the Spinner And apply the
         * adapter Happens dynamically at run time
         */
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.custom_simple_spinner_item_white,
                items);

        adapter.setDropDownViewResource(R.layout.simple_custom_drop_down_item_white_bg);
        spnrItem.setAdapter(adapter);
    }

    public void showDatePickerDialog() {

        // The ordinal of MONTH_AND_YEAR is the picker id that DatePickerFragment receives.
        final DatePickerFragment newFragment = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.MONTH_AND_YEAR.ordinal());
        newFragment.setDateSetListener(new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, so 2 selects months[2], the March label.
                String month = months[monthOfYear];
                txtMonthAndYear.setText(month + "," + year);
                // Collections.binarySearch returns the index of an imaging of that month,
                // otherwise -(insertionPoint) - 1.
                int index = getIndexOfSelectedDateImaging(dayOfMonth, monthOfYear, year);
                // For example, a return of -4 means the insertion point is 3, and the list scrolls
                // to position 3.
                if (index < 0) {
                    index = -index - 1;
                }
                // The index comes from the date list, so it relies on that list and the displayed
                // rows both being ordered newest first.
                lstPatientImaging.smoothScrollToPosition(index);
            }
        });

        // Shown on the host activity's support fragment manager, which needs
        // MyFamilyMemberMasterActivity as host.
        newFragment.show(((MyFamilyMemberMasterActivity) mActivity).getSupportFragmentManager(), "mDatePicker");
    }

    private int getIndexOfSelectedDateImaging(int day, int month, int year) {

        // Date.getYear counts from 1900. For March 2024 the key is 124*12+2=1490 and for January
        // 2024 it is 1488; compare(March, January) gives 1488-1490=-2, so March sorts first. The
        // day and time are ignored.
        Comparator<Date> imagingDatecomparator = new Comparator<Date>() {

            @Override
            public int compare(Date date1, Date date2) {
                // By month only, newest first as the list shows the imagings.
                return (date2.getYear() * 12 + date2.getMonth()) - (date1.getYear() * 12 + date1.getMonth());
            }
        };

        // Takes the dates from the model list of the tab currently shown.
        ArrayList<Date> displayList;
        if (currentlyDisplayedImagings == CurrentView.PENDING) {
            displayList = patientImagings.getPendindImagingDates();
        } else {
            displayList = patientImagings.getCompletedImagingDates();
        }
        // binarySearch requires the list to be sorted by the same comparator it is given.
        Collections.sort(displayList, imagingDatecomparator);
        // The calendar keeps the current time of day; only its month and year affect the
        // comparison.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        Date targetDate = cal.getTime();

        int index = Collections.binarySearch(displayList, targetDate, imagingDatecomparator);
        return index;
    }

    /**
     * Builds an XtrDialogFragment titled with the medication's brand name. The positive button
     * shows a toast containing that name and dismisses the dialog, and the negative button only
     * dismisses it.
     */
    public void showDeleteDialog(final PatientMedication medicationToDelete) {
        XtrDialogFragment dialogFragment = new XtrDialogFragment();
        dialogFragment.setTitle(medicationToDelete.getBrandName());
        dialogFragment.setMessage(mAppContext.getString(R.string.do_you_want_to_delete_) + medicationToDelete.getBrandName());
        dialogFragment.setPositiveButtonLabel(mAppContext.getString(R.string.delete));
        dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(
                        mAppContext,
                        mAppContext.getString(R.string.medication) + medicationToDelete.getBrandName()
                                + mAppContext.getString(R.string._deleted), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        dialogFragment.setNegativeButtonLabel(getResources().getString(R.string.cancel));
        dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogFragment.show(((MyFamilyMemberMasterActivity) mActivity).getSupportFragmentManager(), "medDelete");
    }

    /**
     * Enum to store the currently displayed tab
     */
    private enum CurrentView {
        /**
         * PENDING and COMPLETED match the two tab buttons.
         */
        PENDING, COMPLETED
    }

    /**
     * Restyles the tabs, rebuilds mAdapter from the model's pending list, and toggles between the
     * list and the no-data panel.
     */
    private void refreshListWithPendingImages() {
        btnPending.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
        btnCompleted.setTextColor(getResources().getColor(R.color.default_btn_text_color));
        // The pending undo is committed before mAdapter.clear, so the dismissed item's discard
        // still runs against the model.
        dismissDialog();
        mAdapter.clear();
        // Turns swipe back on in case a draft had turned it off.
        mSwipeList.setSwipeDisabled(false);
        currentlyDisplayedImagings = CurrentView.PENDING;
        imgTabSelect1.setVisibility(View.VISIBLE);
        imgTabSelect2.setVisibility(View.INVISIBLE);
        imgAddImaging.setVisibility(View.VISIBLE);
        btnPending.setSelected(true);
        btnCompleted.setSelected(false);

       /* Set the month and year label from the date of the latest pending imaging */
        if (patientImagings.getPendingPatientImagingList().size() > 0) {
            // Sorts the model's own list in place, newest first, so the first item supplies the
            // header month and year.
            Collections.sort(patientImagings.getPendingPatientImagingList(), imagingComparator);
            // With no date on the newest item, the label keeps its previous text and visibility.
            if (patientImagings.getPendingPatientImagingList().get(0).getonDate() != null) {
                Calendar cal = DeviceUtilities.getCalendarFromDateString(patientImagings
                                .getPendingPatientImagingList().get(0).getonDate(),
                        "dd MMM, yyyy hh:mm:ss a");
                txtMonthAndYear.setText(months[cal.get(Calendar.MONTH)] + "," + cal.get(Calendar.YEAR));
                txtMonthAndYear.setVisibility(View.VISIBLE);
            }

            lstPatientImaging.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the panel's space in the layout.
            lnrNoData.setVisibility(View.INVISIBLE);
        } else {
            txtMonthAndYear.setVisibility(View.INVISIBLE);
            lstPatientImaging.setVisibility(View.INVISIBLE);
            lnrNoData.setVisibility(View.VISIBLE);
        }

        // Reset so that the rows fade in again after a tab change.
        alphaInAnimationAdapter.reset();
        // Restores row-click handling; any draft row was already dropped by mAdapter.clear above.
        mAdapter.setHandleViewClick(true);
        mAdapter.assignItemsList(patientImagings.getPendingPatientImagingList(), true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors the pending refresh for the model's completed list and the second tab marker.
     */
    private void refreshListWithCompletedImages() {
        btnPending.setTextColor(getResources().getColor(R.color.default_btn_text_color));
        btnCompleted.setTextColor(getResources().getColor(R.color.pressed_btn_text_color));
        dismissDialog();
        mAdapter.clear();
        mSwipeList.setSwipeDisabled(false);
        currentlyDisplayedImagings = CurrentView.COMPLETED;
        imgTabSelect1.setVisibility(View.INVISIBLE);
        imgTabSelect2.setVisibility(View.VISIBLE);
        imgAddImaging.setVisibility(View.VISIBLE);
        btnCompleted.setSelected(true);
        btnPending.setSelected(false);

        /* Set the month and year label from the date of the latest completed imaging */
        if (patientImagings.getCompletedPatientImagingList().size() > 0) {
            // Sorts the completed list newest first; its first item's date sets the month and year
            // label.
            Collections.sort(patientImagings.getCompletedPatientImagingList(), imagingComparator);
            Calendar cal = DeviceUtilities.getCalendarFromDateString(
                    patientImagings.getCompletedPatientImagingList().get(0).getonDate(),
                    "dd MMM, yyyy hh:mm:ss a");
            txtMonthAndYear.setText((months[cal.get(Calendar.MONTH)]) + "," + cal.get(Calendar.YEAR));
            txtMonthAndYear.setVisibility(View.VISIBLE);
            lstPatientImaging.setVisibility(View.VISIBLE);
            lnrNoData.setVisibility(View.INVISIBLE);
        } else {
            txtMonthAndYear.setVisibility(View.INVISIBLE);
            lstPatientImaging.setVisibility(View.INVISIBLE);
            lnrNoData.setVisibility(View.VISIBLE);
        }

        alphaInAnimationAdapter.reset();
        mAdapter.setHandleViewClick(true);
        mAdapter.assignItemsList(patientImagings.getCompletedPatientImagingList(), true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts newest first by parsing "dd MMM, yyyy hh:mm:ss a". For example, "05 Mar, 2024 10:00:00
     * am" against "01 Jan, 2024 09:00:00 am" returns a negative value, so the March item comes
     * first.
     */
    Comparator<PatientImaging> imagingComparator = new Comparator<PatientImaging>() {

        @Override
        public int compare(PatientImaging imaging1, PatientImaging imaging2) {

            String recommendedDate1 = imaging1.getonDate();
            String recommendedDate2 = imaging2.getonDate();

            Date date1 = DeviceUtilities.getDateFromString(recommendedDate1, "dd MMM, yyyy hh:mm:ss a");
            Date date2 = DeviceUtilities.getDateFromString(recommendedDate2, "dd MMM, yyyy hh:mm:ss a");

            return date2.compareTo(date1);
        }
    };

    /**
     * Opens on the tab with more items, and ties go to completed. For example, 3 pending and 3
     * completed opens completed, 4 and 3 opens pending, and 0 and 0 opens pending with the month
     * label hidden.
     */
    private void refreshAndFetchOtherImagingDetails() {

        if (patientImagings.getPendingPatientImagingList().size() > 0
                || patientImagings.getCompletedPatientImagingList().size() > 0) {
            if (patientImagings.getPendingPatientImagingList().size() > patientImagings
                    .getCompletedPatientImagingList().size()) {
                refreshListWithPendingImages();
            } else {
                refreshListWithCompletedImages();
            }
        } else {
            refreshListWithPendingImages();
            txtMonthAndYear.setVisibility(View.INVISIBLE);
        }
    }

    /* Rebuild the day dropdown for the given month and year and select the imaging's day */
    private void refreshDaysByMonthAndYear(PatientImaging imaging, Spinner spnrDay, String month, String year) {
        // Sizes the day dropdown to the month's length and then selects the day of the imaging's
        // date, or of today when the date is blank.
        Calendar cal = Calendar.getInstance();
        // The day is set to 28 before the month and year. A lenient Calendar keeping today's day,
        // such as the 31st, would roll February into March and report 31 days.
        cal.set(Calendar.DATE, 28);
        cal.set(Calendar.MONTH, Integer.parseInt(month));
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        // For example, month "1" (February, 0-based) with year "2024" gives 29, so the days run
        // "01" to "29".
        int numberOfDays = cal.getActualMaximum(Calendar.DATE);
        dayArray = new String[numberOfDays];
        for (int i = 0; i < numberOfDays; i++) {
            String value = i + 1 + "";
            if (i + 1 < 10) {
                value = "0" + (i + 1);
            }
            dayArray[i] = value;
        }
        initSpinners(spnrDay, dayArray);
        String recommendedDate = imaging.getonDate();
        if (recommendedDate == null || recommendedDate.trim().length() == 0) {
            recommendedDate = DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a");
        }
        String changedDate = DeviceUtilities.changeDateFormat(recommendedDate, "dd MMM, yyyy hh:mm:ss a",
                "dd,MMM,yyyy,hh,mm,a");
        // The reformatted date "05,Mar,2024,10,30,AM" splits into six fields; the first field,
        // "05", is the day to select.
        String[] separatedValues = separateDateFields(changedDate);
        if (separatedValues.length == 6) {
            setSpinnerSelection(spnrDay, separatedValues[0]);
        }
    }

    /**
     * ArrayAdapter.getPosition returns -1 when the value is not in the spinner's items.
     */
    private void setSpinnerSelection(Spinner spnrItem, String value) {
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spnrItem.getAdapter();
        if (adapter != null) {
            int position = adapter.getPosition(value);
            spnrItem.setSelection(position, true);
        }
    }

    private String[] separateDateFields(String changedDate) {
        // "05,Mar,2024" splits into three parts. A null string, or one without a comma, gives an
        // empty array, so callers check the length.
        return changedDate != null && changedDate.contains(",") ? changedDate.split(",") : new String[0];
    }

    /* Treat a zero id as missing */
    private Long getFieldValue(Long field) {
        // A null or 0 id gives null, while 42 gives 42.
        Long value = null;
        if (field != null && field != 0) {
            value = field;
        }
        return value;
    }

    /**
     * A callback with a single method, run when a task completes.
     */
    private interface TaskCompleteListener {
        void onTaskComplete();
    }

    /**
     * Apart from the binding of the UI components, this adapter holds the implementations of the
     * Listener for the UI components.
     */
    private class PatientMedicationAdapter extends ExpandableListItemAdapter<PatientImaging> {

        private LayoutInflater inflater;
        private final Context mContext;

        /**
         * Starts with an empty item list. The base adapter inflates patient_medication_row and
         * puts the title and content views into the rltRowtitle and rltRowcontent containers.
         */
        private PatientMedicationAdapter(Context context) {
            super(context, R.layout.patient_medication_row, R.id.rltRowtitle, R.id.rltRowcontent, new ArrayList<PatientImaging>());
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getTitleView(final int position, View convertView, ViewGroup parent) {

            // Recycles the row view when one is passed in and inflates a new one otherwise.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.patient_imaging_row_title, null);
            }

            final PatientImaging imaging = getItem(position);
            TextView txtImagingName = (TextView) convertView.findViewById(R.id.txtImagingName);
            TextView txtAddedScheduledDate = (TextView) convertView.findViewById(R.id.txtImageDateTime);
            TextView txtPrescribedBy = (TextView) convertView.findViewById(R.id.txtPrescribedBy);
            ImageView imgLock = (ImageView) convertView.findViewById(R.id.imgLock);

            txtImagingName.setText(imaging.getDescription());

            String recommndedDate;
            // The date and the "by" line appear only for a saved row that is not the row in edit
            // mode. Drafts and the row being edited hide both.
            if (imaging.getPatientRadiologyId() != null && imaging.getPatientRadiologyId() != 0 && positionToBeEdit != position) {
                txtAddedScheduledDate.setVisibility(View.VISIBLE);
                txtPrescribedBy.setVisibility(View.VISIBLE);
                recommndedDate = imaging.getonDate();

                if (recommndedDate != null && !recommndedDate.trim().equals("")) {
                    txtAddedScheduledDate.setVisibility(View.VISIBLE);
                    // "05 Mar, 2024 10:30:00 am" is shown as "05 Mar".
                    String formattedDate = DeviceUtilities.changeDateFormat(recommndedDate,
                            "dd MMM, yyyy hh:mm:ss a", "dd MMM");
                    txtAddedScheduledDate.setText(formattedDate);
                } else {
                    txtAddedScheduledDate.setVisibility(View.GONE);
                }
                /* Manage Prescription by */
                if (imaging.isFromSharing()) {
                    // A shared item shows the prescribed-by prefix plus the sharer's name, and a
                    // lock icon.
                    txtPrescribedBy.setText(mContext.getString(R.string.prescribed_by_) + " " + imaging.getSharedBy());
                    imgLock.setVisibility(View.VISIBLE);
                } else {
                    if (imaging.getRecommededBy() != null && imaging.getRecommededBy().trim().length() > 0) {
                        txtPrescribedBy.setText(getResources().getString(R.string.added_by) + imaging.getRecommededBy());
                    }
                    imgLock.setVisibility(View.GONE);
                }

            } else {
                txtAddedScheduledDate.setVisibility(View.GONE);
                txtPrescribedBy.setVisibility(View.GONE);
            }

            // rows that are not saved yet get a white background
            if (imaging.getPatientRadiologyId() == null || imaging.getPatientRadiologyId() == 0) {
                // Draft rows always get a white background in the title view.
                convertView.setBackgroundColor(getResources().getColor(R.color.White));
            }
            return convertView;
        }

        /**
         * Maps an MLOV id to a spinner position. A null id, or a position of -1, leaves the
         * current selection as it is.
         */
        private void setSpinnerSelectionById(Spinner spinner, MlovAdapter adapter, Long id) {
            if (id != null) {
                int position = adapter.getPositionByMlovId(id);
                if (position != -1) {
                    spinner.setSelection(position, true);
                }
            }
        }

        /**
         * Keeps the reminder's time of day and takes the year, month and day from the recommended
         * date. For example, a reminder at 08:00 on 1 Jan with a recommended date of 05 Mar
         * becomes 08:00 on 05 Mar.
         */
        private void updateReminderTimeByRecommendedDate(ReminderTime reminderTime, String recommendedDate) {

            // Recommended date.
            Calendar calRecommendedDate = DeviceUtilities.getCalendarFromDateString(recommendedDate,
                    "dd MMM, yyyy HH:mm:ss aa");

            // Calendar for reminder.
            Calendar calCurrent = Calendar.getInstance();
            calCurrent.setTimeInMillis(reminderTime.getReminderTime());
            calCurrent.set(Calendar.YEAR, calRecommendedDate.get(Calendar.YEAR));
            calCurrent.set(Calendar.MONTH, calRecommendedDate.get(Calendar.MONTH));
            calCurrent.set(Calendar.DAY_OF_MONTH, calRecommendedDate.get(Calendar.DAY_OF_MONTH));
            reminderTime.setReminderTime(calCurrent.getTimeInMillis());

        }

        private void openReminderSetDialog(final PatientImaging imaging) {

            String recommendedDate = imaging.getonDate();
            // Remembered so that a cancelled dialog can turn off the reminder on this imaging.
            selectedImagingForReminderChange = imaging;

            String action;
            // An id above 0 makes the dialog update an existing imaging; a null, 0 or negative id
            // makes it add.
            if (imaging.getPatientRadiologyId() != null && imaging.getPatientRadiologyId() > 0) {
                action = Constants.ACTION_UPDATE;
            } else {
                action = Constants.ACTION_ADD;
            }

            Long patientImagingId;
            
            // A null id is sent as -1; an id of 0 is passed on as 0.
            if (imaging.getPatientRadiologyId() == null) {
                patientImagingId = -1L;
            } else {
                patientImagingId = imaging.getPatientRadiologyId();
            }
           
            ReminderSettingDialogFragment fragment = ReminderSettingDialogFragment.newInstance(patientId, patientPersonId,
                    patientName, REMINDER_TYPE.IMAGING_REMINDER.toString(), recommendedDate, action, patientImagingId,
                    imaging.isEnableReminder());
            // Request code 118 routes the dialog's result to the reminder branches of
            // onActivityResult.
            fragment.setTargetFragment(ImagingFragment.this, 118);
            // Uses the child fragment manager, so the dialog belongs to this fragment.
            fragment.show(getChildFragmentManager(), "reminderSettings");
        }

        @Override
        public View getContentView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.patient_imaging_row_content, null);
            }

            final View convertViewForClicks = convertView;
            final PatientImaging imaging = getItem(position);
            final XtrDateTimePicker dpRecommendedDate = (XtrDateTimePicker) convertView.findViewById(R.id.dpRecommendedDate);
            final XtrDateTimePicker dpRecommendedTime = (XtrDateTimePicker) convertView.findViewById(R.id.dpRecommendedTime);
            final TextView txtChangeReminders = (TextView) convertView.findViewById(R.id.txtChangeReminders);
            final EditText edtPrescribedInput = (EditText) convertView.findViewById(R.id.edtPrescribedInput);
            final ToggleButton tbReminders = (ToggleButton) convertView.findViewById(R.id.tbReminders);
            // Sizes the toggle to the drawable's intrinsic dimensions so the background is drawn
            // at its natural size.
            LayoutParams params = tbReminders.getLayoutParams();
            params.width = toggleDrawableWidth;
            params.height = toggleDrawableHeight;
            tbReminders.setLayoutParams(params);
            // add case: keep the row expanded in edit mode
            if (imaging.getPatientRadiologyId() == null || imaging.getPatientRadiologyId() == 0)
            {
                // For a draft, turns off row-click handling so taps cannot collapse it, expands it
                // if needed and shows the add layout in place of the read-only content.
                mAdapter.setHandleViewClick(false);
                if (!mAdapter.isExpanded(position))
                    mAdapter.toggle(position);
                convertView.findViewById(R.id.rltAddLayout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.lnrContentLayout).setVisibility(View.INVISIBLE);
            }

            // if the schedule is not available, use the current date
            String recommendedDate = imaging.getonDate();
            // A blank date falls back to the current moment, so the pickers always have a value.
            if (recommendedDate == null || recommendedDate.trim().length() == 0) {
                recommendedDate = DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a");
            }

            TextView txtContentSchduledDate = (TextView) convertView.findViewById(R.id.txtContentSchduledDate);
            TextView txtContentSchduledTime = (TextView) convertView.findViewById(R.id.txtContentSchduledTime);
            dpRecommendedDate.setDate(recommendedDate, "dd MMM, yyyy hh:mm:ss a");
            dpRecommendedTime.setTime(recommendedDate, "dd MMM, yyyy hh:mm:ss a");
            // For a date of "05 Mar, 2024 10:30:00 am" the labels read "05, Mar 2024" and "10:30
            // am".
            txtContentSchduledDate.setText(dpRecommendedDate.getDate("dd, MMM yyyy"));
            txtContentSchduledTime.setText(dpRecommendedTime.getTime("hh:mm a"));
            final String recommendedBy = imaging.getRecommededBy();
            if (recommendedBy != null && recommendedBy.trim().length() > 0) {
                // "Me" is shown as an empty field; on save an empty field is written back as "Me".
                if (recommendedBy.equals("Me")) {
                    edtPrescribedInput.setText("");
                } else {

                    edtPrescribedInput.setText(recommendedBy);
                }
                edtPrescribedInput.setSelection(edtPrescribedInput.getText().length());
            } else {
                edtPrescribedInput.setText("");
                edtPrescribedInput.setSelection(edtPrescribedInput.getText().length());
            }
            // EDIT anim and SAVE button
            final TextView btnEdit = (TextView) convertView.findViewById(R.id.btnEdit);
            // Shared items have no edit button, so their fields can only be read.
            if (imaging.isFromSharing()) {
                btnEdit.setVisibility(View.GONE);
            } else {
                btnEdit.setVisibility(View.VISIBLE);
            }

            // Open the specific imaging screen
            TextView btnRadiologyTest = (TextView) convertView.findViewById(R.id.btnRadiologyTest);
            btnRadiologyTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The description, patient id and radiology id go to the detail screen. Its
                    // Constants.REQUEST_CODE result refreshes the current tab.
                    Intent specificImagingIntent = new Intent(mAppContext, SpecificImagingActivity.class);
                    specificImagingIntent.putExtra("description", imaging.getDescription());
                    specificImagingIntent.putExtra("patientId", patientId);
                    specificImagingIntent.putExtra("patientRadiologyId", imaging.getPatientRadiologyId());
                    startActivityForResult(specificImagingIntent, Constants.REQUEST_CODE);
                }
            });

            btnEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    convertViewForClicks.findViewById(R.id.lnrContentLayout).setVisibility(View.INVISIBLE);
                    convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.VISIBLE);
                    convertViewForClicks.requestLayout();
                    // Setting positionToBeEdit hides that row's date and "by" line in the title.
                    // It also makes save and cancel visible on every saved row bound while it is
                    // set.
                    positionToBeEdit = position;
                    mAdapter.notifyDataSetChanged();
                }
            });

            // SAVE BUTTON ACTIONS
            final ImageButton imgSave = (ImageButton) convertView.findViewById(R.id.imgSave);
            imgSave.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Save is hidden during the upload so a second tap cannot start another one;
                    // the response and error handlers show it again.
                    imgSave.setVisibility(View.GONE);

                    // Rebuilds the stored format from the pickers, for example "05 Mar, 2024" + "
                    // " + "10:30:00 am".
                    String recommendedDate = dpRecommendedDate.getDate("dd MMM, yyyy")
                            + " " + dpRecommendedTime.getTime("hh:mm:ss a");
                    imaging.setonDate(recommendedDate);

                    // An empty "prescribed by" field is saved as "Me".
                    String recommendedBy = "Me";
                    if (edtPrescribedInput.getText().toString().trim().length() > 0) {
                        recommendedBy = edtPrescribedInput.getText().toString().trim();
                    }
                    imaging.setRecommededBy(recommendedBy);
                    // Set the schduled status to pending.
                    PatientImaging.IMAGING_STATUS status = PatientImaging.IMAGING_STATUS.PSCR;

                    // Set the schduled status as per current tab.
                    if (currentlyDisplayedImagings == CurrentView.COMPLETED) {
                        // A save from the completed tab sends COMPL; otherwise the status stays
                        // PSCR.
                        status = PatientImaging.IMAGING_STATUS.COMPL;
                    }

                    // Upload Imaging, showing progress until it is saved.
                    final ProgressBar pbSaving = (ProgressBar) convertViewForClicks.findViewById(R.id.pbSaving);
                    // The row's progress bar stays visible until the response or error handler
                    // hides it.
                    pbSaving.setVisibility(View.VISIBLE);
                    patientImagings.uploadImaging(imaging, status, new XtrAPIResponseListener() {

                        @Override
                        public void onResponse(String response, String methodName) {
                            // Ends edit mode by setting positionToBeEdit to -1, and restores save
                            // and swipe before reading the reply.
                            imgSave.setVisibility(View.VISIBLE);
                            mSwipeList.setSwipeDisabled(false);
                            positionToBeEdit = -1;
                            pbSaving.setVisibility(View.GONE);

                            try {
                                JSONObject replyObject = new JSONObject(response);
                                // The server's new or existing id is read from the reply's
                                // "patientRadiologyId" field.
                                String patientImagingId = replyObject.optString("patientRadiologyId");

                                // A draft is taken out of the adapter, because the refresh below
                                // lists it again from the model. Row-click handling is turned back
                                // on.
                                if (imaging.getPatientRadiologyId() == null || imaging.getPatientRadiologyId() == 0) {
                                    mAdapter.remove(imaging);
                                    mAdapter.setHandleViewClick(true);
                                    if (imaging.isEnableReminder()) {
                                        // A reminder switched on while the item was a draft could
                                        // not be stored before it had an id, so it is written now
                                        // under the new id.
                                        dbHandler.enableDisableReminder("PatientImaging", "patientRadiologyId",
                                                Long.parseLong(patientImagingId), true, imaging.isCanDisplayReminder());
                                    }
                                }
                                // From here the imaging counts as saved everywhere the code tests
                                // for a non-null, non-zero id.
                                imaging.setPatientRadiologyId(Long.parseLong(patientImagingId));
                                imaging.setIsDeleted(replyObject.optBoolean("isDeleted"));

                                // Reminders created in the dialog before this save are pointed at
                                // the saved imaging's id.
                                if (addedReminderIds != null && addedReminderIds.length > 0) {
                                    ArrayList<Reminder> reminderList = dbHandler.getReminderListByIds(addedReminderIds);
                                    for (int index = 0; index < reminderList.size(); index++) {
                                        Reminder reminder = reminderList.get(index);
                                        reminder.setDataAccessId(imaging.getPatientRadiologyId());
                                        REPEAT_INTERVAL interval = reminder.getRepeatInterval();
                                        // Only the A_DAY_BEFORE and ON_SAME_DAY reminders depend
                                        // on the imaging date, so only their times are moved to
                                        // the saved date.
                                        if (interval == REPEAT_INTERVAL.A_DAY_BEFORE
                                                || interval == REPEAT_INTERVAL.ON_SAME_DAY) {
                                            ArrayList<ReminderTime> reminderTimeList = reminder
                                                    .getReminderTime();
                                            for (int i = 0; i < reminderTimeList.size(); i++) {
                                                ReminderTime reminderTime = reminderTimeList.get(i);
                                                updateReminderTimeByRecommendedDate(reminderTime,
                                                        imaging.getonDate());
                                            }
                                        }

                                        // Each reminder is stored and its alarm rescheduled as an
                                        // update.
                                        dbHandler.insertOrUpdateReminder(reminder, Constants.ACTION_UPDATE);
                                        alarmManager.setAlarmForReminder(reminder,
                                                Constants.ACTION_UPDATE);
                                    }
                                    // Cleared so that a later save does not apply these ids again.
                                    addedReminderIds = null;
                                }

                                //add the data after it is available on server.
                                patientImagings.addImaging(imaging);

                                // Serializes the imaging with Gson and wraps it as a one-element
                                // JSON array, which parseJSONForAdd receives as its single string.
                                Gson gson = new Gson();
                                String jsonResponse = gson.toJson(imaging);

                                jsonResponse = "[" + jsonResponse + "]";

                                String[] replyResponse = new String[1];
                                replyResponse[0] = jsonResponse;
                                imaging.parseJSONForAdd(replyResponse);


                                // Rebuilds the current tab from the model, which now includes the
                                // saved item.
                                if (currentlyDisplayedImagings == CurrentView.PENDING) {
                                    refreshListWithPendingImages();
                                } else {
                                    refreshListWithCompletedImages();
                                }
                                // Toggles the row at the position it had when it was bound.
                                mAdapter.toggle(position);
                               
                            } catch (JSONException e) {
                                // A malformed reply only prints a stack trace; save is already
                                // visible and the row is out of edit mode.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError err) {
                            // The date and "recommended by" values set before the upload stay on
                            // the imaging object after an error.
                            imgSave.setVisibility(View.VISIBLE);
                            mSwipeList.setSwipeDisabled(false);
                            pbSaving.setVisibility(View.GONE);
                            Toast.makeText(mAppContext, R.string.an_error_occured_please_try_again_in_a_while, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // Reminders Toggle button callback
            tbReminders.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Open Reminders Screen
                    if (isChecked) {
                        // Turning the toggle on opens the reminder dialog only when this imaging's
                        // reminder is not yet enabled.
                        if (!imaging.isEnableReminder()) {
                            openReminderSetDialog(imaging);
                        }
                    }

                    // Runs only when the new state differs from the state shown, which is enabled
                    // and displayable.
                    if ((imaging.isEnableReminder() && imaging.isCanDisplayReminder()) != isChecked) {
                        if (isChecked) {
                            imaging.setCanDisplayReminder(isChecked);
                        }
                        // Only a saved imaging has a database row to update; a draft keeps the
                        // flags on the object until it is saved.
                        if (imaging.getPatientRadiologyId() != null && imaging.getPatientRadiologyId() != 0) {
                            dbHandler.enableDisableReminder("PatientImaging", "patientRadiologyId",
                                    imaging.getPatientRadiologyId(), isChecked, imaging.isCanDisplayReminder());
                        }

                        if (isChecked) {
                            txtChangeReminders.setVisibility(View.VISIBLE);
                            tbReminders.setVisibility(View.VISIBLE);
                        } else {
                            txtChangeReminders.setVisibility(View.GONE);
                        }
                        imaging.setEnableReminder(isChecked);
                    }
                    // update values if the imaging is already saved
                    if (imaging.getPatientRadiologyId() != null && imaging.getPatientRadiologyId() != 0) {
                        // Writes the flags for a saved imaging whether or not the state differed
                        // above.
                        dbHandler.enableDisableReminder("PatientImaging", "patientRadiologyId",
                                imaging.getPatientRadiologyId(), isChecked, imaging.isCanDisplayReminder());
                    }
                    // The enabled flag always ends up equal to the toggle's state.
                    imaging.setEnableReminder(isChecked);

                }
            });

            // The "change reminders" link is visible only when the reminder is both enabled and
            // displayable.
            if (imaging.isEnableReminder() && imaging.isCanDisplayReminder()) {
                txtChangeReminders.setVisibility(View.VISIBLE);
            } else {
                txtChangeReminders.setVisibility(View.INVISIBLE);
            }

            txtChangeReminders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReminderSetDialog(imaging);
                }
            });

            final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.tbReminders);
            // The listener is attached above, so when this call changes a recycled toggle's state
            // it runs the listener, which writes the flags of the imaging now bound to the row.
            toggleButton.setChecked(imaging.isEnableReminder() && imaging.isCanDisplayReminder() ? true : false);
            ImageButton imgCancel = (ImageButton) convertView.findViewById(R.id.imgCancel);
            imgCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel ends edit mode for every row by setting positionToBeEdit to -1.
                    positionToBeEdit = -1;
                    if (imaging.getPatientRadiologyId() == null || imaging.getPatientRadiologyId() == 0) {
                        // For a draft, toggling collapses the row; the collapse listener then
                        // removes the unsaved item, and row clicks are handled again.
                        mSwipeList.setSwipeDisabled(false);
                        //Toggle it
                        mAdapter.toggle(position);
                        mAdapter.setHandleViewClick(true);
                    } else {
                        convertViewForClicks.findViewById(R.id.lnrContentLayout).setVisibility(View.VISIBLE);
                        convertViewForClicks.findViewById(R.id.rltAddLayout).setVisibility(View.GONE);
                        // For a saved row, the title's "by" line is rewritten at once, before
                        // notifyDataSetChanged rebinds the rows.
                        View titleView = mAdapter.getTitleView(position);
                        TextView txtPrescribedBy = (TextView) titleView.findViewById(R.id.txtPrescribedBy);
                        txtPrescribedBy.setText("By " + imaging.getRecommededBy());
                        txtPrescribedBy.setVisibility(View.VISIBLE);
                        convertViewForClicks.requestLayout();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Save and cancel are hidden only for a saved row while no row is in edit mode; drafts
            // and all rows during an edit show them.
            if (imaging.getPatientRadiologyId() != null && imaging.getPatientRadiologyId() != 0 && positionToBeEdit <= -1) {
                imgSave.setVisibility(View.GONE);
                imgCancel.setVisibility(View.GONE);
            } else {
                imgSave.setVisibility(View.VISIBLE);
                imgCancel.setVisibility(View.VISIBLE);
            }


            return convertView;
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches the clicks that this fragment registered itself for: add, the month label,
        // close search and the header.
        switch (v.getId()) {
            case R.id.imgRightIcon:/* Handle the plus Right button click */

                // Fades the title bar out while the search bar fades in. The title bar is set
                // INVISIBLE only when its fade ends.
                applyAlphaAnimation(rltLabelContainer, 1f, 0f, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        applyAlphaAnimation(rltSearchContainer, 0f, 1f, null);
                        rltSearchContainer.setVisibility(View.VISIBLE);
                        actxtSearchImaging.setText("");
                        DeviceUtilities.openSoftKeyBoard(actxtSearchImaging, mActivity);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The alpha animation does not keep its end value after it finishes, so
                        // the container is hidden explicitly.
                        rltLabelContainer.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case R.id.txtMonthAndYear:
                // Tapping the month label opens the month-and-year picker that scrolls the list.
                showDatePickerDialog();
                break;
            case R.id.imgRightClose:

                // Fades the search bar out while the title bar fades back in. The keyboard closes
                // at the start of the fade.
                applyAlphaAnimation(rltSearchContainer, 1f, 0f, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        applyAlphaAnimation(rltLabelContainer, 0f, 1f, null);
                        rltLabelContainer.setVisibility(View.VISIBLE);
                        DeviceUtilities.closeSoftKeyBoard(actxtSearchImaging, mActivity);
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
            // Tapping the header goes back through the host activity's handleBack.
            case R.id.lnrHeader:
                ((MyFamilyMemberMasterActivity) mActivity).handleBack();
                break;
            default:
                break;
        }
    }

    /**
     * Runs a 300 ms alpha fade on the view. Callers set visibility themselves, because the view's
     * opacity is not kept at the end value after the fade.
     */
    public void applyAlphaAnimation(View view, float from, float to, AnimationListener listener) {
        AlphaAnimation alpha = new AlphaAnimation(from, to);
        alpha.setDuration(300);
        if (listener != null) {
            alpha.setAnimationListener(listener);
        }
        view.startAnimation(alpha);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 119 takes the imaging that the application context holds, clears that slot
            // so it is not used twice, adds the imaging to the model and refreshes the current
            // tab.
            if (requestCode == 119) {
                PatientImaging imaging = ((CoreSystemContext) mAppContext).getTransientPatientImagingFromSearchToDisplay();
                ((CoreSystemContext) mAppContext).setTransientPatientImagingFromSearchToDisplay(null);
                patientImagings.addImaging(imaging);
                if (currentlyDisplayedImagings == CurrentView.PENDING) {
                    refreshListWithPendingImages();
                } else {
                    refreshListWithCompletedImages();
                }
            } else if (requestCode == 118) {
                // Stores the reminder ids from the dialog's result intent until the next save
                // takes them over.
                addedReminderIds = data.getLongArrayExtra("addedReminders");
            } else if (requestCode == Constants.REQUEST_CODE) {
                // Back from the specific imaging screen, where the imaging may have been completed.
                if (currentlyDisplayedImagings == CurrentView.PENDING) {
                    refreshListWithPendingImages();
                } else {
                    refreshListWithCompletedImages();
                }
            }

        } else {
            // A result other than RESULT_OK from the reminder dialog turns the reminder off on
            // the imaging the reminder dialog was last opened for.
            if (requestCode == 118 && selectedImagingForReminderChange != null) {
                selectedImagingForReminderChange.setEnableReminder(false);
                // A database update happens only when the imaging has a non-zero id; a draft
                // changes only the object's flag.
                Long cancelledImagingId = selectedImagingForReminderChange.getPatientRadiologyId();
                if (cancelledImagingId != null && cancelledImagingId != 0) {
                    dbHandler.enableDisableReminder("PatientImaging", "patientRadiologyId", cancelledImagingId, false,
                            selectedImagingForReminderChange.isCanDisplayReminder());
                }
                // Rebinds the rows so the toggle and the "change reminders" link show the reminder
                // as off.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void updateImaging(final ArrayList<PatientImaging> newLoadedImagingList) {
        // The loaded-data notice may come from another thread, so the UI work is posted to the UI
        // thread. Nothing is done until the view exists and the fragment is attached.
        if (pbLoading != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pbLoading.setVisibility(View.GONE);
                    // An empty load only hides the loading spinner and keeps the rows already
                    // shown.
                    if (newLoadedImagingList.size() > 0) {
                        if (currentlyDisplayedImagings == CurrentView.PENDING) {
                            refreshListWithPendingImages();
                        } else {
                            refreshListWithCompletedImages();
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles the clicked row when row clicks are handled (double toggle mode).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // Toggle clicked cell state
        if (mAdapter.isHandleViewClick()) {
            // While a draft is open, handleViewClick is false and row taps are ignored.
            mAdapter.toggle(pos);
        }

    }

}
