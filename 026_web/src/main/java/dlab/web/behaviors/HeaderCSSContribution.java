/*
 * A Wicket behavior that adds one stylesheet to the head of the page its component renders in. The
 * stylesheet comes either from a resource reference or from a plain URL string given at
 * construction.
 */
package dlab.web.behaviors;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * Adds a css to the header.
 * 
 */
public class HeaderCSSContribution extends Behavior {

  private static final long   serialVersionUID = 1L;

  private ResourceReference   resource;
  private String              url;

  /**
   * Constructor.
   * 
   * @param resource
   *          The cssResourceReference
   */
  public HeaderCSSContribution(ResourceReference resource) {
    this.resource = resource;
  }
  
  /**
   * Constructor.
   * 
   * @param url
   *          The url
   */
  public HeaderCSSContribution(String url) {
    this.url = url;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(Component component, IHeaderResponse response) {
    // Each constructor sets only one of the two fields, so a non-null reference means the
    // reference constructor was used; otherwise the URL given to the String constructor is
    // rendered.
    if (resource != null) {
      response.render(CssHeaderItem.forReference(resource));
    } else {
      response.render(CssHeaderItem.forUrl(url));
    }
  }
}
