/*
 * Shows one family member's immunizations as an expandable list whose rows fade in, under a header
 * that either leads back through the host activity or acts as a collapsible card. onCreateView
 * only looks up views. onActivityCreated then builds the adapter and calls setupUI, which fetches
 * the patient's list from the application context and fills the list through
 * buildImmunizationView. If that list is still loading, the fragment subscribes to it, and
 * updateChangeInImmunizationList later hides the spinner and rebuilds the list on the UI thread.
 * Each row's title shows a given, pending or overdue status, and its content lists only the
 * details that have values.
 */
package com.selsadex.xtremum.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.ExpandCollapseListener;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientImmunization;
import com.selsadex.model.PatientImmunizationList;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.observer.ImmunizationListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.util.ArrayList;

public class ImmunizationFragment extends BaseFragment implements ImmunizationListObserver, View.OnClickListener{

	private String TAG = ImmunizationFragment.class.getSimpleName();
	private View immunizationView;
	private ProgressBar pbLoading;
	private Context mAppContext;
	private FragmentActivity mActivity;
	private DatabaseHandler dbHandler;
	private SharedPreferenceManager preferenceManager;
    private ListView lstImmunization;
	private LinearLayout lnrHeader;
    private LinearLayout lnrNoData;
    private ImageView imgNoData;
    private TextView txtNoData;
    private CustomizableTextView txtTitle;
    private ImageButton imgDownBack, imgLeftIcon;
    
    /**
     * Captured once when the fragment object is created. getTitleView compares due dates against
     * this moment, so a row's pending or overdue status stays fixed for the life of this instance,
     * even across rebuilds.
     */
    long CURRENT_TIME = System.currentTimeMillis();

	private PatientImmunizationListItemAdapter mAdapter;
	private AlphaInAnimationAdapter mAlphaInAnimationAdapter;
	private String patientName;
	private long patientId;
	private long patientPersonId;
	/**
	 * Loader object obtained from the application context. Its state decides whether setupUI
	 * subscribes for updates, and updateChangeInImmunizationList resets that state.
	 */
	private PatientImmunizationList patientImmunizations;
	/**
	 * Items last read from patientImmunizations in buildImmunizationView.
	 */
	ArrayList<PatientImmunization> patientImmunization;

	public ImmunizationFragment()
	{
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Adapter and listeners are set up later in onActivityCreated, which needs the host
		// activity and uses the lstImmunization found here.
		immunizationView = inflater.inflate(R.layout.patient_immunization,container,false);

		lnrNoData = (LinearLayout) immunizationView.findViewById(R.id.immunizationNoData);
        imgNoData = (ImageView) immunizationView.findViewById(R.id.imgNoData);
        txtNoData = (TextView) immunizationView.findViewById(R.id.txtNoData);
        txtNoData.setText(getString(R.string.no_immunization_added));
		lstImmunization = (ListView) immunizationView.findViewById(R.id.lstvwImmunization);
		pbLoading = (ProgressBar) immunizationView.findViewById(R.id.pbLoading);
		txtTitle = (CustomizableTextView)immunizationView.findViewById(R.id.txtHeaderLabel);
		imgDownBack = (ImageButton)immunizationView.findViewById(R.id.imgDownBack);
		imgLeftIcon = (ImageButton)immunizationView.findViewById(R.id.imgLeftIcon);
	    lnrHeader = (LinearLayout)immunizationView.findViewById(R.id.lnrHeader);
		return immunizationView;
	}

	/**
	 * Assign the variables, initialize the views and assign the click listeners to views.
	 */
	private void setupUI() {

		txtTitle.setText(getResources().getString(R.string.immunization));
		// Requires the host to be a MyFamilyMemberMasterActivity, or the cast throws
		// ClassCastException. In card mode the down arrow is the only back control and the header
		// loses its background. Otherwise the whole header is clickable and leads back through
		// onClick.
		if (((MyFamilyMemberMasterActivity) mActivity).isCardFragmentOpened) {
			imgDownBack.setVisibility(View.VISIBLE);
			imgLeftIcon.setVisibility(View.GONE);
			lnrHeader.setBackgroundResource(0);
		} else {
			imgDownBack.setVisibility(View.GONE);
			imgLeftIcon.setVisibility(View.VISIBLE);
			lnrHeader.setOnClickListener(this);
		}
		imgDownBack.setOnClickListener(this);
		
		patientName = ((MyFamilyMemberMasterActivity) getActivity()).getPatientName();
		patientId = ((MyFamilyMemberMasterActivity) getActivity()).getPatientId();
		patientPersonId = ((MyFamilyMemberMasterActivity) getActivity()).getPersonId();
		// The spinner is shown before the fetch. It is hidden either at once, when the list is not
		// loading, or later by updateChangeInImmunizationList.
		pbLoading.setVisibility(View.VISIBLE);
		// Requires the application object to be a CoreSystemContext.
		patientImmunizations = ((CoreSystemContext) mAppContext).getPatientImmunizations(mAppContext, patientId);
		// While the list is loading, this fragment registers as its observer. The build below
		// still runs, so the current contents are shown until the callback rebuilds; an empty list
		// shows the no-data panel.
		if(patientImmunizations.getState() == PatientImmunizationList.ImmunizationListState.DATA_LOADING)
			patientImmunizations.subscribe(ImmunizationFragment.this);
		else
			pbLoading.setVisibility(View.GONE);
		buildImmunizationView();
	}

	private void buildImmunizationView()
	{
		// Rebuilds the whole list from the shared object. The adapter is cleared, the list or the
		// no-data panel is shown depending on whether any items exist, and the animation adapter
		// is reset so rows animate in again.
		patientImmunization = patientImmunizations.getPatientImmunizationList();

		mAdapter.clear();
        Log.d(TAG, "Immunization size " + patientImmunization.size());
        // An empty list hides the ListView with INVISIBLE rather than GONE and shows the no-data
        // panel in its place.
        if(patientImmunization.size() > 0)
        {
        	mAdapter.assignItemsList(patientImmunization, true);
        	lstImmunization.setVisibility(View.VISIBLE);
        	lnrNoData.setVisibility(View.GONE);
        }
        else
        {
        	lstImmunization.setVisibility(View.INVISIBLE);
        	lnrNoData.setVisibility(View.VISIBLE);
        }

        mAdapter.setHandleViewClick(true);
        mAlphaInAnimationAdapter.reset();
        mAdapter.assignItemsList(patientImmunization, true);
        mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host activity and application context are cached here for setupUI and the adapter.
		// This runs after onCreateView, so lstImmunization already exists.
		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();

		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();

		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		
		
		patientImmunization = new ArrayList<>();
		
		// The adapter must exist before setupUI, because buildImmunizationView, called from there,
		// clears and fills it.
		mAdapter = new PatientImmunizationListItemAdapter (mActivity);

		mAdapter.setHandleViewClick(true);
		mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);
		mAlphaInAnimationAdapter.setInitialDelayMillis(0);
		mAlphaInAnimationAdapter.setAbsListView(lstImmunization);
		lstImmunization.setAdapter(mAlphaInAnimationAdapter);
		// Tapping a row toggles its expanded state, but only while the adapter has view-click
		// handling enabled.
		lstImmunization.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAdapter.isHandleViewClick()) {
					mAdapter.toggle(position);
				}
			}
		});

		setupUI();

		mAdapter.setHandleViewClick(true);
		// A limit of 1 lets the adapter keep at most one row expanded at a time.
		mAdapter.setLimit(1);
		// Registered after setupUI. It hides the due-date summary in a row's title while that
		// row's content is expanded, because the content repeats the dates, and shows the summary
		// again on collapse. The null check skips positions that have no title view.
		mAdapter.setExpandCollapseListener(new ExpandCollapseListener() {
			
			@Override
			public void onItemExpanded(int position) {
				View containerView = mAdapter.getTitleView(position);
				if(containerView!=null)
				{
					containerView.findViewById(R.id.llDueDateContainer).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onItemCollapsed(int position) {
				View containerView = mAdapter.getTitleView(position);
				if(containerView!=null)
					containerView.findViewById(R.id.llDueDateContainer).setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Expandable adapter whose title part shows the immunization name, dose and status, and whose
	 * content part lists the optional details. It starts with an empty list and is filled by
	 * buildImmunizationView.
	 */
	private class PatientImmunizationListItemAdapter extends ExpandableListItemAdapter<PatientImmunization>
	{
		private Context context;
		private LayoutInflater mLayoutInflater;
		private ArrayList<PatientImmunization> items;

		public PatientImmunizationListItemAdapter (Context context) {
			super(context, R.layout.patient_medication_row, R.id.rltRowtitle, R.id.rltRowcontent, new ArrayList<PatientImmunization>());
			this.context = context;
			this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getTitleView(int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled through a ListViewHolderTitle stored as the view tag, so each
			// branch below must reset anything a previous item may have set.
			ListViewHolderTitle holder = null;
			View vi;
			vi = convertView;

			if (vi == null) {
				vi = mLayoutInflater.inflate(R.layout.patient_immunization_title_view, parent, false);
				holder = new ListViewHolderTitle();
				holder.txtDueDateLabel = (TextView)vi.findViewById(R.id.txtDueDateLabel);
				holder.txtDueDateValue = (TextView)vi.findViewById(R.id.txtDueDateValue);
				holder.llDueDateContainer = (LinearLayout)vi.findViewById(R.id.llDueDateContainer);
				holder.txtImmunizationName= (TextView) vi.findViewById(R.id.txtImmunizationName);
				vi.setTag(holder);
			} else {
				holder = (ListViewHolderTitle)vi.getTag();
			}

			PatientImmunization item = getItem(position);
			holder.txtImmunizationName.setText(item.getImmunizationName() + " ( " + item.getDosage() + " " + getResources().getString(R.string.dose) + " )");
			// Strikethrough is cleared first because a recycled view may still carry it from an
			// administered item. Only the administered branch sets it again.
			holder.txtImmunizationName.setPaintFlags(holder.txtImmunizationName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
			String dueDate = item.getDueDate();
			String dueDateLabel = null;
			String dueDateValue = null;
			// Status is chosen in priority order. A non-blank administered date means given;
			// otherwise a due date after CURRENT_TIME means pending, one at or before it means
			// overdue, and no dates at all means pending with an empty value. Strings that are
			// only whitespace count as absent.
			if(item.getAdministeredDate()!=null && item.getAdministeredDate().trim().length()>0)
			{
				// Stored dates hold day, short month and year plus 12-hour time with AM/PM; only
				// the day, month and year part is displayed.
				String date = DeviceUtilities.changeDateFormat(item.getAdministeredDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
				dueDateLabel = getResources().getString(R.string.given_on) + " ";
				dueDateValue = date;
				holder.txtDueDateLabel.setText(dueDateLabel);
				holder.txtDueDateLabel.setTextAppearance(mAppContext, R.style.TextView_17_999999);
				holder.txtDueDateValue.setText(dueDateValue);
				
				holder.txtImmunizationName.setPaintFlags(holder.txtImmunizationName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else if(dueDate!=null && dueDate.trim().length()>0)
			{
				if(DeviceUtilities.getDateFromStringInMillis(dueDate, "dd MMM, yyyy hh:mm:ss a")> CURRENT_TIME)
				{
					String date = DeviceUtilities.changeDateFormat(item.getDueDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
					dueDateLabel = getResources().getString(R.string.pending) + " "; 
					dueDateValue = "( " + getResources().getString(R.string.due_on) + " " + date + ")";
					holder.txtDueDateLabel.setText(dueDateLabel);
					holder.txtDueDateLabel.setTextAppearance(mAppContext, R.style.TextView_17_999999);
					holder.txtDueDateValue.setText(dueDateValue);
				}
				else
				{
					String date = DeviceUtilities.changeDateFormat(item.getDueDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
					dueDateLabel = getResources().getString(R.string.Overdue) + " ";
					dueDateValue = "( " + getResources().getString(R.string.due_on) + " " + date + ")";
					holder.txtDueDateLabel.setText(dueDateLabel);
					// Only this branch sets a color directly; the other branches apply a text
					// appearance style instead.
					holder.txtDueDateLabel.setTextColor(getResources().getColor(R.color.immunization_overdue));
					holder.txtDueDateValue.setText(dueDateValue);
				}
			}
			else
			{
				dueDateLabel = getResources().getString(R.string.pending) + " ";
				dueDateValue = "";
				holder.txtDueDateLabel.setText(dueDateLabel);
				holder.txtDueDateLabel.setTextAppearance(mAppContext, R.style.TextView_17_999999);
				holder.txtDueDateValue.setText(dueDateValue);
			}

			return vi;
		}
		
		
		@Override
		public View getContentView(int position, View convertView,
				ViewGroup parent) {
			
			ListViewHolderContainer holder = null;
			View vi;
			vi = convertView;

			if (vi == null) {
				vi = mLayoutInflater.inflate(R.layout.patient_immunization_content_view, parent, false);
				holder = new ListViewHolderContainer();
				holder.trDueDate = (TableRow)vi.findViewById(R.id.trDueDate);
				holder.trAdministeredOn = (TableRow)vi.findViewById(R.id.trAdministeredOn);
				holder.trAdministeredBy = (TableRow)vi.findViewById(R.id.trAdministeredBy);
				holder.trSharedBy = (TableRow)vi.findViewById(R.id.trSharedBy);
				holder.trRemarks = (TableRow)vi.findViewById(R.id.trRemarks);
				
				holder.txtDueDate = (TextView)vi.findViewById(R.id.txtDueDate);
				holder.txtAdministeredOn = (TextView)vi.findViewById(R.id.txtAdministeredOn);
				holder.txtAdministeredBy = (TextView)vi.findViewById(R.id.txtAdministeredBy);
				holder.txtSharedBy = (TextView)vi.findViewById(R.id.txtSharedBy);
				holder.txtRemarks = (TextView)vi.findViewById(R.id.txtRemarks);
				
				vi.setTag(holder);
			} else {
				holder = (ListViewHolderContainer)vi.getTag();
			}
			PatientImmunization item = getItem(position);
		
			// Each detail row is shown only when its value is non-blank and is hidden with GONE
			// otherwise. Recycled views therefore never keep a row from a previous item, and empty
			// rows take no space.
			if(item.getDueDate()!=null && item.getDueDate().trim().length()>0)
			{
				holder.trDueDate.setVisibility(View.VISIBLE);
				holder.txtDueDate.setText(DeviceUtilities.changeDateFormat(item.getDueDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy"));
			}
			else
			{
				holder.trDueDate.setVisibility(View.GONE);
			}
			
			if(item.getAdministeredDate()!=null && item.getAdministeredDate().trim().length()>0)
			{
				holder.trAdministeredOn.setVisibility(View.VISIBLE);
				holder.txtAdministeredOn.setText(DeviceUtilities.changeDateFormat(item.getAdministeredDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy"));
			}
			else
			{
				holder.trAdministeredOn.setVisibility(View.GONE);
			}
			
			if(item.getAdministeredBy()!=null && item.getAdministeredBy().trim().length()>0)
			{
				holder.trAdministeredBy.setVisibility(View.VISIBLE);
				holder.txtAdministeredBy.setText(item.getAdministeredBy());
			}
			else
			{
				holder.trAdministeredBy.setVisibility(View.GONE);
			}
			
			if(item.getSharedBy()!=null && item.getSharedBy().trim().length()>0)
			{
				holder.trSharedBy.setVisibility(View.VISIBLE);
				holder.txtSharedBy.setText(item.getSharedBy());
			}
			else
			{
				holder.trSharedBy.setVisibility(View.GONE);
			}
			
			if(item.getNotes()!=null && item.getNotes().trim().length()>0)
			{
				holder.trRemarks.setVisibility(View.VISIBLE);
				holder.txtRemarks.setText(item.getNotes());
			}
			else
			{
				holder.trRemarks.setVisibility(View.GONE);
			}
			return vi;
		}
		
	}
	
	/**
	 * Holds the title part's views, so findViewById runs only once per inflated view.
	 */
	private static class ListViewHolderTitle {
		TextView txtDueDateLabel;
        TextView txtDueDateValue;
        TextView txtImmunizationName;
        LinearLayout llDueDateContainer;
    }
	
	/**
	 * Pairs each detail's TableRow, whose visibility is toggled, with the TextView that receives
	 * its value.
	 */
	private static class ListViewHolderContainer {

        TableRow trDueDate;
        TextView txtDueDate;
        TableRow trAdministeredOn;
        TextView txtAdministeredOn;
        TableRow trAdministeredBy;
        TextView txtAdministeredBy;
        TableRow trSharedBy;
        TextView txtSharedBy;
        TableRow trRemarks;
        TextView txtRemarks;
    }

	@Override
	public void updateChangeInImmunizationList(ArrayList<PatientImmunization> changedImmunizationList, int flag) {
		// Called by the list when its data changes, possibly off the UI thread. The state is reset
		// first, and the view changes are posted to the UI thread. Nothing is posted when the
		// fragment has no views yet or is detached.
		patientImmunizations.setState(PatientImmunizationList.ImmunizationListState.IDEAL);
		if(pbLoading!=null && getActivity()!=null)
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					pbLoading.setVisibility(View.GONE);
					// An empty change list only hides the spinner and keeps the rows already
					// shown.
					if (changedImmunizationList.size() > 0)
						buildImmunizationView();
				}
			});
	}
	@Override
	public void onClick(View v) {
		// The down arrow and the header both go back through the host activity. The header has
		// this listener only outside card mode.
		switch(v.getId()){
		case R.id.imgDownBack:
		case R.id.lnrHeader:
		((MyFamilyMemberMasterActivity) mActivity).handleBack();
		break;
		}
	}
	
}
