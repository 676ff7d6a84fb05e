package dlab.api.content.ocm;

import java.io.Serializable;

/**
 * Provides possiblity to lock node based actions and track node locking status.
 * 
 *
 */
public interface ILockingControl extends Serializable
{

	/**
	 * The different types of choices for the nodes locking duration.
	 * 
	 *
	 */
	public enum LockingDuration
	{

		/** The node will be locked for an endless time. */
		ENDURING,
		/** The node will be locked for a specified time. */
		NOT_ENDURING,
		/** Equals NOT_ENDURING. */
		DEFAULT

	}

	/**
	 * Permanently unlocks a node. It will be unlocked for everybody.
	 */
	public void enforceUnlock();

	/**
	 * Determines whether the acting principal is allowed to lock nodes by node access roles.
	 * 
	 * @return Whether the acting principal is allowed to lock nodes by node access roles.
	 */
	public boolean isAllowedToLock();

	/**
	 * Determines whether the acting principal is allowed to unlock a locked node by node access roles.
	 * 
	 * @return Whether the acting principal is allowed to unlock a locked node by node access roles.
	 */
	public boolean isAllowedToUnlock();

	/**
	 * Determines whether the node is locked.
	 * 
	 * @return Whether the node is locked.
	 */
	public boolean isLocked();

	/**
	 * Determines whether the node is enduringly locked for all users.
	 * 
	 * @return Whether the node is enduringly locked for all users.
	 */
	public boolean isLockedEnduring();

	/**
	 * Determines whether the node is locked by another user.
	 * 
	 * @return Whether the node is locked by another user.
	 */
	public boolean isLockedForAnotherUser();

	/**
	 * Determines whether the node is locked by the current acting principal. This does not take node access roles into
	 * consideration.
	 * 
	 * @return Whether the node is locked by the current acting principal.
	 */
	public boolean isLockedForCurrentUser();

	/**
	 * Locks the node for the specified duration.
	 * 
	 * @param duration Whether it shall be locked for a temporary or permanent time.
	 */
	public void lock(LockingDuration duration);

	/**
	 * Unlocks the node.
	 */
	public void unlock();

}
