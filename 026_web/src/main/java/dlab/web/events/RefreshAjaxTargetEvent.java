/*
 * Serializable event payload holding only an Ajax target; sinks such as AjaxTargetEventSink add
 * their component to it to be re-rendered.
 */
package dlab.web.events;

import java.io.Serializable;

import org.apache.wicket.ajax.AjaxRequestTarget;

public class RefreshAjaxTargetEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private AjaxRequestTarget target;

	public RefreshAjaxTargetEvent(AjaxRequestTarget target) {
		super();
		this.target = target;
	}

	public AjaxRequestTarget getTarget() {
		return target;
	}
}
