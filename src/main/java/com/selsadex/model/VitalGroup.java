/*
 * Maps rows that link a vital to a group, with a picker, a sequence number, a deletion flag and a
 * timestamp, keyed by vital_group_id. The names in getPojoFields are the private field names,
 * which mix snake_case and camelCase, while every accessor uses camelCase.
 */
package com.selsadex.model;

public class VitalGroup extends XtrSQLWrapper{
	
	@Override
	public String[] getPojoFields() {
		 String pojoProperties[]={"vital_group_id", "vital_id", "group_id", "picker",
				 "sequence_no", "isDeleted", "lastTimestamp"
				};
				    return pojoProperties;
	}

	/**
	 * vital_group_id, picker and sequence_no are longs, while vital_id and group_id are ints.
	 */
	private long vital_group_id;
	private int  vital_id;
	private int group_id;
	private long picker;
	private long sequence_no;
	private int isDeleted;
	private String lastTimestamp;
	
	public long getVitalGroupId() {
		return vital_group_id;
	}
	public void setVitalGroupId(long vitalGroupId) {
		this.vital_group_id = vitalGroupId;
	}
	public int getVitalId() {
		return vital_id;
	}
	public void setVitalId(int vitalId) {
		this.vital_id = vitalId;
	}
	public int getGroupId() {
		return group_id;
	}
	public void setGroupId(int groupId) {
		this.group_id = groupId;
	}
	public long getPicker() {
		return picker;
	}
	public void setPicker(long picker) {
		this.picker = picker;
	}
	public long getSequenceNo() {
		return sequence_no;
	}
	public void setSequenceNo(long sequenceNo) {
		this.sequence_no = sequenceNo;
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
	@Override
	public String getPrimaryKey() {
		return "vital_group_id";
	}
	
}
