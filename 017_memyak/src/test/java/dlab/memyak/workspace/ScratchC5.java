package dlab.memyak.workspace;

import org.junit.Test;
import static dlab.memyak.workspace.WorkspaceJobsTest.*;

public class ScratchC5 extends dlab.memyak.MemyakTestBase {

	static void dump(String label) {
		System.out.println("=== " + label + " page=" + tester.getLastRenderedPage().getClass());
		String s = tester.getLastResponseAsString();
		int b = s.indexOf("<body");
		System.out.println(b >= 0 ? s.substring(b) : s);
	}

	@Test
	public void scratch() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScratchA", dlab.memyak.workspace.generic.GenericWorkspaceTemplate.class);
		openWorkspace("ScratchA", null);
		newDocument("Document", "First doc");
		dump("view");
		tree();
	}
}
