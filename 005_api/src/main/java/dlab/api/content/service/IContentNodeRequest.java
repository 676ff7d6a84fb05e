/*
 * Request for one node's content of type T, with its class, the user's locale and time zone, and
 * the utility scope flag from IUtilityRequest.
 */
package dlab.api.content.service;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public interface IContentNodeRequest<T>
	extends INodeTouchRequest, IUtilityRequest, Serializable
{

	public T getContent();


	public Class<? extends T> getContentClass();


	public Locale getUserLocale();


	public TimeZone getUserTimeZone();


	/**
	 * Takes Object, so the content isn't checked against T at compile time.
	 */
	public void setContent(Object content);


	public void setContentClass(Class<? extends T> contentClass);


	public void setUserLocale(Locale userLocale);


	public void setUserTimeZone(TimeZone userTimeZone);
}
