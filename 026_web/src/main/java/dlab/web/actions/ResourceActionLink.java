/*
 * Serves an IResource, or the resource behind a ResourceReference, through an action link.
 * createLink installs the inner ResourceLink, whose listener URL carries an anti-cache parameter.
 * A request to that URL lets the resource write the response and then runs the outer onClick hook.
 * The resource comes either from a constructor argument or from the
 * createResource/createResourceReference hooks, and the link hides itself when it has neither.
 */
package dlab.web.actions;

import org.apache.wicket.IResourceListener;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;

public class ResourceActionLink extends ActionLink {

    private class ResourceLink extends Link<String> implements IResourceListener {

        private static final long serialVersionUID = 1L;

        public ResourceLink(final String id) {
            super(id);
        }

        protected String decorateWithAntiCacheParameter(final CharSequence url) {
            String _url = url != null ? url.toString() : null;
            // The parameter is added only when "antiCache" appears nowhere in the URL. For
            // example, "res?x=1" becomes "res?x=1&antiCache=<millis>", and "res" becomes
            // "res?antiCache=<millis>".
            if (!_url.contains("antiCache")) {
                _url += _url.contains("?") ? "&" : "?";
                _url += "antiCache=" + System.currentTimeMillis();
            }
            return _url;
        }

        protected CharSequence getURL() {
            return decorateWithAntiCacheParameter(this.urlFor(IResourceListener.INTERFACE, null));
        }

        @Override
        public void onClick() {
            ResourceActionLink.this.onClick();
        }

        @Override
        public void onResourceRequested() {
            final IResource.Attributes attributes = new IResource.Attributes(
                RequestCycle.get().getRequest(), RequestCycle.get().getResponse(), null);

            // A direct resource takes precedence over a reference. With neither set, nothing is
            // written and only the click hook runs.
            if (resource != null) {
                resource.respond(attributes);
            } else if (resourceReference != null) {
                resourceReference.getResource().respond(attributes);
            }

            // This runs after the resource has responded; it calls ResourceLink.onClick, which
            // forwards to the outer onClick.
            onClick();

        }

    }

    private static final long serialVersionUID = 1L;

    private IResource resource;

    private ResourceReference resourceReference;

    public ResourceActionLink() {
        // These overridable hooks are called from the constructor, before any subclass field
        // initialisers run, so overrides must not rely on subclass instance fields.
        // createResourceReference is consulted only when createResource returns null.
        resource = createResource();
        if (resource == null) {
            resourceReference = createResourceReference();
        }
    }

    public ResourceActionLink(final IResource resource) {
        this.resource = resource;
    }

    public ResourceActionLink(final ResourceReference resourceReference) {
        this.resourceReference = resourceReference;
    }

    public ResourceActionLink(final String id) {
        super(id);
        resource = createResource();
        if (resource == null) {
            resourceReference = createResourceReference();
        }
    }

    public ResourceActionLink(final String id, final IResource resource) {
        super(id);
        this.resource = resource;
    }

    public ResourceActionLink(final String id, final ResourceReference resourceReference) {
        super(id);
        this.resourceReference = resourceReference;
    }

    @Override
    public boolean calculateVisibility() {
        // This narrows visibilityAllowed for good: once it is false, later calls keep it false.
        setVisibilityAllowed(isVisibilityAllowed() && (resource != null || resourceReference != null));
        return isVisibilityAllowed();
    }

    @Override
    public Link<?> createLink(final String id) {
        return new ResourceLink(id);
    }

    public IResource createResource() {
        return null;
    }

    public ResourceReference createResourceReference() {
        return null;
    }

    public IResource getResource() {
        return resource;
    }

    public ResourceReference getResourceReference() {
        return resourceReference;
    }

    public CharSequence getURL() {
        // Returns null when createLink has been overridden to produce something other than a
        // ResourceLink.
        return (getLink() instanceof ResourceLink) ? ((ResourceLink)getLink()).getURL() : null;
    }

    @Override
    public void onClick() {
    }

}
