package dlab.api.content.ocm;

import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.util.binary.IBinary;

import java.io.Serializable;

public interface IAttachmentContent extends Serializable
{

	/**
	 * Property key holding the attachment names.
	 */
	public static final String ATTACHMENT_NAMES_NAME = "attachmentNames";

	/**
	 * Gets an array of document names contained in this object.
	 * 
	 * @return an array of document names.
	 */
	@IgnoreForHistory
	public String[] getAttachmentNames();

	/**
	 * Gets an array of documents contained in this object.
	 * 
	 * @return an array of documents.
	 */
	@IgnoreForHistory
	public IBinary[] getAttachments();

	/**
	 * Sets the documents for this component.
	 * 
	 * @param attachments An array of documents.
	 */
	public void setAttachments(IBinary[] attachments);

}
