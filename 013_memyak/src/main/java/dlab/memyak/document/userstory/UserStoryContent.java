/*
 * Holds a user story's burndown data on top of BurndownDocumentContent: the sprints in which it
 * was raised and finished, scheduled and actual release tags, story points, a points total and
 * user roles. Several getters fill defaults lazily, for new content only and at most once, tracked
 * by initialized flags: the raised sprint from the workspace's current sprint, one story point,
 * and to-do enabled. Sprint and release taggings are rebuilt on every get with the workspace
 * locale and localized prefix/postfix decorators. The store, clone and status-change hooks keep
 * doneInSprint and raisedInSprint in line with the current sprint and with reaching or leaving a
 * final status.
 */
package dlab.memyak.document.userstory;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.memyak.content.IBurndownContent;
import dlab.api.memyak.content.IBurndownEnabledContent;
import dlab.api.memyak.content.IClusterEnabledContent;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.tagging.Tagging;
import dlab.content.tagging.TaggingDecorator;
import dlab.memyak.burndown.BurndownConfig;
import dlab.memyak.burndown.BurndownConfigService;
import dlab.memyak.burndown.BurndownContent;
import dlab.memyak.document.burndowndocument.BurndownDocumentContent;
import dlab.memyak.kanban.burndown.SprintNumber;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;

/**
 * Content representing a userstory.
 */
public class UserStoryContent extends BurndownDocumentContent implements IBurndownContent, IClusterEnabledContent {
  private static final long serialVersionUID = 1L;

  /**
   * Transient, so it is not serialized with the content; getBurndownConfigService recreates it on
   * first use after deserialization.
   */
  private transient BurndownConfigService burndownConfigService;

  private String doneInSprint;

  private String raisedInSprint;

  private ITagging scheduledReleaseOrVersion;

  private ITagging releaseOrVersion;

  /**
   * Derived view of doneInSprint whose tag string is recomputed on every get.
   */
  private ITagging doneInSprintTagging;

  private ITagging raisedInSprintTagging;

  private Float storyPoints;

  /**
   * Set once the one-point default has been applied, so a new story whose points were later
   * cleared to null is not reset to 1 on the next get.
   */
  private boolean storyPointsInitialized;

  /**
   * Raw text as entered, passed back to BurndownContent together with the parsed number when the
   * text is read.
   */
  private String storyPointsText;

  private String userRoles;

  private Float storyPointsTotal;

  private String storyPointsTotalText;

  private boolean toDoInitialized;

  private boolean raisedInSprintInitialized;

  /**
   * @return the burndownConfigService
   */
  @IgnoredContent
  private BurndownConfigService getBurndownConfigService() {
    if (burndownConfigService == null) {
      burndownConfigService = new BurndownConfigService();
    }
    return burndownConfigService;
  }

  /**
   * @return current sprint based on burndownconfig, or <code>null</code> if no
   *         burndownconfig present
   */
  @IgnoredContent
  private String getCurrentSprint() {
    // A new request is built on every call and loaded as the session user with the session's
    // locale and time zone, scoped to this content's workspace.
    IContentNodeRequest<BurndownConfig> request = new ContentNodeRequest<BurndownConfig>();
    request.setContentClass(BurndownConfig.class);
    request.setUser(DatenlaborSession.get().getUser());
    request.setUserLocale(DatenlaborSession.get().getLocale());
    request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
    request.setWorkspaceName(getWorkspaceName());
    BurndownConfig burndownConfig = getBurndownConfigService().loadDecorationContent(request);
    return (burndownConfig != null ? burndownConfig.getCurrentSprint() : null);
  }

  public String getDoneInSprint() {
    return doneInSprint;
  }

  public Integer getDoneInSprintNumber() {
    return SprintNumber.extractSprintNumberSilent(getDoneInSprint());
  }

  @IgnoreForHistory
  public ITagging getDoneInSprintTagging() {
    // Created lazily; an instance supplied through setDoneInSprintTagging is reused, but its
    // locale, decorator and tag string are overwritten on each call.
    if (doneInSprintTagging == null) {
      doneInSprintTagging = new Tagging();
    }
    doneInSprintTagging.setLocale(getWorkspaceLocale());
    // The prefix key is shared with the raised-in-sprint tagging; only the postfix key
    // distinguishes the two.
    doneInSprintTagging.setTaggingDecorator(new TaggingDecorator() {
      private static final long serialVersionUID = 1L;
      @Override
      public String getTaggingPostfix(Locale locale) {
        return PropertyResource.getString(IBurndownEnabledContent.class, locale,
            "doneInSprintTaggingPostfix");
      }
      @Override
      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(IBurndownEnabledContent.class, locale,
            "sprintTaggingPrefix");
      }
    });
    Integer number = getDoneInSprintNumber();
    // The tag text is produced by formatSprintNumber from the extracted number, not copied from
    // doneInSprint; when no number can be extracted the tag is cleared.
    if (number != null) {
      doneInSprintTagging.setTagString(SprintNumber.formatSprintNumber(number));
    } else {
      doneInSprintTagging.setTagString(null);
    }
    return doneInSprintTagging;
  }

  public String getRaisedInSprint() {
    // The default applies only to new content and only once: after the flag is set, a null current
    // sprint or a later setRaisedInSprint(null) is left as is.
    if (isNew() && !raisedInSprintInitialized) {
      // default current sprint
      this.raisedInSprint = getCurrentSprint();
      raisedInSprintInitialized = true;
    }
    return raisedInSprint;
  }

  public Integer getRaisedInSprintNumber() {
    return SprintNumber.extractSprintNumberSilent(getRaisedInSprint());
  }

  @IgnoreForHistory
  public ITagging getRaisedInSprintTagging() {
    if (raisedInSprintTagging == null) {
      raisedInSprintTagging = new Tagging();
    }
    raisedInSprintTagging.setLocale(getWorkspaceLocale());
    raisedInSprintTagging.setTaggingDecorator(new TaggingDecorator() {
      private static final long serialVersionUID = 1L;
      @Override
      public String getTaggingPostfix(Locale locale) {
        return PropertyResource.getString(IBurndownEnabledContent.class, locale,
            "raisedInSprintTaggingPostfix");
      }
      @Override
      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(IBurndownEnabledContent.class, locale,
            "sprintTaggingPrefix");
      }
    });
    Integer number = getRaisedInSprintNumber();
    if (number != null) {
      raisedInSprintTagging.setTagString(SprintNumber.formatSprintNumber(number));
    } else {
      raisedInSprintTagging.setTagString(null);
    }
    return raisedInSprintTagging;
  }

  @Override
  public ITagging getReleaseOrVersion() {
    if (releaseOrVersion == null) {
      releaseOrVersion = new Tagging();
    }
    // Unlike the sprint taggings, the tag string is not touched here, so what
    // setReleaseOrVersion(String) stored survives later gets.
    releaseOrVersion.setLocale(getWorkspaceLocale());
    releaseOrVersion.setTaggingDecorator(new TaggingDecorator() {
      private static final long serialVersionUID = 1L;
      @Override
      public String getTaggingPostfix(Locale locale) {
        return PropertyResource.getString(UserStoryContent.class, locale, "releaseTaggingPostfix");
      }
      @Override
      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(IBurndownEnabledContent.class, locale,
            "releaseTaggingPrefix");
      }
    });
    return releaseOrVersion;
  }

  public ITagging getScheduledReleaseOrVersion() {
    if (scheduledReleaseOrVersion == null) {
      scheduledReleaseOrVersion = new Tagging();
    }
    scheduledReleaseOrVersion.setLocale(getWorkspaceLocale());
    scheduledReleaseOrVersion.setTaggingDecorator(new TaggingDecorator() {
      private static final long serialVersionUID = 1L;
      @Override
      public String getTaggingPostfix(Locale locale) {
        // The postfix comes from this class's resources while the prefix key is shared, so
        // scheduled and actual release tags differ only in their postfix.
        return PropertyResource.getString(UserStoryContent.class, locale,
            "scheduledReleaseTaggingPostfix");
      }
      @Override
      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(IBurndownEnabledContent.class, locale,
            "releaseTaggingPrefix");
      }
    });
    return scheduledReleaseOrVersion;
  }

  public Float getStoryPoints() {
    // The default of 1 applies only while the story is new, has no points and was not initialized;
    // an existing story without points keeps null.
    if (isNew() && storyPoints == null && !storyPointsInitialized) {
      // new userstories default to 1 story point
      storyPoints = 1f;
      storyPointsInitialized = true;
    }
    return storyPoints;
  }

  public String getStoryPointsText() {
    // The current number and the previously stored text go to BurndownContent, and its result
    // replaces storyPointsText.
    storyPointsText = BurndownContent.getStoryPointsText(getStoryPoints(), storyPointsText);
    return storyPointsText;
  }

  public Float getStoryPointsTotal() {
    return storyPointsTotal;
  }
  
  public String getStoryPointsTotalText() {
    // Unlike storyPoints, the total gets no default for new stories.
    storyPointsTotalText = BurndownContent.getStoryPointsText(getStoryPointsTotal(), storyPointsTotalText);
    return storyPointsTotalText;
  }

  public String getUserRoles() {
    return userRoles;
  }

  /**
   * Burndown and schedule are fixed on; the matching setters discard their arguments.
   */
  public boolean isBurndownEnabled() {
    return true;
  }

  public boolean isBurndownSchedule() {
    return true;
  }

  public boolean isToDoEnabled() {
    // Writes true through the inherited setter once for new content; because the flag is then set,
    // a later switch to false is not overridden.
    if (isNew() && !toDoInitialized) {
      // new userstories default to todo enabled
      setToDoEnabled(true);
      toDoInitialized = true;
    }
    return super.isToDoEnabled();
  }

  public boolean isUserStoryEnabled() {
    return true;
  }

  @Override
  public void onBeforeStore() {
    super.onBeforeStore();
    // doneInSprint is filled only while empty, so the sprint of the first finishing store is kept
    // through later stores until trackStatusChange clears it on reopening.
    if (isFinalStatus()) {
      // on first transition to finished status set doneInSprint
      if (StringUtils.isEmpty(getDoneInSprint())) {
        setDoneInSprint(getCurrentSprint());
      }
    }
    // getRaisedInSprint may already have defaulted; this retries the current sprint at store time
    // when that default was null or the value was cleared.
    if (isNew()) {
	    if (StringUtils.isEmpty(getRaisedInSprint())) {
	      // default current sprint
	      setRaisedInSprint(getCurrentSprint());
	    }
    }
  }

  @Override
  public void onClone() {
    // default current sprint
    setRaisedInSprint(getCurrentSprint());
    super.onClone();
  }

  public void setBurndownEnabled(Boolean burndownEnabled) {
    // nothing to do (always true)
  }

  public void setBurndownSchedule(Boolean burndownSchedule) {
    // nothing to do (always true)
  }

  /**
   * Ignores its argument.
   */
  public void setClusterEnabled(Boolean clusterEnabled) {
    // nothing to do (always true)
  }

  public void setDoneInSprint(String sprintNumber) {
    this.doneInSprint = sprintNumber;
  }

  public void setDoneInSprintTagging(ITagging tagging) {
    this.doneInSprintTagging = tagging;
  }

  public void setRaisedInSprint(String sprintNumber) {
    this.raisedInSprint = sprintNumber;
  }

  public void setRaisedInSprintTagging(ITagging tagging) {
    this.raisedInSprintTagging = tagging;
  }

  public void setReleaseOrVersion(ITagging tagging) {
    this.releaseOrVersion = tagging;
  }

  /**
   * Set release or version.
   *
   * @param release
   *          release or version number
   */
  public void setReleaseOrVersion(String release) {
    // Goes through the getter so the tagging exists and carries its locale and decorator before
    // the tag string is set.
    getReleaseOrVersion().setTagString(release);
  }

  public void setScheduledReleaseOrVersion(ITagging tagging) {
    this.scheduledReleaseOrVersion = tagging;
  }

  /**
   * Set scheduled release or version.
   *
   * @param release
   *          release or version number
   */
  public void setScheduledReleaseOrVersion(String release) {
    getScheduledReleaseOrVersion().setTagString(release);
  }

  public void setStoryPoints(Float storyPoints) {
    this.storyPoints = storyPoints;
  }

  public void setStoryPointsText(String storyPoints) {
    this.storyPointsText = storyPoints;
    // Text and number are updated together, so getStoryPointsText later receives this text
    // alongside its parsed value.
    this.storyPoints = BurndownContent.parseStoryPoints(storyPoints);
  }

  public void setStoryPointsTotal(Float storyPoints) {
    this.storyPointsTotal = storyPoints;
  }
  
  public void setStoryPointsTotalText(String storyPoints) {
    this.storyPointsTotalText = storyPoints;
    this.storyPointsTotal = BurndownContent.parseStoryPoints(storyPoints);
  }

  public void setUserRoles(String userRoles) {
    this.userRoles = userRoles;
  }

  @Override
  public void trackStatusChange(IDirectAccessInfo currentVersion, String newStatus) {
    // New content has no stored version to compare against, so it skips the reopen check.
    if (!isNew()) {
      IGenericContent content = loadContentObject(currentVersion);
      if (StringUtils.isDifferent(content.getStatus(), newStatus)) {
        // Any change away from a stored final status clears doneInSprint, even to another final
        // status; onBeforeStore then refills it with the current sprint if the story is final at
        // store time.
        if (getStatusControl().isFinalStatus(content.getStatus())) {
          // reopen story business case:
          // remove doneInSprint when changed to not finished
          setDoneInSprint(null);
        }
      }
    }
    // The superclass tracking runs after the local check, for new content as well.
    super.trackStatusChange(currentVersion, newStatus);
  }
}
