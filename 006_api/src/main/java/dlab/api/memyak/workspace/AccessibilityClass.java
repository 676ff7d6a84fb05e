package dlab.api.memyak.workspace;

import java.io.Serializable;

/**
 * This enum defines the accessibility class of a workspace.
 */

public enum AccessibilityClass implements Serializable
{
	/**
	 * Members and Admins can access, the startup page is not active and no login form is displayed.
	 */
	
	OPEN,
	
	/**
	 * Members and Admins can access, the startup page is active and login form is displayed. Users that are not
	 * logged in can access the startup page, but cannot create any content.
	 */
	
	AUTHENTICATED,
	
	/**
	 * Members and Admins can access, the startup page is active and login form is displayed. 
	 */
	
	RESTRICTED;
}
