package dlab.content.manager;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.listener.IContentListener;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.NormalizePath;
import dlab.api.content.node.action.IActivity;
import dlab.api.content.node.binary.IBinaryManager;
import dlab.api.content.node.locking.ILock;
import dlab.api.content.node.locking.ILockManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.node.versioning.IVersionManager;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.ocm.IObjectContentMapper;
import dlab.api.content.ocm.ISubjectContent;
import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.query.And;
import dlab.api.content.query.IQuery;
import dlab.api.content.query.IQueryManager;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentListTaggingRequest;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.IContentNodeRestoreRequest;
import dlab.api.content.service.IContentResourceRequest;
import dlab.api.content.service.ILazyContentListRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.service.ILazyListMarker;
import dlab.api.content.service.IListRequest;
import dlab.api.content.service.INodeLockRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.service.IQueryableContent;
import dlab.api.content.service.IStructureListRequest;
import dlab.api.content.service.IVersionListRequest;
import dlab.api.content.tagging.ITaggingManager;
import dlab.api.content.versioning.IVersionControl;
import dlab.api.user.IUser;
import dlab.api.util.SortOrder;
import dlab.content.query.Query;
import dlab.content.query.QueryTerm;
import dlab.util.arg.Arg;
import dlab.util.clone.ObjectCloner;
import dlab.util.collection.CollectionUtils;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *   The <code>ContentManager</code> class is the base implementation for
 *   the content management.
 * </p>
 */
public class ContentManager<S, N> implements IContentManager<S, N> {

    /**
     * One logger is shared by all instances; every debug message is built only after
     * isDebugEnabled, so the timing code costs nothing when debug logging is off.
     */
    private static final Logger logger = LoggerFactory.getLogger(ContentManager.class);

    /**
     * The node manager is fetched from the repository on first use and then cached. It is
     * transient, so after deserialization it is null and is fetched again on the next call to
     * getNodeManager.
     */
    private transient INodeManager<S, N> nodeManager;

    /**
     * The repository resolver.
     */
    private IRepositoryResolver<S, N> repositoryResolver;

    /**
     * Constructs a <code>ContentManager</code> with the given
     * repository resolver.
     *
     * @param repositoryResolver
     *                   the repository resolver towards to the
     *                   repository
     */
    public ContentManager (IRepositoryResolver<S, N> repositoryResolver) {
    	
        // The resolver is the only state set at construction; the repository itself is resolved
        // again on every getRepository call.
        Arg.notNull (repositoryResolver, "repositoryResolver");

        this.repositoryResolver = repositoryResolver;
    }

    /**
     * Copies the requested node under newPath with a freshly generated node name. On return the
     * passed request holds the source node's path and id, and the returned shallow clone holds the
     * copy's path and id.
     */
    public INodeTouchRequest copy (final INodeTouchRequest request, final String newPath)
    	throws Exception {
    	
    	// validate input
    	Arg.notNull (request, "request");
    	Arg.notNull (newPath, "newPath");    	    	
    	
    	// initialize node targets and return object
    	N _newNode;
    	N _node;
    	N _newParent;
    	S _session = null;
    	
        try {
        	
        	// access node and obtain target node
            _session = getSession (request.getUser(), request.getWorkspaceName());
            _node = getNode (_session, request.getContentId(), request.getContentPath(), request.getUser());
            // obtainNode creates every missing node along newPath plus a placeholder child with a
            // generated name, in the same utility scope as the source. This is done only so that
            // the target parent exists as a node.
            _newNode = obtainNode (_session, null, normalize (newPath + "/" + getNodeManager().createNodeName (request.getUser()), NormalizePath.Norm.REMOVE_ENDING_SLASH), request.getUser (), isUtilityNode (_node));
            
            // if node already exists remove it
            _newParent = getNodeManager().getParent (_newNode, request.getUser());
            // The placeholder is deleted right away and only its parent is kept. removeNode
            // returns without doing anything if the placeholder has children, and removeAncestors
            // is false, so the new parent chain survives.
            removeNode (_newNode, false, false, request.getUser());
            
            // now copy node to new place
            _newNode = getNodeManager().copy (_node, _newParent, getNodeManager().createNodeName (request.getUser()), request.getUser());
            
            // redefine request with origin data
            request.setContentPath (getNodeManager().getPath (_node));
            // The source path and id are written back first because the shallow clone below copies
            // them; the clone then gets the copy's values, so neither request overwrites the
            // other.
            request.setContentId (getNodeManager().getIdentifier (_node));
            
            // return result
        	final INodeTouchRequest copiedRequest = ObjectCloner.shallowClone (request);
        	copiedRequest.setContentId (getNodeManager().getIdentifier (_newNode));
        	copiedRequest.setContentPath (getNodeManager().getPath (_newNode));
            return copiedRequest;
            
        } finally {
        	
        	// log out session
            getRepository().logout (_session);
        }
    }

    /**
     * <p>
     *   Creates a new node and sets the content id of the given request
     *   bean.
     * </p>
     *
     * @param request the node touch request relevant for the new node
     *
     * @throws Exception creation fails
     */
    public void createNode (final INodeTouchRequest request)
      throws Exception {
    	
    	// redirect to low level operation with default utility node scope setting
    	createNode (request, false);
    }
    
    /**
     * Creates the node along the request's id or path, or reuses it if it exists, marks it
     * structural and stores it. The new id is written back into the request.
     */
    private void createNode (final INodeTouchRequest request, final boolean utilityScope)
    		throws Exception {

        N _node;
        S _session = null;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            // obtainNode throws IllegalStateException if an existing node has the other utility
            // scope. It returns null only when a path has to be created that has no name segments.
            _node = obtainNode (_session, request.getContentId (), request.getContentPath (), request.getUser (), utilityScope);

            if (_node == null) {

                // Only reached for an empty or slash-only path. The message always shows a null
                // node.
                throw new Exception ("Node could not be created: " + TextMessage.message ("node", _node));
            }

            // The node is flagged structural even when it already existed; store then persists the
            // flag.
            makeStructuralNode (_node);

            getNodeManager ().store (_node, request.getUser ());
            request.setContentId (getNodeManager ().getIdentifier (_node));
            
        } finally {

            getRepository ().logout (_session);
        }
    }
    
    /**
     * <p>
     *   Creates a new utility node and sets the content id of the given request
     *   bean.
     * </p>
     *
     * @param request the node touch request relevant for the new node
     *
     * @throws Exception creation fails
     */
    @Override
    public void createUtilityNode (final INodeTouchRequest request)
    	throws Exception {
    	
    	// redirect to low level operation with utility node scope setting
    	createNode (request, true);
    }
    
    /**
     * Chooses the query scope for list requests. CHILDREN is used only for a queryable request
     * with no search query whose select scope is not DESCENDANTS and which either sets a select
     * scope or has a content scope other than DESCENDANTS. Every other case, including
     * non-queryable requests, uses DESCENDANTS.
     */
    private Scope determineQueryScope (final IListRequest request) {

    	// the default value for query scope for general content list requests for select statements with attribute names
        Scope _r = Scope.DESCENDANTS;

        // determine other query scope depending on type of list request and its query settings
        if (request instanceof IQueryableContent) {

            // Example: no search, select scope null, content scope CHILDREN gives CHILDREN. No
            // search, select scope null, content scope DESCENDANTS gives DESCENDANTS. Any
            // non-empty search query gives DESCENDANTS.
            final IQueryableContent _q = (IQueryableContent) request;

            // return non default scope if no search query is used and the query scope does not demand descendants
            if (!isNotEmpty (_q.getSearchQuery ()) &&
                !Scope.DESCENDANTS.equals (_q.getSelectQueryScope ()) &&
                ((_q.getSelectQueryScope () != null) || (!Scope.DESCENDANTS.equals (_q.getContentScope ())))) { 
            	
                // A search always looks at descendants, because matches may sit deeper than the
                // direct children.
                _r = Scope.CHILDREN;
            }
        }
        return _r;
    }

    /**
     * Forces the lock on the node to be released through the lock manager. The resolved id is
     * written to the request before the unlock is attempted.
     */
    public void enforceUnlock (final INodeLockRequest request)
            throws Exception {
    	
        N _node;
        S _session = null;

        try {
        	
            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            request.setContentId (getNodeManager ().getIdentifier (_node));
            getLockManager ().enforceUnlock (_node, request.getUser ());
            
        } finally {
        	
            getRepository ().logout (_session);
        }
    }

    /**
     * Returns the first path segment below rootPath. rootPath is expected to end with a slash.
     * Example: root "/a/" and path "/a/b/c" give "b". Path "/a/b" gives null, because no slash
     * follows the segment. A path outside the root, or a null argument, also gives null.
     */
    private String extractStructureName (final String rootPath, final String path) {

        if (rootPath != null && path != null && path.startsWith (rootPath)) {
        	
            final String _path = path.substring (rootPath.length ());
            final int _idx = _path.indexOf ('/');

            // An index of 0 would mean an empty segment, as in "/a//x", so it also yields null.
            if (_idx > 0) {
            	
                return _path.substring (0, _idx);
            }
        }
        return null;
    }

    /**
     * <p>
     *   Extracts the tagging of nodes in the tree below the given path.
     * </p>
     *
     * @param rootPath the path to be considered as root for the returned tagging
     * @param nodes    the nodes being considered for structure
     * @param locale   the locale controlling ordering
     * @param user     the user principal
     *
     * @return the tagging elements
     *
     * @throws Exception when anything goes wrong
     */
    private Set<String> extractTagging (final String rootPath, final Collection<N> nodes, final Locale locale, final Principal user)
    		throws Exception {

        Date _start = new Date();
        // ADD_SLASH makes sure the root ends with a slash, which extractStructureName relies on to
        // strip the prefix cleanly.
        final String _r = normalize (rootPath, NormalizePath.Norm.ADD_SLASH);
        // Each name is kept once, in locale-aware order, because the set is a TreeSet using a
        // GenericComparator for the user's locale.
        final Set<String> _tagging = new TreeSet<String> (new GenericComparator (locale));
        String _name;

        // nodes must not be null here. The null check further down only affects the size that gets
        // logged.
        for (N _node : nodes) {

            _name = extractStructureName (_r, getPath (_node));
            // A utility node's own position does not add a tagging name, but the tagging
            // references it carries are still collected below.
            if (StringUtils.isNotEmpty (_name) && !isUtilityNode (_node)) {

                _tagging.add (_name);
            }
            // Tagging references are paths as well, so a node tagged into "/root/x/..." adds "x"
            // even if it lives elsewhere in the tree.
            for (String _tag : getTaggings (_node, user)) {

                _name = extractStructureName (_r, _tag);
                if (StringUtils.isNotEmpty (_name)) {

                    _tagging.add (_name);
                }
            }
        }
        if (logger.isDebugEnabled ()) {

            long _duration = new Date().getTime () - _start.getTime ();
            long _size = (nodes != null) ? nodes.size () : 0;

            logger.debug (new StringBuilder ("extraction of tagging from list with ")
                                                .append (TextMessage.message ("size", _size))
                                                .append (" took ")
                                                .append (TextMessage.durationAdaptUnit (_duration, StringUtils.DurationUnit.MILLISECONDS))
                                                .toString ());
        }
        return _tagging;
    }

    /**
     * Convenience method for obtaining the nodes access manager.
     *
     * @return the access manager
     */
    private IAccessManager getAccessManager () {

        return getNodeManager ().getAccessManager ();
    }

    /**
     * Walks up from node to the nearest content node that matches the flags. findNonUtilityNode
     * skips utility content nodes, and softRemoval asks for the node's soft-removal state to equal
     * the flag. The walk stops at ancestorPath (default "/") or at the repository root. Returns
     * null when the match fails, or when a node on the way has a soft-removal state that is not
     * requested.
     */
    private N getAncestorContentNode (final String ancestorPath, final N node, boolean findNonUtilityNode, final boolean softRemoval, final Principal principal)
    		throws Exception {

        // the node itself is returned if it already matches
        if (isContentNode (node) && (!findNonUtilityNode || !isUtilityNode (node)) && softRemoval == isSoftRemoval (node)) {

            // The starting node is checked first, so a node that is already a matching content
            // node returns itself without touching its parents.
            return node;
        }

        final String _ancestorPath = (ancestorPath != null) ? ancestorPath : "/";
        N _n = getNodeManager ().getParent (node, principal);

        // If the node has no parent, null is returned straight away.
        if (_n != null) {

            // iterate until the ancestor path is reached... or a content node or root ... or
            // if utility node search is activated until a content node but not utility node is reached
            while (!isSame (getPath (_n), _ancestorPath) &&
                   !isRoot (_n) &&
                    (!isContentNode (_n) || (findNonUtilityNode && isUtilityNode (_n)))) {

                // move on to the parent unless soft removed nodes are excluded
                if (softRemoval || !isSoftRemoval (_n)) {

                    // A soft-removed intermediate node ends the search with null unless
                    // soft-removed content was requested. A node inside a removed subtree then
                    // does not resolve to a live ancestor.
                    _n = getNodeManager ().getParent (_n, principal);
                }
                // exclude node if not requested
                else {

                    return null;
                }
            }

            // exclude node if not requested
            if (isSame (getPath (_n), _ancestorPath) && !isContentNode (_n)) {

                // These checks run on the node the loop stopped at: the ancestor path, the root,
                // or a content node. That node must itself be a matching content node; otherwise
                // the result is null.
                return null;
            } else if (findNonUtilityNode && isUtilityNode (_n)) {

                return null;
            } else if (softRemoval != isSoftRemoval (_n)) {

                return null;
            }
        }
        return _n;
    }

    /**
     * Convenience method for obtaining the nodes binary manager.
     *
     * @return the binary manager
     */
    private IBinaryManager<N> getBinaryManager () {

        return getNodeManager ().getBinaryManager ();
    }

    /**
     * Looks up a node id by a property value, going from strict to loose: exact match, exact match
     * among soft-removed nodes, contains match, contains match among soft-removed nodes. A step
     * counts only if it returns exactly one hit, so two or more matches move on to the next step.
     * If all steps fail, or either argument is empty, the result is null.
     */
    public String getContentId (final String workspaceName, final String identifierProperty, final String identifier, final Principal user)
            throws Exception {

        // start iteration if arguments are valid...
        if (StringUtils.isNotEmpty (identifierProperty) && StringUtils.isNotEmpty (identifier)) {

            // preset list request view attributes
            ILazyContentListRequest<Object> _r = (ILazyContentListRequest) new LazyContentListRequest ();
            
            _r.setContentClass (Object.class);
            // The search covers the whole workspace below "/" and includes all descendants.
            _r.setContentPath ("/");
            _r.setSelectQueryScope (Scope.DESCENDANTS);
            _r.setWorkspaceName (workspaceName);
            _r.setUser (user);
            
            // first try to find node using exact identifier match
            _r.setSelectQuery (new Query (identifierProperty, identifier));
            // The lazy request delays object mapping, so each attempt only maps the nodes that are
            // actually read.
            loadContentList (_r);
            if (_r.getLazyContent () != null && _r.getLazyContent ().size () == 1) {
            	
            	return _r.getLazyContent ().get (0).getContentId ();
            }
            
            // if exact identifier match was not successfully loading
            // include soft removal data and try again
            _r.setSoftRemovalContent (true);
            loadContentList (_r);
            if (_r.getLazyContent () != null && _r.getLazyContent ().size () == 1) {

                return _r.getLazyContent ().get (0).getContentId ();
            }
            // The flag is reset so that the contains match first tries non-removed content only.
            _r.setSoftRemovalContent (false);

            // try now with a contains match of the lower case identifier
            _r.setSelectQuery (new Query (identifierProperty, IQueryTerm.Operator.CONTAINS, StringUtils.addIfNotThere (identifier.toLowerCase (), "(-|\\.|$)", true)));
            loadContentList (_r);
            if (_r.getLazyContent () != null && _r.getLazyContent ().size () == 1) {

                return _r.getLazyContent ().get (0).getContentId ();
            }
            
            // if still not successfully loaded
            // include soft removal data and try last round
            _r.setSoftRemovalContent (true);
            loadContentList (_r);
            if (_r.getLazyContent () != null && _r.getLazyContent ().size () == 1) {

                return _r.getLazyContent ().get (0).getContentId ();
            }
        }
        return null;
    }

    /**
     * Convenience method for obtaining the nodes lock manager.
     *
     * @return the lock manager
     */
    private ILockManager<N> getLockManager () {

        return getNodeManager ().getLockManager ();
    }

    /**
     * <p>
     *  Returns the activity representing the most recent user
     *  interaction within the workspace identified by the given
     *  workspace name.
     * </p>
     *
     * @param workspaceName the name of the workspace to be considered
     *
     * @return the most recent user action
     *
     * @throws Exception when something goes wrong
     */
    public IActivity getMostRecentUserAction (final String workspaceName)
      throws Exception {

        return getNodeManager ().getActivityObserver ().getMostRecentWrite (workspaceName);
    }

    /**
     * Same as the full getNode, but any failure, including a missing id and path, gives null.
     * prepareRequest relies on this to fall back to the request path.
     */
    private N getNode (final S session, final INodeTouchRequest request) {

        try {

            return getNode (session, request.getContentId (), request.getContentPath (), request.getUser ());
        } catch (Throwable _t) {

            return null;
        }
    }

    /**
     * Helper method for accessing a node controlled by the content id
     * and/or the content path.
     *
     * @param session     the session for the access
     * @param contentId   the node identifier (can be <code>null</code>)
     * @param contentPath the node path (can be <code>null</code>)
     * @param principal   the user principal for node access
     *
     * @return the accessed node
     *
     * @throws Exception if anything goes wrong
     */
    public N getNode (final S session, final String contentId, final String contentPath, final Principal principal)
    		throws Exception {

        try {

            // The id is tried first and wins when it resolves. The path is used only if the id is
            // null or the lookup by id fails.
            if (contentId != null) {

                return getNodeManager ().getNodeById (session, contentId, principal);
            }
        } catch (IllegalAccessException _a) {

            // Access denials are always passed on. They never fall back to the path, so a denied
            // id cannot be reached through a path instead.
            throw _a;
        } catch (Exception _i) {

            if (contentPath == null) {

                // Without a path to fall back to, the original failure from the id lookup is
                // rethrown.
                throw _i;
            }
        }

        if (contentPath != null) {

            return getNodeManager ().getNodeByPath (session, contentPath, principal);
        }
        // Reached only when both the id and the path are null.
        throw new IllegalArgumentException ("No content id and no content path specified to access node.");
    }

    /**
     * Convenience method for obtaining the node manager.
     *
     * @return the node manager
     */
    @Override
    public INodeManager<S, N> getNodeManager () {

        if (nodeManager == null) {

            nodeManager = getRepository ().getNodeManager ();
        }
        return nodeManager;
    }

    /**
     * <p>
     *   Get non utility ancestors.
     * </p>
     *
     * @param request          the request
     * @param nodes            the nodes to send the upstream towards to the potential ancestors
     * @param skipDoneUtilities indicator controlling utility handling
     *
     * @return the set of non utility ancestors
     *
     * @throws Exception if anything goes wrong
     */
    private Set<N> getNonUtilityAncestors (final IListRequest request, final Collection<N> nodes, final boolean skipDoneUtilities)
    		throws Exception {
    	
        // A set, so siblings that share an ancestor produce that ancestor only once.
        Set<N> _searchAncestors = new HashSet<N> ();
        N _ancestor;

        for (N n : nodes) {

            // With skipDoneUtilities, utility nodes whose "done" property is true are ignored. A
            // missing "done" value counts as not done.
            if (skipDoneUtilities && isUtilityNode (n) && Boolean.TRUE.equals (getPropertyManager ().getValue (n, "done", Boolean.class))) {

                continue;
            }
            // Always looks for a non-utility content ancestor, searching up to the workspace root.
            _ancestor = getAncestorContentNode ("/", n, true, request.isSoftRemovalContent (), request.getUser ());
            if (_ancestor != null) {

                _searchAncestors.add (_ancestor);
            }
        }
        return _searchAncestors;
    }

    /**
     * Convenience method for obtaining the nodes object mapper.
     *
     * @return the object content mapper
     */
    private IObjectContentMapper<S, N> getOCM () {

        return getRepository ().getObjectContentMapper ();
    }

    /**
     * Returns the parent path of s. Example: "/a/b" gives "/a". "/a" or a name without a slash
     * gives "/". An empty or null s is passed on to normalize unchanged.
     */
    private String getParent (String s) {

        if (StringUtils.isNotEmpty (s)) {

            final int _idx = s.lastIndexOf ('/');

            if (_idx <= 0) {

                return "/";
            }
            s = s.substring (0, _idx);
        }
        return normalize (s, NormalizePath.Norm.REMOVE_ENDING_SLASH);
    }

    private String getPath (final N node)
        throws Exception {

        return getNodeManager ().getPath (node);
    }

    /**
     * Convenience method for obtaining the node property manager.
     *
     * @return the property manager used by this content manager
     */
    private IPropertyManager<N> getPropertyManager () {

        return getNodeManager ().getPropertyManager ();
    }

    /**
     * Determines the limit of content for the given list request considering the limits
     * of select query and search query.
     *
     * @param request the considered list request
     *
     * @return select query limit
     */
    private int getQueryLimit (final IContentListRequest<?> request) {

        int _selectLimit = request.getSelectQueryLimit ();
        int _searchLimit = (isEmpty (request.getSearchQuery ())) ? Integer.MAX_VALUE : request.getSearchQueryLimit ();

        _selectLimit = (_selectLimit <= 0) ? Integer.MAX_VALUE : _selectLimit;
        _searchLimit = (_searchLimit <= 0) ? Integer.MAX_VALUE : _searchLimit;

        return Math.min (_selectLimit, _searchLimit);
    }

    /**
     * Convenience method for obtaining the nodes query manager.
     *
     * @return the query manager
     */
    private IQueryManager<S, N> getQueryManager () {

        return getNodeManager ().getQueryManager ();
    }

    public IRepository<S, N> getRepository () {

        return repositoryResolver.resolveRepository ();
    }

    private S getSession (final Principal user, final String workspaceName)
            throws Exception {

        return getRepository ().login (workspaceName, user);
    }

    /**
     * Convenience method for obtaining the tagging manager.
     *
     * @return the tagging manager
     */
    @Override
    public ITaggingManager<N> getTaggingManager () {

        return getNodeManager ().getTaggingManager ();
    }

    /**
     * The principal is not used; the tagging manager returns the node's taggings without an access
     * check here.
     */
    private Set<String> getTaggings (final N n, final Principal user)
    		throws Exception {

        return getTaggingManager ().get (n);
    }

    public List<String> getTextSearchHelp (final Locale locale) {

        return getQueryManager ().getTextSearchHelp (locale);
    }

    /**
     * Convenience method for obtaining the nodes version manager.
     *
     * @return the version manager
     */
    private IVersionManager<N> getVersionManager () {

        return getNodeManager ().getVersionManager ();
    }

    /**
     * True if the node's parent path, or the parent path of any of its tagging references, starts
     * with ancestorPath. The comparison is a plain string prefix check on the normalized path, so
     * "/" matches every node.
     */
    private boolean hasAncestorPathIncludeTagging (final N n, String ancestorPath, final Principal principal) throws Exception {
    	
        ancestorPath = normalize ((ancestorPath != null) ? ancestorPath : "/", NormalizePath.Norm.REMOVE_ENDING_SLASH);

        // hierarchy comparison
        if (getParent (getNodeManager ().getPath (n)).indexOf (ancestorPath) == 0) {

            return true;
        }

        // tagging reference comparison
        Set<String> _references = getTaggings (n, principal);
        
        for (String _s : _references) {
        	
        	if (getParent (_s).indexOf (ancestorPath) == 0) {

                return true;
            }
        }
        return false;
    }

    /**
     * Any failure, including a node that cannot be found, is reported as false rather than thrown.
     */
    public boolean hasChildren (final INodeTouchRequest request)
            throws Exception {

        S _session = null;
        N _node;
        boolean _children = false;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            _children = hasChildren (_node, request.getUser ());
            
        } catch (Throwable _t) {

            return false;
            
        } finally {

            getRepository ().logout (_session);
        }
        return _children;
    }

    /**
     * Looks at children only when the node manager reports any. A non-utility node counts only
     * children that are not soft-removed and are not utility nodes. A utility node counts
     * any child that is not soft-removed. A child whose marker was reset to false counts
     * again.
     */
    private boolean hasChildren (final N node, final Principal principal)
            throws Exception {

        if (!getNodeManager ().hasChildren (node, principal)) {

            return false;
        }
        boolean _isUtilityNode = isUtilityNode (node);

        final List<N> _children = getNodeManager ().getChildren (node, principal);
        
        // a non utility node only counts non removed non utility children,
        // a utility node counts any non removed child
        for (N _n : _children) {
        	
        	if (!_isUtilityNode && !isSoftRemoval (_n) && !isUtilityNode (_n)) {
        		
        		return true;
        	}
        	if (_isUtilityNode && !isSoftRemoval (_n)) {
        		
        		return true;
        	}
        }
        return false;
    }

    /**
     * Prepares the same select query as a content list, as content nodes with the utility setting
     * applied, and asks the query manager whether anything matches below the root path.
     */
    public boolean hasContent (final IContentListRequest<?> request, final boolean includeSearchRoot)
    		throws Exception {

        S _session = null;
        try {

            IQueryManager<S, N> _queryManager = getQueryManager ();
            
            _session = getSession (request.getUser (), request.getWorkspaceName ());
            PrepareSelectRequest _prep = prepareRequest (_session, request, true, true);
            _queryManager.setSelectQuery (prepareSelectQuery (_prep));
            _queryManager.setSearchQuery (request.getSearchQuery ());
            
            return _queryManager.hasContent (_session, _prep.getRootPath (), true, includeSearchRoot, false, request.getUser ());
            
        } finally {

            getRepository ().logout (_session);
        }
    }

    /**
     * Checks existence by id if one is set, otherwise by path. Lookup failures are logged at debug
     * level and reported as false.
     */
    @Override
    public boolean hasNode (final INodeTouchRequest request)
            throws Exception {
    	
        S _session = null;
        
        try {
        	
            _session = getSession (request.getUser (), request.getWorkspaceName ());
            try {
            	
                if (request.getContentId () != null) {
                	
                    return getNodeManager ().hasNodeById (_session, request.getContentId (), request.getUser ());
                    
                } else {
                	
                    return getNodeManager ().hasNodeByPath (_session, request.getContentPath (), request.getUser ());
                }
            } catch (Exception _e) {
            	
                if (logger.isDebugEnabled ()) {
                	
                    logger.debug ("Failure determining existence of node.", _e);
                }
                return false;
            }
        } finally {
        	
            getRepository ().logout (_session);
        }
    }

    /**
     * <p>
     *   Determines if the <code>potentialAncestor</code> is a true ancestor
     *   at least for one of the given node.
     * </p>
     *
     * @param potentialAncestor
     *            the potential ancestor
     * @param descendantNodes
     *            the potential descendants
     *
     * @return whether at least one descendant node has the given
     * potential ancestor as ancestor
     */
    private boolean isAncestorOfAnyNodeIncludeTagging (final N potentialAncestor, final Collection<N> descendantNodes, final Principal principal)
    		throws Exception {

        if (potentialAncestor != null && descendantNodes == null) {

            return true;
        }
        if (potentialAncestor != null && descendantNodes != null) {

            final String _ancestorPath = getNodeManager ().getPath (potentialAncestor);

            for (N n : descendantNodes) {

                if (hasAncestorPathIncludeTagging (n, _ancestorPath, principal)) {

                    return true;
                }
            }
        }
        return false;
    }

    public boolean isContentNode (final INodeTouchRequest request)
            throws Exception {

        S _session = null;
        N _node;
        boolean _isContentNode = false;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            _isContentNode = isContentNode (_node);
            
        } finally {

            getRepository ().logout (_session);
        }
        
        return _isContentNode;
    }

    /**
     * A missing "contentNode" property counts as false.
     */
    public boolean isContentNode (final N node)
    		throws Exception {

        final Boolean _contentNode = getPropertyManager ().getValue (node, "contentNode", Boolean.class);

        return (_contentNode != null) ? _contentNode : false;
    }

    private boolean isEmpty (final IQuery query) {

        if (query == null) {

            return true;
        }
        return query.isEmpty ();
    }

    public boolean isLocked (final INodeTouchRequest request)
            throws Exception {

        S _session = null;
        N _node;
        boolean _isLocked = false;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            _isLocked = getLockManager ().isLocked (_node, request.getUser ());
            
        } finally {

            getRepository ().logout (_session);
        }
        
        return _isLocked;
    }

    private boolean isNotEmpty (final IQuery query) {

        return !isEmpty (query);
    }

    private boolean isRoot (final N node)
   		throws Exception {

        return getNodeManager ().isRoot (node);
    }

    private boolean isSame (final String path1, final String path2)
    		throws Exception {

        return StringUtils.isEqual (path1, path2);
    }

    /**
     * <p>
     *   Checks if this is a request with a search query.
     * </p>
     *
     * @param request
     *            the list request
     *
     * @return true if this is a request with a search query
     */
    private boolean isSearch (final IListRequest request) {

        if (request instanceof IQueryableContent) {

            final IQueryableContent _q = (IQueryableContent) request;

            return isNotEmpty (_q.getSearchQuery ());
        }
        return false;
    }

    private boolean isSearchQueryContainsResponsibility (final IQueryManager<S, N> queryManager, final IQuery query) {
    	
        String p;
        
        for (Iterator i = queryManager.getProperties (query).iterator (); i.hasNext ();) {
        	
            p = (String) i.next ();
            
            if (StringUtils.isEqualIgnoreCase ("responsibility", p)) {
            	
                return true;
            }
        }
        return false;
    }

    /**
     * Only the node's own marker is read; soft removal of an ancestor is not inherited here. The
     * root is never reported as soft-removed.
     */
    private boolean isSoftRemoval (final N node)
    		throws Exception {
    	
        N _current;

        _current = node;
        
        if (!isRoot (_current)) {
        	
            // Read untyped and cast, so a marker stored as anything other than a Boolean would
            // fail here.
            final Boolean _softRemove = (Boolean) getPropertyManager ().getValue (_current, "softRemovalMarker");

            if (_softRemove != null) {

                return _softRemove;
            }
        }
        return false;
    }

    public boolean isStructuralNode (final INodeTouchRequest request)
            throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            
            return isStructuralNode (_node);
            
        } finally {

            getRepository ().logout (_session);
        }
    }

    private boolean isStructuralNode (final N node)
            throws Exception {

        Boolean _structuralNode = getPropertyManager ().getValue (node, "structuralNode", Boolean.class);

        return (_structuralNode != null) ? _structuralNode : false;
    }

    public boolean isUtilityNode (final INodeTouchRequest request)
            throws Exception {

        S _session = null;
        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            N _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            
            return isUtilityNode (_node);
            
        } finally {

            getRepository ().logout (_session);
        }
    }

    public boolean isUtilityNode (final N node)
    		throws Exception {

        Boolean _utility = getPropertyManager ().getValue (node, "utilityNode", Boolean.class);

        if (_utility != null && _utility) {

            return true;
        } else {
        	return false;
        }
    }

    /**
     * Fills result with the values of one field for the matching content nodes. The query runs
     * below the request's content path, not below the prepared root path.
     */
    public <T> void loadContentColumn (final IContentListRequest<T> request, final String field, Collection<T> result)
    		throws Exception {

        S _session = null;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            IQueryManager<S, N> _queryManager = getQueryManager ();
            PrepareSelectRequest _prep = prepareRequest (_session, request, true, true);
            _queryManager.setSelectQuery (prepareSelectQuery (_prep));
            _queryManager.setSearchQuery (request.getSearchQuery ());
            _queryManager.setScope (determineQueryScope (request));
            _queryManager.query (_session, request.getContentPath (), field, (Class<T>) request.getContentClass (), result);
            
        } finally {

            getRepository ().logout (_session);
        }
    }

    @Override
	public void loadContentList (final IContentListRequest<?> request)
      throws Exception {

        S _session = null;
        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            queryAndLoadContent (_session, request, true, true);
            
        } finally {

            getRepository ().logout (_session);
        }
    }
    
	/**
	 * Loads the list content, then collects tagging names. When the list used the CHILDREN scope,
	 * a shallow clone is queried again with descendants, without loading content, so that taggings
	 * from deeper levels are included. The request's own scope settings stay unchanged.
	 */
	public void loadContentListAndTagging (final IContentListTaggingRequest<?> request)
            throws Exception, InstantiationException, IllegalAccessException {

        S _session = null;
        Date _start = new Date();
        Collection<N> _foundNodes = null;
        
        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _foundNodes = queryAndLoadContent (_session, request, true, true);

            // if a tagging is expected consider descendants
            if (determineQueryScope (request).equals (Scope.CHILDREN)) {

                IContentListTaggingRequest<?> _c = (IContentListTaggingRequest) ObjectCloner.shallowClone (request);
                
                _c.setContentScope (Scope.DESCENDANTS);
                _c.setSelectQueryScope (Scope.DESCENDANTS);
                // Only the node collection from this second query is used; the content already
                // loaded into the request is kept.
                _foundNodes = queryAndLoadContent (_session, _c, false, true);
            }

            // extract tagging
            final Set<String> _taggingNames = extractTagging (request.getContentPath (), _foundNodes, request.getUserLocale (), request.getUser ());

            request.setStructure (new ArrayList<String> (_taggingNames));

        } finally {

            getRepository ().logout (_session);
        }

        // log duration
        long _contentSize;
        
        if (logger.isDebugEnabled ()) {

            long _duration = new Date().getTime () - _start.getTime ();

            _contentSize = 0;

            if (request instanceof ILazyListMarker) {

            	_contentSize = (((ILazyListMarker) request).getLazyContent () != null) ? 
            	                   ((ILazyListMarker) request).getLazyContent ().size () : 0;
            } else {

            	_contentSize = (request.getContent () != null) ? 
            						request.getContent ().size () : 0;
            }

            long _structureSize = (request.getStructure () != null) ? 
            						request.getStructure ().size () : 0;

            logger.debug (new StringBuilder ("loading content and tagging with a resulting content ")
                                              .append (TextMessage.message ("size", _contentSize))
                                              .append (" and tagging ")
                                              .append (TextMessage.message ("size", _structureSize))
                                              .append (" took ")
                                              .append (TextMessage.durationAdaptUnit (_duration, StringUtils.DurationUnit.MILLISECONDS))
                                              .toString ());
        }
    }

    /**
     * Returns how many nodes matched, after the limit is applied, without mapping any content.
     */
    public int loadContentListSize (final IContentListRequest<?> request)
            throws Exception {

        S _session = null;
        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            Collection<N> _foundNodes = queryAndLoadContent (_session, request, false, true);
            
            return (_foundNodes != null) ?
                     _foundNodes.size () : 0;
        } finally {

            // logout session
            getRepository ().logout (_session);
        }
    }

    @Override
    public void loadContentNode (final IContentNodeRequest<?> request)
            throws Exception {

    	// redirect to low level operation with activated utility node scope validation
        loadContentNode (request, false);
    }
    
    /**
     * Loads the node's mapped content. Unless ignoreUtilityScope is set, the node's utility flag
     * must equal the one the request asks for, otherwise IllegalStateException is thrown. The
     * request's utility scope is then set to the node's actual flag.
     */
    private void loadContentNode (final IContentNodeRequest<?> request, boolean ignoreUtilityScope)
    		throws Exception {

        S _session = null;
        N _node;
        IObjectContentMapper<S, N> _ocm;

        try {
        	
            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            final boolean _utilityScope = isUtilityNode (_node);
            if (ignoreUtilityScope || _utilityScope == request.isUtilityScope ()) {
            	
            	request.setUtilityScope (_utilityScope);
            	
            } else {
            	
            	throwIncompatibleUtilityScope (_node, request.isUtilityScope ());
            }
            _ocm = getOCM ();
            ((IContentNodeRequest) request).setContent (_ocm.get (_node, request.getContentClass (), request.getUser ()));
            request.setContentId (getNodeManager ().getIdentifier (_node));
            
        } finally {
        	
            getRepository ().logout (_session);
        }
    }
    
    @Override
    public void loadContentNodeIgnoreUtilityScope (final IContentNodeRequest<?> request)
    		throws Exception {

    	// redirect to low level operation with deactivated utility node scope validation
        loadContentNode (request, true);
    }

    public void loadContentResource (final IContentResourceRequest request)
            throws Exception {

    	// redirect to low level operation with activated utility node scope validation
    	loadContentResource (request, false);
    }
    
    /**
     * Loads a binary from the node, by resource id if one is given, otherwise by property and
     * resource name.
     */
    private void loadContentResource (final IContentResourceRequest request, boolean ignoreUtilityScope)
    		throws Exception {
    	
        N node = null;
        S session = null;
        
        try {
        	
            session = getSession (request.getUser (), request.getWorkspaceName ());
            
            try {
            	
                // If direct access fails, the content id is treated as an "identifier" property
                // value and resolved through getContentId. When that also fails, node stays null
                // and the calls below act on null.
                node = getNode (session, request.getContentId (), request.getContentPath (), request.getUser ());
            } catch (Throwable _t) {
            	
                try {
                	
                    final String _i = getContentId (request.getWorkspaceName (), "identifier", request.getContentId (), request.getUser ());

                    if (_i != null) {
                    	
                        node = getNode (session, _i, request.getContentPath (), request.getUser ());
                    }
                } catch (Throwable _x) {
                	
                    if (logger.isDebugEnabled ()) {
                    	
                        logger.debug (new StringBuilder ("Node could not be found by using ")
                                                            .append (TextMessage.message ("workspaceName", request.getWorkspaceName ()))
                                                            .append (" and ")
                                                            .append (TextMessage.message ("identifier", request.getContentId ()))
                                                            .toString (),
                                      _x);
                    }
                }
            }
            final boolean _utilityScope = isUtilityNode (node);
            if (ignoreUtilityScope || _utilityScope == request.isUtilityScope ()) {
            	
            	request.setUtilityScope (_utilityScope);
            	
            } else {
            	
            	throwIncompatibleUtilityScope (node, request.isUtilityScope ());
            }
            
            if (StringUtils.isNotEmpty (request.getResourceId ())) {
            	
                request.setContent (getBinaryManager ().getBinaryById (node, request.getResourceId (), request.getContentClass ()));
                
            } else {
            	
                request.setContent (getBinaryManager ().getBinary (node, request.getPropertyName (), request.getResourceName (), request.getContentClass ()));
            }
            request.setContentId (getNodeManager ().getIdentifier (node));
            
        } finally {
        	
            getRepository ().logout (session);
        }
    }
    
    @Override
    public void loadContentResourceIgnoreUtilityScope (final IContentResourceRequest request)
    		throws Exception {
    	
    	loadContentResource (request, true);
    }

    /**
     * Structure names are the plain node names of the structural children, sorted for the user's
     * locale.
     */
    private void loadStructure (final S session, final IStructureListRequest request, final Collection<N> descendantNodes)
            throws Exception {
    	
        List<String> _structuralChildrenNames = new ArrayList<String> ();

        // obtain nodes
        for (N _n : loadStructureNodes (session, request, descendantNodes)) {

            _structuralChildrenNames.add (getNodeManager ().getName (_n));
        }
        Collections.sort (_structuralChildrenNames, new GenericComparator (request.getUserLocale ()));
        request.setStructure (_structuralChildrenNames);
    }

    @Override
    public void loadStructureList (final IStructureListRequest request)
            throws Exception {

        S _session = null;
        
        try {
        	
            _session = getSession (request.getUser (), request.getWorkspaceName ());
            loadStructure (_session, request, null);
            
        } finally {
        	
            getRepository ().logout (_session);
        }
    }

    /**
     * Queries every node in the request scope, including non-content nodes, with read access kept.
     * It then keeps only structural nodes in the requested utility scope that are ancestors of, or
     * are tagged into, at least one of descendantNodes.
     */
    private Collection<N> loadStructureNodes (final S session, final IStructureListRequest request, final Collection<N> descendantNodes)
            throws Exception {

        Iterator<N> _structure;
        N _child;
        final Date _start = new Date();
        final Collection<N> _r = queryNodes (session, request, true, false, true);

        _structure = _r.iterator ();
        while (_structure.hasNext ()) {

            _child = _structure.next ();
            
            if (isUtilityNode (_child) != request.isUtilityScope () || !isStructuralNode (_child) || !isAncestorOfAnyNodeIncludeTagging (_child, descendantNodes, request.getUser ())) {
            	
                _structure.remove ();
            }
        }
        // log duration
        if (logger.isDebugEnabled ()) {

            long _duration = new Date().getTime () - _start.getTime ();

            logger.debug (new StringBuilder ("loading structure with a resulting ")
                            .append (TextMessage.message ("size", _r.size ()))
                            .append (" took ")
                            .append (TextMessage.durationAdaptUnit (_duration, StringUtils.DurationUnit.MILLISECONDS))
                            .toString ());
        }
        return _r;
    }

    /**
     * Builds a descendant list request from the structure request and collects tagging names from
     * it. It does not load content, does not check content nodes, and ignores the utility setting.
     */
    public void loadTaggingList (final IStructureListRequest request)
            throws Exception {

        S _session = null;
        Date _start = new Date();
        Set<String> _structureNames = new HashSet<String> ();
        
        try {
        	
            _session = getSession (request.getUser (), request.getWorkspaceName ());

            IContentListRequest<?> _taggingRequest = (IContentListRequest) new ContentListRequest ();

            _taggingRequest.setContentPath (request.getContentPath ());
            _taggingRequest.setContentId (request.getContentId ());
            _taggingRequest.setWorkspaceName (request.getWorkspaceName ());
            _taggingRequest.setSelectQueryScope (Scope.DESCENDANTS);
            _taggingRequest.setSelectQuery (request.getSelectQuery ());
            _taggingRequest.setSelectQueryLimit (request.getSelectQueryLimit ());
            _taggingRequest.setContentScope (Scope.DESCENDANTS);
            _taggingRequest.setSearchQuery (request.getSearchQuery ());
            _taggingRequest.setSearchQueryLimit (request.getSearchQueryLimit ());
            _taggingRequest.setUser (request.getUser ());
            _taggingRequest.setUserLocale (request.getUserLocale ());
            _taggingRequest.setUserTimeZone (request.getUserTimeZone ());
            _taggingRequest.setSoftRemovalContent (request.isSoftRemovalContent ());

            // consider descendant
            Collection<N> _foundNodes = queryAndLoadContent (_session, _taggingRequest, false, false);

            // extract tagging out of node list
            String _path = _taggingRequest.getContentPath ();

            // The path and id are copied back from the inner request.
            request.setContentPath (_taggingRequest.getContentPath ());
            request.setContentId (_taggingRequest.getContentId ());
            _structureNames = extractTagging (_path, _foundNodes, request.getUserLocale (), request.getUser ());
            request.setStructure (new ArrayList<String> (_structureNames));
            
        } finally {

            getRepository ().logout (_session);
        }
        // log duration
        if (logger.isDebugEnabled ()) {
        	
            long _duration = new Date().getTime () - _start.getTime ();

            logger.debug (new StringBuilder ("loading tagging with a resulting content ")
                            .append (TextMessage.message ("size", _structureNames.size ()))
                            .append (" took ")
                            .append (TextMessage.durationAdaptUnit (_duration, StringUtils.DurationUnit.MILLISECONDS))
                            .toString ());
        }
    }

	/**
	 * Each version node is mapped to the request's content class, which must implement
	 * IVersionContent, or the cast fails.
	 */
	public void loadVersionList (final IVersionListRequest<? extends IVersionContent> request)
            throws Exception {

        S _session = null;
        N _node;
        List<N> _versions;
        IObjectContentMapper<S, N> _ocm;
        List<IVersionContent> _versionList = new ArrayList<IVersionContent> ();

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _ocm = getOCM ();
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            _versions = getVersionManager ().getVersionList (_node);
            
            for (N _n : _versions) {

                _versionList.add ((IVersionContent) _ocm.get (_n, request.getContentClass (), request.getUser ()));
            }
            request.setContent (_versionList);
            
        } finally {

            getRepository ().logout (_session);
        }
    }

    /**
     * Tries to lock the node. The locked state, owner and duration in the request are cleared
     * before anything else, so that a failure or a refused lock leaves the request reporting no
     * lock.
     */
    public void lock (final INodeLockRequest request)
            throws Exception {

        S _session = null;
        N _node;

        try {

            request.setLockedByUid (null);
            request.setLocked (false);
            request.setLockedByName (null);

            // The requested duration is read before the field is cleared. The request's duration
            // is then replaced by the one the lock actually granted.
            final ILockingControl.LockingDuration _lockingDuration = request.getLockingDuration ();
            ILock<N> _lock;
            IUser _owner;

            // reset the locking duration until a lock is obtained
            request.setLockingDuration (null);
            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            request.setContentId (getNodeManager ().getIdentifier (_node));
            _lock = getLockManager ().lock (_node, _lockingDuration, request.getUser ());
            
            if (_lock != null) {
            	
                _owner = _lock.getLockOwner ();
                
                if (_owner != null) {
                	
                    request.setLockedByUid (_owner.getUserId ());
                    // The requesting user's name is preferred over the lock owner's name, and the
                    // owner's name is used only when the requester has no name. The uid always
                    // comes from the owner.
                    if (request.getUser () != null && StringUtils.isNotEmpty (request.getUser ().getUserName ())) {
                    	
                        request.setLockedByName (request.getUser ().getUserName ());
                        
                    } else {
                    	
                        request.setLockedByName (_owner.getUserName ());
                    }
                }
                request.setLocked (true);
                request.setLockingDuration (_lock.getLockingDuration ());
            }
        } finally {

            getRepository ().logout (_session);
        }
    }

    public void makeContentNode (final INodeTouchRequest request)
      throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            makeContentNode (_node);
            request.setContentId (getNodeManager ().getIdentifier (_node));
            getNodeManager ().store (_node, request.getUser ());
        } finally {

            getRepository ().logout (_session);
        }
    }

    public void makeContentNode (final N node)
      throws Exception {

        getPropertyManager ().setValue (node, "contentNode", true);
    }

    public void makeStructuralNode (final INodeTouchRequest request)
            throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            makeStructuralNode (_node);
            request.setContentId (getNodeManager ().getIdentifier (_node));
            getNodeManager ().store (_node, request.getUser ());
        } finally {

            getRepository ().logout (_session);
        }
    }

    public void makeStructuralNode (final N node)
            throws Exception {

        getPropertyManager ().setValue (node, "structuralNode", true);
    }

    public void makeUtilityNode (final INodeTouchRequest request)
            throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            makeUtilityNode (_node);
            request.setContentId (getNodeManager ().getIdentifier (_node));
            getNodeManager ().store (_node, request.getUser ());
            
        } finally {

            getRepository ().logout (_session);
        }
    }

    public void makeUtilityNode (final N node)
            throws Exception {

        getPropertyManager ().setValue (node, "utilityNode", true);
    }

    /**
     * Moves the node under newPath, keeping its name. Nothing happens unless the user may delete
     * the node and newPath differs from the current parent path. The request is updated only when
     * the move takes place.
     */
    public void move (final INodeTouchRequest request, final String newPath, final boolean removeAncestors)
            throws Exception {

    	// validate input
    	Arg.notNull (request, "request");
    	Arg.notNull (newPath, "newPath");
    	    	
    	// initialize node targets
    	N _newNode;

        N _node;
        N _newParent;
        N _parent;

        S _session = null;
    	
        try {
        	
        	// access nodes and perform move atomically
            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            _parent = getNodeManager ().getParent (_node, request.getUser ());

            if (getAccessManager ().isAllowedTo (IAccessManager.Operation.DELETE, _node, request.getUser ()) &&
                StringUtils.isDifferent (getNodeManager ().getPath (_parent), normalize (newPath, NormalizePath.Norm.REMOVE_ENDING_SLASH))) {
                
            	// obtain node by new path
            	_newNode = obtainNode (_session, null, normalize (newPath + "/" + getNodeManager ().getName (_node), NormalizePath.Norm.REMOVE_ENDING_SLASH), request.getUser (), isUtilityNode (_node));
                
                // and remove it.
                _newParent = getNodeManager ().getParent (_newNode, request.getUser ());
                removeNode (_newNode, false, false, request.getUser ());

                // now set new location
                getNodeManager ().move (_node, _newParent, getNodeManager ().getName (_node), request.getUser ());
                // and remove old container if set and empty
                if (removeAncestors &&
                    _parent != null &&
                    !hasChildren (_parent, request.getUser ())) {

                    // The old parent is removed only when it is left without counted children. It
                    // is deleted for good, not soft-removed, and its empty non-content ancestors
                    // go with it.
                    removeNode (_parent, false, true, request.getUser ());
                }

                // redefine request with origin data
                request.setContentPath (getNodeManager ().getPath (_node));
                request.setContentId (getNodeManager ().getIdentifier (_node));
            }
        } finally {

        	// log out session
            getRepository ().logout (_session);
        }
    }

    /**
     * A move followed by a rename. The rename runs even when the move was skipped; it uses the
     * request's path and id, which the move updates only when it takes place.
     */
    public void move (final INodeTouchRequest request, final String newPath, final String newNodeName, final boolean removeAncestors)
            throws Exception {

        move (request, newPath, removeAncestors);
        rename (request, newNodeName);
    }

    private String normalize (final String path, final NormalizePath.Norm norm) {

        return getNodeManager ().normalize (path, norm);
    }

    public N obtainNode (final Object context, final String contentId, final String contentPath, final Principal principal)
      throws Exception {

    	return obtainNode (context, contentId, contentPath, principal, false);
    }

    /**
     * Obtains the denoted node from the repository possibly creating unexisting
     * parts of the path and setting the utility node flag on the created parts
     * of the tree.
     *
     * @param context      the context in which the node has to be exist
     * @param contentId    the node identifier (can be <code>null</code>)
     * @param contentPath  the node path (can be <code>null</code>)
     * @param principal    the user principal for node access
     * @param utilityScope the expected utility scope of the node
     *
     * @return the obtained node
     *
     * @throws Exception when something goes wrong
     */
    private N obtainNode (final Object context, final String contentId, final String contentPath, final Principal principal, final boolean utilityScope)
    		throws Exception {

        N _r;
        // The context is turned into a session by the node manager, so callers may pass either a
        // session or a wider context.
        S _session = getNodeManager ().getSession (context);
        N _node;
        StringTokenizer _tokenizer;
        String _newNodeName;
        N _newNode = null;

        try {

            _r = getNode (_session, contentId, contentPath, principal);

            if (utilityScope != isUtilityNode (_r)) {

            	throwIncompatibleUtilityScope (_r, utilityScope);
            }

            // A found node and all its ancestors lose their soft-removal marker, which brings back
            // a subtree that was removed earlier.
            recoverNode (_r, principal);
            return _r;
            
        } catch (IllegalStateException _t) {
        	
        	// The incompatible utility scope error must not lead to creating a second node, so it
        	// is rethrown.
        	throw _t;
        	
        } catch (Throwable _t) {

            // Creation is serialized across all instances by locking the class, so that two
            // callers cannot create the same path segment at the same time. Each segment is looked
            // up again inside the lock.
            synchronized (ContentManager.class) {

                // contentPath must not be null here; the id-based lookup falls through to this
                // branch as well.
                _tokenizer = new StringTokenizer (contentPath, "/");

                if (_tokenizer.countTokens () <= 0) {

                    return null;
                }
                // Creation always starts at the root and walks the path one segment at a time.
                // Example: "/a/b/c" with only "/a" present creates "b" as structural and "c" as
                // non-structural.
                _node = getNodeManager ().getRoot (_session, principal);

                while (_tokenizer.hasMoreTokens ()) {

                	// retrieve name by trimming white space
                	_newNodeName = StringUtils.trimWhiteSpace (_tokenizer.nextToken ());
                    
                    _newNode = getNodeManager ().getChild (_node, _newNodeName, principal);
                    if (_newNode == null) {

                        _newNode = getNodeManager ().create (_node, _newNodeName, principal);

                        // Only newly created segments get the utility flag. Existing segments on
                        // the path keep their own flags and are not checked for scope.
                        if (utilityScope) {

                            makeUtilityNode (_newNode);
                        }
                        if (_tokenizer.hasMoreTokens ()) {

                            makeStructuralNode (_newNode);
                        }
                        getNodeManager ().store (_newNode, principal);
                    }
                    _node = _newNode;
                }
                // Existing ancestors may carry soft-removal markers, so the whole chain is
                // recovered, just as for a found node.
                recoverNode (_newNode, principal);
                return _newNode;
            }
        }
    }

    @Override
    public N obtainUtilityNode (final Object context, final String contentId, final String contentPath, final Principal principal)
            throws Exception {
    	
    	return obtainNode (context, contentId, contentPath, principal, true);
    }

    /**
     * <p>
     *   Method for generic content ordering.
     * </p>
     *
     * @param lazy          the indication if lazy or non lazy ordering
     * @param contentList   the content list to be ordered
     * @param ordering      the ordering to be applied
     * @param locale        the locale to be considered
     * @param contentClass  the mapped class of the content list
     */
    @SuppressWarnings("unchecked")
    private void orderContentList (final boolean lazy, final List<?> contentList, final Map<String, SortOrder> ordering, final Locale locale, final Class<?> contentClass) {
    	
        if (contentList == null ||
            ordering == null ||
            ordering.isEmpty () ||
            !lazy && contentClass == null) {

            return;
        }
        
        // order by subject first to provide a basic default ordering
        // if the subject is not part of the ordering
        if (!ordering.containsKey ("subject") && 
        	(lazy || 
        	 ISubjectContent.class.isAssignableFrom (contentClass))) {
        	
            GenericComparator _preProcComparator = null;
            
            if (!lazy) {
            	
                _preProcComparator = new GenericComparator ("subject", locale);
                
            } else {
            	
                _preProcComparator = new GenericComparator ("attribute", "subject", locale);
            }
            
            Collections.sort ((List) contentList, _preProcComparator);
        }
        
        // determine the place of the last descending sort
        int _lastDesc = -1,
            _idx = 0;
        
        // Records the position of the last DESCENDING key. Example: {a: DESC, b: ASC, c: DESC}
        // gives _lastDesc = 2.
        for (SortOrder _s : ordering.values ()) {
        	
        	if (_s != null && _s.equals (SortOrder.DESCENDING)) {
        		
        		_lastDesc = _idx;
        	}
        	_idx++;
        }
        
        // iterate over given ordering list
        SortOrder _order;
        GenericComparator _comparator;
        _idx = 0;
        
        for (String _attribute : ordering.keySet ()) {

            _order = ordering.get (_attribute);

            if (!lazy) {

                _comparator = new GenericComparator (_attribute, locale);

            } else {

                _comparator = new GenericComparator ("attribute", _attribute, locale);
            }
            _comparator.setOrder (_order);
            
            // invert the handling of null data for descending attributes
            // if the last descending attribute is not the first one
            if (_idx < _lastDesc && 
            	SortOrder.DESCENDING.equals (_order)) {

                _comparator.setNullLessThanNonNull (true);
            }
            
            // apply ordering
            Collections.sort ((List) contentList, _comparator);
        }
    }

    /**
     * <p>
     *   Method for ordering a content list.
     * </p>
     *
     * @param contentList   the content list to be order
     * @param ordering      the ordering to be applied
     * @param locale        the locale to be considered
     * @param contentClass  the mapped class of the content list
     */
    public void orderContentList (final List<?> contentList, final Map<String, SortOrder> ordering, final Locale locale, final Class<?> contentClass) {

    	// redirect to generic low level content list ordering operation
        orderContentList (false, contentList, ordering, locale, contentClass);
    }
    
    /**
     * <p>
     *   Method for ordering a lazy content list.
     * </p>
     *
     * @param lazyContentList   the lazy content list to be order
     * @param ordering          the ordering to be applied
     * @param locale            the locale to be considered
     */
    public void orderLazyContentList (final List<? extends ILazyContentMapper<?>> lazyContentList, final Map<String, SortOrder> ordering, final Locale locale) {
    	
    	// redirect to generic low level lazy content list ordering operation
        orderContentList (true, lazyContentList, ordering, locale, null);
    }

    /**
     * Uses the request's node as the query root when it can be resolved, otherwise the raw request
     * path.
     */
    private PrepareSelectRequest prepareRequest (final S session, final IListRequest request, final boolean contentNodes, final boolean considerUtilitySetting) {
    	
        PrepareSelectRequest _r = null;
        N _node = getNode (session, request);

        // if a node reference exists 
        // remember it
        if (_node != null) {

            _r = new PrepareSelectRequest (_node, request, contentNodes, considerUtilitySetting);

        } else {

            _r = new PrepareSelectRequest (request.getContentPath (), request, contentNodes, considerUtilitySetting);
        }
        return _r;
    }

    /**
     * <p>
     * Prepares the select query out of the given list request.
     * </p>
     *
     * @param selectRequest the prepared select request
     *
     * @return the select query
     *
     * @throws Exception when the select query could not be prepared because of a general failure
     *
     * @throws IllegalArgumentException
     *              if list request is null, or an attribute value is null
     */
    private IQuery prepareSelectQuery (final PrepareSelectRequest selectRequest)
    				throws Exception {

        // Builds the full select query. It always adds a soft-removal constraint: marked nodes
        // when soft-removed content is requested, otherwise nodes with no marker or a false
        // marker. It may add utility and content-node constraints, and joins everything with AND
        // to the request's select query when that query is not empty.
        Arg.notNull (selectRequest, "selectRequest");

        IListRequest _r = selectRequest.getListRequest ();
        N _node = selectRequest.getRootNode ();
        IQuery _addedQuery = new Query ();
        
        // add constraints for soft removal
        if (_r.isSoftRemovalContent ()) {
        	
        	_addedQuery = new Query ().and (new QueryTerm ("softRemovalMarker", true));
        } else {
        	
        	IQuery _noSoftRemoval = new Query ();
        	_noSoftRemoval.or (new QueryTerm ("softRemovalMarker", IQueryTerm.Operator.EXISTS, false));
        	_noSoftRemoval.or (new QueryTerm ("softRemovalMarker", IQueryTerm.Operator.EQUALS, false));
        	_addedQuery = new Query ().and (_noSoftRemoval);
        }
        
        // add additional constraints for utility setting if indicated
        // use shortcut for root
        if (selectRequest.isConsiderUtilitySetting ()) {
        	
        	if (_r.isUtilityScope ()) {
        		
        		// A utility request rooted at a non-utility node, or at the root, asks for the
        		// utility flag to be true. Below a utility root, nodes without the flag are
        		// accepted too, since they may sit inside the utility subtree without being
        		// marked.
        		if (_node != null &&
        			(!isUtilityNode (_node) || 
        			 isRoot (_node))) {

        			// A null root node, such as one reached only by a path that could not be
        			// resolved, takes the other branch: flag missing or true.
        			_addedQuery.and (new QueryTerm ("utilityNode", true));
        			
        		} else {
        		
        			IQuery _utility = new Query ();
        			_utility.or (new QueryTerm ("utilityNode", IQueryTerm.Operator.EXISTS, false));
        			_utility.or (new QueryTerm ("utilityNode", IQueryTerm.Operator.EQUALS, true));
        			_addedQuery.and (_utility);
        		}
        		
        	} else {

        		// A non-utility request accepts nodes with the flag missing or false.
        		IQuery _noUtility = new Query ();
        		_noUtility.or (new QueryTerm ("utilityNode", IQueryTerm.Operator.EXISTS, false));
        		_noUtility.or (new QueryTerm ("utilityNode", IQueryTerm.Operator.EQUALS, false));
        		_addedQuery.and (_noUtility);
        	}
        }
        
        // add query term for content node if indicated
        if (selectRequest.isContentNodes ()) {
        
        	_addedQuery.and (new QueryTerm ("contentNode", true));
        }
                
        if (_r instanceof IQueryableContent) {
        	
        	if (isEmpty (((IQueryableContent) _r).getSelectQuery ())) {
        		
        		return _addedQuery;
        	}
        	return _addedQuery.and (((IQueryableContent) _r).getSelectQuery ());
        }
        return _addedQuery;
    }

    /**
     * <p>
     *   Convenience method for querying and loading list content.
     * </p>
     *
     * @param session                  the session within the querying and loading has to be done
     * @param request                  the list request
     * @param loadContent              indicator whether content has to be loaded or not
     * @param considerUtilitySetting indicator whether the utility node setting can be considered
     *
     * @return the effective result set of nodes ... which might be limited by limit attributes
     *
     * @throws Exception when something goes wrong
     */
    @SuppressWarnings("unchecked")
	private Collection<N> queryAndLoadContent (final S session,  final IContentListRequest<?> request,  final boolean loadContent, final boolean considerUtilitySetting)
    		throws Exception {

        Date _start = new Date();
        // Content nodes are kept in a HashSet, so several found nodes that resolve to the same
        // ancestor load that content once. Iteration order, and so list order when no ordering is
        // given, is not defined.
        Set<N> _contentSet = new HashSet<N> ();
        Collection<N> _nodes = new ArrayList<N> ();
        IObjectContentMapper<S, N> _ocm = getRepository ().getObjectContentMapper ();
        // determine limit to be considered during content loading
        int _limit = getQueryLimit (request);
        int _count = 0;
        Collection<N> _queriedNodes = queryNodes (session, request, true, loadContent, considerUtilitySetting);
        int _foundSize = _queriedNodes.size ();
        Iterator<N> _it = _queriedNodes.iterator ();
        N _foundNode;
        N _contentNode;

        // Which nodes fall within the limit depends on the iteration order of the queried
        // collection, and queryNodes returns a HashSet when there is no search.
        while (_it.hasNext () && _count < _limit) {

            _foundNode = _it.next ();
            _contentNode = _foundNode;

            if (loadContent) {

            	// try to get the ancestor that stores the content
            	// regard utility scope for ancestor search
            	// since the content node itself maintains 
            	// the right utility sign if
            	// utility node check has to be considered
            	// i.e. if not any node can access a passed
            	// utility nodes content
            	if (!considerUtilitySetting && 
            		!request.isUtilityScope ()) {
            		
            		_contentNode = getAncestorContentNode ("/", _foundNode, true, request.isSoftRemovalContent (), request.getUser ());
            	} 
        	
            	// add node to set of content nodes - do a loading check before
            	// and ignore found node if no ancestor with the desired content
            	// could be found
                if (_contentNode != null) {

                    _contentSet.add (_contentNode);
                }
            }
            
            // if limited add node to set of effectively found nodes
            if (_limit < _foundSize) {

                _nodes.add (_foundNode);
            }
            _count++;
        }
        // No limit applies, so the full query result is returned as it is, not a copy.
        if (_limit >= _foundSize) {

            _nodes = _queriedNodes;
        }

        // load content if indicated...
        if (loadContent) {

            if (request instanceof ILazyListMarker) {

                List<ILazyContentMapper<Object>> _contentList = new ArrayList<ILazyContentMapper<Object>> ();
                ILazyContentMapper<Object> _lazyMapper;

                for (N node : _contentSet) {

                    _lazyMapper = new LazyContentMapper<S, N, Object> (node, _ocm, (Class) request.getContentClass (), request.getUser ());
                    _contentList.add (_lazyMapper);
                }

                if (request.getOrdering () != null) {

                    orderLazyContentList (_contentList, request.getOrdering (), request.getUserLocale ());
                }

                ((ILazyListMarker) request).setLazyContent (_contentList);

            } else {

                List<Object> _contentList = new ArrayList<Object> ();

                for (N node : _contentSet) {

                	Object content = _ocm.get (node, (Class<Object>) request.getContentClass (), request.getUser ());
                	
                    _contentList.add (content);
                }

                if (request.getOrdering () != null) {
                	
                    orderContentList (_contentList, request.getOrdering (), request.getUserLocale (), request.getContentClass ());
                }

                request.setContent (_contentList);
            }
        }
        
        // log duration
        if (logger.isDebugEnabled ()) {

            long _duration = new Date().getTime () - _start.getTime ();

            logger.debug (new StringBuilder ("querying and ")
                            .append (((loadContent) ? "" : "NOT "))
                            .append ("loading content with a resulting ")
                            .append (TextMessage.message ("size", _count))
                            .append (" took ")
                            .append (TextMessage.durationAdaptUnit (_duration, StringUtils.DurationUnit.MILLISECONDS))
                            .append (" for ")
                            .append (TextMessage.message ("selectQuery", request.getSelectQuery ()))
                            .append (" and ")
                            .append (TextMessage.message ("searchQuery", request.getSearchQuery ()))
                            .toString ());
        }
        return _nodes;
    }

    /**
     * <p> 
     *   Pulls query information from list requests and performs the
     *   corresponding query.
     * </p>
     *
     * @param session    the session holding the query has to be executed
     * @param request    the relevant list request
	 * @param maintainReadAccess   indicator whether read access has to be maintained or not
	 * @param contentNodes         indicator whether existence of the content node flag should be considered
	 * @param considerUtilitySetting  indicator whether the utility node setting should be consider during the query
     *
     * @return a collection of found content nodes
     *
     * @throws Exception when something goes wrong
     */
    private Collection<N> queryNodes (final S session, final IListRequest request, final boolean maintainReadAccess, final boolean contentNodes, final boolean considerUtilitySetting)
    		throws Exception {

        Collection<N> _r = new HashSet<N> ();
        Date _start = new Date();
        IQueryManager<S, N> _queryManager = getQueryManager ();
        PrepareSelectRequest _preparedRequest = prepareRequest (session, request, contentNodes, considerUtilitySetting);

        _queryManager.setSelectQuery (prepareSelectQuery (_preparedRequest));
        // The scope is set on the shared query manager before either branch, because the search
        // branches below may change it.
        _queryManager.setScope (determineQueryScope (request));
        if (!isSearch (request)) {

            // Without a search, read access follows maintainReadAccess; with a search it is always
            // kept.
            _r = _queryManager.query (session, _preparedRequest.getRootPath (), maintainReadAccess, -1, request.getUser ());
            
            return _r;
        }

        // check for responsibility content
        IQueryableContent _queryable = (IQueryableContent) request;
        
        if (!isSearchQueryContainsResponsibility (_queryManager, _queryable.getSearchQuery ())) {

            // query normally
            _queryManager.setSearchQuery (_queryable.getSearchQuery ());
            _queryManager.setSearchQueryOperation (And.INSTANCE);
            _r = _queryManager.query (session, _preparedRequest.getRootPath (), true, -1, request.getUser ());

        } else {

            // query non responsibility data
            _r = searchNonResponsibilityNodes (session, _preparedRequest.getRootPath (), request, _queryManager, _queryable.getSearchQuery ());

            // query and verify responsibility data
            _r = searchResponsibilityNodes (session, "/", request, _r, _queryManager, _queryable.getSearchQuery ());
        }

        if (logger.isDebugEnabled ()) {

            long _duration = new Date().getTime () - _start.getTime ();
            long _size = (_r != null) ? _r.size () : 0;

            if (request instanceof IQueryableContent) {
                logger.debug (new StringBuilder ("query nodes with a resulting ")
                        .append (TextMessage.message ("size", _size))
                        .append (" took ")
                        .append (TextMessage.durationAdaptUnit (_duration, StringUtils.DurationUnit.MILLISECONDS))
                        .append (" for ")
                        .append (TextMessage.message ("selectQuery", ((IQueryableContent) request).getSelectQuery ()))
                        .append (" and ").append (TextMessage.message ("searchQuery", ((IQueryableContent) request).getSearchQuery ()))
                        .toString ());

            } else {

                logger.debug (new StringBuilder ("query nodes with a resulting ")
                        .append (TextMessage.message ("size", _size))
                        .append (" took ")
                        .append (TextMessage.durationAdaptUnit (_duration, StringUtils.DurationUnit.MILLISECONDS))
                        .toString ());
            }
        }
        return _r;
    }

    public void recoverContent (final INodeTouchRequest request)
        throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());

            recoverNode (_node, request.getUser ());
        } finally {

            getRepository ().logout (_session);
        }
    }

    /**
     * Clears the soft-removal marker on the node and every ancestor up to the root, each with an
     * atomic store. node must not be null.
     */
    private void recoverNode (final N node, final Principal principal)
            throws Exception {

        if (isSoftRemoval (node)) {

            getNodeManager ().atomicStore (node, "softRemovalMarker", false, principal);
        }
        if (!isRoot (node)) {

            recoverNode (getNodeManager ().getParent (node, principal), principal);
        }
    }

    @Override
    public void removeContent (final INodeTouchRequest request, final boolean softRemove, final boolean removeAncestors)
            throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());

            removeNode (_node, softRemove, removeAncestors, request.getUser ());
        } finally {

            getRepository ().logout (_session);
        }
    }

    /**
     * Deletes, or soft-removes, a node only when it has no counted children; otherwise the whole
     * call returns without doing anything. The root itself is never removed, and its old tagging
     * version is never cleared.
     */
    public void removeNode (final N node, final boolean softRemove, final boolean removeAncestors, final Principal principal)
            throws Exception {

        N _parent = null;

        // abort process if the node has children
        if (hasChildren (node, principal)) {

            return;
        }

        // remove node content
        if (!isRoot (node)) {

            _parent = getNodeManager ().getParent (node, principal);
            // The old tagging version is cleared before the node is deleted, while the node can
            // still be reached.
            getTaggingManager ().clearOldTaggingVersion (node, principal);

            // remove node itself
            if (!softRemove) {

                getNodeManager ().delete (node, principal);

            } else {

                // or mark it for soft removal
                getNodeManager ().atomicStore (node, "softRemovalMarker", true, principal);
            }
        }

        // remove parent if requested 
        // and if it is neither a content node
        // nor has further children
        if (removeAncestors && 
            _parent != null &&
            !isContentNode (_parent) &&
            !hasChildren (_parent, principal)) {

            removeNode (_parent, softRemove, removeAncestors, principal);
        }
    }

    public void removeTagging (final INodeTouchRequest request)
            throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());

            try {

                // A failure to clear taggings is logged and swallowed, so the call still succeeds.
                getTaggingManager ().clear (_node, request.getUser ());

            } catch (Throwable _t) {

                logger.error ("Tagging reference could not be removed.", _t);
            }
        } finally {

            getRepository ().logout (_session);
        }
    }

    public void rename (final INodeTouchRequest request, final String newName)
            throws Exception {

    	// validate input
    	Arg.notNull (request, "request");
    	Arg.notNull (newName, "newName");
    	
    	// initialize target node
        N _node;
        S _session = null;

        try {
        	
        	// access node and rename, then redefine request data
            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            getNodeManager ().rename (_node, newName, request.getUser ());
            request.setContentPath (getNodeManager ().getPath (_node));
            request.setContentId (getNodeManager ().getIdentifier (_node));
            
        } finally {

        	// log out session
            getRepository ().logout (_session);
        }
    }

    /**
     * Restores the node to the given version and then loads and stores the content again through
     * the normal store path. The reload uses the request's content id, so a request given only a
     * path has no id for this reload.
     */
    public void restore (final IContentNodeRestoreRequest request)
    		throws Exception {
    	
    	// initialize target node and object
    	S _session = null;
    	N _base;
    	
    	try {
    		
    		// access destination nodes
    		_session = getSession (request.getUser (), request.getWorkspaceName ());
    		_base = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());    	
        	// A soft-removed working node cannot be restored; a version node skips this check.
        	if (!getVersionManager ().isVersion (_base) && isSoftRemoval (_base)) {
        		
        		throw new Exception (new StringBuilder ("The ").append (TextMessage.message ("node", _base)).append (" has a soft removal marker and can therefore not be checked in.").toString ());
        	} 
        	
        	// perform restore operation on the node with the given version
    		getVersionManager ().restore (_base, getNode (_session, request.getVersionContentId (), null, request.getUser ()), request.getUser ());
    		
    		// and afterwards store the content
            IContentNodeRequest<Object> _taggingRequest = (IContentNodeRequest) new ContentNodeRequest();
            _taggingRequest.setContentClass (request.getContentClass ());
            _taggingRequest.setContentId (request.getContentId ());
            _taggingRequest.setWorkspaceName (request.getWorkspaceName ());
            _taggingRequest.setUser (request.getUser ());
            loadContentNode (_taggingRequest);
            storeContent (_taggingRequest);
            
    	} finally {
    		
    		// log out session
    		getRepository ().logout (_session);
    	}
    }

    /**
     * <p> 
     *   Removes responsibility information out of the given query and execute the query
     *   with all match search scope understanding to determine all nodes which have to
     *   consider to check a potential responsible user.
     * </p>
     *
     * @param session      the underlying session
     * @param path         the search path
     * @param request      the relevant list request
     * @param queryManager the for the query responsible query manager
     * @param query        the user query to be considered
     *
     * @return a set of found nodes w/o responsibility search matches
     *
     * @throws Exception when something goes wrong
     */
    private Collection<N> searchNonResponsibilityNodes (final S session, final String path,
                                                               final IListRequest request,
                                                               final IQueryManager<S, N> queryManager,
                                                               final IQuery query)
            throws Exception {

        // Runs the search without its responsibility terms, as a descendant AND search. If nothing
        // but responsibility terms remain, the query runs with the search query and scope already
        // set on the manager.
        Set<String> properties = new HashSet<String> ();
        Collection<N> queriedNodes = new HashSet<N> ();
        IQuery reducedQuery;

        properties.add ("responsibility");
        reducedQuery = queryManager.removeProperties (query, properties);
        
        if (!reducedQuery.isEmpty ()) {

            queryManager.setScope (Scope.DESCENDANTS);
            queryManager.setSearchQuery (reducedQuery);
            queryManager.setSearchQueryOperation (And.INSTANCE);
        }
        queriedNodes = queryManager.query (session, path, true, -1, request.getUser ());
        return queriedNodes;
    }

    /**
     * <p> 
     *   Removes the non responsibility information out of the given query and execute the
     *   query with all match search scope understanding for the non responsibility
     *   search matches. Then reduce the given set of nodes according to the remaining
     *   responsibility search.
     * </p>
     *
     * @param session      the underlying session
     * @param path         the search path
     * @param request      the relevant list request
     * @param queriedNodes the already queried content nodes
     * @param queryManager the for the query responsible query manager
     * @param query        the user query to be considered
     *
     * @return a set of found responsibility nodes 
     *
     * @throws Exception when something goes wrong
     */
    private Collection<N> searchResponsibilityNodes (final S session, final String path, 
                                                            final IListRequest request, 
                                                            final Collection<N> queriedNodes, 
                                                            final IQueryManager<S, N> queryManager, 
                                                            final IQuery query)
            throws Exception {

        // Keeps only the responsibility terms of the query. "*" is added to the removal set so
        // that wildcard terms are removed as well.
        Set<String> fieldNames;
        Collection<N> result = new HashSet<N> ();
        IQuery reducedQuery;
        Collection<N> searchedNodes;
        Set<N> _searchAncestors;

        fieldNames = queryManager.getProperties (query);
        fieldNames.add ("*");
        fieldNames.remove ("responsibility");

        reducedQuery = queryManager.removeProperties (query, fieldNames);

        // If no responsibility term remains, the result is empty, not the first result.
        if (!reducedQuery.isEmpty ()) {

            queryManager.setScope (Scope.DESCENDANTS);
            // The select query is cleared, so the responsibility match is not restricted to the
            // request's select constraints, and read access is not kept. Matches are counted only
            // through their non-utility content ancestors, with utility nodes marked done skipped.
            // The set is then cut down to nodes already found in the first pass.
            queryManager.setSelectQuery (null);
            queryManager.setSearchQuery (reducedQuery);
            queryManager.setSearchQueryOperation (And.INSTANCE);

            // depending on the query result (potentially) every ancestor of any found node
            // can be answered as found
            // so reduce result by comparing with next non utility ancestor
            searchedNodes = queryManager.query (session, path, false, -1, request.getUser ());            
            _searchAncestors = getNonUtilityAncestors (request, searchedNodes, true);
            result = CollectionUtils.intersection (queriedNodes, _searchAncestors, new HashSet<N> (), -1);
        }
        return result;
    }

    public void softRemoveContent (final INodeTouchRequest request, final boolean removeAncestors)
      throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());

            removeNode (_node, true, removeAncestors,  request.getUser ());
        } finally {

            getRepository ().logout (_session);
        }
    }

    @Override
    public void storeContent (final IContentNodeRequest<?> request)
            throws Exception {

    	// redirect to low level storing with activated utility node scope and no locking ignorance
        storeContentIgnorant (request, false, false);
    }

    /**
     * Synchronized on this instance, so stores through the same manager do not interleave.
     * Versioned content is prepared for auto check-in before a session is opened, and listener
     * callbacks run around the mapping and store.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized void storeContentIgnorant (final IContentNodeRequest<?> request, final boolean ignoreUtilityScope, final boolean ignoreLocking)
            throws Exception {

        S _session = null;
        N _node = null;
        IObjectContentMapper<S, N> _ocm;

        // free version for feeding object if necessary
        if (request.getContent () != null && 
            request.getContent () instanceof IVersionControl) {
            
        	((IVersionControl) request.getContent ()).approachForAutoCheckIn ();
        }
        
        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());

            if (request.getContent () != null &&
                request.getContent () instanceof IContentListener) {

                ((IContentListener) request.getContent ()).onBeforeStore ();
            }

            // switch utility mode according to updated node
            if (ignoreUtilityScope &&
            	hasNode (request)) {
            
            	_node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            	request.setUtilityScope (isUtilityNode (_node));
            } 
            
            // obtainNode node depending on expected utility scope...
            if (_node == null) {

            	_node = obtainNode (_session, request.getContentId (), request.getContentPath (), request.getUser (), request.isUtilityScope ());
            }
            if (_node == null) {

            	throw new Exception ("The node with " + TextMessage.message ("path", request.getContentPath ()) + " could not be created.");
            }
            
            _ocm = getOCM ();
            _ocm.set (_node, request.getContent (), request.getUser ());
            // Stored objects are always flagged as content nodes, which the content list queries
            // filter on.
            makeContentNode (_node);
            if (!ignoreLocking) {
            	
            	getNodeManager ().store (_node, request.getUser ());
            	
            } else {
            	
            	// Bypasses the lock check when ignoreLocking is set.
            	getNodeManager ().storeIgnoreLock (_node, request.getUser ());
            }
            
            request.setContentId (getNodeManager ().getIdentifier (_node));
            request.setContentPath (getPath (_node));

            // onAfterStore runs only when the store succeeded.
            if (request.getContent () != null &&
                request.getContent () instanceof IContentListener) {

                ((IContentListener) request.getContent ()).onAfterStore ();
            }
            
        } finally {

            getRepository ().logout (_session);
        }
    }

    public void storeContentIgnoreUtilityScope (final IContentNodeRequest<?> request)
    		throws Exception {
    	
    	// redirect to low level storing with deactivated utility node scope validation and no locking ignorance
        storeContentIgnorant (request, true, false);
    }
    
    /**
     * Always throws. The message gives the node's scope as the opposite of the requested one.
     */
    private void throwIncompatibleUtilityScope (final N node, final boolean utilityScope) throws Exception {

        throw new IllegalStateException ("The node with " + TextMessage.message ("node", node) + " has " + TextMessage.message ("utility scope", !utilityScope) + " but you requested " + TextMessage.message ("utility scope", utilityScope));
    }

    public void unlock (final INodeLockRequest request)
            throws Exception {

        S _session = null;
        N _node;

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());
            request.setContentId (getNodeManager ().getIdentifier (_node));
            getLockManager ().unlock (_node, request.getUser ());
        } finally {

            getRepository ().logout (_session);
        }
    }

    public void version (final INodeTouchRequest request)
            throws Exception {

        version (request, null);
    }

    /**
     * Creates a version only for nodes that are not checked in; a node already checked in is left
     * as it is. A soft-removed node cannot be versioned.
     */
    public void version (final INodeTouchRequest request, final String comment)
            throws Exception {

        S _session = null;
        N _node;

        // validate args, check target entity for the version method...
        Arg.notNull (request, "request");

        try {

            _session = getSession (request.getUser (), request.getWorkspaceName ());
            _node = getNode (_session, request.getContentId (), request.getContentPath (), request.getUser ());

            if (!getVersionManager ().isCheckedIn (_node)) {

                if (isSoftRemoval (_node)) {

                    throw new Exception ("The " + TextMessage.message ("node", _node) + " has a soft removal marker and can therefore not be checked in.");
                }
                getVersionManager ().version (_node, comment, request.getUser ());
            }
            
        } finally {

            getRepository ().logout (_session);
        }
    }

    /**
     * Holds the settings used for preparing a select query.
     */
    private class PrepareSelectRequest {

        private boolean contentNodes;
        private boolean considerUtilitySetting;
        private IListRequest listRequest;
        private N rootNode;
        private String rootPath;

        public PrepareSelectRequest (final N rootNode, final IListRequest listRequest, final boolean contentNodes, final boolean considerUtilitySetting) {

            setRootNode (rootNode);
            setListRequest (listRequest);
            setContentNodes (contentNodes);
            setConsiderUtilitySetting (considerUtilitySetting);
        }

        public PrepareSelectRequest (final String rootPath, final IListRequest listRequest, final boolean contentNodes, final boolean considerUtilitySetting) {

            setRootPath (rootPath);
            setListRequest (listRequest);
            setContentNodes (contentNodes);
            setConsiderUtilitySetting (considerUtilitySetting);
        }

        IListRequest getListRequest () {

            return listRequest;
        }

        N getRootNode () {

            return rootNode;
        }

        String getRootPath () {

            return rootPath;
        }

        public boolean isConsiderUtilitySetting () {

            return considerUtilitySetting;
        }

        public boolean isContentNodes () {

            return contentNodes;
        }

        public void setConsiderUtilitySetting (final boolean considerUtilitySetting) {

            this.considerUtilitySetting = considerUtilitySetting;
        }

        public void setContentNodes (final boolean contentNodes) {

            this.contentNodes = contentNodes;
        }

        void setListRequest (final IListRequest listRequest) {

            this.listRequest = listRequest;
        }

        void setRootNode (final N rootNode) {

            this.rootNode = rootNode;

            if (rootNode != null) {

                // If the node's path cannot be read, the error is logged and rootPath stays null.
                try {

                    setRootPath (getPath (rootNode));

                } catch (Exception _t) {

                    logger.error ("root path could not be set", _t);
                }
            }
        }

        /**
         * An empty path is rejected. The stored path has no trailing slash.
         */
        void setRootPath (final String rootPath) {

        	// validate argument
            Arg.notEmpty (rootPath, "rootPath");

            this.rootPath = normalize (rootPath, NormalizePath.Norm.REMOVE_ENDING_SLASH);
        }
    }
}
