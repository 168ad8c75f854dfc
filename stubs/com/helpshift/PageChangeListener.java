// Stand-in for Helpshift's pager listener: a swiped page selects its tab.
package com.helpshift;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final ActionBar actionBar;

    public PageChangeListener(HelpshiftActivity activity, ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
    }
}
