/*
 * Shows a component document read-only: its license as a plain label, the custom status, the
 * formatted body and a footer with the checklist and attachments hidden. Each child reads its
 * value through a property model on the panel's ComponentContent model, so the values follow the
 * current model object.
 */
package dlab.memyak.document.component;

import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatus;
import dlab.web.text.FormattedText;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;

public class ComponentDocumentContentPanel extends Panel {

  private static final long serialVersionUID = 1L;

  public ComponentDocumentContentPanel(final String id, final IModel<ComponentContent> model) {
    super(id, model);
    init();
  }

  @SuppressWarnings("unchecked")
  private IModel<ComponentContent> getModel() {
    return (IModel<ComponentContent>) getDefaultModel();
  }

  private void init() {
    // "license" resolves to getLicense, the same property that the edit panel writes.
    add(new Label("license", new PropertyModel<String>(getModel(), ComponentContent.LICENSE_NAME)));
    add(new CustomStatus("customStatus", getModel()));
    add(new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false));

    // attachments and checklist
    final FooterPanel footer = new FooterPanel("footerPanel", getModel(), false);
    footer.setChecklistVisible(false);
    footer.setAttachmentsVisible(false);
    add(footer);
  }

}
