/*
 * Subclass of UrlActionLink with no behavior of its own; its four constructors pass an optional id
 * and a URL, as string or model, unchanged to the superclass.
 */
package dlab.web.feeds;

import dlab.web.url.UrlActionLink;

import org.apache.wicket.model.IModel;

public class RssUrlActionLink extends UrlActionLink
{
  private static final long serialVersionUID = 1L;

  public RssUrlActionLink(IModel<String> url)
  {
    super(url);
  }

  public RssUrlActionLink(String url)
  {
    super(url);
  }

  public RssUrlActionLink(String id, IModel<String> url)
  {
    super(id, url);
  }

  public RssUrlActionLink(String id, String url)
  {
    super(id, url);
  }
}
