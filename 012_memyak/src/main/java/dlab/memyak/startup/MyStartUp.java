/*
 * Link that dispatches to a workspace's start-up view. It is visible only after initialization,
 * when that workspace defines a start-up view that differs from the view shown on the enclosing
 * WorkspacePage. Clicking hands the workspace name to WorkspaceDispatcher.
 */
package dlab.memyak.startup;

import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.memyak.templating.WorkspacePage;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.actions.ActionLink;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class MyStartUp extends ActionLink 
{
	// members
	
	private static final long serialVersionUID = 1L;
	
	private IModel<String> workspaceName;
	
	private boolean initialized;
	
	// constructors
	
	public MyStartUp(IModel<String> workspaceName) 
	{
		super();
		Arg.notNull(workspaceName, "workspaceName");
		this.workspaceName = workspaceName;
		init();
	}

	public MyStartUp(String id, IModel<String> workspaceName) 
	{
		super(id);
		Arg.notNull(workspaceName, "workspaceName");
		this.workspaceName = workspaceName;
		init();
	}
	
	// properties
	
	private WorkspacePage getWorkspacePage()
	{
		return (WorkspacePage)getPage();
	}
	
	// methods
	
	@Override
	public boolean calculateVisibility()
	{
		// Until onInitialize has run, the check is skipped and the current flag is returned,
		// because getWorkspacePage needs the component attached to a page.
		if(initialized)
		{
			String _viewDefinition = WorkspaceDispatcher.getStartUpView(workspaceName.getObject());
			if(StringUtils.isNotEmpty(_viewDefinition))
			{
				String _currentViewDefinition = StartUpViewActionLink.getViewDefinition(getWorkspacePage().getWorkspaceContext());
				// For example, start-up view "A" with the page showing "A" hides the link, while
				// the page showing "B" shows it.
				setVisibilityAllowed(StringUtils.isDifferent(_viewDefinition, _currentViewDefinition));
			}
			else
			{
				setVisibilityAllowed(false);
			}
		}
		return isVisibilityAllowed();
	}
	
	private void init()
	{
		setLabel(new StringResourceModel("label", this, null));
	}

	@Override
	public void onClick()
	{
		WorkspaceDispatcher.dispatch(workspaceName.getObject());
	}
	
    @Override
    protected void onInitialize()
    {
    	initialized = true;
    	super.onInitialize();
    }
}
