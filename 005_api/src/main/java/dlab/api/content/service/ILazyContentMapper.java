/*
 * Reads one content entry's attributes by name, next to getObject for the whole object of type T,
 * and exposes its id, path, workspace, version flag and soft-removal marker. Typed getters return
 * attributes as boolean, Calendar, Float, Integer or String. Lock and access queries take a
 * Principal for the user in question. IContentManager.orderLazyContentList sorts lists of these
 * mappers by field ordering.
 */
package dlab.api.content.service;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.ocm.ILockedInfo;

import java.io.Serializable;
import java.security.Principal;
import java.util.Calendar;

public interface ILazyContentMapper<T>
	extends Serializable
{

	public Object getAttribute(String fullyQualifiedName);


	public boolean getBoolean(String name);
	
	
	public Calendar getCalendar(String name);


	public String getContentId();


	/**
	 * Returns the path within the content space of an {@link ILazyContentMapper}.
	 * <p>
	 * @return The path within the content space of an {@link ILazyContentMapper}.
	 * <p>
	 * 
	 */
	public String getContentPath();

	
	public Float getFloat(String name);
	
	
	public Integer getInteger(String name);
	
	
	
	public String getLockedByName(Principal loggedInUser);
	
	
	
	public String getLockedByUid(Principal loggedInUser);
	
	
	public T getObject();
	
	
	public String getString(String fullyQualifiedName);


	/**
	 * Returns Object rather than K, so callers still cast the result.
	 */
	public <K> Object getTypedAttribute(String fullyQualifiedName, Class<K> type);


	public String getWorkspaceName();


	public boolean hasAttribute(String fullyQualifiedName);
	
	
	public boolean hasSoftRemovalMarker();


	public boolean isAllowedTo(IAccessManager.Operation operation, Principal loggedInUser);
	
	
	
	public boolean isLocked(Principal contentUser);
	
	
	
	public boolean isLockedByDifferentUser(Principal contentUser);
	
	
	
	public ILockedInfo getLockedInfo(Principal contentUser);
	
	
	 
	public boolean isLockedEnduring(Principal contentUser);
	
	
	
	public boolean isVersion();

	
	public void setAttribute(String fullyQualifiedName, Object value);
	
}
