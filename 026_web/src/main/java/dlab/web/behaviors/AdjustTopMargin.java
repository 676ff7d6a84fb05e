package dlab.web.behaviors;

import dlab.util.arg.Arg;
import dlab.web.javascript.JQueryResizeJSReference;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;

/**
 * A behavior that is useful if the main content area should be visually under another element (e.g. a top
 * navigation menu). The behavior then sets the top margin of the main element as large as the height of the
 * overlapping element to ensure that the later is free of the main's top content.
 * 
 */
public class AdjustTopMargin extends Behavior {

	private static final long serialVersionUID = 1L;
	private String mainSelector = ".main";
	private String referenceSelector = ".topNavigation";

	/**
	 * (Default) constructor.
	 */
	public AdjustTopMargin() {
	}

	/**
	 * (Convenience) constructor.
	 * 
	 * @param mainSelector The jQuery selector for the main element to adapt
	 */
	public AdjustTopMargin(String mainSelector) {
		this(mainSelector, ".topNavigation");
	}

	/**
	 * (Normal) constructor.
	 * 
	 * @param mainSelector The jQuery selector for the main element to adapt
	 * @param referenceSelector The jQuery selector for the element to adapt to
	 */
	public AdjustTopMargin(String mainSelector, String referenceSelector) {
		// Empty selectors are rejected because they would produce an invalid jQuery selector in
		// the script.
		Arg.notEmpty(mainSelector, "mainSelector");
		Arg.notEmpty(referenceSelector, "referenceSelector");

		this.mainSelector = mainSelector;
		this.referenceSelector = referenceSelector;
	}

	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		super.renderHead(component, response);

		response.render(JavaScriptHeaderItem.forReference(JQueryResizeJSReference.INSTANCE));
		// The margin is set once on DOM ready so the page is correct before any resize occurs.
		response.render(OnDomReadyHeaderItem.forScript(getAdaptScript()));
		// Each resize of the reference element reruns the same adaptation, e.g. a menu growing
		// from 40 to 80 pixels pushes the main element down to 80.
		response.render(OnDomReadyHeaderItem.forScript(new StringBuilder("$('").append(referenceSelector)
				.append("').resize(function() {").append(getAdaptScript()).append("});").toString()));
	}

	/**
	 * Gets the script that adapts the top margin of the main element.
	 * 
	 * @return The JavaScript for the top margin adaption
	 */
	public String getAdaptScript() {
		// Selectors are inserted unescaped into single-quoted JavaScript, so they must not contain
		// a single quote.
		return new StringBuilder("$('").append(mainSelector).append("').css('margin-top', $('")
				.append(referenceSelector).append("').height());").toString();
	}
}
