package dlab.rs.online.awareness.resource;

import dlab.api.online.awareness.IOnlineRoom;
import dlab.api.online.awareness.IOnlineUser;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class as container for room specific data on who is online in the room.
 * 
 */
public class OnlineRoom implements IOnlineRoom { 
    /**
     * The constant serial version id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The hash map of online users keyed by their id's stored as atomic
     * reference.
     */
    private AtomicReference<ConcurrentHashMap<String, IOnlineUser>> onlineUsers;

    /**
     * The number of seconds until a user needs to update to stay listed as being online in the room.
     */
    private int timeoutSeconds = -1;

   /**
     * Standard constructor.
     */
    public OnlineRoom() {
        super();
        // The map exists from construction, and the atomic reference makes a later replacement via
        // setOnlineUsers visible to other threads.
        onlineUsers = new AtomicReference<ConcurrentHashMap<String, IOnlineUser>>(new ConcurrentHashMap<String, IOnlineUser>());    }

    /**
     * @see dlab.api.online.awareness.IOnlineRoom#getOnlineUsers()
     */
    @Override
	public ConcurrentHashMap<String, IOnlineUser> getOnlineUsers() {
		// setOnlineUsers may have stored null. compareAndSet installs a new map only if the
		// reference is still null, so concurrent callers all end up with the same map.
		if (onlineUsers.get() == null) {
			onlineUsers.compareAndSet(null, new ConcurrentHashMap<String, IOnlineUser>());
		}
		return onlineUsers.get();
	}

	/**
	 * @see dlab.api.online.awareness.IOnlineRoom#getTimeoutSeconds()
	 */
	@Override
	public int getTimeoutSeconds() {
		// Starts at -1. WhoIsHereResource treats any value of zero or less as "use the service
		// default".
		return timeoutSeconds;
	}

    /**
     * @param onlineUsers the onlineUsers to set
     */
	public void setOnlineUsers(ConcurrentHashMap<String, IOnlineUser> onlineUsers) {
		this.onlineUsers.set(onlineUsers);
	}

    /**
     * @param timeoutSeconds the timeoutSeconds to set
     */
	@Override
	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

}
