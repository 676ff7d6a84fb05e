/*
 * Wicket string model resolving a workspace name from one of three sources, chosen by which
 * constructor ran.
 */
package dlab.memyak.document.location;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.util.arg.Arg;
import dlab.web.application.DatenlaborApplication;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class WorkspaceNameModel extends Model<String> {

    private static final long serialVersionUID = 1L;

    private IDirectAccessInfo locator;
    private IModel<String> workspaceName;

    public WorkspaceNameModel(IModel<String> workspaceName) {
	Arg.notNull(workspaceName, "workspaceName");
	this.workspaceName = workspaceName;
    }

    /**
     * Wraps the string in a plain Model, so getObject takes the model branch.
     */
    public WorkspaceNameModel(String workspaceName) {
	this(new Model<String>(workspaceName));
	Arg.notNull(workspaceName, "workspaceName");
    }

    public WorkspaceNameModel(IDirectAccessInfo locator) {
	Arg.notNull(locator, "locator");
	this.locator = locator;
    }

    @Override
    public String getObject() {
	// Precedence is the explicit model first, then the locator's workspace name, and only when
	// neither field is set the application title.
	if (workspaceName != null)
	    return workspaceName.getObject();
	if (locator != null)
	    return locator.getWorkspaceName();
	return DatenlaborApplication.get().getApplicationTitle();
    }
}
