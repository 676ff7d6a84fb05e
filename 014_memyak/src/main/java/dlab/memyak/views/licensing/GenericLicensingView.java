/*
 * Licensing content view that reuses the generic content view and displays it through
 * GenericLicensingViewPanel.
 */
package dlab.memyak.views.licensing;

import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.ViewPanel;

public class GenericLicensingView extends GenericContentView {

  private static final long serialVersionUID = 1L;

  @Override
  public Class<? extends ViewPanel> getDisplayClass() {
    return GenericLicensingViewPanel.class;
  }

}
