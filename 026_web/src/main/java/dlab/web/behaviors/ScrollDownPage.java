package dlab.web.behaviors;

import dlab.web.javascript.DatenlaborJSReference;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;

/**
 * This behavior scrolls a page to the bottom.
 * <p>
 * The scroll down action is performed on load only, but immediately after the DOM has been rendered.
 * </p>
 * <p>
 * If a component is temporary, than this behavior will be removed after this action was applied.
 * </p>
 * 
 */
public class ScrollDownPage extends Behavior {

    private static final long serialVersionUID = 1L;

    private boolean temporary = false;

    public ScrollDownPage() {}

    public ScrollDownPage(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Reports the flag set at construction; nothing in this class removes the behavior itself.
     */
    public boolean isTemporary(Component component) {
        return temporary;
    }

    @Override
    public void onComponentTag(Component component, ComponentTag tag) {
        super.onComponentTag(component, tag);
    }

    @Override
    public void renderHead(Component component, IHeaderResponse response) {
        response.render(JavaScriptHeaderItem.forReference(DatenlaborJSReference.INSTANCE));
        // Scrolls the whole document, not the bound component, so the component this is attached
        // to does not matter.
        response.render(OnDomReadyHeaderItem.forScript("scrollToBottomOfDocument()"));
    }
}
