/*
 * Task panel for knowledge-base workspaces that removes the information-object template's primary
 * path from its structural navigator.
 */
package dlab.memyak.workspace.knowledgebase.kanban;

import dlab.memyak.document.informationobject.InformationObjectTemplate;
import dlab.memyak.task.TaskViewPanel;
import dlab.memyak.templating.DocumentTemplate;

public class KnowledgeBaseKanbanTaskViewPanel extends TaskViewPanel {

	private static final long serialVersionUID = 1L;

	public KnowledgeBaseKanbanTaskViewPanel(String id) {
		super(id);
	}

	@Override
	protected void onInitialize() {
        // The exclusion is registered before super.onInitialize, so it exists before the inherited
        // setup runs.
        getStructuralNavigator().addExcludePath(DocumentTemplate.getPrimaryPath(InformationObjectTemplate.class,
                getWorkspaceName(), getWorkspaceLocale()));
        super.onInitialize();
	}
}
