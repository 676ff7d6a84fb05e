package dlab.memyak.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.web.login.LoginPage;
import dlab.web.session.DatenlaborSession;

public class LoginTest extends MemyakTestBase {

	@Test
	public void logInByUidOrMailRefuseWrongPasswordAndLogOut() {
		// A wrong password keeps the login page, shows the error and leaves the session
		// unauthenticated.
		login(ADMIN, "wrong");
		tester.assertRenderedPage(LoginPage.class);
		tester.assertErrorMessages("The user id or the password is wrong.");
		assertFalse(DatenlaborSession.get().isAuthenticated());

		login(ADMIN, ADMIN_PASSWORD);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		assertTrue(DatenlaborSession.get().isAuthenticated());

		tester.executeUrl("logout");
		assertFalse(DatenlaborSession.get().isAuthenticated());

		// A login by mail address: the session then holds the user id, not the mail address that
		// was typed.
		addUser("loginuser", "Secret12!");
		login("loginuser@memyak.local", "Secret12!");
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		assertEquals("loginuser", DatenlaborSession.get().getUserId());
	}
}
