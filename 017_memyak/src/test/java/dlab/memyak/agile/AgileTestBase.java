package dlab.memyak.agile;

import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

import dlab.memyak.MemyakTestBase;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.web.label.EditorAjaxBehavior;
import dlab.web.label.SmartLabel;

/**
 * Ways of the user through the workspace and document pages that the agile tests share: showing a new workspace,
 * following links by their text, typing into fields that save themselves.
 */
public abstract class AgileTestBase extends MemyakTestBase {

	/** Shows a new workspace in the workspace lists, as its administrator does by clearing its hidden flag. */
	protected static void unhide(String workspace) throws Exception {
		// The workspace config is read, changed and stored back whole.
		WorkspaceConfig config = config(workspace);
		config.setHidden(false);
		store(workspace, config);
	}

	/** The path of the first visible link labelled with the given text on the last rendered page. */
	protected static String link(final String label) {
		// The first visible label with the text wins, so a hidden link with the same text is never
		// chosen. The path returned is the label's parent, the link itself.
		String path = tester.getLastRenderedPage().visitChildren(SmartLabel.class, new IVisitor<SmartLabel, String>() {
			public void component(SmartLabel component, IVisit<String> visit) {
				if (label.equals(component.getDefaultModelObjectAsString()) && component.isVisibleInHierarchy()) {
					visit.stop(component.getParent().getPageRelativePath());
				}
			}
		});
		// The visitor returns null when no visible label matched.
		if (path == null) {
			throw new AssertionError("no visible link " + label + " on " + tester.getLastRenderedPage());
		}
		return path;
	}

	/**
	 * Types a value into a field that saves itself over Ajax: the field reports its focus, then the value when the user
	 * presses Enter or leaves it.
	 */
	protected static void type(String path, String value) {
		FormComponent<?> field = (FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		// Focus is reported first, as in the browser; only then does edit send the value. Only the
		// field's first editor behavior is used.
		tester.getRequest().setParameter("focus", "true");
		tester.executeBehavior(field.getBehaviors(EditorAjaxBehavior.class).get(0));
		edit(path, value);
	}
}
