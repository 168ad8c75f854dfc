/*
 * Callback that receives an updated problem list along with an int result size.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientProblem;

import java.util.ArrayList;

public interface ProblemListObserver {

	public void updateChangeInProblemList(ArrayList<PatientProblem> problemList, int resultSize);
}
