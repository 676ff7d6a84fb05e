package dlab.web.events;

import dlab.api.web.page.ISignalSink;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.IEvent;

/**
 * To handle signals in top window of DLab, usually the top line. An instance of {@link TopLineSignal} is expected as a payload and pass it on if the component this behavior is represented by is visible.
 *
 */
public class TopLineEventSink extends Behavior {
	private static final long serialVersionUID = 1L;

	public TopLineEventSink() {
		super();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void bind(Component component) {
		// The component must implement ISignalSink, because onEvent casts it to pass on the
		// signal.
		Arg.isInstanceOf(component, ISignalSink.class);
		component.setOutputMarkupPlaceholderTag(true);

		super.bind(component);
	}

	@Override
	public void onEvent(Component component, IEvent<?> event) {
		if (event.getPayload() != null && event.getPayload() instanceof TopLineSignal) {
			AjaxRequestTarget _target = ((TopLineSignal) event.getPayload()).getTarget();
			String _signal = ((TopLineSignal) event.getPayload()).getSignal();
			// Only a component whose parent is visible, or that has no parent, takes the signal.
			if ((component.getParent() != null && component.getParent().isVisibleInHierarchy()) || component.getParent() == null) {
				// A null or empty signal leaves the current signal unchanged; the component is
				// still refreshed.
				if (StringUtils.isNotEmpty(_signal)) {
					((ISignalSink) component).setSignal(_signal);
				}
				if (_target != null) {
					_target.add(component);
				}
				// The event stops at the first matching component and is not passed to its
				// children.
				event.dontBroadcastDeeper();
			}
		}
		super.onEvent(component, event);
	}
}
