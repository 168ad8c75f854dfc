package com.selsadex.subject;

import com.selsadex.model.PatientTestPackage;
import com.selsadex.observer.TestPackageListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code TestPackageListObserver} observers for this subject
 * 2) Un Subscribing {@code TestPackageListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface TestPackageListSubject {
    /**
     * Subscribes the specified {@code TestPackageListObserver} for this subject.
     * @param observer The {@code TestPackageListObserver} to be subscribed.
     */
	public void subscribe(TestPackageListObserver observer);
	/**
     * Unsubscribes the specified {@code TestPackageListObserver} for this subject.
     * @param observer The {@code TestPackageListObserver} to be unsubscribed.
     */
	public void unsubscribe(TestPackageListObserver observer);	
	/**
	 * Notify the observers that user has changed patient test packages by adding a new test package or removing an existing test package.
	 * Update all the subscribed {@code TestPackageListObserver}s about the newly added test package or removed test package.
	 * @param testPackages ArrayList of {@code PatientTestPackage} Objects
	 * @param resultcode The code which describes that a test package was added , removed or current list is null.
	 */
	public void notifyChangeInTestPackageList(ArrayList<PatientTestPackage> testPackages, int resultcode);

}
