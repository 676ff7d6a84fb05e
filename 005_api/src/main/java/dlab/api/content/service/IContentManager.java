package dlab.api.content.service;

import dlab.api.content.IRepository;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.action.IActivity;
import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.tagging.ITaggingManager;
import dlab.api.util.SortOrder;

import java.security.Principal;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IContentManager<S, N>
{

    /**
     * Property names that mark a node as content, structural or utility, matching the
     * isContentNode, isStructuralNode and isUtilityNode checks.
     */
    public static String CONTENT_NODE_PROPERTY   = "contentNode";
    public static String STRUCTURAL_NODE_PROPERTY = "structuralNode";
    public static String UTILITY_NODE_PROPERTY   = "utilityNode";


    /**
     * Copies a repository node denominated by its path.
     * <p>
     * @param contentRequest An {@link INodeTouchRequest}.
     * @param destination The destination of the moved node.
     *
     * @return The new {@link INodeTouchRequest}.
     * <p>
     * 
     */
    public INodeTouchRequest copy(INodeTouchRequest contentRequest, String destination) throws Exception;


    /**
     * Creates a repository node.
     * <p>
     * @param contentRequest An {@link INodeTouchRequest} for the repository node to be created.
     * <p>
     * 
     */
    public void createNode(INodeTouchRequest contentRequest) throws Exception;

    
    /**
     * Creates a repository utility node.
     * <p>
     * @param contentRequest An {@link INodeTouchRequest} for the repository node to be created.
     * <p>
     * 
     */
    public void createUtilityNode(INodeTouchRequest contentRequest) throws Exception;
    
	
	/**
	 * Enforces a repository node being unlocked.
	 * <p>
	 * @param nodeLockRequest A {@link INodeLockRequest}.
	 * <p>
	 * 
	 */
	public void enforceUnlock(INodeLockRequest nodeLockRequest) throws Exception;


    /**
     * Returns the content node's unique id.
     * <p>
     * @param workspaceName The workspace name.
     * @param contentPath The content path
     * @param technicalName The technical name.
     *
     * @return A unique or business id for the accessed node.
     * 
     */
    public String getContentId(String technicalName, String contentPath, String workspaceName, Principal user) throws Exception;


    /**
     * Returns the most recent {@link IActivity} on a given repository node.
     * <p>
     * @param contentId The a unique node id.
     *
     * @return - The most recent repository {@link IActivity}.
     * - Null if no activity could be found.
     * <p>
     * 
     */
    public IActivity getMostRecentUserAction(String contentId) throws Exception;


    /**
     * Returns a content node.
     * <p>
     * @param session A repository session.
     * @param contentPath The content path
     * @param technicalName The technical name.
     * @param user The user requesting the node.
     *
     * @return A repository node or null if a node at a given path isn't found.
     * 
     */
    public N getNode(S session, String contentPath, String technicalName, Principal user) throws Exception;


    /**
     * Returns the specific {@link INodeManager} for this implementation.
     * <p>
     * @return The specific {@link INodeManager} for this implementation.
     *
     */
    public INodeManager<S, N> getNodeManager();

    
    /**
     * The repository through which this manager gets sessions and nodes.
     */
    public IRepository<S, N> getRepository();


    /**
     * Returns a {@link ITaggingManager}.
     * <p>
     * @return A {@link ITaggingManager}.
     *
     */
    public ITaggingManager<N> getTaggingManager();


    public List<String> getTextSearchHelp(Locale locale);


    /**
     * Checks only for child nodes and does not load them.
     */
    public boolean hasChildren(INodeTouchRequest contentRequest) throws Exception;


    /**
     * False for accessControl checks for content without the user's access rights being applied.
     */
    public boolean hasContent(IContentListRequest<?> contentListRequest, boolean accessControl) throws Exception;


    public boolean hasNode(INodeTouchRequest contentRequest) throws Exception;


    public boolean isContentNode(INodeTouchRequest contentRequest) throws Exception;


    /**
     * Overloads on node take an already loaded node; the request overloads find the node from its
     * path first.
     */
    public boolean isContentNode(N contentNode) throws Exception;


    /**
     * Checks for any lock on the node, not only a lock held by another user.
     */
    public boolean isLocked(INodeTouchRequest contentRequest) throws Exception;
    
    
    public boolean isStructuralNode(INodeTouchRequest contentRequest) throws Exception;
    
    
    public boolean isUtilityNode(INodeTouchRequest contentRequest) throws Exception;
    
    
    public boolean isUtilityNode(N contentNode) throws Exception;

    
    /**
     * Loads only one column of each result into the given collection, instead of filling the
     * request's content list.
     */
    public <T> void loadContentColumn(IContentListRequest<T> contentListRequest, String column, Collection<T> collection) throws Exception;
    
    
    /**
     * Loads content.
     * <p>
     * @param contentListRequest An {@link IContentListRequest}.
     *
     */
    public void loadContentList(IContentListRequest<?> contentListRequest) throws Exception;


    /**
     * Loads content and tagging.
     * <p>
     * @param contentListTaggingRequest - An {@link IContentListTaggingRequest}.
     * - A content list for request for tagging information.
     *
     */
    public void loadContentListAndTagging(IContentListTaggingRequest<?> contentListTaggingRequest) throws Exception;


    /**
     * Counts the matching content without loading it.
     */
    public int loadContentListSize(IContentListRequest<?> contentListRequest) throws Exception;


    public void loadContentNode(IContentNodeRequest<?> contentNodeRequest) throws Exception;


    /**
     * The IgnoreUtilityScope forms load content without checking the utility scope flag of the
     * request.
     */
    public void loadContentNodeIgnoreUtilityScope(IContentNodeRequest<?> contentNodeRequest) throws Exception;


    public void loadContentResource(IContentResourceRequest contentResourceRequest) throws Exception;


    public void loadContentResourceIgnoreUtilityScope(IContentResourceRequest contentResourceRequest) throws Exception;


    /**
     * Fills the structure list of the request and loads no content.
     */
    public void loadStructureList(IStructureListRequest structureListRequest) throws Exception;


    /**
     * Loads only a repository node expecting a list of entries in {@link IStructureListRequest#getStructure()} of form
     * $&lt;objectPrefix&gt;$&lt;tag&gt;, the structure is updated with the IDs from the repository.
     * <p>
     * @param taggingListRequest - An {@link IStructureListRequest}.
     * - A content list for request for tagging information.
     *
     */
    public void loadTaggingList(IStructureListRequest taggingListRequest) throws Exception;


    /**
     * Loads the stored versions of a node into the request.
     */
    public void loadVersionList(IVersionListRequest<? extends IVersionContent> versionListRequest) throws Exception;


    /**
     * The request carries the locker, the user and the locking duration.
     */
    public void lock(INodeLockRequest contentLockRequest) throws Exception;


    /**
     * Makes a repository node a content node.
     * <p>
     * @param contentRequest A {@link INodeTouchRequest}.
     * <p>
     * 
     */
    public void makeContentNode(INodeTouchRequest contentRequest) throws Exception;

    
    /**
     * Makes a repository node a content node.
     * <p>
     * @param contentNode A repository node of an implementing infrastructure.
     * <p>
     * 
     */
    public void makeContentNode(N contentNode) throws Exception;

    
    /**
     * Makes a repository node a structural node.
     * <p>
     * @param contentRequest A {@link INodeTouchRequest}.
     * <p>
     * 
     */
    public void makeStructuralNode(INodeTouchRequest contentRequest) throws Exception;

    
    /**
     * Makes a repository node a structural node.
     * <p>
     * @param contentNode A repository node of an implementing infrastructure.
     * <p>
     * 
     */
    public void makeStructuralNode(N contentNode) throws Exception;

    
    /**
     * Makes a repository node a utility node.
     * <p>
     * @param contentRequest A {@link INodeTouchRequest}.
     * <p>
     * 
     */
    public void makeUtilityNode(INodeTouchRequest contentRequest) throws Exception;

    
    /**
     * Makes a repository node a utility node.
     * <p>
     * @param contentNode A repository node of an implementing infrastructure.
     * <p>
     * 
     */
    public void makeUtilityNode(N contentNode) throws Exception;

    
    /**
     * Moves a repository node denominated by its path to a given destination.
     * <p>
     * @param contentRequest A content node request.
     * @param destination The destination of the moved node.
     * @param moveOnlyStructure - True moves only the structure and false moves structure and content.
     * - Note that copy is used if moveOnlyStructure is true.
     * <p>
     * 
     */
    public void move(INodeTouchRequest contentRequest, String destination, boolean moveOnlyStructure) throws Exception;


    /**
     * Moves a repository node to a new destination workspace and path.
     * <p>
     * @param contentRequest A content node request.
     * @param destinationWorkspace The destination workspace.
     * @param destinationPath The destination of the moved node.
     * @param moveOnlyStructure - True moves only the structure and false moves structure and content.
	 * - Note that copy is used if moveOnlyStructure is true.
	 * <p>
	 * 
	 */
	public void move(INodeTouchRequest contentRequest, String destinationWorkspace, String destinationPath, boolean moveOnlyStructure) throws Exception;


    /**
     * Loads a repository node.
     * <p>
     * @param source An repository implementation dependant context.
     * @param workspaceName The name of the content workspace.
     * @param contentPath The content path.
	 * @param user - The user requesting the node.
	 * 
	 */
	public N obtainNode(Object source, String workspaceName, String contentPath, Principal user) throws Exception;

    
    /**
     * Loads the node from utility space, with the same parameters as obtainNode.
     */
    public N obtainUtilityNode(Object source, String workspaceName, String contentPath, Principal user) throws Exception;


    /**
     * Orders a list of objects regarding the technical names of the descriptor fields of the
     * object via simulated reflection.
     * <p>
     * @param objectList A list of contenttype compliant objects.
     * @param orderFieldOrdering - A sorted map of technical names of the descriptor fields.
     * - Note that if no ordering comparator could be applied to a field, it will be left with
     *  an unpredictable relative position in the resulting list.
     * @param locale A Java {@link Locale} object to provide sorting behavior appropriate to
     * a language.
     * @param listElementClass The content object class.
     *
     */
    public void orderContentList(List<?> objectList, Map<String, SortOrder> orderFieldOrdering, Locale locale, Class<?> listElementClass);


    /**
     * Orders a list of lazy content mappers regarding the technical names of the descriptor fields of the
     * object via simulated reflection.
     * <p>
     * @param sourceList A list of lazy content mappers.
     * @param orderFieldOrdering - A sorted map of technical names of the descriptor fields.
     * - Note that if no ordering comparator could be applied to a field, it will be left with
     *  an unpredictable relative position in the resulting list.
     * @param locale A Java {@link Locale} object to provide sorting behavior appropriate to
     * a language.
     *
     */
    public void orderLazyContentList(List<? extends ILazyContentMapper<?>> sourceList, Map<String, SortOrder> orderFieldOrdering, Locale locale);


    /**
     * Takes back soft removed content, the reverse of softRemoveContent.
     */
    public void recoverContent(INodeTouchRequest contentRequest) throws Exception;


    /**
     * Removes a repository node denominated by its path.
     * <p>
     * @param contentRequest A {@link INodeTouchRequest}.
     * @param onlyRemoveRootFolderIfEmpty True only removes the assignd structural node folder
     *            the assigned structural node folder is empty and false removes all.
     * @param force True forces the removal of a locked node or false does not remove locked nodes.
     * <p>
     * 
     */
    public void removeContent(INodeTouchRequest contentRequest, boolean onlyRemoveRootFolderIfEmpty, boolean force) throws Exception;


	/**
	 * Does the same removal on an already loaded node, with the user passed in separately.
	 */
	public void removeNode(N node, boolean onlyRemoveRootFolderIfEmpty, boolean force, Principal user) throws Exception;


	/**
	 * Removes only the tagging data of the node and leaves the node in place.
	 */
	public void removeTagging(INodeTouchRequest taggingRequest) throws Exception;


    /**
     * Renames a repository node with a given prefix/workspace/path.
     * <p>
     * @param contentRequest An {@link INodeTouchRequest} identifying the node to be renamed.
     * @param newName A new name of the node.
     * <p>
     *            
     */
    public void rename(INodeTouchRequest contentRequest, String newName) throws Exception;
    
    
	/**
	 * Puts back the version named in the request.
	 */
	public void restore(IContentNodeRestoreRequest contentNodeRestoreRequest) throws Exception;


	/**
	 * Convenience method to soft remove content from this one of the implementing infrastructure.
	 * <p>
	 * @param contentRequest a {@link INodeTouchRequest}.
	 * @param recursive True if descendant content should be soft removed as well and false otherwise.
	 * <p>
	 * 
	 */
	public void softRemoveContent(INodeTouchRequest contentRequest, boolean recursive) throws Exception;


    /**
     * Stores content.
     * <p>
     * @param contentNodeRequest An {@link IContentNodeRequest}.
     * <p>
     * 
     */
    public void storeContent(IContentNodeRequest<?> contentNodeRequest) throws Exception;


    /**
     * Stores content or removes content without checking for excplicit locking by a user
     * or if the repository actions are restricted to certain user groups.
     * <p>
     * @param contentNodeRequest An {@link IContentNodeRequest}.
     * @param onlyRemoveRootFolderIfEmpty True only removes the assigned structural node folder
     *            the assigned structural node folder is empty and false removes all.
     * @param force True forces the removal of a locked node or false does not remove locked nodes.
     * <p>
     * 
     */
    public void storeContentIgnorant(IContentNodeRequest<?> contentNodeRequest, boolean onlyRemoveRootFolderIfEmpty, boolean force) throws Exception;


    /**
     * Stores or removes contentNode compliant object with a given id.
     * <p>
     * @param contentNodeRequest An {@link IContentNodeRequest}.
     * <p>
     * 
     */
    public void storeContentIgnoreUtilityScope(IContentNodeRequest<?> contentNodeRequest) throws Exception;


    /**
     * Lifts only a lock the user of the request is allowed to lift; enforceUnlock lifts any lock.
     */
    public void unlock(INodeLockRequest contentLockRequest) throws Exception;


    /**
     * Version a repository node denominated by its path.
     * 
     *
     */
    public void version(INodeTouchRequest contentRequest) throws Exception;


    /**
     * Version a repository node denominated by its path.
     * <p>
     * @param contentRequest A {@link INodeTouchRequest}.
     * @param versionComment A version comment.
     * <p>
     * 
     */
    public void version(INodeTouchRequest contentRequest, String versionComment) throws Exception;
}
