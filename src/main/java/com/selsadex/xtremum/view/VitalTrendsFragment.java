/*
 * Shows trend charts for a chosen group of vitals as tabbed TrendsViewFragment pages in an
 * XtrViewPager. onActivityCreated reads the selected vitals, group name and group id from the
 * hosting PatientVitalHistoryActivity and drops the first HC vital before building
 * VitalsTrendsAdapter. The adapter maps each page to a list of vital codes, with fixed pages for a
 * group named Blood Pressure. The selected tab is marked by green 16sp text and the one it
 * replaces is reset to blue 14sp.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.model.VitalDetails;
import com.selsadex.model.custom.views.XtrSlidingTabStrip;
import com.selsadex.model.custom.views.XtrViewPager;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class VitalTrendsFragment extends Fragment {
	
	private Activity mActivity;
	private ArrayList<VitalDetails> selectedVitalDetails;
	private XtrViewPager pager;
	private XtrSlidingTabStrip tabs;
	private VitalsTrendsAdapter adapter;
	private String groupName;
	private int groupId;
	private TextView txtSelectedTab;
	/**
	 * Matched case-insensitively against each vital code; only the first match is dropped.
	 */
	private String HC_CODE = "HC";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_vital_trends, container, false);
		tabs = (XtrSlidingTabStrip) fragmentView.findViewById(R.id.indicator);
		tabs.setShouldExpand(true);
		tabs.setBackgroundColor(getResources().getColor(R.color.pc_white));
		// With no indicator bar, the selected tab is shown only by its text colour and size.
		tabs.setIndicatorHeight(0);
		pager = (XtrViewPager) fragmentView.findViewById(R.id.viewPagerVital);
		pager.setPagingEnabled(false);
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Copies the host's map values, so the page order is that map's iteration order.
		selectedVitalDetails = new ArrayList<VitalDetails>(((PatientVitalHistoryActivity)mActivity).getSelectedVitalsDetails().values());
		for(VitalDetails vitalDetail: selectedVitalDetails)
		{
			if(vitalDetail.getVitalCode().equalsIgnoreCase(HC_CODE))
			 {
				selectedVitalDetails.remove(vitalDetail);
				// Stopping after the one removal also keeps the for-each loop from hitting a
				// ConcurrentModificationException.
				break;
			 }
		}
		groupName = ((PatientVitalHistoryActivity)mActivity).groupName;
		groupId = ((PatientVitalHistoryActivity)mActivity).groupId;
		adapter = new VitalsTrendsAdapter(getChildFragmentManager());
		// The limit equals the vital count, so every page stays loaded while the user switches
		// tabs.
		pager.setOffscreenPageLimit(selectedVitalDetails.size());
		pager.setAdapter(adapter);	
		tabs.setViewPager(pager);	
		// The strip's first child holds the tab views, and tab 0 starts highlighted when it
		// exists.
		txtSelectedTab = (TextView) ((LinearLayout)tabs.getChildAt(0)).getChildAt(0);
		if (txtSelectedTab != null) {
			txtSelectedTab.setTextColor(getResources().getColor(R.color.pc_green_83BF1D));
			txtSelectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int pos) {
				// Going from tab 0 to tab 2 resets tab 0 to blue 14sp and marks tab 2 green 16sp;
				// the null check covers the case where the first lookup found no tab.
				if (txtSelectedTab != null) {
					txtSelectedTab.setTextColor(getResources().getColor(R.color.pc_blue));
					txtSelectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	            }
				txtSelectedTab = (TextView) ((LinearLayout)tabs.getChildAt(0)).getChildAt(pos);
				txtSelectedTab.setTextColor(getResources().getColor(R.color.pc_green_83BF1D));
				txtSelectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		((PatientVitalHistoryActivity)mActivity).showHideAddButton(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Makes the pager re-read getCount and the titles when the fragment resumes.
		adapter.notifyDataSetChanged();
	}
	
	public class VitalsTrendsAdapter extends FragmentPagerAdapter {
		public VitalsTrendsAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = selectedVitalDetails.get(position).getVitalName();
			// groupName must not be null. In a Blood Pressure group the first two titles are
			// fixed, and other positions keep the vital's name.
			if(groupName.equalsIgnoreCase("Blood Pressure"))
			{
              if(position == 0)
            	  title = "BP-Sys/BP-dia";
              else if(position == 1)
            	  title = "Pulse";
			}
			return title;
		}

		@Override
		public int getCount() {
			// Blood Pressure counts one page fewer than its vitals, so selecting BPS, BPD and PLS
			// gives two pages: combined pressure, then pulse.
			int noPages = 0;
			if(groupName.equalsIgnoreCase("Blood Pressure"))
				noPages = selectedVitalDetails.size()-1;
			else
				noPages = selectedVitalDetails.size();
			return noPages;
		}

		@Override
		public Fragment getItem(int position) {
			// In a Blood Pressure group, positions other than 0 and 1 get an empty key list.
			ArrayList<String> keyList = new ArrayList<String>();
			if(groupName.equalsIgnoreCase("Blood Pressure"))
			{
				if(position == 0)
				{
					keyList.add("BPD");
					keyList.add("BPS");
				}
				else if(position == 1)
				{
					keyList.add("PLS");
				}
			}
			else 
			{
				keyList.add(selectedVitalDetails.get(position).getVitalCode());
			}
			return TrendsViewFragment.newInstance(groupName, groupId, keyList);
		}			
	}

}
