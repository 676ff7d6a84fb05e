/*
 * Decides node-level permissions on top of a workspace-level access manager. A context may be a
 * node, a session or a String. Anything other than a node goes straight to the workspace manager.
 * A node must first pass the workspace check, then the role lists kept in four node properties,
 * one each for READ, EDIT, DELETE and ADMINISTRATE. Principals are turned into role names before
 * checking, and changing any access list requires EDIT permission on the same context.
 */
package dlab.content.node;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.property.IPropertyManager;
import dlab.api.user.IPerson;
import dlab.api.user.IRoles;
import dlab.directory.Roles;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.text.TextMessage;

import java.security.Principal;

public class NodeAccessManager<S, N>
	implements IAccessManager
{
	private IRepositoryResolver<S, N> repositoryResolver;
	private IAccessManager workspaceAccessManager;
	private Class<S> sessionType;
	private Class<N> nodeType;
	
	public NodeAccessManager(IRepositoryResolver<S, N> repositoryResolver, IAccessManager workspaceAccessManager)
	{
		Arg.notNull(repositoryResolver, "repositoryResolver");
		Arg.notNull(workspaceAccessManager, "workspaceAccessManager");
		
		this.repositoryResolver = repositoryResolver;
		this.workspaceAccessManager = workspaceAccessManager;
		// Captured once and used by isNode and isSession, while checkContext asks the repository
		// again on each call.
		sessionType = repositoryResolver.resolveRepository().getSessionType();
		nodeType = repositoryResolver.resolveRepository().getNodeType();
	}

	public void checkContext(Object context)
		throws Exception
	{
		Arg.notNull(context, "context");
		// Accepts a String, a node or a session; any other class is rejected before any permission
		// lookup.
		if(!(context instanceof String) && !getRepository().getNodeType().isAssignableFrom(context.getClass()) && !getRepository().getSessionType().isAssignableFrom(context.getClass()))
		{
			throw new IllegalArgumentException("The context " + context.getClass() + " is not supported.");
		}
	}

	public Iterable<String> getAllowedTo(Operation operation, Object context)
		throws Exception
	{
		Arg.notNull(operation, "operation");
		Arg.notNull(context, "context");
		// For a node, the answer is only that node's list for this operation, empty when none is
		// set, and the workspace is not consulted.
		if(isNode(context))
		{
			return new Roles(getNodeAccess(operation, (N) context));
		}
		return getWorkspaceAccessManager().getAllowedTo(operation, context);
	}

	/**
	 * Maps each operation to its node property. Any other operation, such as CREATE, has no node
	 * list and yields an empty array.
	 */
	private String[] getNodeAccess(Operation operation, N node)
		throws Exception
	{
		if(operation.equals(Operation.READ))
		{
			return getPropertyManager().getValues(node, "nodeAccessRoles", String.class);
		}
		else if(operation.equals(Operation.EDIT))
		{
			return getPropertyManager().getValues(node, "nodeEditAccessRoles", String.class);
		}
		else if(operation.equals(Operation.DELETE))
		{
			return getPropertyManager().getValues(node, "nodeRemoveAccessRoles", String.class);
		}
		else if(operation.equals(Operation.ADMINISTRATE))
		{
			return getPropertyManager().getValues(node, "nodeAdministrateAccessRoles", String.class);
		}
		return new String[0];
	}

	private IPropertyManager<N> getPropertyManager()
	{
		return repositoryResolver.resolveRepository().getNodeManager().getPropertyManager();
	}

	private IRepository<S, N> getRepository()
	{
		return repositoryResolver.resolveRepository();
	}

	private IAccessManager getWorkspaceAccessManager()
	{
		return workspaceAccessManager;
	}

	private boolean hasNodeAccess(Operation operation, Iterable<String> roles, N node)
		throws Exception
	{
		String[] _allowedTo = getNodeAccess(operation, node);
		// An empty list means the node adds no restriction of its own for this operation, but
		// weaker permissions still gate stronger ones.
		if(ArrayUtils.isEmpty(_allowedTo))
		{
			// Node does not have special access roles
			// check read access if CREATE or EDIT is called
			if(operation.equals(Operation.EDIT) || operation.equals(Operation.CREATE))
			{
				// CREATE never has a list of its own, so it always takes this branch and depends
				// only on READ.
				if(!hasNodeAccess(Operation.READ, roles, node))
				{
					return false;
				}
			}
			// check edit access if DELETE is called
			else if(operation.equals(Operation.DELETE))
			{
				// If EDIT has no list either, that check falls through to READ, so DELETE is then
				// only as restricted as reading.
				if(!hasNodeAccess(Operation.EDIT, roles, node))
				{
					return false;
				}
			}
			// allow if no role restriction is set
			return true;
		}
		else
		{
			// Node has special access role
			if(operation.equals(Operation.READ))
			{
				// read access is allowed if one of this access roles exist
				if(ArrayUtils.isNotEmpty(getNodeAccess(Operation.EDIT, node)) && hasNodeAccess(Operation.EDIT, roles, node) || ArrayUtils.isNotEmpty(getNodeAccess(Operation.DELETE, node)) && hasNodeAccess(Operation.DELETE, roles, node) || ArrayUtils.isNotEmpty(getNodeAccess(Operation.ADMINISTRATE, node)) && hasNodeAccess(Operation.ADMINISTRATE, roles, node))
				{
					// Holding a higher permission implies reading. For a node with READ list
					// {staff} and EDIT list {editor}, roles {editor} miss the READ list but pass
					// EDIT, so reading is granted. Each higher list is checked only when
					// non-empty; otherwise an empty EDIT list would fall back to READ and recurse
					// forever.
					return true;
				}
			}
			else if(operation.equals(Operation.EDIT))
			{
				// edit access is allowed if delete access exists
				if(ArrayUtils.isNotEmpty(getNodeAccess(Operation.DELETE, node)) && hasNodeAccess(Operation.DELETE, roles, node))
				{
					// Likewise, passing a non-empty DELETE list grants editing even without a
					// match in the EDIT list.
					return true;
				}
			}
			// access is allowed if one of this access roles exist
			IRoles _roles = new Roles(_allowedTo);
			// The roles must share at least one name with this operation's list, or be judged an
			// admin role by the workspace manager; admin roles pass this check whatever the list
			// holds.
			if(!_roles.containsAny(roles) && !isAdminRole(roles))
			{
				return false;
			}
			// allow if one of the principal is listed in the node access role
			return true;
		}
	}

	/**
	 * The workspace manager receives the node itself as context, together with the roles. A false
	 * answer there denies the operation before any node list is read.
	 */
	private boolean hasWorkspaceAccess(Operation operation, N node, Iterable<String> roles)
		throws Exception
	{
		// do not check the session permissions
		return getWorkspaceAccessManager().isAllowedTo(operation, node, roles);
	}

	public boolean isAdmin(Principal principal)
	{
		return getWorkspaceAccessManager().isAdmin(principal);
	}

	public boolean isAdminRole(Iterable<String> roles)
	{
		return getWorkspaceAccessManager().isAdminRole(roles);
	}

	public boolean isAdminRole(String... roles)
	{
		return getWorkspaceAccessManager().isAdminRole(roles);
	}

	public boolean isAllowedTo(Operation operation, Object context, Iterable<String> roles)
		throws Exception
	{
		// The context is validated before operation and roles are null-checked, so an unsupported
		// context type fails first.
		checkContext(context);
		Arg.notNull(operation, "operation");
		Arg.notNull(roles, "roles");
		if(!isNode(context))
		{
			// can not check access rights for repository or session against roles
			return getWorkspaceAccessManager().isAllowedTo(operation, context, roles);
		}
		// check workspace session first
		if(!hasWorkspaceAccess(operation, (N) context, roles))
		{
			// if no rights on workspace, nothing is allowed
			return false;
		}
		// Reached only when the workspace granted the operation, so node lists can narrow access
		// but never widen it.
		return hasNodeAccess(operation, roles, (N) context);
	}

	public boolean isAllowedTo(Operation operation, Object context, Principal principal)
		throws Exception
	{
		Arg.notNull(principal, "principal");

		// A person contributes its role list, a principal that is itself iterable is read as role
		// names, and any other principal becomes a single role equal to its name.
		if(principal instanceof IPerson)
		{
			return isAllowedTo(operation, context, (Iterable<String>) ((IPerson) principal).getRoles());
		}
		else if(principal instanceof Iterable)
		{
			return isAllowedTo(operation, context, (Iterable<String>) principal);
		}
		else
		{
			// use the principal name as role
			return isAllowedTo(operation, context, principal.getName());
		}
	}

	public boolean isAllowedTo(Operation operation, Object context, String... roles)
		throws Exception
	{
		// Wraps the varargs in Roles, so every overload ends in the same role-based check.
		return isAllowedTo(operation, context, (Iterable<String>) new Roles(roles));
	}

	public boolean isAuthenticated(Principal principal)
	{
		return getWorkspaceAccessManager().isAuthenticated(principal);
	}

	private boolean isNode(Object object)
	{
		return nodeType.isAssignableFrom(object.getClass());
	}

	private boolean isSession(Object object)
	{
		return sessionType.isAssignableFrom(object.getClass());
	}

	public void setAllowedTo(Operation operation, Object context, Principal principal, Iterable<String> roles)
		throws Exception
	{
		// A null role collection is passed on as null rather than converted to an empty array.
		setAllowedTo(operation, context, principal, roles != null ? ArrayUtils.toArray(String.class, roles) : null);
	}

	public void setAllowedTo(Operation operation, Object context, Principal principal, String... roles)
		throws Exception
	{
		Arg.notNull(operation, "operation");
		Arg.notNull(principal, "principal");
		Arg.notNull(context, "context");

		// Changing the list for any operation requires EDIT permission on the same context,
		// checked through the principal's roles.
		if(!isAllowedTo(Operation.EDIT, context, principal))
		{
			throw new IllegalAccessException("Unallowed access " + TextMessage.message("operation", operation) + " " + TextMessage.message("principal", principal.getName()) + " " + TextMessage.message("context", context));
		}
		if(isNode(context))
		{
			setNodeAccess(operation, (N) context, principal, roles);
		}
		else if(isSession(context) || context instanceof String)
		{
			getWorkspaceAccessManager().setAllowedTo(operation, context, principal, roles);
		}
		else
		{
			throw new IllegalArgumentException("The " + TextMessage.message("context", context) + " is not supported.");
		}
	}

	/**
	 * Operations other than the four with node properties are ignored without error, so setting
	 * CREATE on a node changes nothing.
	 */
	private void setNodeAccess(Operation operation, N node, Principal principal, String... roles)
		throws Exception
	{
		if(operation.equals(Operation.READ))
		{
			getPropertyManager().setValues(node, "nodeAccessRoles", roles);
		}
		else if(operation.equals(Operation.EDIT))
		{
			getPropertyManager().setValues(node, "nodeEditAccessRoles", roles);
		}
		else if(operation.equals(Operation.DELETE))
		{
			getPropertyManager().setValues(node, "nodeRemoveAccessRoles", roles);
		}
		else if(operation.equals(Operation.ADMINISTRATE))
		{
			getPropertyManager().setValues(node, "nodeAdministrateAccessRoles", roles);
		}
	}
}
