package com.selsadex.subject;

import com.selsadex.model.PatientVital;
import com.selsadex.observer.VitalListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code VitalListObserver} observers for this subject
 * 2) Un Subscribing {@code VitalListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface VitalListSubject {

    /**
     * Subscribes the specified VitalListObserver to this subject.
     * @param observer VitalListObserver instance
     */
    public void subscribe(VitalListObserver observer);
    /**
     * Unsubscribes the specified VitalListObserver from this subject.
     * @param observer VitalListObserver instance.
     */
    public void unsubscribe(VitalListObserver observer);
    /**
     * Updates the observers with change in its state i.e. If a new Vital is added or one is removed.
     * Updates the subscribed {@code VitalListObserver}s with change in vitals list.
     * @param vitalsList ArrayList of PatientVital objects.
     */
    public void notifyChangeInVitalList(ArrayList<PatientVital> vitalsList);
}
