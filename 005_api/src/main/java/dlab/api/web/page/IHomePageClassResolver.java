/*
 * Supplies the Wicket page class to use as the home page.
 */
package dlab.api.web.page;

import java.io.Serializable;

import org.apache.wicket.Page;

public interface IHomePageClassResolver extends Serializable
{
	Class<? extends Page> resolveHomePageClass();
}
