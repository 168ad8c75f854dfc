/*
 * Describes one pending lab order for a patient and reads such rows from local storage through the
 * XtrSQLWrapper base class. getPrimaryKey and getPojoFields tell the base which field is the key
 * and which fields it handles. getPatientPendingReport builds a where clause for one patient and
 * one status and collects the matching rows.
 */
package com.selsadex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PatientPendingReport extends XtrSQLWrapper implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = PatientPendingReport.class.getSimpleName();

    private long patientId;
    private String orderGroupNumber;
    private String labName;
    private String recommendedDate;
    private String testName;
    private String status;
    private double price;
    private String lastTimestamp;

    @Override
    public String getPrimaryKey() {
        // The key is the order group number, a string, so stored rows are keyed by order group
        // rather than by patient.
        return "orderGroupNumber";
    }

    @Override
    public String[] getPojoFields() {
        // Lists all eight fields, with the key first.
        String[] pojoProperties = new String[] {"orderGroupNumber", "patientId", "labName", "recommendedDate", "testName", "status", "price", "lastTimestamp"};
        return pojoProperties;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getOrderGroupNumber() {
        return orderGroupNumber;
    }

    public void setOrderGroupNumber(String orderGroupNumber) {
        this.orderGroupNumber = orderGroupNumber;
    }

    public String getLabName() {
        return labName;
    }

    public void setLabName(String labName) {
        this.labName = labName;
    }

    public String getRecommendedDate() {
        return recommendedDate;
    }

    public void setRecommendedDate(String recommendedDate) {
        this.recommendedDate = recommendedDate;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * The withSelect flag goes to getAll unchanged. Every result is cast to PatientPendingReport,
     * so any other type throws ClassCastException.
     */
    public ArrayList<PatientPendingReport> getPatientPendingReport(long patientId, String status, boolean withSelect) {
        ArrayList<PatientPendingReport> patientPendingReports = new ArrayList<PatientPendingReport>();
        // Escape quotes so the status cannot break out of the SQL literal
        String safeStatus = status == null ? null : status.replace("'", "''");
        // For patient 12 and status Pending this builds " where patientId=12 and
        // status='Pending'". A null status is concatenated as status='null', which matches only
        // rows holding that text.
        String query = " where patientId="+patientId+" and status='"+safeStatus+"'";
        List<Object> objList = new PatientPendingReport().getAll(query, withSelect);
        Iterator<Object> iterator = objList.iterator();
        while (iterator.hasNext()) {
            PatientPendingReport labResultObj = PatientPendingReport.class.cast(iterator.next());
            patientPendingReports.add(labResultObj);
        }
        return patientPendingReports;
    }
}
