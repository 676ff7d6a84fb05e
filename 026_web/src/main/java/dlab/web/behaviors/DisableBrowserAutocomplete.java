package dlab.web.behaviors;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;

/**
 * Behavior that adds the "autocomplete" attribute with value "off" to a component's tag.
 * 
 */
public class DisableBrowserAutocomplete extends Behavior {

	private static final long serialVersionUID = 1L;

	@Override
	public void onComponentTag(Component component, ComponentTag tag) {
		// Disabled components are left unchanged.
		if (component.isEnabled()) {
			tag.getAttributes().put("autocomplete", "off");
		}
	}
}
