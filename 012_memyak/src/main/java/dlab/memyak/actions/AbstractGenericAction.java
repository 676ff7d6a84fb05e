package dlab.memyak.actions;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.DocumentLoadableDetachableModel;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.TopLineSignal;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract generic action.
 *
 */
public class AbstractGenericAction extends AbstractAction {

  /**
   * The lazy model.
   */
  private class LazyModel extends LoadableDetachableModel<IGenericContent> {

    /**
     * The serial version uid.
     */
    @SuppressWarnings("hiding")
    private static final long serialVersionUID = 1L;

    /**
     * @see org.apache.wicket.model.LoadableDetachableModel#load()
     */
    @Override
    protected IGenericContent load() {
      // Loads again after each detach, so only the mapper is stored in the session and no content
      // object is.
      return lazy.getObject();
    }

  }

  /**
   * The serial version uid.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The logger.
   */
  @SuppressWarnings("hiding")
  static final Logger logger = LoggerFactory.getLogger(AbstractGenericAction.class);

  /**
   * The content.
   */
  private IModel<? extends IGenericContent> content;

  /**
   * The lazy.
   */
  private ILazyContentMapper<? extends IGenericContent> lazy;

  /**
   * The lazy model of lazy.
   */
  private LazyModel lazyModel;

  /**
   * The label.
   */
  private IModel<String> label;

  /**
   * The preload content flag.
   */
  private boolean preloadContent;

  /**
   * The loaded content object.
   */
  private transient IGenericContent loadedContent;

  /**
   * Creates a new instance.
   *
   * @param lazy The lazy content mapper
   */
  public AbstractGenericAction(ILazyContentMapper<? extends IGenericContent> lazy) {
    Arg.notNull(lazy, "lazy");
    this.lazy = lazy;
    lazyModel = new LazyModel();
    // The lazy constructors always preload; only the model constructors let the caller choose.
    setPreloadContent(true);
  }

  /**
   * Creates a new instance.
   *
   * @param content The content model
   * @param preloadContent True if the content object will be pre loaded
   */
  public AbstractGenericAction(IModel<? extends IGenericContent> content, boolean preloadContent) {
    // In the model constructors lazy and lazyModel stay null, so getContentModel returns the given
    // model.
    Arg.notNull(content, "content");
    this.content = content;
    setPreloadContent(preloadContent);
  }

  /**
   * Creates a new instance.
   *
   * @param id The component id
   * @param lazy The lazy content mapper
   */
  public AbstractGenericAction(String id, ILazyContentMapper<? extends IGenericContent> lazy) {
    super(id);
    Arg.notNull(lazy, "lazy");
    this.lazy = lazy;
    lazyModel = new LazyModel();
    setPreloadContent(true);
  }

  /**
   * Creates a new instance.
   *
   * @param id The component id
   * @param content The content model
   * @param preloadContent True if the content object will be pre loaded
   */
  public AbstractGenericAction(String id, IModel<? extends IGenericContent> content,
          boolean preloadContent) {
    super(id);
    Arg.notNull(content, "content");
    this.content = content;
    setPreloadContent(preloadContent);
  }

  /**
   * Creates a content request.
   *
   * @param content The content
   *
   * @return The content request
   */
  public IContentNodeRequest<IGenericContent> createContentRequest(IGenericContent content) {
    IContentNodeRequest<IGenericContent> _request = new ContentNodeRequest<IGenericContent>();
    _request.setContentId(content.getContentId());
    _request.setContentPath(content.getContentPath());
    _request.setContentClass(getContentClass(content));
    _request.setWorkspaceName(content.getWorkspaceName());
    _request.setUser(DatenlaborSession.get().getUser());
    _request.setUserLocale(DatenlaborSession.get().getLocale());
    _request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
    _request.setContent(content);
    return _request;
  }

  /**
   * Creates the preload model of the linked content object.
   *
   * @return The preload content model
   */
  public IModel<IGenericContent> createPreloadContentModel() {
    @SuppressWarnings("synthetic-access")
    Model<IGenericContent> m = new Model<IGenericContent>() {

      /**
       * The serial version uid.
       */
      private static final long serialVersionUID = 1L;

      /**
       * @see org.apache.wicket.model.Model#getObject()
       */
      @Override
      public IGenericContent getObject() {
        return getContent();
      }
    };
    return m;
  }

  /**
   * Returns the access key.
   *
   * @see dlab.api.content.accesskey.IAccessKey#getAccessKey()
   */
  @Override
  public char getAccessKey() {
    return 0;
  }

  /**
   * Returns the content object.
   *
   * @return The content object
   */
  public IGenericContent getContent() {
    // Order of precedence is a loaded documentation object, then the model, then the lazy mapper;
    // this differs from getContentModel, which never returns loadedContent.
    if (loadedContent != null) {
      return loadedContent;
    } else if (content != null) {
      return content.getObject();
    } else if (lazy != null) {
      return lazy.getObject();
    } else {
      return null;
    }
  }

  /**
   * Returns the claas of the given content.
   *
   * @param content The content
   *
   * @return The content class
   */
  @SuppressWarnings("unchecked")
  public Class<? extends IGenericContent> getContentClass(IGenericContent content) {
    // A detachable model posing as content reports its own content class, so the request names the
    // real content type rather than the wrapper class.
    if (content instanceof DocumentLoadableDetachableModel) {
      return ((DocumentLoadableDetachableModel) content).getContentClass();
    } else {
      return content.getClass();
    }
  }

  /**
   * Returns the content manager.
   *
   * @return The content manager
   */
  public IContentManager<?, ?> getContentManager() {
    return DatenlaborApplication.get().getContentManager();
  }

  /**
   * Returns the content model.
   *
   * @return The content model.
   */
  public IModel<IGenericContent> getContentModel() {
    if (content != null) {
      return (IModel<IGenericContent>) content;
    } else if (lazy != null) {
      return lazyModel;
    } else {
      return null;
    }
  }

  /**
   * Returns the content object of the content model.
   *
   * @return The content object of the content model
   */
  public IGenericContent getContentObject() {
    // Throws NullPointerException if neither a model nor a mapper is set; every constructor
    // rejects a null for the one it takes.
    return getContentModel().getObject();
  }

  /**
   * Loads the document content object of the linked content.
   *
   * @return The document content object or null
   */
  public IGenericContent getDocumentContentObject() {
    // Calls getContentObject three times, and each call can load from the model or mapper again.
    Object _o = DocumentTemplate.loadDocumentContentObject(
            new WorkspaceName(getContentObject().getWorkspaceName()),
            new ContentId(getContentObject().getContentId()),
            new ContentPath(getContentObject().getContentPath()));
    if (_o != null && _o instanceof IGenericContent) {
      return (IGenericContent) _o;
    } else {
      return null;
    }
  }

  /**
   * Returns the label.
   *
   * @return The label
   */
  @Override
  public IModel<String> getLabel() {
    return label;
  }

  /**
   * Returns the lazy content model.
   *
   * @return The lazy content model
   */
  public ILazyContentMapper<? extends IGenericContent> getLazy() {
    return lazy;
  }

  /**
   * Returns true if a content object exists. The content model may be can be load the content
   * object on demand.
   *
   * @return True if a content object exists. The content model may be can load the content object
   *         on demand.
   *
   * @see #isPreloadContent()
   * @see #loadContentOnDemand()
   */
  public boolean hasContentObject() {
    // True only after loadContentOnDemand has cached a documentation object; a model or mapper
    // alone does not count.
    if (loadedContent != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true if a lazy content mapper is set.
   *
   * @return True if a lazy content mapper is set
   */
  public boolean hasLazyObject() {
    if (lazy != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @see dlab.api.content.removal.ISoftRemoval#hasSoftRemovalMarker()
   */
  public boolean hasSoftRemovalMarker() {
    if (content != null) {
      return content.getObject().hasSoftRemovalMarker();
    } else if (lazy != null) {
      return lazy.hasSoftRemovalMarker();
    } else {
      return false;
    }
  }

  /**
   * Returns true if the current user is allowed to edit the linked content object.
   *
   * @return True if the current user is allowed to edit the linked content object
   */
  public boolean isAllowedToEdit() {
    if (content != null) {
      return content.getObject().isAllowedToEdit();
    } else if (lazy != null) {
      return lazy.isAllowedTo(IAccessManager.Operation.EDIT, getUser());
    } else {
      return false;
    }
  }

  /**
   * Returns true if this content is locked by an different user.
   *
   * @return True if this content is locked by an different user
   */
  public boolean isLockedByDifferentUser() {
    if (content != null) {
      return content.getObject().isLockedByDifferenUser(getUser().getUserName());
    } else if (lazy != null) {
      return lazy.isLockedByDifferentUser(getUser());
    } else {
      return false;
    }
  }

  /**
   * Returns the preload content flag.
   *
   * @return The preload content flag.
   */
  public boolean isPreloadContent() {
    return preloadContent;
  }

  /**
   * Returns true if this content object is a version object.
   *
   * @return True if this content object is a version object
   *
   * @see dlab.api.content.version.IVersionContent
   */
  public boolean isVersion() {
    if (content != null) {
      return content.getObject().isVersion();
    } else if (lazy != null) {
      return lazy.isVersion();
    } else {
      return false;
    }
  }

  /**
   * Loads the content object on demand, if the callable model returns the documentation (if the
   * property <code>preloadContent</code> is set true.
   *
   * @return The content object
   *
   * @see #setPreloadContent(boolean)
   */
  public IGenericContent loadContentOnDemand() {
    if (isPreloadContent()) {
      if (loadedContent == null) {
        // A null result is not cached, so every call while preloading tries the document lookup
        // again.
        loadedContent = getDocumentContentObject();
      }
      if (loadedContent != null) {
        // break, the load is not a demand load, it returns a documentation object
        return loadedContent;
      }
    }
    // With only a lazy mapper this returns null, even though getContent would load through the
    // mapper.
    return content != null ? content.getObject() : null;
  }

  /**
   * @see org.apache.wicket.Component#onConfigure()
   */
  @Override
  protected void onConfigure() {
    super.onConfigure();
    if (isVisible() && isVisibilityAllowed()) {
      // Disabled for versions, removed content, missing edit rights or a lock held by another
      // user; otherwise enabled only for authenticated sessions. Invisible actions keep their
      // previous enabled state.
      if (isVersion() || hasSoftRemovalMarker() || !isAllowedToEdit() || isLockedByDifferentUser()) {
        setEnabled(false);
      } else {
        setEnabled(DatenlaborSession.get().isAuthenticated());
      }
    }
  }

  /**
   * Sets the access key.
   *
   * @param accessKey The access key
   *
   * @see dlab.api.content.accesskey.IAccessKey#setAccessKey(char)
   */
  @Override
  public void setAccessKey(char accessKey) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the access key.
   *
   * @param m The access key model
   *
   * @see dlab.web.actions.Action#setAccessKey(IModel)
   */
  @Override
  public void setAccessKey(IModel<String> m) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the access key.
   *
   * @param accessKeyString The access key
   */
  @Override
  public void setAccessKey(String accessKeyString) {
    throw new UnsupportedOperationException();
  }

  /**
   * Sets the content.
   *
   * @param object The content.
   */
  public void setContent(IGenericContent object) {
    IGenericContent _content = getContentModel().getObject();
    // Replaces the object only with one of the same or a subclass type; an object of an unrelated
    // type is ignored without a message, and so is any object while the current one is null.
    if (_content != null && object != null
            && _content.getClass().isAssignableFrom(object.getClass())) {
      getContentModel().setObject(object);
    } else if (object == null) {
      getContentModel().setObject(null);
    }
  }

  /**
   * Sets the label.
   *
   * @param m The label
   *
   * @see dlab.web.actions.AbstractAction#setLabel(IModel)
   */
  @Override
  public void setLabel(IModel<String> m) {
    this.label = m;
  }

  /**
   * Sets the label.
   *
   * @param s The label
   *
   * @see dlab.web.actions.AbstractAction#setLabel(String)
   */
  @Override
  public void setLabel(String s) {
    this.label = new Model(s);
  }

  /**
   * Sends the notification signal to the page.
   *
   * @param target The request target
   * @param content The content to notify
   */
  public void setNotificationSignal(AjaxRequestTarget target, IGenericContent content) {
    String _persons = content.getNotifiedPersons(DatenlaborSession.get().getLocale());
    send(getPage(), Broadcast.BREADTH, new TopLineSignal(target, _persons));
  }

  /**
   * Sets the preload content flag.
   *
   * @param preloadTaskInstances The preload content flag.
   */
  public void setPreloadContent(boolean preloadTaskInstances) {
    this.preloadContent = preloadTaskInstances;
  }

  /**
   * Stores the linked content.
   *
   * @param target The request target
   */
  public void store(AjaxRequestTarget target) {
    try {
      // The notification uses the stored object, and the reload then replaces the held content
      // with the fresh copy from the request.
      IContentNodeRequest<IGenericContent> request = createContentRequest(getContent());
      getContentManager().storeContentIgnoreUtilityScope(request);
      setNotificationSignal(target, request.getContent());
      // reload the content object
      getContentManager().loadContentNode(request);
      // set this object
      setContent(request.getContent());
    } catch (Throwable t) {
      logger.error("Failure when trying to store content", t);
      error("Failure when trying to store content");
    }
  }

}
