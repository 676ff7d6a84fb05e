/*
 * Exposes the nv.d3.min.css stylesheet packaged beside this class as one shared Wicket resource
 * reference via INSTANCE.
 */
package dlab.web.d3;

import org.apache.wicket.request.resource.CssResourceReference;

public class NVD3CssReference extends CssResourceReference
{
  private static final long serialVersionUID = 1L;

  public static final CssResourceReference INSTANCE = new NVD3CssReference();

  private NVD3CssReference()
  {
    super(NVD3CssReference.class, "nv.d3.min.css");
  }
}
