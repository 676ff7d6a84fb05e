/*
 * Wraps a document-template drop-down as an action. Each constructor adds a
 * DocumentTemplateNavDropDown with the fixed child id "templateNav" over the given choices. The
 * action has no label or access key of its own: the getters return zero and null, and every setter
 * throws UnsupportedOperationException.
 */
package dlab.memyak.navigation;

import dlab.web.actions.AbstractAction;

import java.util.List;

import org.apache.wicket.model.IModel;

public class DocumentTemplateNav extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public DocumentTemplateNav(String id, final IModel<? extends List<NavigationItem>> choices) {
    super(id);
    add(new DocumentTemplateNavDropDown("templateNav", choices));
  }

  /**
   * There is no super(id) call here, so the id is whatever AbstractAction's no-argument
   * constructor sets.
   */
  public DocumentTemplateNav(final IModel<? extends List<NavigationItem>> choices) {
    add(new DocumentTemplateNavDropDown("templateNav", choices));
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
