/*
 * Callback that receives an updated test package list together with an int result size.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientTestPackage;

import java.util.ArrayList;

public interface TestPackageListObserver {

	public void updateChangeInTestPackageList(ArrayList<PatientTestPackage> testPackageList, int resultSize);
}
