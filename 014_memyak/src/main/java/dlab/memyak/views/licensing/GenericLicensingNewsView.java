/*
 * News view for licensing content that keeps the inherited news behaviour but displays it with
 * GenericLicensingNewsViewPanel.
 */
package dlab.memyak.views.licensing;

import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.ViewPanel;

public class GenericLicensingNewsView extends GenericNewsView {

  private static final long serialVersionUID = 1L;

  @Override
  public Class<? extends ViewPanel> getDisplayClass() {
    return GenericLicensingNewsViewPanel.class;
  }

}
