// Stands in for AChartEngine's chart view. Not a chart renderer: it draws the series plainly (lines and
// points, or range bars) over the renderer's axis range, with grid, axis labels and chart values.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Draws the whole chart in onDraw from the dataset and renderer it was built with: the plot box
 * from the margins, the axis range from findRange, then labels, grid and axes, then each series
 * clipped to the box. Unlike AChartEngine's GraphicalView, which is built from a chart object and
 * handles touch for zoom and pan, this view takes the dataset and renderer directly and has no
 * touch handling, so the zoom and pan settings change nothing.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	/** The date pattern of the x labels of a time chart, or null for numbers. */
	private final String mDateFormat;
	private final boolean mBars;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat mNumber = new DecimalFormat("#.##");
	private float mLeft, mTop, mRight, mBottom;
	private double mMinX, mMaxX, mMinY, mMaxY;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String dateFormat, boolean bars) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mDateFormat = dateFormat;
		mBars = bars;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		XYMultipleSeriesRenderer r = mRenderer;
		int[] margins = r.getMargins();
		mTop = margins[0];
		mLeft = margins[1];
		mBottom = getHeight() - margins[2];
		mRight = getWidth() - margins[3];
		if (mRight <= mLeft || mBottom <= mTop) {
			return;
		}
		findRange();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, getWidth(), mTop, mPaint);
		canvas.drawRect(0, mBottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, mTop, mLeft, mBottom, mPaint);
		canvas.drawRect(mRight, mTop, getWidth(), mBottom, mPaint);
		mPaint.setTextSize(r.getLabelsTextSize());
		mPaint.setStrokeWidth(1);
		mPaint.setColor(r.getLabelsColor());
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(r.getChartTitle(), (mLeft + mRight) / 2, mTop / 2 + r.getLabelsTextSize() / 2, mPaint);
		for (int i = 0; i <= r.getXLabels() && r.getXLabels() > 0; i++) {
			double x = mMinX + i * (mMaxX - mMinX) / r.getXLabels();
			String label = mDateFormat != null ? new SimpleDateFormat(mDateFormat).format(new Date((long) x)) : mNumber.format(x);
			xLabel(canvas, x, label);
		}
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			xLabel(canvas, label.getKey(), label.getValue());
		}
		for (int i = 0; i <= r.getYLabels() && r.getYLabels() > 0; i++) {
			double y = mMinY + i * (mMaxY - mMinY) / r.getYLabels();
			yLabel(canvas, y, mNumber.format(y));
		}
		for (Map.Entry<Double, String> label : r.getYTextLabels().entrySet()) {
			yLabel(canvas, label.getKey(), label.getValue());
		}
		mPaint.setColor(r.getAxesColor());
		canvas.drawLine(mLeft, mBottom, mRight, mBottom, mPaint);
		canvas.drawLine(mLeft, mTop, mLeft, mBottom, mPaint);
		canvas.save();
		canvas.clipRect(mLeft, mTop, mRight, mBottom);
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			drawSeries(canvas, mDataset.getSeriesAt(s), s < r.getSeriesRendererCount() ? r.getSeriesRendererAt(s) : null);
		}
		canvas.restore();
	}

	/** The renderer's axis range where set, else the data's. */
	private void findRange() {
		mMinX = mMinY = Double.MAX_VALUE;
		mMaxX = mMaxY = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				mMinX = Math.min(mMinX, series.getX(i));
				mMaxX = Math.max(mMaxX, series.getX(i));
				mMinY = Math.min(mMinY, series.getY(i));
				mMaxY = Math.max(mMaxY, series.getY(i));
			}
		}
		mMinX = Double.isNaN(mRenderer.getXAxisMin()) ? mMinX : mRenderer.getXAxisMin();
		mMaxX = Double.isNaN(mRenderer.getXAxisMax()) ? mMaxX : mRenderer.getXAxisMax();
		mMinY = Double.isNaN(mRenderer.getYAxisMin()) ? mMinY : mRenderer.getYAxisMin();
		mMaxY = Double.isNaN(mRenderer.getYAxisMax()) ? mMaxY : mRenderer.getYAxisMax();
		if (mMinX > mMaxX) {
			mMinX = 0;
			mMaxX = 1;
		}
		if (mMinY > mMaxY) {
			mMinY = 0;
			mMaxY = 1;
		}
		if (mMinX == mMaxX) {
			mMinX--;
			mMaxX++;
		}
		if (mMinY == mMaxY) {
			mMinY--;
			mMaxY++;
		}
	}

	private float px(double x) {
		return (float) (mLeft + (x - mMinX) / (mMaxX - mMinX) * (mRight - mLeft));
	}

	private float py(double y) {
		return (float) (mBottom - (y - mMinY) / (mMaxY - mMinY) * (mBottom - mTop));
	}

	/** Draws label under the x axis at x, one line per "\n" part, with a grid line when the grid shows. */
	private void xLabel(Canvas canvas, double x, String label) {
		if (x < mMinX || x > mMaxX) {
			return;
		}
		if (mRenderer.isShowGrid()) {
			mPaint.setColor(mRenderer.getGridColor());
			canvas.drawLine(px(x), mTop, px(x), mBottom, mPaint);
		}
		if (mRenderer.isShowLabels()) {
			mPaint.setColor(mRenderer.getXLabelsColor());
			mPaint.setTextAlign(Paint.Align.CENTER);
			String[] lines = label.split("\n");
			for (int i = 0; i < lines.length; i++) {
				canvas.drawText(lines[i], px(x), mBottom + (i + 1) * mPaint.getTextSize(), mPaint);
			}
		}
	}

	private void yLabel(Canvas canvas, double y, String label) {
		if (y < mMinY || y > mMaxY) {
			return;
		}
		if (mRenderer.isShowGrid()) {
			mPaint.setColor(mRenderer.getGridColor());
			canvas.drawLine(mLeft, py(y), mRight, py(y), mPaint);
		}
		if (mRenderer.isShowLabels()) {
			mPaint.setColor(mRenderer.getYLabelsColor());
			mPaint.setTextAlign(mRenderer.getYLabelsAlign());
			float x = mRenderer.getYLabelsAlign() == Paint.Align.RIGHT ? mLeft - 4
					: mRenderer.getYLabelsAlign() == Paint.Align.LEFT ? 0 : mLeft / 2;
			canvas.drawText(label, x, py(y) + mPaint.getTextSize() / 3, mPaint);
		}
	}

	/** Lines through the points (points as circles), or one bar per pair of points. */
	private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer seriesRenderer) {
		XYSeriesRenderer r = seriesRenderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) seriesRenderer : new XYSeriesRenderer();
		mPaint.setColor(seriesRenderer != null ? seriesRenderer.getColor() : r.getColor());
		mPaint.setStrokeWidth(r.getLineWidth());
		mPaint.setStyle(Paint.Style.FILL);
		if (mBars) {
			// The bar width here is the renderer's bar width but at least 6 pixels, so the default
			// of -1 gives 6, and the bar spacing is never read; AChartEngine uses a set bar width
			// as it is, and when none is set it derives the width from the spread of the points
			// and the spacing.
			float half = Math.max(mRenderer.getBarWidth(), 6) / 2;
			for (int i = 0; i + 1 < series.getItemCount(); i += 2) {
				float x = px(series.getX(i));
				float y1 = py(series.getY(i));
				float y2 = py(series.getY(i + 1));
				canvas.drawRect(x - half, Math.min(y1, y2), x + half, Math.max(y1, y2), mPaint);
			}
			return;
		}
		for (int i = 0; i + 1 < series.getItemCount(); i++) {
			canvas.drawLine(px(series.getX(i)), py(series.getY(i)), px(series.getX(i + 1)), py(series.getY(i + 1)), mPaint);
		}
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(r.getChartValuesTextSize());
		for (int i = 0; i < series.getItemCount(); i++) {
			float x = px(series.getX(i));
			float y = py(series.getY(i));
			if (r.getPointStyle() != null) {
				mPaint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(x, y, mRenderer.getPointSize(), mPaint);
				mPaint.setStyle(Paint.Style.FILL);
			}
			if (r.isDisplayChartValues()) {
				canvas.drawText(mNumber.format(series.getY(i)), x, y - mRenderer.getPointSize() - 4, mPaint);
			}
		}
		mPaint.setTextSize(mRenderer.getLabelsTextSize());
	}
}
