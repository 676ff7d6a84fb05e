package dlab.web.behaviors;

import dlab.web.javascript.DatenlaborJSReference;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.form.TextArea;

/**
 * Behavior to enable text areas to expand and shrink depending on their input. This is necessary to display
 * all text without a scroll bar and without text being truncated.
 * 
 */
public class ExpandingTextAreaBehavior extends Behavior {

	private static final long serialVersionUID = 1L;

	@Override
	public void afterRender(Component component) {
		// This closes the div opened in beforeRender; the two must stay paired around the text
		// area.
		component.getResponse().write(new StringBuilder("</div><script>").append(createJavaScript(component))
				.append("</script>").toString());
		super.afterRender(component);
	}

	@Override
	public void beforeRender(Component component) {
		component.getResponse().write(new StringBuilder("<div class=\"expandingTextArea active\" id=\"")
				.append(getContainerId(component)).append("\"><pre><span></span></pre>").toString());
		super.beforeRender(component);
	}

	@Override
	public void bind(Component component) {
		if (component instanceof TextArea<?>) {
			// Adds a KeepAlive heart beat only if none is attached, so one area never gets two.
			if (!BehaviorUtils.hasAttached(component, KeepAlive.class)) {
				component.add(new KeepAlive());
			}
		} else {
			// Binding to anything other than a TextArea throws an exception.
			throw new IllegalArgumentException("The behavior can only be bound to text areas.");
		}
		super.bind(component);
	}

	/**
	 * Gets the java script to start the expanding text area on the given component.
	 * 
	 * @param component
	 *            The component to return the java script for
	 * @return The java script for the component to expand and shrink depending on its input.
	 */
	private String createJavaScript(Component component) {
		StringBuilder script = new StringBuilder();
		script.append(new StringBuilder("makeExpandingTextArea(document.getElementById('")
				.append(getContainerId(component)).append("'))").toString());
		return script.toString();
	}

	/**
	 * Gets the markup id that is used to surround the input field as the container, that expands.
	 * 
	 * @param component
	 *            The component to return the container id for
	 * @return The container id for the component
	 */
	private String getContainerId(Component component) {
		// getMarkupId(true) forces a markup id to be created, so the container id is stable and
		// unique within the page.
		return new StringBuilder("expandingTextAreaContainer").append(component.getMarkupId(true)).toString();
	}

	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		// The script library that defines makeExpandingTextArea is included for the call written
		// after the text area.
		response.render(JavaScriptHeaderItem.forReference(DatenlaborJSReference.INSTANCE));
		super.renderHead(component, response);
	}
}
