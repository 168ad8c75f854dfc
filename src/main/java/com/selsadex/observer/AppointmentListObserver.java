/*
 * Callback that hands implementers a new list of patient appointments.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientAppointment;

import java.util.ArrayList;

public interface AppointmentListObserver {
	public void updateAppointments(ArrayList<PatientAppointment> appointments);
}
