/*
 * Maps rows that describe a service's images onto objects with seven listed columns, keyed by
 * service_image_id. The image columns are held as strings, and a separate byte array sits beside
 * them without appearing in getPojoFields.
 */
package com.selsadex.model;

public class ServiceImage extends XtrSQLWrapper {
	@Override
	public String getPrimaryKey() {
		return "service_image_id";
	}

	@Override
	public String[] getPojoFields() { 
		 String pojoProperties[]={"service_image_id", "service_id", "foreground_image", "background_image",
				 "url", "last_timestamp", "isDeleted"
				};
				    return pojoProperties;
	}
	private String service_image_id;
	private String service_id;
	private String foreground_image;
	private String background_image;
	private String url;
	private String last_timestamp;
	/**
	 * The deletion flag is an int here, whereas TestPackage holds its own as a boolean.
	 */
	private int isDeleted;
	/**
	 * Byte form of an image, read and written only through the two accessors below. Both accessors
	 * use the same backgroud spelling, so a rename must change all three names.
	 */
	private byte[] backgroud_image_byte;
	
	public byte[] getBackgroud_image_byte() {
		return backgroud_image_byte;
	}
	public void setBackgroud_image_byte(byte[] backgroud_image_byte) {
		this.backgroud_image_byte = backgroud_image_byte;
	}
	public String getService_image_id() {
		return service_image_id;
	}
	public void setService_image_id(String service_image_id) {
		this.service_image_id = service_image_id;
	}
	public String getService_id() {
		return service_id;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	public String getForeground_image() {
		return foreground_image;
	}
	public void setForeground_image(String foreground_image) {
		this.foreground_image = foreground_image;
	}
	public String getBackground_image() {
		return background_image;
	}
	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLast_timestamp() {
		return last_timestamp;
	}
	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}
	public int getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	
	
}
