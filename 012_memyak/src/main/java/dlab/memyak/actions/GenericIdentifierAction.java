/*
 * Edits the identifier of a generic content in an Ajax text field. IdentifierModel reads the
 * identifier from the content. Before writing, it calls loadContentOnDemand. A submit stores the
 * content first and then runs the onSubmit hook, which by default broadcasts a refresh event
 * through the page. The cancel, focus, refresh and error hooks are empty and run before the
 * field's own handling.
 */
package dlab.memyak.actions;

import dlab.api.memyak.content.IGenericContent;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxField;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;

public class GenericIdentifierAction extends AbstractGenericAction
{
	private static final long serialVersionUID = 1L;

	private class IdentifierModel implements IModel<String>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void detach()
		{}

		@Override
		public String getObject()
		{
			return GenericIdentifierAction.this.getContent().getIdentifier();
		}

		@Override
		public void setObject(String object)
		{
			// The content is loaded before the setter so that the edit reaches the object that
			// store saves.
			loadContentOnDemand();
			GenericIdentifierAction.this.getContent().setIdentifier(object);
		}
	}

	public GenericIdentifierAction(String id, IModel<? extends IGenericContent> content, boolean preload)
	{
		super(id, content, preload);
		init();
	}

	private void init()
	{
		add(new AjaxField<String>("identifier", new IdentifierModel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onCancel(AjaxRequestTarget target)
			{
				GenericIdentifierAction.this.onCancel(target);
				super.onCancel(target);
			}

			@Override
			public void onFocus(AjaxRequestTarget target)
			{
				GenericIdentifierAction.this.onFocus(target);
				super.onFocus(target);
			}

			@Override
			public void onRefresh(AjaxRequestTarget target)
			{
				GenericIdentifierAction.this.onRefresh(target);
				super.onRefresh(target);
			}

			@Override
			public void onError(AjaxRequestTarget target)
			{
				GenericIdentifierAction.this.onError(target);
				super.onError(target);
			}

			@Override
			public void onSubmit(AjaxRequestTarget target)
			{
				// Storing comes first; exceptions from the hooks or from the field's own submit
				// handling are caught and logged only at debug level.
				store(target);
				try
				{
					GenericIdentifierAction.this.onSubmit(target);
					super.onSubmit(target);
				}
				catch (Throwable _t)
				{
					if (logger.isDebugEnabled())
						logger.debug("Failure when submitting the identifier", _t);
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
		// A breadth-first broadcast from the page lets any component on it refresh within this
		// Ajax request.
		send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}
}
