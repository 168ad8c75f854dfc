/*
 * Describes one patient encounter with its doctor, account, specialization and sharing details,
 * plus a list of attachment documents, as a row type for the inherited XtrSQLWrapper storage.
 * getPrimaryKey names encounterId as the key, and getPojoFields returns thirteen of the declared
 * field names. The rest are plain accessor pairs, except that the doctor name is kept in the field
 * called name.
 */
package com.selsadex.model;

import java.util.ArrayList;

public class PatientVisitHistory extends XtrSQLWrapper {

	private int id;
	private String accountName;
	private long encounterId;
	private long patientId;
	private long doctorId;
	/**
	 * Holds the doctor's name: getDoctorName and setDoctorName read and write this field, and
	 * getPojoFields lists it under "name".
	 */
	private String name;
	private long personId;
	private long accountId;
	private long specializationId;
	private String specialization;
	private int encounterTypeId;
	private String chiefComplaint;
	/**
	 * Not in the getPojoFields list, unlike chiefComplaint.
	 */
	private String dignosis;
	private boolean isDeleted;
	private String lastTimeStamp;
	private boolean isFromSharing;
	private String sharedBy;
	private String onDate;

	/**
	 * Starts as an empty list rather than null, so documents can be added at once; the getter
	 * returns the list itself, so changes through it alter this object, and the setter replaces
	 * the reference. Not in the getPojoFields list.
	 */
	private ArrayList<ObjectAttachment> patientVisitHistoryDocs = new ArrayList<>();

	/**
	 * Leaves every field at its Java default, such as 0, false or null, apart from the document
	 * list.
	 */
	public PatientVisitHistory() {
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public boolean isFromSharing() {
		return isFromSharing;
	}

	public void setFromSharing(boolean isFromSharing) {
		this.isFromSharing = isFromSharing;
	}

	public ArrayList<ObjectAttachment> getPatientVisitHistoryDocs() {
		return patientVisitHistoryDocs;
	}

	public void setPatientVisitHistoryDocs(ArrayList<ObjectAttachment> patientVisitHistoryDocs) {
		this.patientVisitHistoryDocs = patientVisitHistoryDocs;
	}

	public String getLastTimeStamp() {
		return lastTimeStamp;
	}

	public void setLastTimeStamp(String lastTimeStamp) {
		this.lastTimeStamp = lastTimeStamp;
	}

	/**
	 * Paired with setDeleted below; getPojoFields refers to this value as isDeleted.
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	public String getOnDate() {
		return onDate;
	}

	public void setOnDate(String onDate) {
		this.onDate = onDate;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getSpecialization() {
		return specialization;
	}

	public void setSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public String getChiefComplaint() {
		return chiefComplaint;
	}

	public void setChiefComplaint(String chiefComplaint) {
		this.chiefComplaint = chiefComplaint;
	}

	public long getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(long encounterId) {
		this.encounterId = encounterId;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getSpecializationId() {
		return specializationId;
	}

	public void setSpecializationId(long specializationId) {
		this.specializationId = specializationId;
	}

	public int getEncounterTypeId() {
		return encounterTypeId;
	}

	public void setEncounterTypeId(int encounterTypeId) {
		this.encounterTypeId = encounterTypeId;
	}

	public String getDoctorName() {
		return name;
	}

	public void setDoctorName(String doctorName) {
		this.name = doctorName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDignosis() {
		return dignosis;
	}

	public void setDignosis(String dignosys) {
		this.dignosis = dignosys;
	}

	@Override
	public String[] getPojoFields() {
		// Thirteen names are returned; id, doctorId, accountId, specializationId and dignosis are
		// declared fields but absent here, and the doctor name appears under its field name
		// "name". A new array is built on every call.
		String[] pojoProperties = {
				"encounterId",
				"encounterTypeId",
				"accountName",
				"name",
				"chiefComplaint",
				"specialization",
				"personId",
				"patientId",
				"isDeleted",
				"lastTimeStamp",
				"onDate",
				"isFromSharing",
				"sharedBy"
		};
		return pojoProperties;
	}

	@Override
	public String getPrimaryKey() {
		// encounterId, not id, is returned as the key name.
		return "encounterId";
	}
}
