/*
 * Tests workspace-level jobs through the UI and the stored WorkspaceConfig. These are the
 * selection list, the per-user start-up workspace, creation and its refusals, view switching, the
 * admin settings form with its JSON checks, the URL panels, short links and the failure pages.
 * Tests change state in two ways, through the pages or by loading a config with config(), changing
 * it and writing it back with store(), and then check the rendered result. The static helpers
 * below are used here and in the other workspace tests. index and choose find drop-down entries by
 * label, subjects reads the listed subjects in page order, and openFolder opens the view's
 * document folder.
 */
package dlab.memyak.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.AbstractChoice;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.visit.IVisit;
import org.junit.Test;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.versioning.IVersionControl.VersioningAction;
import dlab.directory.Roles;
import dlab.memyak.MemyakApplication;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.actions.TemplateDocumentationActionLink;
import dlab.memyak.document.DocumentFallbackPage;
import dlab.memyak.document.actions.DocumentEditActionLink;
import dlab.memyak.document.actions.OpenDeveloperInfoActionLink;
import dlab.memyak.document.generic.GenericDocumentPage;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.failure.LoadFailurePage;
import dlab.memyak.failure.StorageFailurePage;
import dlab.memyak.navigation.ViewNavDropDown;
import dlab.memyak.startup.StartUpWorkspaceActionLink;
import dlab.memyak.task.TaskViewPanel;
import dlab.memyak.url.AllWorkspaceUrlActionLink;
import dlab.memyak.url.DocumentUrlActionLink;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.GenericNewsViewPanel;
import dlab.memyak.view.SoftRemovalContentViewPanel;
import dlab.memyak.workspace.administration.WorkspaceAdminActionLink;
import dlab.memyak.workspace.administration.WorkspaceAdminPage;
import dlab.memyak.workspace.calendar.CalendarWorkspaceTemplate;
import dlab.memyak.workspace.creation.WorkspaceCreationActionLink;
import dlab.memyak.workspace.creation.WorkspaceCreationPage;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;
import dlab.memyak.workspace.discussion.DiscussionWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericWorkspacePage;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.memyak.workspace.nameandaddress.NameAndAddressWorkspaceTemplate;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.web.message.MessagePage;

/** Workspace jobs; its static steps serve the other workspace tests too. */
public class WorkspaceJobsTest extends MemyakTestBase {

	@Test
	public void theListShowsReadableWorkspacesByNameAndHiddenOnesOnlyToAdmins() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		addUser("wluser", "Secret-1");
		// Creates three workspaces open to the authenticated role, of which only WlHidden is
		// marked hidden.
		for (String name : new String[] {"WlZeta", "WlAlpha", "WlHidden"}) {
			createWorkspace(name, GenericWorkspaceTemplate.class);
			WorkspaceConfig config = config(name);
			config.setWorkspaceAccessRoles(new String[] {"AUTHENTICATED_ROLE"});
			config.setHidden(name.equals("WlHidden"));
			store(name, config);
		}
		tester.startPage(WorkspaceSelectionPage.class);
		String page = tester.getLastResponseAsString();
		// WlAlpha was created after WlZeta yet is listed first, so the list is sorted by name.
		assertTrue(page.indexOf("WlAlpha") < page.indexOf("WlZeta"));
		// Admins still see the hidden workspace, placed after the "Hidden workspaces" heading.
		assertTrue(page.indexOf("Hidden workspaces") < page.indexOf("WlHidden"));

		relogin("wluser", "Secret-1");
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
		tester.assertContains("WlAlpha");
		// A plain user with the access role still does not see the hidden workspace or the admin
		// actions.
		assertFalse(tester.getLastResponseAsString().contains("WlHidden"));
		tester.assertInvisible("adminActionsSlider");
	}

	@Test
	public void theStartUpWorkspaceOpensOncePerSession() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		addUser("suuser", "Secret-1");
		createWorkspace("SuSpace", GenericWorkspaceTemplate.class);
		allowAccess("SuSpace", false, "AUTHENTICATED_ROLE");
		relogin("suuser", "Secret-1");
		openWorkspace("SuSpace", null);
		// Marks SuSpace as this user's start-up workspace.
		tester.clickLink(path(StartUpWorkspaceActionLink.class) + ":actionLink");
		// A fresh session opens straight into SuSpace; the selection page opened afterwards in the
		// same session renders normally, so the jump happens once per session.
		relogin("suuser", "Secret-1");
		tester.assertRenderedPage(GenericWorkspacePage.class);
		tester.assertLabel("betaNav:dialogTitle", "SuSpace");
		tester.startPage(WorkspaceSelectionPage.class);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
	}

	@Test
	public void theAdminCreatesAWorkspaceFromAChosenTemplate() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		tester.clickLink(path(WorkspaceCreationActionLink.class) + ":actionLink");
		tester.assertRenderedPage(WorkspaceCreationPage.class);
		submitCreation("Calendar", "CrSpace");
		tester.assertNoErrorMessage();
		// A successful creation ends on a message page, and the stored config names the chosen
		// template class.
		tester.assertRenderedPage(MessagePage.class);
		assertEquals(CalendarWorkspaceTemplate.class.getName(), config("CrSpace").getWorkspaceTemplateName());

		tester.startPage(WorkspaceSelectionPage.class);
		tester.clickLink(path(WorkspaceCreationActionLink.class) + ":actionLink");
		// Creating the same name a second time is refused with an error message, and so is a name
		// starting with a digit.
		submitCreation("Calendar", "CrSpace");
		tester.assertErrorMessages("The workspace CrSpace already exists.");
		submitCreation("Calendar", "9Lives");
		tester.assertContains("The workspace name 9Lives contains characters that are not allowed.");
	}

	/**
	 * Fills the creation form and submits it by its first action link.
	 */
	private static void submitCreation(String template, String name) {
		String templates = "dialogContent:workspaceTemplateSelection:workspaceTemplate";
		FormTester form = tester.newFormTester("dialogForm");
		// index needs the page-relative path, so the form-relative path gets the "dialogForm:"
		// prefix.
		form.select(templates, index("dialogForm:" + templates, template));
		form.setValue("dialogContent:workspaceName", name);
		// With false, the link path is resolved relative to the form, not the page.
		form.submitLink("dialogContent:createWorkspaceActions:actionList:0:action:actionLink", false);
	}

	@Test
	public void aUserWhoIsNoAdminCannotCreateWorkspaces() throws Exception {
		addUser("cruser", "Secret-1");
		login("cruser", "Secret-1");
		tester.assertInvisible("dialogActions");
		// The creation attempt by a non-admin must leave no workspace behind in the workspace
		// service.
		createWorkspace("CrRefused", GenericWorkspaceTemplate.class);
		assertFalse(MemyakApplication.get().getWorkspaceService().hasWorkspace("CrRefused"));
	}

	@Test
	public void aWorkspaceOpensByUrlWithAViewAndSwitchesViews() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("VwSpace", GenericWorkspaceTemplate.class);
		openWorkspace("VwSpace", GenericNewsView.class);
		tester.assertComponent("dialogContent", GenericNewsViewPanel.class);
		choose(path(ViewNavDropDown.class), "Removed documents");
		tester.assertComponent("dialogContent", SoftRemovalContentViewPanel.class);
		choose(path(ViewNavDropDown.class), "Tasks");
		tester.assertComponent("dialogContent", TaskViewPanel.class);
		// An unknown workspace name renders a "does not exist" message.
		openWorkspace("VwMissing", null);
		tester.assertContains("does not exist");
	}

	@Test
	public void theAdminEditsTheWorkspaceSettingsAndBadJsonIsRefused() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		addUser("aduser", "Secret-1");
		createWorkspace("AdSpace", GenericWorkspaceTemplate.class);
		openWorkspace("AdSpace", null);
		tester.clickLink(path(WorkspaceAdminActionLink.class) + ":actionLink");
		tester.assertRenderedPage(WorkspaceAdminPage.class);
		// The edit action turns the admin page into the settings form.
		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		String c = "dialogContent:";
		FormTester form = tester.newFormTester("dialogForm");
		// An unclosed JSON list and a list where an object is expected: both errors are reported
		// together, and nothing is saved.
		form.setValue(c + "customStatusControlWrapper:customStatusControl", "[\"Checked\"");
		form.setValue(c + "documentPresetsWrapper:documentPresets", "[1]");
		save(form);
		tester.assertErrorMessages("The custom status must be a JSON list or object.", "The document presets must be a JSON object.");

		// A FormTester cannot be used again after its form was submitted, so a new one is taken
		// for the second attempt.
		form = tester.newFormTester("dialogForm");
		form.setValue(c + "workspaceIdentifier", "ADS");
		form.setValue(c + "abstract", "Where the admin test lives");
		form.setValue(c + "hidden", false);
		form.setValue(c + "startUpDocId", "ADS-1");
		// Ticks the third entry of the role check list; the stored access roles then read exactly
		// [AUTHENTICATED_ROLE].
		form.setValue(c + "workspaceAccessRoles:checkList:2:check", true);
		form.setValue(c + "uidWorkspaceEditAccessRoles", "aduser (aduser)");
		// "30" becomes 30 responsible-schedule minutes, and the single time "08:00" gives one
		// notification schedule entry.
		form.setValue(c + "mailNotificationWrapper:mailResponsibleSchedule", "30");
		form.setValue(c + "mailNotificationWrapper:mailNotificationSchedule", "08:00");
		// Unticking the first notification box leaves "notifyCommentAuthors" out of the stored
		// mail notification config.
		form.setValue(c + "mailNotificationWrapper:mailNotification:checkList:0:check", false);
		form.select(c + "localeSelector", index("dialogForm:" + c + "localeSelector", "German"));
		form.select(c + "versioningChoice:versioningSelector", index("dialogForm:" + c + "versioningChoice:versioningSelector", "Always"));
		// The status and priority controls are entered in their text form; the checks below only
		// require that "Closed" and "* High" survive.
		form.setValue(c + "statusControlWrapper:statusControl", "* Open > Open > Closed; Closed > Open > Closed;");
		form.setValue(c + "priorityControlWrapper:priorityControl", "Low; * High;");
		form.setValue(c + "customStatusControlWrapper:customStatusControl", "[\"Checked\"]");
		form.setValue(c + "documentPresetsWrapper:documentPresets", "{\"Document\": {\"toDoEnabled\": true}}");
		save(form);
		tester.assertNoErrorMessage();
		tester.assertRenderedPage(WorkspaceAdminPage.class);
		tester.assertContains("Where the admin test lives");

		// Reads the stored config back to prove that each field reached storage, not just the
		// page.
		WorkspaceConfig config = config("AdSpace");
		assertEquals("ADS", config.getWorkspaceIdentifier());
		assertFalse(config.isHidden());
		assertEquals("ADS-1", config.getStartUpDocumentIdentifier());
		assertEquals("[AUTHENTICATED_ROLE]", Arrays.toString(config.getWorkspaceAccessRoles()));
		assertTrue(Arrays.asList(config.getWorkspaceEditAccessRoles()).contains("aduser (aduser)"));
		assertEquals(30, config.getMailNotificationObject().getResponsibleScheduleMinutes());
		assertEquals(1, config.getMailNotificationObject().getNotificationScheduleMinutes().size());
		assertFalse(config.getMailNotificationConfig(), config.getMailNotificationConfig().contains("notifyCommentAuthors"));
		assertEquals(Locale.GERMAN, config.getWorkspaceLocale());
		assertEquals(VersioningAction.ALWAYS, config.getVersioningAction());
		assertEquals("[Checked]", config.getCustomStatusConfig("Document").toString());
		assertEquals(Boolean.TRUE, config.getDocumentPresets("Document").get("toDoEnabled"));
		assertTrue(config.getStatusControl().getStatusValuesString().contains("Closed"));
		assertTrue(config.getPriorityControl().getPriorityValuesString().contains("* High"));

		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		form = tester.newFormTester("dialogForm");
		// The template can also be changed on the settings form; the stored template name then
		// becomes the Discussion class.
		form.select(c + "selectWorkspaceTemplate:workspaceTemplate",
				index("dialogForm:" + c + "selectWorkspaceTemplate:workspaceTemplate", "Discussion"));
		save(form);
		tester.assertNoErrorMessage();
		assertEquals(DiscussionWorkspaceTemplate.class.getName(), config("AdSpace").getWorkspaceTemplateName());
	}

	@Test
	public void thePresetsAreExplainedWhereNoDocumentTypeHasCustomStatus() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("ApSpace", NameAndAddressWorkspaceTemplate.class);
		openWorkspace("ApSpace", null);
		tester.clickLink(path(WorkspaceAdminActionLink.class) + ":actionLink");
		tester.clickLink(path(DocumentEditActionLink.class) + ":actionLink");
		// Ajax click on the expander that reveals the presets description.
		tester.clickLink("dialogForm:dialogContent:documentPresetsWrapper:documentPresetsDescription:expander:actionLink", true);
		tester.assertContains("A JSON object by document type");
	}

	@Test
	public void theUrlPanelsTheTemplateDocumentationAndTheFallbackPageShowTheirTargets() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("UrSpace", DevelopmentWorkspaceTemplate.class);
		openWorkspace("UrSpace", null);
		// Each expected address ends at "<", so it must match the whole text up to the closing
		// tag, with nothing appended.
		tester.clickLink(path(AllWorkspaceUrlActionLink.class) + ":urlExpanderLink:actionLink");
		tester.assertContains("http://localhost/context/space/UrSpace<");
		tester.assertContains("http://localhost/context/rss/UrSpace<");
		tester.assertContains("webcal://localhost/context/ical/UrSpace<");
		tester.clickLink(path(TemplateDocumentationActionLink.class) + ":actionLink");
		// The template documentation link opens the workspace that documents the development
		// template.
		tester.assertLabel("betaNav:dialogTitle", "DOK_Agile_Entwicklung");

		createWorkspace("UdSpace", GenericWorkspaceTemplate.class);
		openWorkspace("UdSpace", null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "Linked");
		String id = document().getContentId();
		tester.clickLink(path(DocumentUrlActionLink.class) + ":urlExpanderLink:actionLink");
		// A document address is built from the workspace name and the document identifier.
		tester.assertContains("http://localhost/context/doc/UdSpace/ID-1<");
		tester.clickLink(path(OpenDeveloperInfoActionLink.class) + ":actionLink");
		tester.assertRenderedPage(DocumentFallbackPage.class);
		tester.assertContains("Linked");
		// Opens the fallback page with the workspace name as parameter 0 and the content id as
		// parameter 1; it shows the document's template class.
		tester.startPage(DocumentFallbackPage.class, new PageParameters().set(0, "UdSpace").set(1, id));
		tester.assertRenderedPage(DocumentFallbackPage.class);
		tester.assertContains("GenericDocumentTemplate");
		// The identifier "ID-1" opens the document as well, not only its content id.
		openDocument("UdSpace", "ID-1");
		tester.assertRenderedPage(GenericDocumentPage.class);
	}

	@Test
	public void theShortLinkOfTheWorkspaceIdentifierOpensTheDocument() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("PlSpace", GenericWorkspaceTemplate.class);
		WorkspaceConfig config = config("PlSpace");
		config.setWorkspaceIdentifier("PlSpace");
		store("PlSpace", config);
		openWorkspace("PlSpace", null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "Short");
		// The identifier was stored as "PlSpace", yet the short link in upper case finds the
		// document, and the page shows it as "PLSPACE-1".
		tester.executeUrl("doc/PLSPACE-1");
		tester.assertRenderedPage(GenericDocumentPage.class);
		tester.assertContains("PLSPACE-1: Short");
	}

	@Test
	public void aDocumentThatCannotBeStoredLeadsToTheStorageFailurePage() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		addUser("sfuser", "Secret-1");
		createWorkspace("SfSpace", GenericWorkspaceTemplate.class);
		// Grants the authenticated role the right needed for sfuser to create a document.
		allowAccess("SfSpace", true, "AUTHENTICATED_ROLE");
		relogin("sfuser", "Secret-1");
		openWorkspace("SfSpace", null);
		newDocument(GenericDocumentTemplate.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:subject", "Too late");
		// The edit right is narrowed to ADMIN_ROLE after the form is filled, so the save that
		// follows fails and leads to the storage failure page.
		MemyakApplication.get().getAccessManager().setAllowedTo(IAccessManager.Operation.EDIT, "SfSpace",
				new Roles("ADMIN_ROLE"), "ADMIN_ROLE");
		save(form);
		tester.assertRenderedPage(StorageFailurePage.class);
		// The load failure page is started directly to check its message.
		tester.startPage(new LoadFailurePage());
		tester.assertContains("could not be loaded");
	}

	/** Logs in again in a new browser session (a new application and session, as the base gives each test). */
	public void relogin(String user, String password) throws Exception {
		// Stopping and starting again gives a fresh application and session, so the next login
		// starts from the start of a session.
		stopMemyak();
		startMemyak();
		login(user, password);
	}

	/** Shows the documents' folder of the view (its first structural child). */
	public static void openFolder() {
		tester.clickLink("dialogContent:repeatingViewNavigator:structuralChildren:structuralEntry:1:structuralActionLink:actionLink");
	}

	/** The subjects of the documents the view lists. */
	public static List<String> subjects() {
		List<String> subjects = new ArrayList<>();
		// Walks the whole component tree in page order and keeps only visible subject labels, so
		// the list matches the rows shown; with no rows it stays empty.
		tester.getLastRenderedPage().visitChildren(Component.class, (Component c, IVisit<Void> v) -> {
			if (c.getId().equals("subjectLabel") && c.isVisibleInHierarchy()) {
				// Takes the text of the label inside the row's action link, not the subject cell
				// itself.
				subjects.add(c.get("actionLink:actionLabel").getDefaultModelObjectAsString());
			}
		});
		return subjects;
	}

	/** The index of the first choice of a drop-down whose label contains the text. */
	public static int index(String path, String label) {
		// The path is page-relative; the cast fails if the component there is not a choice.
		AbstractChoice<Object, Object> choice = (AbstractChoice<Object, Object>) tester.getComponentFromLastRenderedPage(path);
		List<?> choices = choice.getChoices();
		for (int i = 0; i < choices.size(); i++) {
			// Compares the rendered label, so the first entry containing the text wins: e.g.
			// "Calendar" picks the first template whose label contains that word.
			if (String.valueOf(choice.getChoiceRenderer().getDisplayValue(choices.get(i))).contains(label)) {
				return i;
			}
		}
		// Fails the test, naming both the missing label and the path.
		throw new AssertionError("no choice " + label + " in " + path);
	}

	/** Chooses the entry of an Ajax drop-down whose label contains the text. */
	public static void choose(String path, String label) {
		AbstractChoice<Object, Object> choice = (AbstractChoice<Object, Object>) tester.getComponentFromLastRenderedPage(path);
		int i = index(path, label);
		// Passes on the renderer's id value for the chosen entry, not its list index.
		select(path, choice.getChoiceRenderer().getIdValue(choice.getChoices().get(i), i));
	}
}
