package dlab.web.behaviors;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * This Helper class allows setting the HTML 5 attribute 'placeholder' for a particular component.
 * 
 */
public class PlaceholderText extends Behavior {

    private static final long serialVersionUID = 1L;

    private IModel<String> placeholder;

    /**
     * Returns the PlaceholderText behavior for the given component or null if the component has not the behavior bound.
     * 
     * @param component The component to search for the behavior. May be <code>null</code>.
     * @return The bounded behavior or <code>null</code>
     */
    public static PlaceholderText getPlaceholder(Component component) {
        // A null component, or one without this behavior, yields null. When several are bound, the
        // first one found is returned.
        if (component != null) {
            for (Behavior behavior : component.getBehaviors()) {
                if (behavior instanceof PlaceholderText) {
                    return (PlaceholderText) behavior;
                }
            }
        }
        return null;
    }

    public PlaceholderText(IModel<String> placeholder) {
        setPlaceholder(placeholder);
    }

    public PlaceholderText(String placeholder) {
        setPlaceholder(placeholder);
    }

    public IModel<String> getPlaceholder() {
        return this.placeholder;
    }

    /**
     * Never returns null: a missing model or a null value both become "".
     */
    public String getPlaceholderString() {
        if (this.placeholder == null) {
            return "";
        } else {
            return this.placeholder.getObject() == null ? "" : this.placeholder.getObject();
        }
    }

    @Override
    public void onComponentTag(Component component, ComponentTag tag) {
        super.onComponentTag(component, tag);

        // The attribute is always written, so an empty placeholder still overrides one set in the
        // markup.
        tag.getAttributes().put("placeholder", getPlaceholderString());
    }

    public void setPlaceholder(IModel<String> placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Writes into the existing model when there is one, so a model shared with other code sees the
     * change; a new model is created only when none exists.
     */
    public void setPlaceholder(String placeholder) {
        if (this.placeholder == null) {
            this.placeholder = Model.<String> of();
        }
        this.placeholder.setObject(placeholder);
    }
}
