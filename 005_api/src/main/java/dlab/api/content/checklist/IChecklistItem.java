/*
 * Describes one serializable checklist entry, made of the task text, a responsibility tag, notes,
 * a done flag and a sort order. Creation, modification, direct-access and hour data come from the
 * extended interfaces.
 */
package dlab.api.content.checklist;

import dlab.api.content.ocm.ICreatedInfo;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IModifiedInfo;
import dlab.api.content.tagging.ITagging;

import java.io.Serializable;

public interface IChecklistItem extends ICreatedInfo, IModifiedInfo, IDirectAccessInfo, IHourTracking, Serializable
{
    /**
     * Each constant matches the name of its getter and setter, as "what" does for getWhat and
     * setWhat; order has no such constant.
     */
    static final String WHAT_NAME = "what";

    static final String RESPONSIBILITY_NAME = "responsibility";

    static final String NOTES_NAME = "notes";

    static final String DONE_NAME = "done";

    String getNotes();

    Float getOrder();

    ITagging getResponsibility();

    String getWhat();

    boolean isDone();

    void setDone(Boolean done);

    void setNotes(String notes);

    void setOrder(Float order);

    void setResponsibility(ITagging responsibility);

    void setWhat(String what);
}
