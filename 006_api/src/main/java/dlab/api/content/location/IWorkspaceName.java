/*
 * Holds a workspace name string, settable directly or from Wicket page parameters, and
 * serializable.
 */
package dlab.api.content.location;

import java.io.Serializable;

import org.apache.wicket.request.mapper.parameter.PageParameters;

public interface IWorkspaceName extends Serializable {

	public String getWorkspaceName();
	
	public void setWorkspaceName(PageParameters params);
	
	public void setWorkspaceName(String workspaceName);
	
}
