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

	@Test
	public void theAdminCreatesAWorkspace() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("StartTestSpace", dlab.memyak.workspace.generic.GenericWorkspaceTemplate.class);
		tester.startPage(WorkspaceSelectionPage.class);
		tester.assertContains("StartTestSpace");
	}
}
