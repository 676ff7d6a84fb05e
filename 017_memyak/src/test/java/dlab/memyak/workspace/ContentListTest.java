/*
 * UI tests of a workspace's content list: sorting by clicking the subject caption, paging, CSV
 * export, the data provider past the end, filter and column queries, the search with its help, and
 * in-place editing of cells and the outline. Most tests start from workspaceWith, which builds a
 * generic workspace with one document per subject and opens its folder. The statically imported
 * subjects() then reads the subjects currently listed.
 */
package dlab.memyak.workspace;

import static dlab.memyak.workspace.WorkspaceJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.actions.GenericDueDateAction;
import dlab.memyak.actions.GenericIdentifierAction;
import dlab.memyak.actions.GenericOutlineAction;
import dlab.memyak.actions.GenericPriorityAction;
import dlab.memyak.actions.GenericResponsibilityAction;
import dlab.memyak.actions.GenericStatusAction;
import dlab.memyak.actions.GenericSubjectAction;
import dlab.memyak.actions.GenericTaskIndicatorAction;
import dlab.memyak.document.discussiontopic.DiscussionDocumentTemplate;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.filter.FilterControl;
import dlab.memyak.view.GenericContentViewPanel;
import dlab.memyak.workspace.discussion.DiscussionWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.memyak.workspace.reader.ReaderContentView;
import dlab.memyak.workspace.reader.ReaderDocumentTemplate;
import dlab.memyak.workspace.reader.ReaderWorkspaceTemplate;

/** The content list view of a workspace: sorting, paging, filtering, searching, inline editing, export. */
public class ContentListTest extends MemyakTestBase {

	/** Creates a workspace with documents of the given subjects and shows their folder in the list. */
	private static void workspaceWith(String workspace, String... subjects) throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace(workspace, GenericWorkspaceTemplate.class);
		for (String subject : subjects) {
			// Each document is started from a freshly opened workspace, so every newDocument call
			// begins on the same page.
			openWorkspace(workspace, null);
			newDocument(GenericDocumentTemplate.class);
			save("subject", subject);
		}
		openWorkspace(workspace, null);
		openFolder();
	}

	@Test
	public void theListIsSortedPagedAndExported() throws Exception {
		workspaceWith("ClSpace", "Delta", "Alpha", "Echo", "Charlie", "Bravo", "Foxtrot");
		tester.assertContains("6 documents");
		// The first click on the subject caption sorts ascending, the second descending, as the
		// two assertions show.
		tester.clickLink("dialogContent:contentCaption:captionForm:subjectCaption:title:actionLink");
		assertEquals("[Alpha, Bravo, Charlie, Delta, Echo, Foxtrot]", subjects().toString());
		tester.clickLink("dialogContent:contentCaption:captionForm:subjectCaption:title:actionLink");
		assertEquals("[Foxtrot, Echo, Delta, Charlie, Bravo, Alpha]", subjects().toString());

		// With 5 per page, the 6 documents fill two pages, and in descending order Alpha is left
		// alone on the second.
		choose("dialogContent:repeatingViewNavigator:selectItemsPerPage:itemsPerPage", "5 per page");
		assertEquals(5, subjects().size());
		tester.clickLink("dialogContent:repeatingViewNavigator:navigator:next");
		assertEquals("[Alpha]", subjects().toString());

		String csv = download("dialogContent:export");
		assertTrue(tester.getLastResponse().getHeader("Content-Disposition").endsWith("_export.csv\""));
		// The export holds Foxtrot from page one and Alpha from page two, so it covers the whole
		// list, not only the shown page.
		assertTrue(csv, csv.contains("Foxtrot") && csv.contains("Alpha"));
	}

	@Test
	public void aPageBeyondTheEndOfTheListIsEmpty() throws Exception {
		workspaceWith("CpSpace", "Alpha", "Bravo");
		GenericContentViewPanel view = (GenericContentViewPanel) tester.getComponentFromLastRenderedPage(path(GenericContentViewPanel.class));
		// Asks the provider for up to 5 items starting at offset 5; with only 2 documents, the
		// iterator is empty.
		assertFalse(view.getContentProvider().iterator(5, 5).hasNext());
	}

	@Test
	public void filtersAndColumnQueriesNarrowTheList() throws Exception {
		workspaceWith("CfSpace", "Apples and pears", "Bananas");
		String filter = path(FilterControl.class);
		// The filter's input form is expanded first; the form tester below addresses fields inside
		// it.
		tester.clickLink(filter + ":inputComponentExpanderLink:actionLink");
		FormTester form = tester.newFormTester(filter + ":inputComponentForm");
		form.setValue("filterItem:1:filter:query", "Bananas");
		tester.executeAjaxEvent(filter + ":inputComponentForm:submitControls:submitInput:actionLink", "click");
		assertEquals("[Bananas]", subjects().toString());

		tester.clickLink("dialogContent:searchToggle:actionLink");
		String captions = "dialogContent:contentCaption:captionForm";
		form = tester.newFormTester(captions);
		form.setValue("subjectCaption:query", "Apples");
		// The first action in the caption row applies the column queries; "Apples" matches the
		// subject "Apples and pears".
		tester.executeAjaxEvent(captions + ":actionCaption:actions:actionList:0:action:actionLink", "click");
		assertEquals("[Apples and pears]", subjects().toString());
	}

	@Test
	public void theSearchFindsDocumentsAndExplainsItself() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("CsSpace", DiscussionWorkspaceTemplate.class);
		for (String subject : new String[] {"Apples", "Bananas"}) {
			openWorkspace("CsSpace", null);
			newDocument(DiscussionDocumentTemplate.class);
			save("subject", subject);
		}
		openWorkspace("CsSpace", null);
		String search = "dialogContent:repeatingViewNavigator:searchPanel:searchForm";
		// The action at index 2 shows the search help, and the one at index 0 runs the query.
		tester.clickLink(search + ":searchActions:actionList:2:action:actionLink");
		tester.assertVisible(search + ":searchHelp");
		FormTester form = tester.newFormTester(search);
		form.setValue("query", "bananas");
		tester.executeAjaxEvent(search + ":searchActions:actionList:0:action:actionLink", "click");
		// The lowercase query finds "Bananas", so the search ignores case here.
		assertEquals("[Bananas]", subjects().toString());
	}

	@Test
	public void cellsOfTheListAndTheTitleAreEditedInPlace() throws Exception {
		workspaceWith("CeSpace", "Apples");
		tester.clickLink("dialogContent:searchToggle:actionLink");
		edit(path(GenericIdentifierAction.class) + ":identifier", "CE-7");
		choose(path(GenericStatusAction.class) + ":statusField", "In progress");
		choose(path(GenericPriorityAction.class) + ":priorityField", "High");
		edit(path(GenericResponsibilityAction.class) + ":responsibility", "admin (admin)");
		// The due date is entered month first; only its presence is checked below.
		edit(path(GenericDueDateAction.class) + ":dueDate", "12/24/2030");
		tester.clickLink(path(GenericTaskIndicatorAction.class) + ":taskIndicator:actionLink");
		// The subject link's path is derived from the identifier action's path by swapping the
		// cell segment, and clicking it opens the subject for editing.
		tester.clickLink(path(GenericIdentifierAction.class).replace("identifierCell:identifierLabel", "subjectCell:subjectLabel:actionLink"));
		edit(path(GenericSubjectAction.class) + ":subject", "Pears");
		IGenericContent document = document();
		// All edited values are compared in one string; the task indicator click shows up as
		// isToDoEnabled true.
		assertEquals("CE-7 Pears In progress High admin (admin) true", document.getIdentifier() + " " + document.getSubject() + " "
				+ document.getStatus() + " " + document.getPriority() + " " + document.getResponsibility() + " " + document.isToDoEnabled());
		assertTrue(document.getDueDate() != null);
	}

	@Test
	public void theOutlineIsEditedInPlaceWhereTheViewShowsIt() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("CoSpace", ReaderWorkspaceTemplate.class);
		openWorkspace("CoSpace", null);
		newDocument(ReaderDocumentTemplate.class);
		save("subject", "Chapter");
		// The outline cell is edited in the reader content view, which is the list this test
		// expects to carry it.
		openWorkspace("CoSpace", ReaderContentView.class);
		openFolder();
		edit(path(GenericOutlineAction.class) + ":outline", "2.1");
		// Clicks the subject link in the same row, found by swapping the outline cell segment in
		// the path.
		tester.clickLink(path(GenericOutlineAction.class).replace("outlineCell:outlineLabel", "subjectCell:subjectLabel:actionLink"));
		assertEquals("2.1", document().getOutline());
	}
}
