/*
 * Drives the password self-service pages through WicketTester as a user would: a reset is
 * requested by mail, the mailed password is activated, and a new password is then set on the
 * change page. The reset flow reads the last mail sent to the user's address and uses regular
 * expressions to pull the new password and the activation link out of its body, so every later
 * step depends on the wording of that mail. A second test checks that an address with no matching
 * user keeps the reset page open and shows an error.
 */
package dlab.memyak.account;

import static org.junit.Assert.assertNotNull;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.web.login.LoginPage;
import dlab.web.message.MessagePage;
import dlab.web.selfservice.ChangePasswordPage;
import dlab.web.selfservice.PasswordActivationPage;
import dlab.web.selfservice.ResetPasswordPage;

public class PasswordTest extends MemyakTestBase {

	@Test
	public void resetByMailActivateFromTheMailedLinkAndChangeThePassword() throws Exception {
		addUser("pwuser", "Old12345!");
		tester.executeUrl("resetpassword");
		tester.assertRenderedPage(ResetPasswordPage.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:mailAddress", "pwuser@memyak.local");
		// The false tells FormTester that the link lies inside the form, so the mail address set
		// above is posted with it.
		form.submitLink("dialogContent:actions:actionList:0:action:actionLink", false);
		tester.assertNoErrorMessage();
		tester.assertRenderedPage(MessagePage.class);

		String body = lastMailTo("pwuser@memyak.local");
		assertNotNull(body);
		// The single group captures everything after "is: " up to the next whitespace, and extract
		// hands back that group.
		String password = extract("password for .* is: (\\S+)", body);
		// The captured link is relative, starting at activatepassword, and executeUrl runs it
		// against the application as if it had been clicked in the mail.
		String link = extract("(activatepassword\\?reservation=\\S+)", body);
		// reserved only: the old password still holds until activation
		login("pwuser", password);
		tester.assertRenderedPage(LoginPage.class);

		tester.executeUrl(link);
		tester.assertRenderedPage(PasswordActivationPage.class);
		tester.clickLink("messageActions:actionList:0:action:actionLink");
		tester.assertRenderedPage(MessagePage.class);
		tester.assertContains("changed");
		// the mailed link works once
		tester.executeUrl(link);
		// This second activation uses a reservation that has already been used, so it must report
		// "Password not changed". The login that follows proves that the failed repeat left the
		// first activation in place.
		tester.clickLink("messageActions:actionList:0:action:actionLink");
		tester.assertContains("Password not changed");
		login("pwuser", password);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);

		tester.executeUrl("changepassword");
		tester.assertRenderedPage(ChangePasswordPage.class);
		form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:password", "Changed123!");
		form.setValue("dialogContent:passwordRepeat", "Changed123!");
		form.submitLink("dialogContent:actionList:actionList:0:action:actionLink", false);
		tester.assertNoErrorMessage();
		tester.assertRenderedPage(MessagePage.class);
		loginAs("pwuser", "Changed123!");
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
	}

	@Test
	public void anUnknownMailAddressIsRefused() {
		tester.executeUrl("resetpassword");
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:mailAddress", "nobody@memyak.local");
		form.submitLink("dialogContent:actions:actionList:0:action:actionLink", false);
		// A refused address leaves the reset page rendered instead of moving on to MessagePage,
		// and the error text must match exactly.
		tester.assertRenderedPage(ResetPasswordPage.class);
		tester.assertErrorMessages("No user with this mail address was found.");
	}
}
