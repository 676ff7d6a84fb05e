/*
 * Action link that exports a workspace's repository contents as JSON. It is shown only to
 * administrators, and only when the repository exporter is a MongoExporter and the workspace uses
 * the one accepted template. The workspace name is held as a model and also feeds a
 * WorkspaceConfigModel that supplies the template name; that config model is detached together
 * with the component's other models. Export text is written to an in-memory buffer by the
 * repository exporter and returned as a UTF-8 string, with the workspace name doubling as the file
 * name.
 */
package dlab.memyak.export;

import dlab.api.content.export.IRepositoryExporter;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.conten.export.mongo.MongoExporter;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.arg.Arg;
import dlab.web.actions.ExportActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.io.ByteArrayOutputStream;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportMongoNodes extends ExportActionLink {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(ExportMongoNodes.class);

    private IModel<String> workspaceName;
    private WorkspaceConfigModel workspaceConfig;

    /**
     * Constructors without an id rely on the superclass's no-argument constructor; every variant
     * builds the config model from the same workspace name it stores.
     */
    public ExportMongoNodes(IModel<String> workspaceName) {
	Arg.notNull(workspaceName, "workspaceName");
	this.workspaceName = workspaceName;
	this.workspaceConfig = new WorkspaceConfigModel(workspaceName);
    }

    public ExportMongoNodes(String workspaceName) {
	Arg.notNull(workspaceName, "workspaceName");
	this.workspaceName = new Model<String>(workspaceName);
	this.workspaceConfig = new WorkspaceConfigModel(workspaceName);
    }

    public ExportMongoNodes(String id, IModel<String> workspaceName) {
	super(id);
	Arg.notNull(workspaceName, "workspaceName");
	this.workspaceName = workspaceName;
	this.workspaceConfig = new WorkspaceConfigModel(workspaceName);
    }

    public ExportMongoNodes(String id, String workspaceName) {
	super(id);
	Arg.notNull(workspaceName, "workspaceName");
	this.workspaceName = new Model<String>(workspaceName);
	this.workspaceConfig = new WorkspaceConfigModel(workspaceName);
    }

    @Override
    public boolean calculateVisibility() {
	IRepositoryExporter _exporter = getExporter();
	// check if admin and exporter available and of type mongo
	setVisibilityAllowed(isAdmin() && _exporter != null && _exporter instanceof MongoExporter
		&& isSuitableTemplate());
	return isVisibilityAllowed();
    }

    @Override
    public void detachModels() {
	// Detaches the config model alongside the superclass's models at the end of the request cycle.
	workspaceConfig.detach();
	super.detachModels();
    }

    public String getContentType() {
	return "application/json";
    }

    private IRepositoryExporter getExporter() {
	return DatenlaborApplication.get().getRepository().getExporter();
    }

    public String getExportText(IResource.Attributes attributes) {
	ByteArrayOutputStream _exportStream = new ByteArrayOutputStream();
	// Any failure, errors included, is logged and turned into a null result instead of
	// propagating, so callers receive null export text.
	try {
	    getExporter().doExport(getWorkspaceName(), _exportStream, "integrated");
	    return _exportStream.toString("UTF-8");
	} catch (Throwable _t) {
	    logger.error("Failure during export", _t);
	    return null;
	}
    }

    public String getFileName() {
	return getWorkspaceName();
    }

    private IWorkspaceConfig getWorkspaceConfig() {
	return workspaceConfig.getObject();
    }

    public String getWorkspaceName() {
	return workspaceName.getObject();
    }

    public boolean isAdmin() {
	return DatenlaborSession.get().getUser().isAdmin();
    }

    private boolean isSuitableTemplate() {
	// Exact, case-sensitive comparison of the configured template name against one fixed class
	// name.
	return getWorkspaceConfig().getWorkspaceTemplateName().equals(
		"dlab.memyak.workspace.reader.EnforcedReaderWorkspaceTemplate");
    }

}
