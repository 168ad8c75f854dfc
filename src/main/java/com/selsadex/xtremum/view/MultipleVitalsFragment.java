/*
 * Shows a family member's latest vital readings, one row per vital group, and opens the vital
 * history screen to view or add readings. Once the host activity exists, the fragment takes the
 * member from it, works out an age and asks the application context for the member's vital list.
 * While that list is still loading, the fragment subscribes as its observer. Each redraw rebuilds
 * the container from the group table and the list's group-to-date-to-vital map. Redraws run when
 * the activity is created, on every resume, on an OK result and when the observer reports
 * readings; the header add button opens a popup of the same groups.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Groups;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.VitalDetails;
import com.selsadex.observer.VitalListObserver;
import com.selsadex.view.Member;
import com.selsadex.view.PopupDialogRight;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements VitalListObserver so that the shared vital list can push readings that finish loading
 * after the first draw, which triggers another redraw.
 */
public class MultipleVitalsFragment extends Fragment implements View.OnClickListener, VitalListObserver{
    private Activity mActivity;
    private Context mAppContext;
    private LayoutInflater inflater;
    private Member member;
    private LinearLayout linearLayout;
    private ImageButton imgDownBack;
    private ImageView imgLeftHeader;
    private ProgressBar pbLoading;
    private DatabaseHandler dbHandler;
    Point anchorPoint;
    private SharedPreferenceManager preferenceManager;
    private PatientVitalList patientVitalList;
    private Typeface OpenSans_Regular_Font;
    /**
     * Age in years with a fractional month part, set by calculateAge and sent to every history
     * screen this fragment opens.
     */
    private float age = 0;
    private Typeface OpenSans_Light_Font;
    private Typeface OpenSans_Semibold_Font;
    private String patientDOB;
    private String gender;
    private LinearLayout lnrLeftHeader;
    /**
     * Readings keyed by group id, then by reading date, then by vital id, as returned by the vital
     * list on the last redraw; the popup reads it to decide whether a group has any readings yet.
     */
    private HashMap<Integer,LinkedHashMap<Date,LinkedHashMap<Integer,PatientVital>>> vitalValuesMapByDate;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Only finds views and wires clicks here; member, database and vital data are set up in
        // onActivityCreated, once the host activity is available.
        final View view = inflater.inflate(R.layout.member_vitals_fragment, container, false);

        final View headerView = view.findViewById(R.id.inHeader);

        imgLeftHeader = (ImageView)headerView.findViewById(R.id.imgLeftHeader);

        final TextView txtHeaderTitle = (TextView)headerView.findViewById(R.id.txtHeaderTitle);

        final ImageView imgRightHeader = (ImageView)headerView.findViewById(R.id.imgRightHeader);

        txtHeaderTitle.setText(getResources().getString(R.string.vitals));

        imgRightHeader.setVisibility(View.VISIBLE);
        imgRightHeader.setImageResource(R.drawable.ic_add_green);
        // A tap on the add icon reaches onClick, which opens the group popup anchored at this
        // icon.
        imgRightHeader.setOnClickListener(this);

        linearLayout = (LinearLayout) view.findViewById(R.id.lnrVitalsContainer);

        pbLoading = (ProgressBar) view.findViewById(R.id.pbVitalsLoading);
        imgDownBack = (ImageButton) view.findViewById(R.id.imgDownBack);
        lnrLeftHeader = (LinearLayout)view.findViewById(R.id.lnrLeftHeader);
        imgDownBack.setOnClickListener(this);

        return view;
    }

    /**
     * Counts whole months between birth and today and divides by twelve, ignoring the day of the
     * month; it needs member to be set first.
     */
    private void calculateAge() {
        patientDOB = member.getDob();
        final Calendar today = Calendar.getInstance();
        final Calendar dobDate = Calendar.getInstance();
        final Date date = new Date(patientDOB);
        dobDate.setTime(date);
        final float diffYear = today.get(Calendar.YEAR) - dobDate.get(Calendar.YEAR);
        // Example: born in March 2000, today in January 2025 gives diffYear 25 and diffMonth 300 +
        // 0 - 2 = 298, so age is about 24.83.
        final float diffMonth = diffYear * 12 + today.get(Calendar.MONTH) - dobDate.get(Calendar.MONTH);
        age = (float) (diffMonth / 12.0);
    }

    @Override
    public void onActivityCreated(
            final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every later step depends on this activity, so all setup is skipped if the fragment is
        // not attached.
        mActivity = getActivity();

        if (mActivity != null) {
            inflater = mActivity.getLayoutInflater();
            mAppContext = mActivity.getApplicationContext();

            // Try taking out the member from Activity
            member = ((MyFamilyMemberMasterActivity)mActivity).getMember();
            gender = member.getGender();

            calculateAge();

            dbHandler = DatabaseHandler.getInstance(mAppContext);
            dbHandler.openDatabase();
            preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);

            // When the host reports a card fragment open, the header shows the down-back button
            // and the left header also routes clicks here; otherwise the normal left icon shows.
            if(((MyFamilyMemberMasterActivity)mActivity).isCardFragmentOpened){
                imgDownBack.setVisibility(View.VISIBLE);
                imgLeftHeader.setVisibility(View.GONE);
                lnrLeftHeader.setBackground(null);
                lnrLeftHeader.setOnClickListener(this);
            }else{
                imgDownBack.setVisibility(View.GONE);
                imgLeftHeader.setVisibility(View.VISIBLE);

            }

            patientVitalList = ((CoreSystemContext) mAppContext).getPatientVitals(mAppContext, member.getPatientId());
            // Subscribes only while loading, so updateChangeInVitalList redraws once the data
            // arrives; a list that has already loaded is drawn at once below.
            if(patientVitalList.getState() == PatientVitalList.VitalListState.DATA_LOADING){
                patientVitalList.subscribe(this);
            }
            // Draws immediately with whatever readings are already held, even while loading
            // continues.
            addOrRefreshView();

            OpenSans_Regular_Font = Typeface.createFromAsset(mAppContext.getAssets(),"fonts/OpenSans-Regular.ttf");
            OpenSans_Light_Font = Typeface.createFromAsset(mAppContext.getAssets(),"fonts/OpenSans-Light.ttf");
            OpenSans_Semibold_Font = Typeface.createFromAsset(mAppContext.getAssets(),"fonts/OpenSans-Semibold.ttf");
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume, so returning from the history screen shows readings added or
        // changed there.
        addOrRefreshView();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        Log.i("TAG", "RESULT, onActivityResult, requestCode = "+requestCode+" resultCode = "+resultCode);
        // Redraws only for an OK result with request code 7; other results are only logged.
        if(resultCode == Activity.RESULT_OK && requestCode == 7)
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addOrRefreshView();
                }
            });
        }
    }

    /**
     * Uses the same pattern and locale as the stored reading dates, so the two parse to times of
     * equal precision when compared.
     */
    private String getCurrentDateTime(){

        final Calendar c = Calendar.getInstance();
        final SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        return df.format(c.getTime());
    }



    /**
     * Rebuilds every group row from scratch: it looks up the group's readings and vital
     * definitions, then builds either an add row or a row of the latest values with an age label
     * and a click to the history screen.
     */
    private void addOrRefreshView() {

        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        linearLayout.removeAllViews();

        // Fetches the list again on every redraw instead of reusing the field, so each refresh
        // reads the list currently held by the application context.
        patientVitalList = ((CoreSystemContext) mAppContext).getPatientVitals(mAppContext, member.getPatientId());

        vitalValuesMapByDate = patientVitalList.getPatientVitalsByGroupAndDate();


        final ArrayList<Groups> groups = getGroups();

        for(int index = 0; index < groups.size(); index++){
            final Groups group = groups.get(index);
            // Null when the member has no readings at all in this group.
            LinkedHashMap<Date,LinkedHashMap<Integer,PatientVital>> vitalsByDate = vitalValuesMapByDate.get(group.getGroupId());
            final HashMap<Integer,VitalDetails> vitalsGroup = dbHandler.getVitalDetailsMapByGroupId(group.getGroupId());

            final View view = inflater.inflate(R.layout.vital_row, null);

            final RelativeLayout rltVitalLabel = (RelativeLayout)view.findViewById(R.id.rltVitalLabel);
            final RelativeLayout rltAddVital = (RelativeLayout)view.findViewById(R.id.rltAddVital);

            // A group that has vital definitions but no readings gets the add row; every other
            // group, including one with neither, gets the value row.
            if(vitalsGroup.size() > 0 && vitalsByDate == null){

                rltVitalLabel.setVisibility(View.GONE);
                rltAddVital.setVisibility(View.VISIBLE);
                final TextView txtAddVital = (TextView) view.findViewById(R.id.txtAddVital);

                txtAddVital.setTypeface(OpenSans_Regular_Font);
                txtAddVital.setText(getResources().getString(R.string.add)+"("+group.getGroupName()+")");
                rltAddVital.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View arg0) {

                        final Intent vitalHistoryIntent = new Intent(mActivity.getApplicationContext(), PatientVitalHistoryActivity.class);
                        vitalHistoryIntent.putExtra("patientId",member.getPatientId());
                        vitalHistoryIntent.putExtra("groupId", group.getGroupId());
                        vitalHistoryIntent.putExtra("groupName", group.getGroupName());
                        vitalHistoryIntent.putExtra("action", "AddVital");
                        vitalHistoryIntent.putExtra("age", age);
                        vitalHistoryIntent.putExtra("gender", gender);
                        vitalHistoryIntent.putExtra("patientDOB", patientDOB);


                        startActivity(vitalHistoryIntent);
                    }
                });


            }else{
                // Value row: shows the group name, the latest reading date's values as equal-width
                // tiles, and how long ago they were recorded.
                rltVitalLabel.setVisibility(View.VISIBLE);
                rltAddVital.setVisibility(View.GONE);

                final LinearLayout lnrVitals = (LinearLayout)view.findViewById(R.id.lnrVitals);

                final TextView txtGroupName = (TextView)view.findViewById(R.id.txtGroupName);
                final TextView txtDateTime = (TextView)view.findViewById(R.id.txtDateTime);

                txtGroupName.setTypeface(OpenSans_Regular_Font);
                txtDateTime.setTypeface(OpenSans_Regular_Font);

                txtGroupName.setText(group.getGroupName());
                // Tags the tile container with the group id.
                lnrVitals.setTag(group.getGroupId());
                String updatedDate = "";
                ArrayList<Integer> vitalIds = new ArrayList<Integer>();
                if(vitalsByDate != null){

                    final ArrayList<Date> vitalDateList = new ArrayList<Date>(vitalsByDate.keySet());
                    if(vitalDateList.size() > 0){
                        // The newest date key is the latest reading, whatever the map's insertion order.
                        final Date date = Collections.max(vitalDateList);
                        final LinkedHashMap<Integer,PatientVital> vitalList = vitalsByDate.get(date);
                        // Holds every vital id of the latest date, including ids skipped below for
                        // lacking a definition; this list is sent to the history screen.
                        vitalIds = new ArrayList<Integer>(vitalList.keySet());
                        View lastVitalValueView = null;

                        for(int vitalIndex = 0; vitalIndex < vitalIds.size(); vitalIndex++ ){


                            final PatientVital vitalValue = vitalList.get(vitalIds.get(vitalIndex));
                            final VitalDetails vitalDetail = vitalsGroup.get(vitalValue.getVitalId());
                            // A vital without a range row is not in the group's map: it is not shown.
                            if (vitalDetail == null) {
                                continue;
                            }



                            final View vitalValueView = inflater.inflate(R.layout.vital_value, null);

                            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            vitalValueView.setLayoutParams(params);

                            final TextView txtVitalName = (TextView)vitalValueView.findViewById(R.id.txtVitalName);
                            final TextView txtVitalUnit = (TextView)vitalValueView.findViewById(R.id.txtVitalUnit);
                            final TextView txtVitalValue = (TextView)vitalValueView.findViewById(R.id.txtVitalValue);
                            final ImageView imgPulse = (ImageView)vitalValueView.findViewById(R.id.imgPulse);

                            final String vitalName = vitalDetail.getVitalName().toUpperCase();
                            // The vital with code PLS shows the pulse icon in place of its name.
                            if(vitalDetail.getVitalCode().equals("PLS")){


                                txtVitalName.setVisibility(View.GONE);
                                imgPulse.setVisibility(View.VISIBLE);
                            }else{
                                txtVitalName.setText(vitalName);
                                txtVitalName.setVisibility(View.VISIBLE);
                                imgPulse.setVisibility(View.GONE);
                            }
                            // Tags the value text with the vital id from its definition.
                            txtVitalValue.setTag(vitalDetail.getVitalId());

                            if(vitalValue != null){
                                final float value = vitalValue.getVitalValue();
                                Log.i("TAG", "VITAL, value = "+value);
                                // Overwritten by each tile, so the age label uses the updated date
                                // of the last tile shown.
                                updatedDate = vitalValue.getUpdatedDate();
                                Log.i("TAG", "VITAL, vitalDetail.getFromValue() = "+vitalDetail.getFromValue());
                                Log.i("TAG", "VITAL, vitalDetail.getToValue() = "+vitalDetail.getToValue());

                                // Both bounds are inclusive: with a range of 60 to 100, a value of
                                // 100 gets the normal colour and 101 the abnormal one.
                                if(value >= vitalDetail.getFromValue() && value <= vitalDetail.getToValue() ){
                                    Log.i("TAG", "VITAL, in If");
                                    txtVitalValue.setTextColor(mAppContext.getResources().getColor(R.color.VitalNameColor));
                                }else{
                                    Log.i("TAG", "VITAL, in Else");
                                    txtVitalValue.setTextColor(mAppContext.getResources().getColor(R.color.AbnormalVitalValue));
                                }

                                // Whole numbers drop the decimal part: 72.0 shows as 72, while
                                // 36.6 shows as 36.6.
                                if(value%1 == 0){
                                    txtVitalValue.setText(""+((int)value));
                                }else{
                                    txtVitalValue.setText(""+value);
                                }



                            }

                            txtVitalUnit.setText(vitalDetail.getVitalUnit());

                            // The divider is hidden on the last tile shown; the previous tile gets
                            // its divider back when another tile follows it.
                            if(lastVitalValueView != null){
                                lastVitalValueView.findViewById(R.id.viewVerticalLine).setVisibility(View.VISIBLE);
                            }
                            final View verticalLine = vitalValueView.findViewById(R.id.viewVerticalLine);
                            verticalLine.setVisibility(View.GONE);
                            lastVitalValueView = vitalValueView;


                            lnrVitals.addView(vitalValueView);

                        }
                    }
                }



                // The click listener below needs a final reference, and vitalIds is reassigned
                // above.
                final ArrayList<Integer> vitalIdsToDisplay = vitalIds;

                try{
                    final String strCurrentDate = getCurrentDateTime();
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
                    final SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
                    // If no tile was shown, updatedDate is still empty, parsing throws and the
                    // date label keeps its layout text.
                    final Date  date = sdf.parse(updatedDate);
                    final Date currentDate = sdf.parse(strCurrentDate);
                    // Integer division by one day in milliseconds: a reading 36 hours old gives 1,
                    // and anything under 24 hours gives 0, shown as today.
                    final long Days = (currentDate.getTime()- date.getTime()) / (1000 * 60 * 60 * 24);

                    if(Days != 0){
                        txtDateTime.setText(Days+ mAppContext.getString(R.string._days_ago));
                    }else{
                        txtDateTime.setText(mAppContext.getString(R.string.today));
                    }
                }catch(final ParseException e){e.printStackTrace();}



                // Opens the history screen for this group without the add action, passing the ids
                // of the latest date's vitals.
                lnrVitals.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View arg0) {
                        final Intent vitalHistoryIntent = new Intent(mActivity.getApplicationContext(), PatientVitalHistoryActivity.class);
                        vitalHistoryIntent.putExtra("patientId",member.getPatientId());
                        vitalHistoryIntent.putExtra("groupId", group.getGroupId());
                        vitalHistoryIntent.putExtra("groupName", group.getGroupName());
                        vitalHistoryIntent.putExtra("age", age);
                        vitalHistoryIntent.putIntegerArrayListExtra("vitalsId", vitalIdsToDisplay);
                        vitalHistoryIntent.putExtra("patientDOB", patientDOB);
                        vitalHistoryIntent.putExtra("gender", gender);
                        startActivity(vitalHistoryIntent);
                    }
                });


            }




            linearLayout.addView(view);

        }

    }


    /**
     * Anchors the popup at the tapped view's screen position and lists every group in table order,
     * all with the same vitals icon.
     */
    private void showPopupWindow(final View v){
        final int[] location = new int[2];

        v.getLocationOnScreen(location);

        anchorPoint = new Point();
        anchorPoint.x = location[0];
        anchorPoint.y = location[1];

        final ArrayList<Groups> groups = getGroups();

        final String[] items = new String[groups.size()];
        final int[] iconArray = new int[groups.size()];

        for(int index = 0; index < groups.size(); index++){
            items[index] = groups.get(index).getGroupName();
            iconArray[index] = R.drawable.popupwindow_ic_vitals;
        }

        if (anchorPoint != null) {
            final PopupDialogRight dialog = new PopupDialogRight();
            dialog.showPopup(mActivity, anchorPoint,items,iconArray,
                    new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> arg0, final View arg1,
                        final int arg2, final long arg3) {
                    dialog.dissmiss();


                    // The clicked position indexes the same groups list used to build the items,
                    // so both stay in step.
                    final Groups group = groups.get(arg2);
                    final ArrayList<VitalDetails> vitalsGroup = dbHandler.getVitalDetailsByGroupId(group.getGroupId(), 0, "");

                    final Intent vitalHistoryIntent = new Intent(mActivity.getApplicationContext(), PatientVitalHistoryActivity.class);
                    vitalHistoryIntent.putExtra("patientId",member.getPatientId());
                    vitalHistoryIntent.putExtra("groupId", group.getGroupId());
                    vitalHistoryIntent.putExtra("groupName", group.getGroupName());
                    vitalHistoryIntent.putExtra("age", age);
                    vitalHistoryIntent.putExtra("patientDOB", patientDOB);
                    vitalHistoryIntent.putExtra("gender", gender);

                    // Same rule as the add row in addOrRefreshView: a group with definitions but
                    // no readings in the last loaded map opens in add mode.
                    if(vitalsGroup.size() > 0 && vitalValuesMapByDate.get(group.getGroupId()) == null){
                        vitalHistoryIntent.putExtra("action", "AddVital");
                    }




                    startActivity(vitalHistoryIntent);
                }
            });

        }

    }

    @Override
    public void onClick(final View v) {

        // Handles the down-back button and the header add icon; any other view falls to default
        // and does nothing.
        final int viewId = v.getId();
        switch (viewId) {
        case R.id.imgDownBack:
            ((MyFamilyMemberMasterActivity)mActivity).handleBack();
            break;
        case R.id.imgRightHeader:
            showPopupWindow(v);
            break;
        default:
            break;
        }
    }

    @Override
    public void updateChangeInVitalList(final ArrayList<PatientVital> vitalValues){
        // Marks the list as no longer loading before redrawing.
        patientVitalList.setState(PatientVitalList.VitalListState.IDEAL);
        // The callback can arrive after the fragment has left its activity, so the UI update only
        // runs while both the view and the activity exist.
        if (pbLoading != null && this.getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pbLoading.setVisibility(View.GONE);
                    // Hides the spinner in every case but redraws only when there are readings.
                    if(vitalValues.size() > 0){
                        addOrRefreshView();
                    }
                }
            });
        }
    }

    /**
     * Loads all groups ordered by group_sequence_no; this order sets both the row order and the
     * popup order.
     */
    private ArrayList<Groups> getGroups(){
        final String criteria = "order by group_sequence_no";
        final ArrayList<Groups> groups = new ArrayList<Groups>();
        final List<Object> objList = new Groups().getAll(criteria, false);
        for (final Object obj : objList) {
            final Groups group = Groups.class.cast(obj);

            groups.add(group);

        }
        return groups;
    }

}
