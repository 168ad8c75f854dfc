/*
 * Model for one patient document on top of XtrSQLWrapper. The two overrides tell the wrapper that
 * fileId is the key and which properties make up a row, and the getters and setters carry the
 * values. Ids are longs and dates stay strings, stored as given.
 */
package com.selsadex.model;

/**
 * Row model for one patient document, keyed by fileId. getPojoFields names the columns the wrapper
 * handles; fileData and checkedForSharing are kept in memory only.
 */
public class PatientDocument extends XtrSQLWrapper {

	private long patientId;
	private long fileId;
	private long parentId;
	private String fileName;
	private String fileTitle;
	private String fileType;
	private String comment;
	private String creationDate;
	private boolean isDeleted;
	private String lastTimeStamp;
	private boolean isFromSharing;
	private String sharedBy;

	private byte[] fileData;
	private boolean checkedForSharing;

	@Override
	public String getPrimaryKey() {
		return "fileId";
	}

	@Override
	public String[] getPojoFields() {
		// Each name matches a field declared above, in declaration order. Renaming a field without
		// changing its entry here would leave the two out of step.
		String[] pojoProperties = { "patientId", "fileId", "parentId",
				"fileName", "fileTitle", "fileType", "comment", "creationDate",
				"isDeleted", "lastTimeStamp", "isFromSharing", "sharedBy" };
		return pojoProperties;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * isDeleted is a primitive, so the boxed getter never returns null. Passing null to
	 * setIsDeleted throws NullPointerException on unboxing.
	 */
	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * isFromSharing and sharedBy have getters but no setters in this class, and patientId has only
	 * a setter.
	 */
	public boolean isFromSharing() {
		return isFromSharing;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	public boolean isCheckedForSharing() {
		return checkedForSharing;
	}

	public void setCheckedForSharing(boolean checkedForSharing) {
		this.checkedForSharing = checkedForSharing;
	}
}
