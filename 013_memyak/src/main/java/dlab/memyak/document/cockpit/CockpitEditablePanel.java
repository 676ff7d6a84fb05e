/*
 * Builds the editing form for a cockpit document and binds each input to the panel's
 * CockpitContent model: text fields, two date fields, budget fields, a workspace dropdown, a
 * filter control and a formatted body. The pieces share state through two fields.
 * WorkspaceToObserveModel creates contentProvider on first use and points it at the chosen
 * workspace, and the columnQueries filter reads that same provider. onInitialize copies the
 * document's saved filter into columnQueries, and onAfterSetQuery writes each new query back to
 * the document. The date models convert between the Calendar values stored in the content and the
 * Date values the date fields edit.
 */
package dlab.memyak.document.cockpit;

import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.workspace.IAccessibleWorkspace;
import dlab.memyak.MemyakApplication;
import dlab.memyak.burndown.BurndownContent;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.filter.FilterControl;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.url.LinkBrowser;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.productbacklog.ProductBacklogContentProvider;
import dlab.memyak.workspace.development.DevelopmentWorkspaceTemplate;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.Hint;
import dlab.web.behaviors.PlaceholderText;
import dlab.web.label.SmartLabel;
import dlab.web.list.TextListItem;
import dlab.web.list.dropdown.AjaxDropDown;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedTextPanel;
import dlab.web.timedate.ConverterPatterns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.extensions.markup.html.form.DateTextField;
import org.apache.wicket.extensions.yui.calendar.DatePicker;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.validation.validator.RangeValidator;

public class CockpitEditablePanel extends Panel {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until WorkspaceToObserveModel first reads or writes its value, so columnQueries
	 * may hand out null before the dropdown's model has been used.
	 */
	private IBaseContentProvider<BurndownContent> contentProvider;

	public CockpitEditablePanel(String id, IModel<CockpitContent> model,
			final Form<?> form) {
		// The model becomes the default model that getModel casts back. Field initializers such as
		// columnQueries have already run at this point, so init() can wire them in.
		super(id, model);
		init();
	}

	private IModel<CockpitContent> getModel() {
		// Unchecked cast that holds only because the constructor accepts nothing but an
		// IModel<CockpitContent>.
		return (IModel<CockpitContent>) getDefaultModel();
	}

	private CockpitContent getModelObject() {
		return getModel().getObject();
	}

	@Override
	protected void onInitialize() {
		// Seeds the shared columnQueries with the filter stored in the document, so the filter
		// control opens on the saved query.
		columnQueries.setQuery(getModelObject().getFilter());
		super.onInitialize();
	}

	private void init() {
		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));
		// identifier
		final TextField<String> identifierField = new TextField<String>(
				"identifier");
		add(identifierField);
		// Hint and label texts come from this panel's string resources under the given keys.
		identifierField.add(new Hint((IModel<String>) new StringResourceModel(
				"identifierHint", this, null)));
		add(new SmartLabel("identifierLabel", new StringResourceModel(
				"identifierLabel", this, null), identifierField));
		// subject
		final TextArea<String> subjectArea = new TextArea<String>("subject");
		// A blank subject fails form validation, and Focus(true) puts the cursor in this area when
		// the page shows.
		subjectArea.setRequired(true);
		subjectArea.add(new ExpandingTextAreaBehavior());
		// The access key comes from the application's navigation config rather than a fixed key.
		subjectArea.add(new AccessKey(DatenlaborApplication.get()
				.getNavigationConfig().getAccessKeyTop()));
		SmartLabel subjectLabel = new SmartLabel("subjectLabel",
				new StringResourceModel("subjectLabel", this, null),
				subjectArea);
		add(subjectArea);
		add(subjectLabel);
		subjectArea.add(new Focus(true));
		// custom status
		add(new CustomStatusCheckList("customStatus", getModel()));
		// tagging
		AutoCompleteTaggingTextArea taggingArea = new AutoCompleteTaggingTextArea(
				"tagging", new PropertyModel<ITagging>(getModel(),
						"tagging"));
		add(taggingArea);
		add(new SmartLabel("taggingLabel", new StringResourceModel(
				"taggingLabel", this, null), taggingArea));
		// sprint range config
		final TextField<Integer> firstConfiguredSprint = new TextField<Integer>(
				"firstConfiguredSprint");
		add(firstConfiguredSprint);
		add(new SmartLabel("firstConfiguredSprintLabel",
				new StringResourceModel("firstConfiguredSprintLabel", this,
						null), firstConfiguredSprint));
		final TextField<Integer> lastConfiguredSprint = new TextField<Integer>(
				"lastConfiguredSprint");
		add(lastConfiguredSprint);
		add(new SmartLabel("lastConfiguredSprintLabel",
				new StringResourceModel("lastConfiguredSprintLabel", this,
						null), lastConfiguredSprint));
		// start date config
		final DateTextField startDate = new DateTextField("startDate",
				new StartDateModel(), ConverterPatterns.getDatePattern(DatenlaborSession.get().getLocale()));
		startDate.add(new PlaceholderText(ConverterPatterns.getDatePlaceholderPattern(DatenlaborSession.get().getLocale())));
		add(startDate);
		// The calendar popup lets the user jump by month and year instead of only stepping day by
		// day.
		startDate.add(new DatePicker() {
			private static final long serialVersionUID = 1L;

			protected boolean enableMonthYearSelection() {
				return true;
			}
		});
		add(new SmartLabel("startDateLabel", new StringResourceModel(
				"startDateLabel", this, null), startDate));
		// finish date config
		final DateTextField finishDate = new DateTextField("finishDate",
				new FinishDateModel(), ConverterPatterns.getDatePattern(DatenlaborSession.get().getLocale()));
		finishDate.add(new PlaceholderText(ConverterPatterns.getDatePlaceholderPattern(DatenlaborSession.get().getLocale())));
		add(finishDate);
		finishDate.add(new DatePicker() {
			private static final long serialVersionUID = 1L;

			protected boolean enableMonthYearSelection() {
				return true;
			}
		});
		add(new SmartLabel("finishDateLabel", new StringResourceModel(
				"finishDateLabel", this, null), finishDate));
		// budget config
		final TextField<Float> budget = new TextField<Float>("budget");
		// The lower bound is 0 and there is no upper bound: -1 is rejected, while 0 and 1500.5
		// pass.
		budget.add(new RangeValidator<Float>(0f, null));
		add(budget);
		add(new SmartLabel("budgetLabel",
				new StringResourceModel("budgetLabel", this, null), budget));
		final TextField<Float> budgetSpent = new TextField<Float>("budgetSpent");
		budgetSpent.add(new RangeValidator<Float>(0f, null));
		add(budgetSpent);
		add(new SmartLabel("budgetSpentLabel", new StringResourceModel(
				"budgetSpentLabel", this, null), budgetSpent));
		final TextField<String> budgetCurrency = new TextField<String>(
				"budgetCurrency");
		add(budgetCurrency);
		add(new SmartLabel("budgetCurrencyLabel", new StringResourceModel(
				"budgetCurrencyLabel", this, null), budgetCurrency));
		// workspace to observe config
		final AjaxDropDown<TextListItem> workspaceToObserve = new AjaxDropDown<TextListItem>(
				"workspaceToObserve", new WorkspaceToObserveModel(),
				new SelectableWorkspacesModel(), new ChoiceRenderer<TextListItem>(
						"label", "name"));
		workspaceToObserve.setIndicateProgress(false);
		// A required selection means setObject below is reached only with a chosen workspace.
		workspaceToObserve.setRequired(true);
		add(workspaceToObserve);
		add(new SmartLabel("workspaceToObserveLabel", new StringResourceModel(
				"workspaceToObserveLabel", this, null), workspaceToObserve));
		FilterControl filter = new FilterControl("filterControl",
				new ColumnQueryModel());
		filter.setExpandable(false);
		filter.setIndicateYes(false);
		add(filter);
		final FormattedTextPanel bodyPanel = new FormattedTextPanel(
				"body", new PropertyModel<String>(getModel(), "body"),
				new SubjectModel(getModel()), true) {
			private static final long serialVersionUID = 1L;

			public Behavior createEditorBehavior() {
				// The body editor's link browser is scoped to the workspace named by this
				// document's model.
				return new LinkBrowser(new WorkspaceNameModel(
						CockpitEditablePanel.this.getModel()));
			}
		};
		add(bodyPanel);
		add(new FooterPanel("footerPanel", getModel(), true));
	}

	/**
	 * Starts from the development workspace template's column queries. The provider is read when
	 * the filter asks for it, not captured here, so later workspace changes take effect.
	 */
	private ColumnQueries columnQueries = new ColumnQueries(
			new DevelopmentWorkspaceTemplate().getColumnQueries()) {
		private static final long serialVersionUID = 1L;

		@Override
		public IBaseContentProvider<?> getContentProvider() {
			return contentProvider;
		}

		public void onAfterSetQuery() {
			// Every query set on the filter is stored as the document's filter.
			getModelObject().setFilter(getQuery());
		}
	};

	/**
	 * Returns the shared field on every read and has no setter override, so the filter control
	 * always works on the same instance.
	 */
	private class ColumnQueryModel extends Model<ColumnQueries> {
		private static final long serialVersionUID = 1L;

		public ColumnQueries getObject() {
			return columnQueries;
		}
	}

	private class StartDateModel extends Model<Date> {
		private static final long serialVersionUID = 1L;

		/**
		 * Null-safe: returns null when either the content or its start date is missing.
		 */
		private Calendar getDate() {
			Calendar date = null;
			if (getModelObject() != null) {
				date = getModelObject().getStartDate();
			}
			return date;
		}

		public Date getObject() {
			Date date = null;
			if (getDate() != null) {
				date = getDate().getTime();
			}
			return date;
		}

		public void setObject(Date object) {
			if (getModelObject() != null) {
				if (object != null) {
					// Builds the Calendar in the session's time zone and locale, so the stored
					// value keeps the user's zone rather than the server default.
					Calendar date = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
					date.setTime(object);
					getModelObject().setStartDate(date);
				} else {
					// An emptied field clears the stored start date.
					getModelObject().setStartDate(null);
				}
			}
		}
	}

	/**
	 * Mirrors StartDateModel for the finish date, with the same null handling and session time
	 * zone.
	 */
	private class FinishDateModel extends Model<Date> {
		private static final long serialVersionUID = 1L;

		private Calendar getDate() {
			Calendar date = null;
			if (getModelObject() != null) {
				date = getModelObject().getFinishDate();
			}
			return date;
		}

		public Date getObject() {
			Date date = null;
			if (getDate() != null) {
				date = getDate().getTime();
			}
			return date;
		}

		public void setObject(Date object) {
			if (getModelObject() != null) {
				if (object != null) {
					Calendar date = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
					date.setTime(object);
					getModelObject().setFinishDate(date);
				} else {
					getModelObject().setFinishDate(null);
				}
			}
		}
	}

	/**
	 * Detachable, so the list is rebuilt on each request and not kept in the session.
	 */
	private class SelectableWorkspacesModel extends
			LoadableDetachableModel<ArrayList<TextListItem>> {
		private static final long serialVersionUID = 1L;

		@Override
		protected ArrayList<TextListItem> load() {
			ArrayList<TextListItem> list = new ArrayList<TextListItem>();
			try {
				List<IAccessibleWorkspace> workspaces = MemyakApplication
						.get()
						.getWorkspaceService()
						.getAccessibleWorkspaces(
								DatenlaborSession.get().getUser());
				for (IAccessibleWorkspace w : workspaces) {
					// Only workspaces whose template name equals DevelopmentWorkspaceTemplate's
					// canonical class name are offered. Other accessible workspaces are skipped.
					if (StringUtils
							.isEqual(w.getWorkspaceConfig()
									.getWorkspaceTemplateName(),
									DevelopmentWorkspaceTemplate.class
											.getCanonicalName())) {
						list.add(new TextListItem(w.getWorkspaceName()));
					}
				}
			} catch (Exception e) {
				// on failure, the workspaces collected so far are offered
			}
			return list;
		}
	}

	private class WorkspaceToObserveModel extends Model<TextListItem> {
		private static final long serialVersionUID = 1L;

		public TextListItem getObject() {
			// Reading the selection also creates the provider if needed and aims it at the stored
			// workspace. This is what lets columnQueries query the observed workspace once the
			// dropdown has rendered.
			String workspace = getModelObject().getWorkspaceToObserve();
			if (contentProvider == null) {
				contentProvider = new ProductBacklogContentProvider();
			}
			contentProvider.setWorkspaceName(workspace);
			// A new item is built from the stored name on every read rather than reused from the
			// choice list.
			return new TextListItem(workspace);
		}

		public void setObject(TextListItem workspaceToObserve) {
			// Updates the provider before the document, so the filter and the stored workspace
			// name stay in step.
			if (contentProvider == null) {
				contentProvider = new ProductBacklogContentProvider();
			}
			contentProvider.setWorkspaceName(workspaceToObserve.getName());
			getModelObject().setWorkspaceToObserve(
					workspaceToObserve.getName());
		}
	}
}
