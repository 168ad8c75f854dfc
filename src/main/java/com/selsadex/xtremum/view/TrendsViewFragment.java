/*
 * Draws a multi-line trend chart for a group of vital-sign keys, using data held by its host
 * PatientVitalHistoryActivity. newInstance stores the keys, group name and id as fragment
 * arguments, and onCreateView inflates the layout and keeps its chart container. onActivityCreated
 * needs both the arguments and the host. It pulls each key's date-to-value map and the shared date
 * list from the host and passes them, index-aligned with titles and colors, to a HorizontalChart
 * whose view replaces the container's contents.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selsadex.model.custom.views.HorizontalChart;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.GraphicalView;

public class TrendsViewFragment extends Fragment {

	private ArrayList<String> vitalKeys;
	private String groupName;
	private int groupId;
	private Activity mActivity;
	/**
	 * One date-to-value map per vital key, in the same order as vitalKeys, so index i pairs with
	 * titles[i] and colors[i].
	 */
	private ArrayList<HashMap<Date, Double>> valueList = new ArrayList<HashMap<Date, Double>>();
	private ArrayList<Date> dateList;
	private HashMap<String, HashMap<Date, Double>> vitalValuesByAttribute;
	private LinearLayout lnrTrendsViewContainer;
	private String minThresholdValue, maxThresholdValue;
	/**
	 * Line colors assigned by key position; the key at index i of the group gets colorList[i].
	 */
	private int[] colorList = { Color.parseColor("#00BFF3"), Color.MAGENTA };

	public static TrendsViewFragment newInstance(String groupName, int groupId,
			ArrayList<String> vitalKeyValues) {
		TrendsViewFragment f = new TrendsViewFragment();

		// Supply the vital keys and group as arguments.
		Bundle args = new Bundle();
		args.putStringArrayList("vitalKeys", vitalKeyValues);
		args.putString("groupName", groupName);
		args.putInt("groupId", groupId);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_trends_view,
				container, false);
		lnrTrendsViewContainer = (LinearLayout) fragmentView
				.findViewById(R.id.lnrTrendsViewContainer);

		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();

		vitalKeys = getArguments().getStringArrayList("vitalKeys");
		groupName = getArguments().getString("groupName");
		groupId = getArguments().getInt("groupId");

		// The cast ties this fragment to PatientVitalHistoryActivity as its host; the map is keyed
		// by vital key name, and a key missing from it adds null to valueList.
		vitalValuesByAttribute = ((PatientVitalHistoryActivity) mActivity)
				.getVitalValuesByAttribute();
		String[] titles = new String[vitalKeys.size()];
		int[] colors = new int[vitalKeys.size()];
		// onActivityCreated can run again on the same instance when its view is recreated;
		// clearing first keeps one series per key instead of appending another set.
		valueList.clear();
		for (int i = 0; i < vitalKeys.size(); i++) {
			valueList.add(vitalValuesByAttribute.get(vitalKeys.get(i)));

			titles[i] = vitalKeys.get(i);
			colors[i] = colorList[i];
			// The threshold fields are overwritten on each pass, so after the loop they hold the
			// last key's values.
			minThresholdValue = PatientVitalHistoryActivity.minValueMap
					.get(vitalKeys.get(i));
			maxThresholdValue = PatientVitalHistoryActivity.maxValueMap
					.get(vitalKeys.get(i));
		}

		dateList = ((PatientVitalHistoryActivity) mActivity).getDateList();

		inflateMultipleLineChart(colors, dateList, valueList, titles);

	}

	private void inflateMultipleLineChart(int[] lineColors,
			ArrayList<Date> dateList,
			ArrayList<HashMap<Date, Double>> valuesList, String[] titles) {

		// Clearing the container first leaves exactly one chart in it each time the chart is
		// drawn.
		lnrTrendsViewContainer.removeAllViews();

		HorizontalChart horizontalChart = new HorizontalChart(mActivity);

		horizontalChart.addMultipleXYSeriesRendererViews(lineColors, titles,
				dateList, valuesList);

		GraphicalView mChart = horizontalChart.execute();
		lnrTrendsViewContainer.addView(mChart);
	}

	/**
	 * Single-series variant with minimum and maximum thresholds; the threshold strings go through
	 * Double.parseDouble, which throws NumberFormatException on non-numeric text and
	 * NullPointerException on null.
	 */
	private void inflateHoriztalLineChart(String key, ArrayList<Date> dateList,
			HashMap<Date, Double> pulseValueList, String minValue,
			String maxValue) {
		lnrTrendsViewContainer.removeAllViews();
		HorizontalChart horizontalChart = new HorizontalChart(mActivity);
		horizontalChart.addXYSeriesRendererViews(Color.BLUE, key, dateList,
				pulseValueList, Double.parseDouble(minValue),
				Double.parseDouble(maxValue));
		GraphicalView mChart = horizontalChart.execute();
		lnrTrendsViewContainer.addView(mChart);
	}
}
