/*
 * A serializable scheduled message bound to one recipient person. It redeclares the inherited
 * getTo and setTo next to the recipient accessors.
 */
package dlab.api.content.notification;

import dlab.api.mail.IScheduledMessage;
import dlab.api.user.IPerson;

import java.io.Serializable;

/**
 * Ensures a recipient of an notification.
 * 
 *
 */
public interface INotificationObject extends IScheduledMessage, Serializable
{

	public IPerson getRecipient();

	@Override
	public String getTo();

	public void setRecipient(IPerson recipient);

	@Override
	public void setTo(String to);

}
