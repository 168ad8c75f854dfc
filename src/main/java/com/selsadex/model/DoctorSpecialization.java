/*
 * Maps rows of the DoctorSpecialization table onto objects through the XtrSQLWrapper base. The
 * three query methods build SQL text and pass it to getAll on a fresh instance. getPrimaryKey and
 * getPojoFields tell the base which field is the key and which fields take part, while the getters
 * and setters carry one row's values. Both list methods return only rows with canShow equal to 1,
 * sorted by name, and log each id as they copy it.
 */
package com.selsadex.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DoctorSpecialization POJO it will hold doctor type related information.
 */
public class DoctorSpecialization extends XtrSQLWrapper {

	private String specializationId;
	private String specialization;
	private String code;
	private int isDeleted;
	private int canShow;
	private String lastTimestamp;

	
	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Reads and writes the lastTimestamp field, despite the differently spelled accessor name.
	 */
	public String getLast_timeStamp() {
		return lastTimestamp;
	}

	public void setLast_timeStamp(String last_timeStamp) {
		this.lastTimestamp= last_timeStamp;
	}

	public String getSpecializationId() {
		return specializationId;
	}

	public void setSpecializationId(String specialization_Id) {
		this.specializationId = specialization_Id;
	}

	public String getSpecialization() {
		return specialization;
	}

	public void setSpecialization(String specialization_name) {
		this.specialization = specialization_name;
	}

	/**
	 * Returns the same isDeleted field as getIsDeleted, and setDeleted writes the same field as
	 * setIsDeleted.
	 */
	public int isDeleted() {
		return isDeleted;
	}

	public void setDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCanShow() {
		return canShow;
	}

	public void setCanShow(int canShow) {
		this.canShow = canShow;
	}

	/**
	 * Gets specialization in string format for given specializationId parameter
	 * from DB and stores it in this object.
	 * 
	 * @param specializationId
	 *            id of the specialization to look up
	 * @return	specialization in string format
	 */
	public String getSpecializationBySpecializationId(int specializationId) {
		// The int id goes straight into the SQL text. The first row of the result is cast, and its
		// specialization name is copied into this object before being returned, so a call also
		// changes this instance's specialization field. An id with no row leaves the result list
		// empty, and get(0) on an empty list throws.
		String query = "select specialization from DoctorSpecialization where"
				+ " specializationId = " + specializationId;

		DoctorSpecialization speciality = (DoctorSpecialization) new DoctorSpecialization().getAll(
				query, true).get(0);

		specialization = speciality.getSpecialization();

		return specialization;
	}

	public ArrayList<DoctorSpecialization> getSpecializationList() {
		ArrayList<DoctorSpecialization> doctorSpecializationList = new ArrayList<DoctorSpecialization>();

		// query to fetch all visible specializations from DB.
		String query = "select specializationId ,specialization,canShow"
				+ " from DoctorSpecialization where canShow=1 order by specialization ASC";

		List<Object> objList = new DoctorSpecialization().getAll(query, true);

		DoctorSpecialization doctor;
		for (Object o : objList) {

			doctor = DoctorSpecialization.class.cast(o);
			Log.d("XtrSQLWrapperSpecializationId ()", "SpecializationId id="
					+ doctor.getSpecializationId());
			doctorSpecializationList.add(doctor);

		}

		return doctorSpecializationList;
	}

	public ArrayList<DoctorSpecialization> getSpecializationList(String filterText) {
		ArrayList<DoctorSpecialization> doctorSpecializationList = new ArrayList<DoctorSpecialization>();

		// escape single quotes so the filter text cannot break out of the SQL literal
		String escapedFilter = filterText == null ? null : filterText.replace("'", "''");

		// Matches names that start with the filter, so the filter Card finds Cardiology; a null
		// filter is joined in as the text null.
		String query = "Select specializationId,specialization,canShow "
				+ "from DoctorSpecialization where canShow=1"
				+ " and specialization like '" + escapedFilter + "%'" + " order by specialization";
		// fire query and get all records.
		List<Object> objList = new DoctorSpecialization().getAll(query, true);

		DoctorSpecialization doctor;
		for (Object o : objList) {

			doctor = DoctorSpecialization.class.cast(o);

			Log.d("XtrSQLWrapperSpecializationId ()", "SpecializationId id="
					+ doctor.getSpecializationId());
			doctorSpecializationList.add(doctor);

		}
		return doctorSpecializationList;
	}

	@Override
	public String getPrimaryKey() {
		return "specializationId";
	}
	
	@Override
	public String[] getPojoFields() {
		// Each entry is spelled as one of this class's private fields, so rename both together.
		String[] pojoProperties ={ "specializationId", "specialization", "isDeleted", "code",
								   "canShow", "lastTimestamp"};
		return pojoProperties;
	}

	
}
