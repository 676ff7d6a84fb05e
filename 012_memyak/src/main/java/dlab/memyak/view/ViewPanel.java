package dlab.memyak.view;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.node.action.IActivity;
import dlab.api.content.ocm.IModifiedInfo;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.templating.WorkspaceTemplate;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.page.DatenlaborPage;

import java.util.Calendar;
import java.util.Locale;

import org.apache.wicket.Page;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basisklasse für 'Ansichts-Komponenten' der Workspace-Seiten.
 */
public abstract class ViewPanel extends Panel implements IContentLocator {

    /**
     * Model für das aktuelle Workspace-Locale.
     */
    public class WorkspaceLocaleModel extends Model<Locale> {

        private static final long serialVersionUID = 1L;

        @Override
        public Locale getObject() {
            // Read on every call, so the model always follows the current workspace configuration
            // and may return null when no configuration is available.
            return getWorkspaceLocale();
        }

        @Override
        public void setObject(Locale object) {
            // Read-only: the locale comes from the workspace configuration and cannot be set
            // through this model.
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Model für den Namen des aktuellen Workspace.
     */
    public class WorkspaceNameModel extends Model<String> implements IWorkspaceName {

        private static final long serialVersionUID = 1L;

        @Override
        public String getObject() {
            // Delegates to the enclosing panel, so the name is not held here; the model only
            // forwards to the panel's IContentLocator accessors.
            return ViewPanel.this.getWorkspaceName();
        }

        @Override
        public String getWorkspaceName() {
            return getObject();
        }

        public void setWorkspaceName(PageParameters parameters) {
            // Derives the workspace name from the request parameters via WorkspaceName and then
            // forwards it to the panel.
            setWorkspaceName(new WorkspaceName(parameters).getWorkspaceName());
        }

        @Override
        public void setWorkspaceName(String workspaceName) {
            ViewPanel.this.setWorkspaceName(workspaceName);
        }

        @Override
        public String toString() {
            return new StringBuilder("WorkspaceNameModel ").append(getWorkspaceName()).toString();
        }

    }

    private static final Logger logger = LoggerFactory.getLogger(ViewPanel.class);

    /**
     * Standard-Zeitraum für Inhalte-Markup (Minuten).
     * 
     * @see #isRecent(Calendar, int)
     */
    public static final int RECENT_INTERVAL_MINUTES = 5;

    /**
     * Diese Methode kann verwendet werden, um zu bestimmen, ob die übergebene Inhaltekomponente kurzlich
     * geändert wurde, beispielsweise um sie besonders hervorzuheben.
     * 
     * @param modified
     *            Änderungsinformation der Inhaltekomponente
     * @param minutes
     *            Zeitraum in Minuten (bei Werten <= 0 wird der Standard-Zeitraum verwendet)
     * @return true oder false
     * @see #isRecentContent(IModifiedInfo, int)
     */
    public static boolean isRecent(Calendar modified, int minutes) {

        // Bestimme den konfigurierten Zeitraum

        Calendar _now = Calendar.getInstance();

        // Any zero or negative interval falls back to the default, so passing 0 means 5 minutes,
        // not "never recent".
        if (minutes <= 0)
            minutes = ViewPanel.RECENT_INTERVAL_MINUTES;

        // Bestimme, ob die Komponente wirklich geändert wurde
        if (modified != null) {

            // A modification time in the future gives a negative difference, which is always below
            // the limit and so counts as recent.
            long _millis = _now.getTimeInMillis() - modified.getTimeInMillis();

            // The limit is computed in int arithmetic: 5 minutes gives 300000 ms; very large
            // minute values would overflow int before the comparison.
            if (_millis <= (60000 * minutes)) {
                return true;
            }

        }

        // A null modification date is never recent.
        return false;

    }

    /**
     * Diese Methode kann verwendet werden, um zu bestimmen, ob der übergebene Inhalt kurzlich geändert wurde,
     * beispielsweise um sie besonders hervorzuheben.
     * 
     * @param content
     *            Inhalt der Inhaltekomponente
     * @param minutes
     *            Zeitraum in Minuten (bei Werten <= 0 wird der Standard-Zeitraum verwendet)
     * @return true oder false
     * @see #isRecent(Calendar, int)
     */
    public static boolean isRecentContent(ILazyContentMapper<? extends IModifiedInfo> content, int minutes) {

        if (content == null)
            return false;

        // Reads the date lazily by the property name "modifiedDate"; a null result falls through
        // to false in isRecent.
        return isRecent(content.getCalendar("modifiedDate"), minutes);

    }

    /**
     * Diese Methode kann verwendet werden, um zu bestimmen, ob die übergebene Inhaltekomponente kurzlich
     * geändert wurde, beispielsweise um sie besonders hervorzuheben.
     * 
     * @param content
     *            Inhaltekomponente
     * @param minutes
     *            Zeitraum in Minuten (bei Werten <= 0 wird der Standard-Zeitraum verwendet)
     * @return true oder false
     * @see #isRecent(Calendar, int)
     */
    public static boolean isRecentContent(IModifiedInfo content, int minutes) {

        if (content == null)
            return false;

        return isRecent(content.getModifiedDate(), minutes);

    }

    private static final long serialVersionUID = 1L;

    /**
     * User-defined query parameter
     */
    private String genericParameter;

    /**
     * Zuletzt ermittelte Nutzeraktivität im aktuellen Workspace
     */
    private IActivity mostRecentUserAction;

    /**
     * Model für den aktuell ausgewählten Workspace inkl. Template-Info
     */
    private final WorkspaceConfigModel workspaceConfigModel = new WorkspaceConfigModel(new WorkspaceNameModel());

    /**
     * Constructor
     * 
     * @param id
     *            Komponenten-ID
     */
    public ViewPanel(String id) {
        super(id);
        // Every view panel receives the AJAX target event sink, whichever constructor is used.
        add(new AjaxTargetEventSink());
    }

    /**
     * Constructor
     * 
     * @param id
     *            Komponenten-ID
     * @param model
     *            Model der Komponente
     */
    public ViewPanel(String id, IModel<?> model) {
        super(id, model);
        add(new AjaxTargetEventSink());
    }

    /**
     * Übernimmt die Spalten-Abfragen und deren Sichtbarkeit aus dem Template des aktuellen Workspace.
     */
    public void configureTemplateColumnQueries() {

        // Assumes a non-null workspace configuration; unlike getWorkspaceLocale there is no null
        // check here.
        IWorkspaceTemplate template = getWorkspaceConfig().getWorkspaceTemplate();

        // Only the concrete WorkspaceTemplate carries column queries; other template
        // implementations are ignored.
        if (template instanceof WorkspaceTemplate) {

            ColumnQueries templateQueries = ((WorkspaceTemplate) template).getColumnQueries();

            ColumnQueries columnQueries = getColumnQueries();

            if (templateQueries != null && columnQueries != null) {
                // Template queries are added to the existing ones rather than replacing them, so
                // calling this twice adds them twice.
                columnQueries.addAll(templateQueries);
                // Visibility is taken over from the template, overwriting the panel's own setting.
                columnQueries.setVisible(templateQueries.getVisible());
            }

        }

    }

    @Override
    public void detachModels() {

        // Detach
        workspaceConfigModel.detach();

        // The config model is a field rather than the component model, so Wicket does not detach
        // it by itself; it must be detached here before the standard detach.
        super.detachModels();

    }

    /** {@inheritDoc} */
    public abstract ColumnQueries getColumnQueries();

    /** {@inheritDoc} */
    public IContentManager<?, ?> getContentManager() {
        // Comes from the application on every call rather than being stored, so the panel does not
        // serialize a manager reference.
        return DatenlaborApplication.get().getContentManager();
    }

    /** {@inheritDoc} */
    public abstract Scope getContentScope();

    /** {@inheritDoc} */
    public abstract Scope getCurrentContentScope();

    /** {@inheritDoc} */
    public abstract Integer getCurrentPage();

    /** {@inheritDoc} */
    public String getDefaultContentPath() {
        return "/";
    }

    /** {@inheritDoc} */
    public abstract Scope getDefaultContentScope();

    /**
     * @return User-defined query parameter
     */
    public String getGenericParameter() {
        return genericParameter;
    }

    /** {@inheritDoc} */
    public abstract Integer getItemsPerPage();

    /**
     * Diese Methode liefert den Anker-Identifier, falls die (Eltern-)Seite gemäß {@link DatenlaborPage} arbeitet.
     * 
     * @return Anker-Identifier oder 'null'
     */
    public String getMarkerIdentifier() {

        // Prüfe, ob mehr Informationen vorliegen
        Page _page = getPage();

        if (_page instanceof DatenlaborPage) {
            // Without a DatenlaborPage parent, or before the panel is attached to a page, there is
            // no marker identifier.
            return ((DatenlaborPage) _page).getMarkerIdentifier();
        }

        return null;

    }

    /**
     * Diese Methode liefert die letzte Nutzeraktivität im aktuellen Workspace.
     * 
     * @return User action oder 'null'
     */
    public IActivity getMostRecentUserAction() {

        IActivity _action = null;

        // Any failure, including errors, is logged and treated as "no activity", so
        // isContentModified then reports false instead of breaking rendering.
        try {
            _action = getContentManager().getMostRecentUserAction(getWorkspaceName());
        } catch (Throwable _t) {
            logger.error("Failure determining most recent user action.", _t);
        }

        return _action;

    }

    /** {@inheritDoc} */
    public abstract String getSearchQueryString();

    /** {@inheritDoc} */
    public IWorkspaceConfig getWorkspaceConfig() {
        return workspaceConfigModel.getObject();
    }

    /** {@inheritDoc} */
    public Locale getWorkspaceLocale() {
        // Null when no workspace configuration is available.
        return getWorkspaceConfig() != null ? getWorkspaceConfig().getWorkspaceLocale() : null;
    }

    /**
     * Diese Methode gibt an, ob sich der Inhalt des aktuellen Workspace (seit dem letzten Aufruf dieser Methode) geändert haben könnte.
     * 
     * @return true oder false
     */
    public boolean isContentModified() {

        // Prüfe, ob eine neuere Nutzeraktion vorliegt
        IActivity _action = getMostRecentUserAction();

        // Compares the latest activity against the one remembered from the previous call. Returns
        // true on the first activity, on a changed time, when either principal is missing, or when
        // the principal names differ.
        if (_action != null) {

            if (mostRecentUserAction == null) {
                mostRecentUserAction = _action;
                return true;
            } else if (CalendarNormalizer.isDifferent(_action.getTime(), mostRecentUserAction.getTime())) {
                mostRecentUserAction = _action;
                return true;
            } else if (mostRecentUserAction.getPrincipal() == null || _action.getPrincipal() == null) {
                mostRecentUserAction = _action;
                return true;
            } else if (StringUtils.isDifferent(mostRecentUserAction.getPrincipal().getName(), _action.getPrincipal().getName())) {
                mostRecentUserAction = _action;
                return true;
            }

        }

        // Also stores null when no activity is found, so the next activity found afterwards counts
        // as a change again.
        mostRecentUserAction = _action;

        return false;

    }

    /**
     * Gibt an, ob die (Eltern-)Seite anker-basiertes Paging verwendet.
     * 
     * @return true oder false (default)
     */
    public boolean isJumpToAnchorPaging() {
        Page _p = getPage();
        if (_p instanceof DatenlaborPage) {
            return ((DatenlaborPage) _p).isJumpToAnchorPaging();
        }
        return false;
    }

    /**
     * Diese Methode stellt fest, ob der übergebene Identifier dem für die Seite (Eltern) konfigurierten Anker entspricht.
     * 
     * @param anchor
     *            Anker-Identifier, beispielsweise zur Hervorhebung des Parent-Verzeichnisses
     * @return true oder false
     */
    public boolean isMarkerIdentifier(String anchor) {

        // 1. Anker-Parameter vorhanden?
        if (StringUtils.isNotEmpty(anchor)) {

            // 2. Prüfe, ob mehr Informationen vorliegen
            String _configuredAnchor = getMarkerIdentifier(); 
            
            // Matching ignores case; an empty configured anchor never matches.
            if (StringUtils.isNotEmpty(_configuredAnchor) && _configuredAnchor.equalsIgnoreCase(anchor))
                return true;

        }

        return false;

    }

    /** {@inheritDoc} */
    public abstract void setContentScope(IModel<Scope> scope);

    /** {@inheritDoc} */
    public abstract void setContentScope(Scope scope);

    /** {@inheritDoc} */
    public abstract void setCurrentPage(Integer page);

    /**
     * @param generic
     *            User-defined query parameter
     */
    public void setGenericParameter(String generic) {
        genericParameter = generic;
    }

    /** {@inheritDoc} */
    public abstract void setItemsPerPage(Integer itemsPerPage);

    /**
     * Diese Methode veranlasst, dass die (Eltern-)Seite nach dem Laden der Seite zu diesem Anker springt. Ferner wird das Paging mit Hilfe von
     * Ancor-Tags realisiert.
     * 
     * @param anchor
     *            XHTML-Anker (URL-Hash)
     * @param anchorPaging
     *            Property-Flag für anchor-basiertes Paging:
     * 
     *            true - Paging interagiert nur mit Anker-Links false - Paging interagiert nur mit AJAX-Targets
     * @see DatenlaborPage#setJumpToAnchorOnLoad(String, boolean)
     */
    public void setJumpToAnchorOnLoad(String anchor, boolean anchorPaging) {

        Page _page = getPage();

        // Silently does nothing when the parent page is not a DatenlaborPage.
        if (_page instanceof DatenlaborPage)
            ((DatenlaborPage) _page).setJumpToAnchorOnLoad(anchor, anchorPaging);

    }

    /**
     * Diese Methode kann eingesetzt werden, um einen Identifier für die Seite (!) zu definieren, der (z.B.) beim Markup zur Hervorhebung des
     * Parent-Verzeichnisses eingesetzt werden kann.
     * 
     * @param marker
     *            Anker-Identifier, beispielsweise zur Hervorhebung des Parent-Verzeichnisses
     * @see DatenlaborPage#setMarkerIdentifier(String)
     */
    public void setMarkerIdentifier(String marker) {

        Page _page = getPage();

        if (_page instanceof DatenlaborPage)
            ((DatenlaborPage) _page).setMarkerIdentifier(marker);

    }

    /** {@inheritDoc} */
    public abstract void setSearchQuery(IModel<String> query);

    /** {@inheritDoc} */
    public abstract void setSearchQuery(String query);

}
