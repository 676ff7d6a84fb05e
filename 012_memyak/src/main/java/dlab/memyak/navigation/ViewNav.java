package dlab.memyak.navigation;

import dlab.web.actions.AbstractAction;

import java.util.List;

import org.apache.wicket.model.IModel;

/**
 * Wraps a view drop-down as an action. Each constructor adds a ViewNavDropDown under the child id
 * "viewNav", bound to the caller's selection model and choices, so the chosen view stays selected
 * there. The action has no label or access key: the getters return zero and null, and every setter
 * throws UnsupportedOperationException.
 */
public class ViewNav extends AbstractAction {

  private static final long serialVersionUID = 1L;

  /**
   * There is no super(id) call here, so the id is whatever AbstractAction's no-argument
   * constructor sets.
   */
  public ViewNav(final IModel<NavigationItem> model, final IModel<? extends List<NavigationItem>> choices) {
    add(new ViewNavDropDown("viewNav", model, choices));
  }

  public ViewNav(final String id, final IModel<NavigationItem> model, final IModel<? extends List<NavigationItem>> choices) {
    super(id);
    add(new ViewNavDropDown("viewNav", model, choices));
  }

  public char getAccessKey() {
    return 0;
  }

  public IModel<String> getLabel() {
    return null;
  }

  public void setAccessKey(char accessKey) {
    throw new UnsupportedOperationException();
  }

  public void setAccessKey(IModel<String> accessKey) {
    throw new UnsupportedOperationException();
  }

  public void setAccessKey(String accessKey) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setLabel(IModel<String> actionLabel) {
    throw new UnsupportedOperationException();
  }
  @Override
  public void setLabel(String actionLabel) {
    throw new UnsupportedOperationException();
  }
}
