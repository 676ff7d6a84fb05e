package dlab.content.utility;

/**
 * Comment entry that always reports both creation and modification as anonymous.
 */
public class AnonymousCommentEntry extends CommentEntry {
  private static final long serialVersionUID = 1L;

  public AnonymousCommentEntry() {
    super ();
  }
  
  /**
   * Will return always true.
   */
  @Override
  public boolean isCreatedAnonymous(){
    return true;
  }
  
  /** 
   * Will return always true.
   */
  @Override
  public boolean isModifiedAnonymous(){
    return true;
  }

}
