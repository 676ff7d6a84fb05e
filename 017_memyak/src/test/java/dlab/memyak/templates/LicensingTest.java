package dlab.memyak.templates;

import static dlab.memyak.templates.WorkspaceTemplatesTest.*;

import org.junit.Test;

import dlab.memyak.MemyakTestBase;

import dlab.memyak.document.component.ComponentDocumentTemplate;
import dlab.memyak.document.license.LicenseDocumentTemplate;
import dlab.memyak.document.product.ProductDocumentTemplate;
import dlab.memyak.workspace.component.licensing.ComponentLicensingWorkspaceTemplate;

public class LicensingTest extends MemyakTestBase {

	@Test
	public void licensing() throws Exception {
		login(ADMIN, ADMIN_PASSWORD);
		createWorkspace("LicSpace1", ComponentLicensingWorkspaceTemplate.class);
		open("LicSpace1", null);
		newDocument(LicenseDocumentTemplate.class);
		save("subject", "MIT");
		System.out.println(tester.getLastRenderedPage());
		tester.assertNoErrorMessage();
		open("LicSpace1", null);
		newDocument(ComponentDocumentTemplate.class);
		save("subject", "libfoo", "license", "GPL");
		System.out.println(tester.getLastRenderedPage());
		System.out.println(tester.getMessages(org.apache.wicket.feedback.FeedbackMessage.ERROR));
		save("subject", "libfoo", "license", "MIT");
		System.out.println(tester.getLastRenderedPage());
		System.out.println(tester.getMessages(org.apache.wicket.feedback.FeedbackMessage.ERROR));
		open("LicSpace1", null);
		newDocument(ProductDocumentTemplate.class);
		System.out.println(tester.getLastResponseAsString());
	}
}
