package dlab.web.behaviors;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.StringHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.SharedResourceReference;

/**
 * 
 * Sets a component's favicon.
 * 
 * 
 */
public class FavIcon extends Behavior {

  private static final long          serialVersionUID      = 1L;

  private IModel<String>             favIcon;

  private static final String        DEFAULT_FAVICON = "datenlabor.ico";

  /**
   * Creates a new instance with default favicon.
   */
  public FavIcon() {
    this((String) null);
  }

  /**
   * Creates a new instance with the specified favicon.
   * 
   * @param favIcon
   *            the favicon
   *            
   */
  public FavIcon(String favIcon) {
    setFavIcon(favIcon);
  }

  /**
   * Creates a new instance with the specified favicon name.
   * 
   * @param favIcon
   *            the favicon
   *            
   */
  public FavIcon(IModel<String> favIcon) {
    setFavIcon(favIcon);
  }

  /**
   * @return the model
   */
  public IModel<String> getFavIcon() {
    return favIcon;
  }

  /**
   * @return the favIcon as html header contribution.
   */
  private String getFavIconHeaderContribution() {
    StringBuilder _sb = new StringBuilder();
    _sb.append("<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"");
    // Only the exact default name is served as a shared resource of this package; any other value
    // is written into the href as given, so it must already be a usable URL.
    if (getFavIconString().equals(DEFAULT_FAVICON)) {
      _sb.append(RequestCycle.get().urlFor(new SharedResourceReference(FavIcon.class, DEFAULT_FAVICON), null));      
    } else {
      _sb.append(getFavIconString());
    }
    _sb.append("\">\n");
    return _sb.toString();
  }

  /**
   * @return the favIcon as a string.
   */
  public String getFavIconString() {
    // A null model or a model holding null both fall back to the default name, so the header
    // always gets an href.
    return (favIcon != null && favIcon.getObject() != null) ? favIcon.getObject() : DEFAULT_FAVICON;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(final Component component, final IHeaderResponse response) {
      response.render(new StringHeaderItem(getFavIconHeaderContribution()));
  }

  /**
   * @param favIcon the model
   */
  public void setFavIcon(IModel<String> favIcon) {
    this.favIcon = favIcon;
  }

  /**
   * @param favIcon the favIcon to set
   */
  public void setFavIcon(String favIcon) {
    // A model set through the other setter is kept and only its object is replaced, so callers
    // holding that model see the change.
    if (this.favIcon == null) {
      this.favIcon = new Model<String>();
    }
    this.favIcon.setObject(favIcon);
  }
}
