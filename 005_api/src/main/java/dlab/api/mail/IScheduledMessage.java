/*
 * Describes a mail message to be sent at a later instant, with sender, receiver, subject, body,
 * URL, message id and flags for priority and uniqueness.
 */
package dlab.api.mail;

import java.util.Date;

public interface IScheduledMessage {
  /**
   * Property name that matches the getScheduleDate and setScheduleDate pair.
   */
  public static final String SCHEDULE_DATE_NAME = "scheduleDate";

  public String getBody();
  
  public String getFrom();
  
  public String getMessageId();
  
  /**
   * @return Instant, when the message should be send.
   */
  public Date getScheduleDate();
  
  public String getSubject();

  public String getTo();

  public String getUrl();
  
  public boolean isPriorityDelivery();

  public boolean isUnique();

  public void setBody(String body);

  public void setFrom(String from);
  
  public void setMessageId(String messageId);
  
  /**
   * The flag setters take a Boolean wrapper, while the getters return a primitive boolean.
   */
  public void setPriorityDelivery(Boolean priorityDelivery);
  
  public void setScheduleDate(Date scheduleDate);

  public void setSubject(String subject);

  public void setTo(String to);

  public void setUnique(Boolean unique);

  public void setUrl(String url);

}
