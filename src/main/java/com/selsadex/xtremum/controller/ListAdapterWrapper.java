/*
 * Forwards every ListAdapter call to an inner adapter that can be swapped in through setAdapter,
 * and answers as an empty list while none is set. Its one addition is in getView, which hands the
 * view built for the position just before the search menu's last highlighted position to that
 * menu's highlight container.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.selsadex.xtremum.view.HighlightedViewContainer;
import com.selsadex.xtremum.widget.XtrGenericSearchMenu;

public class ListAdapterWrapper implements ListAdapter {

	public static final String TAG = ListAdapterWrapper.class.getName();
	private Context mAppContext;
	/**
	 * Null until setAdapter is called, and each method checks it before delegating. Replacing it
	 * does not move observers that were registered on the previous adapter.
	 */
	private ListAdapter adapter;
	private XtrGenericSearchMenu parent;
	
	public ListAdapterWrapper(Context context, XtrGenericSearchMenu theParent) {
		parent = theParent;
		mAppContext = context;
	}
	
	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		if(adapter != null){
			return adapter.getCount();
		}else{
			return 0;
		}
	}
	
	@Override
	public Object getItem(int position) {
		if(adapter != null){
			return adapter.getItem(position);
		}else{
			return null;
		}
	}
	
	@Override
	public long getItemId(int position) {
		if(adapter != null){
			return adapter.getItemId(position);
		}else{
			return 0;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		if(adapter != null){
			return adapter.getItemViewType(position);
		}else{
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(adapter != null){
			View view = adapter.getView(position, convertView, parent);
			
			// this.parent is the search menu, because the parameter named parent is the list. The
			// position is offset by one, so a last highlighted position of 3 captures the view
			// built for position 2.
			if(position == (this.parent.getLastHighlightedItemPosition() - 1)){
				HighlightedViewContainer container = this.parent.getHighlightViewContainer();
				
				if(container != null){
					container.setView(view);
				}
			}
			
			return view;
		}else{
			return null;
		}
	}

	@Override
	public int getViewTypeCount() {
		if(adapter != null){
			return adapter.getViewTypeCount();
		}else{
			// One view type is reported even with no adapter, because list views reject a count
			// below one.
			return 1;
		}
	}

	@Override
	public boolean hasStableIds() {
		if(adapter != null){
			return adapter.hasStableIds();
		}else{
			return false;
		}
	}

	@Override
	public boolean isEmpty() {
		if(adapter != null){
			return adapter.isEmpty();
		}else{
			return true;
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if(adapter != null){
			// This is skipped when no adapter is set, so an observer registered before setAdapter
			// is never attached to the adapter set later.
			adapter.registerDataSetObserver(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(adapter != null){
			adapter.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		if(adapter != null){
			return adapter.areAllItemsEnabled();
		}else{
			return false;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		if(adapter != null){
			return adapter.isEnabled(position);
		}else{
			return false;
		}
	}
		
}
