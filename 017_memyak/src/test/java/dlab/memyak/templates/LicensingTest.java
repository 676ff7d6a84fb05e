/*
 * Builds the chain a product needs in a component licensing workspace. First come license
 * documents, then a component that names one license by subject, then a product that names its
 * components. The product page then gathers the licenses of its components. The second test shows
 * what happens when a named license does not exist and when no declaration of consent exists.
 */
package dlab.memyak.templates;

import static dlab.memyak.templates.WorkspaceTemplatesTest.*;

import org.junit.Test;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.component.ComponentDocumentEditablePage;
import dlab.memyak.document.component.ComponentDocumentPage;
import dlab.memyak.document.component.ComponentDocumentTemplate;
import dlab.memyak.document.license.LicenseDocumentTemplate;
import dlab.memyak.document.product.ProductDocumentPage;
import dlab.memyak.document.product.ProductDocumentTemplate;
import dlab.memyak.views.licensing.GenericLicensingNewsView;
import dlab.memyak.workspace.component.licensing.ComponentLicensingWorkspaceTemplate;

/** The component licensing workspace: license, component and product documents and its views. */
public class LicensingTest extends MemyakTestBase {

	@Test
	public void aProductListsTheLicensesOfItsComponentsAndTheViewsShowTheDocuments() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("LicSpace1", ComponentLicensingWorkspaceTemplate.class);
		openWorkspace("LicSpace1", null);
		newDocument(LicenseDocumentTemplate.class);
		// A license with this subject is the declaration of consent that the product page looks
		// for; its body holds a ${productName} placeholder.
		save("subject", "DECLARATION OF CONSENT", "body:formattedTextArea", "Consent for ${productName}");
		openWorkspace("LicSpace1", null);
		newDocument(LicenseDocumentTemplate.class);
		save("subject", "MIT", "body:formattedTextArea", "Permission is hereby granted");
		openWorkspace("LicSpace1", null);
		newDocument(ComponentDocumentTemplate.class);
		// The license field names a license document by its subject.
		save("subject", "libfoo", "license", "MIT");
		tester.assertRenderedPage(ComponentDocumentPage.class);
		openWorkspace("LicSpace1", null);
		newDocument(ProductDocumentTemplate.class);
		save("subject", "Rocket", "components", "libfoo");
		tester.assertRenderedPage(ProductDocumentPage.class);
		// The product page lists MIT, the license of its one component, libfoo.
		tester.assertContains("Following Licenses are included:<br/>MIT");
		tester.assertContains("1 file");
		openWorkspace("LicSpace1", null);
		showAllFolders();
		tester.assertContains("libfoo");
		tester.assertContains("Rocket");
		openWorkspace("LicSpace1", GenericLicensingNewsView.class);
		tester.assertContains("libfoo");
	}

	@Test
	public void aComponentNeedsAnExistingLicenseAndAProductTheDeclarationOfConsent() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("LicSpace2", ComponentLicensingWorkspaceTemplate.class);
		openWorkspace("LicSpace2", null);
		newDocument(ComponentDocumentTemplate.class);
		// This fresh workspace has no license documents, so the name GPL cannot be resolved.
		save("subject", "libbar", "license", "GPL");
		// Saving fails and the form stays on the editable page with the error.
		tester.assertRenderedPage(ComponentDocumentEditablePage.class);
		tester.assertErrorMessages("No license named GPL exists.");
		openWorkspace("LicSpace2", null);
		newDocument(ProductDocumentTemplate.class);
		// The product is saved, but with no license documents the page reports the missing
		// declaration of consent instead of license text.
		save("subject", "Bare");
		tester.assertRenderedPage(ProductDocumentPage.class);
		tester.assertContains("FAILURE: Please create a license document with");
	}
}
