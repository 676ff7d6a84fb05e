package dlab.api.mail;

import javax.mail.Authenticator;

/**
 * Service interface to send emails.
 */
public interface IMailService {

  /**
   * Sets the authenticator used for the mail server login.
   */
  public void setAuthenticator(Authenticator authenticator);

  /**
   * Sets the mail server configuration used for sending.
   */
  public void setMailConfig(IMailConfig mailconfig);

  /**
   * 
   * @param subject
   *          The subject of the email.
   * @param body
   *          Text of the message.
   * @param mimeType
   *          MIME type of the given content, e.g. text/html if the body is
   *          given as html code.
   * @param to
   *          Receiver of the email.
   * 
   * @throws NoMessageSentException
   *           Fails, if an arbitrary exception occurs.
   */
  public void sendMessage(String subject, String body, String mimeType, String to) throws NoMessageSentException, IllegalArgumentException;

  /**
   * 
   * @param subject
   *          The subject of the email.
   * @param body
   *          Text of the message.
   * @param to
   *          Receiver of the email.
   * 
   * @throws NoMessageSentException
   *           Fails, if an arbitrary exception occurs.
   */
  public void sendMessage(String subject, String body, String to) throws NoMessageSentException, IllegalArgumentException;
}
