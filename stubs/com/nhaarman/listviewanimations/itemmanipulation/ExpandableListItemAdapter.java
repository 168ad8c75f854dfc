// Stands in for listviewanimations 2.6.0's ExpandableListItemAdapter (replaces the jar's copy), with the
// members the record screens call: rows of a title and a content part, where the content shows only while
// the row is expanded. It sets no click listener on the rows, so the screens' item clicks reach them.
package com.nhaarman.listviewanimations.itemmanipulation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.ListViewSetter;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableListItemAdapter<T> extends ArrayAdapter<T> implements ListViewSetter {

	private final Context mContext;
	private final int mViewLayoutResId;
	private final int mTitleParentResId;
	private final int mContentParentResId;
	/** The expanded items, oldest first (compared by identity). */
	private final List<T> mExpandedItems = new ArrayList<T>();
	private int mLimit;
	private boolean mHandleViewClick;
	private AbsListView mAbsListView;
	private ExpandCollapseListener mExpandCollapseListener;

	/** The parts of one row, kept as the row root's tag. */
	private static class Row {
		ViewGroup titleParent;
		ViewGroup contentParent;
		View title;
		View content;
	}

	public ExpandableListItemAdapter(Context context, int layoutResId, int titleParentResId, int contentParentResId, List<T> items) {
		super(items);
		mContext = context;
		mViewLayoutResId = layoutResId;
		mTitleParentResId = titleParentResId;
		mContentParentResId = contentParentResId;
	}

	public abstract View getTitleView(int position, View convertView, ViewGroup parent);

	public abstract View getContentView(int position, View convertView, ViewGroup parent);

	@Override
	public void setAbsListView(AbsListView listView) {
		mAbsListView = listView;
	}

	/** At most this many rows stay expanded; expanding one more collapses the oldest. 0: no limit. */
	public void setLimit(int limit) {
		mLimit = limit;
	}

	public void setExpandCollapseListener(ExpandCollapseListener listener) {
		mExpandCollapseListener = listener;
	}

	/** A flag the screens set and read to decide whether a row tap toggles the row. */
	public void setHandleViewClick(boolean handleViewClick) {
		mHandleViewClick = handleViewClick;
	}

	public boolean isHandleViewClick() {
		return mHandleViewClick;
	}

	/** Shows the given items (a copy of the list when copyList is true); no row stays expanded. */
	public void assignItemsList(List<T> items, boolean copyList) {
		mItems = copyList ? new ArrayList<T>(items) : items;
		mExpandedItems.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup root = (ViewGroup) convertView;
		if (root == null) {
			root = (ViewGroup) LayoutInflater.from(mContext).inflate(mViewLayoutResId, parent, false);
			Row row = new Row();
			row.titleParent = (ViewGroup) root.findViewById(mTitleParentResId);
			row.contentParent = (ViewGroup) root.findViewById(mContentParentResId);
			root.setTag(row);
		}
		Row row = (Row) root.getTag();
		row.title = place(row.titleParent, row.title, getTitleView(position, row.title, row.titleParent));
		row.content = place(row.contentParent, row.content, getContentView(position, row.content, row.contentParent));
		row.contentParent.setVisibility(isExpanded(position) ? View.VISIBLE : View.GONE);
		return root;
	}

	private static View place(ViewGroup parent, View old, View view) {
		if (view != old) {
			parent.removeAllViews();
			parent.addView(view);
		}
		return view;
	}

	public boolean isExpanded(int position) {
		return indexOfExpanded(getItem(position)) >= 0;
	}

	/** The title view of the row at position, or null when that row is not on screen. */
	public View getTitleView(int position) {
		View root = findViewForPosition(position);
		return root == null ? null : ((Row) root.getTag()).title;
	}

	/** The row root shown for position, or null when that row is not on screen. */
	public View findViewForPosition(int position) {
		if (mAbsListView == null) {
			return null;
		}
		for (int i = 0; i < mAbsListView.getChildCount(); i++) {
			View child = mAbsListView.getChildAt(i);
			if (child.getTag() instanceof Row && mAbsListView.getPositionForView(child) == position) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Expands a collapsed row or collapses an expanded one. The listener hears of every collapse, and of an
	 * expansion when the row is on screen.
	 */
	public void toggle(int position) {
		T item = getItem(position);
		int index = indexOfExpanded(item);
		if (index >= 0) {
			mExpandedItems.remove(index);
			collapsed(item);
			return;
		}
		if (mLimit > 0 && mExpandedItems.size() >= mLimit) {
			collapsed(mExpandedItems.remove(0));
		}
		mExpandedItems.add(item);
		position = indexOfItem(item);
		View root = findViewForPosition(position);
		if (root != null) {
			((Row) root.getTag()).contentParent.setVisibility(View.VISIBLE);
			if (mExpandCollapseListener != null) {
				mExpandCollapseListener.onItemExpanded(position);
			}
		}
	}

	private void collapsed(T item) {
		int position = indexOfItem(item);
		if (position < 0) {
			return;
		}
		View root = findViewForPosition(position);
		if (root != null) {
			((Row) root.getTag()).contentParent.setVisibility(View.GONE);
		}
		if (mExpandCollapseListener != null) {
			mExpandCollapseListener.onItemCollapsed(position);
		}
	}

	private int indexOfExpanded(T item) {
		for (int i = 0; i < mExpandedItems.size(); i++) {
			if (mExpandedItems.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	private int indexOfItem(T item) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i) == item) {
				return i;
			}
		}
		return -1;
	}
}
