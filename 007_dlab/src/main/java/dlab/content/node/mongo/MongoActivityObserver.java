package dlab.content.node.mongo;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.action.IActivity;
import dlab.api.content.node.action.IActivityListener;
import dlab.api.content.node.action.IActivityObserver;
import dlab.util.arg.Arg;
import dlab.util.cache.TinyCache;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.collection.ConcurrentHashSet;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.security.Principal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps the most recent write activity per workspace in a static cache, so all instances share it,
 * and notifies the static listener set when a newer write is recorded.
 */
public class MongoActivityObserver implements IActivityObserver<MongoNode>, Serializable {
	/**
	 * Inner (non-static) class, because resolving the path and workspace needs the enclosing
	 * observer's node manager.
	 */
	private class NodeActivity implements IActivity {
		/** The version id. */
		private static final long serialVersionUID = 1L;

		/** The Principal. */
		private Principal principal;

		/** The time. */
		private Calendar time;

		/** The node path. */
		private String nodePath;

		/** The workspace. */
		private String workspace;

		/**
		 * Initializes a new instance of the NodeActivity class.
		 *
		 * @param node The node.
		 * @param principal The Principal.
		 * @throws Exception the exception
		 */
		NodeActivity(MongoNode node, Principal principal) throws Exception {
			setNode(node);
			setPrincipal(principal);

			// The node's own write date is preferred, so a replayed write keeps its real time; the
			// current time is used only when the node has none.
			if (node.getWriteDate() != null) {
				setTime(node.getWriteDate());
			} else {
				setTime(new Date());
			}
		}

		/**
		 * Gets the workspace of the node.
		 * 
		 * @return The workspace.
		 */
		public String getContext() {
			return this.workspace;
		}

		/**
		 * Gets the key for the cache.
		 * 
		 * @returns The key as string.
		 */
		String getKey() {
			// The cache key is the workspace alone, so one entry is kept per workspace and not per
			// node.
			return this.getContext();
		}

		/** {@inheritDoc} */
		public String getNodePath() {
			return this.nodePath;
		}

		/** {@inheritDoc} */
		public Principal getPrincipal() {
			return this.principal;
		}

		/** {@inheritDoc} */
		public Calendar getTime() {
			return this.time;
		}

		/**
		 * Sets the node.
		 * <p>
		 * The method tries to resolve the path and the workspace of the node.
		 * </p>
		 * 
		 * @param node
		 *            The node.
		 * @throws Exception
		 */
		void setNode(MongoNode node) throws Exception {
			Arg.notNull(node, "node");

			this.nodePath = getNodeManager().getPath(node);
			this.workspace = getNodeManager().getWorkspace(node);
		}

		/**
		 * Sets the Principal.
		 * 
		 * @param principal
		 *            The Principal.
		 */
		void setPrincipal(Principal principal) {
			this.principal = principal;
		}

		/**
		 * Sets the time.
		 * <p>
		 * The time is stored as a UTC calendar.
		 * </p>
		 * 
		 * @param time
		 *            The time.
		 */
		void setTime(Date time) {
			Arg.notNull(time, "time");
			// Normalizing to UTC makes the millisecond comparison in setMostRecentWrite
			// independent of the server time zone.
			this.time = CalendarNormalizer.createCalendar(time, TimeZone.getTimeZone("UTC"), Locale.getDefault());
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			TextMessageMap _log = new TextMessageMap();
			_log.add("context", getContext());
			_log.add("time", getTime());
			_log.add("nodePath", getNodePath());
			_log.add("principal", getPrincipal());
			// The listener set is static, so every activity's text lists all listeners registered
			// by any observer.
			_log.add("listener", getActivityListeners());

			return _log.toString();
		}
	} // NodeActivity

	/** The version id. */
	private static final long serialVersionUID = 1L;

	/** The cache for the 'most recent' write information. */
	private static TinyCache<String, IActivity> cache = new TinyCache<String, IActivity>(0);

	/** The repository resolver. */
	private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;

	/** The listeners which receive activity notifications. */
	private static ConcurrentHashSet<IActivityListener> activityListeners = new ConcurrentHashSet<IActivityListener>();

	/** The node manager. */
	private transient INodeManager<MongoSession, MongoNode> nodeManager;

	/**
	 * Initializes a new instance of the MongoActivityObserver class.
	 * 
	 * @param repositoryResolver The repository resolver.
	 */
	public MongoActivityObserver(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver) {
		Arg.notNull(repositoryResolver, "repositoryResolver");
		this.repositoryResolver = repositoryResolver;
	}

	/**
	 * Gets the node manager.
	 * @return The node manager.
	 */
	private INodeManager<MongoSession, MongoNode> getNodeManager() {
		// The node manager is transient and resolved lazily, so after deserialization it is
		// fetched again through the resolver.
		if (nodeManager == null) {
			nodeManager = repositoryResolver.resolveRepository().getNodeManager();
		}
		return nodeManager;
	}

	/**
	 * Registers a listener which receives activity notifications.
	 * 
	 * @param listener The listener.
	 */
	public void registerActivityListener(IActivityListener listener) {
		Arg.notNull(listener, "listener");
		getActivityListeners().add(listener);
	}

	/**
	 * Gets the activity listeners.
	 * @return The set of listeners.
	 */
	public Set<IActivityListener> getActivityListeners() {
		return activityListeners;
	}

	/** {@inheritDoc} */
	@Override
	public IActivity getMostRecentWrite(Object context) throws Exception {
		// A null context yields null without touching the node manager or the cache.
		if (context == null) {
			return null;
		}

		// The context is turned into a workspace name through the raw manager type, so the lookup
		// matches the key stored by NodeActivity.getKey().
		return cache.get(((INodeManager) getNodeManager()).getWorkspace(context));
	}

	/**
	 * Notifies all activity listeners about the activity.
	 * 
	 * @param activity The activity.
	 */
	private void onAfterActivity(IActivity activity) {
		// Listeners run on the calling thread and in set order; an exception from one stops the
		// rest and reaches the writer.
		for (IActivityListener _l : getActivityListeners()) {
			_l.onActivity(activity);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setMostRecentWrite(MongoNode node, Principal principal) throws Exception {
		// Constructing the activity resolves the node's path and workspace and can throw before
		// the cache is touched.
		NodeActivity _newActivity = new NodeActivity(node, principal);

		IActivity _mostRecent = cache.get(_newActivity.getKey());

		// Only a strictly newer time replaces the entry; an equal or older time neither updates
		// the cache nor notifies listeners. The check and the put are separate steps, so two
		// concurrent writers can both pass it.
		if (_mostRecent == null || (_mostRecent != null && _mostRecent.getTime().getTimeInMillis() < _newActivity.getTime().getTimeInMillis())) {
			cache.put(_newActivity.getKey(), _newActivity);
			onAfterActivity(_newActivity);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setMostRecentWrite(MongoNode node, Date date, Principal principal) throws Exception {
		NodeActivity _newActivity = new NodeActivity(node, principal);
		// The explicit date overrides the node's write date; a null date fails Arg.notNull here.
		_newActivity.setTime(date);

		IActivity _mostRecent = cache.get(_newActivity.getKey());

		if (_mostRecent == null || (_mostRecent != null && _mostRecent.getTime().getTimeInMillis() < _newActivity.getTime().getTimeInMillis())) {
			cache.put(_newActivity.getKey(), _newActivity);
			onAfterActivity(_newActivity);
		}
	}
}
