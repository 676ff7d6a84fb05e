/*
 * Builds the list of workspace selection actions for the session user: favourite workspaces first,
 * then the other accessible ones, then hidden ones, with localized VerticalBreak headers between
 * the groups. During load the favourite workspace names are read from the profile setting
 * "favoriteWorkspaceNames" into favoriteWorkspaces. Each action gets its own FavoriteModel, which
 * reads and toggles membership in that list through isFavorite and setFavorite. setFavorite writes
 * the changed list back to the profile, and detach drops the cached names together with the loaded
 * actions.
 */
package dlab.memyak.workspace.selection;

import dlab.api.memyak.workspace.IAccessibleWorkspace;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.user.IPerson;
import dlab.memyak.MemyakApplication;
import dlab.memyak.profile.ProfileSettings;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.resources.PropertyResource;
import dlab.util.text.TextMessage;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.list.VerticalBreak;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a model for the workspace selection actions of the current user.
 * 
 *
 */
public class WorkspaceActionsModel extends LoadableDetachableModel<ArrayList<AbstractAction>> {
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds only the workspace name, not a flag, so every read asks the outer model's current
	 * favourite list and every write goes through setFavorite.
	 */
	private class FavoriteModel extends Model<Boolean> {
		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		private String workspaceName;

		/**
		 * Constructor.
		 * 
		 * @param workspaceName name of workspace
		 */
		public FavoriteModel(String workspaceName) {
			Arg.notNull(workspaceName, "workspaceName");
			this.workspaceName = workspaceName;
		}

		/**
		 * Get object.
		 * 
		 * @return true or false
		 */
		@Override
		public Boolean getObject() {
			return isFavorite(workspaceName);
		}

		/**
		 * Set object of class.
		 * 
		 * @param object new object
		 */
		@Override
		public void setObject(Boolean object) {
			setFavorite(workspaceName, object);
		}
	}

	/** logger for this class. */
	private static final Logger logger = LoggerFactory.getLogger(WorkspaceActionsModel.class);

	/**
	 * Favourite workspace names cached for one request; null until load runs and again after
	 * detach.
	 */
	private List<String> favoriteWorkspaces;

	@Override
	public void detach() {
		// Clearing the cache here makes the next request read the favourites from the profile
		// settings again, so changes made elsewhere show up.
		favoriteWorkspaces = null;
		super.detach();
	}

	/**
	 * Returns {@link List} with accessible workspaces regarding current session.
	 * 
	 * @return {@link List} List of {@link IAccessibleWorkspace}s.
	 */
	private List<IAccessibleWorkspace> getAccessibleWorkspaces() {
		// Stays null if the service throws; load treats a null result as "no accessible
		// workspaces".
		List<IAccessibleWorkspace> _workspaces = null;
		try {
			_workspaces = getWorkspaceService().getAccessibleWorkspaces(DatenlaborSession.get().getUser());
		} catch (final Throwable _t) {
			logger.error("Failure getting accessible workspaces.", _t);
		}
		return _workspaces;
	}

	private List<String> getFavoriteWorkspaces() {
		if (favoriteWorkspaces == null) {
			// load is called only to refill favoriteWorkspaces; the action list it builds here is
			// not kept as the model object.
			load();
		}
		return favoriteWorkspaces;
	}

	private List<IAccessibleWorkspace> getHiddenWorkspaces() {
		List<IAccessibleWorkspace> _workspaces = null;
		try {
			_workspaces = getWorkspaceService().getHiddenWorkspaces(DatenlaborSession.get().getUser());
		} catch (final Throwable _t) {
			logger.error("Failure getting hidden workspaces.", _t);
		}
		return _workspaces;
	}

	/**
	 * Get workspace service {@link IWorkspaceService}.
	 * 
	 * @return workspace service
	 */
	public IWorkspaceService<?, ?> getWorkspaceService() {
		return MemyakApplication.get().getWorkspaceService();
	}

	private boolean isFavorite(String workspaceName) {
		return getFavoriteWorkspaces().contains(workspaceName);
	}

	/**
	 * Example: favourites [A], accessible [A, B], hidden [H] gives [favourites break, A, default
	 * break, B, hidden break, H]. With no favourites, the default workspaces come first and have
	 * no header.
	 */
	@Override
	protected ArrayList<AbstractAction> load() {
		ArrayList<AbstractAction> _favorites = new ArrayList<AbstractAction>();
		ArrayList<AbstractAction> _default = new ArrayList<AbstractAction>();
		ArrayList<AbstractAction> _workspaceActions = new ArrayList<AbstractAction>();
		// Must come before the loop, because isFavorite reads favoriteWorkspaces and would
		// otherwise call load again.
		favoriteWorkspaces = loadFavoriteWorkspaces();
		List<IAccessibleWorkspace> _accessibleWorkspaces = getAccessibleWorkspaces();
		if (_accessibleWorkspaces != null) {
			for (IAccessibleWorkspace _workspace : _accessibleWorkspaces) {
				if (isFavorite(_workspace.getWorkspaceName())) {
					_favorites.add(new WorkspaceAction(_workspace, true, new FavoriteModel(_workspace.getWorkspaceName())));
				} else {
					_default.add(new WorkspaceAction(_workspace, true, new FavoriteModel(_workspace.getWorkspaceName())));
				}
			}
		}
		if (!_favorites.isEmpty()) {
			_workspaceActions.add(new VerticalBreak(PropertyResource.getString(WorkspaceActionsModel.class,
					DatenlaborSession.get().getLocale(), "favoriteWorkspaces")));
			_workspaceActions.addAll(_favorites);
			// The "default" header is added only when both groups have entries, since a lone group
			// needs no separator.
			if (!_default.isEmpty()) {
				VerticalBreak _break = new VerticalBreak(PropertyResource.getString(WorkspaceActionsModel.class,
						DatenlaborSession.get().getLocale(), "defaultWorkspaces"));
				_workspaceActions.add(_break);
			}
		}
		_workspaceActions.addAll(_default);

		List<IAccessibleWorkspace> _hiddenWorkspaces = getHiddenWorkspaces();

		if (_hiddenWorkspaces != null && !_hiddenWorkspaces.isEmpty()) {
			VerticalBreak _break = new VerticalBreak(PropertyResource.getString(WorkspaceActionsModel.class,
					DatenlaborSession.get().getLocale(), "hiddenWorkspaces"));
			_workspaceActions.add(_break);
			// Hidden workspaces are listed without a favourite check, so a hidden favourite still
			// appears only in this section.
			for (IAccessibleWorkspace _workspace : _hiddenWorkspaces) {
				_workspaceActions.add(
						new WorkspaceAction(_workspace, true, new FavoriteModel(_workspace.getWorkspaceName())));
			}
		}

		return _workspaceActions;
	}

	private List<String> loadFavoriteWorkspaces() {
		final IPerson _user = DatenlaborSession.get().getUser();

		List<String> _favoriteWorkspaceNames = new ArrayList<String>();

		// Anonymous users always get an empty list. A load failure is logged only at debug level
		// and also leaves the list empty.
		if (_user.isAuthenticated()) {
			try {
				final Object _workspaceNames = ProfileSettings.loadSetting("favoriteWorkspaceNames");
				if (_workspaceNames != null) {
					_favoriteWorkspaceNames = ArrayUtils.toStringList(_workspaceNames);
				}
			} catch (final Exception _e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failure loading settings for " + TextMessage.uidMessage(_user.getUserId()), _e);
				}
			}
		}

		return _favoriteWorkspaceNames != null ? _favoriteWorkspaceNames : new ArrayList<String>(0);
	}

	/**
	 * Marks or unmarks a workspace as favorite and stores the favorites.
	 * 
	 * @param workspaceName name of the workspace
	 * @param favorite whether the workspace is to be a favorite
	 */
	public void setFavorite(String workspaceName, boolean favorite) {
		// The contains checks make repeated marking or unmarking a no-op, so duplicates never
		// enter the list and nothing is stored needlessly.
		if (favorite && !getFavoriteWorkspaces().contains(workspaceName)) {
			getFavoriteWorkspaces().add(workspaceName);
			storeFavoriteWorkspaces(getFavoriteWorkspaces());
		} else if (!favorite && getFavoriteWorkspaces().contains(workspaceName)) {
			getFavoriteWorkspaces().remove(workspaceName);
			storeFavoriteWorkspaces(getFavoriteWorkspaces());
		}
	}

	private void storeFavoriteWorkspaces(List<String> workspaceNames) {
		final IPerson _user = DatenlaborSession.get().getUser();

		// For anonymous users nothing is persisted, and the in-memory change is lost at the next
		// detach.
		if (_user.isAuthenticated()) {
			try {
				if (workspaceNames != null) {
					ProfileSettings.storeSetting("favoriteWorkspaceNames",
							ArrayUtils.toArray(String.class, workspaceNames));
				}
			} catch (final Exception _e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failure storing settings for " + TextMessage.uidMessage(_user.getUserId()), _e);
				}
			}
		}
	}
}
