/*
 * Shows the family-member side menu: a list whose first row carries the selected member's name and
 * picture, and whose other rows each open a record fragment in the host
 * MyFamilyMemberMasterActivity. onActivityCreated reads the member, name, gender and picture from
 * that host, marks the member as selected in the app-wide family list, and subscribes as its
 * observer. When that list reloads, updateFamilyListLoaded refreshes the first row from the
 * selected member on the UI thread, and onDestroy unsubscribes.
 */
package com.selsadex.xtremum.widget.sidemenubar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsadex.CoreSystemContext;
import com.selsadex.observer.FamilyListObserver;
import com.selsadex.view.Member;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MenuAdapter;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;
import com.selsadex.xtremum.view.AllergyFragment;
import com.selsadex.xtremum.view.AppointmentFragment;
import com.selsadex.xtremum.view.DocumentFragment;
import com.selsadex.xtremum.view.FamilyMemberProfile;
import com.selsadex.xtremum.view.ImagingFragment;
import com.selsadex.xtremum.view.ImmunizationFragment;
import com.selsadex.xtremum.view.LabtestFragment;
import com.selsadex.xtremum.view.MedicationFragment;
import com.selsadex.xtremum.view.MultipleVitalsFragment;
import com.selsadex.xtremum.view.ProblemsFragment;
import com.selsadex.xtremum.view.VisitHistoryFragment;

import java.util.ArrayList;

public class SideMenuFragment extends Fragment implements FamilyListObserver {
    Context context;
    private String memberName = "";
    private Member member      = null;
    private Activity mActivity;
    Resources res;
    private ListView lstMenus;

    /**
     * Parallel arrays loaded from resources; index 0 is the profile row, and positions must match
     * the switch in the click listener.
     */
    protected String[] mTitles = null;
    protected String[] mUrls   = null;
    protected String gender    = null;

    private MenuAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myMedicationView = inflater.inflate(R.layout.side_menu_list, null);
        lstMenus   = (ListView) myMedicationView.findViewById(R.id.list);
        return myMedicationView;
    }

    public SideMenuFragment(){
         // Keeps the instance across configuration changes, so its fields and adapter survive
         // activity recreation.
         setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        // The host must be a MyFamilyMemberMasterActivity whose application is a
        // CoreSystemContext; both casts below depend on it.
        mActivity = getActivity();
        ((CoreSystemContext)mActivity.getApplicationContext()).getFamilyMemberList(mActivity.getApplicationContext()).subscribe(this);
        res = context.getResources();

        gender = ((MyFamilyMemberMasterActivity)getActivity()).getPatientGender();
        member = ((MyFamilyMemberMasterActivity)getActivity()).getMember();
        memberName = ((MyFamilyMemberMasterActivity)getActivity()).getPatientName();
        ((CoreSystemContext) context).getFamilyMemberList(context).setSelectedFamilyMember(member);

        mUrls   = res.getStringArray(R.array.actions_links);
        mTitles = res.getStringArray(R.array.actions_names);
        // The first resource title is replaced by the member's name because row 0 is the profile
        // entry.
        mTitles[0] = memberName;

        menuAdapter = new MenuAdapter(getActivity(), mTitles, mUrls, gender );
        // Picture bytes come from the host activity at setup; updateProfileImageBySearchType later
        // replaces them from the member object.
        menuAdapter.setProfileImageBytes(((MyFamilyMemberMasterActivity)getActivity()).getProfileImageBytes());
        lstMenus.setAdapter(menuAdapter);
        lstMenus.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Fragment newContent = null;
                // Positions 0 to 10 each map to one fragment; any other position leaves newContent
                // null, and the click does nothing.
                switch(position){
                    case 0:
                        newContent = new FamilyMemberProfile();
                        break;

                    case 1:
                        newContent = new VisitHistoryFragment();
                        break;

                    case 2:
                        newContent = new DocumentFragment();
                        break;
                    case 3:
                        newContent = new AppointmentFragment();
                        break;
                    case 4:
                        newContent = new MedicationFragment();
                        break;
                    case 5:
                        newContent = new ProblemsFragment();
                        break;
                    case 6:
                        newContent = new LabtestFragment();
                        break;
                    case 7:
                        newContent = new MultipleVitalsFragment();
                        break;
                    case 8:
                        newContent = new ImagingFragment();
                        break;
                    case 9:
                        newContent = new AllergyFragment();
                        break;
                    case 10:
                        newContent = new ImmunizationFragment();
                        break;

                }
                if(newContent != null) {
                    switchFragment(newContent);
                }
            }

        });
    }

    public void updateProfileImageBySearchType(final String searchType){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the "SideImageSetting" value refreshes the picture, taken from the member
                // captured in onActivityCreated.
                if(searchType.equals("SideImageSetting")){
                    menuAdapter.setProfileImageBytes(member.getImageByte());
                    menuAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    //switch fragment when some menu field is clicked
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null)
            return;

        // Marks the host as showing a content fragment before the switch, and does nothing for any
        // other host type.
        if (getActivity() instanceof MyFamilyMemberMasterActivity) {
            MyFamilyMemberMasterActivity fca = (MyFamilyMemberMasterActivity) getActivity();
            fca.isFragmentOpened = true;
            fca.switchContent(fragment, 0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateFamilyListLoaded(ArrayList<Member> familyList) {
        // The observer callback may arrive off the UI thread, so the refresh is posted there. The
        // activity is checked again inside the Runnable because the fragment can detach between
        // posting and running.
        if(getActivity()!=null)
        getActivity().runOnUiThread(new Runnable() {
           
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                // Reads the member currently selected in the shared family list, which
                // onActivityCreated set, and rebuilds the first row's name, gender and placeholder
                // picture from it.
                Member member = ((CoreSystemContext) getActivity().getApplicationContext()).getFamilyMemberList(getActivity().getApplicationContext()).getSelectedFamilyMember();
                mTitles[0] = member.getFName();
                menuAdapter.setGender(member.getGender());
                menuAdapter.setmTitles(mTitles);
                menuAdapter.setProfilePlaceHolder();
                menuAdapter.notifyDataSetChanged();
            }
        });

      
        
    }

    @Override
    public void onDestroy() {
        // Ends the subscription made in onActivityCreated; mActivity is used so the observer list
        // is reached through the same activity that subscribed.
        super.onDestroy();
        ((CoreSystemContext) mActivity.getApplicationContext()).getFamilyMemberList(mActivity.getApplicationContext()).unsubscribe(this);
    }
}
