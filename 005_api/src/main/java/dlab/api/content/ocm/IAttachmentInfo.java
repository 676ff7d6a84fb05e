/*
 * Flag telling whether attachments are available, with its property name.
 */
package dlab.api.content.ocm;

public interface IAttachmentInfo
{

	public static final String ATTACHMENT_AVAILABLE_NAME = "attachmentAvailable";

	public boolean isAttachmentAvailable();

}
