/*
 * Defines the abstract, serializable contract for a comment store. Subclasses supply the comment
 * list, the permission check, and the create, store and remove operations, while the count and
 * presence checks are derived from getComments().
 */
package dlab.memyak.comments;

import dlab.api.content.comment.ICommentEntry;

import java.io.Serializable;
import java.util.List;

public abstract class CommentServiceWrapper implements Serializable
{
  private static final long serialVersionUID = 1L;
  public abstract List<ICommentEntry> getComments();
  /**
   * Calls getComments() afresh on each use, so a subclass must not return null here; an empty list
   * gives zero and makes hasComments() false.
   */
  public int getNumberOfComments() { return getComments().size(); }
  public boolean hasComments() { return getNumberOfComments() > 0; }
  public abstract boolean isAllowedToComment();
  public abstract void removeComment(ICommentEntry comment);
  public abstract void storeComment(ICommentEntry comment);
  public abstract ICommentEntry createEmptyComment();
}
