/*
 * Builds Ajax form-submitting action links that pass their Ajax call an AjaxMaskDecorator keyed to
 * their own markup id. Every constructor ends in one of four AjaxSubmitActionLink super
 * constructors, chosen by whether an id and a Form are given. When no Form is passed, the
 * form-less super constructor is used rather than one receiving a null form. String labels and
 * access keys are wrapped in Model before delegating.
 */
package dlab.web.actions;

import org.apache.wicket.ajax.attributes.IAjaxCallListener;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public abstract class IndicatingAjaxSubmitActionLink extends AjaxSubmitActionLink {

    private static final long serialVersionUID = 1L;

    public IndicatingAjaxSubmitActionLink() {
        // The (String) casts select the String overload, so the result is two Models wrapping
        // null.
        this((String)null, (String)null);
    }

    public IndicatingAjaxSubmitActionLink(final Form<?> form) {
        this((String)null, (String)null, form);
    }

    public IndicatingAjaxSubmitActionLink(final IModel<String> actionLabel) {
        // The cast to IModel<String> is needed because a bare null would match both the (IModel,
        // IModel) and the (IModel, Form) constructors.
        this(actionLabel, (IModel<String>)null);
    }

    public IndicatingAjaxSubmitActionLink(final IModel<String> actionLabel, final Form<?> form) {
        // This passes a null access-key model. The String constructors instead pass a Model that
        // wraps a null string.
        this(actionLabel, null, form);
    }

    public IndicatingAjaxSubmitActionLink(final IModel<String> actionLabel, final IModel<String> accessKey) {
        super(actionLabel, accessKey);
    }

    public IndicatingAjaxSubmitActionLink(final IModel<String> actionLabel, final IModel<String> accessKey, final Form<?> form) {
        super(actionLabel, accessKey, form);
    }

    public IndicatingAjaxSubmitActionLink(final String id) {
        this(id, (String)null, (String)null);
    }

    public IndicatingAjaxSubmitActionLink(final String id, final Form<?> form) {
        this(id, (String)null, (String)null, form);
    }

    public IndicatingAjaxSubmitActionLink(final String id, final IModel<String> actionLabel) {
        this(id, actionLabel, (IModel<String>)null);
    }

    public IndicatingAjaxSubmitActionLink(final String id, final IModel<String> actionLabel, final Form<?> form) {
        this(id, actionLabel, null, form);
    }

    public IndicatingAjaxSubmitActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
        super(id, actionLabel, accessKey);
    }

    public IndicatingAjaxSubmitActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey, final Form<?> form) {
        super(id, actionLabel, accessKey, form);
    }

    public IndicatingAjaxSubmitActionLink(final String actionLabel, final String accessKey) {
        this(new Model(actionLabel), new Model(accessKey));
    }

    public IndicatingAjaxSubmitActionLink(final String actionLabel, final String accessKey, final Form<?> form) {
        this(new Model(actionLabel), new Model(accessKey), form);
    }

    public IndicatingAjaxSubmitActionLink(final String id, final String actionLabel, final String accessKey) {
        this(id, new Model(actionLabel), new Model(accessKey));
    }

    public IndicatingAjaxSubmitActionLink(final String id, final String actionLabel, final String accessKey, final Form<?> form) {
        this(id, new Model(actionLabel), new Model(accessKey), form);
    }

    @Override
    protected IAjaxCallListener getAjaxCallDecorator() {
        // getMarkupId(true) creates the markup id on demand, so the decorator can address this
        // component even before it is rendered with an id.
        return new AjaxMaskDecorator(getMarkupId(true), true);
    }

}
