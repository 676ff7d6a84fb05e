package dlab.content.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.export.IRepositoryExporter;
import dlab.api.content.export.IRepositoryImporter;
import dlab.api.content.ocm.IObjectContentMapper;
import dlab.api.content.service.IContentManager;
import dlab.api.exceptions.content.WorkspaceAlreadyExistingException;
import dlab.api.user.ICurrentUserResolver;
import dlab.conten.export.mongo.MongoExporter;
import dlab.conten.export.mongo.MongoImporter;
import dlab.content.manager.ContentManager;
import dlab.content.node.mongo.MongoNode;
import dlab.content.node.mongo.MongoNodeManager;
import dlab.content.node.mongo.MongoSession;
import dlab.content.ocm.OCM;
import dlab.content.workspace.mongo.MongoWorkspaceManager;
import dlab.directory.Person;
import dlab.util.arg.Arg;
import dlab.util.cache.TinyCache;
import dlab.util.collection.ConcurrentHashSet;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.util.versionnumbers.VersionNumbers;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.LogManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * An {@link IRepository} for MongoDB. Related packages:
 * <ul>
 * <li>Import/Export: dlab.conten.export.mongo</li>
 * <li>Object content Mapper: dlab.content.ocm</li>
 * </ul>
 *
 *
 */
public class MongoRepository		implements IRepository<MongoSession, MongoNode> {

	private static final Logger logger = LoggerFactory.getLogger(MongoRepository.class);

	private ICurrentUserResolver currentUserResolver;

	private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;

	private MongoWorkspaceManager workspaceManager;
	private MongoNodeManager nodeManager;
	private IContentManager<MongoSession, MongoNode> contentManager;

	/**
	 * Default lock timeout of 24 * 60 * 60 = 86400 seconds, one day. getLockTimeOutInSeconds
	 * restores this value whenever the field is zero or negative.
	 */
	private int lockTimeOutInSeconds = 24 * 60 * 60;

	private MongoServer[] mongoServers;
	private String mongoUid;
	private String mongoSource;
	private String mongoPassword;
	private MongoClient mongoClient;

	/**
	 * Holds the server version and the version-support flag, so buildInfo is not run on every
	 * call.
	 */
	private TinyCache<String, Object> universalCache = new TinyCache<>(60);	// 1 Minute

	/** Reachable MongoDB indexes. */
	private static TinyCache<String, String> indexes = new TinyCache<>(0);	// No Timeout!
	/** Unallowed MongoDB indexes. TimeOut = 1h */
	private static TinyCache<String, String> unallowedIndexes = new TinyCache<>(60 * 60);

	private static final String WORKSPACE_NAMES = "workspaceNames";
	/**
	 * Static, so every repository instance shares one cached set of database names. A database
	 * created outside this class shows up only after the entry expires.
	 */
	private static TinyCache<String, Set<String>> workspaces = new TinyCache<>(3);	// 3 seconds

	/**
	 * Without uid and password the client connects unauthenticated. Credentials are used only if
	 * uid, password and mongoSource are all set before the first getMongoClient call.
	 */
	public MongoRepository(
			IRepositoryResolver<MongoSession, MongoNode> repositoryResolver,
			ICurrentUserResolver currentUserResolver,
			MongoServer... mongoServers) {
		this(repositoryResolver, currentUserResolver, null, null, mongoServers);
	}

	public MongoRepository(
			IRepositoryResolver<MongoSession, MongoNode> repositoryResolver,
			ICurrentUserResolver currentUserResolver,
			String mongoUid,
			String mongoPassword,
			MongoServer... mongoServers) {

		// Resets java.util.logging for the whole JVM and routes it through SLF4J. This runs again
		// on every construction and drops any handlers installed earlier.
		LogManager.getLogManager().reset();
		SLF4JBridgeHandler.install();
		java.util.logging.Logger.getLogger("global").setLevel(Level.WARNING);

		setRepositoryResolver(repositoryResolver);
		setCurrentUserResolver(currentUserResolver);
		setMongoUid(mongoUid);
		setMongoPassword(mongoPassword);

		// At least one server is required, because getMongoClient builds its address list from
		// this array.
		Arg.notNull(mongoServers, "mongoServers");
		Arg.inRange(mongoServers.length, 1, Integer.MAX_VALUE, "mongoServers");

		this.mongoServers = mongoServers;

		logger.info("Using content repository with " + TextMessage.message("mongoServers", mongoServers));
	}

	/**
	 * Creates an unique index key.
	 * @param collection the collection which contains the target index.
	 * @param index the index.
	 * @return the comma separated full names of the indexed fields.
	 */
	private String createIndexKey(DBCollection collection, DBObject index) {

		// Example: for collection full name "db.nodes" and index {a:1, b:1} the key is
		// "db.nodes.a,db.nodes.b". Field order follows the index's keySet iteration.
		StringBuilder _key = new StringBuilder();
		Set<String> _keys = index.keySet();

		for (Iterator<String> _k = _keys.iterator(); _k.hasNext();) {
			_key.append(collection.getFullName() + "." + _k.next());
			if (_k.hasNext()) {
				_key.append(",");
			}
		}

		return _key.toString();
	}

	/** Creates a new {@link MongoSession} (database). If the name does already exist a
	 * {@link WorkspaceAlreadyExistingException} is thrown.
	 */
	public MongoSession createMongoDb(String name) throws Exception {

		// The name is validated before the existence check, so an invalid name never causes a
		// server round trip.
		Arg.notEmpty(name, "name");

		if (MongoWorkspaceManager.isWorkspaceNameValid(name)) {

			if (hasWorkspace(name)) {
				throw new WorkspaceAlreadyExistingException("The " + TextMessage.message("workspace", name) + " does already exist.");
			}

			// Create & access the DB.
			MongoSession _session = new MongoSession(name, new Person(), getRepositoryResolver());

			// Access the collection / speed up upcoming access to workspaces.
			_session.getCollection();
			// The name is added to the cached set so hasWorkspace sees the new database before the
			// cache refreshes from the server.
			getWorkspaces().add(_session.getDbName());

			return _session;

		} else {
			throw new IllegalArgumentException("The " + TextMessage.message("name", name) + " is not valid.");
		}
	}

	/** Deletes a MongoDB. */
	public void deleteMongoDb(String name) throws Exception {
		Arg.notEmpty(name, "name");
		// Names not found (case-insensitively) are ignored silently. The drop itself uses the name
		// as given.
		if (hasWorkspace(name)) {
			getMongoClient().dropDatabase(name);
			getWorkspaces().remove(name);
		}
	}

	/**
	 * Removes an index.
	 * @param collection the collection that should contain the index.
	 * @param index the index.
	 */
	public void dropIndex(DBCollection collection, DBObject index) {

		Arg.notNull(collection, "collection");
		Arg.notNull(index, "index");

		// * Workaround
		// ---------------
		index.removeField("/");
		// ---------------

		// Remove ID Index
		index.removeField("_id");

		// If only _id was left there is nothing to drop; the _id index itself is never dropped
		// here.
		if (index.keySet().isEmpty()) {
			return;
		}

		String _key = createIndexKey(collection, index);

		// Only indexes recorded in the static cache are dropped. An index not created through this
		// class is left untouched.
		if (indexes.contains(_key)) {
			collection.dropIndex(index);
			indexes.remove(_key);
			logger.debug("Dropping index for " + TextMessage.message("key", _key));
		}
	}

	/**
	 * Checks the reachability of an index before creating it. The potential created index
	 * depends on the fact, if the field is supported from MongoDB: only single field indexes
	 * on fields that exist and hold no Boolean values are created.
	 * @param collection the collection for the index.
	 * @param index the index.
	 * @param enforce <span class="em">if true</span>: enforces the index to be created even if it's not reachable.
	 */
	public void ensureIndex(DBCollection collection, DBObject index, boolean enforce) throws Exception {
		ensureIndex(collection, index, null, enforce);
	}

	/**
	 * Checks the reachability of an index before creating it. The potential created index
	 * depends on the fact, if the field is supported from MongoDB: only single field indexes
	 * on fields that exist and hold no Boolean values are created.
	 * @param collection the collection for the index.
	 * @param index the index.
	 * @param optionsObject the object options for the index.
	 * @param enforce <span class="em">if true</span>: enforces the index to be created even if it's not reachable.
	 */
	public void ensureIndex(DBCollection collection, DBObject index, DBObject optionsObject, boolean enforce) throws Exception {

		Arg.notNull(collection, "collection");
		Arg.notNull(index, "index");

		// Stays true when enforce is set, so the field checks and the unallowed cache are
		// bypassed.
		boolean indexAllowed = true;

		// * Workaround
		// ---------------
		index.removeField("/");
		// ---------------

		if (index.keySet().isEmpty()) {
			return;
		}

		String _key = createIndexKey(collection, index);

		// A key already recorded causes no server call at all, even if its options differ from
		// this call.
		if (!indexes.contains(_key)) {

			if (!enforce) {
				indexAllowed = isIndexAllowed(collection, index, _key);
			}

			if (indexAllowed) {

				if (optionsObject != null) {
					collection.createIndex(index, optionsObject);
				} else {
					collection.createIndex(index);
				}

				// Recorded in a static cache with no timeout and shared by all instances, so later
				// calls for this key skip creation.
				indexes.put(_key, _key);
				logger.debug("Ensuring index for " + TextMessage.message("key", _key) + " with " + TextMessage.message("options", optionsObject));

			} else {
				logger.debug("Unallowed index for " + TextMessage.message("key", _key) + " with " + TextMessage.message("options", optionsObject));
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public IContentManager<MongoSession, MongoNode> getContentManager() {
		if (contentManager == null) {
			contentManager = (IContentManager) new ContentManager(getRepositoryResolver());
		}
		return contentManager;
	}

	@Override
	public Principal getCurrentUser() {
		return getCurrentUserResolver().resolveCurrentUser();
	}

	public ICurrentUserResolver getCurrentUserResolver() {
		return currentUserResolver;
	}

	public IRepositoryExporter getExporter() {
		return new MongoExporter(getRepositoryResolver());
	}

	public IRepositoryImporter getImporter() {
		return new MongoImporter(getRepositoryResolver());
	}

	@Override
	public int getLockTimeOutInSeconds() {
		// Zero or negative values fall back to one day, and the fallback is stored in the field.
		if (lockTimeOutInSeconds <= 0) {
			lockTimeOutInSeconds = 24 * 60 * 60;
		}
		return lockTimeOutInSeconds;
	}

	/**
	 * Lazily creates the {@link MongoClient} for the configured servers. Credentials are only
	 * used when uid, password and source are all set.
	 */
	public MongoClient getMongoClient() throws Exception {

		List<ServerAddress> servers = new ArrayList<>(mongoServers.length);

		// The client is created once under the lock, and later calls return the same instance. The
		// servers list is only filled inside this block.
		if (mongoClient == null) {
			synchronized (this) {
				if (mongoClient == null) {

					for (MongoServer _mongoServer : mongoServers) {
						if (_mongoServer.getPort() != null) {
							servers.add(new ServerAddress(_mongoServer.getServer(), _mongoServer.getPort()));
						} else {
							servers.add(new ServerAddress(_mongoServer.getServer()));
						}
					}

					// All three must be non-empty. mongoSource can only be set through
					// setMongoSource, so the constructors alone never enable credentials. A PLAIN
					// credential is used.
					if (StringUtils.isNotEmpty(mongoUid) && StringUtils.isNotEmpty(mongoPassword) && StringUtils.isNotEmpty(mongoSource)) {
						List<MongoCredential> credentials = new ArrayList<>();
						credentials.add(MongoCredential.createPlainCredential(mongoUid, mongoSource, mongoPassword.toCharArray()));
						this.mongoClient = new MongoClient(servers, credentials);
					} else {
						this.mongoClient = new MongoClient(servers);
					}
				}
			}
		}

		return mongoClient;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MongoNodeManager getNodeManager() {
		if (nodeManager == null) {
			nodeManager = new MongoNodeManager(getRepositoryResolver());
		}
		return nodeManager;
	}

	@Override
	public Class<MongoNode> getNodeType() {
		return MongoNode.class;
	}

	@SuppressWarnings("unchecked")
	public IObjectContentMapper<MongoSession, MongoNode> getObjectContentMapper() {
		return (IObjectContentMapper) new OCM(getRepositoryResolver());
	}

	public String getRepositoryName() {
		try {
			// The client's toString serves as the name. Any failure is logged and yields the fixed
			// name "MongoDB".
			return getMongoClient().toString();
		} catch (Throwable _t) {
			logger.error("Failure getting repository name.", _t);
			return "MongoDB";
		}
	}

	public IRepositoryResolver<MongoSession, MongoNode> getRepositoryResolver() {
		return repositoryResolver;
	}

	/** E.g. 2.6.4 */
	public String getRepositoryVersion() {

		String version = (String) universalCache.get("repositoryVersion");

		// A null or empty cached value counts as missing. On failure null is returned and nothing
		// is cached, so the next call retries.
		if (StringUtils.isEmpty(version)) {
			try {
				// buildInfo needs a database handle; the "test" database is only used to run the
				// command.
				CommandResult commandResult = getMongoClient().getDB("test").command("buildInfo");
				version = commandResult.getString("version");
				universalCache.put("repositoryVersion", version);
			} catch (Throwable _t) {
				logger.error("Failure getting repository version.", _t);
			}
		}

		return version;
	}

	@Override
	public Class<MongoSession> getSessionType() {
		return MongoSession.class;
	}

	public Locale getUserLocale() {
		return getCurrentUserResolver().resolveUserLocale();
	}

	public TimeZone getUserTimeZone() {
		return getCurrentUserResolver().resolverUserTimeZone();
	}

	@SuppressWarnings("unchecked")
	@Override
	public MongoWorkspaceManager getWorkspaceManager() {
		if (workspaceManager == null) {
			workspaceManager = new MongoWorkspaceManager(getRepositoryResolver());
		}
		return workspaceManager;
	}

	/**
	 * Provides all workspace names fast and caches them for a while for best performance.
	 * @return the names of all databases.
	 */
	public Set<String> getWorkspaces() throws Exception {

		// After expiry the set is rebuilt from the server's database names, replacing names added
		// locally by createMongoDb.
		if (workspaces.get(WORKSPACE_NAMES) == null) {
			workspaces.put(WORKSPACE_NAMES, new ConcurrentHashSet<>(this.getMongoClient().getDatabaseNames()));
		}

		return workspaces.get(WORKSPACE_NAMES);
	}

	/** Guard the current MongoDB version. */
	private void guardRepositoryVersion() {
		// Unknown versions pass, because isMongoDBVersionSupported treats a null version as
		// supported.
		if (!isMongoDBVersionSupported()) {
			logger.error("The MongoDB " + TextMessage.message("version", getRepositoryVersion())
				+ " is not supported. When using MongoDB 2.6 ist must at least be 2.6.4");
			throw new RuntimeException("Repository version is not supported.");
		}
	}

	/** Provides, if a special index does already exist. */
	public boolean hasIndex(DBCollection collection, DBObject index) {
		String _key = createIndexKey(collection, index);
		return indexes.contains(_key);
	}

	public boolean hasWorkspace(String workspace) throws Exception {
		Set<String>  _workspaces = getWorkspaces();
		for (String _w : _workspaces) {
			// Matching ignores case, so "Foo" counts as an existing "foo".
			if (StringUtils.isEqualIgnoreCase(_w, workspace)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAllowAdvancedTextSearch() throws Exception {
		return false;
	}

	/**
	 * Checks, if the following rules are satisfied:
	 * <ul>
	 * <li>the index has only one field</li>
	 * <li>the field exists in the collection</li>
	 * <li>the field does not hold a Boolean value</li>
	 * </ul>
	 * @param collection the target collection.
	 * @param index the target index.
	 * @param key the index key.
	 * @return true, if the index may be created.
	 */
	private boolean isIndexAllowed(DBCollection collection, DBObject index, String key) throws Exception {

		// Indexes with more than 1 field are unsupported:
		if (index.keySet().size() > 1) {
			// The single-field rule is checked before the cache, so multi-field indexes are never
			// stored as unallowed.
			return false;
		}

		if (unallowedIndexes.contains(key)) {
			return false;
		}

		// The field that is being checked:
		String field = index.keySet().iterator().next();

		// Check, if the field contains any Boolean values.
		// Problem: Some or all values are Booleans. As long
		// as we do not know. Don't auto enforce Indexes.
		BasicDBObject query = new BasicDBObject(field, new BasicDBObject("$exists", true));
		// Only the first document holding the field is inspected. A Boolean in any other document
		// goes undetected.
		DBObject result = collection.findOne(query, MongoNode.getExclusionFields());

		// With no document holding the field, the key is refused for an hour and checked again
		// after that.
		if (result == null) {
			unallowedIndexes.put(key, key);
			return false;
		}

		Object value = result.get(field);
		if ((value != null) && (value instanceof Boolean)) {
			unallowedIndexes.put(key, key);
			return false;
		}

		return true;
	}

	public boolean isInitialized() {
		return isMongoDBVersionSupported();
	}

	/**
	 * Checks, if the MongoDB version is supported.
	 * @return
	 * <ul>
	 * <li><b>false</b>: for 2.6.0 - 2.6.3</li>
	 * <li><b>true</b>: for all other or unknown versions</li>
	 * </ul>
	 */
	private boolean isMongoDBVersionSupported() {

		// The answer is cached, so a failing version lookup is not repeated on every login.
		Boolean support = (Boolean) universalCache.get("repositoryVersionSupported");
		if (support != null) {
			return support;
		}

		String version = getRepositoryVersion();
		if (version != null) {

			int major = VersionNumbers.getMajor(version);
			int minor = VersionNumbers.getMinor(version);
			int fix = VersionNumbers.getFix(version);

			// Example: 2.6.3 is refused, while 2.6.4, 2.4.9 and 3.0.0 are accepted.
			if ((major == 2 && minor == 6 && fix < 4)) {
				universalCache.put("repositoryVersionSupported", Boolean.valueOf(false));
				return false;
			}
		}

		universalCache.put("repositoryVersionSupported", Boolean.valueOf(true));
		return true;
	}

	@Override
	public MongoSession login() throws Exception {
		// Every login checks the version first, so an unsupported server fails before any argument
		// is examined.
		guardRepositoryVersion();
		return new MongoSession(null, null, getRepositoryResolver());
	}

	@Override
	public MongoSession login(Principal principal) throws Exception {
		guardRepositoryVersion();
		Arg.notNull(principal, "principal");

		return new MongoSession(null, principal, getRepositoryResolver());
	}

	/** Login to an existing workspace. */
	@Override
	public MongoSession login(String name) throws Exception {
		guardRepositoryVersion();
		Arg.notEmpty(name, "name");

		if (MongoWorkspaceManager.isWorkspaceNameValid(name)) {

			if (hasWorkspace(name)) {
				return new MongoSession(name, null, getRepositoryResolver());
			} else {
				throw new IllegalArgumentException("The " + TextMessage.message("workspace", name) + " does not exist.");
			}

		} else {
			throw new IllegalArgumentException("The " + TextMessage.message("name", name) + " is not valid.");
		}
	}

	/** Login to an existing workspace. */
	@Override
	public MongoSession login(String name, Principal principal) throws Exception {
		guardRepositoryVersion();
		Arg.notEmpty(name, "name");
		Arg.notNull(principal, "principal");
		if (MongoWorkspaceManager.isWorkspaceNameValid(name)) {

			if (hasWorkspace(name)) {
				return new MongoSession(name, principal, getRepositoryResolver());
			} else {
				throw new IllegalArgumentException("The " + TextMessage.message("workspace", name) + " does not exist.");
			}

		} else {
			throw new IllegalArgumentException("The " + TextMessage.message("name", name) + " is not valid.");
		}
	}

	@Override
	public void logout(Object session) {
		// Null and MongoSession are accepted and nothing further is done; any other type is
		// rejected.
		if ((session != null) && (!(session instanceof MongoSession))) {
			throw new IllegalArgumentException("The session " + TextMessage.message("type", session.getClass().getCanonicalName())
				+ " is not supported.");
		}
	}

	public void setCurrentUserResolver(ICurrentUserResolver currentUserResolver) {
		this.currentUserResolver = currentUserResolver;
	}

	public void setLockTimeOutInSeconds(int lockTimeOut) {
		this.lockTimeOutInSeconds = lockTimeOut;
	}

	public void setMongoPassword(String mongoPassword) {
		this.mongoPassword = mongoPassword;
	}

	public void setMongoSource(String mongoSource) {
		this.mongoSource = mongoSource;
	}

	public void setMongoUid(String mongoUid) {
		this.mongoUid = mongoUid;
	}

	public void setRepositoryResolver(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver) {
		Arg.notNull(repositoryResolver, "repositoryResolver");
		this.repositoryResolver = repositoryResolver;
	}

	public void shutDown() {
		if (mongoClient != null) {
			mongoClient.close();
			mongoClient = null;
		}
	}

	@Override
	public String toString() {
		TextMessageMap _log = new TextMessageMap();
		_log.add("repository", getRepositoryName());
		_log.add("version", getRepositoryVersion());
		_log.add("repositoryVersion", getRepositoryVersion());
		_log.add("lockTimeOutInSeconds", getLockTimeOutInSeconds());
		return _log.toString();
	}
}
