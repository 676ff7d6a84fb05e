/*
 * Editable page for kanban information objects. It hands the workspace name, content id and path
 * unchanged to InformationObjectEditablePage, and changes only the template class the page
 * reports.
 */
package dlab.memyak.document.informationobject.kanban;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.memyak.document.informationobject.InformationObjectEditablePage;

public class InformationObjectKanbanEditablePage extends InformationObjectEditablePage {

    private static final long serialVersionUID = 1L;

    public InformationObjectKanbanEditablePage(IWorkspaceName workspaceName, IContentId contentId,
            IContentPath contentPath) {
        super(workspaceName, contentId, contentPath);
    }

    /**
     * Ties the editor to InformationObjectKanbanTemplate, whose getEditClass names this page in
     * turn.
     */
    @Override
    public Class<InformationObjectKanbanTemplate> getDocumentTemplateClass() {
        return InformationObjectKanbanTemplate.class;
    }

}
