/*
 * Holds one lab subtest result as a plain bean, with a getter and setter for each of its ten
 * fields and no other behaviour. It does not extend XtrSQLWrapper, so it declares no primary key
 * or field list.
 */
package com.selsadex.model;

public class PatientSubtest  {

	/**
	 * A primitive long, so it reads 0 until it is set, as does labtestId.
	 */
	private long patientLabtestResultId;

	/**
	 * Kept as a String, while labtestId is a long.
	 */
	private String testId;

	private String testName;

	private String observedValueType;

	private boolean isAbnormal;

	/**
	 * Stored as text next to observedValueType; the class does not check one against the other.
	 */
	private String observedValue;

	private String date;

	private long labtestId;

	/**
	 * Capital S here and in its accessors, unlike lastTimestamp in the other model classes.
	 */
	private String lastTimeStamp;

	private boolean isDeleted;

	public String getTestId() {

		return testId;
	}

	public long getLabtestId() {
		return labtestId;
	}

	public void setLabtestId(long labtestId) {
		this.labtestId = labtestId;
	}

	public void setTestId(String testId) {

		this.testId = testId;
	}

	public String getTestName() {

		return testName;
	}

	public void setTestName(String testName) {

		this.testName = testName;
	}

	public String getObservedValueType() {

		return observedValueType;
	}

	public void setObservedValueType(String observedValueType) {

		this.observedValueType = observedValueType;
	}

	public boolean isAbnormal() {

		return isAbnormal;
	}

	public void setAbnormal(boolean isAbnormal) {

		this.isAbnormal = isAbnormal;
	}

	public String getObservedValue() {

		return observedValue;
	}

	public void setObservedValue(String observedValue) {

		this.observedValue = observedValue;
	}

	public String getDate() {

		return date;
	}

	public void setDate(String date) {

		this.date = date;
	}

	public String getLastTimeStamp() {
		return lastTimeStamp;
	}

	public void setLastTimeStamp(String lastTimeStamp) {
		this.lastTimeStamp = lastTimeStamp;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public long getPatientLabtestResultId() {
		return patientLabtestResultId;
	}

	public void setPatientLabtestResultId(long patientLabtestResultId) {
		this.patientLabtestResultId = patientLabtestResultId;
	}
}
