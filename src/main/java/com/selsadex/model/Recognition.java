/*
 * Holds one recognition row for the XtrSQLWrapper base, with recognition_id as key and eleven
 * mapped names from getPojoFields. Both query helpers run getAll on a new instance: one returns
 * full Recognition objects for any query the caller gives, the other returns only the ids of one
 * recognition type as strings.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Recognition extends XtrSQLWrapper{

	private int recognition_id;
	private String recognition_name;
	private String eventDate;
	private String account_id;
	private int recognition_type;
	private String description;
	private String image;
	private String lastTimestamp;
	private int isDeleted;
	/**
	 * imageByte is not among the names in getPojoFields; here it is reached only through its own
	 * getter and setter.
	 */
	private byte[] imageByte;
	private String thumbUrl;

	private int status;
	
	@Override
	public String getPrimaryKey() {
		return "recognition_id";
	}

	@Override
	public String[] getPojoFields() {
        // The list uses lastTimestamp, the field name, while the accessors are spelled
        // getLast_timestamp and setLast_timestamp.
        String pojoProperties[] = {
        		"recognition_id","recognition_name", "account_id", "recognition_type", "description",
        		"image", "lastTimestamp","isDeleted", "thumbUrl", "eventDate", "status" };
    	return pojoProperties;
    }

	public int getRecognition_id() {
		return recognition_id;
	}
	public void setRecognition_id(int recognition_id) {
		this.recognition_id = recognition_id;
	}
	public String getRecognition_name() {
		return recognition_name;
	}
	public void setRecognition_name(String recognition_name) {
		this.recognition_name = recognition_name;
	}
	public String getAccount_id() {
		return account_id;
	}
	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}
	public int getRecognition_type() {
		return recognition_type;
	}
	public void setRecognition_type(int recognition_type) {
		this.recognition_type = recognition_type;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getLast_timestamp() {
		return lastTimestamp;
	}
	public void setLast_timestamp(String last_timestamp) {
		this.lastTimestamp = last_timestamp;
	}

	public int getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * @return the imageByte
	 */
	public byte[] getImageByte() {
		return imageByte;
	}

	/**
	 * @param imageByte the imageByte to set
	 */
	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}

	/**
	 * @return the eventDate
	 */
	public String getEventDate() {
		return eventDate;
	}

	/**
	 * @param eventDate the eventDate to set
	 */
	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	/**
	 * @return the thumbUrl
	 */
	public String getThumbUrl() {
		return thumbUrl;
	}

	/**
	 * @param thumbUrl the thumbUrl to set
	 */
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * The query and withSelect flag go straight to getAll; elsewhere in this code a bare where
	 * clause goes with false and a full select with true. Each row is cast to Recognition.
	 */
	public ArrayList<Recognition> getAllNewsAndUpdate(String query, boolean withSelect) {
		ArrayList<Recognition> newsAndUpdateList = new ArrayList<Recognition>();
		List<Object> objList = new Recognition().getAll(query, withSelect);
		Iterator<Object> iterator = objList.iterator();
		while (iterator.hasNext()) {
			Recognition recognitionObj = Recognition.class.cast(iterator
					.next());
			newsAndUpdateList.add(recognitionObj);
		}
		return newsAndUpdateList;
	}
	/**
	 * recognitionType is appended as-is after the equals sign, so it must already be a SQL
	 * literal; e.g. 2 gives recognition_type = 2. Only recognition_id is selected.
	 */
	public ArrayList<String> getNewEventIdList(String recognitionType) {
		ArrayList<String> newEventIdList = new ArrayList<String>();
		String query = "select recognition_id from Recognition where recognition_type = " + recognitionType;
		List<Object> objList = new Recognition().getAll(query, true);
		Iterator<Object> iterator = objList.iterator();
		while (iterator.hasNext()) {
			Recognition recognitionObj = Recognition.class.cast(iterator
					.next());
			// Each id becomes a string by joining it to an empty string, so the list holds decimal
			// text such as "15".
			newEventIdList.add(recognitionObj.recognition_id + "");
		}
		return newEventIdList;
	}
}
