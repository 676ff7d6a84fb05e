/*
 * Exercises profile editing from end to end. The address fields are set on the first tab, and the
 * formatted info text is written on a separate editor page that has preview and help tabs; the
 * profile is then saved. The time zone tab changes the session's time zone at once, and that zone
 * must still hold after a new login. The public profile page must then show the address, the info
 * text and a map link, and must offer a vCard download that contains the address.
 */
package dlab.memyak.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.web.profile.EditableProfilePage;
import dlab.web.profile.ProfilePage;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.EditableTextPage;

public class ProfileTest extends MemyakTestBase {

	/**
	 * TABS is the path of the tabbed panel inside the dialog. PANEL adds the tab panel on show, so
	 * a path under PANEL finds a field only while its tab is the one selected.
	 */
	private static final String TABS = "dialogContent:wrappedTabPanel:";
	private static final String PANEL = TABS + "panel:";

	@Test
	public void editTheAddressAndTimeZoneThenViewTheProfileWithVCardAndMap() throws Exception {
		addUser("profuser", "Secret12!");
		login("profuser", "Secret12!");
		tester.executeUrl("editprofile");
		tester.assertRenderedPage(EditableProfilePage.class);
		FormTester form = tester.newFormTester("dialogForm");
		form.setValue(PANEL + "streetWrapper:streetAddress", "Hauptstrasse 7");
		form.setValue(PANEL + "cityWrapper:city", "Heidelberg");
		form.setValue(PANEL + "cityZipWrapper:cityZip", "69117");
		// the formatted info text, written in its own editor page and previewed there; the dialog forms post
		// multipart, as the browser does
		tester.getRequest().setUseMultiPartContentType(true);
		// Submitting through the info edit link posts the whole form, so the address typed above
		// travels along to the text editor and is still there when the profile is saved later.
		form.submitLink(PANEL + "info:editTextAction:actionLink", false);
		tester.assertRenderedPage(EditableTextPage.class);
		form = tester.newFormTester("dialogForm");
		form.setValue(PANEL + "editorWrapper:formattedTextEditor", "Reachable on '''Mondays'''");
		tester.getRequest().setUseMultiPartContentType(true);
		// Tab 1 of the editor renders a preview, where the triple quotes around Mondays turn into
		// bold markup. The request is set to multipart again first, because each request starts
		// afresh.
		tester.executeAjaxEvent("dialogForm:" + TABS + "tabs-container:tabs:1:link", "click");
		tester.assertContains("<b>Mondays</b>");
		// the tab shown after the switch is styled as dialog content
		tester.assertContains("class=\"dialogContent\"");
		// Tab 2 holds the formatting help, which explains the bold syntax that the text above
		// uses.
		tester.executeAjaxEvent("dialogForm:" + TABS + "tabs-container:tabs:2:link", "click");
		tester.assertContains("Shows the text in bold.");
		tester.getRequest().setUseMultiPartContentType(true);
		// On the text editor the first dialog action goes back to the profile editor. The same
		// action path on the profile editor then saves the profile and leads to ProfilePage.
		tester.newFormTester("dialogForm").submitLink("dialogActions:actionList:0:action:actionLink", false);
		tester.assertRenderedPage(EditableProfilePage.class);
		form = tester.newFormTester("dialogForm");
		tester.getRequest().setUseMultiPartContentType(true);
		form.submitLink("dialogActions:actionList:0:action:actionLink", false);
		tester.assertNoErrorMessage();
		tester.assertRenderedPage(ProfilePage.class);

		tester.executeUrl("editprofile?tab=2");
		// The tab parameter opens the time zone tab directly. Selecting a zone changes the session
		// right away, with no save click.
		select("dialogForm:" + PANEL + "timeZoneWrapper:timeZoneSelector", "Asia/Tokyo");
		assertEquals("Asia/Tokyo", DatenlaborSession.get().getTimeZone().getID());

		// Checking the zone again after loginAs shows that it outlives logging in anew, rather
		// than being a value held only by the old session.
		loginAs("profuser", "Secret12!");
		assertEquals("Asia/Tokyo", DatenlaborSession.get().getTimeZone().getID());
		tester.executeUrl("profile?id=profuser");
		tester.assertRenderedPage(ProfilePage.class);
		tester.assertContains("Hauptstrasse 7");
		tester.assertContains("Reachable on");
		tester.assertContains("Open in Google Maps");
		tester.clickLink(PANEL + "vcardWrapper:vcard:actionLink");
		String vcard = tester.getLastResponseAsString();
		// The whole vCard is passed as the assertion message, so a failure prints the full
		// response.
		assertTrue(vcard, vcard.startsWith("BEGIN:VCARD") && vcard.contains("Hauptstrasse 7") && vcard.contains("Heidelberg"));
	}
}
