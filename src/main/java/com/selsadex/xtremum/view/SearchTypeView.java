package com.selsadex.xtremum.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One row of the search-type menu: the type's picture, swapped for its highlighted picture while
 * the row is highlighted.
 */
public class SearchTypeView extends ImageView {

	public SearchTypeView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
	}

	public void setImage(Drawable drawable) {
		setImageDrawable(drawable);
	}

	/**
	 * Brings the drawn row in line with its current picture and state after it was (re)bound.
	 */
	public void validateState() {
		refreshDrawableState();
		requestLayout();
		invalidate();
	}
}
