package com.selsadex.subject;

import com.selsadex.model.PatientVisitHistory;
import com.selsadex.observer.VisitHistoryListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code VisitHistoryListObserver} observers for this subject
 * 2) Un Subscribing {@code VisitHistoryListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface VisitListSubject {
    /**
     * This method subscribes the specified visit history list observer for this subject
     * @param observer The observer to be subscribed
     */
	public void subscribe(VisitHistoryListObserver observer);
	/**
     * This method unsubscribes the specified visit history list observer for this subject
     * @param observer The observer to be unsubscribed
     */
	public void unsubscribe(VisitHistoryListObserver observer);	
	/**
	 * This method notifies the observers that Visit History list of member is fetched.
	 * updates all the subscribed {@code VisitHistoryListObserver}s about the fetched visit history list of member
	 * @param patientVisitHistoryList The array list of {@code PatientVisitHistory} objects which are fetched.
	 */	
	public void notifyObserver(ArrayList<PatientVisitHistory> patientVisitHistoryList);

}
