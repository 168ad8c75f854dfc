package com.selsadex.xtremum.view;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view 	the ViewPager to bind to.
	 */
	public void setViewPager(ViewPager view);
	
	/**
	 * <p>Bind the indicator to a ViewPager.</p>
	 * 	
	 * @param view 		the ViewPager to bind to.
	 * @param initialPosition	the initial position of the indicator.
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 * 
	 * @param item the page to show.
	 */
	public void setCurrentItem(int item);
	
	/**
	 * Set a page change listener component which will respond the ViewPager change event.
	 * 
	 * @param listener The callback interface which will response the page changed event. 
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	/**
	 * <p>Notify the indicator that the fragment list has changed.</p>
	 */
	public void notifyDataSetChanged();
	
}
