package dlab.web.behaviors;

import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.request.resource.JavaScriptResourceReference;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * Contributes a js to the header. js Files are rendered in the header and in the order that they
 * were added.
 * 
 */
public class HeaderJavaScriptContribution extends Behavior {

  private static final long serialVersionUID = 1L;

  private ResourceReference resource;
  private String            url;
  private String            id;
  
  /**
   * Constructor.
   * 
   * @param resource
   *          The jsResourceReference
   */
  public HeaderJavaScriptContribution(JavaScriptResourceReference resource) {
    Arg.notNull(resource, "resource");
    this.resource = resource;
  }
  
  /**
   * Constructor.
   * 
   * @param url
   *          The url to the resource
   */
  public HeaderJavaScriptContribution(String url) {
    Arg.notEmpty(url, "url");
    this.url = url;
  }

  /**
   * Constructor.
   * 
   * @param url
   *          The url to the resource
   * @param id
   *          The element id of the rendered js header item.
   */
  public HeaderJavaScriptContribution(String url, String id) {
    Arg.notEmpty(url, "url");
    Arg.notEmpty(id, "id");
    this.url = url;
    this.id = id;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(final Component component, final IHeaderResponse response) {
    // A reference wins over the url; with a url, the id variant is used only for a non-empty id,
    // so the item carries that element id.
    if (resource != null) {
      response.render(JavaScriptHeaderItem.forReference(resource));
    } else if (StringUtils.isNotEmpty(id)) {
      response.render(JavaScriptHeaderItem.forUrl(url, id));
    } else {
      response.render(JavaScriptHeaderItem.forUrl(url));      
    }
  }
}
