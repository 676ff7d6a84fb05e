/*
 * Fixed map from each chart type to the Google loader packages Chart requests. It is built once in
 * the shared INSTANCE, and all five ChartType values map to the single package corechart.
 */
package dlab.web.chart;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Packages extends HashMap<ChartType, List<String>> {

	private static final long serialVersionUID = 1L;
	
	public static final Packages INSTANCE = new Packages();
	
	private Packages() {
		this.put(ChartType.AreaChart, Arrays.asList("corechart"));
		this.put(ChartType.SteppedAreaChart, Arrays.asList("corechart"));
		this.put(ChartType.LineChart, Arrays.asList("corechart"));
		this.put(ChartType.ColumnChart, Arrays.asList("corechart"));
		this.put(ChartType.BarChart, Arrays.asList("corechart"));
	}

}
