/*
 * Carries a board's stage configuration as one string, together with the workspace, content id and
 * content path that IDirectAccessInfo exposes for locating stored content. It is a plain holder:
 * the configuration string is not parsed here.
 */
package dlab.memyak.kanban.data;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.util.text.TextMessageMap;

public class KanbanConfig implements IDirectAccessInfo {

    private static final long serialVersionUID = 1L;

    private String contentId;

    private String contentPath;

    private String stageConfigString;

    private String workspaceName;

    public KanbanConfig() {

    }

    /**
     * Sets only the stage configuration; workspace, id and path stay null until their setters run.
     */
    public KanbanConfig(String stageConfigString) {
        this.stageConfigString = stageConfigString;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getContentPath() {
        return contentPath;
    }

    public String getStageConfigString() {
        return stageConfigString;
    }

    @Override
    public String getWorkspaceName() {
        return workspaceName;
    }

    public void setContentId(String id) {
        this.contentId = id;
    }

    public void setContentPath(String path) {
        this.contentPath = path;
    }

    public void setStageConfigString(String stageConfigString) {
        this.stageConfigString = stageConfigString;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    @Override
    public String toString() {
        TextMessageMap map = new TextMessageMap();
        map.add("stageConfig", getStageConfigString());
        return map.toString();
    }

}
