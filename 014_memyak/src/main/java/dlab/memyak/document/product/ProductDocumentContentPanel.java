/*
 * Read-only content panel for a product document: the model passed in becomes the panel's default
 * model, and from it the panel builds a custom status component, the formatted body bound to the
 * body property, and a footer with its checklist hidden.
 */
package dlab.memyak.document.product;

import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatus;
import dlab.web.text.FormattedText;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;

public class ProductDocumentContentPanel extends Panel {

  private static final long serialVersionUID = 1L;

  public ProductDocumentContentPanel(String id, IModel<ProductContent> model) {
    super(id, model);
    init();
  }

  private IModel<ProductContent> getModel() {
    // Casts the default model set by the super constructor back to its generic type. The cast is
    // unchecked.
    return (IModel<ProductContent>) getDefaultModel();
  }

  private ProductContent getModelObject() {
    return getModel().getObject();
  }

  private void init() {
    // --- Custom Status ---
    add(new CustomStatus("customStatus", getModel()));
    // --- Body ---
    add(new FormattedText("body", new PropertyModel<>(getModel(), "body"), false));
    // --- Footer ---
    FooterPanel footer = new FooterPanel("footerPanel", getModel(), false);
    footer.setChecklistVisible(false);
    add(footer);
  }

}
