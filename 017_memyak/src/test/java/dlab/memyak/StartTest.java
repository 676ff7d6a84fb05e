package dlab.memyak;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.web.login.LoginPage;

public class StartTest extends MemyakTestBase {

	@Test
	public void homePageAsksForLoginAndTheAdminReachesTheWorkspaceList() {
		tester.startPage(tester.getApplication().getHomePage());
		tester.assertRenderedPage(LoginPage.class);
		login(ADMIN, ADMIN_PASSWORD);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
	}
}
