/*
 * Editing page for component documents. It passes the workspace, content id and path to
 * DocumentEditablePage and fills the dialog with ComponentDocumentContentEditablePanel over the
 * page model. ComponentDocumentTemplate is named as its template class.
 */
package dlab.memyak.document.component;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * The page used to edit component documents
 * 
 */
public class ComponentDocumentEditablePage extends DocumentEditablePage<ComponentContent> {

  private static final long                        serialVersionUID = 1L;

  public ComponentDocumentEditablePage(final IWorkspaceName workspaceName,
      final IContentId contentId,
      final IContentPath path) {
    super(workspaceName, contentId, path);
  }

  @Override
  public Panel createDialogContent(final String id) {
    // The page model is cast to the component content type without a check, so it must hold a
    // ComponentContent for the panel's property models to resolve.
    return new ComponentDocumentContentEditablePanel(id, (IModel<ComponentContent>) getModel());
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<? extends IDocumentTemplate<ComponentContent>> getDocumentTemplateClass() {
    return ComponentDocumentTemplate.class;
  }

}
