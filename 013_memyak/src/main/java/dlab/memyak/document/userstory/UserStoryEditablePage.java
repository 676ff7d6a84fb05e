/*
 * Edit page for a user story. It builds the dialog content from the editable panel and links back
 * to the story template.
 */
package dlab.memyak.document.userstory;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.document.DocumentEditablePage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class UserStoryEditablePage extends DocumentEditablePage<UserStoryContent> {

   private static final long serialVersionUID = 1L;

   public UserStoryEditablePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
      super(workspaceName, contentId, contentPath);
   }

   /**
    * Passes the page form so the panel can attach its sprint-order validators to it; the raw
    * IModel cast adapts the page model type.
    */
   @Override
   public Panel createDialogContent(String id) {
      return new UserStoryContentEditablePanel(id, (IModel) getModel(), getForm());
   }

   @Override
   public Class<? extends IDocumentTemplate<UserStoryContent>> getDocumentTemplateClass() {
      return UserStoryTemplate.class;
   }
}
