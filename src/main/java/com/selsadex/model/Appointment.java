/*
 * Appointment row combining schedule, encounter and patient data, with ids as ints and flags,
 * dates and names as strings. getPojoFields lists every field for XtrSQLWrapper, and
 * AppointmentList parses server JSON into these objects. The fields are public, so they can be
 * read or written directly as well as through the accessors.
 */
package com.selsadex.model;

public class Appointment extends XtrSQLWrapper {
    /**
     * Public and unchecked; an int that is never assigned reads 0, which cannot be told apart from
     * a real 0.
     */
    public int scheduleId;
    public int locationId;
    public int scheduleTypeId;
    public int scheduleStatusTypeId;
    public int patientId;
    public int genderId;
    public int maritalStatusId;
    public int encounterId;
    public int duration;
    public int encounterStatusId;
    public int roomId;

    /**
     * Flags are strings, so their values are whatever the caller or parser stores; nothing here
     * converts them to booleans.
     */
    public String isCancelled;
    public String isDemo;
    public String hasPhoto;
    /**
     * Held as a String even though the other id fields are ints.
     */
    public String encounterTypeId;
    /**
     * The capitalised name is kept as is; setMrn writes it, and the field list uses "Mrn" with the
     * same case.
     */
    public String Mrn;
    /**
     * Dates are stored as raw strings; nothing here parses or checks their format.
     */
    public String dateOfBirth;
    public String fromDate;
    public String latestTimeStamp;

    public String fname;
    public String lname;
    public String encounterTypeCode;

    @Override
    public String[] getPojoFields() {

        // Twenty-two names, one for every declared field in declaration order; each string is the
        // field's own name, Mrn included with its capital, so renaming a field means editing its
        // entry here.
        String[] fileld = {"scheduleId", "locationId", "scheduleTypeId", "scheduleStatusTypeId", "patientId", "genderId", "maritalStatusId", "encounterId", "duration", "encounterStatusId", "roomId", "isCancelled", "isDemo", "hasPhoto", "encounterTypeId", "Mrn", "dateOfBirth", "fromDate", "latestTimeStamp", "fname", "lname", "encounterTypeCode"};
        return fileld;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getScheduleTypeId() {
        return scheduleTypeId;
    }

    public void setScheduleTypeId(int scheduleTypeId) {
        this.scheduleTypeId = scheduleTypeId;
    }

    public int getScheduleStatusTypeId() {
        return scheduleStatusTypeId;
    }

    public void setScheduleStatusTypeId(int scheduleStatusTypeId) {
        this.scheduleStatusTypeId = scheduleStatusTypeId;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public int getGenderId() {
        return genderId;
    }

    public void setGenderId(int genderId) {
        this.genderId = genderId;
    }

    public int getMaritalStatusId() {
        return maritalStatusId;
    }

    public void setMaritalStatusId(int maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    public int getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(int encounterId) {
        this.encounterId = encounterId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getEncounterStatusId() {
        return encounterStatusId;
    }

    public void setEncounterStatusId(int encounterStatusId) {
        this.encounterStatusId = encounterStatusId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getIsCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(String isCancelled) {
        this.isCancelled = isCancelled;
    }

    public String getIsDemo() {
        return isDemo;
    }

    public void setIsDemo(String isDemo) {
        this.isDemo = isDemo;
    }

    public String getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(String hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public String getEncounterTypeId() {
        return encounterTypeId;
    }

    public void setEncounterTypeId(String encounterTypeId) {
        this.encounterTypeId = encounterTypeId;
    }

    public String getMrn() {
        return Mrn;
    }

    /**
     * The parameter differs from the field only in case, so the plain assignment reaches the field
     * without this.
     */
    public void setMrn(String mrn) {
        Mrn = mrn;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getLatestTimeStamp() {
        return latestTimeStamp;
    }

    public void setLatestTimeStamp(String latestTimeStamp) {
        this.latestTimeStamp = latestTimeStamp;
    }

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

    public String getEncounterTypeCode() {
        return encounterTypeCode;
    }

    public void setEncounterTypeCode(String encounterTypeCode) {
        this.encounterTypeCode = encounterTypeCode;
    }

    @Override
    public String getPrimaryKey() {
        // Unlike the other models, names none of the listed fields as the key.
        return "";
    }
}
