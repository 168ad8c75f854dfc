package com.selsadex.xtremum;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the app's OpenSans font, chosen as in {@link TypefaceTextView}.
 */
public class TypefaceEditText extends EditText {

	public TypefaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(TypefaceTextView.appTypeface(context, getTypeface()));
	}
}
