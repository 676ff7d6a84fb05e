package dlab.memyak.document;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.AbstractAjaxBehavior;
import org.apache.wicket.util.tester.FormTester;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.document.generic.GenericDocumentPage;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.web.behaviors.AutoCompleteTextBehavior;

/** The ways of the user through documents that the document tests share: new generic documents, comments, auto-completion. */
public abstract class Documents extends MemyakTestBase {

	/**
	 * Colon-separated Wicket component path to the footer tabs of a document's dialog; COMMENTS
	 * builds on it, so renaming a component there breaks both.
	 */
	static final String TABS = "dialogContent:footerPanel:tabs:wrappedTabPanel:";
	static final String COMMENTS = TABS + "panel:commentListWrapper:";

	/** Creates a generic document with the given tags in the workspace; ends on its display page. */
	static void newGenericDocument(String workspace, String subject, String tags) throws Exception {
		openWorkspace(workspace, null);
		newDocument(GenericDocumentTemplate.class);
		save("subject", subject, "tagging", tags);
		tester.assertRenderedPage(GenericDocumentPage.class);
	}

	static void comment(String text) {
		// Switches to the tab at index 1, whose panel the COMMENTS paths address.
		tester.clickLink(TABS + "tabs-container:tabs:1:link");
		tester.clickLink(COMMENTS + "bottomCreateCommentAction:actionLink");
		FormTester form = tester.newFormTester(COMMENTS + "bottomCommentEditPanel:commentForm");
		form.setValue("comment", text);
		// The Ajax click submits the form with the value set above; a plain link click would not
		// send it.
		tester.executeAjaxEvent(COMMENTS + "bottomCommentEditPanel:commentForm:commentEditActions:actionList:0:action:actionLink", "click");
	}

	/** Asks the auto-completion of a field for the input, as the browser does while the user types. */
	static String complete(String field, String input) {
		Component component = tester.getComponentFromLastRenderedPage(field);
		// The typed text travels in the request parameter q, as the browser's request would carry
		// it.
		tester.getRequest().setParameter("q", input);
		// Uses the first auto-completion behavior of the field; a field without one makes get(0)
		// throw IndexOutOfBoundsException.
		tester.executeBehavior((AbstractAjaxBehavior) component.getBehaviors(AutoCompleteTextBehavior.class).get(0));
		return tester.getLastResponseAsString();
	}

	/**
	 * Reads the model of a component on the last rendered page, as text.
	 */
	static String label(String path) {
		return tester.getComponentFromLastRenderedPage(path).getDefaultModelObjectAsString();
	}
}
