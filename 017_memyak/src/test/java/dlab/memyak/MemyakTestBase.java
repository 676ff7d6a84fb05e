package dlab.memyak;

import java.util.Locale;

import javax.mail.internet.MimeMessage;

import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.After;
import org.junit.Before;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import dlab.stubs.StandIns;
import dlab.web.login.LoginPage;
import dlab.web.session.DatenlaborSession;

/**
 * Starts the real MemyakWebApplication under WicketTester with the program's Spring configuration and settings
 * (src/webapp/WEB-INF), pointed at the stand-in servers, which run in-process on free ports. The stand-ins and the
 * Spring context are shared by all tests of a run; each test gets its own application and session.
 */
public abstract class MemyakTestBase {

	public static final String ADMIN = "admin";
	public static final String ADMIN_PASSWORD = "admin";

	protected static StandIns standIns;
	protected static XmlWebApplicationContext spring;
	protected static WicketTester tester;

	@Before
	public void startMemyak() throws Exception {
		startStandIns();
		MemyakWebApplication application = new MemyakWebApplication();
		MockServletContext context = new MockServletContext(application, "src/webapp");
		context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
		tester = new WicketTester(application, context);
	}

	/** Starts the stand-ins once, points the settings at them and loads the Spring configuration. */
	protected static void startStandIns() throws Exception {
		if (standIns == null) {
			standIns = new StandIns().start(0, 0, 0, 0);
			System.setProperty("mongo.port", String.valueOf(standIns.getMongoPort()));
			System.setProperty("smtp.port", String.valueOf(standIns.getSmtpPort()));
			System.setProperty("ldap.url", "ldap://" + StandIns.HOST + ":" + standIns.getLdapPort());
			spring = new XmlWebApplicationContext();
			spring.setServletContext(new MockServletContext(null, "src/webapp"));
			spring.setConfigLocation("/WEB-INF/applicationContext.xml");
			spring.refresh();
		}
	}

	@After
	public void stopMemyak() {
		tester.destroy();
	}

	/** Logs in through the login page, as a user does. */
	protected static void login(String user, String password) {
		tester.startPage(LoginPage.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue("dialogContent:userName", user);
		form.setValue("dialogContent:password", password);
		form.submitLink("dialogContent:actionList:actionList:0:action:actionLink", false);
	}

	/** Creates a workspace of the given template as the logged-in user, through the service the creation page calls. */
	protected static void createWorkspace(String name, Class<?> template) throws Exception {
		MemyakApplication.get().getWorkspaceService().createWorkspace(template.getName(), name,
				DatenlaborSession.get().getUser(), Locale.ENGLISH);
	}

	/** The mails the SMTP stand-in received so far. */
	protected static MimeMessage[] mails() {
		return standIns.mail.getReceivedMessages();
	}
}
