/*
 * Builds action links whose inner link is a Wicket StatelessLink, so handling a click does not
 * rely on a stored page instance. Each click is forwarded to this component's onClick. The
 * constructors mirror the other action links: String labels and access keys are wrapped in Model,
 * and every path ends in one of the two IModel-based ActionLink super constructors.
 */
package dlab.web.actions;

import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.link.StatelessLink;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public abstract class StatelessActionLink extends ActionLink {

    private static final long serialVersionUID = 1L;

    public StatelessActionLink() {
        // The casts choose the String overload, leaving two Models that wrap null.
        this((String)null, (String)null);
    }

    public StatelessActionLink(final IModel<String> actionLabel) {
        this(actionLabel, null);
    }

    public StatelessActionLink(final IModel<String> actionLabel, final IModel<String> accessKey) {
        super(actionLabel, accessKey);
    }

    public StatelessActionLink(final String id) {
        this(id, (String)null, (String)null);
    }

    public StatelessActionLink(final String id, final IModel<String> actionLabel) {
        this(id, actionLabel, null);
    }

    public StatelessActionLink(final String id, final IModel<String> actionLabel, final IModel<String> accessKey) {
        super(id, actionLabel, accessKey);
    }

    public StatelessActionLink(final String actionLabel, final String accessKey) {
        this(new Model(actionLabel), new Model(accessKey));
    }

    public StatelessActionLink(final String id, final String actionLabel, final String accessKey) {
        this(id, new Model(actionLabel), new Model(accessKey));
    }

    @Override
    public Link<?> createLink(final String id) {
        // The anonymous StatelessLink keeps a reference to the enclosing component and calls its
        // onClick, so subclasses implement only the outer method.
        return new StatelessLink<Object>(id) {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick() {
                StatelessActionLink.this.onClick();
            }

        };
    }

}
