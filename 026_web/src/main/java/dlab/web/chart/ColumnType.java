/*
 * Cell data types, emitted lowercased as the addColumn type by Chart.
 */
package dlab.web.chart;

public enum ColumnType {
	STRING,
	NUMBER;
}
