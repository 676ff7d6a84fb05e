/*
 * Creates a journal entry in a CRM workspace and follows it through the workspace's views. The
 * static import of WorkspaceTemplatesTest provides showAllFolders. It is called before looking for
 * the entry in the task and kanban views.
 */
package dlab.memyak.templates;

import static dlab.memyak.templates.WorkspaceTemplatesTest.*;

import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.condenser.Condenser;
import dlab.memyak.document.crm.journal.JournalDocumentPage;
import dlab.memyak.document.crm.journal.JournalDocumentTemplate;
import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.task.TaskView;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.calendar.CalendarView;
import dlab.memyak.view.calendar.CalendarViewPanel;
import dlab.memyak.workspace.crm.CrmWorkspaceTemplate;

/** The CRM workspace: a journal entry about a customer and a partner, seen in the workspace's views. */
public class CrmTest extends MemyakTestBase {

	@Test
	public void aJournalEntryNamesCustomerPartnerAndDateAndShowsInTheNewsTaskAndKanbanViews() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("CrmSpace1", CrmWorkspaceTemplate.class);
		openWorkspace("CrmSpace1", null);
		newDocument(JournalDocumentTemplate.class);
		// Switching the to-do on, with admin as responsible person, makes the entry a task that
		// the task and kanban views list.
		save("subject", "Call about renewal", "journalEntryDate", "3/5/24", "customer", "ACME", "partner", "Bob",
				"toDoPanel:toDoEnabled", "true", "toDoPanel:responsibility", "admin");
		tester.assertRenderedPage(JournalDocumentPage.class);
		// The date typed as 3/5/24 is shown in ISO form as 2024-03-05.
		tester.assertContains("Journal 2024-03-05");
		// The condenser reveals the customer and partner values, each as an element of its own.
		tester.clickLink(path(Condenser.class) + ":actionLink", true);
		tester.assertContains(">ACME<");
		tester.assertContains(">Bob<");

		openWorkspace("CrmSpace1", GenericNewsView.class);
		tester.assertContains("Call about renewal");
		openWorkspace("CrmSpace1", TaskView.class);
		showAllFolders();
		tester.assertContains("Call about renewal");
		openWorkspace("CrmSpace1", KanbanView.class);
		showAllFolders();
		// The backlog column's title starts with its count: one task.
		tester.assertContains("title=\"1 Backlog");
		openWorkspace("CrmSpace1", CalendarView.class);
		tester.assertComponent("dialogContent", CalendarViewPanel.class);
	}
}
