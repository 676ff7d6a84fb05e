package dlab.web.behaviors;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.StringHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Contributes a string to the header
 * 
 */
public class HeaderStringContribution extends Behavior {

  private static final long serialVersionUID = 1L;

  private IModel<String> s;

  /**
   * Construct.
   * 
   * @param s
   *          The string to add to the header
   */
  public HeaderStringContribution(String s) {
    // A null string is allowed here and simply renders nothing.
    this.s = new Model<String>(s);
  }

  /**
   * Construct.
   * 
   * @param model
   *          The model holding the string to add to the header
   */
  public HeaderStringContribution(IModel<String> model) {
    this.s = model;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(Component component, IHeaderResponse response) {
    // The string is written to the header as is, without escaping.
    if (s != null && s.getObject() != null) {
      response.render(new StringHeaderItem(s.getObject()));
    }
  }
}
