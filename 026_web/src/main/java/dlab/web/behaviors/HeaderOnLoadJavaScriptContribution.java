package dlab.web.behaviors;

import dlab.util.arg.Arg;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnLoadHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Contributes a javascript directly ready to be executed on load to the header. 
 * 
 */
public class HeaderOnLoadJavaScriptContribution extends Behavior {

  private static final long serialVersionUID = 1L;

  private IModel<String>    javascript;

  /**
   * Construct.
   * 
   * @param javascript
   *          The java script string
   */
  public HeaderOnLoadJavaScriptContribution(String javascript) {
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
  public HeaderOnLoadJavaScriptContribution(IModel<String> javascript) {
    Arg.notNull(javascript, "javascript");
    this.javascript = javascript;
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(Component component, IHeaderResponse response) {
    // A model returning null renders nothing rather than an empty script.
    if (javascript != null && javascript.getObject() != null) {
      response.render(OnLoadHeaderItem.forScript(javascript.getObject()));
    }
  }

}
