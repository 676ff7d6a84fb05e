/*
 * Exposes the locale of a content object, marked @IgnoredContent.
 */
package dlab.api.content.ocm;

import java.util.Locale;

public interface ILocaleInfo
{

	@IgnoredContent
	public Locale getContentLocale();

}
