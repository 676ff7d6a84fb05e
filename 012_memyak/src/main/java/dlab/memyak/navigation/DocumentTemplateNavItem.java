/*
 * Navigation entry for a document template. The constructor copies the template's name and its
 * label in the given locale into the item, where NavigationDropDown's renderer uses them as option
 * id and text.
 */
package dlab.memyak.navigation;

import dlab.api.memyak.document.IDocumentTemplate;

import java.util.Locale;

public abstract class DocumentTemplateNavItem extends NavigationItem {

  private static final long serialVersionUID = 1L;

  private IDocumentTemplate<?> documentTemplate;

  public DocumentTemplateNavItem(final IDocumentTemplate<?> documentTemplate, final Locale locale) {
    this.documentTemplate = documentTemplate;
    // The template must not be null. Name and label are copied only once, so setDocumentTemplate
    // leaves them unchanged.
    setName(documentTemplate.getName());
    setLabel(documentTemplate.getLabel(locale));
  }

  public IDocumentTemplate<?> getDocumentTemplate() {
    return documentTemplate;
  }

  @Override
  public boolean isAjaxActivationAllowed() {
    // This makes NavigationDropDown call the plain onSelect() without the Ajax target.
    return false;
  }

  @Override
  public boolean isDefault() {
    return false;
  }

  public void setDocumentTemplate(final IDocumentTemplate<?> template) {
    documentTemplate = template;
  }
}
