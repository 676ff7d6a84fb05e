package dlab.mail;

import dlab.api.mail.IScheduledMessage;
import dlab.util.arg.Arg;
import dlab.util.text.TextMessageMap;

import java.util.Date;

/**
 * A scheduled message is sent after a specified date and time specified by the user.
 * <p>
 * The schedule date of a message can be updated, so the final sending of the mail is postponed
 * and not every intermediate state of the message is actually sent.
 */
public class ScheduledMessage
  implements IScheduledMessage
  {

  private String subject;

  private String from;

  private String to;

  private String body;

  private Date scheduleDate;

  private String messageId;

  private String url;

  private boolean priorityDelivery;

  /** Flag helps to distinguish between reminder and messages, which need to be always sent. */
  private boolean unique = true;
  
  /**
   * No-argument constructor lets the repository instantiate the class while loading content.
   */
  public ScheduledMessage()
    {}
  
  /**
  * Create the message meta data with a message ID, which identifies the message, and the recipient.
  * @param messageId The message ID, which is the unique identifier of a message together with the
  * recipient.
  * @param to The recipient of the message. Together with the message ID this constitutes the identifier
  * and the key inside the repository.
  */
  public ScheduledMessage(String messageId, String to)
    {
    // Both setters reject empty values, so a message made here always has a valid repository key.
    this.setMessageId(messageId);
    this.setTo(to);
    }

  /**
  * @return The plain text message body.
  */
  public String getBody()
    {
    return this.body;
    }

  /**
  * @return The sender email-address of the message.
  */
  public String getFrom()
    {
    return this.from;
    }

  /**
  * @return The message ID in a context of an receiver recipient or carrier context, which is identified
  * by
  * <ul>
  * <li/> the e-mail address of the recipient / carrier
  * <li/> the messageId, which is unique in the context of the recipient / carrier
  * </ul>
  */
  public String getMessageId()
    {
    return this.messageId;
    }

  /**
  * Get the scheduled delivery date.
  */
  public Date getScheduleDate()
    {
    return this.scheduleDate;
    }

  /**
  * Get the subject of the e-mail message.
  */
  public String getSubject()
    {
    return this.subject;
    }

  /**
  * @return The e-mail address of the recipient.
  */
  public String getTo()
    {
    return this.to;
    }

  /**
  * @return The unique URL to be included as hyper-link in the message text to refer
  * to the related object.
  */
  public String getUrl()
    {
    return this.url;
    }

  /**
  * Flag to indicate if the message is to be sent immediate at the schedule date or the delivery can be done
  * in any order of scheduled messages.
  * The default is false.
  */
  public boolean isPriorityDelivery()
    {
    return this.priorityDelivery;
    }
  
  /**
  * @return Flag, which indicates if the is a unique message, which must be sent exactly once.
  * <ul>
  * <li/> false: This is a reminder message, which specifies that a request is waiting for action in the inbox
  * of the recipient.
  * <li/> true: The message needs to be delivered always. A request of the carrier to the receiver to
  * take an action.
  */
  public boolean isUnique()
    {
    return this.unique;
    }

  /**
  * Sets the plain text body of the e-mail message.
  * @param body The plain text body message.
  */
  public void setBody(String body)
    {
    this.body = body;
    }
  
  /**
  * Sets the sender e-mail address of the message. If the from value is set to null or empty, the
  * default sender is assumed of the mail service.
  */
  public void setFrom(String from)
    {
    this.from = from;
    }

  /**
  * Sets the unique message id in the context of a carrier / recipient.
  * @param messageId The unique message ID.
  */
  public void setMessageId(String messageId)
    {
    // The message ID is part of the repository key and must not be empty.
    Arg.notEmpty(messageId, "messageId");
    this.messageId = messageId;
    }

  /**
  * Set the flag, which indicates, that the message is to be delivered in any order, or immediate
  * at its schedule date.
  * @param priority The flag. If set to null, the flag is set to false.
  */
  public void setPriorityDelivery(Boolean priority)
    {
    // A null Boolean maps to false instead of failing on unboxing.
    if (priority == null)
      this.priorityDelivery = false;
    else
      this.priorityDelivery = priority;
    }

  /**
  * Sets the message delivery date.
  */
  public void setScheduleDate(Date scheduleDate)
    {
    // The schedule date must not be null, because the scheduler compares and queries it.
    Arg.notNull(scheduleDate, "scheduleDate");
    this.scheduleDate = scheduleDate;
    }

  /**
  * Sets the subject of the e-mail message.
  * @param subject The subject of the e-mail message.
  */
  public void setSubject(String subject)
    {
    this.subject = subject;
    }

  /**
  * Sets the target e-mail address of the recipient.
  */
  public void setTo(String to)
    {
    // The recipient is part of the repository key and the mail target, so it must not be empty.
    Arg.notEmpty(to, "to");
    this.to = to;
    }

  /**
  * @param unique True if the reminder message must always be sent, false if the reminder message can be dropped,
  * if an already pending message exists.
  */
  public void setUnique(Boolean unique)
    {
    // Null keeps the current value, which is true for a new message.
    if (unique != null)
      this.unique = unique;
    }

  /**
  * Set an unique hyper-link to refer to the target object of the reminder message.
  * @param link The unique link pointing to the target object of the reminder message.
  */
  public void setUrl(String link)
    {
    this.url = link;
    }
  
  /**
  * @return The log message for the e-mail message.
  */
  public String toString()
    {
    TextMessageMap _map = new TextMessageMap();
    _map.add("messageId", this.getMessageId());
    _map.add("scheduleDate", this.getScheduleDate());
    _map.add("priority", this.isPriorityDelivery());
    _map.add("from", this.getFrom());
    _map.add("to", this.getTo());
    _map.add("subject", this.getSubject());
    _map.add("body", this.getBody());
    _map.add("unique", this.isUnique());
    _map.add("url", this.getUrl());
    return _map.toString();
    }
  
  }
