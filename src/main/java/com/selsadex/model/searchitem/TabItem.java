/*
 * Holds a tab's title and two resource ids, one for its default look and one for when it is
 * selected. The constructor sets all three, and any of them can be changed later through its
 * setter.
 */
package com.selsadex.model.searchitem;

public class TabItem {

	public TabItem(int defaultResId, int selectedResId, String tabTitle) {
		super();
		this.defaultResId = defaultResId;
		this.selectedResId = selectedResId;
		this.tabTitle = tabTitle;
	}

	private int defaultResId;
	private int selectedResId;
	private String tabTitle;

	public int getDefaultResId() {
		return defaultResId;
	}

	public void setDefaultResId(int defaultResId) {
		this.defaultResId = defaultResId;
	}

	public int getSelectedResId() {
		return selectedResId;
	}

	public void setSelectedResId(int selectedResId) {
		this.selectedResId = selectedResId;
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
	}

}
