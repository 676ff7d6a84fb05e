/*
 * Kanban statistics panel for knowledge-base workspaces that excludes the information-object
 * template's primary path from its structural navigator.
 */
package dlab.memyak.workspace.knowledgebase.kanban;

import dlab.memyak.document.informationobject.InformationObjectTemplate;
import dlab.memyak.kanban.view.KanbanStatisticsViewPanel;
import dlab.memyak.templating.DocumentTemplate;

public class KnowledgeBaseKanbanStatisticsViewPanel extends KanbanStatisticsViewPanel {

	private static final long serialVersionUID = 1L;

	public KnowledgeBaseKanbanStatisticsViewPanel(String id) {
		super(id);
	}

	@Override
	protected void onInitialize() {
        // The path depends on the workspace name and locale and is registered before the base
        // panel's own onInitialize runs.
        getStructuralNavigator().addExcludePath(DocumentTemplate.getPrimaryPath(InformationObjectTemplate.class,
                getWorkspaceName(), getWorkspaceLocale()));
        super.onInitialize();
	}
}
