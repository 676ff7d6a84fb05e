/*
 * Turns a checklist item into a new problem record. It plugs the problem-record template and
 * content into the base action's create, copy and link flow. The new record takes its scheduled
 * release from a user story or problem record parent, and it also takes the affected release when
 * the parent is itself a problem record.
 */
package dlab.memyak.actions.agilechecklist;

import dlab.memyak.checklist.Checklist;
import dlab.memyak.checklist.ChecklistItem;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.problemrecord.ProblemRecordContent;
import dlab.memyak.document.problemrecord.ProblemRecordTemplate;
import dlab.memyak.document.userstory.UserStoryContent;
import dlab.memyak.templating.DocumentTemplate;

import org.apache.wicket.model.IModel;

/**
 * Upgrades a checklist item to a problem record
 */
public class LinkToProblemRecord
    extends AbstractChecklistAction<ProblemRecordContent>
{

	private static final long serialVersionUID = 1L;

	public LinkToProblemRecord(IModel<? extends BurndownDocumentContent> parent, IModel<ChecklistItem> item,
			IModel<Checklist<ChecklistItem, GenericTaggingAttachmentContent>> checklist) {
		super(parent, item, checklist);
		this.setLabel(getString("label"));

	}

	@Override
	protected DocumentTemplate<ProblemRecordContent> getDocumentTemplate() {

		// A fresh template is built on each call. The base action asks for it several times per
		// creation: for the content class, the content path and the template class name.
		return new ProblemRecordTemplate();
	}

	@Override
	protected ProblemRecordContent createDataToStore() {

		ProblemRecordContent content = new ProblemRecordContent();
		// For any other parent type, both version fields stay unset. Subject, rank, responsibility
		// and tagging are filled afterwards by the base action's addGenericData.
		if (getOldParentData() instanceof UserStoryContent) {
			content.setScheduledReleaseOrVersion(((UserStoryContent) getOldParentData()).getScheduledReleaseOrVersion());
		}
		else if (getOldParentData() instanceof ProblemRecordContent) {
			content.setScheduledReleaseOrVersion(((ProblemRecordContent) getOldParentData()).getScheduledReleaseOrVersion());
			content.setAffectedReleaseOrVersion(((ProblemRecordContent) getOldParentData()).getAffectedReleaseOrVersion());
		}
		return content;
	}
}
