/*
 * Maps rows of the ReminderSettings table onto objects with four string columns, and loads the
 * whole table into a map from time slot to row. getPrimaryKey and getPojoFields give the
 * XtrSQLWrapper base class its key column and property names, and each name in that array equals
 * one of the four private field names.
 */
package com.selsadex.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReminderSettings extends XtrSQLWrapper {
	public String getPrimaryKey() {
		return "timeSlot";
	}
	
	public String[] getPojoFields() {
	    String pojoProperties[]={"timeSlot", "emptyStomach", "beforeMeal", "afterMeal"};
	    return pojoProperties;
	 }
	
	private String timeSlot;
	private String emptyStomach;
	private String beforeMeal;
	private String afterMeal;
	
	/**
	 * @return the timeSlot
	 */
	public String getTimeSlot() {
		return timeSlot;
	}
	/**
	 * @param timeSlot the timeSlot to set
	 */
	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}
	/**
	 * @return the emptyStomach
	 */
	public String getEmptyStomach() {
		return emptyStomach;
	}
	/**
	 * @param emptyStomach the emptyStomach to set
	 */
	public void setEmptyStomach(String emptyStomach) {
		this.emptyStomach = emptyStomach;
	}
	/**
	 * @return the beforeMeal
	 */
	public String getBeforeMeal() {
		return beforeMeal;
	}
	/**
	 * @param beforeMeal the beforeMeal to set
	 */
	public void setBeforeMeal(String beforeMeal) {
		this.beforeMeal = beforeMeal;
	}
	/**
	 * @return the afterMeal
	 */
	public String getAfterMeal() {
		return afterMeal;
	}
	/**
	 * @param afterMeal the afterMeal to set
	 */
	public void setAfterMeal(String afterMeal) {
		this.afterMeal = afterMeal;
	}
	
	/**
	 * Ignores this instance's fields: a fresh ReminderSettings runs the query, and each returned
	 * row is put under its own timeSlot. If two rows share a slot, the later one replaces the
	 * earlier, so the map can hold fewer entries than there are rows. An empty row list gives an
	 * empty map, not null.
	 */
	public HashMap<String, ReminderSettings> getReminderSettingList(){
		
		
		HashMap<String, ReminderSettings> anotherpatientReminderList = null;
		anotherpatientReminderList = new HashMap<String, ReminderSettings>();
		ReminderSettings reminderO= new ReminderSettings();
		String query = "select * from ReminderSettings";
	     
	    List<Object> reminderObj = reminderO.getAll(query,true);
				    
	    Iterator<Object> iterator = reminderObj.iterator();
	    while(iterator.hasNext()){
	    	// Each element must be a ReminderSettings; any other type throws ClassCastException
	    	// here.
	    	reminderO = ReminderSettings.class.cast(iterator.next());
	    	anotherpatientReminderList.put(reminderO.getTimeSlot(), reminderO);
        }
	    return anotherpatientReminderList;
	}
	
	/**
	 * The map above is keyed by the stored timeSlot strings, not by these four constants.
	 */
	public enum REMINDER_SETTING_SLOT{
		MORNING, AFTERNOON, EVENING, NIGHT;
	}
	
}
