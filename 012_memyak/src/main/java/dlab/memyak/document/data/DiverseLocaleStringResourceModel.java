package dlab.memyak.document.data;

import dlab.util.resources.PropertyResource;

import java.io.Serializable;
import java.util.Locale;

import org.apache.wicket.Component;
import org.apache.wicket.model.IModel;

/**
 * A model that loads a string based on the locale of {@link #component}.<br>
 * This can be changed using the locale property in the constructor.<br>
 * Also this model uses {@link PropertyResource} to get the correct value from
 * the property file, instead of using the resource like Wicket does.
 * 
 */
public class DiverseLocaleStringResourceModel implements Serializable, IModel<String>
{
	private static final long serialVersionUID = 1L;

	private String key;

	private Component component;

	private IModel<Locale> locale;

	/**
	 * @param key
	 *            The resource key of the resource loaded by
	 *            {@link PropertyResource}
	 * @param component
	 *            The component to get the class name for.
	 * @param locale
	 *            The Locale to be used instead of the component's locale.<br>
	 *            This may be <code>null</code> then the component's locale will
	 *            be used like the standard wicket behavior.
	 */
	public DiverseLocaleStringResourceModel(String key, Component component, IModel<Locale> locale)
	{
		// Key and component are required because every lookup uses the component's class and
		// usually its locale.
		if (key == null)
			throw new IllegalArgumentException("Given key must not be null.");
		if (component == null)
			throw new IllegalArgumentException("Given component must not be null.");
		this.key = key;
		this.component = component;
		this.locale = locale;
	}

	/**
	 * @see org.apache.wicket.model.IDetachable#detach()
	 */
	@Override
	public void detach()
	{
		// Nothing to do.
	}

	/**
	 * @see org.apache.wicket.model.IModel#getObject()
	 */
	@Override
	public String getObject()
	{
		// The string is looked up for the component's class, so subclasses of a component resolve
		// their own resources.
		return PropertyResource.getString(component.getClass(), getLocale(), key);
	}

	private Locale getLocale()
	{
		// A missing locale model and a model holding null both fall back to the component's
		// locale.
		if (locale == null)
		{
			return component.getLocale();
		}
		else if (locale.getObject() == null)
		{
			return component.getLocale();
		}
		return locale.getObject();
	}

	/**
	 * Is not used.
	 * @see org.apache.wicket.model.IModel#setObject(java.lang.Object)
	 */
	@Override
	public void setObject(String object)
	{
		// Is not used.
	}
}
