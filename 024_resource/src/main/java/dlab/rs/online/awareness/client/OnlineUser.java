package dlab.rs.online.awareness.client;

import dlab.api.online.awareness.IOnlineUser;
import dlab.api.user.User;

import java.util.Calendar;

/**
 * A user that is online in a room, with the time of its last update.
 * 
 */
public class OnlineUser extends User implements IOnlineUser {
    /**
     * The constant serial version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The time of the user's last update.
     */
    private Calendar updateTime;

    /**
     * @see dlab.api.online.awareness.IOnlineUser#getUpdateTime()
     */
    @Override
    public Calendar getUpdateTime() {
        return updateTime;
    }

    /**
     * @see dlab.api.online.awareness.IOnlineUser#setUpdateTime(java.util.Calendar)
     */
    @Override
    public void setUpdateTime(Calendar calendar) {
        // The calendar is stored as given, not copied, so later changes the caller makes to it
        // also change this user's update time.
        this.updateTime = calendar;
    }

}
