package dlab.api.memyak.workspace;

import dlab.api.content.access.IAccessManager;
import dlab.api.exceptions.content.WorkspaceAlreadyExistingException;

import java.io.Serializable;
import java.security.Principal;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This interface defines access methods to a service which contains methods to get workspace related information such as
 * available workspaces, workspace configuration etc.
 * It also performs workspace initialization with respect to the selected workspace template.
 * <p>
 * Depending on the security implementation, access to the current user related configuration information can be provided.
 * This can be passed to the current workspace and workspace configuration object.
 *
 * @param <S> The space type object, e.g. a top-level container for the supported repository structure.
 * @param <N> The node type object which defines the respective content nodes inside the space entity.
 *
 * @see IWorkspaceTemplate
 */

public interface IWorkspaceService<S, N> extends Serializable
{
	/**
	 * Creates a new workspace with given name based on the given workspace template.
	 * <p>
	 * The workspace template defines the workspace structure based on the predefined page template (see the <code>IWorkspaceTemplate</code>
	 * interface for information about template implementations). After calling this method, the workspace is fully initialized with
	 * the respective content nodes.
	 * 
	 * @param workspaceName The name to identify this workspace.
	 * @param workspaceTitle The workspace title, e.g. to be used for humans.
	 * @param user The principal owner of the provided user session. By this the workspace is initialized with user related data.
	 *  Such data is stored by a user specific space-level node.
	 * @param locale The current locale of the users session. This might be null. The effective locale can be taken from the
	 * configuration object assigned to this workspace.
	 * @throws WorkspaceAlreadyExistingException Thrown if a workspace with this name is already created.
	 * @throws Exception
	 *
	 * @see IWorkspaceTemplate
	 */
	
	public void createWorkspace(String workspaceName, String workspaceTitle, Principal user, Locale locale)
			throws WorkspaceAlreadyExistingException, Exception;
	
	/**
	 * Gets a list of workspaces that are open or can be accessed by the user related to the given user context.
	 *
	 * @param user The principal owner of the provided user session.
	 * @return The result list.
	 * @throws Exception Thrown in case of problems with accessing the list.
	 */
	
	public List<IAccessibleWorkspace> getAccessibleWorkspaces(Principal user) throws Exception;
			
	/**
	 * Gets the current default workspace template.
	 *
	 * @return The default workspace template or null.
	 */
	
	public IWorkspaceTemplate getDefaultWorkspaceTemplate();
	
	/**
	 * Gets the list of workspaces for the given user, which are marked as hidden.
	 * 
	 * @param user The principal owner of the provided user session.
	 * @return The list of hidden workspaces related to this user, if any exists.
	 * @throws Exception Possibly thrown in case of problems with accessing the list.
	 */
	
	public List<IAccessibleWorkspace> getHiddenWorkspaces(Principal user) throws Exception;
	
	/**
	 * Gets the template documentation of all registered workspace templates.
	 * 
	 * @return The set of documentation objects.
	 */
	
	public Set<ITemplateDocumentation> getTemplateDocumentations();
	
	/**
	 * Gets the template documentation workspace names of all registered workspace templates.
	 * 
	 * @return The set of workspace names, where each name is related to a template documentation item.
	 */
	
	public Set<String> getTemplateDocumentationWorkspaceNames();
	
	/**
	 * Creates a workspace configuration request with this configuration and adds this object to the given request.
	 * <p>
	 * The workspace template defines the content structure based on the predefined page template (see the <code>IWorkspaceTemplate</code>
	 * interface for information about template implementations).
	 * 
	 * @param configRequest The request instance to which the workspace configuration object is assigned.
	 * @throws Exception
	 *
	 * @see IWorkspaceConfigRequest
	 */
	
	public void getWorkspaceConfig(IWorkspaceConfigRequest configRequest) throws Exception;
	
	/**
	 * Gets the respective workspace template object.
	 *
	 * @param workspacePage The workspace page type object given by its fully qualified java class name.
	 * @return The workspace template with given workspace page type.
	 */
	
	public IWorkspaceTemplate getWorkspaceTemplate(String workspacePage);

	/**
	 * Gets a list of registered workspace templates.
	 *
	 * @param locale The current locale .
	 * @return The list of workspace templates registered on this container.
	 */
	
	public List<IWorkspaceTemplate> getWorkspaceTemplates(Locale locale);
	
	/**
	 * Checks if a workspace with this name exists.
	 * 
	 * @param name The name of the workspace.
	 * @return If a workspace with this name is created this returns true, otherwise false.
	 */
	
	public boolean hasWorkspace(String name);
	
	/**
	 * Checks if the user related to the given user context has access permission on the workspace which is given by its name.
	 *
	 * @param operation The permission type which can mean <code>READ</code>, <code>EDIT</code> or <code>ADMIN</code>.
	 * @param workspaceName The name of the workspace to be checked, that is, the workspace in which a document resides.
	 * @param user The principal owner of the provided user session.
	 * @return Is the user has the respective permission, this returns true.
	 * @throws Exception Thrown in case of problems with checking the permission.
	 */

	public boolean isAllowedTo(IAccessManager.Operation operation, String workspaceName, Principal user) throws Exception;

	/**
	 * Checks if the user related to the given user context has administration access permissions on the workspace which
	 * is given by its name.
	 *
	 * @param workspaceName The name of the workspace to be checked.
	 * @param user The principal owner of the provided user session.
	 * @return Is the user has administration access permission or the respective workspace is not existing, this returns
	 * true. Otherwise it returns false.
	 */

	public boolean isAllowedToAdminister(String workspaceName, Principal user);

	/**
	 * Sets the current configuration object given by the <code>IWorkspaceConfigRequest</code> to the respective workspace.
	 * <p>
	 * The user id as access permission check.
	 * <p>
	 * If the workspace already exists, the respective workspace configuration is overwritten or updated with the new
	 * properties. If such a workspace does not exist, an exception is thrown.
	 *  
	 * @param configRequest The request object with the respective workspace configuration to be set.
	 * @throws Exception Thrown in case of problems.
	 *  
	 * @see IWorkspaceConfigRequest
	 */
	
	public void setWorkspaceConfig(IWorkspaceConfigRequest configRequest) throws Exception;

	/**
	 * Sets a list of registered workspace templates. If this is called in order to register custom templates, make
	 * sure to add all default templates as well.
	 *
	 * @param templates The list of workspace templates to be registered.
	 */

	public void setWorkspaceTemplates(List<IWorkspaceTemplate> templates);
}
