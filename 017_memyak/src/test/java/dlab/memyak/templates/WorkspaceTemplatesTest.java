package dlab.memyak.templates;

import static org.junit.Assert.assertTrue;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;
import org.junit.Test;

import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.memyak.MemyakApplication;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.actions.RemoveDocumentActionLink;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.kanban.view.KanbanView;
import dlab.memyak.navigation.DocumentTemplateNavDropDown;
import dlab.memyak.task.TaskView;
import dlab.memyak.view.ScopeSymbol;
import dlab.memyak.workspace.documentstore.DocumentStoreWorkspaceTemplate;
import dlab.memyak.workspace.generic.GenericTaskWorkspacePage;
import dlab.memyak.workspace.reader.ReaderWorkspacePage;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

/**
 * The documentation workspaces and the document store; also holds the steps the other tests of this package share
 * (they drive workspace pages as a user does: open a workspace with a view, pick a document type from the "new"
 * navigation, save the editing dialog).
 */
public class WorkspaceTemplatesTest extends MemyakTestBase {

	@Test
	public void theDocumentStoreShowsItsDocumentsInTheListTaskAndKanbanViewsByTheirKanbanStatus() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DsSpace1", DocumentStoreWorkspaceTemplate.class);
		open("DsSpace1", null);
		tester.assertRenderedPage(GenericTaskWorkspacePage.class);
		newDocument(GenericDocumentTemplate.class);
		save("subject", "Contract draft", "toDoPanel:toDoEnabled", "true", "toDoPanel:status", "In progress");
		tester.assertNoErrorMessage();
		open("DsSpace1", null);
		showAllFolders();
		tester.assertContains("Contract draft");
		open("DsSpace1", TaskView.class);
		showAllFolders();
		tester.assertContains("Contract draft");
		open("DsSpace1", KanbanView.class);
		showAllFolders();
		tester.assertContains("title=\"1 In progress");
	}

	@Test
	public void theDocumentationWorkspacesAreImportedAtStartAndReadByANewUser() throws Exception {
		addUser("dokreader1", "Secret-1");
		login("dokreader1", "Secret-1");
		String[][] documentations = { { "DOK_Wissensbasis", "The knowledge base" },
				{ "DOK_Wissensbasis_Kanban", "The knowledge base with kanban" },
				{ "DOK_Dokumentspeicher_Kanban", "The document store" } };
		for (String[] documentation : documentations) {
			open(documentation[0], null);
			showAllFolders();
			tester.assertContains(documentation[1]);
		}
		// the reader documentation is shown to readers in the reader, by outline
		open("DOK_Dokumentleser_Kanban", null);
		tester.assertRenderedPage(ReaderWorkspacePage.class);
		showAllFolders();
		String page = tester.getLastResponseAsString();
		assertTrue(page.indexOf("The reader<") < page.indexOf("Writing for the reader<"));
	}

	/** Puts a person with a password into the directory. */
	static void addUser(String uid, String password) {
		IDirectory<IPerson> directory = DatenlaborApplication.get().getApplicationConfig().getDirectoryService();
		IPerson person = directory.instantiatePerson(uid);
		person.setGivenName(uid);
		person.setMailAddress(uid + "@memyak.local");
		directory.addPerson(person);
		directory.setPasswordByUid(uid, password);
	}

	/** Lets the given roles read the workspace, through the service its administration page stores with. */
	static void allowReading(String workspace, String... roles) throws Exception {
		WorkspaceConfigRequest request = new WorkspaceConfigRequest();
		request.setWorkspaceName(workspace);
		request.setUser(DatenlaborSession.get().getUser());
		MemyakApplication.get().getWorkspaceService().getWorkspaceConfig(request);
		((WorkspaceConfig) request.getWorkspaceConfig()).setWorkspaceAccessRoles(roles);
		MemyakApplication.get().getWorkspaceService().setWorkspaceConfig(request);
	}

	/** Opens the mounted workspace URL, with the given view when not null. */
	static void open(String workspace, Class<?> view) {
		tester.executeUrl("space/" + workspace + (view == null ? "" : "?viewClass=" + view.getName()));
	}

	/** The first component of the given type on the last rendered page. */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Class<T> type) {
		return (T) tester.getLastRenderedPage().visitChildren(type, new IVisitor<Component, Component>() {
			public void component(Component c, IVisit<Component> visit) {
				visit.stop(c);
			}
		});
	}

	/** Picks a document type in the workspace page's "new" drop-down, which opens its editing dialog. */
	static void newDocument(Class<?> documentTemplate) {
		FormComponent<?> dropDown = find(DocumentTemplateNavDropDown.class);
		tester.getRequest().getPostParameters().setParameterValue(dropDown.getInputName(), documentTemplate.getName());
		tester.executeAjaxEvent(dropDown, "change");
	}

	/** Fills the editing dialog's fields (path below dialogContent, value; pairwise) and saves. */
	static void save(String... fieldsAndValues) {
		FormTester form = tester.newFormTester("dialogForm");
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			form.setValue("dialogContent:" + fieldsAndValues[i], fieldsAndValues[i + 1]);
		// the editor holds an upload field, so the browser sends it as multipart
		tester.getRequest().setUseMultiPartContentType(true);
		form.submitLink("dialogActions:actionList:0:action:actionLink", false);
	}

	/** Widens the list of the view shown from the folder's own documents to those of all its sub-folders. */
	static void showAllFolders() {
		tester.clickLink(find(ScopeSymbol.class).getPageRelativePath() + ":actionLink", true);
	}

	/** Removes the document shown, confirming the question. */
	static void remove() {
		String link = find(RemoveDocumentActionLink.class).getPageRelativePath();
		tester.clickLink(link + ":actionLink", true);
		tester.clickLink(link + ":yesNo:yes:actionLink", true);
	}
}
