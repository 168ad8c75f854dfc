/*
 * Callback that hands implementers an updated list of patient documents.
 */
package com.selsadex.observer;

import com.selsadex.model.PatientDocument;

import java.util.ArrayList;

public interface DocumentListObserver {

	public void updateDocuments(ArrayList<PatientDocument> patientDocumentList);
}
