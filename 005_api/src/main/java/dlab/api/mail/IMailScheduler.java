/*
 * Queues messages for later delivery, returns a scheduled date and can be shut down.
 */
package dlab.api.mail;

import java.util.Date;

public interface IMailScheduler {

  public void scheduleMessage(IScheduledMessage message);
  
  public Date getSchedule(String entryInfo, String identifier);

  public void shutDown();
}
