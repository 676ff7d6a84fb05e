package dlab.memyak.templates;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.task.TaskView;
import dlab.memyak.view.ScopeSymbol;
import dlab.memyak.workspace.documentstore.DocumentStoreWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericTaskWorkspacePage;
import dlab.memyak.workspace.reader.ReaderWorkspacePage;

/** The documentation workspaces and the document store; also holds the step the other tests of this package share. */
public class WorkspaceTemplatesTest extends MemyakTestBase {

	@Test
	public void theDocumentStoreShowsItsDocumentsInTheListTaskAndKanbanViewsByTheirKanbanStatus() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DsSpace1", DocumentStoreWorkspaceTemplate.class);
		openWorkspace("DsSpace1", null);
		tester.assertRenderedPage(GenericTaskWorkspacePage.class);
		newDocument(GenericDocumentTemplate.class);
		// The status becomes the document's kanban column.
		save("subject", "Contract draft", "toDoPanel:toDoEnabled", "true", "toDoPanel:status", "In progress");
		tester.assertNoErrorMessage();
		openWorkspace("DsSpace1", null);
		showAllFolders();
		tester.assertContains("Contract draft");
		openWorkspace("DsSpace1", TaskView.class);
		showAllFolders();
		tester.assertContains("Contract draft");
		openWorkspace("DsSpace1", KanbanView.class);
		showAllFolders();
		// The column title counts the one document with that status.
		tester.assertContains("title=\"1 In progress");
	}

	@Test
	public void theDocumentationWorkspacesAreImportedAtStartAndReadByANewUser() throws Exception {
		// No workspace is created here: the DOK_ workspaces must already exist and be readable by
		// a plain new user.
		addUser("dokreader1", "Secret-1");
		login("dokreader1", "Secret-1");
		String[][] documentations = { { "DOK_Wissensbasis", "The knowledge base" },
				{ "DOK_Wissensbasis_Kanban", "The knowledge base with kanban" },
				{ "DOK_Dokumentspeicher_Kanban", "The document store" } };
		for (String[] documentation : documentations) {
			openWorkspace(documentation[0], null);
			showAllFolders();
			// Each documentation workspace is recognized by a phrase from its content.
			tester.assertContains(documentation[1]);
		}
		// the reader documentation is shown to readers in the reader, by outline
		openWorkspace("DOK_Dokumentleser_Kanban", null);
		tester.assertRenderedPage(ReaderWorkspacePage.class);
		showAllFolders();
		String page = tester.getLastResponseAsString();
		// Documents appear by outline, so the introduction comes before the writing guide.
		assertTrue(page.indexOf("The reader<") < page.indexOf("Writing for the reader<"));
	}

	/** Widens the list of the view shown from the folder's own documents to those of all its sub-folders. */
	static void showAllFolders() {
		// Ajax click on the scope symbol of the current view.
		tester.clickLink(path(ScopeSymbol.class) + ":actionLink", true);
	}
}
