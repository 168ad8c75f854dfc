/*
 * Keeps the shared multi-select state of MultipleChoiceListMode for a list view: construction and
 * reset() turn the mode off and clear the selected documents and checked positions, register()
 * turns it on, and each then refreshes the adapter so rows redraw their selection look.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class MultiChoiceModeListenerHandlerForMinVersion extends MultipleChoiceListMode {
	private ListView listView;
	public static boolean isShareData = false;

	public MultiChoiceModeListenerHandlerForMinVersion(Activity activity,
			BaseAdapter adapter, ListView mListView) {
		super(activity, adapter);
		this.listView = mListView;
		// IS_MULTIMODE_ACTIVATE and selectedDocuments are static, so this clears state left over
		// from any earlier instance.
		IS_MULTIMODE_ACTIVATE = false;
		selectedDocuments.clear();
		checkedItem.clear();
	}

	public MultiChoiceModeListenerHandlerForMinVersion() {
		super();
	}

	@Override
	public void setText() {

	}

	@Override
	public void reset() {
		IS_MULTIMODE_ACTIVATE = false;
		selectedDocuments.clear();
		checkedItem.clear();
		resetAdapter(0);
	}

	@Override
	public void register(int position) {
		IS_MULTIMODE_ACTIVATE = true;
		resetAdapter(position);
	}

	private void resetAdapter(int position) {
		// The no-argument constructor leaves listView null, so such an instance never touches the
		// adapter.
		if (listView != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
