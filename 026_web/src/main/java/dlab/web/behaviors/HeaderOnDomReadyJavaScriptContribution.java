package dlab.web.behaviors;

import dlab.util.arg.Arg;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Contributes a javascript directly ready to be executed on dom ready to the header. 
 * 
 */
public class HeaderOnDomReadyJavaScriptContribution extends Behavior {

  private static final long serialVersionUID = 1L;

  private IModel<String>    javascript;

  /**
   * Construct.
   * 
   * @param javascript
   *          The java script string
   */
  public HeaderOnDomReadyJavaScriptContribution(String javascript) {
    // Only null is rejected; an empty script is accepted and still rendered.
    Arg.notNull(javascript, "javascript");
    this.javascript = new Model<String>(javascript);
  }

  /**
   * Construct.
   * 
   * @param javascript
   *          The model holding the javascript string
   */
  public HeaderOnDomReadyJavaScriptContribution(IModel<String> javascript) {
    Arg.notNull(javascript, "javascript");
    this.javascript = javascript;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(Component component, IHeaderResponse response) {
    // The model may return null later, in which case nothing is rendered for this request.
    if (javascript != null && javascript.getObject() != null) {
      response.render(OnDomReadyHeaderItem.forScript(javascript.getObject()));
    }
  }
}
