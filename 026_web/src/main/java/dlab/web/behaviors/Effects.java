package dlab.web.behaviors;

import dlab.util.text.StringUtils;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.Response;

/**
 * Collection of effects that can be used for dynamic elements.
 * 
 */
public class Effects {

	/**
	 * A temporary behavior that adds the style attribute with the value 'display: none' to a component's tag
	 * the next time it is rendered.
	 * 
	 */
	private static class DisplayNoneBehavior extends AttributeModifier {

		private static final long serialVersionUID = 1L;

		private DisplayNoneBehavior() {
			// Temporary, so the hidden style applies to the next render only and later renders
			// show the element again.
			super("style", Model.of("display: none"));
		}

		@Override
		public boolean isTemporary(Component component) {
			return true;
		}
	}

	/**
	 * Lets a container tag smoothly slide down.
	 * 
	 * @param target
	 *            The request target to append the javascript to
	 * @param container
	 *            The container to slide down (by changing its style)
	 */
	public static void slideDown(AjaxRequestTarget target, Component container) {
		// hide the element before the slide down animation
		container.add(new DisplayNoneBehavior());

		// The script is appended so it runs after the hidden markup is replaced; the duration is
		// fixed at 400 ms.
		target.appendJavaScript(new StringBuilder("jQuery('#").append(container.getMarkupId()).append("')")
				.append(".slideDown(400);").toString());
	}

	/**
	 * Lets a component smoothly slide down.
	 * 
	 * @param component
	 *            The component to slide down (by changing its css style to "display:none")
	 * @param milliseconds
	 *            The milliseconds that the slide down should take
	 */
	public static void slideDown(Component component, int milliseconds) {
		component.add(new Behavior() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isTemporary(Component component) {
				return true;
			}

			@Override
			public void onComponentTag(Component component, ComponentTag tag) {
				String style = tag.getAttribute("style");
				if (StringUtils.isNotEmpty(style)) {
					// The existing style is kept, and display:none is appended last so that it
					// takes effect.
					style = new StringBuilder(style).append("; display:none;").toString();
				} else {
					style = "display:none;";
				}
				tag.getAttributes().put("style", style);
				super.onComponentTag(component, tag);
			}

			@Override
			public void afterRender(Component component) {
				super.afterRender(component);
				Response response = component.getResponse();
				// The script is written right after the element, so it runs only after the element
				// exists. This is suited to full page renders.
				response.write(new StringBuilder("<script>$('#").append(component.getMarkupId())
						.append("').slideDown(").append(milliseconds).append(");</script>").toString());
			}
		});
	}
}
