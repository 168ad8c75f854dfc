/*
 * Adapts a list of Mlov objects to a spinner, showing each one's value text on a white background
 * and letting callers find an item's position by id or by value to preselect it. Both getView and
 * getDropDownView build rows through getCustomView; they differ only in the layout and in the
 * extra background on the closed view.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.model.Mlov;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class MlovAdapter extends BaseAdapter{

	 private ArrayList<Mlov> data;
	    private Activity activity;
	    LayoutInflater inflater;

	    public MlovAdapter(Activity activity, int textViewResourceId, ArrayList<Mlov> objects) {
	        this.activity = activity;
	        this.data = objects;
	        inflater = (LayoutInflater) this.activity
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    /**
	     * Get the index of certian mlov instance in data in order to get select that instance in populated spinner
	     * @param mlov_id
	     * @return
	     */
	    public int getPositionByMlovId(long mlov_id){
	    	// A linear scan that returns the first match, or -1 when no id matches; callers should
	    	// check for -1 before passing the result to setSelection.
	    	int position = -1;
	    	for (int pos = 0; pos < data.size(); pos++) {
				Mlov mlov = data.get(pos);
				if(mlov.getMlov_id() == mlov_id){
					position = pos;
					break;
				}
			}
	    	return position;
	    }
	    
	    /**
	     * Get the index of certian mlov instance in data in order to get select that instance in populated spinner
	     * @param teamTypeValue
	     * @return
	     */
	    public int getPositionByMlovValue(String teamTypeValue){
	    	int position = -1;
	    	for (int pos = 0; pos < data.size(); pos++) {
				Mlov mlov = data.get(pos);
				// Compares ignoring case, so "Primary" matches "PRIMARY"; an item whose value is
				// null makes this call throw.
				if(mlov.getValue().equalsIgnoreCase(teamTypeValue)){
					position = pos;
					break;
				}
			}
	    	return position;
	    }
	    
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        return getCustomView(position, convertView, parent,R.layout.simple_custom_drop_down_item_white_bg);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View view = getCustomView(position, convertView, parent,R.layout.custom_simple_spinner_item_white);
	    	// Only the closed spinner view gets the dropdown_bg background; drop-down rows keep
	    	// their layout's look.
	    	view.setBackgroundResource(R.drawable.dropdown_bg);
	        return view;
	    }

	    public View getCustomView(int position, View convertView, ViewGroup parent,int resourceId) {

	        // A fresh row is inflated on every call and convertView is not reused. Both layouts
	        // must contain a TextView with id android.R.id.text1.
	        View row = inflater.inflate(resourceId,parent, false);
	        Mlov mlov = getItem(position);
	        TextView txtContentName = (TextView) row.findViewById(android.R.id.text1);
	        txtContentName.setBackgroundColor(Color.parseColor("#ffffff"));
	        txtContentName.setText(mlov.getValue());
	        return row;
	    }
	    
	    @Override
	    public int getCount() {
	        return data.size();
	    }

	    @Override
	    public Mlov getItem(int position) {
	        return data.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
}
