/*
 * Provides one shared Wicket CSS resource reference for the memyak.css stylesheet packaged next to
 * this class.
 */
package dlab.memyak.css;

import org.apache.wicket.request.resource.CssResourceReference;

public class MemyakCssReference extends CssResourceReference
{
	private static final long serialVersionUID = 1L;

	public final static CssResourceReference INSTANCE = new MemyakCssReference();

	private MemyakCssReference()
	{
		super(MemyakCssReference.class, "memyak.css");
	}
}
