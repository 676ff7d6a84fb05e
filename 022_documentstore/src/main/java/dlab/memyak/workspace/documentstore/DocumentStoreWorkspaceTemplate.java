/*
 * Configures a document store workspace. It names the page class that displays the workspace,
 * builds the list of views the workspace offers, picks the status control class and supplies one
 * documentation entry. Lists and sets are newly built on each call, and the workspaceName
 * arguments are not used.
 */
package dlab.memyak.workspace.documentstore;

import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.status.IStatusControl;
import dlab.memyak.kanban.status.KanbanStatusControl;
import dlab.memyak.kanban.view.KanbanStatisticsView;
import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.task.TaskView;
import dlab.memyak.templating.TemplateDocumentation;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.view.calendar.CalendarView;
import dlab.memyak.workspace.generic.GenericTaskWorkspacePage;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.web.d3.D3Visualizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides a template for the "DocumentStore" workspace.
 */
public class DocumentStoreWorkspaceTemplate extends GenericWorkspaceTemplate {
	
	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public Class<? extends WorkspacePage> getDisplayClass(String workspaceName) {
		return GenericTaskWorkspacePage.class;
	}
	
	@Override
	public List<IView> getViews(String workspaceName) {
		// Views are kept in insertion order, so this order is the order of the returned list.
		List<IView> _views = new ArrayList<>();
		
		_views.add(new GenericContentView());
		_views.add(new GenericNewsView());
		_views.add(new CalendarView());
		_views.add(new SoftRemovalView());
		_views.add(new TaskView());
		_views.add(new KanbanView());
		
				
		// The statistics view is added only when isIE() returns false, giving seven views,
		// otherwise six.
		if (!D3Visualizer.isIE()) {
			_views.add(new KanbanStatisticsView());
		}
		
		return _views;
	}
	
	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		return KanbanStatusControl.class;
	}

	@Override
	public Set<ITemplateDocumentation> getTemplateDocumentation() {
		Set<ITemplateDocumentation> _docuSet = new HashSet<ITemplateDocumentation>();
		// getClass() gives the runtime class, so a subclass would be recorded as itself rather
		// than this class.
		TemplateDocumentation _docu = new TemplateDocumentation("DOK_Dokumentspeicher_Kanban", this.getClass(), "DOK_DSK.json");
		_docuSet.add(_docu);
		return _docuSet;
	}
	
}
