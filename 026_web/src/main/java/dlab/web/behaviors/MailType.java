/*
 * Renders a form component's tag with type="email"; the Arg check rejects, at render time, any
 * component that is not a FormComponent.
 */
package dlab.web.behaviors;

import dlab.util.arg.Arg;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.FormComponent;

public class MailType extends Behavior {
    private static final long serialVersionUID = 1L;

    @Override
    public void onComponentTag(Component component, ComponentTag tag) {
        Arg.isInstanceOf(component, FormComponent.class);
        tag.getAttributes().put("type", "email");
        super.onComponentTag(component, tag);
    }
}
