/*
 * Display page for a product document. It hands the page's model to a read-only
 * ProductDocumentContentPanel as the dialog content and names ProductDocumentTemplate as its
 * template, the same template the edit page names.
 */
package dlab.memyak.document.product;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class ProductDocumentPage extends DocumentPage<ProductContent> {

  private static final long serialVersionUID = 1L;

  public ProductDocumentPage(IWorkspaceName workspaceName, IContentId documentId, IContentPath contentPath) {
    super(workspaceName, documentId, contentPath);
  }

  @Override
  public Panel createDialogContent(String id) {
    // Unchecked cast of the page model to the product content type.
    return new ProductDocumentContentPanel(id, (IModel<ProductContent>) getModel());
  }

  @Override
  public Class<? extends IDocumentTemplate<ProductContent>> getDocumentTemplateClass() {
    return ProductDocumentTemplate.class;
  }

}
