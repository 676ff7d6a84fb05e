/*
 * Singleton Wicket reference to the fancybox buttons stylesheet, resolved from this class's
 * package; the private constructor leaves INSTANCE as the only instance.
 */
package dlab.web.link.fancybox;

import org.apache.wicket.request.resource.CssResourceReference;

public class FancyboxButtonsCssReference extends CssResourceReference
{
	private static final long	serialVersionUID	= 1L;
	public static final CssResourceReference INSTANCE = new FancyboxButtonsCssReference();


	private FancyboxButtonsCssReference()
	{
		super(FancyboxButtonsCssReference.class, "jquery.fancybox-buttons.css");
	}
}
