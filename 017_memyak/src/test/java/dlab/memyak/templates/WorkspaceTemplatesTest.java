package dlab.memyak.templates;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.AbstractChoice;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.navigation.DocumentTemplateNavDropDown;

/**
 * The documentation workspaces and the document store; also holds the steps the other tests of this package share
 * (they drive workspace pages as a user does: open a workspace with a view, pick a document type from the "new"
 * navigation, save the editing dialog).
 */
public class WorkspaceTemplatesTest extends MemyakTestBase {

	/** Opens the mounted workspace URL, with the given view when not null. */
	static void open(String workspace, Class<?> view) {
		tester.executeUrl("space/" + workspace + (view == null ? "" : "?viewClass=" + view.getName()));
	}

	/** The first component of the given type on the last rendered page. */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Class<T> type) {
		return (T) tester.getLastRenderedPage().visitChildren(type, new IVisitor<Component, Component>() {
			public void component(Component c, IVisit<Component> visit) {
				visit.stop(c);
			}
		});
	}

	/** Chooses an entry of a drop-down by its value, firing its Ajax change event. */
	static void choose(AbstractChoice<?, ?> choice, String value) {
		tester.getRequest().getPostParameters().setParameterValue(choice.getInputName(), value);
		tester.executeAjaxEvent(choice, "change");
	}

	/** Picks a document type in the workspace page's "new" navigation, which opens its editing dialog. */
	static void newDocument(Class<?> documentTemplate) {
		choose(find(DocumentTemplateNavDropDown.class), documentTemplate.getName());
	}

	/** Fills the editing dialog's fields (path below dialogContent, value; pairwise) and saves. */
	static void save(String... fieldsAndValues) {
		FormTester form = tester.newFormTester("dialogForm");
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			form.setValue("dialogContent:" + fieldsAndValues[i], fieldsAndValues[i + 1]);
		tester.getRequest().setUseMultiPartContentType(true);
		form.submitLink("dialogActions:actionList:0:action:actionLink", false);
	}
}
