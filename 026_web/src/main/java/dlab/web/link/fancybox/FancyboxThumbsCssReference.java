/*
 * Singleton Wicket reference to the fancybox thumbs stylesheet, resolved from this class's
 * package; the private constructor leaves INSTANCE as the only instance.
 */
package dlab.web.link.fancybox;

import org.apache.wicket.request.resource.CssResourceReference;

public class FancyboxThumbsCssReference extends CssResourceReference
{
	private static final long	serialVersionUID	= 1L;
	public static final CssResourceReference INSTANCE = new FancyboxThumbsCssReference();


	private FancyboxThumbsCssReference()
	{
		super(FancyboxThumbsCssReference.class, "jquery.fancybox-thumbs.css");
	}
}
