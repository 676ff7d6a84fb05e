/*
 * Implements the workspace service on a repository resolved on demand. Workspaces are created
 * through the repository's workspace manager, and each workspace's configuration is kept as a
 * WorkspaceConfig content node at /_ADMIN in utility scope. The listing methods filter the
 * manager's workspace names, load each config, keep those whose hidden flag matches and whose
 * access check passes, and sort by name. Templates come from a lazily created, label-sorted list
 * that holds a generic default template unless replaced, with a class-name fallback in
 * getWorkspaceTemplate. Access checks go through the node manager's access manager.
 */
package dlab.memyak.workspace.service;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.INodeManager;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.workspace.IWorkspaceManager;
import dlab.api.exceptions.content.WorkspaceAlreadyExistingException;
import dlab.api.memyak.workspace.IAccessibleWorkspace;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceConfigRequest;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.api.user.IPerson;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.content.node.mongo.MongoNode;
import dlab.content.node.mongo.MongoSession;
import dlab.directory.Person;
import dlab.memyak.templating.WorkspaceTemplateLabelComparator;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;
import dlab.util.arg.Arg;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoWorkspaceService implements
        IWorkspaceService<MongoSession, MongoNode> {
    private static final long serialVersionUID = 1L;
    /**
     * Filled lazily with the default template on first use unless setWorkspaceTemplates supplied a
     * list. That list is sorted in place and returned directly.
     */
    private List<IWorkspaceTemplate> workspaceTemplates;
    private IWorkspaceTemplate defaultTemplate;
    private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;
    /**
     * Transient caches: they are null after deserialization and are fetched again from the
     * repository by their getters on next use.
     */
    private transient IContentManager<MongoSession, MongoNode> contentManager;
    private transient INodeManager<MongoSession, MongoNode> nodeManager;

    private static final Logger logger =
            LoggerFactory.getLogger(MongoWorkspaceService.class);

    public MongoWorkspaceService(final IRepositoryResolver<MongoSession, MongoNode> aRepositoryResolver) {
        Arg.notNull(aRepositoryResolver, "repositoryResolver");
        this.repositoryResolver = aRepositoryResolver;
    }

    /**
     * Builds the request that every config load and store uses, so both target the same node:
     * /_ADMIN in the named workspace, typed as WorkspaceConfig, in utility scope. It also writes
     * the workspace name into the request's config as the workspace to administrate, modifying the
     * caller's config object.
     */
    private IContentNodeRequest<WorkspaceConfig> createContentRequest(
            final IWorkspaceConfigRequest aRequest) {
        final IContentNodeRequest<WorkspaceConfig> _contentRequest =
                (IContentNodeRequest) new ContentNodeRequest();
        if (aRequest.getWorkspaceConfig() != null) {
            aRequest.getWorkspaceConfig().setWorkspaceToAdministrateName(
                    aRequest.getWorkspaceName());
        }
        _contentRequest.setContent(aRequest.getWorkspaceConfig());
        _contentRequest.setContentClass(WorkspaceConfig.class);
        _contentRequest.setContentPath("/_ADMIN");
        _contentRequest.setWorkspaceName(aRequest.getWorkspaceName());
        _contentRequest.setUser(aRequest.getUser());
        _contentRequest.setUtilityScope(true);
        _contentRequest.setUserLocale(aRequest.getUserLocale());
        _contentRequest.setUserTimeZone(aRequest.getUserTimeZone());
        return _contentRequest;
    }

    /**
     * Builds a config request for a new workspace. The creator becomes an admin principal next to
     * ADMIN_ROLE, named through Person.getPersonString for an IPerson and through getName
     * otherwise, so aUser must not be null.
     */
    private IWorkspaceConfigRequest createNewWorkspaceConfiguration(final String aWorkspaceTemplateName,
            final String aWorkspaceName, final Principal aUser, final Locale aLocale)
            throws Exception { // $codepro.audit.disable
        final IWorkspaceConfigRequest _request = new WorkspaceConfigRequest();
        final WorkspaceConfig _config = new WorkspaceConfig();
        final String _adminName = aUser instanceof IPerson
                ? Person.getPersonString((IPerson) aUser) : aUser.getName();
        _request.setWorkspaceName(aWorkspaceName);
        _request.setUser(aUser);
        _config.setWorkspaceTemplateName(aWorkspaceTemplateName);
        _config.setWorkspaceName(aWorkspaceName);
        _config.setWorkspaceToAdministrateName(aWorkspaceName);
        _config.setWorkspaceAdminAccessRoles(new String[] {_adminName, "ADMIN_ROLE"});
        _config.setWorkspaceLocale(aLocale);
        // copy mail notification configuration
        final IWorkspaceTemplate _template = this.getWorkspaceTemplate(aWorkspaceTemplateName);
        final IMailNotificationConfig _mailConfig = _template == null ? null
                : _template.createMailNotificationConfig(aWorkspaceName);
        if (_mailConfig != null) {
            _mailConfig.resetMailNotificationConfig();
            _config.setMailNotificationConfig(_mailConfig.getNotificationConfig());
        }
        _request.setWorkspaceConfig(_config);
        return _request;
    }

    @Override
    public void createWorkspace(final String aWorkspaceTemplateName, final String aWorkspaceName,
            final Principal aUser, final Locale aLocale)
            throws WorkspaceAlreadyExistingException, Exception { // $codepro.audit.disable
        Arg.notEmpty(aWorkspaceTemplateName, "workspaceTemplateName");
        Arg.notEmpty(aWorkspaceName, "workspaceName");
        Arg.notNull(aUser, "user");
        // The workspace is created before its config is stored because setWorkspaceConfig refuses
        // workspaces that do not exist yet. Without general administration rights the call returns
        // without creating anything or throwing.
        if (!this.getWorkspaceManager().hasWorkspace(aWorkspaceName)) {
            if (this.isAllowedToAdminister(null, aUser)) {
                this.getWorkspaceManager().create(aWorkspaceName, aUser);
                this.setWorkspaceConfig(this.createNewWorkspaceConfiguration(aWorkspaceTemplateName,
                        aWorkspaceName, aUser, aLocale));
            }
        } else {
            throw new WorkspaceAlreadyExistingException();
        }
    }

    @Override
    public List<IAccessibleWorkspace> getAccessibleWorkspaces(final Principal aPrincipal)
            throws Exception { // $codepro.audit.disable
        // Visible workspaces are those whose config is not hidden and which the repository's
        // current user may read.
        Arg.notNull(aPrincipal, "principal");
        return this.internalGetWorkspaces(aPrincipal, false);
    }

    private IContentManager<MongoSession, MongoNode> getContentManager() {
        if (this.contentManager == null) {
            this.contentManager = this.getRepository().getContentManager();
        }
        return this.contentManager;
    }

    public IWorkspaceTemplate getDefaultWorkspaceTemplate() {
        if (this.defaultTemplate == null) {
            this.defaultTemplate = new GenericWorkspaceTemplate();
        }
        return this.defaultTemplate;
    }

    @Override
    public List<IAccessibleWorkspace> getHiddenWorkspaces(final Principal aPrincipal) throws Exception { // $codepro.audit.disable
        // Hidden workspaces need administration rights instead of read rights.
        Arg.notNull(aPrincipal, "principal");
        return this.internalGetWorkspaces(aPrincipal, true);
    }

    private INodeManager<MongoSession, MongoNode> getNodeManager() {
        if (this.nodeManager == null) {
            this.nodeManager = this.getRepository().getNodeManager();
        }
        return this.nodeManager;
    }

    /**
     * Resolved on every call. Only the content and node managers are cached; the workspace manager
     * is fetched fresh each time.
     */
    private IRepository<MongoSession, MongoNode> getRepository() {
        return this.repositoryResolver.resolveRepository();
    }

    /**
     * Unions the documentation sets of every listed template. Templates returning null are
     * skipped, and equal entries collapse in the HashSet.
     */
    public Set<ITemplateDocumentation> getTemplateDocumentations() {
        final Set<ITemplateDocumentation> _docSet = new HashSet<ITemplateDocumentation>();
        for (final IWorkspaceTemplate _template : this.getWorkspaceTemplates(null)) {
            final Set<ITemplateDocumentation> _templateDocSet = _template.getTemplateDocumentation();
            if (_templateDocSet != null) {
                _docSet.addAll(_templateDocSet);
            }
        }
        return _docSet;
    }

    @Override
    public Set<String> getTemplateDocumentationWorkspaceNames() {
        // Names of documentation workspaces plus one fixed extra name; internalGetWorkspaces
        // excludes all of them from listings.
        final Set<String> _docSet = new HashSet<String>();
        for (final ITemplateDocumentation _doc : this.getTemplateDocumentations()) {
            _docSet.add(_doc.getName());
        }
        // special case
        _docSet.add("DOK_Schwarm");
        return _docSet;
    }

    @Override
    public void getWorkspaceConfig(final IWorkspaceConfigRequest aRequest)
            throws Exception { // $codepro.audit.disable
        // A null or unknown workspace name throws. Any failure while loading the node is only
        // logged at debug level, leaving the request's config as it was before the call.
        Arg.notNull(aRequest, "request");
        if ((aRequest.getWorkspaceName() == null)
                || !this.getWorkspaceManager().hasWorkspace(
                        aRequest.getWorkspaceName())) {
            throw new Exception("Workspace with "
                    + TextMessage.message("name", aRequest.getWorkspaceName())
                    + " does not exist.");
        }
        try {
            final IContentNodeRequest<WorkspaceConfig> _contentRequest = this
                    .createContentRequest(aRequest);

            this.getContentManager().loadContentNodeIgnoreUtilityScope(
                    _contentRequest);
            aRequest.setWorkspaceConfig(_contentRequest.getContent());
        } catch (final Throwable _ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("The workspace config for "
                        + TextMessage.message("workspace", aRequest.getWorkspaceName())
                        + " is not available.", _ex);
            }
        }
    }

    private IWorkspaceManager<MongoSession, MongoNode> getWorkspaceManager() {
        return this.getRepository().getWorkspaceManager();
    }

    @Override
    public IWorkspaceTemplate getWorkspaceTemplate(final String aWorkspaceTemplateName) {
        Arg.notEmpty(aWorkspaceTemplateName, "workspaceTemplateName");
        final List<IWorkspaceTemplate> _workspaceTemplates = this
                .getWorkspaceTemplates(null);
        // Configured templates are matched by exact name first.
        for (final IWorkspaceTemplate _template : _workspaceTemplates) {
            if (StringUtils.isEqual(_template.getWorkspaceTemplateName(),
                    aWorkspaceTemplateName)) {
                return _template;
            }
        }
        // Otherwise the name is tried as a class name. The class is loaded without initialization
        // and instantiated through its no-argument constructor only if it implements
        // IWorkspaceTemplate. Each call returns a fresh instance that is not added to the list,
        // and any failure, such as a class that cannot be found or instantiated, yields null.
        try {
            final Class<?> _templateClass = Class.forName(aWorkspaceTemplateName, false,
                    MongoWorkspaceService.class.getClassLoader());
            if (IWorkspaceTemplate.class.isAssignableFrom(_templateClass)) {
                final IWorkspaceTemplate _dynamicTemplate =
                        (IWorkspaceTemplate) _templateClass.newInstance();
                return _dynamicTemplate;
            }
        } catch (final Throwable _ex) {
            //workspace template not found
        }
        return null;
    }

    @Override
    public List<IWorkspaceTemplate> getWorkspaceTemplates(final Locale aLocale) {
        // The shared list is sorted on every call with the caller's locale, so its order follows
        // the most recent caller; internal callers pass null.
        if (this.workspaceTemplates == null) {
            this.workspaceTemplates = new ArrayList<IWorkspaceTemplate>();
            this.workspaceTemplates.add(this.getDefaultWorkspaceTemplate());
        }
        Collections.sort(this.workspaceTemplates, new WorkspaceTemplateLabelComparator(aLocale));
        return this.workspaceTemplates;
    }

    @Override
    public boolean hasWorkspace(final String aWorkspace) {
        return this.getWorkspaceManager().hasWorkspace(aWorkspace);
    }

    private List<IAccessibleWorkspace> internalGetWorkspaces(final Principal aPrincipal, final boolean hidden)
            throws Exception { // $codepro.audit.disable
        // Shared by the visible and hidden listings. The flag chooses both the hidden value a
        // config must have and the operation checked.
        final List<IAccessibleWorkspace> _accessibleWorkspaces = new ArrayList<IAccessibleWorkspace>();
        final Set<String> _docSet = this.getTemplateDocumentationWorkspaceNames();
        final List<String> _workspaces = this.getWorkspaceManager().getWorkspaces(aPrincipal);

        if (_workspaces != null) {
            for (final String _workspaceName : _workspaces) {
                // Skips the profile and reservation workspaces, documentation workspaces, and
                // workspaces without an /_ADMIN node before any config is loaded.
                if (StringUtils.isDifferent("UserProfiles", _workspaceName)
                        && StringUtils.isDifferent("AdministrativeReservations", _workspaceName)
                        && !_docSet.contains(_workspaceName)
                        && this.isRelevant(_workspaceName, aPrincipal)) {
                    final IWorkspaceConfig _config = this.loadWorkspaceConfig(_workspaceName, aPrincipal);

                    // A null config drops the workspace. The access check uses the repository's
                    // current user, not aPrincipal; for example, with hidden set to true a
                    // workspace needs isHidden() true and ADMINISTRATE rights.
                    if (_config != null && _config.isHidden() == hidden
                    		&& this.getRepository().getWorkspaceManager().getAccessManager().isAllowedTo(
                                    hidden ? IAccessManager.Operation.ADMINISTRATE : IAccessManager.Operation.READ,
                                                        _workspaceName, this.getRepository()
                                            .getCurrentUser())) {
                        final AccessibleWorkspace _accessibleWorkspace = new AccessibleWorkspace();
                        _accessibleWorkspace.setWorkspaceName(_workspaceName);
                        _accessibleWorkspace.setWorkspaceConfig(_config);
                        _accessibleWorkspaces.add(_accessibleWorkspace);
                    }
                }
            }
        }
        // Sorted by the workspaceName property using the repository user's locale.
        Collections.sort(_accessibleWorkspaces, new GenericComparator("workspaceName", this
                .getRepository().getUserLocale()));
        return _accessibleWorkspaces;
    }

    @Override
    public boolean isAllowedTo(final IAccessManager.Operation aOperation,
            final String aWorkspace, final Principal aPrincipal) throws Exception { // $codepro.audit.disable
        // ADMINISTRATE goes through isAllowedToAdminister so it gets that method's fallback. Other
        // operations ask the node manager's access manager directly and let its exceptions
        // propagate.
        if (IAccessManager.Operation.ADMINISTRATE.equals(aOperation)) {
            return this.isAllowedToAdminister(aWorkspace, aPrincipal);
        }
        return this.getNodeManager().getAccessManager()
                .isAllowedTo(aOperation, aWorkspace, aPrincipal);
    }

    @Override
    public boolean isAllowedToAdminister(final String aWorkspace, final Principal aPrincipal) {
        boolean _isAllowedToAdminister;
        // A null workspace asks for general administration rights, as createWorkspace and the
        // selection panel do. If the access check throws, the answer falls back to whether the
        // principal is a global admin.
        try {
            _isAllowedToAdminister = this.getNodeManager().getAccessManager()
                    .isAllowedTo(IAccessManager.Operation.ADMINISTRATE, aWorkspace, aPrincipal);
        } catch (final Exception _ex) {
            _isAllowedToAdminister = this.getNodeManager().getAccessManager().isAdmin(aPrincipal);
        }
        return _isAllowedToAdminister;
    }

    /**
     * A workspace counts as belonging to this application only if it has an /_ADMIN node, the
     * place createContentRequest stores its config.
     */
    private boolean isRelevant(final String aWorkspace, final Principal aPrincipal) throws Exception { // $codepro.audit.disable
        final INodeTouchRequest _request = new NodeTouchRequest();
        _request.setWorkspaceName(aWorkspace);
        _request.setContentPath("/_ADMIN");
        _request.setUser(aPrincipal);
        if (this.getContentManager().hasNode(_request)) {
            return true;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("The " + TextMessage.message("workspace", aWorkspace)
                    + " is not a " + DatenlaborApplication.get().getApplicationTitle() + " workspace.");
        }
        return false;
    }

    private IWorkspaceConfig loadWorkspaceConfig(final String aWorkspaceName, final Principal aPrincipal)
            throws Exception { // $codepro.audit.disable
        // Uses the repository's locale and time zone, and returns whatever config
        // getWorkspaceConfig left on the request, which internalGetWorkspaces drops when it is
        // null.
        final IWorkspaceConfigRequest _configRequest = new WorkspaceConfigRequest();
        _configRequest.setUser(aPrincipal);
        _configRequest.setUserLocale(this.getRepository().getUserLocale());
        _configRequest.setUserTimeZone(this.getRepository().getUserTimeZone());
        _configRequest.setWorkspaceName(aWorkspaceName);
        this.getWorkspaceConfig(_configRequest);
        return _configRequest.getWorkspaceConfig();
    }

    public void setWorkspaceConfig(final IWorkspaceConfigRequest aRequest)
            throws Exception { // $codepro.audit.disable
        // Applies the same existence check as getWorkspaceConfig, but storage failures propagate
        // to the caller instead of being logged.
        Arg.notNull(aRequest, "request");
        if ((aRequest.getWorkspaceName() == null)
                || !this.getWorkspaceManager().hasWorkspace(
                        aRequest.getWorkspaceName())) {
            throw new Exception("Workspace with "
                    + TextMessage.message("name", aRequest.getWorkspaceName())
                    + " does not exist.");
        }
        final IContentNodeRequest<WorkspaceConfig> _contentRequest = this
                .createContentRequest(aRequest);

        this.getContentManager().storeContent(_contentRequest);
    }

    public void setWorkspaceTemplates(final List<IWorkspaceTemplate> aTemplates) {
        // Stores the list as given, and getWorkspaceTemplates later sorts it in place. Passing
        // null makes the next getWorkspaceTemplates call rebuild a default-only list.
        this.workspaceTemplates = aTemplates;
    }
}
