/*
 * Wicket behavior that re-renders its component whenever a RefreshAjaxTargetEvent reaches it, by
 * adding the component to that event's Ajax target. It skips a component whose parent exists but
 * is hidden.
 */
package dlab.web.events;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.IEvent;

public class AjaxTargetEventSink extends Behavior {
	private static final long serialVersionUID = 1L;

	public AjaxTargetEventSink() {
		super();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void bind(Component component) {
		// A placeholder tag lets the component be replaced by Ajax even while it is invisible.
		component.setOutputMarkupPlaceholderTag(true);

		super.bind(component);
	}

	@Override
	public void onEvent(Component component, IEvent<?> event) {
		if (event.getPayload() != null && event.getPayload() instanceof RefreshAjaxTargetEvent) {
			AjaxRequestTarget _target = ((RefreshAjaxTargetEvent) event.getPayload()).getTarget();
			if (_target != null && ((component.getParent() != null && component.getParent().isVisibleInHierarchy()) || component.getParent() == null)) {
				_target.add(component);
			}
		}
		super.onEvent(component, event);
	}
}
