/*
 * Marks a form component as invalid in its rendered tag. onConfigure records the component's
 * validity and joins its feedback messages, then onComponentTag, which runs later in the same
 * render, appends the "invalid" CSS class and puts the messages into the title attribute. The two
 * fields carry this state from the first step to the second.
 */
package dlab.web.behaviors;

import dlab.util.text.StringUtils;

import java.util.Iterator;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.feedback.FeedbackCollector;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.FormComponent;

/**
 * Generic component behavior, for the attach the error message of a form component at the HTML title and sets the css class to
 * "invalid" when the validation has failed.
 */
public class SmartValidator extends Behavior {

	private static final long	serialVersionUID	= 1L;

	private static final String	INVALID_CSS_CLASS	= "invalid";

	private boolean				valid;

	private String				message;

	@Override
	public void onConfigure(final Component component) {
		// Reset on every configure, so the state from an earlier request never reaches this
		// render.
		valid = false;
		message = null;
		if (component instanceof FormComponent<?>) {
			FormComponent<?> _comp = (FormComponent<?>) component;
			valid = _comp.isValid();
			if (_comp.isEnabled() && !valid && component.hasFeedbackMessage()) {
				StringBuilder _message = new StringBuilder();
				FeedbackCollector _collector = new FeedbackCollector(component);
				Iterator<FeedbackMessage> _messages = _collector.collect().iterator();
				while (_messages.hasNext()) {
					_message.append(_messages.next().getMessage());
					if (_messages.hasNext()) {
						// Messages are separated by a space and a newline, so "A" and "B" become
						// "A \nB" in the tooltip.
						_message.append(" \n");
					}
				}
				message = _message.toString();
			}
		}
		super.onConfigure(component);
	}

	@Override
	public void onComponentTag(final Component component, final ComponentTag tag) {
		if (!valid) {
			String _class = tag.getAttribute("class");
			if (StringUtils.isNotEmpty(_class)) {
				// An existing class is kept, so "field" becomes "field invalid".
				_class += " " + INVALID_CSS_CLASS;
			} else {
				_class = INVALID_CSS_CLASS;
			}
			tag.getAttributes().put("class", _class);
		}
		if (StringUtils.isNotEmpty(message)) {
			tag.getAttributes().put("title", message);
		}
		super.onComponentTag(component, tag);
	}
}
