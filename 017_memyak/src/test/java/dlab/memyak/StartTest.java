/*
 * Three checks on the application that MemyakTestBase starts. The home page asks for a login, and
 * the admin then reaches the workspace selection page. Each imported template documentation opens
 * as a workspace page while authentication is off. Destroying a freshly refreshed Spring context
 * through ContextLoaderListener ends every thread that the refresh started.
 */
package dlab.memyak;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.web.context.ContextLoaderListener;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.web.application.WebConfig;
import dlab.web.login.LoginPage;

public class StartTest extends MemyakTestBase {

	@Test
	public void homePageAsksForLoginAndTheAdminReachesTheWorkspaceList() {
		tester.startPage(tester.getApplication().getHomePage());
		tester.assertRenderedPage(LoginPage.class);
		login(ADMIN, ADMIN_PASSWORD);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
	}

	@Test
	public void templateDocumentationIsImportedAtStartAndReadableWithoutLogin() {
		WebConfig webConfig = spring.getBean(WebConfig.class);
		// The WebConfig bean belongs to the Spring context shared by all tests of the run, so the
		// finally block turns enforcement back on even when an assertion fails; otherwise later
		// tests would run without login.
		webConfig.setEnforceAuthentication(false);
		try {
			Set<ITemplateDocumentation> documentations = MemyakApplication.get().getWorkspaceService()
					.getTemplateDocumentations();
			assertFalse(documentations.isEmpty());
			for (ITemplateDocumentation documentation : documentations) {
				openWorkspace(documentation.getName(), null);
				assertTrue(documentation.getName(), tester.getLastRenderedPage() instanceof WorkspacePage);
			}
		} finally {
			webConfig.setEnforceAuthentication(true);
		}
	}

	@Test
	public void stopShutsTheMailSchedulerDown() throws Exception {
		// Threads are compared as sets of Thread objects: whatever is alive after the refresh but
		// not before counts as started by this context, and the test requires at least one.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		XmlWebApplicationContext context = springConfiguration();
		context.refresh();
		ServletContext servletContext = context.getServletContext();
		// The context is stored under the root attribute of its own servlet context, which is the
		// same servlet context handed to the listener below.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		assertFalse(started.isEmpty());

		ContextLoaderListener listener = new ContextLoaderListener();
		listener.contextInitialized(new ServletContextEvent(servletContext));
		listener.contextDestroyed(new ServletContextEvent(servletContext));
		for (Thread thread : started) {
			// Each thread gets up to five seconds to end, so three leftover threads can delay the
			// failure by up to fifteen seconds.
			thread.join(5000);
			assertFalse(thread.getName(), thread.isAlive());
		}
		context.close();
	}
}
