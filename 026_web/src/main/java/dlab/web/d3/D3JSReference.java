/*
 * Exposes the d3.min.js script packaged beside this class as one shared Wicket JavaScript
 * reference via INSTANCE.
 */
package dlab.web.d3;

import org.apache.wicket.request.resource.JavaScriptResourceReference;

public class D3JSReference extends JavaScriptResourceReference
{
  private static final long serialVersionUID = 1L;

  public static final JavaScriptResourceReference INSTANCE = new D3JSReference();

  private D3JSReference()
  {
    super(D3JSReference.class, "d3.min.js");
  }
}
