package com.selsadex.subject;

import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.PatientTestPackage;
import com.selsadex.observer.LabtestListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code LabtestListObserver} observers for this subject
 * 2) Un Subscribing {@code LabtestListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface LabtestListSubject {
    /**
     * Subscribes the specified {@code LabtestListObserver} for this subject.
     * @param observer The {@code LabtestListObserver} to be subscribed for updates.
     */
	public void subscribe(LabtestListObserver observer);
	/**
     * Unsubscribes the specified {@code LabtestListObserver} for this subject.
     * @param observer The {@code LabtestListObserver} to be unsubscribed for updates.
     */
	public void unsubscribe(LabtestListObserver observer);	
	/**
	 * Notify the observers about fetched patient labtests, by updating the subscribed {@code LabtestListObserver}s
	 * @param labtests The {@code ArrayList} of {@code PatientLabtest} objects which are fetched by the system. 
	 * @param testPackages The {@code ArrayList} of {@code PatientTestPackage} objects which are fetched by the system.
	 */	
	public void notifyObserver(ArrayList<PatientLabtest> labtests, ArrayList<PatientTestPackage> testPackages);
    /**
     * Notifies the observers about fetched subtests for a particular labtest, by updating the subscribed {@code LabtestListObserver}s
     * @param subtests The {@code ArrayList} of {@code PatientLabtestResult} objects which are fetched by the system.
     */
    public void notifySubtestLoadedForLabtest(ArrayList<PatientLabtestResult> subtests);
}
