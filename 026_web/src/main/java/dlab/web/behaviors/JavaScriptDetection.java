/*
 * Finds out whether the browser runs JavaScript by letting it request one of two empty shared
 * stylesheet resources; whichever one is fetched records the outcome in the session. The head gets
 * a noscript link to the no-JavaScript stylesheet, which only script-less browsers load, plus a
 * link with an empty href that a DOM-ready script points at the JavaScript stylesheet. Each
 * construction registers both resources with the application's shared resources and sets the
 * static references that renderHead and its string builders read. An optional Boolean model can
 * switch the whole contribution off.
 */
package dlab.web.behaviors;

import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.head.StringHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.AbstractResource;
import org.apache.wicket.request.resource.ByteArrayResource;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Is the main starting point for javascript detection. It is looking for an already placed link to
 * a css that will only be fetched if javascript is enabled.
 * 
 * 
 */
public class JavaScriptDetection extends Behavior {
  private static final long                        serialVersionUID            = 1L;

  /**
   * Element id of the empty-href link; the markup and the DOM-ready script must use the same
   * value, or the script finds no element to update.
   */
  private static final String                      JAVASCRIPT_SUPPORT_ID       = "javaScriptSupportDetection";

  /**
   * Id of the link inside the noscript block; it is only written into the markup.
   */
  private static final String                      NO_JAVASCRIPT_SUPPORT_ID    = "noJavaScriptSupportDetection";

  /**
   * Names under which the two resources are registered in the shared resources and from which the
   * references are built.
   */
  private static final String                      NO_JAVASCRIPT_SUPPORT_CSS_HREF = "nojavascriptdetected.css";
  private static final String                      JAVASCRIPT_SUPPORT_CSS_HREF = "javascriptdetected.css";

  /**
   * Static fields, so every construction overwrites them and all instances read the references set
   * by the latest init.
   */
  private static ResourceReference                 noJavaScriptRef;
  private static ResourceReference                 javaScriptRef;

  /**
   * Null means the detection is always rendered; otherwise it is rendered only when the model
   * yields true.
   */
  private IModel<Boolean>                          conditionalJavaScriptDetection;

  private static final Logger                      logger                      = LoggerFactory.getLogger(JavaScriptDetection.class);

  /**
   * This will be fetched if javascript is enabled in the users browser.
   */
  private static final ByteArrayResource           JAVASCRIPT_SUPPORT_CSS      = new ByteArrayResource("text/css") {

                                                                                 private static final long serialVersionUID = 1L;

                                                                                 // Empty body: the stylesheet carries no rules,
                                                                                 // because only the fact that it was requested
                                                                                 // matters.
                                                                                 protected byte[] getData(Attributes attributes) {
                                                                                   return new byte[0];
                                                                                 }

                                                                                 @Override
                                                                                 protected AbstractResource.ResourceResponse newResourceResponse(Attributes attributes) {
                                                                                   // The request itself is the signal that the
                                                                                   // DOM-ready script ran, so the session is marked
                                                                                   // before the response is built.
                                                                                   DatenlaborSession.get().setJavaScriptSupported(true);

                                                                                   // Guarded so the user message is only built when
                                                                                   // debug logging is on.
                                                                                   if (logger.isDebugEnabled()) {
                                                                                     logger.debug(new StringBuilder("javascript is enabled for ").append(TextMessage.userMessage(DatenlaborSession.get().getUserDisplayName())).toString());
                                                                                   }

                                                                                   return super.newResourceResponse(attributes);
                                                                                 }
                                                                               };

  /**
   * This will be fetched if javascript is disabled in the users browser or not be fetched if
   * javascript is enabled in the users browser.
   */
  private static final ByteArrayResource           NO_JAVASCRIPT_SUPPORT_CSS   = new ByteArrayResource("text/css") {

                                                                                 private static final long serialVersionUID = 1L;

                                                                                 protected byte[] getData(Attributes attributes) {
                                                                                   return new byte[0];
                                                                                 }

                                                                                 @Override
                                                                                 protected AbstractResource.ResourceResponse newResourceResponse(Attributes attributes) {
                                                                                   // Only a browser that is not running scripts follows
                                                                                   // the noscript link, so the session flag is set to
                                                                                   // false.
                                                                                   DatenlaborSession.get().setJavaScriptSupported(false);

                                                                                   if (logger.isDebugEnabled()) {
                                                                                     logger.debug(new StringBuilder("javascript is disabled for ").append(TextMessage.userMessage(DatenlaborSession.get().getUserDisplayName())).toString());
                                                                                   }

                                                                                   return super.newResourceResponse(attributes);
                                                                                 }
                                                                               };

  /**
   * Constructor.
   */
  public JavaScriptDetection() {
    super();
    // No model, so renderHead treats detection as unconditional.
    init(null);
  }

  /**
   * @param conditionalJavaScriptDetection
   *          Boolean model
   */
  public JavaScriptDetection(IModel<Boolean> conditionalJavaScriptDetection) {
    init(conditionalJavaScriptDetection);
  }
  
  /**
   * @return the JavaScript detection script to switch on/off the detection css resources.
   */
  private String getDetectionScript() {
    StringBuilder _sb = new StringBuilder();

    _sb.append("document.getElementById('");
    _sb.append(JAVASCRIPT_SUPPORT_ID);
    _sb.append("').href='");
    // The script assigns this URL to the empty link's href, which makes the browser fetch the
    // JavaScript stylesheet and so reach the resource that sets the flag to true.
    _sb.append(RequestCycle.get().urlFor(javaScriptRef, null));
    _sb.append("'");

    return _sb.toString();
  }

  /**
   * @return the JavaScript detection as html header contribution.
   */
  private String getJavaScriptDetectionHeaderContribution() {
    StringBuilder _sb = new StringBuilder();
    _sb.append("<!-- javascript detection - no real css will be loaded here -->\n");
    // Noscript content is only used by browsers with scripting off, so this link is fetched only
    // in that case.
    _sb.append("<noscript>\n<link id=\"");
    _sb.append(NO_JAVASCRIPT_SUPPORT_ID);
    _sb.append("\" rel=\"stylesheet\" type=\"text/css\" href=\"");

    _sb.append(RequestCycle.get().urlFor(noJavaScriptRef, null));
    _sb.append("\">\n</noscript>\n");

    _sb.append("<link id=\"");
    _sb.append(JAVASCRIPT_SUPPORT_ID);
    // The href stays empty so nothing is fetched until the detection script fills it in.
    _sb.append("\" rel=\"stylesheet\" type=\"text/css\" href=\"\">\n");
    _sb.append("<!-- end of javascript detection -->\n");

    return _sb.toString();
  }

  /**
   * Initializes the JavaScript detection resources and their resource references.
   */
  private void init(IModel<Boolean> conditionalJavaScriptDetection) {
    this.conditionalJavaScriptDetection = conditionalJavaScriptDetection;
    DatenlaborApplication _app = DatenlaborApplication.get();
    // The same names are added again on every construction; the references below resolve directly
    // to the static resources.
    _app.getSharedResources().add(NO_JAVASCRIPT_SUPPORT_CSS_HREF, NO_JAVASCRIPT_SUPPORT_CSS);
    noJavaScriptRef = new ResourceReference(NO_JAVASCRIPT_SUPPORT_CSS_HREF) {

      private static final long serialVersionUID = 1L;

      @Override
      public IResource getResource() {
        return NO_JAVASCRIPT_SUPPORT_CSS;
      }
    };

    _app.getSharedResources().add(JAVASCRIPT_SUPPORT_CSS_HREF, JAVASCRIPT_SUPPORT_CSS);
    javaScriptRef = new ResourceReference(JAVASCRIPT_SUPPORT_CSS_HREF) {

      private static final long serialVersionUID = 1L;

      @Override
      public IResource getResource() {
        return JAVASCRIPT_SUPPORT_CSS;
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void renderHead(final Component component, final IHeaderResponse response) {
    // With a null model both items are rendered; with a model they are rendered only when
    // getObject returns true, and false suppresses both the markup and the script.
    if (conditionalJavaScriptDetection == null || (conditionalJavaScriptDetection != null && conditionalJavaScriptDetection.getObject())) {
      response.render(new StringHeaderItem(getJavaScriptDetectionHeaderContribution()));
      // The script runs on DOM ready, when the link element from the previous header item already
      // exists and can be found by its id.
      response.render(OnDomReadyHeaderItem.forScript(getDetectionScript()));
    }
  }
}
