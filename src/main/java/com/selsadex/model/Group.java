/*
 * Holds one group's id, name, sequence number, deletion flag and last timestamp as plain fields
 * with getters and setters, without the table mapping that Groups adds over the same data.
 */
package com.selsadex.model;

public class Group {
	
	private int groupId;
	private String groupName;
	private int groupSequenceNo;
	/**
	 * Kept as an int rather than a boolean, matching Groups.
	 */
	private int isDeleted;
	private String lastTimestamp;

	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public int getIsDeleted() {
		return isDeleted;
	}
	
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public String getLastTimestamp() {
		return lastTimestamp;
	}
	
	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupSequenceNo() {
		return groupSequenceNo;
	}

	public void setGroupSequenceNo(int groupSequenceNo) {
		this.groupSequenceNo = groupSequenceNo;
	}
	
}
