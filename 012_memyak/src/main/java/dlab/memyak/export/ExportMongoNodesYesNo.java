/*
 * Modal yes/no link placed in front of the Mongo JSON export. It applies the same visibility rule
 * as ExportMongoNodes: admin user, MongoExporter and the accepted workspace template. Its yes
 * button is itself an ExportMongoNodes link. Labels come from the "label" and "yes" resource keys
 * looked up relative to this component.
 */
package dlab.memyak.export;

import dlab.api.content.export.IRepositoryExporter;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.conten.export.mongo.MongoExporter;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.AbstractActionLink;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.application.DatenlaborApplication;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class ExportMongoNodesYesNo extends AjaxModalYesNoActionLink {

    private static final long serialVersionUID = 1L;

    private String workspaceName;
    private WorkspaceConfigModel workspaceConfig;

    public ExportMongoNodesYesNo(String workspaceName) {
	Arg.notNull(workspaceName, "workspaceName");
	this.workspaceName = workspaceName;
	this.workspaceConfig = new WorkspaceConfigModel(workspaceName);
	setLabel(new StringResourceModel("label", this, null));
    }

    public ExportMongoNodesYesNo(String id, String workspaceName) {
	super(id);
	Arg.notNull(workspaceName, "workspaceName");
	this.workspaceName = workspaceName;
	this.workspaceConfig = new WorkspaceConfigModel(workspaceName);
	setLabel(new StringResourceModel("label", this, null));
    }

    @Override
    public boolean calculateVisibility() {
	IRepositoryExporter _exporter = getExporter();
	// check if admin and exporter available and of type mongo
	setVisibilityAllowed(isAdmin() && _exporter != null && _exporter instanceof MongoExporter
		&& isSuitableTemplate());
	return isVisibilityAllowed();
    }

    protected AbstractAction createYes(String id, boolean indicating) {
	// The yes action's model reads the workspaceName field on each getObject instead of copying
	// it, so the export link always uses this component's current name.
	AbstractActionLink _export = new ExportMongoNodes(id, new Model<String>() {
	    private static final long serialVersionUID = 1L;

	    @Override
	    public String getObject() {
		return workspaceName;
	    }
	});
	_export.setLabel(new StringResourceModel("yes", this, null));
	return _export;
    }

    @Override
    public void detachModels() {
	workspaceConfig.detach();
	super.detachModels();
    }

    private IRepositoryExporter getExporter() {
	return DatenlaborApplication.get().getRepository().getExporter();
    }

    private IWorkspaceConfig getWorkspaceConfig() {
	return workspaceConfig.getObject();
    }

    public boolean isAdmin() {
	// Reads the admin flag from the user returned by the inherited getUser.
	return getUser().isAdmin();
    }

    private boolean isSuitableTemplate() {
	return getWorkspaceConfig().getWorkspaceTemplateName().equals(
		"dlab.memyak.workspace.reader.EnforcedReaderWorkspaceTemplate");
    }

    public void onYes(AjaxRequestTarget target) {
    }
}
