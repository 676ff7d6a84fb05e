/*
 * Builds non-Ajax form-submitting action links on top of AbstractSubmitActionLink. Two submitting
 * components are supplied: a SubmitLink for the given form and a hidden Button. Both forward to
 * this class's single abstract onSubmit, so a subclass handles a submission the same way whichever
 * component triggered it. Constructors pick one of four super constructors by whether an id and a
 * Form are present, wrapping String labels and access keys in Model.
 */
package dlab.web.actions;

import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.SubmitLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public abstract class SubmitActionLink extends AbstractSubmitActionLink {

    private static final long serialVersionUID = 1L;

    public SubmitActionLink() {
        // The (String) casts select the String overload, so the label and access key become Models
        // holding null.
        this((String)null, (String)null);
    }

    public SubmitActionLink(final Form<?> form) {
        this((String)null, (String)null, form);
    }

    public SubmitActionLink(final IModel<String> actionLabel) {
        // The cast to IModel<String> disambiguates this call from the (IModel, Form) constructor.
        this(actionLabel, (IModel<String>)null);
    }

    public SubmitActionLink(final IModel<String> actionLabel, final Form<?> form) {
        this(actionLabel, null, form);
    }

    public SubmitActionLink(final IModel<String> actionLabel, final IModel<String> accessKey) {
        super(actionLabel, accessKey);
    }

    public SubmitActionLink(final IModel<String> actionLabel, final IModel<String> accessKey, final Form<?> form) {
        super(actionLabel, accessKey, form);
    }

    public SubmitActionLink(final String id) {
        this(id, (String)null, (String)null);
    }

    public SubmitActionLink(final String id, final Form<?> form) {
        this(id, (String)null, (String)null, form);
    }

    public SubmitActionLink(final String id, final IModel<String> actionLabel) {
        this(id, actionLabel, (IModel<String>)null);
    }

    public SubmitActionLink(final String id, final IModel<String> actionLabel, final Form<?> form) {
        this(id, actionLabel, null, form);
    }

    public SubmitActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
        super(id, actionLabel, accessKey);
    }

    public SubmitActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey, final Form<?> form) {
        super(id, actionLabel, accessKey, form);
    }

    public SubmitActionLink(final String actionLabel, final String accessKey) {
        this(new Model(actionLabel), new Model(accessKey));
    }

    public SubmitActionLink(final String actionLabel, final String accessKey, final Form<?> form) {
        this(new Model(actionLabel), new Model(accessKey), form);
    }

    public SubmitActionLink(final String id, final String actionLabel, final String accessKey) {
        this(id, new Model(actionLabel), new Model(accessKey));
    }

    public SubmitActionLink(final String id, final String actionLabel, final String accessKey, final Form<?> form) {
        this(id, new Model(actionLabel), new Model(accessKey), form);
    }

    @Override
    public SubmitLink createLink(final String id, final Form<?> form) {
        // The SubmitLink is bound to the form passed in, and its onSubmit only delegates to the
        // outer onSubmit.
        return new SubmitLink(id, form) {

            private static final long serialVersionUID = 1L;

            @Override
            public void onSubmit() {
                SubmitActionLink.this.onSubmit();
            }

        };
    }

    @Override
    public SubmitLink getLink() {
        // The cast relies on createLink returning a SubmitLink. A subclass that overrides
        // createLink with another link type makes this throw ClassCastException.
        return (SubmitLink)super.getLink();
    }

    @Override
    protected Button createHiddenButton(final String id, final Form<?> form) {
        // The button is created with only the id, and the form argument is not passed to it. Its
        // onSubmit reaches the same outer handler as the link.
        return new Button(id) {

            private static final long serialVersionUID = 1L;

            @Override
            public void onSubmit() {
                SubmitActionLink.this.onSubmit();
            }

        };
    }

    /**
     * This is the single submission handler, invoked from both the SubmitLink and the hidden
     * Button.
     */
    public abstract void onSubmit();
    
}
