package dlab.web.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data table of a chart: the columns and the rows, whose values line up with the columns.
 */
public class ChartData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Column> columns = new ArrayList<>();

	private final List<Row> rows = new ArrayList<>();

	/**
	 * @return the columns, to be added to
	 */
	public List<Column> getColumns() {
		// The live list is returned, not a copy, so columns are added through it.
		return this.columns;
	}

	/**
	 * @return the rows, to be added to
	 */
	public List<Row> getRows() {
		// Each row's values should follow the order of the columns.
		return this.rows;
	}
}
