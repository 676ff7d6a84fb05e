/*
 * Read-only page for an information object, which places the display panel as its dialog content
 * and names the same template class as the edit page.
 */
package dlab.memyak.document.informationobject;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;

public class InformationObjectPage extends DocumentPage<InformationObjectContent> {

  private static final long serialVersionUID = 1L;

  public InformationObjectPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
    super(workspaceName, contentId, contentPath);
  }

  /**
   * Passes the page model straight through, so the panel and the page share one content model.
   */
  @Override
  public Panel createDialogContent(String id) {
    return new InformationObjectContentPanel(id, getModel());
  }

  public Class<? extends InformationObjectTemplate> getDocumentTemplateClass() {
    return InformationObjectTemplate.class;
  }

}
