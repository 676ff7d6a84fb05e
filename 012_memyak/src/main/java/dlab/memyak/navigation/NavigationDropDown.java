/*
 * Ajax drop-down over NavigationItems, showing each item by its label and identifying it by its
 * name. On change, it passes control to the selected item's onSelect, with or without the Ajax
 * target.
 */
package dlab.memyak.navigation;

import dlab.web.list.dropdown.AjaxDropDown;

import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.model.IModel;

public class NavigationDropDown<T extends NavigationItem> extends AjaxDropDown<T> {

  private static final long serialVersionUID = 1L;

  public NavigationDropDown(final String id, final IModel<T> model, final IModel<? extends List<T>> choices) {
    // The raw IModel cast lets a list of any subtype of T pass where AjaxDropDown expects its own
    // list type.
    super(id, model, (IModel) choices, new ChoiceRenderer<T>("label", "name"));
  }

  @Override
  protected void onUpdate(final AjaxRequestTarget target) {
    // The null entry has no item, so there is nothing to select.
    T _selected = getModelObject();
    if (_selected == null) {
      return;
    }
    // The item decides which onSelect variant receives control, based on its own activation
    // setting.
    if (_selected.isAjaxActivationAllowed()) {
      _selected.onSelect(target);
    } else {
      _selected.onSelect();
    }
  }

  /**
   * The text for the null entry comes from the resource key nullValue.
   */
  protected String getNullKeyDisplayValue() {
    return getString("nullValue");
  }
}
