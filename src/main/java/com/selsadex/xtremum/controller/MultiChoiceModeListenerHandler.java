/*
 * Drives a contextual action bar for picking several list items, on top of state held by
 * MultipleChoiceListMode. Starting the mode hides the title view, resets the counter, raises the
 * multi-select flag and inflates the context menu. Ending it restores the title and clears the
 * selected documents and checked items. The share item calls share(), and setText and reset act on
 * the most recent ActionMode through a static field.
 */
package com.selsadex.xtremum.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.selsadex.xtremum.R;

@SuppressLint("NewApi")
public class MultiChoiceModeListenerHandler extends MultipleChoiceListMode
		implements ActionMode.Callback {
	/**
	 * Static, so all instances share it and it holds the last created mode; setText and reset need
	 * onCreateActionMode to have run first.
	 */
	protected static ActionMode mode;

	public MultiChoiceModeListenerHandler() {
	}

	public MultiChoiceModeListenerHandler(Activity activity, View titleView,
			BaseAdapter adapter) {
		super(activity, adapter);
		this.titleView = titleView;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		selectorCounter = 0;
		IS_MULTIMODE_ACTIVATE = true;
		titleView.setVisibility(View.GONE);
		// initialize menu on action bar
		mActivity.getMenuInflater().inflate(R.menu.context_menu, menu);
		mode = actionMode;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		selectorCounter = 0;
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		// menu item clicked:
		if (item.getItemId() == R.id.item_share) {
			// if share clicked:
			share();
		} 
		// Returning true reports every item as handled, including items other than share.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Multi-selection mode deactivate:
		titleView.setVisibility(View.VISIBLE);
		IS_MULTIMODE_ACTIVATE = false;
		titleView.setVisibility(View.VISIBLE);
		// Clear previous selected documents and positions:
		selectedDocuments.clear();
		checkedItem.clear();
	}

	@Override
	public void setText() {
		mode.setTitle("" + selectorCounter);
	}

	@Override
	public void reset() {
		mode.finish();
	}

	@Override
	public void register(int pos) {
	}
}
