/*
 * Models one immunization entry for a patient as an XtrSQLWrapper subclass keyed by
 * patientImmunizationId. getPojoFields names all twelve declared fields. The dates are plain
 * strings, so no format is checked or converted here.
 */
package com.selsadex.model;

public class PatientImmunization extends XtrSQLWrapper {

	private long patientId;
	
	private long patientImmunizationId;

	private String immunizationName;
	
	private String dosage;
	
	private String dueDate;
	
	private String administeredDate;
	
	private String administeredBy;
	
	private String sharedBy;
	
	private String notes;
	
	private String lastTimestamp;
	
	private boolean isDeleted;
	
	private boolean isFromSharing;
	

	@Override
	public String getPrimaryKey() {
		return "patientImmunizationId";
	}

	@Override
	public String[] getPojoFields() {

		String[] pojoProperties = { "patientId", "patientImmunizationId",
				"immunizationName", "dosage", "dueDate", "administeredDate",
				"administeredBy","sharedBy", "notes", "lastTimestamp", "isDeleted",
				"isFromSharing" };
		return pojoProperties;
	}

	
	public long getPatientId() {
		return patientId;
	}

	/**
	 * Takes a primitive long, so there is no null case, unlike PatientImaging's setPatientId.
	 */
	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getPatientImmunizationId() {
		return patientImmunizationId;
	}

	public void setPatientImmunizationId(long patientImmunizationId) {
		this.patientImmunizationId = patientImmunizationId;
	}

	public String getImmunizationName() {
		return immunizationName;
	}

	public void setImmunizationName(String immunizationName) {
		this.immunizationName = immunizationName;
	}
	
	

	public String getDosage() {
		return dosage;
	}

	public void setDosage(String dosage) {
		this.dosage = dosage;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getAdministeredDate() {
		return administeredDate;
	}

	public void setAdministeredDate(String administeredDate) {
		this.administeredDate = administeredDate;
	}

	public String getAdministeredBy() {
		return administeredBy;
	}

	public void setAdministeredBy(String administeredBy) {
		this.administeredBy = administeredBy;
	}
	
	

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
		
	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	/**
	 * The boolean accessors are named isDeleted/setDeleted and isFromSharing/setFromSharing, not
	 * the getIsDeleted style of PatientImaging, so code written against one class does not carry
	 * over to the other.
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	

	public boolean isFromSharing() {
		return isFromSharing;
	}

	public void setFromSharing(boolean isFromSharing) {
		this.isFromSharing = isFromSharing;
	}
	
}
