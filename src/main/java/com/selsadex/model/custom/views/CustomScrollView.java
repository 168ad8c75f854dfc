package com.selsadex.model.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose user scrolling can be switched off; code can still move it (scrollTo,
 * fullScroll, animations).
 */
public class CustomScrollView extends ScrollView {

	private boolean allowScrolling = true;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAllowScrolling(boolean allowScrolling) {
		this.allowScrolling = allowScrolling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is off the touches go to the children untouched.
		return allowScrolling && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return allowScrolling && super.onTouchEvent(ev);
	}
}
