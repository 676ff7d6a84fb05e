/*
 * Base service for extra "decoration" nodes kept in a utility area beside a content node, for
 * example one node per user under a named child of that node. The decoration root path and node
 * name come from getDecorationRootNodePath and getDecorationContentNodeName, which subclasses
 * supply; getDecorationContentNodePath joins them. Loads, stores and removals run on a deep clone
 * of the caller's request, with the content id cleared and the path pointed at the decoration
 * location, and all of them go through the application's content manager. Stores and removals
 * first pass isAllowedToDecorate and then run onBefore*, the manager call and onAfter*, in that
 * order; the hooks are empty here. Failures are logged and not rethrown, so callers get false,
 * null, an empty list or nothing instead of an exception.
 */
package dlab.content.utility;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.service.IStructureListRequest;
import dlab.api.content.utility.IUtilityDecoratorService;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.StructureListRequest;
import dlab.content.node.ContentMetaInfo;
import dlab.util.arg.Arg;
import dlab.util.clone.ObjectCloner;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract base class for content related decorator services.
 * Whenever a content node is created, modified or removed, these event can be captured and additional
 * nodes might be modified for some utility purposes.<br/>
 * These utility nodes are stored under a utility node with a configurable name.
 * 
 */
public abstract class UtilityDecoratorService<T extends IDirectAccessInfo, P extends Object> implements IUtilityDecoratorService<T, P> {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the one-argument constructor, already trimmed; the no-argument constructor
     * leaves it null.
     */
    private String utilityNodeName;

    /**
     * logger object
     */
    protected static final Logger logger = LoggerFactory.getLogger(UtilityDecoratorService.class);

    /**
     * default constructor
     */
    public UtilityDecoratorService() {
    }

    /**
     * default constructor
     * 
     * @param utilityNodeName
     */
    public UtilityDecoratorService(String utilityNodeName) {
        // The check runs on the raw argument; trimming happens afterwards, and the trimmed value
        // is what getUtilityRootNodeName returns.
        Arg.notEmpty(utilityNodeName, "utilityNodeName");
        this.utilityNodeName = StringUtils.trimWhiteSpace(utilityNodeName);
    }

    /**
     * returns the the content manager
     */
    public IContentManager<?, ?> getContentManager() {
        // Fetched from the application object on each call rather than held in a field, so this
        // class keeps no reference to a manager.
        return DatenlaborApplication.get().getContentManager();
    }

    /**
     * returns the content decoration path for the utility content node.
     * 
     * @param request
     * @return the decoration content node path
     */
    protected String getDecorationContentNodePath(IContentNodeRequest<T> request) {
        StringBuilder _path = new StringBuilder();
        // Root path first; for example root "docs/a/Voting" and name "alice" give
        // "docs/a/Voting/alice".
        _path.append(getDecorationRootNodePath(request));

        // With an empty or null node name the result is just the root path, with no trailing
        // slash.
        if (StringUtils.isNotEmpty(getDecorationContentNodeName(request))) {
            _path.append("/");
            _path.append(getDecorationContentNodeName(request));
        }
        return _path.toString();
    }

    /**
     * returns the content decoration path for the utility nodes.
     * 
     * @param request
     * @return the decoration content node path
     */
    protected String getDecorationContentNodePath(INodeTouchRequest request) {
        StringBuilder _path = new StringBuilder();
        // Same joining rule as the content-request overload, but the name comes from the
        // touch-request variant of getDecorationContentNodeName.
        _path.append(getDecorationRootNodePath(request));

        if (StringUtils.isNotEmpty(getDecorationContentNodeName(request))) {
            _path.append("/");
            _path.append(getDecorationContentNodeName(request));
        }
        return _path.toString();
    }

    /**
     * convenient method to return the configured utility node name
     * 
     * @return the utilityRootNodeName
     */
    public String getUtilityRootNodeName() {
        return utilityNodeName;
    }

    /**
     * determine whether the user is allowed to perform an administration operation on the workspace.
     * 
     * @param workspace
     * @param principal
     * 
     * @return true, if the user is allowed to perform an administration operation on the workspace, false otherwise.
     */
    public boolean isAllowedToAdministrateWorkspace(String workspace, Principal principal) {
        try {
            // Asks for the ADMINISTRATE operation at workspace level, not on a single node.
            return DatenlaborApplication.get().getAccessManager().isAllowedTo(IAccessManager.Operation.ADMINISTRATE, workspace, principal);
        } catch (Exception e) {
            // Any exception from the access check counts as denial; it is logged only when debug
            // logging is on.
            if (logger.isDebugEnabled()) {
                logger.debug("Failure when trying to determine adminstration access rights on workspace level", e);
            }
        }

        return false;
    }

    /**
     * determines whether the user of the specified content request is allowed to decorate the content (node).
     * 
     * @param request
     * @param parentContent
     * 
     * @return true, if the user is allowed to decorate the content (node), false otherwise.
     */
    public boolean isAllowedToDecorate(INodeTouchRequest request, P parentContent) {
        // A separate meta-info request for the decorated node itself: it copies workspace, path,
        // id and user, but not the decoration path.
        IContentNodeRequest<ContentMetaInfo> metaRequest = new ContentNodeRequest<ContentMetaInfo>();
        metaRequest.setContentClass(ContentMetaInfo.class);
        metaRequest.setWorkspaceName(request.getWorkspaceName());
        metaRequest.setContentPath(request.getContentPath());
        metaRequest.setContentId(request.getContentId());
        metaRequest.setUser(request.getUser());
        // try to load
        try {
            // Loads only when the node exists, so a missing node leaves the content unset and the
            // method returns false below.
            if (this.getContentManager().hasNode(metaRequest)) {
                this.getContentManager().loadContentNodeIgnoreUtilityScope(metaRequest);
            }
        } catch (Throwable e) {
            // Throwable is caught, so a load failure falls through to the checks below; if no
            // content was set, the null check returns false.
            logger.error("Failure determining decoration allowance with " + TextMessage.message("request", metaRequest), e);
        }

        // Checks run in order: no meta info, soft-removal marker, no edit right for this user, or
        // a version node each deny. Only a live, editable, non-version node returns true.
        ContentMetaInfo content = metaRequest.getContent();
        if (content == null) {
            return false;
        }
        if (content.hasSoftRemovalMarker()) {
            return false;
        }
        if (!content.isAllowedToEdit()) {
            return false;
        }
        if (content.isVersion()) {
            return false;
        }

        // OK allowed
        return true;
    }

    /**
     * determine whether the user is allowed to perform an edit operation on the workspace.
     * 
     * @param workspace
     * @param principal
     * 
     * @return true, if the user is allowed to perform an edit operation on the workspace, false otherwise.
     */
    public boolean isAllowedToEditWorkspace(String workspace, Principal principal) {
        try {
            return DatenlaborApplication.get().getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, workspace, principal);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failure when trying to determine edit access rights on workspace level", e);
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public List<T> loadDecorationContent(IContentListRequest<T> request) {
        // The clone keeps the caller's request unchanged apart from the content set below.
        IContentListRequest<T> newRequest = ObjectCloner.deepClone(request);
        // The id is cleared so the lookup goes by the decoration root path set next, not by the id
        // of the decorated node.
        newRequest.setContentId(null);
        newRequest.setContentPath(this.getDecorationRootNodePath(request));
        newRequest.setUtilityScope(true);
        // Clears any content copied from the caller so that stale content cannot be returned when
        // the root node is absent.
        newRequest.setContent(null);

        try {
            // With no decoration root node nothing is loaded, and the method returns an empty
            // list.
            if (this.getContentManager().hasNode(newRequest)) {
                this.getContentManager().loadContentList(newRequest);
                // The loaded list is also copied back into the caller's request, as well as being
                // returned.
                request.setContent((List) newRequest.getContent());
            }
        } catch (Throwable e) {
            logger.error("Failure when loading decoration content list.", e);
        }

        // Never returns null: an absent root or a failed load yields a new empty list.
        if (newRequest.getContent() == null) {
            return new ArrayList<T>();
        }
        return newRequest.getContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T loadDecorationContent(IContentNodeRequest<T> request) {
        // Same cloning as the list variant, but the path goes down to the single decoration node:
        // root plus node name.
        IContentNodeRequest<T> _request = ObjectCloner.deepClone(request);
        _request.setContentId(null);
        _request.setContentPath(this.getDecorationContentNodePath(request));
        _request.setUtilityScope(true);
        _request.setContent(null);

        try {
            // When the node is absent the caller's request is left untouched and null is returned,
            // unlike the list variant.
            if (this.getContentManager().hasNode(_request)) {
                this.getContentManager().loadContentNode(_request);
                request.setContent(_request.getContent());
            }
        } catch (Throwable e) {
            logger.error("Failure when loading decoration content node.", e);
        }

        return _request.getContent();
    }

    /**
     * {@inheritDoc}
     */
    public List<String> loadDecorationNodeNames(INodeTouchRequest request) {
        // Builds a new structure request rather than cloning, copying only the workspace and user
        // from the caller.
        IStructureListRequest _request = new StructureListRequest();
        _request.setContentPath(getDecorationRootNodePath(request));
        _request.setContentId(null);
        _request.setWorkspaceName(request.getWorkspaceName());
        _request.setUser(request.getUser());
        _request.setUtilityScope(true);

        try {
            // Names are loaded only if the decoration root exists; otherwise the structure stays
            // unset.
            if (this.getContentManager().hasNode(_request)) {
                this.getContentManager().loadStructureList(_request);
            }
        } catch (Exception e) {
            logger.error("Failure when trying to load decorator node names.", e);
        }

        // An absent root or a failed load gives an empty list, not null.
        if (_request.getStructure() == null) {
            return new ArrayList<String>();
        }
        return _request.getStructure();
    }

    /**
     * this implementation does nothing.
     * 
     * {@inheritDoc}
     */
    public void onAfterRemove(IContentNodeRequest<T> request, P parentContent) {
    }

    /**
     * this implementation does nothing.
     * 
     * {@inheritDoc}
     */
    public void onAfterRemove(INodeTouchRequest request, P parentContent) {
    }

    /**
     * this implementation does nothing.
     * 
     * {@inheritDoc}
     */
    public void onAfterStore(IContentNodeRequest<T> request, P parentContent) {
    }

    /**
     * this implementation does nothing.
     * 
     * {@inheritDoc}
     */
    public void onAfterStore(INodeTouchRequest request, P parentContent) {
    }

    /**
     * this implementation does nothing.
     * 
     * {@inheritDoc}
     */
    public void onBeforeRemove(IContentNodeRequest<T> request, P parentContent) {
    }

    /**
     * this implementation does nothing.
     * 
     * {@inheritDoc}
     */
    public void onBeforeRemove(INodeTouchRequest request, P parentContent) {
    }

    /**
     * this implementation does nothing.
     * 
     * {@inheritDoc}
     */
    public void onBeforeStore(IContentNodeRequest<T> request, P parentContent) {
    }

    /**
     * this implementation does nothing.
     * 
     * {@inheritDoc}
     */
    public void onBeforeStore(INodeTouchRequest request, P parentContent) {
    }

    /**
     * {@inheritDoc}
     */
    public void remove(IContentNodeRequest<T> request, P parentContent) {
        try {
            // Permission is checked against the decorated node named by the caller's request,
            // before any path is rewritten.
            if (isAllowedToDecorate(request, parentContent)) {
                IContentNodeRequest<T> _request = ObjectCloner.deepClone(request);
                _request.setContentId(null);
                // The clone's path is the single decoration node for this request, so only that
                // node is removed, not the whole utility root.
                _request.setContentPath(this.getDecorationContentNodePath(request));
                _request.setUtilityScope(true);

                // The hooks receive the caller's original request, not the rewritten clone. If
                // onBeforeRemove throws, the removal and onAfterRemove are skipped, and the error
                // is logged below.
                onBeforeRemove(request, parentContent);
                this.getContentManager().removeContent(_request, false, false);
                onAfterRemove(request, parentContent);
            }
        } catch (Throwable e) {
            logger.error("Failure when removing decoration content.", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void remove(INodeTouchRequest request, P parentContent) {
        try {
            if (isAllowedToDecorate(request, parentContent)) {
                INodeTouchRequest newRequest = ObjectCloner.deepClone(request);
                newRequest.setContentId(null);
                // The decoration path is derived from the caller's request, so subclasses name the
                // node from the original path and user.
                newRequest.setContentPath(this.getDecorationContentNodePath(request));

                onBeforeRemove(request, parentContent);
                // onAfterRemove runs only if removeContent returned without throwing.
                this.getContentManager().removeContent(newRequest, false, false);
                onAfterRemove(request, parentContent);
            }
        } catch (Throwable e) {
            logger.error("Failure when removing decoration content.", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void store(IContentListRequest<T> request, P parentContent) {
        try {
            // Permission is checked once for the list request, and store(IContentNodeRequest)
            // checks it again for each item.
            if (isAllowedToDecorate(request, parentContent)) {
                if (request != null && request.getContent() != null) {
                    for (T _node : request.getContent()) {
                        // Each item gets its own node request carrying class, content, user,
                        // locale, time zone and workspace, so the decoration node name can come
                        // from that item's content.
                        IContentNodeRequest<T> _request = new ContentNodeRequest<T>();
                        _request.setContentClass(request.getContentClass());
                        _request.setContent(_node);
                        _request.setUser(request.getUser());
                        _request.setUserLocale(request.getUserLocale());
                        _request.setUserTimeZone(request.getUserTimeZone());
                        _request.setWorkspaceName(request.getWorkspaceName());

                        // Failures inside the per-item store are logged there, so the loop
                        // continues with the next item.
                        this.store(_request, parentContent);
                    }
                }
            }
        } catch (Throwable t) {
            logger.error("Failure when storing decoration content", t);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void store(IContentNodeRequest<T> request, P parentContent) {
        try {
            if (isAllowedToDecorate(request, parentContent)) {
                // A request with no content is skipped, so no empty decoration node is stored.
                if (request != null && request.getContent() != null) {
                    IContentNodeRequest<T> _request = ObjectCloner.deepClone(request);
                    _request.setContentId(null);
                    // The node name is taken from the original request, whose content is unchanged
                    // by the clone.
                    _request.setContentPath(this.getDecorationContentNodePath(request));
                    _request.setUtilityScope(true);

                    onBeforeStore(request, parentContent);
                    // onAfterStore is reached only after storeContent completes without throwing.
                    this.getContentManager().storeContent(_request);
                    onAfterStore(request, parentContent);
                }
            }
        } catch (Throwable e) {
            logger.error("Failure when storing decoration content.", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void store(INodeTouchRequest request, P parentContent) {
        try {
            if (isAllowedToDecorate(request, parentContent)) {

                INodeTouchRequest _request = ObjectCloner.deepClone(request);
                _request.setContentId(null);
                // The path is the single decoration node for this request; createUtilityNode
                // receives no content payload.
                _request.setContentPath(this.getDecorationContentNodePath(request));

                onBeforeStore(request, parentContent);
                // Creates the decoration node at that path; the before and after hooks bracket it,
                // as they do for content stores.
                this.getContentManager().createUtilityNode(_request);
                onAfterStore(request, parentContent);
            }
        } catch (Throwable e) {
            logger.error("Failure when storing decoration node.", e);
        }
    }

}
