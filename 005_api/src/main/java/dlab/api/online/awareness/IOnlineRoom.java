/*
 * Holds the online users of a room in a concurrent map keyed by string, together with a timeout in
 * seconds; both can be replaced through setters.
 */
package dlab.api.online.awareness;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public interface IOnlineRoom extends Serializable {

	public ConcurrentHashMap<String, IOnlineUser> getOnlineUsers();

	public int getTimeoutSeconds();

	public void setOnlineUsers(ConcurrentHashMap<String, IOnlineUser> onlineUsers);

	public void setTimeoutSeconds(int timeoutSeconds);

}
