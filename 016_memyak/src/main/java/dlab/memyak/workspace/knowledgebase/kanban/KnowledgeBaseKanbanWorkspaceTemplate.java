/*
 * Turns the knowledge-base template into a kanban task workspace. Documents come from
 * InformationObjectKanbanTemplate, status from KanbanStatusControl with a default priority
 * control, and the workspace page is GenericTaskWorkspacePage, while getDefaultView is still
 * inherited. It adds kanban, statistics, task and calendar views to the parent's set. It also
 * replaces the inherited column queries with its own lazily created set, which stays visible.
 */
package dlab.memyak.workspace.knowledgebase.kanban;

import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.document.informationobject.kanban.InformationObjectKanbanTemplate;
import dlab.memyak.kanban.status.KanbanStatusControl;
import dlab.memyak.templating.DefaultStatusPriorityControl;
import dlab.memyak.templating.TemplateDocumentation;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ColumnQuery;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.view.calendar.CalendarView;
import dlab.memyak.workspace.generic.GenericTaskWorkspacePage;
import dlab.memyak.workspace.knowledgebase.KnowledgeBaseNewsView;
import dlab.memyak.workspace.knowledgebase.KnowledgeBaseView;
import dlab.memyak.workspace.knowledgebase.KnowledgeBaseWorkspaceTemplate;
import dlab.web.d3.D3Visualizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KnowledgeBaseKanbanWorkspaceTemplate extends KnowledgeBaseWorkspaceTemplate {

    private static final long serialVersionUID = 1L;

    /**
     * Created on the first getColumnQueries call and kept in this field for later calls.
     */
    private ColumnQueries columnQueries;

    public KnowledgeBaseKanbanWorkspaceTemplate() {
    }

    /**
     * The workspace name is unused; every workspace of this template gets the generic task
     * workspace page.
     */
    public Class<? extends WorkspacePage> getDisplayClass(String workspaceName) {
        return GenericTaskWorkspacePage.class;
    }

    @Override
    public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
        List<IDocumentTemplate<?>> _templates = new ArrayList<IDocumentTemplate<?>>();
        // Only the kanban variant is offered here, and the parent's plain
        // InformationObjectTemplate is not included.
        _templates.add(new InformationObjectKanbanTemplate());
        return _templates;
    }

    @Override
    public Class<? extends IStatusControl> getStatusControlClass() {
        // Unlike the parent, which returns the disabling control for both, status here uses the
        // kanban control and priority the default control.
        return KanbanStatusControl.class;
    }

    @Override
    public Class<? extends IPriorityControl> getPriorityControlClass() {
        return DefaultStatusPriorityControl.class;
    }

    @Override
    public Set<ITemplateDocumentation> getTemplateDocumentation() {
        Set<ITemplateDocumentation> _docuSet = new HashSet<ITemplateDocumentation>();
        // This entry has its own id and JSON resource and replaces the parent's entry rather than
        // adding to it.
        TemplateDocumentation _docu = new TemplateDocumentation("DOK_Wissensbasis_Kanban", this.getClass(),
                "DOK_WBK.json");
        _docuSet.add(_docu);
        return _docuSet;
    }

    @Override
    public List<IView> getViews(String workspaceName) {
        List<IView> _views = new ArrayList<IView>();
        // The order fixes the view list: content, news, kanban board, statistics, tasks, calendar
        // and soft removal.
        _views.add(new KnowledgeBaseView());
        _views.add(new KnowledgeBaseNewsView());
        _views.add(new KnowledgeBaseKanbanView());
        // When D3Visualizer.isIE() is true, the statistics view is skipped, so the list holds six
        // views instead of seven.
        if (!D3Visualizer.isIE()) {
            _views.add(new KnowledgeBaseKanbanStatisticsView());
        }
        _views.add(new KnowledgeBaseKanbanTaskView());
        _views.add(new CalendarView());
        _views.add(new SoftRemovalView());
        return _views;
    }

    @Override
    public ColumnQueries getColumnQueries() {
        if (columnQueries == null) {
            // The anonymous subclass leaves onAfterSetQuery empty and returns null as its content
            // provider, so this instance supplies no provider of its own.
            columnQueries = new ColumnQueries() {
                private static final long serialVersionUID = 1L;

                public void onAfterSetQuery() {
                }

                public IBaseContentProvider<?> getContentProvider() {
                    return null;
                }

            };
        }
        // identifier and subject use the constructor with the extra flags true and false, and the
        // later columns use the label-only form. Each label is keyed by the column name and this
        // class.
        columnQueries.add(
                new ColumnQuery("identifier", true, false, new ColumnQueryLabel("identifier", this.getClass())));
        columnQueries.add(new ColumnQuery("subject", true, false, new ColumnQueryLabel("subject", this.getClass())));
        columnQueries.add(new ColumnQuery("status", new ColumnQueryLabel("status", this.getClass())));
        columnQueries.add(new ColumnQuery("priority", new ColumnQueryLabel("priority", this.getClass())));

        // The responsibility, modifiedName and createdName columns follow status and priority.
        columnQueries
                .add(new ColumnQuery("responsibility", new ColumnQueryLabel("responsibility", this.getClass())));
        columnQueries.add(new ColumnQuery("modifiedName", new ColumnQueryLabel("modifiedName", this.getClass())));
        columnQueries.add(new ColumnQuery("createdName", new ColumnQueryLabel("createdName", this.getClass())));

        // The cached object is returned without calling setVisible, unlike the parent's override,
        // which hides its columns.
        return columnQueries;
    }
}
