/*
 * Sets up a monitoring workspace by overriding the generic workspace template's hooks. It returns
 * the inherited empty column-query constant, the generic workspace page for display, a single
 * cockpit document template, one shared control class for both priority and status, and three
 * views. Each method ignores the workspace name it receives, and the list methods build a new list
 * on every call.
 */
package dlab.memyak.workspace.monitor;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.document.cockpit.CockpitDocumentTemplate;
import dlab.memyak.templating.DisabledStatusPriorityControl;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.workspace.generic.GenericWorkspacePage;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Workspace template for monitoring.
 */
public class MonitorWorkspaceTemplate extends GenericWorkspaceTemplate {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public ColumnQueries getColumnQueries() {
		// Returns the inherited shared constant instead of building a ColumnQueries for this
		// workspace.
		return EMPTY_COLUMN_QUERIES;
	}

	@Override
	public Class<? extends WorkspacePage> getDisplayClass(String workspaceName) {
		return GenericWorkspacePage.class;
	}

	@Override
	public List<IDocumentTemplate<?>> getDocumentTemplates(
		final String workspaceName) {
		// A new mutable list is built on each call, so a caller that changes it does not affect
		// later calls.
		final List<IDocumentTemplate<?>> _templates = new ArrayList<IDocumentTemplate<?>>();
		_templates.add(new CockpitDocumentTemplate());
		return _templates;
	}

	@Override
	public Class<? extends IPriorityControl> getPriorityControlClass() {
		// The same DisabledStatusPriorityControl class also answers getStatusControlClass.
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public List<IView> getViews(final String workspaceName) {
		// Callers receive the views in the order they are added: content, news, then soft removal.
		final List<IView> _views = new ArrayList<IView>();
		_views.add(new GenericContentView());
		_views.add(new GenericNewsView());
		_views.add(new SoftRemovalView());
		return _views;
	}

}
