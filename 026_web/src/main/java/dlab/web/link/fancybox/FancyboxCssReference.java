/*
 * Singleton Wicket reference to the core fancybox stylesheet, resolved from this class's package;
 * the private constructor leaves INSTANCE as the only instance.
 */
package dlab.web.link.fancybox;

import org.apache.wicket.request.resource.CssResourceReference;

public class FancyboxCssReference extends CssResourceReference
{
	private static final long	serialVersionUID	= 1L;
	public static final CssResourceReference INSTANCE = new FancyboxCssReference();

	private FancyboxCssReference()
	{
		super(FancyboxCssReference.class, "jquery.fancybox.css");
	}
}
