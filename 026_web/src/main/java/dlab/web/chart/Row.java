/*
 * One chart data row whose ordered cell values Chart prints as a JavaScript array, quoting string
 * cells.
 */
package dlab.web.chart;

import java.util.ArrayList;
import java.util.List;

public class Row extends ArrayList<Object> {
	
	private static final long serialVersionUID = 1L;

	public Row() {
		super();
	}
	
	/**
	 * Cells are added in argument order, which must match the column order in ChartData.
	 */
	public Row(final Object... data) {
		super();
		for (Object object : data)
			this.add(object);
	}
	
	public Row(final List<Object> data) {
		super(data);
	}

}
