/*
 * Records a test package linked to a patient and an encounter, extending XtrSQLWrapper.
 * getPrimaryKey names patientTestPackageId, and getPojoFields names all eight declared fields. The
 * ids are boxed types, so unlike PatientProblem they start as null, and the setters accept null.
 */
package com.selsadex.model;

public class PatientTestPackage extends XtrSQLWrapper {

	private Long patientId;

	private Long patientTestPackageId;

	private Integer testPackageId;

	private String testPackageName;

	private Integer encounterId;

	private String onDate;

	private String lastTimestamp;

	private boolean isDeleted;

	public PatientTestPackage() {

		super();
	}

	@Override
	public String getPrimaryKey() {

		// Must match the patientTestPackageId field name, which also appears in getPojoFields.
		return "patientTestPackageId";
	}

	@Override
	public String[] getPojoFields() {

		// Each name here matches a declared field, so adding a field means adding its name too.
		String[] pojoProperties = { "patientTestPackageId", "patientId", "testPackageId", "testPackageName", "encounterId", "onDate", "lastTimestamp", "isDeleted" };

		return pojoProperties;
	}

	public Long getPatientId() {
		return patientId;
	}

	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}

	public Long getPatientTestPackageId() {
		return patientTestPackageId;
	}

	public void setPatientTestPackageId(Long patientTestPackageId) {
		this.patientTestPackageId = patientTestPackageId;
	}

	public Integer getTestPackageId() {
		return testPackageId;
	}

	public String getTestPackageName() {

		return testPackageName;
	}

	public void setTestPackageName(String testPackageName) {

		this.testPackageName = testPackageName;
	}

	public void setTestPackageId(Integer testPackageId) {
		this.testPackageId = testPackageId;
	}

	public Integer getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(Integer encounterId) {
		this.encounterId = encounterId;
	}

	public String getOnDate() {
		return onDate;
	}

	public void setOnDate(String onDate) {
		this.onDate = onDate;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	/**
	 * Named getIsDeleted and setIsDeleted, unlike isDeleted and setDeleted in PatientProblem.
	 */
	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
}
