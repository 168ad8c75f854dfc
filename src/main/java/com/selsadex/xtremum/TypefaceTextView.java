package com.selsadex.xtremum;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's OpenSans font: android:textStyle="bold" in the layout gives
 * OpenSans-Semibold, anything else OpenSans-Regular (both from assets/fonts).
 */
public class TypefaceTextView extends TextView {

	private static Typeface regular, semibold;

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appTypeface(context, getTypeface()));
	}

	/** The OpenSans face matching the style the XML gave; loaded once and shared. */
	static synchronized Typeface appTypeface(Context context, Typeface fromXml) {
		if (fromXml != null && fromXml.isBold()) {
			if (semibold == null)
				semibold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
			return semibold;
		}
		if (regular == null)
			regular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
		return regular;
	}
}
