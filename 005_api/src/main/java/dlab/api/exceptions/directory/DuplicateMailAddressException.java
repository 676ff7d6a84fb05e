package dlab.api.exceptions.directory;

/**
 * Checked exception for a mail address that is already registered to another account.
 */
public class DuplicateMailAddressException extends Exception {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public DuplicateMailAddressException() {
    // No message and no cause.
    super();
  }

  /**
   * @see {@link Exception#Exception(String, Throwable)}
   */
  public DuplicateMailAddressException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @see {@link Exception#Exception(String)}
   */
  public DuplicateMailAddressException(String message) {
    super(message);
  }

  /**
   * @see {@link Exception#Exception(Throwable)}
   */
  public DuplicateMailAddressException(Throwable cause) {
    super(cause);
  }

}
