/*
 * Callback that hands implementers an updated list of patient vitals.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientVital;

import java.util.ArrayList;

public interface VitalListObserver {
	public void updateChangeInVitalList(ArrayList<PatientVital> patientVitalList);
}
