/*
 * Handles each alarm broadcast for reminders. After a device boot it asks MyAlarmManager to set
 * alarms again for the stored reminders. Otherwise it loads the reminder and reminder time named
 * by the intent's ids and checks that the linked appointment, medication, lab test or imaging
 * record still allows reminders before posting a notification. For alarms that are not snoozes it
 * then schedules the next daily or weekly occurrence through MyAlarmManager, which stores that new
 * time and sets its alarm.
 */
package com.selsadex.controller.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Assigned at the start of each onReceive; only onReceive reads it, and isReminderEnable
	 * queries through the model classes instead.
	 */
	private DatabaseHandler dbHandler;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i("TAG", "ALARM, received the alarm");
		
		// The database is opened before either branch, because the alarm branch reads the reminder
		// and its times through this handler.
		dbHandler = DatabaseHandler.getInstance(context);
		dbHandler.openDatabase();	
		// Only this action takes the boot path; every other intent is treated as a reminder alarm
		// and must carry the reminder ids.
		if(intent.getAction() !=null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			Log.i("TAG", "ALARM, device boot completed");
			MyAlarmManager alarmManager = MyAlarmManager.getMyAlarmManagerInstance(context);
			alarmManager.initAllReminders();
		}else{
			// Both ids default to 0 when absent; each intent that MyAlarmManager builds for
			// AlarmReceiver puts both of them.
			long reminderId = intent.getLongExtra("reminderId", 0);
			long reminderTimeId = intent.getLongExtra("reminderTimeId", 0);

			Reminder reminder = dbHandler.getReminderById(reminderId);
			ReminderTime reminderTime = reminder.getReminderTimeById(reminderTimeId);
			// A reminder removed since its alarm was set has no row and no time: nothing to do.
			if(reminderTime == null)
				return;

			// Only snoozeReminder sets isSnooze, with reminderDateTime as now plus the snooze
			// length, for example 10:00 plus FIFTEEN_MIN gives 10:15. That value replaces the
			// loaded time, so the lateness check below measures against the snoozed time.
			boolean isSnooze = false;
			if(intent.hasExtra("isSnooze")){
				isSnooze = intent.getBooleanExtra("isSnooze", false);
				if(isSnooze && intent.hasExtra("reminderDateTime")){
					long time = intent.getLongExtra("reminderDateTime", 0);
					reminderTime.setReminderTime(time);
				}
			}
			// The linked record, not the reminder row, decides whether a notification shows; the
			// follow-up scheduling below still runs when it is disabled.
			if(isReminderEnable(reminder)){
				Log.i("TAG", "ALARM, reminderTime = "+reminderTime.getReminderTime());
				if(reminder != null){
					Log.i("TAG", "ALARM, reminderTime = "+reminderTime.getReminderTime());
					Log.i("TAG", "ALARM, currentTimeInMillis = "+System.currentTimeMillis());
					// The notification shows only if the alarm is at most a minute past its
					// time: an alarm delivered a few seconds late still shows, while a past time
					// set again after a reboot does not.
					if(reminderTime.getReminderTime()+ 60*1000 >= System.currentTimeMillis()){
						createNotification(context, reminder, reminderTime);
					}
				}
			}
			
			//if repeat interval is specific days or daily then we have to set alarm for next occurrence 
			if(!isSnooze){
				// Snooze alarms skip this because the follow-up was already scheduled when the
				// original time fired, and a second one would duplicate it.
				setNextInvokingAlarm(context, reminder.getRepeatInterval(), reminderTime, reminder.getEndDate());
			}

		}
	}

	/**
	 * Only DAILY and SPECIFIC_DAYS get a follow-up alarm; every other interval fires once. The
	 * next time counts from this occurrence's scheduled time, not from now. None follows past the
	 * reminder's end date (0: no end).
	 */
	private void setNextInvokingAlarm(Context context, MyAlarmManager.REPEAT_INTERVAL repeatInterval, ReminderTime reminderTime, long endDate) {
		if(repeatInterval == MyAlarmManager.REPEAT_INTERVAL.DAILY || repeatInterval == MyAlarmManager.REPEAT_INTERVAL.SPECIFIC_DAYS){

			ReminderTime nextInvokingReminderTime = new ReminderTime(reminderTime);//copy everything in it
			long alarmTime = 0;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(reminderTime.getReminderTime());
			switch (repeatInterval) {
			case DAILY:
				// Adds exactly 86,400,000 ms, so across a daylight-saving change the wall-clock
				// time moves; for example, 08:00 before a spring-forward night gives 09:00 the
				// next day.
				calendar.add(Calendar.MILLISECOND, 1*24*60*60*1000);
				alarmTime = calendar.getTimeInMillis();
				break;
			case SPECIFIC_DAYS:
				// Moves to the same weekday one week on: 7 × 86,400,000 = 604,800,000 ms, which
				// still fits in an int.
				calendar.add(Calendar.MILLISECOND, 7*24*60*60*1000);
				alarmTime = calendar.getTimeInMillis();
				break;
			// The outer condition keeps these cases from reaching the switch; alarmTime would stay
			// 0 for them.
			case ON_SAME_DAY:
				break;
			case A_DAY_BEFORE:
				break;
			case PICK_A_DATE:
				break;
			default:
				break;
			}

			// Returning here ends the chain for this time; no later occurrence is stored or
			// scheduled.
			if(endDate > 0 && alarmTime > endDate)
				return;
			// A zero id marks the copy as a new entry. setAlarmForReminderByReminderTimeId stores
			// it and takes the returned id. The copy gets its own alarm request id, so a snooze of
			// the time that just fired (which keeps that time's id) does not replace it.
			nextInvokingReminderTime.setReminderTimeId(0);
			nextInvokingReminderTime.setAlarmRequestId(((CoreSystemContext) context.getApplicationContext()).getNextAlarmRequestId());
			nextInvokingReminderTime.setReminderTime(alarmTime);
			MyAlarmManager alarmManager = MyAlarmManager.getMyAlarmManagerInstance(context);
			alarmManager.setAlarmForReminderByReminderTimeId(nextInvokingReminderTime);
		}
	}

	/**
	 * Looks up the source record for the reminder's type by owner id (personId for appointments,
	 * patientId for the others) and dataAccessId, and reads only the first row returned. It
	 * returns true only when that record has both its reminder flag and its display flag set; it
	 * returns false when no row matches or the type is not listed.
	 */
	private boolean isReminderEnable(Reminder reminder){
		boolean isEnable  = false;

		Reminder.REMINDER_TYPE reminderType = reminder.getReminderType();
		long personId = reminder.getPersonId();
		long patientId = reminder.getPatientId();
		long dataAccessId = reminder.getDataAccessId();

		String whereClause = "";
		List<Object> listObj = null;
		switch(reminderType){
		case APPOINTMENT_REMINDER:
			whereClause = " where personId = "+personId+" and appoimentId = "+dataAccessId;
			listObj = new PatientAppointment().getAll(whereClause,false);
			if(listObj!=null && listObj.size()>0){
				PatientAppointment appointment = PatientAppointment.class.cast(listObj.get(0));
				if(appointment.isEnableReminder() && appointment.isCanDisplayReminder()){
					isEnable = true;
				}else{
					isEnable = false;
				}
			}
			break;
		case MEDICATION_REMINDER:
			whereClause = "  where patientId = "+patientId+" and  patientMedicationId = "+dataAccessId;
			listObj = new PatientMedication().getAll(whereClause,false);
			if(listObj!=null && listObj.size()>0){
				PatientMedication medication = PatientMedication.class.cast(listObj.get(0));
				if(medication.isReminderEnabled() && medication.isCanDisplayReminder()){
					isEnable = true;
				}else{
					isEnable = false;
				}
			}
			break;
		case LABTEST_REMINDER:
			whereClause = "  where patientId = "+patientId+" and patientLabtestId = "+dataAccessId;
			listObj = new PatientLabtest().getAll(whereClause,false);
			if(listObj!=null && listObj.size()>0){
				PatientLabtest labtest = PatientLabtest.class.cast(listObj.get(0));
				if(labtest.isEnableReminder() && labtest.isCanDisplayReminder()){
					isEnable = true;
				}
				else{
					isEnable = false;
				}
			}
			break;
		case IMAGING_REMINDER:
			whereClause = "  where patientId = "+patientId+" and  patientRadiologyId= "+dataAccessId;
			listObj = new PatientImaging().getAll(whereClause,false);
			if(listObj!=null && listObj.size()>0){
				PatientImaging imaging = PatientImaging.class.cast(listObj.get(0));
				if(imaging.isEnableReminder() && imaging.isCanDisplayReminder()){
					isEnable = true;
				}else{
					isEnable = false;
				}

			}
			break;
		}
		return isEnable;

	}


	/**
	 * Picks the large icon and text by reminder type, putting the patient name before a
	 * type-specific string; an unlisted type keeps the app icon and empty text. The PendingIntent
	 * request code and the notification id are both the time's alarm request id, so a later alarm
	 * or snooze for the same time replaces the shown notification, while different times stay
	 * separate.
	 */
	public void createNotification(Context context, Reminder reminder, ReminderTime reminderTime){

		int sId = R.drawable.ic_notification_small;
		int lId = R.drawable.app_icon; 
		long when = System.currentTimeMillis();

		String text = "";
		String title = context.getString(R.string.app_name);
		String patientName = reminder.getPatientName();

		Reminder.REMINDER_TYPE reminderType = reminder.getReminderType();
		switch (reminderType) {
		case APPOINTMENT_REMINDER:
			lId = R.drawable.ic_appt_ntfn;
			text = patientName + context.getString(R.string._s_appointment_reminder);
			break;
		case LABTEST_REMINDER:
			lId = R.drawable.ic_lab_ntfn;
			text = patientName + context.getString(R.string._s_labtest_reminder);
			break;
		case MEDICATION_REMINDER:
			lId = R.drawable.ic_med_ntfn;
			text = patientName + context.getString(R.string._s_medication_reminder);
			break;
		case IMAGING_REMINDER:
			lId = R.drawable.ic_lab_ntfn;
			text = patientName + context.getString(R.string._s_radiology_reminder);
			break;
		default:
			break;
		}

		Intent resultIntent = new Intent(context, ReminderAndAlertsActivity.class);
		//pass all the values needed in ReminderAndAlertsActivity
		resultIntent.putExtra("reminderId", reminder.getReminderId());
		resultIntent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());

		// NEW_TASK is needed to start an activity from a receiver. SINGLE_TOP with CLEAR_TOP
		// reuses a running ReminderAndAlertsActivity, and NO_HISTORY with EXCLUDE_FROM_RECENTS
		// keeps it out of the back stack and the recents list.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		PendingIntent resultPendingIntent = null;

		// FLAG_UPDATE_CURRENT writes these extras into any existing PendingIntent with the same
		// request code, so a tap opens the latest reminder ids.
		resultPendingIntent= PendingIntent.getActivity(context, reminderTime.getAlarmRequestId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap largeIconImage = BitmapFactory.decodeResource(context.getResources(),lId);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setContentIntent(resultPendingIntent)
		.setContentTitle(title)
		.setContentText(text)
		.setDefaults(Notification.DEFAULT_ALL)
		.setAutoCancel(true)
		.setLargeIcon(largeIconImage)
		.setSmallIcon(sId)
		.setTicker(text)
		.setWhen(when);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(reminderTime.getAlarmRequestId(), builder.build());
		
	}

	/**
	 * Builds a simpler notification with the reminder's own message as its text. A tap opens
	 * ReminderAndAlertsActivity on a back stack built from its declared parents.
	 */
	private void generateNotification(Context context, Reminder reminder, ReminderTime reminderTime) {
		int icon = R.drawable.app_icon; 
		long when = System.currentTimeMillis();

		String text = reminder.getMessage();

		String title = "Connect Healthy";

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(icon).setContentTitle(title).setContentText(text);

		Intent resultIntent = new Intent(context, ReminderAndAlertsActivity.class);
		//pass all the values needed in ReminderAndAlertsActivity
		resultIntent.putExtra("reminderId", reminder.getReminderId());
		resultIntent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);


		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Adds the activity's parent chain declared in the manifest, so Back from the opened
		// screen goes to its parent rather than leaving the app.
		stackBuilder.addNextIntentWithParentStack(resultIntent);

		// Request code 0 is used on every call, so all these PendingIntents share one slot, and
		// FLAG_UPDATE_CURRENT overwrites its extras with the latest ids.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				0,
				PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);

		mBuilder.setAutoCancel(true);

		mBuilder.setDefaults(Notification.DEFAULT_ALL);

		mBuilder.setWhen(when);

		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.

		mNotificationManager.notify(reminderTime.getAlarmRequestId(), mBuilder.build());

	}




}
