package com.selsadex.subject;

import com.selsadex.model.PatientImaging;
import com.selsadex.observer.ImagingListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code ImagingListObserver} observers for this subject
 * 2) Un Subscribing {@code ImagingListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface ImagingListSubject {
    /**
     * Subscribe the specified {@code ImagingListObserver} for this subject.
     * @param observer The {@code ImagingListObserver} to be subscribed for updates.
     */
	public void subscribe(ImagingListObserver observer);
	/**
     * Unsubscribe the specified {@code ImagingListObserver} for this subject.
     * @param observer The {@code ImagingListObserver} to be unsubscribed for updates.
     */
	public void unsubscribe(ImagingListObserver observer);	
	/**
	 * Notify the observers about fetched patient imagings, by updating the subscribed {@code ImagingListObserver}s
	 * @param imagings The {@code ArrayList} of {@code PatientImaging} objects which are fetched by the system. 
	 */   
	public void notifyObserver(ArrayList<PatientImaging> imagings);

}
