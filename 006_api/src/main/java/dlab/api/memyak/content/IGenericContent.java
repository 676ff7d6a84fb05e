/*
 * Gathers the many contracts a general content item combines, such as access, creation and
 * modification info, locking, versioning, status, priority, notifications, voting, comments, and
 * calendar and task data. It adds its own text, due date, responsibility, completion and custom
 * status fields. The string constants hold the property names of these accessors, so the
 * properties can be referred to by name.
 */
package dlab.api.memyak.content;

import dlab.api.content.comment.ICommentContent;
import dlab.api.content.listener.IContentListener;
import dlab.api.content.notification.INotificationControl;
import dlab.api.content.notification.ISubscriptionControl;
import dlab.api.content.ocm.IAttachmentInfo;
import dlab.api.content.ocm.ICalendarContent;
import dlab.api.content.ocm.ICreatedInfo;
import dlab.api.content.ocm.IDeleteAccessInfo;
import dlab.api.content.ocm.IEditAccessInfo;
import dlab.api.content.ocm.IFeedContent;
import dlab.api.content.ocm.IHistoryInfo;
import dlab.api.content.ocm.ILocaleInfo;
import dlab.api.content.ocm.ILockedInfo;
import dlab.api.content.ocm.IModifiedInfo;
import dlab.api.content.ocm.IOrderedIdentifier;
import dlab.api.content.ocm.IOutlineContent;
import dlab.api.content.ocm.IPriorityControlInfo;
import dlab.api.content.ocm.ISoftRemovalInfo;
import dlab.api.content.ocm.IStatusControlInfo;
import dlab.api.content.ocm.ISubjectContent;
import dlab.api.content.ocm.ITaskContent;
import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.ocm.IVersionInfo;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.ocm.TransientContent;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.versioning.IVersionControl;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.content.voting.IVotingControl;
import dlab.api.ical.ICalEntry;
import dlab.api.memyak.document.IDocumentContent;
import dlab.api.memyak.workspace.IWorkspaceConfigAware;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public interface IGenericContent extends IEditAccessInfo, IDeleteAccessInfo, ICreatedInfo, IModifiedInfo, IHistoryInfo, ILockedInfo, IVersionInfo, IStatusControlInfo, IPriorityControlInfo, IOrderedIdentifier, IOutlineContent, IDocumentContent, ISubjectContent, INotificationControl, ISubscriptionControl, IVotingControl, ICommentContent, IVersionControl, IVersionContent, ISoftRemovalInfo, IFeedContent, ICalendarContent, ITaskContent, ICalEntry, IContentListener, IWorkspaceConfigAware, ILocaleInfo, IAttachmentInfo {

	public static final String RESPONSIBILITY_NAME = "responsibility";
	/**
	 * ABSTRACT_NAME is "abstract", a Java keyword, which is why the setter's parameter is called
	 * abstractText.
	 */
	public static final String ABSTRACT_NAME = "abstract";
	public static final String DUEDATE_NAME = "dueDate";
	public static final String BODY_NAME = "body";
	public static final String DOCTYPE_NAME = "documentType";
	public static final String COMPLETION_PERCENT_NAME = "completionPercent";
	public static final String CUSTOM_STATUS_NAME = "customStatus";
	
	public String getAbstract();
	
	public String getBody();
	
	/**
	 * Marked IgnoreForHistory and TransientContent, unlike the plain text fields; the matching
	 * setter below carries no annotation.
	 */
	@IgnoreForHistory
	@TransientContent
	public Float getCompletionPercent();
	
	/**
	 * Custom status is an array of strings rather than a single value, and this interface lets it
	 * be replaced only as a whole array through setCustomStatus.
	 */
	public String[] getCustomStatus();
	
	public Calendar getDueDate();

	/**
	 * History entries come as a list of property maps, and no setter is declared for them.
	 */
	public List<Map<String,Object>> getHistoryEntries();
	
	public ITagging getResponsibility();

	/**
	 * The URL has no setter and is marked IgnoredContent.
	 */
	@IgnoredContent
	public String getUrl();

	public void setAbstract(String abstractText);
	
	public void setBody(String body);
	
	public void setCompletionPercent(Float completionPercent);
	
	public void setCustomStatus(String[] customStatus);
	
	/**
	 * DOCTYPE_NAME names this property; this interface declares only the setter for it.
	 */
	public void setDocumentType(String docType);
	
	public void setDueDate(Calendar dueDate);
	
	public void setResponsibility(ITagging responsibility);
	
}
