package com.selsadex.controller;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import java.util.Calendar;

/**
 * Date picker dialog opened on today's date. The picked date goes to the listener set with
 * setDateSetListener (month 0-based). In MONTH_AND_YEAR mode the day field is hidden.
 */
public class DatePickerFragment extends DialogFragment {

	public enum PICKER_ID {
		MONTH_AND_YEAR
	}

	private static final String ARG_PICKER_ID = "pickerId";
	private DatePickerDialog.OnDateSetListener dateSetListener;

	public static DatePickerFragment newInstance(int pickerId) {
		DatePickerFragment fragment = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PICKER_ID, pickerId);
		fragment.setArguments(args);
		return fragment;
	}

	public void setDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		this.dateSetListener = listener;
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
		Calendar c = Calendar.getInstance();
		boolean monthAndYear = getArguments().getInt(ARG_PICKER_ID) == PICKER_ID.MONTH_AND_YEAR.ordinal();
		// Month and year only: the spinner-style picker (Holo theme), whose day column can be hidden.
		DatePickerDialog dialog = monthAndYear
				? new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, dateSetListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
				: new DatePickerDialog(getActivity(), dateSetListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if (monthAndYear) {
			dialog.getDatePicker().setCalendarViewShown(false);
			int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
			View day = dayId == 0 ? null : dialog.getDatePicker().findViewById(dayId);
			if (day != null)
				day.setVisibility(View.GONE);
		}
		return dialog;
	}
}
