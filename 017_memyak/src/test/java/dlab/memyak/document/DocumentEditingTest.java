/*
 * UI tests for document features beyond plain text: checklists with completion and hour totals,
 * edit locks and enduring locks held across users, named versions with a history diff and restore,
 * and soft removal with recovery. Within one test, users switch through loginAs, and document()
 * reads whichever document the tester shows at that moment. Checklist rows are addressed through
 * the CHECKLIST and ITEM paths, which build on TABS from the base class.
 */
package dlab.memyak.document;

import static dlab.memyak.workspace.WorkspaceJobsTest.subjects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.wicket.markup.html.form.FormComponent;
import org.junit.Test;

import dlab.memyak.actions.RemoveDocumentActionLink;
import dlab.memyak.actions.ViewRecoverDocumentActionLink;
import dlab.memyak.document.actions.DocumentEditActionLink;
import dlab.memyak.document.burndowndocument.BurndownDocumentTemplate;
import dlab.memyak.document.generic.GenericDocumentEditablePage;
import dlab.memyak.document.generic.GenericDocumentPage;
import dlab.memyak.locking.EnduringLockingActionLink;
import dlab.memyak.locking.EnforceUnlockActionLink;
import dlab.memyak.softremoval.SoftRemovalInfoPanel;
import dlab.memyak.versioning.ShowVersionsActionLink;
import dlab.memyak.versioning.VersionPage;
import dlab.memyak.versioning.VersioningActionLink;
import dlab.memyak.versioning.VersioningFailureMessage;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

/** Checklists, locking, versions, the history and soft removal of documents. */
public class DocumentEditingTest extends Documents {

	static final String CHECKLIST = TABS + "panel:";
	/**
	 * Format string for a checklist row; %d is the zero-based row index in the displayed order.
	 */
	static final String ITEM = CHECKLIST + "listWrapper:list:%d:item:itemForm:";

	@Test
	public void checklistItemsAreAddedTickedAndRemovedWithHoursPerItemAndTotals() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocChecklistSpace", GenericWorkspaceTemplate.class);
		newGenericDocument("DocChecklistSpace", "Party", "");
		edit(CHECKLIST + "newItem:itemForm:payload:what", "Buy milk");
		// A leading number is read as the order, stored as order=[2] what=[Call Bob], and that
		// item is listed before the unordered Buy milk.
		edit(CHECKLIST + "newItem:itemForm:payload:what", "2 Call Bob");
		assertEquals("[done=[false] order=[2] what=[Call Bob], done=[false] what=[Buy milk]]", document().getChecklist().toString());

		// Row 1 is Buy milk, because the ordered item comes first.
		FormComponent<?> done = (FormComponent<?>) tester.getComponentFromLastRenderedPage(String.format(ITEM, 1) + "payload:done");
		// The checkbox value is put on the request before the click, since the ajax event sends
		// only what the request carries.
		tester.getRequest().setParameter(done.getInputName(), "true");
		tester.executeAjaxEvent(done, "click");
		// One of two items ticked gives 50 percent.
		assertEquals(50f, document().getCompletionPercent(), 0f);
		// Removes row 0 (Call Bob) through its third action. Only the ticked item remains, so the
		// tab title reads 100%.
		confirm(String.format(ITEM, 0) + "actions:actionList:2:action");
		assertEquals("[done=[true] what=[Buy milk]]", document().getChecklist().toString());
		assertEquals("Checklist 100%", label(TABS + "tabs-container:tabs:0:link:title"));

		// documents that track hours show hours per item and their totals once the hour columns are switched on
		createWorkspace("DocHoursSpace", DevelopmentWorkspaceTemplate.class);
		openWorkspace("DocHoursSpace", null);
		newDocument(BurndownDocumentTemplate.class);
		save("subject", "Sprint work");
		edit(CHECKLIST + "newItem:itemForm:payload:what", "Design");
		edit(CHECKLIST + "newItem:itemForm:payload:what", "Build");
		// Hour columns stay hidden until this toggle is switched on, so the hour fields below
		// exist only after it.
		tester.clickLink(CHECKLIST + "header:hourTrackingToggle:actionLink", true);
		// Design gets an estimate of 4 with 1 spent; Build gets an estimate of 3.
		edit(String.format(ITEM, 0) + "payload:hoursWrapper:hours", "4");
		edit(String.format(ITEM, 0) + "payload:hoursSpentWrapper:hoursSpent", "1");
		edit(String.format(ITEM, 1) + "payload:hoursWrapper:hours", "3");
		// Renders the page again so the labels show the values stored by the edits.
		tester.startPage(tester.getLastRenderedPage());
		// Design's total of 4 is 1 spent plus 3 remaining. The header sums to estimate 4+3=7,
		// spent 1, remaining 3+3=6 and total 7.
		assertEquals("4", label(String.format(ITEM, 0) + "payload:hoursTotalWrapper:hoursTotal"));
		String header = CHECKLIST + "header:";
		assertEquals("7", label(header + "totalHoursWrapper:totalHours"));
		assertEquals("1", label(header + "totalHoursSpentWrapper:totalHoursSpent"));
		assertEquals("6", label(header + "totalHoursRemainingWrapper:totalHoursRemaining"));
		assertEquals("7", label(header + "totalHoursTotalWrapper:totalHoursTotal"));

		// spent hours above the estimate leave remaining open; lowering them derives remaining from the estimate once
		edit(CHECKLIST + "newItem:itemForm:payload:what", "Test");
		edit(String.format(ITEM, 2) + "payload:hoursSpentWrapper:hoursSpent", "3");
		edit(String.format(ITEM, 2) + "payload:hoursWrapper:hours", "2");
		// Spent 3 is entered first, then estimate 2, then spent is lowered to 1. The assertion
		// below expects remaining 2-1=1.
		edit(String.format(ITEM, 2) + "payload:hoursSpentWrapper:hoursSpent", "1");
		tester.startPage(tester.getLastRenderedPage());
		assertEquals("Test", label(String.format(ITEM, 2) + "payload:what"));
		assertEquals("1", label(String.format(ITEM, 2) + "payload:hoursRemainingWrapper:hoursRemaining"));
	}

	@Test
	public void aDocumentIsLockedWhileEditedOrEnduringlyAndAnAdminForcesTheUnlock() throws Exception {
		addUser("lockA", "lockA");
		addUser("lockB", "lockB");
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocLockSpace", GenericWorkspaceTemplate.class);
		// Opens the workspace to every authenticated user, so both ordinary users can reach the
		// document.
		allowAccess("DocLockSpace", true, "AUTHENTICATED_ROLE");
		loginAs("lockA", "lockA");
		newGenericDocument("DocLockSpace", "Contended", "");
		String id = document().getIdentifier();
		// The same link sets and releases the enduring lock; the second click further down
		// releases it.
		String lock = path(EnduringLockingActionLink.class) + ":actionLink";
		tester.clickLink(lock, true);
		loginAs("lockB", "lockB");
		openDocument("DocLockSpace", id);
		tester.assertLabel("topLine:lockingInfo:lockingInfoText", "Locked by lockA (enduring lock)");
		// While another user holds the lock, the dialog action at index 1 stays hidden for lockB.
		tester.assertInvisible("dialogActions:actionList:1:action");

		// the holder unlocks, then edits, which locks the document until saved or cancelled
		loginAs("lockA", "lockA");
		openDocument("DocLockSpace", id);
		tester.clickLink(lock, true);
		// Opening the editable page sets an edit lock. Its label below lacks the "(enduring lock)"
		// suffix, which tells the two kinds apart.
		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		tester.assertRenderedPage(GenericDocumentEditablePage.class);
		loginAs("lockB", "lockB");
		openDocument("DocLockSpace", id);
		tester.assertLabel("topLine:lockingInfo:lockingInfoText", "Locked by lockA");
		tester.assertInvisible("dialogActions:actionList:1:action");

		loginAs(ADMIN, ADMIN_PASSWORD);
		openDocument("DocLockSpace", id);
		// The administrator's forced unlock clears the edit lock that lockA still holds, so lockB
		// sees no locking info and can edit.
		tester.clickLink(path(EnforceUnlockActionLink.class) + ":actionLink", true);
		loginAs("lockB", "lockB");
		openDocument("DocLockSpace", id);
		tester.assertInvisible("topLine:lockingInfo");
		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		tester.assertRenderedPage(GenericDocumentEditablePage.class);
	}

	@Test
	public void aNamedVersionIsListedOpenedAndRestoredAndTheHistoryShowsTheDiff() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocVersionSpace", GenericWorkspaceTemplate.class);
		newGenericDocument("DocVersionSpace", "Plan A", "");
		// Stores a named version with the comment "first draft" while the subject is still Plan A.
		enter(path(VersioningActionLink.class), "first draft");
		// the history lists changes made later than a second after the creation
		Thread.sleep(1100);
		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		save("subject", "Plan B");
		tester.assertRenderedPage(GenericDocumentPage.class);

		tester.clickLink(TABS + "tabs-container:tabs:3:link");
		// The diff works word by word: "Plan " is unchanged, A is marked removed and B inserted.
		assertTrue(tester.getLastResponseAsString().contains("<span class=\"label\">Subject: </span><span class=\"equal\">Plan </span> "
				+ "<span class=\"removed\">A</span> <span class=\"inserted\">B</span>"));

		tester.clickLink(path(ShowVersionsActionLink.class) + ":actionLink");
		tester.assertRenderedPage(VersionPage.class);
		// Row 1 of the version list holds the named version with its comment and its old subject.
		assertEquals("first draft", label("dialogContent:contentRow:1:commentCell:commentLabel"));
		assertEquals("Plan A", label("dialogContent:contentRow:1:subjectCell:subjectLabel"));
		tester.clickLink("dialogContent:contentRow:1:actionCell:openActionLink:actionLink");
		assertTrue(document().isVersion());
		assertEquals("Plan A", document().getSubject());
		// Restoring writes the version's subject back. On reopening, ID-1 is the current document
		// again, not a version, with the subject Plan A.
		confirm("topLine:versionRestoreAction");
		openDocument("DocVersionSpace", "ID-1");
		assertFalse(document().isVersion());
		assertEquals("Plan A", document().getSubject());

		// Shows the failure message with the last page as its return target; its first action
		// leads back to the document page.
		tester.startPage(new VersioningFailureMessage(tester.getLastRenderedPage()));
		tester.assertContains("The version could not be stored.");
		tester.clickLink("messageActions:actionList:0:action:actionLink");
		tester.assertRenderedPage(GenericDocumentPage.class);
	}

	@Test
	public void aRemovedDocumentIsMarkedLeavesTheNewsAndIsRestoredFromTheRemovedDocuments() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocRemovalSpace", GenericWorkspaceTemplate.class);
		newGenericDocument("DocRemovalSpace", "Obsolete", "");
		String id = document().getIdentifier();
		// Removal only marks the document, which can still be opened and then shows the removal
		// panel.
		confirm(path(RemoveDocumentActionLink.class));
		openDocument("DocRemovalSpace", id);
		assertTrue(document().hasSoftRemovalMarker());
		tester.assertComponent("topLine", SoftRemovalInfoPanel.class);
		tester.assertContains("This document has been removed.");
		tester.assertInvisible("dialogActions:actionList:1:action");
		openWorkspace("DocRemovalSpace", GenericNewsView.class);
		// The news view leaves the removed document out, while the removal view lists it.
		assertEquals("[]", subjects().toString());
		openWorkspace("DocRemovalSpace", SoftRemovalView.class);
		assertEquals("[Obsolete]", subjects().toString());

		tester.clickLink(path(ViewRecoverDocumentActionLink.class) + ":actionLink");
		openDocument("DocRemovalSpace", id);
		assertFalse(document().hasSoftRemovalMarker());
		// After recovery, the action at index 1 is visible again, where during removal it was
		// hidden.
		tester.assertVisible("dialogActions:actionList:1:action");
	}
}
