// Stands in for AChartEngine's bar chart, of which only the bar layout type is used.
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		STACKED
	}
}
