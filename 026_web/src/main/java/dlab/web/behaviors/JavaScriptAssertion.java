package dlab.web.behaviors;

import dlab.web.javascript.AssertJavaScriptPage;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.StringHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.cycle.RequestCycle;

/**
 * <p>
 * Does the check for a supported JavaScript on the client. If no JavaScript is supported the client
 * will be redirected to a page where his state will be explained.
 * </p>
 * 
 */
public class JavaScriptAssertion extends Behavior {

  private static final long   serialVersionUID = 1L;

  private IModel<Boolean>     conditionalJavaScriptAssertion;

  /**
   * Constructor.
   */
  public JavaScriptAssertion() {
    super();
  }

  /**
   * @param conditionalJavaScriptAssertion
   *          Boolean model
   */
  public JavaScriptAssertion(IModel<Boolean> conditionalJavaScriptAssertion) {
    this.conditionalJavaScriptAssertion = conditionalJavaScriptAssertion;
  }

  /**
   * @return the assert javaScript as html header contribution.
   */
  private String getAssertJavaScriptHederContribution() {
    StringBuilder _sb = new StringBuilder();
    _sb.append("<!-- redirect to info page if javascript is not supported by this browser -->\n");
    _sb.append("<noscript>\n<meta http-equiv=\"refresh\" content=\"0; url=");

    // Refresh with delay 0 sends browsers without script straight to the info page.
    _sb.append(RequestCycle.get().urlFor(AssertJavaScriptPage.class, null).toString());
    _sb.append("\">\n</noscript>\n");
    return _sb.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(final Component component, final IHeaderResponse response) {
    // With no model the assertion is always rendered; a model returning null would throw on
    // unboxing.
    if (conditionalJavaScriptAssertion == null
        || (conditionalJavaScriptAssertion != null && conditionalJavaScriptAssertion.getObject())) {
      response.render(new StringHeaderItem(getAssertJavaScriptHederContribution()));
    }
  }
}
