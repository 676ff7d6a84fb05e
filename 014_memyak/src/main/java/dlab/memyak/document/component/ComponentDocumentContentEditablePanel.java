/*
 * Builds the edit form for a component document. It holds a required, auto-expanding subject text
 * area with focus and an access key, a Select2 license picker bound to the content's license
 * property, custom status checks and a footer. License suggestions and license validation both
 * query the workspace for documents built from LicenseDocumentTemplate and read their subject
 * column through the application's content manager. Suggestions use a wildcard contains search,
 * while validation checks one given name. Both lookups read the workspace name from the panel's
 * model object and the user from the session.
 */
package dlab.memyak.document.component;

import com.vaynberg.wicket.select2.Response;
import com.vaynberg.wicket.select2.TextChoiceProvider;

import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.content.manager.ContentListRequest;
import dlab.content.query.Query;
import dlab.content.query.QueryTerm;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.document.license.LicenseDocumentTemplate;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.label.SmartLabel;
import dlab.web.select.Select2;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The panel used to edit component documents.
 * 
 */
public class ComponentDocumentContentEditablePanel extends Panel {

  private static final long serialVersionUID = 1L;
  private static final Logger logger           = LoggerFactory
                                                   .getLogger(ComponentDocumentContentEditablePanel.class);


  public ComponentDocumentContentEditablePanel(final String id,
      final IModel<ComponentContent> model) {
    super(id, model);
    init();
  }

  /**
   * Suggestion request: searches from the root over all descendants for documents whose template
   * class is LicenseDocumentTemplate and whose subject contains the typed text plus a trailing
   * wildcard, so "GP" becomes "GP*".
   */
  private IContentListRequest<String> createListRequest(final String query) {
    final ContentListRequest<String> request = new ContentListRequest<String>();
    request.setContentClass(String.class);
    request.setContentPath("/");
    request.setContentScope(Scope.DESCENDANTS);
    request.setSelectQueryScope(Scope.DESCENDANTS);
    request.setWorkspaceName(getModelObject().getWorkspaceName());
    request.setUser(DatenlaborSession.get().getUser());
    request.setSelectQuery(new Query("documentTemplateClassName",
        LicenseDocumentTemplate.class.getCanonicalName()));
    request.setSearchQuery(new Query("subject", IQueryTerm.Operator.CONTAINS, query + "*"));
    return request;
  }

  /**
   * Unlike createListRequest, the subject condition is ANDed into the select query as a QueryTerm
   * and no search query is set. The request therefore checks the one given name rather than
   * searching with a wildcard.
   */
  private IContentListRequest<String> createValidatorRequest(final String query) {
    final ContentListRequest<String> request = new ContentListRequest<String>();
    request.setContentClass(String.class);
    request.setContentPath("/");
    request.setContentScope(Scope.DESCENDANTS);
    request.setSelectQueryScope(Scope.DESCENDANTS);
    request.setWorkspaceName(getModelObject().getWorkspaceName());
    request.setUser(DatenlaborSession.get().getUser());
    request.setSelectQuery(new Query("documentTemplateClassName",
        LicenseDocumentTemplate.class.getCanonicalName()).and(new QueryTerm(
        "subject", query)));
    return request;
  }

  /** Access to the content manager */
  private IContentManager<?, ?> getContentManager() {
    return DatenlaborApplication.get().getContentManager();
  }

  @SuppressWarnings("unchecked")
  public IModel<ComponentContent> getModel() {
    return (IModel<ComponentContent>) getDefaultModel();
  }

  private ComponentContent getModelObject() {
    return ((ComponentContent) getModel().getObject());
  }

  private void init() {
    final TextArea<String> _subject = new TextArea<String>("subject");
    _subject.add(new ExpandingTextAreaBehavior());
    _subject.setRequired(true);
    _subject.add(new AccessKey(DatenlaborApplication.get()
        .getNavigationConfig()
        .getAccessKeyTop()));

    final SmartLabel _subjectLabel = new SmartLabel("subjectLabel",
        new StringResourceModel("subjectLabel", this, null), _subject);

    add(_subject);
    add(_subjectLabel);
    _subject.add(new Focus(true));

    // The component id and the property expression are both "license", so the chosen value is read
    // and written through getLicense and setLicense of ComponentContent.
    final Select2<String> license = new Select2<String>(ComponentContent.LICENSE_NAME,
        new PropertyModel<String>(getModel(), ComponentContent.LICENSE_NAME),
        new LicenseChoiceProvider());
    license.add(new LicenseValidator() {

      private static final long serialVersionUID = 1L;

      // The entered value counts as a license only if the lookup returns at least one subject. A
      // failed lookup is logged and treated as no license.
      @Override
      public boolean hasLicense(final String license) {
        List<String> result = new ArrayList<String>();
        try {
          getContentManager().loadContentColumn(createValidatorRequest(license), "subject", result);
          return !result.isEmpty();
        } catch (Exception e) {
          logger.error("Failure when looking up license names", e);
        }
        return false;
      }
    });
    add(license);
    add(new SmartLabel("licenseLabel", new StringResourceModel("licenseLabel",
        this,
        null), license));

    add(new CustomStatusCheckList("customStatus", getModel()));

    // The checklist and attachments are hidden here just as in the read-only panel. The true flag
    // passed to the footer is the only difference between the two footers.
    final FooterPanel footer = new FooterPanel("footerPanel", getModel(), true);
    footer.setChecklistVisible(false);
    footer.setAttachmentsVisible(false);
    add(footer);
  }

  /**
   * As a member class, this provider shadows the package-level LicenseChoiceProvider, so the
   * picker above uses these workspace queries rather than that class's cached list.
   */
  private class LicenseChoiceProvider extends TextChoiceProvider<String> {

    private static final long serialVersionUID = 1L;

    @Override
    protected String getDisplayText(String choice) {
      return choice;
    }

    @Override
    protected Object getId(String choice) {
      return choice;
    }

    /**
     * Returns every matching subject with the declaration of consent entry removed. On failure the
     * error is logged and the method returns whatever result holds at that point.
     */
    public ArrayList<String> query(final String input) {
      ArrayList<String> result = new ArrayList<String>();
      try {
        getContentManager().loadContentColumn(createListRequest(input), "subject", result);
        if (result != null) {
          // the declaration of consent shall not be a selectable license!
          result.remove("DECLARATION OF CONSENT");
        }
      } catch (Exception e) {
        logger.error("Failure when looking up license names", e);
      }
      return result;
    }

    @Override
    public void query(String term, int page, Response<String> response) {
      response.addAll(query(term));
      response.setHasMore(response.size() == 15);
    }

    @Override
    public Collection<String> toChoices(Collection<String> ids) {
      // The ids are the license names themselves, so they can be returned unchanged as the
      // choices.
      return ids;
    }
  }

}
