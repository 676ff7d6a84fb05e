/*
 * A LabeledTagSet for a sprint tagging, relabeled with the localized scheduledForSprintLabel text.
 * The shorter constructor defaults the target view to ProductBacklogView, and the longer one lets
 * callers choose another IView class.
 */
package dlab.memyak.burndown;

import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.view.IView;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.view.productbacklog.ProductBacklogView;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

/** scheduled for sprint tag set **/
public class ScheduledForSprintTagSet extends LabeledTagSet
{
	private static final long serialVersionUID = 1L;

	public ScheduledForSprintTagSet(String id, IModel<String> workspaceName, IModel<ITagging> tagging)
	{
		this(id, workspaceName, tagging, ProductBacklogView.class);
	}

	public ScheduledForSprintTagSet(String id, IModel<String> workspaceName, IModel<ITagging> tagging, Class<? extends IView> viewClass)
	{
		super(id, workspaceName, tagging, viewClass);
		// The resource key is resolved relative to this component, so property files for this
		// class can supply the label text.
		setLabel(new StringResourceModel("scheduledForSprintLabel", this, null));
	}
}
