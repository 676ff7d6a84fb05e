/*
 * Home link for a workspace's start-up document, labeled "home" with a new-indicator prefix while
 * the document was modified within the last three days. Each visibility check reloads the
 * document's modified date, which the label model then reads. The link is hidden when no such
 * document exists or when the page's dialog already shows a StartUpDocViewPanel. Clicking asks the
 * WorkspacePage to show the start-up document.
 */
package dlab.memyak.startup;

import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.DocumentTypeLabel;
import dlab.util.arg.Arg;
import dlab.util.calendar.CalendarNormalizer;
import dlab.web.actions.ActionLink;

import java.util.Calendar;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class StartUpAction extends ActionLink 
{
	// members
	
	private static final long serialVersionUID = 1L;
	
	private IModel<? extends IWorkspaceConfig> config;
	
	private boolean initialized;
		
	/**
	 * Set by calculateVisibility and read by LabelModel, so the label reflects the date from the
	 * latest visibility check.
	 */
	private Calendar startupModifiedDate;
	
	// constructors

	private class LabelModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;

		public String getObject()
		{
			if(isModified())
			{
				return DocumentTypeLabel.getNewIndicator()+getString("home");
			}
			return getString("home");
		}
	}

	public StartUpAction(IModel<? extends IWorkspaceConfig> config) 
	{
		super();
		Arg.notNull(config, "config");
		this.config = config;
		setLabel(new LabelModel());
		// Escaping is off so the new indicator is written into the label unescaped.
		setEscapeModelStrings(false);
	}
	
	@Override
	public boolean calculateVisibility()
	{
		// Refreshed on every check, even before initialization, so the label has a date as early
		// as possible.
		startupModifiedDate = StartUpDocViewPanel.getStartupModifiedDate(getWorkspace(), getStartUpId());
		if(initialized)
		{
			if(getWorkspacePage().getDialogContent() instanceof StartUpDocViewPanel)
			{
				setVisibilityAllowed(false);
			}
			else
			{
				setVisibilityAllowed(startupModifiedDate != null);
			}
		}
		return isVisibilityAllowed();
	}
	
	private String getStartUpId()
	{
		return getWorkspaceConfig().getStartUpDocumentIdentifier();
	}
	
	private String getWorkspace()
	{
		return getWorkspaceConfig().getWorkspaceToAdministrateName();		
	}
	
	private IWorkspaceConfig getWorkspaceConfig()
	{
		return config.getObject();
	}
	
	private WorkspacePage getWorkspacePage()
	{
		return (WorkspacePage)getPage();
	}
	
	private boolean isModified()
	{
		// 1000*3600*24*3 ms is 259,200,000 ms, three days. The document counts as modified when
		// isDifference finds no gap beyond that span between its date and now in UTC.
		return !CalendarNormalizer.isDifference(startupModifiedDate, CalendarNormalizer.getNowUtc(), 1000*3600*24L*3);
	}

	@Override
	public void onClick()
	{
		getWorkspacePage().setStartUpDocument();
	}

	@Override
    protected void onInitialize()
    {
    	initialized = true;
    	super.onInitialize();
    }
}
