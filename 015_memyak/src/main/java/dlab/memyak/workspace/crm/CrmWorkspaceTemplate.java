/*
 * Configures a CRM workspace on top of the generic workspace template. Every workspace name gets
 * the same page class and the Kanban status control. It offers only a journal document template
 * and a fixed list of views. The inherited column queries are hidden.
 */
package dlab.memyak.workspace.crm;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.status.IStatusControl;
import dlab.memyak.document.crm.journal.JournalDocumentTemplate;
import dlab.memyak.kanban.status.KanbanStatusControl;
import dlab.memyak.kanban.view.KanbanStatisticsView;
import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.task.TaskView;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.view.calendar.CalendarView;
import dlab.memyak.workspace.generic.GenericTaskWorkspacePage;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.web.d3.D3Visualizer;

import java.util.ArrayList;
import java.util.List;

public class CrmWorkspaceTemplate extends GenericWorkspaceTemplate {

	private static final long serialVersionUID = 1L;

	/**
	 * The workspace name is ignored, so every workspace of this kind opens in the same page class.
	 */
	public Class<? extends WorkspacePage> getDisplayClass(String workspaceName) {
		return GenericTaskWorkspacePage.class;
	}

	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
		List<IDocumentTemplate<?>> _templates = new ArrayList<>();
		_templates.add(new JournalDocumentTemplate());
		// With a single journal template the sort leaves the list unchanged, but any added
		// template would come out in label order.
		sortDocumentTemplatesByLabel(_templates);
		return _templates;
	}

	public Class<? extends IStatusControl> getStatusControlClass() {
		return KanbanStatusControl.class;
	}

	public List<IView> getViews(String workspaceName) {
		List<IView> _views = new ArrayList<>();
		_views.add(new GenericContentView());
		_views.add(new CalendarView());
		_views.add(new GenericNewsView());
		_views.add(new SoftRemovalView());
		_views.add(new TaskView());
		_views.add(new KanbanView());
		// The statistics view is added only when the visualizer check returns false, and it goes
		// last, so the other views keep their positions either way.
		if (!D3Visualizer.isIE()) {
			_views.add(new KanbanStatisticsView());
		}
		return _views;
	}

	@Override
	public ColumnQueries getColumnQueries() {
		// Takes the parent's column queries and changes only their visibility.
		ColumnQueries columnQueries = super.getColumnQueries();
		columnQueries.setVisible(false);
		return columnQueries;
	}
}
