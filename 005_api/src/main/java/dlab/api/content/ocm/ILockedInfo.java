/*
 * Lock state carried on a content object. It records whether the object is locked, the lock
 * owner's name and uid, and whether the lock is enduring. Every accessor is @TransientContent.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

public interface ILockedInfo extends Serializable
{

	/**
	 * These strings equal the ILockManager constants LOCKED, LOCKED_BY_NAME and LOCKED_ENDURING.
	 */
	public static final String LOCKED_NAME = "locked";
	public static final String LOCKED_BY_NAME = "lockedByName";
	public static final String LOCKED_ENDURING_NAME = "lockedEnduring";

	@TransientContent
	public String getLockedByName();

	@TransientContent
	public String getLockedByUid();

	@TransientContent
	public boolean isLocked();

	@TransientContent
	public boolean isLockedByDifferenUser(String userId);

	@TransientContent
	public boolean isLockedEnduring();

	@TransientContent
	public void setLocked(boolean locked);

	@TransientContent
	public void setLockedByName(String lockedByName);

	@TransientContent
	public void setLockedByUid(String lockedByUid);

	@TransientContent
	public void setLockedEnduring(boolean enduring);

}
