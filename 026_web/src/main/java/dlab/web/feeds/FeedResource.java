package dlab.web.feeds;

import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedOutput;

import dlab.web.application.DatenlaborApplication;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.MarkupType;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.ByteArrayResource;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource reference serving a feed that subclasses build per request, serialised to XML through
 * Rome's SyndFeedOutput.
 */
public abstract class FeedResource extends ResourceReference
{
  /**
   * The two feed types currently supported by the {@link FeedResource}.
   */
  public enum FeedType
  {
    /** ATOM feed. */
    ATOM,
    
    /** RSS feed. */
    RSS;
  }

  private static final long serialVersionUID = 1L;

  /** Our logger. */
  protected static Logger logger = LoggerFactory.getLogger(FeedResource.class);

  /**
   * Returns the url to the provided <code>resource</code> and
   * <code>parameters</code> in the context of a
   * {@link DatenlaborApplication}.
   * <p>
   * The result will be to invoke
   * <code>DatenlaborApplication.get().getAbsoluteUrl(resource, parameters, false)</code>.
   * 
   * @param resource the {@link ResourceReference resource}
   * @param parameters the {@link PageParameters}
   * @return the url
   */
  public static String getFeedUrl(final ResourceReference resource,
      final PageParameters parameters)
  {
    return DatenlaborApplication.get().getAbsoluteUrl(resource, parameters, false);
  }

  /**
   * Returns a {@link Behavior} contributing a feed link to the page header.
   * 
   * @param title the title
   * @param feedUrl the url of the feed
   * @param feedType the type of the feed
   * @return the header contribution
   */
  public static Behavior getHeaderContribution(final String title, final String feedUrl,
      final FeedType feedType)
  {
    return new FeedHeaderContributor(title, feedUrl, feedType);
  }

  /**
   * Constructor.
   * 
   * @param name the name of the resource
   */
  public FeedResource(final String name)
  {
    super(name);
  }

  /**
   * Must be implemented by subclasses to create the desired
   * syndicate feed on demand.
   * 
   * @param attrs the request attributes
   * @return the SyndFeed
   */
  public abstract SyndFeed getFeed(final IResource.Attributes attrs);

  /**
   * Subclasses must implement this method to define their feed type.
   */
  public abstract FeedType getFeedType();

  /**
   * Implemented to construct a {@link MarkupType} based on the provided
   * {@link #getFeedType()}'s name in lowercase and the mime type
   * <code>application/xhtml+xml</code>.
   */
  public MarkupType getMarkupType()
  {
    // The mime type here is always application/xhtml+xml; only the first argument depends on the
    // feed type.
    return new MarkupType(getFeedType().name().toLowerCase(), "application/xhtml+xml");
  }

  /*
   * (non-Javadoc)
   * @see org.apache.wicket.request.resource.ResourceReference#getResource()
   */
  @Override
  public IResource getResource()
  {
    ByteArrayResource resource = new ByteArrayResource(this.getMarkupType().getMimeType())
    {
      private static final long serialVersionUID = 1L;

      @Override
      protected byte[] getData(IResource.Attributes attrs)
      {
        try
        {

          SyndFeed syndfeed = getFeed(attrs);
          // The feed's declared encoding is set to the application's response encoding so the XML
          // declaration matches the charset in newResourceResponse.
          syndfeed.setEncoding(DatenlaborApplication.get().getResponseRequestEncoding());

          SyndFeedOutput output = new SyndFeedOutput();
          String feed = output.outputString(syndfeed, true);
          // The bytes are encoded with the same charset that is declared in the feed.
          return feed.getBytes(syndfeed.getEncoding());
        }
        catch (Throwable e)
        {
          logger.error("Failure producing feed", e);
        }

        return null;
      }

      @Override
      protected ResourceResponse newResourceResponse(IResource.Attributes attrs)
      {
        ResourceResponse response = super.newResourceResponse(attrs);
        // Caching is disabled so every request rebuilds the feed through getFeed.
        response.disableCaching();
        response.setTextEncoding(DatenlaborApplication.get().getRequestCycleSettings()
            .getResponseRequestEncoding());

        return response;
      }

    };

    return resource;

  }

}
