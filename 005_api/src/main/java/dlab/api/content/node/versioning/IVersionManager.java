package dlab.api.content.node.versioning;

import dlab.api.user.IUser;

import java.security.Principal;
import java.util.Calendar;
import java.util.List;

/**
 * Handles the version control.
 * 
 *
 * @param <N>
 */
public interface IVersionManager<N>
{

	/**
	 * Property keys for version data on a node; changing them makes existing versions unreadable.
	 */
	public static final String VERSION_COMMENT = "versionComment";
	public static final String VERSION_COUNT = "versionCount";
	public static final String VERSION_CREATED = "versionCreated";
	public static final String VERSION_NAME = "versionName";
	public static final String VERSION_USER_ID = "versionUserId";
	public static final String VERSION_USER_NAME = "versionUserName";

	public static final String VERSION = "version";
	public static final String CHECKED_IN = "checkedIn";

	public String getVersionComment(N node) throws Exception;

	public long getVersionCount(N node) throws Exception;

	public Calendar getVersionCreated(N node) throws Exception;

	public List<N> getVersionList(N node) throws Exception;

	public String getVersionName(N node) throws Exception;

	public IUser getVersionUser(N node) throws Exception;

	public boolean isVersion(N node) throws Exception;

	public boolean isCheckedIn(N node) throws Exception;

	/**
	 * Restores the content of a version to its origin.
	 * 
	 * @param origin
	 * @param version
	 * @param principal
	 * @throws Exception
	 */
	public void restore(N origin, N version, Principal principal) throws Exception;

	/**
	 * Versions the content node by creating a new node for the version with the principal's user as the
	 * version owner. The version comment and overall version count will be applied to the node's properties.
	 * 
	 * @param node
	 * @param versionComment
	 * @param principal
	 * @throws Exception
	 */
	public void version(N node, String versionComment, Principal principal) throws Exception;

}
