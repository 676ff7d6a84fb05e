/*
 * Edits the due date of a generic content in an Ajax calendar field. DueDateModel converts between
 * the Calendar held by the content and the Date used by the field. A submit first stores the
 * content, then runs the onSubmit hook, which by default broadcasts a refresh event through the
 * page. The other hooks are empty so that subclasses can react. The component is visible only
 * while task control is enabled on the content.
 */
package dlab.memyak.actions;

import dlab.api.memyak.content.IGenericContent;
import dlab.util.resources.PropertyResource;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxCalendarField;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.Date;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class GenericDueDateAction extends AbstractGenericAction
{
	private static final long serialVersionUID = 1L;

	private class DueDateModel implements IModel<Date>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void detach()
		{}

		@Override
		public Date getObject()
		{
			// A missing due date reads as null instead of failing on getTime.
			return GenericDueDateAction.this.getContent().getDueDate() != null ? GenericDueDateAction.this
			        .getContent().getDueDate().getTime() : null;
		}

		@Override
		public void setObject(Date object)
		{
			// loadContentOnDemand runs before the setter, so the write goes to the content that
			// store later saves.
			loadContentOnDemand();
			if (object != null)
			{
				// The Calendar uses the session's time zone and locale; the instant stays the same
				// as the chosen Date.
				Calendar _dueDate = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get()
				        .getLocale());
				_dueDate.setTime(object);
				GenericDueDateAction.this.getContent().setDueDate(_dueDate);
			}
			else
			{
				GenericDueDateAction.this.getContent().setDueDate(null);
			}
		}
	}

	public GenericDueDateAction(String id, IModel<IGenericContent> content, boolean preload)
	{
		super(id, content, preload);
		init();
	}

	protected String defaultNullLabel()
	{
		// The text comes from the "defaultNullLabel" resource of this class, in the session
		// locale.
		return PropertyResource.getString(GenericDueDateAction.class, DatenlaborSession.get().getLocale(),
		        "defaultNullLabel");
	}

	@Override
	public IModel<IGenericContent> getContentModel()
	{
		// getObject calls getContent() on each read, so the model follows the current content
		// instead of a fixed reference.
		return new Model<IGenericContent>()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public IGenericContent getObject()
			{
				return GenericDueDateAction.this.getContent();
			}
		};
	}

	private void init()
	{
		add(new AjaxCalendarField("dueDate", new DueDateModel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onCancel(AjaxRequestTarget target)
			{
				GenericDueDateAction.this.onCancel(target);
				super.onCancel(target);
			}

			@Override
			public void onError(AjaxRequestTarget target)
			{
				GenericDueDateAction.this.onError(target);
				super.onError(target);
			}

			@Override
			public void onRefresh(AjaxRequestTarget target)
			{
				GenericDueDateAction.this.onRefresh(target);
				super.onRefresh(target);
			}

			@Override
			public void onFocus(AjaxRequestTarget target)
			{
				GenericDueDateAction.this.onFocus(target);
				super.onFocus(target);
			}

			@Override
			public void onSubmit(AjaxRequestTarget target)
			{
				// The content is stored before the hooks run, so a failing hook cannot undo the
				// save; hook failures are only logged at debug level.
				store(target);
				try
				{
					GenericDueDateAction.this.onSubmit(target);
					super.onSubmit(target);
				}
				catch (Throwable _t)
				{
					if (logger.isDebugEnabled())
						logger.debug("Failure when submitting the due date", _t);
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
		// Visibility is recalculated on each configure, so switching task control on or off takes
		// effect at the next render.
		setVisibilityAllowed(getContent().isTaskControlEnabled());
	}

	protected void onError(AjaxRequestTarget target)
	{
		/* event handle */
	}

	protected void onSubmit(AjaxRequestTarget target)
	{
		// The refresh event goes breadth-first from the page, so every component on the page can
		// add itself to the same Ajax target.
		send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}

	protected void onFocus(AjaxRequestTarget target)
	{
		/* event handle */
	}

	protected void onRefresh(AjaxRequestTarget target)
	{
		/* event handle */
	}
}
