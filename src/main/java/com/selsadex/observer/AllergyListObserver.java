/*
 * Callback that receives an updated allergy list along with an int result size.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientAllergy;

import java.util.ArrayList;

public interface AllergyListObserver {

	public void updateChangeInAllergyList(ArrayList<PatientAllergy> allergyList, int resultSize);
}
