/*
 * Document template binding WorkspaceConfig content to the workspace admin pages:
 * WorkspaceAdminPage for display, WorkspaceEditableAdminPage for editing. Default content is an
 * empty new WorkspaceConfig.
 */
package dlab.memyak.workspace.administration;

import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.workspace.service.WorkspaceConfig;

import java.util.Locale;

public class WorkspaceAdminDocumentTemplate extends DocumentTemplate<WorkspaceConfig> {

	private static final long serialVersionUID = 1L;
	
	@Override
	public String createContentPath(String workspaceName, Locale locale) {
		// No content path is derived for this document type.
		return null;
	}
	
	@Override
	public WorkspaceConfig createDefaultContent(Locale locale) {
		return new WorkspaceConfig();
	}

	@Override
	public Class<WorkspaceConfig> getContentClass() {
		return WorkspaceConfig.class;
	}

	@Override
	public Class<? extends IDocument<WorkspaceConfig>> getDisplayClass(String workspaceName) {
		return WorkspaceAdminPage.class;
	}

	@Override
	public Class<? extends IEditableDocument<WorkspaceConfig>> getEditClass(String workspaceName) {
		return WorkspaceEditableAdminPage.class;
	}

	@Override
	public String getShortKey() {
		// Short key that identifies this document template.
		return "Admin";
	}

	@Override
	public boolean isSupportCustomStatus() {
		// Custom statuses are switched off for workspace admin documents.
		return false;
	}

}
