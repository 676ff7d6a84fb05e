/*
 * Holds chart settings and renders them as a JavaScript object literal through printOptions, which
 * Chart passes to chart.draw. Getters apply defaults: AreaChart when no type is set, height 300
 * when not positive, and negative width clamped to 0. Optional entries are emitted only when set.
 * The chart area offsets use a sentinel value to mean unset. Strings are escaped the same way as
 * in Chart.
 */
package dlab.web.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class ChartOptions implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Sentinel for an unset chart area offset, which means an actual offset of -9999 cannot be
	 * requested.
	 */
	private static final int DEFAULT = -9999;
	
	private int chartAreaLeft = DEFAULT;
	
	private int chartAreaTop = DEFAULT;
	
	private ChartType chartType;
	
	private List<String> columnColors;
	
	private String fontName = "'Helvetica', 'Arial'";
	
	private String xTitle;
	
	private String yTitle;
	
	/**
	 * Boxed so that setFontSize(null) drops the fontSize entry entirely.
	 */
	private Integer fontSize = 13;
	
	private int height;
	
	private boolean stacked;
	
	/**
	 * Held as a model so the title can change between renders. getTitle yields null when no model
	 * is set.
	 */
	private IModel<String> title;
	
	private int width;

	public int getChartAreaLeft() {
		return this.chartAreaLeft;
	}

	public int getChartAreaTop() {
		return this.chartAreaTop;
	}

	public ChartType getChartType() {
		if (this.chartType == null) 
			this.chartType = ChartType.AreaChart;
		return this.chartType;
	}

	public List<String> getColumnColors() {
		return this.columnColors;
	}

	public String getFontName() {
		return this.fontName;
	}
	
	public Integer getFontSize() {
		return this.fontSize;
	}
	
	public void setFontSize(final Integer size) {
		this.fontSize = size;
	}

	public int getHeight() {
		// A zero or negative height is overwritten with 300 on read, so setHeight(0) prints
		// height: 300.
		if (this.height <= 0)
			this.height = 300;
		return this.height;
	}
	
	public String getTitle() {
		return this.title != null ? this.title.getObject() : null;
	}

	public int getWidth() {
		// A negative width is stored back as 0. Width 0 is still printed as width: 0.
		if (this.width < 0)
			this.width = 0;
		return this.width;
	}

	public boolean isStacked() {
		return this.stacked;
	}
	
	public String printOptions() {
		StringBuilder options = new StringBuilder();
		options.append("{width: ").append(this.getWidth());
		options.append(", height: ").append(this.getHeight());
		options.append(this.getTitle() != null ? ", title: \"" + escape(this.getTitle()) + "\"" : "");
		options.append(this.getXTitle() != null ? ", hAxis: {title: \"" + escape(this.getXTitle()) + "\"}" : "");
		options.append(this.getYTitle()!= null ? ", vAxis: {title: \"" + escape(this.getYTitle()) + "\"}" : "");
		// Printed only when true, and then as the quoted string "true".
		options.append(this.isStacked() ? ", isStacked: \"" + this.isStacked() + "\"" : "");
		options.append(this.getColumnColors() != null ? ", colors: " + printStringArray(this.getColumnColors()) : "");
		options.append(this.getFontName() != null ? ", fontName: \"" + escape(this.getFontName()) + "\"" : "");
		options.append(this.getFontSize() != null ? ", fontSize: \"" + this.getFontSize() + "\"" : "");
		// The block is written only when at least one offset is set, with a comma only when both
		// are set. Left 50 alone gives , chartArea:{left:50}.
		if (this.getChartAreaLeft() != DEFAULT || this.getChartAreaTop() != DEFAULT) {
			options.append(", chartArea:{");
			if (this.getChartAreaLeft() != DEFAULT) {
				options.append("left:")
						.append(this.getChartAreaLeft());
				if (this.getChartAreaTop() != DEFAULT)
					options.append(",");
			}
			if (this.getChartAreaTop() != DEFAULT)
				options.append("top:")
						.append(this.getChartAreaTop());
			options.append("}");
		}
		options.append("}");
		return options.toString();
	}

	/**
	 * Each entry is quoted and escaped, for example ["#f00","blue"]. A null list returns an empty
	 * string.
	 */
	private String printStringArray(final List<String> strings) {
		if (strings != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			Iterator<String> it = strings.iterator();
			while (it.hasNext()) {
				String string = it.next();
				sb.append("\"")
						.append(escape(string))
						.append("\"");
				if (it.hasNext())
					sb.append(",");
			}
			sb.append("]");
			return sb.toString();
		}
		return "";
	}

	private static String escape(final String value) {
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

	public void setChartAreaLeft(final int chartAreaLeft) {
		this.chartAreaLeft = chartAreaLeft;
	}

	public void setChartAreaTop(final int chartAreaTop) {
		this.chartAreaTop = chartAreaTop;
	}

	public void setChartType(final ChartType chartType) {
		this.chartType = chartType;
	}

	public void setColumnColors(final String... colors) {
		// Replaces any earlier colors. Calling it with no arguments leaves an empty list, which
		// prints colors: [].
		this.columnColors = new ArrayList<>();
		for (String color : colors) {
			this.columnColors.add(color);
		}
	}

	public void setFontName(final String fontName) {
		this.fontName = fontName;
	}
	
	public void setHeight(final int height) {
		this.height = height;
	}

	public void setStacked(final boolean stacked) {
		this.stacked = stacked;
	}

	public void setTitle(final IModel<String> title) {
		this.title = title;
	}
	
	public void setTitle(final String title) {
		this.title = new Model<>(title);
	}
	
	public void setWidth(final int width) {
		this.width = width;
	}

	public String getXTitle() {
		return this.xTitle;
	}

	public void setXTitle(final String xTitle) {
		this.xTitle = xTitle;
	}

	public String getYTitle() {
		return this.yTitle;
	}
	
	public void setYTitle(final String yTitle) {
		this.yTitle = yTitle;
	}

}
