/*
 * Lets the user choose one patient's health records to share, across six swipeable categories:
 * problems, medications, allergies, lab tests, vitals and documents. onCreate reads the patient's
 * ids and name from the launching intent, builds the pager and icon tab strip, then loads the six
 * record lists from the application context, which getters expose. Selections arrive through
 * addSelectedDataItem and removeSelectedDataItem and are stored twice: in public static lists that
 * keep insertion order, and in private maps keyed by record id that block duplicates and answer
 * isItemSelected. fillTabIcon records which categories are fully selected and keeps the share-all
 * icon in step. The share-all button flips selectAll and notifies registered
 * PagerRefreshListeners, and the Share button opens ShareDataPreview with the ids and time span.
 */
package com.selsadex.xtremum.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientDocumentList;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.ShareData;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.XtrSlidingTabStrip;
import com.selsadex.xtremum.DataShareFragment;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareHealthProfile extends BaseActivity implements
		View.OnClickListener {

	private CustomizableTextView txtHealthProfile;
	private Button btnShare;
	private ViewPager pager;
	private ShareDataAdapter mAdapter;
	private XtrSlidingTabStrip tab;
	/**
	 * Horizontal pager padding in pixels, converted from 12dp in setupUI and applied on one side
	 * as pages change.
	 */
	private int padding;
	/**
	 * Category titles in page order; the index into this array is the page position used by the
	 * adapter and the three icon arrays.
	 */
	private String[] TITLES;
	private Context mAppContext;
	private LayoutInflater inflater;
	/**
	 * Static selection lists are replaced with empty lists in each onCreate, so they only hold
	 * picks made in the latest instance of this screen.
	 */
	public static ArrayList<PatientMedication> selectedMedications;
	public static ArrayList<PatientAllergy> selectedAllergies;
	public static ArrayList<PatientProblem> selectedProblems;
	public static ArrayList<PatientLabtest> selectedLabtest;
	public static ArrayList<PatientVital> selectedVitals;
	public static ArrayList<PatientDocument> selectedDocuments;
	/**
	 * Page position to whether fillTabIcon last reported that page as fully selected (state ALL);
	 * drives the share-all icon.
	 */
	private SparseBooleanArray dataCheckedMapping;
	private ImageButton imgShareAll, imgDownBack;
	private View viewRoot;
	private String patientName;
	/**
	 * Sent to the preview screen as its string form when Share is tapped.
	 */
	public ShareData.TimeSpanDuration selectedSpan = ShareData.TimeSpanDuration.TWO_DATA;

	private long patientId;
	private long patientPersonId;
	private PatientMedicationList medicationList;
	private PatientAllergyList allergyList;
	private PatientProblemList problemList;
	private PatientLabtestList labtestList;
	private PatientVitalList vitalList;
	private PatientDocumentList documentList;
	/**
	 * Toggled by the share-all button; listeners are notified after each flip.
	 */
	protected boolean selectAll;

	/**
	 * Tab icon fill level: NONE picks RES_ID, HALF picks HALF_SELECTED_RES_ID, ALL picks
	 * SELECTED_RES_ID.
	 */
	public enum SELECTED_STATE {
		NONE, HALF, ALL
	}

	/**
	 * Keyed by each record's own id (documents by file id), so a second add of the same id is
	 * ignored even if it is a different object.
	 */
	private HashMap<Long, PatientMedication> selectedMedicationMap;
	private HashMap<Long, PatientAllergy> selectedAllergyMap;
	private HashMap<Long, PatientProblem> selectedProblemMap;
	private HashMap<Long, PatientLabtest> selectedLabtestMap;
	private HashMap<Long, PatientVital> selectedVitalsMap;
	private HashMap<Long, PatientDocument> selectedDocumentsMap;

	/**
	 * Icon arrays are indexed by page position and must stay in the same category order as TITLES.
	 */
	private final Integer[] RES_ID = { R.drawable.tab_share_problem_blue, R.drawable.tab_share_medication_blue,
			R.drawable.tab_share_allergy_blue, R.drawable.tab_share_labtest_blue, R.drawable.tab_share_vital_blue,
			R.drawable.tab_share_doc_blue };
	private final Integer[] SELECTED_RES_ID = { R.drawable.tab_share_problem_green,
			R.drawable.tab_share_medication_green, R.drawable.tab_share_allergy_green,
			R.drawable.tab_share_labtest_green, R.drawable.tab_share_vital_green, R.drawable.tab_share_doc_green };
	private final Integer[] HALF_SELECTED_RES_ID = { R.drawable.tab_share_problem_half_green,
			R.drawable.tab_share_medication_half_green, R.drawable.tab_share_allergy_half_green,
			R.drawable.tab_share_labtest_half_green, R.drawable.tab_share_vitals_half_green,
			R.drawable.tab_share_doc_half_green };

	/**
	 * Listeners registered through addRefreshListener, notified in registration order when
	 * share-all is toggled.
	 */
	private ArrayList<PagerRefreshListener> refreshListenerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		// Slides the screen in from the bottom; finishActivity plays the matching bottom_out on
		// exit.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		setContentView(R.layout.activity_share_health_profile);
		inflater = getLayoutInflater();
		mAppContext = getApplicationContext();
		TITLES = new String[] { getResources().getString(R.string.problems),
				getResources().getString(R.string.medications), getResources().getString(R.string.allergies),
				getResources().getString(R.string.labtests), getResources().getString(R.string.vitals),
				getResources().getString(R.string.documents)
		};

		// Resetting the static lists here drops any selection left over from an earlier instance.
		selectedMedications = new ArrayList<PatientMedication>();
		selectedAllergies = new ArrayList<PatientAllergy>();
		selectedProblems = new ArrayList<PatientProblem>();
		selectedLabtest = new ArrayList<PatientLabtest>();
		selectedVitals = new ArrayList<PatientVital>();
		selectedDocuments = new ArrayList<PatientDocument>();

		// Every page starts as not fully selected, so the share-all icon starts unselected.
		dataCheckedMapping = new SparseBooleanArray();
		for (int i = 0; i < TITLES.length; i++) {
			dataCheckedMapping.put(i, false);
		}

		refreshListenerList = new ArrayList<ShareHealthProfile.PagerRefreshListener>();

		selectedMedicationMap = new HashMap<Long, PatientMedication>();
		selectedAllergyMap = new HashMap<Long, PatientAllergy>();
		selectedProblemMap = new HashMap<Long, PatientProblem>();
		selectedLabtestMap = new HashMap<Long, PatientLabtest>();
		selectedVitalsMap = new HashMap<Long, PatientVital>();
		selectedDocumentsMap = new HashMap<Long, PatientDocument>();
		// Without extras, patientId and patientPersonId stay 0 and patientName stays null; the
		// name must be read before setupUI, which uses it in the header.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			patientId = bundle.getLong("patientId");
			patientPersonId = bundle.getLong("personId");
			patientName = bundle.getString("patientName");
		}

		// The adapter must exist before setupUI, which attaches it to the pager.
		mAdapter = new ShareDataAdapter(getSupportFragmentManager());
		setupUI();
		// The application object is cast to CoreSystemContext for each of the six loads, all keyed
		// by patientId.
		medicationList = ((CoreSystemContext) mAppContext).getPatientMedications(mAppContext, patientId);
		allergyList = ((CoreSystemContext) mAppContext).getPatientAllergies(mAppContext, patientId);
		problemList = ((CoreSystemContext) mAppContext).getPatientProblems(mAppContext, patientId);
		labtestList = ((CoreSystemContext) mAppContext).getPatientLabtest(mAppContext, patientId);
		vitalList = ((CoreSystemContext) mAppContext).getPatientVitals(mAppContext, patientId);
		documentList = ((CoreSystemContext) mAppContext).getPatientDocuments(mAppContext, patientId);

	}

	private void setupUI() {
		txtHealthProfile = (CustomizableTextView) findViewById(R.id.txtHealthProfile);
		btnShare = (Button) findViewById(R.id.btnShare);
		imgShareAll = (ImageButton) findViewById(R.id.imgShareAll);
		imgDownBack = (ImageButton) findViewById(R.id.imgDownBack);
		// Share-all icon shows the green image when pressed or selected and the blue one
		// otherwise.
		imgShareAll.setImageDrawable(getSelector(R.drawable.tab_share_all_blue, R.drawable.tab_share_all_green));
		tab = (XtrSlidingTabStrip) findViewById(R.id.tabs);
		tab.setShouldExpand(true);
		tab.setAllCaps(false);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setClipToPadding(false);
		// With six pages, a limit of 5 keeps every page alive on either side of any selected page.
		pager.setOffscreenPageLimit(5);
		pager.setPageMargin(5);
		padding = DeviceUtilities.convertDpToPx(12, mAppContext);

		tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Compares against the pager's child view count; with all six pages attached that
				// is 5, so the last page is padded on the right and every other page on the left.
				if (position == pager.getChildCount() - 1)
					pager.setPadding(0, 0, padding, 0);
				else
					pager.setPadding(padding, 0, 0, 0);
			}
		});

		// White header text only when running under this package name.
		if (getPackageName().equals("com.selsadex.xtremum")) {
			txtHealthProfile.setTextColor(getResources().getColor(R.color.White));
		}

		txtHealthProfile.setText(new StringBuilder().append(getString(R.string.share)).append(" ").append(patientName)
				.append(getString(R.string._s_profile)).toString());
		btnShare.setOnClickListener(this);
		imgShareAll.setOnClickListener(this);
		imgDownBack.setOnClickListener(this);
		// The adapter must be set before tab.setViewPager, since the strip builds its tabs from
		// the pager's adapter.
		pager.setAdapter(mAdapter);

		tab.setViewPager(pager);
	}

	/**
	 * StateListDrawable uses the first state set that matches, so the empty set goes last as the
	 * fallback; position indexes both icon arrays.
	 */
	private StateListDrawable getSelectorForPsotion(int position) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, getResources()
				.getDrawable(SELECTED_RES_ID[position]));
		states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(
				SELECTED_RES_ID[position]));
		states.addState(new int[] {}, getResources().getDrawable(RES_ID[position]));
		return states;
	}

	/**
	 * Same state order as getSelectorForPsotion but for any pair of resources: selectedResId when
	 * pressed or selected, resId otherwise.
	 */
	private StateListDrawable getSelector(int resId, int selectedResId) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(selectedResId));
		states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(selectedResId));
		states.addState(new int[] {}, getResources().getDrawable(resId));
		return states;
	}

	/**
	 * Supplies one page per entry in TITLES and an icon-plus-title view for each tab.
	 */
	public class ShareDataAdapter extends FragmentPagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider {
		public ShareDataAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			// Each page fills 96% of the pager width, leaving a strip of the neighbouring page
			// visible.
			return 0.96f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built from the title and position; the position ties it back to
			// the matching icon arrays.
			return DataShareFragment.newInstance(TITLES[position], position);
		}

		@Override
		public View getPageTabView(int position) {

			// Inflated fresh per tab; fillTabIcon later finds the image inside it by position.
			View view = inflater.inflate(R.layout.tab_search_details, null);
			ImageView imgTabIcon = (ImageView) view.findViewById(R.id.imgTabIcon);
			imgTabIcon.setImageDrawable(getSelectorForPsotion(position));
			TextView txtTabTitle = (TextView) view.findViewById(R.id.txtTabTitle);
			txtTabTitle.setText(TITLES[position]);

			if (getPackageName().equals("com.selsadex.xtremum")) {
				txtTabTitle.setTextColor(getResources().getColor(R.color.White));
			} else {
				txtTabTitle.setTextColor((getResources().getColor(R.color.icon_label_text)));
			}
			return view;
		}
	}

	/**
	 * Read and written by other code; onClick flips it when share-all is tapped.
	 */
	public boolean isSelectAll() {
		return selectAll;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	/**
	 * Accessors for the six lists loaded in onCreate; the setters replace a list without notifying
	 * any listener.
	 */
	public PatientDocumentList getDocumentList() {
		return documentList;
	}

	public void setDocumentList(PatientDocumentList documentList) {
		this.documentList = documentList;
	}

	public PatientMedicationList getMedicationList() {
		return medicationList;
	}

	public void setMedicationList(PatientMedicationList medicationList) {
		this.medicationList = medicationList;
	}

	public PatientAllergyList getAllergyList() {
		return allergyList;
	}

	public void setAllergyList(PatientAllergyList allergyList) {
		this.allergyList = allergyList;
	}

	public PatientProblemList getProblemList() {
		return problemList;
	}

	public void setProblemList(PatientProblemList problemList) {
		this.problemList = problemList;
	}

	public PatientLabtestList getLabtestList() {
		return labtestList;
	}

	public void setLabtestList(PatientLabtestList labtestList) {
		this.labtestList = labtestList;
	}

	public PatientVitalList getVitalList() {
		return vitalList;
	}

	public void setVitalList(PatientVitalList vitalList) {
		this.vitalList = vitalList;
	}

	/**
	 * Duplicate registration is not checked, so a listener added twice is notified twice.
	 */
	public void addRefreshListener(PagerRefreshListener refreshListener) {
		refreshListenerList.add(refreshListener);
	}

	public void removeRefreshListener(PagerRefreshListener refreshListener) {
		refreshListenerList.remove(refreshListener);
	}

	/**
	 * Dispatches on the runtime type; for a known type, an item whose id is already in the
	 * matching map is ignored, otherwise it is appended to the static list and put in the map. Any
	 * other type changes nothing, but the counts are still logged.
	 */
	public void addSelectedDataItem(Object dataItem) {

		if (dataItem instanceof PatientMedication) {
			PatientMedication medication = (PatientMedication) dataItem;
			if (!selectedMedicationMap.containsKey(medication.getPatientMedicationId())) {
				selectedMedications.add(medication);
				selectedMedicationMap.put(medication.getPatientMedicationId(), medication);
			}
		} else if (dataItem instanceof PatientProblem) {
			PatientProblem problem = (PatientProblem) dataItem;
			if (!selectedProblemMap.containsKey(problem.getPatientDiagnosisId())) {
				selectedProblems.add(problem);
				selectedProblemMap.put(problem.getPatientDiagnosisId(), problem);
			}
		} else if (dataItem instanceof PatientAllergy) {
			PatientAllergy allergy = (PatientAllergy) dataItem;
			if (!selectedAllergyMap.containsKey(allergy.getPatientAllergyId())) {
				selectedAllergies.add((PatientAllergy) dataItem);
				selectedAllergyMap.put(allergy.getPatientAllergyId(), allergy);
			}
		} else if (dataItem instanceof PatientLabtest) {
			PatientLabtest labtest = (PatientLabtest) dataItem;
			if (!selectedLabtestMap.containsKey(labtest.getPatientLabtestId())) {
				selectedLabtest.add(labtest);
				selectedLabtestMap.put(labtest.getPatientLabtestId(), labtest);
			}
		} else if (dataItem instanceof PatientVital) {
			PatientVital vitalValue = (PatientVital) dataItem;
			// Logs the incoming vital id whether or not it is already selected.
			Log.i("TAG","SHARE, vitalValue id = "+vitalValue.getPatientVitalId());
			if (!selectedVitalsMap.containsKey(vitalValue.getPatientVitalId())) {
				Log.i("TAG","SHARE, vitalValue contains = "+vitalValue.getPatientVitalId());
				selectedVitals.add(vitalValue);
				selectedVitalsMap.put(vitalValue.getPatientVitalId(), vitalValue);
			}
		} else if (dataItem instanceof PatientDocument) {
			PatientDocument documentValue = (PatientDocument) dataItem;
			if (!selectedDocumentsMap.containsKey(documentValue.getFileId())) {
				selectedDocuments.add(documentValue);
				selectedDocumentsMap.put(documentValue.getFileId(), documentValue);
			}
		}

		Log.i("TAG","SHARE, selectedMedications = "+selectedMedications.size());
		Log.i("TAG","SHARE, selectedProblems = "+selectedProblems.size());
		Log.i("TAG","SHARE, selectedAllergies = "+selectedAllergies.size());
		Log.i("TAG","SHARE, selectedLabtest = "+selectedLabtest.size());
		Log.i("TAG","SHARE, selectedVitals = "+selectedVitals.size());
		Log.i("TAG","SHARE, selectedDocuments = "+selectedDocuments.size());
	}

	/**
	 * Matches from against the localized titles, so callers should pass a TITLES entry; for
	 * example the vitals title returns selectedVitals.size(). Any other string gives 0.
	 */
	public int getSelectedItemListCount(String from) {
		int count = 0;
		if (from.equals(getResources().getString(R.string.problems))) {
			count = selectedProblems.size();
		} else if (from.equals(getResources().getString(R.string.medications))) {
			count = selectedMedications.size();
		} else if (from.equals(getResources().getString(R.string.allergies))) {
			count = selectedAllergies.size();
		} else if (from.equals(getResources().getString(R.string.labtests))) {
			count = selectedLabtest.size();
		} else if (from.equals(getResources().getString(R.string.vitals))) {
			count = selectedVitals.size();
		} else if (from.equals(getResources().getString(R.string.documents))) {
			count = selectedDocuments.size();
		}

		return count;
	}

	/**
	 * Looks up by record id, not by object identity; an unknown type gives false.
	 */
	public boolean isItemSelected(Object dataItem) {

		boolean containsKey = false;
		if (dataItem instanceof PatientMedication) {
			PatientMedication medication = (PatientMedication) dataItem;
			containsKey = selectedMedicationMap.containsKey(medication.getPatientMedicationId());
		} else if (dataItem instanceof PatientProblem) {
			PatientProblem problem = (PatientProblem) dataItem;
			containsKey = selectedProblemMap.containsKey(problem.getPatientDiagnosisId());
		} else if (dataItem instanceof PatientAllergy) {
			PatientAllergy allergy = (PatientAllergy) dataItem;
			containsKey = selectedAllergyMap.containsKey(allergy.getPatientAllergyId());
		} else if (dataItem instanceof PatientLabtest) {
			PatientLabtest labtest = (PatientLabtest) dataItem;
			containsKey = selectedLabtestMap.containsKey(labtest.getPatientLabtestId());
		} else if (dataItem instanceof PatientVital) {
			PatientVital vitalValue = (PatientVital) dataItem;
			containsKey = selectedVitalsMap.containsKey(vitalValue.getPatientVitalId());
		} else if (dataItem instanceof PatientDocument) {
			PatientDocument document = (PatientDocument) dataItem;
			containsKey = selectedDocumentsMap.containsKey(document.getFileId());
		}
		return containsKey;
	}

	/**
	 * The list entry is removed through ArrayList.remove(Object), which uses equals, while the map
	 * entry is removed by id; other types are ignored.
	 */
	public void removeSelectedDataItem(Object dataItem) {

		if (dataItem instanceof PatientMedication) {
			PatientMedication medication = (PatientMedication) dataItem;
			selectedMedications.remove(medication);
			selectedMedicationMap.remove(medication.getPatientMedicationId());
		} else if (dataItem instanceof PatientProblem) {
			PatientProblem problem = (PatientProblem) dataItem;
			selectedProblems.remove(problem);
			selectedProblemMap.remove(problem.getPatientDiagnosisId());
		} else if (dataItem instanceof PatientAllergy) {
			PatientAllergy allergy = (PatientAllergy) dataItem;
			selectedAllergies.remove((PatientAllergy) dataItem);
			selectedAllergyMap.remove(allergy.getPatientAllergyId());
		} else if (dataItem instanceof PatientLabtest) {
			PatientLabtest labtest = (PatientLabtest) dataItem;
			selectedLabtest.remove(labtest);
			selectedLabtestMap.remove(labtest.getPatientLabtestId());
		} else if (dataItem instanceof PatientVital) {
			PatientVital vital = (PatientVital) dataItem;
			Log.i("TAG","SHARE, vitalValue remove = "+vital.getPatientVitalId());
			selectedVitals.remove(vital);
			// Boxes the id before removing so the lookup uses a Long key.
			selectedVitalsMap.remove(Long.valueOf(vital.getPatientVitalId()));
		} else if (dataItem instanceof PatientDocument) {
			PatientDocument document = (PatientDocument) dataItem;
			selectedDocuments.remove(document);
			selectedDocumentsMap.remove(document.getFileId());
		}
	}

	/**
	 * Swaps the tab icon for the given fill level, records whether this page is fully selected,
	 * then selects the share-all icon only if all six pages are. For example, five pages at ALL
	 * and one at HALF leaves share-all unselected.
	 */
	public void fillTabIcon(int position, SELECTED_STATE state) {
		int resId = 0;
		switch (state) {
		case NONE:
			resId = RES_ID[position];
			break;
		case HALF:
			resId = HALF_SELECTED_RES_ID[position];
			break;
		case ALL:
			resId = SELECTED_RES_ID[position];
			break;
		}
		// Reaches the tab view as the position-th child of the strip's first child, which is taken
		// to be a LinearLayout.
		ImageView imgTabIcon = (ImageView) ((LinearLayout) tab.getChildAt(0)).getChildAt(position).findViewById(
				R.id.imgTabIcon);
		imgTabIcon.setImageResource(resId);
		if (state == SELECTED_STATE.ALL)
			dataCheckedMapping.put(position, true);
		else
			dataCheckedMapping.put(position, false);

		if (checkAllDataSelectedForSharing()) {
			imgShareAll.setSelected(true);
		} else {
			imgShareAll.setSelected(false);
		}
	}

	/**
	 * Walks pages in order and stops at the first one not marked fully selected; it is true only
	 * when each of the six entries is true.
	 */
	public boolean checkAllDataSelectedForSharing() {
		boolean isAllSelected = true;
		for (int i = 0; i < TITLES.length; i++) {
			if (!dataCheckedMapping.get(i)) {
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

	/**
	 * Implemented by pages that need redrawing when share-all changes.
	 */
	public static interface PagerRefreshListener {
		/**
		 * Not called here; it lets an implementer report which page it belongs to.
		 */
		public int getPageIndex();

		public void onPageRefreshed();
	}

	/**
	 * Back goes through finishActivity so the exit animation plays.
	 */
	@Override
	public void onBackPressed() {
		finishActivity();
	}

	private void finishActivity() {
		finish();
		// Must follow finish() to replace the default exit transition with the bottom slide-out.
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btnShare) {
			// Only the ids and the span travel in the intent; the selected items themselves are
			// not added to it.
			Intent intent = new Intent(mAppContext, ShareDataPreview.class);
			intent.putExtra("patientId", patientId);
			// Sent under the key patientPersonId, while it was read in onCreate under personId.
			intent.putExtra("patientPersonId", patientPersonId);
			intent.putExtra("selectedSpan", selectedSpan.toString());
			startActivity(intent);
		} else if (viewId == R.id.imgShareAll) {

			// Each tap toggles the flag and the icon's selected state, then notifies each listener
			// in turn.
			selectAll = !selectAll;
			imgShareAll.setSelected(selectAll);
			for (int i = 0; i < refreshListenerList.size(); i++) {
				refreshListenerList.get(i).onPageRefreshed();
			}
		} else if (viewId == R.id.imgDownBack) {
			// finishActivity already sets this transition; it is applied again just after.
			finishActivity();
			overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
		}
	}

}
