/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager hooks the strip's PageListener onto
 * the pager and builds the tabs. From then on each page scroll sets currentPosition and
 * currentPositionOffset, scrolls the row and redraws, and onDraw places the indicator from those
 * two fields. Tab clicks go the other way and call setCurrentItem on the pager. An outside
 * listener set with setOnPageChangeListener gets each event after the strip's own work.
 */
package com.selsadex.model.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Tab strip over a ViewPager: one tab per page in a horizontal row (child 0, a LinearLayout),
 * an indicator line under the current tab, and a tap on a tab opens its page. Tabs are the
 * views of the adapter when it is an {@link IconViewTabProvider}, else TextViews with the page
 * titles.
 */
public class XtrSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Adapters implementing this supply their own tab view per page, so page titles, allCaps and
	 * tabPadding are not applied to those tabs.
	 */
	public interface IconViewTabProvider {
		View getPageTabView(int position);
	}

	private final LinearLayout tabsContainer;
	private final PageListener pageListener = new PageListener();
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both are pixels converted from dp at construction: 12 dp of side padding on text tabs, and
	 * 52 dp of room kept to the left of the current tab when the row scrolls.
	 */
	private final int tabPadding, scrollOffset;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private ViewPager pager;
	/**
	 * The page at or left of the pager's scroll position, and the fraction from 0 to 1 scrolled
	 * past it; onPageScrolled sets them and onDraw reads them.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	private int indicatorHeight;
	private boolean shouldExpand;
	private boolean allCaps = true;

	public XtrSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The row fills the strip's width, so tabs weighted by shouldExpand can share it.
		setFillViewport(true);
		// A HorizontalScrollView skips its own onDraw by default; without this the indicator would
		// never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = context.getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		tabPadding = (int) (12 * density);
		scrollOffset = (int) (52 * density);
		indicatorPaint.setColor(0xFF83BF1D);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		// The tabs are built from the adapter right away, so the pager must have one before it is
		// attached.
		if (pager.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		// A strip moved to another pager stops listening to the old one, which would otherwise
		// keep moving the indicator.
		if (this.pager != null)
			this.pager.removeOnPageChangeListener(pageListener);
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/** Listener that gets the pager's page events after the strip has handled them. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		// Needs setViewPager first, because it reads the pager. Tabs are dropped and rebuilt in
		// adapter order, so child i is the tab of page i.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			if (adapter instanceof IconViewTabProvider) {
				addTab(i, ((IconViewTabProvider) adapter).getPageTabView(i));
			} else {
				CharSequence title = adapter.getPageTitle(i);
				String text = title == null ? "" : title.toString();
				TextView tab = new TextView(getContext());
				tab.setText(allCaps ? text.toUpperCase(Locale.getDefault()) : text);
				tab.setGravity(Gravity.CENTER);
				tab.setSingleLine();
				tab.setPadding(tabPadding, 0, tabPadding, 0);
				addTab(i, tab);
			}
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		invalidate();
	}

	private void addTab(final int position, View tab) {
		tab.setFocusable(true);
		// position is captured per tab, so each tab opens its own page.
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** True: the tabs share the strip's width equally. Takes effect when the tabs are built. */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	/** Height of the indicator line in pixels; 0 hides it. */
	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	/** Upper-case page titles on text tabs (default true). Takes effect when the tabs are built. */
	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
	}

	private void scrollToChild(int position, int offset) {
		View child = tabsContainer.getChildAt(position);
		if (child == null)
			return;
		// offset makes the scroll follow a page drag. At density 2, a tab at left 300 with offset
		// 50 gives 300 + 50 - 104 = 246. Only the first tab at rest is scrolled to without the
		// margin.
		int newScrollX = child.getLeft() + offset;
		if (position > 0 || offset > 0)
			newScrollX -= scrollOffset;
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null || indicatorHeight <= 0)
			return;
		// The indicator slides and resizes toward the next tab. With the current tab at 0..100,
		// the next at 100..260 and offset 0.5: left = 0 + 0.5 * 100 = 50 and right = 100 + 0.5 *
		// 160 = 180.
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		View nextTab = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && nextTab != null) {
			left += currentPositionOffset * (nextTab.getLeft() - left);
			right += currentPositionOffset * (nextTab.getRight() - right);
		}
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A positionOffset of 0.25 over a 200-pixel tab scrolls the row 50 pixels past that
			// tab's start.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null)
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			invalidate();
			if (delegatePageListener != null)
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once the pager settles, the row snaps to the selected tab with no drag offset.
			if (state == ViewPager.SCROLL_STATE_IDLE)
				scrollToChild(pager.getCurrentItem(), 0);
			if (delegatePageListener != null)
				delegatePageListener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageSelected(int position) {
			if (delegatePageListener != null)
				delegatePageListener.onPageSelected(position);
		}
	}
}
