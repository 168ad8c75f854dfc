/*
 * A doctor search result whose locations and contacts are filled in by a getDoctorInfo server
 * call. getDoctorInfo builds a request keyed by getId() or personID, depending on isFromSelsadex.
 * Its response callback parses locations with their working hours and replaces personContacts.
 * getStringContacts then reads those contacts to pick out phone numbers. The listener is told on
 * success, on an empty response, on a parse failure and on a network error alike, so callers
 * should re-read the fields rather than assume new data arrived.
 */
package com.selsadex.model.searchitem;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.PersonContact;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A doctor search result that can load its locations and contacts from the server; isFromSelsadex
 * decides which id the request uses.
 */
public class Doctors extends SearchItem {

	private static final String TAG = Doctors.class.getSimpleName();
	private static final String METHOD_GET_DOCTOR_INFO = "getDoctorInfo";
	/**
	 * Only PHONE_NUMBERS has a case in getStringContacts, so EMAIL_IDS yields an empty list.
	 */
	public final static int PHONE_NUMBERS = 0;
	public final static int EMAIL_IDS = 1;
	private static final long serialVersionUID = 1L;

	private String userID;
	private String personID;
	private String prefix;
	private String gender;
	private String degree;
	private String cellPhone;
	private String message;
	private String doctorSpecialization;
	private String doctorSpecializationId;
	/**
	 * Defaults to false, so getDoctorInfo sends personID unless setFromSelsadex(true) was called
	 * first.
	 */
	private boolean isFromSelsadex;

	public interface DoctorPropertiesChangedListener {
		/**
		 * This function is called by getDoctorInfo() once the server response
		 * or error has been handled.
		 */
		public void onDoctorPropertiesChanged(Doctors doctor);
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPersonID() {
		return personID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getDoctorSpecializationId() {
		return doctorSpecializationId;
	}

	public void setDoctorSpecializationId(String doctorSpecializationId) {
		this.doctorSpecializationId = doctorSpecializationId;
	}

	public String getDoctorSpecialization() {
		return doctorSpecialization;
	}

	public void setDoctorSpecialization(String doctorSpecialization) {
		this.doctorSpecialization = doctorSpecialization;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}

	public void setFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	/**
	 *
	 * @param conatctType <b>PHONE_NUMBERS</b> for getting the list of phone
	 *            numbers; other types yield an empty list.
	 */
	public ArrayList<String> getStringContacts(int conatctType) {
		ArrayList<String> strContacts = new ArrayList<String>();
		// Reads the contacts that the last getDoctorInfo response stored.
		Iterator<PersonContact> iterator = personContacts.iterator();
		while (iterator.hasNext()) {
			PersonContact contact = iterator.next();
			switch (conatctType) {
				case PHONE_NUMBERS:
					// For example, a contact with code "PRN" and contact "555" is added, and any
					// other code is skipped. Codes set by getDoctorInfo come from optString, so
					// they are "" rather than null when absent.
					if (contact.getTelecomUseCodeMlovCode().equals("PRN")) {
						strContacts.add(contact.getContact());
					}
					break;
			}
		}
		return strContacts;
	}

	/**
	 * This function fetches all Doctor's properties from server. It uses
	 * <b>getId()</b> if doctor is from <b>selsadex</b> or <b>personId</b> for
	 * external Doctor. Also Call function <b>setFromSelsadex()</b> with
	 * <b>true</b> if this doctor is from <b>Selsadex</b> else set it with
	 * <b>false</b> for external doctor. Pass <b>appContext</b> for internal use
	 * and pass <b>DoctorPropertiesChangedListener</b> to notify when all
	 * properties are set.
	 *
	 */
	public void getDoctorInfo(Context appContext, final DoctorPropertiesChangedListener listener) {
		// For an external doctor the body becomes {"personId": personID, "isFromSelsadex": false},
		// and org.json drops the personId key if personID is null.
		JSONObject jsonObject = new JSONObject();
		try {
			if (isFromSelsadex) {
				jsonObject.put("doctorId", getId());
			} else {
				jsonObject.put("personId", personID);
			}
			jsonObject.put("isFromSelsadex", isFromSelsadex);
		} catch (JSONException e) {
			// After a failure here the request is still sent, with whatever keys were already put.
			e.printStackTrace();
		}
		// The results are handled in the callbacks below, not returned by this method.
		XtrAPIRequestHandler.createRequest(appContext, jsonObject, 0, METHOD_GET_DOCTOR_INFO, Constants.SERVLET_CLIENT_ACCESS, TAG, false, Request.Priority.IMMEDIATE, new XtrAPIRequestHandler.XtrAPIResponseListener() {

			@Override
			public void onResponse(String response, String methodName) {

				// A null or empty response skips parsing, leaving the earlier locations and
				// contacts untouched, but the listener is still called.
				if (response != null && response.length() > 0) {
					ArrayList<Location> locationList = new ArrayList<SearchItem.Location>();
					try {
						JSONObject replyObject = new JSONObject(response);
						/* Locations */
						JSONArray locations = replyObject.optJSONArray("locations");
						// With no "locations" key the loop never runs, so setLocationList is not
						// called and the previous list stays.
						if (locations == null) {
							locations = new JSONArray();
						}
						Log.i("Location List", "" + locations.length());
						for (int i = 0; i < locations.length(); i++) {
							JSONObject object = locations.getJSONObject(i);
							Location location = new Location();
							// Missing keys become 0 from optInt and "" from optString.
							location.setLocationId(object.optInt("locationId"));
							location.setLocationName(object.optString("locationName"));
							location.setUserId(object.optString("userId"));
							JSONArray workingHourArray = object.optJSONArray("userLocationWorkingHours");
							ArrayList<Location.LocationWorkingHour> locationWorkingHours = new ArrayList<Location.LocationWorkingHour>();
							if (workingHourArray != null) {
								for (int j = 0; j < workingHourArray.length(); j++) {
									JSONObject workingHourObject = workingHourArray.getJSONObject(j);
									Location.LocationWorkingHour locationWorkingHour = new Location.LocationWorkingHour(workingHourObject.optInt("weekday"), workingHourObject.optString("userId"), workingHourObject.optInt("locationId"), workingHourObject.optString("workingHoursTypeId"), workingHourObject.optBoolean("isHoliday"), workingHourObject.optString("fromTime"), workingHourObject.optString("toTime"));
									locationWorkingHours.add(locationWorkingHour);
									// The same growing list is set again on each pass, so once the
									// loop ends the location holds every hour parsed. When the
									// array is absent the working hours are never set.
									location.setWorkingHours(locationWorkingHours);
								}
							}
							location.setCity(object.optString("city"));
							location.setState(object.optString("state"));
							location.setCountry(object.optString("country"));
							location.setZipcode(object.optString("zipcode"));
							location.setStreet(object.optString("street", ""));
							location.setArea(object.optString("area", ""));
							locationList.add(location);
							// Setting the list on each pass means a JSONException on a later
							// location still leaves the earlier ones stored.
							setLocationList(locationList);
						}
						/* Contacts */
						JSONArray contactArray = replyObject.optJSONArray("contacts");
						// Contacts replace those already held, so repeated calls do not add them
						// again.
						personContacts = new ArrayList<PersonContact>();
						// Unlike locations, a missing "contacts" key still clears personContacts,
						// because the new empty list was already assigned.
						if (contactArray == null) {
							contactArray = new JSONArray();
						}
						for (int i = 0; i < contactArray.length(); i++) {
							JSONObject contactObject = contactArray.getJSONObject(i);
							Log.i("JSON OBJECT CONTAC", "" + contactObject);
							PersonContact personContact = new PersonContact();
							personContact.setPrimary(contactObject.optBoolean("isPrimary"));
							personContact.setContact(contactObject.optString("contact"));
							personContact.setTelecomEquipmentTypeMlovCode(contactObject.optString("telecomEquipmentTypeMlovCode"));
							personContact.setTelecomUseCodeMlovCode(contactObject.optString("telecomUseCodeMlovCode"));
							personContacts.add(personContact);
						}
					} catch (JSONException e) {
						// A parse error here can leave locations updated but contacts only partly
						// rebuilt.
						e.printStackTrace();
					}
				}
				// The listener is called whether or not parsing worked, so it cannot tell success
				// from failure.
				if (listener != null)
					listener.onDoctorPropertiesChanged(Doctors.this);
			}

			@Override
			public void onError(VolleyError err) {
				// On a network error no fields change and the listener is still called.
				Log.e(TAG, "getDoctorInfo failed", err);
				if (listener != null)
					listener.onDoctorPropertiesChanged(Doctors.this);
			}
		});
	}
}
