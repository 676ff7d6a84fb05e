package dlab.api.content.comment;

import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IgnoreForHistory;

import java.util.List;

/**
 * The comment content is handled through this interface.
 * 
 */
public interface ICommentContent
{
    /**
     * Returns the comment list.
     * 
     * @return the comment list
     */
    @IgnoredContent
    List<ICommentEntry> getCommentList();

    /**
     * @return the number of comments
     */
    @IgnoredContent
    @IgnoreForHistory
    int getNumberOfComments();

    /**
     * @return true if there any comments available
     */
    @IgnoredContent
    @IgnoreForHistory
    boolean hasComments();

    /**
     * @return true if the current user may add a comment
     */
    @IgnoredContent
    boolean isAllowedToComment();

    /**
     * Removes the given comment entry.
     * 
     * @param commentEntry the comment to remove
     */
    @IgnoredContent
    void removeComment(ICommentEntry commentEntry);

    /**
     * Stores the given comment entry.
     * 
     * @param commentEntry the comment to store
     */
    @IgnoredContent
    void storeComment(ICommentEntry commentEntry);
}
