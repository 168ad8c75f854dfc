/*
 * Shows one patient's visit history as a list, backed by a PatientVisitHistoryList that the
 * application context (cast to CoreSystemContext) returns for the patient id supplied by the
 * hosting MyFamilyMemberMasterActivity. onCreateView binds the adapter to that list's ArrayList
 * and subscribes as an observer only while the list is still loading; updateVisitHistory then
 * redraws it. Adding or tapping an entry opens AddOrUpdateVisitHistory for a result, and
 * onActivityResult re-fetches the list. Swiping an entry hides it at once with a single undo; only
 * when the undo is discarded does delete ask the list to remove it through an API request.
 * onResume switches between the list and the no-data panel by the list's size.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.CommonObject;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.FileManager;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.PatientVisitHistoryList;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.observer.VisitHistoryListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.AddOrUpdateVisitHistory;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;
import com.selsadex.xtremum.controller.VisitHistoryAdapter;

import java.util.ArrayList;

/**
 * Serves as click listener for the add button and header, item listener for the list, and observer
 * of the visit list while it loads.
 */
public class VisitHistoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,VisitHistoryListObserver{

	private Context mActivity, mAppContext;
	
	private ImageButton imgDownBack;
	private LinearLayout lnrHeader;
	private Button btnPending, btnCompleted;
	private ListView listView;
	private FileManager fileManager;
	private String modelString;
	private ProgressBar progressBar;
	/**
	 * Replaced in onCreateView and onActivityResult by the list from PatientVisitHistoryList and
	 * handed to the adapter each time; onItemClick and undo index into it by list position.
	 */
	private ArrayList<PatientVisitHistory> patientVisitArrayList = new ArrayList<>();
	private TextView txtNoData;
	private CustomizableTextView txtMonthAndYear;
	private ImageButton imageAdd;
	private VisitHistoryAdapter visitHistoryAdapter;
	private LinearLayout lnrNoData;
	private AlphaInAnimationAdapter alphaInAnimationAdapter;
	private int adapterCode;
	/**
	 * Shared by the getTitle, undo and discard callbacks of the current Undoable; a later swipe
	 * overwrites it.
	 */
	private PatientVisitHistory objectToDelete;
	private SwipeDismissList mSwipeList;
	private ImageView imgNoData;
	private CustomizableTextView txtTitle;
	private PatientVisitHistoryList patientVisitHistoryList;
	private long patientId;
	private long patientPersonId;
	public static CommonObject commonobject;

	public VisitHistoryFragment(){
		// A retained instance keeps these fields across configuration changes, while the views are
		// rebuilt in onCreateView each time.
		setRetainInstance(true);
	}

	/**
	 * Ignores the context and returns a new fragment with no arguments.
	 */
	public VisitHistoryFragment newInstance(Context context) {
		VisitHistoryFragment fragment = new VisitHistoryFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_common_view, container, false);
		btnPending = (Button) fragmentView.findViewById(R.id.btnPending);
		btnCompleted = (Button) fragmentView.findViewById(R.id.btnCompleted);
		imgNoData = (ImageView)fragmentView.findViewById(R.id.imgNoData);
		fragmentView.findViewById(R.id.imgLeftIcon).setVisibility(View.VISIBLE);
		lnrNoData = (LinearLayout)fragmentView.findViewById(R.id.lnrvisitNoData);
		txtNoData = (TextView)fragmentView.findViewById(R.id.txtNoData);
		txtTitle = (CustomizableTextView)fragmentView.findViewById(R.id.txtHeaderLabel);
		txtNoData.setText(getString(R.string.no_visit_added));
		txtTitle.setText(getActivity().getString(R.string.visit_history));
		imageAdd = (ImageButton) fragmentView.findViewById(R.id.imgRightIcon);
		imgDownBack = (ImageButton) fragmentView.findViewById(R.id.imgDownBack);
		progressBar = (ProgressBar) fragmentView.findViewById(R.id.pbLoading);
		imgDownBack.setVisibility(View.GONE);
		imageAdd.setVisibility(View.VISIBLE);
		lnrHeader = (LinearLayout) fragmentView.findViewById(R.id.lnrHeader);
		listView = (ListView) fragmentView.findViewById(R.id.list);
		// Must be set before the casts below: the host has to be a MyFamilyMemberMasterActivity
		// and its application a CoreSystemContext, or a ClassCastException follows.
		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();
		fileManager = FileManager.getFileManagerInstance((Activity)mActivity);	
		handleClick(imgDownBack);
		imageAdd.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		setSwipeToDeleteListener();
		listView.setOnItemClickListener(this);
		patientId = (((MyFamilyMemberMasterActivity)mActivity).getPatientId());
		patientPersonId = (((MyFamilyMemberMasterActivity)mActivity).getPersonId());
		patientVisitHistoryList = ((CoreSystemContext)mAppContext).getPatientVisitHistory(mAppContext, patientId);
		// If loading has already finished, no subscription is made and the list is shown as it is
		// now.
		if(patientVisitHistoryList.getState() == PatientVisitHistoryList.VisitHistoryListState.DATA_LOADING){
			patientVisitHistoryList.subscribe(this);
		}
		patientVisitArrayList = patientVisitHistoryList.getPatientVisitHistoryList();
		visitHistoryAdapter = new VisitHistoryAdapter(getActivity(), patientVisitArrayList);
		listView.setAdapter(visitHistoryAdapter);
		visitHistoryAdapter.notifyDataSetChanged();
		lnrHeader.setOnClickListener(this);
			
		return fragmentView;
	}

	/**
	 * Shared entries only get a toast and a null Undoable, and stay in the adapter. Other entries
	 * leave the adapter at once, but the server delete waits for discard, so undo only needs to
	 * restore the local list.
	 */
	private void setSwipeToDeleteListener(){
		mSwipeList = new SwipeDismissList(
				listView,
				new SwipeDismissList.OnDismissCallback() {
					public SwipeDismissList.Undoable onDismiss(AbsListView list,
							final int position) {
						SwipeDismissList.Undoable undoable = null;
						objectToDelete = visitHistoryAdapter.getItem(position);
						if(objectToDelete.isFromSharing()){
							DeviceUtilities.showToastWithMessage(mAppContext, getActivity().getString(R.string.prescribed_by_delete_message));
						}else {
							visitHistoryAdapter.remove(position);
							undoable = new SwipeDismissList.Undoable() {
								public String getTitle() {									
									// The undo title is the visit date followed by the _deleted
									// string.
									return new StringBuilder().append(objectToDelete.getOnDate()).append(mAppContext.getString(R.string._deleted)).toString();
								}
								public void undo() {
									// Reinserts at the swiped index, so an entry swiped from
									// position 2 of 5 returns to position 2; setting the adapter
									// again redraws the list.
									patientVisitArrayList.add(position, objectToDelete);
									if(visitHistoryAdapter.getCount() > 0) {
										lnrNoData.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
									mSwipeList.setSwipeDisabled(false);
									listView.setAdapter(visitHistoryAdapter);

								}
								public void discard() {
									delete(objectToDelete);

								}
							};
						}
						return undoable;
					}
				},
				SwipeDismissList.UndoMode.SINGLE_UNDO,
				mAppContext.getString(R.string.deleted));		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reads the PatientVisitHistoryList size, not the adapter's, and shows the no-data panel
		// when the list is null or empty. updateVisitHistory calls this again after loading.
		if(patientVisitHistoryList != null && patientVisitHistoryList.size() > 0){
			listView.setVisibility(View.VISIBLE);
			lnrNoData.setVisibility(View.GONE);
		}
		else {

			listView.setVisibility(View.GONE);
			lnrNoData.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onClick(View v) {

		if(v == imageAdd){
			// A new entry gets only patientId, with no action extra; onItemClick adds
			// ACTION_UPDATE plus the entry's fields.
			Intent visitHistoryIntent = new Intent(mActivity, AddOrUpdateVisitHistory.class);
			visitHistoryIntent.putExtra("patientId", patientId);
			startActivityForResult(visitHistoryIntent,Constants.REQUEST_CODE);
		}
		else if(v == lnrHeader) {
			((MyFamilyMemberMasterActivity)mActivity).handleBack();
		}


	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

		// The clicked position indexes patientVisitArrayList, so the list must be in the same
		// order the adapter shows.
		PatientVisitHistory patientVisitHistory = patientVisitArrayList.get(position);
		Intent visitHistoryIntent = new Intent(mActivity, AddOrUpdateVisitHistory.class);
		visitHistoryIntent.putExtra("patientId", patientId);
		visitHistoryIntent.putExtra("action",Constants.ACTION_UPDATE);		
		visitHistoryIntent.putExtra("doctorName", patientVisitHistory.getDoctorName());
		visitHistoryIntent.putExtra("clinicName", patientVisitHistory.getAccountName());
		visitHistoryIntent.putExtra("reason", patientVisitHistory.getChiefComplaint());
		visitHistoryIntent.putExtra("speciality", patientVisitHistory.getSpecialization());
		visitHistoryIntent.putExtra("checkUpDate", patientVisitHistory.getOnDate());
		visitHistoryIntent.putExtra("ecounterTypeId", patientVisitHistory.getEncounterTypeId());
		visitHistoryIntent.putExtra("encounterId", patientVisitHistory.getEncounterId());
		visitHistoryIntent.putExtra("isFromSharing", patientVisitHistory.isFromSharing());	
		startActivityForResult(visitHistoryIntent,Constants.REQUEST_CODE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request or result code, so a cancelled edit also re-fetches. The visibility
		// toggle is left to onResume, which Android calls after this.
		patientVisitHistoryList  = ((CoreSystemContext)mAppContext).getPatientVisitHistory(mAppContext, patientId);
		patientVisitArrayList = patientVisitHistoryList.getPatientVisitHistoryList();
		visitHistoryAdapter.setPatientVisitHistoryList(patientVisitArrayList);
		visitHistoryAdapter.notifyDataSetChanged();


	}

	/**
	 * The passed list is not used; the adapter already holds the loaded list, so notifying it is
	 * enough. Nothing runs when the fragment is detached and getActivity() is null.
	 */
	@Override
	public void updateVisitHistory(ArrayList<PatientVisitHistory> newLoadedVisitHistoryList) {
		// The list is filled on a background thread, so the refresh is posted to the UI thread.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					visitHistoryAdapter.notifyDataSetChanged();
					onResume();
				}
			});
		}
	}



	/**
	 * The list's delete takes a response listener; on success the adapter is redrawn and a toast
	 * confirms the deletion.
	 */
	public void delete(PatientVisitHistory visitHistory){
		patientVisitHistoryList.delete(visitHistory, new XtrAPIRequestHandler.XtrAPIResponseListener() {

			@Override
			public void onResponse(String response, String methodname) {							
				visitHistoryAdapter.notifyDataSetChanged();	
				Toast.makeText(mActivity, R.string.deleted_successfully, Toast.LENGTH_SHORT).show();				

			}

			@Override
			public void onError(VolleyError e) {

			}
		}); 
	}

}
