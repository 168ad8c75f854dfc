/*
 * Describes one to-do task row for the XtrSQLWrapper base, naming taskId as its key and listing
 * the ten column names it maps; the fields are public, and most of them also have a getter and
 * setter.
 */
package com.selsadex.model;

public class PendingTask extends XtrSQLWrapper{

	public int assignedTo;
	public String dueDate;
	public int userId;
	public int taskId;
	public String date;
	public String assignedToLname;
	public String taskDesc, assignedToFname, taskName, isCompleted;
	
	/**
	 * taskId is named as the key column and is also first in getPojoFields.
	 */
	@Override
	public String getPrimaryKey() {
		return "taskId";
	}

	@Override
	public String[] getPojoFields() {
		// Each name matches its field exactly, including assignedTo and userId, which have no
		// accessors here.
		String fileld[] = {
				"taskId",
				"userId",
				"assignedTo",
				"taskName",
				"dueDate",
				"isCompleted",
				"date",
				"assignedToFname",
				"assignedToLname",
				"taskDesc"
				};
		return fileld;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getAssignedToLname() {
		return assignedToLname;
	}

	public void setAssignedToLname(String assignedToLname) {
		this.assignedToLname = assignedToLname;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public String getAssignedToFname() {
		return assignedToFname;
	}

	public void setAssignedToFname(String assignedToFname) {
		this.assignedToFname = assignedToFname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(String isCompleted) {
		this.isCompleted = isCompleted;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

}
