package com.selsadex.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Alert-style dialog set up through setters before show(): title, message, optional icon and
 * up to two buttons. A button closes the dialog after its listener has run.
 */
public class XtrDialogFragment extends DialogFragment {

	private String title, message, positiveButtonLabel, negativeButtonLabel;
	private int iconResourceId;
	private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public void setPositiveButtonLabel(String label) {
		this.positiveButtonLabel = label;
	}

	public void setNegativeButtonLabel(String label) {
		this.negativeButtonLabel = label;
	}

	public void setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
		this.positiveButtonClickListener = listener;
	}

	public void setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
		this.negativeButtonClickListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored after the screen was recreated: what the caller set is gone, so it closes
		// rather than show a dialog whose choice reaches no one.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != null)
			builder.setTitle(title);
		if (iconResourceId != 0)
			builder.setIcon(iconResourceId);
		builder.setMessage(message);
		if (positiveButtonLabel != null)
			builder.setPositiveButton(positiveButtonLabel, positiveButtonClickListener);
		if (negativeButtonLabel != null)
			builder.setNegativeButton(negativeButtonLabel, negativeButtonClickListener);
		return builder.create();
	}
}
