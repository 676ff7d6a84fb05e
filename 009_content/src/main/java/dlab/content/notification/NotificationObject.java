/*
 * Mutable holder for one mail notification, read back through the notification interface. It
 * carries the recipient, the sender address, subject, body, a message id, a link, a schedule date
 * and two delivery flags. The recipient is kept as a person object, so getTo derives the address
 * from it, and setTo builds a fresh Person from a bare address. setMessageId, setScheduleDate and
 * setTo pass their argument to the Arg checks before storing it, while the other setters store
 * whatever they get. toString gathers every value into a text map for logging.
 */
package dlab.content.notification;

import dlab.api.content.notification.INotificationObject;
import dlab.api.user.IPerson;
import dlab.directory.Person;
import dlab.util.arg.Arg;
import dlab.util.text.TextMessageMap;

import java.util.Date;

public class NotificationObject implements INotificationObject {

	private static final long serialVersionUID = 1L;

	private IPerson receiver;
	private String senderMailAddress;
	private String subject;
	private String body;
	private String contentId;
	private String url;
	private Date scheduleDate;
	/**
	 * Starts as true. setUnique only overwrites it with a non-null value, so passing null keeps
	 * the current flag.
	 */
	private boolean unique = true;
	private boolean priority;

	public NotificationObject() {
		super();
	}

	/**
	 * Routes through the Boolean setter, so the primitive is boxed and can never hit the null case
	 * there.
	 */
	public NotificationObject(boolean priority) {
		super();
		this.setPriorityDelivery(priority);
	}

	@Override
	public String getBody() {
		return this.body;
	}

	@Override
	public String getFrom() {
		return this.senderMailAddress;
	}

	public String getMessageId() {
		return this.contentId;
	}

	public IPerson getRecipient() {
		return this.receiver;
	}

	public Date getScheduleDate() {
		return this.scheduleDate;
	}

	@Override
	public String getSubject() {
		return this.subject;
	}

	@Override
	public String getTo() {
		// Gives null rather than failing when no recipient is set. NotificationService skips
		// objects whose address is null or empty.
		return this.receiver != null ? this.receiver.getMailAddress() : null;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isPriorityDelivery() {
		return this.priority;
	}

	public boolean isUnique() {
		return this.unique;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFrom(String mailAddress) {
		this.senderMailAddress = mailAddress;
	}

	public void setMessageId(String id) {
		Arg.notEmpty(id, "id");
		this.contentId = id;
	}

	/**
	 * A null argument resets the flag to false, unlike setUnique, where null leaves the flag
	 * unchanged.
	 */
	public void setPriorityDelivery(Boolean priority) {
		if (priority == null) {
			this.priority = false;
		} else {
			this.priority = priority.booleanValue();
		}
	}

	public void setRecipient(IPerson receiver) {
		this.receiver = receiver;
	}

	public void setScheduleDate(Date date) {
		Arg.notNull(date, "date");
		this.scheduleDate = date;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Replaces any recipient given earlier through setRecipient with a new Person that carries
	 * only this address.
	 */
	public void setTo(String mailAddress) {
		Arg.notEmpty(mailAddress, "mailAddress");
		this.receiver = new Person();
		this.receiver.setMailAddress(mailAddress);
	}

	public void setUnique(Boolean unique) {
		if (unique != null) {
			this.unique = unique.booleanValue();
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Collects getter results rather than raw fields, so "to" shows the address derived from
		// the recipient.
		TextMessageMap _log = new TextMessageMap();
		_log.add("from", this.getFrom());
		_log.add("to", this.getTo());
		_log.add("subject", this.getSubject());
		_log.add("url", this.getUrl());
		_log.add("body", this.getBody());
		_log.add("contentId", this.getMessageId());
		_log.add("scheduleDate", this.getScheduleDate());
		_log.add("priorityDelivery", this.isPriorityDelivery());
		_log.add("unique", this.isUnique());
		return _log.toString();
	}

}
