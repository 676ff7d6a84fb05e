/*
 * Delivers every notification object held by a notification control, either by handing it to a
 * mail scheduler or by sending it directly through the mail service. notifyPersons is the entry
 * point: it requires a mail service, clears the control's list of notified persons, then walks the
 * control's map of objects. Each object that is handed off without an exception is reported back
 * to the control with addSentNotificationObject. Both services are fetched lazily from the
 * application and cached in fields. A failure for one object is only logged at debug level and
 * does not stop the rest, and anything escaping the whole run is logged as an error and swallowed.
 */
package dlab.content.notification;

import dlab.api.content.notification.INotificationControl;
import dlab.api.content.notification.INotificationManager;
import dlab.api.content.notification.INotificationObject;
import dlab.api.mail.IMailScheduler;
import dlab.api.mail.IMailService;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationService implements INotificationManager {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(NotificationService.class);

	/**
	 * Filled on first use by the getters below. If the application returns null, the field stays
	 * null and the lookup repeats on the next call.
	 */
	private IMailService mailService;
	private IMailScheduler mailScheduler;

	private IMailService getMailService() {
		if (this.mailService == null) {
			this.mailService = DatenlaborApplication.get().getMailService();
		}
		return this.mailService;
	}

	private IMailScheduler getMailScheduler() {
		if (this.mailScheduler == null) {
			this.mailScheduler = DatenlaborApplication.get().getMailScheduler();
		}
		return this.mailScheduler;
	}

	public void notifyPersons(INotificationControl notificationControl) {
		try {
			// The mail service must exist even when a scheduler would do the sending; without it
			// nothing is sent.
			if (this.getMailService() != null) {
				// Cleared before sending so the control records only the objects handed off in
				// this run.
				notificationControl.clearNotifiedPersons();
				this.produceNotifications(notificationControl);
			} else {
				logger.warn("No mail service defined to notify persons.");
			}
		}
		catch (Throwable _t) {
			logger.error("Failure when processing notification event", _t);
		}
	}

	private void produceNotifications(INotificationControl notificationControl) throws Exception {
		if (notificationControl != null) {
			Map<String, INotificationObject> notificationObjects = notificationControl.getNotificationObjects();
			if (notificationObjects != null) {
				this.sendNotifications(notificationControl, notificationObjects);
			}
		}
	}

	private void sendNotification(INotificationControl notificationControl,
			INotificationObject notificationObject) {
		// Objects that are null or have a null or empty recipient address are skipped and never
		// recorded as sent.
		if (notificationObject != null && StringUtils.isNotEmpty(notificationObject.getTo())) {
			try {
				IMailScheduler _scheduler = this.getMailScheduler();
				// A scheduler, when the application provides one, takes precedence over direct
				// sending.
				if (_scheduler != null) {
					_scheduler.scheduleMessage(notificationObject);
				} else {
					// With a sender address the four-argument send is used; otherwise the
					// three-argument form leaves the sender to the mail service.
					if (!StringUtils.isEmpty(notificationObject.getFrom())) {
						this.getMailService().sendMessage(
								notificationObject.getFrom(),
								notificationObject.getTo(),
								notificationObject.getSubject(),
								notificationObject.getBody());
					} else {
						this.getMailService().sendMessage(
								notificationObject.getTo(),
								notificationObject.getSubject(),
								notificationObject.getBody());
					}
				}
				// Reached only if scheduling or sending did not throw. With a scheduler this means
				// the message was queued, not delivered.
				notificationControl.addSentNotificationObject(notificationObject);
			}
			catch (Throwable _t) {
				// Failures show up only at debug level. Otherwise the sole trace is the object's
				// absence from the sent list.
				if (logger.isDebugEnabled()) {
					logger.debug("Notification could not be sent to "
							+ notificationObject.getTo(), _t);
				}
			}
		}
	}

	private void sendNotifications(INotificationControl notificationControl,
			Map<String, INotificationObject> notificationObjects) {
		if (notificationObjects != null && !notificationObjects.isEmpty()) {
			// Keys serve only to look each value up; null values fall through the check in
			// sendNotification.
			Iterator<String> _iterator = notificationObjects.keySet().iterator();
			while (_iterator.hasNext()) {
				this.sendNotification(notificationControl, notificationObjects
						.get(_iterator.next()));
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("No notification to send, because no notification objects are available.");
			}
		}
	}

}
