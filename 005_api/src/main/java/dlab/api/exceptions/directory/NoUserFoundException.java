package dlab.api.exceptions.directory;

/**
 * Checked exception for a user that the directory does not know.
 */
public class NoUserFoundException extends DirectoryException {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public NoUserFoundException() {
    // A DirectoryException as well, carrying no message or cause.
    super();
  }

}
