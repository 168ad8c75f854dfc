package com.selsadex.subject;

import com.selsadex.model.PatientProblem;
import com.selsadex.observer.ProblemListObserver;

import java.util.ArrayList;

/*
 * This is the Subject interface. Classes using this interface will provide behaviours for :-
 * 1) Subscribing {@link ProblemListObserver} observers for this subject
 * 2) Un Subscribing {@link ProblemListObserver} observers for this subject
 * 3) Notifying the subscribed observers
 */
public interface ProblemListSubject {
	/**
	 * Subscribe the specified {@link ProblemListObserver} for this subject
	 * @param observer The {@link ProblemListObserver} to be subscribed.
	 */
    public void subscribe(ProblemListObserver observer);
    /**
     * Unsubscribe the specified {@link ProblemListObserver} for this subject
     * @param observer The {@link ProblemListObserver} to be unsubscribed.
     */
    public void unsubscribe(ProblemListObserver observer);
    /**
     * Notify the observers that problems list have been updated by addition or deletion of problem.
     * Update all the subscribed {@link ProblemListObserver}s about the updated problem list.
     * @param problems ArrayList of {@code PatientProblem} object.
     * @param resultcode The code which describes that a problem has been added , removed or it's the initial list.
     */
    public void notifyChangeInProblemList(ArrayList<PatientProblem> problems, int resultcode);
}
