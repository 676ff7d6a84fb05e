/*
 * Works like OmitKey, but for a set of key codes sharing one modifier setting. bind writes an
 * onkeypress handler that passes the codes as a JavaScript array to omitKey, and renderHead
 * contributes omitKey with its includes helper to the page. Components that are not FormComponents
 * get no handler.
 */
package dlab.web.behaviors;

import java.util.Arrays;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.form.FormComponent;

/**
 * Form Component behavior that prevents the given keys from causing the form to be submitted.
 */
public class OmitKeys extends Behavior {

    private static final long serialVersionUID = 1L;
    private int[] keys;
    private boolean ctrl;
    private boolean alt;
    private boolean shift;

    public OmitKeys(int[] keys) {
        this(keys, false, false, false);
    }

    public OmitKeys(int[] keys, boolean ctrl, boolean alt, boolean shift) {
        this.keys = keys;
        this.ctrl = ctrl;
        this.alt = alt;
        this.shift = shift;
    }

    @Override
    public void bind(Component component) {
        if (component instanceof FormComponent) {
            component.add(new AttributeModifier("onkeypress", new StringBuilder()
                    .append("omitKey(this, event, ")
                    .append(Arrays.toString(this.keys)).append(", ")
                    .append(this.ctrl).append(", ")
                    .append(this.alt).append(", ")
                    .append(this.shift).append(");")
                    .toString()));
        }
        super.bind(component);
    }

    @Override
    public void renderHead(Component component, IHeaderResponse response) {
        StringBuilder script = new StringBuilder();
        // includes compares each entry with ==, so a key code matching any entry leads to the
        // modifier check. As in OmitKey, modifiers that were not requested are not checked.
        script.append(
                "function includes(key, keyCodes) {for(var i = 0; i < keyCodes.length; i++) {if (keyCodes[i] == key) return true; } return false; }\n"
                        +
                        "function omitKey(field, event, keyCodes, ctrl, alt, shift) { var key = event.keyCode || event.which || event.charCode; var meta = false;if (includes(key, keyCodes)) { if ((ctrl == false || (ctrl == true && event.ctrlKey == true)) && (alt == false || (alt == true && event.altKey == true)) && (shift == false || (shift == true && event.shiftKey == true))) {meta = true;if (event.preventDefault) { event.preventDefault(); } else { event.returnValue = false; }}} return !includes(key, keyCodes) || meta == false; }\n");
        // The script id makes both functions render once per page, however many OmitKeys behaviors
        // are bound.
        response.render(JavaScriptHeaderItem.forScript(script.toString(), OmitKeys.class.getSimpleName()));
    }
}
