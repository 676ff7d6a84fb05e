package dlab.api.content.node;

import dlab.api.content.IRepository;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.action.IActivityObserver;
import dlab.api.content.node.binary.IBinaryManager;
import dlab.api.content.node.id.IIdManager;
import dlab.api.content.node.locking.ILockManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.content.node.reference.IReferenceManager;
import dlab.api.content.node.versioning.IVersionManager;
import dlab.api.content.query.IQueryManager;
import dlab.api.content.tagging.ITaggingManager;

import java.security.Principal;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Node-level operations are grouped here, parameterised by the session type S and node type N of
 * the backing repository. Most methods take a Principal so each action is performed as that user.
 * Callers should fetch nodes, paths and ids through this interface and not through the backend
 * directly. Paths passed in are expected in the form produced by normalize, with a leading slash.
 * Methods that take a session accept Object, so a caller can pass any value the implementation
 * knows how to turn into S, see getSession.
 */
public interface INodeManager<S, N>
{

	/**
	 * Stores the content at the given path of the node atomically.
	 * 
	 * @param node to set the property on
	 * @param path to define in which path the property should be stored
	 * @param content to store
	 * @param unlockKey to allow unlocking
	 * @param user to identify
	 * @throws Exception in case of problems
	 */
	void atomicStore(final N node, final String path, final Object content, final Object unlockKey, final Principal user) throws Exception;

	/**
	 * Stores the content at the given path of the node atomically.
	 * 
	 * @param node to set the property on
	 * @param path to define in which path the property should be stored
	 * @param content to store
	 * @param user to identify
	 * @throws Exception in case of problems
	 */
	void atomicStore(final N node, final String path, final Object content, final Principal user) throws Exception;

	/**
	 * Returns true if the node is contained within the list.
	 * 
	 * @param nodes to search in
	 * @param node to search for
	 * @return true if the node is contained within the list, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean contains(List<N> nodes, N node) throws Exception;

	/**
	 * Returns true if the all of the given node list is part of the nodes list.
	 * 
	 * @param origin to search in
	 * @param nodes to check
	 * @return true in case the origin contains all of the nodes, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean containsAll(final List<N> origin, final List<N> nodes) throws Exception;

	/**
	 * Returns true if any of the list elements are part of the given origin
	 * list.
	 * 
	 * @param origin to search in
	 * @param nodes to check
	 * @return true in case the origin contains any of the nodes, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean containsAny(final List<N> origin, final List<N> nodes) throws Exception;

	/**
	 * Copy the node as a child to the parent.
	 * 
	 * @param node to copy
	 * @param parent new parent
	 * @param name to set
	 * @param adminUser to perform actions
	 * @return the copied node
	 * @throws Exception in case of problems
	 */
	N copy(final N node, final N parent, final String name, final Principal adminUser) throws Exception;

	/**
	 * Creates a node at the given path.
	 * 
	 * @param session to create the node in
	 * @param path to create the new node at
	 * @param adminUser to perform actions
	 * @return the created node
	 * @throws Exception in case of problems
	 */
	N create(final Object session, final String path, final Principal adminUser) throws Exception;

	/**
	 * Creates a new node name.
	 * 
	 * @param adminUser to perform actions
	 * @return a new node name
	 */
	String createNodeName(final Principal adminUser);

	/**
	 * Deletes a node.
	 * 
	 * @param node to delete
	 * @param adminUser to perform actions
	 * @throws Exception in case of problems
	 */
	void delete(final N node, final Principal adminUser) throws Exception;

	/**
	 * Returns the {@link IAccessManager} as a service.
	 * 
	 * @return the {@link IAccessManager} as a service
	 */
	IAccessManager getAccessManager();

	/**
	 * Returns the {@link IActivityObserver} as a service.
	 * 
	 * @return the {@link IActivityObserver} as a service
	 */
	IActivityObserver<N> getActivityObserver();

	/**
	 * Returns the {@link IBinaryManager} as a service.
	 * 
	 * @return the {@link IBinaryManager} as a service
	 */
	IBinaryManager<N> getBinaryManager();

	/**
	 * Returns a child of the given node with the given name.
	 * 
	 * @param parent to get the child for
	 * @param childName to get
	 * @param adminUser to perform actions
	 * @return a child of this node with the given name
	 * @throws Exception in case of problems
	 */
	N getChild(final N parent, final String childName, final Principal adminUser) throws Exception;

	/**
	 * Returns the child nodes of the given node.
	 * 
	 * @param parent to get the children for
	 * @param adminUser to perform actions
	 * @return the child nodes
	 * @throws Exception in case of problems
	 */
	List<N> getChildren(final N parent, final Principal adminUser) throws Exception;

	/**
	 * Returns the descendants of the given node, which is every node below
	 * the children and its children.
	 * 
	 * @param node to get the descendants for
	 * @param adminUser to perform actions
	 * @return the descendant list
	 * @throws Exception in case of problems
	 */
	List<N> getDescendants(final N node, final Principal adminUser) throws Exception;

	/**
	 * Returns the field names of the node.
	 * 
	 * @param node the node
	 * @return the field names of the node
	 * @throws Exception in case of problems
	 */
	Set<String> getFieldNames(final N node) throws Exception;

	/**
	 * Returns the id of the node.
	 * 
	 * @param node the node
	 * @return id the id to get this node
	 * @throws Exception in case of problems
	 */
	String getIdentifier(final N node) throws Exception;

	/**
	 * Returns the {@link IIdManager} as a service.
	 * 
	 * @return the {@link IIdManager} as a service
	 */
	IIdManager<N> getIdManager();

	/**
	 * Returns the {@link ILockManager} as a service.
	 * 
	 * @return the {@link ILockManager} as a service
	 */
	ILockManager<N> getLockManager();

	/**
	 * Returns the name of a node.
	 * 
	 * @param node the node
	 * @return name the name of the node
	 * @throws Exception exception in case of problems
	 */
	String getName(final N node) throws Exception;

	/**
	 * Returns a node by id.
	 * 
	 * @param session where to find the node
	 * @param id to search for
	 * @param adminUser to perform actions
	 * @return the node
	 * @throws Exception in case of problems
	 */
	N getNodeById(final Object session, final String id, final Principal adminUser) throws Exception;

	/**
	 * Returns a node by path.
	 * 
	 * @param session where to find the node
	 * @param path to search for
	 * @param adminUser to perform actions
	 * @return the node
	 * @throws Exception in case of problems
	 */
	N getNodeByPath(final Object session, final String path, final Principal adminUser) throws Exception;

	/**
	 * Returns the parent node.
	 * 
	 * @param parent to get the parent for
	 * @param adminUser to perform actions
	 * @return the parent node
	 * @throws Exception in case of problems
	 */
	N getParent(final N parent, final Principal adminUser) throws Exception;

	/**
	 * Returns the path to call by {@link INodeManager#read(Object, String, Principal)}
	 * 
	 * @param node to perform actions with
	 * @return the path
	 * @throws Exception in case of problems
	 */
	String getPath(final N node) throws Exception;

	/**
	 * Returns the {@link IPropertyManager} as a service.
	 * 
	 * @return the {@link IPropertyManager} as a service
	 */
	IPropertyManager<N> getPropertyManager();

	/**
	 * Returns the {@link IQueryManager} as a service.
	 * 
	 * @return the {@link IQueryManager} as a service
	 */
	IQueryManager<S, N> getQueryManager();

	/**
	 * Returns the {@link IReferenceManager} as a service.
	 * 
	 * @return the {@link IReferenceManager} as a service
	 */
	IReferenceManager<N> getReferenceManager();

	/**
	 * Returns the repository attached to this node manager service.
	 * 
	 * @return the repository
	 */
	IRepository<S, N> getRepository();

	/**
	 * Returns the root node.
	 * 
	 * @param session to get the node for
	 * @param adminUser to perform actions
	 * @return the root node
	 * @throws Exception in case of problems
	 */
	N getRoot(final Object session, final Principal adminUser) throws Exception;

	/**
	 * Returns the session of the implementing technology.
	 * 
	 * @param target the object from which to retrieve the session
	 * @return the session
	 * @throws Exception in case of problem
	 */
	S getSession(final Object target) throws Exception;

	/**
	 * Returns the {@link ITaggingManager} as a service.
	 * 
	 * @return the {@link ITaggingManager} as a service
	 */
	ITaggingManager<N> getTaggingManager();

	/**
	 * Returns the {@link IVersionManager} as a service.
	 * 
	 * @return the {@link IVersionManager} as a service
	 */
	IVersionManager<N> getVersionManager();

	/**
	 * Returns the version number of the node.
	 * 
	 * @param node the node
	 * @return the current version number
	 * @throws Exception in case of problems
	 */
	String getVersionNumber(final N node) throws Exception;

	/**
	 * Returns the workspace.
	 * 
	 * @param target to obtain the workspace for
	 * @return the workspace
	 * @throws Exception in case of problems
	 */
	String getWorkspace(final Object target) throws Exception;

	/**
	 * Checks whether this node has a child with the given name.
	 * 
	 * @param parent of the child
	 * @param name the searched child
	 * @param adminUser to perform actions
	 * @return true if this node has a child with the given name, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean hasChild(final N parent, final String name, final Principal adminUser) throws Exception;

	/**
	 * Checks whether this node has children or not
	 * 
	 * @param node to search for its children
	 * @param adminUser to perform actions
	 * @return true if this node has children, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean hasChildren(final N node, final Principal adminUser) throws Exception;

	/**
	 * Checks if a node by id exists.
	 * 
	 * @param session to check in
	 * @param id to search for
	 * @param adminUser to perform actions
	 * @return true if the node exists, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean hasNodeById(final Object session, final String id, final Principal adminUser) throws Exception;

	/**
	 * Checks if a node by path exists.
	 * 
	 * @param session to check in
	 * @param path to search for
	 * @param adminUser to perform actions
	 * @return true if the node exists, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean hasNodeByPath(final Object session, final String path, final Principal adminUser) throws Exception;

	/**
	 * Checks whether this String is a valid node name.
	 * 
	 * @param name to check
	 * @return true if this String is a valid node name and false otherwise
	 */
	boolean isName(final String name);

	/**
	 * Checks whether this String is a valid node path.
	 * 
	 * @param path to check for validity
	 * @return true if this String is a valid node path and false otherwise
	 */
	boolean isPath(final String path);

	/**
	 * Returns true if this node is the root node, else otherwise.
	 * 
	 * @param node the node to check
	 * @return true if this node is the root node, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean isRoot(final N node) throws Exception;

	/**
	 * Checks whether this String is the root node path.
	 * 
	 * @param path to check for rootness
	 * @return true if this String is the root node path and false otherwise
	 */
	boolean isRootPath(final String path);

	/**
	 * Checks whether the node is the same as the given destination node.
	 * 
	 * @param node to check
	 * @param destination to check for
	 * @return true if the node is the same as the given destination, else
	 *         otherwise
	 * @throws Exception in case of problems
	 */
	boolean isSame(final N node, final N destination) throws Exception;

	/**
	 * Checks whether this object exists within a workspace.
	 * 
	 * @param node to check for its existance
	 * @return true if the object exists within a workspace and false otherwise
	 * @throws Exception in case of problems
	 */
	boolean isStored(final N node) throws Exception;

	/**
	 * Moves the node to a new parent with the given name.
	 * 
	 * @param node to move
	 * @param destination new parent
	 * @param name to set
	 * @param adminUser to perform actions
	 * @throws Exception in case of problems
	 */
	void move(final N node, final N destination, final String name, final Principal adminUser) throws Exception;

	/**
	 * Normalizes the path.
	 * 
	 * @param path to convert
	 * @param convert defining how to deal with the ending slash
	 * @return the normalized path
	 */
	String normalize(final String path, final NormalizePath.Norm convert);

	/**
	 * Reads the node.
	 * 
	 * @param session to read from the content
	 * @param path to resolve or id
	 * @param adminUser to perform actions
	 * @return the node
	 * @throws Exception in case of problems
	 */
	N read(final Object session, final String path, final Principal adminUser) throws Exception;

	/**
	 * Renames a node.
	 * 
	 * @param node to rename
	 * @param name to set
	 * @param adminUser to perform actions
	 * @throws Exception in case of problems
	 */
	void rename(final N node, final String name, final Principal adminUser) throws Exception;

	/**
	 * Sets the language of a node
	 * 
	 * @param node the node
	 * @param language the language to set
	 * @throws Exception in case of problems
	 */
	void setLanguage(final N node, final Locale language) throws Exception;

	/**
	 * Stores a node into the workspace storage.
	 * 
	 * @param node to store
	 * @param adminUser to perform actions
	 * @throws Exception in case of problems
	 */
	void store(final N node, final Principal adminUser) throws Exception;

	/**
	 * Stores a node into the workspace storage, ignoring locks.
	 * 
	 * @param node the node
	 * @param adminUser to perform actions
	 * @throws Exception in case of problems
	 */
	void storeIgnoreLock(N node, Principal adminUser) throws Exception;

}
