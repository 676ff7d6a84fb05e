package dlab.api.exceptions.security;

/**
 * Checked exception for a password that could not be set.
 */
public class NoPasswordSetException extends Exception {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public NoPasswordSetException() {
    // No message and no cause.
    super();
  }

  /**
   * @see {@link Exception#Exception(String, Throwable)}
   */
  public NoPasswordSetException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @see {@link Exception#Exception(String)}
   */
  public NoPasswordSetException(String message) {
    super(message);
  }

  /**
   * @see {@link Exception#Exception(Throwable)}
   */
  public NoPasswordSetException(Throwable cause) {
    super(cause);
  }

}
