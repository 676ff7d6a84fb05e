/*
 * Holds the license and component strings of a component document and looks up the license names
 * available in the current workspace. loadAllLicenseNames builds a request with
 * createLicenseListRequest, loads the license column of the matching documents through the content
 * manager and sorts it. The edit panel binds the license property, and getAbstract returns that
 * same license.
 */
package dlab.memyak.document.component;

import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentListRequest;
import dlab.content.manager.ContentListRequest;
import dlab.content.query.Query;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.license.LicenseContent;
import dlab.util.comparing.GenericComparator;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentContent extends GenericTaggingAttachmentContent {

  private static final long         serialVersionUID = 1L;
  public static final String        PROJECT_NAME     = "project";
  public static final String        LICENSE_NAME     = "license";
  public static final String        COMPONENT_NAME   = "component";
  private static final Logger       logger           = LoggerFactory.getLogger(ComponentContent.class);

  /** License of the component */
  private String                    license;

  /** The component */
  private String                    component;

  /**
   * Searches the whole workspace tree from the root. It selects documents whose
   * documentTemplateClassName is the LicenseContent class and whose license field contains the
   * query plus a trailing wildcard, so "*" becomes "**". The user is read from the session and the
   * workspace from this content at call time.
   */
  private IContentListRequest<String> createLicenseListRequest(final String query) {
    final ContentListRequest<String> request = new ContentListRequest<String>();
    request.setContentClass(String.class);
    request.setContentPath("/");
    request.setContentScope(Scope.DESCENDANTS);
    request.setSelectQueryScope(Scope.DESCENDANTS);
    request.setWorkspaceName(getWorkspaceName());
    request.setUser(DatenlaborSession.get().getUser());
    request.setSelectQuery(new Query("documentTemplateClassName", LicenseContent.class
        .getCanonicalName()));
    request.setSearchQuery(new Query(LICENSE_NAME, IQueryTerm.Operator.CONTAINS, query + "*"));
    return request;
  }

  public String getComponent() {
    return component;
  }

  public String getLicense() {
    return this.license;
  }

  @Override
  public boolean isTaskControlEnabled() {
    return false;
  }

  /**
   * Loads the names of all licenses in the workspace, sorted.
   * 
   * @return the license names; empty if the lookup fails
   */
  public Collection<String> loadAllLicenseNames() {
    // Any exception is logged and swallowed, so callers receive the list as it stands at that
    // point and never an exception.
    final ArrayList<String> result = new ArrayList<String>(0);
    try {
      this.getContentManager().loadContentColumn(createLicenseListRequest("*"), LICENSE_NAME, result);
      Collections.sort(result, new GenericComparator());
    } catch (final Exception e) {
      logger.error("Failure when looking up License names!", e);
    }
    return result;
  }

  public void setComponent(final String component) {
    this.component = component;
  }

  public void setLicense(final String license) {
    this.license = license;
  }

  @Override
  public String getAbstract() {
    // The abstract shown for a component is its license name, so it is null until a license is
    // set.
    return getLicense();
  }

}
