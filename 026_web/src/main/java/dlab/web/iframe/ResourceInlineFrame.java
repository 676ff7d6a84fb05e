package dlab.web.iframe;

import dlab.util.arg.Arg;

import org.apache.wicket.IResourceListener;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;
import org.apache.wicket.util.string.Strings;

/**
 * An {@code iframe} component.
 */
public class ResourceInlineFrame extends WebMarkupContainer implements IResourceListener {
    // Attributes ************************************************************************************************
    private static final long serialVersionUID = 1L;
    /**
     * Exactly one of these three sources is set, depending on the constructor used.
     * onResourceRequested checks them in the order resource, reference, model.
     */
    private ResourceReference resourceReference;
    private IResource resource;
    private IModel<? extends IResource> resourceModel;

    // Constructor ***********************************************************************************************
    /**
     * Creates a new iframe component.
     *
     * @param id    The id of this component.
     * @param resourceReference    The source of the iframe. A reference to the resource you want to embed into the iframe.
     */
    public ResourceInlineFrame(String id, ResourceReference resourceReference) {
        super(id);
        this.resourceReference = resourceReference;
        // The field is assigned before the null check. A failing check throws, so the half-built
        // component is never used.
        Arg.notNull(resourceReference, "resourceReference");
    }

    /**
     * Creates a new iframe component.
     *
     * @param id    The id of this component.
     * @param resource    The source of the iframe. A resource that represents the source you want to embed into the iframe.
     */
    public ResourceInlineFrame(String id, IResource resource) {
        super(id);
        this.resource = resource;
        Arg.notNull(resource, "resource");
    }

    /**
     * Creates a new iframe component.
     *
     * @param id    The id of this component.
     * @param resource    The source of the iframe. A model of the resource you want to embed into the iframe.
     */
    public ResourceInlineFrame(String id, IModel<? extends IResource> resource) {
        super(id);
        resourceModel = resource;
        Arg.notNull(resource, "resource");
    }

    // Methods ***************************************************************************************************
    @Override
    protected final void onComponentTag(ComponentTag tag) {
        checkComponentTag(tag, "iframe");
        CharSequence _url = getURL();
        // Ampersands are escaped because the URL is written into an HTML attribute.
        tag.put("src", Strings.replaceAll(_url, "&", "&amp;"));
        super.onComponentTag(tag);
    }

    /**
     * This component is never stateless.
     */
    protected boolean getStatelessHint() {
        // Not stateless, because the iframe source is a listener callback on this component
        // instance.
        return false;
    }

    /**
     * Returns the given url with an appended {@code antiCache} parameter holding the current time, unless it already has one.
     *
     * @param url    url to add the parameter to
     * @return the url
     */
    protected String decorateWithAntiCacheParameter(CharSequence url) {
        String _url = (url != null ? url.toString() : null);

        // A null URL would throw here, because the null from the line above is dereferenced.
        // Example: "page?x=1" becomes "page?x=1&antiCache=1700000000000".
        if (!_url.contains("antiCache")) {
            _url += _url.contains("?") ? "&" : "?";
            _url += ("antiCache=" + System.currentTimeMillis());
        }

        return _url;
    }

    /**
     * Returns link to the resource listening for a callback.
     */
    protected CharSequence getURL() {
        // The timestamp makes each rendered src unique, so the browser does not serve a cached
        // frame.
        return decorateWithAntiCacheParameter(urlFor(IResourceListener.INTERFACE, null));
    }

    @Override
    public void onResourceRequested() {
        // The resource writes its reply straight to the current request cycle's response.
        final IResource.Attributes attributes = new IResource.Attributes(RequestCycle.get().getRequest(), RequestCycle.get().getResponse(), null);
        if (resource != null)
            resource.respond(attributes);
        else if (resourceReference != null)
            resourceReference.getResource().respond(attributes);
        else if (resourceModel != null)
            resourceModel.getObject().respond(attributes);
    }
}
