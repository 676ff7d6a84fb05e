/*
 * Notification state a content object hands to INotificationManager.notifyPersons: its
 * notification objects keyed by string, and the persons already notified. That list can be read,
 * rendered as text for a locale, or cleared. Every member is marked @IgnoredContent.
 */
package dlab.api.content.notification;

import dlab.api.content.ocm.IgnoredContent;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides persisted notification related information to be used with the notification manager.
 * 
 *
 */
public interface INotificationControl extends Serializable
{

	@IgnoredContent
	public void addSentNotificationObject(INotificationObject notificationObject);

	@IgnoredContent
	public void clearNotifiedPersons();

	@IgnoredContent
	public Map<String, INotificationObject> getNotificationObjects();

	@IgnoredContent
	public List<INotificationObject> getNotifiedPersons();

	@IgnoredContent
	public String getNotifiedPersons(Locale locale);

}
