/*
 * Holds the settings for sending mail (host, port, user, password, domain, charset and default
 * sender), all as strings, and can be serialized.
 */
package dlab.api.mail;

import java.io.Serializable;

public interface IMailConfig extends Serializable {

  public static final String DEFAULT_CHARSET = "UTF-8";

  /**
   * A bare name with no domain part.
   */
  public static final String DEFAULT_SENDER_ADDRESS = "info";

  public String getCharset();

  public String getDefaultSenderAddress();

  public String getDomain();

  public String getHost();

  public String getPassword();

  /**
   * The port is held as a String, not a number.
   */
  public String getPort();

  public String getUser();

  public void setCharset(String charset);

  public void setDefaultSenderAddress(String defaultSenderAddress);

  public void setDomain(String domain);

  public void setHost(String host);

  public void setPassword(String password);

  public void setPort(String port);

  public void setUser(String user);
}
