package com.selsadex.model;

/**
 * One contact of an account department (account_contact table).
 */
public class AccountContact {

	private String contact;
	private String description;

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
