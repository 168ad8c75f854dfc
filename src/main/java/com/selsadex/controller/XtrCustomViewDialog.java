/*
 * Base for dialog fragments whose content subclasses build in getView; onCreateView returns that
 * view and makes each such dialog non-cancelable, so back presses and outside taps do not dismiss
 * it.
 */
package com.selsadex.controller;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class XtrCustomViewDialog extends DialogFragment {
	private String title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getView(inflater, container, savedInstanceState);
		setCancelable(false);
		return view;
	}

	public abstract View getView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
}
