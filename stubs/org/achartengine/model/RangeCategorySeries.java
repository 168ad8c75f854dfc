// Stands in for AChartEngine's RangeCategorySeries: a list of (min, max) ranges, one per category.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class RangeCategorySeries {

	private final String mTitle;
	private final List<double[]> mRanges = new ArrayList<double[]>();

	public RangeCategorySeries(String title) {
		mTitle = title;
	}

	public void add(double min, double max) {
		mRanges.add(new double[] { min, max });
	}

	/** Category i (from 1) gives two points at x = i: its min, then its max. */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(mTitle);
		for (int i = 0; i < mRanges.size(); i++) {
			series.add(i + 1, mRanges.get(i)[0]);
			series.add(i + 1, mRanges.get(i)[1]);
		}
		return series;
	}
}
