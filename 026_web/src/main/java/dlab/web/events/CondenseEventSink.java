/*
 * Behavior that gives its component the condenseWrapper CSS class and reacts to two payloads. A
 * CondenseEvent sets the component's visibility to the opposite of the flag and stops the event
 * going deeper. A RefreshAjaxTargetEvent only re-renders the component. Either acts only when the
 * component has no parent or its parent is visible in the hierarchy.
 */
package dlab.web.events;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.IEvent;

public class CondenseEventSink extends Behavior {
	private static final long serialVersionUID = 1L;

	public CondenseEventSink() {
		super();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void bind(Component component) {
		component.setOutputMarkupPlaceholderTag(true);
		component.add(new AttributeModifier("class", "condenseWrapper"));

		super.bind(component);
	}

	@Override
	public void onEvent(Component component, IEvent<?> event) {
		if (event.getPayload() != null && event.getPayload() instanceof CondenseEvent) {
			AjaxRequestTarget _target = ((CondenseEvent) event.getPayload()).getTarget();
			boolean _condensed = ((CondenseEvent) event.getPayload()).isCondensed();
			if ((component.getParent() != null && component.getParent().isVisibleInHierarchy()) || component.getParent() == null) {
				if (_target != null) {
					_target.add(component);
				}
				// Visibility is changed even with a null target, so the new state still shows on a
				// later render.
				component.setVisibilityAllowed(!_condensed);
				event.dontBroadcastDeeper();
			}
		} else if (event.getPayload() != null && event.getPayload() instanceof RefreshAjaxTargetEvent) {
			AjaxRequestTarget _target = ((RefreshAjaxTargetEvent) event.getPayload()).getTarget();
			if (((component.getParent() != null && component.getParent().isVisibleInHierarchy()) || component.getParent() == null) && _target != null) {
				_target.add(component);
			}
		}
		super.onEvent(component, event);
	}
}
