/*
 * Holds appointment fields for this package; the empty constructor leaves every field at its
 * default.
 */
package com.selsadex.view;

class Appointment {
	
	int id;
	int doctorId;
	int memberId;
	String appointmenttime;
	String location;
	String type;

	public Appointment() {}

}
