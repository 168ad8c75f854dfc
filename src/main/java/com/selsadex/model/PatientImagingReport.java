/*
 * Describes one report attached to an imaging record as an XtrSQLWrapper subclass, keyed by
 * patientRadiologyReportId and linked to its imaging through patientRadiologyId.
 * getPatientImagingReport reads every stored row for a patient and indexes the rows by report id.
 * fileData carries raw file bytes and, unlike the other fields, is not among the getPojoFields
 * names.
 */
package com.selsadex.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PatientImagingReport extends XtrSQLWrapper {

	private long patientId;

	private long patientRadiologyId;

	private long patientRadiologyReportId;

	private String reportTitle;
	
	private String comment;
	
	private String reportExtension;
	
	private String reportName;
	
	private String lastTimestamp;
	
	private boolean isDeleted;
	
	private byte[] fileData;
	
	@Override
	public String getPrimaryKey() {
		return "patientRadiologyReportId";
	}

	@Override
	public String[] getPojoFields() {

		String[] pojoProperties = { "patientId", "patientRadiologyId",
				"patientRadiologyReportId", "isDeleted",
				"reportExtension", "reportTitle", "comment", "reportName", "lastTimestamp" };
		return pojoProperties;
	}
	
	
	
	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	/**
	 * These accessors use primitives, unlike PatientImaging's Long ones. The exception is
	 * setIsDeleted, which takes a Boolean and throws NullPointerException on unboxing null.
	 */
	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getPatientRadiologyId() {
		return patientRadiologyId;
	}

	public void setPatientRadiologyId(long patientRadiologyId) {
		this.patientRadiologyId = patientRadiologyId;
	}

	public long getPatientRadiologyReportId() {
		return patientRadiologyReportId;
	}

	public void setPatientRadiologyReportId(long patientRadiologyReportId) {
		this.patientRadiologyReportId = patientRadiologyReportId;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getReportExtension() {
		return reportExtension;
	}

	public void setReportExtension(String reportExtension) {
		this.reportExtension = reportExtension;
	}
	
	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}


	/**
	 * Uses none of this object's fields. The query filters only on patientId, so rows marked
	 * deleted are included. A repeated report id keeps its first position in the LinkedHashMap but
	 * takes the later row's value.
	 */
	public LinkedHashMap<Long, PatientImagingReport> getPatientImagingReport(long patientId){
		LinkedHashMap<Long, PatientImagingReport> patientImagingReports = new LinkedHashMap<Long, PatientImagingReport>();
		
		String query = " where patientId = " + patientId ;
		List<Object> listObj = new PatientImagingReport().getAll(query,false);
		
		Iterator<Object> iterator = listObj.iterator();
		while(iterator.hasNext()){
			PatientImagingReport imagingReport = PatientImagingReport.class.cast(iterator
					.next());
			patientImagingReports.put(imagingReport.getPatientRadiologyReportId(), imagingReport);
		}
		return patientImagingReports;	
	}
}
