/*
 * Web tests of the login page: a wrong password is refused, the admin and a user named by mail
 * address get in, logout ends the authentication, the session id is renewed at login, and
 * passwords are stored salted while one stored earlier as plain Base64 still logs in.
 * storedPassword reads or overwrites a person's password node in the profile workspace as the
 * session's user, so an admin must be logged in before it is called.
 */
package dlab.memyak.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Test;

import dlab.content.manager.ContentNodeRequest;
import dlab.directory.content.ContentDirectory;
import dlab.directory.content.Password;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.login.LoginPage;
import dlab.web.session.DatenlaborSession;

public class LoginTest extends MemyakTestBase {

	@Test
	public void logInByUidOrMailRefuseWrongPasswordAndLogOut() {
		login(ADMIN, "wrong");
		tester.assertRenderedPage(LoginPage.class);
		tester.assertErrorMessages("The user id or the password is wrong.");
		assertFalse(DatenlaborSession.get().isAuthenticated());

		login(ADMIN, ADMIN_PASSWORD);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		assertTrue(DatenlaborSession.get().isAuthenticated());

		tester.executeUrl("logout");
		assertFalse(DatenlaborSession.get().isAuthenticated());

		addUser("loginuser", "Secret12!");
		// Logging in by mail address still leaves the uid, not the address, in the session.
		login("loginuser@memyak.local", "Secret12!");
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		assertEquals("loginuser", DatenlaborSession.get().getUserId());
	}

	@Test
	public void theLoginGetsANewSessionId() {
		tester.startPage(LoginPage.class);
		// The login page is started first so that a session exists whose id can be compared after
		// the login.
		String before = tester.getHttpSession().getId();
		login(ADMIN, ADMIN_PASSWORD);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		assertNotEquals(before, tester.getHttpSession().getId());
		assertTrue(DatenlaborSession.get().isAuthenticated());
	}

	@Test
	public void passwordsAreStoredSaltedAndThoseStoredBeforeStillLogIn() throws Exception {
		addUser("sameuser1", "Same1234!");
		addUser("sameuser2", "Same1234!");
		// The admin login comes before storedPassword, which acts as the session's user.
		login(ADMIN, ADMIN_PASSWORD);
		// the same password is stored differently for each person
		assertNotEquals(storedPassword("sameuser1", null), storedPassword("sameuser2", null));

		// a password stored before in its Base64 form
		storedPassword("sameuser2", Base64.getEncoder().encodeToString("Before12!".getBytes()));
		// sameuser2 logs in against the overwritten Base64 value, sameuser1 against its salted
		// one.
		loginAs("sameuser2", "Before12!");
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		loginAs("sameuser1", "Same1234!");
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
	}

	/** Reads the stored password of the person as the logged-in admin, or stores the given one. */
	private static String storedPassword(String uid, String store) throws Exception {
		ContentNodeRequest<Password> request = new ContentNodeRequest<Password>();
		request.setWorkspaceName(ContentDirectory.PROFILE_WORKSPACE);
		request.setContentPath(ContentDirectory.PERSON_CONTENT_PATH + "/" + uid);
		request.setContentClass(Password.class);
		request.setUser(DatenlaborSession.get().getUser());
		// A non-null store is written and returned as given; null loads the node and returns its
		// password.
		if (store != null) {
			request.setContent(new Password(store));
			DatenlaborApplication.get().getContentManager().storeContent(request);
			return store;
		}
		DatenlaborApplication.get().getContentManager().loadContentNode(request);
		return request.getContent().getPassword();
	}
}
