/*
 * An abstract Wicket dialog page for creating or editing one document of type T, kept in a
 * DocumentCompoundPropertyModel that holds the workspace name, content id and content path. Each
 * constructor sets the template class on the model and then calls init, which fills in default
 * content and builds the top line, titles and action links. Before each render the page checks
 * edit rights and picks a top-line panel, and on submit it stores the content through the content
 * manager, routes the response and releases a non-enduring lock. The lock queries each read fresh
 * metadata from the content manager rather than the cached model object.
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
import dlab.api.memyak.content.IGenericContent;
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
import dlab.memyak.actions.SendActionLink;
import dlab.memyak.actions.TemplateDocumentationActionLink;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.css.MemyakCssReference;
import dlab.memyak.document.actions.EditableDocumentCancelActionLink;
import dlab.memyak.document.actions.EditableDocumentSubmitActionLink;
import dlab.memyak.document.data.DocumentCompoundPropertyModel;
import dlab.memyak.document.data.IDocumentModel;
import dlab.memyak.failure.LoadFailurePage;
import dlab.memyak.failure.StorageFailurePage;
import dlab.memyak.locking.EnduringLockingSubmitActionLink;
import dlab.memyak.locking.LockingInfoWithTopLinePanel;
import dlab.memyak.softremoval.SoftRemovalInfoPanel;
import dlab.memyak.subscription.SubscriptionActionLink;
import dlab.memyak.templating.DocumentTemplate;
import dlab.memyak.url.ContentLocationActionLink;
import dlab.memyak.url.DocumentUrlActionLink;
import dlab.memyak.versioning.VersionInfoPanel;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.content.ContentLocator;
import dlab.web.dialog.DialogEditablePage;
import dlab.web.message.MessagePage;
import dlab.web.page.DatenlaborPage;
import dlab.web.session.DatenlaborSession;

import java.util.Locale;
import java.util.Map;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Page;
import org.apache.wicket.RestartResponseAtInterceptPageException;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DocumentEditablePage<T extends IGenericContent> extends DialogEditablePage implements
		IEditableDocument<T> {

	/**
	 * Attribute model for the dialog content's CSS class, read at each render; for fast-lane
	 * content it yields "dialogContentClassification fastLane", otherwise just
	 * "dialogContentClassification".
	 */
	public class ClassificationModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override 
		public String getObject() {			
			if(getModelObject().isFastLane()) {
				return "dialogContentClassification fastLane";
			} else {
				return "dialogContentClassification";
			}
		}
		
	}

	private static final Logger logger = LoggerFactory.getLogger(DialogEditablePage.class);
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept in a field so onBeforeRender can put it back as the top line after another panel has
	 * replaced it.
	 */
	private LockingInfoWithTopLinePanel lockingInfoPanel;
	
	private boolean lockingStatusVisible = true;
	
	/**
	 * Built on a WorkspaceNameModel of this page, so the config it loads follows the page's
	 * current workspace name; it is detached in detachModels.
	 */
	private final WorkspaceConfigModel workspaceConfigModel = new WorkspaceConfigModel(new WorkspaceNameModel(this));
	
	private IWorkspaceContext workspaceContext;

	/**
	 * Every constructor sets the template class on the model before init, which builds components
	 * over that model.
	 */
	public DocumentEditablePage(DocumentCompoundPropertyModel<T> model) {
		super(model);
		getModel().setDocumentTemplateClass(getDocumentTemplateClass());
		init();
	}

	public DocumentEditablePage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
		super(new DocumentCompoundPropertyModel<T>(workspaceName, contentId, contentPath));
		getModel().setDocumentTemplateClass(getDocumentTemplateClass());
		init();
	}

	public DocumentEditablePage(PageParameters parameters) {
		super(new DocumentCompoundPropertyModel<T>(new ContentLocator(parameters)));
		getModel().setDocumentTemplateClass(getDocumentTemplateClass());
		init();
	}

	public void approachForAutoCheckIn() {
		getModelObject().approachForAutoCheckIn();
	}
	
	/**
	 * Called first in onBeforeRender; rendering stops through a restart exception: anonymous users
	 * go to the login page, while authenticated users without edit rights are logged and sent to
	 * the configured unauthorized-access page.
	 */
	private void checkDocumentAccessAllowed() {
		if(!isAllowedToEdit()) { 
			if(!isAuthenticated()) {
				throw new RestartResponseAtInterceptPageException(DatenlaborApplication.get().getLogInPageClass());
			} else {
				logger.info(new StringBuilder("Unauthorized access by ").append(TextMessage.uidMessage(getUserId()))
					.append(" against ").append(TextMessage.message("cid", new ContentId(getPageParameters())))
					.append(" in ").append(TextMessage.message("workspace", new WorkspaceName(getPageParameters())))
					.append(" has been rejected.")
					.toString());			
				throw new RestartResponseAtInterceptPageException(getNavigationConfig().getUnauthorizedAccessPage());
			}
		}
	}
	
	/**
	 * Does nothing for a new document, which has no stored node to version; any failure from the
	 * content manager is logged at info level and swallowed, so callers get no signal that
	 * check-in failed.
	 */
	public void checkIn(String comment) {
		if(!isNew()) {
			INodeTouchRequest _request = new NodeTouchRequest();
			_request.setUser(getUser());
			_request.setContentId(getContentId());
			_request.setContentPath(getContentPath());
			_request.setWorkspaceName(getWorkspaceName());
			try {
				getContentManager().version(_request, comment);
				detach();
			} catch (Throwable _t) {
				logger.info("Document could not be checked in.", _t);
			}
		}
	}

	/**
	 * Gets default content from a fresh template instance. Only for a new document does it attach
	 * the workspace config and apply that workspace's presets, keyed by the template's short key,
	 * by setting each key as a property through Reflector. A preset that fails to apply is logged
	 * and skipped while the rest still apply. Any other failure, including template instantiation,
	 * returns null, and init stores that null as the model's default content.
	 */
	public T createDefaultContent() {
		IDocumentTemplate<T> template = null;
		try {
			template = getDocumentTemplate();
			T defaultContent = template.createDefaultContent(getLocale());
			
			if(isNew()) {
				Map<String, Object> presets = getWorkspaceConfig().getDocumentPresets(getDocumentTemplate().getShortKey());
				defaultContent.setWorkspaceConfig(getWorkspaceConfig());				
				if(presets != null) {
					for(String key : presets.keySet()) {
						try {
							Reflector.set(defaultContent, key, presets.get(key));
						} catch(Exception e) {
							logger.warn(new StringBuilder("Failure pre-setting document value: ")
								.append(TextMessage.message(key, presets.get(key))).toString());
						}
					}
					return defaultContent;
				} else {
					return defaultContent;
				}
			} else {
				return defaultContent;
			}
		} catch (Throwable t) {
			logger.error("The document template class could not be instantiated", t);
			return null;
		} 
	}

	/**
	 * The prompt returns to the configured response if there is one, otherwise to a fresh display
	 * page for this document; createStorageFailurePrompt below follows the same rule.
	 */
	public MessagePage createLoadFailurePrompt() {
		LoadFailurePage _prompt = new LoadFailurePage();
		if(hasResponseConfigured()) {
			_prompt.storeResponseFrom(this);
		} else {
			_prompt.storeResponsePage((DatenlaborPage) getDocumentPage());
		}
		return _prompt;
	}

	public MessagePage createStorageFailurePrompt() {
		StorageFailurePage _prompt = new StorageFailurePage();		
		if(hasResponseConfigured()) {
			_prompt.storeResponseFrom(this);
		} else {
			_prompt.storeResponsePage((DatenlaborPage) getDocumentPage());
		}
		return _prompt;
	}

	/**
	 * The config model lives in a field rather than as a component model, so it is detached here
	 * explicitly, before the page's own models.
	 */
	@Override
	public void detachModels() {
		workspaceConfigModel.detach();
		super.detachModels();
	}
	
	/**
	 * Allowed only when the current user holds the lock or has ADMIN_ROLE; otherwise the refusal
	 * is logged as an error and nothing is sent. A failure in the content manager is logged and
	 * swallowed, and the page is detached only on success.
	 */
	public void enforceUnlock() {
		if(!isLockedForCurrentUser() && !getUser().hasRole("ADMIN_ROLE")) {
			logger.error(new StringBuilder("The user ")
					.append(TextMessage.uidMessage(getUserId()))
					.append(" is not allowed to enforce an unlock of the document ")
					.append(TextMessage.message("node", getContentPath()))
					.toString());
		} else {
			INodeLockRequest _request = new NodeLockRequest();
			_request.setUser(getUser());
			_request.setContentId(getContentId());
			_request.setContentPath(getContentPath());
			_request.setWorkspaceName(getWorkspaceName());
			try {
				getContentManager().enforceUnlock(_request);
				logger.info(new StringBuilder("The user ")
						.append(TextMessage.uidMessage(getUserId()))
						.append(" enforced an unlock of the document ")
						.append(TextMessage.message("node", getContentPath()))
						.toString());
				detach();
			} catch (Throwable _t) {
				logger.error("Document could not be unlocked.", _t);
			}
		}
	}

	/**
	 * Returns null, after logging, when the template cannot be instantiated.
	 */
	public Class<? extends T> getContentClass() {
		try {
			return getDocumentTemplate().getContentClass();
		} catch (Throwable _t) {
			logger.error("Failure when getting content class", _t);
			return null;
		}
	}

	public String getContentId() {
		return getModel().getContentId();
	}

	public String getContentPath() {
		return getModel().getContentPath();
	}

	/**
	 * Builds a new display page through the template from the model's current location strings;
	 * returns null if the template cannot be created.
	 */
	public IDocument<T> getDocumentPage() {
		try {
			IDocumentTemplate<T> _template = getDocumentTemplate();
			return _template.createDisplayDocument(
				new WorkspaceName(getWorkspaceName()), 
				new ContentId(getContentId()), 
				new ContentPath(getContentPath()));
		} catch (Throwable _t) {
			logger.error("The document template class could not be instantiated", _t);
			return null;
		}
	}

	/**
	 * Reflection creates a new template instance on every call, so nothing set on one instance
	 * carries over to the next.
	 */
	@SuppressWarnings("unchecked")
	public IDocumentTemplate<T> getDocumentTemplate() throws InstantiationException, IllegalAccessException {
		return (IDocumentTemplate<T>) getDocumentTemplateClass().newInstance();
	}
	
	@SuppressWarnings("unchecked")
	public IDocumentModel<T> getModel() {
		return (IDocumentModel<T>) getDefaultModel();
	}

	@SuppressWarnings("unchecked")
	public T getModelObject() {
		return (T) getDefaultModelObject();
	}

	public IStatusControl getStatusControl() {
		return getWorkspaceConfig().getStatusControl();
	}
	
	public long getVersionCount() {
		return getModelObject().getVersionCount();
	}
	
	/**
	 * A missing versioning action is reported as NEVER, so callers never see null.
	 */
	public IVersionControl.VersioningAction getVersioningAction() {
		if(getModelObject().getVersioningAction() == null) {
			return IVersionControl.VersioningAction.NEVER;
		} else {
			return getModelObject().getVersioningAction();
		}
	}

	public IWorkspaceConfig getWorkspaceConfig() {
		return workspaceConfigModel.getObject();
	}
	
	public IWorkspaceContext getWorkspaceContext() {
		return workspaceContext;
	}
	
	/**
	 * Null when no workspace config can be loaded for the current workspace name.
	 */
	public Locale getWorkspaceLocale() {
		return getWorkspaceConfig() != null ? getWorkspaceConfig().getWorkspaceLocale() : null;
	}

	public String getWorkspaceName() {
		return getModel().getWorkspaceName();
	}

	/**
	 * Anonymous model that reads getWorkspaceName on each getObject, so links built on it follow
	 * later changes to the workspace name.
	 */
	public IModel<String> getWorkspaceNameModel() {
		return new Model<String>() {

			private static final long serialVersionUID = 1L;
			
			@Override
			public String getObject() {
				return getWorkspaceName();
			}
		};
	}
	
	public IWorkspaceService<?, ?> getWorkspaceService() {
		return MemyakApplication.get().getWorkspaceService();
	}

	public boolean hasSoftRemovalMarker() {
		return getModelObject().hasSoftRemovalMarker();
	}
	
	/**
	 * Order matters: default content goes onto the model before the components that read it are
	 * built. The model is cast to IContentLocator and IDirectAccessInfo for the last two links, so
	 * it must implement both. New and existing documents get page titles from SubjectModel with
	 * different flag sets.
	 */
	private void init() {
		add(new HeaderCSSContribution(MemyakCssReference.INSTANCE));
		getModel().setDefaultContent(createDefaultContent());
		setTopLine(lockingInfoPanel = new LockingInfoWithTopLinePanel("topLine", getModel()));
		setDialogIdentifier(new PropertyModel<String>(getModel(), "identifier"));
		getDialogContentClassification().add(new AttributeModifier("class", 
			new ClassificationModel()));
		setDialogType(new PropertyModel<String>(getModel(), "documentType"));
		setDialogTitle(new SubjectModel(getModel()));
		setDialogTitleVisible(false);
		if(isNew()) {
			setPageTitle(new SubjectModel(getModel(), false, true, true, false));
		} else {
			setPageTitle(new SubjectModel(getModel(), false, false, false, true));
		}
		addDialogAction(new EditableDocumentSubmitActionLink());
		addDialogAction(new EditableDocumentCancelActionLink());
		addDialogAction(new EnduringLockingSubmitActionLink());
		addDialogAction(new TemplateDocumentationActionLink(getWorkspaceNameModel()), Integer.MAX_VALUE);
		addDialogContentAction(new SubscriptionActionLink(getModel()));
		addDialogContentAction(new SendActionLink(getModel()));
		addDialogContentAction(new ContentLocationActionLink(
			(IContentLocator) getModel(), 
			new SubjectModel(getModel(), false, false, false, true)));
		addDialogContentAction(new DocumentUrlActionLink((IDirectAccessInfo) getModel()));
	}

	/**
	 * New documents are always accessible; otherwise workspace READ rights decide.
	 */
	public boolean isAllowedToAccess() {
		if(isNew() || isAllowedToAccessWorkspace()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any exception from the access manager counts as no access and is logged only when debug
	 * logging is enabled.
	 */
	private boolean isAllowedToAccessWorkspace() {
		try {
			return getAccessManager().isAllowedTo(IAccessManager.Operation.READ, getWorkspaceName(), getUser());
		} catch (Exception _t) {
			if(logger.isDebugEnabled()) {
				logger.debug("Failure when determining workspace access rights", _t);
			}
			return false;
		}
	}

	/**
	 * A new document is always editable; for a stored one the content object decides.
	 */
	public boolean isAllowedToEdit() {
		if(isNew() || getModelObject().isAllowedToEdit()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Each call of isLockedForAnotherUser reloads node metadata, so this check costs a content
	 * manager round trip for a stored document.
	 */
	public boolean isAllowedToLock() {
		if(isAllowedToEdit() && isAuthenticated() && !isLockedForAnotherUser()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A new document can never be removed, because there is no stored node yet.
	 */
	public boolean isAllowedToRemove() {
		if(!isNew() && getModelObject().isAllowedToRemove()) {
			return true;
		}
		return false;
	}
	
	/**
	 * ADMIN_ROLE grants unlock rights even to a user who does not hold the lock and is not
	 * authenticated.
	 */
	public boolean isAllowedToUnlock() {
		if((isAuthenticated() && isLockedForCurrentUser()) || getUser().getRoles().contains("ADMIN_ROLE")) {
			return true;
		}
		return false;
	}
	
	public boolean isCheckedIn() {
		return getModelObject().isCheckedIn();
	}

	/**
	 * Loads node metadata fresh instead of trusting the model object; a new document, a missing
	 * node or any load failure all report false. The three checks below repeat this pattern.
	 */
	public boolean isLocked() {
		if (isNew() == false) {
			IContentNodeRequest<ContentMetaInfo> _request = new ContentNodeRequest<ContentMetaInfo>();
			_request.setContentClass(ContentMetaInfo.class);
			_request.setWorkspaceName(getWorkspaceName());
			_request.setContentId(getContentId());
			_request.setContentPath(getContentPath());
			_request.setUser(getUser());
			try {
				getContentManager().loadContentNodeIgnoreUtilityScope(_request);
				if (_request.getContent() == null) {
					return false;
				} else {
					return _request.getContent().isLocked();
				}
			} catch (Throwable _t) {
				logger.error("Could not detect locking status.", _t);
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean isLockedEnduring() {
		if (isNew() == false) {
			IContentNodeRequest<ContentMetaInfo> _request = new ContentNodeRequest<ContentMetaInfo>();
			_request.setContentClass(ContentMetaInfo.class);
			_request.setWorkspaceName(getWorkspaceName());
			_request.setContentId(getContentId());
			_request.setContentPath(getContentPath());
			_request.setUser(getUser());
			try {
				getContentManager().loadContentNodeIgnoreUtilityScope(_request);
				if (_request.getContent() == null) {
					return false;
				} else {
					return _request.getContent().isLockedEnduring();
				}
			} catch (Throwable _t) {
				logger.error("Could not detect locking status.", _t);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Compares lock owner and current user ids ignoring case, so a lock held by "JDoe" is not
	 * another user's lock when the current id is "jdoe".
	 */
	public boolean isLockedForAnotherUser() {
		if (isNew() == false) {
			IContentNodeRequest<ContentMetaInfo> _request = new ContentNodeRequest<ContentMetaInfo>();
			_request.setContentClass(ContentMetaInfo.class);
			_request.setWorkspaceName(getWorkspaceName());
			_request.setContentId(getContentId());
			_request.setContentPath(getContentPath());
			_request.setUser(getUser());
			try {
				getContentManager().loadContentNodeIgnoreUtilityScope(_request);
				if (_request.getContent() == null) {
					return false;
				} else {
					if(_request.getContent().isLocked() && !_request.getContent().getLockedByUid().equalsIgnoreCase(getUserId())) {
						return true;
					} else {
						return false;
					}
				}
			} catch (Throwable _t) {
				logger.error("Could not detect locking status.", _t);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * True only when a lock exists and its owner id matches the current user id, ignoring case.
	 */
	public boolean isLockedForCurrentUser() {
		if (isNew() == false) {
			IContentNodeRequest<ContentMetaInfo> _request = new ContentNodeRequest<ContentMetaInfo>();
			_request.setContentClass(ContentMetaInfo.class);
			_request.setWorkspaceName(getWorkspaceName());
			_request.setContentId(getContentId());
			_request.setContentPath(getContentPath());
			_request.setUser(getUser());
			try {
				getContentManager().loadContentNodeIgnoreUtilityScope(_request);
				if (_request.getContent() == null) {
					return false;
				} else {
					if(_request.getContent().isLocked() && _request.getContent().getLockedByUid().equalsIgnoreCase(getUserId())) {
						return true;
					} else {
						return false;
					}
				}
			} catch (Throwable _t) {
				logger.error("Could not detect locking status.", _t);
				return false;
			}
		} else {
			return false;
		}
	}
	
	public boolean isLockingStatusVisible() {
		return lockingStatusVisible;
	}
	
	/**
	 * An empty content id marks a document not yet stored; many methods skip the content manager
	 * in that case.
	 */
	public boolean isNew() {
		return StringUtils.isEmpty(getContentId());
	}

	public boolean isSoftRemoval() {
		return getModelObject().hasSoftRemovalMarker();
	}

	public boolean isVersion() {
		return getModelObject().isVersion();
	}

	/**
	 * After a successful lock call the lock state returned in the request is copied onto the model
	 * object. The enduring flag is true only when the request's duration equals ENDURING, so a
	 * null duration gives false. Failures are logged at info level and leave the model object
	 * unchanged.
	 */
	public void lock(ILockingControl.LockingDuration lockingDuration) {
		INodeLockRequest _request = new NodeLockRequest();
		_request.setUser(getUser());
		_request.setLockingDuration(lockingDuration);
		_request.setContentId(getContentId());
		_request.setContentPath(getContentPath());
		_request.setWorkspaceName(getWorkspaceName());
		try {
			getContentManager().lock(_request);
			
			getModelObject().setLocked(_request.isLocked());			
			getModelObject().setLockedByName(_request.getLockedByName());
			getModelObject().setLockedByUid(_request.getLockedByUid());
			getModelObject().setLockedEnduring(
					_request.getLockingDuration() != null && _request.getLockingDuration().equals(ILockingControl.LockingDuration.ENDURING));
			
			detach();
		} catch (Throwable _t) {
			logger.info("Document could not be locked.", _t);
		}
	}

	/**
	 * Access is checked before any panel is chosen. Without a session signal, a version gets the
	 * version panel and a soft-removed document the soft-removal panel, and otherwise the current
	 * top line stays. With a signal set, the stored locking panel is restored.
	 */
	@Override
	protected void onBeforeRender() {
		checkDocumentAccessAllowed();
		if(!DatenlaborSession.get().isSignal()) {
			if(isVersion()) {
				setTopLine(new VersionInfoPanel("topLine"));
			} else if(hasSoftRemovalMarker()) {
				setTopLine(new SoftRemovalInfoPanel("topLine", getModel()));
			}
		} else {
			setTopLine(lockingInfoPanel);
		} 
		super.onBeforeRender();
	}
	
	/**
	 * Stores first; any throwable, from storing or from routing, leads to the storage failure
	 * prompt. The finally block releases a lock that is not enduring after success and after
	 * failure alike.
	 */
	public void onSubmit() {
		try {
			store();
			String _notifiedPersons = getModelObject().getNotifiedPersons(getLocale());
			if(hasResponseConfigured()) {
				IDocument<T> _documentPage = getDocumentPage();
				// The two isAssignableFrom checks together hold only when the response page and
				// the display page are of the same class. Then the stored response is reused;
				// otherwise the new display page takes over the stored response and is shown.
				if(getResponsePage() != null && _documentPage.getClass().isAssignableFrom(getResponsePage().getClass())&& getResponsePage().getClass().isAssignableFrom(_documentPage.getClass())) {
					// A non-empty list of notified persons becomes the session signal, which
					// onBeforeRender later reads to choose the locking top line.
					if(StringUtils.isNotEmpty(_notifiedPersons)) {
						setSignal(_notifiedPersons);
					}
					activateResponse();
				} else {
					if(StringUtils.isNotEmpty(_notifiedPersons)) {
						setSignal(_notifiedPersons);
					}
					_documentPage.storeResponseFrom(this);
					setResponsePage((Page) _documentPage);
				}
			} else {
				// With no configured response, the display page of the stored document is always
				// shown next.
				IDocument<T> _documentPage = getDocumentPage();

				if(StringUtils.isNotEmpty(_notifiedPersons)) {
					setSignal(_notifiedPersons);
				}
				setResponsePage((Page) _documentPage);
			}
		} catch(Throwable _t) {
			logger.error("Failure when storing document", _t);
			setResponsePage(createStorageFailurePrompt());
		} finally {
			if(!isLockedEnduring()) {
				unlock();
			}
		}
	}
	
	public void setContentId(IContentId contentId) {
		getModel().setContentId(contentId);
	}

	public void setContentId(String contentId) {
		getModel().setContentId(contentId);
	}

	public void setContentPath(IContentPath contentPath) {
		getModel().setContentPath(contentPath);
	}

	public void setContentPath(String contentPath) {
		getModel().setContentPath(contentPath);
	}

	public void setLockingStatusVisible(boolean visible) {
		this.lockingStatusVisible = visible;
	}
	
	public void setWorkspaceContext(IWorkspaceContext context) {
		workspaceContext = context;
	}

	public void setWorkspaceName(IWorkspaceName workspaceName) {
		getModel().setWorkspaceName(workspaceName);
	}

	public void setWorkspaceName(String workspaceName) {
		getModel().setWorkspaceName(workspaceName);
	}

	/**
	 * Builds the request from the session's user, locale and time zone together with the model's
	 * location and content. After storing, the new-document check is made again; for a stored
	 * document whose path does not start with the template's primary path, the node is moved
	 * there. For example, path "/a/doc" and primary path "/b" give indexOf -1, so the node is
	 * moved to "/b".
	 */
	private void store() throws Exception {		
		T _modelObject = getModelObject();
		IContentNodeRequest<T> _request = new ContentNodeRequest<T>();
		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		_request.setContentClass(getContentClass());
		_request.setContent(_modelObject);
		_request.setContentId(getContentId());
		_request.setContentPath(getContentPath());
		_request.setWorkspaceName(getWorkspaceName());
		getContentManager().storeContentIgnoreUtilityScope(_request);
		if(!isNew()) {
			String primaryPath = null;
			primaryPath = DocumentTemplate.getPrimaryPath(getDocumentTemplateClass(), getWorkspaceName(), getWorkspaceLocale() );
			if (getContentPath()!=null && getContentPath().indexOf(primaryPath)!=0) {
				getContentManager().move(_request, primaryPath, true);
			}
			
		}
	}
	
	/**
	 * Runs only for a stored document whose current user may unlock; the request carries the
	 * session user. Failures are logged and swallowed, and the page is detached only on success.
	 */
	public void unlock() {
		if(!isNew() && isAllowedToUnlock()) {
			INodeLockRequest _request = new NodeLockRequest();
			_request.setUser(DatenlaborSession.get().getUser());
			_request.setContentId(getContentId());
			_request.setContentPath(getContentPath());
			_request.setWorkspaceName(getWorkspaceName());
			try {
				getContentManager().unlock(_request);
				detach();
			} catch (Throwable _t) {
				logger.error("Document could not be unlocked.", _t);
			}
		}
	}

}
