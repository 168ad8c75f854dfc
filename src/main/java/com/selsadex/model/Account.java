package com.selsadex.model;

/**
 * A hospital account offered for an MRN import (getAccountListForMRN reply).
 */
public class Account {

	private String doctorAccountCode;
	private String account_name;

	public String getDoctorAccountCode() {
		return doctorAccountCode;
	}

	public void setDoctorAccountCode(String doctorAccountCode) {
		this.doctorAccountCode = doctorAccountCode;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}
}
