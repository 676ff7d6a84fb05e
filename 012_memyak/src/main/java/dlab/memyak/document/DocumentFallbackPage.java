/*
 * Shows a stored document whose content is a Map, as a Wicket dialog page that lists every entry
 * as a key label and a multi-line value label, sorted by key. The page is built on a
 * DocumentLoadableDetachableModel, made either from workspace name, id and path or from page
 * parameters, and every content getter and setter delegates to it. Locking, unlocking, check-in,
 * recovery and soft removal each fill a request with user, content id, path and workspace name and
 * pass it to the content manager. Lock queries load the node's meta info afresh on each call.
 * Before rendering, read access to the workspace is enforced by redirecting.
 */
package dlab.memyak.document;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentLocator;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeLockRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.versioning.IVersionControl;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.document.IEditableDocument;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.status.IStatusControl;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.NodeLockRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.content.node.ContentMetaInfo;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.css.MemyakCssReference;
import dlab.memyak.document.actions.DocumentChangeTemplateAction;
import dlab.memyak.document.actions.DocumentCloseActionLink;
import dlab.memyak.document.data.DocumentLoadableDetachableModel;
import dlab.memyak.document.location.ContentLocatorNodeModel;
import dlab.memyak.document.location.ContentLocatorPathModel;
import dlab.memyak.feeds.RssResource;
import dlab.memyak.url.ContentLocationActionLink;
import dlab.memyak.url.DocumentUrlActionLink;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.collection.MapEntry;
import dlab.util.collection.MapToList;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.content.ContentLocator;
import dlab.web.dialog.DialogPage;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.wicket.RestartResponseAtInterceptPageException;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The raw Map type parameter is why getModelObject and getModel narrow their results with
 * unchecked casts.
 */
public class DocumentFallbackPage extends DialogPage implements IDocument<Map> {
    private static final long serialVersionUID = 1L;

    /**
     * The map list model.
     */
    private class MapListModel extends Model<ArrayList<MapEntry>> {
        private static final long serialVersionUID = 1L;

        /**
         * Turns the page's current Map into a list of entries via MapToList and sorts it by the
         * entries' "key" property with the page locale. If MapToList yields null, null is returned
         * unsorted. The cast requires that MapToList return an ArrayList, or a ClassCastException
         * follows.
         */
        public ArrayList<MapEntry> getSortedEntries() {
            List<MapEntry> mapList = MapToList.getList(DocumentFallbackPage.this.getModelObject());
            if (mapList != null) {
                Collections.sort(
                        mapList,
                        new GenericComparator("key", DocumentFallbackPage.this
                                .getLocale()));
            }
            return (ArrayList<MapEntry>) mapList;
        }

        /**
         * @see org.apache.wicket.model.Model#getObject()
         */
        @Override
        public ArrayList<MapEntry> getObject() {
            // Rebuilds and re-sorts the list on every call and ignores any object stored through
            // the Model setter, so each render reflects the map as currently loaded.
            return getSortedEntries();
        }
    }

    /**
     * A panel which provides placeholders for a document content.
     */
    private class DocumentFallbackContentPanel extends Panel {
        private static final long serialVersionUID = 1L;

        /**
         * Constructs the panel.
         * 
         * @param id
         *            The identifier of the panel.
         */
        public DocumentFallbackContentPanel(String id) {
            super(id);

            // The mapListView which shows the content of the document
            ListView<MapEntry> mapListView = new ListView<MapEntry>("mapEntry",
                    new MapListModel()) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void populateItem(ListItem<MapEntry> item) {
                    MapEntry mapEntry = item.getModelObject();

                    // Keys and values are turned into text with the session locale, while sorting
                    // uses the page's getLocale().
                    Label keyLabel = new Label("key", StringUtils.toString(
                            mapEntry.getKey(), DatenlaborSession.get()
                                    .getLocale()));
                    item.add(keyLabel);

                    // A MultiLineLabel keeps line breaks in long or multi-line values visible in
                    // the markup.
                    MultiLineLabel valueLabel = new MultiLineLabel("value",
                            StringUtils.toString(mapEntry.getValue(),
                                    DatenlaborSession.get().getLocale()));
                    item.add(valueLabel);
                }
            };
            add(mapListView);

        }
    }

    private static final Logger logger = LoggerFactory.getLogger(DocumentFallbackPage.class);

    /**
     * The model used for detachable workspace configuration.
     */
  	private final WorkspaceConfigModel workspaceConfigModel = 
         new WorkspaceConfigModel(new WorkspaceNameModel( this ));

    private IWorkspaceContext workspaceContext;

    /**
     * The model's content class is set to Map before init() attaches the title, dialog models and
     * actions that read from the model.
     */
    public DocumentFallbackPage(IWorkspaceName workspaceName, IContentId identifier,
            IContentPath path) {
        super(new DocumentLoadableDetachableModel(workspaceName, identifier, path));
        this.getModel().setContentClass(Map.class);

        init();
    }

    /**
     * Workspace, content id and path are resolved from the request's page parameters through a
     * ContentLocator.
     */
    public DocumentFallbackPage(PageParameters properties) {
        super(new DocumentLoadableDetachableModel(new ContentLocator(properties)));
        this.getModel().setContentClass(Map.class);

        init();
    }

    /**
     * Only logs; lock() calls it first, so locking never triggers a check-in for this page.
     */
    public void approachForAutoCheckIn() {
        logger.info("Automatic checkin is not supported for this type of document");
    }

    /**
     * Checks if the user is authorized to access this document.
     * 
     * Uses the isAllowedToAccess()-method to query the current document. If the user is not authenticated, a
     * RestartResponseAtInterceptPageException will be thrown which forces a login form. Otherwise the access attempt
     * will be rejected and an UnauthorizedAccessPage will be presented.
     */
    private void checkDocumentAccessAllowed() {
        // Only workspace read permission is tested, through isAllowedToAccess(); a lookup failure
        // there counts as denial.
        if (!isAllowedToAccess()) {
            if (!isAuthenticated()) {
                throw new RestartResponseAtInterceptPageException(DatenlaborApplication.get().getLogInPageClass());
            }
            // The rejected user id, content id and workspace are logged before the user is
            // redirected.
            logger.info(new StringBuilder().append("Unauthorized access by ").append(TextMessage.uidMessage(getUserId())).
                    append(" against ").append(TextMessage.message("cid", getModel().getContentId())).
                    append(" in ").append(TextMessage.message("workspace", getModel().getWorkspaceName())).
                    append(" has been rejected.").toString());
            // The destination page class comes from the navigation config.
            throw new RestartResponseAtInterceptPageException(
                    getNavigationConfig().getUnauthorizedAccessPage());
        }
    }

    @Override
    public void checkIn(String checkInMessage) {

        // The check-in request carries the current user and the model's id, path and workspace;
        // the message goes to version() separately.
        INodeTouchRequest nodeTouchRequest = new NodeTouchRequest();

        nodeTouchRequest.setUser(this.getUser());
        nodeTouchRequest.setContentId(getContentId());
        nodeTouchRequest.setContentPath(this.getContentPath());
        nodeTouchRequest.setWorkspaceName(this.getWorkspaceName());

        try {
            // Any Throwable from versioning is logged at info level and swallowed, so callers
            // cannot tell whether check-in succeeded.
            this.getContentManager().version(nodeTouchRequest, checkInMessage);
            // Detaching after success lets the loadable model reload the content on its next
            // access.
            this.detach();
        } catch (Throwable e) {
            logger.info("Document could not be checked in.", e);
        }
    }

    @Override
    public Panel createDialogContent(String id) {
        // The dialog page calls this with the markup id for its content area.
        return new DocumentFallbackContentPanel(id);
    }

    @Override
    public void detachModels() {
    	// The workspace config model is a plain field rather than a component model, so it is
    	// detached explicitly here before super detaches the page's own models.
    	this.workspaceConfigModel.detach();
    	super.detachModels();
    }
    
    @Override
    public void enforceUnlock() {

        // The forced unlock proceeds only if the current user holds the lock or has ADMIN_ROLE.
        // For example, a user who holds no lock and lacks the role is refused with an error log
        // and nothing is sent.
        if (!this.isLockedForCurrentUser()
                && !this.getUser().hasRole("ADMIN_ROLE")) {
            logger.error(new StringBuilder().
                    append("The user ").append(TextMessage.uidMessage(this.getUserId())).
                    append(" is not allowed to enforce an unlock of the document ").
                    append(TextMessage.message("node", this.getContentPath()))
                    .toString());
            return;
        }

        INodeLockRequest nodeLockRequest = new NodeLockRequest();

        nodeLockRequest.setUser(this.getUser());
        nodeLockRequest.setContentId(getContentId());
        nodeLockRequest.setContentPath(this.getContentPath());
        nodeLockRequest.setWorkspaceName(this.getWorkspaceName());

        try {
            // As in the other write operations, failures are logged and swallowed; detach runs
            // only after success.
            this.getContentManager().enforceUnlock(nodeLockRequest);
            this.detach();
        } catch (Throwable e) {
            logger.error("Document could not be unlocked.", e);
        }
    }

    @Override
    public IDocument<Map> getBaseDocument() {
        // This page has no base document, template class or editable page; these getters return
        // null, so callers must handle null.
        return null;
    }

    @SuppressWarnings("unchecked")
    public Class<Map<String, Object>> getContentClass() {
    	// A generic class literal is not possible, so the HashMap class is cast through Class<?>.
    	// The result is HashMap regardless of the Map class set on the model.
    	return (Class<Map<String, Object>>) (Class<?>) new HashMap<String, Object>().getClass();
    }

    public String getContentId() {
        return this.getModel().getContentId();
    }

    /**
     * @see dlab.api.memyak.document.IDocument#getContentPath()
     */
    public String getContentPath() {
        return this.getModel().getContentPath();
    }

    @Override
    public Class<? extends IDocumentTemplate<Map>> getDocumentTemplateClass() {
        return null;
    }

    @Override
    public IEditableDocument<Map> getEditableDocumentPage() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public DocumentLoadableDetachableModel<Map> getModel() {
        // Both constructors pass a DocumentLoadableDetachableModel to super, so this cast holds as
        // long as the default model is not replaced.
        return (DocumentLoadableDetachableModel<Map>) this.getDefaultModel();
    }

    @Override
    public Map<Object, Object> getModelObject() {
        return (Map<Object, Object>) this.getDefaultModelObject();
    }

    public IStatusControl getStatusControl() {
        // Delegates to the workspace config resolved through the config model, without the null
        // check that getWorkspaceLocale applies.
        return this.getWorkspaceConfig().getStatusControl();
    }

    @Override
    public long getVersionCount() {
        // No versions are reported, and versioning is declared as NEVER for this page.
        return 0;
    }

    @Override
    public IVersionControl.VersioningAction getVersioningAction() {
        return IVersionControl.VersioningAction.NEVER;
    }

    public IWorkspaceConfig getWorkspaceConfig() {
        // The config is resolved through a WorkspaceNameModel bound to this page, so it follows
        // the workspace name held in the document model.
        return (IWorkspaceConfig) this.workspaceConfigModel.getObject();
    }

	public IWorkspaceContext getWorkspaceContext() {
	    return workspaceContext;
	}

    public Locale getWorkspaceLocale() {
        // With no workspace config, the locale is null.
        return (this.getWorkspaceConfig() != null) ? this.getWorkspaceConfig().getWorkspaceLocale() : null;
    }

    public String getWorkspaceName() {
        return this.getModel().getWorkspaceName();
    }

	public IWorkspaceService<?, ?> getWorkspaceService() {
		// Returns the application-wide workspace service; no page state is involved.
		return MemyakApplication.get().getWorkspaceService();
	} 

    @Override
    public boolean hasSoftRemovalMarker() {
        return false;
    }

    private void init() {
        // Adds the shared stylesheet and an RSS header contribution for this page's workspace.
        this.add(new HeaderCSSContribution(MemyakCssReference.INSTANCE));
        this.add(RssResource.INSTANCE.getHeaderContribution(new WorkspaceNameModel(this)));

        // Title, identifier and type are models read at render time; the property models read the
        // "identifier" and "documentType" properties of the document model.
        this.setPageTitle(new ContentLocatorNodeModel(this.getModel()));
        this.setDialogIdentifier(new PropertyModel(this.getModel(), "identifier"));
        this.setDialogType(new PropertyModel(this.getModel(), "documentType"));
        this.setDialogTitle(new ContentLocatorPathModel(this));

        // The close action goes into the dialog actions; template change, location and URL go into
        // the content actions, which onBeforeRender may clear.
        this.addDialogAction(new DocumentCloseActionLink());
        this.addDialogContentAction(new DocumentChangeTemplateAction( this.getModel()));

        // The document model is cast to IContentLocator and IDirectAccessInfo here, so it must
        // implement both interfaces.
        this.addDialogContentAction(new ContentLocationActionLink((IContentLocator) this.getModel(),
                (IModel) null));
        this.addDialogContentAction(new DocumentUrlActionLink((IDirectAccessInfo) this.getModel()));
}

    public boolean isAllowedToAccess() {
    	// Document access reduces to read permission on the workspace; no per-document check is
    	// made.
    	return isAllowedToAccessWorkspace() ;
    }

    private boolean isAllowedToAccessWorkspace() {
        try {
            // Any exception from the access manager yields false and is logged only at debug
            // level, which sends the user to login or to the unauthorized page.
            return this.getAccessManager().isAllowedTo(IAccessManager.Operation.READ,
                    this.getWorkspaceName(), this.getUser());
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failure when determining workspace access rights", e);
            }
            return false;
        }
    }
    
    @Override
    public boolean isAllowedToEdit() {
        // Editing and removal are never allowed from this page.
        return false;
    }

    @Override
    public boolean isAllowedToLock() {
        // Requires authentication, and each call issues a meta-info load through
        // isLockedForAnotherUser.
        return ((this.isAuthenticated()) && !this.isLockedForAnotherUser());
    }

    public boolean isAllowedToRemove() {
        return false;
    }

    public boolean isAllowedToUnlock() {
        // The ADMIN_ROLE branch does not require authentication. An admin may unlock a lock held
        // by someone else, while a plain user may unlock only their own.
        return ((this.isAuthenticated() && this.isLockedForCurrentUser()) || this.getUser().getRoles().contains(
                "ADMIN_ROLE"));
    }


    @Override
    public boolean isCheckedIn() {
        // Always false here.
        return false;
    }

    @Override
    public boolean isLocked() {

        // if we dont have a content id, we have a new object which is not locked
        if (!this.isNew()) {
            IContentNodeRequest<ContentMetaInfo> nodeRequest = new ContentNodeRequest<ContentMetaInfo>();

            nodeRequest.setContentClass(ContentMetaInfo.class);
            nodeRequest.setWorkspaceName(this.getWorkspaceName());
            nodeRequest.setContentId(getContentId());
            nodeRequest.setContentPath(this.getContentPath());
            nodeRequest.setUser(this.getUser());

            try {
                // The load fills the request's content with the node's ContentMetaInfo; the three
                // other lock queries repeat this same round trip.
                this.getContentManager().loadContentNodeIgnoreUtilityScope(nodeRequest);

                // A missing node, or any Throwable during the load, falls through to false.
                if (nodeRequest.getContent() != null) {
                    return nodeRequest.getContent().isLocked();
                }

            } catch (Throwable e) {
                logger.error("Could not detect locking status.", e);
            }
        }

        return false;
    }

    @Override
    public boolean isLockedEnduring() {

        // if we dont have a content id, we have a new object which is not
        // locked enduring
        if (!this.isNew()) {
            IContentNodeRequest<ContentMetaInfo> nodeRequest = new ContentNodeRequest<ContentMetaInfo>();

            nodeRequest.setContentClass(ContentMetaInfo.class);
            nodeRequest.setWorkspaceName(this.getWorkspaceName());
            nodeRequest.setContentId(getContentId());
            nodeRequest.setContentPath(this.getContentPath());
            nodeRequest.setUser(this.getUser());

            try {
                this.getContentManager().loadContentNodeIgnoreUtilityScope(nodeRequest);

                if (nodeRequest.getContent() != null) {
                    // Distinguishes an enduring lock from any lock; the same fallbacks to false
                    // apply.
                    return nodeRequest.getContent().isLockedEnduring();
                }
            } catch (Throwable e) {
                logger.error("Could not detect locking status.", e);
            }
        }

        return false;
    }

    public boolean isLockedForAnotherUser() {

        // if we dont have a content id, we have a new object which is not
        // locked
        if (!this.isNew()) {
            IContentNodeRequest<ContentMetaInfo> nodeRequest = new ContentNodeRequest<ContentMetaInfo>();

            nodeRequest.setContentClass(ContentMetaInfo.class);
            nodeRequest.setWorkspaceName(this.getWorkspaceName());
            nodeRequest.setContentId(getContentId());
            nodeRequest.setContentPath(this.getContentPath());
            nodeRequest.setUser(this.getUser());

            try {
                this.getContentManager().loadContentNodeIgnoreUtilityScope(nodeRequest);

                if (nodeRequest.getContent() != null) {
                    // Lock holder ids are compared ignoring case, so "Alice" and "alice" count as
                    // the same user. If the holder id were null, the resulting exception would be
                    // caught here and false returned.
                    return (nodeRequest.getContent().isLocked() && !nodeRequest
                            .getContent().getLockedByUid().equalsIgnoreCase(this.getUserId()));
                }

            } catch (Throwable e) {
                logger.error("Could not detect locking status.", e);
            }
        }

        return false;
    }

    @Override
    public boolean isLockedForCurrentUser() {

        // if we dont have a content id, we have a new object which is not
        // locked
        if (!this.isNew()) {

            IContentNodeRequest<ContentMetaInfo> nodeRequest = new ContentNodeRequest<ContentMetaInfo>();

            nodeRequest.setContentClass(ContentMetaInfo.class);
            nodeRequest.setWorkspaceName(this.getWorkspaceName());
            nodeRequest.setContentId(getContentId());
            nodeRequest.setContentPath(this.getContentPath());
            nodeRequest.setUser(this.getUser());

            try {
                this.getContentManager().loadContentNodeIgnoreUtilityScope(nodeRequest);

                if (nodeRequest.getContent() != null) {
                    // The mirror image of isLockedForAnotherUser: true only when a lock exists and
                    // its holder id matches the current user id, ignoring case.
                    return (nodeRequest.getContent().isLocked() && nodeRequest
                            .getContent().getLockedByUid().equalsIgnoreCase(this.getUserId()));
                }
            } catch (Throwable e) {
                logger.error("Could not detect locking status.", e);
            }
        }

        return false;
    }

    @Override
    public boolean isLockingStatusVisible() {
        // The locking status is never shown; setLockingStatusVisible ignores its argument.
        return false;
    }

    public boolean isNew() {
        // A document counts as new exactly when its content id is empty according to
        // StringUtils.isEmpty; every lock query and unlock() depend on this.
        return StringUtils.isEmpty(this.getContentId());
    }

    public boolean isVersion() {
        return false;
    }

    @Override
    public void lock(ILockingControl.LockingDuration lockOption) {

        // The auto-check-in hook runs before the lock request is built; here it only logs.
        this.approachForAutoCheckIn();

        INodeLockRequest nodeLockRequest = new NodeLockRequest();

        nodeLockRequest.setUser(this.getUser());
        // The requested duration is passed through unchanged; it is the only field the unlock
        // requests do not carry.
        nodeLockRequest.setLockingDuration(lockOption);
        nodeLockRequest.setContentId(getContentId());
        nodeLockRequest.setContentPath(this.getContentPath());
        nodeLockRequest.setWorkspaceName(this.getWorkspaceName());

        try {
            this.getContentManager().lock(nodeLockRequest);
            this.detach();
        } catch (Throwable e) {
            // Lock failures are logged at info level and swallowed.
            logger.info("Document could not be locked.", e);
        }
    }

    /**
     * @see org.apache.wicket.Component#onBeforeRender()
     */
    @Override
    protected void onBeforeRender() {
        // The access check runs before super.onBeforeRender, so a redirect is thrown before any
        // child component renders.
        this.checkDocumentAccessAllowed();

        // Both conditions are false in this class, so the content actions are cleared only if a
        // subclass overrides isVersion or hasSoftRemovalMarker.
        if (this.isVersion() || this.hasSoftRemovalMarker()) {
            this.getDialogContentActions().clear();
        }

        super.onBeforeRender();
    }

    @Override
    public void recover() {

        // Unlike lock, unlock and check-in, recovery does not detach afterwards, so already loaded
        // content stays cached until the next detach.
        INodeTouchRequest nodeTouchRequest = new NodeTouchRequest();

        nodeTouchRequest.setContentId(getContentId());
        nodeTouchRequest.setContentPath(this.getContentPath());
        nodeTouchRequest.setWorkspaceName(this.getWorkspaceName());
        nodeTouchRequest.setUser(this.getUser());

        try {
            this.getContentManager().recoverContent(nodeTouchRequest);
        } catch (Throwable e) {
            logger.error("Document could not be recovered", e);
        }
    }

    @Override
    public void setBaseDocument(IDocument<?> baseDocument) {
        // A base document cannot be set on this page.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setContentId(IContentId contentId) {
        // The content id, path and workspace setters write through to the document model, which
        // the getters read from.
        getModel().setContentId(contentId);
    }

    public void setContentId(String contentId) {
        this.getModel().setContentId(contentId);
    }

    @Override
    public void setContentPath(IContentPath contentPath) {
        this.getModel().setContentPath(contentPath);
    }

    public void setContentPath(String contentPath) {
        this.getModel().setContentPath(contentPath);
    }

    /**
     * Intentionally empty, so the locking status remains hidden.
     */
    @Override
    public void setLockingStatusVisible(boolean lockingStatusVisible) {
    }

	public void setWorkspaceContext(IWorkspaceContext context) {
	    this.workspaceContext = context;
	}

    @Override
    public void setWorkspaceName(IWorkspaceName workspaceName) {
        this.getModel().setWorkspaceName(workspaceName);
    }

    public void setWorkspaceName(String workspaceName) {
        this.getModel().setWorkspaceName(workspaceName);
    }

    /**
     * Soft removal takes the user from the session instead of getUser(), performs no permission
     * check and does not detach.
     */
    public void softRemoval() {

        INodeTouchRequest nodeTouchRequest = new NodeTouchRequest();

        nodeTouchRequest.setContentId(getContentId());
        nodeTouchRequest.setContentPath(this.getContentPath());
        nodeTouchRequest.setWorkspaceName(this.getWorkspaceName());
        nodeTouchRequest.setUser(DatenlaborSession.get().getUser());

        try {
            this.getContentManager().softRemoveContent(nodeTouchRequest, true);
        } catch (Throwable e) {
            logger.error("Document could not be removed", e);
        }
    }

    public void unlock() {
        // New documents, and users for whom isAllowedToUnlock is false, return silently without a
        // request.
        if ((this.isNew()) || !this.isAllowedToUnlock()) {
            return;
        }

        INodeLockRequest nodeLockRequest = new NodeLockRequest();

        // The session user is used, consistent with softRemoval but not with lock() and checkIn().
        nodeLockRequest.setUser(DatenlaborSession.get().getUser());
        nodeLockRequest.setContentId(getContentId());
        nodeLockRequest.setContentPath(this.getContentPath());
        nodeLockRequest.setWorkspaceName(this.getWorkspaceName());

        try {
            this.getContentManager().unlock(nodeLockRequest);
            // Detaching after a successful unlock makes later model reads fetch fresh content.
            this.detach();
        } catch (Throwable e) {
            logger.error("Document could not be unlocked.", e);
        }
    }
}
