package com.selsadex.xtremum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsadex.xtremum.controller.ListAdapterWrapper;
import com.selsadex.xtremum.view.HighlightedViewContainer;

/**
 * Vertical menu of search types with one highlighted row. A spacer header sits before the rows, so
 * every position it reports (getPositionForView, item clicks, getLastHighlightedItemPosition) is
 * the data index + 1, while getAdapter returns the data adapter itself. A tap on another row moves
 * the highlight there; the click listener decides what a tap on the highlighted row does.
 */
public class XtrGenericSearchMenu extends ListView {

	private final ListAdapterWrapper adapterWrapper;
	private HighlightedViewContainer highlightViewContainer;
	private int lastHighlightedItemPosition = 1;
	private AdapterView.OnItemClickListener itemClickListener;

	public XtrGenericSearchMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapterWrapper = new ListAdapterWrapper(context, this);
		addHeaderView(new View(context), null, false);
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
				if (position != lastHighlightedItemPosition) {
					lastHighlightedItemPosition = position;
					if (highlightViewContainer != null) {
						highlightViewContainer.setView(view);
					}
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		adapterWrapper.setAdapter(adapter);
		super.setAdapter(adapter == null ? null : adapterWrapper);
	}

	/**
	 * The data adapter, indexed from 0 (without the header). ListView's constructor asks before the
	 * wrapper exists.
	 */
	@Override
	public ListAdapter getAdapter() {
		return adapterWrapper == null ? null : adapterWrapper.getAdapter();
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setHighlightViewContainer(HighlightedViewContainer container) {
		highlightViewContainer = container;
	}

	public HighlightedViewContainer getHighlightViewContainer() {
		return highlightViewContainer;
	}

	public int getLastHighlightedItemPosition() {
		return lastHighlightedItemPosition;
	}

	/**
	 * Rows get their highlight while they are built, before they are attached; once laid out, the
	 * highlighted row is handed to the container again so that it can act on an attached view.
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (highlightViewContainer != null) {
			View highlighted = getChildAt(lastHighlightedItemPosition - getFirstVisiblePosition());
			if (highlighted != null && highlighted != highlightViewContainer.getHighlightedView()) {
				highlightViewContainer.setView(highlighted);
			}
		}
	}
}
