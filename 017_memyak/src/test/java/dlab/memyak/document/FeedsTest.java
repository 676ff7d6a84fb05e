/*
 * Fetches a calendar workspace's RSS and iCal feeds by URL while logged out. It does this first
 * with the workspace closed to anonymous readers and then with it opened to them. The fetch helper
 * adds an HTTP basic Authorization header when credentials are given. This lets the test compare
 * answers with no credentials, a wrong password and the right one.
 */
package dlab.memyak.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Test;

import dlab.memyak.document.schedule.ScheduleDocumentPage;
import dlab.memyak.document.schedule.ScheduleDocumentTemplate;
import dlab.memyak.workspace.calendar.CalendarWorkspaceTemplate;
import dlab.web.logout.LogoutPage;

/** The RSS and iCal feeds of a workspace, for anonymous readers and behind HTTP basic authentication. */
public class FeedsTest extends Documents {

	/**
	 * Credentials take the form user:password and are Base64-encoded from getBytes, which uses the
	 * platform's default charset. With null, no header is set and the request goes out
	 * anonymously.
	 */
	static void fetch(String url, String credentials) {
		if (credentials != null) {
			tester.getRequest().setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
		}
		tester.executeUrl(url);
	}

	@Test
	public void feedsNeedBasicAuthenticationUnlessAnonymousReadersMayRead() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("DocFeedSpace", CalendarWorkspaceTemplate.class);
		newTemplateDocument("DocFeedSpace", new ScheduleDocumentTemplate());
		// Dates are typed as M/d/yy and times with AM/PM, matching the form fields here.
		save("subject", "Release party", "timeAndDateStartEndPanel:dateStart", "12/24/30",
				"timeAndDateStartEndPanel:timeStartWrapper:timeStart", "6:00 PM", "timeAndDateStartEndPanel:dateEnd", "12/24/30",
				"timeAndDateStartEndPanel:timeEndWrapper:timeEnd", "11:00 PM");
		tester.assertRenderedPage(ScheduleDocumentPage.class);
		// Logging out makes the feed requests below depend only on the Authorization header.
		tester.startPage(LogoutPage.class);

		fetch("rss/DocFeedSpace", null);
		assertEquals(401, tester.getLastResponse().getStatus());
		// The 401 answer carries a basic challenge naming the realm.
		assertEquals("BASIC realm=\"memYAK\"", tester.getLastResponse().getHeader("WWW-Authenticate"));
		// A wrong password is refused just like a missing one.
		fetch("ical/DocFeedSpace", "admin:wrong");
		assertEquals(401, tester.getLastResponse().getStatus());

		fetch("rss/DocFeedSpace", "admin:admin");
		assertEquals(200, tester.getLastResponse().getStatus());
		String rss = tester.getLastResponseAsString();
		assertTrue(rss, rss.contains("<title>DocFeedSpace</title>"));
		assertTrue(rss, rss.contains("Release party</title>"));
		assertTrue(rss, rss.contains("<link>http://localhost/context/doc/DocFeedSpace/"));

		// Logs out again so the iCal fetch is judged on its own header, not on any session the RSS
		// fetch may have left behind.
		tester.startPage(LogoutPage.class);
		fetch("ical/DocFeedSpace", "admin:admin");
		// The iCal answer is UTF-8 calendar text carrying a product identifier and an event for
		// the schedule document.
		assertEquals("text/calendar; charset=UTF-8", tester.getLastResponse().getContentType());
		String ical = tester.getLastResponseAsString();
		assertTrue(ical, ical.contains("PRODID:-//Datenlabor GmbH//memYAK//DE"));
		assertTrue(ical, ical.contains("SUMMARY:Release party"));
		assertTrue(ical, ical.contains("DTSTART"));

		// once anonymous readers may read, the feeds are served without credentials
		loginAs(ADMIN, ADMIN_PASSWORD);
		// Adding the anonymous role to the workspace's access is what lifts the need for
		// credentials.
		allowAccess("DocFeedSpace", true, "AUTHENTICATED_ROLE", "ANONYMOUS_ROLE");
		tester.startPage(LogoutPage.class);
		fetch("rss/DocFeedSpace", null);
		assertEquals(200, tester.getLastResponse().getStatus());
		assertTrue(tester.getLastResponseAsString().contains("Release party</title>"));
		fetch("ical/DocFeedSpace", null);
		assertTrue(tester.getLastResponseAsString().contains("SUMMARY:Release party"));
	}
}
