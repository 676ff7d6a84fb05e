/*
 * Content for kanban information objects; its one override makes isTaskControlEnabled always
 * return true, so task control applies.
 */
package dlab.memyak.document.informationobject.kanban;

import dlab.memyak.document.informationobject.InformationObjectContent;

public class InformationObjectKanbanContent extends InformationObjectContent {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isTaskControlEnabled() {
        return true;
    }

}
