package dlab.memyak.workspace.selection;

import dlab.api.content.access.IAccessManager;
import dlab.api.memyak.workspace.IAccessibleWorkspace;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.AjaxMaskDecorator;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentResourceLocator;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.BookmarkablePageLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents Action to select {@link dlab.api.memyak.workspace.IWorkspace} as context.
 * It uses {@link dlab.memyak.dispatching.WorkspaceDispatcher} to dispatch {@link org.apache.wicket.markup.html.link.BookmarkablePageLink}.
 * 
 *
 */
public class WorkspaceAction extends AbstractAction {
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Reads the enclosing action's flag on every call, so the indicator follows the value passed
	 * to the constructor rather than a copy.
	 */
	private class AccessibilityVisble extends Model<Boolean> {
		
		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;
		
		@Override
		public Boolean getObject() {
			return accessibilityVisible;
		}
	}

	/**
	 * Shows one of two glyphs for the favorite toggle, read from the favorite model on each
	 * render, so it flips as soon as a click changes the model.
	 */
	private class FavoriteLinkLabel extends Model<String> {
		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (favoriteModel.getObject()) {
				return "⋁";
			} else {
				return "⋀";
			}
		}
	}

	/**
	 * Adds the CSS class "hidden" to the whole action for hidden workspaces; returning null drops
	 * the class attribute instead of writing an empty one.
	 */
	private class Hidden extends Model<String> {
		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return getWorkspaceConfig().isHidden() ? "hidden" : null;
		}
	}

	/**
	 * Authenticated users see "select" for non-hidden workspaces; anonymous users and hidden
	 * workspaces get "isolatedSelect", the same condition that gates the favorite link.
	 */
	private class LinkIsolation extends Model<String> {
		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return getUser().isAuthenticated() && !getWorkspaceConfig().isHidden() ? "select" : "isolatedSelect";
		}
	}

	/**
	 * Exposes the workspace held by this action as a model so the label panel always reads the
	 * current field.
	 */
	private class Workspace extends Model<IAccessibleWorkspace> {
		
		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;
		
		@Override
		public IAccessibleWorkspace getObject() {
			return workspace;
		}
	}

	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(WorkspaceAction.class);

	/** The workspace. */
	private IAccessibleWorkspace workspace;
	
	/** The is accessibility visible. */
	private boolean accessibilityVisible;

	/**
	 * Read and written through by the favorite link; must not be null, which the constructor
	 * enforces.
	 */
	private IModel<Boolean> favoriteModel;

	private AjaxLink<String> favoriteLink;

	private BookmarkablePageLink<String> workspaceLink;

	/**
	 * The dispatcher link is addressed by workspace name only, through the content resource
	 * locator.
	 */
	private static PageParameters getPageParameters(IAccessibleWorkspace aWorkspace) {
		return new ContentResourceLocator(aWorkspace.getWorkspaceName());
	}

	/**
	 * Constructs new workspace action for selecting workspace as current context.
	 * 
	 * @param accessibleWorkspace {@link dlab.api.memyak.workspace.IAccessibleWorkspace} Workspace to switch to.
	 * @param accessibilityVisible If <code>true</code> then the {@link dlab.memyak.label.WorkspaceAccessibilityIndicator}
	 *  will be shown.
	 * @param aFavoriteModel If the workspace is favorite.
	 */
	public WorkspaceAction(IAccessibleWorkspace accessibleWorkspace, boolean accessibilityVisible,
			IModel<Boolean> aFavoriteModel) {
		// Both arguments are required; the link parameters and the favorite label dereference them
		// immediately or on first render.
		Arg.notNull(accessibleWorkspace, "accessibleWorkspace");
		Arg.notNull(aFavoriteModel, "favorite");

		this.favoriteModel = aFavoriteModel;
		this.workspace = accessibleWorkspace;
		this.accessibilityVisible = accessibilityVisible;

		// The link is bookmarkable, so selecting a workspace is a plain page request to the
		// dispatcher, not an Ajax round trip.
		workspaceLink = new BookmarkablePageLink<String>("select", WorkspaceDispatcher.class,
				getPageParameters(accessibleWorkspace));
		workspaceLink.add(new AttributeModifier("class", new LinkIsolation()));
		workspaceLink.add(new WorkspaceSelectionActionLabel("selectLabel", new Workspace(), new AccessibilityVisble()));
		add(workspaceLink);
		add(new AttributeModifier("class", new Hidden()));

		// Toggling the favorite uses Ajax and then broadcasts a refresh event breadth-first over
		// the page, so listening components can repaint the lists.
		add(favoriteLink = new AjaxLink<String>("favorite") {
			/** The Constant serialVersionUID. */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// update model
				favoriteModel.setObject(!favoriteModel.getObject());
				// update UI
				send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}

			// Registers a mask on this link's markup id (forced to be generated) while the request
			// runs, then keeps the default attributes from the superclass.
			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
				attributes.getAjaxCallListeners().add(new AjaxMaskDecorator(this.getMarkupId(true), true));
				super.updateAjaxAttributes(attributes);
			}
		});

		favoriteLink.add(new Label("favoriteLabel", new FavoriteLinkLabel()));
	}

	/**
	 * The favorite toggle is shown only to authenticated users on non-hidden workspaces; the whole
	 * action is visible only with read access.
	 */
	@Override
	public boolean calculateVisibility() {
		favoriteLink.setVisibilityAllowed(
				DatenlaborSession.get().getUser().isAuthenticated() && !getWorkspace().getWorkspaceConfig().isHidden());
		setVisibilityAllowed(isAllowedToAccess());
		return isVisibilityAllowed();
	}

	/**
	 * Operation not supported. It just throws an exception.
	 * 
	 * @return nothing
	 */
	public char getAccessKey() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Operation not supported. It just throws an exception.
	 * 
	 * @return nothing
	 */
	public IModel<String> getLabel() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Provides {@link IAccessibleWorkspace} object for this action.
	 * 
	 * @return {@link IAccessibleWorkspace} Workspace for this action.
	 */
	public IAccessibleWorkspace getWorkspace() {
		return workspace;
	}

	/**
	 * Provides {@link IWorkspaceConfig}.
	 * 
	 * @return {@link IWorkspaceConfig} workspaceConfig the Configuration of the Workspace
	 */
	public IWorkspaceConfig getWorkspaceConfig() {
		return getWorkspace().getWorkspaceConfig();
	}

	/**
	 * Provides IAccessibleWorkspace name.
	 * 
	 * @return String name of the Workspace.
	 */
	public String getWorkspaceName() {
		return getWorkspace().getWorkspaceName();
	}

	/**
	 * Any failure while checking rights counts as no access, so the action is hidden instead of
	 * breaking the page.
	 */
	private boolean isAllowedToAccess() {
		try {
			IAccessManager aAccessManager = DatenlaborApplication.get().getAccessManager();
			return aAccessManager.isAllowedTo(IAccessManager.Operation.READ, getWorkspaceName(),
					DatenlaborSession.get().getUser());
		} catch (Exception e) {
			logger.error("Failure determining workspace access rights", e);
			return false;
		}
	}

	/**
	 * Operation not supported. It just throws an exception.
	 * 
	 * @param accessKey
	 */
	public void setAccessKey(char accessKey) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Operation not supported. It just throws an exception.
	 * 
	 * @param accessKey
	 */
	public void setAccessKey(IModel<String> accessKey) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Operation not supported. It just throws an exception.
	 * 
	 * @param accessKey
	 */
	public void setAccessKey(String accessKey) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Operation not supported. It just throws an exception.
	 * 
	 * @param actionLabel
	 */
	@Override
	public void setLabel(IModel<String> actionLabel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Operation not supported. It just throws an exception.
	 * 
	 * @param actionLabel
	 */
	@Override
	public void setLabel(String actionLabel) {
		throw new UnsupportedOperationException();
	}

}
