/*
 * Tests the reader workspace templates through the rendered pages. The first test has an admin
 * store three documents with outline numbers and a status. It checks how the task workspace stages
 * them, then logs in a plain user and checks that only the published ones are listed, in outline
 * order, and can be read in place. The second test exports an enforced reader workspace as JSON
 * from its admin page and checks that a plain reader workspace offers no export. Both tests chain
 * steps from MemyakTestBase with showAllFolders from WorkspaceTemplatesTest, so each step acts on
 * the page the previous one left rendered.
 */
package dlab.memyak.templates;

import static dlab.memyak.templates.WorkspaceTemplatesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.wicket.IResourceListener;
import org.apache.wicket.core.request.handler.ListenerInterfaceRequestHandler;
import org.apache.wicket.core.request.handler.PageAndComponentProvider;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.export.ExportMongoNodesYesNo;
import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.workspace.administration.WorkspaceAdminActionLink;
import dlab.memyak.workspace.generic.GenericTaskWorkspacePage;
import dlab.memyak.workspace.reader.EnforcedReaderWorkspaceTemplate;
import dlab.memyak.workspace.reader.ReaderDocumentTemplate;
import dlab.memyak.workspace.reader.ReaderWorkspacePage;
import dlab.memyak.workspace.reader.ReaderWorkspaceTemplate;

/** Reader and enforced reader workspaces. */
public class ReaderTest extends MemyakTestBase {

	@Test
	public void readersSeeOnlyPublishedDocumentsByOutlineAndReadThemInTheReadingPane() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("RdSpace1", ReaderWorkspaceTemplate.class);
		// Gives the authenticated role access, so the user added next can open the workspace after
		// logging in.
		allowAccess("RdSpace1", false, "AUTHENTICATED_ROLE");
		addUser("rdreader1", "Secret-1");
		openWorkspace("RdSpace1", null);
		// The chapters are stored out of outline order (two, then one, then three), so the later
		// order check proves sorting by outline and not by creation.
		newDocument(ReaderDocumentTemplate.class);
		save("subject", "Chapter two", "outline", "2", "toDoPanel:toDoEnabled", "true", "toDoPanel:status", "Published",
				"body:formattedTextArea", "Later on");
		// Reopens the workspace before each new document, so newDocument starts from the workspace
		// page rather than from the document just saved.
		openWorkspace("RdSpace1", null);
		newDocument(ReaderDocumentTemplate.class);
		save("subject", "Chapter one", "outline", "1", "toDoPanel:toDoEnabled", "true", "toDoPanel:status", "Published",
				"body:formattedTextArea", "Once upon a time");
		openWorkspace("RdSpace1", null);
		newDocument(ReaderDocumentTemplate.class);
		// Chapter three is a task without a status, so it stays unpublished and lands on the
		// kanban's default stage.
		save("subject", "Chapter three", "outline", "3", "toDoPanel:toDoEnabled", "true", "body:formattedTextArea", "Not yet");
		// editors work in the task workspace, where the reader status control puts published documents on their own stage
		openWorkspace("RdSpace1", KanbanView.class);
		tester.assertRenderedPage(GenericTaskWorkspacePage.class);
		showAllFolders();
		// Two chapters were saved as Published and one was not, which gives the stage titles "2
		// Published" and "1 Backlog".
		tester.assertContains("title=\"2 Published");
		tester.assertContains("title=\"1 Backlog");

		loginAs("rdreader1", "Secret-1");
		openWorkspace("RdSpace1", null);
		tester.assertRenderedPage(ReaderWorkspacePage.class);
		showAllFolders();
		String page = tester.getLastResponseAsString();
		assertFalse(page.contains("Chapter three"));
		// Chapter two was created first, so finding Chapter one earlier in the page shows that the
		// list follows the outline numbers.
		assertTrue(page.indexOf("Chapter one") < page.indexOf("Chapter two"));
		// Opening the row labelled Chapter one keeps the reader page, and its body text appears in
		// the same page.
		tester.clickLink("dialogContent:contentRowWrapper:contentRow:1:subjectCell:subjectLabel:actionLink");
		tester.assertRenderedPage(ReaderWorkspacePage.class);
		tester.assertContains("Once upon a time");
	}

	@Test
	public void theAdminExportsAnEnforcedReaderWorkspaceAsJsonAndNoOtherWorkspace() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ErSpace1", EnforcedReaderWorkspaceTemplate.class);
		openWorkspace("ErSpace1", null);
		tester.assertRenderedPage(ReaderWorkspacePage.class);
		tester.clickLink(path(WorkspaceAdminActionLink.class) + ":actionLink");
		String export = path(ExportMongoNodesYesNo.class);
		// The second argument makes this an Ajax click, which brings up the yes/no confirmation of
		// the export action.
		tester.clickLink(export + ":actionLink", true);
		// the browser follows the confirming link's address, which asks the link for its resource
		tester.processRequest(new ListenerInterfaceRequestHandler(new PageAndComponentProvider(tester.getLastRenderedPage(),
				export + ":yesNo:yes:actionLink"), IResourceListener.INTERFACE));
		// The part after ";" is dropped so any charset parameter does not matter, e.g.
		// "application/json;charset=UTF-8" compares as "application/json".
		assertEquals("application/json", tester.getLastResponse().getContentType().split(";")[0]);
		tester.assertContains("\"workspaceTemplateName\" : \"dlab.memyak.workspace.reader.EnforcedReaderWorkspaceTemplate\"");

		// The same admin creates a plain reader workspace; its admin page must hide the export
		// action, so the export depends on the enforced template.
		createWorkspace("RdSpace2", ReaderWorkspaceTemplate.class);
		openWorkspace("RdSpace2", null);
		tester.clickLink(path(WorkspaceAdminActionLink.class) + ":actionLink");
		tester.assertInvisible(export);
	}
}
