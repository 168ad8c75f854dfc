/*
 * Feeds a grid of doctor specializations, with one cell per list entry showing its name. A tick
 * image is visible only on the entry whose id matches selectedSpecializationId. Callers set that
 * public field or replace the list, and the change shows when the cells are next bound. Cells
 * reuse recycled views through a ViewHolder kept in each view's tag.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.model.DoctorSpecialization;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class SpecializationGrideAdapter extends BaseAdapter{
	private Context context;
	private Activity mActivityContext;
	/**
	 * Starts at 0. It is unboxed and compared with each entry's id parsed from a string, so ids
	 * must be numeric strings.
	 */
	public Integer selectedSpecializationId = 0;
	private ArrayList<DoctorSpecialization> specializationList;
	
	public SpecializationGrideAdapter(Activity mActivityContext, ArrayList<DoctorSpecialization> specializationList){
		this.mActivityContext = mActivityContext;
		// Inflation uses the application context, while fonts are loaded from the activity's
		// assets.
		this.context = mActivityContext.getApplicationContext();
		this.specializationList = specializationList;
	}
	
	
	public ArrayList<DoctorSpecialization> getSpecializationList() {
		return specializationList;
	}


	public void setSpecializationList(ArrayList<DoctorSpecialization> specializationList) {
		this.specializationList = specializationList;
	}


	@Override
	public int getCount() {
		// An empty list gives an empty grid.
		return specializationList.size();
	}

	@Override
	public Object getItem(int pos) {
		return specializationList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View gridView = convertView;
		// A new view is inflated and its holder attached as a tag only when no recycled view is
		// offered. Otherwise the holder is read back from the tag.
		if(gridView == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = inflater.inflate(R.layout.specialization_gride_item_layout, null);
			
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView)gridView.findViewById(R.id.textSpecilaity);
			viewHolder.imgView = (ImageView)gridView.findViewById(R.id.imgSelected);
			gridView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) gridView.getTag();
			Log.i("Inside Log View", "LOg View");
		}
		
		
		// Visibility is set both ways on every bind, because a recycled view may still show the
		// tick from another position. For example, with selectedSpecializationId 3, only the entry
		// whose id is "3" shows the tick. A non-numeric id makes parseInt throw.
		if(selectedSpecializationId == Integer.parseInt(specializationList.get(position).getSpecializationId())){
			viewHolder.imgView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgView.setVisibility(View.GONE);
		}
		viewHolder.textView.setText(specializationList.get(position).getSpecialization());
		// The typeface is created again from the assets on each bind.
		Typeface OpenSans_Regular_Font =Typeface.createFromAsset(mActivityContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		viewHolder.textView.setTypeface(OpenSans_Regular_Font);
		return gridView;
	}
	/**
	 * Holds the two child views so that getView can skip findViewById on recycled cells.
	 */
	public class ViewHolder{
		TextView textView;
		ImageView imgView;
	}
}
