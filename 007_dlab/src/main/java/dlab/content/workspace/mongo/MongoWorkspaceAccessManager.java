/*
 * Decides which roles may administrate, edit, create, delete or read a DLAB workspace stored in
 * Mongo, and lets administrators change those grants. The grants live as multi-valued properties
 * on a utility node at /_ADMIN inside each workspace. cachePut logs into the workspace, reads them
 * into a Workspace holder and puts it into a static TinyCache that all instances share, so lookups
 * go to the cache first and reload on a miss. isAllowedTo combines special cases (the _ADMIN node,
 * ADMIN_ROLE, UserProfiles) with the cached role lists and a fallback chain to stronger
 * operations. setWorkspaceAccess writes the properties, stores the node and then reloads the cache
 * entry.
 */
package dlab.content.workspace.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import dlab.api.content.IRepository;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.service.IContentManager;
import dlab.api.content.workspace.IWorkspaceManager;
import dlab.api.user.IPerson;
import dlab.api.user.IRoles;
import dlab.content.node.mongo.MongoNode;
import dlab.content.node.mongo.MongoSession;
import dlab.directory.Roles;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.cache.TinyCache;
import dlab.util.text.TextMessage;

import java.io.Serializable;
import java.security.Principal;

/**
 * 
 * A workspace access manager that manages
 * access to DLAB workspaces having Mongo storage.
 * 
 */

public class MongoWorkspaceAccessManager implements IAccessManager {

	/**
	 * The _ADMIN root node name
	 */

	public final static String ADMIN_NODE_NAME = "_ADMIN";

	/**
	 * The _ADMIN root node path
	 */

	public final static String ADMIN_NODE_PATH = "/" + ADMIN_NODE_NAME;

	/**
	 * The workspaceManager
	 */

	private IWorkspaceManager<MongoSession, MongoNode> workspaceManager;

	/**
	 * Per-workspace snapshot of the role arrays read from the _ADMIN node, used only as a cache
	 * value; hashCode follows the workspace name, which the setter requires to be non-null.
	 */
	private class Workspace  implements Serializable  {
		private static final long serialVersionUID = 1L;
		private String workspace;
		/**
		 * Administrators come from nodeEditAccessRoles, editors from workspaceEditAccessRoles and
		 * readers from workspaceAccessRoles; the editors array serves EDIT, CREATE and DELETE
		 * alike.
		 */
		private String[] administrators, editors, readers;
		public Workspace(String workspace) {
			setWorkspace(workspace);
		}
		public String[] getAdministrators() {
			return administrators;
		}
		public String[] getEditors() {
			return editors;
		}
		public String[] getReaders() {
			return readers;
		}
		public String getWorkspace() {
			return workspace;
		}
		public int hashCode() {
			return getWorkspace().hashCode();
		}
		public void setAdministrators(String... administrators) {
			this.administrators = administrators;
		}
		public void setEditors(String... editors) {
			this.editors = editors;
		}
		public void setReaders(String... readers) {
			this.readers = readers;
		}
		public void setWorkspace(String workspace) {
			Arg.notNull(workspace, "workspace");
			this.workspace = workspace;
		}
		public String toString() {
			return getWorkspace();
		}
	}

	/**
	 * The workspace cache
	 */

	private static TinyCache<String, Workspace> cache = new TinyCache<String, Workspace>();

	/** 
	 * Creates a workspace access manager 
	 * 
	 * @param workspaceManager -> the workspace manager
	 */

	public MongoWorkspaceAccessManager(IWorkspaceManager<MongoSession, MongoNode> workspaceManager) {
		Arg.notNull(workspaceManager, "workspaceManager");
		this.workspaceManager = workspaceManager;
		// The cache is static, so each constructed manager resets the eviction time of the one
		// cache shared by all instances to 20 seconds.
		cache.setSecondsUntilEviction(20);
	}

	/**
	 * Maps the operation onto a cached role array: ADMINISTRATE to administrators, EDIT, CREATE
	 * and DELETE to editors, READ to readers. If the workspace could not be loaded, or the
	 * operation matches none of these, an empty array is returned, so the caller sees no granted
	 * role.
	 */
	private String[] cacheGet(IAccessManager.Operation operation, String workspace, Principal principal) throws Exception {
		Workspace _workspace = cacheGet(workspace, principal);
		if (_workspace != null) {
			if (operation.equals(Operation.ADMINISTRATE)) {
				return _workspace.getAdministrators();
			} else if (operation.equals(Operation.EDIT)) {
				return _workspace.getEditors();
			} else if (operation.equals(Operation.CREATE)) {
				return _workspace.getEditors();
			} else if (operation.equals(Operation.DELETE)) {
				return _workspace.getEditors();
			} else if (operation.equals(Operation.READ)) {
				return _workspace.getReaders();
			}
		}
		return new String[0];
	}

	/**
	 * Loads the entry on a miss and then reads the cache again; the second get still returns null
	 * when cachePut stored nothing.
	 */
	private Workspace cacheGet(String workspace, Principal principal) throws Exception {
		Workspace _workspace = cache.get(workspace);
		if (_workspace == null) {
			cachePut(workspace, principal);
		}
		return cache.get(workspace);
	}

	/**
	 * Rebuilds the cache entry for a workspace by logging into it as the given principal and
	 * reading the three role properties from its _ADMIN node.
	 */
	private void cachePut(String workspace, Principal principal) throws Exception {
		Workspace _workspace = new Workspace(workspace);
		MongoSession _adminSession = null;
		// UserProfiles is never cached, so its lookups yield an empty array; isAllowedTo opens
		// READ and EDIT there before it consults the cache.
		if (workspace.equals("UserProfiles")) {
			return;
		}
		try {
			// The old entry is removed first, so if login or reading fails afterwards the
			// workspace is left uncached and the next lookup tries again.
			cache.remove(workspace);
			_adminSession = getRepository().login(workspace, principal);
			try {
				MongoNode _adminNode = getAdminNode(_adminSession);
				_workspace.setReaders(getPropertyManager().getValues(_adminNode, "workspaceAccessRoles", String.class));
				_workspace.setEditors(getPropertyManager().getValues(_adminNode, "workspaceEditAccessRoles", String.class));
				_workspace.setAdministrators(getPropertyManager().getValues(_adminNode,"nodeEditAccessRoles", String.class));
				// The put happens only after all three arrays were read, so a cached entry never
				// holds a partial set of roles.
				cache.put(workspace, _workspace);
			} catch (Throwable _e) {
				//Failures reading the access roles are ignored and nothing is cached
			}
		} finally {
			// Runs even when login threw, in which case the session passed here is still null.
			workspaceManager.getRepository().logout(_adminSession);
		}
	}

	/**
	 * {@inheritDoc}
	 */

	public void checkContext(Object context) throws Exception {
		Arg.notNull(context, "context");
		// Accepted contexts are a workspace name or an instance of the repository's node or
		// session type; anything else is rejected before any lookup.
		if (!(context instanceof String)
				&& !getRepository().getNodeType().isAssignableFrom(context.getClass())
				&& !getRepository().getSessionType().isAssignableFrom(context.getClass()))
		{
			throw new IllegalArgumentException("The context " + context.getClass() + " is not supported.");
		}
	}

	/**
	 * Returns the _ADMIN utility node of the session's workspace.
	 * 
	 * <p>
	 * If no node exists at the _ADMIN path a new one is created.
	 * </p>
	 *
	 * @param session -> the workspace session
	 * @return the _ADMIN utility node
	 */

	private MongoNode getAdminNode(MongoSession session) throws Exception {

		MongoNode _adminNode = null;
		
		// Looks up the document whose _path is /_ADMIN in the session's collection; when findOne
		// returns null, a new node named _ADMIN is built for the session instead.
		DBObject _selectQuery = new BasicDBObject();
		_selectQuery.put("_path", ADMIN_NODE_PATH);
		
		DBObject _node = session.getCollection().findOne(_selectQuery);
		if (_node != null) {
			_adminNode = new MongoNode(session, _node);
		} else {
			_adminNode = new MongoNode(session, ADMIN_NODE_NAME);
		}
		// Applied to both the found node and the newly built one, so the content manager marks the
		// returned node as a utility node either way.
		getContentManager().makeUtilityNode(_adminNode);
		return _adminNode;
	}

	/**
	 * {@inheritDoc}
	 */

	public Iterable<String> getAllowedTo(IAccessManager.Operation operation, Object context) throws Exception {
		// Roles are looked up with the repository's current user, which is used only to log in on
		// a cache miss; an uncached workspace yields an empty Roles.
		return new Roles(getWorkspaceAccess(operation, context, getUser()));
	}

	private IContentManager<MongoSession, MongoNode> getContentManager() {
		return getRepository().getContentManager();
	}
	
	private IPropertyManager<MongoNode> getPropertyManager() {
		return workspaceManager.getNodeManager().getPropertyManager();	
	}
	
	private IRepository<MongoSession, MongoNode> getRepository() {
		return workspaceManager.getRepository();
	}
	
	private Principal getUser() {
		return getRepository().getCurrentUser();
	}	

	/**
	 * Returns the allowed principals to perform the operation on the workspace.
	 *
	 * @param operation -> the operation to perform
	 * @param context -> the workspace context
	 * @param principal -> the principal
	 * @return the allowed roles to perform the operation on the workspace
	 */

	private String[] getWorkspaceAccess(IAccessManager.Operation operation, Object context, Principal principal) throws Exception {
		Arg.notNull(operation, "operation");
		Arg.notNull(context, "context");
		// The principal is passed through only for the login done on a cache miss; it does not
		// filter the returned roles.
		return cacheGet(operation, getWorkspaceName(context), principal);
	}

	/**
	 * Returns the workspace name for a context.
	 *
	 * @param context -> the context
	 * @return the workspace name for the context.
	 */

	private String getWorkspaceName(Object context) throws Exception {
		// A name is used as is; sessions and nodes give their session's database name as the
		// workspace name. Node or session types that pass checkContext but are neither MongoNode
		// nor MongoSession end in the exception branch.
		if (context instanceof String) {
			return (String) context;
		} else if (context instanceof MongoSession) {
			return ((MongoSession) context).getDbName();
		} else if (context instanceof MongoNode) {
			return ((MongoNode) context).getSession().getDbName();
		} else {
			throw new IllegalArgumentException("The  " + TextMessage.message("context", context) + " is not supported.");
		}
	}

	/**
	 * {@inheritDoc}
	 */

	public boolean isAdmin(Principal principal) {
		Arg.notNull(principal, "principal");
		// Only an IPerson's roles, or a principal that is itself an iterable of role names, can
		// carry ADMIN_ROLE; any other principal is never an admin.
		if (principal instanceof IPerson) {
			return isAdminRole(((IPerson) principal).getRoles());
		} else if (principal instanceof Iterable<?>) {
			return isAdminRole((Iterable<String>) principal);
		}
		return false;
	}

	/**
	 * Is admin node
	 * 
	 * @param context
	 * @return true if the context is the admin node, otherwise false 
	 * @throws Exception
	 */
	
	private boolean isAdminNode(Object context) throws Exception {
		if (context instanceof MongoNode) {
			MongoNode _node = (MongoNode)context;
			// Both conditions must hold: the node sits at /_ADMIN and directly under the root.
			if (_node.getPath().equals(ADMIN_NODE_PATH) && (_node.getParent().isRoot())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/** 
	 * {@inheritDoc}
	 */

	public boolean isAdminRole(Iterable<String> roles) {
		if (roles != null) {
			// IRoles answers contains itself; any other iterable is first wrapped in a Roles so
			// that the lookup works the same way.
			if (roles instanceof IRoles) {
				if (((IRoles)roles).contains("ADMIN_ROLE")) {
					return true;
				}
			} else if (new Roles(roles).contains("ADMIN_ROLE")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */

	public boolean isAdminRole(String... roles) {
		if (roles != null) {
			return ArrayUtils.contains(roles, "ADMIN_ROLE");
		} else {
			return false;
		}
	}

	/** 
	 * {@inheritDoc}
	 */

	public boolean isAllowedTo(IAccessManager.Operation operation, Object context, Iterable<String> roles) throws Exception {
		checkContext(context);
		Arg.notNull(operation, "operation");
		Arg.notNull(roles, "roles");
		// Deleting the _ADMIN node is refused before any role check, so even ADMIN_ROLE cannot
		// remove the stored grants through this method.
		if (operation.equals(Operation.DELETE) && isAdminNode(context)) {
			return false;
		}
		// ADMIN_ROLE grants every other operation without touching the cache.
		if (isAdminRole(roles)) return true;		
		// After the admin check, anyone may read and edit the UserProfiles workspace
		if (getWorkspaceName(context).equals("UserProfiles") && (operation.equals(IAccessManager.Operation.EDIT) || operation.equals(IAccessManager.Operation.READ))) return true;
		// The caller's roles are matched against the cached list for this operation, which is
		// loaded with the current user's login on a miss.
		String[] _allowedTo = getWorkspaceAccess(operation, context, getUser());
		boolean _allowance = new Roles(_allowedTo).containsAny(roles);
		if (_allowance) {
			return true; 
		}
		// Without a direct match the check falls back to a stronger operation: READ, CREATE and
		// DELETE retry as EDIT, EDIT retries as ADMINISTRATE, and ADMINISTRATE stops with false,
		// so the recursion ends after at most two extra calls. For example, READ with roles [bob],
		// where readers are [alice] and editors are [bob], fails on readers and then passes as
		// EDIT.
		if (operation.equals(IAccessManager.Operation.ADMINISTRATE)) {
			return _allowance;
		} else if (operation.equals(IAccessManager.Operation.EDIT)) {
			return isAllowedTo(IAccessManager.Operation.ADMINISTRATE, context, roles);
		} else if (operation.equals(IAccessManager.Operation.CREATE)) {
			return isAllowedTo(IAccessManager.Operation.EDIT, context, roles);
		} else if (operation.equals(IAccessManager.Operation.DELETE)) {
			return isAllowedTo(IAccessManager.Operation.EDIT, context, roles);
		} else if (operation.equals(IAccessManager.Operation.READ)) {
			return isAllowedTo(IAccessManager.Operation.EDIT, context, roles);
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */

	public boolean isAllowedTo(IAccessManager.Operation operation, Object context, Principal principal) throws Exception {
		Arg.notNull(operation, "operation");
		Arg.notNull(principal, "principal");
		// An IPerson is checked by its roles, an iterable principal by its own elements, and any
		// other principal by its name used as a single role.
		if (principal instanceof IPerson) {
			return isAllowedTo(operation, context, (Iterable<String>) ((IPerson) principal).getRoles());
		} else if (principal instanceof Iterable<?>) {
			return isAllowedTo(operation, context, (Iterable<String>) principal);
		} else {
			return isAllowedTo(operation, context, principal.getName());
		}
	}

	/** 
	 * {@inheritDoc}
	 */

	public boolean isAllowedTo(IAccessManager.Operation operation, Object context, String... roles) throws Exception {
		// The names are wrapped in Roles so that the iterable overload does the actual check.
		return isAllowedTo(operation, context, (Iterable<String>) new Roles(roles));
	}

	/**
	 * {@inheritDoc}
	 */

	public boolean isAuthenticated(Principal principal) {
		Arg.notNull(principal, "principal");
		// Only an IPerson can report itself authenticated; every other principal counts as
		// unauthenticated.
		if (principal instanceof IPerson) {
			return ((IPerson) principal).isAuthenticated();
		} else {
			return false;
		}
	}

	/** 
	 * {@inheritDoc}
	 */

	public void setAllowedTo(IAccessManager.Operation operation, Object context, Principal principal, Iterable<String> roles) throws Exception {
		// A null iterable is passed on as a null array; otherwise its elements are converted into
		// a String array for the varargs overload.
		setAllowedTo(operation, context, principal, roles != null ? ArrayUtils.toArray(String.class, roles) : null);
	}

	/** 
	 * {@inheritDoc}
	 */

	public void setAllowedTo(IAccessManager.Operation operation, Object context, Principal principal, String... roles) throws Exception {
		// Changing any grant requires the principal itself to pass the ADMINISTRATE check on the
		// same context.
		if (!isAllowedTo(Operation.ADMINISTRATE, context, principal)) {
			throw new IllegalAccessException("Unallowed access " + TextMessage.message("operation", operation) + " " + TextMessage.message("principal", principal.getName()) + " " + TextMessage.message("context", context));
		}
		setWorkspaceAccess(operation, context, principal, roles);
	}

	/**
	 * Sets the allowed principals to perform the operation on the workspace.
	 *
	 * @param operation -> the operation to perform
	 * @param context -> the context
	 * @param principal -> the principal
	 * @param roles -> the allowed roles to perform the operation on the workspace
	 */

	private void setWorkspaceAccess(IAccessManager.Operation operation, Object context, Principal principal, String... roles) throws Exception {
		MongoSession _session = null;
		MongoNode _adminNode = null;
		String _workspace = getWorkspaceName(context);
		try {
			// When the context already is the _ADMIN node it is written directly and no session is
			// opened; otherwise the principal logs into the workspace to reach that node.
			if (isAdminNode(context)) {
				_adminNode = (MongoNode) context;
			} else {
				_session = getRepository().login(_workspace, principal);
				_adminNode = getAdminNode(_session);
			}
			if (operation.equals(IAccessManager.Operation.READ)) {
				getPropertyManager().setValues(_adminNode, "workspaceAccessRoles", (Object[]) roles);
				getRepository().getNodeManager().store(_adminNode, principal);
			} else if (operation.equals(IAccessManager.Operation.EDIT)) {
				getPropertyManager().setValues(_adminNode, "workspaceEditAccessRoles", (Object[]) roles);
				getRepository().getNodeManager().store(_adminNode, principal);
			} else if (operation.equals(IAccessManager.Operation.ADMINISTRATE)) {
				// ADMINISTRATE writes both workspaceAdminAccessRoles and nodeEditAccessRoles; the
				// cache reads administrators back from nodeEditAccessRoles.
				getPropertyManager().setValues(_adminNode, "workspaceAdminAccessRoles", (Object[]) roles);
				getPropertyManager().setValues(_adminNode, "nodeEditAccessRoles", (Object[]) roles);				
				getRepository().getNodeManager().store(_adminNode, principal);
			} else if (operation.equals(IAccessManager.Operation.DELETE)) {
				// DELETE grants cannot be set here; DELETE checks use the editors list instead.
				throw new UnsupportedOperationException();
			}
		} finally {
			// Logout and cache reload run even when writing failed, so the cache is rebuilt from
			// what the workspace holds rather than from what was requested.
			getRepository().logout(_session);
			cachePut(_workspace, principal);
		}
	}

}
