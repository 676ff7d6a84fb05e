package dlab.web.behaviors;

import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnLoadHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Jumps to an given anchor within the element which has the name set using the name attribute.
 * <p>
 * The scrolling is only done if the current client is neither a pad nor a mobile device, and it happens
 * <i>after</i> the page has been loaded.
 * </p>
 * 
 */
public class OnLoadJumpToAnchor extends Behavior {

    private static final long serialVersionUID = 1L;

    private IModel<String> anchor;

    public OnLoadJumpToAnchor(String anchor) {
        this.anchor = new Model<>(anchor);
    }

    public OnLoadJumpToAnchor(IModel<String> anchor) {
        this.anchor = anchor;
    }

    @Override
    public void renderHead(Component component, IHeaderResponse response) {
        // Nothing is rendered for a null or empty anchor, or for pad and mobile clients.
        if (StringUtils.isNotEmpty(getAnchor()) && !DatenlaborSession.get().isPadOrMobile()) {
            response.render(OnLoadHeaderItem.forScript(getHeaderContribution()));
        }
    }

    public String getAnchor() {
        return this.anchor != null ? this.anchor.getObject() : null;
    }

    private String getHeaderContribution() {
        // Scrolls to the element whose name equals the anchor, offset by -100 px, via a
        // page-provided scrollElement function. The anchor is inserted into the selector
        // unescaped, so a quote in it breaks the script.
        return "scrollElement(\"[name='" + getAnchor() + "']\", -100);";
    }
}
