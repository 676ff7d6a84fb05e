/*
 * Sort direction with exactly two values, ascending and descending.
 */
package dlab.api.util;

public enum SortOrder
{
	ASCENDING, DESCENDING;
}
