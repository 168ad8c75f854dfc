/*
 * Holds one family member's id, names, gender, number and relation. The class has setters only and
 * no getters, so values are stored as given but nothing here reads them back.
 */
package com.selsadex.model;

/**
 * One row of the local FAMILY table (DatabaseHandler.getFamilyList).
 */
public class Person {

	private String personId;
	private String fname;
	private String lname;
	private String gender;
	private int number;
	private String relation;

	public void setgetPersonId(String personId) {
		this.personId = personId;
	}

	public void setfname(String fname) {
		this.fname = fname;
	}

	public void setlname(String lname) {
		this.lname = lname;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
}
