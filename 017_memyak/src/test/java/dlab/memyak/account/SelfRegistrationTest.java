package dlab.memyak.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

		String body = Users.lastMailTo("rita.register@memyak.local");
		assertNotNull(body);
		Matcher uid = Pattern.compile("User id: (\\S+)").matcher(body);
		Matcher password = Pattern.compile("Password: (\\S+)").matcher(body);
		uid.find();
		password.find();
		assertNotNull(Users.directory().searchPersonByUid(uid.group(1)));
		// the mailed login link fills in the user id
		Matcher link = Pattern.compile("(login\\?user=\\S+)").matcher(body);
		link.find();
		tester.executeUrl(link.group(1));
		tester.assertModelValue("dialogForm:dialogContent:userName", uid.group(1));
		login(uid.group(1), password.group(1));
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		assertEquals(uid.group(1), DatenlaborSession.get().getUserId());
	}

	@Test
	public void aTakenUserIdIsRefusedAndRegistrationClosesWhenNotAllowed() {
		Users.create("takenuid", "taken.uid@memyak.local", "Secret12!");
		tester.executeUrl("register");
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:givenName", "Tom");
		form.setValue("dialogContent:surname", "Taken");
		form.setValue("dialogContent:mailAddress", "tom.taken@memyak.local");
		form.setValue("dialogContent:userId", "takenuid");
		form.submitLink("dialogContent:actionList:actionList:0:action:actionLink", false);
		tester.assertRenderedPage(RegisterUserPage.class);
		tester.assertErrorMessages("This user id is already taken.");
		assertEquals("Giventakenuid", Users.directory().searchPersonByUid("takenuid").getGivenName());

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
