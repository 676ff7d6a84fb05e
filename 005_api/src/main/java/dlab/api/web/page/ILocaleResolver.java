/*
 * Serializable source of a Locale for the web pages.
 */
package dlab.api.web.page;

import java.io.Serializable;
import java.util.Locale;

public interface ILocaleResolver extends Serializable
{
	Locale getLocale();
}
