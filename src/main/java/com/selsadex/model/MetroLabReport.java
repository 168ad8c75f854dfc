/*
 * Plain data holder for one report entry: patient, encounter and type ids, plus name, sender, date
 * and type text. The class has no persistence hooks and no logic beyond its getters and setters.
 */
package com.selsadex.model;

public class MetroLabReport {

    private long patientId;
    private String commonIds;
    private int objectTypeId;
    private String reportName;
    private String senderName;
    private int encounterId;
    /**
     * The date is kept as an unparsed String, so no format is checked here.
     */
    private String date;
    private String reportType;

    public long getPatientId() {
        return patientId;
    }

    /**
     * Takes a boxed Long but stores a primitive long, so passing null throws NullPointerException
     * on unboxing; getPatientId never returns null and reads 0 until this is set.
     */
    public void setPatientId(Long id) {
        this.patientId = id;
    }

    public String getCommonIds() {
        return commonIds;
    }

    public void setCommonIds(String commonIds) {
        this.commonIds = commonIds;
    }

    public int getObjectTypeId() {
        return objectTypeId;
    }

    public void setObjectTypeId(int objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(int encounterId) {
        this.encounterId = encounterId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }
}
