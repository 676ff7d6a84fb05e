package dlab.web.behaviors;

import dlab.util.text.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.application.IComponentInstantiationListener;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;

/**
 * Centralized behavior creator. This processor adds a {@link SmartValidator} to form components and handles implemented
 * behaviors, like {@link HideIfEmpty}.
 */
public class SmartValidationProcessor implements IComponentInstantiationListener, IVisitor<Component, Void>, Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Calculates the visibility of components containing an implemented behavior, like {@link HideIfEmpty}.
	 * 
	 * @param component
	 *            The component.
	 */
	private void reactOnHideIfEmpty(final Component component) {
		// Only components that carry a HideIfEmpty behavior are touched; all others keep their
		// visibility.
		List<?> _behaviors = component.getBehaviors(HideIfEmpty.class);
		if (_behaviors != null && !_behaviors.isEmpty()) {
			Object _object = component.getDefaultModelObject();
			// A null model object or an empty string hides the component; any other non-null
			// value, including an empty collection, shows it.
			if (_object == null || (_object != null && _object instanceof String && StringUtils.isEmpty(((String) _object)))) {
				component.setVisibilityAllowed(false);
			} else {
				component.setVisibilityAllowed(true);
			}
		}
	}

	@Override
	public void onInstantiation(final Component component) {
		// Only form components get a SmartValidator, added once for each new instance.
		if (component instanceof FormComponent) {
			component.add(new SmartValidator());
		}
	}

	@Override
	public void component(final Component component, final IVisit<Void> visit) {
		reactOnHideIfEmpty(component);
	}
}
