package dlab.web.feeds;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.StringHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;

/**
 * Header behavior that renders a feed link element with the given title, url and type so browsers
 * can discover the feed.
 */
public class FeedHeaderContributor extends Behavior
{
  private static final long serialVersionUID = 1L;

  /** The title. */
  private IModel<String> title;

  /** The url to the feed. */
  private String feedUrl;

  /** The feed type. */
  private FeedResource.FeedType feedType;

  /**
   * Constructor that will created a
   * {@link Model new Model<String>(title)} for the title.
   * 
   * @param title the title
   * @param feedUrl the url to the feed
   * @param feedType the feed type (RSS if null)
   */
  public FeedHeaderContributor(final String title, final String feedUrl,
      final FeedResource.FeedType feedType)
  {
    super();
    this.title = new Model<String>(title);
    this.feedUrl = feedUrl;
    // A null type falls back to RSS, so renderHead never sees a null feedType.
    this.feedType = (feedType != null ? feedType : FeedResource.FeedType.RSS);
  }

  /**
   * Constructor that will uses the provided title model.
   * 
   * @param title the title
   * @param feedUrl the url to the feed
   * @param feedType the feed type (RSS if null)
   */
  public FeedHeaderContributor(final IModel<String> title, final String feedUrl,
      final FeedResource.FeedType feedType)
  {
    super();
    this.title = title;
    this.feedUrl = feedUrl;
    this.feedType = (feedType != null ? feedType : FeedResource.FeedType.RSS);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.apache.wicket.behavior.Behavior#renderHead(org.apache.wicket.Component,
   * org.apache.wicket.markup.head.IHeaderResponse)
   */
  @Override
  public void renderHead(Component component, IHeaderResponse response)
  {
    // The type yields the mime type, e.g. ATOM gives application/atom+xml; title and url are
    // escaped because they are placed inside attribute values. A null title model would fail here.
    response.render(new StringHeaderItem("<link rel=\"alternate\" type=\"application/"
        + this.feedType.name().toLowerCase() + "+xml\" title=\""
        + Strings.escapeMarkup(this.title.getObject())
        + "\" href=\"" + Strings.escapeMarkup(this.feedUrl) + "\" />\n"));
  }

}
