/*
 * Plain holder for one closed-chart file: the patient, a deleted flag, the file path and
 * extension, and the encounter it belongs to.
 */
package com.selsadex.model;

/**
 * A closed-chart (visit) PDF shared with or by a doctor.
 */
public class CloseChartFile {

	/**
	 * A primitive, so it reads 0 until it is set.
	 */
	private long patientId;
	private boolean deleted;
	private String filePath;
	private String fileExtension;
	/**
	 * A boxed Long, so a file can have no encounter (null). Unboxing getEncounterId into a long
	 * throws a NullPointerException in that case.
	 */
	private Long encounterId;
	private String encounterDate;

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public Long getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(Long encounterId) {
		this.encounterId = encounterId;
	}

	public String getEncounterDate() {
		return encounterDate;
	}

	public void setEncounterDate(String encounterDate) {
		this.encounterDate = encounterDate;
	}
}
