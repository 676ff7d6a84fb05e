/*
 * Holds the status, priority, responsibility, to-do flag and soft-removal flag of a link
 * destination. loadLinkDestinationMetaInfo asks the content manager for instances of this class,
 * and formatMeta reads them to decorate link titles.
 */
package dlab.web.text.formatters;

import dlab.api.content.ocm.IPriorityInfo;
import dlab.api.content.ocm.ISoftRemovalInfo;
import dlab.api.content.ocm.IStatusInfo;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;

/**
 * Custom object for retrieving meta data about a link destination for internal document links.
 */
public class LinkDestinationMetaInfo implements IStatusInfo, IPriorityInfo, ISoftRemovalInfo,
	Serializable {
    private String priority;
    private String status;
    private String responsibility;
    private boolean toDoEnabled;
    private boolean softRemoval;

    private static final long serialVersionUID = 1L;

    public String getPriority() {
	return this.priority;
    }

    public String getResponsibility() {
	return this.responsibility;
    }

    public String getStatus() {
	return this.status;
    }

    public boolean hasSoftRemovalMarker() {
	return this.softRemoval;
    }

    /**
     * Always false; toString reports this constant.
     */
    public boolean isFastLane() {
	return false;
    }

    public boolean isToDoEnabled() {
	return this.toDoEnabled;
    }

    public void setPriority(String priorityValue) {
	this.priority = priorityValue;
    }

    public void setResponsibility(String responsibility) {
	this.responsibility = responsibility;
    }

    /**
     * A null Boolean counts as not removed; setToDoEnabled treats null as disabled in the same
     * way.
     */
    public void setSoftRemovalMarker(Boolean softRemoval) {
	this.softRemoval = (softRemoval != null ? softRemoval.booleanValue() : false);
    }

    public void setStatus(String statusValue) {
	this.status = statusValue;
    }

    public void setToDoEnabled(Boolean toDoEnabled) {
	this.toDoEnabled = (toDoEnabled != null ? toDoEnabled.booleanValue() : false);
    }

    @Override
    public String toString() {
	// Lists status, priority, responsibility, fastLane and softRemoval; the to-do flag is not
	// included.
	TextMessageMap map = new TextMessageMap();
	map.add("status", getStatus());
	map.add("priority", getPriority());
	map.add("responsibility", getResponsibility());
	map.add("fastLane", isFastLane());
	map.add("softRemoval", hasSoftRemovalMarker());
	return map.toString();
    }
}
