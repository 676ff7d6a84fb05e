package dlab.web.browser;

import dlab.util.text.TextMessageMap;

import java.io.Serializable;

/**
 * Browser key with major version; serializable so it can be kept in the session.
 */
public class BrowserIdentifier implements Serializable
{
  private static final long serialVersionUID = 1L;

  private BrowserKey key;
  private int majorVersion;

  /**
   * Konstruktor 
   */
  public BrowserIdentifier(String key, int majorVersion)
  {
    setKey(key);
    setMajorVersion(majorVersion);
  }

  /**
   * Konstruktor 
   */
  public BrowserIdentifier(BrowserKey key, int majorVersion)
  {
    setKey(key);
    setMajorVersion(majorVersion);
  }

  /**
   * Liefert den Browser-Schlüssel
   * 
   * @return  Der Browser-Schlüssel
   */
  public BrowserKey getKey()
  {
    return this.key;
  }

  /**
   * Liefert die Haupt-Version des Browsers
   *  
   * @return  Die Haupt-Version des Browser  
   */
  public int getMajorVersion()
  {
    return this.majorVersion;
  }

  /**
   * Setzt den Browser-Schlüssel
   * 
   * @param   key
   *          Der neue Browser-Schlüssel
   */
  public void setKey(BrowserKey key)
  {
    this.key = key;
  }

  /**
   * Setzt den Browser-Schlüssel
   * 
   * @param   key
   *          Der neue Browser-Schlüssel
   */
  public void setKey(String key)
  {
    // Throws IllegalArgumentException if the string is no enum constant name, and a
    // NullPointerException for null.
    this.key = BrowserKey.valueOf(key);
  }

  /**
   * Setzt die Haupt-Version des Browsers
   * 
   * @param   majorVersion
   *          Die neue Haupt-Version des Browsers
   */
  public void setMajorVersion(int majorVersion)
  {
    this.majorVersion = majorVersion;
  }

  /**
   * Liefert eine String-Repräsentation für diesen Identifizierer
   * 
   *  @see Object#toString()
   */
  @Override
  public String toString()
  {
    TextMessageMap _log = new TextMessageMap();
    _log.add("key", getKey());
    _log.add("majorVersion", getMajorVersion());
    return _log.toString();
  }
}
