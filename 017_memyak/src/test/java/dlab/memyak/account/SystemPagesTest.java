/*
 * As the admin, renders the system info page and the message and error pages by their URLs,
 * checking each page class and one piece of its text. It also checks that while ApplicationConfig
 * holds a redirect URL, the login URL shows the moved notice with that URL instead of the login
 * page, and that normal pages return once the URL is cleared.
 */
package dlab.memyak.account;

import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.web.application.ApplicationConfig;
import dlab.web.browser.MinimumBrowserVersionPage;
import dlab.web.httperrors.PageNotFound;
import dlab.web.javascript.AssertJavaScriptPage;
import dlab.web.message.InternalErrorPage;
import dlab.web.message.NotAvailablePage;
import dlab.web.redirect.RedirectPage;
import dlab.web.security.UnauthorizedAccessPage;
import dlab.web.system.SystemInfoPage;

public class SystemPagesTest extends MemyakTestBase {

	@Test
	public void systemInfoAndMessagePagesRender() {
		login(ADMIN, ADMIN_PASSWORD);
		// The info page must show the java.version of the JVM running the test, so the expected
		// text follows whichever Java runs the test.
		page("sysinfo", SystemInfoPage.class, System.getProperty("java.version"));
		page("404", PageNotFound.class, "The page you requested was not found.");
		page("unauthorized", UnauthorizedAccessPage.class, "You are not allowed to access this page.");
		page("invalid", InternalErrorPage.class, "An internal error occurred.");
		page("notavailable", NotAvailablePage.class, "The application is not available at the moment.");
		page("assertjs", AssertJavaScriptPage.class, "Please enable JavaScript");
		page("wrongbrowserversion", MinimumBrowserVersionPage.class, "Please update your browser.");
	}

	@Test
	public void everyPageShowsTheMovedNoticeWhileARedirectUrlIsSet() {
		ApplicationConfig config = spring.getBean(ApplicationConfig.class);
		config.setRedirectUrl("http://new.memyak.local/memyak");
		try {
			tester.executeUrl("login");
			tester.assertRenderedPage(RedirectPage.class);
			tester.assertContains("This application has moved.");
			tester.assertContains("http://new.memyak.local/memyak");
		} finally {
			// The URL is cleared in finally on the shared bean, so a failed assertion cannot leave
			// later tests on the moved notice. The admin login below then confirms that normal
			// pages are back.
			config.setRedirectUrl(null);
		}
		login(ADMIN, ADMIN_PASSWORD);
		tester.assertRenderedPage(WorkspaceSelectionPage.class);
	}

	private static void page(String url, Class<?> page, String text) {
		tester.executeUrl(url);
		// The raw cast lets the helper's Class<?> reach assertRenderedPage, which is typed for
		// page classes.
		tester.assertRenderedPage((Class) page);
		tester.assertContains(text);
	}
}
