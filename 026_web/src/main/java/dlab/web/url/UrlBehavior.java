package dlab.web.url;

import dlab.util.arg.Arg;
import dlab.web.behaviors.ExpandingTextAreaBehavior;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.model.IModel;

/**
 * Uses {@link ExpandingTextAreaBehavior} to expand an URL-displaying readonly
 * text area. Should be used in conjunction with {@link UrlActionLink}.
 */
public class UrlBehavior extends Behavior {
	private static final long serialVersionUID = 1L;

	private IModel<Integer> width;

	/**
	 * Creates instance of the class using a default width for the URL display area
	 */
	public UrlBehavior() {
	}

	/**
	 * Creates instance of the class using the given width for the URL display area
	 * 
	 * @param width
	 *            the width to use
	 */
	public UrlBehavior(IModel<Integer> width) {
		Arg.notNull(width, "width");
		this.width = width;
	}

	private String getWidth() {
		if (width == null || width.getObject() == null) {
			// With no width model, or a model holding null, the width falls back to 15.
			return String.valueOf(15);
		} else {
			return String.valueOf(width.getObject());
		}
	}

	@Override
	public void beforeRender(Component component) {

		// This pairs with the closing tag written in afterRender, wrapping the rendered component
		// in one div.
		component.getResponse().write("<div class=\"tinyExpander stableUrlProvider\">");

		super.beforeRender(component);
	}

	@Override
	public void afterRender(Component component) {

		component.getResponse().write("</div>");

		super.afterRender(component);
	}

	@Override
	public void bind(Component component) {

		component.add(new ExpandingTextAreaBehavior());
		// A placeholder tag keeps the component in the markup while it is hidden, so Ajax can show
		// it again.
		component.setOutputMarkupPlaceholderTag(true);
		super.bind(component);
	}

	@Override
	public void onComponentTag(Component component, ComponentTag tag) {

		String style = tag.getAttribute("style");

		if (style != null) {
			// The width declaration is appended to any existing style text. With no style and the
			// default width, the result is "width: 15em;".
			style += "; width: " + getWidth() + "em;";
		} else {
			style = "width: " + getWidth() + "em;";
		}

		tag.getAttributes().put("style", style);

		String click = tag.getAttribute("onClick");

		// A click always selects the whole URL, whatever handler the markup had.
		click = "javascript:this.focus(); this.select();";

		tag.getAttributes().put("onClick", click);
		tag.getAttributes().put("readonly", "readonly");

	}

}
