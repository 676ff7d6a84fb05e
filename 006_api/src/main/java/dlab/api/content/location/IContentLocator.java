package dlab.api.content.location;

import dlab.api.content.ocm.IDirectAccessInfo;

import java.io.Serializable;

/**
 * interface for accessing content directly with workspace name and content id (or path)
 */
public interface IContentLocator extends IDirectAccessInfo, Serializable {

	/**
	 * Each part is given as its own object, so one can be replaced without touching the others.
	 */
	public void setContentId(IContentId contentId);
	
	public void setContentPath(IContentPath contentPath);
	
	public void setWorkspaceName(IWorkspaceName workspaceName);
	
}
