package dlab.api.content.node.locking;

import dlab.api.content.ocm.ILockingControl;

import java.security.Principal;

/**
 * Handles the locking and unlocking of nodes.
 * 
 *
 * @param <N>
 */
public interface ILockManager<N>
{

	/**
	 * These names are the node property keys under which lock state is stored; renaming one breaks
	 * reading of existing locks.
	 */
	public static final String LOCKED_BY_NAME = "lockedByName";
	public static final String LOCKED_BY_UID = "lockedByUid";
	public static final String LOCKED_DATE = "lockedDate";
	public static final String LOCKED_ENDURING = "lockedEnduring";
	public static final String LOCKED = "locked";

	/**
	 * 86400 seconds is 24 hours, used when no other timeout is set.
	 */
	public static final int DEFAULT_LOCK_TIMEOUT_IN_SECONDS = 86400;

	/**
	 * Permanently unlocks a node. It will be unlocked for everybody.
	 * 
	 * @param node The node which shall be unlocked.
	 * @param principal The principal who will be recorded as the unlocker.
	 * @throws Exception
	 */
	public void enforceUnlock(N node, Principal principal) throws Exception;

	/**
	 * Gets the specific lock information for a node.
	 * 
	 * @param node
	 * @param principal
	 * @return The lock details for the specific node.
	 * @throws Exception
	 */
	public ILock<N> getLock(N node, Principal principal) throws Exception;

	/**
	 * Determines the locking timeout in seconds. After this time has passed the lock will be disabled
	 * automatically.
	 * 
	 * @return The locking timeout in seconds.
	 */
	public int getLockTimeOutInSeconds();

	/**
	 * Determines if a node is locked by the provided principal.
	 * 
	 * @param node
	 * @param principal
	 * @return Whether the provided principal's user is the lock owner.
	 * @throws Exception
	 */
	public boolean isLocked(N node, Principal principal) throws Exception;

	/**
	 * Determines if a node is locked by another user than provided with the principal.
	 * 
	 * @param node
	 * @param principal
	 * @return Whether the provided principal's user is not the lock owner.
	 * @throws Exception
	 */
	public boolean isLockedByAnotherUser(N node, Principal principal) throws Exception;

	/**
	 * Lock a node permanently or temporarily for the principal's user.
	 * 
	 * @param node The node which shall be locked.
	 * @param duration Whether it shall be locked for a temporary or permanent time.
	 * @param principal The principal's user will be set as lock owner.
	 * @return The lock information for the specific node.
	 * @throws Exception
	 */
	public ILock<N> lock(N node, ILockingControl.LockingDuration duration, Principal principal) throws Exception;

	/**
	 * Overtake the lock for the node. The lock owner will be changed to the provided principal's user.
	 * 
	 * @param node The node which shall be locked.
	 * @param principal The principal's user which will become the new lock owner.
	 * @return The lock information for the specific node.
	 * @throws Exception
	 */
	public ILock<N> overtakeLock(N node, Principal principal) throws Exception;

	/**
	 * Unlocks a node for the lock owner.
	 * 
	 * @param node
	 * @param principal
	 * @throws Exception
	 */
	public void unlock(N node, Principal principal) throws Exception;

}
