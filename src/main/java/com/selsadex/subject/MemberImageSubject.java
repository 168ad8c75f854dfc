package com.selsadex.subject;

import com.selsadex.observer.MemberImageObserver;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@code MemberImageObserver} observers for this subject
 * 2) Un Subscribing {@code MemberImageObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface MemberImageSubject {
    /**
     * Subscribe the specified {@code MemberImageObserver} for this subject.
     * @param observer The {@code MemberImageObserver} to be subscribed for updates.
     */
    public void subscribe(MemberImageObserver observer);
    /**
     * Unsubscribe the specified {@code MemberImageObserver} for this subject
     * @param observer The {@code MemberImageObserver} to be unsubscribed from updates
     */
    public void unsubscribe(MemberImageObserver observer);
    /**
     * Notify the observers about change in member image.
     * Update all the subscribed {@code MemberImageObserver}s about the change in member image.
     * @param imageByte Byte array representation of image.
     */
    public void notifyObserver(byte[] imageByte);
}
