/*
 * Singleton reference to burndown.css, resolved relative to this class; the private constructor
 * keeps INSTANCE the only instance.
 */
package dlab.memyak.burndown;

import org.apache.wicket.request.resource.CssResourceReference;

public class BurndownCssReference extends CssResourceReference
{
    private static final long serialVersionUID = 1L;

    public static final CssResourceReference INSTANCE = new BurndownCssReference();

    private BurndownCssReference()
    {
        super(BurndownCssReference.class, "burndown.css");
    }

}
