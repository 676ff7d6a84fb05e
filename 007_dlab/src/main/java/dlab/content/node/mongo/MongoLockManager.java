/*
 * Records node locks in four fields of the node's MongoDB document: lockedByUid, lockedByName,
 * lockedDate and lockedEnduring. Lock queries are answered from those same fields. Locking and
 * getLock first drop a non-enduring lock whose age exceeds the repository timeout, so an expired
 * lock never blocks a new owner. lock and unlock change the fields on the in-memory node and then
 * persist them through storeLockingData, which also reports a write to the activity observer. The
 * node, property and version managers all come from one node manager, which is resolved from the
 * repository on first use and then cached.
 */
package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.action.IActivityObserver;
import dlab.api.content.node.locking.ILock;
import dlab.api.content.node.locking.ILockManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.node.versioning.IVersionManager;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.user.IUser;
import dlab.api.user.User;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.security.Principal;
import java.util.Calendar;
import java.util.Date;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoLockManager implements ILockManager<MongoNode> {

  /**
   * Mutable snapshot that getLock fills in; it is not updated when the stored lock fields change
   * later.
   */
  private class MongoLock implements ILock<MongoNode> {

    private static final long serialVersionUID = 1L;

    private IUser lockOwner;

    private MongoNode node;

    private ILockingControl.LockingDuration lockingDuration;

    public ILockingControl.LockingDuration getLockingDuration() {
      return lockingDuration;
    }

    public IUser getLockOwner() {
      return lockOwner;
    }

    @Override
    public MongoNode getNode() {
      return node;
    }

    void setLockingDuration(ILockingControl.LockingDuration lockingDuration) {
      this.lockingDuration = lockingDuration;
    }

    void setLockOwner(IUser lockOwner) {
      this.lockOwner = lockOwner;
    }

    void setNode(MongoNode node) {
      this.node = node;
    }

    @Override
    public String toString() {
      TextMessageMap _log = new TextMessageMap();
      _log.add("node", getNode());
      _log.add("lockOwner", getLockOwner());
      _log.add("lockingDuration", getLockingDuration());
      return _log.toString();
    }
  }

  private static final Logger logger = LoggerFactory.getLogger(MongoLockManager.class);

  private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;

  /**
   * Resolved on first use by getNodeManager and reused afterwards; transient, so it is not
   * serialized and is looked up again when null.
   */
  private transient MongoNodeManager nodeManager;

  /**
   * Zero until the first call to getLockTimeOutInSeconds fills it from the repository.
   */
  private int lockTimeoutInSeconds;

  public MongoLockManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver) {
    Arg.notNull(repositoryResolver, "repositoryResolver");
    this.repositoryResolver = repositoryResolver;
  }

  private IActivityObserver<MongoNode> getActivityObserver() {
    return getNodeManager().getActivityObserver();
  }

  @Override
  public void enforceUnlock(final MongoNode node, final Principal principal) throws Exception {
    Arg.notNull(node, "node");
    unlock(node, true, principal);
  }

  private Principal getCurrentUser() {
    return repositoryResolver.resolveRepository().getCurrentUser();
  }

  /**
   * ENDURING stores true and NOT_ENDURING stores false, so unlockOnTimeOut will skip or apply the
   * timeout for this node; a null duration writes nothing.
   */
  private void placeEnduringSetting(final MongoNode node, final ILockingControl.LockingDuration lockingDuration)
          throws Exception {
    // DEFAULT leaves the stored enduring flag untouched
    if (lockingDuration != null
            && (lockingDuration == null || !lockingDuration.equals(ILockingControl.LockingDuration.DEFAULT))) {
      if (lockingDuration.equals(ILockingControl.LockingDuration.ENDURING)) {
        getPropertyManager().setValue(node, "lockedEnduring", true);
      } else if (lockingDuration.equals(ILockingControl.LockingDuration.NOT_ENDURING)) {
        getPropertyManager().setValue(node, "lockedEnduring", false);
      }
    }
  }

  @Override
  public ILock<MongoNode> getLock(final MongoNode node, final Principal principal) throws Exception {
    Arg.notNull(node, "node");
    Arg.notNull(principal, "principal");
    MongoLock _nodeLock = null;
    // Runs before the lock check so that a lock which has just expired is reported as absent.
    unlockOnTimeOut(node, principal);
    if (isLocked(node, principal)) {
      _nodeLock = new MongoLock();
      _nodeLock.setLockOwner(this.getLockOwner(node, principal));
      _nodeLock.setNode(node);
      if (getPropertyManager().hasProperty(node, "lockedEnduring")
              && getPropertyManager().getValue(node, "lockedEnduring", Boolean.class)) {
        _nodeLock.setLockingDuration(ILockingControl.LockingDuration.ENDURING);
      } else {
        _nodeLock.setLockingDuration(ILockingControl.LockingDuration.NOT_ENDURING);
      }
    }
    return _nodeLock;
  }

  /**
   * Builds the owner from the stored uid and display name, or returns null for an unlocked node.
   */
  private IUser getLockOwner(final MongoNode node, final Principal principal) throws Exception {
    IUser _user = null;
    if (this.isLocked(node, principal)) {
      _user = new User();
      _user.setUserId(getLockUserId(node));
      _user.setUserName(getLockUserName(node));
    }
    return _user;
  }

  public int getLockTimeOutInSeconds() {
    // Any value of zero or below is fetched again from the repository on every call, so only a
    // positive timeout stays cached.
    if (lockTimeoutInSeconds <= 0) {
      lockTimeoutInSeconds = repositoryResolver.resolveRepository().getLockTimeOutInSeconds();
    }
    return lockTimeoutInSeconds;
  }

  private String getLockUserId(final MongoNode node) throws Exception {
    return getPropertyManager().getValue(node, "lockedByUid", String.class);
  }

  private String getLockUserName(final MongoNode node) throws Exception {
    return getPropertyManager().getValue(node, "lockedByName", String.class);
  }

  private MongoNodeManager getNodeManager() {
    if (nodeManager == null) {
      nodeManager = (MongoNodeManager) repositoryResolver.resolveRepository().getNodeManager();
    }
    return nodeManager;
  }

  private IPropertyManager<MongoNode> getPropertyManager() {
    return getNodeManager().getPropertyManager();
  }

  private IVersionManager<MongoNode> getVersionManager() {
    return getNodeManager().getVersionManager();
  }

  /**
   * The principal is not used: a node counts as locked by anyone as soon as lockedByUid is
   * non-empty.
   */
  @Override
  public boolean isLocked(final MongoNode node, final Principal principal) throws Exception {
    Arg.notNull(node, "node");
    final String _lockUid = getLockUserId(node);
    return StringUtils.isNotEmpty(_lockUid);
  }

  @Override
  public boolean isLockedByAnotherUser(final MongoNode node, final Principal principal) throws Exception {
    Arg.notNull(node, "node");
    Arg.notNull(principal, "principal");
    boolean _isLockedByAnotherUser = false;
    if (isLocked(node, principal)) {
      final String _lockUid = getLockUserId(node);
      // Compares the stored uid with Principal.getName(), so the owner is matched by name alone.
      _isLockedByAnotherUser = StringUtils.isDifferent(_lockUid, principal.getName());
    }
    return _isLockedByAnotherUser;
  }

  @Override
  public synchronized ILock<MongoNode> lock(final MongoNode node, final ILockingControl.LockingDuration durationType,
          final Principal lockOwner) throws Exception {
    Arg.notNull(node, "node");
    Arg.notNull(durationType, "durationType");
    Arg.notNull(lockOwner, "lockOwner");
    // Take care that no version-node gets locked
    if (getVersionManager().isVersion(node)) {
      // Version nodes are rejected before any lock field is read or written.
      throw new IllegalAccessException("The given " + TextMessage.message("node", node)
              + " is inside of the versioning system. It is not allowed to alter the node. ");
    }
    // Clears an expired lock first, so a timed-out lock held by another user does not block this
    // caller.
    unlockOnTimeOut(node, lockOwner);
    // Try to lock atomically
    if (node.getLockUid() == null) {
      // The atomic store keeps two users from locking the same node concurrently
      getNodeManager().atomicStore(node, "lockedByUid", null, lockOwner.getName(), lockOwner);
    }
    // Is the node locked for the owner?
    if (lockOwner.getName().equals(node.getLockUid())) {
      // The uid is correct ie. its locked
      node.setLockUid(lockOwner.getName());
      // A refresh by the holder resets the lock date, which restarts the timeout.
      node.setLockDate(new java.util.Date());
      placeEnduringSetting(node, durationType);
      // The display name is the user name for IUser principals and falls back to the principal
      // name otherwise.
      if (lockOwner instanceof IUser) {
        node.setLockName(((IUser) lockOwner).getUserName());
      } else {
        node.setLockName(lockOwner.getName());
      }
      storeLockingData(node, lockOwner);
    }
    return getLock(node, lockOwner);
  }

  @Override
  public synchronized ILock<MongoNode> overtakeLock(final MongoNode node, final Principal principal) throws Exception {
    return getLock(node, principal);
  }

  private void storeLockingData(final MongoNode node, final Principal principal) throws Exception {
    // Updates the document matched by _id with $set on the four lock fields only. The identifier
    // must be a valid ObjectId hex string, because new ObjectId(String) throws otherwise.
    final BasicDBObject _query = new BasicDBObject();
    _query.put("_id", new ObjectId(node.getIdentifier()));
    final BasicDBObject _set = new BasicDBObject();
    _set.put("lockedByUid", node.getLockUid());
    _set.put("lockedDate", node.getLockDate());
    _set.put("lockedEnduring", node.isLockedEnduring());
    _set.put("lockedByName", node.getLockName());
    node.getCollection().update(_query, new BasicDBObject("$set", _set));
    getActivityObserver().setMostRecentWrite(node, new Date(), principal);
  }

  private synchronized void unlock(final MongoNode node, final boolean enforceUnlock, final Principal principal)
          throws Exception {
    if (isLocked(node, principal)) {
      // Copies the lock fields from the stored document onto the in-memory node, so the owner
      // check uses the persisted holder and not values the caller changed.
      final MongoNode _storedNode = getNodeManager().getNodeById(node, node.getIdentifier(), principal);
      node.setLockDate(_storedNode.getLockDate());
      node.setLockName(_storedNode.getLockName());
      node.setLockUid(_storedNode.getLockUid());
      node.setLockedEnduring(_storedNode.isLockedEnduring());
      if (!enforceUnlock) {
        // A plain unlock by a principal whose name differs from the stored uid throws before
        // anything is deleted.
        if (StringUtils.isDifferent(getLockUserId(node), principal.getName())) {
          throw new IllegalStateException("The user with " + TextMessage.uidMessage(principal.getName())
                  + " was not allowed to unlock " + TextMessage.message("node", node)
                  + " because the node is locked by " + TextMessage.uidMessage(getLockUserId(node)));
        }
      }
      getPropertyManager().delete(node, "lockedByUid");
      getPropertyManager().delete(node, "lockedByName");
      getPropertyManager().delete(node, "lockedDate");
      getPropertyManager().delete(node, "lockedEnduring");
      storeLockingData(node, principal);
    }
  }

  @Override
  public void unlock(final MongoNode node, final Principal principal)
          throws Exception {
    Arg.notNull(node, "node");
    unlock(node, false, principal);
  }

  private void unlockOnTimeOut(final MongoNode node, final Principal principal) throws Exception {
    final boolean _isLocked = isLocked(node, principal);
    if (_isLocked) {
      final Boolean _enduring =
              getPropertyManager().getValue(node, "lockedEnduring", Boolean.class);
      if (getPropertyManager().hasProperty(node, "lockedDate")
              && (_enduring == null || !_enduring)) {
        final Calendar _now = CalendarNormalizer.getNowUtc();
        final Calendar _lockedDate =
                getPropertyManager().getValue(node, "lockedDate", Calendar.class);
        // Whole seconds elapsed since locking. With a 300 second timeout, a lock set at 10:00:00
        // and checked at 10:05:01 gives 301 and is released, while one checked at exactly 10:05:00
        // gives 300 and is kept.
        final long _diffInSeconds = (_now.getTimeInMillis() - _lockedDate.getTimeInMillis()) / 1000L;
        final boolean _timeout = _diffInSeconds > getLockTimeOutInSeconds();
        if (_timeout) {
          logger.info("Enforce unlock of " + TextMessage.message("node", node.getPath()) + " in "
                  + TextMessage.message("workspace", node.getDB().getName()) + " by "
                  + TextMessage.uidMessage(getCurrentUser().getName())
                  + " due to timeout of lock. Timeout is set to "
                  + TextMessage.durationMessageAdaptUnit(getLockTimeOutInSeconds(), StringUtils.DurationUnit.SECONDS));
          // The release is done as the repository's current user, not as the principal passed in,
          // and the owner check is skipped.
          unlock(node, true, getCurrentUser());
        }
      }
    }
  }
}
