/*
 * Lets a pager adapter supply an icon resource for each page index.
 */
package com.selsadex.xtremum.view;

public interface IconPagerAdapter {

    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
