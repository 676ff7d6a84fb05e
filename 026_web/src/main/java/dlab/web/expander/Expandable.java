package dlab.web.expander;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.FormComponent;

/**
 * Marks a component as a part of its {@link ExpandableScope} that is shown only while the scope
 * is expanded; the scope toggles it, and while the scope is collapsed it is kept hidden on every
 * render (an invalid form component stays visible, as on the scope's toggle).
 */
public class Expandable extends Behavior {

	private static final long serialVersionUID = 1L;

	@Override
	public void bind(Component component) {
		// A placeholder tag lets an Ajax response show the component again.
		component.setOutputMarkupPlaceholderTag(true);
	}

	@Override
	public void onConfigure(Component component) {
		ExpandableScope _scope = ExpandableScope.findScope(component);
		// An invalid form component stays visible so the failed field can be seen.
		if (_scope != null && _scope.isCollapsed()
				&& !(component instanceof FormComponent && !((FormComponent<?>) component).isValid())) {
			// This never allows visibility again; showing the component on expand is left to the
			// scope's toggle.
			component.setVisibilityAllowed(false);
		}
	}
}
