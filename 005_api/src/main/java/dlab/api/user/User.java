package dlab.api.user;

/**
 * Plain {@link IUser}: a user id and a display name. The user id is the principal's name and the
 * identity for equality and hashing.
 */
public class User implements IUser
{
	private static final long serialVersionUID = 1L;

	private String userId;

	private String userName;

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// Equal to any IUser with the same user id, whatever its class or user name.
		if (!(obj instanceof IUser))
		{
			return false;
		}
		String _other = ((IUser) obj).getUserId();
		// Users without an id are equal.
		return (getUserId() == null) ? _other == null : getUserId().equals(_other);
	}

	/**
	 * Returns the user id.
	 */
	@Override
	public String getName()
	{
		return getUserId();
	}

	@Override
	public String getUserId()
	{
		return userId;
	}

	@Override
	public String getUserName()
	{
		return userName;
	}

	@Override
	public int hashCode()
	{
		// The user id alone, to stay consistent with equals.
		return (getUserId() == null) ? 0 : getUserId().hashCode();
	}

	@Override
	public void setUserId(String userId)
	{
		// Changing the id of a user held in a hash set or as a map key changes its hash.
		this.userId = userId;
	}

	@Override
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	@Override
	public String toString()
	{
		return getUserId();
	}
}
