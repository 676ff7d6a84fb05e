/*
 * Covers self-registration. The register form takes the names and a mail address, the credentials
 * arrive by mail, and the user id, password and login link are read from the mail body and used to
 * log in. The second test shows that a user id is refused when it is already taken, whether it was
 * typed or generated from the names, and that the existing user stays unchanged. It also shows
 * that the register URL falls back to the login page while NavigationConfig disallows
 * self-registration.
 */
package dlab.memyak.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.web.login.LoginPage;
import dlab.web.message.MessagePage;
import dlab.web.navigation.NavigationConfig;
import dlab.web.selfservice.RegisterUserPage;
import dlab.web.session.DatenlaborSession;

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

		tester.assertContains("The credentials have been sent to rita.register@memyak.local.");

		String body = lastMailTo("rita.register@memyak.local");
		assertNotNull(body);
		// The form set no user id, so the id and the password come only from the mail. The
		// directory lookup confirms that the account exists under the mailed id.
		String uid = extract("User id: (\\S+)", body);
		String password = extract("Password: (\\S+)", body);
		assertNotNull(directory().searchPersonByUid(uid));
		// the mailed login link fills in the user id
		tester.executeUrl(extract("(login\\?user=\\S+)", body));
		// The field's model value is checked, so the user parameter of the mailed link must have
		// been copied into the login form.
		tester.assertModelValue("dialogForm:dialogContent:userName", uid);
		login(uid, password);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		assertEquals(uid, DatenlaborSession.get().getUserId());
	}

	@Test
	public void aTakenUserIdGivenOrGeneratedIsRefusedAndRegistrationClosesWhenNotAllowed() {
		addUser("t.taken", "Tina", "Taken", "tina.taken@memyak.local", "Secret12!");
		tester.executeUrl("register");
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:givenName", "Tom");
		form.setValue("dialogContent:surname", "Taken");
		form.setValue("dialogContent:mailAddress", "tom.taken@memyak.local");
		// The id typed here equals the existing user's id, so this refusal comes from the id
		// itself and not from the names.
		form.setValue("dialogContent:userId", "t.taken");
		form.submitLink("dialogContent:actionList:actionList:0:action:actionLink", false);
		tester.assertRenderedPage(RegisterUserPage.class);
		tester.assertErrorMessages("This user id is already taken.");
		// without a user id, the one generated from the names is t.taken as well
		tester.cleanupFeedbackMessages();
		form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:userId", "");
		form.submitLink("dialogContent:actionList:actionList:0:action:actionLink", false);
		tester.assertRenderedPage(RegisterUserPage.class);
		tester.assertErrorMessages("This user id is already taken.");
		// The existing user's given name is unchanged, so neither refused submit overwrote the
		// stored person.
		assertEquals("Tina", directory().searchPersonByUid("t.taken").getGivenName());

		// NavigationConfig is a Spring bean shared by the tests, so the flag is restored in
		// finally. Without that, a failed assertion would leave registration closed for every test
		// that runs afterwards.
		NavigationConfig navigation = spring.getBean(NavigationConfig.class);
		navigation.setAllowSelfRegistration(false);
		try {
			tester.executeUrl("register");
			tester.assertRenderedPage(LoginPage.class);
		} finally {
			navigation.setAllowSelfRegistration(true);
		}
	}
}
