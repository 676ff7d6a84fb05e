/*
 * Holds a content id string, settable directly or from Wicket page parameters.
 */
package dlab.api.content.location;

import java.io.Serializable;

import org.apache.wicket.request.mapper.parameter.PageParameters;

public interface IContentId extends Serializable {
	
	public String getContentId();
	
	public void setContentId(PageParameters params);
	
	public void setContentId(String contentId);

}
