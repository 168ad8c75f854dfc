package com.selsadex.subject;

import com.selsadex.model.PatientMedication;
import com.selsadex.observer.MedicationListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code MedicationListObserver} observers for this subject
 * 2) Un Subscribing {@code MedicationListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface MedicationListSubject {
    /**
     * Subscribes the specified {@code MedicationListObserver} for this subject.
     * @param observer The {@code MedicationListObserver} to be subscribed.
     */
	public void subscribe(MedicationListObserver observer);
	/**
     * Unsubscribes the specified {@code MedicationListObserver} for this subject.
     * @param observer The {@code MedicationListObserver} to be unsubscribed.
     */
	public void unsubscribe(MedicationListObserver observer);	
	/**
	 * Notify the observers that user has changed patient medications by adding a new medication or removing an existing medication.
	 * Update all the subscribed {@code MedicationListObserver}s about the newly added medication or removed medication.
	 * @param medicationsList ArrayList of {@code PatientMedication} Objects
	 * @param resultcode The code which describes that a medication was added , removed or current list is null.
	 */
	public void notifyChangeInMedicationList(ArrayList<PatientMedication> medicationsList, int resultcode);

}
