/*
 * Maps working-hour rows for a user at a location on a weekday, each with from and to times, and
 * builds the schedule query for one user at one location. getScheduleList assembles the SQL from
 * literals quoted by toSqlLiteral and collects the returned rows into a list. All fields are
 * strings and public, and they also have accessors.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserLocationWorkingHours extends XtrSQLWrapper {

	@Override
	public String[] getPojoFields() {
		 String pojoProperties[]={"user_location_working_hours_id", "user_id", "location_id", "weekday", 
				 "from_time", "to_time", "last_timestamp", "is_deleted"
				};
				    return pojoProperties;
	}
	@Override
	public String getPrimaryKey() {
		return "user_location_working_hours_id";
	}

	public String user_location_working_hours_id;
	public String user_id;
	public String location_id;
	public String weekday;
	public String from_time;
	public String to_time;
	public String last_timestamp;
	public String is_deleted;
	
	public String getUser_location_working_hours_id() {
		return user_location_working_hours_id;
	}
	public void setUser_location_working_hours_id(
			String user_location_working_hours_id) {
		this.user_location_working_hours_id = user_location_working_hours_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getLocation_id() {
		return location_id;
	}
	public void setLocation_id(String location_id) {
		this.location_id = location_id;
	}
	public String getWeekday() {
		return weekday;
	}
	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}
	public String getFrom_time() {
		return from_time;
	}
	public void setFrom_time(String from_time) {
		this.from_time = from_time;
	}
	public String getTo_time() {
		return to_time;
	}
	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}
	public String getLast_timestamp() {
		return last_timestamp;
	}
	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}
	public String getIs_deleted() {
		return is_deleted;
	}
	public void setIs_deleted(String is_deleted) {
		this.is_deleted = is_deleted;
	}
	
	public ArrayList<UserLocationWorkingHours> getScheduleList(String doctorUserId, String locationId, String weekdayId, boolean withSelect){
		
		ArrayList<UserLocationWorkingHours> slotsList = new ArrayList<UserLocationWorkingHours>();
		
		// Only four columns are selected, and distinct applies to the four together.
		String queryForSchedule = "select distinct user_location_working_hours_id, weekday, from_time, to_time from UserLocationWorkingHours";
		// For example, ids "7" and "3" with weekday "2" give " where user_id = '7' and location_id
		// = '3' and weekday = '2' and is_deleted = 0 order by weekday asc". A null user or
		// location id produces "= NULL", which in SQL matches no row.
		String whereClause = " where user_id = " + toSqlLiteral(doctorUserId) + " and location_id = " + toSqlLiteral(locationId);
		// A null weekday drops this filter, so rows for every weekday at that user and location
		// are returned.
		if(weekdayId != null)
			whereClause += " and weekday = " + toSqlLiteral(weekdayId);
		whereClause += " and is_deleted = 0";
		String orderBy = " order by weekday asc";
		
		queryForSchedule += whereClause+orderBy;
		
		// withSelect is passed to getAll unchanged, together with a query that already begins with
		// select.
		List<Object> objList = new UserLocationWorkingHours().getAll(queryForSchedule,withSelect);
		Iterator<Object> iterator = objList.iterator();
		UserLocationWorkingHours labResultObj = null;
		while(iterator.hasNext()){
			labResultObj = UserLocationWorkingHours.class.cast(iterator.next());
			slotsList.add(labResultObj);
		}

		return slotsList;
	}

	/**
	 * Wraps a value in single quotes and doubles each quote inside it, so a'b becomes 'a''b'. Null
	 * becomes the unquoted keyword NULL.
	 */
	private static String toSqlLiteral(String value) {
		if (value == null)
			return "NULL";
		return "'" + value.replace("'", "''") + "'";
	}
}
