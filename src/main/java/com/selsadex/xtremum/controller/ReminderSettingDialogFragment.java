/*
 * Lets the user set up reminders for one event: a repeat interval, one or more time slots, an
 * optional duration and an optional second reminder, all kept as Reminder objects. The saved
 * reminders are loaded from the database into oldReminderList. A slot the user edits or replaces
 * moves to removedOldReminderList, and its replacement joins newReminderList. On Done, replaced
 * reminders are cancelled, setReminder computes the ReminderTime entries for each new reminder,
 * and these are then either scheduled directly (update) or inserted into the database with their
 * ids returned to the target fragment (add). Weekday choices live in three lists that are merged
 * when Done is pressed.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.controller.reminders.MyAlarmManager.REPEAT_INTERVAL;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.controller.reminders.Reminder.REMINDER_TYPE;
import com.selsadex.controller.reminders.ReminderTime;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.xtremum.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description  This dialog fragment is used to set reminders
 *
 */
public class ReminderSettingDialogFragment extends DialogFragment implements 
OnItemSelectedListener, OnClickListener{

	/**
	 * Holds the count and unit spinners; shown only for "Everyday" and "Specific days".
	 */
	private LinearLayout lnrSetDuration; 
	private Spinner spnrSelectDay, spnrNumber, spnrDuration, spnrDay, spnrMonth, spnrYear, spnrSecondReminder;
	private LinearLayout lnrWeekdays,  lnrPickADateContainer, lnrTimeSlotsContainer;
	private ImageButton imgCloseSetDate, imgCancel, imgDone;
	private CustomizableTextView txtAddMoreSlot;
	/**
	 * The order must match REPEAT_INTERVAL: setReminder maps the spinner position to
	 * REPEAT_INTERVAL.values()[position], and onItemSelected compares these exact strings.
	 */
	private String[] daysOptions = {"Everyday","On same day", "A day before" ,"Pick a date", "Specific days"};
	/**
	 * getEndDate switches on the position, so 0 is days, 1 is months and 2 is years.
	 */
	private String[] durationOptions = {"days  ", "months", "years"};
	/**
	 * Indexed by Calendar.MONTH, which is zero-based, so index 0 is January.
	 */
	private final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	/**
	 * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1. Every weekday string stored
	 * elsewhere is taken from this array.
	 */
	private String[] weekdays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	private RelativeLayout rltWeekdaysContainer;
	/**
	 * onItemSelected compares the chosen item against these exact strings.
	 */
	private String[] secondReminderOptions = {"None", "5 min before", "1 day before"};

	/**
	 * Weekdays the user switched on that were not already saved; duplicates are avoided by the
	 * toggle tag.
	 */
	private ArrayList<String> selectedWeekday;
	/**
	 * Calendar behind the day, month and year spinners, used only for "Pick a date".
	 */
	private Calendar pickedDate;
	private LayoutInflater inflater;
	private Activity mActivity;
	private Context mAppContext;
	/**
	 * Pixel size of the round green bitmap; each weekday toggle is sized to it.
	 */
	private int width;
	private int height;
	/**
	 * Rebuilt by refreshDaysByMonthAndYear so it only holds days that exist in the chosen month.
	 */
	private String[] dayArray;
	private String[] monthArray;
	private String[] yearArray;
	/**
	 * Last interval position applied. onItemSelected discards all slots only when a new position
	 * differs from it.
	 */
	private int previouslySelectedIntervalPos;
	/**
	 * Weekdays of the last saved "Specific days" reminder, filled before initWeekdays highlights
	 * them.
	 */
	private ArrayList<String> oldSelectedWeekdays;
	/**
	 * Saved primary reminders that the user has not edited yet; they keep their existing alarms.
	 */
	private ArrayList<Reminder> oldReminderList;
	/**
	 * Reminders that Done will compute times for and then schedule or insert.
	 */
	private ArrayList<Reminder> newReminderList;
	private DatabaseHandler dbHandler;
	/**
	 * The single second reminder, saved or new; its option string decides whether a change
	 * replaces it.
	 */
	private Reminder secondReminder;
	private MyAlarmManager alarmManager;
	/**
	 * Saved reminders whose alarms Done cancels. An entry can be added here more than once.
	 */
	private ArrayList<Reminder> removedOldReminderList;
	/**
	 * Saved weekdays the user switched off; setReminder leaves them out of the merge.
	 */
	private ArrayList<String> removedOldWeekdays;
	private String patientName;
	private Reminder.REMINDER_TYPE reminderType;
	private long patientId;
	private String eventDate;
	private long personId;
	private Calendar calEventDate;
	/**
	 * Row ids from the database inserts, sent back to the target fragment after an add.
	 */
	private ArrayList<Long> addedReminderIds;
	private String actionOnData;
	private long dataAccessId;
	private boolean isReminderEnabled;
	/**
	 * Set to false by setReminder when "Specific days" has no weekday; Done then keeps the dialog
	 * open.
	 */
	private boolean isSpecificDaysSelected = true;

	/**
	 * Packs the inputs into the argument bundle under the keys onCreateView reads. reminderType
	 * must be the name of a REMINDER_TYPE constant, because it is read back with valueOf.
	 */
	public static ReminderSettingDialogFragment newInstance(long patientId, long personId, String patientName, String reminderType, String eventDate, String actionOnData, long dataAccessId, boolean  isReminderAlreadyEnabled) {
		ReminderSettingDialogFragment f = new ReminderSettingDialogFragment();

		// Supply inputs as arguments.
		Bundle args = new Bundle();
		args.putLong("patientId", patientId);
		args.putLong("personId", personId);
		args.putString("patientName", patientName);
		args.putString("reminderType", reminderType);
		args.putString("eventDate", eventDate);
		args.putString("actionOnData", actionOnData);
		args.putLong("dataAccessId", dataAccessId);
		args.putBoolean("isReminderAlreadyEnabled", isReminderAlreadyEnabled);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaced in onCreateView by getActivity(), which points to the same host once attached.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Calls below depend on their order. Adapters must exist before updateUIForOldReminders
		// selects values, because setSpinnerSelection does nothing without one. initWeekdays must
		// run after the saved weekdays are known so it can highlight them.
		View v = inflater.inflate(R.layout.reminder_setting_dialog, container, false);

		// Init Spinners
		spnrSelectDay = (Spinner) v.findViewById(R.id.spnrSelectDay);
		spnrNumber = (Spinner) v.findViewById(R.id.spnrNumber);
		spnrDuration = (Spinner) v.findViewById(R.id.spnrDuration);
		spnrDay = (Spinner) v.findViewById(R.id.spnrDay);
		spnrMonth = (Spinner) v.findViewById(R.id.spnrMonth);
		spnrYear = (Spinner) v.findViewById(R.id.spnrYear);
		spnrSecondReminder = (Spinner) v.findViewById(R.id.spnrSecondAlertOption);

		// init Linear Layout;
		lnrWeekdays = (LinearLayout) v.findViewById(R.id.lnrWeekdays);
		rltWeekdaysContainer = (RelativeLayout) v.findViewById(R.id.rltWeekdaysContainer);
		lnrTimeSlotsContainer = (LinearLayout) v.findViewById(R.id.lnrTimeSlotsContainer);
		lnrSetDuration = (LinearLayout) v.findViewById(R.id.lnrSetDuration);

		// init ImageButton
		imgCloseSetDate = (ImageButton) v.findViewById(R.id.imgCloseSetDate);
		imgCancel = (ImageButton) v.findViewById(R.id.imgCancel);
		imgDone = (ImageButton) v.findViewById(R.id.imgDone);

		// init Liner Layout
		lnrPickADateContainer = (LinearLayout) v.findViewById(R.id.lnrPickADateContainer);

		// init TextView
		txtAddMoreSlot = (CustomizableTextView) v.findViewById(R.id.txtAddMoreSlot);

		/*
		 * Width and height of the round background are used as the size of the weekday views
		 */
		BitmapDrawable bd=(BitmapDrawable) this.getResources().getDrawable( R.drawable.ic_round_green_bg);
		// getWidth and getHeight return bitmap pixels, used as is for the weekday toggle layout
		// params.
		width=bd.getBitmap().getWidth();
		height=bd.getBitmap().getHeight();

		// get data received from the arguments
		Bundle bundle = getArguments();
		if(bundle != null) {
			patientId = bundle.getLong("patientId");
			personId = bundle.getLong("personId");
			patientName = bundle.getString("patientName");
			reminderType = REMINDER_TYPE.valueOf(bundle.getString("reminderType"));
			eventDate = bundle.getString("eventDate");
			actionOnData = bundle.getString("actionOnData");
			dataAccessId = bundle.getLong("dataAccessId");
			isReminderEnabled = bundle.getBoolean("isReminderAlreadyEnabled");
			// eventDate must match this pattern; it is the base for the same-day, day-before and
			// second-reminder times.
			calEventDate = DeviceUtilities.getCalendarFromDateString(eventDate, "dd MMM, yyyy HH:mm:ss aa");
		}

		/*
		 * pickedDate is the day chosen by user from day, month, year spinners
		 */
		pickedDate = Calendar.getInstance();

		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();

		selectedWeekday = new ArrayList<String>();
		oldSelectedWeekdays = new ArrayList<String>();
		removedOldWeekdays = new ArrayList<String>();
		addedReminderIds = new ArrayList<Long>();
		newReminderList = new ArrayList<Reminder>();
		oldReminderList = new ArrayList<Reminder>();
		removedOldReminderList = new ArrayList<Reminder>();

		// The handler is opened here and queried straight away by updateUIForOldReminders.
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();

		alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);

		initAllSpinners();

		updateUIForOldReminders();

		initWeekdays();

		imgCloseSetDate.setOnClickListener(this);
		imgCancel.setOnClickListener(this);
		imgDone.setOnClickListener(this);
		txtAddMoreSlot.setOnClickListener(this);

		return v;
	}

	/**
	 * Runs two passes. The first finds the last primary reminder in list order. The second gives
	 * every primary reminder a time slot and takes the interval, weekdays or picked date only from
	 * that last one. Secondary reminders leave the list. The date spinners are then set from
	 * pickedDate, and a single slot for now is added when nothing was saved.
	 */
	private void updateUIForOldReminders() {
		oldReminderList.addAll(dbHandler.getReminderList(personId, reminderType, dataAccessId, actionOnData));
		previouslySelectedIntervalPos = 0;
		// The repeat and the weekdays are those of the last first reminder; a second reminder may follow it.
		Reminder lastFirstReminder = null;
		for(Reminder reminder : oldReminderList)
			if(!reminder.isSecondaryReminder())
				lastFirstReminder = reminder;
		// add Reminder View For new reminders and find second reminder
		for(int i=0; i<oldReminderList.size(); i++) {
			Reminder reminder = oldReminderList.get(i);
			if(!reminder.isSecondaryReminder()) {
				// Only the first ReminderTime sets the slot's clock time. A specific-days reminder
				// holds one entry per weekday, all at the same time, so any entry would do. An
				// empty list would throw here.
				long reminderTime = reminder.getReminderTime().get(0).getReminderTime();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(reminderTime);
				reminder.setSelectedTime(cal);
				addReminderView(reminder, false);
				if(reminder == lastFirstReminder) {
					REPEAT_INTERVAL interval = reminder.getRepeatInterval();
					// The ordinal becomes the spnrSelectDay position, which holds only while
					// daysOptions follows REPEAT_INTERVAL declaration order.
					previouslySelectedIntervalPos = interval.ordinal();
					if(interval == REPEAT_INTERVAL.SPECIFIC_DAYS) {
						ArrayList<ReminderTime> reminderTimeList = reminder.getReminderTime(); 
						for(int timeIndex=0; timeIndex<reminderTimeList.size(); timeIndex++) {
							ReminderTime rTime = reminderTimeList.get(timeIndex);
							Calendar calTime = Calendar.getInstance();
							calTime.setTimeInMillis(rTime.getReminderTime());
							// Maps the stored alarm back to a weekday name; for example, a Monday
							// alarm has DAY_OF_WEEK 2, which gives weekdays[1], "Mon".
							int dayOfWeek = calTime.get(Calendar.DAY_OF_WEEK);
							oldSelectedWeekdays.add(weekdays[dayOfWeek-1]);
						}
					} else if(interval == REPEAT_INTERVAL.PICK_A_DATE) {
						// A saved picked date reopens with its own day, month and year selected
						// below.
						pickedDate = reminder.getSelectedTime();
					}
				}
			} else {
				secondReminder = reminder;
				setSpinnerSelection(spnrSecondReminder,secondReminder.getSecondReminderOption());
				// The secondary reminder is kept in secondReminder and taken out of
				// oldReminderList. It therefore gets no time slot and is not re-queued with the
				// primary reminders; the walk goes on at the same index.
				oldReminderList.remove(i--);
			}
		}
		
		// Setting the same position as previouslySelectedIntervalPos means that when the listener
		// reports it, onItemSelected sees no change and keeps the loaded slots.
		spnrSelectDay.setSelection(previouslySelectedIntervalPos);
		// The strings must match the spinner contents; a value that is not found falls back to
		// position 0. For example, a year outside 1900 to 2099 selects "1900".
		setSpinnerSelection(spnrDay, getTimeFieldAsString(pickedDate.get(Calendar.DAY_OF_MONTH)));
		setSpinnerSelection(spnrMonth, months[pickedDate.get(Calendar.MONTH)]);
		setSpinnerSelection(spnrYear, getTimeFieldAsString(pickedDate.get(Calendar.YEAR)));
		
		// if no reminder found then add one
		if(oldReminderList.size() == 0) {
			addReminder(Calendar.getInstance());
		}
	}

	/**
	 * Builds seven one-letter toggles whose Boolean tag holds the on/off state. A click updates
	 * three lists so that the effective set is the saved weekdays, minus removedOldWeekdays, plus
	 * selectedWeekday. setReminder performs that merge.
	 */
	private void initWeekdays() {
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		// Get the width of circular background
		params.width=width;
		params.height=height;

		int margin = DeviceUtilities.convertPxToDp(mAppContext, 4.0F);
		params.leftMargin=margin;
		params.rightMargin=margin;

		for(int index=0; index<weekdays.length;index++) {
			final String weekday = weekdays[index];
			CustomizableTextView txtWeekday = new CustomizableTextView(mActivity);
			int textSize=DeviceUtilities.convertPxToDp(mActivity, 30.0F);
			// Only the first letter is shown, so Sunday and Saturday both read "S"; their position
			// tells them apart.
			txtWeekday.setText(weekday.substring(0,1));
			txtWeekday.setTextAppearance(mActivity,
					R.style.TextView_16_4f4f4f);
			txtWeekday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomizableTextView currentView = ((CustomizableTextView)v);
					// The tag is always set below before the view is added, so this cast never
					// sees null.
					boolean isSelected = (Boolean) currentView.getTag();
					if(isSelected) {
						// Switching off a saved weekday records it as removed and does not touch
						// oldSelectedWeekdays, so switching it back on only takes it out of the
						// removed list.
						if(oldSelectedWeekdays.contains(weekday)) {
							if(!removedOldWeekdays.contains(weekday)) {
								removedOldWeekdays.add(weekday);
							}
						} else {
							selectedWeekday.remove(weekday);	
						}
						currentView.setBackgroundColor(getResources().getColor(R.color.pc_white));
						currentView.setTextColor(getResources().getColor(R.color.pc_black_4f4f4f));
						currentView.setTag(false);
					} else {
						// Switching on an unsaved weekday adds it once. The toggle tag stops a
						// second add until it is switched off and removed again.
						if(!oldSelectedWeekdays.contains(weekday)) {
							selectedWeekday.add(weekday);
						} else {
							if(removedOldWeekdays.contains(weekday)) {
								removedOldWeekdays.remove(weekday);
							}
						}
						currentView.setBackgroundResource(R.drawable.ic_round_green_bg);
						currentView.setTextColor(getResources().getColor(R.color.pc_white));
						currentView.setTag(true);
					}
				}
			});
			txtWeekday.setGravity(Gravity.CENTER);
			if(oldSelectedWeekdays.contains(weekday)) {
				txtWeekday.setTag(true);
				txtWeekday.setBackgroundResource(R.drawable.ic_round_green_bg);
				txtWeekday.setTextColor(getResources().getColor(R.color.pc_white));
			} else {
				txtWeekday.setTag(false);
			}
			txtWeekday.setLayoutParams(params);
			lnrWeekdays.addView(txtWeekday);
		}
	}

	/**
	 * Called when the interval changes. Untouched saved reminders are queued for cancellation,
	 * unsaved slots are dropped, new weekday picks are cleared, and every slot view is removed
	 * before onItemSelected adds a fresh slot.
	 */
	private void removeOldReminders() {
		removedOldReminderList.addAll(oldReminderList);
		newReminderList.clear();
		oldReminderList.clear();
		selectedWeekday.clear();
		lnrTimeSlotsContainer.removeAllViews();
	}
	
	/**
	 * Cancels, through MyAlarmManager, the alarms of every reminder replaced during this dialog;
	 * Done calls it before new alarms are set.
	 */
	private void removeAlarmForExistingReminder() {
		for(int i=0; i<removedOldReminderList.size(); i++) {
			Reminder reminder = removedOldReminderList.get(i);
			alarmManager.cancelReminder(reminder);
		}
	}

	/**
	 * Fills the fixed spinners. The count runs from 1 to 100, days from 01 to 31, months use the
	 * names from months, and years run from 1900 to 2099, which is 200 entries.
	 */
	private void initAllSpinners() {
		initSpinners(spnrSelectDay, daysOptions);
		initSpinners(spnrDuration, durationOptions);
		initSpinners(spnrSecondReminder, secondReminderOptions);

		// init number string array
		String[] numbers = new String[100];
		for(int i=0; i<100; i++) {
			// Position i holds i+1, so getEndDate reads the number back from the selected string
			// and not from the position.
			numbers[i] = i+1+"";
		}
		initSpinners(spnrNumber, numbers);

		// init days, months and year string array
		dayArray = new String[31];
		monthArray = new String[12];
		yearArray = new String[200];
		for(int i=0; i<dayArray.length; i++) {
			String value = (i+1)+"";
			if(i+1 < 10) {
				value = "0"+(i+1);
			}
			dayArray[i] = value;
		}
		for(int i=0; i<monthArray.length; i++) {
			monthArray[i] = DeviceUtilities.toCamelCase(months[i]).trim();
		}
		int intialValue = 1900;
		for(int i=0; i<yearArray.length; i++) {
			yearArray[i] = (intialValue+i)+"";
		}
		initSpinners(spnrDay, dayArray);
		initSpinners(spnrMonth, monthArray);
		initSpinners(spnrYear, yearArray);

		spnrSelectDay.setOnItemSelectedListener(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Every spinner gets the fragment as its listener. The time-slot spinners later replace it
	 * with their own listeners.
	 */
	private void initSpinners(Spinner spnrItem, String[] items) {
		SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.custom_simple_spinner_item, 
				R.layout.simple_custom_drop_down_item_white_bg, new ArrayList<Object>(Arrays.asList(items))); 
		spnrItem.setAdapter(adapter);
		spnrItem.setOnItemSelectedListener(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) { 
		// Requests a dialog window without title.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature must be requested before content is set; DialogFragment sets the
		// content after this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * @Description Add a new reminder if users press add additional time
	 * @param selectedTime
	 * @return
	 */
	private Reminder addReminder(Calendar selectedTime) { 
		// A new primary reminder starts with an editable slot (isNew true), so edits to its
		// spinners change it in place.
		Reminder reminder = new Reminder();
		reminder.setPatientId(patientId);
		reminder.setPersonId(personId);
		reminder.setPatientName(patientName);
		reminder.setReminderType(reminderType);
		reminder.setSelectedTime(selectedTime);
		reminder.setMessage(getNotificationMessage(selectedTime));
		Log.i("TAG", "SelectedDate, addReminder address= "+reminder);
		addReminderView(reminder, true);
		newReminderList.add(reminder);
		return reminder;
	}
	
	/**
	 * @Description Add a new reminder without adding a time view for it
	 * @param selectedTime
	 * @param isSecondary
	 * @return
	 */
	private Reminder addReminderWithoutView(Calendar selectedTime, boolean isSecondary) { 
		// Used for the second reminder and for replacements of edited saved reminders, whose slot
		// view already exists.
		Reminder reminder = new Reminder();
		reminder.setPatientId(patientId);
		reminder.setPersonId(personId);
		reminder.setPatientName(patientName);
		reminder.setReminderType(reminderType);
		reminder.setSelectedTime(selectedTime);
		reminder.setSecondaryReminder(isSecondary);
		reminder.setMessage(getNotificationMessage(selectedTime));
		Log.i("TAG", "SelectedDate, addReminderWithoutView address= "+reminder);
		newReminderList.add(reminder);
		return reminder;
	}

	/**
	 * @Description This function is used to get the reminder notification message
	 * The message depends on the reminder type
	 * @param selectedTime
	 * @return message
	 */
	private String getNotificationMessage(Calendar selectedTime) {
		// Only medication reminders get text; the other types get an empty message. The text is
		// built once from the time given at creation.
		String message = "";
		switch (reminderType) {
		case MEDICATION_REMINDER:
			// Calendar.HOUR is 0 for both 12 am and 12 pm, so 0 is shown as 12; for example, 00:30
			// becomes 12 followed by the minutes and the AM/PM text.
			message = "Medication Due at "+(selectedTime.get(Calendar.HOUR) == 0 ? 12 : selectedTime.get(Calendar.HOUR))+":"+(selectedTime.get(Calendar.MINUTE))
			+DeviceUtilities.getAM_PMFromCalender(selectedTime);
			break;
		case LABTEST_REMINDER:
			message = "";
			break;
		case APPOINTMENT_REMINDER:
			message = "";
			break;
		case IMAGING_REMINDER:
			message = "";
			break;
		default:
			break;
		}
		return message;
	}

	/**
	 * @Description Add reminder view for hours, minutes and am, pm
	 * @param reminder
	 * @param isNew
	 * 
	 */
	private void addReminderView(Reminder reminder, boolean isNew) {
		// Copied into final locals so the anonymous listeners below can use them.
		final Reminder reminderToEdit = reminder;
		final boolean isAdded = isNew;
		int margin = DeviceUtilities.convertPxToDp(mAppContext, 10.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		containerParams.bottomMargin = margin;
		containerParams.gravity = Gravity.CENTER_HORIZONTAL;

		// The view work is posted to the UI thread. The slot is therefore added by the posted
		// Runnable and may appear after this method returns.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout lnrTimeContainer =  null;
				// Slots are laid out two per row. A row with two children is full and starts a new
				// row. A row with one child takes the new slot as its second, with a left margin.
				// When there are no rows yet, the first row is created and its first slot gets a
				// right margin.
				if(lnrTimeSlotsContainer.getChildCount() > 0) {
					lnrTimeContainer = (LinearLayout) lnrTimeSlotsContainer.getChildAt(lnrTimeSlotsContainer.getChildCount()-1);
					if(lnrTimeContainer.getChildCount() == 2) {
						lnrTimeContainer = new LinearLayout(mActivity);
						lnrTimeContainer.setLayoutParams(containerParams);
						lnrTimeContainer.setOrientation(LinearLayout.HORIZONTAL);
						lnrTimeSlotsContainer.addView(lnrTimeContainer);
					} else {
						params.leftMargin = margin;
					}
				} else {
					lnrTimeContainer = new LinearLayout(mActivity);
					lnrTimeContainer.setLayoutParams(containerParams);
					lnrTimeContainer.setOrientation(LinearLayout.HORIZONTAL);
					lnrTimeSlotsContainer.addView(lnrTimeContainer);
					params.rightMargin = margin;
				}

				// Hours run from 00 to 12 (13 entries), minutes from 00 to 59, and am/pm has two
				// entries whose positions equal Calendar.AM (0) and Calendar.PM (1).
				final String[] hourArray = new String[13];
				final String[] minuteArray = new String[60];
				final String[] am_pmArray = new String[2];
				View view=inflater.inflate(R.layout.row_reminder_time, null);

				for(int i=0; i<hourArray.length; i++) {
					String value = i+"";
					if(i < 10) {
						value = "0"+i;
					}
					hourArray[i] = value;
				}

				for(int i=0; i<minuteArray.length; i++) {
					String value = i+"";
					if(i < 10) {
						value = "0"+i;
					}
					minuteArray[i] = value;
				}
				am_pmArray[0] = "am";
				am_pmArray[1] = "pm";

				Spinner spnrHour = (Spinner) view.findViewById(R.id.spnrHour);
				Spinner spnrMinute = (Spinner) view.findViewById(R.id.spnrMinute);
				Spinner spnrAM_PM = (Spinner) view.findViewById(R.id.spnrAMPM);

				initSpinners(spnrHour, hourArray);
				initSpinners(spnrMinute, minuteArray);
				initSpinners(spnrAM_PM, am_pmArray);



				Calendar selectedTime = reminderToEdit.getSelectedTime();
				int hour = selectedTime.get(Calendar.HOUR);
				// HOUR is 0 at midnight and noon, so "12" is selected; for example, 12:15 pm shows
				// 12, 15, pm.
				if(hour == 0) {
					hour = 12;
				}
				setSpinnerSelection(spnrHour, getTimeFieldAsString(hour));
				setSpinnerSelection(spnrMinute, getTimeFieldAsString(selectedTime.get(Calendar.MINUTE)));
				setSpinnerSelection(spnrAM_PM, am_pmArray[selectedTime.get(Calendar.AM_PM)]);


				spnrHour.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View selectedView, int pos, long id) {
						// For a saved reminder (isAdded false), the first edit moves it to the
						// cancel list and a new reminder takes its place. Later edits find it is
						// no longer in oldReminderList and change it directly.
						Reminder reminder = reminderToEdit;
						int selectedHour = Integer.parseInt(hourArray[pos]);
						Calendar localSelectedTime = reminder.getSelectedTime();
						// Taking the value modulo 12 stores "12" as HOUR 0, so picking 12 with pm
						// gives 12 noon and keeps the AM_PM field unchanged.
						localSelectedTime.set(Calendar.HOUR, selectedHour % 12);
						Log.i("TAG", "SelectedDate, localSelectedTime.getTime = "+localSelectedTime.getTime());
						Log.i("TAG", "SelectedDate, reminder address= "+reminderToEdit);
						Log.i("TAG", "SelectedDate, reminderToEdit address= "+reminder);

						if(!isAdded) {
							reminder = transferExistingReminderToNewReminderList(reminder, localSelectedTime);
						}
						reminder.setSelectedTime(localSelectedTime);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				spnrMinute.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View selectedView, int pos, long id) {
						Reminder reminder = reminderToEdit;
						int selectedMinutes = Integer.parseInt(minuteArray[pos]);
						Calendar localSelectedTime = reminder.getSelectedTime();
						localSelectedTime.set(Calendar.MINUTE, selectedMinutes);
						Log.i("TAG", "SelectedDate, localSelectedTime.getTime = "+localSelectedTime.getTime());
						Log.i("TAG", "SelectedDate, reminder address= "+reminderToEdit);
						Log.i("TAG", "SelectedDate, reminderToEdit address= "+reminder);
						
						if(!isAdded) {
							reminder = transferExistingReminderToNewReminderList(reminder, localSelectedTime);
						}
						reminder.setSelectedTime(localSelectedTime);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				spnrAM_PM.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View selectedView, int pos, long id) {
						Reminder reminder = reminderToEdit;
						Calendar localSelectedTime = reminder.getSelectedTime();
						// The position is used directly as AM_PM, since index 0 is "am"
						// (Calendar.AM) and index 1 is "pm" (Calendar.PM).
						localSelectedTime.set(Calendar.AM_PM, pos);
						Log.i("TAG", "SelectedDate, reminder address= "+reminderToEdit);
						Log.i("TAG", "SelectedDate, reminderToEdit address= "+reminder);
						
						if(!isAdded) {
							reminder = transferExistingReminderToNewReminderList(reminder, localSelectedTime);
						}
						reminder.setSelectedTime(localSelectedTime);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				view.setLayoutParams(params);
				lnrTimeContainer.addView(view);
			}
		});
	}

	/**
	 * Replaces a still-untouched saved reminder with a new one that has no view, at the edited
	 * time, and queues the saved one for cancellation. Anything else is returned unchanged.
	 */
	private Reminder transferExistingReminderToNewReminderList(Reminder reminderToTransfer, Calendar selectedTimeForNewReminder) {
		if(oldReminderList.contains(reminderToTransfer)) {
			Log.i("TAG", "SelectedDate,object contains in oldReminderList");
			removedOldReminderList.add(reminderToTransfer);
			oldReminderList.remove(reminderToTransfer);
			reminderToTransfer = addReminderWithoutView(selectedTimeForNewReminder, false);
		}
		return reminderToTransfer;
	}

	/**
	 * Pads to two digits to match the spinner strings; for example, 7 gives "07", and 2024 stays
	 * "2024".
	 */
	private String getTimeFieldAsString(int field) {
		String strField = field+"";
		if(field < 10) {
			strField = "0"+field;
		}
		return strField;
	}

	/**
	 * Selects by string, not by position. A value that is missing from the adapter selects
	 * position 0. The true argument asks the spinner to animate the change.
	 */
	private void setSpinnerSelection(Spinner spnrItem, String value) {
		// setting spinner selection
		SpinnerAdapter adapter = (SpinnerAdapter) spnrItem.getAdapter();  
		if(adapter!=null)
		{
			int position = adapter.getPosition(value);
			spnrItem.setSelection(position,true);
		}
	}

	/**
	 * @Description This function reinitialize day spinner depending upon month and year
	 * @param spnrDay
	 * @param month
	 * @param year
	 */
	private void refreshDaysByMonthAndYear(Spinner spnrDay, int month,int year)   {
		// Day 28 is set first because every month has it. A day such as 31 with February would
		// roll the lenient Calendar into March and give March's maximum.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH,28);
        cal.set(Calendar.MONTH,month);
        cal.set(Calendar.YEAR,year);
		// For example, month 1 (February) gives 29 in 2024 and 28 in 2023; the spinner is then
		// rebuilt with that many days.
		int numberOfDays=cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		dayArray = new String[numberOfDays];
		for(int i=0; i<numberOfDays; i++) {
			String value = (i+1)+"";
			if(i+1 < 10) {
				value = "0"+(i+1);
			}
			dayArray[i] = value;
		}
		initSpinners(spnrDay, dayArray);
		// Keeps the picked day selected after the rebuild. The month branch limits that day to the
		// month's length before calling here.
		setSpinnerSelection(spnrDay, getTimeFieldAsString(pickedDate.get(Calendar.DAY_OF_MONTH)));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		Spinner spnr = ((Spinner)parent);
		String selectedItem = (String)spnr.getSelectedItem();
		// The interval spinner shows or hides the weekday, duration and date-picker panels. "Pick
		// a date" also hides this spinner itself until the close button brings it back.
		if(spnr == spnrSelectDay) {
			if(selectedItem.equals("Everyday")) {
				rltWeekdaysContainer.setVisibility(View.GONE);
				lnrSetDuration.setVisibility(View.VISIBLE);
				lnrPickADateContainer.setVisibility(View.GONE);
				spnrSelectDay.setVisibility(View.VISIBLE);
			} else if(selectedItem.equals("On same day")) {
				rltWeekdaysContainer.setVisibility(View.GONE);
				lnrSetDuration.setVisibility(View.GONE);
				lnrPickADateContainer.setVisibility(View.GONE);
				spnrSelectDay.setVisibility(View.VISIBLE);
			} else if(selectedItem.equals("A day before")) {
				rltWeekdaysContainer.setVisibility(View.GONE);
				lnrSetDuration.setVisibility(View.GONE);
				lnrPickADateContainer.setVisibility(View.GONE);
				spnrSelectDay.setVisibility(View.VISIBLE);
			} else if(selectedItem.equals("Pick a date")) {
				rltWeekdaysContainer.setVisibility(View.GONE);
				lnrSetDuration.setVisibility(View.GONE);
				lnrPickADateContainer.setVisibility(View.VISIBLE);
				spnrSelectDay.setVisibility(View.GONE);
			} else if(selectedItem.equals("Specific days")) {
				rltWeekdaysContainer.setVisibility(View.VISIBLE);
				lnrSetDuration.setVisibility(View.VISIBLE);
				lnrPickADateContainer.setVisibility(View.GONE);
				spnrSelectDay.setVisibility(View.VISIBLE);
			}
			// Any real change of interval discards every slot and starts a single new one for now.
			// Saved slots are queued for cancellation by removeOldReminders.
			if(pos != previouslySelectedIntervalPos) {
				removeOldReminders();
				addReminder(Calendar.getInstance());
			}
			previouslySelectedIntervalPos = pos;
		} else if (spnr == spnrDay) {
			// Spinner positions start at 0 while days start at 1.
			pickedDate.set(Calendar.DAY_OF_MONTH, pos+1);
		} else if (spnr == spnrMonth) {
			// The month changes on day 1 and the old day is then limited to the new month's
			// length. For example, 31 January moved to February 2023 becomes 28 February, not 3
			// March.
			int pickedDay = pickedDate.get(Calendar.DAY_OF_MONTH);
			pickedDate.set(Calendar.DAY_OF_MONTH, 1);
			pickedDate.set(Calendar.MONTH, pos);
			pickedDate.set(Calendar.DAY_OF_MONTH, Math.min(pickedDay, pickedDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
			refreshDaysByMonthAndYear(spnrDay, pos, Integer.parseInt((String)spnrYear.getSelectedItem()));
		} else if (spnr == spnrYear) {
			pickedDate.set(Calendar.YEAR, Integer.parseInt(selectedItem));
			refreshDaysByMonthAndYear(spnrDay, spnrMonth.getSelectedItemPosition(), Integer.parseInt(selectedItem));
		} else if (spnr == spnrSecondReminder) {
			// The second reminder is worked out from a copy of the event time, so calEventDate
			// itself stays unchanged.
			Calendar calSecondReminder = DeviceUtilities.getCalendarFromOtherCalendar(calEventDate);
			if(!selectedItem.equals("None")) {
				if(selectedItem.equals("5 min before")) {
					calSecondReminder.add(Calendar.MINUTE, -5);
				} else if(selectedItem.equals("1 day before")) {
					calSecondReminder.add(Calendar.DATE, -1);
				}
			}
			// A held second reminder whose option changes is dropped: a saved one is queued for
			// cancellation and an unsaved one leaves the new list. A new one is then created when
			// none is held and the option is not "None".
			if(secondReminder != null && !secondReminder.getSecondReminderOption().equals(selectedItem)) {
				if(!newReminderList.remove(secondReminder)) {
					removedOldReminderList.add(secondReminder);
				}
				secondReminder = null;
			}
			// A held second reminder with the same option is kept as it is, so selecting the same
			// option again does not create a duplicate.
			if(secondReminder == null && !selectedItem.equals("None")) {
				secondReminder = addReminderWithoutView(calSecondReminder, true);
				// The option is stored on the reminder, so reopening the dialog can select it
				// again through setSpinnerSelection.
				secondReminder.setSecondReminderOption(selectedItem);
			}
		}
	}
	
	/**
	 * Formatting and parsing both dates with a day-only pattern removes the time of day, so only
	 * calendar days are compared. A picked date of today is valid and an earlier day is not.
	 */
	private boolean validatePickedDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		Date formattedCurrentDate = null;
		try {
			formattedCurrentDate = df.parse(df.format(c.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Date formattedPickedDate = null;
		try {
			formattedPickedDate = df.parse(df.format(pickedDate.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		boolean isValid = true;
		if(formattedPickedDate.compareTo(formattedCurrentDate) < 0) {
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Holds plain strings and inflates a new row on every call without reusing convertView.
	 * getPosition is what setSpinnerSelection uses to find a value.
	 */
	public class SpinnerAdapter extends BaseAdapter{

		private Activity activity;
		private ArrayList<Object> data;
		private LayoutInflater inflater=null;
		int textViewResId, dropDownViewResId;
		public SpinnerAdapter(Activity a, int textViewResourceId, int dropDownViewResId,
				ArrayList<Object> objects) {
			activity = a;
			data=objects;
			this.textViewResId = textViewResourceId;
			this.dropDownViewResId = dropDownViewResId;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row = inflater.inflate(dropDownViewResId, parent, false);			
			TextView txtContentName=(TextView)row.findViewById(android.R.id.text1);

			txtContentName.setText((CharSequence)getItem(position));
			// Styles the text with the fragment's activity, not the adapter's own activity field.
			txtContentName.setTextAppearance(mActivity, R.style.TextView_Header_20_5e5e5e);

			return row;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = inflater.inflate(textViewResId, parent, false);
			row.setBackgroundResource(R.drawable.dropdown_bg);
			TextView txtContentName=(TextView)row.findViewById(android.R.id.text1);

			txtContentName.setText((CharSequence)getItem(position));
			txtContentName.setTextAppearance(mActivity, R.style.TextView_Header_20_5e5e5e);
			txtContentName.setGravity(Gravity.CENTER);
			return row;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Returns the first index equal to the given string. Anything that is not a String, or a
		 * value that is not present, yields 0.
		 */
		public int getPosition(Object object) {
			for(int i = 0; i < data.size(); i++){
				if(object instanceof String && getItem(i).equals(object)) {
					return i;
				}
			}
			// not found: first position
			return 0;
		}
	}
	
	/**
	 * Returns the constant names in the array's order; for example, values() gives names in
	 * declaration order.
	 */
	public static <T extends Enum<T>> String[] enumNameToStringArray(T[] values) {
		String[] result = new String[values.length];
		int i =0;
		for (T value : values) {
			result[i++] = value.name();
		}
		return result;
	}
	
	/**
	 * The weekday argument is zero-based, with 0 for Sunday, and the date always moves forward at
	 * least one day. For example, from Wednesday to Monday (1) the date passes Thursday, Friday,
	 * Saturday and Sunday, a total of five days. Given today's own weekday, it would move a full
	 * week.
	 */
	private void moveDateToSelectedWeekday(int weekday, Calendar nextWeekDayDate) {
		do {
			nextWeekDayDate.add(Calendar.DATE, 1);
		}while((nextWeekDayDate.get(Calendar.DAY_OF_WEEK)-1)!=weekday);
	}

	/**
	 * @Description Sets alarms for the new reminders on update,
	 * otherwise stores them in the database and keeps their ids
	 */
	private void setAlarmForNewlyAddedReminder() {
		for(int index = 0; index<newReminderList.size(); index++) {
			Reminder reminder = newReminderList.get(index);
			// On update, the alarm is set straight away and linked to the existing data through
			// dataAccessId. On add, the reminder is only stored, and its row id is collected for
			// the target fragment.
			if(actionOnData.equals(Constants.ACTION_UPDATE))
			{
				// setting data access id in case of reminder update
				reminder.setDataAccessId(dataAccessId);
				alarmManager.setAlarmForReminder(reminder, Constants.ACTION_ADD);
			} else {
				long reminderId = dbHandler.insertOrUpdateReminder(reminder, Constants.ACTION_ADD);
				addedReminderIds.add(reminderId);
			}
		}
	}

	/**
	 * Adds the chosen count to now in the chosen unit; for example, "3" with "months" gives three
	 * months from now in milliseconds. It also rebuilds the day spinner's adapter from the current
	 * dayArray.
	 */
	private long getEndDate() {
		Calendar calEndDate = Calendar.getInstance();
		int pos = spnrDuration.getSelectedItemPosition();
		int value = Integer.parseInt((String)spnrNumber.getSelectedItem());
		switch (pos) {
		case 0:
			calEndDate.add(Calendar.DATE, value);
			break;
		case 1:
			calEndDate.add(Calendar.MONTH, value);
			break;
		case 2:
			calEndDate.add(Calendar.YEAR, value);
			break;
		default:
			break;
		}
		initSpinners(spnrDay, dayArray);
		return calEndDate.getTimeInMillis();
	}

	/**
	 * Returns the first index equal to value, or 0 when there is none; for example, "Tue" in
	 * weekdays gives 2.
	 */
	private int getPositionByValue(String[] arrayItems, String value) {
		int pos = 0;
		for(int i=0; i<arrayItems.length; i++) {
			if(arrayItems[i].equals(value)) {
				pos = i;
				break;
			} else {
				pos = 0;
			}
		}
		return pos;
	}
	/**
	 * @Description This function calculates the reminder times for the selected repeat interval
	 */
	private void setReminder() {
		isSpecificDaysSelected = true;
		// Updating reminder list with selected reminders and repeat interval
		for(int index = 0; index<newReminderList.size(); index++) {
			Reminder reminder = newReminderList.get(index);
			int selectedIntervalPos = spnrSelectDay.getSelectedItemPosition();
			// This relies on the spinner order of daysOptions matching REPEAT_INTERVAL's
			// declaration order.
			REPEAT_INTERVAL interval = REPEAT_INTERVAL.values()[selectedIntervalPos];
			reminder.setRepeatInterval(interval);
			Calendar selectedTime = reminder.getSelectedTime();
			ArrayList<ReminderTime> reminderTimeList = new ArrayList<ReminderTime>();
			Calendar invokeReminderCal = Calendar.getInstance();
			// Each reminder takes a fresh request id from the application context, which must be a
			// CoreSystemContext; SPECIFIC_DAYS takes another one for each weekday.
			int alarmRequestId = ((CoreSystemContext)mAppContext).getNextAlarmRequestId();
			long endDate = getEndDate();
			if(!reminder.isSecondaryReminder()) {
				switch (interval) {
				case DAILY:
					invokeReminderCal.set(Calendar.HOUR, selectedTime.get(Calendar.HOUR));
					// HOUR_OF_DAY is set after HOUR, so the 24-hour value decides the hour;
					// seconds are zeroed so the alarm fires on the minute.
					invokeReminderCal.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
					invokeReminderCal.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));
					invokeReminderCal.set(Calendar.SECOND, 0);
					Log.i("TAG", "SelectedDate, localSelectedTime.getTime = "+invokeReminderCal.getTime());
					Log.i("TAG", "SelectedDate, reminder address= "+reminder);
					ReminderTime reminderTime = new ReminderTime();
					reminderTime.setAlarmRequestId(alarmRequestId);
					reminderTime.setReminderTime(invokeReminderCal.getTimeInMillis());
					reminderTimeList.add(reminderTime);
					reminder.setEndDate(endDate);
					break;
				case ON_SAME_DAY:
					// The date is taken from the event, and only the clock time comes from the
					// slot.
					invokeReminderCal.set(Calendar.YEAR, calEventDate.get(Calendar.YEAR));
					invokeReminderCal.set(Calendar.MONTH, calEventDate.get(Calendar.MONTH));
					invokeReminderCal.set(Calendar.DAY_OF_MONTH, calEventDate.get(Calendar.DAY_OF_MONTH));
					invokeReminderCal.set(Calendar.HOUR, selectedTime.get(Calendar.HOUR));
					invokeReminderCal.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
					invokeReminderCal.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));
					invokeReminderCal.set(Calendar.SECOND, 0);
					Log.i("TAG", "SelectedDate, localSelectedTime.getTime = "+invokeReminderCal.getTime());
					Log.i("TAG", "SelectedDate, reminder address= "+reminder);
					ReminderTime reminderTime1 = new ReminderTime();
					reminderTime1.setAlarmRequestId(alarmRequestId);
					reminderTime1.setReminderTime(invokeReminderCal.getTimeInMillis());
					reminderTimeList.add(reminderTime1);
					break;
				case A_DAY_BEFORE:
					// Works on a copy of the event date, so moving it back one day leaves
					// calEventDate unchanged; for example, an event on 1 March gives 28 or 29
					// February.
					Calendar calDayBefore = DeviceUtilities.getCalendarFromOtherCalendar(calEventDate);
					calDayBefore.add(Calendar.DATE, -1);
					invokeReminderCal.set(Calendar.YEAR, calDayBefore.get(Calendar.YEAR));
					invokeReminderCal.set(Calendar.MONTH, calDayBefore.get(Calendar.MONTH));
					invokeReminderCal.set(Calendar.DAY_OF_MONTH, calDayBefore.get(Calendar.DAY_OF_MONTH));
					invokeReminderCal.set(Calendar.HOUR, selectedTime.get(Calendar.HOUR));
					invokeReminderCal.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
					invokeReminderCal.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));
					invokeReminderCal.set(Calendar.SECOND, 0);
					Log.i("TAG", "SelectedDate, localSelectedTime.getTime = "+invokeReminderCal.getTime());
					Log.i("TAG", "SelectedDate, reminder address= "+reminder);
					ReminderTime reminderTime2 = new ReminderTime();
					reminderTime2.setAlarmRequestId(alarmRequestId);
					reminderTime2.setReminderTime(invokeReminderCal.getTimeInMillis());
					reminderTimeList.add(reminderTime2);
					break;
				case PICK_A_DATE:
						invokeReminderCal.set(Calendar.YEAR, pickedDate.get(Calendar.YEAR));
						invokeReminderCal.set(Calendar.MONTH, pickedDate.get(Calendar.MONTH));
						invokeReminderCal.set(Calendar.DAY_OF_MONTH, pickedDate.get(Calendar.DAY_OF_MONTH));
						invokeReminderCal.set(Calendar.HOUR, selectedTime.get(Calendar.HOUR));
						invokeReminderCal.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
						invokeReminderCal.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));
						invokeReminderCal.set(Calendar.SECOND, 0);
						Log.i("TAG", "SelectedDate, localSelectedTime.getTime = "+invokeReminderCal.getTime());
						Log.i("TAG", "SelectedDate, reminder address= "+reminder);
						ReminderTime reminderTime3 = new ReminderTime();
						reminderTime3.setAlarmRequestId(alarmRequestId);
						reminderTime3.setReminderTime(invokeReminderCal.getTimeInMillis());
						reminderTimeList.add(reminderTime3);
					break;
				case SPECIFIC_DAYS:
					// Merges saved weekdays that were not switched off into selectedWeekday,
					// skipping any already there, so a second pass for another slot adds nothing
					// twice.
					for(int i=0; i<oldSelectedWeekdays.size(); i++) {
						if(!selectedWeekday.contains(oldSelectedWeekdays.get(i)) && !removedOldWeekdays.contains(oldSelectedWeekdays.get(i))) {
							selectedWeekday.add(oldSelectedWeekdays.get(i));
						}
					}
					if(selectedWeekday.size() > 0) {
						for(int i=0; i<selectedWeekday.size(); i++) {
							invokeReminderCal = Calendar.getInstance();
							// Picked weekday
							String selectedWeekDay = selectedWeekday.get(i);
							// Both this string and the selected one come from the weekdays array,
							// so the reference comparison below works only because they are the
							// same objects.
							String currentWeekDay = weekdays[invokeReminderCal.get(Calendar.DAY_OF_WEEK) - 1];
							invokeReminderCal.set(Calendar.HOUR, selectedTime.get(Calendar.HOUR_OF_DAY));
							// Set after HOUR, so this 24-hour value is the one the calendar keeps.
							invokeReminderCal.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
							invokeReminderCal.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));
							invokeReminderCal.set(Calendar.SECOND, 0);
							// Today's weekday keeps today's date at the chosen time; any other
							// weekday moves to its next date, one to six days ahead.
							if(selectedWeekDay!=currentWeekDay)   {
								moveDateToSelectedWeekday(getPositionByValue(weekdays, selectedWeekDay),invokeReminderCal);
							}
							Log.i("TAG", "SelectedDate, localSelectedTime.getTime = "+invokeReminderCal.getTime());
							Log.i("TAG", "SelectedDate, reminder address= "+reminder);
							alarmRequestId  = ((CoreSystemContext)mAppContext).getNextAlarmRequestId();
							ReminderTime reminderTime4 = new ReminderTime();
							reminderTime4.setAlarmRequestId(alarmRequestId);
							reminderTime4.setReminderTime(invokeReminderCal.getTimeInMillis());
							reminderTimeList.add(reminderTime4);
							reminder.setEndDate(endDate);
						}
						isSpecificDaysSelected = true;
					} else {
						isSpecificDaysSelected = false;
						Toast.makeText(mActivity, mActivity.getString(R.string.select_day), Toast.LENGTH_SHORT).show();
						// Returning here leaves the remaining reminders without times; onClick
						// sees the flag and neither schedules nor dismisses.
						return;
					}
					break;
				default:
					break;
				}
			} else {
				// A second reminder fires once, at its own time, which is the event time less the
				// chosen offset.
				ReminderTime reminderTime5 = new ReminderTime();
				reminderTime5.setAlarmRequestId(alarmRequestId);
				reminderTime5.setReminderTime(selectedTime.getTimeInMillis());
				reminderTimeList.add(reminderTime5);
			}
			reminder.setReminderTime(reminderTimeList);
		}
	}
	
	/**
	 * When the weekday set has changed, each untouched saved reminder is cancelled at once, queued
	 * as removed and recreated as a new slot at its first saved time. This lets setReminder
	 * rebuild its weekday alarms from the merged set.
	 */
	private void handleWeekdaysUpdation() {
		if(removedOldWeekdays.size() > 0 || selectedWeekday.size() > 0) {
			for(int index = 0; index<oldReminderList.size(); index++) {
				Reminder reminder = oldReminderList.get(index);
				alarmManager.cancelReminder(reminder);
				long reminderTime = reminder.getReminderTime().get(0).getReminderTime();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(reminderTime);
				removedOldReminderList.add(reminder);
				addReminder(cal);
			}
			oldReminderList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.imgCloseSetDate) {
			lnrPickADateContainer.setVisibility(View.GONE);
			spnrSelectDay.setVisibility(View.VISIBLE);
			// Position 0 is "Everyday"; if the previous interval differs, onItemSelected then
			// discards the current slots.
			spnrSelectDay.setSelection(0);
		} else if (viewId == R.id.imgCancel) {
			if(!isReminderEnabled) {
				// A target fragment must have been set; it hears of a cancel only when reminders
				// were not already enabled.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
			}
			dismiss();
		} else if (viewId == R.id.imgDone) {
			// The order matters. Weekday changes first move saved reminders to the cancel list,
			// then those alarms are cancelled, and only then are new times computed and scheduled
			// or stored.
			handleWeekdaysUpdation();
			removeAlarmForExistingReminder();
			setReminder();
			if(isSpecificDaysSelected) {
				setAlarmForNewlyAddedReminder();
				// On update nothing is inserted, so this array stays empty and is not sent.
				long[] reminderIds = new long[addedReminderIds.size()];
				for(int idIndex=0; idIndex<addedReminderIds.size(); idIndex++) {
					reminderIds[idIndex] =  addedReminderIds.get(idIndex);
				}
				if(actionOnData.equals(Constants.ACTION_ADD)) {
					Intent intent = new Intent();
					intent.putExtra("addedReminders", reminderIds);
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				}
				dismiss();
			}
		} else if (viewId == R.id.txtAddMoreSlot) {
			// Adds another slot set to now; it joins the last row or starts a new row of two.
			addReminder(Calendar.getInstance());
		}
	}
}
