/*
 * A Wicket panel with a form that edits the start and end of a statistics interval, using two date
 * text fields that each have a date picker. Each field reads and writes a Calendar model supplied
 * by the caller, through the inner IntervalModel adapter, which converts between Date and
 * Calendar. An Ajax submit first calls the overridable onSubmit hook and then broadcasts a
 * RefreshAjaxTargetEvent breadth-first over the page. A submit that fails validation still
 * broadcasts the refresh event but skips the hook.
 */
package dlab.memyak.kanban.view;

import dlab.util.calendar.CalendarNormalizer;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.Date;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.extensions.markup.html.form.DateTextField;
import org.apache.wicket.extensions.yui.calendar.DatePicker;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class KanbanStatisticsIntervalPanel extends Panel
{
    private static final long serialVersionUID = 1L;

    /**
     * Adapts a Calendar model to the Date model that DateTextField needs; the wrapped model stays
     * the only place the value is held.
     */
    private class IntervalModel extends Model<Date>
    {
        private static final long serialVersionUID = 1L;

        private IModel<Calendar>  intervalModel;

        public IntervalModel(IModel<Calendar> intervalModel)
        {
            this.intervalModel = intervalModel;
        }

        @Override
        public Date getObject()
        {
            // The wrapped model must yield a non-null Calendar, otherwise getTime throws.
            return intervalModel.getObject().getTime();
        }

        @Override
        public void setObject(Date object)
        {
            // A null date, as from a cleared field, is ignored, so the previous interval bound
            // stays in place.
            if (object != null)
            {
                // Converts through CalendarNormalizer with the current session's time zone and
                // locale rather than the JVM defaults.
                intervalModel.setObject(CalendarNormalizer.createCalendar(object, DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale()));
            }
        }
    }

    private IModel<Calendar> intervalStart;

    private IModel<Calendar> intervalEnd;

    public KanbanStatisticsIntervalPanel(String id, IModel<Calendar> intervalStart, IModel<Calendar> intervalEnd)
    {
        super(id);
        this.intervalStart = intervalStart;
        this.intervalEnd = intervalEnd;
        init();
    }

    private void init()
    {
        // The outer panel hides this panel with setVisibilityAllowed and later adds it to an Ajax
        // target; the placeholder tag gives Wicket a markup slot to re-render it into.
        setOutputMarkupPlaceholderTag(true);

        Form<Object> form = new Form("intervalDefinitionForm");
        add(form);

        form.add(new Label("intervalStartLabel", new StringResourceModel("intervalStartLabel", this, null)));
        DateTextField startDate = new DateTextField("intervalStart", new IntervalModel(intervalStart));
        startDate.add(new DatePicker());
        form.add(startDate);

        form.add(new Label("intervalEndLabel", new StringResourceModel("intervalEndLabel", this, null)));
        DateTextField endDate = new DateTextField("intervalEnd", new IntervalModel(intervalEnd));
        endDate.add(new DatePicker());
        form.add(endDate);

        IndicatingAjaxSubmitActionLink submit = new IndicatingAjaxSubmitActionLink("submitInterval", new StringResourceModel("submitLabel", this, null))
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void onSubmit(AjaxRequestTarget target, Form<?> form)
            {
                // The hook runs before the broadcast, so listeners that re-render on the refresh
                // event see the state the hook leaves behind.
                KanbanStatisticsIntervalPanel.this.onSubmit(target);
                send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            }
            
            @Override
            public void onError(AjaxRequestTarget target, Form<?> form)
            {
                send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
            }
        };
        // Pressing Enter in either date field submits the form.
        submit.setOnEnterSubmit(true);
        form.add(submit);
    }

    /**
     * Empty hook for subclasses; it is called only after a submit that passes validation, once the
     * form has pushed the dates into the models.
     */
    public void onSubmit(AjaxRequestTarget target)
    {
    }
}
