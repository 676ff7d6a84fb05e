/*
 * Identifies a node by content id, content path and workspace name, together with the acting
 * user's Principal. The node, list, lock, restore and resource requests all build on it.
 */
package dlab.api.content.service;

import java.io.Serializable;
import java.security.Principal;

public interface INodeTouchRequest
	extends Serializable
{
	
	public String getContentId();


	public String getContentPath();


	public Principal getUser();


	public String getWorkspaceName();


	public void setContentId(String contentId);


	public void setContentPath(String contentPath);


	public void setUser(Principal user);


	public void setWorkspaceName(String workspaceName);
}
