/*
 * Models one patient lab test as a row for the XtrSQLWrapper base class, naming its primary key
 * and the fields listed for storage. It can also ask the server for a patient's lab tests within
 * an encounter. Most members are plain accessors. getPatientLabtestInfoForEncounter works apart
 * from the instance's fields and hands the reply to the listener it is given.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.selsadex.controller.XtrAPIRequestHandler;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will handle all the functionalities related to patient labtests
 *
 */
public class PatientLabtest extends XtrSQLWrapper implements Serializable {
	/**
	 * Fixed because the class is Serializable; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private static final String METHOD_GET_PATIENT_LABTEST_INFO = "getPatientLabTestForEncounter";
	private long patientLabtestId,patientId ;

	private String codeId, code, codeTypeId, description;

	/**
	 * recommendedBy starts as "Me" rather than null; the other strings here start null.
	 */
	private String userId, scoreValue, recommendedDate, recommendedBy = "Me",
			labStatusId,orderGroupNumber,vendorCode;
	/**
	 * notes starts as an empty string rather than null.
	 */
	private String lastTimestamp, notes = "", sharedBy;
	
	/**
	 * Primitive flags start false and can never be null.
	 */
	private boolean isAbnormal, isFavorite,canDisplayReminder,isFromSharing;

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

	private boolean isReminderEnabled, isDeleted,isCheckedForSharing,isReviewed;
	private ArrayList patientLabtestReportArray;


	
	private final static String TAG = PatientLabtest.class.getSimpleName();

	public enum LABTEST_STATUS {
		PSCR, RCE, REV, COMPL,
	}

	/**
	 * status is not among the fields named in getPojoFields.
	 */
	private LABTEST_STATUS status;


	/**
	 * Returns the name of the key field, not its value; the name matches the patientLabtestId
	 * field, which also appears in getPojoFields.
	 */
	@Override
	public String getPrimaryKey() {
		return "patientLabtestId";
	}

	@Override
	public String[] getPojoFields() {
		// Each entry spells a declared field name, including isReminderEnabled, the field behind
		// isEnableReminder. code, codeTypeId, userId, scoreValue, isFavorite, isCheckedForSharing,
		// isReviewed and status are absent, and renaming a listed field means changing its string
		// here too.
		String[] pojoProperties = new String[] { "recommendedBy",
				"isReminderEnabled", "notes", "isDeleted", "patientId",
				"patientLabtestId", "codeId", "description",
				"recommendedDate", "isAbnormal", "labStatusId",
				"lastTimestamp", "orderGroupNumber","vendorCode","canDisplayReminder","sharedBy","isFromSharing" };
		return pojoProperties;
	}

	/**
	 * Boxes the primitive id, so this never returns null; the setter unboxes, so passing it null
	 * throws NullPointerException.
	 */
	public Long getPatientLabtestId() {
		return patientLabtestId;
	}

	public void setPatientLabtestId(Long patientLabtestId) {
		this.patientLabtestId = patientLabtestId;
	}


	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCodeTypeId() {
		return codeTypeId;
	}

	public void setCodeTypeId(String codeTypeId) {
		this.codeTypeId = codeTypeId;
	}


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getScoreValue() {
		return scoreValue;
	}

	public void setScoreValue(String scoreValue) {
		this.scoreValue = scoreValue;
	}

	public String getRecommendedDate() {
		return recommendedDate;
	}

	public void setRecommendedDate(String recommendedDate) {
		this.recommendedDate = recommendedDate;
	}

	public String getLabStatusId() {
		return labStatusId;
	}

	public void setLabStatusId(String labStatusId) {
		this.labStatusId = labStatusId;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isAbnormal() {
		return isAbnormal;
	}

	public void setAbnormal(boolean isAbnormal) {
		this.isAbnormal = isAbnormal;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public boolean isCheckedForSharing() {
		return isCheckedForSharing;
	}

	public void setCheckedForSharing(boolean isCheckedForSharing) {
		this.isCheckedForSharing = isCheckedForSharing;
	}
	
	public boolean isReviewed() {
		return isReviewed;
	}

	public void setReviewed(boolean isReviewed) {
		this.isReviewed = isReviewed;
	}



	public LABTEST_STATUS getStatus() {
		return status;
	}

	public void setStatus(LABTEST_STATUS status) {
		this.status = status;
	}

	/**
	 * Reads and writes the isReminderEnabled field, whose name differs from these accessors.
	 */
	public boolean isEnableReminder() {
		return isReminderEnabled;
	}

	public void setEnableReminder(boolean enableReminder) {
		this.isReminderEnabled = enableReminder;
	}

	public String getRecommendedBy() {
		return recommendedBy;
	}

	public void setRecommendedBy(String recommendedBy) {
		this.recommendedBy = recommendedBy;
	}

	public String getOrderGroupNumber() {
		return orderGroupNumber;
	}

	public void setOrderGroupNumber(String orderGroupNumber) {
		this.orderGroupNumber = orderGroupNumber;
	}

	public String getVendorCode() {
		return vendorCode;
	}

	public void setVendorCode(String vendorCode) {
		this.vendorCode = vendorCode;
	}

	public boolean isCanDisplayReminder() {
		return canDisplayReminder;
	}

	public void setCanDisplayReminder(boolean canDisplayReminder) {
		this.canDisplayReminder = canDisplayReminder;
	}

	/**
	 * Sends encounterId and patientId under METHOD_GET_PATIENT_LABTEST_INFO at immediate priority
	 * and returns without waiting. The listener passed in gets the reply, and this instance's
	 * fields are neither read nor changed.
	 */
	public void getPatientLabtestInfoForEncounter(Context appContext,long patientId, String encounter,XtrAPIRequestHandler.XtrAPIResponseListener listener)
	{
		JSONObject jsonObject = new JSONObject();


		// A JSONException is only printed, and the request still goes out with the keys put so
		// far.
		try {

		      // encounterId is sent as the string given, patientId as a number.
		      jsonObject.put("encounterId", encounter);
			jsonObject.put("patientId", patientId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(appContext, jsonObject, 0,
				METHOD_GET_PATIENT_LABTEST_INFO,
				Constants.SERVLET_CLIENT_ACCESS, TAG, false, Request.Priority.IMMEDIATE,
				listener);
			

	}

	public ArrayList getPatientLabtestReportId(){
		return null;
	}
}
