package dlab.content.manager;

import dlab.api.content.service.INodeTouchRequest;

import java.security.Principal;

/**
 * {@link NodeTouchRequest} is used when activities request to touch the specified Node.
 */
public class NodeTouchRequest implements INodeTouchRequest {

    /**
     * This class is the base of the lock and restore requests, which reach these fields only
     * through the accessors below.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The {@link #contentId} identifies the node.
     */
    private String contentId;

    /**
     * The {@link #contentPath} is the path of the node.
     */
    private String contentPath;

    /**
     * {@link #workspaceName} is the name of the workspace the node belongs to.
     */
    private String workspaceName;

    /**
     * {@link #user} the user credentials
     */
    private Principal user;

    /*
     * Property getter methods
     */

    /**
     * @return {@link #contentId}
     */
    public String getContentId() {
        return this.contentId;
    }

    /**
     * @return {@link #contentPath}
     */
    public String getContentPath() {
        return this.contentPath;
    }

    /**
     * @return {@link NodeTouchRequest#user}
     */
    public Principal getUser() {
        // Subclasses may override this with a narrower type, as NodeLockRequest does with IUser,
        // so the field here can differ from what getUser returns.
        return this.user;
    }

    /**
     * @return {@link #workspaceName}
     */
    public String getWorkspaceName() {
        return this.workspaceName;
    }

    /*
     * Property setter methods
     */

    /**
     * @param id {@link #contentId}
     */
    public void setContentId(String id) {
        this.contentId = id;
    }

    /**
     * @param path {@link #contentPath}
     */
    public void setContentPath(String path) {
        this.contentPath = path;
    }

    /**
     * @param user {@link #user}
     */
    public void setUser(Principal user) {
        // The value is stored unchecked; null is accepted.
        this.user = user;
    }

    /**
     * @param workspaceName {@link #workspaceName}
     */
    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

}
