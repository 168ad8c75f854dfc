/*
 * Models one imaging record for a patient as an XtrSQLWrapper subclass, naming patientRadiologyId
 * as its primary key and getPojoFields as its property names. PatientImagingList builds these
 * objects from server JSON and copies the stored reminder flags onto them. It also derives status
 * from radiologyStatusId and serialises each record with Gson before writing it back. Several
 * accessors differ from their fields: getDescription reads radiologyName, isEnableReminder reads
 * isReminderEnabled, and getPatientRadiologyStatusId reads radiologyStatusId.
 */
package com.selsadex.model;

public class PatientImaging extends XtrSQLWrapper {
	
	/**
	 * Package-private, unlike the other fields. When a server copy arrives, PatientImagingList
	 * copies this flag and isReminderEnabled from the stored row with the same patientRadiologyId,
	 * so both survive a refresh.
	 */
	boolean canDisplayReminder;
	
	public boolean isFromSharing() {
		return isFromSharing;
	}

	public void setFromSharing(boolean isFromSharing) {
		this.isFromSharing = isFromSharing;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	/**
	 * Read and written through getDescription and setDescription. Search results built in
	 * PatientImagingList keep their description text here.
	 */
	private String radiologyName;
	
	private String recommededBy;
	
	
	/**
	 * The ids are primitives, so an unsaved record reads as 0, which is the value uploadImaging
	 * treats as a new imaging.
	 */
	private long patientId;

	private long patientRadiologyId;
	private long codeId;
	private long codeTypeId;
	private long patientRadiologyReportId;
	private long code;
	private long scoreValue;
	private long radiologyStatusId;
	
	private String lastTimeStamp;
	
	private String comment;
	private String onDate;
	
	private String title;
	
	private boolean isDeleted;
	private boolean isFavorite;
	private boolean isReminderEnabled;
	private boolean isFromSharing;
	private String sharedBy;
	
	private long userId;
	
	/**
	 * Starts as PSCR and is absent from getPojoFields. PatientImagingList.parseResponse and
	 * CoreSystemContext's read-back set it from the status code, and an empty code keeps PSCR.
	 */
	private IMAGING_STATUS status = IMAGING_STATUS.PSCR;
	
	public enum IMAGING_STATUS{
		PSCR,COMPL
	}
	
	
	@Override
	public String getPrimaryKey() {
		return "patientRadiologyId";
	}

	@Override
	public String[] getPojoFields() {

		// Each entry is a field name as declared in this class, including lastTimeStamp with a
		// capital S. status is left out, so it has to be rebuilt from radiologyStatusId.
		String[] pojoProperties = { "patientId", "patientRadiologyId",
				"patientRadiologyReportId", "codeId", "radiologyName",
				"recommededBy", "isDeleted", "onDate", "radiologyStatusId",
				"lastTimeStamp", "isFavorite", "scoreValue", "title",
				"comment", "codeTypeId", "code", "canDisplayReminder",
				"isReminderEnabled", "userId","isFromSharing","sharedBy" };
		return pojoProperties;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public IMAGING_STATUS getStatus() {
		return status;
	}

	public void setStatus(IMAGING_STATUS status) {
		this.status = status;
	}
	
	public Long getUserId() {
		return userId;
	}

	/**
	 * The Long setters unbox into primitive fields, so passing null throws NullPointerException.
	 * The matching getters box the stored value and never return null.
	 */
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getPatientId() {
		return patientId;
	}

	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}
	
	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public Long getCodeId() {
		return codeId;
	}

	public void setCodeId(Long codeId) {
		this.codeId = codeId;
	}
	
	public Long getCode() {
		return code;
	}

	public void setCode(Long code) {
		this.code = code;
	}
	
	public Long getCodeTypeId() {
		return codeTypeId;
	}

	public void setCodeTypeId(Long codeTypeId) {
		this.codeTypeId = codeTypeId;
	}
	
	public String getDescription() {
		return radiologyName;
	}

	public void setDescription(String description) {
		this.radiologyName = description;
	}

	public String getRecommededBy() {
		return recommededBy;
	}

	public void setRecommededBy(String description) {
		this.recommededBy = description;
	}

	public Long getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(Long scoreValue) {
		this.scoreValue = scoreValue;
	}
	
	public Boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(Boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	
	public String getLastTimestamp() {
		return lastTimeStamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimeStamp = lastTimestamp;
	}
	
	/**
	 * PatientImagingList parses this text with the pattern dd MMM, yyyy hh:mm:ss a when it files
	 * the record under a date.
	 */
	public String getonDate() {
		return onDate;
	}

	public void setonDate(String onDate) {
		this.onDate = onDate;
	}

	public Long getPatientRadiologyId() {
		return patientRadiologyId;
	}

	public void setPatientRadiologyId(Long patientRadiologyId) {
		this.patientRadiologyId = patientRadiologyId;
	}

	public Long getPatientRadiologyReportId() {
		return patientRadiologyReportId;
	}

	public void setPatientRadiologyReportId(Long patientRadiologyReportId) {
		this.patientRadiologyReportId = patientRadiologyReportId;
	}

	public boolean isEnableReminder() {
		return isReminderEnabled;
	}

	public void setEnableReminder(boolean enableReminder) {
		this.isReminderEnabled = enableReminder;
	}

	/**
	 * radiologyStatusId is an id, not a code. PatientImagingList maps it to PSCR or COMPL through
	 * a database lookup, and does the reverse for new uploads.
	 */
	public Long getPatientRadiologyStatusId() {
		return radiologyStatusId;
	}

	public void setPatientRadiologyStatusId(Long patientRadiologyStatusId) {
		this.radiologyStatusId = patientRadiologyStatusId;
	}

	public boolean isCanDisplayReminder() {
		return canDisplayReminder;
	}

	public void setCanDisplayReminder(boolean canDisplayReminder) {
		this.canDisplayReminder = canDisplayReminder;
	}
	
}
