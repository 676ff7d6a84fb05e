/*
 * Extends document metadata with kanban state: status, backlog rank, sprint assignments, feature
 * switches and the dates that bound an entry's cycle. Lead time runs from the document's creation
 * date to the cycle end date, and cycle time from cycle start to cycle end; getKanbanSeconds
 * measures both. Static helpers read the same dates by property name from a lazy content mapper,
 * so callers can work without a full entry. Boolean setters accept nullable values and substitute
 * a fixed default for null.
 */
package dlab.memyak.kanban.data;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.kanban.IKanbanEntry;
import dlab.memyak.document.data.DocumentMetaInfo;
import dlab.memyak.kanban.burndown.SprintOrderValidator;
import dlab.util.text.TextMessageMap;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;

public class KanbanEntry extends DocumentMetaInfo implements IKanbanEntry {

    // Seconds between start and end; a missing date counts as now
    public static long getKanbanSeconds(Calendar start, Calendar end) {
        // Both defaults share one calendar taken at the call, so with both dates null the result
        // is 0. A start after the end gives a negative value, and integer division drops partial
        // seconds, e.g. 1999 ms gives 1.
        Calendar _End = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
        Calendar _Start = _End;
        if (end != null)
            _End = end;
        if (start != null)
            _Start = start;
        return (_End.getTimeInMillis() - _Start.getTimeInMillis()) / 1000;
    }

    public static Calendar getKanbanCycleEndDate(ILazyContentMapper<?> lazy) {
        return lazy.getCalendar("kanbanCycleEndDate");
    }

    public static Calendar getKanbanCycleStartDate(ILazyContentMapper<?> lazy) {
        return lazy.getCalendar("kanbanCycleStartDate");
    }

    /**
     * Reads the stored property "kanbanLeadEndDate", whereas the instance getter returns the cycle
     * end date.
     */
    public static Calendar getKanbanLeadEndDate(ILazyContentMapper<?> lazy) {
        return lazy.getCalendar("kanbanLeadEndDate");
    }

    /**
     * Lead time starts at creation, so this reads "createdDate", matching the instance getter
     * getKanbanLeadStartDate.
     */
    public static Calendar getKanbanLeadStartDate(ILazyContentMapper<?> lazy) {
        return lazy.getCalendar("createdDate");
    }

    private static final long serialVersionUID = 1L;

    private Calendar kanbanCycleEndDate;

    private Calendar kanbanCycleStartDate;

    /**
     * Statistics default to true for a new entry, but setKanbanStatistics(null) turns them off.
     */
    private boolean kanbanStatistics = true;

    private String status;

    private boolean toDoEnabled;

    private boolean taskControlEnabled;

    private boolean burndownEnabled;

    private boolean burndownSchedule;

    private String scheduledForSprint;

    private String presentInSprint;

    private Float rank;

    public Float getBacklogRank() {
        return rank;
    }

    public Calendar getKanbanCycleEndDate() {
        return kanbanCycleEndDate;
    }

    @IgnoredContent
    public long getKanbanCycleSeconds() {
        return getKanbanSeconds(getKanbanCycleStartDate(), getKanbanCycleEndDate());
    }

    public Calendar getKanbanCycleStartDate() {
        return kanbanCycleStartDate;
    }

    /**
     * No separate lead end is stored, so lead and cycle end at the same moment.
     */
    public Calendar getKanbanLeadEndDate() {
        return getKanbanCycleEndDate();
    }

    @IgnoredContent
    public long getKanbanLeadSeconds() {
        return getKanbanSeconds(getKanbanLeadStartDate(), getKanbanLeadEndDate());
    }

    public Calendar getKanbanLeadStartDate() {
        return getCreatedDate();
    }

    public String getPresentInSprint() {
        return presentInSprint;
    }

    /**
     * Sprint number parsing is left to SprintOrderValidator; the raw label stays available through
     * getPresentInSprint.
     */
    public Integer getPresentInSprintNumber() {
        return SprintOrderValidator.extractSprintNumber(presentInSprint);
    }

    public String getScheduledForSprint() {
        return scheduledForSprint;
    }

    public Integer getScheduledForSprintNumber() {
        return SprintOrderValidator.extractSprintNumber(scheduledForSprint);
    }

    public String getStatus() {
        return status;
    }

    public boolean isBurndownEnabled() {
        return burndownEnabled;
    }

    public boolean isBurndownSchedule() {
        return burndownSchedule;
    }

    public boolean isKanbanStatistics() {
        return kanbanStatistics;
    }

    public boolean isTaskControlEnabled() {
        return taskControlEnabled;
    }

    public boolean isToDoEnabled() {
        // To-do counts as enabled only while task control is also enabled; otherwise a stored true
        // is ignored.
        if (isTaskControlEnabled() && toDoEnabled)
            return true;
        else
            return false;
    }

    public void setBacklogRank(Float rank) {
        this.rank = rank;
    }

    public void setBurndownEnabled(Boolean burndownEnabled) {
        if (burndownEnabled != null) {
            this.burndownEnabled = burndownEnabled;
        }
        else {
            this.burndownEnabled = false;
        }
    }

    public void setBurndownSchedule(Boolean burndownSchedule) {
        if (burndownSchedule != null) {
            this.burndownSchedule = burndownSchedule;
        }
        else {
            this.burndownSchedule = false;
        }
    }

    public void setKanbanCycleEndDate(Calendar kanbanCycleEndDate) {
        this.kanbanCycleEndDate = kanbanCycleEndDate;
    }

    public void setKanbanCycleStartDate(Calendar kanbanCycleStartDate) {
        this.kanbanCycleStartDate = kanbanCycleStartDate;
    }

    public void setKanbanStatistics(Boolean statistics) {
        if (statistics == null) {
            this.kanbanStatistics = false;
        }
        else {
            this.kanbanStatistics = statistics;
        }
    }

    public void setPresentInSprint(String sprint) {
        this.presentInSprint = sprint;
    }

    public void setScheduledForSprint(String scheduledForSprint) {
        this.scheduledForSprint = scheduledForSprint;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Unlike the other Boolean setters, null turns task control on.
     */
    public void setTaskControlEnabled(Boolean enable) {
        if (enable != null) {
            taskControlEnabled = enable;
        }
        else {
            taskControlEnabled = true;
        }
    }

    public void setToDoEnabled(Boolean enabled) {
        if (enabled != null) {
            this.toDoEnabled = enabled;
        }
        else {
            this.toDoEnabled = false;
        }
    }

    @Override
    public String toString() {
        TextMessageMap _map = new TextMessageMap();
        _map.add("rank", getBacklogRank());
        _map.add("status", getStatus());
        _map.add("toDoEnabled", isToDoEnabled());
        _map.add("taskControlEnabled", isTaskControlEnabled());
        _map.add("kanbanStatistics", isKanbanStatistics());
        _map.add("kanbanLeadStart", getKanbanLeadStartDate());
        _map.add("kanbanLeadEnd", getKanbanLeadEndDate());
        _map.add("kanbanCycleStart", getKanbanCycleStartDate());
        _map.add("kanbanCycleEnd", getKanbanCycleEndDate());
        return _map.toString();
    }

}
