/*
 * Singleton Wicket reference to the packed core fancybox script, resolved from this class's
 * package; the private constructor leaves INSTANCE as the only instance.
 */
package dlab.web.link.fancybox;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

public class FancyboxJsReference extends JavaScriptResourceReference
{
	private static final long	serialVersionUID	= 1L;
	public static final JavaScriptResourceReference INSTANCE = new FancyboxJsReference();

	private FancyboxJsReference()
	{
		super(FancyboxJsReference.class, "jquery.fancybox.pack.js");
	}
}
