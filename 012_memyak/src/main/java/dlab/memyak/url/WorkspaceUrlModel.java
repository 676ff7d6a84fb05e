/*
 * Produces the absolute workspace dispatcher URL for a workspace name alone, as a Wicket string
 * model whose getObject recomputes the URL on every read.
 */
package dlab.memyak.url;

import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class WorkspaceUrlModel extends Model<String> {

	private static final long serialVersionUID = 1L;

	private IModel<String> workspaceName;
	private boolean useSessionId;

	public WorkspaceUrlModel(IModel<String> workspaceName, boolean useSessionId) {
		// Both constructors reject a null name, so resolveWorkspaceName can read the model without
		// a null check.
		Arg.notNull(workspaceName, "workspaceName");

		this.workspaceName = workspaceName;
		this.useSessionId = useSessionId;
	}

	public WorkspaceUrlModel(String workspaceName, boolean useSessionId) {
		Arg.notNull(workspaceName, "workspaceName");

		this.workspaceName = new Model<String>(workspaceName);
		this.useSessionId = useSessionId;
	}
	
	@Override
	public void detach() {
		if (workspaceName != null) {
			workspaceName.detach();
		}

		super.detach();
	}

	public String getUrl() {
		// A null or empty name object skips URL building and returns the value stored with
		// setObject.
		if (StringUtils.isNotEmpty(resolveWorkspaceName())) {
			// A plain ContentLocator carries only the workspace name, with no path or view
			// parameters.
			ContentLocator contentLocator = new ContentLocator(resolveWorkspaceName());
			return DatenlaborApplication.get().getAbsoluteUrl(
					WorkspaceDispatcher.class, 
					contentLocator, useSessionId);
		}
		return super.getObject();
	}

	private String resolveWorkspaceName() {
		return workspaceName.getObject();
	}

	@Override
	public String getObject() {
		return getUrl();
	}
}
