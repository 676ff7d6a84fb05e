package dlab.api.exceptions.directory;

/**
 * Checked exception for a lookup that finds no registered user.
 */
public class NoUserRegisteredException extends Exception {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public NoUserRegisteredException() {
    // No message and no cause.
    super();
  }

  /**
   * @see {@link Exception#Exception(String, Throwable)}
   */
  public NoUserRegisteredException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @see {@link Exception#Exception(String)}
   */
  public NoUserRegisteredException(String message) {
    super(message);
  }

  /**
   * @see {@link Exception#Exception(Throwable)}
   */
  public NoUserRegisteredException(Throwable cause) {
    super(cause);
  }

}
