package com.selsadex.model.custom.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose font can be swapped for a font file shipped in the assets "fonts" folder.
 */
public class CustomizableTextView extends TextView {

	public CustomizableTextView(Context context) {
		super(context);
	}

	public CustomizableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads assets/fonts/<fontFile> (e.g. "taileb.ttf") and applies it to this view.
	 */
	public void setCustomFont(Context context, String fontFile) {
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile));
	}
}
