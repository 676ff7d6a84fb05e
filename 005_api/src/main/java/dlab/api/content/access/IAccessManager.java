package dlab.api.content.access;

import java.security.Principal;

/**
 * Manages the access rights of users and roles on nodes and workspaces.
 */
public interface IAccessManager {

	/**
	 * The name of the node property holding the roles with general access to a node. Stored
	 * properties are found by this exact string.
	 */
	static final String NODE_ACCESS_ROLES = "nodeAccessRoles";

	/**
	 * Defines all possible operations on a node which will be defined by an
	 * access mechanism.
	 */
	public enum Operation {
		/**
		 * Each operation is checked separately, so having one does not imply having another.
		 */
		CREATE, 			// create a child node
		READ, 				// read content or child nodes
		EDIT, 				// edit the node (change content or child nodes)
		DELETE, 				// remove the node
		/**
		 * Changing rights on a node is an operation in its own right, separate from EDIT.
		 */
		ADMINISTRATE;		// change rights settings on this node
	}

	/**
	 * The name of the node rights property for editing the node.
	 */
	static final String NODE_EDIT_ROLES = "nodeEditAccessRoles";

	/**
	 * The name of the node rights property for removing.
	 */
	static final String NODE_REMOVE_ROLES = "nodeRemoveAccessRoles";

	/**
	 * The name of the node rights property for administrating the node.
	 */
	static final String NODE_ADMINISTRATE_ROLES_PROPERTY = "nodeAdministrateAccessRoles";

	/**
	 * The workspace access roles property of a workspace root node.
	 */
	static final String WORKSPACE_ACCESS_ROLES = "workspaceAccessRoles";

	/**
	 * The name of the workspace property listing the roles that administrate the workspace.
	 */
	static final String WORKSPACE_ADMIN_ACCESS_ROLES = "workspaceAdminAccessRoles";

	/**
	 * The name of the workspace property listing the roles that may edit within the workspace.
	 */
	static final String WORKSPACE_EDIT_ACCESS_ROLES = "workspaceEditAccessRoles";

	/**
	 * Checks the specified context.
	 * 
	 * @param target to check
	 * @throws Exception in case of problems
	 */
	void checkContext(final Object target) throws Exception;

	/**
	 * Returns the users who are allowed to do an operation with a target.
	 * 
	 * @param operation to check for the repository
	 * @param target for the operation
	 * @return the users and/or groups allowed to their actions
	 * @throws Exception in case of problems
	 */
	Iterable<String> getAllowedTo(final Operation operation,
			final Object target) throws Exception;

	/**
	 * This method checks if the given principal is an admin.
	 * 
	 * @param currentUser to check
	 * @return true if the given user is an administrator
	 */
	boolean isAdmin(final Principal currentUser);

	/**
	 * Checks whether any of the passed roles is an administration role.
	 * 
	 * @param roles to check for Admin authorities
	 * @return true if any of the roles is an administration role, false
	 *         otherwise
	 */
	boolean isAdminRole(final Iterable<String> roles);

	/**
	 * Checks whether any of the passed roles is an administration role.
	 * 
	 * @param roles to check for Admin authorities
	 * @return true if any of the roles is an administration role, false
	 *         otherwise
	 */
	boolean isAdminRole(final String... roles);

	/**
	 * Checks whether user and/or his/her groups are allowed to do this
	 * {@link Operation} for this Node.
	 * 
	 * @param operation to check for the repository
	 * @param target to perform operation on
	 * @param roles to check for permissions
	 * @return true if the roles are allowed to do the operation, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean isAllowedTo(final Operation operation, final Object target,
			final Iterable<String> roles) throws Exception;

	/**
	 * This method checks whether user and/or his/her groups are allowed to do
	 * this {@link Operation} for this Node.
	 * 
	 * @param operation to check for the repository
	 * @param target to perform operation on
	 * @param principal with user information
	 * @return true if the user is allowed to do the operation, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean isAllowedTo(final Operation operation, final Object target,
			final Principal principal) throws Exception;

	/**
	 * Checks whether user and/or his/her groups are allowed to do this
	 * {@link Operation} for this Node.
	 * 
	 * @param operation to check for the repository
	 * @param target to perform operation on
	 * @param roles to check for permissions
	 * @return true if the roles are allowed to do the operation, else otherwise
	 * @throws Exception in case of problems
	 */
	boolean isAllowedTo(final Operation operation, final Object target,
			final String... roles) throws Exception;

	/**
	 * Check if the given user represents an authenticated user.
	 * 
	 * @param currentUser containing some roles
	 * @return true if the user is authenticated, false otherwise
	 */
	boolean isAuthenticated(final Principal currentUser);

	/**
	 * Defines the list of roles allowed to do an operation on a target.
	 * 
	 * @param op the operation to define the access for
	 * @param target to perform operation on
	 * @param principal with rights to modify access
	 * @param roles to allow
	 * @throws Exception in case of problems
	 */
	void setAllowedTo(final Operation op, final Object target,
			final Principal principal, final Iterable<String> roles)
			throws Exception;

	/**
	 * Defines the list of roles allowed to do an operation on a target.
	 * 
	 * @param operation to define the access
	 * @param target to define the access
	 * @param adminAuth with rights to modify access
	 * @param roles to allow
	 * @throws Exception in case of problems
	 */
	void setAllowedTo(final Operation operation, final Object target,
			final Principal adminAuth, final String... roles) throws Exception;
}
