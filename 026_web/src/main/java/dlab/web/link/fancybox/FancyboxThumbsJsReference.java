/*
 * Singleton Wicket reference to the fancybox thumbs script, resolved from this class's package;
 * the private constructor leaves INSTANCE as the only instance.
 */
package dlab.web.link.fancybox;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

public class FancyboxThumbsJsReference extends JavaScriptResourceReference
{

	private static final long	serialVersionUID	= 1L;
	public static final JavaScriptResourceReference INSTANCE = new FancyboxThumbsJsReference();

	private FancyboxThumbsJsReference()
	{
		super(FancyboxThumbsJsReference.class, "jquery.fancybox-thumbs.js");
	}

}
