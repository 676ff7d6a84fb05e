/*
 * Blocks the default action of one key, optionally with Ctrl, Alt or Shift held, inside a form
 * component. bind wires the component's onkeypress to a shared omitKey function, and renderHead
 * contributes that function to the page. Components that are not FormComponents get no handler.
 */
package dlab.web.behaviors;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.form.FormComponent;

/**
 * Form Component behavior that prevents the given key from causing the form to be submitted.
 */
public class OmitKey extends Behavior {

    private static final long serialVersionUID = 1L;
    private int key;
    private boolean ctrl;
    private boolean alt;
    private boolean shift;

    public OmitKey(int key) {
        this(key, false, false, false);
    }

    public OmitKey(int key, boolean ctrl, boolean alt, boolean shift) {
        this.key = key;
        this.ctrl = ctrl;
        this.alt = alt;
        this.shift = shift;
    }

    @Override
    public void bind(Component component) {
        if (component instanceof FormComponent) {
            component.add(new AttributeModifier("onkeypress", new StringBuilder()
                    .append("omitKey(this, event, ")
                    .append(key).append(", ")
                    .append(ctrl).append(", ")
                    .append(alt).append(", ")
                    .append(shift).append(");")
                    .toString()));
        }
        super.bind(component);
    }

    @Override
    public void renderHead(Component component, IHeaderResponse response) {
        StringBuilder script = new StringBuilder();
        // The key is blocked when its code matches and every requested modifier is held. Modifiers
        // that were not requested are ignored, so OmitKey(13) also blocks Shift+Enter. Returning
        // false cancels the keypress.
        script.append(
                "function omitKey(field, event, keyCode, ctrl, alt, shift) { var key = event.keyCode || event.which || event.charCode; var meta = false;if (key == keyCode) { if ((ctrl == false || (ctrl == true && event.ctrlKey == true)) && (alt == false || (alt == true && event.altKey == true)) && (shift == false || (shift == true && event.shiftKey == true))) {meta = true;if (event.preventDefault) { event.preventDefault(); } else { event.returnValue = false; }}} return key !== keyCode || meta == false; }\n");
        // The script id makes the function render once even when several OmitKey behaviors share a
        // page.
        response.render(JavaScriptHeaderItem.forScript(script.toString(), OmitKey.class.getSimpleName()));
    }
}
