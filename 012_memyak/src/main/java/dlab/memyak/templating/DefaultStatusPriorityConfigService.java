/*
 * Sets where DefaultStatusPriorityConfig decoration content is kept: under the fixed root path
 * "/defaultStatusPriorityConfig", with an empty node name for both request kinds.
 */
package dlab.memyak.templating;

import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.content.utility.UtilityDecoratorService;

public class DefaultStatusPriorityConfigService extends UtilityDecoratorService<DefaultStatusPriorityConfig, Object> {

	private static final long serialVersionUID = 1L;

	public String getDecorationContentNodeName(IContentNodeRequest<DefaultStatusPriorityConfig> request) {
		return "";
	}

	public String getDecorationContentNodeName(INodeTouchRequest request) {
		return "";
	}

	public String getDecorationRootNodePath(INodeTouchRequest request) {
		return "/defaultStatusPriorityConfig";
	}

	/**
	 * Decided only by isAllowedToAdministrateWorkspace for the request's workspace and user; the
	 * parent content is ignored.
	 */
	public boolean isAllowedToDecorate(INodeTouchRequest request, Object parentContent) {
		return isAllowedToAdministrateWorkspace(request.getWorkspaceName(), request.getUser());
	}

}
