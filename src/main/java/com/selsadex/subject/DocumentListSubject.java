package com.selsadex.subject;

import com.selsadex.model.PatientDocument;
import com.selsadex.observer.DocumentListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface provides behaviours for :-
 * 1) Subscribing {@code DocumentListObserver} observers for this subject
 * 2) Un Subscribing {@code DocumentListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface DocumentListSubject {
    /**
     * Subscribe the specified {@code DocumentListObserver} for this subject.
     * @param observer The {@code DocumentListObserver} to be subscribed for updates.
     */
	public void subscribe(DocumentListObserver observer);
	/**
     * Unsubscribe the specified {@code DocumentListObserver} for this subject.
     * @param observer The {@code DocumentListObserver} to be unsubscribed for updates.
     */
	public void unsubscribe(DocumentListObserver observer);	
	/**
	 * Notify the observers about fetched patient documents, by updating the subscribed {@code DocumentListObserver}s
	 * @param documents The {@code ArrayList} of {@code PatientDocument} objects which are fetched by the system. 
	 */	
	public void notifyObserver(ArrayList<PatientDocument> documents);

}
