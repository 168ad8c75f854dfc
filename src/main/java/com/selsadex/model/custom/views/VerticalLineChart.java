/*
 * Builds an achartengine range bar chart view in which bar i spans minList[i] to maxList[i], drawn
 * in cyan with white margins. Titles, axis bounds and the month and temperature text labels are
 * fixed, so they stay the same whatever data is passed in.
 */
package com.selsadex.model.custom.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class VerticalLineChart extends AbstractDemoChart {

    private Activity mActivityContext;
    private Context mAppContext;
    private XYMultipleSeriesRenderer xyMultipleSeriesRenderer;

    public VerticalLineChart(Activity pActivityContext) {
        mActivityContext = pActivityContext;
        // The chart view is built on the application context rather than on the activity.
        mAppContext = mActivityContext.getApplicationContext();
    }

    /**
     * maxList needs at least as many entries as minList, because the loop runs over minList's
     * length and indexes both arrays; a shorter maxList throws ArrayIndexOutOfBoundsException.
     */
    public GraphicalView execute(ArrayList<Date> dateList, ArrayList<Double> minList, ArrayList<Double> maxList) {
        Double[] min;
        min = minList.toArray(new Double[minList.size()]);
        Double[] max;
        max = maxList.toArray(new Double[maxList.size()]);
        int length = min.length;
        xyMultipleSeriesRenderer = buildBarRenderer(new int[] { Color.CYAN });
        xyMultipleSeriesRenderer.setMarginsColor(Color.WHITE);

        xyMultipleSeriesRenderer.setShowLegend(false);
        xyMultipleSeriesRenderer.setXLabelsColor(Color.BLACK);
        xyMultipleSeriesRenderer.setYLabelsColor(0,Color.BLACK);
        xyMultipleSeriesRenderer.setShowGrid(false);
        xyMultipleSeriesRenderer.setZoomEnabled(true,true);
        xyMultipleSeriesRenderer.setPanEnabled(true,true);
        xyMultipleSeriesRenderer.setGridColor(Color.GRAY);
        xyMultipleSeriesRenderer.setShowLabels(true);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        RangeCategorySeries series = new RangeCategorySeries("Temperature");
        for (int i = 0; i < length; i++) {
            series.add(min[i], max[i]);
        }
        dataset.addSeries(series.toXYSeries());

        int[] colors = new int[] { Color.CYAN };
        // Same renderer object, so the settings made above and below all apply to the one returned
        // chart.
        XYMultipleSeriesRenderer renderer = xyMultipleSeriesRenderer;
        setChartSettings(renderer, "Monthly temperature range", "Month", "Celsius degrees", 0.5, 12.5,
                -30, 45, Color.GRAY, Color.LTGRAY);
        renderer.setBarSpacing(0.5);
        renderer.setBarWidth(2);

        // Zero automatic X labels leaves only the month text labels added next.
        renderer.setXLabels(0);
        renderer.setYLabels(10);
        renderer.addXTextLabel(1, "Jan");
        renderer.addXTextLabel(3, "Mar");
        renderer.addXTextLabel(5, "May");
        renderer.addXTextLabel(7, "Jul");
        renderer.addXTextLabel(10, "Oct");
        renderer.addXTextLabel(12, "Dec");
        renderer.addYTextLabel(-25, "Very cold");
        renderer.addYTextLabel(-10, "Cold");
        renderer.addYTextLabel(5, "OK");
        renderer.addYTextLabel(20, "Nice");
        // Margins are top, left, bottom, right; the wide left margin holds the right-aligned Y
        // text labels.
        renderer.setMargins(new int[] {30, 70, 10, 0});
        renderer.setYLabelsAlign(Paint.Align.RIGHT);

        return ChartFactory.getRangeBarChartView(mAppContext, dataset, renderer, BarChart.Type.STACKED);

    }
}
