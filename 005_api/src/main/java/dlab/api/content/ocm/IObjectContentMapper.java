/*
 * Maps typed Java objects onto nodes of type N and back. get reads a whole node, or one named
 * property, into a requested type; set writes an object the same two ways, each with the acting
 * principal. The mapper also exposes the repository and the node, property and type managers, plus
 * a settable locale and time zone.
 */
package dlab.api.content.ocm;

import dlab.api.content.IRepository;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.property.IPropertyManager;

import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fetches and sets the node data by simple field values and complex types.
 * 
 *
 * @param <S>
 * @param <N>
 */
public interface IObjectContentMapper<S, N>
{

	/**
	 * Separates levels within a hierarchical property name.
	 */
	public static final String PROPERTY_HIERARCHY_DELIMITER = "->";

	public <T> T get(N node, Class<T> typeClass, Principal principal) throws Exception;

	public <T> T get(N node, String propertyName, Class<T> typeClass, Principal principal)
		throws Exception;

	public Locale getLocale();

	public INodeManager<S, N> getNodeManager();

	public IPropertyManager<N> getPropertyManager();

	public IRepository<S, N> getRepository();

	public TimeZone getTimeZone();

	public ITypeManager getTypeManager();

	public void set(N node, Object object, Principal principal) throws Exception;

	public void set(N node, String propertyName, Object object, Principal principal) throws Exception;

	public void setLocale(Locale locale);

	public void setTimeZone(TimeZone timeZone);

}
