/*
 * Holds one group row and maps it to a table through XtrSQLWrapper, with the same data as Group
 * but snake_case fields whose names appear in getPojoFields.
 */
package com.selsadex.model;

/**
 * Groups POJO it will hold groups related information.
 */
public class Groups extends XtrSQLWrapper {

	/**
	 * Field names are snake_case because getPojoFields lists them by these exact spellings, while
	 * the getters use camel case.
	 */
	private int group_id;
	private String group_name;
	private int group_sequence_no;
	private int is_deleted;
	private String last_timestamp;

	public String getGroupName() {
		return group_name;
	}
	
	public void setGroupName(String groupName) {
		this.group_name = groupName;
	}
	
	public int getIsDeleted() {
		return is_deleted;
	}
	
	public void setIsDeleted(int isDeleted) {
		this.is_deleted = isDeleted;
	}
	
	public String getLastTimestamp() {
		return last_timestamp;
	}
	
	public void setLastTimestamp(String lastTimestamp) {
		this.last_timestamp = lastTimestamp;
	}

	public int getGroupId() {
		return group_id;
	}

	public void setGroupId(int groupId) {
		this.group_id = groupId;
	}

	public int getGroupSequenceNo() {
		return group_sequence_no;
	}

	public void setGroupSequenceNo(int groupSequenceNo) {
		this.group_sequence_no = groupSequenceNo;
	}
	
	@Override
	public String getPrimaryKey() {
		// Names group_id as the key, matching the field of that name.
		return "group_id";
	}

	@Override
	public String[] getPojoFields() {
		String[] pojoProperties ={"group_id","group_name","group_sequence_no",
								"is_deleted","last_timestamp"
								};
		return pojoProperties;
	}
	
}
