package dlab.api.memyak.workspace;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This interface defines access methods to a request instance to get or set a workspace config object for a specific
 * user context.
 * 
 * @see IWorkspaceConfig
 */

public interface IWorkspaceConfigRequest extends Serializable
{
	/**
	 * Gets the name of the workspace to be configured.
	 * 
	 * @return The name.
	 */
	
	public String getWorkspaceName();
	
	/**
	 * Gets the user who has initiated this request.
	 * 
	 * @return The user identifying principal.
	 */
	
	public Principal getUser();
	
	/**
	 * Gets the user locale to be used to update the workspace config operation result.
	 * 
	 * @return The user locale instance.
	 */
	
	public Locale getUserLocale();
	
	/**
	 * Gets the user time zone to be used as base for any date calculation.
	 * 
	 * @return The user time zone instance.
	 */
	
	public TimeZone getUserTimeZone();
	
	/**
	 * Gets the current configuration object.
	 * 
	 * @return The object.
	 */
	
	public IWorkspaceConfig getWorkspaceConfig();
	
	/**
	 * Sets the name of the workspace to be configured.
	 * 
	 * @param workspaceName The name of the workspace config to be applied.
	 */
	
	public void setWorkspaceName(String workspaceName);
	
	/**
	 * Sets the user who has initiated this request.
	 * 
	 * @param user The user identifying principal.
	 */
	
	public void setUser(Principal user);
	
	/**
	 * Sets the user locale to be used to update the workspace config operation result.
	 * 
	 * @param userLocale The user locale instance.
	 */
	
	public void setUserLocale(Locale userLocale);
	
	/**
	 * Sets the user time zone to be used as base for any date calculation.
	 * 
	 * @param userTimeZone The user time zone instance.
	 */
	
	public void setUserTimeZone(TimeZone userTimeZone);
	
	/**
	 * Sets the current configuration object.
	 * 
	 * @param workspaceConfig The object.
	 */
	
	public void setWorkspaceConfig(IWorkspaceConfig workspaceConfig);
}
