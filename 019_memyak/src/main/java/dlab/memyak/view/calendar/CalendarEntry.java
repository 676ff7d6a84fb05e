/*
 * Renders one schedule entry inside a calendar day cell as a panel whose default model wraps the
 * ScheduleContent. Three computed models drive its display: an abbreviated link label, a longer
 * hover hint, and a CSS class. The class depends on whether the entry is selected in the shared
 * editor, whether it is an anniversary, whether it is date-only, and whether the cell's day is its
 * start, end or a middle day. Clicking the link, when an editor exists, loads the entry into that
 * editor. It then broadcasts a refresh event across the page so that re-rendered entries can pick
 * up the new selection.
 */
package dlab.memyak.view.calendar;

import dlab.memyak.document.schedule.ScheduleContent;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import java.text.DateFormat;
import java.util.Calendar;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Ein Eintrag im Tageskalender
 */
public class CalendarEntry extends Panel
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Ajax link whose visible text is supplied by AbbreviatedSubjectLabelModel once init has created
   * it.
   */
  private AjaxActionLink subject;
  
  /**
   * The cell's day, compared with the entry's start and end to choose the start, middle or end
   * style of a multi-day entry.
   */
  private Calendar day;
  
  private CalendarEntryEditor calendarEntryEditor;
  
  /**
   * Labels longer than this are cut to 90 characters plus " . . ." (96 in total).
   */
  private static final int MAX_SUBJECT_LENGTH = 100;

  /**
   * Modell für das Subjekt
   */
  private class AbbreviatedSubjectLabelModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public String getObject()
    {
      StringBuilder subjectLabel = new StringBuilder();
      
      // Times are prefixed only for timed entries whose start and end lie on the same day, giving
      // roughly "start - end subject"; date-only or multi-day entries show just the subject.
      if (!getModelObject().isUseDateOnly() && !CalendarNormalizer.isDifferentDay(
        getModelObject().getDateTimeStart(), getModelObject().getDateTimeEnd()))
      {
        subjectLabel.append(CalendarFormatter.formatTime(getModelObject().getDateTimeStart(), 
          DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale()));
        
        if (getModelObject().getDateTimeEnd() != null)
        {
          subjectLabel.append(" - ");
          subjectLabel.append(CalendarFormatter.formatTime(getModelObject().getDateTimeEnd(), 
            DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale()));
        }
        
        subjectLabel.append(" ");
        subjectLabel.append(getModelObject().getSubject());
      } else
      {
        subjectLabel.append(getModelObject().getSubject());
      }
      
      // The location is appended in either case, so a timed entry reads like "start - end subject
      // - location".
      if (StringUtils.isNotEmpty(getModelObject().getLocation()))
      {
        subjectLabel.append(" - ");
        subjectLabel.append(getModelObject().getLocation());
      }
      
      // Example: a 120-character label keeps characters 0 to 89 and gets " . . ." appended; a
      // label of exactly 100 characters is returned unchanged.
      if (StringUtils.isNotEmpty(subjectLabel.toString()) && 
        (subjectLabel.length() > MAX_SUBJECT_LENGTH))
      {
        return new StringBuilder(subjectLabel.substring(0, MAX_SUBJECT_LENGTH - 10)).
          append(" . . .").toString();
      } else
      {
        return subjectLabel.toString();
      }
    }
  }
  
  /**
   * Modell für den Stil (CSS-Klasse)
   */
  private class CalendarClassModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public String getObject()
    {
      // Selected only when an editor exists, holds an entry with a content id, and that id equals
      // this entry's content id.
      boolean selected = false;
      
      if ((calendarEntryEditor != null) && (calendarEntryEditor.getModelObject() != null) && 
        (calendarEntryEditor.getModelObject().getContentId() != null))
      {
        selected = calendarEntryEditor.getModelObject().getContentId().
          equals(getModelObject().getContentId());
      }
      
      // Anniversaries use the year-ignoring comparison throughout, so a recurring entry is matched
      // by day and month against this cell.
      if (!getModelObject().isAnniversary())
      {
        if (!selected)
        {
          // The checks run in this order: a timed same-day entry first, then a single-day
          // date-only entry, then a multi-day entry by whether this cell is its start day, end
          // day, or neither. Example: a date-only entry from the 3rd to the 5th shown on the 4th
          // yields "dateOnlyCalendarEntryMid".
          if (!getModelObject().isUseDateOnly() && !CalendarNormalizer.isDifferentDay(
            getModelObject().getDateTimeStart(), getModelObject().getDateTimeEnd()))
          {
            return "calendarEntry";
          } else if (!CalendarNormalizer.isDifferentDay(getModelObject().getDateTimeStart(), 
            getModelObject().getDateTimeEnd()))
          {
            return "dateOnlyCalendarEntry";
          } else if (!CalendarNormalizer.isDifferentDay(getModelObject().getDateTimeStart(), day))
          {
            return "dateOnlyCalendarEntryStart";
          } else if (!CalendarNormalizer.isDifferentDay(getModelObject().getDateTimeEnd(), day))
          {
            return "dateOnlyCalendarEntryEnd";
          } else
          {
            return "dateOnlyCalendarEntryMid";
          }
        } else
        {
          // Same decision chain as the unselected case, with each class name prefixed by
          // "selected".
          if (!getModelObject().isUseDateOnly() && !CalendarNormalizer.isDifferentDay(
            getModelObject().getDateTimeStart(), getModelObject().getDateTimeEnd()))
          {
            return "selectedCalendarEntry";
          } else if (!CalendarNormalizer.isDifferentDay(getModelObject().getDateTimeStart(), 
            getModelObject().getDateTimeEnd()))
          {
            return "selectedDateOnlyCalendarEntry";
          } else if (!CalendarNormalizer.isDifferentDay(getModelObject().getDateTimeStart(), day))
          {
            return "selectedDateOnlyCalendarEntryStart";
          } else if (!CalendarNormalizer.isDifferentDay(getModelObject().getDateTimeEnd(), day))
          {
            return "selectedDateOnlyCalendarEntryEnd";
          } else
          {
            return "selectedDateOnlyCalendarEntryMid";
          }
        }
      } else
      {
        if (!selected)
        {
          // A timed same-day anniversary gets the same class as an ordinary timed entry; only the
          // date-only variants have anniversary-specific names.
          if (!getModelObject().isUseDateOnly() && !CalendarNormalizer.isDifferentDayIgnoreYear(
            getModelObject().getDateTimeStart(), getModelObject().getDateTimeEnd()))
          {
            return "calendarEntry";
          } else if (!CalendarNormalizer.isDifferentDayIgnoreYear(getModelObject().getDateTimeStart(),
            getModelObject().getDateTimeEnd()))
          {
            return "dateOnlyAnniversaryEntry";
          } else if (!CalendarNormalizer.isDifferentDayIgnoreYear(getModelObject().getDateTimeStart(),
            day))
          {
            return "dateOnlyAnniversaryEntryStart";
          } else if (!CalendarNormalizer.isDifferentDayIgnoreYear(getModelObject().getDateTimeEnd(),
            day))
          {
            return "dateOnlyAnniversaryEntryEnd";
          } else
          {
            return "dateOnlyAnniversaryEntryMid";
          }
        } else
        {
          if (!getModelObject().isUseDateOnly() && !CalendarNormalizer.isDifferentDayIgnoreYear(
            getModelObject().getDateTimeStart(), getModelObject().getDateTimeEnd()))
          {
            return "selectedCalendarEntry";
          } else if (!CalendarNormalizer.isDifferentDayIgnoreYear(getModelObject().getDateTimeStart(), 
            getModelObject().getDateTimeEnd()))
          {
            return "selectedDateOnlyCalendarEntry";
          } else if (!CalendarNormalizer.isDifferentDayIgnoreYear(getModelObject().getDateTimeStart(), 
            day))
          {
            return "selectedDateOnlyCalendarEntryStart";
          } else if (!CalendarNormalizer.isDifferentDayIgnoreYear(getModelObject().getDateTimeEnd(),
            day))
          {
            return "selectedDateOnlyCalendarEntryEnd";
          } else
          {
            return "selectedDateOnlyCalendarEntryMid";
          }
        }

      }
    }
  }
  
  /**
   * Modell für den Hint
   */
  private class HintModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public String getObject()
    {
      StringBuilder hint = new StringBuilder();
      
      // A timed same-day entry shows its start as full date plus short time; otherwise only the
      // full start date is shown.
      if (getModelObject().getDateTimeStart() != null)
      {
        if (!getModelObject().isUseDateOnly() && !CalendarNormalizer.isDifferentDay(
          getModelObject().getDateTimeStart(), getModelObject().getDateTimeEnd()))
        {
          hint.append(CalendarFormatter.format(getModelObject().getDateTimeStart(), 
            DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale(), 
            DateFormat.FULL, DateFormat.SHORT));
        } else
        {
          hint.append(CalendarFormatter.formatDate(getModelObject().getDateTimeStart(), 
            DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale(), 
            DateFormat.FULL));
        }
      }
      if (getModelObject().getDateTimeEnd() != null)
      {
        // A different end day adds the full end date. A same-day timed entry adds only the end
        // time. A same-day date-only entry adds nothing, because its start date already covers it.
        if (CalendarNormalizer.isDifferentDay(getModelObject().getDateTimeStart(), 
          getModelObject().getDateTimeEnd()))
        {
          // The separator is written only when a start part precedes it, avoiding a leading " - ".
          if (hint.length() > 0) hint.append(" - ");
          hint.append(CalendarFormatter.formatDate(getModelObject().getDateTimeEnd(), 
            DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale(), 
              DateFormat.FULL));
        } else if (!getModelObject().isUseDateOnly())
        {
          if (hint.length() > 0) hint.append(" - ");
          hint.append(CalendarFormatter.formatTime(getModelObject().getDateTimeEnd(), 
            DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale(), 
              DateFormat.SHORT));
        }
      }
      
      // The space is appended unconditionally, so an entry without dates yields a hint that starts
      // with a space.
      hint.append(" ");
      hint.append(getModelObject().getSubject());
      
      if (StringUtils.isNotEmpty(getModelObject().getLocation()))
      {
        hint.append(" - ");
        hint.append(getModelObject().getLocation());
      }
      
      return hint.toString();
    }
  }
  
  public CalendarEntry(String id, Calendar day, ScheduleContent entry, 
    CalendarEntryEditor calendarEntryEditor)
  {
    // The entry lives in the panel's default model, which getModel and getModelObject read back
    // and every computed model consults on render.
    super(id, new Model<ScheduleContent>(entry));
    
    Arg.notNull(day, "day");
    Arg.notNull(entry, "entry");
    
    this.day = day;
    this.calendarEntryEditor = calendarEntryEditor;
    
    init();
  }
  
  /**
   * Der Wert stellt den Tag dar (z.B. 21.1)
   * 
   * @return Tag, für den dieser Eintrag angezeigt wird
   */
  public Calendar getDay()
  {
    return day;
  }

  /**
   * Entspricht der Methode {@link #getDefaultModel()}
   * 
   * @return Model für den Eintrag des Tages
   */
  @SuppressWarnings("unchecked")
  public IModel<? extends ScheduleContent> getModel()
  {
    return (IModel<? extends ScheduleContent>)getDefaultModel();
  }
  
  /**
   * Entspricht der Methode {@link #getDefaultModelObject()}
   * 
   * @return Der konkrete Eintrag des Tages
   */
  public ScheduleContent getModelObject()
  {
    return (ScheduleContent)getDefaultModelObject();
  }
  
  private void init()
  {
    // Makes the panel render a placeholder tag even when hidden, so Ajax responses can locate and
    // replace it.
    setOutputMarkupPlaceholderTag(true);
    
    // Subjekt anlegen:
    add(subject = new IndicatingAjaxActionLink("subjectLabel")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void onClick(AjaxRequestTarget target)
      {
        // With no editor the click has no effect: nothing is selected and no refresh is sent.
        if (CalendarEntry.this.calendarEntryEditor != null)
        {
          // Once this entry is in the editor, CalendarClassModel reports it as selected on its
          // next render.
          CalendarEntry.this.calendarEntryEditor.setModelObject(CalendarEntry.this.getModelObject());
       
          // The event goes breadth-first from the page down, carrying the Ajax target so that
          // receiving components can add themselves to the same response.
          send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
        }
      }
    });
    subject.setLabel(new AbbreviatedSubjectLabelModel());
    
    // Anlage des Hints:
    add(new Hint(new HintModel()));
    
    // Stil (CSS-Klasse) spezifizieren:
    add(new AttributeModifier("class", new CalendarClassModel()));
  }
}
