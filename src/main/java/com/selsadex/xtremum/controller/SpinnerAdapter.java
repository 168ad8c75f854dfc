/*
 * Binds a caller-owned list of strings to one inflated layout per row. The same getView is used
 * for the closed spinner and for the dropdown.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter over plain strings (city names). Each row, closed or dropped down, is the given
 * layout with the text in its android.R.id.text1.
 */
public class SpinnerAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int itemLayout;
	private final ArrayList<String> data;

	public SpinnerAdapter(Context context, int itemLayout, ArrayList<String> data) {
		this.inflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not stable when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpinnerViewHolder holder;
		// A recycled row already holds its TextView in the tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, parent, false);
			holder = new SpinnerViewHolder();
			holder.txtStateCityName = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (SpinnerViewHolder) convertView.getTag();
		}
		// The holder is reused, so the text must be set on every call or a recycled row would show
		// an old city.
		holder.txtStateCityName.setText(getItem(position));
		return convertView;
	}
}
