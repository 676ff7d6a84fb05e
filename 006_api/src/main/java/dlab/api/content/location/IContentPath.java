/*
 * Holds a content path string, settable directly or from Wicket page parameters.
 */
package dlab.api.content.location;

import java.io.Serializable;

import org.apache.wicket.request.mapper.parameter.PageParameters;

public interface IContentPath extends Serializable {
	
	public String getContentPath();
	
	public void setContentPath(PageParameters params);
	
	public void setContentPath(String contentPath);
	
}
