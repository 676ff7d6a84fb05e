package dlab.web.browser;

import dlab.util.arg.Arg;

import org.apache.wicket.protocol.http.ClientProperties;
import org.apache.wicket.protocol.http.request.WebClientInfo;

/**
 * Browser families; WEBBROWSER is the fallback for anything unrecognised.
 */
public enum BrowserKey
{
  MSIE, SAFARI, CHROME, OPERA, FIREFOX, MOZILLA, WEBBROWSER;

  /**
   * Liefert den zur WebSession passenden Browser-Key
   * 
   * @param   client
   *          Die WebClientInfo
   *          
   * @return  Der zur WebSession passende Browser-Key 
   * 
   * @throws  IllegalArgumentException
   *          Falls 'client' 'null' ist
   */
  public static BrowserKey getBrowserKey(WebClientInfo client)
  {
    // Checks run in a fixed order and the first match wins; Chrome is tested before Safari because
    // Chrome also counts as Safari-compatible, so reordering would misreport it.
    Arg.notNull(client, "info");

    final ClientProperties _prop = client.getProperties();
    if (_prop.isBrowserInternetExplorer()) {
      return MSIE;
    }
    else if (_prop.isBrowserChrome()) {
      return CHROME;
    }
    else if (_prop.isBrowserSafari()) {
      return SAFARI;
    }
    else if (_prop.isBrowserOpera()) {
      return OPERA;
    }
    else  if (_prop.isBrowserMozillaFirefox()) {
      return FIREFOX;
    }
    else  if (_prop.isBrowserMozilla()) {
      // Generic Mozilla browsers are reported as FIREFOX as well, so MOZILLA is never returned
      // here.
      return FIREFOX;
    }
    else {
      // for all unsupported and other browsers...
      return WEBBROWSER;
    }
  }

  /**
   * Liefert den Namen des Browsers als String
   * 
   * @return  Der Namen des Browser
   */
  public static String getBrowserName(BrowserKey key)
  {
    // A null key falls through to the generic name.
    if (MSIE.equals(key)) {
      return "Microsoft Internet Explorer";
    }
    else  if (CHROME.equals(key)) {
      return "Chrome";
    }
    else  if (SAFARI.equals(key)) {
      return "Safari";
    }
    else  if (OPERA.equals(key)) {
      return "Opera";
    }
    else  if (FIREFOX.equals(key)) {
      return "Firefox";
    }
    else  if (MOZILLA.equals(key)) {
      return "Mozilla";
    }
    else {
      return "Web Browser";
    }
  }

  /**
   * Liefert den String, der im 'UserAgent' enthalten ist
   * 
   * @return  Der String des 'UserAgent'
   */
  public static String getUserAgentKey(BrowserKey key)
  {
    if (MSIE.equals(key)) {
      return "MSIE";
    }
    else  if (CHROME.equals(key)) {
      return "Chrome";
    }
    else  if (SAFARI.equals(key)) {
      return "Safari";
    }
    else  if (OPERA.equals(key)) {
      return "Opera";
    }
    else  if (FIREFOX.equals(key)) {
      return "Firefox";
    }
    else  if (MOZILLA.equals(key)) {
      return "Mozilla";
    }
    else {
      // No user agent token exists for the fallback key; this display text is returned instead.
      return "Web Browser";
    }
  }

  /**
   * Ermittelt, ob der angegebene Schlüssel für den Browser der Webanwendung 
   * verwendet wird.
   * 
   * @param   client
   *          Die WebClientInfo
   * @param   key
   *          Der zu prüfende Browser-Key
   * 
   * @return  'true', wenn es der aktuelle Browser ist, 
   *          andernfalls 'false'
   * 
   * @throws  IllegalArgumentException
   *          Falls die Werte 'null' sind
   */
  public static boolean isSame(WebClientInfo client, BrowserKey key)
  {
    Arg.notNull(client, "client");
    Arg.notNull(key, "key");

    final ClientProperties _prop = client.getProperties();
    // Unlike getBrowserKey, MOZILLA here tests the generic Mozilla flag, so a Firefox client may
    // match both FIREFOX and MOZILLA.
    if (MSIE.equals(key)) {
      return _prop.isBrowserInternetExplorer();
    }
    else  if (CHROME.equals(key)) {
      return _prop.isBrowserChrome();
    }
    else  if (SAFARI.equals(key)) {
      return _prop.isBrowserSafari();
    }
    else  if (OPERA.equals(key)) {
      return _prop.isBrowserOpera();
    }
    else  if (FIREFOX.equals(key)) {
      return _prop.isBrowserMozillaFirefox();
    }
    else  if (MOZILLA.equals(key)) {
      return _prop.isBrowserMozilla();
    }
    else {
      // WEBBROWSER never matches, even for clients that getBrowserKey would map to it.
      return false;
    }
  }
}
