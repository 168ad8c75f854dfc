/*
 * Holds one patient diagnosis as a subclass of XtrSQLWrapper: getPrimaryKey names
 * patientDiagnosisId, and getPojoFields names thirteen properties for the base class to work with.
 * Numeric ids are stored as primitives but exposed as Long and Integer, so getters box and setters
 * unbox. status and isCheckedForSharing are left out of that list; PatientProblemList fills status
 * from statusId through its database handler.
 */
package com.selsadex.model;

public class PatientProblem extends XtrSQLWrapper {

	private String TAG;
	private long patientId;
	private long patientDiagnosisId;
	private long codeId;
	private String diagnosedOn;
	private String description;
	private int statusId;
	/**
	 * Display text for statusId, looked up by PatientProblemList; it is not among the names
	 * returned by getPojoFields.
	 */
	private String status;
	private boolean isReportedByPatient;
	private String lastTimestamp;
	private boolean isFavorite;
	private String shortName;
	/**
	 * Kept only in memory, since it is absent from getPojoFields.
	 */
	private boolean isCheckedForSharing;
	private boolean isDeleted;
    private String sharedBy;
    private boolean isFromSharing;

	@Override
	public String getPrimaryKey() {

		// Returned as a property name, so it must match a field name declared above and listed in
		// getPojoFields.
		return "patientDiagnosisId";
	}

	@Override
	public String[] getPojoFields() {

		// TAG, status and isCheckedForSharing are the declared fields missing from this list.
		String[] pojoProperties = { "patientId", "patientDiagnosisId", "diagnosedOn", "statusId", "codeId", "description", "shortName", "isFavorite", "isReportedByPatient", "isDeleted", "lastTimestamp", "sharedBy", "isFromSharing" };
		return pojoProperties;
	}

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

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean isReportedByPatient() {
		return isReportedByPatient;
	}

	public void setReportedByPatient(boolean isReportedByPatient) {
		this.isReportedByPatient = isReportedByPatient;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isCheckedForSharing() {
		return isCheckedForSharing;
	}

	public void setCheckedForSharing(boolean isCheckedForSharing) {
		this.isCheckedForSharing = isCheckedForSharing;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public PatientProblem() {
		super();
	}

	public String getDiagnosedOn() {
		return diagnosedOn;
	}

	public void setDiagnosedOn(String diagnosedOn) {
		this.diagnosedOn = diagnosedOn;
	}

	/**
	 * Boxing the primitive means this never returns null; an id that was never set reads as 0.
	 */
	public Long getPatientId() {
		return patientId;
	}

	/**
	 * The argument is unboxed into a primitive field, so passing null throws NullPointerException;
	 * the same holds for the other Long and Integer setters.
	 */
	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}

	public Long getPatientDiagnosisId() {
		return patientDiagnosisId;
	}

	public void setPatientDiagnosisId(Long patientDiagnosisId) {
		this.patientDiagnosisId = patientDiagnosisId;
	}

	public Long getCodeId() {
		return codeId;
	}

	public void setCodeId(Long codeId) {
		this.codeId = codeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getStatusId() {
		return statusId;
	}

	public void setStatusId(Integer statusId) {
		this.statusId = statusId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
