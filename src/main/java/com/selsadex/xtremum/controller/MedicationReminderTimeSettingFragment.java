/*
 * Shows hour, minute and am/pm spinners for one reminder slot's meal-relative times and writes
 * every change straight back into that slot's ReminderSettings. newInstance stores the slot name
 * in the arguments, and onCreateView reads it back and fetches the settings object from the
 * hosting MedicationReminderSettingsActivity. It then builds the padded string lists and lays out
 * the rows for the slot. Each row's spinners are preselected from the stored "hh:mm a" text and
 * get listeners that rebuild that text and route it through handleChangedSpinnerSelection by a row
 * key. The string lists must exist before any row is set up, because the adapters and listeners
 * index into them.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ReminderSettings;
import com.selsadex.xtremum.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MedicationReminderTimeSettingFragment extends Fragment {

	/**
	 * Object returned by the host activity for the selected slot; the spinner listeners write into
	 * it directly, so this class has no separate save step.
	 */
	private ReminderSettings settings;
	private ReminderSettings.REMINDER_SETTING_SLOT selectedSlot;
	private TextView txtEmptyStomach;
	private TextView txtBeforeMeal;
	private TextView txtAfterMeal;
	private TextView txtSlotLabel;
	private LinearLayout lnrEmptyStomach;
	private LinearLayout lnrBeforeMeal;
	private LinearLayout lnrAfterMeal;
	private Typeface OpenSans_Regular_Font;
	private Typeface OpenSans_Light_Font;
	private Activity mActivity;
	private Context mAppContext;
	private long patientId;

	/**
	 * Display values for the spinners, filled by buildTimeDatePickerLists; the listeners index
	 * them by spinner position, so their order must match the adapters built from them.
	 */
	private String[] hourArray;
	private String[] minuteArray;
	private String[] am_pmArray;

	public MedicationReminderTimeSettingFragment() {
	}

	public static MedicationReminderTimeSettingFragment newInstance(
			String slot) {
		MedicationReminderTimeSettingFragment f = new MedicationReminderTimeSettingFragment();

		Bundle bundle = new Bundle();
		// The slot must be the name of a REMINDER_SETTING_SLOT constant, because onCreateView
		// parses it with valueOf, which throws for any other text.
		bundle.putString("selectedSlot", slot);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_medication_reminder_time_setting, null);
		lnrEmptyStomach = (LinearLayout) view
				.findViewById(R.id.lnrEmptyStomach);
		lnrBeforeMeal = (LinearLayout) view.findViewById(R.id.lnrBeforeMeal);
		lnrAfterMeal = (LinearLayout) view.findViewById(R.id.lnrAfterMeal);
		txtEmptyStomach = (TextView) view.findViewById(R.id.txtEmptyStomach);
		txtBeforeMeal = (TextView) view.findViewById(R.id.txtBeforeMeal);
		txtAfterMeal = (TextView) view.findViewById(R.id.txtAfterMeal);
		txtSlotLabel = (TextView) view.findViewById(R.id.txtSlotLabel);

		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();

		// Fetch selected slot info from arguments
		Bundle bundle = getArguments();
		// Without arguments selectedSlot stays null and the later toString call throws, so the
		// fragment has to be created through newInstance.
		if (bundle != null) {
			selectedSlot = ReminderSettings.REMINDER_SETTING_SLOT.valueOf(bundle
					.getString("selectedSlot"));
			patientId = bundle.getLong("patientId");
		}

		// Font init
		OpenSans_Regular_Font = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		OpenSans_Light_Font = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/OpenSans-Light.ttf");

		// Spinner List set
		buildTimeDatePickerLists();

		// Inflate view based on selecetd slot
		settings = ((MedicationReminderSettingsActivity) mActivity)
				.getReminderSettingForSlot(selectedSlot.toString());
		inflateViewBySelectedSlot(selectedSlot);
		setFonts();
		return view;
	}

	private void setFonts() {
		txtSlotLabel.setTypeface(OpenSans_Regular_Font);
		txtEmptyStomach.setTypeface(OpenSans_Light_Font);
		txtBeforeMeal.setTypeface(OpenSans_Light_Font);
		txtAfterMeal.setTypeface(OpenSans_Light_Font);
	}

	/**
	 * Picks the labels for the slot. Only MORNING shows and initializes the empty-stomach row,
	 * while the before-meal and after-meal rows are shown and initialized for every slot.
	 */
	private void inflateViewBySelectedSlot(ReminderSettings.REMINDER_SETTING_SLOT slot) {
		String emptyStomachLabel = "", afterMealLabel = "", beforeMealLabel = "";
        switch (slot) {
			case MORNING:
				emptyStomachLabel = getActivity().getString(R.string.empty_stomach_means);
				beforeMealLabel = getActivity().getString(R.string.before_breakfast_means);
				afterMealLabel = getActivity().getString(R.string.after_breakfast_means);
				lnrEmptyStomach.setVisibility(View.VISIBLE);
				initEmptyStomachTimeView();
				break;
			case AFTERNOON:
				emptyStomachLabel = "";
				beforeMealLabel = getActivity().getString(R.string.before_lunch_means);
				afterMealLabel = getActivity().getString(R.string.after_lunch_means);
				lnrEmptyStomach.setVisibility(View.GONE);
				break;
			case EVENING:
				emptyStomachLabel = "";
				beforeMealLabel = getActivity().getString(R.string.before_evening_snacks_means);
				afterMealLabel = getActivity().getString(R.string.after_evening_snacks_means);
				lnrEmptyStomach.setVisibility(View.GONE);
				break;
			// The empty-stomach text is set here, but the row stays hidden and its spinners are
			// not initialized.
			case NIGHT:
				emptyStomachLabel = getActivity().getString(R.string.empty_stomach_means);
				beforeMealLabel = getActivity().getString(R.string.before_dinner_means);
				afterMealLabel = getActivity().getString(R.string.after_dinner_means);
				lnrEmptyStomach.setVisibility(View.GONE);
				break;
		default:
			break;

		}
        txtEmptyStomach.setText(emptyStomachLabel);
        txtBeforeMeal.setText(beforeMealLabel);
        txtSlotLabel.setText(DeviceUtilities.toCamelCase(selectedSlot.toString()));
        txtAfterMeal.setText(afterMealLabel);
        lnrBeforeMeal.setVisibility(View.VISIBLE);
        lnrAfterMeal.setVisibility(View.VISIBLE);
        initBeforeMealTimeView();
        initAfterMealTimeView();

		}
	
	/**
	 * Hours run 01 to 12 and minutes 00 to 59, zero-padded to two digits so they match what
	 * SimpleDateFormat writes for hh and mm; for example, index 0 holds "01" for hours and "00"
	 * for minutes.
	 */
	public void buildTimeDatePickerLists() {

		hourArray = new String[12];
		minuteArray = new String[60];
		am_pmArray = new String[2];
		for (int i = 0; i < hourArray.length; i++) {
			String value = String.valueOf(i + 1);
			if ((i + 1) < 10) {
				value = "0" + (i + 1);
			}
			hourArray[i] = value;
		}

		for (int i = 0; i < minuteArray.length; i++) {
			String value = String.valueOf(i);
			if ((i ) < 10) {
				value = "0" + i;
			}
			minuteArray[i] = value;
		}
		am_pmArray[0] = "am";
		am_pmArray[1] = "pm";
	}

	/**
	 * Each row layout reuses the same spinner ids, so the lookups are scoped to the row's
	 * LinearLayout rather than to the whole fragment view.
	 */
	private void initEmptyStomachTimeView() {

		Spinner spnrHour = (Spinner) lnrEmptyStomach
				.findViewById(R.id.spnrHour);
		Spinner spnrMinute = (Spinner) lnrEmptyStomach
				.findViewById(R.id.spnrMinute);
		Spinner spnrAM_PM = (Spinner) lnrEmptyStomach
				.findViewById(R.id.spnrAMPM);

		// The key string decides which setter handleChangedSpinnerSelection calls for this row.
		initTimePickerFields(spnrHour, spnrMinute, spnrAM_PM, "EmptyStomach",
				settings.getEmptyStomach());
	}

	private void initBeforeMealTimeView() {

		Spinner spnrHour = (Spinner) lnrBeforeMeal
				.findViewById(R.id.spnrHour);
		Spinner spnrMinute = (Spinner) lnrBeforeMeal
				.findViewById(R.id.spnrMinute);
		Spinner spnrAM_PM = (Spinner) lnrBeforeMeal
				.findViewById(R.id.spnrAMPM);

		initTimePickerFields(spnrHour, spnrMinute, spnrAM_PM, "BeforeMeal",
				settings.getBeforeMeal());
	}

	private void initAfterMealTimeView() {

		Spinner spnrHour = (Spinner) lnrAfterMeal.findViewById(R.id.spnrHour);
		Spinner spnrMinute = (Spinner) lnrAfterMeal
				.findViewById(R.id.spnrMinute);
		Spinner spnrAM_PM = (Spinner) lnrAfterMeal.findViewById(R.id.spnrAMPM);

		initTimePickerFields(spnrHour, spnrMinute, spnrAM_PM, "AfterMeal",
				settings.getAfterMeal());
	}
	
	/**
	 * The keys must match those passed by the init*TimeView methods; an unknown key changes
	 * nothing.
	 */
	private void handleChangedSpinnerSelection(String remarkType, String time){
		
		if (remarkType.equals("EmptyStomach")) {
			settings.setEmptyStomach(time);
		} else if (remarkType.equals("BeforeMeal")) {
			settings.setBeforeMeal(time);
		} else if (remarkType.equals("AfterMeal")) {
			settings.setAfterMeal(time);
		}
		
	}

	private void initTimePickerFields(final Spinner spnrHour,final Spinner spnrMinute,final Spinner spnrAM_PM,
			final String remarkType, String defaultTime) {

		initSpinners(spnrHour, hourArray);
		initSpinners(spnrMinute, minuteArray);
		initSpinners(spnrAM_PM, am_pmArray);

		// A null or blank stored time skips preselection, so each spinner stays on its first entry
		// (01, 00, am).
		if (defaultTime != null && defaultTime.trim().length() > 0) {

			// Checking for default time
			SimpleDateFormat oldFormater = new SimpleDateFormat("hh:mm a");
			Calendar calCheck = Calendar.getInstance();
			try {
				// If parsing fails, the calendar keeps the current time, and that time becomes the
				// preselected value.
				Date dateObj = oldFormater.parse(defaultTime);
				calCheck.setTime(dateObj);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Calendar.HOUR runs 0 to 11, so noon and midnight come back as 0 and are shown as 12.
			// For example, "12:05 pm" gives HOUR 0, MINUTE 5 and AM_PM 1, which selects "12", "05"
			// and "pm".
			int hour = calCheck.get(Calendar.HOUR);
			String hourValue = String.valueOf(hour);
			if(hour == 0){
				hourValue = "12";
			} else if (hour < 10) {
				hourValue = "0" + hour;
			}
			setSpinnerSelection(spnrHour,hourValue);
			// MINUTE (0 to 59) and AM_PM (0 for am, 1 for pm) index the arrays directly, because
			// the arrays are in the same order.
			setSpinnerSelection(spnrMinute,minuteArray[calCheck
					.get(Calendar.MINUTE)]);
			setSpinnerSelection(spnrAM_PM,
					am_pmArray[calCheck.get(Calendar.AM_PM)]);
		}

		spnrHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {

				// Combines the newly picked hour with the current minute and am/pm selections into
				// the same "hh:mm a" shape that is parsed above, e.g. "09:30 pm"; the other two
				// listeners do the same for their own field.
				String time = hourArray[pos] + ":"
						+ spnrMinute.getSelectedItem() + " "
						+ spnrAM_PM.getSelectedItem();
				
				handleChangedSpinnerSelection(remarkType, time);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spnrMinute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {

				String time = spnrHour.getSelectedItem() + ":"
						+ minuteArray[pos] + " "
						+ spnrAM_PM.getSelectedItem();
				
				handleChangedSpinnerSelection(remarkType, time);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		spnrAM_PM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {

				String time = spnrHour.getSelectedItem() + ":"
						+ spnrMinute.getSelectedItem() + " "
						+ am_pmArray[pos];
				
				handleChangedSpinnerSelection(remarkType, time);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
	/**
	 * getPosition matches with equals, so the value must carry the same zero padding as the lists
	 * ("07", not "7"); the second argument animates the change.
	 */
	private void setSpinnerSelection(final Spinner spnrItem, final String value){
	    ArrayAdapter<String> adapter = (ArrayAdapter<String>) spnrItem.getAdapter();
	    if (adapter != null) {
	        int position = adapter.getPosition(value);
	        spnrItem.setSelection(position, true);
	    }
	}
	/**
	 * Both the closed view and the drop-down use custom layouts. getView restyles each item, and
	 * setTextColor runs after setTextAppearance so the explicit color takes precedence over the
	 * style's.
	 */
	private void initSpinners(final Spinner spnrItem, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				mActivity,
				R.layout.custom_simple_spinner_item_white_text, items) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cast the list view each item as text view
				View v = super.getView(position, convertView, parent);

				// Set the item typeface
				((TextView) v).setTypeface(OpenSans_Light_Font);
				// Set the item text appearance
				((TextView) v).setTextAppearance(mAppContext, R.style.TextView_Content_Style1);
				// Set the list view item's text color
				((TextView) v)
						.setTextColor(getResources().getColor(
								R.color.medication_reminder_setting_text));

				return v;
			}
		};
		adapter.setDropDownViewResource(R.layout.simple_custom_drop_down_item_white_bg);
		spnrItem.setAdapter(adapter);
	}
}
