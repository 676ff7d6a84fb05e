/*
 * Tests user administration through the allusers list and the profile pages. The admin searches
 * the list, exports it as CSV, and opens, removes and registers users; the admin also grants and
 * revokes admin rights through an Ajax checkbox on a profile's security tab. A plain user sees
 * other profiles and the list read only, and the profile service refuses to store settings for
 * another user. Rows are found through row(), which reads the first row from the last rendered
 * page, so the list is rendered again before each use.
 */
package dlab.memyak.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.wicket.MarkupContainer;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

import dlab.api.profile.IProfileService;
import dlab.memyak.MemyakTestBase;
import dlab.web.profile.ProfilePage;
import dlab.web.profile.ProfileRepeatingViewPage;
import dlab.web.selfservice.RegisterUserPage;
import dlab.web.session.DatenlaborSession;

public class UserAdminTest extends MemyakTestBase {

	/**
	 * Path of the list navigator's search form, relative to the page.
	 */
	private static final String SEARCH = "dialogContent:repeatingViewNavigator:searchPanel:searchForm";

	@Test
	public void searchExportOpenRemoveAndRegisterInTheUserList() throws Exception {
		addUser("listuser", "Givenlistuser", "Surlistuser", "list.user@memyak.local", "Secret12!");
		login(ADMIN, ADMIN_PASSWORD);
		tester.executeUrl("allusers");
		tester.assertRenderedPage(ProfileRepeatingViewPage.class);
		FormTester form = tester.newFormTester(SEARCH);
		form.setValue("query", "listuser");
		tester.executeAjaxEvent(SEARCH + ":searchActions:actionList:0:action:actionLink", "click");
		// The filtered result page is kept so that each later step can start from the same list
		// with startPage, whatever page the previous click left behind.
		ProfileRepeatingViewPage list = (ProfileRepeatingViewPage) tester.getLastRenderedPage();

		tester.startPage(list);
		String row = row();
		tester.assertLabel(row + "userIdLabel", "listuser");
		String csv = download("dialogContent:exportAction");
		// The export is separated by semicolons and begins with a header. The user's row must hold
		// the given name, the surname, an empty field, the user id and the mail address in that
		// order.
		assertTrue(csv, csv.startsWith("Given name;Surname;") && csv.contains("Givenlistuser;Surlistuser;;listuser;list.user@memyak.local"));

		tester.startPage(list);
		tester.clickLink(row() + "openActionLink:actionLink");
		tester.assertRenderedPage(ProfilePage.class);
		tester.assertContains("list.user@memyak.local");

		tester.startPage(list);
		confirm(row() + "removeActionLink");
		// The null lookup shows that removing the row deleted the person from the directory, and
		// not only from the list.
		assertNull(directory().searchPersonByUid("listuser"));

		tester.startPage(list);
		// The second dialog action of the list leads to the register page.
		tester.clickLink("dialogActions:actionList:1:action:actionLink");
		tester.assertRenderedPage(RegisterUserPage.class);
	}

	@Test
	public void theAdminGrantsAndRevokesAdminOnTheSecurityTab() throws Exception {
		addUser("secuser", "Secret12!");
		login(ADMIN, ADMIN_PASSWORD);
		tester.executeUrl("profile?id=secuser");
		// The true makes this an Ajax click; tab 1 of the profile is the security tab.
		tester.clickLink("dialogContent:wrappedTabPanel:tabs-container:tabs:1:link", true);
		setAdmin("on");
		assertTrue(directory().searchPersonByUid("secuser").isAdmin());

		loginAs("secuser", "Secret12!");
		tester.executeUrl("profile?id=secuser");
		tester.clickLink("dialogContent:wrappedTabPanel:tabs-container:tabs:1:link", true);
		// Once the user is logged in, the same tab lists ADMIN_ROLE, so the grant reached the
		// user's roles and not only the directory flag.
		tester.assertContains("ADMIN_ROLE");

		loginAs(ADMIN, ADMIN_PASSWORD);
		tester.executeUrl("profile?id=secuser");
		tester.clickLink("dialogContent:wrappedTabPanel:tabs-container:tabs:1:link", true);
		// With null, no checkbox parameter is sent, so the Ajax click reads the box as unchecked
		// and revokes the right.
		setAdmin(null);
		assertFalse(directory().searchPersonByUid("secuser").isAdmin());
	}

	@Test
	public void aUserSeesOtherProfilesReadOnly() throws Exception {
		addUser("plainuser", "Secret12!");
		addUser("otheruser", "Secret12!");
		login("plainuser", "Secret12!");
		tester.executeUrl("editprofile?id=otheruser");
		tester.assertRenderedPage(ProfilePage.class);
		tester.assertContains("otheruser@memyak.local");
		// For another user's profile the security tab and the second dialog action are hidden.
		tester.assertInvisible("dialogContent:wrappedTabPanel:tabs-container:tabs:1");
		tester.assertInvisible("dialogActions:actionList:1:action");
		// nor does the profile service store another's settings for them
		try {
			((IProfileService) spring.getBean("profileService")).storeSetting("otheruser", "timeZone", "UTC", DatenlaborSession.get().getUser());
			fail("neither the owner nor an admin");
		} catch (IllegalAccessException e) {
			// refused
		}

		tester.executeUrl("allusers");
		FormTester form = tester.newFormTester(SEARCH);
		form.setValue("query", "otheruser");
		tester.executeAjaxEvent(SEARCH + ":searchActions:actionList:0:action:actionLink", "click");
		tester.startPage(tester.getLastRenderedPage());
		tester.assertLabel(row() + "userIdLabel", "otheruser");
		// For a plain user the list row shows no remove link and the list has no export action.
		tester.assertInvisible(row() + "removeActionLink");
		tester.assertInvisible("dialogContent:exportAction");
	}

	private static void setAdmin(String checked) {
		String check = "dialogContent:wrappedTabPanel:panel:adminWrapper:adminCheck";
		if (checked != null) {
			// A checked box is simulated by setting the request parameter under the component's
			// input name before the Ajax click. The value "on" is what browsers post for a checked
			// checkbox that has no value attribute.
			tester.getRequest().setParameter(((FormComponent<?>) tester.getComponentFromLastRenderedPage(check)).getInputName(), checked);
		}
		tester.executeAjaxEvent(check, "click");
	}

	/** The path of the first row the list shows. */
	private static String row() {
		MarkupContainer rows = (MarkupContainer) tester.getComponentFromLastRenderedPage("dialogContent:profileRow");
		// The trailing colon lets callers append child ids directly. If the list shows no rows,
		// next() throws NoSuchElementException.
		return rows.iterator().next().getPageRelativePath() + ":";
	}
}
