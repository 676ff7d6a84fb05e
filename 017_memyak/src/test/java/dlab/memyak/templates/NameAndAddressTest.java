/*
 * Creates one contact in a name and address workspace. It then checks the contact's page, its
 * vCard download, and its listing in the workspace's default and news views.
 */
package dlab.memyak.templates;

import static dlab.memyak.templates.WorkspaceTemplatesTest.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.nameandaddress.NameAndAddressDocumentTemplate;
import dlab.memyak.document.nameandaddress.NameAndAddressPage;
import dlab.memyak.view.nameandaddress.NameAndAddressNewsView;
import dlab.memyak.workspace.nameandaddress.NameAndAddressWorkspaceTemplate;
import dlab.web.nameandaddress.VCardActionLink;

/** The name and address workspace: a contact with vCard and map link, in the workspace's views. */
public class NameAndAddressTest extends MemyakTestBase {

	@Test
	public void aContactShowsItsAddressWithMapLinkGivesItsVCardAndIsListed() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("NaSpace1", NameAndAddressWorkspaceTemplate.class);
		openWorkspace("NaSpace1", null);
		newDocument(NameAndAddressDocumentTemplate.class);
		// Only given name, surname, street, city and mail address are filled; the other address
		// fields stay empty.
		save("nameAndAddress:givenNameWrapper:givenName", "Ada", "nameAndAddress:surnameWrapper:surname", "Lovelace",
				"nameAndAddress:streetWrapper:streetAddress", "1 Main Street", "nameAndAddress:cityWrapper:city", "London",
				"nameAndAddress:mailAddressWrapper:mailAddress", "ada@example.org");
		tester.assertRenderedPage(NameAndAddressPage.class);
		// The display joins name, street and city with line breaks.
		tester.assertContains("Ada Lovelace<br/>1 Main Street<br/>London");
		// assertContains reads its argument as a regular expression, hence the escaped ? and +.
		// The page builds a map search link from street and city.
		tester.assertContains("maps.google.com/\\?q=' \\+ '1 Main Street, London");
		tester.clickLink(path(VCardActionLink.class) + ":actionLink");
		assertEquals("text/x-vcard", tester.getLastResponse().getContentType());
		tester.assertContains("FN:Ada Lovelace");
		// The ADR line has seven parts separated by semicolons; only the third (street) and the
		// fourth (city) are filled here.
		tester.assertContains("ADR;WORK:;;1 Main Street;London;;;");
		openWorkspace("NaSpace1", null);
		showAllFolders();
		// Row index 1 of the listing is the contact's row, and its subject link opens the contact
		// page.
		tester.clickLink("dialogContent:contentRowWrapper:contentRow:1:subjectCell:subjectLabel:actionLink");
		tester.assertRenderedPage(NameAndAddressPage.class);
		openWorkspace("NaSpace1", NameAndAddressNewsView.class);
		tester.assertContains("Lovelace");
	}
}
