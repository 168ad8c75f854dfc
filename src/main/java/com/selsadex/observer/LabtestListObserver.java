/*
 * Two callbacks: one receives lab tests together with test packages, and the other receives the
 * results loaded for a lab test's subtests.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.PatientTestPackage;

import java.util.ArrayList;

public interface LabtestListObserver {

	public void updateLabtest(ArrayList<PatientLabtest> labtestList, ArrayList<PatientTestPackage> testPackageList);

	public void updateSubtestLoadedForLabtest(ArrayList<PatientLabtestResult> labtestResultList);
}
