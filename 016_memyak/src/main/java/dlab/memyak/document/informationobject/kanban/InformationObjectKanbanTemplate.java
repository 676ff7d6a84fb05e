/*
 * Template that binds the kanban information-object types together. It creates and names
 * InformationObjectKanbanContent as its content, InformationObjectKanbanPage for display and
 * InformationObjectKanbanEditablePage for editing. The workspace name passed to both page lookups
 * is ignored, so every workspace gets the same pair of pages.
 */
package dlab.memyak.document.informationobject.kanban;

import dlab.memyak.document.informationobject.InformationObjectContent;
import dlab.memyak.document.informationobject.InformationObjectTemplate;

import java.util.Locale;

public class InformationObjectKanbanTemplate extends InformationObjectTemplate {

    private static final long serialVersionUID = 1L;

    public InformationObjectKanbanTemplate() {
    }

    @Override
    public InformationObjectContent createDefaultContent(Locale locale) {
        return new InformationObjectKanbanContent();
    }

    @Override
    public Class<InformationObjectKanbanContent> getContentClass() {
        return InformationObjectKanbanContent.class;
    }

    @Override
    public Class<InformationObjectKanbanPage> getDisplayClass(String workspaceName) {
        return InformationObjectKanbanPage.class;
    }

    @Override
    public Class<InformationObjectKanbanEditablePage> getEditClass(String workspaceName) {
        return InformationObjectKanbanEditablePage.class;
    }
}
