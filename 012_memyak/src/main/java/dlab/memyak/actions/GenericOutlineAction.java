/*
 * Edits the outline text of a generic content in an Ajax field. OutlineModel reads the outline
 * from the content and calls loadContentOnDemand before it writes. A submit saves through store
 * first and then calls the onSubmit hook, which by default broadcasts a refresh event from the
 * page. The cancel, focus, refresh and error hooks do nothing here and run before the field's own
 * handling.
 */
package dlab.memyak.actions;

import dlab.api.memyak.content.IGenericContent;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxField;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;

public class GenericOutlineAction extends AbstractGenericAction
{
	private static final long serialVersionUID = 1L;

	private class OutlineModel implements IModel<String>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void detach()
		{}

		@Override
		public String getObject()
		{
			return GenericOutlineAction.this.getContent().getOutline();
		}

		@Override
		public void setObject(String object)
		{
			// loadContentOnDemand runs before the write, so the new outline lands in the content
			// that store saves.
			loadContentOnDemand();
			GenericOutlineAction.this.getContent().setOutline(object);
		}
	}

	public GenericOutlineAction(String id, IModel<? extends IGenericContent> content, boolean preload)
	{
		super(id, content, preload);
		init();
	}

	private void init()
	{
		add(new AjaxField<String>("outline", new OutlineModel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onCancel(AjaxRequestTarget target)
			{
				GenericOutlineAction.this.onCancel(target);
				super.onCancel(target);
			}

			@Override
			public void onFocus(AjaxRequestTarget target)
			{
				GenericOutlineAction.this.onFocus(target);
				super.onFocus(target);
			}

			@Override
			public void onRefresh(AjaxRequestTarget target)
			{
				GenericOutlineAction.this.onRefresh(target);
				super.onRefresh(target);
			}

			@Override
			public void onError(AjaxRequestTarget target)
			{
				GenericOutlineAction.this.onError(target);
				super.onError(target);
			}

			@Override
			public void onSubmit(AjaxRequestTarget target)
			{
				// The save happens before the hooks run; a hook that throws is only logged at
				// debug level and does not reverse the stored change.
				store(target);
				try
				{
					GenericOutlineAction.this.onSubmit(target);
					super.onSubmit(target);
				}
				catch (Throwable _t)
				{
					if (logger.isDebugEnabled())
						logger.debug("Failure when submitting the outline", _t);
				}
			}

		});
	}

	protected void onCancel(AjaxRequestTarget target)
	{
		/* event handle */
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
		// The event travels breadth-first from the page, so other components can add themselves to
		// this target.
		send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}
}
