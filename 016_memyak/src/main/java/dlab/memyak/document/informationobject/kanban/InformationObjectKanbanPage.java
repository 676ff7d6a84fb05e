/*
 * Display page for kanban information objects. It passes its constructor arguments straight to
 * InformationObjectPage and overrides only the template class it reports.
 */
package dlab.memyak.document.informationobject.kanban;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.memyak.document.informationobject.InformationObjectPage;

public class InformationObjectKanbanPage extends InformationObjectPage {

    private static final long serialVersionUID = 1L;

    public InformationObjectKanbanPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
        super(workspaceName, contentId, contentPath);
    }

    /**
     * Points back at InformationObjectKanbanTemplate, whose getDisplayClass returns this class, so
     * page and template refer to each other.
     */
    @Override
    public Class<InformationObjectKanbanTemplate> getDocumentTemplateClass() {
        return InformationObjectKanbanTemplate.class;
    }

}
