// Stand-in for Helpshift's pager view: a plain ViewPager.
package com.helpshift.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HSViewPager extends ViewPager {

    public HSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
