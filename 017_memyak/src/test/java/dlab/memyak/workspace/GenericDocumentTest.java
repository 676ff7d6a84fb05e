/*
 * Tests the generic document end to end through the UI, from creation to closing. It covers
 * viewing, editing, cancelling an edit, browsing between documents, the mailto link, cloning, and
 * changing the document's type, either from the page or through DocumentTemplate directly. Each
 * test builds its own workspace with the base's login, createWorkspace, newDocument and save
 * steps. It reads the result back through document(), config() and the page assertions. openFolder
 * and choose come from WorkspaceJobsTest.
 */
package dlab.memyak.workspace;

import static dlab.memyak.workspace.WorkspaceJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.actions.CloneDocumentActionLink;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.actions.DocumentChangeTemplateAction;
import dlab.memyak.document.actions.DocumentCloseActionLink;
import dlab.memyak.document.actions.DocumentEditActionLink;
import dlab.memyak.document.actions.DocumentNavigationActionLink;
import dlab.memyak.document.actions.EditableDocumentCancelActionLink;
import dlab.memyak.document.discussiontopic.DiscussionDocumentPage;
import dlab.memyak.document.generic.GenericDocumentEditablePage;
import dlab.memyak.document.generic.GenericDocumentPage;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.task.TaskDocumentEditablePage;
import dlab.memyak.task.TaskDocumentPage;
import dlab.memyak.task.TaskDocumentTemplate;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.workspace.discussion.DiscussionWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericWorkspacePage;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.memyak.workspace.service.WorkspaceConfig;

/** The generic document: create, view, edit, save, cancel, close, navigate, clone, change its type, send its link. */
public class GenericDocumentTest extends MemyakTestBase {

	@Test
	public void aDocumentIsCreatedEditedSavedCancelledAndClosed() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("GdSpace", GenericWorkspaceTemplate.class);
		openWorkspace("GdSpace", null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "First draft");
		tester.assertRenderedPage(GenericDocumentPage.class);
		// The first document of a new workspace gets the identifier ID-1.
		tester.assertLabel("dialogContentOperations:dialogContentClassification:dialogContentIdentifier", "ID-1");

		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		tester.assertRenderedPage(GenericDocumentEditablePage.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:subject", "First version");
		save(form);
		tester.assertRenderedPage(GenericDocumentPage.class);
		// Checks the subject held by the document, not just the text left in the form.
		assertEquals("First version", document().getSubject());

		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:subject", "Never stored");
		// Cancelling goes through a confirmation; afterwards the subject must still be the saved
		// one, so "Never stored" is discarded.
		confirm(path(EditableDocumentCancelActionLink.class));
		tester.assertRenderedPage(GenericDocumentPage.class);
		assertEquals("First version", document().getSubject());

		tester.clickLink(path(DocumentCloseActionLink.class) + ":actionLink");
		tester.assertRenderedPage(GenericWorkspacePage.class);
	}

	@Test
	public void documentsAreBrowsedClonedRetypedAndTheirLinkIsSent() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("GnSpace", GenericWorkspaceTemplate.class);
		openWorkspace("GnSpace", null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "Older");
		openWorkspace("GnSpace", null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "Newer");
		openWorkspace("GnSpace", null);
		openFolder();
		// "Newer" was saved last yet sits in row 1, so the folder lists the latest document first.
		tester.clickLink("dialogContent:contentRowWrapper:contentRow:1:subjectCell:subjectLabel:actionLink");
		assertEquals("Newer", document().getSubject());
		// With two documents, the navigation link steps from Newer to Older and, clicked again,
		// back to Newer.
		tester.clickLink(path(DocumentNavigationActionLink.class) + ":actionLink");
		assertEquals("Older", document().getSubject());
		tester.clickLink(path(DocumentNavigationActionLink.class) + ":actionLink");
		assertEquals("Newer", document().getSubject());

		// The send link is a mailto address whose text carries the workspace name and the subject.
		String mailto = tester.getTagByWicketId("sendMailLink").getAttribute("href");
		assertTrue(mailto, mailto.startsWith("mailto:") && mailto.contains("GnSpace") && mailto.contains("Newer"));

		// The source's content id is kept both to tell the clone apart and to reopen the source
		// after retyping.
		String original = document().getContentId();
		tester.clickLink(path(CloneDocumentActionLink.class) + ":actionLink");
		FormTester form = tester.newFormTester("dialogForm");
		// The clone form is saved unchanged.
		save(form);
		tester.assertRenderedPage(GenericDocumentPage.class);
		assertNotEquals(original, document().getContentId());
		// The workspace already holds ID-1 and ID-2, so the clone gets ID-3.
		assertEquals("ID-3", document().getIdentifier());

		WorkspaceConfig config = config("GnSpace");
		// Switching the workspace template in the stored config makes "Discussion" available in
		// the template selector; choose fails with an AssertionError if no entry matches.
		config.setWorkspaceTemplateName(DiscussionWorkspaceTemplate.class.getName());
		store("GnSpace", config);
		openDocument("GnSpace", original);
		tester.clickLink(path(DocumentChangeTemplateAction.class) + ":selectTemplate:actionLink");
		choose(path(DocumentChangeTemplateAction.class) + ":templateSelector", "Discussion");
		// Reopened by its unchanged content id, the source now renders as a discussion document,
		// so retyping keeps the content id.
		openDocument("GnSpace", original);
		tester.assertRenderedPage(DiscussionDocumentPage.class);
	}

	@Test
	public void theSentLinkIsAddressedToTheResponsiblePersons() throws Exception {
		addUser("gdresp", "gdresp");
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("GrSpace", GenericWorkspaceTemplate.class);
		openWorkspace("GrSpace", null);
		newDocument(GenericDocumentTemplate.class);
		// The responsible person is entered as "name (uid)"; the mailto link is then addressed to
		// that user before its "?" query part.
		save("subject", "Assigned", "toDoPanel:responsibility", "gdresp (gdresp)");
		String mailto = tester.getTagByWicketId("sendMailLink").getAttribute("href");
		assertTrue(mailto, mailto.startsWith("mailto:gdresp@memyak.local?"));
	}

	@Test
	public void aTaskDocumentIsShownAndEdited() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("TdSpace", GenericWorkspaceTemplate.class);
		openWorkspace("TdSpace", null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "Task to do");
		String id = document().getContentId();
		// Changes the template directly, with the workspace name and content id wrapped in their
		// own types, instead of through the page's action.
		DocumentTemplate.changeDocumentTemplate(new WorkspaceName("TdSpace"), new ContentId(id), null,
				TaskDocumentTemplate.class, Locale.ENGLISH);
		// The document is opened again so that the page is built from its new template.
		openDocument("TdSpace", id);
		tester.assertRenderedPage(TaskDocumentPage.class);
		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		tester.assertRenderedPage(TaskDocumentEditablePage.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:subject", "Task done");
		save(form);
		tester.assertRenderedPage(TaskDocumentPage.class);
		assertEquals("Task done", document().getSubject());
	}
}
