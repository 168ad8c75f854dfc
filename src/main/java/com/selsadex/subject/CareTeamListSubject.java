package com.selsadex.subject;

import com.selsadex.model.CareTeam;
import com.selsadex.observer.CareTeamListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code CareTeamListObserver} observers for this subject
 * 2) Un Subscribing {@code CareTeamListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface CareTeamListSubject {
    /**
     * This method subscribes the specified care team list observer for this subject
     * @param observer The observer to be subscribed
     */
	public void subscribe(CareTeamListObserver observer);
	/**
     * This method unsubscribes the specified care team list observer for this subject
     * @param observer The observer to be unsubscribed
     */
	public void unsubscribe(CareTeamListObserver observer);	
	/**
	 * This method notifies the observers that the care team list is fetched.
	 * Updates all the subscribed {@code CareTeamListObserver}s about the fetched care team doctors.
	 * @param careTeamDoctors The array list of {@code CareTeam} objects which are fetched.
	 */   
	public void notifyCareTeamListLoaded(ArrayList<CareTeam> careTeamDoctors);
	
	/**
	 * This method notifies the observers that a care team doctor has been added.
	 * Updates all the subscribed {@code CareTeamListObserver}s about the added Care team
	 * @param careTeam The {@code CareTeam} object which was added.
	 */
	public void notifyCareTeamDoctorAdded(CareTeam careTeam);

	/**
	 * This method notifies the observers that a care team doctor has been deleted.
	 * Updates all the subscribed {@code CareTeamListObserver}s about the deleted Care team
	 * @param careTeam The {@code CareTeam} object which was deleted.
	 */
	public void notifyCareTeamDoctorDeleted(CareTeam careTeam);
	
	/**
	 * Notifies the subscribed observers that the doctor being added is already in the care team.
	 * Unlike the added and deleted notifications, no CareTeam object is passed, so observers learn
	 * only that a duplicate was hit, not which doctor it was.
	 */
	public void notifyCareTeamDoctorAlreadyAdded();
}
