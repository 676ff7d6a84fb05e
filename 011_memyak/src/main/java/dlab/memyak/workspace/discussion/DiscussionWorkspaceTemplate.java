/*
 * Configures discussion workspaces on top of the generic template. It hides the inherited column
 * queries and offers only the discussion document template. It supplies the discussion mail
 * settings and one control class that disables both status and priority. Each call builds a new
 * template or view list and ignores the workspace name.
 */
package dlab.memyak.workspace.discussion;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.document.discussiontopic.DiscussionDocumentTemplate;
import dlab.memyak.templating.DisabledStatusPriorityControl;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

import java.util.ArrayList;
import java.util.List;

public class DiscussionWorkspaceTemplate extends GenericWorkspaceTemplate {
	private static final long serialVersionUID = 1L;

	@Override
	public ColumnQueries getColumnQueries() {
		ColumnQueries columnQueries = super.getColumnQueries();
		// Only visibility changes here; the query set itself stays as the parent built it.
		columnQueries.setVisible(false);
		return columnQueries;
	}

	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
		List<IDocumentTemplate<?>> _templates = new ArrayList<IDocumentTemplate<?>>();
		_templates.add(new DiscussionDocumentTemplate());
		return _templates;
	}

	public Class<? extends IMailNotificationConfig> getMailNotificationClass() {
		return DiscussionMailNotificationConfig.class;
	}

	/**
	 * Status and priority share the same disabled control class, as the next method also returns
	 * it.
	 */
	public Class<? extends IStatusControl> getStatusControlClass() {
		return DisabledStatusPriorityControl.class;
	}

	public Class<? extends IPriorityControl> getPriorityControlClass() {
		return DisabledStatusPriorityControl.class;
	}

	public List<IView> getViews(String workspaceName) {
		// The list keeps this order: content, news, then soft removal.
		ArrayList<IView> _views = new ArrayList<IView>();
		_views.add(new GenericContentView());
		_views.add(new GenericNewsView());
		_views.add(new SoftRemovalView());
		return _views;
	}
}
