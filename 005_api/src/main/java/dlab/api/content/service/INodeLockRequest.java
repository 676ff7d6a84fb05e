package dlab.api.content.service;

import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.ocm.TransientContent;
import dlab.api.user.IUser;

/**
 * A node request that carries lock state, the locker and the lock duration.
 */
public interface INodeLockRequest
	extends INodeTouchRequest
{
	public String getLockedByName();
	
	
	public String getLockedByUid();
	
	
	public ILockingControl.LockingDuration getLockingDuration();
	
	
	/**
	 * An IUser, beside the Principal that is inherited from INodeTouchRequest.
	 */
	public IUser getUser();
	
	
	/**
	 * True when the content should be seen as locked.
	 */
	public boolean isLocked();

	
	/**
	 * Set this flag to true if this content should be considered locked.
	 * <p>
	 * @param isLocked True if this content should be considered locked and false otherwise.
	 *
	 */
	public void setLocked(boolean isLocked);
	
	
	/**
	 * Sets the user name of the locker.
	 * <p>
	 * @param lockedByName the user name of the locker.
	 * <p>
	 * 
	 */
	@TransientContent
	public void setLockedByName(String lockedByName);
	
	
	/**
	 * Sets the {@link IUser#getUid()} of the locker.
	 * <p>
	 * @param lockedByUid The {@link IUser#getUid()} of the locker.
	 * <p>
	 * 
	 */
	@TransientContent
	public void setLockedByUid(String lockedByUid);
	
	
	/**
	 * How long the lock is kept.
	 */
	public void setLockingDuration(ILockingControl.LockingDuration lockingDuration);
	
	
	public void setUser(IUser user);
}
