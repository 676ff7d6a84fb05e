/*
 * Edits one of four sprint numbers of an entry: raised, scheduled, done or present, chosen by a
 * SprintType fixed at construction. getContent only exposes content whose type fits that sprint
 * type: schedule content for SCHEDULED and PRESENT, and burndown-enabled content for RAISED and
 * DONE. SprintModel reads the matching lazy field or content property. For burndown-enabled
 * content, a write is kept only if it passes SprintValidator and the sprint-order checks. On
 * submit the field writes the model value back, stores the content and then runs the hooks.
 */
package dlab.memyak.kanban.burndown;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IBurndownEnabledContent;
import dlab.api.memyak.content.IBurndownScheduleContent;
import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.actions.AbstractGenericAction;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxField;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericSprintNumberAction extends AbstractGenericAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Selects which property the action edits; the matching lazy field names are "raisedInSprint",
	 * "scheduledForSprint", "doneInSprint" and "presentInSprint".
	 */
	public enum SprintType {
		RAISED, SCHEDULED, DONE, PRESENT
	}

	private class SprintModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		public String getSprintNumber() {
			// The lazy branch handles every SprintType value, so a read that starts here always
			// returns from it.
			if (hasLazyObject() && !hasContentObject()) {
				if (sprintType.equals(SprintType.SCHEDULED)) {
					return getLazy().getString("scheduledForSprint");
				} else if (sprintType.equals(SprintType.PRESENT)){
					return  getLazy().getString("presentInSprint");
				} else if (sprintType.equals(SprintType.RAISED)) {
					return getLazy().getString("raisedInSprint");
				} else if (sprintType.equals(SprintType.DONE)) {
					return getLazy().getString("doneInSprint");
				}
			}

			// getContent returns null when the content type does not fit the sprint type, so every
			// instanceof test fails and the exception below is thrown. For example, RAISED on
			// schedule-only content ends here.
			if (getContent() instanceof IBurndownScheduleContent
					&& sprintType.equals(SprintType.SCHEDULED)) {
				return getScheduleContent().getScheduledForSprint();
			}else if (getContent() instanceof IBurndownScheduleContent
					&& sprintType.equals(SprintType.PRESENT)){
				return getScheduleContent().getPresentInSprint();
			}else if (getContent() instanceof IBurndownEnabledContent) {
				if (sprintType.equals(SprintType.RAISED)) {
					return getBurndownContent().getRaisedInSprint();
				} else if (sprintType.equals(SprintType.DONE)) {
					return getBurndownContent().getDoneInSprint();
				} else return "";
			}

			throw new IllegalArgumentException(
					"Incompatible types for content and sprint");
		}

		@Override
		public void setObject(String object) {
			loadContentOnDemand();

			// Burndown-enabled content is tested first, so content implementing both interfaces
			// gets validation. Invalid values are dropped silently and the old value stays.
			// Example: with raised sprint "4", setting DONE to "3" fails isSprintOrderValid("4",
			// "3"), so the done sprint is unchanged.
			if (getContent() instanceof IBurndownEnabledContent) {
				if (sprintType.equals(SprintType.SCHEDULED)) {
					if(SprintValidator.isSprintNumber(object) && SprintOrderValidator.isSprintOrderValid(getBurndownContent().getRaisedInSprint(), object))
					getBurndownContent().setScheduledForSprint(object);
				}
				
				if (sprintType.equals(SprintType.PRESENT)) {
					if(SprintValidator.isSprintNumber(object))
					getBurndownContent().setPresentInSprint(object);
				} else if (sprintType.equals(SprintType.RAISED)) {
					// A raised sprint must not come after the scheduled sprint or the done sprint.
					// A missing or unparsable other value does not block it, because the order
					// check fails only when both numbers parse.
					if (SprintValidator.isSprintNumber(object) 
							&& SprintOrderValidator.isSprintOrderValid(object,getBurndownContent().getScheduledForSprint())
							&& SprintOrderValidator.isSprintOrderValid(object,getBurndownContent().getDoneInSprint())) {
						getBurndownContent().setRaisedInSprint(object);
					}
				} else if (sprintType.equals(SprintType.DONE)) {
					if (SprintValidator.isSprintNumber(object) && SprintOrderValidator.isSprintOrderValid(getBurndownContent().getRaisedInSprint(), object)){
						getBurndownContent().setDoneInSprint(object);
					}	
				}
			} else if (getContent() instanceof IBurndownScheduleContent) {
				// Schedule-only content has no raised sprint to compare with, so its values are
				// stored without any checks.
				if (sprintType.equals(SprintType.SCHEDULED))
					getScheduleContent().setScheduledForSprint(object);
				else if (sprintType.equals(SprintType.PRESENT))
					getScheduleContent().setPresentInSprint(object);
				else
					throw new IllegalArgumentException(
							"Incompatible types for content and sprint");
			} else {
				throw new IllegalArgumentException(
						"Incompatible types for content and sprint");
			}
		}

		@Override
		public String getObject() {
			return getSprintNumber();
		}
	};

	// members //

	private static final Logger logger = LoggerFactory
			.getLogger(GenericSprintNumberAction.class);
	/**
	 * Never null after construction; the model and getContent compare against it without null
	 * checks.
	 */
	private SprintType sprintType;
	private SprintModel sprintModel;
	private AjaxField<String> sprint;

	// init //

	public GenericSprintNumberAction(String id,
			IModel<? extends IGenericContent> content, SprintType sprintType,
			boolean preload) {
		super(id, content, preload);
		// The check runs before init(), because the model and getContent dereference the sprint
		// type.
		if (sprintType == null)
			throw new IllegalArgumentException("Sprint type must not be null");

		this.sprintType = sprintType;
		init();
	}

	public GenericSprintNumberAction(String id,
			ILazyContentMapper<? extends IGenericContent> content,
			SprintType sprintType) {
		super(id, content);
		if (sprintType == null)
			throw new IllegalArgumentException("Sprint type must not be null");

		this.sprintType = sprintType;
		init();
	}

	// accessor //

	private IBurndownEnabledContent getBurndownContent() {
		// The cast relies on getContent having already filtered by type; the callers use it only
		// after an instanceof test on getContent().
		return (IBurndownEnabledContent) getContent();
	}

	/**
	 * Returns the content only when its type fits sprintType, otherwise null. For example,
	 * burndown-enabled content is returned for DONE, but for SCHEDULED only if it also implements
	 * IBurndownScheduleContent.
	 */
	public IGenericContent getContent() {
	
		final IGenericContent content = super.getContent();
		if (content != null && content instanceof IBurndownScheduleContent
				&& (sprintType.equals(SprintType.SCHEDULED)
						|| sprintType.equals(SprintType.PRESENT))) {
			return content;
		}
		
		if (content != null && content instanceof IBurndownEnabledContent) {
			if (sprintType.equals(SprintType.RAISED)) {
				return content;
			} else if (sprintType.equals(SprintType.DONE)) {
				return content;
			}
			
		}

		return null;
	}

	public TextField<String> getEditor() {
		return sprint;
	}

	/**
	 * Like getBurndownContent, this cast is used only after getContent() has passed an instanceof
	 * test.
	 */
	private IBurndownScheduleContent getScheduleContent() {
		return (IBurndownScheduleContent) getContent();
	}

	private void init() {
		sprintModel = new SprintModel();
		add(sprint = new AjaxField<String>("sprintNumber", sprintModel) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void onCancel(AjaxRequestTarget target) {
				GenericSprintNumberAction.this.onCancel(target);
				super.onCancel(target);
			}

			@Override
			public void onError(AjaxRequestTarget target) {
				GenericSprintNumberAction.this.onError(target);
				super.onError(target);
			}

			@Override
			public void onRefresh(AjaxRequestTarget target) {
				GenericSprintNumberAction.this.onRefresh(target);
				super.onRefresh(target);
			}

			@Override
			public void onFocus(AjaxRequestTarget target) {
				GenericSprintNumberAction.this.onFocus(target);
				super.onFocus(target);
			}
			

			
			@Override
			public void onSubmit(AjaxRequestTarget target) {
				try {
					// The model's current value is written back explicitly before storing;
					// exceptions here, such as a type mismatch, are logged and reported as an
					// error, and do not stop the listeners.
					String sprintNumber = sprintModel.getSprintNumber();
					IGenericContent content = getContent();

					if (sprintType.equals(SprintType.SCHEDULED)) {
						((IBurndownScheduleContent) content)
								.setScheduledForSprint(sprintNumber);
					} else if (sprintType.equals(SprintType.RAISED)) {
						((IBurndownEnabledContent) content)
								.setRaisedInSprint(sprintNumber);
					} else if (sprintType.equals(SprintType.DONE)) {
						((IBurndownEnabledContent) content)
								.setDoneInSprint(sprintNumber);
					} else if (sprintType.equals(SprintType.PRESENT)) {
						((IBurndownScheduleContent) content)
								.setPresentInSprint(sprintNumber);
					}
					store(target);
				} catch (Throwable ex) {
					logger.error(
							"Failure when trying to store the sprint number",
							ex);
					error("Failure when trying to store the sprint number");
				}
				// This block runs even when storing failed, so the hooks and the default refresh
				// broadcast still happen; their own failures are logged only at debug level.
				try {
					GenericSprintNumberAction.this.onSubmit(target);
					super.onSubmit(target);
				} catch (Throwable ex) {
					if (logger.isDebugEnabled())
						logger.debug(
								"Failure when submitting the sprint number", ex);
				}

			}
		});
	}

	// protected //

	protected void onCancel(AjaxRequestTarget target) {
	};

	protected void onError(AjaxRequestTarget target) {
	};

	protected void onFocus(AjaxRequestTarget target) {
	};

	protected void onRefresh(AjaxRequestTarget target) {
	};

	/**
	 * The default hook sends a RefreshAjaxTargetEvent carrying this target breadth-first from the
	 * page.
	 */
	protected void onSubmit(AjaxRequestTarget target) {
		send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	};
}
