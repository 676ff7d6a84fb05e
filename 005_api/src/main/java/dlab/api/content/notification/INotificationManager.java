/*
 * Sends notifications to persons, driven by an INotificationControl.
 */
package dlab.api.content.notification;

import java.io.Serializable;

/**
 * Sends notifications.
 * 
 *
 */
public interface INotificationManager extends Serializable
{

	public void notifyPersons(INotificationControl notificationControl);

}
