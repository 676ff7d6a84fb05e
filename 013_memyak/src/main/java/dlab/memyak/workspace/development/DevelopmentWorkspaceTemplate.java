/*
 * Workspace template for agile development, deciding what a development workspace offers. It
 * supplies the page class, six document templates, the kanban status control, extra views, one
 * help documentation entry and the columns for document lists. Views extend the inherited list,
 * and the Scrum statistics view is left out when D3Visualizer.isIE() returns true. Column queries
 * are kept in a lazily created field.
 */
package dlab.memyak.workspace.development;

import dlab.api.memyak.content.IContentProvider;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.status.IStatusControl;
import dlab.memyak.document.burndowndocument.BurndownDocumentTemplate;
import dlab.memyak.document.cockpit.CockpitDocumentTemplate;
import dlab.memyak.document.discussiontopic.DiscussionDocumentTemplate;
import dlab.memyak.document.nameandaddress.NameAndAddressDocumentTemplate;
import dlab.memyak.document.problemrecord.ProblemRecordTemplate;
import dlab.memyak.document.userstory.UserStoryTemplate;
import dlab.memyak.kanban.status.KanbanStatusControl;
import dlab.memyak.templating.TemplateDocumentation;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ColumnQuery;
import dlab.memyak.view.calendar.CalendarView;
import dlab.memyak.view.cockpit.CockpitView;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.memyak.view.scrumkanban.ScrumKanbanStatisticsView;
import dlab.memyak.view.scrumkanban.ScrumKanbanView;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.web.d3.D3Visualizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DevelopmentWorkspaceTemplate extends GenericWorkspaceTemplate {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created on the first getColumnQueries call and reused afterwards; nothing else in this class
	 * resets it.
	 */
	private ColumnQueries columnQueries;
	
	@Override
	public Class<? extends WorkspacePage> getDisplayClass(String workspaceName) {
		return DevelopmentWorkspacePage.class;
	}
	
	/**
	 * A new list is built on every call, and workspaceName is not used, so every workspace gets
	 * the same six templates.
	 */
	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
		List<IDocumentTemplate<?>> _templates = new ArrayList<IDocumentTemplate<?>>();
		_templates.add(new BurndownDocumentTemplate().setSortIndex(1));
		_templates.add(new UserStoryTemplate().setSortIndex(2));
		_templates.add(new ProblemRecordTemplate().setSortIndex(3));
		_templates.add(new DiscussionDocumentTemplate().setSortIndex(4));
		_templates.add(new NameAndAddressDocumentTemplate().setSortIndex(5));
		_templates.add(new CockpitDocumentTemplate().setSortIndex(6));
		// The indexes 1 to 6 given above already match insertion order, with burndown first and
		// cockpit last.
		sortDocumentTemplatesBySortIndex(_templates);
		return _templates;
	}

	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		return KanbanStatusControl.class;
	}

	@Override
	public List<IView> getViews(String workspaceName) {
		// Starts from the views the generic template supplies and appends to that list, so the
		// returned list must support add.
		List<IView> _views = super.getViews(workspaceName);
		_views.add(new CockpitView());
		_views.add(new ProductBacklogView());
		_views.add(new CalendarView());
		// ScrumKanbanView and its statistics view carry sort indexes 800 and 801 from their
		// constructors.
		_views.add(new ScrumKanbanView());
		// The other four views are always added; the statistics view is added only when isIE() is
		// false.
		if (!D3Visualizer.isIE()) {
			_views.add(new ScrumKanbanStatisticsView());
		}
		return _views;
	}

	@Override
	public Set<ITemplateDocumentation> getTemplateDocumentation() {
        // One entry, holding a key, this template's runtime class and a JSON file name; a new set
        // is returned on each call.
        final Set<ITemplateDocumentation> _docuSet = new HashSet<ITemplateDocumentation>();
        TemplateDocumentation _docu = new TemplateDocumentation("DOK_Agile_Entwicklung",
                getClass(),"DOK_AGIL.json");
        _docuSet.add(_docu);
        return _docuSet;
    }
	
	@Override
	public ColumnQueries getColumnQueries() {
		// The anonymous ColumnQueries has an empty after-set hook and returns null as its content
		// provider.
		if (columnQueries == null) {
			columnQueries = new ColumnQueries() {
                private static final long serialVersionUID = 1L;
                
				@Override
				public void onAfterSetQuery() {
				}
				
				@Override
				public IContentProvider<?> getContentProvider() {
					return null;
				}
			};
		}
		
		// Each label is built from the column key and this class. Only the first three columns
		// pass two boolean flags, and only documentType sets the second one to true.
		columnQueries.add(new ColumnQuery("identifier", true, false,
						new ColumnQueryLabel("identifier", getClass())));
		columnQueries.add(new ColumnQuery("subject", true, false,
						new ColumnQueryLabel("subject", getClass())));
		columnQueries.add(new ColumnQuery("documentType", true, true,
						new ColumnQueryLabel("documentType", getClass())));
		columnQueries
				.add(new ColumnQuery("tagging", new ColumnQueryLabel(
						"tagging", getClass())));
		columnQueries
				.add(new ColumnQuery("clustering", new ColumnQueryLabel(
						"clustering", getClass())));
		columnQueries.add(new ColumnQuery("scheduledReleaseOrVersion",
						 new ColumnQueryLabel(
								 "scheduledReleaseOrVersion", getClass())));
		columnQueries
				.add(new ColumnQuery("releaseOrVersion", new ColumnQueryLabel(
						"releaseOrVersion", getClass())));
		columnQueries.add(new ColumnQuery("status",
						 new ColumnQueryLabel("status", getClass())));
		columnQueries
				.add(new ColumnQuery("priority", new ColumnQueryLabel(
						"priority", getClass())));
		columnQueries.add(new ColumnQuery("responsibility", 
				 new ColumnQueryLabel("responsibility", getClass())));
		columnQueries.add(new ColumnQuery("reportedBy",
						 new ColumnQueryLabel("reportedBy", getClass())));
		// The four sprint columns turn on numeric sorting, so sprint values order by number, for
		// example 2 before 10 rather than in text order.
		ColumnQuery _query;
		_query = new ColumnQuery("raisedInSprint", new ColumnQueryLabel(
				"raisedInSprint", getClass()));
		_query.setUseNumericSorting(true);
		columnQueries.add(_query);
		_query = new ColumnQuery("scheduledForSprint", new ColumnQueryLabel(
				"scheduledForSprint", getClass()));
		_query.setUseNumericSorting(true);
		columnQueries.add(_query);
		_query = new ColumnQuery("presentInSprint", new ColumnQueryLabel(
				"presentInSprint", getClass()));
		_query.setUseNumericSorting(true);
		columnQueries.add(_query);
		_query = new ColumnQuery("doneInSprint", new ColumnQueryLabel(
				"doneInSprint", getClass()));
		_query.setUseNumericSorting(true);
		columnQueries.add(_query);
		// modifiedName and createdName keep default sorting, like the label-only columns above.
		_query = new ColumnQuery("modifiedName", new ColumnQueryLabel(
				"modifiedName", getClass()));
		columnQueries.add(_query);
		_query = new ColumnQuery("createdName", new ColumnQueryLabel(
				"createdName", getClass()));
		columnQueries.add(_query);
		// Each call appends all seventeen column queries to the kept instance and then returns it.
		return columnQueries;
	}
}
