package dlab.memyak.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.behavior.AbstractAjaxBehavior;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.user.IPerson;
import dlab.directory.content.ContentDirectory;
import dlab.memyak.MemyakApplication;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.document.generic.GenericDocumentPage;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.web.behaviors.AutoCompleteTextBehavior;
import dlab.web.label.EditorAjaxBehavior;
import dlab.web.logout.LogoutPage;
import dlab.web.session.DatenlaborSession;

/**
 * The ways of the user through documents that the document tests share: users, new documents, comments, in-place
 * fields, expandable inputs, auto-completion, the workspace settings and the mails received.
 */
public abstract class Documents extends MemyakTestBase {

	static final String TABS = "dialogContent:footerPanel:tabs:wrappedTabPanel:";
	static final String COMMENTS = TABS + "panel:commentListWrapper:";

	static void addUser(String uid) {
		ContentDirectory directory = (ContentDirectory) spring.getBean("directory");
		IPerson person = directory.instantiatePerson(uid);
		person.setGivenName(uid);
		person.setMailAddress(uid + "@memyak.local");
		directory.addPerson(person);
		directory.setPasswordByUid(uid, uid);
	}

	static void loginAs(String uid) {
		tester.startPage(LogoutPage.class);
		login(uid, uid);
	}

	/** Opens the editor of a new document of the template, as the workspace's "new" navigation does. */
	static void startNewDocument(Class<?> template, String workspace) throws Exception {
		String path = DocumentTemplate.createContentPath(template, workspace, Locale.ENGLISH);
		tester.startPage((Page) ((IDocumentTemplate<?>) template.newInstance())
				.createEditDocument(new WorkspaceName(workspace), null, new ContentPath(path)));
	}

	/** Fills the open editor (pairs of field path below dialogContent and value) and saves it. */
	static void save(String... fieldsAndValues) {
		FormTester form = tester.newFormTester("dialogForm");
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			form.setValue("dialogContent:" + fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		// the editor holds an upload form, so the browser sends it as multipart
		tester.getRequest().setUseMultiPartContentType(true);
		form.submitLink("dialogActions:actionList:0:action:actionLink", false);
	}

	/** Creates a generic document with the given tags; ends on its display page. */
	static void newDocument(String workspace, String subject, String tags) throws Exception {
		startNewDocument(GenericDocumentTemplate.class, workspace);
		save("subject", subject, "tagging", tags);
		tester.assertRenderedPage(GenericDocumentPage.class);
	}

	@SuppressWarnings("unchecked")
	static <T extends GenericContent> T document() {
		return (T) tester.getLastRenderedPage().getDefaultModelObject();
	}

	/** The path of the first visible component of the given type on the last rendered page. */
	static String path(final Class<?> type) {
		return tester.getLastRenderedPage().visitChildren(new IVisitor<Component, String>() {
			public void component(Component component, IVisit<String> visit) {
				if (type.isInstance(component) && component.isVisibleInHierarchy()) {
					visit.stop(component.getPageRelativePath());
				}
			}
		});
	}

	static IWorkspaceConfig config(String workspace) throws Exception {
		WorkspaceConfigRequest request = new WorkspaceConfigRequest();
		request.setUser(DatenlaborSession.get().getUser());
		request.setWorkspaceName(workspace);
		MemyakApplication.get().getWorkspaceService().getWorkspaceConfig(request);
		return request.getWorkspaceConfig();
	}

	static void store(String workspace, IWorkspaceConfig config) throws Exception {
		WorkspaceConfigRequest request = new WorkspaceConfigRequest();
		request.setUser(DatenlaborSession.get().getUser());
		request.setWorkspaceName(workspace);
		request.setWorkspaceConfig(config);
		MemyakApplication.get().getWorkspaceService().setWorkspaceConfig(request);
	}

	/** Lets authenticated users (and anonymous ones, if asked) read and edit the workspace. */
	static IWorkspaceConfig open(String workspace, boolean anonymous) throws Exception {
		IWorkspaceConfig config = config(workspace);
		String[] roles = anonymous ? new String[] { "AUTHENTICATED_ROLE", "ANONYMOUS_ROLE" } : new String[] { "AUTHENTICATED_ROLE" };
		config.setWorkspaceAccessRoles(roles);
		config.setWorkspaceEditAccessRoles(roles);
		store(workspace, config);
		return config;
	}

	static void comment(String text) {
		tester.clickLink(TABS + "tabs-container:tabs:1:link");
		tester.clickLink(COMMENTS + "bottomCreateCommentAction:actionLink");
		FormTester form = tester.newFormTester(COMMENTS + "bottomCommentEditPanel:commentForm");
		form.setValue("comment", text);
		tester.executeAjaxEvent(COMMENTS + "bottomCommentEditPanel:commentForm:commentEditActions:actionList:0:action:actionLink", "click");
	}

	/** Asks the auto-completion of a field for the input, as the browser does while the user types. */
	static String complete(String field, String input) {
		Component component = tester.getComponentFromLastRenderedPage(field);
		tester.getRequest().setParameter("q", input);
		tester.executeBehavior((AbstractAjaxBehavior) component.getBehaviors(AutoCompleteTextBehavior.class).get(0));
		return tester.getLastResponseAsString();
	}

	static List<String> mailsTo(String uid) throws Exception {
		List<String> subjects = new ArrayList<String>();
		for (MimeMessage mail : mails()) {
			if (InternetAddress.toString(mail.getAllRecipients()).contains(uid + "@")) {
				subjects.add(mail.getSubject());
			}
		}
		return subjects;
	}

	/** Enters a value into an in-place field and confirms it with the enter key, as the browser does. */
	static void edit(String path, String value) {
		FormComponent<?> field = (FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		tester.getRequest().setParameter(field.getInputName(), value);
		tester.getRequest().setParameter("save", "true");
		tester.executeBehavior(field.getBehaviors(EditorAjaxBehavior.class).get(0));
	}

	/** Expands the input of an expandable action (given by its path), enters the value and submits it. */
	static void enter(String action, String value) {
		tester.clickLink(action + ":inputComponentExpanderLink:actionLink", true);
		FormTester form = tester.newFormTester(action + ":inputComponentForm");
		form.setValue("inputComponent", value);
		tester.executeAjaxEvent(action + ":inputComponentForm:submitInput:actionLink", "click");
	}

	static String label(String path) {
		return tester.getComponentFromLastRenderedPage(path).getDefaultModelObjectAsString();
	}
}
