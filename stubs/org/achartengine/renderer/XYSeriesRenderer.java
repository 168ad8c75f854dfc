// Stands in for AChartEngine's XYSeriesRenderer: line and point settings of one series. The settings the
// plain chart view does not draw are only kept.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Keeps one series' line and point settings. The point style starts as null here, which the chart
 * view reads as no markers; in AChartEngine it starts as PointStyle.POINT.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private PointStyle mPointStyle;
	private float mPointStrokeWidth = 1;
	private boolean mFillPoints;
	private float mLineWidth = 1;
	private boolean mDisplayChartValues;
	private boolean mDisplayBoundingPoints = true;
	private float mChartValuesSpacing;
	private float mChartValuesTextSize = 10;
	private int mDisplayChartValuesDistance;

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStrokeWidth(float width) {
		mPointStrokeWidth = width;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayBoundingPoints(boolean display) {
		mDisplayBoundingPoints = display;
	}

	public void setChartValuesSpacing(float spacing) {
		mChartValuesSpacing = spacing;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setDisplayChartValuesDistance(int distance) {
		mDisplayChartValuesDistance = distance;
	}
}
