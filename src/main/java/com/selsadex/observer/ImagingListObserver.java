/*
 * Callback that hands implementers an updated list of patient imaging records.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientImaging;

import java.util.ArrayList;

public interface ImagingListObserver {

	public void updateImaging(ArrayList<PatientImaging> ImagingList);
}
