package dlab.api.content.checklist;

import dlab.api.content.ocm.IgnoredContent;

/**
 * The checklist content is handled through this interface.
 * 
 */
public interface IChecklistContent
{
    /**
     * Removes a checklist item.
     * 
     * @param checklistItem
     *            to remove
     */
    @IgnoredContent
    void removeChecklistItem(IChecklistItem checklistItem);

    /**
     * Stores a checklist item.
     * 
     * @param checklistItem
     *            to store
     */
    @IgnoredContent
    void storeChecklistItem(IChecklistItem checklistItem);
}
