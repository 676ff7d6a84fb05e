/*
 * Holds one comment on a content node: its text, the node's id, path and workspace, and who
 * created and last modified it and when. Equality rests only on the UTC-normalized creation
 * instant and the creator uid, and hashCode is built from the same two values, so the text and
 * modification data play no part. toString reports just the creator name, creation date and text.
 */
package dlab.content.utility;

import dlab.api.content.comment.ICommentEntry;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.TextMessageMap;

import java.util.Calendar;

public class CommentEntry implements ICommentEntry {
  private static final long serialVersionUID = 1L;
  private String comment;
  private String contentId;
  private String contentPath;
  private Calendar createdDate;
  private String createdUserId;
  private String createdUserName;
  private Calendar modifiedDate;
  private String modifiedUserId;
  private String modifiedUserName;
  private String workspaceName;
  
  @Override
  public boolean equals (Object object) {
    // Any ICommentEntry implementation can compare equal, not only CommentEntry, because the
    // comparison uses only interface getters.
    if ((object == null) || !(object instanceof ICommentEntry)) {
      return false;
    }
    else {
      Calendar thisNormCreated = CalendarNormalizer.toUtcTime(this.getCreatedDate());
      String thisCreatedId = this.getCreatedUid(); 
      Calendar otherNormCreated = CalendarNormalizer.toUtcTime(((ICommentEntry)object).getCreatedDate());
      String otherCreatedId = ((ICommentEntry)object).getCreatedUid();
      // The first branch compares instants with compareTo, so the same moment stored in different
      // time zones matches. The second branch holds when both normalized dates are the same
      // reference and both uids are the same reference, for example when all of them are null.
      if ((thisNormCreated != null) && (otherNormCreated != null) && (thisCreatedId!=null) && (otherNormCreated!=null)
        && (thisNormCreated.compareTo (otherNormCreated) == 0) 
        && thisCreatedId.equals(otherCreatedId) 
        || (thisNormCreated==otherNormCreated) 
        && (thisCreatedId==otherCreatedId)) {
        return true;
      }
      else {
        return false;
      }
    }
  }

  @Override
  public int hashCode () {
    // Uses the same creation instant and creator uid as equals.
    Calendar normCreated = CalendarNormalizer.toUtcTime(this.getCreatedDate());
    // Folds the 64-bit millis into an int the way Long.hashCode does, and a null date counts as 0.
    // For example, millis 0 with a null uid gives hash 31 * 0 + 0 = 0.
    long millis = (normCreated == null) ? 0L : normCreated.getTimeInMillis();
    String createdId = this.getCreatedUid();
    return 31 * (int)(millis ^ (millis >>> 32)) + ((createdId == null) ? 0 : createdId.hashCode());
  }

  public String getComment() {
    return comment;
  }

  public String getContentId() {
    return contentId;
  }

  public String getContentPath() {
    return contentPath;
  }
  
  public Calendar getCreatedDate() {
    return createdDate;
  }
  
  public String getCreatedName () {
    return createdUserName;
  }

  public String getCreatedUid() {
    return createdUserId;
  }
  
  public Calendar getModifiedDate() {
    return modifiedDate;
  }
  
  public String getModifiedName () {
    return modifiedUserName;
  }
  
  
  public String getModifiedUid() {
    return modifiedUserId;
  }

  public String getWorkspaceName() {
    return workspaceName;
  }

  /**
   * AnonymousCommentEntry overrides both flags to return true.
   */
  public boolean isCreatedAnonymous(){
    return false;
  }

  public boolean isModifiedAnonymous(){
    return false;
  }
  
  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setContentId(String id) {
    this.contentId = id;
  }

  public void setContentPath(String path) {
    this.contentPath = path;
  }

  public void setCreatedDate(Calendar createdDate) {
    this.createdDate = createdDate;
  }

  public void setCreatedName(String authorName) {
    this.createdUserName = authorName;
  }

  public void setCreatedUid(String authorId) {
    this.createdUserId = authorId;
  }

  public void setModifiedDate(Calendar date) {
    this.modifiedDate = date;
  }

  public void setModifiedName(String name) {
    this.modifiedUserName = name;
  }

  public void setModifiedUid(String uid) {
    this.modifiedUserId = uid;
  }

  public void setWorkspaceName(String workspaceName) {
    this.workspaceName = workspaceName;
  }

  @Override
  public String toString () {
    // Only creator name, creation date and comment text go into the log message; ids, path and
    // modification data are left out.
    TextMessageMap log = new TextMessageMap (" ");
    log.add ("createdName", this.getCreatedName());
    log.add ("createdDate", this.getCreatedDate());
    log.add ("comment", this.getComment());
    return log.toString();
  }
}
