package com.selsadex.controller.reminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;

import java.util.ArrayList;

/**
 * Process-wide singleton that sets, snoozes and cancels broadcasts to AlarmReceiver. An alarm is
 * matched by its request code and intent, with extras ignored. Setting an alarm under the same
 * alarm request id therefore replaces the earlier one, and cancelling needs that same id.
 */
public class MyAlarmManager {
	
	private static MyAlarmManager alarmManager;
	private Context mAppContext;
	
	private static final long MINUTE = 60*1000;
	private static final long HOUR = 60*MINUTE;
	
	private DatabaseHandler dbHandler;
	private Activity mActivityContext;
	
	public enum SNOOZE_TIMING {
		FIVE_MIN, FIFTEEN_MIN, THIRTY_MIN, ONE_HOUR;
	};
	
	public enum REPEAT_INTERVAL {
		DAILY, ON_SAME_DAY, A_DAY_BEFORE, PICK_A_DATE, SPECIFIC_DAYS;
	};
	
	public enum REMINDER_DURATION{
		FIVE_DAYS, TEN_DAYS, TWENTY_DAYS, THIRTY_DAYS;
		
		public int getDays(){
			int days = 0;
			switch (this) {
			case FIVE_DAYS:
				days = 5;
				break;
			case TEN_DAYS:
				days = 10;
				break;
			case TWENTY_DAYS:
				days = 20;
				break;
			case THIRTY_DAYS:
				days = 30;
				break;
			}
			return days;
		}
	};

	private MyAlarmManager(){
		
	}

	private MyAlarmManager(Context appContext){
		mAppContext = appContext;
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
	}

	/**
	 * Only the context from the first call is kept for the life of the process; later arguments
	 * are ignored.
	 */
	public synchronized static MyAlarmManager getMyAlarmManagerInstance(Context appContext){
		if(alarmManager == null){
			alarmManager = new MyAlarmManager(appContext);
		}
		return alarmManager;
	}



	/**
	 * this method initialise all the reminders by setting Alarm for them
	 * mainly used while system starts
	 */
	public void initAllReminders(){

		ArrayList<Reminder> reminderList = dbHandler.getReminderList();
		for(int i = 0; i < reminderList.size(); i++){
			Reminder reminder = reminderList.get(i);
			setAlarmForReminder(reminder, Constants.ACTION_UPDATE);
		}
	}
	
	
	public void cancelAllReminders(){
		ArrayList<Reminder> reminderList = dbHandler.getReminderList();
		for(int i = 0; i < reminderList.size(); i++){
			Reminder reminder = reminderList.get(i);
			cancelReminder(reminder);
		}
	}
	/**
	 *  for a given reminder, set start date and time for Alarm and say AlarmManager to invoke it
	 * @param reminder
	 */
	public void setAlarmForReminder(Reminder reminder, String action){

		long reminderId = reminder.getReminderId();//if it call from add reminder screen then its value is 0
		// For ACTION_ADD the reminder is stored first, so the alarm carries the new database id.
		// Any other action uses the id already on the reminder.
		if(action.equals(Constants.ACTION_ADD)){
			reminderId = dbHandler.insertOrUpdateReminder(reminder, action);
			reminder.setReminderId(reminderId);
		}
		Intent intentAlarm = new Intent(mAppContext,AlarmReceiver.class);
		//pass all the values needed in AlarmReceiver
		intentAlarm.putExtra("reminderId", reminderId);
		intentAlarm.putExtra("dataAccessId", reminder.getDataAccessId());

		AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);


		ArrayList<ReminderTime> reminderTimes = reminder.getReminderTime();
		// Each reminder time gets its own alarm under its alarm request id. reminderTimeId is
		// overwritten on each pass before its PendingIntent is created.
		for(ReminderTime reminderTime : reminderTimes){
			//pass reminderTimeId to AlarmReceiver, so that on that basis it fetch Reminder for tell it to user
			intentAlarm.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mAppContext,reminderTime.getAlarmRequestId(),intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
			Log.i("TAG", "ALARM, SET, pendingIntent content= "+pendingIntent.describeContents());
			Log.i("TAG", "ALARM, SET, pendingIntent= "+pendingIntent);
			Log.i("TAG", "ALARM, SET, alarmRequestId= "+reminderTime.getAlarmRequestId());
			// RTC_WAKEUP takes wall-clock millis and wakes the device. From API 19 the system may
			// deliver set() alarms late, and AlarmReceiver drops any that arrive more than a
			// minute after their time.
			setAlarm(alarmManager, reminderTime.getReminderTime(), pendingIntent);
		}
	}

	/**
	 * Used for the next occurrence of a repeating reminder. The time is stored before the intent
	 * is built so the alarm carries the id it was stored under.
	 */
	public void setAlarmForReminderByReminderTimeId(ReminderTime reminderTime){
		Intent intentAlarm = new Intent(mAppContext,AlarmReceiver.class);
		//pass all the values needed in AlarmReceiver
		intentAlarm.putExtra("reminderId", reminderTime.getReminderId());
		//now insert reminder time id in reminder_time table too
		reminderTime.setReminderTimeId(dbHandler.insertOrUpdateReminderTime(reminderTime));

		AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);

		//pass reminderTimeId to AlarmReceiver, so that on that basis it fetch Reminder for tell it to user
		intentAlarm.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mAppContext,reminderTime.getAlarmRequestId(),intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
		setAlarm(alarmManager, reminderTime.getReminderTime(), pendingIntent);
	}

	/**
	 * Fires at now plus the snooze length, e.g. FIFTEEN_MIN adds 15 × 60,000 = 900,000 ms. It
	 * reuses the request code, so it replaces any pending alarm for this time. isSnooze stops
	 * AlarmReceiver from scheduling another repeat.
	 */
	public void snoozeReminder(ReminderTime reminderTime, SNOOZE_TIMING snoozBy) {
		long nextReminderTime = System.currentTimeMillis();
		long incrementValue = getSnoozTimeValue(snoozBy);
		nextReminderTime = nextReminderTime + incrementValue;
		AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(mAppContext,AlarmReceiver.class);
		//pass all the values needed in AlarmReceiver
		intent.putExtra("reminderId", reminderTime.getReminderId());
		intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
		intent.putExtra("isSnooze", true);
		intent.putExtra("reminderDateTime", nextReminderTime);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mAppContext,reminderTime.getAlarmRequestId(),intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		Log.i("TAG", "ALARM, SNOOZE, pendingIntent content= "+pendingIntent.describeContents());
		Log.i("TAG", "ALARM, SNOOZE, pendingIntent= "+pendingIntent);
		Log.i("TAG", "ALARM, SNOOZE, alarmRequestId= "+reminderTime.getAlarmRequestId());
		Log.i("TAG", "ALARM, SNOOZE, time= "+nextReminderTime);
		
		setAlarm(alarmManager, nextReminderTime, pendingIntent);
		
	}

	/**
	 * Rebuilds each PendingIntent with the same request code so AlarmManager can find and cancel
	 * it, then deletes the reminder from the database.
	 */
	public void cancelReminder(Reminder reminder){
		Log.i("TAG", "REMINDER, cancelReminder = "+reminder.getDataAccessId());
		Log.i("TAG", "REMINDER, cancelReminder = "+reminder.getReminderType().toString());

		AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(mAppContext,AlarmReceiver.class);
		//pass all the values needed in AlarmReceiver
		intent.putExtra("reminderId", reminder.getReminderId());
		ArrayList<ReminderTime> reminderTimes = reminder.getReminderTime();
		for(ReminderTime reminderTime : reminderTimes){
			//pass reminderTimeId to AlarmReceiver, so that on that basis it fetch Reminder for tell it to user
			intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());

			PendingIntent pendingIntent = PendingIntent.getBroadcast(mAppContext,reminderTime.getAlarmRequestId(),intent,PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
		}

		//now delete the reminder from the database
		dbHandler.removeReminder(reminder);

	}

	/**
	 * Sets the alarms again under the same request codes, replacing the earlier ones, without
	 * writing to the database.
	 */
	public void updateReminder(Reminder reminder){

		Intent intentAlarm = new Intent(mAppContext,AlarmReceiver.class);
		//pass all the values needed in AlarmReceiver
		intentAlarm.putExtra("reminderId", reminder.getReminderId());

		AlarmManager alarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);

		ArrayList<ReminderTime> reminderTimes = reminder.getReminderTime();
		for(ReminderTime reminderTime : reminderTimes){
			//pass reminderTimeId to AlarmReceiver, so that on that basis it fetch Reminder for tell it to user
			intentAlarm.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mAppContext,reminderTime.getAlarmRequestId(),intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
			setAlarm(alarmManager, reminderTime.getReminderTime(), pendingIntent);
		}
	}

	/**
	 * Sets the alarm at the exact time: from KitKat on, set() alarms are batched and may come
	 * later than AlarmReceiver accepts.
	 */
	private static void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
		}else{
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
		}
	}

	private long getSnoozTimeValue(SNOOZE_TIMING snoozBy){
		
		long snoozTime = 0;
		switch(snoozBy){
		case FIVE_MIN:
			snoozTime = 5*MINUTE;
			break;
		case FIFTEEN_MIN:
			snoozTime = 15*MINUTE;
			break;
		case THIRTY_MIN:
			snoozTime = 30*MINUTE;
			break;
		case ONE_HOUR:
			snoozTime = 60*MINUTE;
			break;
		}
		
		return snoozTime;
	}

}
