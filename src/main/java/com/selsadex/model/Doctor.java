/*
 * Plain data holder for one doctor: fourteen private fields, each with a public setter that stores
 * the value as given, with no checks, so null and empty strings pass through. Ten of the fields
 * also have getters; the other four can be set but are not read back by this class.
 */
package com.selsadex.model;

/**
 * A doctor as listed by the doctor searches and the local Doctor table.
 */
public class Doctor {

	/**
	 * Doctor, user and person ids are three separate string ids; nothing here links them or checks
	 * them against each other.
	 */
	private String doctorID;
	private String userID;
	private String fNameDoctor;
	private String lNameDoctor;
	/**
	 * The specialization is kept both as an id and as a display name. The two setters are
	 * independent, so keeping them in step is up to the caller.
	 */
	private String doctorSpecializationId;
	private String doctorSpecialization;
	/**
	 * Both flags stay false until their setters are called.
	 */
	private boolean fromSelsadex;
	private boolean hasPhoto;
	private String personID;
	private String email;
	private String prefix;
	private String cell_phone;
	private String work_phone;
	private String degree;

	public String getDoctorID() {
		return doctorID;
	}

	public void setDoctorID(String doctorID) {
		this.doctorID = doctorID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getfNameDoctor() {
		return fNameDoctor;
	}

	public void setfNameDoctor(String fNameDoctor) {
		this.fNameDoctor = fNameDoctor;
	}

	public String getlNameDoctor() {
		return lNameDoctor;
	}

	public void setlNameDoctor(String lNameDoctor) {
		this.lNameDoctor = lNameDoctor;
	}

	public String getDoctorSpecializationId() {
		return doctorSpecializationId;
	}

	public void setDoctorSpecializationId(String doctorSpecializationId) {
		this.doctorSpecializationId = doctorSpecializationId;
	}

	public String getDoctorSpecialization() {
		return doctorSpecialization;
	}

	public void setDoctorSpecialization(String doctorSpecialization) {
		this.doctorSpecialization = doctorSpecialization;
	}

	public void setFromSelsadex(boolean fromSelsadex) {
		this.fromSelsadex = fromSelsadex;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getCell_phone() {
		return cell_phone;
	}

	public void setCell_phone(String cell_phone) {
		this.cell_phone = cell_phone;
	}

	public String getWork_phone() {
		return work_phone;
	}

	public void setWork_phone(String work_phone) {
		this.work_phone = work_phone;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}
}
