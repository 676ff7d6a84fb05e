/*
 * Renders a workspace name, optionally followed by a span with an accessibility indicator whose
 * title carries an explanation text. The workspace and the visibility flag are models read on each
 * render, so the label follows their current values. Model-string escaping is turned off on the
 * label, so WorkspaceNameLabelModel writes the HTML itself and escapes the workspace name.
 */
package dlab.memyak.workspace.selection;

import dlab.api.memyak.workspace.AccessibilityClass;
import dlab.api.memyak.workspace.IAccessibleWorkspace;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.memyak.label.WorkspaceAccessibilityIndicator;
import dlab.util.arg.Arg;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;

/**
 * This is a panel for action to select workspace.
 * 
 *
 */
public class WorkspaceSelectionActionLabel extends Panel {
	/**
	 * Computed on every getObject call, so a change to the workspace config shows on the next
	 * render without rebuilding the panel.
	 */
	private class WorkspaceNameLabelModel extends Model<String> {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			final StringBuilder _label = new StringBuilder();
			// Escaped here because the label renders this string without escaping, which lets the
			// indicator spans below come through as markup.
			_label.append(Strings.escapeMarkup(getWorkspaceName()));
			AccessibilityClass accessClass = getAccessibilityClass(); 
			// No indicator is added when the config or its accessibility class is missing, or when
			// the caller switched indicators off.
			if (accessClass != null && isAccessibilityVisible()) {
				// Tested before the access class, so a hidden workspace always gets the hidden
				// indicator, whatever its class is.
				if (getWorkspaceConfig().isHidden()) {
					_label.append("&nbsp;&nbsp;<span class=\"workspaceHiddenIndicator\" title=\"");
					_label.append(Strings.escapeMarkup(WorkspaceAccessibilityIndicator.getExplanation(getWorkspaceConfig(), getLocale())));
					_label.append("\">");
					_label.append(WorkspaceAccessibilityIndicator.getIndicator(getWorkspaceConfig(), getLocale()));
					_label.append("</span>");
				} else if (accessClass.equals(AccessibilityClass.OPEN)) {
					_label.append("&nbsp;&nbsp;<span class=\"openAccessIndicator\" title=\"");
					_label.append(WorkspaceAccessibilityIndicator.getExplanation(getWorkspaceConfig(), getLocale()));
					_label.append("\">");
					_label.append(WorkspaceAccessibilityIndicator.getIndicator(getWorkspaceConfig(), getLocale()));
					_label.append("</span>");
				} else if (accessClass.equals(AccessibilityClass.AUTHENTICATED)) {
					_label.append("&nbsp;&nbsp;<span class=\"authenticatedAccessIndicator\" title=\"");
					_label.append(WorkspaceAccessibilityIndicator.getExplanation(getWorkspaceConfig(), getLocale()));
					_label.append("\">");
					_label.append(WorkspaceAccessibilityIndicator.getIndicator(getWorkspaceConfig(), getLocale()));
					_label.append("</span>");
				} else if (accessClass.equals(AccessibilityClass.RESTRICTED)) {
					_label.append("&nbsp;&nbsp;<span class=\"restrictedAccessIndicator\" title=\"");
					_label.append(Strings.escapeMarkup(WorkspaceAccessibilityIndicator.getExplanation(getWorkspaceConfig(), getLocale())));
					_label.append("\">");
					_label.append(WorkspaceAccessibilityIndicator.getIndicator(getWorkspaceConfig(), getLocale()));
					_label.append("</span>");
				}
			}
			// When the class matches none of the three handled values, only the escaped name is
			// returned.
			return _label.toString();

		}
	}

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	private Label label;

	/**
	 * Read through getWorkspace each time rather than cached, so all getters follow the model's
	 * current object.
	 */
	private IModel<IAccessibleWorkspace> workspace;

	private IModel<Boolean> accessibilityVisible;

	/**
	 * Creates new workspace selection label.
	 * 
	 * @param id id of html element
	 * @param aWorkspacel workspace to select
	 * @param accessibilityVisible If <code>true</code> then the {@link dlab.memyak.label.WorkspaceAccessibilityIndicator} will be shown.
	 */
	public WorkspaceSelectionActionLabel(String id, IModel<IAccessibleWorkspace> aWorkspacel,
			IModel<Boolean> accessibilityVisible) {
		super(id);
		Arg.notNull(aWorkspacel, "workspace");
		Arg.notNull(accessibilityVisible, "accessibilityVisible");
		this.workspace = aWorkspacel;
		this.accessibilityVisible = accessibilityVisible;
		init();
	}

	/**
	 * Provides Workspace configuration.
	 * 
	 * @return workspace configuration
	 */
	public IWorkspaceConfig getWorkspaceConfig() {
		return getWorkspace().getWorkspaceConfig();
	}

	/**
	 * Gets access to workspace.
	 * 
	 * @return {@link dlab.api.memyak.workspace.IAccessibleWorkspace} Workspace to select.
	 */
	public IAccessibleWorkspace getWorkspace() {
		return workspace.getObject();
	}

	/**
	 * Provides the name of the workspace.
	 * 
	 * @return Workspace name.
	 */
	public String getWorkspaceName() {
		return getWorkspace().getWorkspaceName();
	}

	private void init() {
		add(label = new Label("label", new WorkspaceNameLabelModel()));
		// Needed so the spans built by WorkspaceNameLabelModel render as HTML instead of visible
		// text.
		label.setEscapeModelStrings(false);
	}

	private AccessibilityClass getAccessibilityClass() {
		IWorkspaceConfig config = getWorkspaceConfig();
		// A null config yields a null class, which suppresses the indicator instead of failing.
		if (config != null) {
			return config.getAccessibilityClass();
		} 
		return null;
	}
	
	private boolean isAccessibilityVisible(){
		// Unboxing means a model that returns null throws a NullPointerException here.
		return accessibilityVisible.getObject();
	}
	
}
