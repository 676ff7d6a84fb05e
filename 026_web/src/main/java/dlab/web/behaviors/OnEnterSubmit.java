/*
 * Submits a chosen form natively when Enter is pressed in a form component. The constructor gives
 * the form a name equal to its markup id, bind wires the component's onkeypress to submitOnEnter
 * with that name, and renderHead contributes the function to the page.
 */
package dlab.web.behaviors;

import dlab.util.arg.Arg;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;

/**
 * Form Component behavior that submits form when enter is pressed.
 * 
 */
public class OnEnterSubmit extends Behavior {

    private static final long serialVersionUID = 1L;
    private String nameOfFormToSubmit;

    public OnEnterSubmit(Form<?> formToSubmit) {
        Arg.notNull(formToSubmit, "formToSubmit");
        this.nameOfFormToSubmit = formToSubmit.getMarkupId(true);
        // document.forms looks a form up by name, so the name must equal the id that is passed to
        // submitOnEnter.
        formToSubmit.add(new AttributeModifier("name", this.nameOfFormToSubmit));
    }

    @Override
    public void bind(Component component) {
        // Fails at bind time for any other component type, unlike OmitKey, which silently adds
        // nothing.
        if (!(component instanceof FormComponent)) {
            throw new IllegalArgumentException("The behavior can only be bound to form components.");
        }
        component.add(
                new AttributeModifier("onkeypress", "submitOnEnter('" + this.nameOfFormToSubmit + "',this,event);"));
        super.bind(component);
    }

    @Override
    public void renderHead(Component component, IHeaderResponse response) {
        // On key code 13 the field is blurred first, so its change and blur handlers run before
        // the submit. form.submit() does not fire submit event handlers, and returning false
        // cancels the keypress.
        response.render(JavaScriptHeaderItem.forScript("function submitOnEnter(formName, field, event) { " +
                "var key = event.keyCode || event.which || event.charCode;" +
                " if (key == 13) { field.blur(); document.forms[formName].submit(); return false;} " +
                " else return true; } ", OnEnterSubmit.class.getSimpleName()));
    }
}
