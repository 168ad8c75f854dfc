/*
 * Holds one patient medication record as mutable fields with getters and setters. It overrides
 * getPojoFields and getPrimaryKey from XtrSQLWrapper to supply a list of property names and the
 * name of the key property. Numeric ids are stored as primitive longs but read and written as
 * boxed Long values. A separate instance method builds a JSON body from a patient id and an
 * encounter id and passes it to XtrAPIRequestHandler to call the remote method
 * getPatientMedicationForEncounter. The reply reaches the caller's listener, and clone is public
 * so records can be copied.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.selsadex.controller.XtrAPIRequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientMedication extends XtrSQLWrapper implements Cloneable {

    /**
     * Simple class name, passed to createRequest as the request's tag.
     */
    private static final String TAG = PatientMedication.class.getSimpleName();

    /**
     * Remote method name sent in the encounter request built by
     * getPatientMedicationInfoForEncounter.
     */
    private static final String METHOD_GET_PATIENT_MEDICATION_INFO = "getPatientMedicationForEncounter";

    @Override
    public String[] getPojoFields() {
        String[] pojoProperties = {"patientMedicationId", "strengthUnit", "patientId", "drugId", "remarkId", "doseUnitId",
                "frequencyId", "durationId", "doseId",  "dosage","dosageId", "startDate", "isDeleted", "isSubstitute",
                "isMimsDrug", "brandName", "form", "notes", "strength", "frequency", "isBanned", "statusId",
                "lastTimestamp", "image", "sharedBy", "canDisplayReminder", "isFromSharing", "isReminderEnabled"};
        return  pojoProperties;
    }

    /**
     * The long id fields start at 0 until a setter assigns them, so an unset id reads back as 0L,
     * not null.
     */
    private long patientId;

    private long patientMedicationId;

    private long drugId;

    private String remark;

    private long remarkId;

    private String strengthUnit;

    private String doseUnit;

    private long doseUnitId;

    private long frequencyId;

    private long durationId;

    private long doseId;

    private String dose;

    private long dosageId;

    private String dosage;

    private String startDate;

    private boolean isDeleted;

    private boolean isSubstitute;

    private boolean isMimsDrug;

    private String brandName;

    private String genericName;

    /**
     * Holds whatever array reference is passed to setImgBytes; no copy is made, so later changes
     * to the caller's array show here.
     */
    private byte[] image;

    private boolean isCheckedForSharing;

    private String form;

    private String frequency;

    private String notes;

    private boolean isBanned;

    private String status;

    private String strength;

    private boolean isFavorite;

    private String duration;

    private long statusId;

    private String lastTimestamp;

    private String sharedBy;

    private boolean canDisplayReminder;

    private boolean isFromSharing;

    private boolean isReminderEnabled;

    public boolean isFromSharing() {
        return isFromSharing;
    }

    public void setFromSharing(boolean fromSharing) {
        isFromSharing = fromSharing;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    @Override
    public String getPrimaryKey() {
        return "patientMedicationId";
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * Autoboxes the primitive, so this and the other Long getters never return null.
     */
    public Long getStatusId() {
        return statusId;
    }

    /**
     * Unboxes the argument, so passing null here or to any other Long setter throws
     * NullPointerException.
     */
    public void setStatusId(Long statusId) {
        this.statusId = statusId;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    public Long getPatientMedicationId() {
        return patientMedicationId;
    }

    public void setPatientMedicationId(Long patientMedicationId) {
        this.patientMedicationId = patientMedicationId;
    }

    public Long getDrugId() {
        return drugId;
    }

    public void setDrugId(Long drugId) {
        this.drugId = drugId;
    }

    public Long getRemarkId() {
        return remarkId;
    }

    public void setRemarkId(Long remarkId) {
        this.remarkId = remarkId;
    }

    public String getDoseUnit() {
        return doseUnit;
    }

    public void setDoseUnit(String doseUnit) {
        this.doseUnit = doseUnit;
    }

    public Long getDoseUnitId() {
        return doseUnitId;
    }

    public void setDoseUnitId(Long doseUnitId) {
        this.doseUnitId = doseUnitId;
    }

    public Long getFrequencyId() {
        return frequencyId;
    }

    public void setFrequencyId(Long frequencyId) {
        this.frequencyId = frequencyId;
    }

    public Long getDurationId() {
        return durationId;
    }

    public void setDurationId(Long durationId) {
        this.durationId = durationId;
    }

    public Long getDoseId() {
        return doseId;
    }

    public void setDoseId(Long doseId) {
        this.doseId = doseId;
    }

    public Long getDosageId() {
        return dosageId;
    }

    public void setDosageId(Long dosageId) {
        this.dosageId = dosageId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFrequency() {
        return frequency;
    }

    public boolean isCheckedForSharing() {
        return isCheckedForSharing;
    }

    public void setCheckedForSharing(boolean checkedForSharing) {
        isCheckedForSharing = checkedForSharing;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getGenericName() {
        return genericName;
    }

    public void setGenericName(String genericName) {
        this.genericName = genericName;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    /**
     * Reads the notes field, which appears as "notes" in getPojoFields.
     */
    public String getNote() {
        return notes;
    }

    public void setNote(String note) {
        this.notes = note;
    }


    /**
     * Reads the strength field, listed as "strength" in getPojoFields.
     */
    public String getStrengthValue() {
        return strength;
    }

    public void setStrengthValue(String strength) {
        this.strength = strength;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public void setBanned(boolean banned) {
        isBanned = banned;
    }
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isSubstitute() {
        return isSubstitute;
    }

    public void setSubstitute(boolean substitute) {
        isSubstitute = substitute;
    }

    public boolean isMimsDrug() {
        return isMimsDrug;
    }

    public void setMimsDrug(boolean mimsDrug) {
        isMimsDrug = mimsDrug;
    }

    /**
     * Returns the stored array itself, so a caller's edits change this record's image.
     */
    public byte[] getImgBytes() { return image; }

    public void setImgBytes(byte [] imgBytes) { this.image = imgBytes; }

    public String getStrengthUnit() { return strengthUnit; }

    public void setStrengthUnit(String strengthUnit) { this.strengthUnit = strengthUnit; }


    public boolean isReminderEnabled() { return isReminderEnabled; }

    public void setReminderEnabled(boolean reminderEnabled) {
        isReminderEnabled = reminderEnabled;
    }

    /**
     * Uses only its arguments, not this object's fields, so any instance can issue the call. It
     * returns nothing; the response is handled by the listener that createRequest receives.
     */
    public void getPatientMedicationInfoForEncounter(Context appContext, long patientId, String encounterId,
                                                            XtrAPIRequestHandler.XtrAPIResponseListener listener)  {

        JSONObject jsonObject = new JSONObject();

        // Android's JSONObject drops the key when the value is null, so a null encounterId sends a
        // body with only patientId.
        try {
            jsonObject.put("encounterId",encounterId);
            jsonObject.put("patientId",patientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the body under the remote method name, to the servlet named by
        // Constants.SERVLET_CLIENT_ACCESS, at immediate priority. The 0 and false are passed as
        // they stand.
        XtrAPIRequestHandler.createRequest(appContext,jsonObject, 0,
                METHOD_GET_PATIENT_MEDICATION_INFO,Constants.SERVLET_CLIENT_ACCESS,
                TAG,false, Request.Priority.IMMEDIATE,listener);
    }

    /**
     * Reads the same flag that is listed as "canDisplayReminder" in getPojoFields.
     */
    public boolean isCanDisplayReminder() {
        return canDisplayReminder;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setCanDisplayReminder(boolean canDisplayReminder) {
        this.canDisplayReminder = canDisplayReminder;
    }
}
