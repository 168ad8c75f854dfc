/*
 * Adds one flag to a search result, isFromSelsadex, which is set and read through its own pair of
 * accessors.
 */
package com.selsadex.model.searchitem;

/**
 * A laboratory found by the master search.
 */
public class Laboratory extends SearchItem {

	private static final long serialVersionUID = 1L;

	private boolean isFromSelsadex;

	public void setIsFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}
}
