/*
 * Writes the given value as the tag's name attribute, replacing any name already in the tag, but
 * only when the value is non-empty and the behavior is enabled for the component.
 */
package dlab.web.behaviors;

import dlab.util.text.StringUtils;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;

public class Name extends Behavior {

    private static final long serialVersionUID = 1L;

    private String name;

    public Name(String name) {
        this.name = name;
    }

    @Override
    public void onComponentTag(Component component, ComponentTag tag) {
        super.onComponentTag(component, tag);
        if (StringUtils.isNotEmpty(name) && isEnabled(component)) {
            tag.getAttributes().put("name", name);
        }
    }
}
