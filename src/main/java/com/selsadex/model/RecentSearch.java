package com.selsadex.model;

import android.content.ContentValues;

import com.selsadex.CoreSystemContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One search the user ran (type, speciality and/or place), kept in the RecentSearch table and offered
 * again by the search screen, newest first.
 */
public class RecentSearch extends XtrSQLWrapper {

	private long recentSearchId;
	private int specialityId;
	private String specialityName;
	private String area;
	private String city;
	private String state;
	private String latitude;
	private String longitude;
	private String searchType;

	@Override
	public String getPrimaryKey() {
		return "recentSearchId";
	}

	@Override
	public String[] getPojoFields() {
		String[] pojoProperties = { "recentSearchId", "specialityId",
				"specialityName", "area", "city", "state", "latitude",
				"longitude", "searchType" };
		return pojoProperties;
	}

	/**
	 * Stores the given search as a new row; the id is given by the table. The same search stored
	 * before (type, speciality and place) is dropped, so it is kept once, as the newest.
	 */
	public void insertRecentSearchData(RecentSearch recentSearch) {
		DatabaseHandler.getInstance(CoreSystemContext.getInstance()).getDatabase().delete("RecentSearch",
				"searchType = ? AND specialityId = ? AND IFNULL(latitude, '') = ? AND IFNULL(longitude, '') = ?",
				new String[] { recentSearch.searchType, String.valueOf(recentSearch.specialityId),
						recentSearch.latitude == null ? "" : recentSearch.latitude,
						recentSearch.longitude == null ? "" : recentSearch.longitude });
		ContentValues values = new ContentValues();
		values.put("specialityId", recentSearch.specialityId);
		values.put("specialityName", recentSearch.specialityName);
		values.put("area", recentSearch.area);
		values.put("city", recentSearch.city);
		values.put("state", recentSearch.state);
		values.put("latitude", recentSearch.latitude);
		values.put("longitude", recentSearch.longitude);
		values.put("searchType", recentSearch.searchType);
		addJSONRecord(values);
	}

	/**
	 * All stored searches, the newest first.
	 */
	public ArrayList<RecentSearch> getRecentSearch() {
		ArrayList<RecentSearch> recentSearches = new ArrayList<RecentSearch>();
		List<Object> objList = getAll(" order by recentSearchId desc", false);
		for (Object object : objList) {
			recentSearches.add(RecentSearch.class.cast(object));
		}
		return recentSearches;
	}

	public int getSpecialityId() {
		return specialityId;
	}

	public void setSpecialityId(int specialityId) {
		this.specialityId = specialityId;
	}

	public String getSpecialityName() {
		return specialityName;
	}

	public void setSpecialityName(String specialityName) {
		this.specialityName = specialityName;
	}

	public String getArea() {
		return area;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLogintude() {
		return longitude;
	}

	public void setLogintude(String longitude) {
		this.longitude = longitude;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
}
