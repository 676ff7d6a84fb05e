/*
 * Tests three views: news ordering, the task view and its filter by responsibility, and the two
 * start-up settings. One is the workspace's start-up document, the other the user's start-up view.
 * newTask makes task documents through the form. subjects, openFolder and choose come from
 * WorkspaceJobsTest, and the checks compare the listed subjects or the panel rendered as dialog
 * content.
 */
package dlab.memyak.workspace;

import static dlab.memyak.workspace.WorkspaceJobsTest.*;
import static org.junit.Assert.assertEquals;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.navigation.ViewNavDropDown;
import dlab.memyak.startup.StartUpAction;
import dlab.memyak.startup.StartUpDocViewPanel;
import dlab.memyak.startup.StartUpViewActionLink;
import dlab.memyak.task.ResponsibilityNavigation;
import dlab.memyak.task.TaskView;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.GenericNewsViewPanel;
import dlab.memyak.workspace.documentstore.DocumentStoreWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.memyak.workspace.service.WorkspaceConfig;

/** The news and task views, the workspace's start-up document and the user's start-up view. */
public class WorkspaceViewsTest extends MemyakTestBase {

	/** Creates a document with the task flag and a responsible person. */
	private static void newTask(String workspace, String subject, String responsible) {
		// Opens the workspace first, so newTask can be called several times in a row.
		openWorkspace(workspace, null);
		newDocument(GenericDocumentTemplate.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:subject", subject);
		form.setValue("dialogContent:toDoPanel:toDoEnabled", true);
		// The responsible person is given as "name (uid)".
		form.setValue("dialogContent:toDoPanel:responsibility", responsible);
		save(form);
	}

	@Test
	public void theNewsShowTheRecentChangesNewestFirst() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("NwSpace", GenericWorkspaceTemplate.class);
		for (String subject : new String[] {"First", "Second", "Third"}) {
			openWorkspace("NwSpace", null);
			newDocument(GenericDocumentTemplate.class);
			save("subject", subject);
		}
		openWorkspace("NwSpace", GenericNewsView.class);
		// The documents were saved First, Second, Third, and the news list them newest first.
		assertEquals("[Third, Second, First]", subjects().toString());
	}

	@Test
	public void theTaskViewShowsTasksAndMyResponsibilities() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("TvSpace", DocumentStoreWorkspaceTemplate.class);
		newTask("TvSpace", "Mine", "admin (admin)");
		newTask("TvSpace", "Theirs", "someone (someone)");
		openWorkspace("TvSpace", null);
		newDocument(GenericDocumentTemplate.class);
		// A document without the task flag, which the task view must leave out.
		save("subject", "No task");
		openWorkspace("TvSpace", TaskView.class);
		openFolder();
		// Only the two task documents are listed.
		assertEquals(2, subjects().size());
		// Narrows the list to the logged-in admin's own tasks, leaving "Mine", the one assigned to
		// "admin (admin)".
		tester.clickLink(path(ResponsibilityNavigation.class) + ":actionLink");
		assertEquals("[Mine]", subjects().toString());
	}

	@Test
	public void theStartUpDocumentAndTheStartUpViewAreShown() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("SdSpace", GenericWorkspaceTemplate.class);
		openWorkspace("SdSpace", null);
		newDocument(GenericDocumentTemplate.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:subject", "Home");
		form.setValue("dialogContent:body:formattedTextArea", "Welcome home");
		save(form);
		WorkspaceConfig config = config("SdSpace");
		// Uses the identifier the first document got, ID-1, as the workspace's start-up document.
		config.setStartUpDocumentIdentifier("ID-1");
		store("SdSpace", config);
		openWorkspace("SdSpace", null);
		// With no view given, the workspace opens on the start-up document.
		tester.assertComponent("dialogContent", StartUpDocViewPanel.class);
		tester.assertContains("Welcome home");
		choose(path(ViewNavDropDown.class), "News");
		tester.assertComponent("dialogContent", GenericNewsViewPanel.class);
		// Renders the current page instance again before its start-up action link is clicked.
		tester.startPage(tester.getLastRenderedPage());
		tester.clickLink(path(StartUpAction.class) + ":actionLink");
		tester.assertComponent("dialogContent", StartUpDocViewPanel.class);
		tester.assertContains("Welcome home");

		openWorkspace("SdSpace", GenericNewsView.class);
		// Sets the news view as this user's start-up view; opening the workspace without a view
		// then shows the news instead of the start-up document.
		tester.clickLink(path(StartUpViewActionLink.class) + ":actionLink");
		openWorkspace("SdSpace", null);
		tester.assertComponent("dialogContent", GenericNewsViewPanel.class);
	}
}
