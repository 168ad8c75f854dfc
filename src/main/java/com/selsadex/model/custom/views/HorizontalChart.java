package com.selsadex.model.custom.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.selsadex.R;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.view.PopupDialogRight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds one achartengine time chart. Every series added to the dataset is paired with a renderer
 * added in the same call, so series index j always uses renderer index j. Add series before
 * calling execute().
 */
public class HorizontalChart {
	private XYMultipleSeriesRenderer xyMultipleSeriesRenderer;
	private XYMultipleSeriesDataset xyMultipleSeriesDataset;
	private Context mAppContext;
	private Activity mActivityContext;
	private float x = 0.0f, y = 0.0f;
	private static final double THREEDAYS = 2.439E08;
	public HorizontalChart(Activity activityContext) {
		this.mActivityContext = activityContext;
		this.mAppContext = activityContext.getApplicationContext();
		// renderer that holds the settings of the whole chart
		xyMultipleSeriesRenderer = new XYMultipleSeriesRenderer(); 
		// xyMultipleSeriesDataset holds the series to be plotted
		xyMultipleSeriesDataset = new XYMultipleSeriesDataset(); 
		// initialize the renderer with the default settings
		initXYMultipleSeriesRenderer();
	}
	private void initXYMultipleSeriesRenderer() {
		// set the margin color
		xyMultipleSeriesRenderer.setMarginsColor(Color.WHITE);
		// hide the legend
		xyMultipleSeriesRenderer.setShowLegend(false);
		
		// set X label color
		xyMultipleSeriesRenderer.setXLabelsColor(mAppContext.getResources().getColor(R.color.pc_black_c7c6c6));
		// set Y label color
		xyMultipleSeriesRenderer.setYLabelsColor(0,mAppContext.getResources().getColor(R.color.pc_black_c7c6c6));
		xyMultipleSeriesRenderer.setShowGrid(true);
		// allow zoomin
		xyMultipleSeriesRenderer.setZoomEnabled(true,true);
		// allow panning
		xyMultipleSeriesRenderer.setPanEnabled(true,true);
		
		int margin_10 = DeviceUtilities.convertPxToDp(mAppContext, 10);
		int margin_15 = DeviceUtilities.convertPxToDp(mAppContext, 15);
		xyMultipleSeriesRenderer.setPointSize(margin_10);
		// display chart point values
		xyMultipleSeriesRenderer.setDisplayValues(true);
		// set the grid color
		xyMultipleSeriesRenderer.setGridColor(mAppContext.getResources().getColor(R.color.graph_grid_line_color));
		xyMultipleSeriesRenderer.setShowLabels(true);
		// set the margins of the chart (top, left, bottom, right)
		xyMultipleSeriesRenderer.setMargins(
				new int[] { margin_10, margin_15, margin_15, margin_10 });
		// set text size of grid level values i.e Xlabel or Ylabel
		xyMultipleSeriesRenderer.setLabelsTextSize(DeviceUtilities.convertPxToDp(mAppContext, 15));
	}
	
	private XYSeriesRenderer buildXYSeriesRenderer(int lineColor) {
		    // renderer for a single series of the chart
		    XYSeriesRenderer viewsRenderer = new XYSeriesRenderer();
		    // set the line color
		    viewsRenderer.setColor(lineColor);
		    // set the style for the data points
		    viewsRenderer.setPointStyle(PointStyle.CIRCLE);			
		    // set the stroke width of the data points
		    viewsRenderer.setPointStrokeWidth(10);
		    // fill the data point picture or not
		    viewsRenderer.setFillPoints(true);
		    // set the width of the displayed line
		    viewsRenderer.setLineWidth(DeviceUtilities.convertPxToDp(mAppContext, 2));
		    // display chart values for individual point
		    viewsRenderer.setDisplayChartValues(true);
		    // display the points at the chart bounds
		    viewsRenderer.setDisplayBoundingPoints(true);
		    viewsRenderer.setColor(lineColor);
		    viewsRenderer.setChartValuesSpacing(DeviceUtilities.convertPxToDp(mAppContext, 15));
		    viewsRenderer.setChartValuesTextSize(DeviceUtilities.convertPxToDp(mAppContext, 15));
		    viewsRenderer.setDisplayChartValuesDistance(DeviceUtilities.convertPxToDp(mAppContext, 10));
		    return viewsRenderer;
	}
	
	/**
	 * Requires a non-empty xValuesList and non-empty maps, because get(0) throws on an empty list; a
	 * null map (a vital with no readings) adds no series.
	 * title and yValuesLists must be at least as long as lineColor. xValuesList is sorted in
	 * place, so the caller's list order changes.
	 */
	public void addMultipleXYSeriesRendererViews(int[] lineColor, String [] title, ArrayList<Date> xValuesList, ArrayList<HashMap<Date, Double>> yValuesLists) {
		Collections.sort(xValuesList, new Comparator<Date>() {
			@Override
			public int compare(Date lhs, Date rhs) {				
				// Three-way comparison of epoch milliseconds. Returning (int) (lhs - rhs) could
				// overflow for dates far apart.
				return (lhs.getTime() < rhs.getTime() ?-1 : (lhs.getTime() == rhs.getTime() ?0 : 1));
			}
		});
		final Date minDate = xValuesList.get(0);
		final Date maxDate = xValuesList.get(xValuesList.size()-1);
		
		// 86,400,000 ms. Padding the X axis by one day on each side keeps the first and last
		// points off the chart edge.
		final long ONE_DAY = 24 * 60 * 60 * 1000L;
		long minX = minDate.getTime() - ONE_DAY;
		long maxX = maxDate.getTime() + ONE_DAY;
		
		
		double minY = Double.MAX_VALUE;
		// maxY starts at 0, so when every value is negative the Y axis top stays at 0 plus
		// padding.
		double maxY = 0.0d;
		for (int j = 0; j < lineColor.length; j++) {
			XYSeriesRenderer viewsRenderer = buildXYSeriesRenderer(lineColor[j]);
			
			HashMap<Date, Double> yValuesMap = yValuesLists.get(j);
			if (yValuesMap == null) {
				continue;
			}
			
			ArrayList<Double> yValues = new ArrayList<Double>(
					yValuesMap.values());

			Collections.sort(yValues, new Comparator<Double>() {
				@Override
				public int compare(Double lhs, Double rhs) {
					return (lhs < rhs ?-1 : (lhs.doubleValue() == rhs.doubleValue() ?0 : 1));
				}
			});
			// sort Y values to get the max number
			Collections.sort(yValues, new Comparator<Double>() {
				@Override
				public int compare(Double lhs, Double rhs) {
					return (lhs < rhs ?-1 : (lhs.doubleValue() == rhs.doubleValue() ?0 : 1));
				}
			});
			
			// After the ascending sort the first element is this series' minimum and the last is
			// its maximum.
			if (yValues.get(0) < minY) {
				minY = yValues.get(0);
			}
			
			if (yValues.get(yValues.size()-1) > maxY) {
				maxY = yValues.get(yValues.size()-1);
			}
		    
		    // Add multiple series data to the chart
		    TimeSeries series = new TimeSeries(title[j]);
		    
		    
		    // Walking the sorted dates adds points in time order. Dates missing from this map are
		    // skipped, so series can differ in length. Keys match by Date equality, which means
		    // the same millisecond.
		    for (int i = 0; i < xValuesList.size(); i++) {
		    	Date xValue = xValuesList.get(i);
	    		Double yValue = yValuesMap.get(xValue);
	    		if(yValue != null) {
	    			series.add(xValue, yValue);
	    		}
		    		
		    }
		    
		    xyMultipleSeriesDataset.addSeries(series);
		    xyMultipleSeriesRenderer.addSeriesRenderer(viewsRenderer);
		    
		}
		
		
		
		
		
		xyMultipleSeriesRenderer.setXAxisMin(minX);
		xyMultipleSeriesRenderer.setXAxisMax(maxX);
		
		// Padding scales with magnitude. For example, with maxY = 250 the offset is 100, so the
		// axis ends at 350.
		int minAddOffset = getAddOffset(maxY);
		int maxAddOffset = getAddOffset(maxY);
		
		xyMultipleSeriesRenderer.setYAxisMin(minY - (minAddOffset));
		xyMultipleSeriesRenderer.setYAxisMax(maxY + (maxAddOffset));
		xyMultipleSeriesRenderer.setPanEnabled(true,true);
		// Panning may go one more day past the padded X range and twice the Y offset past the data
		// range.
		xyMultipleSeriesRenderer.setPanLimits(new double[]{minX - ONE_DAY, maxX + ONE_DAY, minY - (minAddOffset*2), maxY + (maxAddOffset*2)});
		
	}

	/**
	 * The Y range comes from the threshold arguments, not the data, and replaces any range set
	 * earlier. xValuesList is sorted in place.
	 */
	public void addXYSeriesRendererViews(int lineColor, String title, ArrayList<Date> xValuesList, HashMap<Date, Double> yValuesList,  double minThreasholdValue, double maxThresholdValue) {		
		XYSeriesRenderer viewsRenderer = new XYSeriesRenderer();
		viewsRenderer.setColor(lineColor);
		viewsRenderer.setPointStyle(PointStyle.CIRCLE);
		viewsRenderer.setFillPoints(true);
	    viewsRenderer.setLineWidth(DeviceUtilities.convertPxToDp(mAppContext, 2));
	    viewsRenderer.setDisplayChartValues(true);
	    viewsRenderer.setDisplayBoundingPoints(true);
	    viewsRenderer.setDisplayChartValuesDistance(DeviceUtilities.convertPxToDp(mAppContext, 2));
	    
	    ArrayList<Double> yValues = new ArrayList<Double>(
				yValuesList.values());

	    Collections.sort(xValuesList, new Comparator<Date>() {
			@Override
			public int compare(Date lhs, Date rhs) {				
				return (lhs.getTime() < rhs.getTime() ?-1 : (lhs.getTime() == rhs.getTime() ?0 : 1));
			}
		});
	    
		// sort Y values to get the max number
		Collections.sort(yValues, new Comparator<Double>() {
			@Override
			public int compare(Double lhs, Double rhs) {
				return (lhs < rhs ?-1 : (lhs.doubleValue() == rhs.doubleValue() ?0 : 1));
			}
		});
	    
	    // Add the series data to the chart
	    TimeSeries series = new TimeSeries(title);
	    
	    for (int i = 0; i < xValuesList.size(); i++) {
	    	Date xValue = xValuesList.get(i);
    		Double yValue = yValuesList.get(xValue);
    		if(yValue != null) {
    			series.add(xValue, yValue);
    		}
	    		
	    }
	    
	    int minOffset = getAddOffset(minThreasholdValue);
		int maxOffset = getAddOffset(maxThresholdValue);
	    
	    xyMultipleSeriesDataset.addSeries(series);
	    xyMultipleSeriesRenderer.addSeriesRenderer(viewsRenderer);
	    
	    xyMultipleSeriesRenderer.setYAxisMin(minThreasholdValue-(minOffset));
	    xyMultipleSeriesRenderer.setYAxisMax(maxThresholdValue + (maxOffset));
	}
	
	
	/**
	 * Offset examples: 5 gives 1, 50 gives 10, 999 gives 100, 5000 gives 1000, 12000 gives 10000.
	 * Negative input gives 1.
	 */
	private int getAddOffset(double number) {
		// The bounds use strict less-than, so exactly 10 gives 10 and exactly 100 gives 100.
		int offset = number < 10000 ? (number < 1000 ? (number < 100 ? (number < 10 ? 1 : 10) : 100) : 1000) : 10000;
		return offset;
	}

	/**
	 * Draws a flat line at thresholdValue through the padded start, every x value and the padded
	 * end. Its renderer is added before its series, so keep both calls in this method to keep the
	 * indices aligned. After this, zoom is allowed on the Y axis only.
	 */
	private void addHorizontalLineForThreshold(double thresholdValue, ArrayList<Date> xValues, Date minXDate, Date maxXDate, double minYValue, double maxYValue) {
		XYSeriesRenderer viewsRenderer = new XYSeriesRenderer();
		viewsRenderer.setColor(Color.RED);
	    
	    final long ONE_DAY = 81300000L;
		long minX = minXDate.getTime() - ONE_DAY;
		long maxX = maxXDate.getTime() + ONE_DAY;
	    
	    xyMultipleSeriesRenderer.addSeriesRenderer(viewsRenderer);
	    xyMultipleSeriesRenderer.setZoomEnabled(false, true);
	    
	    xyMultipleSeriesRenderer.setXAxisMin(minX);
	    xyMultipleSeriesRenderer.setXAxisMax(maxX);
	    
	    
	    TimeSeries series = new TimeSeries("line");
	    Date min = new Date(minX);
	    Date max = new Date(maxX);
	    double maxYLimit = maxYValue > Double.MAX_VALUE ? (Double.MAX_VALUE + maxYValue) : Double.MAX_VALUE;
	    xyMultipleSeriesRenderer.setPanLimits(new double [] {minX, maxX, -10, maxYLimit});
	    double [] initialLimits = {minX, 1, 1, 1};
	    series.add(min, thresholdValue);
	    
	    for (int i = 0; i < xValues.size() ; i++) {
	    	Date xValue = xValues.get(i);
	    	series.add(xValue, thresholdValue);
	    }
	    
	    series.add(max, thresholdValue);
	    xyMultipleSeriesDataset.addSeries(series);
	}
	
	private void showValue(String value) {
		Point p = new Point();
		p.x = (int) x;
		p.y = (int) y;
		if (p != null) {
			PopupDialogRight dialogRight = new PopupDialogRight();
			dialogRight.showValuePopup(mActivityContext,p, value);
		}
	}
	
	/**
	 * Call after all series are added. The pattern puts the date and the time on two label lines.
	 */
	public GraphicalView execute() {
		
		// build the time chart view with the date format "dd MMM\n h:mm a"
	    GraphicalView mChart = ChartFactory.getTimeChartView(mAppContext , xyMultipleSeriesDataset, xyMultipleSeriesRenderer, "dd MMM\n h:mm a");
	    
		mChart.setBackgroundColor(mAppContext.getResources().getColor(R.color.White));

		return mChart;
		
	}
}
