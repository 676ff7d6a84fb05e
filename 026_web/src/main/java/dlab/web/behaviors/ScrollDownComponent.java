package dlab.web.behaviors;

import dlab.web.javascript.DatenlaborJSReference;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;

/**
 * This behavior scrolls the bound component to the bottom.
 * <p>
 * The scroll down action is performed on load only, but immediately after the DOM has been rendered.
 * </p>
 * <p>
 * If a component is temporary, than this behavior will be removed after this action was applied.
 * </p>
 * 
 */
public class ScrollDownComponent extends Behavior {

    private static final long serialVersionUID = 1L;

    private String componentId;

    private boolean temporary = false;

    public ScrollDownComponent() {}

    public ScrollDownComponent(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Reports the flag set at construction; nothing in this class removes the behavior itself.
     */
    public boolean isTemporary(Component component) {
        return temporary;
    }

    @Override
    public void bind(Component component) {
        // The id is fixed at bind time and forces the component to output its markup id, so the
        // script can find the element by id.
        this.componentId = component.getMarkupId(true);
        super.bind(component);
    }

    @Override
    public void renderHead(Component component, IHeaderResponse response) {
        response.render(JavaScriptHeaderItem.forReference(DatenlaborJSReference.INSTANCE));
        // scrollToBottom comes from the referenced script; rendering that reference first ensures
        // the function exists when the DOM-ready script runs.
        response.render(OnDomReadyHeaderItem.forScript("scrollToBottom('" + componentId + "')"));
        super.renderHead(component, response);
    }
}
