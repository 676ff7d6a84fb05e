package dlab.api.exceptions.content;

/**
 * Checked exception for creating or renaming to a workspace name that is already taken.
 */
public class WorkspaceAlreadyExistingException extends Exception {

  /**
   * @see Serializable
   */
  private static final long serialVersionUID = 1L;

  /**
   * @see {@link Exception#Exception()}
   */
  public WorkspaceAlreadyExistingException() {
    // No message and no cause.
    super();
  }

  /**
   * @see {@link Exception#Exception(String, Throwable)}
   */
  public WorkspaceAlreadyExistingException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @see {@link Exception#Exception(String)}
   */
  public WorkspaceAlreadyExistingException(String message) {
    super(message);
  }

  /**
   * @see {@link Exception#Exception(Throwable)}
   */
  public WorkspaceAlreadyExistingException(Throwable cause) {
    super(cause);
  }

}
