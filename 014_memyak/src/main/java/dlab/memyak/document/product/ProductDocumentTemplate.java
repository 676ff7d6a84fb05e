/*
 * Template that ties the product document type together. New documents start as an empty
 * ProductContent whatever the locale. ProductDocumentPage displays them and
 * ProductDocumentEditablePage edits them, and both class lookups ignore the workspace name. The
 * short key is "Product", and custom status support is switched on.
 */
package dlab.memyak.document.product;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;

import java.util.Locale;

public class ProductDocumentTemplate extends DocumentTemplate<ProductContent> {

  private static final long serialVersionUID = 1L;

  @Override
  public ProductContent createDefaultContent(Locale locale) {
    return new ProductContent();
  }

  @Override
  public Class<ProductContent> getContentClass() {
    return ProductContent.class;
  }

  @Override
  public Class<? extends IDocument<ProductContent>> getDisplayClass(String workspaceName) {
    return ProductDocumentPage.class;
  }

  @Override
  public Class<? extends IEditableDocument<ProductContent>> getEditClass(String workspaceName) {
    return ProductDocumentEditablePage.class;
  }

  /**
   * Short readable name for the content like <tt>Product</tt>
   */
  @Override
  public String getShortKey() {
    return "Product";
  }

  @Override
  public boolean isSupportCustomStatus() {
    return true;
  }

}
