/*
 * Describes one doctor on a patient's care team for the generic SQL layer in XtrSQLWrapper.
 * getPrimaryKey and getPojoFields tell that layer the key field and the property names it handles.
 * getDoctorListForQuery runs a query through the inherited getAll and narrows the untyped results
 * to CareTeam objects.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CareTeam extends XtrSQLWrapper {

	/**
	 * Starts as an empty string so the first name is not null until a setter passes null.
	 */
	private String fname = "";
	/**
	 * Starts as an empty string, like fname.
	 */
	private String lname = "";
	private String doctorSpecialization;
	private long doctorId;
	private long doctorSpecializationId;
	private long userId;
	private String lastTimestamp;
	/**
	 * Image bytes are held only in memory here, as the name profile_image is not listed in
	 * getPojoFields.
	 */
	private byte[] profile_image;
	private String email;
	private String cellPhone;
	private long doctor_user_id;
	private long personId;
	
	/**
	 * Identifiers are stored as primitive longs but exchanged as Long, so each getter boxes the
	 * value and each setter unboxes it; passing null to any Long setter throws a
	 * NullPointerException.
	 */
	public Long getPersonId() {
		return personId;
	}

	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	/** The unique identifier of the record */
	private long personCareTeamId;
	/** The person identifier of the doctor */
	private long doctorPersonId;
	/** This flag indicates if the current record has a picture */
	private boolean hasPhoto;
	/** This flag indicates whether the current doctor is from Selsadex */
	private boolean isFromSelsadex;
	/** This flag indicates whether the record is deleted */
	private boolean isDeleted;

	@Override
	public String getPrimaryKey() {
		// Must match one of the names in getPojoFields, where personCareTeamId comes first.
		return "personCareTeamId";
	}

	@Override
	public String[] getPojoFields() {
		// Only the names listed here reach the SQL layer; email, cellPhone and profile_image are
		// left out.
		String[] pojoProperties = { "personCareTeamId", "hasPhoto",
				"group_id", "fname", "lname", "doctorId",
				"doctorSpecializationId", "doctorPersonId", "isFromSelsadex",
				"doctor_user_id", "userId", "doctorSpecialization",
				"isDeleted", "lastTimestamp","personId"};

		return pojoProperties;
	}

	/**
	 * Backed by the doctor_user_id field, whose name matches the entry in getPojoFields.
	 */
	public Long getDoctorUserId() {
		return this.doctor_user_id;
	}

	public void setDoctorUserId(Long doctorUserId) {
		this.doctor_user_id = doctorUserId;
	}

	public boolean isDeleted() {
		return this.isDeleted;
	}

	public boolean isFromSelsadex() {
		return this.isFromSelsadex;
	}

	public Long getDoctorPersonId() {
		return doctorPersonId;
	}

	public void setDoctorPersonId(Long personId) {
		this.doctorPersonId = personId;
	}

	// setters and getters
	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getSpecialization() {
		return doctorSpecialization;
	}

	public void setSpecialization(String specialization) {
		this.doctorSpecialization = specialization;
	}

	public Long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Long doctorId) {
		this.doctorId = doctorId;
	}

	public Long getDoctorSpecializationId() {
		return doctorSpecializationId;
	}

	public void setDoctorSpecializationId(Long doctorSpecializationId) {
		this.doctorSpecializationId = doctorSpecializationId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public byte[] getImageBytes() {
		return profile_image;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.profile_image = imageBytes;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public Long getPersonCareTeamId() {
		return personCareTeamId;
	}

	public void setPersonCareTeamId(Long personCareTeamId) {
		this.personCareTeamId = personCareTeamId;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}
	/**
	 * Runs the given query and returns the matching care team records.
	 * 
	 * @param queryForCareTeamList
	 * @return list of care team records
	 */
	public ArrayList<CareTeam> getDoctorListForQuery(
			String queryForCareTeamList) {
		// A fresh instance runs the query, so the receiver's own field values play no part in the
		// result.
		List<Object> objList = new CareTeam().getAll(
				queryForCareTeamList, true);
		ArrayList<CareTeam> careTeamList = new ArrayList<CareTeam>();
		Iterator<Object> iterator = objList.iterator();
		while (iterator.hasNext()) {
			Object careTeamType = iterator.next();
			// Each result is cast to CareTeam; an object of any other type makes the cast throw a
			// ClassCastException.
			CareTeam careTeam = CareTeam.class.cast(careTeamType);
			careTeamList.add(careTeam);
		}
		return careTeamList;
	}

}
