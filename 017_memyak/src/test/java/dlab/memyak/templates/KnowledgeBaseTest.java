/*
 * Covers the two knowledge base workspace types. An information object carries tag fields for
 * people, things, places, organizations, time and projects, each shown as a link on its page. The
 * kanban variant adds a task switch, so the object also appears on the board, in the task view and
 * in the statistics view. showAllFolders comes from the static import of WorkspaceTemplatesTest.
 */
package dlab.memyak.templates;

import static dlab.memyak.templates.WorkspaceTemplatesTest.*;

import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.informationobject.InformationObjectPage;
import dlab.memyak.document.informationobject.InformationObjectTemplate;
import dlab.memyak.document.informationobject.kanban.InformationObjectKanbanPage;
import dlab.memyak.document.informationobject.kanban.InformationObjectKanbanTemplate;
import dlab.memyak.workspace.knowledgebase.KnowledgeBaseNewsView;
import dlab.memyak.workspace.knowledgebase.KnowledgeBaseWorkspaceTemplate;
import dlab.memyak.workspace.knowledgebase.kanban.KnowledgeBaseKanbanStatisticsView;
import dlab.memyak.workspace.knowledgebase.kanban.KnowledgeBaseKanbanTaskView;
import dlab.memyak.workspace.knowledgebase.kanban.KnowledgeBaseKanbanView;
import dlab.memyak.workspace.knowledgebase.kanban.KnowledgeBaseKanbanWorkspaceTemplate;

/** Knowledge base and knowledge base kanban workspaces: information objects in their views. */
public class KnowledgeBaseTest extends MemyakTestBase {

	@Test
	public void anInformationObjectNamesWhatItIsAboutAndIsListedInTheKnowledgeBaseAndNewsViews() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("KbSpace1", KnowledgeBaseWorkspaceTemplate.class);
		openWorkspace("KbSpace1", null);
		newDocument(InformationObjectTemplate.class);
		// Each tag field gets exactly one value, so each value should appear as link text on the
		// page.
		save("subject", "Moon landing", "people", "Armstrong", "things", "Saturn V", "places", "Moon",
				"organizations", "NASA", "time", "1969", "projects", "Apollo");
		tester.assertRenderedPage(InformationObjectPage.class);
		for (String tag : new String[] { "Armstrong", "Saturn V", "Moon", "NASA", "1969", "Apollo" }) {
			// The pattern is the tail of a tag link: the value, then a closing span directly
			// before the closing anchor.
			tester.assertContains(">" + tag + "</span></a>");
		}
		openWorkspace("KbSpace1", null);
		// Opens all folders so the default listing includes the new object.
		showAllFolders();
		tester.assertContains("Moon landing");
		openWorkspace("KbSpace1", KnowledgeBaseNewsView.class);
		tester.assertContains("Moon landing");
	}

	@Test
	public void aKanbanInformationObjectIsATaskOnTheBoardAndInTheStatistics() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("KbkSpace1", KnowledgeBaseKanbanWorkspaceTemplate.class);
		openWorkspace("KbkSpace1", null);
		newDocument(InformationObjectKanbanTemplate.class);
		// In this form the task switch sits deeper, inside taskWrapper and taskPanel.
		save("subject", "Mars mission", "people", "Musk", "taskWrapper:taskPanel:toDoEnabled", "true");
		tester.assertRenderedPage(InformationObjectKanbanPage.class);
		tester.assertContains(">Musk</span></a>");
		openWorkspace("KbkSpace1", KnowledgeBaseKanbanView.class);
		showAllFolders();
		// The board's backlog column counts the one new task.
		tester.assertContains("title=\"1 Backlog");
		openWorkspace("KbkSpace1", KnowledgeBaseKanbanTaskView.class);
		showAllFolders();
		tester.assertContains("Mars mission");
		openWorkspace("KbkSpace1", KnowledgeBaseKanbanStatisticsView.class);
		// The toggle is an Ajax link that shows the extended controls; their interval start field
		// then appears in the markup.
		tester.clickLink("dialogContent:enhancementToggle:actionLink", true);
		tester.assertContains("wicket:id=\"intervalStart\"");
	}
}
