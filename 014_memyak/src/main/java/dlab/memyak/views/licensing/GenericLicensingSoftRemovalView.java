/*
 * Soft-removal view for licensing content that keeps the inherited behaviour and only swaps in
 * GenericLicensingSoftRemovalViewPanel for display.
 */
package dlab.memyak.views.licensing;

import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.view.ViewPanel;

public class GenericLicensingSoftRemovalView extends SoftRemovalView {

  private static final long serialVersionUID = 1L;

  @Override
  public Class<? extends ViewPanel> getDisplayClass() {
    return GenericLicensingSoftRemovalViewPanel.class;
  }

}
