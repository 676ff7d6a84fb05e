package dlab.web.link;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.link.ResourceLink;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * Specialized version of {@link ResourceLink} that adds the current time as a parameter at every rendering. This is done, so that the retrieval of a resource
 * is not cached by clients, as for some types of resources (e g documents) it is necessary to make sure that a client retrieves a fresh copy. 
 *
 * @param <T>
 */
public class NonCachingResourceLink<T> extends ResourceLink<T>
{

    private static final long serialVersionUID = 1L;


    public NonCachingResourceLink(final String id, final ResourceReference resourceReference)
    {
        // No page parameters are passed to the resource.
        super(id, resourceReference, null);
    }


    public NonCachingResourceLink(final String id, final ResourceReference resourceReference, final PageParameters resourceParameters)
    {
        super(id, resourceReference, resourceParameters);
    }


    public NonCachingResourceLink(final String id, final IResource resource)
    {
        super(id, resource);
    }


    @Override
    protected void onComponentTag(final ComponentTag tag)
    {
        // The href must already have been written by ResourceLink before the parameter can be
        // appended to it.
        super.onComponentTag(tag);

        // add anticache parameter to request url
        addAntiCacheParameter(tag);
    }


    /**
     * Append parameter for anti caching (re-download of target) in url, unless it is already present.
     * 
     * @param tag
     *            component tag
     */
    protected final void addAntiCacheParameter(final ComponentTag tag)
    {
        // Nothing happens when there is no href. Any href that already contains "antiCache" is
        // left as it is, so parameters do not stack.
        String _url = tag.getAttributes().getString("href");
        if (_url != null && !_url.contains("antiCache"))
        {
            // The separator depends on whether a query string is already present. "doc?x=1"
            // becomes "doc?x=1&antiCache=<current millis>", and "doc" becomes
            // "doc?antiCache=<current millis>".
            _url += _url.contains("?") ? "&" : "?";
            _url += "antiCache=" + System.currentTimeMillis();
            tag.put("href", _url);
        }
    }
}
