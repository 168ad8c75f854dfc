/*
 * Holds one scheduled firing of a reminder: its own id, the owning reminder's id, the time in
 * epoch milliseconds that the activity reads through Calendar.setTimeInMillis, and the alarm
 * request id.
 */
package com.selsadex.controller.reminders;

public class ReminderTime {
	private long reminderTimeId,reminderId, reminderTime;
	private int alarmRequestId;
	
	public ReminderTime() {
		
	}
	
	/**
	 * Copies all four fields, so the copy is independent but is not equal to the original under
	 * the default equals.
	 */
	public ReminderTime(ReminderTime oldReminderTime){
		this.reminderTimeId = oldReminderTime.reminderTimeId;
		this.reminderId = oldReminderTime.reminderId;
		this.reminderTime = oldReminderTime.reminderTime;
		this.alarmRequestId = oldReminderTime.alarmRequestId;
	}

	public long getReminderTimeId() {
		return reminderTimeId;
	}

	public void setReminderTimeId(long reminderTimeId) {
		this.reminderTimeId = reminderTimeId;
	}

	public long getReminderId() {
		return reminderId;
	}

	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
	}

	public long getReminderTime() {
		return reminderTime;
	}

	public void setReminderTime(long reminderTime) {
		this.reminderTime = reminderTime;
	}

	public int getAlarmRequestId() {
		return alarmRequestId;
	}

	public void setAlarmRequestId(int alarmRequestId) {
		this.alarmRequestId = alarmRequestId;
	}

}
