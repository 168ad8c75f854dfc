package com.selsadex.controller.reminders;

import java.util.ArrayList;
import java.util.Calendar;

import com.selsadex.controller.reminders.MyAlarmManager.REPEAT_INTERVAL;

/**
 * Plain data holder for one reminder. Setters do no validation, so any field may still be null,
 * zero or default when read.
 */
public class Reminder {
	
	private long reminderId;
	private long personId;
	private long dataAccessId;
	private REMINDER_TYPE reminderType;
	private ArrayList<ReminderTime> reminderTimeList;
	
	private REPEAT_INTERVAL repeatInterval;
	private long patientId;
	private String patientName;
	private String message;
	private long startDate;
	private long endDate;
	private boolean isSnooze;
	private boolean isDeleted;
	private Calendar selectedTime;
	private boolean isSecondaryReminder;
	private String secondReminderOption;
	
	
	public enum REMINDER_TYPE{
		MEDICATION_REMINDER, 
		LABTEST_REMINDER,
		APPOINTMENT_REMINDER,
		IMAGING_REMINDER;
	}
	
	
	/**
	 * @return the patientName
	 */
	public String getPatientName() {
		return patientName;
	}
	/**
	 * @param patientName the patientName to set
	 */
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	/**
	 * @return the reminderId
	 */
	public long getReminderId() {
		return reminderId;
	}
	/**
	 * @param reminderId the reminderId to set
	 */
	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
	}
	/**
	 * @return the personId
	 */
	public long getPersonId() {
		return personId;
	}
	/**
	 * @param personId the personId to set
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}
	/**
	 * @return the dataAccessId
	 */
	public long getDataAccessId() {
		return dataAccessId;
	}
	/**
	 * @param dataAccessId the dataAccessId to set
	 */
	public void setDataAccessId(long dataAccessId) {
		this.dataAccessId = dataAccessId;
	}
	/**
	 * @return the reminderType
	 */
	public REMINDER_TYPE getReminderType() {
		return reminderType;
	}
	/**
	 * @param reminderType the reminderType to set
	 */
	public void setReminderType(REMINDER_TYPE reminderType) {
		this.reminderType = reminderType;
	}
	/**
	 * @return the reminderTime
	 */
	public ArrayList<ReminderTime> getReminderTime() {
		// Returns the stored list itself, not a copy, so a caller's changes to it change this
		// reminder. May be null if never set.
		return reminderTimeList;
	}
	/**
	 * @param reminderTime the reminderTime to set
	 */
	public void setReminderTime(ArrayList<ReminderTime> reminderTime) {
		// Keeps the caller's list by reference; null is accepted and makes getReminderTimeById
		// return null.
		this.reminderTimeList = reminderTime;
	}
	/**
	 * @return the repeatInterval
	 */
	public REPEAT_INTERVAL getRepeatInterval() {
		return repeatInterval;
	}
	/**
	 * @param repeatInterval the repeatInterval to set
	 */
	public void setRepeatInterval(REPEAT_INTERVAL repeatInterval) {
		this.repeatInterval = repeatInterval;
	}
	/**
	 * @return the patientId
	 */
	public long getPatientId() {
		return patientId;
	}
	/**
	 * @param patientId the patientId to set
	 */
	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @return the startDate
	 */
	public long getStartDate() {
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	/**
	 * @return the endDate
	 */
	public long getEndDate() {
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
	/**
	 * @return the isSnooze
	 */
	public boolean isSnooze() {
		return isSnooze;
	}
	/**
	 * @param isSnooze the isSnooze to set
	 */
	public void setSnooze(boolean isSnooze) {
		this.isSnooze = isSnooze;
	}
	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted() {
		return isDeleted;
	}
	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public Calendar getSelectedTime() {
		return selectedTime;
	}
	public void setSelectedTime(Calendar selectedTime) {
		this.selectedTime = selectedTime;
	}

	public boolean isSecondaryReminder() {
		return isSecondaryReminder;
	}
	public void setSecondaryReminder(boolean isSecondaryReminder) {
		this.isSecondaryReminder = isSecondaryReminder;
	}

	public String getSecondReminderOption() {
		return secondReminderOption;
	}

	public void setSecondReminderOption(String secondReminderOption) {
		this.secondReminderOption = secondReminderOption;
	}
	
	/**
	 * Linear search over the time list by id. Returns null when the list is null, when nothing
	 * matches, or when the list is empty.
	 */
	public ReminderTime getReminderTimeById(long reminderTimeId){
		ReminderTime reminderTime = null;
		if(reminderTimeList!=null){
			for(int i=0;i<reminderTimeList.size();i++){
				reminderTime = reminderTimeList.get(i);
				
				// Null entries in the list are skipped rather than dereferenced. With duplicate
				// ids, the first match in list order is returned.
				if( reminderTime!=null && reminderTime.getReminderTimeId() == reminderTimeId){
					return reminderTime;
				}
			}
		
		}
		// no entry with the given id
		return null;
		
	}
	

}
