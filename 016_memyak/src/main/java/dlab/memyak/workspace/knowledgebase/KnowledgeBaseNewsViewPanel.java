/*
 * News panel for knowledge-base workspaces that keeps the information-object template's primary
 * path out of its structural navigator.
 */
package dlab.memyak.workspace.knowledgebase;

import dlab.memyak.document.informationobject.InformationObjectTemplate;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.view.GenericNewsViewPanel;

public class KnowledgeBaseNewsViewPanel extends GenericNewsViewPanel {

	private static final long serialVersionUID = 1L;

	public KnowledgeBaseNewsViewPanel(String id) {
		super(id);
	}
	
    @Override
    protected void onInitialize() {
        // The path is computed from the workspace name and locale and registered before
        // super.onInitialize runs.
        getStructuralNavigator().addExcludePath(DocumentTemplate.getPrimaryPath(InformationObjectTemplate.class,
                getWorkspaceName(), getWorkspaceLocale()));
        super.onInitialize();
    }
}
