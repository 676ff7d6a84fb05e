/*
 * Serializable strategy that decides a boolean visibility whenever it is asked.
 */
package dlab.api.web.page;

import java.io.Serializable;

public interface IVisibilityCalculator extends Serializable
{
	boolean calculateVisibility();
}
