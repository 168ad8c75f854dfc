package com.selsadex.subject;

import com.selsadex.model.PatientAppointment;
import com.selsadex.observer.AppointmentListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code AppointmentListObserver} observers for this subject
 * 2) Un Subscribing {@code AppointmentListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface AppointmentListSubject {
    /**
     * Subscribe the specified {@code AppointmentListObserver} for this subject.
     * @param observer The {@code AppointmentListObserver} to be subscribed for updates.
     */
	public void subscribe(AppointmentListObserver observer);
	/**
     * Unsubscribe the specified {@code AppointmentListObserver} for this subject.
     * @param observer The {@code AppointmentListObserver} to be unsubscribed for updates.
     */
	public void unsubscribe(AppointmentListObserver observer);	
	/**
	 * Notify the observers about fetched patient appointments, by updating the subscribed {@code AppointmentListObserver}s
	 * @param appointments The {@code ArrayList} of {@code PatientAppointment} objects which are fetched by the system. 
	 */
	public void notifyObserver(ArrayList<PatientAppointment> appointments);
}
