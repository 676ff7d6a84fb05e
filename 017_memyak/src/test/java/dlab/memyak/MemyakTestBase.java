package dlab.memyak;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.wicket.Component;
import org.apache.wicket.IResourceListener;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.apache.wicket.util.visit.IVisit;
import org.junit.After;
import org.junit.Before;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.icegreen.greenmail.util.GreenMailUtil;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.document.actions.EditableDocumentSubmitActionLink;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.navigation.DocumentTemplateNavDropDown;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.stubs.StandIns;
import dlab.web.actions.ResourceActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.label.EditorAjaxBehavior;
import dlab.web.login.LoginPage;
import dlab.web.logout.LogoutPage;
import dlab.web.session.DatenlaborSession;

/**
 * Starts the real MemyakWebApplication under WicketTester with the program's Spring configuration and settings
 * (src/webapp/WEB-INF), pointed at the stand-in servers, which run in-process on free ports. The stand-ins and the
 * Spring context are shared by all tests of a run; each test gets its own application and session. Also holds the steps
 * the tests share: users and mails, workspaces and their settings, new documents, and the ways through the pages.
 */
public abstract class MemyakTestBase {

	public static final String ADMIN = "admin";
	public static final String ADMIN_PASSWORD = "admin";

	/**
	 * Static, so one set of servers and one Spring context serve every test of the run; tester is
	 * replaced by each test.
	 */
	protected static StandIns standIns;
	protected static XmlWebApplicationContext spring;
	protected static WicketTester tester;

	@Before
	public void startMemyak() throws Exception {
		// Starts servers and Spring only on the first test; later tests reuse them.
		startStandIns();
		startApplication(spring);
	}

	/** Starts a new application and session under WicketTester, with the given Spring context. */
	protected static void startApplication(WebApplicationContext springContext) {
		MemyakWebApplication application = new MemyakWebApplication();
		MockServletContext context = new MockServletContext(application, "src/webapp");
		// The application looks up Spring under the root attribute, so it gets the shared, already
		// refreshed context.
		context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, springContext);
		tester = new WicketTester(application, context);
	}

	/** The program's Spring configuration on src/webapp, not yet refreshed. */
	protected static XmlWebApplicationContext springConfiguration() {
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		// The servlet context only resolves /WEB-INF/applicationContext.xml below src/webapp.
		context.setServletContext(new MockServletContext(null, "src/webapp"));
		context.setConfigLocation("/WEB-INF/applicationContext.xml");
		return context;
	}

	/** Starts the stand-ins once, points the settings at them and loads the Spring configuration. */
	protected static void startStandIns() throws Exception {
		if (standIns == null) {
			// Port zero lets each server take a free port; the ports actually taken are read back
			// below.
			standIns = new StandIns().start(0, 0, 0, 0);
			// These properties must be set before spring.refresh(), which reads the settings.
			System.setProperty("mongo.port", String.valueOf(standIns.getMongoPort()));
			System.setProperty("smtp.port", String.valueOf(standIns.getSmtpPort()));
			System.setProperty("ldap.url", "ldap://" + StandIns.HOST + ":" + standIns.getLdapPort());
			spring = springConfiguration();
			// Refreshed once per run, so a test that changes a bean must restore it for later
			// tests.
			spring.refresh();
		}
	}

	@After
	public void stopMemyak() {
		// Ends only this test's application; the servers and the Spring context keep running.
		tester.destroy();
	}

	/** Logs in through the login page, as a user does. */
	protected static void login(String user, String password) {
		tester.startPage(LoginPage.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:userName", user);
		form.setValue("dialogContent:password", password);
		// false means the path is relative to the form; index 0 is the first action of the dialog.
		form.submitLink("dialogContent:actionList:actionList:0:action:actionLink", false);
	}

	/** Logs out through the logout page and logs in as the given user. */
	protected static void loginAs(String user, String password) {
		// Logging out first, so the login begins in a new session.
		tester.startPage(LogoutPage.class);
		login(user, password);
	}

	/** The directory the program uses (the content directory unless the settings choose LDAP). */
	@SuppressWarnings("unchecked")
	protected static IDirectory<IPerson> directory() {
		return (IDirectory<IPerson>) spring.getBean("directory");
	}

	/** Puts a person with a password into the directory, with the uid as given name and the mail address uid@memyak.local. */
	protected static void addUser(String uid, String password) {
		addUser(uid, uid, null, uid + "@memyak.local", password);
	}

	/** Puts a person with the given names, mail address and password into the directory. */
	protected static void addUser(String uid, String givenName, String surname, String mail, String password) {
		IPerson person = directory().instantiatePerson(uid);
		person.setGivenName(givenName);
		person.setSurname(surname);
		person.setMailAddress(mail);
		directory().addPerson(person);
		// The password is set by uid, so it must follow addPerson.
		directory().setPasswordByUid(uid, password);
	}

	/** Creates a workspace of the given template as the logged-in user, through the service the creation page calls. */
	protected static void createWorkspace(String name, Class<?> template) throws Exception {
		MemyakApplication.get().getWorkspaceService().createWorkspace(template.getName(), name,
				DatenlaborSession.get().getUser(), Locale.ENGLISH);
	}

	/** Stores a generic document under the path of the workspace through the content manager, as the logged-in user. */
	protected static void storeDocument(String workspace, String path, GenericTaggingAttachmentContent document) throws Exception {
		ContentNodeRequest<GenericTaggingAttachmentContent> request = new ContentNodeRequest<GenericTaggingAttachmentContent>();
		request.setWorkspaceName(workspace);
		request.setContentPath(path);
		request.setContentClass(GenericTaggingAttachmentContent.class);
		request.setUser(DatenlaborSession.get().getUser());
		request.setContent(document);
		DatenlaborApplication.get().getContentManager().storeContent(request);
	}

	/** The stored configuration of a workspace, read as the logged-in user. */
	protected static WorkspaceConfig config(String workspace) throws Exception {
		WorkspaceConfigRequest request = new WorkspaceConfigRequest();
		request.setWorkspaceName(workspace);
		request.setUser(DatenlaborSession.get().getUser());
		// The service fills the request; the configuration is read from it afterwards.
		MemyakApplication.get().getWorkspaceService().getWorkspaceConfig(request);
		return (WorkspaceConfig) request.getWorkspaceConfig();
	}

	/** Stores a workspace configuration as the logged-in user, through the service the administration page stores with. */
	protected static void store(String workspace, IWorkspaceConfig config) throws Exception {
		WorkspaceConfigRequest request = new WorkspaceConfigRequest();
		request.setWorkspaceName(workspace);
		request.setUser(DatenlaborSession.get().getUser());
		request.setWorkspaceConfig(config);
		MemyakApplication.get().getWorkspaceService().setWorkspaceConfig(request);
	}

	/** Lets the roles read the workspace, and edit it too if asked; returns the stored configuration. */
	protected static WorkspaceConfig allowAccess(String workspace, boolean edit, String... roles) throws Exception {
		WorkspaceConfig config = config(workspace);
		// The roles replace the stored ones; with edit false the edit roles stay as stored.
		config.setWorkspaceAccessRoles(roles);
		if (edit) {
			config.setWorkspaceEditAccessRoles(roles);
		}
		store(workspace, config);
		return config;
	}

	/** Opens a workspace by its mounted URL /space/&lt;workspace&gt;, with ?viewClass=&lt;view&gt; unless view is null. */
	protected static void openWorkspace(String workspace, Class<?> view) {
		// For example openWorkspace("Docs", GenericNewsView.class) executes
		// "space/Docs?viewClass=dlab.memyak.view.GenericNewsView".
		tester.executeUrl("space/" + workspace + (view == null ? "" : "?viewClass=" + view.getName()));
	}

	/** Opens a document by its mounted URL /doc/&lt;workspace&gt;/&lt;content id or identifier&gt;. */
	protected static void openDocument(String workspace, String contentId) {
		tester.executeUrl("doc/" + workspace + "/" + contentId);
	}

	/** The document the last rendered page shows. */
	@SuppressWarnings("unchecked")
	protected static <T extends GenericContent> T document() {
		return (T) tester.getLastRenderedPage().getDefaultModelObject();
	}

	/** The path of the first visible component of the given type on the last rendered page. */
	protected static String path(Class<?> type) {
		return path(type, null);
	}

	/** The path of the first visible component with the given id on the last rendered page. */
	protected static String path(String id) {
		return path(Component.class, id);
	}

	private static String path(Class<?> type, String id) {
		// Stops at the first match in visiting order; isVisibleInHierarchy also requires every
		// parent to be visible.
		String path = tester.getLastRenderedPage().visitChildren(Component.class, (Component component, IVisit<String> visit) -> {
			if (type.isInstance(component) && (id == null || id.equals(component.getId())) && component.isVisibleInHierarchy()) {
				visit.stop(component.getPageRelativePath());
			}
		});
		// The visit returns null when nothing matched.
		if (path == null) {
			throw new AssertionError("no visible " + (id != null ? id : type.getSimpleName()) + " on " + tester.getLastRenderedPage());
		}
		return path;
	}

	/** Picks the entry with the given value from a drop-down that reports each change over Ajax. */
	protected static void select(String path, String value) {
		FormComponent<?> dropDown = (FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		// The value must be an option value of the drop-down, for newDocument the template's class
		// name.
		tester.getRequest().setParameter(dropDown.getInputName(), value);
		tester.executeAjaxEvent(dropDown, "change");
	}

	/** Opens the editor of a new document of the template through the "new document" drop-down of the workspace page. */
	protected static void newDocument(Class<?> template) {
		select(path(DocumentTemplateNavDropDown.class), template.getName());
	}

	/**
	 * Opens the editor of a new document of the template in the workspace as the workspace page creates it, also for types
	 * its "new" drop-down does not offer.
	 */
	protected static void newTemplateDocument(String workspace, IDocumentTemplate<?> template) {
		openWorkspace(workspace, null);
		tester.startPage(((WorkspacePage) tester.getLastRenderedPage()).createTemplateDocument(template, Locale.ENGLISH));
	}

	/** Fills the open editor (pairs of field path below dialogContent and value) and saves it. */
	protected static void save(String... fieldsAndValues) {
		FormTester form = tester.newFormTester("dialogForm");
		// Arguments come in pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
		// name.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			form.setValue("dialogContent:" + fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		save(form);
	}

	/** Saves the open editor with the values filled into its form. */
	protected static void save(FormTester form) {
		// the editor holds an upload form, so the browser sends it as multipart
		tester.getRequest().setUseMultiPartContentType(true);
		// path() is page-relative, such as "dialogForm:a:b", and submitLink with false expects
		// "a:b:actionLink".
		form.submitLink(path(EditableDocumentSubmitActionLink.class).substring("dialogForm:".length()) + ":actionLink", false);
	}

	/** Clicks a yes/no action (given by its path) and answers yes. */
	protected static void confirm(String action) {
		tester.clickLink(action + ":actionLink", true);
		// The first click opens the yes/no question; this one answers it.
		tester.clickLink(action + ":yesNo:yes:actionLink", true);
	}

	/** Enters a value into an in-place field and confirms it with the enter key, as the browser does. */
	protected static void edit(String path, String value) {
		FormComponent<?> field = (FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		tester.getRequest().setParameter(field.getInputName(), value);
		tester.getRequest().setParameter("save", "true");
		// get(0) takes the first EditorAjaxBehavior of the field.
		tester.executeBehavior(field.getBehaviors(EditorAjaxBehavior.class).get(0));
	}

	/** Expands the input of an expandable action (given by its path), enters the value and submits it. */
	protected static void enter(String action, String value) {
		// The input form is filled only after the expander link has been clicked.
		tester.clickLink(action + ":inputComponentExpanderLink:actionLink", true);
		FormTester form = tester.newFormTester(action + ":inputComponentForm");
		form.setValue("inputComponent", value);
		tester.executeAjaxEvent(action + ":inputComponentForm:submitInput:actionLink", "click");
	}

	/** Downloads the resource of an export link (given by its path) and returns the text sent. */
	protected static String download(String path) {
		ResourceActionLink export = (ResourceActionLink) tester.getComponentFromLastRenderedPage(path);
		// The resource is served through the link's IResourceListener, not by rendering a page.
		tester.executeListener(export.getLink(), IResourceListener.INTERFACE);
		return tester.getLastResponseAsString();
	}

	/** The first group of the first match of the pattern in the text; fails when nothing matches. */
	protected static String extract(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// The regex must hold a capturing group, or group(1) throws IndexOutOfBoundsException.
		assertTrue(regex, matcher.find());
		return matcher.group(1);
	}

	/** The mails the SMTP stand-in received so far. */
	protected static MimeMessage[] mails() {
		// The servers outlive each test, so this includes mails sent by earlier tests of the run.
		return standIns.mail.getReceivedMessages();
	}

	/** The mails the SMTP stand-in received so far for the address, oldest first. */
	protected static List<MimeMessage> mailsTo(String address) throws MessagingException {
		List<MimeMessage> mails = new ArrayList<MimeMessage>();
		for (MimeMessage mail : mails()) {
			// Covers to, cc and bcc; InternetAddress compares addresses ignoring case.
			if (Arrays.asList(mail.getAllRecipients()).contains(new InternetAddress(address))) {
				mails.add(mail);
			}
		}
		return mails;
	}

	/** The subject and text of the last mail to the address, or null. */
	protected static String lastMailTo(String address) throws Exception {
		List<MimeMessage> mails = mailsTo(address);
		if (mails.isEmpty()) {
			return null;
		}
		// The last mail in the order received.
		MimeMessage last = mails.get(mails.size() - 1);
		return last.getSubject() + "\n" + GreenMailUtil.getBody(last);
	}
}
