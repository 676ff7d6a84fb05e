/*
 * Exposes the dialog.css stylesheet packaged beside this class; dialog pages fall back to it when
 * no dialog CSS is configured.
 */
package dlab.web.dialog;

import org.apache.wicket.request.resource.CssResourceReference;

public class DialogCssReference extends CssResourceReference
{
  private static final long serialVersionUID = 1L;

  public static final CssResourceReference INSTANCE = new DialogCssReference();

  private DialogCssReference()
  {
    super(DialogCssReference.class, "dialog.css");
  }
}
