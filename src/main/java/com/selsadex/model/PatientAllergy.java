/*
 * Models one allergy entry for a patient: ids, names, reaction, severity, drug, notes, onset date,
 * status flags, a timestamp, and two sharing fields that say whether the entry came from sharing
 * and who shared it. Most fields are primitives, but their getters and setters use boxed Long and
 * Integer. So getters never return null, and setters throw NullPointerException when given null.
 * getPojoFields lists every field except isCheckedForSharing.
 */
package com.selsadex.model;

public class PatientAllergy extends XtrSQLWrapper {
    private long patientAllergyId;
    private int allergyId;
    private String allergyName;
    private long allergyTypeId;
    private String reactionName;
    private long severityId;
    private boolean isActive;
    private boolean isAccepted;
    private int drugId;
    private String notes;
    /**
     * The onset date is kept as unparsed text.
     */
    private String onsetDate;
    private boolean isDeleted;
    private String lastTimestamp;
    private long patientId;
    private String genericName;
    private String status;
    /**
     * This flag is the only field that getPojoFields leaves out, so it is set and read only
     * through its accessors.
     */
    private boolean isCheckedForSharing;

    private boolean isFromSharing;
    private String sharedBy;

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

    @Override
    public String[] getPojoFields() {
        // Eighteen names, each matching a declared field name exactly, with patientId listed
        // first.
        return new String[]{"patientId", "patientAllergyId", "allergyId", "allergyName", "genericName", "allergyTypeId", "reactionName", "severityId", "isActive", "isAccepted", "drugId", "notes", "isDeleted", "status", "onsetDate", "isFromSharing", "sharedBy", "lastTimestamp"};
    }

    @Override
    public String getPrimaryKey() {
        return "patientAllergyId";
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The primitive field is autoboxed on return, so this getter returns 0 rather than null before
     * it is set.
     */
    public Long getPatientId() {
        return patientId;
    }

    /**
     * Unboxing a null argument throws NullPointerException, and the same applies to the other
     * boxed setters in this class.
     */
    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    public Long getPatientAllergyId() {
        return patientAllergyId;
    }

    public void setPatientAllergyId(Long patientAllergyId) {
        this.patientAllergyId = patientAllergyId;
    }

    public Integer getAllergyId() {
        return allergyId;
    }

    public void setAllergyId(Integer allergyId) {
        this.allergyId = allergyId;
    }

    public String getAllergyName() {
        return allergyName;
    }

    public void setAllergyName(String allergyName) {
        this.allergyName = allergyName;
    }

    public Long getAllergyTypeId() {
        return allergyTypeId;
    }

    public void setAllergyTypeId(Long allergyTypeId) {
        this.allergyTypeId = allergyTypeId;
    }

    public String getReactionName() {
        return reactionName;
    }

    public void setReactionName(String reactionName) {
        this.reactionName = reactionName;
    }

    public Long getSeverityId() {
        return severityId;
    }

    public void setSeverityId(Long severityId) {
        this.severityId = severityId;
    }

    public Integer getDrugId() {
        return drugId;
    }

    public void setDrugId(Integer drugId) {
        this.drugId = drugId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getOnsetDate() {
        return onsetDate;
    }

    public void setOnsetDate(String onsetDate) {
        this.onsetDate = onsetDate;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * The active flag is read through getIsActive, while the accepted flag uses isAccepted, so the
     * two boolean getters follow different naming patterns.
     */
    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    public boolean isCheckedForSharing() {
        return isCheckedForSharing;
    }

    public void setCheckedForSharing(boolean isCheckedForSharing) {
        this.isCheckedForSharing = isCheckedForSharing;
    }

    public String getGenericName() {
        return genericName;
    }

    public void setGenericName(String genericName) {
        this.genericName = genericName;
    }

}
