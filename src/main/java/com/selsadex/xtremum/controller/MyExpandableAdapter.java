/*
 * Feeds an ExpandableListView with string group headers, each mapped to a list of child objects.
 * Groups are indexed in parentItems, and a group's children are looked up in childItems by its
 * header string, so every header must be a key there. A child row shows either a PatientAllergy or
 * a PatientMedication; medication rows get a three-line dosage text and a strip of frequency
 * values with thin black separators, rebuilt on each bind. setInflater must be called before any
 * row is requested, because every view is inflated with that inflater.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientMedication;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyExpandableAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> parentItems;
	private HashMap<String, ArrayList<? extends Object>> childItems;
	private LayoutInflater inflater;
	private Context appContext;
	private Activity activity;
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams horLineParams;

	public MyExpandableAdapter(Context mContext, ArrayList<String> parents,
			HashMap<String, ArrayList<? extends Object>> childern) {
		this.parentItems = parents;
		this.childItems = childern;
		appContext = mContext;
		// Width 0 with weight 1 gives each frequency value an equal share of the strip; this one
		// params object is reused for every value view.
		params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		int margin = DeviceUtilities.convertPxToDp(appContext, 2);
		params.rightMargin = margin;
		params.leftMargin = margin;

		// Separator is one converted unit wide and stretches to the full height of the strip.
		horLineParams = new LinearLayout.LayoutParams(
				DeviceUtilities.convertPxToDp(appContext, 1),
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public void setInflater(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
		this.activity = activity;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final Object child = getChild(groupPosition, childPosition);

		if (convertView == null) {
			// Recycled rows arrive with the previous child's content, so the fields below are
			// filled again on every bind.
			convertView = inflater.inflate(R.layout.expandable_list_child, null);
		}

		TextView txtContentName = (TextView) convertView
				.findViewById(R.id.txtContentName);
		TextView txtSubContent1 = (TextView) convertView
				.findViewById(R.id.txtSubContent1);
		TextView txtSubContent2 = (TextView) convertView
				.findViewById(R.id.txtSubContent2);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		LinearLayout lnrFrequency = (LinearLayout) convertView
				.findViewById(R.id.lnrFrequency);

		if (child instanceof PatientAllergy) {
			PatientAllergy allergy = (PatientAllergy) child;
			txtContentName.setText(allergy.getAllergyName());
			txtSubContent1.setText(allergy.getReactionName());
			txtSubContent2.setVisibility(View.GONE);
			txtDate.setText(allergy.getOnsetDate());
			lnrFrequency.setVisibility(View.GONE);
		} else if (child instanceof PatientMedication) {
			PatientMedication medication = (PatientMedication) child;
			txtContentName.setText(medication.getBrandName());
			txtDate.setText("");

			String frequency = medication.getFrequency();
			String dosage = medication.getDosage();
			String remark = medication.getRemark();
			String duration = medication.getDuration();

			String dose = "";
			// Example: "Take 1 tablet (500 mg)" loses "Take" to give " 1 tablet (500 mg)", is cut
			// at the first "(" to " 1 tablet ", and becomes "Take  1 tablet "; a dosage without
			// "(" is kept whole after the prefix.
			if(dosage != null && !dosage.trim().equals("")){
				if(dosage.contains("Take")){
					dosage = dosage.replace("Take", "");
				}
				
				if(dosage.contains("(")){
					dose = "Take " + dosage.substring(0, dosage.indexOf("("));
				}else{
					dose = "Take " + dosage;
				}				
			}
			// Null remark or duration becomes empty so the joined text never shows "null"; the
			// three lines are always joined, leaving blank lines for missing parts.
			if(remark == null){
				remark = "";
			}
			if(duration == null){
				duration = "";
			}
			
			txtSubContent1.setText(dose + "\n" + remark + "\n" + duration);

			// Cleared first because a recycled row may still hold the previous medication's value
			// and separator views.
			lnrFrequency.removeAllViews();
			String[] freqNums = parseFrequency(frequency);
			if (freqNums.length > 0) {
				lnrFrequency.setVisibility(View.VISIBLE);
				for (int i = 0; i < freqNums.length; i++) {
					TextView txtFrequency = new TextView(appContext);
					txtFrequency.setTextColor(Color.parseColor("#000000"));
					txtFrequency.setLayoutParams(params);
					txtFrequency.setText(freqNums[i].trim());

					lnrFrequency.addView(txtFrequency);

					// Vertical separator line between frequency values
					if (i < freqNums.length - 1) {
						View view = new View(appContext);
						view.setBackgroundColor(Color.parseColor("#000000"));
						view.setLayoutParams(horLineParams);

						lnrFrequency.addView(view);
					}
				}
			} else {
				lnrFrequency.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	// Extracts the "-"-separated values inside the parentheses of the frequency text
	private String[] parseFrequency(String frequency) {
		String[] freqNums = new String[0];
		if (frequency != null) {
			try {
				// Example: "Twice daily (1-0-1)" gives "1-0-1", split into "1", "0", "1". With no
				// "(" the text from the start up to ")" is used; with no ")" substring throws and
				// the empty array is returned, which hides the strip, as a null frequency also
				// does.
				int iStartPos = frequency.lastIndexOf("(");
				int iEndPos =  frequency.indexOf(")");
				freqNums = frequency.substring(iStartPos + 1,iEndPos).split("-");				
			} catch (IndexOutOfBoundsException e) {

			} catch (Exception e) {

			}
		}
		return freqNums;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandable_list_header,
					null);
		}

		TextView txtHeader = (TextView) convertView
				.findViewById(R.id.txtHeader);
		txtHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A header missing from childItems makes get return null and this call throw;
		// getChildrenCount behaves the same.
		return this.childItems.get(this.parentItems.get(groupPosition))
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions and hasStableIds reports false, so ids are not meant to follow an
		// item across data changes.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = this.childItems.get(this.parentItems.get(groupPosition))
				.size();
		Log.i("TAG", "Child count for groupPosition = " + size);
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.parentItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.parentItems.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable, so the list does not treat child rows as selectable
		// choices.
		return false;
	}
}
