package dlab.content.utility;

import dlab.api.content.listener.IContentListener;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IHistoryInfo;
import dlab.api.content.ocm.IModifiedInfo;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentListRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.user.IPerson;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.LazyContentListRequest;
import dlab.util.array.ArrayUtils;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.text.StringUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * This implementation is a decoration service with some common utilities required from a basic controller (parent) content perspective.
 * Subclasses might choose to extend this service with one of the existing utility implementations like voting, archieving etc.
 * 
 */
public abstract class UtilityParentDecoratorService<T extends IDirectAccessInfo, P extends Object> extends UtilityDecoratorService<T, P> {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * default constructor
     * 
     * @param utilityNodeName
     */
    public UtilityParentDecoratorService(String utilityNodeName) {
        super(utilityNodeName);
    }

    /**
     * Creates a new custom request object of {@code IContentNodeRequest<Map<STring, Object>>}.
     * 
     * @param request
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    protected IContentNodeRequest<Map<String, Object>> createContentMapReqeust(INodeTouchRequest request) {
        IContentNodeRequest<Map<String, Object>> newRequest = new ContentNodeRequest<Map<String, Object>>();
        newRequest.setContentClass((Class) Map.class);
        newRequest.setContentId(request.getContentId());
        newRequest.setContentPath(request.getContentPath());
        newRequest.setWorkspaceName(request.getWorkspaceName());
        newRequest.setUser(request.getUser());
        return newRequest;
    }

    /**
     * creates a lazy content list request with predefined settings.
     * 
     * @param request
     * @return the lazy content request
     */
    @SuppressWarnings("unchecked")
    protected ILazyContentListRequest<Object> createLazyRequest(INodeTouchRequest request) {
        ILazyContentListRequest<Object> lazyRequest = new LazyContentListRequest();
        lazyRequest.setContentPath(this.getDecorationRootNodePath(request));
        lazyRequest.setUtilityScope(true);
        lazyRequest.setWorkspaceName(request.getWorkspaceName());
        lazyRequest.setUser(request.getUser());
        lazyRequest.setContentClass(Object.class);

        return lazyRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDecorationContentNodeName(IContentNodeRequest<T> request) {
        // The payload must be non-null; otherwise this throws.
        T payload = request.getContent();
        StringBuilder name = new StringBuilder();
        if (StringUtils.isNotEmpty(payload.getContentPath())) {
            // A leading "/" guarantees the last-slash search succeeds, so "a/b/c" gives "c" and
            // "c" also gives "c".
            String _path = new StringBuilder().append("/").append(payload.getContentPath()).toString();
            return _path.substring(_path.lastIndexOf('/') + 1);
        } else {
            // Without a content path a new name is built from the UTC time plus the user name,
            // e.g. "20240101T120000000alice".
            Calendar _now = CalendarNormalizer.getNowUtc();
            name.append(CalendarFormatter.format(_now, TimeZone.getTimeZone("UTC"), null, "yyyyMMdd'T'HHmmssSSS"));
            name.append(request.getUser().getName());
            return name.toString();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @throws UnsupportedOperationException
     */
    @Override
    public String getDecorationContentNodeName(INodeTouchRequest request) {
        // Subclasses that store through the touch-request variants must override this, or storing
        // and path building fail.
        throw new UnsupportedOperationException();
    }

    /**
     * returns the decoration content node path for the content assigned to the specified content request.<br/>
     * The default is {@code [ParentContentPath]/[UtilityRootNodeName]}.
     * 
     * {@inheritDoc}
     */
    @Override
    public String getDecorationRootNodePath(INodeTouchRequest request) {
        // For a parent at "/news/item1" and a utility name "Comments" this gives
        // "/news/item1/Comments".
        return new StringBuilder().append(request.getContentPath()).append("/").append(this.getUtilityRootNodeName()).toString();
    }

    /**
     * loads the decoration content map for the specified request.
     * 
     * @param request
     * 
     * @return the loaded raw content map
     * 
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> loadContentMap(IContentNodeRequest<Map<String, Object>> request) throws Exception {
        // Loaded ignoring utility scope because the request addresses the parent node.
        this.getContentManager().loadContentNodeIgnoreUtilityScope(request);
        return request.getContent();
    }

    /**
     * loads the lazy decoration content list for the specified request; failures are logged only.
     * 
     * @param request
     * @return the lazy content of the request
     */
    public List<? extends ILazyContentMapper<Object>> loadDecorationContent(ILazyContentListRequest<Object> request) {
        try {
            this.getContentManager().loadContentList(request);
        } catch (Exception e) {
            this.logger.error("Failure getting decoration content", e);
        }
        // On failure the error is logged and whatever lazy content the request holds, possibly
        // null, is returned.
        return request.getLazyContent();
    }

    /**
     * this implementation calls {@code parentContent#onAfterStore()}.
     */
    public void onAfterParentStore(IContentNodeRequest<T> request, P parentContent) {
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onAfterStore();
        }
    }

    /**
     * this implementation calls {@code parentContent#onAfterStore()}.
     */
    public void onAfterParentStore(INodeTouchRequest request, P parentContent) {
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onAfterStore();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterRemove(IContentNodeRequest<T> request, P parentContent) {
        // Removal is reported to the parent as a descendant store, followed by a refresh of its
        // modification info.
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onAfterDescendantStore();
        }

        // update parent modification info
        updateParentModificationInfo(request, parentContent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterRemove(INodeTouchRequest request, P parentContent) {
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onAfterDescendantStore();
        }

        // update parent modification info
        updateParentModificationInfo(request, parentContent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterStore(IContentNodeRequest<T> request, P parentContent) {
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onAfterDescendantStore();
        }

        // update parent modification info
        updateParentModificationInfo(request, parentContent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterStore(INodeTouchRequest request, P parentContent) {
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onAfterDescendantStore();
        }

        // update parent modification info
        updateParentModificationInfo(request, parentContent);
    }

    /**
     * this implementation calls {@code parentContent#onBeforeStore()}.
     */
    public void onBeforeParentStore(IContentNodeRequest<T> request, P parentContent) {
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onBeforeStore();
        }
    }

    /**
     * this implementation calls {@code parentContent#onBeforeStore()}.
     */
    public void onBeforeParentStore(INodeTouchRequest request, P parentContent) {
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onBeforeStore();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBeforeRemove(IContentNodeRequest<T> request, P parentContent) {
        // forward
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onBeforeDescendantStore();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBeforeRemove(INodeTouchRequest request, P parentContent) {
        // forward
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onBeforeDescendantStore();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBeforeStore(IContentNodeRequest<T> request, P parentContent) {
        // forward
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onBeforeDescendantStore();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBeforeStore(INodeTouchRequest request, P parentContent) {
        // forward
        if (parentContent != null && parentContent instanceof IContentListener) {
            ((IContentListener) parentContent).onBeforeDescendantStore();
        }
    }

    /**
     * returns the field name of the search token. If {@code null} is returned, no search token operation will be performed.
     * 
     * @return the name of the search token field.
     */
    protected abstract String searchTokenField();

    /**
     * Returns a collection of search token for the specified lazy content set.
     * 
     * @param lazyContent
     * 
     * @return a collection of search token for the specified lazy content set.
     */
    protected abstract Set<String> searchTokens(List<? extends ILazyContentMapper<Object>> lazyContent);

    /**
     * refreshes the modification information for the specified parent content node.
     * <ul>
     * <li>removes all entries except the modification information</li>
     * <li>removes the modified UID and name if the modification was done by an anonymous user</li>
     * <li>set the last modified UID for identified users</li>
     * <li>set the last modified date time info</li>
     * <li>set the last modified name info</li>
     * </ul>
     * 
     * @param request
     * 
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    protected void setModifiedInfo(IContentNodeRequest<Map<String, Object>> request) throws Exception {
        // Every key except the three modification keys is dropped, so only these are written back
        // to the parent.
        Map<String, Object> content = request.getContent();
        // check for anonymous user
        Boolean anonymous = (Boolean) content.get("modifiedAnonymous");
        Iterator<String> keys = content.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!StringUtils.isEqual("modifiedUid", key) && !StringUtils.isEqual("modifiedName", key) && !StringUtils.isEqual("modifiedDate", key)) {
                keys.remove();
            } else {
                // For anonymous modifications the user id and name are dropped and only the date
                // survives.
                if (anonymous != null && anonymous && (StringUtils.isEqual("modifiedUid", key) || StringUtils.isEqual("modifiedName", key))) {
                    keys.remove();
                }
            }
        }

        // Only keys that survived the filter are refreshed; a key absent on the parent is never
        // added.
        if (content.containsKey("modifiedDate")) {
            content.put("modifiedDate", Calendar.getInstance());
        }
        if (content.containsKey("modifiedUid")) {
            content.put("modifiedUid", request.getUser().getName());
        }
        if (content.containsKey("modifiedName")) {
            if (request.getUser() instanceof IPerson) {
                content.put("modifiedName", ((IPerson) request.getUser()).getDisplayName());
            } else {
                content.put("modifiedName", request.getUser().getName());
            }
        }
    }

    /**
     * stores the updated parent node struc.
     * 
     * @param request
     * @param parentContent
     * @throws Exception
     */
    protected void storeParentNode(IContentNodeRequest<Map<String, Object>> request, P parentContent) throws Exception {
        // check whether we have changed some content
        if (!request.getContent().isEmpty()) {

            // fire event
            this.onBeforeParentStore(request, parentContent);

            // check for history information

            if (parentContent instanceof IHistoryInfo) {
                // History is carried along so the ignorant store keeps it on the parent.
                request.getContent().put("history", ((IHistoryInfo) parentContent).getHistory());
            }

            String nameOfSearchTokenField = this.searchTokenField();
            if (StringUtils.isNotEmpty(nameOfSearchTokenField)) {
                Set<String> searchTokens = this.searchTokens(this.loadDecorationContent(this.createLazyRequest(request)));
                // Empty or null tokens clear the field instead of leaving stale tokens behind.
                if (searchTokens != null && !searchTokens.isEmpty()) {
                    request.getContent().put(nameOfSearchTokenField, ArrayUtils.toArray(String.class, searchTokens));
                } else {
                    request.getContent().put(nameOfSearchTokenField, null);
                }
            }

            this.getContentManager().storeContentIgnorant(request, true, true);

            // fire event
            this.onAfterParentStore(request, parentContent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(this.getClass().getSimpleName()).append(" with utility root of '").append(this.getUtilityRootNodeName())
                .append("'").toString();
    }

    /**
     * updates the modification information of the assigned parent node.
     * 
     * @param request
     * @param parentContent
     */
    protected void updateParentModificationInfo(INodeTouchRequest request, P parentContent) {
        try {
            // Permission is rechecked on the parent node itself before its modification info is
            // rewritten.
            if (isAllowedToDecorate(request, null)) {

                IContentNodeRequest<Map<String, Object>> newRequest = this.createContentMapReqeust(request);
                this.loadContentMap(newRequest);
                this.setModifiedInfo(newRequest);
                // The parent's listeners (e.g. its notifications) read who changed it last.
                if (parentContent instanceof IModifiedInfo) {
                    ((IModifiedInfo) parentContent).setModifiedUid((String) newRequest.getContent().get("modifiedUid"));
                    ((IModifiedInfo) parentContent).setModifiedName((String) newRequest.getContent().get("modifiedName"));
                }
                this.storeParentNode(newRequest, parentContent);
            }
        } catch (Throwable t) {
            // Failures are logged only, so a failed parent update never undoes the decoration
            // change.
            this.logger.error("Failure updating modification info", t);
        }
    }

}
