/*
 * Callback that receives an updated medication list together with an int result size.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientMedication;

import java.util.ArrayList;

public interface MedicationListObserver {

	public void updateChangeInMedicationList(ArrayList<PatientMedication> medicationList, int resultSize);
}
