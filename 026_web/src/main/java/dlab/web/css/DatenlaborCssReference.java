/*
 * Exposes the datenlabor.css stylesheet packaged beside this class as one shared Wicket resource
 * reference, reachable only through INSTANCE.
 */
package dlab.web.css;

import org.apache.wicket.request.resource.CssResourceReference;

public class DatenlaborCssReference extends CssResourceReference
{
  private static final long serialVersionUID = 1L;

  public static final CssResourceReference INSTANCE = new DatenlaborCssReference();

  private DatenlaborCssReference()
  {
    super(DatenlaborCssReference.class, "datenlabor.css");
  }
}
