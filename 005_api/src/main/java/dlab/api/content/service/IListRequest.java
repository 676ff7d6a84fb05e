/*
 * Base for list requests: node touch info, the utility scope and soft-removal flags, and the
 * user's locale and time zone.
 */
package dlab.api.content.service;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public interface IListRequest
	extends INodeTouchRequest, IUtilityRequest, ISoftRemovalContent, Serializable
{

	public Locale getUserLocale();


	public TimeZone getUserTimeZone();


	public void setUserLocale(Locale locale);


	public void setUserTimeZone(TimeZone timeZone);
}
