package dlab.web.behaviors;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;

/**
 * Marks an enabled auto-completing field with the "..." placeholder, as {@link AutoCompleteTextBehavior}
 * does; an attached {@link PlaceholderText} takes precedence.
 */
public class AutoCompletePlaceholderSymbol extends Behavior {

	private static final long serialVersionUID = 1L;

	@Override
	public void onComponentTag(Component component, ComponentTag tag) {
		super.onComponentTag(component, tag);

		// An attached PlaceholderText keeps its own text. A disabled field gets no "...".
		if (!BehaviorUtils.hasAttached(component, PlaceholderText.class) && component.isEnabled()) {
			tag.put("placeholder", "...");
		}
	}
}
