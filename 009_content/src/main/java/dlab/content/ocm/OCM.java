/*
 * Maps Java objects onto repository nodes and back, with OCMLoader reading and OCMStorer writing
 * single values and maps. Loading creates an instance of the requested type and fills it through
 * each setter the shared type manager allows, reading the value under the name and type the
 * manager derives from that method. Storing first takes over the node's lock and writes lock state
 * onto the object. It then writes each allowed getter's value and records creator and modifier
 * names, content language and timestamps. Finally it reads editing info and content location back
 * into the object. A Map passed to the whole-object set receives the lock entries and is then
 * written entirely by the storer.
 */
package dlab.content.ocm;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.locking.ILock;
import dlab.api.content.node.locking.ILockManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.ocm.ICreatedInfo;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.ILocaleInfo;
import dlab.api.content.ocm.ILockedInfo;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.ocm.IModifiedInfo;
import dlab.api.content.ocm.IObjectContentMapper;
import dlab.api.content.ocm.ITypeManager;
import dlab.api.user.IUser;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.reflection.Reflector;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class OCM<S, N> implements IObjectContentMapper<S, N>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Lock, permission and version names. The lock names match the keys loadLockingInfo puts into
	 * maps.
	 */
	public static final String[] MAP_NAMES_TO_IGNORE_FOR_STORING = {
		"locked",
		"lockedByName",
		"lockedByUid",
		"lockedDate",
		"lockedEnduring",
		"allowedToEdit",
		"allowedToRemove",
		"versionName",
		"versionCreated",
		"versionCount",
		"versionComment",
		"versionUserId",
		"versionUserName"
	};

	/**
	 * Extends the map names with creation, modification and attachment names. The named set skips
	 * any name listed here, so creator, modifier and date values are written only by the dedicated
	 * edit-name and timestamp steps.
	 */
	public static final String[] NAMES_TO_IGNORE_FOR_STORING = ArrayUtils.concatToNew(
		MAP_NAMES_TO_IGNORE_FOR_STORING,
		ArrayUtils.concatToNew(
			new String[] {
				"createdName",
				"createdUid",
				"createdAnonymous",
				"createdDate",
				"modifiedName",
				"modifiedUid",
				"modifiedDate",
				"modifiedAnonymous",
				"locked",
				"lockedByName",
				"lockedByUid",
				"lockedDate",
				"lockedEnduring",
				"allowedToEdit",
				"allowedToRemove",
				"attachmentAvailable",
				"versionName",
				"versionCreated",
				"versionCount",
				"versionComment",
				"versionUserId",
				"versionUserName"
			}
		)
	);

	/**
	 * Shared by every OCM instance; decides which accessor methods take part and what name and
	 * type each maps to.
	 */
	private static final OCMTypeManager typeManager = new OCMTypeManager();

	private IRepositoryResolver<S, N> repositoryResolver;
	/**
	 * Not serialized; getNodeManager re-resolves it through the resolver when it is null, as after
	 * deserialization.
	 */
	private transient INodeManager<S, N> nodeManager;
	private Locale locale;
	private TimeZone timezone;
	private OCMLoader<S, N> loader;
	private OCMStorer<S, N> storer;

	/**
	 * Resolves the repository right away, so the resolver must already return one. A null user
	 * locale or time zone later falls back to the JVM default in the getters.
	 */
	public OCM(IRepositoryResolver<S, N> repositoryResolver) {
		super();
		Arg.notNull(repositoryResolver, "repositoryResolver");
		this.repositoryResolver = repositoryResolver;
		this.setLocale(this.getRepository().getUserLocale());
		this.setTimeZone(this.getRepository().getUserTimeZone());
		this.loader = new OCMLoader<S, N>(this);
		this.storer = new OCMStorer<S, N>(this);
	}

	@Override
	public <T> T get(N node, Class<T> type, Principal principal) throws Exception {
		Arg.notNull(node, "node");
		Arg.notNull(type, "type");
		Arg.notNull(principal, "principal");
		// Map types bypass reflection and are loaded whole, with no property name.
		if (Map.class.isAssignableFrom(type)) {
			return (T) this.loader.getMap(node, null, (Class) type, principal);
		}
		T _objectToLoad = Reflector.createInstance(type);
		for (Method method : type.getMethods()) {
			if (this.getTypeManager().isAllowedToLoad(method)) {
				Object _o = null;
				_o = this.internalGet(node, this.getTypeManager().getArgumentType(method),
						this.getTypeManager().getArgumentName(method), principal);
				Object[] _parameters = new Object[] { _o };
				// A null cannot be passed to a primitive parameter (Method.invoke would throw
				// IllegalArgumentException), so such setters are skipped and keep the instance's
				// default.
				if (!this.getTypeManager().getArgumentType(method).isPrimitive() || _o != null) {
					method.invoke(_objectToLoad, _parameters);
				}
			}
		}
		return _objectToLoad;
	}

	public <T> T get(N node, String name, Class<T> type, Principal principal) throws Exception {
		Arg.notNull(node, "node");
		Arg.notNull(type, "type");
		Arg.notNull(name, "name");
		Arg.notNull(principal, "principal");
		if (Map.class.isAssignableFrom(type)) {
			return (T) this.loader.getMap(node, name, (Class) type, principal);
		}
		// Only types the type manager judges final are read as a single value; any other non-map
		// type yields null.
		if (this.getTypeManager().isFinalType(type)) {
			return this.loader.getValue(node, name, type, principal);
		}
		return null;
	}

	public Locale getLocale() {
		if (this.locale == null) {
			this.locale = Locale.getDefault();
		}
		return this.locale;
	}

	private ILockManager<N> getLockManager() {
		return this.getNodeManager().getLockManager();
	}

	@Override
	public INodeManager<S, N> getNodeManager() {
		if (this.nodeManager == null) {
			// Resolved once and cached, unlike getRepository and getPropertyManager, which resolve
			// the repository on every call.
			this.nodeManager = this.repositoryResolver.resolveRepository().getNodeManager();
		}
		return this.nodeManager;
	}

	@Override
	public IPropertyManager<N> getPropertyManager() {
		return this.getRepository().getNodeManager().getPropertyManager();
	}

	public IRepository<S, N> getRepository() {
		return this.repositoryResolver.resolveRepository();
	}

	public TimeZone getTimeZone() {
		if (this.timezone == null) {
			this.timezone = TimeZone.getDefault();
		}
		return this.timezone;
	}

	public ITypeManager getTypeManager() {
		return typeManager;
	}

	/**
	 * For a principal that is not an IUser, both this and getUserName return getName, so the
	 * stored name and uid are equal.
	 */
	private String getUserId(Principal principal) {
		if (principal != null) {
			if (principal instanceof IUser) {
				return ((IUser) principal).getUserId();
			} else {
				return principal.getName();
			}
		}
		return null;
	}

	private String getUserName(Principal principal) {
		if (principal != null) {
			if (principal instanceof IUser) {
				return ((IUser) principal).getUserName();
			} else {
				return principal.getName();
			}
		}
		return null;
	}

	/**
	 * Used by the load loop: map-typed setters get a map read under their name, and everything
	 * else goes through loader.getValue.
	 */
	private <T> T internalGet(N node, Class<T> type, String name, Principal principal) throws Exception {
		if (Map.class.isAssignableFrom(type)) {
			return (T) this.loader.getMap(node, name, (Class) type, principal);
		}
		return this.loader.getValue(node, name, type, principal);
	}

	/**
	 * Any non-Map value, null included, goes to setValue.
	 */
	private void internalSet(N node, String name, Object object, Principal principal) throws Exception {
		if (object instanceof Map<?, ?>) {
			this.storer.setMap(node, name, (Map) object, principal);
		} else {
			this.storer.setValue(node, name, object, principal);
		}
	}

	/**
	 * True only for an ICreatedInfo whose created date is null. Such an object is treated as new,
	 * so its creator names and created date are rewritten.
	 */
	private boolean isResetCreated(Object object) {
		if (object != null && object instanceof ICreatedInfo) {
			if (((ICreatedInfo) object).getCreatedDate() == null) {
				return true;
			}
			return false;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void loadContentLocation(N node, Object object, Principal principal) throws Exception {
		// Direct-access objects get the three location values through setters; maps get the same
		// three keys.
		if (object instanceof IDirectAccessInfo) {
			((IDirectAccessInfo) object).setContentId(this.loader.getValue(node, "contentId",
					String.class, principal));
			((IDirectAccessInfo) object).setContentPath(this.loader.getValue(node,
					"contentPath", String.class, principal));
			((IDirectAccessInfo) object).setWorkspaceName(this.loader.getValue(node,
					"workspaceName", String.class, principal));
		} else if (object instanceof Map) {
			((Map) object).put("contentId", this.loader.getValue(node,
					"contentId", String.class, principal));
			((Map) object).put("contentPath", this.loader.getValue(node,
					"contentPath", String.class, principal));
			((Map) object).put("workspaceName", this.loader.getValue(node,
					"workspaceName", String.class, principal));
		}
	}

	@SuppressWarnings("unchecked")
	private void loadEditingInfo(N node, Object object, Principal principal) throws Exception {
		// Separate ifs, not else-if: an object may implement both ICreatedInfo and IModifiedInfo.
		if (object instanceof ICreatedInfo) {
			((ICreatedInfo) object).setCreatedDate(this.loader.getValue(node, "createdDate",
					Calendar.class, principal));
			((ICreatedInfo) object).setCreatedName(this.loader.getValue(node, "createdName",
					String.class, principal));
			((ICreatedInfo) object).setCreatedUid(this.loader.getValue(node, "createdUid",
					String.class, principal));
		}
		if (object instanceof IModifiedInfo) {
			((IModifiedInfo) object).setModifiedDate(this.loader.getValue(node, "modifiedDate",
					Calendar.class, principal));
			((IModifiedInfo) object).setModifiedName(this.loader.getValue(node, "modifiedName",
					String.class, principal));
			((IModifiedInfo) object).setModifiedUid(this.loader.getValue(node, "modifiedUid",
					String.class, principal));
		}
		if (object instanceof Map) {
			((Map) object).put("createdDate", this.loader.getValue(node, "createdDate",
					Calendar.class, principal));
			((Map) object).put("createdName", this.loader.getValue(node, "createdName",
					String.class, principal));
			((Map) object).put("createdUid", this.loader.getValue(node, "createdUid",
					String.class, principal));
			((Map) object).put("modifiedDate", this.loader.getValue(node, "modifiedDate",
					Calendar.class, principal));
			((Map) object).put("modifiedName", this.loader.getValue(node, "modifiedName",
					String.class, principal));
			((Map) object).put("modifiedUid", this.loader.getValue(node, "modifiedUid",
					String.class, principal));
		}
	}

	private void loadLockingInfo(N node, Object object, Principal principal) throws Exception {
		if (object instanceof ILockedInfo) {
			ILock<N> _lock = this.getLockManager().getLock(node, principal);
			if (_lock != null) {
				IUser _owner = _lock.getLockOwner();
				((ILockedInfo) object).setLocked(true);
				((ILockedInfo) object).setLockedByName(_owner != null ? _owner.getUserName() : null);
				((ILockedInfo) object).setLockedByUid(_owner != null ? _owner.getUserId() : null);
				((ILockedInfo) object).setLockedEnduring(_lock.getLockingDuration() != null
						&& ILockingControl.LockingDuration.ENDURING.equals(_lock.getLockingDuration()));
			} else {
				((ILockedInfo) object).setLocked(false);
				((ILockedInfo) object).setLockedByName(null);
				((ILockedInfo) object).setLockedByUid(null);
				((ILockedInfo) object).setLockedEnduring(false);
			}
		} else if (object instanceof Map) {
			ILock<N> _lock = this.getLockManager().getLock(node, principal);
			if (_lock != null) {
				IUser _owner = _lock.getLockOwner();
				((Map) object).put("locked", true);
				((Map) object).put("lockedByName",
						_owner != null ? _owner.getUserName() : null);
				((Map) object).put("lockedByUid",
						_owner != null ? _owner.getUserId() : null);
				((Map) object).put("lockedEnduring", _lock.getLockingDuration() != null
						&& ILockingControl.LockingDuration.ENDURING.equals(_lock.getLockingDuration()));
			} else {
				((Map) object).put("locked", false);
				((Map) object).put("lockedByName", null);
				((Map) object).put("lockedByUid", null);
				((Map) object).put("lockedEnduring", false);
			}
		}
	}

	@Override
	public void set(N node, Object object, Principal principal) throws Exception {
		Arg.notNull(node, "node");
		Arg.notNull(object, "object");
		Arg.notNull(principal, "principal");
		// The lock is taken over for this principal before anything is written. The following
		// loadLockingInfo call therefore reports the lock state after the takeover.
		this.getLockManager().overtakeLock(node, principal);
		this.loadLockingInfo(node, object, principal);
		if (!(object instanceof Map)) {
			for (Method method : object.getClass().getMethods()) {
				if (this.getTypeManager().isAllowedToStore(method)) {
					// Each allowed getter is invoked with no arguments, and its result is stored
					// under the name derived from the method.
					this.internalSet(node, this.getTypeManager().getArgumentName(method), method.invoke(object, null),
							principal);
				}
			}
			// Edit names, language and timestamps follow the value loop. The read-back calls come
			// last so the object shows what was just written, including the new modifiedDate.
			this.setEditNames(node, object, principal);
			this.setLanguage(node, object, principal);
			// isResetCreated must run before loadEditingInfo fills createdDate from the node;
			// afterwards it would always be false.
			this.setNodeTimestamps(node, this.isResetCreated(object), principal);
			this.loadEditingInfo(node, object, principal);
			this.loadContentLocation(node, object, principal);
		} else {
			this.storer.setMap(node, null, (Map) object, principal);
		}
	}

	public void set(N node, String name, Object object, Principal principal) throws Exception {
		Arg.notNull(node, "node");
		Arg.notNull(name, "name");
		Arg.notNull(principal, "principal");
		// Only final-type values under unreserved names, or any map, are stored; anything else is
		// ignored without error.
		if ((this.getTypeManager().isFinalType(object) && !ArrayUtils.contains(NAMES_TO_IGNORE_FOR_STORING,
				name)) || object instanceof Map<?, ?>) {
			this.getLockManager().overtakeLock(node, principal);
			// For a plain value such as a String, most following steps do nothing because of their
			// instanceof checks. Only the value write and setNodeTimestamps act: modifiedDate is
			// updated, and createdDate is written only if missing. A Map argument instead receives
			// lock, editing and location keys.
			this.loadLockingInfo(node, object, principal);
			this.internalSet(node, name, object, principal);
			this.setEditNames(node, object, principal);
			this.setLanguage(node, object, principal);
			this.setNodeTimestamps(node, this.isResetCreated(object), principal);
			this.loadEditingInfo(node, object, principal);
			this.loadContentLocation(node, object, principal);
		}
	}

	private void setCreatedNames(N node, boolean resetCreated, Principal principal) throws Exception {
		if (principal != null) {
			// Written on reset or when neither createdName nor createdUid exists; if only one
			// exists, neither is rewritten. A null principal writes nothing.
			if (resetCreated || (!this.getPropertyManager().hasProperty(node, "createdName") &&
					!this.getPropertyManager().hasProperty(node, "createdUid"))) {
				this.storer.setValue(node, "createdName", this.getUserName(principal), principal);
				this.storer.setValue(node, "createdUid", this.getUserId(principal), principal);	
			}
		}
	}

	private void setEditNames(N node, Object object, Principal principal) throws Exception {
		if (object != null && object instanceof ICreatedInfo) {
			if (((ICreatedInfo) object).isCreatedAnonymous()) {
				// An anonymous creator passes a null principal, so no creator names are written.
				this.setCreatedNames(node, false, null);
			} else {
				this.setCreatedNames(node, this.isResetCreated(object), principal);
			}
		}
		if (object != null && object instanceof IModifiedInfo) {
			if (((IModifiedInfo) object).isModifiedAnonymous()) {
				// An anonymous modification clears modifiedName and modifiedUid to null, whereas
				// an anonymous creation leaves existing creator names untouched.
				this.setModifiedNames(node, null);
			} else {
				this.setModifiedNames(node, principal);
			}
		}
	}

	private void setLanguage(N node, Object object, Principal principal) throws Exception {
		if (object != null && object instanceof ILocaleInfo) {
			this.getNodeManager().setLanguage(node, ((ILocaleInfo) object).getContentLocale());
		}
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	private void setModifiedNames(N node, Principal principal) throws Exception {
		if (principal != null) {
			this.storer.setValue(node, "modifiedName", this.getUserName(principal), principal);
			this.storer.setValue(node, "modifiedUid", this.getUserId(principal), principal);
		} else {
			this.storer.setValue(node, "modifiedName", null, principal);
			this.storer.setValue(node, "modifiedUid", null, principal);
		}
	}

	private void setNodeTimestamps(N node, boolean resetCreated, Principal principal) throws Exception {
		// One instant serves both dates, so a first store gives equal created and modified dates.
		Calendar _now = CalendarNormalizer.getNowUtc();
		// Example: a new node has no createdDate, so both dates get the same now. A later store
		// only moves modifiedDate, unless the object's created date is null.
		if (resetCreated || !this.getPropertyManager().hasProperty(node, "createdDate")) {
			this.storer.setValue(node, "createdDate", _now, principal);	
		}
		this.storer.setValue(node, "modifiedDate", _now, principal);
	}

	public void setTimeZone(TimeZone timezone) {
		this.timezone = timezone;
	}

	@Override
	public String toString() {
		TextMessageMap _result = new TextMessageMap();
		_result.add("repository", this.getRepository());
		// English display names keep the log text independent of the user locale.
		_result.add("locale", this.getLocale().getDisplayCountry(Locale.ENGLISH));
		_result.add("timezone", this.getTimeZone().getDisplayName(Locale.ENGLISH));
		return _result.toString();
	}

}
