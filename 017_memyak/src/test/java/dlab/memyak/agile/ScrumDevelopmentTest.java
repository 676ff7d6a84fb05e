/*
 * Web tests of the Scrum side of the development workspace, each creating its own workspace:
 * sprint and release navigation, the burndown content provider, the sprint data of stories,
 * problem records and burndown documents, the ordering rule for sprints, the responsible-person
 * mail, document types created from their templates, checklist items turned into documents, and
 * the imported help. The helpers open a template's editor in the ScrumMoreDocuments workspace,
 * expand the condensed part of a document page, and compare the stories 1 to 3 that a response
 * lists with those expected.
 */
package dlab.memyak.agile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.mail.MailScheduler;
import dlab.memyak.actions.TemplateDocumentationActionLink;
import dlab.memyak.actions.agilechecklist.LinkToProblemRecord;
import dlab.memyak.actions.agilechecklist.LinkToRequirement;
import dlab.memyak.burndown.BurndownContentProvider;
import dlab.memyak.burndown.BurndownEditCurrentReleaseAction;
import dlab.memyak.burndown.BurndownEditCurrentSprintAction;
import dlab.memyak.burndown.BurndownReleaseNavigation;
import dlab.memyak.burndown.BurndownSprintNavigation;
import dlab.memyak.checklist.ChecklistNewItemPanel;
import dlab.memyak.document.architecturaldecision.ArchitecturalDecisionEditablePage;
import dlab.memyak.document.architecturaldecision.ArchitecturalDecisionPage;
import dlab.memyak.document.architecturaldecision.ArchitecturalDecisionTemplate;
import dlab.memyak.document.burndowndocument.BurndownDocumentPage;
import dlab.memyak.document.burndowndocument.BurndownDocumentTemplate;
import dlab.memyak.document.burndowntask.BurndownTaskDocumentEditablePage;
import dlab.memyak.document.burndowntask.BurndownTaskDocumentPage;
import dlab.memyak.document.burndowntask.BurndownTaskDocumentTemplate;
import dlab.memyak.document.burndowntest.BurndownTestCaseEditablePage;
import dlab.memyak.document.burndowntest.BurndownTestCasePage;
import dlab.memyak.document.burndowntest.BurndownTestCaseTemplate;
import dlab.memyak.document.domaindecision.DomainDecisionEditablePage;
import dlab.memyak.document.domaindecision.DomainDecisionPage;
import dlab.memyak.document.domaindecision.DomainDecisionTemplate;
import dlab.memyak.document.meetingminutes.MeetingMinutesEditablePage;
import dlab.memyak.document.meetingminutes.MeetingMinutesPage;
import dlab.memyak.document.meetingminutes.MeetingMinutesTemplate;
import dlab.memyak.document.problemrecord.ProblemRecordEditablePage;
import dlab.memyak.document.problemrecord.ProblemRecordPage;
import dlab.memyak.document.problemrecord.ProblemRecordTemplate;
import dlab.memyak.document.userstory.UserStoryEditablePage;
import dlab.memyak.document.userstory.UserStoryPage;
import dlab.memyak.document.userstory.UserStoryTemplate;
import dlab.memyak.view.productbacklog.GenericStoryPointsAction;
import dlab.memyak.workspace.development.DevelopmentWorkspacePage;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;

public class ScrumDevelopmentTest extends AgileTestBase {

	@Test
	public void theAdminSetsCurrentSprintAndReleaseAndTheNavigationFiltersTheStories() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumNavigation", DevelopmentWorkspaceTemplate.class);
		// Story n is scheduled for sprint n, and only story 1 is in release R1, so release R2
		// holds stories 2 and 3.
		for (int sprint = 1; sprint <= 3; sprint++) {
			openWorkspace("ScrumNavigation", null);
			newDocument(UserStoryTemplate.class);
			save("subject", "Story " + sprint, "scheduledForSprint", "" + sprint, "scheduledReleaseOrVersion",
					sprint == 1 ? "R1" : "R2");
		}
		openWorkspace("ScrumNavigation", null);
		tester.assertRenderedPage(DevelopmentWorkspacePage.class);
		// The current sprint and release are set through the workspace's edit actions and shown
		// once the workspace is opened again.
		enter(path(BurndownEditCurrentSprintAction.class), "2");
		enter(path(BurndownEditCurrentReleaseAction.class), "R2");

		openWorkspace("ScrumNavigation", null);
		tester.assertLabel(path(BurndownSprintNavigation.class) + ":current:actionLink:actionLabel", "Sprint 2");
		// The current release lists stories 2 and 3; the current sprint narrows the list to story
		// 2, and the next sprint to story 3.
		tester.clickLink(path(BurndownReleaseNavigation.class) + ":current:actionLink", true);
		assertListed("Story 2", "Story 3");
		tester.clickLink(path(BurndownSprintNavigation.class) + ":current:actionLink", true);
		assertListed("Story 2");
		tester.clickLink(path(BurndownSprintNavigation.class) + ":next:actionLink", true);
		assertListed("Story 3");
	}

	@Test
	public void theBurndownProviderSetsAndReadsTheCurrentSprintOfItsWorkspace() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumProvider", DevelopmentWorkspaceTemplate.class);
		BurndownContentProvider provider = new BurndownContentProvider();
		provider.setWorkspaceName("ScrumProvider");
		provider.setCurrentSprint("2");
		// The sprint set on the workspace survives detaching the provider, as both getters show
		// after it: the text "2" and the number 2.
		provider.detach();
		assertEquals("2", provider.getCurrentSprint());
		assertEquals(2, provider.getCurrentSprintNumber());
	}

	@Test
	public void userStoriesProblemRecordsAndBurndownDocumentsKeepTheirScrumData() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumDocuments", DevelopmentWorkspaceTemplate.class);
		openWorkspace("ScrumDocuments", null);
		newDocument(UserStoryTemplate.class);
		// A new user story opens its editable page first; saving then shows the view page.
		tester.assertRenderedPage(UserStoryEditablePage.class);
		save("subject", "Customers pay by invoice", "storyPointsText", "8", "raisedInSprint", "1",
				"scheduledForSprint", "3", "scheduledReleaseOrVersion", "2.0");
		tester.assertRenderedPage(UserStoryPage.class);
		// The values checked below are read after the condensed part of the page is shown.
		expandDocument();
		// The points are read from the component's model, not from the markup.
		assertEquals("8", tester.getComponentFromLastRenderedPage(path(GenericStoryPointsAction.class) + ":storyPoints")
				.getDefaultModelObjectAsString());
		// Sprint numbers show with three digits: raised in sprint 1 as 001, scheduled for sprint 3
		// as 003.
		tester.assertContains(">001</span>");
		tester.assertContains(">003</span>");
		tester.assertContains(">2.0</span>");

		openWorkspace("ScrumDocuments", null);
		newDocument(ProblemRecordTemplate.class);
		save("subject", "Invoice total is wrong", "affectedReleaseOrVersion", "1.9",
				"problemDescription:formattedTextArea", "Tax counted twice");
		tester.assertRenderedPage(ProblemRecordPage.class);
		tester.assertContains("Tax counted twice");
		tester.assertContains(">1.9</span>");

		openWorkspace("ScrumDocuments", null);
		newDocument(BurndownDocumentTemplate.class);
		save("subject", "Set up the build server", "presentInSprint", "3");
		tester.assertRenderedPage(BurndownDocumentPage.class);
		tester.assertContains("Set up the build server");
	}

	@Test
	public void aProblemRecordIsNotSavedWithSprintsOutOfOrderOrNoSprintNumber() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumSprintRules", DevelopmentWorkspaceTemplate.class);
		openWorkspace("ScrumSprintRules", null);
		newDocument(ProblemRecordTemplate.class);
		// Raised in sprint 4 but done in sprint 2 keeps the editable page open with the ordering
		// error.
		save("subject", "Crash", "raisedInSprint", "4", "doneInSprint", "2");
		tester.assertRenderedPage(ProblemRecordEditablePage.class);
		tester.assertErrorMessages("Done in sprint must not come before Raised in sprint.");
		// A raised sprint that is not a number is refused as well.
		save("subject", "Crash", "raisedInSprint", "two", "doneInSprint", "");
		tester.assertRenderedPage(ProblemRecordEditablePage.class);
		tester.assertErrorMessages("Raised in sprint is not a valid sprint.");
		// Sprints in order, 2 before 4, let the record save and show its page.
		save("subject", "Crash", "raisedInSprint", "2", "doneInSprint", "4");
		tester.assertRenderedPage(ProblemRecordPage.class);
	}

	@Test
	public void theResponsiblePersonOfAProblemRecordIsMailedAsResponsible() throws Exception {
		addUser("presp", "presp");
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumMails", DevelopmentWorkspaceTemplate.class);
		IWorkspaceConfig config = config("ScrumMails");
		// Zero schedule minutes, stored back into the workspace configuration, let a scheduler run
		// right after the save send the responsible mail.
		config.getMailNotificationObject().setResponsibleScheduleMinutes(0);
		store("ScrumMails", config);
		openWorkspace("ScrumMails", null);
		newDocument(ProblemRecordTemplate.class);
		save("subject", "Crash on start", "toDoPanel:responsibility", "presp (presp)");
		// The scheduler bean is run directly instead of waiting for its schedule.
		spring.getBean(MailScheduler.class).run();
		// The mail goes to the added user's address under memyak.local.
		String mail = lastMailTo("presp@memyak.local");
		assertTrue(mail, mail.contains("You receive this mail as a responsible person of the document."));
	}

	@Test
	public void documentTypesNoTemplateOffersAreEditedAndShownByTheirTemplateClass() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumMoreDocuments", DevelopmentWorkspaceTemplate.class);
		// Each type is created from a template instance through newTemplateDocument, must open its
		// editable page, and after saving shows its view page with the entered text.
		open(new BurndownTaskDocumentTemplate(), BurndownTaskDocumentEditablePage.class);
		save("subject", "Write the migration", "scheduledForSprint", "4");
		tester.assertRenderedPage(BurndownTaskDocumentPage.class);
		expandDocument();
		// The scheduled sprint 4 shows as 004 in the expanded part.
		tester.assertContains(">004</span>");

		open(new BurndownTestCaseTemplate(), BurndownTestCaseEditablePage.class);
		save("subject", "Invoice with two items", "body:formattedTextArea", "Expect the sum of both");
		tester.assertRenderedPage(BurndownTestCasePage.class);
		tester.assertContains("Expect the sum of both");

		open(new ArchitecturalDecisionTemplate(), ArchitecturalDecisionEditablePage.class);
		save("subject", "Storage", "decision:formattedTextArea", "Documents go to MongoDB");
		tester.assertRenderedPage(ArchitecturalDecisionPage.class);
		tester.assertContains("Documents go to MongoDB");

		open(new DomainDecisionTemplate(), DomainDecisionEditablePage.class);
		save("subject", "Invoices", "question:formattedTextArea", "Who may cancel an invoice?");
		tester.assertRenderedPage(DomainDecisionPage.class);
		// The question mark is escaped because assertContains takes a regular expression.
		tester.assertContains("Who may cancel an invoice\\?");

		open(new MeetingMinutesTemplate(), MeetingMinutesEditablePage.class);
		save("subject", "Sprint review", "chairOfMeeting", "Anna", "participants", "Anna, Ben");
		tester.assertRenderedPage(MeetingMinutesPage.class);
		tester.assertContains("Anna, Ben");
	}

	@Test
	public void aChecklistItemIsTurnedIntoAUserStoryAndAProblemRecord() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumChecklist", DevelopmentWorkspaceTemplate.class);
		openWorkspace("ScrumChecklist", null);
		newDocument(UserStoryTemplate.class);
		save("subject", "Invoices", "scheduledReleaseOrVersion", "3.0");
		// The item text is typed into the checklist's new-item panel, and the two confirms then
		// turn it into a user story and a problem record.
		type(path(ChecklistNewItemPanel.class) + ":what", "Export as PDF");
		tester.startPage(tester.getLastRenderedPage());
		confirm(path(LinkToRequirement.class));
		confirm(path(LinkToProblemRecord.class));
		tester.startPage(tester.getLastRenderedPage());
		// The first story is ID-1, so the created documents are ID-2 and ID-3 in the order of the
		// confirms.
		tester.assertContains("User story ID-2");
		tester.assertContains("Problem record ID-3");

		openDocument("ScrumChecklist", "ID-2");
		tester.assertRenderedPage(UserStoryPage.class);
		tester.assertContains("Export as PDF");
		expandDocument();
		// The story made from the item carries the release 3.0 of the story it came from.
		tester.assertContains(">3.0</span>");
		openDocument("ScrumChecklist", "ID-3");
		tester.assertRenderedPage(ProblemRecordPage.class);
		tester.assertContains("Export as PDF");
	}

	@Test
	public void theHelpOfTheDevelopmentWorkspaceOpensItsImportedDocumentation() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ScrumHelp", DevelopmentWorkspaceTemplate.class);
		openWorkspace("ScrumHelp", null);
		tester.clickLink(path(TemplateDocumentationActionLink.class) + ":actionLink");
		// The documentation opens in a dialog on the workspace page rather than on a page of its
		// own.
		tester.assertRenderedPage(DevelopmentWorkspacePage.class);
		tester.assertLabel("betaNav:dialogTitle", "DOK_Agile_Entwicklung");
		tester.clickLink(link("Burndown"));
		tester.assertContains("Sprints and releases");
		tester.clickLink(link("The development workspace"));
		// The linked documentation document is shown as a burndown document page.
		tester.assertRenderedPage(BurndownDocumentPage.class);
		tester.assertContains("holds user stories, problem records");
	}

	/** Opens the editor of a new document of the given type as the workspace page does for its own types. */
	private static void open(IDocumentTemplate<?> template, Class<? extends org.apache.wicket.Page> editPage) {
		// The workspace name is fixed, so open serves only the test of the template classes.
		newTemplateDocument("ScrumMoreDocuments", template);
		tester.assertRenderedPage(editPage);
	}

	/** Shows the condensed part of the document page (the state is kept per user and workspace). */
	private static void expandDocument() {
		// Clicking only when the wrapper is missing keeps a second call from condensing the part
		// again.
		if (tester.getComponentFromLastRenderedPage("dialogContent:condenseWrapper") == null) {
			tester.clickLink("dialogContent:condenser:actionLink", true);
			tester.startPage(tester.getLastRenderedPage());
		}
	}

	/** Checks which of the stories 1 to 3 the last (Ajax) response lists. */
	private static void assertListed(String... stories) {
		String response = tester.getLastResponseAsString();
		for (int i = 1; i <= 3; i++) {
			String story = "Story " + i;
			// Each story must be listed exactly when it is named, so an extra story fails as well;
			// the story name is the failure message.
			assertEquals(story, Arrays.asList(stories).contains(story), response.contains(story));
		}
	}
}
