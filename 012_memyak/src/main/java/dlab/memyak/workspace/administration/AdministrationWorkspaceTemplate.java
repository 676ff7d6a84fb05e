/*
 * Workspace template used for the administration workspace: it shows workspaces with
 * AdministrationWorkspacePage, offers a content, news and soft-removal view, and disables status
 * and priority handling. The inherited description and label texts are treated as MessageFormat
 * patterns and filled with the application title.
 */
package dlab.memyak.workspace.administration;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.templating.DisabledStatusPriorityControl;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.web.application.DatenlaborApplication;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdministrationWorkspaceTemplate extends GenericWorkspaceTemplate {
	
	private static final long serialVersionUID = 1L;

	@Override
	public Class<? extends WorkspacePage> getDisplayClass(String workspaceName) {
		return AdministrationWorkspacePage.class;
	}

	@Override
	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
		return null;
	}

	@Override
	public Class<? extends IPriorityControl> getPriorityControlClass() {
		// The same disabled control class serves as both the priority control and the status
		// control.
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public List<IView> getViews(String workspaceName) {
		// A new list is built on each call, so callers may change it; the order added here is the
		// order the views are offered in.
		List<IView> _views = new ArrayList<IView>();
		_views.add(new GenericContentView());
		_views.add(new GenericNewsView());
		_views.add(new SoftRemovalView());
		return _views;
	}

	@Override
	public IView getDefaultView(String workspaceNames) {
		// A fresh instance is returned rather than one of the list entries from getViews.
		return new GenericContentView();
	}

	@Override
	public String getWorkspaceTemplateDescription(String workspaceName, Locale locale) {
		String _description = super.getWorkspaceTemplateDescription(workspaceName, locale);
		// The inherited text becomes a pattern whose {0} is replaced by the application title,
		// e.g. "Manage {0}" with title "Wiki" yields "Manage Wiki"; single quotes in the text are
		// MessageFormat escape characters.
		MessageFormat _format = new MessageFormat(_description);
		return _format.format(new Object[] { DatenlaborApplication.get().getApplicationTitle() });
	}

	@Override
	public String getWorkspaceTemplateLabel(String workspaceName, Locale locale) {
		// Same substitution as the description: {0} in the inherited label becomes the application
		// title.
		String _description = super.getWorkspaceTemplateLabel(workspaceName, locale);
		MessageFormat _format = new MessageFormat(_description);
		return _format.format(new Object[] { DatenlaborApplication.get().getApplicationTitle() });
	}
}
