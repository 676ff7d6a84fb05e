/*
 * Navigation entry for one view. The view's name and its label in the given locale are copied at
 * construction.
 */
package dlab.memyak.navigation;

import dlab.api.memyak.view.IView;

import java.util.Locale;

public abstract class ViewNavigationItem extends NavigationItem {

  private static final long serialVersionUID = 1L;

  private IView view;

  public ViewNavigationItem(final IView view, final Locale locale) {
    this.view = view;
    setName(view.getName());
    setLabel(view.getLabel(locale));
  }

  public IView getView() {
    return view;
  }

  @Override
  public boolean isAjaxActivationAllowed() {
    // This reads the current view, so setView changes the activation mode but not the copied name
    // and label.
    return getView().isAjaxActivationAllowed();
  }

  public void setView(final IView view) {
    this.view = view;
  }
}
