/*
 * Holds one vital-sign reading for a patient and describes it to the XtrSQLWrapper base through
 * getPojoFields and getPrimaryKey. isCheckedForSharing and vitalType have accessors but are left
 * out of the field list given to the wrapper.
 */
package com.selsadex.model;

public class PatientVital extends XtrSQLWrapper {
	private long patientId;
	private long patientVitalId;
	private String comment;
	private int vitalId;
	private int groupId;
	private String vitalCode;
	private String updatedDate;
	private float vitalValue;
	private boolean isAbnormal;
	private boolean isDeleted;
	private String lastTimestamp;
	private boolean isCheckedForSharing;
	private String vitalType;
	
	
	/**
	 * Returns field names as plain strings, so renaming a field requires changing the matching
	 * string here.
	 */
	@Override
	public String[] getPojoFields() {
		String[] pojoProperties = {
				"patientId",
				"patientVitalId",
				"comment", 
				"vitalId", 
				"groupId", 
				"vitalCode",  
				"updatedDate",
				"vitalValue",
				"isAbnormal", 
				"isDeleted",
				"lastTimestamp"};
		return pojoProperties;

	}
	/**
	 * patientVitalId is the key that the wrapper is given for identifying a row.
	 */
	@Override
	public String getPrimaryKey() {
		
		return "patientVitalId";
	}
	
	public long getPatientVitalId() {
		return patientVitalId;
	}
	public void setPatientVitalId(long patientVitalId) {
		this.patientVitalId = patientVitalId;
	}
	
	
	public int getVitalId() {
		return vitalId;
	}
	public void setVitalId(int vitalId) {
		this.vitalId = vitalId;
	}
	public String getVitalCode() {
		return vitalCode;
	}
	public void setVitalCode(String vitalCode) {
		this.vitalCode = vitalCode;
	}
	/**
	 * The primitive float is boxed on return, so this getter never returns null.
	 */
	public Float getVitalValue() {
		return vitalValue;
	}
	/**
	 * The argument is unboxed into a primitive float, so passing null throws NullPointerException.
	 */
	public void setVitalValue(Float vitalValue) {
		this.vitalValue = vitalValue;
	}
	public String getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	public boolean isAbnormal() {
		return isAbnormal;
	}
	public void setAbnormal(boolean isAbnormal) {
		this.isAbnormal = isAbnormal;
	}
	public String getLastTimestamp() {
		return lastTimestamp;
	}
	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}
	public long getPatientId() {
		return patientId;
	}
	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public boolean isCheckedForSharing() {
		return isCheckedForSharing;
	}

	public void setCheckedForSharing(boolean isCheckedForSharing) {
		this.isCheckedForSharing = isCheckedForSharing;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getVitalType() {
		return vitalType;
	}
	public void setVitalType(String vitalType) {
		this.vitalType = vitalType;
	}

}
