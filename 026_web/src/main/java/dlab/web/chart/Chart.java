/*
 * Wicket component that renders a Google Visualization chart by generating inline JavaScript from
 * a ChartData model and a ChartOptions model. init attaches the loader script URL, a head behavior
 * that calls drawChart at render time, and an id attribute equal to the markup id. drawChart
 * builds a DataTable from the data's columns and rows, then constructs the chart inside this
 * component's element and draws it with the printed options. Both models are created on first read
 * when none was set, so a bare Chart renders an empty AreaChart.
 */
package dlab.web.chart;

import dlab.web.behaviors.HeaderJavaScriptContribution;

import java.util.Iterator;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.WebComponent;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Component that can be used to generate charts using Google Chart
 * API. The chart is defined by the {@link ChartData} and {@link ChartOptions}.
 */
public class Chart extends WebComponent {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until a setter runs or getChartData installs an empty ChartData on first read.
	 */
	private IModel<? extends ChartData> chartData;
	
	private IModel<? extends ChartOptions> options;
	
	public Chart(final String id) {
		super(id);
		this.init();
	}
	
	public Chart(final String id, final ChartData chartData) {
		super(id);
		this.setChartData(chartData);
		this.init();
	}
	
	public Chart(final String id, final ChartData chartData, final ChartOptions options) {
		super(id);
		this.setChartData(chartData);
		this.setOptions(options);
		this.init();
	}
	
	public Chart(final String id, final IModel<? extends ChartData> chartData) {
		super(id);
		this.setChartData(chartData);
		this.init();
	}
	
	public Chart(final String id, final IModel<? extends ChartData> chartData, final IModel<? extends ChartOptions> options) {
		super(id);
		this.setChartData(chartData);
		this.setOptions(options);
		this.init();
	}

	/**
	 * @return the JavaScript code
	 */
	public String drawChart() {
		StringBuilder sb = new StringBuilder();
		// The package list comes from Packages for the chart type, so a LineChart yields
		// packages:["corechart"].
		sb.append("google.load(\"visualization\", \"1\", {packages:[")
				.append(this.getPackages())
				.append("]});\n");
		// drawChart is registered as the load callback, so the chart is drawn only after the
		// visualization library has loaded.
		sb.append("google.setOnLoadCallback(drawChart);\n");
		sb.append("function drawChart() {\n");
		sb.append("var data = new google.visualization.DataTable();\n");
		
		// The type enum name is lowercased, so NUMBER is emitted as "number". The label is escaped
		// so it cannot end the string literal.
		for (Column column : this.getColumns()) {
			sb.append("data.addColumn(\"")
					.append(column.getType().name().toLowerCase())
					.append("\", \"")
					.append(escape(column.getLabel()))
					.append("\");\n");
		}
		
		sb.append("data.addRows([\n");
		// Rows are joined by commas with none after the last one, for example [..],\n[..]\n.
		Iterator<Row> it = this.getRows().iterator();
		while (it.hasNext()) {
			Row row = it.next();
			sb.append(this.printRowData(row));
			if (it.hasNext())
				sb.append(",");
			sb.append("\n");
		}
		sb.append("]);\n");
		
		// The chart type enum name is used directly as the constructor, so ColumnChart becomes new
		// google.visualization.ColumnChart. The target element is found by this component's markup
		// id, which init writes into the id attribute.
		sb.append("var chart = new google.visualization.")
				.append(this.getOptions().getChartType().name())
				.append("(document.getElementById(\"").append(this.getMarkupId()).append("\"));\n");
		sb.append("chart.draw(data, ")
				.append(this.getOptions().printOptions())
				.append(");\n");
		sb.append("}\n");
		
		return sb.toString();
	}
	
	/**
	 * @return the chart data
	 */
	public ChartData getChartData() {
		// A model set to null falls back to an empty ChartData. A model that holds null is
		// returned as is.
		if (this.chartData == null)
			this.chartData = new Model<>(new ChartData());
		return this.chartData.getObject();
	}
	
	/**
	 * @return the columns
	 */
	private List<Column> getColumns() {
		return this.getChartData().getColumns();
	}
	
	/**
	 * @return the chart options
	 */
	public ChartOptions getOptions() {
		if (this.options == null)
			this.options = new Model<>(new ChartOptions());
		return this.options.getObject();
	}
	
	/**
	 * @return the list of packages to use
	 */
	private String getPackages() {
		// Each package name is quoted and the names are comma-joined, so ["corechart"] becomes
		// "corechart" with its quotes.
		List<String> packages = Packages.INSTANCE.get(this.getOptions().getChartType());
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = packages.iterator();
		while (it.hasNext()) {
			sb.append("\"")
					.append(it.next())
					.append("\"");
			if (it.hasNext())
				sb.append(",");
		}
		return sb.toString();
	}
	
	/**
	 * @return the rows
	 */
	private List<Row> getRows() {
		return this.getChartData().getRows();
	}
	
	/**
	 * Inits the component
	 */
	private void init() {
		this.add(new HeaderJavaScriptContribution("https://www.google.com/jsapi"));
		this.add(new Behavior() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void renderHead(final Component component, final IHeaderResponse response) {
				// drawChart runs at each render, so the script reflects the current model values.
				// The id "draw" plus the markup id lets Wicket render each chart's script once and
				// keeps separate charts from colliding.
				response.render(JavaScriptHeaderItem.forScript(drawChart(), "draw" + Chart.this.getMarkupId(true)));
			}
		});
		// getMarkupId(true) forces an id to exist, so the element id matches what getElementById
		// looks up in the script.
		this.add(new AttributeModifier("id", this.getMarkupId(true)));
	}
	
	/**
	 * Prints the content of the row as an array
	 * 
	 * @param row
	 * @return the data as array
	 */
	private String printRowData(final Row row) {
		StringBuilder sb = new StringBuilder();
		Iterator<Object> it = row.iterator();
		sb.append("[");
		while (it.hasNext()) {
			Object object = it.next();
			// Strings are quoted and escaped. Other values are appended via toString, so a
			// Row("Jan", 5, 2.5) prints ["Jan",5,2.5] and a null cell prints null.
			if (object instanceof String)
				sb.append("\"")
						.append(escape(object))
						.append("\"");
			else
				sb.append(object);
			if (it.hasNext())
				sb.append(",");
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Escapes a value for use inside a JavaScript string literal
	 * 
	 * @param value
	 * @return the escaped text
	 */
	private static String escape(final Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Sets the chart data
	 * 
	 * @param chartData
	 */
	public void setChartData(final ChartData chartData) {
		// The value is wrapped in a fixed Model. Passing null makes getChartData return null
		// instead of an empty ChartData.
		this.chartData =  new Model<>(chartData);
	}
	
	/**
	 * Sets the chart data
	 * 
	 * @param chartData
	 */
	public void setChartData(final IModel<? extends ChartData> chartData) {
		this.chartData =  chartData;
	}
	
	/**
	 * Sets the chart options
	 * 
	 * @param options
	 */
	public void setOptions(final ChartOptions options) {
		this.options = new Model<>(options);
	}
	
	/**
	 * Sets the chart options
	 * 
	 * @param model
	 */
	public void setOptions(final IModel<? extends ChartOptions> model) {
		this.options = model;
	}
}
