/*
 * Identifies one content entry by workspace name, content id and content path. Every accessor is
 * marked @TransientContent. The constants give the property names, plus the request parameter keys
 * and their positions.
 */
package dlab.api.content.ocm;

import java.io.Serializable;

/**
 * Ensures information which identifies a specific, accessible content entry.
 * 
 *
 */
public interface IDirectAccessInfo extends Serializable
{

	public static final String WORKSPACE_NAME = "workspaceName";
	public static final String CONTENT_ID = "contentId";
	public static final String CONTENT_PATH = "contentPath";
	/**
	 * Parameter keys pair with index constants: workspace name at index 0 and content id at index
	 * 1.
	 */
	public static final String CONTENT_ID_PARAMETER_KEY = "cid";
	public static final int CONTENT_ID_PARAMETER_INDEX = 1;
	public static final String EDIT_PARAMETER_KEY = "edit";
	public static final String CONTENT_PATH_PARAMETER_KEY = "path";
	public static final String WORKSPACE_NAME_PARAMETER_KEY = "wsp";
	public static final int WORKSPACE_NAME_PARAMETER_INDEX = 0;

	@TransientContent
	public String getContentId();

	@TransientContent
	public String getContentPath();

	@TransientContent
	public String getWorkspaceName();

	@TransientContent
	public void setContentId(String contentId);

	@TransientContent
	public void setContentPath(String contentPath);

	@TransientContent
	public void setWorkspaceName(String workspaceName);

}
