package dlab.web.select;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.form.IChoiceRenderer;

/**
 * Localizes choice options in a select component.
 * <p>
 * We can define {@link Component#getId() ID}.{@link Object#toString() value} keys in
 * the resources of the associated component and render
 * them accordingly.
 * <p>
 * Resides in {@link dlab.web.select} package.
 */
public class LocalizerChoiceRenderer<T> implements IChoiceRenderer<T> {

    private static final long serialVersionUID = 1L;

    private Component associatedComponent;

    public LocalizerChoiceRenderer(Component associatedComponent) {
        // Fails early because every display value is looked up through this component's resources.
        if (associatedComponent == null)
            throw new IllegalArgumentException("Associated component for " + getClass().getName() + " must not be null.");
        this.associatedComponent = associatedComponent;
    }

    @Override
    public Object getDisplayValue(T object) {
        // Resource keys take the form componentId.value; for example, a component with id "status"
        // and the value ACTIVE looks up "status.ACTIVE". A null object throws.
        return associatedComponent.getString(associatedComponent.getId() + "." + object.toString());
    }

    @Override
    public String getIdValue(T object, int index) {
        // The value's string form is used as the submitted id, so distinct choices need distinct
        // toString results.
        return object.toString();
    }

}
