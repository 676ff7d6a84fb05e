/*
 * Request for a binary resource on a node: the IBinary content and its class, the property name,
 * the resource id and name, and the user's locale and time zone. IContentManager loads it through
 * loadContentResource, or through loadContentResourceIgnoreUtilityScope when utility scope is to
 * be ignored.
 */
package dlab.api.content.service;

import dlab.api.util.binary.IBinary;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public interface IContentResourceRequest
	extends INodeTouchRequest, IUtilityRequest, Serializable
{

	public IBinary getContent();


	public Class<? extends IBinary> getContentClass();
	
	
	public String getPropertyName();


	public String getResourceId();


	public String getResourceName();


	public Locale getUserLocale();


	public TimeZone getUserTimeZone();


	public void setContent(IBinary content);


	public void setContentClass(Class<? extends IBinary> contentClass);
	
	
	public void setPropertyName(String propertyName);


	public void setResourceId(String resourceId);
	
	
	public void setResourceName(String resourceName);


	public void setUserLocale(Locale userLocale);


	public void setUserTimeZone(TimeZone userTimeZone);

}
