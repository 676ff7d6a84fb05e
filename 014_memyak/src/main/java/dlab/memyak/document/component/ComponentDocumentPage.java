/*
 * Read-only page for component documents. It passes the workspace, content id and path to
 * DocumentPage and fills the dialog with ComponentDocumentContentPanel over the page model.
 * ComponentDocumentTemplate is named as its template class.
 */
package dlab.memyak.document.component;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * The page used to display component documents thus not letting the user change them
 * 
 */
public class ComponentDocumentPage extends DocumentPage<ComponentContent> {

  private static final long                        serialVersionUID = 1L;

  public ComponentDocumentPage(final IWorkspaceName workspaceName,
      final IContentId contentId,
      final IContentPath path) {
    super(workspaceName, contentId, path);
  }

  @Override
  public Panel createDialogContent(final String id) {
    // Unchecked cast: the page model must hold a ComponentContent, or the panel's license and body
    // property models cannot resolve.
    return new ComponentDocumentContentPanel(id, (IModel<ComponentContent>) getModel());
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class<? extends IDocumentTemplate<ComponentContent>> getDocumentTemplateClass() {
    return ComponentDocumentTemplate.class;
  }

}
