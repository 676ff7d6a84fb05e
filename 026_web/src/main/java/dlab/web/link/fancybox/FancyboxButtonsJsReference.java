/*
 * Singleton Wicket reference to the fancybox buttons script, resolved from this class's package;
 * the private constructor leaves INSTANCE as the only instance.
 */
package dlab.web.link.fancybox;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

public class FancyboxButtonsJsReference extends JavaScriptResourceReference
{

	private static final long	serialVersionUID	= 1L;
	public static final JavaScriptResourceReference INSTANCE = new FancyboxButtonsJsReference();

	private FancyboxButtonsJsReference()
	{
		super(FancyboxButtonsJsReference.class, "jquery.fancybox-buttons.js");
	}

}
