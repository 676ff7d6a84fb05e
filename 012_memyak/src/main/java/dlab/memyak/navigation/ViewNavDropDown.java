/*
 * Drop-down of navigation items that keeps its selection in the caller's model and adds nothing to
 * NavigationDropDown.
 */
package dlab.memyak.navigation;

import java.util.List;

import org.apache.wicket.model.IModel;

public class ViewNavDropDown extends NavigationDropDown<NavigationItem> {

  private static final long serialVersionUID = 1L;

  public ViewNavDropDown(final String id, final IModel<NavigationItem> model, final IModel<? extends List<NavigationItem>> choices) {
    super(id, model, choices);
  }
}
