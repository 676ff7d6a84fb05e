/*
 * Gives lazy, cached access to one repository node of type N: its identifier, path and workspace,
 * the object mapped from it, and its properties, each fetched on first need through the object
 * content mapper passed to the constructor. Identifier, path, workspace and object are kept once
 * found, but a failed lookup leaves the field null, so the next call tries again. Properties share
 * a one-slot cache that getAttribute and the typed getters use and setAttribute clears. Lock,
 * access and version questions go to the node manager on every call, and any failure becomes null
 * or false. Equality and hash code both rest on the content id.
 */
package dlab.content.manager;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.locking.ILock;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.ocm.ILockedInfo;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.ocm.IObjectContentMapper;
import dlab.api.content.service.ILazyContentMapper;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;

import java.security.Principal;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LazyContentMapper<S, N, T> implements ILazyContentMapper<T> {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(LazyContentMapper.class);

  private N node;
  /**
   * Transient, so it is not serialized; getObject builds it again from the node whenever it is
   * null.
   */
  private transient T object;
  private Class<? extends T> objectClass;
  private Principal principal;
  /**
   * Name and value of the single cached property, shared by getAttribute and getTypedAttribute;
   * the value is null when the last read failed or found nothing.
   */
  private String attributeName;
  private Object attributeObject;
  private IObjectContentMapper<S, N> ocm;
  private String workspaceName;
  private String contentId;
  private String contentPath;

  /**
   * Only ocm is checked for null, through setOCM; the other arguments are stored as given.
   */
  public LazyContentMapper(N node, IObjectContentMapper<S, N> ocm, Class<? extends T> objectClass, Principal principal) {
    setNode(node);
    setOCM(ocm);
    setObjectClass(objectClass);
    setPrincipal(principal);
  }

  @Override
  public boolean equals(Object obj) {
    // Any ILazyContentMapper with an equal content id counts as equal, not only this class; both
    // ids are fetched lazily, so comparing may query the repository.
    if (obj != null && obj instanceof ILazyContentMapper) {
      return StringUtils.isEqual(getContentId(), ((ILazyContentMapper) obj).getContentId());
    }
    return false;
  }

  /**
   * Caches only the most recently read attribute. Asking for the same name again returns the
   * cached value, even if the node changed meanwhile other than through setAttribute. On failure
   * the name is still recorded and null is returned for the new name.
   */
  @Override
  public Object getAttribute(String name) {
    if (StringUtils.isDifferent(name, attributeName)) {
      attributeName = name;
      try {
        // Untyped read; a value cached here may later be rejected by getTypedAttribute if its
        // class does not fit the requested type.
        attributeObject = getPropertyManager().getObject(node, name);
      } catch (Exception e) {
        attributeObject = null;
        logger.error("Failure getting property from node", e);
      }
    }
    return attributeObject;
  }

  public boolean getBoolean(String name) {
    Boolean b = (Boolean) getTypedAttribute(name, Boolean.class);
    // A missing, failed or non-Boolean property reads as false.
    return b == null ? false : b;
  }

  public Calendar getCalendar(String name) {
    return (Calendar) getTypedAttribute(name, Calendar.class);
  }

  @Override
  public String getContentId() {
    // Cached only once found: a failed lookup leaves the field null, so it is retried on the next
    // call.
    if (contentId == null) {
      try {
        contentId = getOCM().getNodeManager().getIdentifier(node);
      } catch (Exception e) {
        logger.error("Content id could not be retrieved", e);
      }
    }
    return contentId;
  }

  public String getContentPath() {
    // Same lazy caching as getContentId, including a retry after failure.
    if (contentPath == null) {
      try {
        contentPath = getOCM().getNodeManager().getPath(node);
      } catch (Exception e) {
        logger.error("Content path could not be retrieved", e);
      }
    }
    return contentPath;
  }

  public Float getFloat(String name) {
    return (Float) getTypedAttribute(name, Float.class);
  }

  public Integer getInteger(String name) {
    return (Integer) getTypedAttribute(name, Integer.class);
  }

  public String getLockedByName(Principal currentUser) {
    // Asks the lock manager afresh on every call, as the given user; any Throwable, errors
    // included, yields null, the same answer as for an unlocked node.
    Arg.notNull(currentUser, "currentUser");
    try {
      ILock<N> lock = ocm.getNodeManager().getLockManager().getLock(node, currentUser);
      if (lock != null && lock.getLockOwner() != null) {
        return lock.getLockOwner().getUserName();
      }
      return null;
    } catch (Throwable e) {
      // Do nothing except giving back null
    }
    return null;
  }

  /**
   * Works like getLockedByName but returns the lock owner's user id.
   */
  public String getLockedByUid(Principal currentUser) {
    Arg.notNull(currentUser, "currentUser");
    try {
      ILock<N> lock = ocm.getNodeManager().getLockManager().getLock(node, currentUser);
      if (lock != null && lock.getLockOwner() != null) {
        return lock.getLockOwner().getUserId();
      }
      return null;
    } catch (Throwable e) {
      // Do nothing except giving back null
    }
    return null;
  }

  public ILockedInfo getLockedInfo(Principal currentUser) {
    Arg.notNull(currentUser, "currentUser");
    // Snapshot object filled in below; if no lock is found or the lookup throws, it keeps its
    // defaults: unlocked, not enduring, null name and uid.
    final ILockedInfo info = new ILockedInfo() {
      private static final long serialVersionUID = 1L;
      private boolean lockedEnduring;
      private String lockedUid;
      private String lockedName;
      private boolean locked;

      public String getLockedByName() {
        return lockedName;
      }

      public String getLockedByUid() {
        return lockedUid;
      }

      public boolean isLocked() {
        return locked;
      }

      // True only when the node is locked and the lock owner's uid differs from the given id.
      public boolean isLockedByDifferenUser(String currentUserId) {
        if (!isLocked()) {
          return false;
        } else {
          return StringUtils.isDifferent(currentUserId, getLockedByUid());
        }
      }

      public boolean isLockedEnduring() {
        return lockedEnduring;
      }

      public void setLocked(boolean isLocked) {
        locked = isLocked;
      }

      public void setLockedByName(String name) {
        lockedName = name;
      }

      public void setLockedByUid(String uid) {
        lockedUid = uid;
      }

      public void setLockedEnduring(boolean lockedEnduring) {
        this.lockedEnduring = lockedEnduring;
      }

    };
    try {
      ILock<N> lock = ocm.getNodeManager().getLockManager().getLock(node, currentUser);
      if (lock != null) {
        info.setLocked(true);
        info.setLockedByName(lock.getLockOwner().getUserName());
        info.setLockedByUid(lock.getLockOwner().getUserId());
        // Enduring only when the lock's duration equals ENDURING; any other duration reports
        // false.
        info.setLockedEnduring(ILockingControl.LockingDuration.ENDURING.equals(lock.getLockingDuration()));
      }
    } catch (Throwable t) {
      // Lock state unavailable, report as unlocked
    }
    return info;
  }

  @SuppressWarnings("unchecked")
  public T getObject() {
    // Mapped as the principal given at construction or through setPrincipal, not as the caller; a
    // failure leaves object null, so the next call tries again.
    if (object == null) {
      try {
        object = (T) getOCM().get(node, objectClass, principal);
      } catch (Exception e) {
        logger.error("Failure getting object from node", e);
      }
    }
    return object;
  }

  private IObjectContentMapper<S, N> getOCM() {
    return ocm;
  }

  private IPropertyManager<N> getPropertyManager() {
    return getOCM().getPropertyManager();
  }

  public String getString(String name) {
    return (String) getTypedAttribute(name, String.class);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public <K> Object getTypedAttribute(String name, Class<K> type) {
    // Goes to the node when the name differs from the cached one, or when a non-null cached value
    // is not of the requested type. Example: getAttribute("size") caches a Long;
    // getInteger("size") then finds Long not assignable to Integer and reads again with
    // getValue(node, "size", Integer.class). A cached null for the same name is returned without a
    // new read.
    if (StringUtils.isDifferent(name, attributeName) ||
      attributeObject != null && !((Class) type).isAssignableFrom(attributeObject.getClass())) {
      attributeName = name;
      try {
        attributeObject = getPropertyManager().getValue(node, name, type);
      } catch (Exception e) {
        attributeObject = null;
        logger.error("Failure getting property from node", e);
      }
    }
    // Gives null unless the value is of the requested type, so the casts in the typed getters
    // cannot fail.
    return attributeObject != null && type.isAssignableFrom(attributeObject.getClass()) ? attributeObject : null;
  }

  public String getWorkspaceName() {
    // Same lazy caching as getContentId, including a retry after failure.
    if (workspaceName == null) {
      try {
        workspaceName = getOCM().getNodeManager().getWorkspace(node);
      } catch (Exception e) {
        logger.error("Workspace name could not be retrieved", e);
      }
    }
    return workspaceName;
  }

  /**
   * Not cached and leaves the attribute slot alone; a failure counts as absent.
   */
  public boolean hasAttribute(String name) {
    try {
      return getPropertyManager().hasProperty(node, name);
    } catch (Exception e) {
      logger.error("Failure detecting if attribute exists", e);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Matches equals, which also compares content ids.
    return getContentId().hashCode();
  }

  public boolean hasSoftRemovalMarker() {
    // Reads through getBoolean, so it uses and replaces the one-slot attribute cache.
    return getBoolean("softRemovalMarker");
  }

  /**
   * Any Throwable from the access check counts as denied.
   */
  public boolean isAllowedTo(IAccessManager.Operation operation, Principal currentUser) {
    try {
      return ocm.getNodeManager().getAccessManager().isAllowedTo(operation, node, currentUser);
    } catch (Throwable t) {
      return false;
    }
  }

  public boolean isLocked(Principal currentUser) {
    // Each of these lock checks builds a new ILockedInfo, so each asks the lock manager again.
    return getLockedInfo(currentUser).isLocked();
  }

  public boolean isLockedByDifferentUser(Principal currentUser) {
    // The principal's name is compared with the lock owner's user id, so both must use the same
    // form of identifier.
    String uid = currentUser.getName();
    return getLockedInfo(currentUser).isLockedByDifferenUser(uid);
  }

  public boolean isLockedEnduring(Principal currentUser) {
    return getLockedInfo(currentUser).isLockedEnduring();
  }

  public boolean isVersion() {
    try {
      // Any Throwable counts as not a version.
      return ocm.getNodeManager().getVersionManager().isVersion(node);
    } catch (Throwable e) {
      return false;
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void setAttribute(String name, Object value) {
    // On failure the slot is not cleared, so a value cached earlier for that name stays in place.
    try {
      ((IPropertyManager) getPropertyManager()).setValue(node, name, value);
      // The next read goes to the node again, so it gives the value just written.
      attributeName = null;
    } catch (Exception e) {
      logger.error("Failure setting property from node", e);
    }
  }

  public void setNode(N node) {
    this.node = node;
  }

  public void setObjectClass(Class<? extends T> objectClass) {
    this.objectClass = objectClass;
  }

  public void setOCM(IObjectContentMapper<S, N> ocm) {
    // The only argument rejected when null, since every lookup goes through it.
    Arg.notNull(ocm, "ocm");
    this.ocm = ocm;
  }

  public void setPrincipal(Principal principal) {
    this.principal = principal;
  }

}
