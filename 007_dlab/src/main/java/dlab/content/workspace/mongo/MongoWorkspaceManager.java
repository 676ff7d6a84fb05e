/*
 * Creates, lists and deletes DLAB workspaces, each backed by its own Mongo database in the
 * MongoRepository that the resolver returns on each call. Permission checks and the creator's
 * initial grant go through a MongoWorkspaceAccessManager that is built lazily around this manager
 * and reads the repository and node manager back from it. create and delete are synchronized on
 * the instance, and listing filters the repository's workspaces by the READ check.
 */
package dlab.content.workspace.mongo;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.INodeManager;
import dlab.api.content.workspace.IWorkspaceManager;
import dlab.api.user.IPerson;
import dlab.content.mongo.MongoRepository;
import dlab.content.node.mongo.MongoNode;
import dlab.content.node.mongo.MongoSession;
import dlab.directory.Person;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides workspace management for DLAB content.
 * 
 */

public class MongoWorkspaceManager implements IWorkspaceManager<MongoSession, MongoNode> {

	private static final Logger logger = LoggerFactory.getLogger(MongoWorkspaceManager.class);
	
	/**
	 * The allowed characters in a workspace name
	 */
	
	public static final String ALLOWED_WORKSPACE_NAME_CHARACTERS = "_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";	

	/**
	 * Is name valid workspace name?
	 * 
	 * @param workspaceName
	 * @return true if the workspace name is valid, otherwise false
	 */
	
	public static boolean isWorkspaceNameValid(String workspaceName) {
		// A name is valid exactly when every character is an ASCII letter, digit or underscore and
		// the first is not a digit: _ws1 passes, 1ws fails on the leading digit and my-ws fails on
		// the hyphen. An empty name returns false.
		if (StringUtils.isNotEmpty(workspaceName)) {
			for (int _i = 0; _i < workspaceName.length(); _i++) {
				if (ALLOWED_WORKSPACE_NAME_CHARACTERS.indexOf(workspaceName.charAt(_i)) < 0) {
					return false;
				}
			}
			if (Character.isDigit(workspaceName.charAt(0))) {
				return false;
			} else if (workspaceName.indexOf(' ') == 0) {
				return false;
			} else if (workspaceName.lastIndexOf(' ') == workspaceName.length()-1) {
				return false;
			}
			return true;
		} 
		return false; 
	}
	
	/**
	 * The repository resolver
	 */
	
	private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;

	/**
	 * The cached node manager
	 */

	private transient INodeManager<MongoSession, MongoNode> nodeManager;

	/**
	 * The cached workspace access manager
	 */

	private transient IAccessManager accessManager;


	/** 
	 * Creates a workspace manager
	 * 
	 * @param repositoryResolver -> the repository resolver
	 */

	public MongoWorkspaceManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver) {
		Arg.notNull(repositoryResolver, "repositoryResolver");
		this.repositoryResolver = repositoryResolver;
	}

	/** 
	 * {@inheritDoc}
	 */

	public synchronized void create(String name, Principal principal) throws Exception {
		Arg.notNull(name, "name");
		Arg.notNull(principal, "principal");
		MongoSession _session = null;
		try {
			// The database is created first, and its session is logged out in finally even if
			// granting fails.
			_session = getRepository().createMongoDb(name);
			// The creator is recorded by its Person string when it is an IPerson, otherwise by its
			// name, and is granted ADMINISTRATE together with ADMIN_ROLE; setAllowedTo first
			// requires the principal to pass the ADMINISTRATE check.
			String _principalName = principal instanceof IPerson ? Person.getPersonString((IPerson)principal) : principal.getName(); 
			getAccessManager().setAllowedTo(IAccessManager.Operation.ADMINISTRATE, name, principal, new String[] { _principalName, "ADMIN_ROLE" });
		} finally {
			getRepository().logout(_session);			
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */

	public synchronized void delete(String name, Principal principal) throws Exception {
		Arg.notNull(name, "name");
		Arg.notNull(principal, "principal");
		// Only principals allowed to administrate the workspace may drop its database; all others
		// get an IllegalAccessException.
		if (getAccessManager().isAllowedTo(IAccessManager.Operation.ADMINISTRATE, name, principal)) {
			getRepository().deleteMongoDb(name);
		} else {
			throw new IllegalAccessException("The "  + TextMessage.uidMessage(principal.getName()) +" is not allowed to delete the " + TextMessage.message("workspace", name));
		}
	}	

	/**
	 * {@inheritDoc}
	 */

	public IAccessManager getAccessManager() {
		// Built on first use without synchronization; the field is transient, so after
		// deserialization a new one is built on demand.
		if (accessManager == null) {
			accessManager = new MongoWorkspaceAccessManager(this);
		}
		return accessManager;
	}

	/**
	 * {@inheritDoc}
	 */

	public INodeManager<MongoSession, MongoNode> getNodeManager() {
		// The node manager is taken from the first resolved repository and kept, whereas
		// getRepository resolves again on every call.
		if (nodeManager == null) {
			nodeManager = repositoryResolver.resolveRepository().getNodeManager();
		}
		return nodeManager;
	}

	/**
	 * {@inheritDoc}
	 */

	public MongoRepository getRepository() {
		return (MongoRepository) repositoryResolver.resolveRepository();
	}

	/**
	 * {@inheritDoc}
	 */

	public List<String> getWorkspaces() throws Exception {
		// Filters with a newly constructed Person as the principal.
		return getWorkspaces(new Person());
	}

	/**
	 * {@inheritDoc}
	 */

	public List<String> getWorkspaces(Principal principal) throws Exception {
		List<String> _workspaces = new ArrayList<String>();
		// Each repository workspace is kept only if the principal passes the READ check, which
		// also accepts EDIT and ADMINISTRATE grants through the fallback chain.
		for (String _w : getRepository().getWorkspaces()) {
			if (getAccessManager().isAllowedTo(IAccessManager.Operation.READ, _w, principal)) {
				_workspaces.add(_w);
			}
		}
		return _workspaces;
	}
	
	/**
	 * {@inheritDoc}
	 */
	
	public boolean hasWorkspace(String name) {
		try {
			// A default login is enough to list every database name through the Mongo driver; any
			// failure, including a failed login, is logged and reported as false.
			MongoSession _session = getRepository().login();
			try {
				if (!_session.getMongo().getDatabaseNames().contains(name)) {
					return false;
				}
				return true;
			} finally {
				getRepository().logout(_session);
			}
		} catch (Throwable _t) {
			logger.error("Failure detecting workspace", _t);
			return false;
		}
	}

	/** 
	 * {@inheritDoc}
	 */

	public void rename(String from, String to, Principal principal)
			throws Exception {
		throw new UnsupportedOperationException();
	}



}
