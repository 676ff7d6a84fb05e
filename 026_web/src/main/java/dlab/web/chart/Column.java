package dlab.web.chart;

import java.io.Serializable;

/**
 * Column of a chart's data table with its type and label.
 */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ColumnType type;

	private final String label;

	/**
	 * Type and label are fixed once constructed; neither is checked for null.
	 */
	public Column(final ColumnType type, final String label) {
		this.type = type;
		this.label = label;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * @return the column type
	 */
	public ColumnType getType() {
		return this.type;
	}
}
