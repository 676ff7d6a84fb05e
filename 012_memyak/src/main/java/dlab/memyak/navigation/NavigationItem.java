/*
 * Base for entries in a NavigationDropDown. An entry is visible and Ajax-activated unless a
 * subclass overrides this. Subclasses define what selection does through both onSelect variants,
 * and whether the entry is the default.
 */
package dlab.memyak.navigation;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.list.TextListItem;

import org.apache.wicket.ajax.AjaxRequestTarget;

public abstract class NavigationItem extends TextListItem implements IVisibilityCalculator {

  private static final long serialVersionUID = 1L;

  public boolean calculateVisibility() {
    return true;
  }

  public boolean isAjaxActivationAllowed() {
    return true;
  }

  public abstract boolean isDefault();

  public abstract void onSelect();

  public abstract void onSelect(AjaxRequestTarget target);
}
