/*
 * Plain serializable holder of a member's postal address, set field by field through its setters.
 */
package com.selsadex.model;

import java.io.Serializable;

/**
 * Postal address of a family member; travels inside the serialized Member.
 */
public class Address implements Serializable {

	/**
	 * A fixed UID lets Member objects serialized earlier still deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String and stays null until it is set. Each place has an id and a display
	 * name set separately, so nothing here keeps a name consistent with its id.
	 */
	private String street;
	private String cityId;
	private String cityName;
	private String stateId;
	private String stateName;
	private String zipCodeId;
	private String zipCodeName;
	private String countryId;
	private String countryName;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setZipCodeId(String zipCodeId) {
		this.zipCodeId = zipCodeId;
	}

	public String getZipCodeName() {
		return zipCodeName;
	}

	public void setZipCodeName(String zipCodeName) {
		this.zipCodeName = zipCodeName;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
