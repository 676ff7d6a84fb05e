package dlab.api.content.versioning;

import dlab.api.content.ocm.IgnoredContent;

import java.io.Serializable;

/**
 * Version state of a content object; every accessor is marked as ignored content, so none of these
 * values is mapped as stored content.
 */
public interface IVersionControl extends Serializable{
  
  /**
   * Decides when a new version is created: always, on user changes, on explicit request, on both,
   * or never.
   */
  enum VersioningAction {
    ALWAYS,
    ON_USER_CHANGE,
    ON_DEMAND,
    ON_DEMAND_AND_ON_USER_CHANGE,
    NEVER
  }
  
  @IgnoredContent
  void approachForAutoCheckIn();
  
  @IgnoredContent
  long getVersionCount();
  
  @IgnoredContent
  VersioningAction getVersioningAction();
  
  /**
   * Marks, if an instance is the version of another instance.
   * @return True, if it registers as a version of something else.
   */
  @IgnoredContent
  boolean  isVersion();
  
  /**
   * Should be true, if the content object is checked in.
   */
  @IgnoredContent
  boolean isCheckedIn();
}
