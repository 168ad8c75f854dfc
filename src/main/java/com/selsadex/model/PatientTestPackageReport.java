/*
 * Holds one attachment record tied to an object, object type and encounter, as a row type for the
 * inherited XtrSQLWrapper storage. getPrimaryKey names objectAttachmentId as the key and
 * getPojoFields lists all ten fields by their declared names. getPatientTestPackageReport reads
 * matching rows back through the inherited getAll and returns them as typed objects.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PatientTestPackageReport extends XtrSQLWrapper{

	private int attachmentCategoryId;
	private int encounterId;
	private String fileExtension;
	private String fileName;
	private String filePath;
	private boolean isDeleted;
	private String lastTimestamp;
	private long objectAttachmentId;
	private int objectId;
	private int objectTypeId;
	
	
	
	@Override
	public String getPrimaryKey() {
		return "objectAttachmentId";
	}

	@Override
	public String[] getPojoFields() {
		// Lists all ten declared fields, each spelled exactly as its field; a new array is built
		// on every call.
		String[] pojoProperties = { "objectAttachmentId", "objectId",
				"objectTypeId", "encounterId", "fileName", "fileExtension",
				"filePath", "isDeleted", "lastTimestamp", "attachmentCategoryId" };
		
		return pojoProperties;
	}
	
	public long getObjectAttachmentId() {
		return objectAttachmentId;
	}
	public void setObjectAttachmentId(long objectAttachmentId) {
		this.objectAttachmentId = objectAttachmentId;
	}
	public int getObjectId() {
		return objectId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public int getObjectTypeId() {
		return objectTypeId;
	}
	public void setObjectTypeId(int objectTypeId) {
		this.objectTypeId = objectTypeId;
	}
	public int getEncounterId() {
		return encounterId;
	}
	public void setEncounterId(int encounterId) {
		this.encounterId = encounterId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileExtension() {
		return fileExtension;
	}
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public boolean getisDeleted() {
		return isDeleted;
	}
	public void setisDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getLastTimestamp() {
		return lastTimestamp;
	}
	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}
	public int getAttachmentCategoryId() {
		return attachmentCategoryId;
	}
	public void setAttachmentCategoryId(int attachmentCategoryId) {
		this.attachmentCategoryId = attachmentCategoryId;
	}


	/**
	 * Returns the stored reports for one objectId and objectTypeId whose isDeleted column is 0.
	 * The where clause is built only from the two ints, and getAll runs on a fresh instance, so
	 * this object's own field values play no part in the lookup. withSelect is passed through
	 * unchanged.
	 */
	public ArrayList<PatientTestPackageReport> getPatientTestPackageReport(int objectId, int objectTypeId, boolean withSelect){
		ArrayList<PatientTestPackageReport> patientLabtestReports = new ArrayList<>();

		String query = " where objectId=" + objectId + " and objectTypeId=" + objectTypeId + " and isDeleted = 0";
		List<Object> objList = new PatientTestPackageReport().getAll(query,
				withSelect);
		for (Iterator<Object> iterator = objList.iterator(); iterator.hasNext();) {
			// Each returned element is cast to this class, and a different type would throw
			// ClassCastException. An empty result gives an empty list.
			PatientTestPackageReport labResultObj = PatientTestPackageReport.class
					.cast(iterator.next());
			patientLabtestReports.add(labResultObj);
		}
		return patientLabtestReports;
	}

}
