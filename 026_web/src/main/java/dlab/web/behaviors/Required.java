package dlab.web.behaviors;

import dlab.util.arg.Arg;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.FormComponent;

/**
 * Form Component behavior that marks the given component as required field.
 * <p>
 * If not applied to the markup as HTML 5 attribute, the 'required' markup attribute does not have to be set.
 * </p>
 */
public class Required extends Behavior {

    private static final long serialVersionUID = 1L;

    @Override
    public void onComponentTag(Component component, ComponentTag tag) {
        // Only form components are accepted; any other component fails the argument check.
        Arg.isInstanceOf(component, FormComponent.class);
        tag.getAttributes().put("required", "required");
        super.onComponentTag(component, tag);
    }
}
