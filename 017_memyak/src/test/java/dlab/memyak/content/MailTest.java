/*
 * Checks the mail scheduler and the mail service taken from Spring against the mails the test
 * reads back through mailsTo and lastMailTo. The scheduler merges a newly scheduled message into a
 * pending one that has the same id and recipient. It sends a message only once its date has
 * passed. The mail service sends at once.
 */
package dlab.memyak.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import dlab.mail.MailScheduler;
import dlab.mail.MailService;
import dlab.mail.ScheduledMessage;
import dlab.memyak.MemyakTestBase;

/**
 * The mail scheduler and the mail service on the SMTP stand-in, as the Spring configuration joins them.
 */
public class MailTest extends MemyakTestBase {

	@Test
	public void theSchedulerMergesPendingMessagesAndSendsThemWhenDue() throws Exception {
		MailScheduler scheduler = (MailScheduler) spring.getBean("mailScheduler");
		ScheduledMessage first = new ScheduledMessage("task-7", "fritz@memyak.local");
		first.setSubject("First state");
		first.setBody("first");
		// 3600000 ms is one hour, so this message is not due when the scheduler runs below.
		first.setScheduleDate(new Date(System.currentTimeMillis() + 3600000));
		scheduler.scheduleMessage(first);
		ScheduledMessage later = new ScheduledMessage("task-8", "fritz@memyak.local");
		later.setSubject("Later");
		later.setScheduleDate(new Date(System.currentTimeMillis() + 3600000));
		scheduler.scheduleMessage(later);
		// same id and recipient: merged into the pending one, with the newer text and the earlier date
		ScheduledMessage second = new ScheduledMessage("task-7", "fritz@memyak.local");
		second.setSubject("Second state");
		second.setBody("second");
		// One second in the past makes the merged message due, because the earlier of the two
		// dates wins. The run below sends it even though the first message was an hour out.
		second.setScheduleDate(new Date(System.currentTimeMillis() - 1000));
		scheduler.scheduleMessage(second);

		// the scheduler's own timer may have sent it already
		scheduler.run();
		assertEquals("Second state\nsecond", lastMailTo("fritz@memyak.local"));
		// A single mail to this recipient shows two things: the two task-7 messages went out as
		// one, and task-8 was not sent.
		assertEquals("one mail for both", 1, mailsTo("fritz@memyak.local").size());
		// getSchedule returns the pending date for an id and recipient, and null once that message
		// has been sent.
		assertNull(scheduler.getSchedule("task-7", "fritz@memyak.local"));
		assertNotNull("not yet due", scheduler.getSchedule("task-8", "fritz@memyak.local"));
	}

	@Test
	public void theMailServiceSendsFromTheConfiguredDomain() throws Exception {
		MailService mailService = (MailService) spring.getBean("mailService");
		mailService.sendMessage("Vera Vogel <vera@elsewhere.example>", "otto@memyak.local", "Hello", "Text");
		List<MimeMessage> toOtto = mailsTo("otto@memyak.local");
		MimeMessage mail = toOtto.get(toOtto.size() - 1);
		assertEquals("Hello", mail.getSubject());
		// The given sender's display name is kept, while its address is replaced by the address of
		// the configured domain.
		assertEquals("Vera Vogel <info@memyak.local>", mail.getFrom()[0].toString());
	}
}
