/*
 * Renders one day cell of a calendar as a Wicket panel, with a day-and-month label and a list of
 * the entries that fall on that day. The label's text and CSS class come from models that are read
 * again on every render. That lets "today" and the current-month highlight follow the clock and
 * the provider's schedule date. The entry list is rebuilt from the shared content provider each
 * time its model is read. Each matching item becomes a CalendarEntry panel that shares this cell's
 * normalised day and entry editor.
 */
package dlab.memyak.view.calendar;

import dlab.api.content.service.ILazyContentMapper;
import dlab.memyak.document.schedule.ScheduleContent;
import dlab.memyak.view.schedule.ScheduleContentProvider;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.calendar.DateInterval;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;

/**
 * Eine Tageszelle im Kalender:
 * @li Datum des Tages (z.B. 1. oder 21.) + Monat (z.B. 4.)
 * @li Liste mit den Eintragen des Tages
 */
public class CalendarDay extends Panel
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Der Tag, welcher angezeigt wird:
   */
  private Calendar day;
  
  private Label dayOfMonthLabel;
  
  private ScheduleContentProvider<ScheduleContent> contentProvider;
  
  private CalendarEntryEditor calendarEntryEditor;
  
  /**
   * Der Stil für den Tag, z.B. "Highlighted day"
   */
  private class DayOfMonth extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public String getObject()
    {
      // The reference "now" is a fresh Calendar in the day's own time zone and the session locale,
      // so the class can change between renders without the panel being rebuilt.
      if (!CalendarNormalizer.isDifferentDay(day, Calendar.getInstance(day.getTimeZone(), 
        DatenlaborSession.get().getLocale())))
      {
        return "todayDayOfMonthLabel";
      } else if (day.get(Calendar.MONTH) == contentProvider.getScheduleDate().get(Calendar.MONTH))
      {
        return "currentDayOfMonthLabel";
      } else
      {
        // Days outside the schedule date's month, such as the padding days of a month grid, get
        // the plain class.
        return "dayOfMonthLabel";
      }
    }
  }
  
  /**
   * Beschriftung für den Tag, z.B. "Heute 1.1"
   */
  private class DayOfMonthLabelModel extends Model<String>
  {
    private static final long serialVersionUID = 1L;

    @Override
    public String getObject()
    {
      StringBuilder label = new StringBuilder();
      
      if (!CalendarNormalizer.isDifferentDay(day, Calendar.getInstance(day.getTimeZone(), 
        DatenlaborSession.get().getLocale())))
      {
        // Anhängen der Zeichenkette "Heute" an die Beschriftung:
        label.append(getString("today"));
        label.append(" ");
      }
      // Calendar.MONTH counts from zero, hence the +1: 21 January becomes "21.1", and on the
      // current day it is prefixed with the localized "today" text and a space.
      label.append(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
      label.append(".");
      label.append(String.valueOf(day.get(Calendar.MONTH) + 1));
      
      return label.toString();
    }
  }
  
  /**
   * Model zur Erfassung der Einträge für einen Tag
   */
  private class EntryListModel extends Model<ArrayList<CalendarEntry>>
  {
    private static final long serialVersionUID = 1L;
    
    /**
     * Overwritten on every read, so it only keeps the list from the most recent render.
     */
    private ArrayList<CalendarEntry> entries; 
    
    @Override
    public ArrayList<CalendarEntry> getObject()
    {
      // A new list with new CalendarEntry panels is built on each read, so additions or removals
      // in the provider show up on the next render.
      entries = new ArrayList<CalendarEntry>();
      
      for (ILazyContentMapper<ScheduleContent> lazyEntry : contentProvider)
      {
        // den konkreten Eintrag holen:
        ScheduleContent entry = lazyEntry.getObject();
        
        // Entries lacking either a start or an end are never shown in any day cell.
        if ((entry.getDateTimeStart() != null) && (entry.getDateTimeEnd() != null))
        {
          // Anniversaries use a separate interval check; every other entry is matched against this
          // day with the ordinary one.
          if (!entry.isAnniversary() && CalendarNormalizer.isInInterval(DateInterval.DAY, day, 
            entry.getDateTimeStart(), entry.getDateTimeEnd(), DatenlaborSession.get().getLocale()))
          { 
            // Each panel gets the id "entry", which is the id it is added under inside its list
            // item.
            entries.add(new CalendarEntry("entry", day, entry, calendarEntryEditor));
          } else if (entry.isAnniversary() && CalendarNormalizer.isInIntervalAnniversary(
            DateInterval.DAY, day, entry.getDateTimeStart(), entry.getDateTimeEnd(), 
            DatenlaborSession.get().getLocale()))
          {
            entries.add(new CalendarEntry("entry", day, entry, calendarEntryEditor));
          }
        }
      }
      
      return entries;
    }
  }
  
  public CalendarDay(String id, Calendar day, ScheduleContentProvider<ScheduleContent> contentProvider,
    CalendarEntryEditor calendarEntryEditor)
  {
    super(id);
    
    // The editor is not checked and may be null; CalendarEntry then ignores clicks and never marks
    // itself selected.
    Arg.notNull(day, "day");
    Arg.notNull(contentProvider, "contentProvider");
    
    // Normalisierung des Datums:
    this.day = CalendarNormalizer.toLocalTime(day, day.getTimeZone(), 
      DatenlaborSession.get().getLocale());
    this.contentProvider = contentProvider;
    this.calendarEntryEditor = calendarEntryEditor;
    
    // Must run after the fields are set, because the models created here read day and
    // contentProvider when rendered.
    init();
  }
  
  /**
   * Der Wert stellt den Tag dar (z.B. 21.1)
   * 
   * @return Tag dieser Tageszelle
   */
  public Calendar getDay()
  {
    return day;
  }
  
  public Component getDayOfMonthLabel()
  {
    return dayOfMonthLabel;
  }
  
  private void init()
  {
    // Tag anlegen + Stil spezifizieren:
    add(dayOfMonthLabel = new Label("dayOfMonthLabel", new DayOfMonthLabelModel()));
    // The class attribute is recomputed from DayOfMonth on each render: today, current month or
    // other.
    dayOfMonthLabel.add(new AttributeModifier("class", new DayOfMonth()));
    
    // Eintragliste für den Tag anlegen:
    add(new ListView<CalendarEntry>("entryList", new EntryListModel())
    {
      private static final long serialVersionUID = 1L;

      @Override
      protected void populateItem(ListItem<CalendarEntry> item)
      {
        // The item's model object is already a complete CalendarEntry panel, so it is attached
        // directly rather than building child components here.
        item.add((CalendarEntry)item.getDefaultModelObject());
      }
    });
  }
}
