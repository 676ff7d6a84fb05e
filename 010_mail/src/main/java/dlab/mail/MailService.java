package dlab.mail;

import dlab.api.mail.IMailConfig;
import dlab.api.mail.IMailService;
import dlab.api.mail.NoMessageSentException;
import dlab.mail.util.MailAddress;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to send notifications to users.
 * <p>
 * Per default this service is configured to send mails with a SMTP service, which does not require
 * an authentication. If authentication is required, use a {@link PasswordAuthenticator} or a customized one and
 * use the method {@link MailService#setAuthenticator(Authenticator)}. The authenticator needs to be set after
 * construction should only be done before this service is accessed, because it is not thread safe.
 * <p>
 * To use other protocols like ssl connections, configure the {@link IMailConfig} accordingly with Java properties
 * and set the {@link IMailConfig} with a setter from the mail service instance.
 */
public class MailService
  implements IMailService
  {

  /** The logger. */
  private static final Logger logger = LoggerFactory.getLogger(MailService.class);

  /** Configuration of the mail service. */
  private IMailConfig mailConfig;

  /** The smpt session with authentication. */
  private javax.mail.Session session;

  private String sender;

  /** The authenticator to use with this instance. */
  private Authenticator authenticator;

  /**
  * Create the mail service without configuration.
  */
  public MailService()
    {}

  /**
  * Create the mail service with the given configuration.
  * @param mailConfig The configuration used by the mail service.
  */
  public MailService(MailConfig mailConfig)
    {
    init(mailConfig, null);
    }

  /**
  * Create the mail service with the given configuration.
  * Use this constructor if custom authentication is to be used.
  * @param mailConfig The configuration used by the mail service.
  * @param authenticator The authenticator to use.
  */
  public MailService(MailConfig mailConfig, Authenticator authenticator)
    {
    init(mailConfig, authenticator);
    }

  /**
  * @return A session to send a SMTP message.
  */
  private Session getSmtpSession()
    {
    if (this.session == null)
      {
      // This is a copy of the JVM-wide system properties, so host, port and auth settings stay
      // local to this session and are not visible to other users of System properties.
      Properties _properties = (Properties) System.getProperties().clone();
      _properties.setProperty("mail.smtp.host", this.mailConfig.getHost());
      _properties.setProperty("mail.smtp.port", this.mailConfig.getPort());
      // The auth flag must match whether an authenticator is present, otherwise the SMTP login is
      // either skipped or attempted without credentials.
      if (this.authenticator == null)
        {
        _properties.setProperty("mail.smtp.auth", "false");
        }
      else
        {
        _properties.setProperty("mail.smtp.auth", "true");
        }
      // The session is created once and reused until init clears it.
      this.session = Session.getInstance(_properties, this.authenticator);
      }
    return this.session;
    }

  /**
  * Initialize the mail service with a configuration and a priorly initialized authenticator.
  * The mail service can only be used once no further configuration changes are made.
  * The defaults are set with this method.
  * @param config The configuration used by the mail service.
  * @param auth The authenticator to use. If set this authenticator overwrites any user/password in the
  * {@link IMailConfig}.
  */
  private void init(IMailConfig config, Authenticator auth)
    {
    Arg.notNull(config, "mailConfig");
    this.mailConfig = config;
    this.authenticator = auth;

    this.sender = this.mailConfig.getDefaultSenderAddress() + "@" + this.mailConfig.getDomain();

    if (this.authenticator == null)
      {
      // A password authenticator is added only when both user and password are set; an explicit
      // authenticator always wins.
      if (this.mailConfig.getPassword() != null &&
          this.mailConfig.getUser() != null)
        {
        this.authenticator = new PasswordAuthenticator();
        }
      }

    // Clearing the session makes the next send rebuild it with the current configuration and
    // authenticator.
    this.session = null; //forces to obtain a new session instance,
                         //because authentication information may have changed
    }

  /**
  * Send a mail message to a user specified by his e-mail address from the default sender address,
  * which is defined in the configuration.
  * @param to The e-mail address of the receiver.
  * @param subject The subject of the message.
  * @param message The content of the message as plain test. The text should consists of only ASCII characters.
  * @throws NoMessageSentException Exception to indicate that a mail message could not be sent.
  * @throws IllegalArgumentException A required variable is not set, e.g. mail address of the receiver.
  */
  public void sendMessage(String to, String subject, String message)
    throws NoMessageSentException, IllegalArgumentException
    {
    this.sendMessage(this.mailConfig.getDefaultSenderAddress(), to, subject, message);
    }

  /**
  * Send a mail message to a user specified by his e-mail address.
  * @param from The sender of the message. Use &quot;null&quot; to use the default sender.
  * @param to The e-mail address of the receiver.
  * @param subject The subject of the message.
  * @param message The content of the message as plain test. The text should consists of only ASCII characters.
  * @throws NoMessageSentException Exception to indicate that a mail message could not be sent.
  * @throws IllegalArgumentException A required variable is not set, e.g. mail address of the receiver.
  */
  public void sendMessage(String from, String to, String subject, String message)
    throws NoMessageSentException, IllegalArgumentException
    {
    String _from = from;

    // The flag is read only from MailConfig; other IMailConfig implementations keep the caller's
    // sender.
    if (this.mailConfig instanceof MailConfig &&
        ((MailConfig)this.mailConfig).isUseOnlyDefaultSenderAddress())
      {
      _from = this.mailConfig.getDefaultSenderAddress();
      }

    try
      {
      MimeMessage _message = new MimeMessage(this.getSmtpSession());

      // The check looks at the original argument, so with the flag set a bare default sender such
      // as "info" is only completed when the caller passed a bare name too.
      if (this.mailConfig.getDomain() != null &&
          from != null && !from.contains("@"))
        {
        _from += "@";
        _from += this.mailConfig.getDomain();
        }

      // A sender outside the configured domain is not used as the From address directly.
      String _fromDomain = MailAddress.extractDomain(_from);

      if (StringUtils.isEqualIgnoreCase(_fromDomain, this.mailConfig.getDomain()))
        {
        _message.setFrom(new InternetAddress(_from));
        }
      else
        {
        // For a foreign sender only its display name is kept, combined with the service's own
        // address, so mail is sent from the configured domain.
        String _senderName = MailAddress.getNameFromAddress(from);
        String _senderAddress = MailAddress.removeNameFromAddress(this.sender);
        _message.setFrom(new InternetAddress(MailAddress.makeAddress(_senderName, _senderAddress)));
        }

      _message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
      // Line breaks are removed from the subject before encoding so it stays a single header line.
      _message.setSubject(MimeUtility.encodeText(StringUtils.trimCrLf(subject), this.mailConfig.getCharset(), null));
      _message.setContent(message, "text/plain; charset=\"" + this.mailConfig.getCharset() + "\"");
      Transport.send(_message);
      }
    catch (Throwable exception)
      {
      logger.error("Failure when sending mail " + TextMessage.message("from", _from) + " " +
                   TextMessage.message("to", to) + " with " + TextMessage.message("subject", subject));
      // Any failure, including an invalid address, is raised as NoMessageSentException after
      // logging.
      throw new NoMessageSentException(exception);
      }
    }

  /**
  * Set an authenticator for the SMTP login. Note, that this is not thread safe and requires to set an authenticator
  * after constructing a mail service instance and before the instance is called with
  * {@link MailService#sendMessage(String, String, String, String)}
  * @param authenticator The authenticator used for SMTP login.
  */
  public void setAuthenticator(Authenticator authenticator)
    {
    // Running init again rebuilds the sender and clears the cached session.
    this.init(this.mailConfig, authenticator);
    }

  /**
  * Set the configuration of the mail service. Note, that this is not thread safe and requires to set a configuration
  * after constructing a mail service instance and before the instance is called with
  * {@link MailService#sendMessage(String, String, String, String)}
  * @param mailConfig The configuration of the mail service.
  */
  public void setMailConfig(IMailConfig mailConfig)
    {
    // The current authenticator is kept, so a configured one is not replaced by a password
    // authenticator.
    this.init(mailConfig, this.authenticator);
    }

  /**
  * @return The log message of the mail service configuration.
  */
  public String toString()
    {
    return this.mailConfig.toString();
    }

  /**
  * A standard password authenticator class.
  */
  private class PasswordAuthenticator
    extends Authenticator
    {
  
    public PasswordAuthenticator()
      {
      super();
      }
  
    public PasswordAuthentication getPasswordAuthentication()
      {
      // The values are read at authentication time, so configuration changes after init are
      // applied on the next login.
      if (mailConfig.getUser() != null && mailConfig.getPassword() != null)
        {
        if (logger.isDebugEnabled())
          {
          logger.debug("Created password authentication for " + TextMessage.userMessage(mailConfig.getUser()));
          }
        return new PasswordAuthentication(mailConfig.getUser(), mailConfig.getPassword());
        }
      else
        {
        throw new IllegalArgumentException("both mailConfig.getUser() and mailConfig.getPassword() must not return null");
        }
      }
    }
  }
