package dlab.api.ical;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Entry in an iCal format with start-date, end-date, 
 * subject, location and a textual description.
 */
public interface ICalEntry extends Serializable {
 
  /**
   * Property names of the anniversary flag and the start and end of the event, as referenced by
   * name elsewhere.
   */
  String ANNIVERSARY_NAME = "anniversary";
  /**
   * Property name of the event start.
   */
  String DATE_TIME_START_NAME = "dateTimeStart";
  
  /**
   * Property name of the event end.
   */
  String DATE_TIME_END_NAME = "dateTimeEnd";
  
  /**
   * @return The end of the event.
   */
  public Calendar getDateTimeEnd();
  
  /**
   * @return The start of the event.
   */
  public Calendar getDateTimeStart();
  /**
   * @return The description of the event.
   */
  public String getDescription();
  
  /**
   * @return THe iCal body as string representation.
   */
  public String getICalEntry();
  
  /**
   * @return The iCal representation of the event as URL.
   */
  public String getICalEntryUrl();

  /**
   * @return The location of the event.
   */
  public String getLocation();

  /**
   * @return The subject of the event.
   */
  public String getSubject();
  
  /**
   * @see {@link #ANNIVERSARY_NAME}
   * @return True, if the event is an anniversary.
   */
  public boolean isAnniversary();
  
  /*
   * @return True, if the event occurs the whole day.
   */
  public boolean isUseDateOnly();
  
  /**
   * @param isAnniversary If true, the event is an anniversary.
   */
  public void setAnniversary(Boolean isAnniversary);
  
  /**
   * @param dateTimeEnd The end of the event.
   */
  public void setDateTimeEnd(Calendar dateTimeEnd);

  /**
   * @param dateTimeStart The start of the event.
   */
  public void setDateTimeStart(Calendar dateTimeStart);

  /**
   * @param description The description of the event.
   */
  public void setDescription(String description);

  /**
   * @param url The URL of the iCal representation of the event.
   */
  public void setICalEntryUrl(String url);
  
  /**
   * @param location The location of the event.
   */
  public void setLocation(String location);
  
  /**
   * @param subject The subject of the event.
   */
  public void setSubject(String subject);
  
  /**
   * @param useDateOnly If true, the event occurs the whole day.
   */
  public void setUseDateOnly(Boolean useDateOnly);
}
