package com.selsadex.model;

/**
 * A place suggestion: its description and the Places reference.
 */
public class LocationName {

	private String name;
	private String reference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	@Override
	public String toString() {
		return name;
	}
}
