/*
 * Base for workspace templates: subclasses name the page class, views and document templates for a
 * workspace, and this class builds pages, mail configs, labels, descriptions and permission checks
 * on top of them. Static helpers resolve a workspace name to its template through the workspace
 * service, using the current session's user, locale and time zone, then instantiate the template's
 * page class reflectively. Failures while loading, instantiating or checking rights are logged and
 * turned into null or false instead of being thrown.
 */
package dlab.memyak.templating;

import static dlab.util.text.TextMessage.message;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.memyak.workspace.IWorkspaceConfigRequest;
import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.api.user.IPerson;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.navigation.DocumentTemplateLabelComparator;
import dlab.memyak.navigation.ViewIndexComparator;
import dlab.memyak.navigation.ViewLabelComparator;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.util.comparing.GenericComparator;
import dlab.util.resources.PropertyResource;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstrakte Implementation eines Workspace-Templates
 */
public abstract class WorkspaceTemplate implements IWorkspaceTemplate
{
  /**
   * Shared no-op column queries: the after-set hook does nothing and no content provider is
   * offered; getColumnQueries returns it unless a subclass overrides that method.
   */
  public static final ColumnQueries EMPTY_COLUMN_QUERIES = new ColumnQueries()
  {
    private static final long serialVersionUID = 1L;

    @Override
    public void onAfterSetQuery()
    {}

    @Override
    public IBaseContentProvider< ? > getContentProvider()
    {
      return null;
    }
  };

  /**
   * Den Anzeige-Typ fuer einen Workspace erzeugen
   * 
   * @param workspaceName Name des Workspaces
   * @param workspaceTemplate Template des Workspaces
   * @return Display fuer den mitgegebenen Workspace
   */
  public static IWorkspacePage createWorkspacePage(final String workspaceName, final IWorkspaceTemplate workspaceTemplate)
  {
    if (logger.isDebugEnabled())
      logger.debug("Creating display page for " + message("workspaceName", workspaceName) + "; " + message("workspaceTemplate", workspaceTemplate));

    if (workspaceTemplate != null)
    {
      try
      {
        // The page class must declare a public constructor taking exactly a WorkspaceName;
        // getConstructor matches parameter types exactly, so any other signature lands in the
        // catch and yields null.
        @SuppressWarnings(
          { "rawtypes" })
        final Class[] _constructorTypes =
        { WorkspaceName.class, };
        final Constructor< ? > _constructor = workspaceTemplate.getDisplayClass(workspaceName).getConstructor(_constructorTypes);
        final Object[] _constructorArguments =
        { new WorkspaceName(workspaceName) };
        // Exceptions thrown by the constructor arrive wrapped in InvocationTargetException and are
        // caught like any other failure.
        return (IWorkspacePage) _constructor.newInstance(_constructorArguments);
      }
      catch (final Throwable _t)
      {
        // getDisplayClass is called again only to name the class in the log.
        logger.error("The display class could not be instantiated " + message("class", workspaceTemplate.getDisplayClass(workspaceName)), _t);
      }
    }

    return null;
  }

  public static IPerson getUser()
  {
    return DatenlaborSession.get().getUser();
  }

  public static IWorkspaceService< ? , ? > getWorkspaceService()
  {
    return MemyakApplication.get().getWorkspaceService();
  }

  public static IWorkspacePage loadWorkspacePage(final String workspaceName)
  {
    // Returns null both when no template can be loaded and when the template cannot build its
    // page.
    final IWorkspaceTemplate _workspaceTemplate = loadWorkspaceTemplate(workspaceName);
    if (_workspaceTemplate != null)
      return _workspaceTemplate.createWorkspacePage(workspaceName);
    else
      return null;
  }

  /**
   * Laedt ein WorkspaceTemplate nach DatenlaborSession-Parametern.
   * 
   * @param workspaceName Name des Workspaces
   * @return Geladenes Workspace Template
   */
  public static IWorkspaceTemplate loadWorkspaceTemplate(final String workspaceName)
  {
    // The request carries the session's user, locale and time zone together with the workspace
    // name.
    final IWorkspaceConfigRequest _request = new WorkspaceConfigRequest();
    _request.setUser(DatenlaborSession.get().getUser());
    _request.setUserLocale(DatenlaborSession.get().getLocale());
    _request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
    _request.setWorkspaceName(workspaceName);
    try
    {
      // The config is read back from the request after this call, and its template name drives the
      // second service lookup; any failure, including a missing config, yields null and is logged
      // only at debug level.
      getWorkspaceService().getWorkspaceConfig(_request);
      return getWorkspaceService().getWorkspaceTemplate(_request.getWorkspaceConfig().getWorkspaceTemplateName());
    }
    catch (final Throwable _t)
    {
      if (logger.isDebugEnabled())
        logger.debug("Workspace template could not be loaded.", _t);
      return null;
    }
  }

  public static void sortDocumentTemplatesByLabel(final List<IDocumentTemplate< ? >> documentTemplates)
  {
    if (documentTemplates != null)
      Collections.sort(documentTemplates, new DocumentTemplateLabelComparator());
  }

  public static void sortDocumentTemplatesBySortIndex(final List<IDocumentTemplate< ? >> documentTemplates)
  {
    // Orders by the "sortIndex" property through GenericComparator.
    if (documentTemplates != null)
      Collections.sort(documentTemplates, new GenericComparator("sortIndex"));
  }

  public static void sortViews(final List<IView> views)
  {
    if (views != null)
    {
      // Collections.sort is stable, so the second pass by index keeps label order among equal
      // indexes: views A(2), C(1), B(1) become A, B, C after the first pass and B, C, A after the
      // second.
      Collections.sort(views, new ViewLabelComparator());
      Collections.sort(views, new ViewIndexComparator());
    }
  }

  private final static Logger logger = LoggerFactory.getLogger(WorkspaceTemplate.class);

  private static final long serialVersionUID = 1L;

  /**
   * Built lazily on first request and then returned as the same mutable set.
   */
  private Set<Locale> templateLocales;

  @Override
  public IMailNotificationConfig createMailNotificationConfig(final String workspaceName)
  {
    if (getMailNotificationClass() != null)
    {
      try
      {
        // Class.newInstance needs an accessible no-argument constructor; any failure is logged and
        // gives null.
        final IMailNotificationConfig _config = getMailNotificationClass().newInstance();
        // Only configs that implement IWorkspaceName learn which workspace they belong to.
        if (_config != null && _config instanceof IWorkspaceName)
          ((IWorkspaceName) _config).setWorkspaceName(workspaceName);
        return _config;
      }
      catch (final Throwable _t)
      {
        logger.error("Failure when creating initial mail notification config.", _t);
        return null;
      }
    }
    else
      return null;
  }

  @Override
  public IWorkspacePage createWorkspacePage(final String workspaceName)
  {
    // Delegates to the static factory with this template as the source of the page class.
    return createWorkspacePage(workspaceName, this);
  }

  public IAccessManager getAccessManager()
  {
    return DatenlaborApplication.get().getAccessManager();
  }

  public ColumnQueries getColumnQueries()
  {
    // Subclasses override this to provide real column queries.
    return EMPTY_COLUMN_QUERIES;
  }

  @Override
  public abstract Class< ? extends IWorkspacePage> getDisplayClass(String workspaceName);

  private String getDocumentTemplateLabels(final String workspaceName, Locale locale)
  {
    final StringBuilder _documentTemplateLabels = new StringBuilder();
    final List<IDocumentTemplate< ? >> _templates = getDocumentTemplates(workspaceName);
    if (_templates != null && !_templates.isEmpty())
    {
      // Sorts the list returned by getDocumentTemplates in place before listing labels.
      sortDocumentTemplatesByLabel(_templates);
      for (final IDocumentTemplate< ? > _docTemplate : _templates)
      {
        // Each label becomes a line "* label" preceded by a newline, so a non-empty result starts
        // with "\n".
        _documentTemplateLabels.append("\n* ");
        _documentTemplateLabels.append(_docTemplate.getLabel(locale));
      }
    }
    return _documentTemplateLabels.toString();
  }

  @Override
  public abstract List<IDocumentTemplate< ? >> getDocumentTemplates(String workspaceName);

  @Override
  public Class< ? extends IPriorityControl> getPriorityControlClass()
  {
    // Both the priority and the status control default to DefaultStatusPriorityControl.
    return DefaultStatusPriorityControl.class;
  }

  @Override
  public Class< ? extends IStatusControl> getStatusControlClass()
  {
    return DefaultStatusPriorityControl.class;
  }

  @Override
  public Set<ITemplateDocumentation> getTemplateDocumentation()
  {
    return null;
  }

  @Override
  public Set<Locale> getTemplateLocales()
  {
    // English and German by default.
    if (templateLocales == null)
    {
      templateLocales = new HashSet<Locale>();
      templateLocales.add(Locale.ENGLISH);
      templateLocales.add(Locale.GERMAN);
    }
    return templateLocales;
  }

  private String getViewLabels(final String workspaceName, final Locale locale)
  {
    final StringBuilder _viewLabels = new StringBuilder();
    final List<IView> _views = getViews(workspaceName);
    if (_views != null && !_views.isEmpty())
    {
      // Same in-place sort as sortViews: index order, with the label as tiebreaker.
      sortViews(_views);
      for (final IView _view : _views)
      {
        _viewLabels.append("\n* ");
        _viewLabels.append(_view.getLabel(locale));
      }
    }

    return _viewLabels.toString();
  }

  @Override
  public abstract List<IView> getViews(String workspaceName);

  @Override
  public String getWorkspaceTemplateDescription(final String workspaceName, final Locale locale)
  {
    final StringBuilder _description = new StringBuilder();

    // The workspace heading is written only when the template description text exists.
    final String _text = PropertyResource.getString(getClass(), locale, "workspaceTemplateDescription");
    if (_text != null)
    {
      _description.append(PropertyResource.getString(getClass(), locale, "workspaceHeading"));
      _description.append("\n");
      _description.append(_text);
    }

    final String _viewLabels = getViewLabels(workspaceName, locale);
    if (_viewLabels != null && _viewLabels.length() > 0)
    {
      // After text that does not end in a newline, two newlines are added, otherwise one; for
      // example "Heading\nText" becomes "Heading\nText\n\nViews\n\n* A", since the label block
      // brings its own leading newline.
      if (_description.length() > 0 && _description.charAt(_description.length() - 1) != '\n')
        _description.append("\n\n");
      else if (_description.length() > 0)
        _description.append("\n");

      _description.append(PropertyResource.getString(getClass(), locale, "viewsHeading"));
      _description.append("\n");
      _description.append(_viewLabels);
    }

    final String _documentTemplateLabels = getDocumentTemplateLabels(workspaceName, locale);
    if (_documentTemplateLabels != null && _documentTemplateLabels.length() > 0)
    {
      // At most one newline closes the last line here, then the next step always adds another, so
      // a blank line precedes the heading; with no earlier content the result starts with that
      // newline.
      if (_description.length() > 0 && _description.charAt(_description.length() - 1) != '\n')
        _description.append("\n");

      _description.append("\n");
      _description.append(PropertyResource.getString(getClass(), locale, "documentTemplatesHeading"));
      _description.append("\n");
      _description.append(_documentTemplateLabels);
    }

    return _description.toString();
  }

  @Override
  public String getWorkspaceTemplateLabel(final String workspacenName, final Locale locale)
  {
    final String _label = PropertyResource.getString(getClass(), locale, "workspaceTemplateLabel");
    // workspacenName is unused; the label comes from "workspaceTemplateLabel" in the subclass's
    // property resources or falls back to the full class name.
    return _label != null ? _label : getWorkspaceTemplateName();
  }

  @Override
  public String getWorkspaceTemplateName()
  {
    return getClass().getName();
  }

  public boolean isAllowedToAccessWorkspace(final String workspaceName)
  {
    try
    {
      // Read access is asked of the application's access manager for the session user; any
      // Exception means no access.
      return getAccessManager().isAllowedTo(IAccessManager.Operation.READ, workspaceName, getUser());
    }
    catch (final Exception _t)
    {
      if (logger.isDebugEnabled())
        logger.debug("Failure when determining workspace  access rights for " + message("workspace", workspaceName), _t);
      return false;
    }
  }

  public boolean isAllowedToAdministerWorkspace(final String workspaceName)
  {
    try
    {
      // Administration rights come from the workspace service rather than the access manager;
      // failures also give false.
      return getWorkspaceService().isAllowedToAdminister(workspaceName, getUser());
    }
    catch (final Exception _t)
    {
      if (logger.isDebugEnabled())
        logger.debug("Failure when determining workspace administration access rights for " + message("workspace", workspaceName), _t);
      return false;
    }
  }

  public boolean isAllowedToEditWorkspace(final String workspaceName)
  {
    try
    {
      // Same check as read access, but for the EDIT operation.
      return getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, workspaceName, getUser());
    }
    catch (final Exception _t)
    {
      if (logger.isDebugEnabled())
        logger.debug("Failure when determining workspace edit access rights for " + message("workspace", workspaceName), _t);
      return false;
    }
  }
}
