/*
 * Builds Ajax action links that hand their Ajax call an AjaxMaskDecorator tied to the link's own
 * markup id. The String constructors first wrap the label and access key in Model. Every
 * constructor then ends in one of the two IModel-based AjaxActionLink super constructors, with or
 * without an id.
 */
package dlab.web.actions;

import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public abstract class IndicatingAjaxActionLink extends AjaxActionLink {

    private static final long serialVersionUID = 1L;

    public IndicatingAjaxActionLink() {
        // The (String) casts pick the String overload, because a bare null would be ambiguous
        // between overloads. The label and access key therefore end up as Models holding null, not
        // as null models.
        this((String)null, (String)null);
    }

    public IndicatingAjaxActionLink(final IModel<String> actionLabel) {
        this(actionLabel, null);
    }

    public IndicatingAjaxActionLink(final IModel<String> actionLabel, final IModel<String> accessKey) {
        super(actionLabel, accessKey);
    }

    public IndicatingAjaxActionLink(final String id) {
        this(id, (String)null, (String)null);
    }

    public IndicatingAjaxActionLink(final String id, final IModel<String> actionLabel) {
        this(id, actionLabel, null);
    }

    public IndicatingAjaxActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
        super(id, actionLabel, accessKey);
    }

    public IndicatingAjaxActionLink(final String actionLabel, final String accessKey) {
        this(new Model(actionLabel), new Model(accessKey));
    }

    public IndicatingAjaxActionLink(final String id, final String actionLabel, final String accessKey) {
        this(id, new Model(actionLabel), new Model(accessKey));
    }

    @Override
    protected IAjaxCallListener getAjaxCallDecorator() {
        // getMarkupId(true) makes Wicket generate a markup id when none is set yet, so the
        // decorator always gets an id to refer to.
        return new AjaxMaskDecorator(getMarkupId(true), true);
    }

}
