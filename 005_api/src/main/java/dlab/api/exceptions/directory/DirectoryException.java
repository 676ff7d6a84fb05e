package dlab.api.exceptions.directory;

/**
 * Checked exception for a failure of the user directory; the base of the directory's own exceptions.
 */
public class DirectoryException extends Exception {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public DirectoryException() {
    // No message or cause; the exception type alone tells the failure.
    super();
  }

}
