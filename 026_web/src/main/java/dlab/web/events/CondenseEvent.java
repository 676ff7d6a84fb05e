/*
 * Serializable event payload with an Ajax request target and a flag; CondenseEventSink hides its
 * component when the flag is true and shows it when false.
 */
package dlab.web.events;

import java.io.Serializable;

import org.apache.wicket.ajax.AjaxRequestTarget;

public class CondenseEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private AjaxRequestTarget target;

	private boolean condense;

	public CondenseEvent(AjaxRequestTarget target, boolean condense) {
		super();
		this.target = target;
		this.condense = condense;
	}

	public AjaxRequestTarget getTarget() {
		return target;
	}

	public boolean isCondensed() {
		return condense;
	}
}
