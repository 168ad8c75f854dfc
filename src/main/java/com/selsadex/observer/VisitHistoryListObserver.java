/*
 * Callback that hands implementers an updated list of patient visit history entries.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientVisitHistory;

import java.util.ArrayList;

public interface VisitHistoryListObserver {
	public void updateVisitHistory(ArrayList<PatientVisitHistory> visitHistoryList);
}
