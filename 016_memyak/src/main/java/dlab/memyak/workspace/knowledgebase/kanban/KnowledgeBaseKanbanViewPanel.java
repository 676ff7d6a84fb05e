/*
 * Kanban board panel for knowledge-base workspaces that hides the information-object template's
 * primary path and switches tagging off.
 */
package dlab.memyak.workspace.knowledgebase.kanban;

import dlab.memyak.document.informationobject.InformationObjectTemplate;
import dlab.memyak.kanban.view.KanbanViewPanel;
import dlab.memyak.templating.DocumentTemplate;

public class KnowledgeBaseKanbanViewPanel extends KanbanViewPanel {

	private static final long serialVersionUID = 1L;

	public KnowledgeBaseKanbanViewPanel(String id) {
		super(id);
	}

	@Override
	protected void onInitialize() {
        getStructuralNavigator().addExcludePath(DocumentTemplate.getPrimaryPath(InformationObjectTemplate.class,
                getWorkspaceName(), getWorkspaceLocale()));
        // Tagging is disallowed before super.onInitialize, so the base kanban panel starts up with
        // the flag already false.
        setTaggingAllowed(false);
        super.onInitialize();
	}
}
