package com.selsadex.subject;

import com.selsadex.observer.FamilyListObserver;
import com.selsadex.view.Member;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code FamilyListObserver} observers for this subject
 * 2) Un Subscribing {@code FamilyListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface FamilyListSubject {
    /**
     * Subscribe the specified {@code FamilyListObserver} for this subject.
     * @param observer The {@code FamilyListObserver} to be subscribed for updates.
     */
	public void subscribe(FamilyListObserver observer);
	/**
     * Unsubscribe the specified {@code FamilyListObserver} for this subject.
     * @param observer The {@code FamilyListObserver} to be unsubscribed for updates.
     */
	public void unsubscribe(FamilyListObserver observer);	
	/**
	 * Notify the observers about fetched patient family list, by updating the subscribed {@code FamilyListObserver}s
	 * @param familyList The {@code ArrayList} of {@code Member} objects which are fetched by the system. 
	 */	
	public void notifyFamilyListLoaded(ArrayList<Member> familyList);


}
