package dlab.api.content.node.property;

import dlab.api.util.binary.IBinary;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface IPropertyManager<N>
{

	/** Defines the content types which are allowed to be stored in the datastore. */
	public static final Class<?>[] VALUE_TYPES = new Class<?>[] {
		Boolean.class, boolean.class,
		String.class,
		Long.class, long.class,
		Integer.class, int.class,
		Double.class, double.class,
		Float.class, float.class,
		BigDecimal.class,
		Calendar.class,
		Date.class,
		IBinary.class
	};

	public void delete(N instance, String propertyName) throws Exception;

	public Class<?> getComponentType(Object instance) throws Exception;

	public Object getObject(N instance, String propertyName) throws Exception;

	/**
	 * Fetches a list of all properties defined for a node.
	 * 
	 * @param instance The node to retrieve property names from.
	 * @return A list of all defined property names for provided node.
	 * @throws Exception
	 */
	public Iterable<String> getProperties(N instance) throws Exception;

	public Class<?> getType(N instance, String propertyName) throws Exception;

	public Object getValue(N instance, String propertyName) throws Exception;

	public <T> T getValue(N instance, String propertyName, Class<T> typeClass) throws Exception;

	public <T> T getValue(N instance, String propertyName, Class<T> typeClass, Locale locale, TimeZone timeZone)
		throws Exception;

	public Object getValue(N instance, String propertyName, Locale locale, TimeZone timeZone) throws Exception;

	public Object[] getValues(N instance, String propertyName) throws Exception;

	public <T> T[] getValues(N instance, String propertyName, Class<T> typeClass) throws Exception;

	public <T> T[] getValues(N instance, String propertyName, Class<T> typeClass, Locale locale, TimeZone timeZone)
		throws Exception;

	public Object[] getValues(N instance, String propertyName, Locale locale, TimeZone timeZone) throws Exception;

	public boolean hasProperty(N instance, String propertyName) throws Exception;

	public boolean isMultiple(Class<?> typeClass) throws Exception;

	public boolean isMultiple(N instance, String propertyName) throws Exception;

	public boolean isMultiple(Object value) throws Exception;

	/**
	 * Determines whether the given type is valid to be used as value for a property. Only those types are valid
	 * which are defined in the VALUE_TYPES array.
	 * 
	 * @param typeClass
	 * @return
	 */
	public boolean isValidType(Class<?> typeClass);

	/**
	 * The value type is expected to be one of VALUE_TYPES; see isValidType.
	 */
	public void setValue(N instance, String propertyName, Object value) throws Exception;

	public void setValues(N instance, String propertyName, Object[] values) throws Exception;

}
