package dlab.content.manager;

import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.service.INodeLockRequest;
import dlab.api.user.IUser;

/**
 * {@link NodeLockRequest} is used when activities request locking the specified Node.
 */
public class NodeLockRequest extends NodeTouchRequest implements INodeLockRequest {

    private static final long serialVersionUID = 1L;

    /**
     * {@link #lockedByUid} is set to the lock owner user id.
     */
    private String lockedByUid;

    /**
     * {@link #lockedByName} is set to the lock owner name.
     */
    private String lockedByName;

    /**
     * The {@link #lockingDuration} of the lock.
     */
    private ILockingControl.LockingDuration lockingDuration;

    /**
     * The {@link #locked} status.
     */
    private boolean locked;

    /**
     * The {@link #user} requesting the lock.
     */
    private IUser user;

    /*
     * Property getter methods
     */

    /**
     * @return {@link #lockedByName}
     */
    public String getLockedByName() {
        return this.lockedByName;
    }

    /**
     * @return {@link #lockedByUid}
     */
    public String getLockedByUid() {
        return this.lockedByUid;
    }

    /**
     * @return {@link #lockingDuration}
     */
    public ILockingControl.LockingDuration getLockingDuration() {
        return this.lockingDuration;
    }

    /**
     * @return {@link #user}
     */
    @Override
    public IUser getUser() {
        // Overrides the Principal getter of NodeTouchRequest and returns only the IUser set below;
        // a Principal given through the inherited setUser is kept in the parent field and is not
        // returned here.
        return this.user;
    }

    /*
     * Property checkings
     */

    /**
     * @return {@link #locked}
     */
    public boolean isLocked() {
        return this.locked;
    }

    /*
     * Property setter methods
     */

    /**
     * @param isLock {@link #locked}
     */
    public void setLocked(boolean isLock) {
        // Only stores the flag; no lock is taken or released here.
        this.locked = isLock;
    }

    /**
     * @param name {@link #lockedByName}
     */
    public void setLockedByName(String name) {
        this.lockedByName = name;
    }

    /**
     * @param uid {@link #lockedByUid}
     */
    public void setLockedByUid(String uid) {
        this.lockedByUid = uid;
    }

    /**
     * @param lockingDuration {@link #lockingDuration}
     */
    public void setLockingDuration(ILockingControl.LockingDuration lockingDuration) {
        this.lockingDuration = lockingDuration;
    }

    /**
     * @param user {@link #user}
     */
    public void setUser(IUser user) {
        // This sets only the IUser field; the inherited setUser(Principal) is an overload and
        // writes to the parent field instead.
        this.user = user;
    }

}
