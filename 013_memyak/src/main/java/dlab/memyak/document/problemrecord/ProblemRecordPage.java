package dlab.memyak.document.problemrecord;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.memyak.burndown.BurndownEditCurrentSprintAction;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.DocumentPage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * Document for storing problems.
 */
public class ProblemRecordPage extends DocumentPage<ProblemRecordContent> {
	private static final long serialVersionUID = 1L;

	/**
	 * @param workspaceName
	 *            name of workspace
	 * @param contentId
	 *            id to identify content
	 * @param contentPath
	 *            path of content
	 */
	public ProblemRecordPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
		// The burndown sprint action takes its workspace name from the page model, so the super
		// constructor must run first to set that model.
		super(workspaceName, contentId, contentPath);
		
		// append actions to control the burndownschedule
    addDialogContentAction(new BurndownEditCurrentSprintAction(new WorkspaceNameModel((IModel) getModel())));		
	}

	@Override
	public Panel createDialogContent(String id) {
		// The dialog panel shares this page's model, so edits in the dialog act on the displayed
		// content.
		return new ProblemRecordContentPanel(id, getModel());
	}

	@Override
	public Class<? extends IDocumentTemplate<ProblemRecordContent>> getDocumentTemplateClass() {
		// Links the read-only page to the template that also names the edit page and content
		// class.
		return ProblemRecordTemplate.class;
	}
}
