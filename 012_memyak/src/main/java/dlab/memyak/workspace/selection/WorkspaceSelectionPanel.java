/*
 * Panel listing workspace actions from a WorkspaceActionsModel, with a CSS class that depends on
 * whether the session user may administer workspaces in general. CssClassModel computes the class
 * on every render by asking the application's workspace service through isAllowedToAdministrate.
 */
package dlab.memyak.workspace.selection;

import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.memyak.MemyakApplication;
import dlab.web.actions.list.ActionPanel;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceSelectionPanel extends ActionPanel {
	private class CssClassModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		public String getCssClass() {
			// Adds the indent class only for users with general administration rights; for
			// example, a user refused by the service, or one whose check threw, gets plain
			// workspaceList.
			if (WorkspaceSelectionPanel.this.isAllowedToAdministrate()) {
				return "workspaceList indent";
			}
			return "workspaceList";
		}

		@Override
		public String getObject() {
			return getCssClass();
		}
	}

	private static final Logger logger = LoggerFactory
			.getLogger(WorkspaceSelectionPanel.class);
	private static final long serialVersionUID = 1L;

	public WorkspaceSelectionPanel(final String id) {
		super(id, new WorkspaceActionsModel());
		this.add(new AttributeModifier("class", new CssClassModel()));
	}

	public IWorkspaceService<?, ?> getWorkspaceService() {
		return MemyakApplication.get().getWorkspaceService();
	}

	@Override
	public WorkspaceActionsModel getModel() {
		return (WorkspaceActionsModel) this.getDefaultModel();
	}

	/**
	 * Passes a null workspace to ask for administration rights in general rather than on one
	 * workspace. Any service failure is logged at error level and treated as no right.
	 */
	private boolean isAllowedToAdministrate() {
		boolean _isAllowedToAdministrate;
		try {
			_isAllowedToAdministrate = this
					.getWorkspaceService()
					.isAllowedToAdminister(null,
							DatenlaborSession.get().getUser());
		} catch (final Exception _ex) {
			logger.error("Failure determining workspace admin access rights",
					_ex);
			_isAllowedToAdministrate = false;
		}
		return _isAllowedToAdministrate;
	}
}
