package com.selsadex.subject;

import com.selsadex.model.PatientImmunization;
import com.selsadex.observer.ImmunizationListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code ImmunizationListObserver} observers for this subject
 * 2) Un Subscribing {@code ImmunizationListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface ImmunizationListSubject {
    /**
     * Subscribes the specified {@code ImmunizationListObserver} for this subject.
     * @param observer The {@code ImmunizationListObserver} to be subscribed for updates.
     */
	public void subscribe(ImmunizationListObserver observer);
	/**
     * Unsubscribes the specified {@code ImmunizationListObserver} for this subject.
     */
	public void unsubscribe(ImmunizationListObserver observer);	
	/**
	 * Notify the observers that user has changed patient immunizations by adding a new immunization or removing an existing immunization.
	 * Update all the subscribed {@code ImmunizationListObserver}s about the newly added immunization or removed immunization.
	 * @param eventsList ArrayList of {@code PatientImmunization} Objects
	 * @param resultcode The code which describes that an immunization was added , removed or current list is null.
	 */
	public void notifyChangeInImmunizationList(ArrayList<PatientImmunization> eventsList, int resultcode);
}
