package dlab.api.mail;

/**
 * Exception for cases where email is not sent.
 */
public class NoMessageSentException extends RuntimeException {

  /**
   * Unchecked, unlike the other exceptions of this API, so callers are not forced to catch it.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Default Constructor.
   */
  public NoMessageSentException() {
    // No message and no cause.
    super();
  }

  /**
   * Extended Constructor.
   * 
   * @param message Message to be added to the exception.
   */
  public NoMessageSentException(String message) {
    super(message);
  }
 
  /**
   * Constructor for wrapping a lower level exception.
   * 
   * @param cause A caused exception. 
   */
  public NoMessageSentException(Throwable cause) {
    // Wraps a lower-level failure; its message becomes the cause's string form.
    super(cause);
  }
  
  /**
   * Extended Constructor.
   * 
   * @param message Additional message.
   * @param cause Cause exception.
   */
  public NoMessageSentException(String message, Throwable cause) {
    super(message, cause);
  }

}
