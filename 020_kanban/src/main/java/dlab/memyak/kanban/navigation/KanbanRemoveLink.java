package dlab.memyak.kanban.navigation;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.status.IStatusConsumer;
import dlab.memyak.actions.GenericTaskIndicatorAction;
import dlab.web.events.RefreshAjaxTargetEvent;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;

/**
 * Removes a single entry from the board without confirmation.
 */
public class KanbanRemoveLink
																		extends AbstractKanbanRemoveLink {

	private static final long serialVersionUID = 1L;

	/** the indicator with information to complete the task. */
	private ILazyContentMapper<? extends IGenericContent> lazy;
	private IStatusConsumer statusControl;

	/**
	 * Constructs a new instance to remove the lazy Kanban entry from the Kanban in case the link is triggered.
	 * @param lazy the data to remove from the Kanban board.
	 * @param statusControl the status control to determine the final status.
	 */
	public KanbanRemoveLink(ILazyContentMapper<? extends IGenericContent> lazy, IStatusConsumer statusControl) {
		super(false);
		this.lazy = lazy;
		this.statusControl = statusControl;
		// init runs only after lazy and statusControl are assigned, because it reads both. The
		// superclass has already built the wrapped link by then.
		init();
	}

	/**
	 * Constructs a new instance to remove the lazy Kanban entry from the Kanban in case the link is triggered.
	 * @param lazy the data to remove from the Kanban board.
	 * @param statusControl the status control to determine the final status.
	 */
	public KanbanRemoveLink(String id, ILazyContentMapper<? extends IGenericContent> lazy, IStatusConsumer statusControl) {
		super(id, false);
		this.lazy = lazy;
		this.statusControl = statusControl;
		init();
	}

	private void init() {
		// The CSS class depends on the status the entry had when the link was built.
		if (isFinalStatus()) {
			getLink().add(new AttributeModifier("class", "enabledTaskDone"));
		} else {
			getLink().add(new AttributeModifier("class", "enabledTaskIndicator"));
		}
		setEscapeModelStrings(false);
		// The completion label may contain markup, which is why escaping is turned off just before
		// it is set.
		setLabel(GenericTaskIndicatorAction.getCompletionLabel(lazy, getLocale()));
	}

	/**
	 * Determines if the content is in final state.
	 * @return true if the content is in its final state, false in any other case.
	 */
	private boolean isFinalStatus() {
		return statusControl.isFinalStatus(lazy.getString("status"));
	}

	@Override
	public void onClick(AjaxRequestTarget target) {
		// The entry is stored and the component detached before the refresh event is sent.
		removeFromKanban(target, lazy);
		detach();
		send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}

}
