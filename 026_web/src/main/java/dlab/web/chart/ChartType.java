/*
 * Chart kinds whose names Chart uses as Google visualization constructors.
 */
package dlab.web.chart;

public enum ChartType {
	AreaChart,
	SteppedAreaChart,
	LineChart,
	ColumnChart,
	BarChart;
}
