package dlab.api.exceptions.security;

/**
 * Checked exception for a registration mail that could not be sent.
 */
public class NoRegistrationSentException extends Exception {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public NoRegistrationSentException() {
    // No message and no cause.
    super();
  }

  /**
   * @see {@link Exception#Exception(String, Throwable)}
   */
  public NoRegistrationSentException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @see {@link Exception#Exception(String)}
   */
  public NoRegistrationSentException(String message) {
    super(message);
  }

  /**
   * @see {@link Exception#Exception(Throwable)}
   */
  public NoRegistrationSentException(Throwable cause) {
    super(cause);
  }

}
