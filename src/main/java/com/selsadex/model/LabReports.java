/*
 * Holds one lab report attachment: its file name, extension and path, category, deletion flag and
 * timestamp, plus the report owner's name, creation date and location. All of these are set and
 * read through plain getters and setters. It does not extend XtrSQLWrapper, so it has no key or
 * field list for table mapping.
 */
package com.selsadex.model;

/**
 * LabReports POJO it will hold lab report attachment information.
 */
public class LabReports {

	private int object_attachment_id;
	private String file_name;
	private String file_extension;
	private String file_path;
	/**
	 * An int flag rather than a boolean.
	 */
	private int isDeleted;
	private int attachment_category_id;
	private String last_timestamp;
	/**
	 * Three String fields declared together; the creation date is kept as text, so no date format
	 * is enforced here.
	 */
	private String lab_owner_name, lab_creation_date, location;

	public int getObject_attachment_id() {
		return object_attachment_id;
	}

	public void setObject_attachment_id(int object_attachment_id) {
		this.object_attachment_id = object_attachment_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_extension() {
		return file_extension;
	}

	public void setFile_extension(String file_extension) {
		this.file_extension = file_extension;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getAttachment_category_id() {
		return attachment_category_id;
	}

	public void setAttachment_category_id(int attachment_category_id) {
		this.attachment_category_id = attachment_category_id;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	public String getLab_owner_name() {
		return lab_owner_name;
	}

	public void setLab_owner_name(String lab_owner_name) {
		this.lab_owner_name = lab_owner_name;
	}

	public String getLab_creation_date() {
		return lab_creation_date;
	}

	/**
	 * Writes only lab_creation_date, whatever the parameter is called.
	 */
	public void setLab_creation_date(String lab_owner_name) {
		this.lab_creation_date = lab_owner_name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	
}
