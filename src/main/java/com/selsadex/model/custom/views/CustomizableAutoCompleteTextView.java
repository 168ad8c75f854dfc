package com.selsadex.model.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Search box of the record screens: an AutoCompleteTextView inflated from layouts.
 */
public class CustomizableAutoCompleteTextView extends AutoCompleteTextView {

	public CustomizableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
