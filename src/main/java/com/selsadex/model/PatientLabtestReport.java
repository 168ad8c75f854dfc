/*
 * Models one file attached to a lab test as a row for XtrSQLWrapper and looks up the non-deleted
 * reports of a lab test. getPrimaryKey and getPojoFields give the base class its key and listed
 * fields. getPatientLabtestReport queries through the inherited getAll.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will handle all the functionalities related to lab test reports
 * 
 */
public class PatientLabtestReport extends XtrSQLWrapper {

	private long patientLabtestReportId, patientLabtestId;

	private String labReportName, filename, comment, lastTimestamp,
			fileExtension;
	private boolean isDeleted;
	/**
	 * The file bytes are not among the names in getPojoFields, while fileSize is.
	 */
	private byte fileData[];
	private int fileSize;

	@Override
	public String getPrimaryKey() {
		return "patientLabtestReportId";
	}

	@Override
	public String[] getPojoFields() {
		// Each entry spells a declared field name; every field except fileData is listed.
		String[] pojoProperties = new String[] { "patientLabtestReportId",
				"fileExtension", "isDeleted", "patientLabtestId",
				"labReportName", "fileSize", "filename", "comment",
				"lastTimestamp" };
		return pojoProperties;
	}

	public long getPatientLabtestReportId() {
		return patientLabtestReportId;
	}

	public void setPatientLabtestReportId(long patientLabtestReportId) {
		this.patientLabtestReportId = patientLabtestReportId;
	}

	public String getLabReportName() {
		return labReportName;
	}

	public void setLabReportName(String labReportName) {
		this.labReportName = labReportName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getPatientLabtestId() {
		return patientLabtestId;
	}

	public void setPatientLabtestId(long patientLabtestId) {
		this.patientLabtestId = patientLabtestId;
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
	 * @return the data
	 */
	public byte[] getFileData() {
		return fileData;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setFileData(byte[] data) {
		this.fileData = data;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * Reads nothing from this instance and queries through a fresh one, keeping only rows with
	 * isDeleted = 0. For example, id 42 gives where patientLabtestId = 42 and isDeleted = 0.
	 * withData goes to getAll unchanged, and no match gives an empty list.
	 */
	public ArrayList<PatientLabtestReport> getPatientLabtestReport(
			long patientLabtestId, boolean withData) {

		ArrayList<PatientLabtestReport> labtestReports = new ArrayList<PatientLabtestReport>();
		String whereClause = " where patientLabtestId = " + patientLabtestId
				+ " and isDeleted = 0";
		List<Object> objList = new PatientLabtestReport().getAll(whereClause,
				withData);
		for (Object obj : objList) {
			// Each row is cast, so getAll must return PatientLabtestReport objects or a
			// ClassCastException is thrown.
			PatientLabtestReport labReportObj = (PatientLabtestReport) obj;
			labtestReports.add(labReportObj);
		}

		return labtestReports;
	}

}
