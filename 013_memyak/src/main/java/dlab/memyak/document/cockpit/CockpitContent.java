/*
 * Holds a cockpit's settings as plain nullable properties on top of the tagging and attachment
 * content it extends: a sprint range, start and finish dates, a workspace name, a filter, and a
 * budget with amount spent and currency. getAbstract turns whichever values are set into a short
 * multi-line summary. It uses the workspace locale for labels and numbers and the session time
 * zone for dates. Task control is reported as disabled.
 */
package dlab.memyak.document.cockpit;

import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.text.DateFormat;
import java.util.Calendar;

public class CockpitContent extends GenericTaggingAttachmentContent {

    /**
     * The serial version uid.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sprint numbers bounding the cockpit. Either may be null, and the abstract prints whichever
     * are set.
     */
    private Integer firstConfiguredSprint;
    private Integer lastConfiguredSprint;
    private Calendar startDate;
    private Calendar finishDate;
    private String workspaceToObserve;
    private String filter;
    /**
     * Budget amounts may be null, and a null amount leaves its whole line out of the abstract.
     */
    private Float budget;
    private Float budgetSpent;
    private String budgetCurrency;

    /**
     * Builds up to four lines: budget, budget spent, dates and iterations. Each line appears only
     * when its values are present, and a newline is added only when text already precedes it, so
     * there is no leading or blank line. With nothing set, the result is an empty string.
     */
    public String getAbstract() {
        StringBuilder text = new StringBuilder();
        if (getBudget() != null) {
            text.append(PropertyResource.getString(CockpitContent.class, getWorkspaceLocale(), "budget"));
            text.append(" ");
            // The amount is formatted through StringUtils in the workspace locale with thousands
            // division. The currency follows after a space only when it is non-empty.
            text.append(StringUtils.toString(getBudget(), 2, 0, false, StringUtils.Divide.THOUSANDS,
                    getWorkspaceLocale()));
            if (StringUtils.isNotEmpty(getBudgetCurrency())) {
                text.append(" ");
                text.append(getBudgetCurrency());
            }
        }
        if (getBudgetSpent() != null) {
            // Budget spent may be the first line when no budget is set, so the separator depends
            // on the text built so far.
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(PropertyResource.getString(CockpitContent.class, getWorkspaceLocale(), "budgetSpent"));
            text.append(" ");
            text.append(StringUtils.toString(getBudgetSpent(), 2, 0, false, StringUtils.Divide.THOUSANDS,
                    getWorkspaceLocale()));
            if (StringUtils.isNotEmpty(getBudgetCurrency())) {
                text.append(" ");
                text.append(getBudgetCurrency());
            }
        }
        // A date line appears when either date is set. For example, with only a finish date the
        // line is the label, a space, then " - " and the date. With only a start date, no dash is
        // written.
        if (getStartDate() != null || getFinishDate() != null) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(PropertyResource.getString(CockpitContent.class, getWorkspaceLocale(), "dates"));
            text.append(" ");
            if (getStartDate() != null) {
                // Dates use the medium DateFormat style in the workspace locale, rendered in the
                // current session's time zone. The same stored Calendar can therefore print
                // differently for users in different zones.
                text.append(
                        CalendarFormatter.formatDate(getStartDate(), DatenlaborSession.get().getTimeZone(),
                                getWorkspaceLocale(), DateFormat.MEDIUM));
            }
            if (getFinishDate() != null) {
                text.append(" - ");
                text.append(
                        CalendarFormatter.formatDate(getFinishDate(), DatenlaborSession.get().getTimeZone(),
                                getWorkspaceLocale(), DateFormat.MEDIUM));
            }
        }
        // Iterations follow the date pattern. For example, first sprint 3 and last sprint 7 give
        // the label, a space, then 3 and 7 joined by " - ". Only a last sprint gives " - 7".
        if (getFirstConfiguredSprint() != null || getLastConfiguredSprint() != null) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(PropertyResource.getString(CockpitContent.class, getWorkspaceLocale(), "iterations"));
            text.append(" ");
            if (getFirstConfiguredSprint() != null) {
                text.append(StringUtils.toString(getFirstConfiguredSprint(), getWorkspaceLocale()));
            }
            if (getLastConfiguredSprint() != null) {
                text.append(" - ");
                text.append(StringUtils.toString(getLastConfiguredSprint(), getWorkspaceLocale()));
            }
        }
        return text.toString();
    }

    public Float getBudget() {
        return budget;
    }

    public String getBudgetCurrency() {
        return budgetCurrency;
    }

    public Float getBudgetSpent() {
        return budgetSpent;
    }

    public String getFilter() {
        return filter;
    }

    public Calendar getFinishDate() {
        return finishDate;
    }

    public Integer getFirstConfiguredSprint() {
        return firstConfiguredSprint;
    }

    public Integer getLastConfiguredSprint() {
        return lastConfiguredSprint;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public String getWorkspaceToObserve() {
        return workspaceToObserve;
    }

    /**
     * Constant false: cockpits never enable task control, whatever the other settings are.
     */
    public boolean isTaskControlEnabled() {
        return false;
    }

    public void setBudget(Float budget) {
        this.budget = budget;
    }

    public void setBudgetCurrency(String budgetCurrency) {
        this.budgetCurrency = budgetCurrency;
    }

    public void setBudgetSpent(Float budgetSpent) {
        this.budgetSpent = budgetSpent;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setFinishDate(Calendar finishDate) {
        this.finishDate = finishDate;
    }

    public void setFirstConfiguredSprint(Integer firstConfiguredSprint) {
        this.firstConfiguredSprint = firstConfiguredSprint;
    }

    public void setLastConfiguredSprint(Integer lastConfiguredSprint) {
        this.lastConfiguredSprint = lastConfiguredSprint;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setWorkspaceToObserve(String workspaceToObserve) {
        this.workspaceToObserve = workspaceToObserve;
    }
}
