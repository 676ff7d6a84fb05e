package dlab.mail;

import dlab.api.mail.IMailConfig;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

/**
 * Configuration settings for mail services and schedulers.
 * <p>
 * JavaBean interface is used to configure the service from a Spring bean file.
 */
public class MailConfig
  implements IMailConfig
  {

  /** Version ID for serialization. */
  private static final long serialVersionUID = 1L;

  /** Properties and defaults */

  private String charset;

  /**
   * Holds a local part or full address; the getter substitutes a fallback when unset.
   */
  private String defaultSenderAddress; //defaults

  /**
   * Primitive flag, false unless the setter receives true.
   */
  private boolean useOnlyDefaultSenderAddress;

  /**
   * May stay null; the sender address is then built with the literal text "null" after "@".
   */
  private String domain;

  private String host;

  private String password;

  /**
   * Kept as text because it is written directly into the SMTP session properties.
   */
  private String port;

  private String user;

  /**
  * @return The character encoding of outgoing mail.
  */
  public String getCharset()
    {
    // A null charset is replaced on first read and stored, so every later call and toString report
    // the same value.
    if (charset == null)
      charset = "UTF-8";
    return charset;
    }

  /**
  * @return The default sender address used if no other address is specified.
  */
  public String getDefaultSenderAddress()
    {
    if (defaultSenderAddress == null)
      defaultSenderAddress = "info";
    return defaultSenderAddress;
    }

  /**
  * @return The domain name, which is used as a &quot;suffix&quot; of the default sender address.
  */
  public String getDomain()
    {
    return domain;
    }

  /**
  * @return The SMTP host used to send mail.
  */
  public String getHost()
    {
    return host;
    }

  /**
  * @return A password to authenticate with the SMTP host.
  */
  public String getPassword()
    {
    return password;
    }

  /**
  * @return The SMTP port used to send mail.
  */
  public String getPort()
    {
    return port;
    }

  /**
  * @return A login name to authenticate with the SMTP host.
  */
  public String getUser()
    {
    return user;
    }

  /**
  * Flag, which indicates whether the sender address, which is specified
  * in the send method is relevant or always the defaultSenderAddress is to use.
  * @return The flag.
  */
  public boolean isUseOnlyDefaultSenderAddress()
    {
    return useOnlyDefaultSenderAddress;
    }

  public void setCharset(String charset)
    {
    this.charset = charset;
    }

  public void setDefaultSenderAddress(String defaultSender)
    {
    this.defaultSenderAddress = defaultSender;
    }

  public void setDomain(String domain)
    {
    this.domain = domain;
    }

  public void setHost(String host)
    {
    this.host = host;
    }

  /**
  * Set true if the sender provided in the {@link MailService#sendMessage(String, String, String, String)}
  * method is ignored and only the default sender address is applied.
  * Default is false. This is appropriate if a fix sender address is set at the mail server
  * and no sender address, which is provided from the application modifies the actual sender.
  */
  public void setUseOnlyDefaultSenderAddress(Boolean useOnlyDefaultSenderAddress)
    {
    // A null Boolean from the bean file maps to false instead of failing on unboxing.
    this.useOnlyDefaultSenderAddress = (useOnlyDefaultSenderAddress != null)? useOnlyDefaultSenderAddress: false;
    }

  public void setPassword(String password)
    {
    this.password = password;
    }

  public void setPort(String port)
    {
    this.port = port;
    }

  public void setUser(String user)
    {
    this.user = user;
    }

  /**
  * @return The log message text for the mail service configuration.
  */
  public String toString()
    {
    TextMessageMap _result = new TextMessageMap();
    _result.add("charset", this.getCharset());
    _result.add("defaultSenderAddress", this.getDefaultSenderAddress());
    _result.add("useOnlyDefaultSenderAddress", this.isUseOnlyDefaultSenderAddress());
    _result.add("domain", this.getDomain());
    _result.add("host", this.getHost());
    _result.add("port", this.getPort());
    _result.add("user", this.getUser());
    // The password goes through TextMessage.password rather than being added as plain text like
    // the other fields.
    _result.add("password", TextMessage.password(this.password));
    return _result.toString();
    }

  }
