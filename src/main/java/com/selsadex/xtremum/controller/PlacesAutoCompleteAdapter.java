/*
 * Suggestions live in resultList, which getCount and getItem read instead of ArrayAdapter's own
 * storage. Each filter pass calls autocomplete off the main thread, and publishResults, on the
 * main thread, swaps the new list in.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.selsadex.controller.UserLocationUtil;
import com.selsadex.model.LocationName;

import java.util.ArrayList;

/**
 * Suggests places for the typed text; the suggestions come from UserLocationUtil.autocomplete,
 * which runs on the filter's worker thread.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<LocationName> implements Filterable {

	private ArrayList<LocationName> resultList = new ArrayList<LocationName>();
	private final UserLocationUtil userLocationUtil = new UserLocationUtil();

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public LocationName getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint, as when the text is cleared, yields count 0.
				if (constraint != null) {
					ArrayList<LocationName> places = userLocationUtil.autocomplete(constraint.toString());
					if (places != null) {
						filterResults.values = places;
						filterResults.count = places.size();
					}
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty or failed lookup keeps the previous resultList and calls
				// notifyDataSetInvalidated instead of showing new rows.
				if (results != null && results.count > 0) {
					resultList = (ArrayList<LocationName>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
