package dlab.api.content.node.locking;

import dlab.api.content.ocm.ILockingControl;
import dlab.api.user.IUser;

import java.io.Serializable;

/**
 * Provided information for lock specific actions.
 * 
 *
 * @param <N>
 */
public interface ILock<N> extends Serializable
{

	/**
	 * The user holding the lock, with its duration, enduring or not.
	 */
	public IUser getLockOwner();

	public N getNode();

	public ILockingControl.LockingDuration getLockingDuration();

}
