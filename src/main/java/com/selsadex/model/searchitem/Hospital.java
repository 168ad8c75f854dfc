package com.selsadex.model.searchitem;

public class Hospital extends SearchItem {
	private boolean isFromSelsadex;

	/**
	 * getIsFromSelsadex and isFromSelsadex return the same field, which defaults to false.
	 */
	public boolean getIsFromSelsadex() {
		return isFromSelsadex;
	}

	public void setIsFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}
}
