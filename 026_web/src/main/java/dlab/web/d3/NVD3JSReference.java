/*
 * Exposes the nv.d3.min.js script packaged beside this class as one shared Wicket JavaScript
 * reference via INSTANCE.
 */
package dlab.web.d3;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

public class NVD3JSReference extends JavaScriptResourceReference
{
  private static final long serialVersionUID = 1L;

  public static final JavaScriptResourceReference INSTANCE = new NVD3JSReference();

  private NVD3JSReference()
  {
    super(NVD3JSReference.class, "nv.d3.min.js");
  }
}
