/*
 * Stores burndown configuration as a workspace decoration. Every request resolves to the root path
 * /burndownConfig with an empty node name. Decoration is allowed exactly when the request's user
 * may administrate the request's workspace, and parentContent is not consulted.
 */
package dlab.memyak.burndown;

import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.content.utility.UtilityDecoratorService;

public class BurndownConfigService extends UtilityDecoratorService<BurndownConfig, Object>
{
    private static final long serialVersionUID = 1L;

    public String getDecorationContentNodeName(IContentNodeRequest<BurndownConfig> request)
    {
        return "";
    }
    
    public boolean isAllowedToDecorate(INodeTouchRequest request, Object parentContent)
    {
      return super.isAllowedToAdministrateWorkspace(request.getWorkspaceName(), request.getUser());
    }
    
    public String getDecorationContentNodeName(INodeTouchRequest request)
    {
        return "";
    }

    public String getDecorationRootNodePath(INodeTouchRequest request)
    {
        return "/burndownConfig";
    }

}
