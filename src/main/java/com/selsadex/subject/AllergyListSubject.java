package com.selsadex.subject;

import com.selsadex.model.PatientAllergy;
import com.selsadex.observer.AllergyListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface provide behaviours for :-
 * 1) Subscribing {@code AllergyListObserver} observers for this subject
 * 2) Un Subscribing {@code AllergyListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface AllergyListSubject {	  
    /** 
     * Subscribe the specified {@code AllergyListObserver} for this subject
     * @param observer The {@link AllergyListObserver} to be subscribed.
     */
    public void subscribe(AllergyListObserver observer);
    /**
     * Unsubscribe the specified {@code AllergyListObserver} for this subject.
     * @param observer The {@code AllergyListObserver} to be unsubscribed.  
     */
    public void unsubscribe(AllergyListObserver observer);
    /**
     * Notify the observers that user has changed patient allergies by adding a new allergy or removing an existing allergy.
     * Update all the subscribed {@code AllergyListObserver}s about the newly added allergy or removed allergy.
     * @param allergies ArrayList of {@code PatientAllergy} Objects
     * @param resultcode The code which describes that an allergy was added , removed or current list is null.
     */
    public void notifyChangeInAllergyList(ArrayList<PatientAllergy> allergies, int resultcode);
}
