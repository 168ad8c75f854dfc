package com.selsadex.model;

import java.io.Serializable;

/**
 * serialVersionUID is fixed at 1, so compatible field changes still read older serialized
 * instances. Raise it when a change breaks that.
 */
public class PersonContact implements Serializable{
	private static final long serialVersionUID = 1L;

	private String contact;
	private String telecomEquipmentTypeMlovCode;
	private String telecomUseCodeMlovCode;
	
	/**
	 * The contact id is held as a String, not a number.
	 */
	private String personContactId;
	private boolean isPrimary;
	
	/**
	 * @return isPrimary
	 */
	public boolean isPrimary() {
		return isPrimary;
	}

	/**
	 * @return the personContactId
	 */
	public String getPersonContactId() {
		return personContactId;
	}
	/**
	 * @param personContactId the personContactId to set
	 */
	public void setPersonContactId(String personContactId) {
		this.personContactId = personContactId;
	}
	/**
	 * @param isPrimary the isPrimary to set
	 */
	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}
	/**
	 * @return the contact
	 */
	public String getContact() {
		return contact;
	}
	/**
	 * @param contact the contact to set
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}
	/**
	 * @return the telecomEquipmentTypeMlovCode
	 */
	public String getTelecomEquipmentTypeMlovCode() {
		return telecomEquipmentTypeMlovCode;
	}
	/**
	 * @param telecomEquipmentTypeMlovCode the telecomEquipmentTypeMlovCode to set
	 */
	public void setTelecomEquipmentTypeMlovCode(String telecomEquipmentTypeMlovCode) {
		this.telecomEquipmentTypeMlovCode = telecomEquipmentTypeMlovCode;
	}
	/**
	 * @return the telecomUseCodeMlovCode
	 */
	public String getTelecomUseCodeMlovCode() {
		return telecomUseCodeMlovCode;
	}
	/**
	 * @param telecomUseCodeMlovCode the telecomUseCodeMlovCode to set
	 */
	public void setTelecomUseCodeMlovCode(String telecomUseCodeMlovCode) {
		this.telecomUseCodeMlovCode = telecomUseCodeMlovCode;
	}
	
	

}
