package com.selsadex.model;

/**
 * A lab test offered by the lab-test search (searchLabtestFromView); shown by its description.
 */
public class LabTestSearch {

	private String description;

	public String getDescription() {
		return description;
	}
}
