package dlab.memyak.workspace;

import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.AbstractChoice;
import org.apache.wicket.markup.html.form.IChoiceRenderer;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.tester.FormTester;

import dlab.api.user.IPerson;
import dlab.directory.content.ContentDirectory;
import dlab.memyak.MemyakApplication;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.web.session.DatenlaborSession;

/** Workspace jobs; its static steps serve the other workspace tests too. */
public class WorkspaceJobsTest extends MemyakTestBase {

	/** Opens a workspace by its mounted URL /space/<ws>, optionally with ?viewClass=. */
	public static void openWorkspace(String workspace, Class<?> view) {
		PageParameters parameters = new PageParameters().set(0, workspace);
		if (view != null) {
			parameters.set("viewClass", view.getName());
		}
		tester.startPage(WorkspaceDispatcher.class, parameters);
	}

	/** Chooses the entry of an Ajax drop-down whose label contains the text. */
	public static void choose(String path, String label) {
		AbstractChoice<Object, Object> choice = (AbstractChoice<Object, Object>) tester.getComponentFromLastRenderedPage(path);
		List<?> choices = choice.getChoices();
		IChoiceRenderer<Object> renderer = (IChoiceRenderer<Object>) choice.getChoiceRenderer();
		for (int i = 0; i < choices.size(); i++) {
			if (String.valueOf(renderer.getDisplayValue(choices.get(i))).contains(label)) {
				tester.getRequest().getPostParameters().setParameterValue(choice.getInputName(),
						renderer.getIdValue(choices.get(i), i));
				tester.executeAjaxEvent(choice, "Change");
				return;
			}
		}
		throw new AssertionError("no choice " + label + " in " + path);
	}

	/** Creates a document of the given type from the workspace page's "new" drop-down and saves it. */
	public static void newDocument(String type, String subject) {
		choose("alphaNav:actionList:7:action:templateNav", type);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:subject", subject);
		tester.getRequest().setUseMultiPartContentType(true);
		form.submitLink("dialogActions:actionList:0:action:actionLink", false);
	}

	/** Registers a user in the directory the program uses. */
	public static void addUser(String uid, String password) throws Exception {
		ContentDirectory directory = (ContentDirectory) spring.getBean("directory");
		IPerson person = directory.instantiatePerson(uid);
		person.setGivenName(uid);
		person.setMailAddress(uid + "@memyak.local");
		directory.addPerson(person);
		directory.setPasswordByUid(uid, password);
	}

	/** The stored configuration of a workspace, read as the logged-in user. */
	public static WorkspaceConfig config(String workspace) throws Exception {
		WorkspaceConfigRequest request = new WorkspaceConfigRequest();
		request.setWorkspaceName(workspace);
		request.setUser(DatenlaborSession.get().getUser());
		MemyakApplication.get().getWorkspaceService().getWorkspaceConfig(request);
		return (WorkspaceConfig) request.getWorkspaceConfig();
	}

	/** Prints the visible components of the last page (for writing tests). */
	public static void tree() {
		tester.getLastRenderedPage().visitChildren(Component.class, (Component c, org.apache.wicket.util.visit.IVisit<Void> v) -> {
			if (!c.isVisibleInHierarchy()) { v.dontGoDeeper(); return; }
			System.out.println("T " + c.getPageRelativePath() + " " + c.getClass().getSimpleName());
		});
	}
}
