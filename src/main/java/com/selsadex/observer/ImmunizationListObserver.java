/*
 * Callback that receives an updated immunization list together with an int result size.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientImmunization;

import java.util.ArrayList;

public interface ImmunizationListObserver {

	public void updateChangeInImmunizationList(ArrayList<PatientImmunization> immunizationList, int resultSize);
}
