package dlab.api.content;

import dlab.api.content.export.IRepositoryExporter;
import dlab.api.content.export.IRepositoryImporter;
import dlab.api.content.node.INodeManager;
import dlab.api.content.ocm.IObjectContentMapper;
import dlab.api.content.service.IContentManager;
import dlab.api.content.workspace.IWorkspaceManager;
import dlab.api.user.ICurrentUserResolver;

import java.security.Principal;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The repository interface is a central service in charge of the corresponding
 * content repository.
 * 
 * Special services for nodes and content will be delivered, see
 * {@link #getNodeManager()} and {@link #getContentManager()}.
 * 
 * Authentication of a user is supported through various methods with and
 * without default workspace, see {@link #login(String, Principal)}.
 * 
 * The repository also provides access to a specific workspace management, see
 * {@link #getWorkspaceManager()}, and exporting and importing, see
 * {@link #getExporter()} and {@link #getImporter()}.
 * 
 * OCM support for the content is provided, see
 * {@link #getObjectContentMapper()}.
 * 
 * A user resolver is supported in order to ask for the current content user,
 * see {@link #getCurrentUser()}.
 * 
 * A repository can be shut down, see {@link #shutDown()}.
 * 
 * @param <S> the session type of the content repository
 * @param <N> the node type of the used content repository
 */
public interface IRepository<S, N> {

	/**
	 * Returns the manager for all content related actions like store, delete,
	 * etc.
	 * 
	 * @return the content manager
	 */
	IContentManager<S, N> getContentManager();

	/**
	 * Returns the current content user.
	 * 
	 * @return the current content user
	 */
	Principal getCurrentUser();

	/**
	 * Returns the current user resolver.
	 * 
	 * @return the user resolver
	 */
	ICurrentUserResolver getCurrentUserResolver();

	/**
	 * Returns the exporter.
	 * 
	 * @return the exporter
	 */
	IRepositoryExporter getExporter();

	/**
	 * Returns the importer.
	 * 
	 * @return the importer
	 */
	IRepositoryImporter getImporter();

	/**
	 * Returns the LockTimeOut for the Repository and therefore for nodes to be
	 * locked, in seconds.
	 * 
	 * @return the LockTimeOut in seconds
	 */
	int getLockTimeOutInSeconds();

	/**
	 * Returns the node manager to perform content actions for specific nodes.
	 * 
	 * @return the node manager
	 */
	INodeManager<S, N> getNodeManager();

	/**
	 * Returns the node type of the repository.
	 * 
	 * @return the node type
	 */
	Class<N> getNodeType();

	/**
	 * Returns the {@link IObjectContentMapper} which is able to map the
	 * relevant Java POJOs with the node service content.
	 * 
	 * @return the object content mapper
	 */
	IObjectContentMapper<S, N> getObjectContentMapper();

	/**
	 * Returns the content repository name.
	 * 
	 * @return the name
	 */
	String getRepositoryName();

	/**
	 * Returns the {@link IRepositoryResolver} which is able to resolve this
	 * repository at a later point in time.
	 * 
	 * @return the repository resolver
	 */
	IRepositoryResolver<S, N> getRepositoryResolver();

	/**
	 * Returns the repository version.
	 * 
	 * @return the repository version
	 */
	String getRepositoryVersion();

	/**
	 * Returns the session type of the repository.
	 * 
	 * @return the session type
	 */
	Class<S> getSessionType();

	/**
	 * Returns the user locale of the repository.
	 * 
	 * @return the user locale
	 */
	Locale getUserLocale();

	/**
	 * Returns the user timezone of the repository.
	 * 
	 * @return the user timezone
	 */
	TimeZone getUserTimeZone();

	/**
	 * Returns the manager for handling workspaces of a content repository.
	 * 
	 * @return the workspace manager
	 */
	IWorkspaceManager<S, N> getWorkspaceManager();

	/**
	 * Returns all available workspaces of the content repository.
	 * 
	 * @return the workspace names
	 * @throws Exception in case of problems
	 */
	Set<String> getWorkspaces() throws Exception;

	/**
	 * Returns true if the workspace is available, else otherwise.
	 * @param workspace the workspace to check
	 * @return true if the workspace is available, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean hasWorkspace(String workspace) throws Exception;
	
	/**
	 * Returns true if the repository was initialized before, else otherwise.
	 * 
	 * @return true if the repository was initialized before, else otherwise
	 */
	boolean isInitialized();

	/**
	 * This method performs a login with the default workspace.
	 * 
	 * @return session the session
	 * @throws Exception in case of problems
	 */
	S login() throws Exception;

	/**
	 * This method performs a login to the default workspace for the given user.
	 * 
	 * @param user the user to login
	 * @return the session
	 * @throws Exception in case of problems
	 */
	S login(final Principal user) throws Exception;

	/**
	 * This method performs a login with the given workspace.
	 * 
	 * @param workspace for the session operation
	 * @return session the session for the given workspace
	 * @throws Exception in case of problems
	 */
	S login(String workspace) throws Exception;

	/**
	 * This method performs a login to the given workspace with the given user.
	 * 
	 * @param workspace workspace for the session operation
	 * @param user the user
	 * @return session the session for the given workspace
	 * @throws Exception in case of problems
	 */
	S login(String workspace, Principal user) throws Exception;

	/**
	 * This method performs a logout of the given content user session.
	 * 
	 * @param session the session
	 */
	void logout(Object session);

	/**
	 * The {@link ICurrentUserResolver} is responsible for getting the current
	 * content user for this repository.
	 * 
	 * @param resolver the current user resolver
	 */
	void setCurrentUserResolver(ICurrentUserResolver resolver);
	
	/**
	 * Sets the LockTimeOut for the Repository and therefore for nodes to be
	 * locked, in seconds.
	 * 
	 * @param lockTimeOutInSeconds the LockTimeOut in seconds
	 */
	void setLockTimeOutInSeconds(int lockTimeOutInSeconds);

	/**
	 * The {@link IRepositoryResolver} is responsible for resolving the
	 * repository behind this object at a later point of time, see
	 * {@link #getRepositoryResolver()}.
	 * 
	 * @param resolver the resolver to set
	 */
	void setRepositoryResolver(IRepositoryResolver<S, N> resolver);
	
	/**
	 * Shuts down this repository.
	 */
	void shutDown();
	

}
