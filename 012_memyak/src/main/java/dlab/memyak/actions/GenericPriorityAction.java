/*
 * Edits a content's priority with an Ajax drop-down. It works either from a full content model or
 * from a lazy content mapper. Until the content object exists, the priority and the task-control
 * flag are read from the mapper's values. A change loads the content, writes the priority, stores
 * it and broadcasts a refresh event through the page. The drop-down's second model is the given
 * IPriorityConsumer when one is supplied, and createPreloadContentModel() otherwise.
 */
package dlab.memyak.actions;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.priority.IPriorityConsumer;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.priority.DropDownPriorityField;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericPriorityAction extends AbstractGenericAction
{
	private static final long serialVersionUID = 1L;

	private class PriorityModel implements IModel<String>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void detach()
		{}

		@Override
		public String getObject()
		{
			// The lazy mapper's "priority" string is used only while no content object exists, so
			// a list of rows can render without loading each content.
			if (hasLazyObject() && !hasContentObject())
			{
				return getLazy().getString("priority");
			}
			else
			{
				return getContent().getPriority();
			}
		}

		@Override
		public void setObject(String object)
		{
			loadContentOnDemand();
			getContent().setPriority(object);
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(GenericPriorityAction.class);

	/**
	 * This field stays null for the constructors that take a content model, so those constructors
	 * fall back to createPreloadContentModel in init.
	 */
	private IPriorityConsumer prioControl;

	public GenericPriorityAction(IModel<? extends IGenericContent> content, boolean preloadContent)
	{
		super(content, preloadContent);
		init();
	}

	public GenericPriorityAction(String id, IModel<? extends IGenericContent> content, boolean preloadContent)
	{
		super(id, content, preloadContent);
		init();
	}

	public GenericPriorityAction(ILazyContentMapper<? extends IGenericContent> lazy, IPriorityConsumer prioControl)
	{
		super(lazy);
		this.prioControl = prioControl;
		init();
	}

	public GenericPriorityAction(String id, ILazyContentMapper<? extends IGenericContent> lazy,
	        IPriorityConsumer prioControl)
	{
		super(id, lazy);
		this.prioControl = prioControl;
		init();
	}

	private void init()
	{
		// The placeholder tag keeps markup in the page while the component is hidden, so an Ajax
		// update can show it again.
		setOutputMarkupPlaceholderTag(true);

		add(new DropDownPriorityField("priorityField", new PriorityModel(), prioControl != null ? Model.of(prioControl)
		        : createPreloadContentModel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				// The priority is stored before the hooks run; failures in onUpdate or the field's
				// own handling are logged only at debug level.
				store(target);
				try
				{
					GenericPriorityAction.this.onUpdate(target);
					super.onUpdate(target);
				}
				catch (Throwable _t)
				{
					if (logger.isDebugEnabled())
						logger.debug("Failure when submitting the priority", _t);
				}
			}
		});
	}

	@Override
	protected void onConfigure()
	{
		super.onConfigure();
		// As long as a lazy object exists, its "taskControlEnabled" value decides visibility, even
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

	protected void onUpdate(AjaxRequestTarget target)
	{
		// The breadth-first broadcast from the page lets other components add themselves to this
		// Ajax target.
		send(GenericPriorityAction.this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}
}
