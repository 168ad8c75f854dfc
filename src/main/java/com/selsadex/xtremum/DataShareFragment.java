/*
 * Shows one category of a patient's health data as a list of rows that can be ticked for sharing,
 * inside a ShareHealthProfile host activity. The category is picked by comparing the "from"
 * argument with string resources for medications, problems, allergies, lab tests, vitals and
 * documents. onActivityCreated copies the matching list's current items from the activity. If that
 * list is still loading, the fragment subscribes, and the matching update callback later refills
 * dataList on the UI thread. Every tick goes through setItemSelectedForSharing, which flags the
 * model object, keeps the activity's selection in step and sets the tab icon. Lab-test rows can
 * also expand to show their report attachments.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientDocumentList;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientLabtestReport;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.PatientTestPackage;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.ShareData;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.observer.AllergyListObserver;
import com.selsadex.observer.DocumentListObserver;
import com.selsadex.observer.LabtestListObserver;
import com.selsadex.observer.MedicationListObserver;
import com.selsadex.observer.ProblemListObserver;
import com.selsadex.observer.VitalListObserver;
import com.selsadex.xtremum.view.ShareHealthProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the observer interface of every category, but onActivityCreated subscribes only to
 * the list that matches "from", so in practice only that category's callback is expected to fire.
 */
public class DataShareFragment extends Fragment implements ShareHealthProfile.PagerRefreshListener,
        MedicationListObserver, ProblemListObserver, AllergyListObserver, LabtestListObserver,
        VitalListObserver, DocumentListObserver, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Host activity, cast to ShareHealthProfile at each use. It is assigned in onActivityCreated,
     * so methods that use it need that step to have run first.
     */
    private Activity mActivity;
    private Context mAppContext;
    private CustomizableTextView txtTitle;
    /**
     * Category label taken from the arguments. It selects the branch in onActivityCreated, is
     * shown as the header title, and is passed to getSelectedItemListCount so that counts cover
     * only this category.
     */
    private String from;
    private ImageButton chkRight;
    /**
     * Rows of one category, held as model objects. The adapter reads it directly, and a row's
     * index here is the same position stored in its checkbox tag and passed to
     * setItemSelectedForSharing.
     */
    private List<Object> dataList;
    private ListView lstData;
    private DataAdapter mAdapter;
    private TextView txtNoData, txtNoDataAdded;
    private LinearLayout lnrNoData;
    private ImageView imgNoData;
    /**
     * Text shown by updateUI when dataList is empty. It stays empty unless one of the category
     * branches in onActivityCreated matches.
     */
    private String noDataAddedMessage = "";
    private ProgressBar pbLoading;
    private LinearLayout lnrDuration;
    /**
     * rltPreviouslySelectedView remembers the highlighted duration box, so the next click can
     * clear that box's background before it highlights the new one.
     */
    private RelativeLayout rltRecent, rlt2Month, rlt3Month, rlt6Month, rltPreviouslySelectedView;
    private TextView txtRecent, txt2monthsTextView, txt4monthsTextView, txt6monthsTextView;
    /**
     * Tab position of this page, read from the arguments. It is passed to fillTabIcon and returned
     * to the activity through getPageIndex.
     */
    private int pageIndex;
    private DatabaseHandler dbHandler;
    /**
     * Reassigned for every lab-test row that getView binds, so it only ever holds the reports of
     * the row bound last.
     */
    private ArrayList<PatientLabtestReport> patientbtLabtestReport;
    /**
     * Together with expandedPosition, this tracks the single lab-test row whose attachment panel
     * is open. previousClickView is the row view last seen showing it.
     */
    private View previousClickView = null;
    /**
     * List position of the expanded lab-test row; -1 means no row is expanded.
     */
    private int expandedPosition = -1;

    public DataShareFragment() {
        // A retained instance is not destroyed when the activity is recreated for a configuration
        // change, so fields such as dataList and the selection flags survive it.
        setRetainInstance(true);
    }

    /**
     * Factory that stores the category label and tab index as arguments. onActivityCreated reads
     * them back, and the framework keeps arguments across recreation.
     */
    public static DataShareFragment newInstance(String from, int index) {
        DataShareFragment f = new DataShareFragment();

        Bundle args = new Bundle();
        args.putString("from", from);
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.share_data, container, false);

        txtTitle = (CustomizableTextView) fragmentView.findViewById(R.id.txtHeaderLabel);
        chkRight = (ImageButton) fragmentView.findViewById(R.id.chkRight);
        // The header toggle starts visible. selectAll hides it when the category turns out to have
        // no rows.
        chkRight.setVisibility(View.VISIBLE);
        lstData = (ListView) fragmentView.findViewById(R.id.lstData);

        pbLoading = (ProgressBar) fragmentView.findViewById(R.id.pbLoading);
        lnrDuration = (LinearLayout) fragmentView.findViewById(R.id.lnrDuration);
        rltRecent = (RelativeLayout) fragmentView.findViewById(R.id.rltRecent);
        rlt2Month = (RelativeLayout) fragmentView.findViewById(R.id.rlt2Month);
        rlt3Month = (RelativeLayout) fragmentView.findViewById(R.id.rlt3Month);
        rlt6Month = (RelativeLayout) fragmentView.findViewById(R.id.rlt6Month);
        txtRecent = (TextView) fragmentView.findViewById(R.id.txtRecent);
        txt2monthsTextView = (TextView) fragmentView.findViewById(R.id.txt2Mo);
        txt4monthsTextView = (TextView) fragmentView.findViewById(R.id.txt3Month);
        txt6monthsTextView = (TextView) fragmentView.findViewById(R.id.txt6Month);
        txtNoDataAdded = (TextView) fragmentView.findViewById(R.id.txtNoDataAdded);
        lnrNoData = (LinearLayout) fragmentView.findViewById(R.id.shareNoData);
        imgNoData = (ImageView) fragmentView.findViewById(R.id.imgNoData);
        txtNoData = (TextView) fragmentView.findViewById(R.id.txtNoData);

        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();

        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers for page-refresh calls from the host. The cast throws ClassCastException if
        // the fragment is attached to any other activity type.
        super.onAttach(activity);
        ((ShareHealthProfile) activity).addRefreshListener(this);
    }

    @Override
    public void onDetach() {
        // Clears the share flag on every row before unregistering. Each clear also removes the
        // item from the activity's selection and resets the tab icon, so the host is not left
        // holding items from a page that has gone.
        super.onDetach();
        for (int i = 0; i < dataList.size(); i++)
            setItemSelectedForSharing(i, false);
        ((ShareHealthProfile) mActivity).removeRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Arguments set by newInstance. A fragment created without them would fail here with a
        // NullPointerException.
        from = getArguments().getString("from");
        pageIndex = getArguments().getInt("index");
        mActivity = getActivity();
        mAppContext = mActivity.getApplicationContext();

        // The list and adapter must exist before setupUI, because setupUI binds the adapter to the
        // ListView.
        dataList = new ArrayList<Object>();
        mAdapter = new DataAdapter();
        setupUI();

        // Every category branch follows the same steps: set the empty-state text and icon, set the
        // duration bar's visibility, and copy the activity's current items. If the list is not
        // loading, the adapter is notified now; otherwise the fragment subscribes and waits for
        // the update callback. If no branch matches, the list stays empty.
        if (from.equals(getResources().getString(R.string.medications))) {
            noDataAddedMessage = getResources().getString(R.string.no_medication_added);
            imgNoData.setBackgroundResource(R.drawable.ic_medication_na);
            lnrDuration.setVisibility(View.GONE);
            dataList.addAll(((ShareHealthProfile) mActivity)
                    .getMedicationList().getActivePatientMedicationList());
            if (((ShareHealthProfile) mActivity).getMedicationList().getState() != PatientMedicationList.MedicationListState.DATA_LOADING)
                mAdapter.notifyDataSetChanged();
            else
                ((ShareHealthProfile) mActivity).getMedicationList().subscribe(this);
        } else if (from.equals(getResources().getString(R.string.problems))) {
            noDataAddedMessage = getResources().getString(R.string.no_problem_added);
            imgNoData.setBackgroundResource(R.drawable.ic_problem_na);
            lnrDuration.setVisibility(View.GONE);
            dataList.addAll(((ShareHealthProfile) mActivity)
                    .getProblemList().getActivePatientProblemList());
            if (((ShareHealthProfile) mActivity).getProblemList().getState() != PatientProblemList.ProblemListState.DATA_LOADING)
                mAdapter.notifyDataSetChanged();
            else
                ((ShareHealthProfile) mActivity).getProblemList().subscribe(this);
        } else if (from.equals(getResources().getString(R.string.allergies))) {
            noDataAddedMessage = getResources().getString(R.string.no_allergy_added);
            imgNoData.setBackgroundResource(R.drawable.ic_allergy_na);
            lnrDuration.setVisibility(View.GONE);
            dataList.addAll(((ShareHealthProfile) mActivity)
                    .getAllergyList().getActivePatientAllergyList());
            if (((ShareHealthProfile) mActivity).getAllergyList().getState() != PatientAllergyList.AllergyListState.DATA_LOADING)
                mAdapter.notifyDataSetChanged();
            else
                ((ShareHealthProfile) mActivity).getAllergyList().subscribe(this);
        } else if (from.equals(getResources().getString(R.string.labtests))) {
            noDataAddedMessage = getResources().getString(R.string.no_lab_added);
            imgNoData.setBackgroundResource(R.drawable.ic_lab_na);
            lnrDuration.setVisibility(View.GONE);
            dataList.addAll(((ShareHealthProfile) mActivity)
                    .getLabtestList().getPatientLabtestList());
            if (((ShareHealthProfile) mActivity).getLabtestList().getState() != PatientLabtestList.LabtestListState.DATA_LOADING)
                mAdapter.notifyDataSetChanged();
            else
                ((ShareHealthProfile) mActivity).getLabtestList().subscribe(this);

            // Only lab-test rows respond to whole-row clicks, which expand or collapse their
            // attachment panel in onItemClick.
            lstData.setOnItemClickListener(this);
        } else if (from.equals(getResources().getString(R.string.vitals))) {
            noDataAddedMessage = getResources().getString(R.string.no_vital_added);
            imgNoData.setBackgroundResource(R.drawable.ic_vital_na);
            // The vitals page is the only one whose duration selector is visible.
            lnrDuration.setVisibility(View.VISIBLE);
            dataList.addAll(((ShareHealthProfile) mActivity).getVitalList().getVitalValueList());
            if (((ShareHealthProfile) mActivity).getVitalList().getState() != PatientVitalList.VitalListState.DATA_LOADING)
                mAdapter.notifyDataSetChanged();
            else
                ((ShareHealthProfile) mActivity).getVitalList().subscribe(this);
        } else if (from.equals(getResources().getString(R.string.documents))) {
            noDataAddedMessage = getResources().getString(R.string.no_document_added);
            imgNoData.setBackgroundResource(R.drawable.ic_document_na);
            // INVISIBLE hides the duration bar but keeps its space in the layout, unlike GONE in
            // the other branches.
            lnrDuration.setVisibility(View.INVISIBLE);
            dataList.addAll(((ShareHealthProfile) mActivity)
                    .getDocumentList().getPatientDocumentList());
            if (((ShareHealthProfile) mActivity).getDocumentList().getState() != PatientDocumentList.DocumentListState.DATA_LOADING)
                mAdapter.notifyDataSetChanged();
            else
                ((ShareHealthProfile) mActivity).getDocumentList().subscribe(this);
        }
        // Runs even while data is still loading. An empty dataList therefore shows the empty-state
        // message until a callback refills it and calls updateUI again.
        updateUI();
    }

    /**
     * Switches between the list and the empty-state panel using only the size of dataList. The
     * message is filled in only when that panel is shown.
     */
    private void updateUI() {
        if (dataList.size() > 0) {
            lstData.setVisibility(View.VISIBLE);
            lnrNoData.setVisibility(View.GONE);
        } else {
            lstData.setVisibility(View.GONE);
            txtNoData.setText(noDataAddedMessage);
            lnrNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires clicks for the header toggle and the four duration boxes. performClick on the Recent
     * box runs onClick, which highlights that box and sets the activity's selectedSpan to R_DATA
     * as the default. This needs mActivity to be set already, which onActivityCreated does before
     * calling here.
     */
    private void setupUI() {
        chkRight.setOnClickListener(this);
        rltRecent.setOnClickListener(this);
        rlt2Month.setOnClickListener(this);
        rlt3Month.setOnClickListener(this);
        rlt6Month.setOnClickListener(this);
        rltRecent.performClick();
        txtTitle.setText(from);
        lstData.setAdapter(mAdapter);
    }

    /**
     * Adapter that reads dataList in place. Item ids are simply the positions, so they change
     * whenever the list is refilled.
     */
    public class DataAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DataAdapter() {
            // Uses the application context, so mAppContext must be set before the adapter is
            // built.
            inflater = (LayoutInflater) mAppContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int pos) {
            return dataList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup arg2) {
            // Reuses recycled row views through a ViewHolder stored in the view's tag. Every field
            // is set again on each bind, so a reused view never keeps the previous row's state.
            Object object = dataList.get(pos);
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.share_data_row_view, null);
                holder.txtName = (TextView) view.findViewById(R.id.txtHeader);
                holder.chkSelect = (ImageButton) view.findViewById(R.id.chkSelect);
                holder.lnr_attachmentView = (LinearLayout) view.findViewById(R.id.lnr_attachmentView);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            // Stores the position on the checkbox so that onClick's default branch knows which row
            // was tapped. The fragment itself is the click listener.
            holder.chkSelect.setTag(pos);
            String data = "";
            if (object instanceof PatientMedication) {
                data = ((PatientMedication) object).getBrandName();
                // A null unit becomes "" here. A null value leaves the strength empty, whatever
                // the unit, and a stored text "null" is filtered out below. For example, value
                // 500 with unit "mg" shows "Brand(500mg)", and value null with unit null adds
                // nothing.
                String strength = ((PatientMedication) object).getStrengthValue() == null ? ""
                        : ((PatientMedication) object).getStrengthValue()
                        + (((PatientMedication) object).getStrengthUnit() == null ? "" : ((PatientMedication) object)
                                .getStrengthUnit());
                // The "null" check drops a strength built from a text value, for example a value
                // "null" with a null unit, which would otherwise show "Brand(null)".
                if (strength != null && strength.length() > 0)
                    if (!strength.equalsIgnoreCase("null"))
                        data += "(" + strength + ")";
                holder.chkSelect.setSelected(((PatientMedication) dataList.get(pos)).isCheckedForSharing());
            } else if (object instanceof PatientProblem) {
                // Falls back to the description when the short name is null or blank, and
                // otherwise trims it. For example, "  Asthma " shows "Asthma", and "   " shows the
                // description instead.
                data = ((PatientProblem) object).getShortName();
                if (data == null || data.trim().length() <= 0)
                    data = ((PatientProblem) object).getDescription();
                else
                    data = data.trim();
                holder.chkSelect.setSelected(((PatientProblem) dataList.get(pos)).isCheckedForSharing());
            } else if (object instanceof PatientAllergy) {
                data = ((PatientAllergy) object).getGenericName();
                holder.chkSelect.setSelected(((PatientAllergy) dataList.get(pos)).isCheckedForSharing());
            } else if (object instanceof PatientLabtest) {
                data = ((PatientLabtest) object).getDescription();
                holder.chkSelect.setSelected(((PatientLabtest) dataList.get(pos)).isCheckedForSharing());

                // Lab reports are read from the model every time a lab-test row is bound. The new
                // ArrayList on the first line is replaced straight away by the call's result.
                patientbtLabtestReport = new ArrayList<PatientLabtestReport>();
                patientbtLabtestReport = new PatientLabtestReport().getPatientLabtestReport(
                        ((PatientLabtest) object).getPatientLabtestId(), false);

                // Recycled views still hold attachment rows from their last binding, so these are
                // cleared before this row's reports are added.
                holder.lnr_attachmentView.removeAllViews();
                // Visibility is taken from expandedPosition, not from the recycled view's old
                // state. Reassigning previousClickView keeps onItemClick pointing at the view that
                // currently shows the expanded row.
                holder.lnr_attachmentView.setVisibility(pos == expandedPosition ? View.VISIBLE : View.GONE);
                if (pos == expandedPosition)
                    previousClickView = view;
                if (patientbtLabtestReport.size() > 0) {
                    ArrayList<Long> patientLabtestReportArray = new ArrayList<Long>();
                    for (int i = 0; i < patientbtLabtestReport.size(); i++) {
                        patientLabtestReportArray.add(patientbtLabtestReport.get(i)
                                .getPatientLabtestReportId());
                        // Each report becomes one attachment line. Its tick image mirrors the lab
                        // test's own share flag, because reports are not selected one by one.
                        LinearLayout linearLayout = buildAttachmentView(
                                patientbtLabtestReport.get(i).getLabReportName(),
                                patientbtLabtestReport.get(i).getPatientLabtestReportId(),
                                ((PatientLabtest) dataList.get(pos)).isCheckedForSharing(), pos);
                        // Giving the attachment line a listener makes it clickable, so a tap on it
                        // is taken here and does nothing, instead of reaching the list row.
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                            }
                        });
                        holder.lnr_attachmentView.addView(linearLayout);
                    }
                }
            } else if (object instanceof PatientVital) {
                // Joins the code and the value with one space. For example, code "HR" and value
                // "72" show "HR 72".
                data = ((PatientVital) object).getVitalCode() + " "
                        + ((PatientVital) object).getVitalValue();
                holder.chkSelect.setSelected(((PatientVital) dataList.get(pos)).isCheckedForSharing());
            } else if (object instanceof PatientDocument) {
                data = ((PatientDocument) object).getFileTitle();
                holder.chkSelect.setSelected(((PatientDocument) dataList.get(pos)).isCheckedForSharing());
            }
            holder.chkSelect.setOnClickListener(DataShareFragment.this);
            holder.txtName.setText(data);
            return view;
        }
    }

    private class ViewHolder {
        private TextView txtName;
        private ImageButton chkSelect;
        private LinearLayout lnr_attachmentView;
    }

    /**
     * Sets the row's share flag, adds the item to or removes it from the activity's selection, and
     * then compares this category's selected count with dataList's size. With 5 rows, 5 selected
     * gives ALL and ticks the header, 2 selected gives HALF, and 0 gives NONE and unticks the
     * header. The HALF branch leaves the header as it is; onClick's default branch unticks it when
     * a row is cleared.
     */
    private void setItemSelectedForSharing(int position, boolean check) {
        Object object = dataList.get(position);
        if (object instanceof PatientMedication)
            ((PatientMedication) object).setCheckedForSharing(check);
        else if (object instanceof PatientProblem)
            ((PatientProblem) object).setCheckedForSharing(check);
        else if (object instanceof PatientAllergy)
            ((PatientAllergy) object).setCheckedForSharing(check);
        else if (object instanceof PatientLabtest)
            ((PatientLabtest) object).setCheckedForSharing(check);
        else if (object instanceof PatientVital) {
            Log.i("TAG", "SHARE, vital position = " + position);
            ((PatientVital) object).setCheckedForSharing(check);
        } else if (object instanceof PatientDocument)
            ((PatientDocument) object).setCheckedForSharing(check);

        // The activity keeps the selection used for sharing, so each flag change must be mirrored
        // there, or the counts below would not match the rows.
        if (check)
            ((ShareHealthProfile) mActivity).addSelectedDataItem(object);
        else
            ((ShareHealthProfile) mActivity).removeSelectedDataItem(object);

        if (((ShareHealthProfile) mActivity).getSelectedItemListCount(from) > 0) {
            Log.i("TAG", "SHARE, from = " + from);
            Log.i("TAG", "SHARE, data list size final = " + dataList.size());
            Log.i("TAG",
                    "SHARE, selected list size final = "
                            + ((ShareHealthProfile) mActivity).getSelectedItemListCount(from));
            if (dataList.size() == ((ShareHealthProfile) mActivity).getSelectedItemListCount(from)) {
                chkRight.setSelected(true);
                ((ShareHealthProfile) mActivity).fillTabIcon(pageIndex,
                        ShareHealthProfile.SELECTED_STATE.ALL);
            } else
                ((ShareHealthProfile) mActivity).fillTabIcon(pageIndex,
                        ShareHealthProfile.SELECTED_STATE.HALF);
        } else {
            chkRight.setSelected(false);
            ((ShareHealthProfile) mActivity).fillTabIcon(pageIndex,
                    ShareHealthProfile.SELECTED_STATE.NONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * With rows present, each one goes through setItemSelectedForSharing, which also updates the
     * tab icon. With no rows, the header toggle is hidden and the icon is set directly: ALL when
     * selecting, NONE when clearing.
     */
    private void selectAll(boolean check) {
        Log.i("TAG", "SHARE, dataList size = " + dataList.size());
        if (dataList.size() > 0) {
            chkRight.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++)
                setItemSelectedForSharing(i, check);
        } else {
            chkRight.setVisibility(View.INVISIBLE);
            if (check)
                ((ShareHealthProfile) getActivity()).fillTabIcon(pageIndex,
                        ShareHealthProfile.SELECTED_STATE.ALL);
            else
                ((ShareHealthProfile) getActivity()).fillTabIcon(pageIndex,
                        ShareHealthProfile.SELECTED_STATE.NONE);
        }
        chkRight.setSelected(check);
        // Setting the same adapter again makes the ListView rebind every row, so the checkbox
        // images show the new flags.
        if (mAdapter != null)
            lstData.setAdapter(mAdapter);
    }

    public void refreshView() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each update callback runs on the UI thread because it changes views. It is skipped when
     * getActivity is null, meaning the fragment is not attached. An empty payload keeps the
     * current rows; otherwise the rows are reloaded from the activity's list rather than from the
     * payload.
     */
    @Override
    public void updateChangeInMedicationList(final ArrayList<PatientMedication> newLoadedMedicationList,
            int changeFlag) {
        if (getActivity() != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pbLoading.setVisibility(View.GONE);
                    // Only the payload's size is used; the rows are copied from the activity's
                    // active medication list.
                    if (newLoadedMedicationList.size() > 0) {
                        dataList.clear();
                        dataList.addAll(((ShareHealthProfile) mActivity)
                                .getMedicationList().getActivePatientMedicationList());
                        refreshView();
                    }
                    updateUI();
                }
            });
        }
    }

    @Override
    public void updateChangeInAllergyList(final ArrayList<PatientAllergy> changedAllergyList, int flag) {

        if (getActivity() != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pbLoading.setVisibility(View.GONE);
                    if (changedAllergyList.size() > 0) {
                        dataList.clear();
                        dataList.addAll(((ShareHealthProfile) mActivity)
                                .getAllergyList().getActivePatientAllergyList());
                        refreshView();
                    }
                    updateUI();
                }
            });
        }
    }

    @Override
    public void updateChangeInProblemList(final ArrayList<PatientProblem> newLoadedProblemList,
            int changeFlag) {
        if (getActivity() != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pbLoading.setVisibility(View.GONE);
                    if (newLoadedProblemList.size() > 0) {
                        dataList.clear();
                        dataList.addAll(((ShareHealthProfile) mActivity)
                                .getProblemList().getActivePatientProblemList());
                        refreshView();
                    }
                    updateUI();
                }
            });
        }
    }

    /**
     * Called by the activity through the refresh listener, so this page takes on the activity's
     * select-all state whenever the pager refreshes it.
     */
    @Override
    public void onPageRefreshed() {
        if (((ShareHealthProfile) mActivity).isSelectAll())
            selectAll(true);
        else
            selectAll(false);
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void updateChangeInVitalList(final ArrayList<PatientVital> vitalValues) {

        if (getActivity() != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pbLoading.setVisibility(View.GONE);
                    if (vitalValues.size() > 0) {
                        dataList.clear();
                        dataList.addAll(((ShareHealthProfile) mActivity)
                                .getVitalList().getVitalValueList());
                        refreshView();
                    }
                    updateUI();
                }
            });

        }
    }

    /**
     * The four duration cases follow one pattern: clear the background of the previously
     * highlighted box, set the other three labels to black, highlight the clicked box with white
     * text, and write the matching span to the activity's selectedSpan.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rltRecent: {
                if (rltPreviouslySelectedView != null) {
                    rltPreviouslySelectedView.setBackgroundColor(Color.TRANSPARENT);
                    txt2monthsTextView.setTextColor(Color.parseColor("#000000"));
                    txt4monthsTextView.setTextColor(Color.parseColor("#000000"));
                    txt6monthsTextView.setTextColor(Color.parseColor("#000000"));
                }
                txtRecent.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                rltRecent.setBackgroundResource(R.drawable.pressed_box_bg);
                rltPreviouslySelectedView = rltRecent;
                ((ShareHealthProfile) mActivity).selectedSpan = ShareData.TimeSpanDuration.R_DATA;
            }
                break;
            case R.id.rlt2Month:
                if (rltPreviouslySelectedView != null) {
                    rltPreviouslySelectedView.setBackgroundColor(Color.TRANSPARENT);
                    txtRecent.setTextColor(Color.parseColor("#000000"));
                    txt4monthsTextView.setTextColor(Color.parseColor("#000000"));
                    txt6monthsTextView.setTextColor(Color.parseColor("#000000"));
                }
                txt2monthsTextView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                rlt2Month.setBackgroundResource(R.drawable.pressed_box_bg);
                rltPreviouslySelectedView = rlt2Month;
                ((ShareHealthProfile) mActivity).selectedSpan = ShareData.TimeSpanDuration.TWO_DATA;
                break;
            case R.id.rlt3Month:
                if (rltPreviouslySelectedView != null) {
                    rltPreviouslySelectedView.setBackgroundColor(Color.TRANSPARENT);
                    txtRecent.setTextColor(Color.parseColor("#000000"));
                    txt2monthsTextView.setTextColor(Color.parseColor("#000000"));
                    txt6monthsTextView.setTextColor(Color.parseColor("#000000"));
                }
                txt4monthsTextView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                rlt3Month.setBackgroundResource(R.drawable.pressed_box_bg);
                rltPreviouslySelectedView = rlt3Month;
                ((ShareHealthProfile) mActivity).selectedSpan = ShareData.TimeSpanDuration.FOUR_DATA;
                break;
            case R.id.rlt6Month:
                if (rltPreviouslySelectedView != null) {
                    rltPreviouslySelectedView.setBackgroundColor(Color.TRANSPARENT);
                    txtRecent.setTextColor(Color.parseColor("#000000"));
                    txt2monthsTextView.setTextColor(Color.parseColor("#000000"));
                    txt4monthsTextView.setTextColor(Color.parseColor("#000000"));
                }
                txt6monthsTextView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                rlt6Month.setBackgroundResource(R.drawable.pressed_box_bg);
                rltPreviouslySelectedView = rlt6Month;
                ((ShareHealthProfile) mActivity).selectedSpan = ShareData.TimeSpanDuration.SIX_DATA;
                break;

            case R.id.chkRight:
                // The header toggle flips and applies its new state to every row.
                // setItemSelectedForSharing then sets the tab icon from the resulting count.
                boolean isSelected = !chkRight.isSelected();
                chkRight.setSelected(isSelected);
                for (int i = 0; i < dataList.size(); i++)
                    setItemSelectedForSharing(i, isSelected);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                // Any other clicked view is a row checkbox whose tag getView set to its position.
                // A view without an Integer tag would throw here.
                int pos = (Integer) view.getTag(); // tag contains position in list
                isSelected = !view.isSelected();
                view.setSelected(isSelected);
                if (isSelected)
                    setItemSelectedForSharing(pos, true);
                else {
                    setItemSelectedForSharing(pos, false);
                    // Clearing any one row unticks the header. Ticking the last unticked row sets
                    // the header again through the ALL branch of setItemSelectedForSharing.
                    if (chkRight.isSelected())
                        chkRight.setSelected(isSelected);
                }
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int arg2, long arg3) {
        // arg2 is the tapped position. Tapping the expanded row collapses it and sets
        // expandedPosition back to -1. Tapping any other row collapses the previously expanded
        // view, if there is one, and expands the tapped one.
        if (expandedPosition == arg2) {
            (view.findViewById(R.id.lnr_attachmentView))
            .setVisibility(View.GONE);
            previousClickView = null;
            expandedPosition = -1;
        } else {
            if (previousClickView != null) {
                ((previousClickView.findViewById(R.id.lnr_attachmentView)))
                .setVisibility(View.GONE);
                (view.findViewById(R.id.lnr_attachmentView))
                .setVisibility(View.VISIBLE);
            } else
                (view.findViewById(R.id.lnr_attachmentView)).setVisibility(View.VISIBLE);
            previousClickView = view;
            expandedPosition = arg2;
        }
    }

    @Override
    public void updateDocuments(final ArrayList<PatientDocument> newLoadedDocumentList) {
        if (getActivity() != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pbLoading.setVisibility(View.GONE);
                    if (newLoadedDocumentList.size() > 0) {
                        dataList.clear();
                        dataList.addAll(((ShareHealthProfile) mActivity)
                                .getDocumentList().getPatientDocumentList());
                        refreshView();
                    }
                    updateUI();
                }
            });
        }
    }

    @Override
    public void updateSubtestLoadedForLabtest(
            ArrayList<PatientLabtestResult> subtestList) {
    }

    /**
     * Builds one attachment line from a document icon, the report name and a tick image. Sizes in
     * dp are converted to pixels with the screen density: at density 2.0, 25dp gives 50px for the
     * height and icon, 200dp gives 400px for the text width, and padding of 10 and 20dp gives 20
     * and 40px.
     */
    public LinearLayout buildAttachmentView(String labReportName, final long patientLabtestReportId,
            boolean isChecked, int lPosition) {
        int width_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                getResources().getDisplayMetrics());
        int txt_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                getResources().getDisplayMetrics());
        int padding_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        int padding_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        // COMPLEX_UNIT_PX returns the value unchanged, so text_size is 15. setTextSize(float) then
        // treats it as 15sp.
        float text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15,
                getResources().getDisplayMetrics());

        LinearLayout linearLayout = new LinearLayout(mAppContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        // The tag holds the report id, and the view id is set to the lab test's list position.
        linearLayout.setTag(patientLabtestReportId);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setId(lPosition);
        linearLayout.setPadding(padding_20, 0, 0, padding_10);

        TextView textView = new TextView(mAppContext);
        textView.setText(labReportName);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new LinearLayout.LayoutParams(txt_width, width_height));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_attach_doc_icon_share, 0, 0, 0);
        textView.setCompoundDrawablePadding(padding_10);
        textView.setTextSize(text_size);

        ImageView imgView = new ImageView(mAppContext);
        // The green tick shows when the parent lab test is selected for sharing, and the grey tick
        // when it is not.
        if (isChecked)
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_submit_round));
        else
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.tick_grey));
        imgView.setLayoutParams(new LinearLayout.LayoutParams(width_height, width_height));
        imgView.setPadding(padding_10, 0, 0, 0);
        imgView.setTag("IMG");
        imgView.setBackgroundResource(android.R.color.transparent);

        linearLayout.addView(textView);
        linearLayout.addView(imgView);

        return linearLayout;
    }

    /**
     * Same refill pattern as the other callbacks. The test-package list passed as the second
     * argument is not used here.
     */
    @Override
    public void updateLabtest(final ArrayList<PatientLabtest> newLoadedLabtestList,
            ArrayList<PatientTestPackage> arg1) {
        if (getActivity() != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pbLoading.setVisibility(View.GONE);
                    if (newLoadedLabtestList.size() > 0) {
                        dataList.clear();
                        dataList.addAll(((ShareHealthProfile) mActivity)
                                .getLabtestList().getPatientLabtestList());
                        refreshView();
                    }
                    updateUI();
                }
            });
        }
    }
}
