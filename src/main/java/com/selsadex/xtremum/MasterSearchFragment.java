/*
 * Runs a search screen in three stages: a rotating menu of search types, then an input bar that
 * slides to the top, then a paged list of results. Typed text, menu taps, recent-search picks and
 * automatic loads from intent extras all lead into getSearchedDataList. That method saves a
 * recent-search record when a location or specialty is set, asks SearchItemPresenter for one page
 * and appends the matches to searchItemList behind searchAdapter. The stage field, isBackPressed,
 * pageNo, SEARCH_MORE_FLAG and LOAD_MORE_FLAG are shared by the text watcher, scroll listener,
 * animations and back handling, and are reset together whenever a new search starts. Tapping a
 * result either opens a detail screen or, depending on the "from" extra, finishes the host
 * activity with the chosen doctor, clinic or lab in the result intent.
 */
package com.selsadex.xtremum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.network.communication.RequestCallback;
import com.selsadex.controller.network.communication.ServerException;
import com.selsadex.model.CareTeam;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.PersonContact;
import com.selsadex.model.RecentSearch;
import com.selsadex.model.SearchMlovAutoCompleteAdapter;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.Doctors;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.xtremum.MasterSearchActivity.SearchType;
import com.selsadex.xtremum.controller.RecentSearchAdapter;
import com.selsadex.xtremum.controller.SearchAdapter;
import com.selsadex.xtremum.controller.SwipeFrameLayout;
import com.selsadex.xtremum.view.HighlightedViewContainer;
import com.selsadex.xtremum.view.SearchTypeView;
import com.selsadex.xtremum.widget.XtrGenericSearchMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MasterSearchFragment extends Fragment implements View.OnClickListener, XtrAPIRequestHandler.XtrAPIResponseListener {

	static boolean asyncflag = true;
	/**
	 * Static, so the city and state ids picked in the autocomplete fields are shared by every
	 * instance of this fragment; 0 means no selection, which is what removeIdForCode writes.
	 */
	private static int cityId = 0;
	private static int stateId = 0;
	private EditText edtInput;
	private TextView txtNoDataFound;
	private ImageButton imgIcon;
	private ImageButton imgCloseSearch;
	private ImageButton imgLoadMore;
	private ProgressBar pbLoading;
	private ImageButton imgCancel;
	private ImageButton imgSettings;
	private XtrGenericSearchMenu list;
	private ScrollView scrBottomRecentSearches;
	private ListView lstSearch;
	private LinearLayout lnrBottomContainer;
	private LayoutInflater mInflater;
	private RelativeLayout rltInputContainer;
	private RelativeLayout rltMain;
	private RelativeLayout rltTopSearchedLabel;
	private LinearLayout lnrSearchFilterAndSample;
	private CustomizableTextView txtHintSearchLabel;
	private TextView txtSearchFilter;
	private TextView txtSearchExample;
	private CustomizableTextView txtSearchedItemLabel;
	private SwipeFrameLayout frmSwipeLayout;
	private FrameLayout frmSearchContainer;
	private Typeface regular;
	private View topDivider;
	/**
	 * Records whether the bottom recent-search panel was last asked to show; onClick reads it so
	 * that a tap on the bottom container opens the panel only while it is closed.
	 */
	private boolean showRecentSearches;
	/**
	 * Filled from the launching intent's extras. When AUTO_LOAD_SEARCH is true the fragment skips
	 * the menu and searches AUTO_SEARCH_TYPE at once, and backPressed then finishes with
	 * RESULT_CANCEL instead of returning to the menu.
	 */
	private String AUTO_SEARCH_TYPE;
	private boolean AUTO_LOAD_SEARCH;
	private Activity mActivity;

	/**
	 * STG_INTIAL shows the type menu, STG_ITEM_SELECTED means a type is chosen and the input bar
	 * is raised, and STG_ITEM_SEARCHED means results are requested or shown; the success callback
	 * only shows or hides the result list in the last stage.
	 */
	private enum SCREEN_STAGES {
		STG_INTIAL, STG_ITEM_SELECTED, STG_ITEM_SEARCHED
	}

	private SCREEN_STAGES stage = SCREEN_STAGES.STG_INTIAL;

	private enum SEARCH_FILTER {
		BY_NAME, BY_SYMPTOME
	}

	/**
	 * Sent to the presenter as searchBy "SYMPTOM" or "NAME", and switched by a tap on
	 * txtSearchFilter.
	 */
	private SEARCH_FILTER filter = SEARCH_FILTER.BY_NAME;

	private List<SearchType> searchTypeList;
	private ArrayList<SearchItem> searchItemList;
	private SearchAdapter searchAdapter;
	/**
	 * Total item count at which the last load-more fired. The scroll listener compares it with the
	 * current count, so reaching the same list end again does not ask for the same page twice. It
	 * is reset to 0 for each new search.
	 */
	private int SEARCH_MORE_FLAG = 0;
	private String setLoc = "Set Location";
	private int screenHeight;
	/**
	 * True while going back to the menu. While it is set, the text watcher ignores edits and the
	 * success callback does not show results. translateAnim clears it when a forward transition
	 * starts.
	 */
	private boolean isBackPressed = false;
	/**
	 * Incremented for each request. Every success callback keeps the value it was issued with, and
	 * results whose value is no longer the latest are dropped.
	 */
	private int searchRequestId = 0;
	/**
	 * Debounce timer for the input field, replaced on every edit.
	 */
	Timer timer = null;
	private boolean careteamFlag = false;
	private Context mAppContext;
	private ArrayList<DoctorSpecialization> specializationList = new ArrayList<DoctorSpecialization>();
	private int checkhidden = 0;
	private UserLocationUtil objUserLocationUtil = new UserLocationUtil();
	private int SECIALITY_SELECTOR_FLAG_INDEX = -1;
	private int dialogStage = 0; // 0 -> Normal, 1 -> Dialog with Edit Text
	private String specializationId = null;
	private String mAddress = "";
	/**
	 * Minimum number of loaded rows before scrolling to the end asks for the next page; a first
	 * page with fewer than 20 rows never triggers load-more.
	 */
	private int LoadMoreCount = 20;
	/**
	 * Page number passed to the presenter, starting at 1; every fresh search resets it to 1.
	 */
	protected int pageNo = 1;
	/**
	 * True while the current request loads a next page; performHighlightAction keeps the existing
	 * results instead of clearing them while it is set.
	 */
	private boolean LOAD_MORE_FLAG = false;
	/**
	 * Coordinates are kept as strings; "0.0" in both means no location, which getSearchedDataList
	 * tests with equalsIgnoreCase.
	 */
	private String longitude = "0.0";
	private String latitude = "0.0";
	private String selectedAddress;
	/**
	 * Value of the "from" extra for which a tapped result opens the detail screen for a result
	 * with request code 125.
	 */
	private String addAppointment = "AddAppointmentActivity";
	private ArrayList<RecentSearch> recentSearchItemList;
	private RecentSearchAdapter recentSearchAdapter;
	private Boolean isVerified;
	private String area;
	private String city;
	private String state;
	private String formattedAddress;
	private String specialization;
	private DatabaseHandler dbHandler;
	private View previous_view, fragmentView;
    public String from="";

	private Class class1;

	/**
	 * The declared order sets the order of the menu entries, since intializeSearchItems walks
	 * values() in order. Each name, through toString, is also the type string kept in SearchType
	 * and in recent-search records.
	 */
	public static enum SEARCH_ITEMS_TYPE {
		BLOODBANK, DOCTOR, HOSPITAL, LABORATORY, PHARMACY, AMBULANCE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		fragmentView = inflater.inflate(R.layout.activity_master_search,
				container, false);

		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();
		mAppContext = this.mActivity.getApplicationContext();

		searchTypeList = new LinkedList<SearchType>();
		searchItemList = new ArrayList<SearchItem>();

		mInflater = this.getActivity().getLayoutInflater();
        // The database must be open before intializeSearchItems runs, because it reads each type's
        // visibility from the account configuration.
        dbHandler = DatabaseHandler.getInstance(this.mAppContext);
		dbHandler.openDatabase();
		specializationList
				.addAll(new DoctorSpecialization().getSpecializationList());

		screenHeight = DeviceUtilities.getScreenSize(mAppContext).getHeight();

		// Fills searchTypeList before setupUI hands that list to the menu adapter.
		intializeSearchItems();

		// Created before setupUI, which applies this typeface to the labels.
		regular = Typeface.createFromAsset(mActivity.getAssets(),
				"fonts/OpenSans-Light.ttf");

		setupUI();
		recentSearch();
		setLocationValues();

		Bundle bundle = mActivity.getIntent().getExtras();

		// Without extras, the "from" value stays empty and adjustUIByAction is not called, so the
		// screen opens on the type menu.
		if (bundle != null) {
			if (bundle.containsKey("AUTO_LOAD_SEARCH")) {
				AUTO_LOAD_SEARCH = bundle.getBoolean("AUTO_LOAD_SEARCH");
			}
			if (bundle.containsKey("AUTO_LOAD_SEARCH")) {
				AUTO_SEARCH_TYPE = bundle.getString("AUTO_SEARCH_TYPE");
			}
			if (bundle.containsKey("from")) {
				this.from = bundle.getString("from");
			}

			// Only the exact value "CareTeam" sets careteamFlag, which lets backPressed finish
			// with a cancel result from the searched stage.
			if (from.equals("CareTeam")) {
				careteamFlag = true;
			}
			adjustUIByAction();
		}
		// The listeners registered in setupUI read searchAdapter only when they fire, which is
		// after this assignment.
		searchAdapter = new SearchAdapter(this.getActivity(), this);
		searchAdapter.setSearchList(searchItemList);
		lstSearch.setAdapter(searchAdapter);
	}

	/**
	 * Restores the saved location from shared preferences. Missing coordinates default to "0.0",
	 * which getSearchedDataList treats as no location, so they are left out of any recent-search
	 * record.
	 */
	private void setLocationValues() {
		SharedPreferenceManager preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(this.mAppContext);
		this.area = preferenceManager.getStringValue("AREA");
		this.city = preferenceManager.getStringValue("CITY");
		this.state = preferenceManager.getStringValue("STATE");
		this.formattedAddress = preferenceManager.getStringValue("ADDRESS");
		this.latitude = preferenceManager.getStringValue("LATITUDE", "0.0");
		this.longitude = preferenceManager.getStringValue("LONGITUDE", "0.0");

	}

	/**
	 * With AUTO_LOAD_SEARCH set, selects AUTO_SEARCH_TYPE and jumps straight to the raised input
	 * bar. The animations wait for the first global layout because translateAnim slides the bar by
	 * rltInputContainer.getTop(), which is only known once layout has run. The listener removes
	 * itself so the work runs once, and it uses the older method name before API 16. The search
	 * starts when translateAnim's forward animation ends.
	 */
	private void adjustUIByAction() {
		if (AUTO_LOAD_SEARCH) {
			final SearchType searchTypeObj = getSearchTypeByName(AUTO_SEARCH_TYPE);
			((MasterSearchActivity) mActivity).setSearchType(searchTypeObj);
			// The fields are set at once so that the first request, issued when the animation
			// ends, asks for page 1.
			pageNo = 1;
			stage = SCREEN_STAGES.STG_ITEM_SELECTED;
			rltInputContainer.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							Log.i("TAG",
									"Anim, global view top = "
											+ rltInputContainer.getTop());

							if (Build.VERSION.SDK_INT >= 16) {
								rltInputContainer.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								rltInputContainer.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}

							((MasterSearchActivity) mActivity)
									.displaySettingsBySearchType(searchTypeObj
											.getType());
							fadeAnim(true);
							translateAnim(false);

						}
					});
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sets the specialty filter for later requests. specId must be null or a decimal integer,
	 * since getSearchedDataList parses it with Integer.parseInt when it saves a recent search.
	 */
	public void setSpecializationDetails(String specId, String specialization) {
		this.specializationId = specId;
		this.specialization = specialization;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getSelectedAddress() {
		return selectedAddress;
	}

	public void setSelectedAddress(String selectedAddress) {
		this.selectedAddress = selectedAddress;
	}

	/**
	 * Passed unchanged to the presenter with each request; it stays null unless this setter is
	 * called.
	 */
	public Boolean getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(Boolean isVerified) {
		this.isVerified = isVerified;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	/**
	 * Binds the views and wires every listener: the debounced text watcher, the menu's highlight
	 * and click handlers, result taps and paging, swipe-down back to the menu, and the buttons
	 * routed to onClick. It needs searchTypeList filled and regular created beforehand, and it
	 * must run before adjustUIByAction uses rltInputContainer.
	 */
	@SuppressLint("NewApi")
	private void setupUI() {
		list = (XtrGenericSearchMenu) fragmentView
				.findViewById(R.id.threeDListView);
		lstSearch = (ListView) fragmentView.findViewById(R.id.lstSearch);
		topDivider = (View) fragmentView.findViewById(R.id.topDivider);
		edtInput = (EditText) fragmentView.findViewById(R.id.edtInput);
		rltInputContainer = (RelativeLayout) fragmentView
				.findViewById(R.id.rltInputContainer);
		rltMain = (RelativeLayout) fragmentView.findViewById(R.id.rltMain);
		rltTopSearchedLabel = (RelativeLayout) fragmentView
				.findViewById(R.id.rltTopSearchedLabel);
		lnrBottomContainer = (LinearLayout) fragmentView
				.findViewById(R.id.lnrBottomContainer);
		lnrSearchFilterAndSample = (LinearLayout) fragmentView
				.findViewById(R.id.lnrSearchFilterAndSample);
		txtHintSearchLabel = (CustomizableTextView) fragmentView
				.findViewById(R.id.txtHintSearchLabel);
		txtSearchFilter = (TextView) fragmentView
				.findViewById(R.id.txtSearchFilter);
		txtSearchExample = (TextView) fragmentView
				.findViewById(R.id.txtSearchExample);
		txtSearchedItemLabel = (CustomizableTextView) fragmentView
				.findViewById(R.id.txtSearchedItemLabel);

		txtHintSearchLabel.setTypeface(regular);
		txtSearchFilter.setTypeface(regular);
		txtSearchedItemLabel.setTypeface(regular);
		txtSearchedItemLabel.setTypeface(regular);

		frmSwipeLayout = (SwipeFrameLayout) fragmentView
				.findViewById(R.id.frmSwipeLayout);
		frmSearchContainer = (FrameLayout) fragmentView
				.findViewById(R.id.frmSearchContainer);
		imgIcon = (ImageButton) fragmentView.findViewById(R.id.imgIcon);
		imgCloseSearch = (ImageButton) fragmentView
				.findViewById(R.id.imgCloseSearch);
		imgCancel = (ImageButton) fragmentView.findViewById(R.id.imgCancel);
		this.imgLoadMore = (ImageButton) fragmentView
				.findViewById(R.id.imgLoadMore);
		this.pbLoading = (ProgressBar) fragmentView
				.findViewById(R.id.pbLoading);
		this.txtNoDataFound = (TextView) fragmentView
				.findViewById(R.id.txtNoDataFound);

		this.imgSettings = (ImageButton) fragmentView
				.findViewById(R.id.imgSettings);

		txtHintSearchLabel.clearFocus();
		edtInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Edits made while going back to the menu are ignored. One such edit is
				// moveIntialScreenStage clearing the input, so clearing does not start a search.
				if (!isBackPressed) {

					// Cancels a search still pending from an earlier edit. If three letters are
					// typed 300 ms apart, only the timer set by the third letter survives.
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}

					// Start the search one second after the last keystroke
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// TimerTask runs on the timer's own thread, so the list and views are
							// changed on the UI thread.
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// A typed query starts again from page 1 with an empty list.
									// The paging flags are cleared so the scroll listener counts
									// the new results from zero.
									searchItemList.clear();
									searchAdapter.notifyDataSetInvalidated();
									pageNo = 1;
									SEARCH_MORE_FLAG = 0;
									LOAD_MORE_FLAG = false;
									stage = SCREEN_STAGES.STG_ITEM_SEARCHED;
									getSearchedDataList();

								}
							});
						}
					}, 1000);

				}

			}

		});

		// The menu reads its entries straight from searchTypeList through this adapter.
		ThreeDListAdapter adapter = new ThreeDListAdapter(mActivity);
		list.setAdapter(adapter);

		// The menu calls these methods when an entry becomes or stops being the highlighted one.
		// The highlighted entry shows its selected icon, and its hint appears in the label above
		// the input.
		list.setHighlightViewContainer(new HighlightedViewContainer() {
			public void performHighlightAction(View theView) {
				if (theView == null) {
					return;
				}

				if (theView.getParent() != null) {
					Log.i("TAG", "POSITION, posForParentView = "
							+ (View) theView.getParent());
					Log.i("TAG", "POSITION, posForView = "
							+ list.getId());
					// The adapter item is taken at posForView - 1, so list position 1 maps to the
					// first search type. A negative position, meaning the view is not found in the
					// list, skips the icon change.
					int posForView = list.getPositionForView(theView);
					Log.i("TAG", "POSITION, posForView = " + posForView);
					Log.i("TAG", "POSITION, theView = " + theView);

					if (posForView >= 0) {

						SearchType searchItem = (SearchType) list.getAdapter()
								.getItem((posForView - 1));
						Log.i("TAG", "DRAW, perfoSearchIte> rmHighlightAction = " + theView);
						txtHintSearchLabel.setText(searchItem.getHint());
						((SearchTypeView) theView).setImage(getResources()
								.getDrawable(searchItem.getSelectedResId()));

					}

				
                    // Changing the highlighted type discards the old results unless a next-page
                    // load is in progress.
                    if (LOAD_MORE_FLAG == false) {
                        searchItemList.clear();
                        searchAdapter.notifyDataSetInvalidated();
                    }
                }
			}

			// Puts the normal icon back on the entry that lost the highlight, using the same
			// position - 1 mapping.
			public void performDehighlightAction(View theView) {

				if (theView == null) {
					return;
				}
				if (theView.getParent() != null) {
					Log.i("TAG", "POSITION, posForParentView = "
							+ (View) theView.getParent());
					Log.i("TAG", "POSITION, posForView = "
							+ list.getId());
					Log.i("TAG", "POSITION, posForParentViewID = "
							+ ((View) theView.getParent()).getId());
				
					int posForView = list.getPositionForView(theView);
					Log.i("TAG", "POSITION, h posForView = " + posForView);
					Log.i("TAG", "POSITION,  h theView = " + theView);
				
					if (posForView >= 0) {

						SearchType searchItem = (SearchType) list.getAdapter()
								.getItem((posForView - 1));
						Log.i("TAG", "DRAW, performDehighlightAction = " + theView);
						((SearchTypeView) theView).setImage(getResources()
								.getDrawable(searchItem.getResourceId()));

					}
				}
			}
		});

		// Sends a result tap by search type and by the "from" extra. Doctor results, unless "from"
		// is VisitHistoryAdapter, either go back to the caller for CareTeam or ShareData or open
		// MasterSearchDetailsActivity. All other taps return a doctor or clinic for
		// VisitHistoryAdapter, return a lab with an email for an automatic lab search, dial an
		// ambulance, or open the details screen.
		lstSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
				
				
				SearchType searchType = ((MasterSearchActivity) getActivity())
						.getSearchType();
				if (searchType.getType().equals(
						SEARCH_ITEMS_TYPE.DOCTOR.toString())
						&& !from.equalsIgnoreCase("VisitHistoryAdapter")) {

					if (MasterSearchFragment.this.from.equals("CareTeam")) {

						// pos indexes searchItemList, the list behind searchAdapter.
						// buildCareTeamObj stores the care-team record in the application context
						// before the result intent is built.
						final Doctors doctor = (Doctors) searchItemList.get(pos);
						buildCareTeamObj(doctor);

						// sending back to careTeam
						Intent intentData = new Intent();

						// doctorId is sent only for Selsadex doctors. The person id is always
						// parsed as a long and throws NumberFormatException if it is not numeric.
						if (doctor.isFromSelsadex()) {
							intentData.putExtra("doctorId", doctor.getId());
						}
						intentData.putExtra("doctorPersonId",
								Long.parseLong(doctor.getPersonID()));
						intentData.putExtra("isFromSelsadex",
								doctor.isFromSelsadex());
						// The result is set before finish so that the calling screen receives it.
						mActivity.setResult(Activity.RESULT_OK, intentData);
						mActivity.finish();
						backPressed();
					}else if (MasterSearchFragment.this.from.equals("ShareData")){

                        // Sharing data needs a reachable doctor, so the doctor is returned only
                        // with a Selsadex id or, after the dialog, with an email.
                        final Doctors doctor = (Doctors) searchItemList.get(pos);

                        Intent intentData = new Intent();

                        // Doctors from Selsadex go back at once. Others first need an email address
                        // entered in a dialog.
                        if (doctor.isFromSelsadex()) {
                            intentData.putExtra("doctorId", doctor.getId());
                            intentData.putExtra("isFromSelsadex",
                                    doctor.isFromSelsadex());
                            mActivity.setResult(Activity.RESULT_OK, intentData);
                            mActivity.finish();
                        }else{
                            showDialog(doctor, searchItemList.get(pos));
                        }

                    } else {

						((CoreSystemContext) mAppContext)
								.setTransientSearchItemSearchDetail(searchItemList
										.get(pos));
						Intent intent = new Intent(mAppContext,
								MasterSearchDetailsActivity.class);
						// For AddAppointmentActivity the position is sent along and comes back in
						// the result. onActivityResult matches request code 125 and uses that
						// position to pick the same doctor again.
						if (from.equalsIgnoreCase(addAppointment)) {

							intent.putExtra("isCallBack", true);
							intent.putExtra("callBackPosition", pos);

							startActivityForResult(intent, 125);
						} else {
							MasterSearchFragment.this.startActivity(intent);
						}

					}

				} else {
					// Selsadex doctors are returned by doctor id and user id, other doctors by
					// person id. Results that are not doctors return a clinic id and name.
					if (from.equalsIgnoreCase("VisitHistoryAdapter")) {

						Bundle bundle = new Bundle();

						if (searchType.getType().equals(
								SEARCH_ITEMS_TYPE.DOCTOR.toString())) {
							Doctors doctor = (Doctors) searchItemList.get(pos);

							if (doctor.isFromSelsadex()) {
								bundle.putLong("doctorId", doctor.getId());
								bundle.putString("docuserId", doctor.getUserID());
							} else {
								bundle.putString("doctorPersonId",doctor.getPersonID());
							}
							bundle.putString("specializationID",doctor.getDoctorSpecializationId());
							bundle.putString("specialization",doctor.getDoctorSpecialization());
							bundle.putString("Name", doctor.getName());
						} else {
							bundle.putLong("clinicId",	searchItemList.get(pos).getId());
							bundle.putString("clinicName",	searchItemList.get(pos).getName());
						}

						Intent intentData = new Intent();
						intentData.putExtras(bundle);
						mActivity.setResult(Activity.RESULT_OK, intentData);
						mActivity.finish();

					} else if (AUTO_SEARCH_TYPE != null	&& AUTO_SEARCH_TYPE.equalsIgnoreCase(
							SEARCH_ITEMS_TYPE.LABORATORY.toString())) {
						Intent i = mActivity.getIntent();
						if (searchType.getType().equalsIgnoreCase(
								SEARCH_ITEMS_TYPE.LABORATORY.toString())) {
							Laboratory laboratory = (Laboratory) searchItemList
									.get(pos);
							if(laboratory.getEmail()!= null && !laboratory.getEmail().isEmpty()) {
								// Cleared before finishing, so a later backPressed call does not
								// treat the screen as an automatic search.
								AUTO_LOAD_SEARCH = false;
								i.putExtra("labName", laboratory.getName());
								i.putExtra("labId", laboratory.getId());
								i.putExtra("labEmail", laboratory.getEmail());
								mActivity.setResult(Constants.RESULT_OK, i);
								mActivity.finish();
							}else{
							Toast.makeText(mAppContext,getString(R.string.contact_infomation_for_this_lab_is_not_exists),
									Toast.LENGTH_SHORT).show();
							}
						}
					}
					else if (searchType.getType().equalsIgnoreCase(SEARCH_ITEMS_TYPE.AMBULANCE.toString())) {
						// The phone is dialled only when the cell phone is present and not blank;
						// otherwise the tap does nothing.
						Ambulance ambulance = (Ambulance) searchItemList.get(pos);
						String cellPhone = ambulance.getCellPhone();
						if(cellPhone != null && cellPhone.trim().length() > 0) {
							DeviceUtilities.sendCall(mActivity, ambulance.getCellPhone());
						}

					} else {

						((CoreSystemContext) mAppContext)
								.setTransientSearchItemSearchDetail(searchItemList
										.get(pos));
						// The remaining types open the details screen the same way as doctors,
						// with the item held in the application context.
						Intent intent = new Intent(mAppContext,
								MasterSearchDetailsActivity.class);
						MasterSearchFragment.this.startActivity(intent);
					}
				}
			}

		});

		this.lstSearch.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// lastItem is one past the last visible row, so it reaches totalItemCount when the
				// list end is on screen. For example, a first page of 20 rows gives 20 >= 20 at
				// the end, and SEARCH_MORE_FLAG 0 differs from 20, so the flag becomes 20 and page
				// 2 is requested. Later scroll events at 20 are ignored until the count grows. If
				// page 2 adds 20 rows, the same happens again at 40.
				int lastItem = firstVisibleItem + visibleItemCount;
				Log.i("Last Item", "" + lastItem);
				Log.i("Total Item", "" + totalItemCount);
				Log.i("Search Flag", "" + SEARCH_MORE_FLAG);
				// Load the next page once the end of a full page is reached
				if (lastItem >= totalItemCount
						&& SEARCH_MORE_FLAG != totalItemCount) {
					if (totalItemCount >= LoadMoreCount) {
						SEARCH_MORE_FLAG = totalItemCount;
						Log.i("Total Item count2", "" + totalItemCount);
						pageNo++;
						stage = SCREEN_STAGES.STG_ITEM_SEARCHED;
						Log.i("Total page and stage", pageNo + " " + stage);
						// Marks the request as a next-page load, so the new page is appended to
						// the current list instead of replacing it.
						LOAD_MORE_FLAG = true;
						getSearchedDataList();
					}
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only a tap on the entry that is already highlighted selects it; a tap on any
				// other entry does nothing here. The type is taken at position - 1, the same
				// mapping the highlight handlers use.
				if (list.getLastHighlightedItemPosition() == position) {

					SearchType searchTypeObj = searchTypeList.get(position - 1);
					((MasterSearchActivity) mActivity)
							.setSearchType(searchTypeObj);

					// mAddress is added to the results label only when it is not empty; otherwise
					// the type's label stands alone.
					if ((mAddress != null) && (mAddress.length() > 0)) {
						txtSearchedItemLabel.setText(searchTypeObj
								.getSearchedLabel() + "in " + mAddress);

					} else {

						txtSearchedItemLabel.setText(searchTypeObj
								.getSearchedLabel());
					}

					// Fading out the menu and raising the input bar ends in translateAnim's first
					// search for the chosen type.
					stage = SCREEN_STAGES.STG_ITEM_SELECTED;
					((MasterSearchActivity) mActivity)
							.displaySettingsBySearchType(searchTypeObj
									.getType());
					fadeAnim(true);
					translateAnim(false);
				}
			}
		});

		frmSwipeLayout
				.setOnSwipeListener(new SwipeFrameLayout.OnSwipeListener() {

					@Override
					public void onSwipeUp() {
						Log.i("TAG", "Swipe Up");
					}

					@Override
					public void onSwipeRight() {
						Log.i("TAG", "Swipe Right");
					}

					@Override
					public void onSwipeLeft() {
						Log.i("TAG", "Swipe Left");
					}

					@Override
					public void onSwipeDown() {
						Log.i("TAG", "Swipe Down");
						// A downward swipe goes back to the menu only from the selected-type
						// stage; swipes in the other directions are only logged.
						if (stage == SCREEN_STAGES.STG_ITEM_SELECTED) {
							moveIntialScreenStage();
						}
					}
				});

		// These views share the fragment's onClick, which tells them apart by view id.
		this.lnrBottomContainer.setOnClickListener(this);
		this.imgIcon.setOnClickListener(this);
		this.imgCloseSearch.setOnClickListener(this);
		this.imgCancel.setOnClickListener(this);
		this.txtSearchFilter.setOnClickListener(this);
		this.imgLoadMore.setOnClickListener(this);
		this.imgSettings.setOnClickListener(this);
		fragmentView.findViewById(R.id.imgRecentSearch).setOnClickListener(this);
		edtInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The cursor is shown once the screen has left the menu stage; translateAnim hides
				// it again when going back.
				if (stage != SCREEN_STAGES.STG_INTIAL) {
					edtInput.setCursorVisible(true);
				}

			}
		});

		// Builds the recent-search panel inside the bottom container.
		addExtraBottomAndTopView();

	}

	/**
	 * Restarts the search from page 1 with the current type, refreshing the hint and closing the
	 * keyboard. The list is hidden here and shown again when results arrive in STG_ITEM_SEARCHED.
	 */
	public void updateUIForNewSearch() {
		setInputHint();
		DeviceUtilities.closeSoftKeyBoard(this.edtInput, this.getActivity());
		lstSearch.setVisibility(View.INVISIBLE);
		lstSearch.setSelection(0);
		searchItemList.clear();
		pageNo = 1;
		SEARCH_MORE_FLAG = 0;
		getSearchedDataList();
	}

	/**
	 * Adds the most specific known place to the type's hint: city first, then state, then
	 * formatted address. A hint H with city C gives "H in C". If no search type is set, the hint
	 * is left unchanged.
	 */
	private void setInputHint() {
		SearchType searchType = ((MasterSearchActivity) mActivity)
				.getSearchType();
		if (searchType != null) {
			String hint = searchType.getHint();
			if (this.city != null)
				hint += " in " + this.city;
			else if (this.state != null)
				hint += " in " + this.state;
			else if (this.formattedAddress != null)
				hint += " in " + this.formattedAddress;

			this.edtInput.setHint(hint);
		}

	}

	/**
	 * Sets up an autocomplete field for cities or states. The adapter queries the server address
	 * resource with the given code, and its key and value names depend on that code. A click or
	 * touch opens the drop-down, a chosen row stores its mlov id, and any key press clears the
	 * stored id, so edited text has no id until a row is picked again.
	 */
	private void initAutoCompletetextViews(
			final AutoCompleteTextView thisTextView, final String code, int id) {

		SearchMlovAutoCompleteAdapter adapter = new SearchMlovAutoCompleteAdapter(
				this.mActivity, android.R.layout.simple_list_item_1);

		adapter.url = getResources().getString(R.string.ipaddress);
		adapter.searchCode = code;

		if (code.equals(Constants.searchCityCode)) {
			adapter.keyName = "cityId";
			adapter.valueName = "cityName";
		} else if (code.equals(Constants.searchStateCode)) {
			adapter.keyName = "stateId";
			adapter.valueName = "stateName";
		}

		thisTextView.setAdapter(adapter);

		thisTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				thisTextView.showDropDown();

			}
		});

		thisTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				thisTextView.showDropDown();
				return false;
			}
		});

		thisTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is read from Constants.currentSearchResultsArray at the same position, so
				// that array must match the rows the adapter shows.
				assignIdForCode(code,
						Constants.currentSearchResultsArray.get(position)
								.getMlov_id());
			}
		});

		thisTextView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				removeIdForCode(code);
				return false;
			}
		});
	}

	/**
	 * Codes other than the city and state codes change nothing here or in removeIdForCode.
	 */
	private void assignIdForCode(String code, int id) {
		if (code.equals(Constants.searchCityCode)) {
			cityId = id;
		} else if (code.equals(Constants.searchStateCode)) {
			stateId = id;
		}
	}

	private void removeIdForCode(String code) {
		if (code.equals(Constants.searchCityCode)) {
			cityId = 0;
		} else if (code.equals(Constants.searchStateCode)) {
			stateId = 0;
		}
	}

	/**
	 * Asks for an email for a doctor who is not from Selsadex while sharing data. The layout's
	 * third button and its divider are hidden, which leaves OK and Cancel.
	 */
	private void showDialog(final Doctors doctor, final SearchItem search) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);
		final AlertDialog dialog = alertDialogBuilder.create();

		View view = mActivity.getLayoutInflater().inflate(R.layout.add_dialog,
				null);
		final TextView txtMessage = (TextView) view
				.findViewById(R.id.txtMessage);
		final EditText edtInput = (EditText) view.findViewById(R.id.edtInput);
		final Button btnAction1 = (Button) view.findViewById(R.id.btnAction1);
		Button btnAction2 = (Button) view.findViewById(R.id.btnAction2);
		Button btnAction3 = (Button) view.findViewById(R.id.btnAction3);
		View verticalDivider2 = (View) view
				.findViewById(R.id.verticalDivider2);

		btnAction3.setVisibility(View.GONE);
		verticalDivider2.setVisibility(View.GONE);

		txtMessage
				.setText(getString(R.string.doctor_has_not_registered_any_email_address_with_us_please_enter_an_email_address_for_the_doctor));
		edtInput.setVisibility(View.VISIBLE);
		// Stage 1 makes the OK button require a valid email address.
		this.dialogStage = 1;

		btnAction1.setText(mAppContext.getString(R.string.ok));
		btnAction1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				String enteredEmailValue = edtInput.getText().toString().trim();
				// dialogStage is set to 1 before the dialog can be used, so this check always
				// passes. OK then tests the entered text with isEmailValid and keeps the dialog
				// open with a toast when the text fails.
				if(doctor.getPersonContacts() != null || dialogStage != 0 ) {
					if (dialogStage == 1 && !DeviceUtilities.isEmailValid(enteredEmailValue)) {
						Toast.makeText(
								mAppContext,
								mAppContext.getString(R.string.please_enter_valid_email_),
								Toast.LENGTH_LONG).show();
					} else {
						dialog.dismiss();

						Intent intentData = new Intent();
						// The person id is parsed with Long.parseLong, so it must be a decimal
						// integer or a NumberFormatException is thrown after the dialog has
						// closed.
						intentData.putExtra("personId",
								Long.parseLong(doctor.getPersonID()));
						intentData.putExtra("isFromSelsadex",
								doctor.isFromSelsadex());

						// The first person contact whose use code equals "PRN" gives a default
						// email, but with dialogStage 1 the typed text replaces it.
						String email = "";
						if (doctor.getPersonContacts() != null) {
							for (int i = 0; i < doctor.getPersonContacts().size(); i++) {
								if (doctor.getPersonContacts().get(i).getTelecomUseCodeMlovCode().equals("PRN")) {
									email = doctor.getPersonContacts().get(i).getContact();
									break;
								}
							}
						}

						if (dialogStage == 1) {
							email = edtInput.getText().toString();
						}

						intentData.putExtra("email", email);
						mActivity.setResult(Activity.RESULT_OK, intentData);
						mActivity.finish();
					}
				}



			}
		});

		btnAction2.setText(mAppContext.getString(R.string.cancel));
		btnAction2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				// Cancel closes the dialog without setting a result, so the search screen stays
				// open.
				dialog.dismiss();
			}
		});

		dialog.setView(view);
		dialog.show();

	}

	/**
	 * Shows the progress bar and asks the presenter for page pageNo of the current type, using the
	 * input text as the query. Results are appended to searchItemList, so a caller starting a new
	 * search must clear the list and reset pageNo first, while the load-more path keeps both.
	 */
	private void getSearchedDataList() {
		this.pbLoading.setVisibility(View.VISIBLE);
		this.txtNoDataFound.setVisibility(View.INVISIBLE);

		SearchType searchType = ((MasterSearchActivity) mActivity)
				.getSearchType();
		// A recent-search record is saved only when a specialty or a location is set; a text
		// search with neither leaves the history unchanged. For example, specializationId "12"
		// with coordinates "0.0" and "0.0" stores only the specialty and the type.
		if (specializationId != null || !longitude.equalsIgnoreCase("0.0")
				|| !latitude.equalsIgnoreCase("0.0")) {
			RecentSearch recentSearch = new RecentSearch();
			if (specializationId != null) {
				recentSearch.setSpecialityId(Integer
						.parseInt(specializationId));
				recentSearch.setSpecialityName(specialization);
			}

			if (!longitude.equalsIgnoreCase("0.0")
					|| !latitude.equalsIgnoreCase("0.0")) {
				recentSearch.setArea(area);
				recentSearch.setCity(city);
				recentSearch.setState(state);
				recentSearch.setLogintude(longitude);
				recentSearch.setLatitude(latitude);
				Log.i("LOgitudet and Latitude", longitude + " :" + latitude);
			}

			recentSearch.setSearchType(searchType.getType());
			new RecentSearch().insertRecentSearchData(recentSearch);
		}

		// Only the latest request's results are used.
		final int requestId = ++searchRequestId;
		boolean isFromSelsadex=false;
		if (from.equals("AddAppointmentActivity")){
			isFromSelsadex=true;
		}

        // The fixed 1 and the current pageNo go to the presenter together with the location,
        // specialization and type. Only AddAppointmentActivity callers request isFromSelsadex
        // results.
        SearchItemPresenter.fetchSearchItemList(mAppContext, this.edtInput.getText().toString(),
				filter == SEARCH_FILTER.BY_SYMPTOME ? "SYMPTOM" : "NAME", longitude, latitude, 1, specializationId,
				searchType.getType(), pageNo,isFromSelsadex, city, state, isVerified,new RequestCallback() {
							@Override
							public void onServerError(ServerException exception) {
								// Server errors hide the spinner and show the no-data label, with
								// no request-id check.
								pbLoading.setVisibility(View.GONE);
								txtNoDataFound.setVisibility(View.VISIBLE);
							}

							@Override
							public void handleNetworkState(DeviceUtilities.NETWORK_STATE state) {
								Log.i("TAG", "NETWORK, state = "
										+ state.toString());
								// Only the no-network state changes the screen: the spinner hides,
								// and a toast shows instead of the no-data label.
								if (state == DeviceUtilities.NETWORK_STATE.NO_NETWORK) {
									pbLoading.setVisibility(View.GONE);
									txtNoDataFound
											.setVisibility(View.INVISIBLE);
									Toast.makeText(
											mAppContext,
											getString(R.string.no_network_available),
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onPostSuccess(ArrayList<SearchItem> theSearchedItemList) {

								// A response to an older request, such as one for text typed
								// before the latest edit, is dropped without touching the list.
								if (requestId != searchRequestId) {
									return;
								}

								pbLoading.setVisibility(View.GONE);

								// New items are appended, so each later page adds to the rows
								// already shown.
								searchItemList.addAll(theSearchedItemList);

								Log.i("TAG", "Size of Search List"
										+ searchItemList.size());

								// Results are shown only while the screen is in the searched stage
								// and not going back. An empty combined list in that stage shows
								// the no-data label. In other stages the items are still kept in
								// searchItemList.
								if ((searchItemList.size() > 0)
										&& (stage == SCREEN_STAGES.STG_ITEM_SEARCHED)
										&& !isBackPressed) {
									Log.i("In Post ", "Success"
											+ searchType.getType());
									txtNoDataFound.setVisibility(View.GONE);
									lstSearch.setVisibility(View.VISIBLE);
									searchAdapter
											.setSearchList(searchItemList);
									searchAdapter.notifyDataSetChanged();
								} else if (stage == SCREEN_STAGES.STG_ITEM_SEARCHED) {
									txtNoDataFound.setVisibility(View.VISIBLE);
									lstSearch.setVisibility(View.GONE);
								}
							}



					// A single-item success only logs the type and leaves the list as it is.
					@Override
					public void onPostSuccess(SearchItem searchItemList) {
						Log.i("In Post2 ", "Success"
								+ searchType.getType());
					}

                    @Override
                    public void onPostSuccessWithDuplicateEntry() {

                    }


                });


	}

	/**
	 * The recent-search panel is a third of the screen height; for example, a 1920 px screen gives
	 * 640 px.
	 */
	private void addExtraBottomAndTopView() {
		scrBottomRecentSearches = (ScrollView) mInflater.inflate(
				R.layout.activity_master_search_bottom_content, null);

		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.height = screenHeight / 3;
		scrBottomRecentSearches.setLayoutParams(bottomLayoutParams);

		lnrBottomContainer.addView(scrBottomRecentSearches);
	}

	/**
	 * Plays a 500 ms fade and slide on the bottom panel. The translation is measured against the
	 * panel's own height: showing slides it up from one height below while fading in, and hiding
	 * does the reverse. The final visibility is set when the animation ends.
	 */
	public void showRecentSearches(boolean show) {
		showRecentSearches = show;
		float fromA, toA;
		float y1, y2;
		if (show) {
			fromA = 0.0f;
			toA = 1.0f;
			y1 = 1.0f;
			y2 = 0.0f;
		} else {
			fromA = 1.0f;
			toA = 0.0f;
			y1 = 0.0f;
			y2 = 1.0f;
		}

		AnimationSet animationSet = new AnimationSet(true);

		Animation animation = new AlphaAnimation(fromA, toA);
		animation.setDuration(500);
		animationSet.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, y1,
				Animation.RELATIVE_TO_SELF, y2);
		animation.setDuration(500);
		animationSet.addAnimation(animation);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (show) {
					scrBottomRecentSearches.setVisibility(View.VISIBLE);
				} else {
					scrBottomRecentSearches.setVisibility(View.GONE);
				}
			}
		});

		// When showing, the panel is made visible first so the animation can be seen. When hiding,
		// the animation runs on the enclosing container, and the panel becomes GONE only at the
		// end.
		if (show) {
			scrBottomRecentSearches.setVisibility(View.VISIBLE);

			this.scrBottomRecentSearches.startAnimation(animationSet);
		} else {
			this.lnrBottomContainer.startAnimation(animationSet);
		}
	}

	/**
	 * Slides the input container over 300 ms. Going forward, translationY becomes minus its top,
	 * which moves it to the top edge of its parent; a top of 240 px gives -240. Going back returns
	 * it to 0. The forward start clears isBackPressed, reattaches the adapter and empties the
	 * results. The forward end enters STG_ITEM_SEARCHED with paging reset and issues the first
	 * search. The reverse path only restores the menu look and hides the cursor.
	 */
	private void translateAnim(final boolean reverse) {
		Log.i("TAG", "Anim, top = " + edtInput.getPaddingTop());
		Log.i("TAG", "Anim, view top = " + rltInputContainer.getTop());
		int translateDistance = -1 * rltInputContainer.getTop();

		final SearchType searchType = ((MasterSearchActivity) mActivity)
				.getSearchType();
		if (reverse) {
			translateDistance = 0;
		}

		ObjectAnimator anim = ObjectAnimator.ofFloat(rltInputContainer,
				"translationY", translateDistance);
		anim.addListener(new Animator.AnimatorListener() {
			@SuppressLint("NewApi")
			@Override
			public void onAnimationStart(Animator arg0) {

				if (reverse) {
					edtInput.setHint("");
					edtInput.setBackgroundResource(R.drawable.edit_text_bg);

					txtHintSearchLabel.setVisibility(View.VISIBLE);
					lnrSearchFilterAndSample.setVisibility(View.GONE);
				} else {
					// List reset
					isBackPressed = false;
					lstSearch.setAdapter(searchAdapter);

					txtHintSearchLabel.setVisibility(View.GONE);

					String topLabel = searchType.getHint();

					edtInput.setHint(topLabel);
					edtInput.setBackgroundColor(getResources().getColor(
							R.color.pc_white));

					searchItemList.clear();
					searchAdapter.notifyDataSetInvalidated();
				}
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (reverse) {
					edtInput.setHint("");
					txtNoDataFound.setVisibility(View.INVISIBLE);
					edtInput.setCursorVisible(false);

				} else {
					String topLabel = searchType.getHint();
					edtInput.setHint(topLabel);
					edtInput.clearFocus();
					lnrSearchFilterAndSample.setVisibility(View.GONE);
					stage = SCREEN_STAGES.STG_ITEM_SEARCHED;
					pageNo = 1;
					SEARCH_MORE_FLAG = 0;
					LOAD_MORE_FLAG = false;

					setInputHint();
					getSearchedDataList();

				}

				// Focus is cleared in both directions so that the raised or lowered input does not
				// keep the keyboard target.
				edtInput.clearFocus();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		anim.setDuration(300).start();
	}

	/**
	 * Animates the type menu's alpha over 500 ms, to 0 when fadeOut is true and to 1 otherwise.
	 * Fading out shows the search icon, settings button and divider at the start. Fading in hides
	 * them and makes the menu visible first so its fade can be seen. The visibility set at the end
	 * matches the final alpha.
	 */
	private void fadeAnim(final boolean fadeOut) {

		float alpha = fadeOut ? 0.0f : 1.0f;

		ObjectAnimator anim = ObjectAnimator.ofFloat(list, "alpha", alpha);
		final SearchType searchType = ((MasterSearchActivity) mActivity)
				.getSearchType();
		anim.addListener(new Animator.AnimatorListener() {
			@SuppressLint("NewApi")
			@Override
			public void onAnimationStart(Animator arg0) {

				if (!fadeOut) {
					imgIcon.setVisibility(View.GONE);
					imgSettings.setVisibility(View.GONE);
					topDivider.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);

				} else {
					imgIcon.setVisibility(View.VISIBLE);
					searchType.getType();

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					imgSettings.setVisibility(View.VISIBLE);

					topDivider.setVisibility(View.VISIBLE);
					params.gravity = Gravity.CENTER;
					list.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (fadeOut) {
					list.setVisibility(View.INVISIBLE);
				} else {
					list.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		anim.setDuration(500).start();
	}

	/**
	 * Keeps, in enum order, only the types whose account configuration value equals "YES". Any
	 * other value, including "YES" in a different case, leaves that type out of the menu.
	 */
	private void intializeSearchItems() {
		for (int i = 0; i < SEARCH_ITEMS_TYPE.values().length; i++) {
			SearchType searchTypeObj = getSearchItemByType(SEARCH_ITEMS_TYPE.values()[i]);
			if (searchTypeObj.getShow().equals("YES")) {
				searchTypeList.add(searchTypeObj);
			} else {
				Log.i("Search Type", searchTypeObj.getType()
						+ searchTypeObj.getShow());
			}
		}
	}

	/**
	 * Sets isBackPressed before clearing the input, so the text watcher does not schedule a search
	 * for the empty text. It then reverses both animations to bring the menu back.
	 */
	private void moveIntialScreenStage() {
		isBackPressed = true;
		edtInput.setText("");
		stage = SCREEN_STAGES.STG_INTIAL;
		translateAnim(true);
		fadeAnim(false);
	}

	/**
	 * Builds the menu entry for one type: its hint, normal and selected icons, results label, and
	 * the configuration code that decides whether it is shown. Only LABORATORY starts out
	 * selected. The type string is the enum name, which getSearchTypeByName and recent searches
	 * match against.
	 */
	private SearchType getSearchItemByType(SEARCH_ITEMS_TYPE intoObject) {

		SearchType mSearchTypeObj = new SearchType();
		String displayCode = "";

		switch (intoObject) {

		case DOCTOR:
			mSearchTypeObj.setHint(getActivity().getResources().getString(
					R.string.search_doctors));
			mSearchTypeObj.setSelected(false);
			mSearchTypeObj.setResourceId(R.drawable.ic_doctor);
			mSearchTypeObj.setSelectedResId(R.drawable.ic_doctor_selected);
			mSearchTypeObj.setSearchedLabel("Doctors");
			displayCode = "SHOW_DOCTOR_SEARCH";
			break;
		case HOSPITAL:
			mSearchTypeObj.setHint(getActivity().getResources().getString(
					R.string.search_hospitals));
			mSearchTypeObj.setSelected(false);
			mSearchTypeObj.setResourceId(R.drawable.ic_hospital);
			mSearchTypeObj.setSelectedResId(R.drawable.ic_hospital_selected);
			mSearchTypeObj.setSearchedLabel("Hospitals");
			displayCode = "SHOW_HOSPITAL_SEARCH";
			break;

		case LABORATORY:
			mSearchTypeObj.setHint(getActivity().getResources().getString(
					R.string.search_labs));
			mSearchTypeObj.setSelected(true);
			mSearchTypeObj.setResourceId(R.drawable.ic_labs);
			mSearchTypeObj.setSelectedResId(R.drawable.ic_labs_selected);
			mSearchTypeObj.setSearchedLabel(getActivity().getResources()
					.getString(R.string.labs));
			displayCode = "SHOW_LAB_SEARCH";
			break;
		case PHARMACY:
			mSearchTypeObj.setHint(getActivity().getResources().getString(
					R.string.search_pharmacies));
			mSearchTypeObj.setSelected(false);
			mSearchTypeObj.setResourceId(R.drawable.ic_pharmacy);
			mSearchTypeObj.setSelectedResId(R.drawable.ic_pharmacy_selected);
			mSearchTypeObj.setSearchedLabel(getActivity().getResources()
					.getString(R.string.pharmacies));
			displayCode = "SHOW_PHARMACY_SEARCH";
			break;
		case BLOODBANK:
			mSearchTypeObj.setHint(getActivity().getResources().getString(
					R.string.search_blood_bank));
			mSearchTypeObj.setSelected(false);
			mSearchTypeObj.setResourceId(R.drawable.ic_blood_bank);
			mSearchTypeObj.setSelectedResId(R.drawable.ic_blood_bank_selected);
			mSearchTypeObj.setSearchedLabel("Blood banks");
			displayCode = "SHOW_BLOOD_BANK_SEARCH";
			break;

        case AMBULANCE:
            mSearchTypeObj.setHint(getActivity().getString(
                    R.string.search_ambulance));
            mSearchTypeObj.setSelected(false);
            mSearchTypeObj.setResourceId(R.drawable.ic_ambulance);
            mSearchTypeObj.setSelectedResId(R.drawable.ic_ambulance_selected);
            mSearchTypeObj.setSearchedLabel("Ambulance");
            displayCode = "SHOW_AMBULANCE_SEARCH";
            break;
		}
		// Looked up for each type under Constants.ACCOUNT_CODE; intializeSearchItems compares the
		// returned string with "YES".
		String show = dbHandler.getValueFromAccountConfigurationByCode(
				displayCode, Constants.ACCOUNT_CODE);
		mSearchTypeObj.setShow(show);
		mSearchTypeObj.setType(intoObject.toString());

		return mSearchTypeObj;
	}

	/**
	 * Loads the stored recent searches into a new list and adapter; a null result leaves the list
	 * empty. backPressed calls it so the dialog includes searches saved since the last load.
	 */
	public void recentSearch() {

		recentSearchItemList = new ArrayList<RecentSearch>();
		ArrayList<RecentSearch> recentSearchArray = new RecentSearch()
				.getRecentSearch();
		Log.i("Recent Search", "" + recentSearchArray);
		if (recentSearchArray != null) {
			recentSearchItemList.addAll(recentSearchArray);
		}

		this.recentSearchAdapter = new RecentSearchAdapter(mActivity,
				recentSearchItemList);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View clickedView) {
		int id = clickedView.getId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.imgSettings) {
			// The keyboard is closed before the activity's toggle so that it does not stay over
			// the toggled view.
			if (DeviceUtilities.isSoftKeyboardShowing(getActivity())) {
				DeviceUtilities.closeSoftKeyBoard(this.edtInput, this.getActivity());
			}
			((MasterSearchActivity) getActivity()).toggle();
		} else if (id == R.id.lnrBottomContainer) {
			if (!showRecentSearches) {
				imgCancel.setVisibility(View.VISIBLE);
				showRecentSearches(true);
			}
		} else if (id == R.id.imgIcon) {
			// The search icon starts a search only once a type is selected and before results have
			// been requested.
			if (stage == SCREEN_STAGES.STG_ITEM_SELECTED) {
				stage = SCREEN_STAGES.STG_ITEM_SEARCHED;
				LOAD_MORE_FLAG = false;
				getSearchedDataList();
			}
		} else if (id == R.id.imgCloseSearch) {
			// Goes back to the selected-type stage: the input is shown, the searched label is
			// hidden, results and spinner are cleared and the page is reset to 1. For doctors, the
			// filter row is hidden but keeps its space.
			stage = SCREEN_STAGES.STG_ITEM_SELECTED;
			rltInputContainer.setVisibility(View.VISIBLE);
			rltTopSearchedLabel.setVisibility(View.GONE);
			SearchType searchType = ((MasterSearchActivity) mActivity)
					.getSearchType();

			if (SEARCH_ITEMS_TYPE.valueOf(searchType.getType()) == SEARCH_ITEMS_TYPE.DOCTOR) {
				lnrSearchFilterAndSample.setVisibility(View.INVISIBLE);
			}

			imgLoadMore.setVisibility(View.GONE);
			lstSearch.setVisibility(View.GONE);
			pbLoading.setVisibility(View.GONE);
			txtNoDataFound.setVisibility(View.INVISIBLE);
			searchItemList.clear();
			searchAdapter.notifyDataSetInvalidated();
			pageNo = 1;
		} else if (id == R.id.imgCancel) {
			showRecentSearches(false);
			imgCancel.setVisibility(View.GONE);
		} else if (id == R.id.txtSearchFilter) {
			// Toggles between name and symptom search: the hint, example and toggle text shown,
			// and the searchBy of the next request.
			if (filter == SEARCH_FILTER.BY_NAME) {
				filter = SEARCH_FILTER.BY_SYMPTOME;
				txtSearchExample.setVisibility(View.VISIBLE);
				edtInput.setHint(getActivity().getResources().getString(
						R.string.by_symptoms));
				txtSearchFilter.setText(getActivity().getResources().getString(
						R.string.or_by_doctor_s_name));
			} else if (filter == SEARCH_FILTER.BY_SYMPTOME) {
				filter = SEARCH_FILTER.BY_NAME;
				txtSearchExample.setVisibility(View.INVISIBLE);
				edtInput.setHint(getString(R.string.by_name));
				txtSearchFilter.setText(getActivity().getResources().getString(
						R.string.or_by_symptoms));
			}
		} else if(id == R.id.imgLoadMore) {
            // Handled by backPressed.
            this.backPressed();
        }else if (id ==R.id.imgRecentSearch){
			// The hint label loses focus before the recent-search dialog opens over the screen.
			this.fragmentView.findViewById(R.id.txtHintSearchLabel).clearFocus();
			this.showRecentSearch();
		}
	}

	/**
	 * Decides how far back to go. An automatic search finishes the activity with RESULT_CANCEL. In
	 * the searched stage it goes back to the menu after reloading recent searches, and when opened
	 * for CareTeam it also finishes with RESULT_CANCEL. In any other stage it finishes the
	 * activity. Each finish slides the screen out with the bottom_out animation.
	 */
	public void backPressed() {
		if (lstSearch.getVisibility() == View.VISIBLE) {
			lstSearch.setVisibility(View.GONE);
		}

		if (AUTO_LOAD_SEARCH) {
			AUTO_LOAD_SEARCH = false;
			mActivity.setResult(Constants.RESULT_CANCEL);
			mActivity.finish();
			mActivity.overridePendingTransition(R.anim.empty_anim,
					R.anim.bottom_out);
		} else {
			if (stage == SCREEN_STAGES.STG_ITEM_SEARCHED) {
				isBackPressed = true;
				
				if (careteamFlag) {
					careteamFlag = false;
					mActivity.setResult(Constants.RESULT_CANCEL);
					mActivity.finish();

					mActivity.overridePendingTransition(R.anim.empty_anim,
							R.anim.bottom_out);
				}
				recentSearchItemList.clear();
				recentSearch();
				moveIntialScreenStage();
			} else {
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.empty_anim,
						R.anim.bottom_out);
			}
		}
	}

	/**
	 * Matches the type string without regard to case. When no entry matches, the loop ends on the
	 * last menu entry and returns it; with an empty menu it returns null.
	 */
	public MasterSearchActivity.SearchType getSearchTypeByName(
			String searchItem) {
		SearchType searchType = null;
		for (int index = 0; index < searchTypeList.size(); index++) {
			searchType = searchTypeList.get(index);
			if (searchType.getType().equalsIgnoreCase(searchItem)) {
				break;
			}
		}
		return searchType;
	}

	/**
	 * Opens a dialog at the bottom of the screen, full width and 500 px tall, that lists recent
	 * searches. Picking one restores its location and specialty, selects its type and replays the
	 * forward transition, whose end issues the search.
	 */
	public void showRecentSearch() {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.recent_search_layout);
		dialog.getWindow().setBackgroundDrawableResource(R.color.White);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = 500;

		window.setAttributes(wlp);
		dialog.show();

		final ListView recentList = (ListView) dialog
				.findViewById(R.id.recent_list);
		Button close = (Button) dialog.findViewById(R.id.btn_close);
		recentList.setAdapter(recentSearchAdapter);

		recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				String tem_latitude = recentSearchItemList.get(pos)
						.getLatitude();
				String temp_longitude = recentSearchItemList.get(pos)
						.getLogintude();

				// The location fields are replaced when either coordinate is non-null; otherwise
				// the current location is kept.
				if (tem_latitude != null || temp_longitude != null) {
					latitude = tem_latitude;
					longitude = temp_longitude;
					area = recentSearchItemList.get(pos).getArea();
					city = recentSearchItemList.get(pos).getCity();
					state = recentSearchItemList.get(pos).getState();
				}

				// A specialty id of 0 means the record has no specialty, so the filter is cleared.
				if (recentSearchItemList.get(pos).getSpecialityId() != 0) {
					specializationId = String.valueOf(recentSearchItemList.get(
							pos).getSpecialityId());
					specialization = recentSearchItemList.get(pos)
							.getSpecialityName();
					Log.i("Specialization", specialization);
				} else {
					specializationId = null;
				}

				String type = recentSearchItemList.get(pos).getSearchType();
				SearchType searchTypeObj = getSearchTypeByName(type);
				((MasterSearchActivity) mActivity)
						.setSearchType(searchTypeObj);

				// Page and stage are set before the animations, which reset paging again and send
				// the request when they end.
				pageNo = 1;
				stage = SCREEN_STAGES.STG_ITEM_SEARCHED;

				dialog.dismiss();
				fadeAnim(true);
				translateAnim(false);
			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();

			}
		});
	}

	@Override
	public void onResponse(String response, String methodName) {

	}

	@Override
	public void onError(VolleyError err) {

	}

	/**
	 * Supplies searchTypeList to the menu, one SearchTypeView per type showing its normal icon.
	 * getItemId returns 0 for every item.
	 */
	public class ThreeDListAdapter extends BaseAdapter {
		public final String TAG = ThreeDListAdapter.class.getName();
		private Context context;

		public ThreeDListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return searchTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SearchTypeView view;
			// Recycled views are reused, and each one is given the icon and id for its new
			// position.
			if (convertView != null) {
				view = (SearchTypeView) convertView;
			} else {
				view = new SearchTypeView(context);
			}

			Log.i(TAG,
					"VIEW, getView get called for position = "
							+ position);
			SearchType dataVO = (SearchType) getItem(position);
			view.setImage(context.getResources()
					.getDrawable(dataVO.getResourceId()));
			// The view id equals its adapter position.
			view.setId(position);
			view.validateState();
			return view;
		}
	}

	// Care Team Part
	public void buildCareTeamObj(Doctors doctor) {
		// Copies the chosen doctor into a CareTeam record kept in the application context. The
		// whole name goes into the first name, with an empty last name. The person id and
		// specialization id, and for Selsadex doctors the user id, are parsed with Long.parseLong,
		// so each must be a decimal integer or a NumberFormatException is thrown.
		CareTeam careTeamDoctor = new CareTeam();

		String doctorName = doctor.getName();

		careTeamDoctor.setFname(doctorName);
		careTeamDoctor.setLname("");

		if (doctor.isFromSelsadex()) {
			careTeamDoctor.setDoctorId(doctor.getId());
			careTeamDoctor.setDoctorUserId(Long.parseLong(doctor.getUserID()));
		}
		careTeamDoctor.setDoctorPersonId(Long.parseLong(doctor.getPersonID()));

		careTeamDoctor.setDoctorSpecializationId(Long.parseLong(doctor
                .getDoctorSpecializationId()));
		careTeamDoctor.setSpecialization(doctor.getDoctorSpecialization());
		careTeamDoctor.setFromSelsadex(doctor.isFromSelsadex());
		careTeamDoctor.setHasPhoto(doctor.isHasPhoto());
		careTeamDoctor.setEmail(doctor.getEmail());
		careTeamDoctor.setCellPhone(doctor.getCellPhone());

		((CoreSystemContext) mAppContext)
				.setTransientCareTeamDoctorForCareTeam(careTeamDoctor);
	}

	/**
	 * Handles the details screen opened with request code 125 for AddAppointmentActivity. The
	 * position returned as callBackPosition selects the same doctor in searchItemList, and a
	 * missing key reads as 0. The care-team record is rebuilt and the returned intent is passed on
	 * as this activity's result before it finishes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 125 && data != null) {
			Bundle b = data.getExtras();
			if (b  != null) {
				int position = b.getInt("callBackPosition");
				buildCareTeamObj((Doctors) searchItemList.get(position));
				this.mActivity.setResult(Activity.RESULT_OK, data);
				this.mActivity.finish();
			}
		}
	}
}
