/*
 * Plain data holder for one location. Setters store the fields as given, with no checks, and only
 * the id, name, city, url, primary number and email can be read back through getters.
 */
package com.selsadex.model;

import java.util.ArrayList;

/**
 * An account location (local Location table), as read by DatabaseHandler.
 */
public class Location {

	private String location_id;
	private String location_name;
	private String street;
	private String area;
	private String city;
	private String state;
	private String country;
	private String zipcode;
	private String url;
	private String primary_number;
	private String location_email;
	private String fax_number;
	private String secondary_number;
	private byte[] urlByte;
	/**
	 * Coordinates and distance are plain doubles that read 0.0 until set, so an unset position
	 * cannot be told apart from 0,0. Distance is only stored here and never computed from latitude
	 * and longitude.
	 */
	private double latitude;
	private double longitude;
	private double distance;
	/**
	 * isPrimary is kept as a String, not a boolean, so whatever text the caller passes is stored
	 * unchanged.
	 */
	private String isPrimary;
	/**
	 * city_id is a number that defaults to 0 and is separate from the city name string; nothing
	 * here keeps the two in step.
	 */
	private int city_id;
	private String recent_search;
	private String locationType;
	private ArrayList<String> serviceContactList;

	public String getLocation_id() {
		return location_id;
	}

	public void setLocation_id(String location_id) {
		this.location_id = location_id;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrimary_number() {
		return primary_number;
	}

	public void setPrimary_number(String primary_number) {
		this.primary_number = primary_number;
	}

	public String getLocation_email() {
		return location_email;
	}

	public void setLocation_email(String location_email) {
		this.location_email = location_email;
	}

	public void setFax_number(String fax_number) {
		this.fax_number = fax_number;
	}

	public void setSecondary_number(String secondary_number) {
		this.secondary_number = secondary_number;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show through
	 * this object.
	 */
	public void setUrlByte(byte[] urlByte) {
		this.urlByte = urlByte;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setRecent_search(String recent_search) {
		this.recent_search = recent_search;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	/**
	 * The list reference is kept as well, not copied.
	 */
	public void setServiceContactList(ArrayList<String> serviceContactList) {
		this.serviceContactList = serviceContactList;
	}
}
