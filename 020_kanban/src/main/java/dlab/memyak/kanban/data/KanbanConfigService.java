/*
 * Configures the shared utility decoration for KanbanConfig content. Decoration is allowed only to
 * users who may administrate the request's workspace. Content sits under the root path
 * "/kanbanConfig", and both node name methods return an empty name.
 */
package dlab.memyak.kanban.data;

import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.content.utility.UtilityDecoratorService;

public class KanbanConfigService extends UtilityDecoratorService<KanbanConfig, Object> {

    private static final long serialVersionUID = 1L;

    public String getDecorationContentNodeName(IContentNodeRequest<KanbanConfig> request) {
        return "";
    }

    public boolean isAllowedToDecorate(INodeTouchRequest request, Object parentContent) {
        return isAllowedToAdministrateWorkspace(request.getWorkspaceName(), request.getUser());
    }

    public String getDecorationContentNodeName(INodeTouchRequest request) {
        return "";
    }

    public String getDecorationRootNodePath(INodeTouchRequest request) {
        return "/kanbanConfig";
    }
}
