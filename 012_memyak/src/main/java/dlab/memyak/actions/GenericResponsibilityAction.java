/*
 * Edits who is responsible for a content, in an auto-completing text area bound to a tagging. It
 * can start from a content model or from a lazy mapper. While no content is loaded, the model
 * reads the tagging through a LazyTagging over the mapper's "responsibility" value. Focusing the
 * editor loads the content, and a submit stores it and broadcasts a refresh event. Cancel, error
 * and refresh re-render this whole component before their hooks run. Visibility follows the
 * task-control flag, taken from the lazy mapper when one exists.
 */
package dlab.memyak.actions;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.tagging.LazyTagging;
import dlab.memyak.task.AutoCompleteResponsibilityTextArea;
import dlab.web.events.RefreshAjaxTargetEvent;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.model.IModel;

public class GenericResponsibilityAction extends AbstractGenericAction
{
	private static final long serialVersionUID = 1L;

	private class ResponsibilityModel implements IModel<ITagging>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void detach()
		{}

		@Override
		public ITagging getObject()
		{
			// Until the content is loaded, the tagging is wrapped from the lazy "responsibility"
			// value instead of loading the full content.
			if (hasLazyObject() && !hasContentObject())
			{
				return new LazyTagging(getLazy(), "responsibility");
			}
			else
			{
				return getContent().getResponsibility();
			}
		}

		@Override
		public void setObject(ITagging object)
		{
			loadContentOnDemand();
			getContent().setResponsibility(object);
		}
	}

	/**
	 * The text area is kept in this field so that getEditor can hand it out.
	 */
	private AutoCompleteResponsibilityTextArea responsible;

	public GenericResponsibilityAction(String id, IModel<? extends IGenericContent> content, boolean preload)
	{
		super(id, content, preload);
		init();
	}

	public GenericResponsibilityAction(String id, ILazyContentMapper<? extends IGenericContent> lazy)
	{
		super(id, lazy);
		init();
	}

	private void init()
	{
		add(responsible = new AutoCompleteResponsibilityTextArea("responsibility", new ResponsibilityModel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onCancel(AjaxRequestTarget target)
			{
				// The whole action is added to the target so that the field is redrawn from the
				// model after a cancel.
				target.add(GenericResponsibilityAction.this);
				GenericResponsibilityAction.this.onCancel(target);
				super.onCancel(target);
			}

			public boolean isAjaxUpdate()
			{
				// Returning true makes the text area work through Ajax updates.
				return true;
			}

			@Override
			public void onError(AjaxRequestTarget target)
			{
				target.add(GenericResponsibilityAction.this);
				GenericResponsibilityAction.this.onError(target);
				super.onError(target);
			}

			@Override
			public void onFocus(AjaxRequestTarget target)
			{
				// Loading at focus means later reads return the content's own tagging instead of
				// the lazy view, before the user edits anything.
				loadContentOnDemand();
				GenericResponsibilityAction.this.onFocus(target);
				super.onFocus(target);
			}

			@Override
			public void onRefresh(AjaxRequestTarget target)
			{
				// The action is re-rendered on refresh as well, so the displayed responsibility
				// matches the model.
				target.add(GenericResponsibilityAction.this);
				GenericResponsibilityAction.this.onRefresh(target);
				super.onRefresh(target);
			}

			@Override
			public void onSubmit(AjaxRequestTarget target)
			{
				// The store runs before the hooks; hook failures are only logged at debug level
				// and leave the stored value in place.
				store(target);
				try
				{
					GenericResponsibilityAction.this.onSubmit(target);
					super.onSubmit(target);
				}
				catch (Throwable _t)
				{
					if (logger.isDebugEnabled())
						logger.debug("Failure when submitting the responsibility", _t);
				}
			}
		});

	}

	protected void onCancel(AjaxRequestTarget target)
	{
		/* event handle */
	}

	@Override
	protected void onConfigure()
	{
		super.onConfigure();
		// When a lazy mapper is present, its "taskControlEnabled" value decides visibility, even
		// after the content has been loaded.
		if (hasLazyObject())
		{
			setVisibilityAllowed(getLazy().getBoolean("taskControlEnabled"));
		}
		else
		{
			setVisibilityAllowed(getContent().isTaskControlEnabled());
		}
	}

	protected void onError(AjaxRequestTarget target)
	{
		/* event handle */
	}

	protected void onFocus(AjaxRequestTarget target)
	{
		/* event handle */
	}

	protected void onRefresh(AjaxRequestTarget target)
	{
		/* event handle */
	}

	protected void onSubmit(AjaxRequestTarget target)
	{
		send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}

	public TextArea<String> getEditor()
	{
		// This exposes the text area so callers can work with the editor directly.
		return responsible;
	}
}
