/*
 * Builds one row per recent search: a title joining the search type with whichever of area, city
 * and state are non-empty, and a detail line with the speciality name prefixed by "#". Each call
 * inflates a new row and loads the font from assets again, ignoring convertView.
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
import android.widget.TextView;

import com.selsadex.model.RecentSearch;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class RecentSearchAdapter extends BaseAdapter{
	
	private Context context;
	private Activity mActivityContext;
	private ArrayList<RecentSearch> recentSearchList;
	
	public RecentSearchAdapter(Activity fragmentContext, ArrayList<RecentSearch> recentSearchList) {
		this.mActivityContext = fragmentContext;
			// The inflater comes from the application context, while the font is read from the
			// activity's assets.
			context = this.mActivityContext.getApplicationContext();
		// The list is kept by reference, so caller changes show after the next redraw.
		this.recentSearchList = recentSearchList;
	}

	@Override
	public int getCount() {
		 return recentSearchList.size();
	}

	@Override
	public Object getItem(int pos) {
		return recentSearchList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		 return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.recent_search_row_layout, parent, false);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
		TextView txtDetails = (TextView) rowView.findViewById(R.id.txtDetails);
		String title = "";
		
		title = recentSearchList.get(position).getSearchType();
		String area = recentSearchList.get(position).getArea();
		String city = recentSearchList.get(position).getCity();
		String state = recentSearchList.get(position).getState();
		Log.i("CIty",""+area);
		// For type "Dentist": area A, city C and state S give "Dentist in A, C S"; city C and
		// state S give "Dentist in C S"; only state S gives "Dentist in S".
		boolean isAreaSet = false;
		boolean isCitySet = false;
		if(null != area && !area.isEmpty()){
			title+=" in " +area;
			isAreaSet = true; }
		if(null != city && !city.isEmpty()){
			if(isAreaSet){
				title += ", ";
				title += city;
			}
			else {
			   title+= " in " +city; 
		    }
			isCitySet = true;
		}
		
		if(null != state && !state.isEmpty()){
			if (!isAreaSet && !isCitySet) {
				title += " in "+state;
			} else {
			   title += " "+state;
		   }
		}
		txtTitle.setText(title);
		
		// A speciality id of 0 means none, and the detail line is left empty.
		if(recentSearchList.get(position).getSpecialityId() != 0)
		  txtDetails.setText("#"+recentSearchList.get(position).getSpecialityName());
		else txtDetails.setText("");	
		
		Typeface OpenSans_Regular_Font = Typeface.createFromAsset(mActivityContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		
		txtTitle.setTypeface(OpenSans_Regular_Font);
		txtDetails.setTypeface(OpenSans_Regular_Font);

		return rowView;
	}

}
