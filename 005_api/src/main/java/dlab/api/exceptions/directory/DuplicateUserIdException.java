package dlab.api.exceptions.directory;

/**
 * Checked exception for a user id that is already registered to another account.
 */
public class DuplicateUserIdException extends DirectoryException {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public DuplicateUserIdException() {
    // Handlers of DirectoryException catch it too; it carries no message.
    super();
  }

}
