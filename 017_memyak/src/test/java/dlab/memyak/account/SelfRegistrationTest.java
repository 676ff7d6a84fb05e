package dlab.memyak.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.web.message.MessagePage;
import dlab.web.selfservice.RegisterUserPage;
import dlab.web.session.DatenlaborSession;
import org.apache.wicket.util.tester.FormTester;

public class SelfRegistrationTest extends MemyakTestBase {

	@Test
	public void aNewUserRegistersGetsTheCredentialsByMailAndLogsIn() throws Exception {
		tester.executeUrl("register");
		tester.assertRenderedPage(RegisterUserPage.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:givenName", "Rita");
		form.setValue("dialogContent:surname", "Register");
		form.setValue("dialogContent:mailAddress", "rita.register@memyak.local");
		form.submitLink("dialogContent:actionList:actionList:0:action:actionLink", false);
		tester.assertNoErrorMessage();
		tester.assertRenderedPage(MessagePage.class);

		String body = null;
		for (MimeMessage mail : mails()) {
			if ("rita.register@memyak.local".equals(mail.getAllRecipients()[0].toString())) {
				body = GreenMailUtil.getBody(mail);
			}
		}
		assertNotNull(body);
		Matcher uid = Pattern.compile("User id: (\\S+)").matcher(body);
		Matcher password = Pattern.compile("Password: (\\S+)").matcher(body);
		uid.find();
		password.find();
		assertNotNull(Users.directory().searchPersonByUid(uid.group(1)));
		login(uid.group(1), password.group(1));
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		assertEquals(uid.group(1), DatenlaborSession.get().getUserId());
	}
}
