package dlab.memyak.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import dlab.api.exceptions.directory.DuplicateUserIdException;
import dlab.api.exceptions.directory.NoUserFoundException;
import dlab.api.security.IPasswordReservation;
import dlab.api.user.IPerson;
import dlab.mail.MailScheduler;
import dlab.mail.MailService;
import dlab.mail.ScheduledMessage;
import dlab.memyak.MemyakTestBase;
import dlab.security.PasswordChangeRequest;
import dlab.security.PasswordResetRequest;
import dlab.security.PasswordService;
import dlab.security.UserRegistrationRequest;
import dlab.security.UserRegistrationService;

/**
 * Registration, password reset, activation and change, and mail through the SMTP stand-in, by the services the
 * Spring configuration joins.
 */
public class PasswordAndMailTest extends MemyakTestBase {

	private static UserRegistrationRequest registration(String password) {
		UserRegistrationRequest request = new UserRegistrationRequest();
		request.setApplicationTitle("memYAK");
		request.setUserGivenName("Emil");
		request.setUserSurname("Eck");
		request.setUserMailAddress("emil.eck@memyak.local");
		request.setUserPassword(password);
		request.setUserLocale(Locale.ENGLISH);
		request.setLoginUrlCreator(uid -> "http://127.0.0.1/memyak/login");
		return request;
	}

	@Test
	public void aRegisteredUserGetsTheCredentialsByMailAndAGeneratedUidInUseIsRefused() throws Exception {
		UserRegistrationService registration = (UserRegistrationService) spring.getBean("userRegistrationService");
		UserRegistrationRequest request = registration("Emil-pw-1");
		IPerson emil = registration.registerUser(request);

		String mail = lastMailTo("emil.eck@memyak.local");
		assertNotNull(mail);
		assertEquals(emil.getUserId(), extract("User id: (\\S+)", mail));
		assertEquals("Emil-pw-1", extract("Password: (\\S+)", mail));
		assertNotNull(directory().authenticateByUid(emil.getUserId(), "Emil-pw-1"));

		// a second Emil Eck gets the same generated uid: refused, the first one's password stays
		try {
			registration.registerUser(registration("Other-pw-2"));
			fail("uid in use");
		} catch (DuplicateUserIdException e) {
			// refused
		}
		assertNotNull(directory().authenticateByUid(emil.getUserId(), "Emil-pw-1"));
	}

	@Test
	public void aResetPasswordIsReservedUntilActivatedThenItIsChanged() throws Exception {
		addUser("ida", "Ida-old-1");
		PasswordService passwords = (PasswordService) spring.getBean("passwordService");
		PasswordResetRequest reset = new PasswordResetRequest();
		reset.setApplicationTitle("memYAK");
		reset.setUserMailAddress("ida@memyak.local");
		reset.setUserLocale(Locale.ENGLISH);
		reset.setReservePasswordForActivation(true);
		reset.setLoginUrlCreator(uid -> "http://127.0.0.1/memyak/login");
		reset.setActivationUrlCreator(id -> "http://127.0.0.1/memyak/activatepassword?reservation=" + id);
		passwords.resetPassword(reset);

		String mail = lastMailTo("ida@memyak.local");
		String reserved = extract("password for memYAK is: (\\S+)", mail);
		String reservationId = extract("reservation=(\\S+)", mail);
		assertNotNull("not yet activated", directory().authenticateByUid("ida", "Ida-old-1"));

		// activation, as the page of the mailed link does it
		IPasswordReservation reservation = passwords.getPasswordReservationService().getAndRemoveReservation(reservationId);
		assertEquals("ida@memyak.local", reservation.getMailAddress());
		PasswordChangeRequest change = new PasswordChangeRequest();
		change.setUserId("ida");
		change.setPassword(reservation.getPassword());
		passwords.changePassword(change);
		assertNotNull(directory().authenticateByUid("ida", reserved));
		assertNull(directory().authenticateByUid("ida", "Ida-old-1"));
		assertNull("a reservation is used once", passwords.getPasswordReservationService().getAndRemoveReservation(reservationId));

		reset.setUserMailAddress("nobody@memyak.local");
		try {
			passwords.resetPassword(reset);
			fail("unknown mail address");
		} catch (NoUserFoundException e) {
			// refused
		}
	}

	@Test
	public void theSchedulerMergesPendingMessagesAndSendsThemWhenDue() throws Exception {
		MailScheduler scheduler = (MailScheduler) spring.getBean("mailScheduler");
		ScheduledMessage first = new ScheduledMessage("task-7", "fritz@memyak.local");
		first.setSubject("First state");
		first.setBody("first");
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
		second.setScheduleDate(new Date(System.currentTimeMillis() - 1000));
		scheduler.scheduleMessage(second);

		// the scheduler's own timer may have sent it already
		scheduler.run();
		assertEquals("Second state\nsecond", lastMailTo("fritz@memyak.local"));
		assertEquals("one mail for both", 1, mailsTo("fritz@memyak.local").size());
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
		assertEquals("Vera Vogel <info@memyak.local>", mail.getFrom()[0].toString());
	}
}
