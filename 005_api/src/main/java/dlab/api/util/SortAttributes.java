/*
 * Empty class that declares no fields or methods.
 */
package dlab.api.util;

public class SortAttributes
{
}
