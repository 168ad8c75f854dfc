package com.selsadex.xtremum.controller;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Pager adapter of the signed-out home screen. It is created there but given no pages, so it
 * reports none.
 */
public class HomePagerAdapter extends PagerAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
