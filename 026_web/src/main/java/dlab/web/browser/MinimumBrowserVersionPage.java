/*
 * Message page shown for a browser below a required minimum version. Each constructor passes its
 * arguments to MessageBannerPage and then runs init. init sets the title, the heading and a
 * message whose resource key depends on whether the session's browser is Internet Explorer. The
 * getters read the minimum from the "minversion" page parameter and the browser name, major
 * version and key from DatenlaborSession, and they supply values the resource strings can use.
 */
package dlab.web.browser;

import dlab.api.web.page.IgnoreAuthentication;
import dlab.web.message.MessageBannerPage;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.Page;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.string.StringValue;

@IgnoreAuthentication
public class MinimumBrowserVersionPage extends MessageBannerPage
{
  private static final long serialVersionUID = 1L;

  /**
   * Constructor
   */
  public MinimumBrowserVersionPage()
  {
    init();
  }

  /**
   * Constructor
   */
  public MinimumBrowserVersionPage(final PageParameters pageParameters)
  {
    super(pageParameters);
    init();
  }

  /**
   * Constructor
   */
  public MinimumBrowserVersionPage(final Class<? extends Page> responsePageClass, final PageParameters responseParameters)
  {
    super(responsePageClass, responseParameters);
    init();
  }

  /**
   * Constructor
   */
  public MinimumBrowserVersionPage(final Page responsePage)
  {
    super(responsePage);
    init();
  }

  /**
   * Liefert die Mindest-Version des Webbrowsers zurück
   * 
   * @return  minimumVersion
   */
  public String getMinimumVersion()
  {
    PageParameters _params = getPageParameters();
    if (_params != null) {

      StringValue _value = getPageParameters().get("minversion");
      // A missing or empty parameter yields "": "?minversion=10" gives "10", while a page without
      // that parameter gives "".
      if (_value.isEmpty() == false) {
        return  _value.toString();
        
      }
    }

    return "";
  }

  /**
   * Liefert den Namen des Browsers
   * 
   * @return  Der Namen des Browsers 
   */
  public String getBrowserName()
  {
    return DatenlaborSession.get().getBrowserName();
  }

  /**
   * Liefert die Major-Version des Webbrowsers 
   * 
   * @return  majorVersion
   */
  public String getBrowserMajorVersion()
  {
    int _version = DatenlaborSession.get().getBrowserMajorVersion();
    return String.valueOf(_version);
  }

  /**
   * Liefert den Webbrowser-Schlüssel
   * 
   * @return  Der Webbrowser-Schlüssel
   */
  public BrowserKey getBrowserKey()
  {
    return DatenlaborSession.get().getBrowserKey();
  }

  /**
   * Setzt Titel und Meldung der Seite
   */
  private MinimumBrowserVersionPage init()
  {
    setMinimumBrowserVersionAssertion(false);
    // Each string model gets this page as its model object, so the texts can substitute values
    // from the public getters, such as the minimum and the detected major version.
    setPageTitle(new StringResourceModel("wrongBrowserVersionPageTitle", this, new Model<MinimumBrowserVersionPage>(this)));
    setMessageTitle(new StringResourceModel("wrongBrowserVersionMessageTitle", this, new Model<MinimumBrowserVersionPage>(this)));

    // Internet Explorer gets its own message key; every other key, including WEBBROWSER, falls
    // back to the general message.
    if (BrowserKey.MSIE.equals(getBrowserKey()))
    {
      setMessage(new StringResourceModel("wrongBrowserVersionMessageIE", this, new Model<MinimumBrowserVersionPage>(this)));
    }
    else
    {
      setMessage(new StringResourceModel("wrongBrowserVersionMessage", this, new Model<MinimumBrowserVersionPage>(this)));
    }

    setSupportInfoVisible(true);
    return this;
  }
}
