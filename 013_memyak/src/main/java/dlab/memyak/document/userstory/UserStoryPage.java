/*
 * Display page for a user story. It shows the read-only panel and adds the current-sprint action
 * to the dialog.
 */
package dlab.memyak.document.userstory;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.burndown.BurndownEditCurrentSprintAction;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class UserStoryPage extends DocumentPage<UserStoryContent> {

   private static final long serialVersionUID = 1L;

   public UserStoryPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
      super(workspaceName, contentId, contentPath);
      // The sprint action gets a workspace name derived from the page model, so it operates on the
      // story's workspace.
      addDialogContentAction(new BurndownEditCurrentSprintAction(new WorkspaceNameModel((IModel) getModel())));
   }

   @Override
   public Panel createDialogContent(String id) {
      return new UserStoryContentPanel(id, (IModel) getModel());
   }

   @Override
   public Class<? extends IDocumentTemplate<UserStoryContent>> getDocumentTemplateClass() {
      return UserStoryTemplate.class;
   }
}
