/*
 * Tracks which users are online in each room. Callers report activity through updateUserAction,
 * using instances from createOnlineUser. They query by room id for the online users, optionally
 * filtered by a startsWith string, or for the most recent action. Each room can have its own
 * timeout, with a default timeout kept alongside.
 */
package dlab.api.online.awareness;

import java.io.Serializable;
import java.util.ArrayList;

public interface IWhoIsHereService extends Serializable {

	public IOnlineUser createOnlineUser();

	public int getDefaultTimeoutSeconds();

	public IOnlineUser getMostRecentUserAction(String roomId);

	public ArrayList<IOnlineUser> getOnlineUsers(String requestingUserId, String startsWith, String roomId);

	public int getTimeoutSeconds(String roomId);

	public void setDefaultTimeoutSeconds(int defaultTimeoutSeconds);

	public void setTimeoutSeconds(String roomId, int timeoutSeconds);

	public void updateUserAction(String profileId, IOnlineUser updatingOnlineUser);
}
