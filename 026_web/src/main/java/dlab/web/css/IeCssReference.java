/*
 * Exposes the ie.css stylesheet packaged beside this class as one shared Wicket resource reference
 * via INSTANCE.
 */
package dlab.web.css;

import org.apache.wicket.request.resource.CssResourceReference;

public class IeCssReference extends CssResourceReference
{
  private static final long serialVersionUID = 1L;

  public static final CssResourceReference INSTANCE = new IeCssReference();

  private IeCssReference()
  {
    super(IeCssReference.class, "ie.css");
  }
}
