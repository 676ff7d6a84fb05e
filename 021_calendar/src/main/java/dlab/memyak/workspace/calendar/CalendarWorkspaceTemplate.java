/*
 * Sets up a calendar workspace on top of the generic workspace template. It opens on a calendar
 * view and offers no document templates. One class serves as both its priority control and its
 * status control. It lists calendar, news and soft-removal views, and it turns off navigation
 * between documents.
 */
package dlab.memyak.workspace.calendar;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.templating.DisabledStatusPriorityControl;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.view.calendar.CalendarView;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

import java.util.ArrayList;
import java.util.List;

public class CalendarWorkspaceTemplate extends GenericWorkspaceTemplate {

	private static final long serialVersionUID = 1L;

	@Override
	public IView getDefaultView(String workspaceName) {
		return new CalendarView();
	}

	@Override
	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {

		// Returns a fresh empty list, so this workspace offers no document templates.
		return new ArrayList<IDocumentTemplate<?>>();

	}

	@Override
	public Class<? extends IPriorityControl> getPriorityControlClass() {
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		// Returns the same class as the priority control, which compiles only because that class
		// implements both control interfaces.
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public List<IView> getViews(String workspaceName) {

		// Builds a new list on each call, and the workspace name is ignored here as in the other
		// overrides.
		List<IView> _views = new ArrayList<IView>();

		_views.add(new CalendarView());
		_views.add(new GenericNewsView());
		_views.add(new SoftRemovalView());
		return _views;
	}

	@Override
	public boolean hasInterDocNavigation() {
		return false;
	}

}
