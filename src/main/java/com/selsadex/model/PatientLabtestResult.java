/*
 * Models one observed value of a lab test as a row for XtrSQLWrapper. It also loads the
 * non-deleted results of a lab test, the same way the report class does for attached files.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will handle all the functionalities related to lab test results
 * 
 */
public class PatientLabtestResult extends XtrSQLWrapper {
	/**
	 * patientLabtestId links the result to its lab test and is read and written through
	 * getLabtestId and setLabtestId.
	 */
	private long patientLabtestResultId, patientLabtestId;

	/**
	 * This class spells lastTimeStamp with a capital S, and getPojoFields uses the same spelling;
	 * onDate is read and written through getDate and setDate.
	 */
	private String testId, testName, observedValueType, observedValue, onDate,
			lastTimeStamp;

	private boolean isAbnormal, isDeleted;

	@Override
	public String getPrimaryKey() {
		return "patientLabtestResultId";
	}

	@Override
	public String[] getPojoFields() {
		// All ten fields are listed, each spelled as declared.
		String[] pojoProperties = new String[] { "patientLabtestResultId",
				"testId", "patientLabtestId", "isAbnormal", "observedValue",
				"testName", "observedValueType", "onDate", "isDeleted",
				"lastTimeStamp" };
		return pojoProperties;
	}

	public String getTestId() {
		return testId;
	}

	public long getLabtestId() {
		return patientLabtestId;
	}

	public void setLabtestId(long labtestId) {
		this.patientLabtestId = labtestId;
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
		return onDate;
	}

	public void setDate(String date) {
		this.onDate = date;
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

	/**
	 * Builds the where clause from the id, so 42 gives where patientLabtestId = 42 and isDeleted =
	 * 0, and queries through a fresh instance. withData goes to getAll unchanged, and no match
	 * gives an empty list.
	 */
	public ArrayList<PatientLabtestResult> getPatientLabtestResult(
			long patientLabtestId, boolean withData) {

		ArrayList<PatientLabtestResult> labtestResults = new ArrayList<PatientLabtestResult>();
		String whereClause = " where patientLabtestId = " + patientLabtestId
				+ " and isDeleted = 0";
		List<Object> objList = new PatientLabtestResult().getAll(whereClause,
				withData);
		for (Object obj : objList) {
			// The cast throws ClassCastException if getAll returns objects of any other type.
			PatientLabtestResult labResultObj = (PatientLabtestResult) obj;
			labtestResults.add(labResultObj);
		}

		return labtestResults;
	}

}
