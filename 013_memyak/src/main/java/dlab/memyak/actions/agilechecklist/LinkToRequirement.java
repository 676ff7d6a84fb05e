/*
 * Turns a checklist item into a new user story through the base action's create, copy and link
 * flow, using the user-story template and content. Only the parent's scheduled release is copied,
 * whether the parent is a user story or a problem record.
 */
package dlab.memyak.actions.agilechecklist;

import dlab.memyak.checklist.Checklist;
import dlab.memyak.checklist.ChecklistItem;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.problemrecord.ProblemRecordContent;
import dlab.memyak.document.userstory.UserStoryContent;
import dlab.memyak.document.userstory.UserStoryTemplate;
import dlab.memyak.templating.DocumentTemplate;

import org.apache.wicket.model.IModel;

/**
 * Upgrades a checklist item to a user story
 */
public class LinkToRequirement
    extends AbstractChecklistAction<UserStoryContent>
{

	private static final long serialVersionUID = 1L;

	public LinkToRequirement(IModel<? extends BurndownDocumentContent> parent, IModel<ChecklistItem> item,
			IModel<Checklist<ChecklistItem, GenericTaggingAttachmentContent>> checklist) {
		super(parent, item, checklist);
		this.setLabel(getString("label"));

	}

	@Override
	protected DocumentTemplate<UserStoryContent> getDocumentTemplate() {

		// A new instance is built on each call, because the base action calls this several times
		// during one creation.
		return new UserStoryTemplate();
	}

	@Override
	protected UserStoryContent createDataToStore() {

		UserStoryContent content = new UserStoryContent();
		if (getOldParentData() instanceof UserStoryContent) {
			content.setScheduledReleaseOrVersion(((UserStoryContent) getOldParentData()).getScheduledReleaseOrVersion());
		}
		else if (getOldParentData() instanceof ProblemRecordContent) {
			content.setScheduledReleaseOrVersion(((ProblemRecordContent) getOldParentData()).getScheduledReleaseOrVersion());
		}

		return content;
	}

}
