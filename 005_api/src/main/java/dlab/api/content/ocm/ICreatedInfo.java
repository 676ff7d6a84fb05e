package dlab.api.content.ocm;

import java.io.Serializable;
import java.util.Calendar;

public interface ICreatedInfo extends Serializable
{

	/**
	 * Property keys for creation data; ICreatedInfo setters leave the anonymous flag unset.
	 */
	public static final String CREATED_ANONYMOUS = "createdAnonymous";
	public static final String CREATED_DATE = "createdDate";
	public static final String CREATED_NAME = "createdName";
	public static final String CREATED_UID = "createdUid";

	/**
	 * Gets the date when the node was created.
	 * 
	 * @return the created date.
	 */
	public Calendar getCreatedDate();

	/**
	 * Gets the name of the user who created the node.
	 * 
	 * @return The name of the user who has created the node.
	 */
	public String getCreatedName();

	/**
	 * Gets identity id of the user who created the node.
	 * 
	 * @return The identity id of the user who has created the node.
	 */
	public String getCreatedUid();

	/**
	 * Gets if this node has been created by anonymous access.
	 * 
	 * @return if this node has been created by anonymous access.
	 */
	public boolean isCreatedAnonymous();

	/**
	 * Sets the date when the node was created.
	 * 
	 * @param createdDate
	 */
	public void setCreatedDate(Calendar createdDate);

	/**
	 * Sets the name of the user who created the node.
	 * 
	 * @param createdName
	 */
	public void setCreatedName(String createdName);

	/**
	 * Sets identity id of the user who created the node.
	 * 
	 * @param createdUid
	 */
	public void setCreatedUid(String createdUid);

}
