/*
 * Holds the six tag categories of an information object (people, things, places, organizations,
 * time and projects) on top of the generic tagging attachment content. Each getter creates its
 * Tagging on first access, then on every call sets it to the workspace locale and installs a new
 * decorator. That decorator takes its prefix from a resource key named after the category and has
 * no postfix. Setters only store the value, so the next getter call brings a stored tagging into
 * line. Task control is reported as off, which the display and edit panels use to hide their task
 * controls.
 */
package dlab.memyak.document.informationobject;

import dlab.api.content.tagging.ITagging;
import dlab.content.tagging.Tagging;
import dlab.content.tagging.TaggingDecorator;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.util.resources.PropertyResource;

import java.util.Locale;

public class InformationObjectContent extends GenericTaggingAttachmentContent {

  private static final long serialVersionUID = 1L;

  /**
   * All six may be null until their getter runs or a setter stores one; code outside the getters
   * should not read the fields directly.
   */
  private ITagging people;
  private ITagging things;
  private ITagging places;
  private ITagging organizations;
  private ITagging time;
  private ITagging projects;


  /**
   * Lazily creates the tagging, so callers, including the panels' PropertyModels, never get null
   * back.
   */
  public ITagging getOrganizations() {
    if(organizations==null) {
      organizations = new Tagging();
    }
    // The locale is applied again on every call rather than only at creation, so a tagging passed
    // to a setter, or a workspace whose locale has changed, still ends up with the current
    // workspace locale.
    organizations.setLocale(getWorkspaceLocale());
    // A new decorator replaces any earlier one on each call, so a decorator set from outside does
    // not survive the next getter call.
    organizations.setTaggingDecorator(new TaggingDecorator(){

      private static final long serialVersionUID = 1L;

      public String getTaggingPostfix(Locale locale) {
        return null;
      }

      public String getTaggingPrefix(Locale locale) {
        // Only the prefix is localised, by looking up "organizationsTaggingPrefix" for the
        // requested locale against this class; the postfix above is null.
        return PropertyResource.getString(InformationObjectContent.class, locale, "organizationsTaggingPrefix");
      }

    });
    return organizations;
  }

  public ITagging getPeople() {
    if(people==null) {
      people = new Tagging();
    }
    people.setLocale(getWorkspaceLocale());
    people.setTaggingDecorator(new TaggingDecorator(){

      private static final long serialVersionUID = 1L;

      public String getTaggingPostfix(Locale locale) {
        return null;
      }

      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(InformationObjectContent.class, locale, "peopleTaggingPrefix");      }

    });
    return people;
  }

  public ITagging getPlaces() {
    if(places==null) {
      places = new Tagging();
    }
    places.setLocale(getWorkspaceLocale());
    places.setTaggingDecorator(new TaggingDecorator(){

      private static final long serialVersionUID = 1L;

      public String getTaggingPostfix(Locale locale) {
        return null;
      }

      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(InformationObjectContent.class, locale, "placesTaggingPrefix");      }

    });
    return places;
  }

  public ITagging getProjects() {
    if(projects==null) {
      projects = new Tagging();
    }
    projects.setLocale(getWorkspaceLocale());
    projects.setTaggingDecorator(new TaggingDecorator(){

      private static final long serialVersionUID = 1L;

      public String getTaggingPostfix(Locale locale) {
        return null;
      }

      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(InformationObjectContent.class, locale, "projectsTaggingPrefix");
      }

    });
    return projects;
  }

  public ITagging getThings() {
    if(things==null) {
      things = new Tagging();
    }
    things.setLocale(getWorkspaceLocale());
    things.setTaggingDecorator(new TaggingDecorator(){

      private static final long serialVersionUID = 1L;

      public String getTaggingPostfix(Locale locale) {
        return null;
      }

      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(InformationObjectContent.class, locale, "thingsTaggingPrefix");      }

    });
    return things;
  }

  /**
   * The time tagging is the one the edit page fills with a year on submit when it is empty.
   */
  public ITagging getTime() {
    if(time==null) {
      time = new Tagging();
    }
    time.setLocale(getWorkspaceLocale());
    time.setTaggingDecorator(new TaggingDecorator(){

      private static final long serialVersionUID = 1L;

      public String getTaggingPostfix(Locale locale) {
        return null;
      }

      public String getTaggingPrefix(Locale locale) {
        return PropertyResource.getString(InformationObjectContent.class, locale, "timeTaggingPrefix");
      }

    });
    return time;
  }

  /**
   * Always false here, so both panels hide their task controls for this content type.
   */
  public boolean isTaskControlEnabled() {
    return false;
  }

  /**
   * Passing null is allowed; the matching getter then creates a fresh, empty Tagging on its next
   * call.
   */
  public void setOrganizations(ITagging organizations) {
    this.organizations = organizations;
  }

  public void setPeople(ITagging people) {
    this.people = people;
  }

  public void setPlaces(ITagging places) {
    this.places = places;
  }

  public void setProjects(ITagging projects) {
    this.projects = projects;
  }

  public void setThings(ITagging things) {
    this.things = things;
  }

  public void setTime(ITagging time) {
    this.time = time;
  }

}
