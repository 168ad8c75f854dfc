// Stand-in for Helpshift's tab listener: a selected tab shows its page.
package com.helpshift;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

public class TabSelectListener implements ActionBar.TabListener {

    private final HelpshiftActivity activity;

    public TabSelectListener(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (activity.viewPager != null)
            activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
