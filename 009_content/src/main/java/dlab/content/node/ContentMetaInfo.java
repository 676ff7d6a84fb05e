/*
 * Carries the metadata of one content node in a single bean: identity and path, creation and
 * modification, lock state, edit and delete rights, version details, a soft removal flag and a
 * change history. Most fields are plain values set and read through accessors. The history is held
 * twice: as a JSON string and as a list of maps parsed lazily from it. determineHistory appends a
 * diff entry to the list and writes the whole list back into the string.
 */
package dlab.content.node;

import dlab.api.content.ocm.ICreatedInfo;
import dlab.api.content.ocm.IDeleteAccessInfo;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IEditAccessInfo;
import dlab.api.content.ocm.ILockedInfo;
import dlab.api.content.ocm.IModifiedInfo;
import dlab.api.content.ocm.ISoftRemovalInfo;
import dlab.api.content.ocm.IVersionInfo;
import dlab.api.content.ocm.IVersionNumberInfo;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.directory.Roles;
import dlab.util.json.JSON;
import dlab.util.text.MapDiff;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ContentMetaInfo implements IEditAccessInfo, IDeleteAccessInfo, IVersionInfo, IVersionNumberInfo,
    ILockedInfo, ICreatedInfo, IModifiedInfo, ISoftRemovalInfo, IDirectAccessInfo {

  private static final long serialVersionUID = 1L;

  private boolean allowedToEdit;
  private boolean allowedToRemove;
  private String contentId;
  private String contentPath;
  private Calendar createdDate;
  private String createdName;
  private String createdUid;
  private String[] editAccessRoles;
  private boolean locked;
  private String lockedByName;
  private String lockedByUid;
  private boolean lockedEnduring;
  private Calendar modifiedDate;
  private String modifiedName;
  private String modifiedUid;
  private String[] removeAccessRoles;
  private boolean softRemovalMarker;
  private String versionComment;
  private long versionCount;
  private Calendar versionCreated;
  private boolean version;
  private boolean checkedIn;
  private String versionName;
  private String versionUserId;
  private String versionUserName;
  private String workspaceName;
  private String history;
  private String versionNumber;
  /**
   * Parsed form of history; null until first needed.
   */
  private List<Map<String, Object>> historyEntries;

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private List<Map<String, Object>> createHistoryEntries() {
    // Parses the JSON history into a list of maps; an empty string, or a parse that gives null,
    // yields a new empty list, so callers get a list they can add to.
    final String history = getHistory();
    if (StringUtils.isNotEmpty(history)) {
      final List<Map<String, Object>> historyEntries = (List) JSON.parse(history);
      if (historyEntries != null) {
        return historyEntries;
      }
    }
    return new ArrayList<>(0);
  }

  @IgnoredContent
  @IgnoreForHistory
  protected void determineHistory(Map<String, String> initialData, Map<String, String> currentData) {
    // Skipped when isCreatedAnonymous is true; in this class it returns false, so an entry is
    // recorded.
    if (!isCreatedAnonymous()) {
      // Difference between the two string maps, as a collection of maps stored as the entry's
      // modifications.
      final Collection<Map<String, Object>> diff = MapDiff.diff(initialData, currentData);
      // Stamped with the current local time and with the display name and id of the user in the
      // current session.
      final HistoryEntry historyEntry = new HistoryEntry(Calendar.getInstance(),
          DatenlaborSession.getUserDisplayName(DatenlaborSession.get().getUser()), DatenlaborSession.get().getUserId());
      historyEntry.setModifications(diff);
      getHistoryEntries().add(historyEntry);
      // The list is serialized back into history after each append, so the string matches the
      // list.
      setHistory(JSON.toString(getHistoryEntries()));
    }
  }

  @IgnoreForHistory
  public String getContentId() {
    return contentId;
  }

  @IgnoreForHistory
  public String getContentPath() {
    return contentPath;
  }

  @IgnoreForHistory
  public Calendar getCreatedDate() {
    return createdDate;
  }

  @IgnoreForHistory
  public String getCreatedName() {
    return createdName;
  }

  @IgnoreForHistory
  public String getCreatedUid() {
    return createdUid;
  }

  @IgnoreForHistory
  public String getHistory() {
    return history;
  }

  @IgnoredContent
  @IgnoreForHistory
  public List<Map<String, Object>> getHistoryEntries() {
    // Built on first use from the history string and reused afterwards; changes to the list reach
    // the history string only when determineHistory serializes it.
    if (historyEntries == null) {
      historyEntries = createHistoryEntries();
    }
    return historyEntries;
  }

  public String getLockedByName() {
    return lockedByName;
  }

  @IgnoreForHistory
  public String getLockedByUid() {
    return lockedByUid;
  }

  @IgnoreForHistory
  public Calendar getModifiedDate() {
    return modifiedDate;
  }

  @IgnoreForHistory
  public String getModifiedName() {
    return modifiedName;
  }

  @IgnoreForHistory
  public String getModifiedUid() {
    return modifiedUid;
  }

  /**
   * Wraps the delete role array in Roles and returns its string form.
   */
  public String getNodeDeleteAccessDisplayRoles() {
    return new Roles(getNodeDeleteAccessRoles()).toString();
  }

  @IgnoreForHistory
  public String[] getNodeDeleteAccessRoles() {
    return removeAccessRoles;
  }

  public String getNodeEditAccessDisplayRoles() {
    return new Roles(getNodeEditAccessRoles()).toString();
  }

  @IgnoreForHistory
  public String[] getNodeEditAccessRoles() {
    return editAccessRoles;
  }

  @IgnoreForHistory
  public String getNodeName() {
    // Last segment after the final '/': "/site/news/item" gives "item", a path with no slash is
    // returned whole, and "/site/" gives an empty string; a null or empty path gives null.
    final String path = getContentPath();
    if (StringUtils.isNotEmpty(path)) {
      final int index = path.lastIndexOf('/');
      if (index >= 0) {
        return path.substring(index + 1);
      }
      return path;
    }
    return null;
  }

  @IgnoreForHistory
  public String getVersionComment() {
    return versionComment;
  }

  @IgnoreForHistory
  public long getVersionCount() {
    return versionCount;
  }

  @IgnoreForHistory
  public Calendar getVersionCreated() {
    return versionCreated;
  }

  @IgnoreForHistory
  public String getVersionName() {
    return versionName;
  }

  @IgnoreForHistory
  public String getVersionNumber() {
    return versionNumber;
  }

  @IgnoreForHistory
  public String getVersionUserId() {
    return versionUserId;
  }

  @IgnoreForHistory
  public String getVersionUserName() {
    return versionUserName;
  }

  @IgnoreForHistory
  public String getWorkspaceName() {
    return workspaceName;
  }

  @IgnoreForHistory
  public boolean hasSoftRemovalMarker() {
    return softRemovalMarker;
  }

  @IgnoreForHistory
  public boolean isAllowedToEdit() {
    return allowedToEdit;
  }

  @IgnoreForHistory
  public boolean isAllowedToRemove() {
    return allowedToRemove;
  }

  @IgnoreForHistory
  public boolean isCheckedIn() {
    return checkedIn;
  }

  @IgnoreForHistory
  public boolean isCreatedAnonymous() {
    // Returns false here, which lets determineHistory record entries.
    return false;
  }

  public boolean isLocked() {
    return locked;
  }

  @IgnoreForHistory
  public boolean isLockedByDifferenUser(String currentUserId) {
    // False when unlocked; otherwise true when the stored lock uid differs from the given id.
    if (!isLocked()) {
      return false;
    } else {
      return StringUtils.isDifferent(getLockedByUid(), currentUserId);
    }
  }

  public boolean isLockedEnduring() {
    return lockedEnduring;
  }

  @IgnoreForHistory
  public boolean isModifiedAnonymous() {
    return false;
  }

  @IgnoreForHistory
  public boolean isVersion() {
    return version;
  }

  public void setAllowedToEdit(boolean allowedToEdit) {
    this.allowedToEdit = allowedToEdit;
  }

  public void setAllowedToRemove(boolean allowedToRemove) {
    this.allowedToRemove = allowedToRemove;
  }

  public void setCheckedIn(boolean checkedIn) {
    this.checkedIn = checkedIn;
  }

  public void setContentId(String id) {
    this.contentId = id;
  }

  public void setContentPath(String path) {
    this.contentPath = path;
  }

  public void setCreatedDate(Calendar date) {
    this.createdDate = date;
  }

  public void setCreatedName(String name) {
    this.createdName = name;
  }

  public void setCreatedUid(String uid) {
    this.createdUid = uid;
  }

  @IgnoreForHistory
  public void setHistory(String history) {
    this.history = history;
    // Parses only when no list exists yet; once the list is built, a later setHistory changes the
    // string but not the list, and the next determineHistory writes the list over the string.
    if (historyEntries == null) {
      historyEntries = createHistoryEntries();
    }
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setLockedByName(String name) {
    this.lockedByName = name;
  }

  public void setLockedByUid(String uid) {
    this.lockedByUid = uid;
  }

  public void setLockedEnduring(boolean lockedEnduring) {
    this.lockedEnduring = lockedEnduring;
  }

  public void setModifiedDate(Calendar date) {
    this.modifiedDate = date;
  }

  public void setModifiedName(String name) {
    this.modifiedName = name;
  }

  public void setModifiedUid(String uid) {
    this.modifiedUid = uid;
  }

  public void setNodeDeleteAccessRoles(String[] roles) {
    this.removeAccessRoles = roles;
  }

  public void setNodeEditAccessRoles(String[] roles) {
    this.editAccessRoles = roles;
  }

  public void setSoftRemovalMarker(Boolean softRemoval) {
    // A null Boolean is stored as false.
    softRemovalMarker = softRemoval != null ? softRemoval : false;
  }

  public void setVersion(boolean version) {
    this.version = version;
  }

  public void setVersionComment(String versionComment) {
    this.versionComment = versionComment;
  }

  public void setVersionCount(long versionCount) {
    this.versionCount = versionCount;
  }

  public void setVersionCreated(Calendar versionCreated) {
    this.versionCreated = versionCreated;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public void setVersionNumber(String version) {
    this.versionNumber = version;
  }

  public void setVersionUserId(String userId) {
    this.versionUserId = userId;
  }

  public void setVersionUserName(String userName) {
    this.versionUserName = userName;
  }

  public void setWorkspaceName(String workspaceName) {
    this.workspaceName = workspaceName;
  }

}
