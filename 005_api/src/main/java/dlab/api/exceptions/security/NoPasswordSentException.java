package dlab.api.exceptions.security;

/**
 * Checked exception for a password mail that could not be sent.
 */
public class NoPasswordSentException extends Exception {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public NoPasswordSentException() {
    // No message and no cause.
    super();
  }

  /**
   * @see {@link Exception#Exception(String, Throwable)}
   */
  public NoPasswordSentException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @see {@link Exception#Exception(String)}
   */
  public NoPasswordSentException(String message) {
    super(message);
  }

  /**
   * @see {@link Exception#Exception(Throwable)}
   */
  public NoPasswordSentException(Throwable cause) {
    super(cause);
  }

}
