/*
 * Tracks which rows of an adapter-backed list are selected in multi-select mode and keeps their
 * look in step. handaleMultipleView toggles a row: it records the position in checkedItem, adds or
 * removes that row's PatientDocument in the static selectedDocuments, restyles the row and moves
 * selectorCounter, then calls the subclass's reset() when the count reaches zero or setText()
 * otherwise. isListItemSelected redraws a row's look from checkedItem when the row is rebound, and
 * share() opens ShareDataPreview for the current patient.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsadex.model.ListViewObject;
import com.selsadex.model.PatientDocument;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.view.ShareDataPreview;

import java.util.ArrayList;

public abstract class MultipleChoiceListMode {
	protected Context context;

	/**
	 * Static, so the chosen documents are shared by every instance until a subclass clears them;
	 * share() puts only patient ids in its intent.
	 */
	public static ArrayList<PatientDocument> selectedDocuments = new ArrayList<PatientDocument>();
	protected int selectorCounter = 0;
	protected long patientId;
	protected long patientPersonId;
	protected Activity mActivity;
	/**
	 * Positions are stored as strings, so every lookup and removal goes through
	 * String.valueOf(position) and compares with equals.
	 */
	public ArrayList<String> checkedItem = new ArrayList<String>();
	protected BaseAdapter adapter;
	protected View titleView;
	protected String TAG = "MultiChoiceModeListenerHandler";
	public static boolean IS_MULTIMODE_ACTIVATE = false;

	public abstract void register(int position);

	/**
	 * The activity must be a MyFamilyMemberMasterActivity, or the casts throw ClassCastException;
	 * its patient and person ids are copied here for share().
	 */
	public MultipleChoiceListMode(Activity activity, BaseAdapter adapter) {
		patientId = ((MyFamilyMemberMasterActivity) activity).getPatientId();
		patientPersonId = ((MyFamilyMemberMasterActivity) activity)
				.getPersonId();
		this.context = activity;
		this.adapter = adapter;
		mActivity = activity;
	}

	public MultipleChoiceListMode() {
	}

	public boolean isListItemSelected(View mView, int position) {
		boolean returnBool;
		ImageView mImageView = ((ImageView) mView
				.findViewById(R.id.imgViewMultiSelect));
		if (isItemExits(position)) {
			mView.setBackgroundResource(R.color.list_selector);
			if (mImageView != null) {
				mImageView.setImageResource(R.drawable.ic_submit_round);
				mImageView.setVisibility(View.VISIBLE);
			}
			returnBool = true;
		} else {
			mView.setBackgroundResource(R.drawable.listview_item_bg);
			if (mImageView != null) {
				mImageView.setImageResource(R.drawable.tick_grey);
				mImageView.setVisibility(View.VISIBLE);
			}
			returnBool = false;
		}
		return returnBool;
	}

	protected boolean isItemExits(int position) {
		return checkedItem.contains(String.valueOf(position));
	}

	public void handaleMultipleView(View mView, int position) {
		if (!isItemExits(position)) {
			checkedItem.add(String.valueOf(position));
			mView.setBackgroundResource(R.color.list_selector);
			ImageView mImageView = ((ImageView) mView
					.findViewById(R.id.imgViewMultiSelect));
			if (mImageView != null) {
				mImageView.setImageResource(R.drawable.ic_submit_round);
			}
			addValue(position);
			selectorCounter++;
		} else {
			mView.setBackgroundResource(R.drawable.listview_item_bg);
			ImageView mImageView = ((ImageView) mView
					.findViewById(R.id.imgViewMultiSelect));
			removeValue(position);
			checkedItem.remove(String.valueOf(position));
			if (mImageView != null) {
				mImageView.setImageResource(R.drawable.tick_grey);
			}
			selectorCounter--;
		}
		// Example: selecting rows 2 and 5 raises the counter to 2; deselecting both brings it back
		// to 0, which calls reset() instead of setText().
		if (selectorCounter == 0) {
			reset();
		} else {
			setText();
		}
	}

	public void share() {
		Intent i = new Intent(context, ShareDataPreview.class);
		// CLEAR_TOP makes an existing ShareDataPreview in the task come forward, with the
		// activities above it closed.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("patientId", patientId);
		i.putExtra("patientPersonId", patientPersonId);
		i.putExtra("isMultiChoiceModeListenerHandler", true);
		context.startActivity(i);
		Log.e(TAG, "" + selectedDocuments);
	}

	public abstract void reset();

	public abstract void setText();

	private void addValue(int position) {
		if (itemAt(position) instanceof PatientDocument) {
			selectedDocuments.add((PatientDocument) itemAt(position));
		}
	}

	private void removeValue(int position) {
		if (itemAt(position) instanceof PatientDocument) {
			// ArrayList.remove(Object) finds the entry by equals, so it drops the first document
			// equal to the one at this row.
			selectedDocuments
					.remove((PatientDocument) itemAt(position));
		}
	}

	// The document list's adapter hands out rows that carry the document.
	private Object itemAt(int position) {
		Object item = adapter.getItem(position);
		// Items that are not ListViewObject are returned as they are, so addValue and removeValue
		// act only when the result is a PatientDocument.
		return item instanceof ListViewObject ? ((ListViewObject) item).getObject() : item;
	}

}
