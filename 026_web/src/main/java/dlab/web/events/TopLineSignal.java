/*
 * Serializable payload with an Ajax target and an optional signal. The one-argument constructor
 * leaves the signal null, so TopLineEventSink only refreshes its component.
 */
package dlab.web.events;

import java.io.Serializable;

import org.apache.wicket.ajax.AjaxRequestTarget;

public class TopLineSignal implements Serializable {
	private static final long serialVersionUID = 1L;

	private AjaxRequestTarget target;

	private String signal;

	public TopLineSignal(AjaxRequestTarget target) {
		super();
		this.target = target;
	}

	public TopLineSignal(AjaxRequestTarget target, String signal) {
		super();
		this.target = target;
		this.signal = signal;
	}

	public AjaxRequestTarget getTarget() {
		return target;
	}

	public String getSignal() {
		return signal;
	}
}
