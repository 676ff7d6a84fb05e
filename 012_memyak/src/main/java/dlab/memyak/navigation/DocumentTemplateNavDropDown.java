/*
 * Drop-down for choosing a document template that clears its own selection after each choice.
 */
package dlab.memyak.navigation;

import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class DocumentTemplateNavDropDown extends NavigationDropDown<NavigationItem> {

  private static final long serialVersionUID = 1L;

  public DocumentTemplateNavDropDown(final String id,
                                     final IModel<? extends List<NavigationItem>> choices) {
    super(id, new Model<NavigationItem>(), choices);
    // The progress indicator is switched off for this drop-down.
    setIndicateProgress(false);
  }

  @Override
  protected void onUpdate(final AjaxRequestTarget target) {
    super.onUpdate(target);
    // Clearing comes after super.onUpdate, so the chosen item's onSelect still sees the selection
    // before the drop-down falls back to the null entry.
    setModelObject(null);
  }
}
