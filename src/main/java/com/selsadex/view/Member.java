/*
 * Carries a family member's profile fields and acts as the subject for photo observers: screens
 * subscribe, and each setImageByte call pushes the new bytes to every one of them. Two methods
 * send server requests for the QR-code flows through XtrAPIRequestHandler and hand the reply to
 * the caller's listener; neither reads nor writes the member's fields. The observer list is
 * transient, so it is null after the object is read back from storage, and the next subscribe
 * rebuilds it.
 */
package com.selsadex.view;

import android.content.Context;

import com.android.volley.Request;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.Address;
import com.selsadex.model.Constants;
import com.selsadex.model.PersonContact;
import com.selsadex.observer.MemberImageObserver;
import com.selsadex.subject.MemberImageSubject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One person of the user's family (the user's own record has relation "Self"). It is written to
 * internal storage, so the observers of its photo are kept out of serialization.
 */
public class Member implements Serializable, MemberImageSubject {

	/**
	 * Fixed, so members saved earlier still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = Member.class.getSimpleName();
	/**
	 * Server method names passed to the request handler.
	 */
	private static final String METHOD_GET_MEMBER_INFO_FOR_ENCOUNTER = "getPatientRegistrationInfoForEncounter";
	private static final String METHOD_GET_PATIENT_INFO_FOR_QR_REGISTRATION = "getPatientInfoForQrCodeRegistration";

	private long member_id;
	private long patientId;
	private String fName;
	private String mname;
	private String lname;
	private String dob;
	private String age;
	private String gender;
	private int genderId;
	private String bloodgroup;
	private long bloodGroupId;
	private String maritalStatus;
	private long maritalStatusId;
	private String relation;
	private long relationId;
	private String email;
	private String number;
	private String personAddressId;
	private byte[] imageByte;
	private Address address;
	/**
	 * Starts empty, so getPersonContacts is non-null unless null is set. When a member is read
	 * back from storage, the stored list is used instead.
	 */
	private ArrayList<PersonContact> personContacts = new ArrayList<PersonContact>();

	private transient ArrayList<MemberImageObserver> imageObservers;

	@Override
	public void subscribe(MemberImageObserver observer) {
		// Created on first use, which also covers a member just read back from storage.
		if (imageObservers == null) {
			imageObservers = new ArrayList<MemberImageObserver>();
		}
		// Subscribing an equal observer twice keeps one entry, so it is notified once.
		if (!imageObservers.contains(observer)) {
			imageObservers.add(observer);
		}
	}

	@Override
	public void unsubscribe(MemberImageObserver observer) {
		// Does nothing when no one has ever subscribed.
		if (imageObservers != null) {
			imageObservers.remove(observer);
		}
	}

	@Override
	public void notifyObserver(byte[] imageByte) {
		if (imageObservers != null) {
			// Iterates over a copy, so an observer can unsubscribe inside its callback without a
			// ConcurrentModificationException.
			for (MemberImageObserver observer : new ArrayList<MemberImageObserver>(imageObservers)) {
				observer.updateMemberProfileImage(imageByte);
			}
		}
	}

	/**
	 * Asks the server for the registration details of the patient of a scanned encounter; the
	 * reply goes to the listener.
	 */
	public void getMemberInfoFromQrCode(Context appContext, long patientId, String encounterId,
			XtrAPIRequestHandler.XtrAPIResponseListener listener) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Sends the patientId argument, not this member's patientId field.
			jsonObject.put("encounterId", encounterId);
			jsonObject.put("patientId", patientId);
		} catch (JSONException e) {
			// A failed put is only printed, and the request still goes out with whatever fields
			// were added.
			e.printStackTrace();
		}
		// Sent as GET at IMMEDIATE priority. This method writes nothing from the reply into the
		// member.
		XtrAPIRequestHandler.createRequest(appContext, jsonObject, Request.Method.GET,
				METHOD_GET_MEMBER_INFO_FOR_ENCOUNTER, Constants.SERVLET_CLIENT_ACCESS, TAG, false,
				Request.Priority.IMMEDIATE, listener);
	}

	/**
	 * Asks the server for the name and contacts to register with, from a scanned encounter; the
	 * reply goes to the listener.
	 */
	public void getPatientInfoForQrCodeRegi(Context appContext, String encounterId,
			XtrAPIRequestHandler.XtrAPIResponseListener listener) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("encounterId", encounterId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same request shape as above, but only the encounterId is sent.
		XtrAPIRequestHandler.createRequest(appContext, jsonObject, Request.Method.GET,
				METHOD_GET_PATIENT_INFO_FOR_QR_REGISTRATION, Constants.SERVLET_CLIENT_ACCESS, TAG, false,
				Request.Priority.IMMEDIATE, listener);
	}

	public long getMember_id() {
		return member_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getFName() {
		return fName;
	}

	public void setFName(String fName) {
		this.fName = fName;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getGenderId() {
		return genderId;
	}

	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public String getBloodgroup() {
		return bloodgroup;
	}

	public void setBloodgroup(String bloodgroup) {
		this.bloodgroup = bloodgroup;
	}

	public long getBloodGroupId() {
		return bloodGroupId;
	}

	public void setBloodGroupId(long bloodGroupId) {
		this.bloodGroupId = bloodGroupId;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public long getMaritalStatusId() {
		return maritalStatusId;
	}

	public void setMaritalStatusId(long maritalStatusId) {
		this.maritalStatusId = maritalStatusId;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public long getRelationId() {
		return relationId;
	}

	public void setRelationId(long relationId) {
		this.relationId = relationId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPersonAddressId() {
		return personAddressId;
	}

	public void setPersonAddressId(String personAddressId) {
		this.personAddressId = personAddressId;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getImageByte() {
		return imageByte;
	}

	/**
	 * Stores the photo and tells the subscribed screens about it.
	 */
	public void setImageByte(byte[] imageByte) {
		// The field is set before notifying, so an observer that calls getImageByte sees the new
		// photo. A null photo is passed on too.
		this.imageByte = imageByte;
		notifyObserver(imageByte);
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public ArrayList<PersonContact> getPersonContacts() {
		return personContacts;
	}

	/**
	 * Replaces the list with the caller's own; passing null makes getPersonContacts return null.
	 */
	public void setPersonContacts(ArrayList<PersonContact> personContacts) {
		this.personContacts = personContacts;
	}
}
