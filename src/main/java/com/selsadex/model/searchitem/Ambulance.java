/*
 * An ambulance search result that adds a cell phone, a service type id and name, and the
 * isFromSelsadex flag to what SearchItem holds.
 */
package com.selsadex.model.searchitem;

/**
 * getIsFromSelsadex and isFromSelsadex read one field, and setIsFromSelsadex and setFromSelsadex both
 * write it, so either pair works.
 */
public class Ambulance extends SearchItem {
	private static final long serialVersionUID = 1L;
	private String cellPhone;
	private boolean isFromSelsadex;
	/**
	 * serviceTypeId is a boxed Long, so it stays null until set, and nothing keeps it in step with
	 * the serviceType name.
	 */
	private Long serviceTypeId;
	private String serviceType;

	public boolean getIsFromSelsadex() {
		return isFromSelsadex;
	}

	public void setIsFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public void setFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	public Long getServiceTypeId() {
		return serviceTypeId;
	}

	public void setServiceTypeId(Long serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
