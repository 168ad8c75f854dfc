/*
 * Holds one lab result's ids, type, names, dates and flags for other code to read and write; it
 * has no behavior beyond its accessors.
 */
package com.selsadex.model;

public class PatientLabResult {
    /**
     * Boxed Long values start null, so callers must check them before unboxing to long.
     */
    private Long labId,
    patientId,
    parentId,
    userId,
    accountId;

    /**
     * Dates and timestamps are kept as strings in whatever format the setter is given.
     */
    private String labResultType, creationDate, labTestName, lastTimestamp, labTestTitle;
    /**
     * Boxed flags are null until set; assigning getIsDeleted or getIsPrivate to a boolean while
     * unset throws NullPointerException.
     */
    private Boolean isDeleted, isPrivate;

	public Long getLabId() {
		return labId;
	}
	public void setLabId(Long labId) {
		this.labId = labId;
	}
	public Long getParentId() {
		return parentId;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public Long getAccountId() {
		return accountId;
	}
	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}
	public Long getPatientId() {
		return patientId;
	}
	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}
	public String getLabTestName() {
		return labTestName;
	}
	public void setLabTestName(String labTestName) {
		this.labTestName = labTestName;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getLabResultType() {
		return labResultType;
	}
	public void setLabResultType(String labResultType) {
		this.labResultType = labResultType;
	}
	public Boolean getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public Boolean getIsPrivate() {
		return isPrivate;
	}
	public void setIsPrivate(Boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	public String getLastTimestamp() {
		return lastTimestamp;
	}
	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public String getLabTestTitle() {
		return labTestTitle;
	}

	public void setLabTestTitle(String labTestTitle) {
		this.labTestTitle = labTestTitle;
	}
}
