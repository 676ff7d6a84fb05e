/*
 * Content panel for knowledge-base workspaces that hides the information-object template's primary
 * path from its structural navigator.
 */
package dlab.memyak.workspace.knowledgebase;

import dlab.memyak.document.informationobject.InformationObjectTemplate;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.view.GenericContentViewPanel;

public class KnowledgeBaseViewPanel extends GenericContentViewPanel {

	private static final long serialVersionUID = 1L;

	public KnowledgeBaseViewPanel(String id) {
		super(id);
	}

	@Override
	protected void onInitialize() {
        // The exclusion is added before super.onInitialize, so it is registered before the base
        // panel's initialization runs.
        getStructuralNavigator().addExcludePath(DocumentTemplate.getPrimaryPath(InformationObjectTemplate.class,
                getWorkspaceName(), getWorkspaceLocale()));
        super.onInitialize();

	}
}
