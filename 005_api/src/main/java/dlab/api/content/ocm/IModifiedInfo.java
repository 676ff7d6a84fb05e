package dlab.api.content.ocm;

import java.io.Serializable;
import java.util.Calendar;

public interface IModifiedInfo extends Serializable
{

	/**
	 * Property keys for last modification data.
	 */
	public static final String MODIFIED_ANONYMOUS = "modifiedAnonymous";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String MODIFIED_NAME = "modifiedName";
	public static final String MODIFIED_UID = "modifiedUid";

	/**
	 * Gets the date when the node was last modified.
	 * 
	 * @return the date when the node was last modified.
	 */
	public Calendar getModifiedDate();

	/**
	 * Gets the name of the user who last modified the node.
	 * 
	 * @return The name of the user who has last modified the node.
	 */
	public String getModifiedName();

	/**
	 * Gets identity id of the user who last modified the node.
	 * 
	 * @return The identity id of the user who has last modified the node.
	 */
	public String getModifiedUid();

	/**
	 * Gets if this node has been last modified by anonymous access.
	 * 
	 * @return if this node has been last modified by anonymous access.
	 */
	public boolean isModifiedAnonymous();

	/**
	 * Sets the date when the node was last modified.
	 * 
	 * @param modifiedDate
	 */
	public void setModifiedDate(Calendar modifiedDate);

	/**
	 * Sets the name of the user who last modified the node.
	 * 
	 * @param modifiedName
	 */
	public void setModifiedName(String modifiedName);

	/**
	 * Sets identity id of the user who last modified the node.
	 * 
	 * @param modifiedUid
	 */
	public void setModifiedUid(String modifiedUid);

}
