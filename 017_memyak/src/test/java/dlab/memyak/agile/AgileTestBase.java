package dlab.memyak.agile;

import org.apache.wicket.Component;
import org.apache.wicket.IResourceListener;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

import dlab.memyak.MemyakApplication;
import dlab.memyak.MemyakTestBase;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.memyak.document.actions.EditableDocumentSubmitActionLink;
import dlab.memyak.navigation.DocumentTemplateNavDropDown;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.web.actions.ResourceActionLink;
import dlab.web.label.EditorAjaxBehavior;
import dlab.web.label.SmartLabel;
import dlab.web.session.DatenlaborSession;

/**
 * Ways of the user through the workspace and document pages that the agile tests share: opening a workspace by its
 * address, picking from the Ajax drop-downs, creating and saving documents, entering values into expandable inputs.
 */
public abstract class AgileTestBase extends MemyakTestBase {

	/** Opens a workspace as its address /space/&lt;name&gt;?viewClass=&lt;view&gt; does; view may be null. */
	protected static void openWorkspace(String workspace, Class<?> view) {
		PageParameters parameters = new PageParameters().set(0, workspace);
		if (view != null) {
			parameters.add("viewClass", view.getName());
		}
		tester.startPage(WorkspaceDispatcher.class, parameters);
	}

	/** Shows a new workspace in the workspace lists, as its administrator does by clearing its hidden flag. */
	protected static void unhide(String workspace) throws Exception {
		WorkspaceConfigRequest request = new WorkspaceConfigRequest();
		request.setWorkspaceName(workspace);
		request.setUser(DatenlaborSession.get().getUser());
		MemyakApplication.get().getWorkspaceService().getWorkspaceConfig(request);
		request.getWorkspaceConfig().setHidden(false);
		MemyakApplication.get().getWorkspaceService().setWorkspaceConfig(request);
	}

	/** The path of the first visible component of the given type on the last rendered page. */
	protected static String path(Class<?> type) {
		return path(type, null);
	}

	/** The path of the first visible component with the given id on the last rendered page. */
	protected static String path(String id) {
		return path(Component.class, id);
	}

	private static String path(final Class<?> type, final String id) {
		String path = tester.getLastRenderedPage().visitChildren(new IVisitor<Component, String>() {
			public void component(Component component, IVisit<String> visit) {
				if (type.isInstance(component) && (id == null || id.equals(component.getId()))
						&& component.isVisibleInHierarchy()) {
					visit.stop(component.getPageRelativePath());
				}
			}
		});
		if (path == null) {
			throw new AssertionError("no visible " + (id != null ? id : type.getSimpleName()) + " on "
					+ tester.getLastRenderedPage());
		}
		return path;
	}

	/** The path of the first visible link labelled with the given text on the last rendered page. */
	protected static String link(final String label) {
		String path = tester.getLastRenderedPage().visitChildren(SmartLabel.class, new IVisitor<SmartLabel, String>() {
			public void component(SmartLabel component, IVisit<String> visit) {
				if (label.equals(component.getDefaultModelObjectAsString()) && component.isVisibleInHierarchy()) {
					visit.stop(component.getParent().getPageRelativePath());
				}
			}
		});
		if (path == null) {
			throw new AssertionError("no visible link " + label + " on " + tester.getLastRenderedPage());
		}
		return path;
	}

	/** Picks the entry with the given value from a drop-down that reports each change over Ajax. */
	protected static void select(String path, String value) {
		FormComponent<?> dropDown = (FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		tester.getRequest().setParameter(dropDown.getInputName(), value);
		tester.executeAjaxEvent(dropDown, "change");
	}

	/** Opens the editor of a new document through the "new document" drop-down of the workspace page. */
	protected static void newDocument(Class<?> template) {
		select(path(DocumentTemplateNavDropDown.class), template.getName());
	}

	/** Fills the open editor (pairs of field path below dialogContent and value) and saves it. */
	protected static void save(String... fieldsAndValues) {
		FormTester form = tester.newFormTester("dialogForm");
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			form.setValue("dialogContent:" + fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		// the editor holds an upload form, so the browser sends it as multipart
		tester.getRequest().setUseMultiPartContentType(true);
		form.submitLink(path(EditableDocumentSubmitActionLink.class).substring("dialogForm:".length()) + ":actionLink",
				false);
	}

	/**
	 * Types a value into a field that saves itself over Ajax: the field reports its focus, then the value when the user
	 * presses Enter or leaves it.
	 */
	protected static void type(String path, String value) {
		FormComponent<?> field = (FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		EditorAjaxBehavior<?> editor = field.getBehaviors(EditorAjaxBehavior.class).get(0);
		tester.getRequest().setParameter("focus", "true");
		tester.executeBehavior(editor);
		tester.getRequest().setParameter(field.getInputName(), value);
		tester.getRequest().setParameter("save", "true");
		tester.executeBehavior(editor);
	}

	/** Downloads the resource of an export link (given by its path) and returns the text sent. */
	protected static String download(String path) {
		ResourceActionLink export = (ResourceActionLink) tester.getComponentFromLastRenderedPage(path);
		tester.executeListener(export.getLink(), IResourceListener.INTERFACE);
		return tester.getLastResponseAsString();
	}

	/** Expands the input of an expandable action (given by its path), enters the value and submits it. */
	protected static void enter(String action, String value) {
		tester.clickLink(action + ":inputComponentExpanderLink:actionLink", true);
		FormTester form = tester.newFormTester(action + ":inputComponentForm");
		form.setValue("inputComponent", value);
		tester.executeAjaxEvent(action + ":inputComponentForm:submitInput:actionLink", "click");
	}
}
