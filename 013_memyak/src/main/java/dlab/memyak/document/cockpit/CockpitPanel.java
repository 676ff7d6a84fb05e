/*
 * Shows a cockpit document: tags, abstract, status, body, a link to the observed workspace, a tab
 * panel with a burndown chart, a dashboard and a cumulative flow diagram, and a footer. All values
 * come from the panel's CockpitContent model, which supplies the observed workspace name, filter,
 * dates, sprint range and budget. onConfigure copies the workspace name and filter into the shared
 * CockpitContentProvider before each render. It also shows either the tabs or an
 * insufficient-rights label, depending on whether the current user may read that workspace. The
 * tab models rebuild their data from the same content each time they load.
 */
package dlab.memyak.document.cockpit;

import dlab.api.content.tagging.ITagging;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.query.Scope;
import dlab.api.memyak.content.IBurndownConfig;
import dlab.memyak.burndown.BurndownConfigModel;
import dlab.memyak.burndown.BurndownData;
import dlab.memyak.burndown.ProductBurndownDiagram;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.kanban.data.CumulativeFlowData;
import dlab.memyak.kanban.view.CumulativeFlowPanel;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.memyak.view.cockpit.CockpitClusterPanel;
import dlab.memyak.view.cockpit.CockpitContentProvider;
import dlab.memyak.view.cockpit.CockpitView;
import dlab.web.actions.ActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentResourceLocator;
import dlab.web.session.DatenlaborSession;
import dlab.web.tabpanel.TabPanel;
import dlab.web.text.FormattedText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.extensions.markup.html.tabs.ITab;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class CockpitPanel extends Panel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by the dashboard tab and the burndown model; its workspace name and search query are
	 * only set in onConfigure, so readers of it depend on that having run.
	 */
	private CockpitContentProvider contentProvider;
	/**
	 * Exactly one of data and insufficientRights is allowed to be visible, chosen by read access
	 * in onConfigure.
	 */
	private TabPanel data;
	private Label insufficientRights;
	/**
	 * Supplies the sprint number for the observed workspace; read only by CustomBurndownConfig.
	 */
	private BurndownConfigModel observeBurndownConfig;
	
	
	/**
	 * Builds burndown data lazily from the provider's product backlog and a fresh
	 * CustomBurndownConfig; as a LoadableDetachableModel it is rebuilt after each detach rather
	 * than kept across requests.
	 */
	private class BurndownDataModel extends LoadableDetachableModel<BurndownData>
	{
		private static final long serialVersionUID = 1L;
		@Override
		protected BurndownData load()
		{
			return new BurndownData(contentProvider.getProductBacklogContentProvider(), Model.of(new CustomBurndownConfig()));
		}
	}
	
	
	/**
	 * Each load creates a new cumulative flow data object from the content's workspace, start and
	 * finish dates and filter, searching descendants, with auto-expansion of the interval switched
	 * off.
	 */
	private class CumulativeFlowDataModel extends LoadableDetachableModel<CumulativeFlowData>
	{
		private static final long serialVersionUID = 1L;
		@Override
		protected CumulativeFlowData load()
		{
			CumulativeFlowData cfdProvider = new CumulativeFlowData();
			cfdProvider.setWorkspaceName(getModelObject().getWorkspaceToObserve());
			cfdProvider.setAutoExpandInterval(false);
			cfdProvider.setIntervalStart(getModelObject().getStartDate());
			cfdProvider.setIntervalEnd(getModelObject().getFinishDate());
			cfdProvider.setSearchQuery(getModelObject().getFilter());
			cfdProvider.setContentScope(Scope.DESCENDANTS);
			return cfdProvider;
		}
	}
	
	/**
	 * Adapts the cockpit content to IBurndownConfig: sprint values come from
	 * observeBurndownConfig, the sprint range and budget from the content, the release is null and
	 * the schedule hidden. Every setter discards its argument, so nothing written through this
	 * interface is kept.
	 */
	private class CustomBurndownConfig implements IBurndownConfig, Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public String getCurrentRelease()
		{
			return null;
		}

		public String getCurrentSprint()
		{
			// A sprint number of 3, for example, is reported as the string "3".
			return Integer.toString(observeBurndownConfig.getSprintNumber());
		}

		public Integer getFirstConfiguredSprint()
		{
			return getModelObject().getFirstConfiguredSprint();
		}

		public Integer getLastConfiguredSprint()
		{
			return getModelObject().getLastConfiguredSprint();
		}

		public int getSprintNumber()
		{
			return observeBurndownConfig.getSprintNumber();
		}

		public boolean isScheduleVisible()
		{
			return false;
		}

		public void setCurrentRelease(String currentRelease)
		{
		}

		public void setCurrentSprint(String currentSprint)
		{
		}

		public void setFirstConfiguredSprint(Integer sprint)
		{
		}

		public void setLastConfiguredSprint(Integer sprint)
		{
		}

		public void setScheduleVisible(Boolean dependenciesVisible)
		{
		}

		public Float getBudget()
		{
			return getModelObject().getBudget();
		}

		public String getBudgetCurrency()
		{
			return getModelObject().getBudgetCurrency();
		}

		public Float getBudgetSpent()
		{
			return getModelObject().getBudgetSpent();
		}

		public void setBudget(Float budget)
		{
		}

		public void setBudgetCurrency(String budgetCurrency)
		{
		}

		public void setBudgetSpent(Float budgetSpent)
		{
		}
	}
	
	@SuppressWarnings("unchecked")
	public CockpitPanel(String id, IModel<CockpitContent> model)
	{
		super(id, model);
		init();
	}
	
	/**
	 * Returns the burndown, dashboard and cumulative flow tabs in that order, with titles looked
	 * up relative to this panel. Each getPanel call builds a new panel and model, and every tab
	 * reports itself visible; access is handled by hiding the whole tab panel in onConfigure.
	 */
	public List<? extends ITab> createTabs()
	{
		List<ITab> result = new ArrayList<ITab>();
		
		ITab iterationTab = new ITab() {
			
			private static final long serialVersionUID = 1L;

			public WebMarkupContainer getPanel(String id)
			{
				return new ProductBurndownDiagram(id, new BurndownDataModel());
			}
			
			public IModel<String> getTitle()
			{
				return new StringResourceModel("burndown", CockpitPanel.this, null);
			}
			
			public boolean isVisible()
			{
				return true;
			}
		};
		result.add(iterationTab);
		
		ITab dashboardTab = new ITab()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public WebMarkupContainer getPanel(String containerId)
			{
				return new CockpitClusterPanel(containerId, contentProvider);
			}

			@Override
			public IModel getTitle()
			{
				return new StringResourceModel("dashboard", CockpitPanel.this, null);
			}

			@Override
			public boolean isVisible()
			{
				return true;
			}
		};
		result.add(dashboardTab);
		
		ITab cfdTab = new ITab()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public WebMarkupContainer getPanel(String containerId)
			{
				CumulativeFlowPanel cfd = new CumulativeFlowPanel(containerId, new CumulativeFlowDataModel());
				cfd.add(new AttributeModifier("style", "width:" + 800 + "px;"));
				return cfd;
			}

			@Override
			public IModel getTitle()
			{
				return new StringResourceModel("cfd", CockpitPanel.this, null);
			}

			@Override
			public boolean isVisible()
			{
				return true;
			}
		};
		result.add(cfdTab);
		
		return result;
	}
	
	/**
	 * getObject reads the panel's current content on every call instead of holding a copy, so a
	 * value passed to setObject is never returned.
	 */
	private IModel<IVersionContent> getContentModel()
	{
		return new Model<IVersionContent>()
		{
			private static final long serialVersionUID = 1L;
			public IVersionContent getContent()
			{
				return getModelObject();
			}

			@Override
			public IVersionContent getObject()
			{
				return getContent();
			}
		};
	}
	
	private IModel<CockpitContent> getModel()
	{
		return (IModel<CockpitContent>) getDefaultModel();
	}
	
	private CockpitContent getModelObject()
	{
		return (CockpitContent) getDefaultModelObject();
	}
	
	/**
	 * Needs the default model set by super first, since getModel() feeds every component built
	 * here; the components are built once, while per-request values are applied in onConfigure.
	 */
	private void init()
	{
		contentProvider = new CockpitContentProvider();
		contentProvider.setSelectQueryScope(Scope.DESCENDANTS);
		
		// The anonymous Model reads the workspace name from the current content on each getObject,
		// so the sprint lookup follows changes to the observed workspace.
		observeBurndownConfig = new BurndownConfigModel(
				new Model<String>()
				{
					private static final long serialVersionUID = 1L;

					public String getWorkspaceName()
					{
						return getModelObject().getWorkspaceToObserve();
					}
					
					@Override
					public String getObject()
					{
						return getWorkspaceName();
					}
				}
			);
		
		// The tag set uses the content's workspaceName property, and a primary tag derived from
		// the content together with its tagging property.
		add(new LabeledTagSet("tagging",
					new PropertyModel<String>(getModel(), "workspaceName"), 
					new PrimaryTagModel(getContentModel(), new PropertyModel<ITagging>(getModel(), "tagging")))
			);
		
		add(new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false));
		
		add(new CustomStatus("customStatus", getModel()));
		
		add(new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false));
		
		// Opens the observed workspace in CockpitView with the cockpit's filter as view query and
		// this page as the return reference; the link is shown only when the user may read that
		// workspace.
		add(new ActionLink("jumpToWorkspace", new StringResourceModel("jumpToWorkspace", this, new Model(this)))
		{

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick()
			{
				ContentResourceLocator locator = new ContentResourceLocator();
				locator.setWorkspaceName(CockpitPanel.this.getModelObject().getWorkspaceToObserve());
				String viewClassName = CockpitView.class.getCanonicalName();
				locator.setViewClassName(viewClassName);
				locator.setResponsePageReferenceKey(findPage());
				locator.setViewQuery(CockpitPanel.this.getModelObject().getFilter());
				WorkspaceDispatcher.dispatch(locator);				
			}

			@Override
			public boolean calculateVisibility()
			{
				setVisibilityAllowed(isAllowedToRead());
				return isVisibilityAllowed();
			}
		});
		data = new TabPanel("data", createTabs());
		add(data);
		
		insufficientRights = new Label("insufficientRights", new StringResourceModel("insufficientRights", this, new Model(this)));
		add(insufficientRights);
				
		add(new FooterPanel("footerPanel", getModel(), false));
	}
	
	
	/**
	 * Returns the name last copied into the provider by onConfigure, not the content's own value.
	 */
	public String getWorkspaceToObserve()
	{
		return contentProvider.getWorkspaceName();
	}

	/**
	 * Asks the application's access manager whether the session user may READ the observed
	 * workspace; any exception counts as no access, which hides the tabs and shows the rights
	 * label.
	 */
	private boolean isAllowedToRead() {
		DatenlaborApplication app = DatenlaborApplication.get();
		IAccessManager accessMgr = app.getAccessManager();
		try
		{
			return accessMgr.isAllowedTo(IAccessManager.Operation.READ, getWorkspaceToObserve(), DatenlaborSession.get().getUser());
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * The provider is updated before the access check because isAllowedToRead reads the workspace
	 * name from the provider; swapping the steps would check the previous workspace.
	 */
	@Override
	protected void onConfigure()
	{
		contentProvider.setWorkspaceName(getModelObject().getWorkspaceToObserve());
		contentProvider.setSearchQuery(getModelObject().getFilter());
		
		boolean access = isAllowedToRead();
		data.setVisibilityAllowed(access);
		insufficientRights.setVisibilityAllowed(!access);
		super.onConfigure();
	}
}
