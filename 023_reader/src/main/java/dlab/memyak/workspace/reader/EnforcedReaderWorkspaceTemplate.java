/*
 * Configures a reader workspace whose documents ReaderDocumentTemplate always sends to the
 * redirecting ReaderDocumentPage, whatever the user's edit rights, because that template matches
 * the workspace template name against this class. Its pages open as ReaderWorkspacePage with
 * ReaderView as the default view. It offers no document templates, no extra views and no
 * inter-document navigation.
 */
package dlab.memyak.workspace.reader;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.templating.DisabledStatusPriorityControl;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

import java.util.ArrayList;
import java.util.List;

public class EnforcedReaderWorkspaceTemplate extends GenericWorkspaceTemplate {
	private static final long serialVersionUID = 1L;

	@Override
	public IView getDefaultView(String workspaceName) {
		return new ReaderView();
	}

	@Override
	public Class<? extends WorkspacePage> getDisplayClass(String workspaceName) {
		return ReaderWorkspacePage.class;
	}

	@Override
	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
		// Each call builds a new empty list, so no caller can alter a list another caller sees.
		return new ArrayList<IDocumentTemplate<?>>();
	}

	@Override
	public Class<? extends IMailNotificationConfig> getMailNotificationClass() {
		// Returns null rather than a class, so callers get no mail notification configuration from
		// this template.
		return null;
	}

	@Override
	public Class<? extends IPriorityControl> getPriorityControlClass() {
		// The same class serves as both the priority and the status control.
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public List<IView> getViews(String workspaceName) {
		return new ArrayList<IView>();
	}

	@Override
	public boolean hasInterDocNavigation() {
		return false;
	}

}
