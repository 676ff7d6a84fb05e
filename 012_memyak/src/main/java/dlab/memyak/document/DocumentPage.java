/*
 * Wicket base page for showing one document, whose content comes from a detachable document model
 * addressed by workspace name, content id and content path. Each constructor builds or accepts
 * that model, records the template class on it and runs init, which sets default content and adds
 * the header contributions, top line, dialog properties and action links. Lock-state queries ask
 * the content manager for fresh node metadata on every call. Lock, unlock, check-in and forced
 * unlock send a request and then detach the page so the model reloads. onBeforeRender enforces
 * read access and picks the top line before rendering, and the inner models let actions read page
 * state lazily.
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
import dlab.api.memyak.content.IContentIterator;
import dlab.api.memyak.content.IContentIteratorConsumer;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IDocumentContent;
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
import dlab.memyak.actions.CloneDocumentActionLink;
import dlab.memyak.actions.GenericSubjectAction;
import dlab.memyak.actions.RemoveDocumentActionLink;
import dlab.memyak.actions.SendActionLink;
import dlab.memyak.actions.TemplateDocumentationActionLink;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.css.MemyakCssReference;
import dlab.memyak.document.actions.DocumentChangeTemplateAction;
import dlab.memyak.document.actions.DocumentCloseActionLink;
import dlab.memyak.document.actions.DocumentEditActionLink;
import dlab.memyak.document.actions.DocumentNavigationActionLink;
import dlab.memyak.document.actions.OpenDeveloperInfoActionLink;
import dlab.memyak.document.data.DocumentLoadableDetachableModel;
import dlab.memyak.document.data.IDocumentModel;
import dlab.memyak.failure.LoadFailurePage;
import dlab.memyak.feeds.RssResource;
import dlab.memyak.locking.EnduringLockingActionLink;
import dlab.memyak.locking.EnforceUnlockActionLink;
import dlab.memyak.locking.LockingInfoWithTopLinePanel;
import dlab.memyak.softremoval.SoftRemovalInfoPanel;
import dlab.memyak.subscription.SubscriptionActionLink;
import dlab.memyak.url.ContentLocationActionLink;
import dlab.memyak.url.DocumentUrlActionLink;
import dlab.memyak.versioning.ShowVersionsActionLink;
import dlab.memyak.versioning.VersionInfoPanel;
import dlab.memyak.versioning.VersioningActionCurrent;
import dlab.memyak.versioning.VersioningActionLink;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.content.ContentLocator;
import dlab.web.dialog.DialogPage;
import dlab.web.message.MessagePage;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.RestartResponseAtInterceptPageException;
import org.apache.wicket.RuntimeConfigurationType;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclass of all pages referring to a document.
 *
 * @param <T> type of the document content
 */
public abstract class DocumentPage<T extends IGenericContent> extends DialogPage implements IDocument<T>,IContentIteratorConsumer{

	private static final long serialVersionUID = 1L;
	/**
	 * Logging instance
	 */
	private static final Logger logger = LoggerFactory.getLogger(DocumentPage.class);

	  /**
	    * Return styles for rendering.
	    */
	  public class ClassificationModel extends Model<String> {

	    private static final long serialVersionUID = 1L;

	    @Override
	    public String getObject() {
	      // Evaluated at each render because init attaches this model to the class attribute, so a
	      // fast-lane document renders with "dialogContentClassification fastLane" and any other
	      // with the plain class.
	      if (getModelObject().isFastLane()) {
	        return "dialogContentClassification fastLane";
	      } else {
	        return "dialogContentClassification";
	      }
	    }

	  }

	  /**
	    * Model providing the content iterator of this page
	    */
	  public class ContentIteratorModel extends Model<IContentIterator> {

	    private static final long serialVersionUID = 1L;

	    @Override
	    public IContentIterator getObject() {
	      // Reads the field at call time rather than capturing it, so navigation links built in
	      // init still see an iterator that setContentIterator supplies later, or null if none was
	      // ever set.
	      return DocumentPage.this.contentIterator;
	    }

	  }

	  /**
	    * Model corresponding to this page
	    */
	  public class DocumentPageModel extends Model<IDocumentContent> {

	    private static final long serialVersionUID = 1L;

	    @Override
	    public IDocumentContent getObject() {
	      // Goes through the page each time, so after a detach it yields the freshly reloaded
	      // content object.
	      return DocumentPage.this.getModelObject();
	    }
	  }

	  /**
	    * Model responsible to access response page implementation
	    */
	  public class ResponsePageModel extends Model<Page> {

	    private static final long serialVersionUID = 1L;

	    @Override
	    public Page getObject() {
	      // Resolved when asked, so the navigation links get whatever response page is current at
	      // click time.
	      return DocumentPage.this.getResponsePage();
	    }

	  }

	  /**
	   * Stored by setBaseDocument with an unchecked cast and handed back unchanged by
	   * getBaseDocument.
	   */
	  private IDocument<T> baseDocument;

	  /**
	   * Null until setContentIterator is called; detachModels and the navigation models have to
	   * cope with that.
	   */
	  private IContentIterator contentIterator;

	  /**
	   * Kept as a field so onBeforeRender can put the locking panel back as the top line after a
	   * version or soft-removal panel replaced it.
	   */
	  private LockingInfoWithTopLinePanel lockingInfoPanel;

	  /**
	   * Visible by default; only setLockingStatusVisible changes it.
	   */
	  private boolean lockingStatusVisible = true;

	  /**
	   * Derives the workspace configuration from a workspace-name model bound to this page, and is
	   * detached in detachModels so the configuration is looked up again on a later request.
	   */
	  private final WorkspaceConfigModel workspaceConfigModel = new WorkspaceConfigModel(new WorkspaceNameModel(this));
	  
	  /**
	   * Only stored and returned here; nothing in this class reads it.
	   */
	  private IWorkspaceContext workspaceContext;
	  
	  /**
	   * constructor
	   * 
	   * @param workspaceName
	   * @param contentId
	   * @param contentPath
	   */
	  public DocumentPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
	    // getDocumentTemplateClass is called from the constructor, so a subclass override runs
	    // before the subclass's own fields are initialized and must not depend on them.
	    super(new DocumentLoadableDetachableModel<T>(workspaceName, contentId, contentPath));

	    getModel().setDocumentTemplateClass(getDocumentTemplateClass());

	    init();
	  }

	  /**
	   * constructor
	   * 
	   * @param model
	   */
	  public DocumentPage(LoadableDetachableModel<T> model) {
	    // The passed model must also implement IDocumentModel, because getModel casts the default
	    // model and the next line would otherwise throw ClassCastException.
	    super(model);

	    getModel().setDocumentTemplateClass(getDocumentTemplateClass());

	    init();
	  }

	  /**
	   * constructor
	   * 
	   * @param parameters
	   */
	  public DocumentPage(final PageParameters parameters) {
	    // The content locator is read from the request's page parameters, so a bookmarked URL can
	    // rebuild the page.
	    super(new DocumentLoadableDetachableModel<T>(new ContentLocator(parameters)));

	    getModel().setDocumentTemplateClass(getDocumentTemplateClass());

	    init();
	  }
	  
	  /**
	   * adds development actions to the page if it is running on development mode.
	   */
	  public void addDeveloperActions() {
	    // Only in DEVELOPMENT configuration; the developer-info link is passed position 0 among
	    // the dialog content actions.
	    if (DatenlaborApplication.get().getConfigurationType().equals(RuntimeConfigurationType.DEVELOPMENT)) {
	      addDialogContentAction(new OpenDeveloperInfoActionLink(this), 0);
	    }
	  }

	  /**
	    * Delegates the approach for an automatic check in to the document content.
	    */
	  public void approachForAutoCheckIn() {
	    getModelObject().approachForAutoCheckIn();
	  }

	  /**
	    * Prevent unauthorized access to the document; unauthenticated users are
	    * redirected to the login page.
	    */
	  private void checkDocumentAccessAllowed() {
	    // Authentication is tested only after access is denied: an anonymous user is sent to the
	    // login page through an intercept, so Wicket can return to this page after login, while a
	    // logged-in user without rights is logged and redirected.
	    if (!isAllowedToAccess()) {
	      if (!isAuthenticated()) {
	        throw new RestartResponseAtInterceptPageException(DatenlaborApplication.get().getLogInPageClass());
	      }

	      // The logged content id and workspace come from the page parameters, not from the model.
	      logger.info(new StringBuilder("Unauthorized access by ").append(TextMessage.uidMessage(getUserId())).append(" against ")
	          .append(TextMessage.message("cid", new ContentId(this.getPageParameters()))).append(" in ").append(TextMessage.message("workspace", new WorkspaceName(this.getPageParameters())))
	          .append(" has been rejected.").toString());
	      throw new RestartResponseAtInterceptPageException(getNavigationConfig().getUnauthorizedAccessPage());
	    }
	  }

	  /**
	   * ensure that a recent version of this document has been saved to the content directory.
	   * {@inheritDoc}
	   */
	  @Override
	  public void checkIn(String comment) {
	    // A new document has no content id, so there is nothing to version and the call does
	    // nothing.
	    if (!isNew()) {
	      INodeTouchRequest request = new NodeTouchRequest();
	      request.setUser(getUser());
	      request.setContentId(getContentId());
	      request.setContentPath(getContentPath());
	      request.setWorkspaceName(getWorkspaceName());

	      try {
	        // After a successful versioning the page detaches so the model reloads. Any failure is
	        // logged at info level and swallowed, so callers get no signal that the check-in
	        // failed.
	        getContentManager().version(request, comment);
	        detach();
	      } catch (Throwable t) {
	        logger.info("Document could not be checked in.", t);
	      }
	    }
	  }

	  /**
	    * Create the default content of this document
	    * 
	    * @return the default content, or null if the template could not be instantiated
	    */
	  public T createDefaultContent() {
	    @SuppressWarnings("unchecked")
		IDocumentTemplate<T> template = null;
	    try {
	      // A fresh template is created by reflection through its no-argument constructor on every
	      // call. Any failure, including a template that cannot be instantiated, is logged and
	      // turns into a null result, so init may set null default content.
	      template = (IDocumentTemplate<T>)getDocumentTemplateClass().newInstance();
	      return template.createDefaultContent(getLocale());
	    } catch (Throwable t) {
	      logger.error("The document template class could not be instantiated", t);
	    }
	    return null;
	  }

	  /**
	    * always use the subjectAction when displaying a title
	    */
	  public Component createDialogTitle(final String id) {
	    return new GenericSubjectAction(id, getModel(), false);
	  }

	  public MessagePage createLoadFailurePrompt() {
	    // The failure prompt records this page as the response to come back to.
	    LoadFailurePage prompt = new LoadFailurePage();
	    prompt.storeResponseFrom(this);
	    return prompt;
	  }

	  @Override
	  public void detachModels() {
	    // The workspace configuration and the iterator are detached before the page's own models
	    // so their cached values are dropped at the end of the request; the null checks cover an
	    // iterator that was never set.
	    if (workspaceConfigModel != null) {
	      workspaceConfigModel.detach();
	    }
	    if (contentIterator != null) {
	      contentIterator.detach();
	    }
	    super.detachModels();
	  }

	  /**
	    * Remove a lock from other users.
	    */
	  @Override
	  public void enforceUnlock() {
	    // Only the current locker and administrators are allowed to unlock
	    // content.
	    if (isLockedForCurrentUser() || getUser().hasRole("ADMIN_ROLE")) {
	      // Allowed for the user holding the lock or anyone with ADMIN_ROLE. On success the page
	      // detaches so the next read reloads the lock state; failures are logged, not rethrown.
	      INodeLockRequest request = new NodeLockRequest();
	      request.setUser(getUser());
	      request.setContentId(getContentId());
	      request.setContentPath(getContentPath());
	      request.setWorkspaceName(getWorkspaceName());

	      try {
	        getContentManager().enforceUnlock(request);
	        detach();
	      } catch (Throwable t) {
	        logger.error("Document could not be unlocked.", t);
	      }
	    } else {
	      // A refused request only writes an error log; no exception reaches the caller.
	      logger.error(new StringBuilder("The user ").append(TextMessage.uidMessage(getUserId())).append(" is not allowed to enforce an unlock of the document ")
	          .append(TextMessage.message("node", getContentPath())).toString());
	    }
	  }

	  /**
	   * {@inheritDoc}
	   */
	  @Override
	  public IDocument<T> getBaseDocument() {
	    return baseDocument;
	  }

	  /**
	    * Obtain content class from template
	    * 
	    * @return the content class, or null if the template could not be instantiated
	    */
	  public Class<? extends T> getContentClass() {
	    // Like createDefaultContent, this builds a new template instance per call and returns null
	    // on any failure.
	    try {
	      return ((IDocumentTemplate<T>)getDocumentTemplateClass().newInstance()).getContentClass();
	    } catch (Throwable t) {
	      logger.error("Failure when getting content class", t);
	    }
	    return null;
	  }

	  @Override
	  public String getContentId() {
	    return getModel().getContentId();
	  }

	  @Override
	  public String getContentPath() {
	    return getModel().getContentPath();
	  }

	  /**
	    * use the documentTemplateClass of this page to obtain a new editable
	    * instance of the page.
	    */
	  @Override
	  public IEditableDocument<T> getEditableDocumentPage() {
	    @SuppressWarnings("unchecked")
		IDocumentTemplate<T> template = null;
	    try {
	      // A failed instantiation is logged here and leaves template null.
	      template = (IDocumentTemplate<T>)getDocumentTemplateClass().newInstance();
	    } catch (Throwable t) {
	      logger.error("The document template class could not be instantiated", t);
	    }
	    // The string location values are wrapped back into location objects so the template can
	    // address the same node for editing.
	    return template.createEditDocument(new WorkspaceName(this.getWorkspaceName()), new ContentId(this.getContentId()), new ContentPath(this.getContentPath()));
	  }

	  @SuppressWarnings("unchecked")
	  @Override
	  public IDocumentModel<T> getModel() {
	    // Precondition for the whole page: the default model must implement IDocumentModel, which
	    // the DocumentLoadableDetachableModel constructors provide.
	    return (IDocumentModel<T>)getDefaultModel();
	  }

	  @SuppressWarnings("unchecked")
	  @Override
	  public T getModelObject() {
	    return (T)getDefaultModelObject();
	  }

	  public IStatusControl getStatusControl() {
	    // Reads the configuration resolved for the current workspace name.
	    return getWorkspaceConfig().getStatusControl();
	  }

	  /**
	   * get method. <br/>
	   * 
	   * @see IDocument#getVersionCount()
	   */
	  @Override
	  public long getVersionCount() {
	    return getModelObject().getVersionCount();
	  }

	  /**
	   * get method. <br/>
	   * 
	   * @see IDocument#getVersioningAction()
	   * @return the versioning action, NEVER if none is set
	   */
	  @Override
	  public IVersionControl.VersioningAction getVersioningAction() {
	    // A null action is reported as NEVER so callers need no null check.
	    if (getModelObject().getVersioningAction() == null) {
	      return IVersionControl.VersioningAction.NEVER;
	    }

	    return getModelObject().getVersioningAction();
	  }

	  public IWorkspaceConfig getWorkspaceConfig() {
	    return workspaceConfigModel.getObject();
	  }
	  
	  public IWorkspaceContext getWorkspaceContext(){
		  return workspaceContext;
	  }

	  public Locale getWorkspaceLocale() {
	    // Returns null when no workspace configuration is available instead of failing.
	    return getWorkspaceConfig() != null ? getWorkspaceConfig().getWorkspaceLocale() : null;
	  }

	  /**
	    * {@inheritDoc}
	    */
	  @Override
	  public String getWorkspaceName() {
	    return getModel().getWorkspaceName();
	  }

	  public IModel<String> getWorkspaceNameModel() {
	    // The anonymous model reads the workspace name at each access, so it follows later
	    // setWorkspaceName calls.
	    return new Model<String>() {

	      private static final long serialVersionUID = 1L;

	      @Override
	      public String getObject() {
	        return DocumentPage.this.getWorkspaceName();
	      }
	    };
	  }

	  public IWorkspaceService<?, ?> getWorkspaceService() {
	    // The service comes from the application, so every page shares it.
	    return MemyakApplication.get().getWorkspaceService();
	  }

	  /**
	   * {@inheritDoc}
	   */
	  @Override
	  public boolean hasSoftRemovalMarker() {
	    return getModelObject().hasSoftRemovalMarker();
	  }

	  private void init() {

	    // Make sure that the new page gets the default content
	    getModel().setDefaultContent(createDefaultContent());

	    // From here on components and actions are added; their models read the page model lazily,
	    // so they reflect content that is loaded later.
	    add(new HeaderCSSContribution(MemyakCssReference.INSTANCE));
	    add(RssResource.INSTANCE.getHeaderContribution(new WorkspaceNameModel(this)));
	    // The assignment keeps a reference to the panel for onBeforeRender, which may swap the top
	    // line and later restore this panel.
	    setTopLine(lockingInfoPanel = new LockingInfoWithTopLinePanel("topLine", this.getModel()));
	    // The identifier and, below, the document type are read as bean properties of the model at
	    // render time.
	    setDialogIdentifier(new PropertyModel<String>(this.getModel(), "identifier"));
	    getDialogContentClassification().add(new AttributeModifier("class", new ClassificationModel()));
	    setDialogType(new PropertyModel<String>(this.getModel(), "documentType"));
	    setDialogTitle(new SubjectModel(this.getModel()));
	    setPageTitle(new SubjectModel(this.getModel(), false, false, false, true));

	    addDeveloperActions();
	    addDialogAction(new DocumentCloseActionLink());
	    addDialogAction(new DocumentEditActionLink());
	    addDialogAction(new EnforceUnlockActionLink());
	    addDialogAction(new EnduringLockingActionLink());
	    addDialogAction(new RemoveDocumentActionLink(this.getModel(), RemoveDocumentActionLink.Context.DOCUMENT));
	    addDialogAction(new CloneDocumentActionLink(this.getModel()));
	    addDialogAction(new VersioningActionCurrent(this.getModel(), true));
	    // Given Integer.MAX_VALUE as its position, the largest possible value.
	    addDialogAction(new TemplateDocumentationActionLink(getWorkspaceNameModel()), Integer.MAX_VALUE);

	    /*
	     * navigation links to the previous and next document of the content
	     * iterator.
	     */
	    addDialogAction(new DocumentNavigationActionLink(dlab.memyak.document.actions.DocumentNavigationActionLink.NavigationDirection.UP, new DocumentPageModel(), new ResponsePageModel(),
	        new ContentIteratorModel()));
	    // The UP and DOWN links share the same three lazy models, so both navigate within whatever
	    // iterator is current when they are used.
	    addDialogAction(new DocumentNavigationActionLink(dlab.memyak.document.actions.DocumentNavigationActionLink.NavigationDirection.DOWN, new DocumentPageModel(), new ResponsePageModel(),
	        new ContentIteratorModel()));

	    addDialogContentAction(new DocumentChangeTemplateAction(this.getModel()));
	    addDialogContentAction(new VersioningActionLink());
	    addDialogContentAction(new ShowVersionsActionLink());
	    addDialogContentAction(new SubscriptionActionLink(this.getModel()));
	    addDialogContentAction(new SendActionLink(this.getModel()));
	    // The casts require the document model to implement IContentLocator here and
	    // IDirectAccessInfo on the next line.
	    addDialogContentAction(new ContentLocationActionLink((IContentLocator) this.getModel(), new SubjectModel(this.getModel(), false, false, false, true)));
	    addDialogContentAction(new DocumentUrlActionLink((IDirectAccessInfo) this.getModel()));
	  }

	  /**
	   * whether the current user is allowed to access the document.<br/>
	   * 
	   * @return true if read access is allowed. false otherwise.
	   */
	  public boolean isAllowedToAccess() {
	    // Read access to the document is currently the same as read access to its workspace.
	    return isAllowedToAccessWorkspace();
	  }

	  /**
	   * whether the current user is allowed to access this workspace.
	   * 
	   * @return true if he is allowed to use the workspace. false otherwise.
	   */
	  private boolean isAllowedToAccessWorkspace() {
	    try {
	      // Any exception while checking rights counts as denial; it is logged only at debug
	      // level.
	      return getAccessManager().isAllowedTo(IAccessManager.Operation.READ, getWorkspaceName(), getUser());
	    } catch (Exception t) {
	    	if(logger.isDebugEnabled()) logger.debug("Failure when determining workspace access rights",t);
	    	
	    	return false;
	    }
	  }

	  /**
	   * module is edit allowed method.<br/>
	   * 
	   * @see IDocument#isAllowedToEdit()
	   */
	  @Override
	  public boolean isAllowedToEdit() {
	    // A new document is always editable; a stored one defers to its content.
	    if (isNew() || getModelObject().isAllowedToEdit()) {
	      // fine
	    } else {
	      return false;
	    }

	    return true;
	  }

	  /**
	   * whether the current user may edit, is authenticated and the document is not locked by another user.<br/>
	   * 
	   * {@inheritDoc}
	   */
	  @Override
	  public boolean isAllowedToLock() {
	    // All three must hold. A new document is never reported as locked, so only editability and
	    // authentication matter for it.
	    if (isAllowedToEdit() && isAuthenticated() && !isLockedForAnotherUser()) {
	      return true;
	    }

	    return false;
	  }

	  public boolean isAllowedToRemove() {
	    // A document that was never saved cannot be removed; otherwise the content decides.
	    if (isNew() || !getModelObject().isAllowedToRemove()) {
	      return false;
	    } else {
	      return true;
	    }
	  }

	  public boolean isAllowedToUnlock() {
	    // Evaluates as (authenticated and locked by this user) or (user roles contain ADMIN_ROLE).
	    if (isAuthenticated() && isLockedForCurrentUser() || getUser().getRoles().contains("ADMIN_ROLE")) {
	      return true;
	    } else {
	      return false;
	    }
	  }

	  @Override
	  public boolean isCheckedIn() {
	    // Delegated to the content object.
	    return getModelObject().isCheckedIn();
	  }

	  @Override
	  public boolean isLocked() {
	    if (!isNew()) {
	      // Each call loads node metadata from the content manager without caching, so the answer
	      // reflects other users' changes but costs a lookup. A node that is not found, a load
	      // failure and a new document all report false.
	      IContentNodeRequest<ContentMetaInfo> request = new ContentNodeRequest<ContentMetaInfo>();
	      request.setContentClass(ContentMetaInfo.class);
	      request.setWorkspaceName(getWorkspaceName());
	      request.setContentId(getContentId());
	      request.setContentPath(getContentPath());
	      request.setUser(getUser());

	      try {
	        getContentManager().loadContentNodeIgnoreUtilityScope(request);
	        // document not found - probably was removed
	        if (request.getContent() == null) {
	          return false;
	        } else {
	          return request.getContent().isLocked();
	        }
	      } catch (Throwable t) {
	        logger.error("Could not detect locking status.", t);
	        return false;
	      }
	    } else {
	      return false;
	    }
	  }

	  /**
	   * whether the document is locked with enduring duration.<br/>
	   * 
	   * {@inheritDoc}
	   */
	  @Override
	  public boolean isLockedEnduring() {
	    // Same lookup as isLocked, but reports the enduring lock flag.
	    if (!isNew()) {
	      IContentNodeRequest<ContentMetaInfo> request = new ContentNodeRequest<ContentMetaInfo>();
	      request.setContentClass(ContentMetaInfo.class);
	      request.setWorkspaceName(getWorkspaceName());
	      request.setContentId(getContentId());
	      request.setContentPath(getContentPath());
	      request.setUser(getUser());

	      try {
	        getContentManager().loadContentNodeIgnoreUtilityScope(request);
	        // document not found - probably was removed
	        if (request.getContent() == null) {
	          return false;
	        } else {
	          return request.getContent().isLockedEnduring();
	        }
	      } catch (Throwable t) {
	        logger.error("Could not detect locking status.", t);
	        return false;
	      }
	    } else {
	      return false;
	    }
	  }

	  /**
	   * whether the document is locked by another user.<br/>
	   */
	  public boolean isLockedForAnotherUser() {
	    // Same metadata lookup as isLocked, repeated on every call.
	    if (!isNew()) {
	      IContentNodeRequest<ContentMetaInfo> request = new ContentNodeRequest<ContentMetaInfo>();
	      request.setContentClass(ContentMetaInfo.class);
	      request.setWorkspaceName(getWorkspaceName());
	      request.setContentId(getContentId());
	      request.setContentPath(getContentPath());
	      request.setUser(getUser());

	      try {
	        getContentManager().loadContentNodeIgnoreUtilityScope(request);
	        // document not found - probably was removed
	        if (request.getContent() == null) {
	          return false;
	        } else if (request.getContent().isLocked() && !request.getContent().getLockedByUid().equalsIgnoreCase(getUserId())) {
	          return true;
	        }
	        return false;
	      } catch (Throwable t) {
	        logger.error("Could not detect locking status.", t);
	        return false;
	      }
	    } else {
	      return false;
	    }
	  }

	  /**
	   * whether the document is locked by the current user.<br/>
	   * 
	   * {@inheritDoc}
	   */
	  @Override
	  public boolean isLockedForCurrentUser() {
	    // Mirrors isLockedForAnotherUser with the comparison inverted; enforceUnlock and
	    // isAllowedToUnlock depend on it.
	    if (!isNew()) {
	      IContentNodeRequest<ContentMetaInfo> request = new ContentNodeRequest<ContentMetaInfo>();
	      request.setContentClass(ContentMetaInfo.class);
	      request.setWorkspaceName(getWorkspaceName());
	      request.setContentId(getContentId());
	      request.setContentPath(getContentPath());
	      request.setUser(getUser());

	      try {
	        getContentManager().loadContentNodeIgnoreUtilityScope(request);
	        // document not found - probably was removed
	        if (request.getContent() == null) {
	          return false;
	        } else if (request.getContent().isLocked() && request.getContent().getLockedByUid().equalsIgnoreCase(getUserId())) {
	          return true;
	        }
	        return false;
	      } catch (Throwable t) {
	        logger.error("Could not detect locking status.", t);
	        return false;
	      }
	    } else {
	      return false;
	    }
	  }

	  /**
	   * whether the locking status should be visible to the user.<br/>
	   * 
	   * @see IDocument#isLockingStatusVisible()
	   */
	  @Override
	  public boolean isLockingStatusVisible() {
	    // Just returns the flag set through setLockingStatusVisible.
	    return lockingStatusVisible;
	  }

	  /**
	   * whether this document has not yet been saved, i.e. has no content id.<br/>
	   * 
	   * {@inheritDoc}
	   */
	  @Override
	  public boolean isNew() {
	    // New means the content id is empty: a page opened for a document not yet stored has none,
	    // so locking, removal and check-in are skipped for it.
	    return StringUtils.isEmpty(getContentId());
	  }

	  @Override
	  public boolean isVersion() {
	    return getModelObject().isVersion();
	  }

	  /**
	   * lock this document with the given duration.<br/>
	   * 
	   * {@inheritDoc}
	   */
	  @Override
	  public void lock(final ILockingControl.LockingDuration lockingDuration) {
	    // Unlike unlock there is no isNew check; the request carries the chosen duration, and
	    // success detaches the page. Failures are logged at info level only.
	    INodeLockRequest request = new NodeLockRequest();
	    request.setUser(getUser());
	    request.setLockingDuration(lockingDuration);
	    request.setContentId(getContentId());
	    request.setContentPath(getContentPath());
	    request.setWorkspaceName(getWorkspaceName());

	    try {
	      getContentManager().lock(request);
	      detach();
	    } catch (Throwable t) {
	      logger.info("Document could not be locked.", t);
	    }
	  }

	  /**
	   * {@inheritDoc}
	   */
	  @Override
	  protected void onAfterRender() {

	    // When no anchor was stored, the content id becomes the anchor so the response jumps to
	    // this document.
	    if (StringUtils.isEmpty(getJumpToAnchorOnResponse())) {
	      storeJumpToAnchorOnResponse(getContentId());
	    }

	    super.onAfterRender();
	  }

	  @Override
	  protected void onBeforeRender() {

	    // The access check runs first and throws a redirect, so nothing below is set up for an
	    // unauthorized request.
	    checkDocumentAccessAllowed();

	    // configure the top line for versions and soft removed documents
	    if (!DatenlaborSession.get().isSignal()) {
	      // Without the session signal, a version or soft-removed document gets its own info panel
	      // and any other document keeps the current top line; with the signal the locking panel
	      // is restored.
	      if (isVersion()) {
	        setTopLine(new VersionInfoPanel("topLine"));
	      } else if (hasSoftRemovalMarker()) {
	        setTopLine(new SoftRemovalInfoPanel("topLine", getModel()));
	      }
	    } else {
	      setTopLine(lockingInfoPanel);
	    }

	    // prevent the rendering of actions in case the content was soft
	    // removed or is a version
	    if (isVersion() || hasSoftRemovalMarker()) {
	      // Versions and soft-removed documents must not offer content actions, so the list is
	      // emptied before the superclass renders it.
	      getDialogContentActions().clear();
	    }

	    super.onBeforeRender();

	  }

	  /**
	   * Recover a soft removed document. <br/>
	   * 
	   * {@inheritDoc}
	   */
	  @Override
	  public void recover() {
	    // Unlike lock and unlock, recovery does not detach afterwards; failures are logged and
	    // swallowed.
	    INodeTouchRequest request = new NodeTouchRequest();
	    request.setContentId(getContentId());
	    request.setContentPath(getContentPath());
	    request.setWorkspaceName(getWorkspaceName());
	    request.setUser(getUser());

	    try {
	      getContentManager().recoverContent(request);
	    } catch (Throwable t) {
	      logger.error("Document could not be recovered", t);
	    }
	  }

	  /**
	   * set method.<br/>
	   * 
	   * @see IDocument#setBaseDocument(IDocument)
	   * @param baseDocument
	   */
	  @Override
	  public void setBaseDocument(final IDocument<?> baseDocument) {
	    // The cast is unchecked; because of erasure a document of another content type is accepted
	    // without error here.
	    this.baseDocument = (IDocument<T>) baseDocument;
	  }

	  /**
	    * 
	    * @param contentId
	    */
	  @Override
	  public void setContentId(IContentId contentId) {
	    // Stored on the model, so all later location reads reflect the new id.
	    getModel().setContentId(contentId);
	  }

	  /**
	    * 
	    * @param contentId
	    */
	  public void setContentId(final String contentId) {
	    getModel().setContentId(contentId);
	  }

	  /**
	    * set method. <br/>
	    * 
	    * @see IContentIteratorConsumer#setContentIterator(IContentIterator)
	    * @param iterator
	    */
	  @Override
	  public void setContentIterator(final IContentIterator iterator) {
	    // Replaces the iterator that the navigation models read; passing null clears it.
	    contentIterator = iterator;
	  }

	  /**
	    * 
	    * @param contentPath
	    */
	  @Override
	  public void setContentPath(IContentPath contentPath) {
	    // Stored on the model like the content id.
	    getModel().setContentPath(contentPath);
	  }

	  /**
	    * 
	    * @param contentPath
	    */
	  public void setContentPath(final String contentPath) {
	    getModel().setContentPath(contentPath);
	  }

	  /**
	   * set method. <br/>
	   * 
	   * @see IDocument#setLockingStatusVisible(boolean)
	   * @param visible
	   */
	  @Override
	  public void setLockingStatusVisible(final boolean visible) {
	    // Only this flag is updated.
	    lockingStatusVisible = visible;
	  }

	  /**
	    * 
	    * @param context
	    */
	  public void setWorkspaceContext(IWorkspaceContext context) {
	    // Stored as-is for getWorkspaceContext.
	    workspaceContext = context;
	  }

	  /**
	    * 
	    * @param workspaceName
	    */
	  @Override
	  public void setWorkspaceName(IWorkspaceName workspaceName) {
	    // Changing the workspace name also changes what the workspace configuration model
	    // resolves.
	    getModel().setWorkspaceName(workspaceName);
	  }

	  /**
	    * 
	    * @param workspaceName
	    */
	  public void setWorkspaceName(final String workspaceName) {
	    getModel().setWorkspaceName(workspaceName);
	  }

	  /**
	    * Mark a document as softly removed.<br/>
	    */
	  public void softRemoval() {
	    // No permission check is done here, and failures are logged and swallowed.
	    INodeTouchRequest request = new NodeTouchRequest();
	    request.setContentId(getContentId());
	    request.setContentPath(getContentPath());
	    request.setWorkspaceName(getWorkspaceName());
	    request.setUser(getUser());

	    try {
	      getContentManager().softRemoveContent(request, true);
	    } catch (Throwable t) {
	      logger.error("Document could not be removed", t);
	    }
	  }

	  /**
	   * allow other users to also lock this document and modify its contents. <br/>
	   */
	  public void unlock() {
	    // Only the current locker and administrators are allowed to unlock content.
	    if (!isNew() && isAllowedToUnlock()) {
	      // Runs only for stored documents whose unlock is permitted by isAllowedToUnlock.
	      // Otherwise the call does nothing and logs nothing; success detaches the page.
	      INodeLockRequest request = new NodeLockRequest();
	      request.setUser(getUser());
	      request.setContentId(getContentId());
	      request.setContentPath(getContentPath());
	      request.setWorkspaceName(getWorkspaceName());

	      try {
	        getContentManager().unlock(request);
	        detach();
	      } catch (Throwable t) {
	        logger.error("Document could not be unlocked.", t);
	      }
	    }
	  }
	  
}
