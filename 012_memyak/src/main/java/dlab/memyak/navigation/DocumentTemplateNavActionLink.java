/*
 * Action link bound to one document template, with click handling left to subclasses. Before each
 * render it copies the template's label, in the component's locale, into the link label.
 */
package dlab.memyak.navigation;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.web.actions.ActionLink;

public abstract class DocumentTemplateNavActionLink extends ActionLink {

  private static final long serialVersionUID = 1L;

  private IDocumentTemplate<?> documentTemplate;

  public DocumentTemplateNavActionLink(final IDocumentTemplate<?> documentTemplate) {
    setDocumentTemplate(documentTemplate);
  }

  public DocumentTemplateNavActionLink(final String id, final IDocumentTemplate<?> documentTemplate) {
    super(id);
    setDocumentTemplate(documentTemplate);
  }

  public IDocumentTemplate<?> getDocumentTemplate() {
    return documentTemplate;
  }

  @Override
  protected void onBeforeRender() {
    // A null template is allowed and leaves the label as last set. A template given later through
    // setDocumentTemplate shows on the next render.
    if (documentTemplate != null) {
      setLabel(documentTemplate.getLabel(getLocale()));
    }
    super.onBeforeRender();
  }

  public void setDocumentTemplate(final IDocumentTemplate<?> documentTemplate) {
    this.documentTemplate = documentTemplate;
  }
}
