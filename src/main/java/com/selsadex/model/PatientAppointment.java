/*
 * Holds one patient appointment as a row for XtrSQLWrapper, which takes its column names from
 * getPojoFields and its key from getPrimaryKey. The remaining methods are plain getters and
 * setters over the fields.
 */
package com.selsadex.model;

public class PatientAppointment extends XtrSQLWrapper {

    private long personId;
    /**
     * getPojoFields and getPrimaryKey refer to this field by its exact name, while its accessors
     * are getAppointmentId and setAppointmentId.
     */
    private long appoimentId;

    public String getDoctorPersonId() {
        return doctorPersonId;
    }

    public void setDoctorPersonId(String doctorPersonId) {
        this.doctorPersonId = doctorPersonId;
    }

    private String doctorPersonId;
    private long doctorId;
    private String doctorName;
    private long locationId;
    /**
     * Kept as text; no date format is checked here.
     */
    private String appointmentDate;
    private String chiefComplaint;
    private String accountName;
    private String clinicAddress;
    /**
     * A primitive boolean behind the boxed Boolean accessors, so passing null to setIsDeleted or
     * setIsCancelled throws NullPointerException on unboxing.
     */
    private boolean isDeleted ;
    private boolean isCancelled ;
    private String lastTimestamp;
    private boolean isFromSelsadex;

    public boolean isFromSelsadex() {
        return isFromSelsadex;
    }

    public void setFromSelsadex(boolean fromSelsadex) {
        isFromSelsadex = fromSelsadex;
    }

    /**
     * Its accessors are isEnableReminder and setEnableReminder, but getPojoFields refers to it
     * only by this field name.
     */
    private boolean isReminderEnabled;
    private boolean canDisplayReminder;

    public String getDoctorNumber() {
        return doctorNumber;
    }

    public void setDoctorNumber(String doctorNumber) {
        this.doctorNumber = doctorNumber;
    }

    private String doctorNumber;


    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getIsCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(Boolean isCancelled) {
        this.isCancelled = isCancelled;
    }


    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * Each entry is spelled exactly like its declared field, including appoimentId and
     * isReminderEnabled. Renaming a field means updating this list too. isFromSelsadex and
     * doctorNumber are not listed.
     */
    @Override
    public String[] getPojoFields() {
        return new String[]{
                //Patient Appointment Information
                "personId","appoimentId", "doctorId", "doctorName", "locationId", "appointmentDate", "chiefComplaint", "accountName", "isDeleted", "isCancelled", "clinicAddress", "lastTimestamp", "isReminderEnabled","doctorPersonId","canDisplayReminder"

        };
    }

    @Override
    public String getPrimaryKey() {
        // Returns the field name, the same text listed in getPojoFields, not the key's value.
        return "appoimentId";
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getAppointmentId() {
        return appoimentId;
    }

    public void setAppointmentId(long appointmentId) {
        this.appoimentId = appointmentId;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getChiefComplaint() {
        return chiefComplaint;
    }

    public void setChiefComplaint(String chiefComplaint) {
        this.chiefComplaint = chiefComplaint;

    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getClinicAddress() {
        return clinicAddress;
    }

    /**
     * The parameter is named locationName, but it sets clinicAddress and has no effect on
     * locationId.
     */
    public void setClinicAddress(String locationName) {
        this.clinicAddress = locationName;
    }

    public boolean isEnableReminder() {
        return isReminderEnabled;
    }

    public void setEnableReminder(boolean enableReminder) {
        isReminderEnabled = enableReminder;
    }

    public boolean isCanDisplayReminder() {
        return canDisplayReminder;
    }

    public void setCanDisplayReminder(boolean canDisplayReminder) {
        this.canDisplayReminder = canDisplayReminder;
    }
}
