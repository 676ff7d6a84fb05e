/*
 * Renders a table of cockpit entries from a CockpitContentProvider, one row per entry, with
 * story-point scope columns, hour-based effort columns, progress bars, an export link and two
 * toggles. Entry names form a slash-separated hierarchy. The set childrenVisible decides which
 * rows appear, and the expander links change that set and then broadcast a refresh event.
 * onInitialize loads the effort unit and the effort on/off flag from profile settings, and the
 * toggles store them back. onConfigure calls calculateVisibility on every request to sync the
 * effort captions and toggles with those fields. Effort values are held in hours and divided by 8
 * when shown in days.
 */
package dlab.memyak.view.cockpit;

import dlab.api.content.query.Scope;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.api.memyak.workspace.IWorkspaceContextProvider;
import dlab.api.memyak.workspace.IWorkspacePage;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.templating.WorkspaceTemplate;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.number.Numbers;
import dlab.util.text.StringUtils;
import dlab.web.actions.ActionLink;
import dlab.web.actions.ExportActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.content.ContentLocator;
import dlab.web.d3.D3Visualizer;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.progress.HorizontalProgress;
import dlab.web.session.DatenlaborSession;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.resource.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see CockpitContentProvider
 * 
 */
public class CockpitClusterPanel extends Panel implements
		IVisibilityCalculator {

	/**
	 * Formats the baseline effort completion fraction as a percentage: the ratio is multiplied by
	 * 100, passed through StringUtils.toString with the component locale, and " %" is appended.
	 * For example, 0.425 becomes 42.5 before formatting.
	 */
	private class EffortBaseCompletionLabelModel extends
			LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		/**
		 * The entry is held by reference, so each load after a detach reads its current values
		 * rather than a cached copy.
		 */
		private CockpitEntry entry = null;

		/**
		 * Construct.
		 * 
		 */
		public EffortBaseCompletionLabelModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf(entry.getHoursCompleteBaseline() * 100f), 1,
					0, true, getLocale()))).append(" %").toString();
		}
	}

	/**
	 * Supplies the raw baseline completion fraction, unscaled, as the value of the baseline
	 * HorizontalProgress bar in addRow.
	 */
	private class EffortBaseCompletionModel extends
			LoadableDetachableModel<Float> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry = null;

		/**
		 * Construct.
		 * 
		 */
		public EffortBaseCompletionModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected Float load() {
			return entry.getHoursCompleteBaseline();
		}
	}

	private class EffortBaseModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry;

		/**
		 * Construct.
		 * 
		 */
		public EffortBaseModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			// Baseline hours are divided by getEffortFactor, and the unit label is appended. For
			// example, 40 hours shows as 5 with the day label when the unit is DAYS, or 40 with
			// the hour label when it is HOURS.
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf(entry.getHours() / getEffortFactor()), 1, 0, true,
					getLocale()))).append(" ").append(getEffortUnitLabel())
					.toString();
		}
	}

	/**
	 * A plain Model whose getObject recomputes the CSS class on every call. It is attached as the
	 * class attribute of the baseline remaining label.
	 */
	private class EffortBaseRemainingClass extends Model<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry = null;

		/**
		 * Construct.
		 */
		public EffortBaseRemainingClass(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		/**
		 * Get CSS class to represent current progress in deadline;
		 * 
		 * @return CSS class applying the desired color-coding.
		 */
		public String getCssClass() {
			Float base = entry.getHours();
			Float spent = entry.getHoursSpent();

			// Only overspending gets the highlight class: base 10 and spent 12 gives "data
			// hoursTotalGR". Equal values, such as 10 and 10, stay "data".
			if (spent > base) {
				return "data hoursTotalGR";
			} else {
				return "data";
			}
		}

		@Override
		public String getObject() {
			return getCssClass();
		}
	}

	private class EffortBaseRemainingModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry;

		/**
		 * Construct.
		 * 
		 */
		public EffortBaseRemainingModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			// Remaining baseline is base minus spent with no floor, so overspending shows a
			// negative value. For example, 10 - 12 = -2 hours, or -0.25 days, which pairs with the
			// highlight from EffortBaseRemainingClass.
			float base = entry.getHours();						
			float spent = entry.getHoursSpent();
			
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf((base - spent) / getEffortFactor()), 1, 0, true,
					getLocale()))).append(" ").append(getEffortUnitLabel())
					.toString();
		}
	}

	private class EffortBaseSpentModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry;

		/**
		 * Construct.
		 * 
		 */
		public EffortBaseSpentModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			// Spent hours are scaled by the same effort factor and unit label as the other effort
			// cells.
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf(entry.getHoursSpent() / getEffortFactor()), 1, 0, true,
					getLocale()))).append(" ").append(getEffortUnitLabel())
					.toString();
		}
	}

	/**
	 * This class visualizes the forecast versus base time requirements.
	 */
	private class EffortForecastClass extends Model<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry = null;

		/**
		 * Construct.
		 */
		public EffortForecastClass(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		/**
		 * Get CSS class to represent current progress in deadline;
		 * 
		 * @return CSS class applying the desired color-coding.
		 */
		public String getCssClass() {
			// Compares baseline hours with forecast total hours. A forecast above the baseline (40
			// vs 48) gives hoursTotalGR, a forecast below it gives hoursTotalLE, and equal values
			// give plain "data".
			Float base = entry.getHours();
			Float forecast = entry.getHoursTotal();

			if (base < forecast) {
				return "data hoursTotalGR";
			} else if (base > forecast) {
				return "data hoursTotalLE";
			} else {
				return "data";
			}
		}

		@Override
		public String getObject() {
			return getCssClass();
		}
	}

	private class EffortForecastCompletionLabelModel extends
			LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry = null;

		/**
		 * Construct.
		 * 
		 */
		public EffortForecastCompletionLabelModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			// Same percentage formatting as the baseline label, applied to the forecast completion
			// fraction.
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf(entry.getHoursCompleteForecast() * 100f), 1,
					0, true, getLocale()))).append(" %").toString();
		}
	}

	private class EffortForecastCompletionModel extends
			LoadableDetachableModel<Float> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry = null;

		/**
		 * Construct.
		 * 
		 */
		public EffortForecastCompletionModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected Float load() {
			return entry.getHoursCompleteForecast();
		}
	}

	private class EffortForecastModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry = null;

		/**
		 * Construct.
		 * 
		 */
		public EffortForecastModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			// The forecast total is read from getHoursTotal and scaled by the effort factor.
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf(entry.getHoursTotal() / getEffortFactor()), 1, 0, true,
					getLocale()))).append(" ").append(getEffortUnitLabel())
					.toString();
		}
	}

	private class EffortForecastRemainingModel extends
			LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry;

		/**
		 * Construct.
		 * 
		 */
		public EffortForecastRemainingModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			// Reads the remaining forecast hours directly from the entry instead of subtracting,
			// unlike the baseline remaining model.
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf(entry.getHoursRemaining() / getEffortFactor()), 1, 0, true,
					getLocale()))).append(" ").append(getEffortUnitLabel())
					.toString();
		}
	}

	/**
	 * HOURS maps to a factor of 1 and DAYS to a factor of 8 in getEffortFactor. The enum name is
	 * what gets stored in the profile.
	 */
	public enum EffortUnit {
		HOURS, DAYS
	}

	private class EffortUnitLabelModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		public String getLabel() {
			// Loads the unit from the profile lazily when the field is still null. The label names
			// the current unit, which the toggle then switches away from.
			if (effortUnit == null) {
				effortUnit = getEffortUnit();
			}

			if (effortUnit.equals(EffortUnit.HOURS)) {
				return getString("effortUnitHours");
			} else {
				return getString("effortUnitDays");
			}
		}

		@Override
		public String getObject() {
			return getLabel();
		}
	}

	private class EffortUsageLabelModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		public String getLabel() {
			// Unboxes effortUsed, so onInitialize must have loaded the flag first. The label names
			// the action: hide while efforts are shown, show otherwise.
			if (effortUsed.booleanValue()) {
				return getString("hideEfforts");
			} else {
				return getString("showEfforts");
			}
		}

		@Override
		public String getObject() {
			return getLabel();
		}
	}

	private class IndentModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		private String name;

		/**
		 * Construct.
		 * 
		 */
		public IndentModel(String name) {
			super();

			this.name = name;
		}

		/**
		 * Derives the indentation depth from the number of non-empty path segments. "/" gives 0,
		 * "//" gives 1, "/a" gives 1 and "/a/b" gives 2. Empty or null names give 0.
		 */
		private int getChildLevel() {
			int level = 0;

			if (StringUtils.isEmpty(name)) {
				return 0;
			}

			if (name.equals("/")) {
				return 0;
			}
			if (name.equals("//")) {
				return 1;
			}

			// StringTokenizer skips empty tokens, so "//" would yield no tokens at all. That is
			// why it is handled explicitly above.
			StringTokenizer st = new StringTokenizer(name, "/");
			while (st.hasMoreTokens()) {
				/*
				 * ++level: the fist child is '/xy'
				 */
				++level;
				st.nextToken();
			}

			return level;
		}

		public String getStyle() {
			// One em of left padding per level. For example, "/a/b" produces "padding-left:2em;".
			return new StringBuilder("padding-left:").append(getChildLevel())
					.append("em;").toString();
		}

		@Override
		public String getObject() {
			return getStyle();
		}
	}

	private class NameModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry;

		/**
		 * Construct.
		 * 
		 */
		public NameModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			// Both root names are replaced by localized resource strings. Other names show only
			// their last segment, so "/a/b" shows "b". A first-level name such as "/a" has its
			// slash at index 0, which fails the idx > 0 test, so it is shown whole, including the
			// slash.
			String name = entry.getName();

			if (StringUtils.isEqual("/", name)) {
				return getString("/");
			} else if (StringUtils.isEqual("//", name)) {
				return getString("//");
			} else {
				if (StringUtils.isNotEmpty(name)) {
					int idx = name.lastIndexOf('/');

					if (idx > 0) {
						return name.substring(idx + 1);
					} else {
						return name;
					}
				}
				return name;
			}
		}
	}

	private class ScopeBaseCompletion extends LoadableDetachableModel<Float> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry = null;

		/**
		 * Construct.
		 * 
		 */
		public ScopeBaseCompletion(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected Float load() {
			// Supplies the story-point completion fraction for the scope progress bar.
			return entry.getStoryPointsCompleteBaseline();
		}
	}

	private class ScopeBaseCompletionLabelModel extends
			LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry;

		/**
		 * Construct.
		 * 
		 */
		public ScopeBaseCompletionLabelModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf((entry.getStoryPointsCompleteBaseline() * 100f)),
					1, 0, true, getLocale()))).append(" %").toString();
		}
	}

	private class ScopeBaseDoneModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry;

		/**
		 * Construct.
		 * 
		 */
		public ScopeBaseDoneModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf(entry.getStoryPointsDone()), 1, 0, true,
					getLocale()))).append(" ").append(getScopeUnitLabel())
					.toString();
		}
	}

	private class ScopeBaseModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry;

		/**
		 * Construct.
		 * 
		 */
		public ScopeBaseModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			return new StringBuilder(String.valueOf(StringUtils.toString(
					Float.valueOf(entry.getStoryPoints()), 1, 0, true,
					getLocale()))).append(" ").append(getScopeUnitLabel())
					.toString();
		}
	}

	private class ScopeBaseRemainingModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		private CockpitEntry entry = null;

		/**
		 * Construct.
		 * 
		 */
		public ScopeBaseRemainingModel(CockpitEntry entry) {
			super();

			this.entry = entry;
		}

		@Override
		protected String load() {
			float base = entry.getStoryPoints();
			float done = entry.getStoryPointsDone();

			// Remaining scope is story points minus done, unscaled because scope is not converted
			// by the effort unit. For example, 20 - 8 = 12 with the scope label.
			return new StringBuilder(String.valueOf(
					StringUtils.toString(Float.valueOf(base - done), 1, 0,
							true, getLocale()))).append(" ")
					.append(getScopeUnitLabel()).toString();
		}
	}

	private class TodayModel extends LoadableDetachableModel<String> {
		private static final long serialVersionUID = 1L;

		/**
		 * Construct.
		 * 
		 */
		public TodayModel() {
			super();
		}

		@Override
		protected String load() {
			// Formats the current time using the session time zone and the component locale.
			return CalendarFormatter.format(Calendar.getInstance(),
					DatenlaborSession.get().getTimeZone(), getLocale(),
					2, 3);
		}
	}

	/**
	 * Names of entries whose children are expanded. A row is shown only when its parent name is in
	 * this set (see isEntryVisible). clearChildren resets it to just "/".
	 */
	private Set<String> childrenVisible = new HashSet<>(); ;

	private static final Logger logger;

	private static final long serialVersionUID = 1L;

	static {
		logger = LoggerFactory.getLogger(CockpitClusterPanel.class);
	}

	private CockpitContentProvider contentProvider;

	/**
	 * Null until getEffortUnit runs. getEffortFactor treats null as DAYS, but getEffortUnitLabel
	 * requires a value.
	 */
	private EffortUnit effortUnit;

	/**
	 * Unboxed by every setVisibilityAllowed(effortUsed) call, so it must be loaded in onInitialize
	 * before any configure or render pass.
	 */
	private Boolean effortUsed;

	/**
	 * The effort caption labels are kept as fields so calculateVisibility can show or hide them
	 * together with effortUsed. The scope captions are not kept and are always shown.
	 */
	private Label forecastCompletion;

	private Label baselineCompletion;

	private Label forecast;

	private Label baseline;

	private Label spent;

	private Label forecastRemain;

	/**
	 * Holds the usage toggle, the export link and the unit toggle. It is hidden as a whole when
	 * the provider list is empty.
	 */
	private WebMarkupContainer viewToggles;

	private Label baselineRemain;

	/**
	 * Last segment of the profile key built in getViewEffortUnitKey.
	 */
	private static final String EFFORT_UNIT = "effortUnit";

	private static final String EFFORT_USED = "effortUsed";

	/**
	 * Construct.
	 * 
	 * @param id
	 */
	public CockpitClusterPanel(String id,
			CockpitContentProvider contentProvider) {
		super(id);

		this.contentProvider = contentProvider;
		// Only the component tree is built here. The effort settings and expansion state are
		// loaded later in onInitialize.
		init();
	}

	private void addHeader() {
		// The header row is hidden on each configure while the provider has no entries.
		WebMarkupContainer header = new WebMarkupContainer("header") {
			private static final long serialVersionUID = 1L;

			protected void onConfigure() {
				setVisibilityAllowed(contentProvider.size() > 0L);
			}
		};
		add(header);

		header.add(new Label("today", new TodayModel()));
		header.add(new Label("scopeBaseCompletionCaption",
				(IModel<?>) new StringResourceModel(
						"scopeBaseCompletionCaption", this, null)));
		header.add(forecastCompletion = new Label(
				"effortForecastCompletionCaption",
				(IModel<?>) new StringResourceModel(
						"effortForecastCompletionCaption", this, null)));
		header.add(baselineCompletion = new Label(
				"effortBaseCompletionCaption",
				(IModel<?>) new StringResourceModel(
						"effortBaseCompletionCaption", this, null)));
		header.add(new Label("scopeBaseCaption",
				(IModel<?>) new StringResourceModel("scopeBaseCaption", this,
						null)));
		header.add(forecast = new Label("effortForecastCaption",
				(IModel<?>) new StringResourceModel(
						"effortForecastCaption", this, null)));
		header.add(baseline = new Label("effortBaseCaption",
				(IModel<?>) new StringResourceModel("effortBaseCaption",
						this, null)));
		header.add(new Label("scopeBaseDoneCaption",
				(IModel<?>) new StringResourceModel("scopeBaseDoneCaption",
						this, null)));
		header.add(spent = new Label("effortBaseSpentCaption",
				(IModel<?>) new StringResourceModel(
						"effortBaseSpentCaption", this, null)));
		header.add(new Label("scopeBaseRemainingCaption",
				(IModel<?>) new StringResourceModel(
						"scopeBaseRemainingCaption", this, null)));
		header.add(forecastRemain = new Label(
				"effortForecastRemainingCaption",
				(IModel<?>) new StringResourceModel(
						"effortForecastRemainingCaption", this, null)));
		header.add(baselineRemain = new Label(
				"effortBaseRemainingCaption",
				(IModel<?>) new StringResourceModel(
						"effortBaseRemainingCaption", this, null)));
	}

	/**
	 * Builds one row from the item's entry: a navigation link, an expander, seven effort
	 * components shown only when effortUsed is true, and the always-visible scope bar and labels.
	 * The effort visibility is read once, when the row is built.
	 */
	private void addRow(Item<CockpitEntry> item) {
		CockpitEntry entry = item.getModelObject();

		ActionLink name = new ActionLink("name", new NameModel(entry)) {
			private static final long serialVersionUID = 1L;

			// Appends a clustering key/value to the provider's current query, separated by a
			// space. An ordinary name filters on itself, "//" filters on "()", and "/" adds
			// nothing. Trimming removes the trailing space when only the prior query is present.
			private String buildSearchQuery(String name) {
				StringBuilder query = new StringBuilder("");

				if (getSearchQueryString() != null) {
					query.append(getSearchQueryString());
					query.append(" ");
				}

				if (StringUtils.isDifferent(name, "/")
						&& StringUtils.isDifferent(name, "//")) {
					query.append(ContentLocator.encodeKeyValue("clustering",
							name));
				} else if (StringUtils.isEqual(name, "//")) {
					query.append(ContentLocator.encodeKeyValue("clustering",
							"()"));
				}

				return StringUtils.trimWhiteSpace(query.toString());
			}

			public IView getView() {
				return new ProductBacklogView();
			}

			// Opens the workspace page on the product backlog view with descendant scope, and
			// stores this page as its response page. The root "/" keeps the provider's query
			// unchanged, while other names get the clustering filter. The content path is copied
			// only when the enclosing page provides a workspace context.
			public void onClick() {
				String name = entry.getName();

				IWorkspacePage destinationPage = WorkspaceTemplate
						.loadWorkspacePage(contentProvider.getWorkspaceName());
				destinationPage.storeResponsePage(getPage());
				destinationPage.setActiveView(getView());
				destinationPage.setContentScope(Scope.DESCENDANTS);
				if (StringUtils.isDifferent(name, "/")) {
					destinationPage.setSearchQuery(buildSearchQuery(name));
				} else {
					destinationPage
							.setSearchQuery(contentProvider.getSearchQueryString());
				}

				IWorkspaceContext context = getWorkspaceContext();
				if (context != null) {
					destinationPage.setContentPath(context
							.getActiveViewContentPath());
				}

				setResponsePage((Page) destinationPage);
			}
		};

		name.add(new AttributeModifier("style", new IndentModel(entry.getName())));
		item.add(name);

	// The initial label is "-" when this entry's children are already expanded and "+" otherwise.
	IndicatingAjaxActionLink childrenExpander = new IndicatingAjaxActionLink(
			"childrenExpander", isChildrenVisible(entry.getName()) ? "-" : "+", "") {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// Shown only for entries that hasChildren reports as having descendants.
				setVisibilityAllowed(hasChildren(entry.getName()));
				return isVisibilityAllowed();
			}

			public void onClick(AjaxRequestTarget target) {
				// Collapsing goes through hideChildren, which also forgets nested expansions. The
				// label is updated, and a RefreshAjaxTargetEvent carrying the Ajax target is
				// broadcast breadth-first from the page.
				boolean childrenVisible = !isChildrenVisible(entry.getName());
				setChildrenVisible(entry.getName(), childrenVisible);

				setLabel(childrenVisible ? "-" : "+");

				send(getPage(), Broadcast.BREADTH,
						new RefreshAjaxTargetEvent(target));
			}
		};
		item.add(childrenExpander);

		HorizontalProgress baselineCompletion = new HorizontalProgress(
				"effortBaseCompletion",
				new EffortBaseCompletionModel(entry),
				new EffortBaseCompletionLabelModel(entry));
		// The seven effort components below all follow effortUsed, matching the header captions
		// toggled in calculateVisibility.
		baselineCompletion.setVisibilityAllowed(effortUsed);
		item.add(baselineCompletion);

		Label baseline = new Label("effortBase", new EffortBaseModel(entry));
		baseline.setVisibilityAllowed(effortUsed);
		item.add(baseline);

		Label spent = new Label("effortBaseSpent",
				new EffortBaseSpentModel(entry));
		spent.setVisibilityAllowed(effortUsed);
		item.add(spent);

		Label baselineRemain = new Label("effortBaseRemaining",
				new EffortBaseRemainingModel(entry));
		baselineRemain.add(new AttributeModifier("class",
				new EffortBaseRemainingClass(entry)));
		baselineRemain.setVisibilityAllowed(effortUsed);
		item.add(baselineRemain);

		HorizontalProgress forecastCompletion = new HorizontalProgress(
				"effortForecastCompletion",
				new EffortForecastCompletionModel(entry),
				new EffortForecastCompletionLabelModel(entry));
		forecastCompletion.setVisibilityAllowed(effortUsed);
		item.add(forecastCompletion);

		Label forecast = new Label("effortForecast",
				new EffortForecastModel(entry));
		forecast.add(new AttributeModifier("class",
				new EffortForecastClass(entry)));
		forecast.setVisibilityAllowed(effortUsed);
		item.add(forecast);

		Label forecastRemain = new Label("effortForecastRemaining",
				new EffortForecastRemainingModel(entry));
		forecastRemain.setVisibilityAllowed(effortUsed);
		item.add(forecastRemain);

		HorizontalProgress scopeProgress = new HorizontalProgress(
				"scopeBaseCompletion", new ScopeBaseCompletion(entry),
				new ScopeBaseCompletionLabelModel(entry));
		// The scope progress bar uses a fixed green colour and a transparent background, and has
		// no visibility condition.
		scopeProgress.setColor("#3acc49");
		scopeProgress.setBackgroundColor("transparent");
		item.add(scopeProgress);
		item.add(new Label("scopeBase", new ScopeBaseModel(entry)));
		item.add(new Label("scopeBaseDone", new ScopeBaseDoneModel(entry)));

		item.add(new Label("scopeBaseRemaining", new ScopeBaseRemainingModel(
				entry)));
	}

	/**
	 * Syncs the seven effort captions with effortUsed and hides the toggles when there are no
	 * entries. It always returns true, so the panel itself stays visible. onConfigure calls it on
	 * every request.
	 */
	public boolean calculateVisibility() {
		forecastCompletion.setVisibilityAllowed(effortUsed);
		baselineCompletion.setVisibilityAllowed(effortUsed);
		forecast.setVisibilityAllowed(effortUsed);
		baseline.setVisibilityAllowed(effortUsed);
		spent.setVisibilityAllowed(effortUsed);
		forecastRemain.setVisibilityAllowed(effortUsed);
		baselineRemain.setVisibilityAllowed(effortUsed);

		viewToggles.setVisibilityAllowed(!contentProvider.getList().isEmpty());

		return true;
	}

	/**
	 * Collapses everything and then expands the root, so only first-level entries appear after
	 * initialization.
	 */
	public void clearChildren() {
		childrenVisible.clear();
		setChildrenVisible("/", true);
	}

	/**
	 * Create effort unit toggle.
	 * 
	 * @param id
	 * 
	 * @return
	 */
	private IndicatingAjaxActionLink createEffortUnitToggle(String id) {
		// Shown only when efforts are on and there are entries. A click switches DAYS to HOURS and
		// any other value, including null, to DAYS. It broadcasts the refresh and then stores the
		// new unit. Storage failures are only logged, so the in-memory unit stays changed.
		return new IndicatingAjaxActionLink(id, new EffortUnitLabelModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				setVisibilityAllowed(effortUsed
						&& !contentProvider.getList().isEmpty());
				return isVisibilityAllowed();
			}

			public void onClick(AjaxRequestTarget target) {
				if (effortUnit != EffortUnit.DAYS) {
					effortUnit = EffortUnit.DAYS;
				} else {
					effortUnit = EffortUnit.HOURS;
				}

				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(
						target));

				storeEffortUnit();
			}
		};
	}

	/**
	 * Create effort usage toggle.
	 * 
	 * @param id
	 * 
	 * @return
	 */
	private IndicatingAjaxActionLink createEffortUsageToggle(String id) {
		// Shown whenever there are entries. A click flips effortUsed, broadcasts a refresh and
		// stores the new value in the profile.
		return new IndicatingAjaxActionLink(id, new EffortUsageLabelModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				setVisibilityAllowed(!contentProvider.getList().isEmpty());
				return isVisibilityAllowed();
			}

			public void onClick(AjaxRequestTarget target) {
				effortUsed = !effortUsed;

				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(
						target));

				storeEffortUsed();
			}
		};
	}

	/**
	 * Create action link for exporting the cockpit data.
	 * 
	 * @return Export link
	 */
	@SuppressWarnings("serial")
	private ExportActionLink createExportLink(String id) {
		return new ExportActionLink(id) {
			private static final long serialVersionUID = 1L;

			public boolean calculateVisibility() {
				setVisibilityAllowed(contentProvider.size() > 0L);
				return isVisibilityAllowed();
			}

			// Builds semicolon-separated text: a header line of twelve localized captions, then
			// one line per entry with twelve values in the same order. Effort values are exported
			// in raw hours regardless of the selected unit or whether efforts are shown.
			public String getExportText(IResource.Attributes attributes) {
				StringBuilder exported = new StringBuilder();

				exported.append(getString("nameCaption"));
				exported.append(";");

				exported.append(getString("scopePercentCaption"));
				exported.append(";");
				exported.append(getString("forecastEffortPercentCaption"));
				exported.append(";");
				exported.append(getString("baselineEffortPercentCaption"));
				exported.append(";");

				exported.append(getString("scopeEstimationCaption"));
				exported.append(";");
				exported.append(getString("scopeDeliveredCaption"));
				exported.append(";");
				exported.append(getString("scopeRemainingCaption"));
				exported.append(";");

				exported.append(getString("forecastEffortEstimationCaption"));
				exported.append(";");
				exported.append(getString("baselineEffortEstimationCaption"));
				exported.append(";");
				exported.append(getString("effortSpentCaption"));
				exported.append(";");
				exported.append(getString("forecastEffortRemainingCaption"));
				exported.append(";");
				exported.append(getString("baselineEffortRemainingCaption"));
				exported.append("\n");

				for (CockpitEntry entry : getContentProvider().getList()) {
					if (StringUtils.isEqual(entry.getName(), "/")) {
						// Root names are exported as their localized captions, as in NameModel.
						// Other names are exported as full paths.
						exported.append(prepare(getString("/")));
					} else if (StringUtils.isEqual(entry.getName(), "//")) {
						exported.append(prepare(getString("//")));
					} else {
						exported.append(prepare(entry.getName()));
					}
					exported.append(";");

					exported.append(prepare(Float.valueOf(entry.getStoryPointsCompleteBaseline() * 100)));
					exported.append(";");
					
					exported.append(prepare(Float.valueOf(entry.getHoursCompleteForecast() * 100)));
					exported.append(";");

					exported.append(prepare(Float.valueOf(entry.getHoursCompleteBaseline() * 100)));
					exported.append(";");

					exported.append(prepare(Float.valueOf(entry.getStoryPoints())));
					exported.append(";");
					exported.append(prepare(Float.valueOf(entry
							.getStoryPointsDone())));
					exported.append(";");
					exported.append(prepare(Float.valueOf(entry
							.getStoryPoints() - entry.getStoryPointsDone())));
					exported.append(";");

					// The forecast estimation column is computed here as spent plus remaining
					// hours, not read from getHoursTotal.
					exported.append(prepare(Numbers.sum(Float.valueOf(entry.getHoursSpent()),
							Float.valueOf(entry.getHoursRemaining()))));
					exported.append(";");
					exported.append(prepare(Float.valueOf(entry.getHours())));
					exported.append(";");

					exported.append(prepare(Float.valueOf(entry.getHoursSpent())));
					exported.append(";");
					exported.append(prepare(Float.valueOf(entry
							.getHoursRemaining())));
					exported.append(";");
					// The last column, baseline remaining, is computed as hours minus spent, like
					// EffortBaseRemainingModel but unscaled, and it ends the line without a
					// trailing separator.
					exported.append(prepare(Numbers.subtract(
							Float.valueOf(entry.getHours()),
							Float.valueOf(entry.getHoursSpent()))));

					exported.append("\n");
				}

				return exported.toString();
			}

			@Override
			protected void onConfigure() {
				// Recomputes the link's visibility before each render because nothing else calls
				// calculateVisibility on it.
				calculateVisibility();
				super.onConfigure();
			}

			private String prepare(Float f) {
				 // Uses different StringUtils.toString arguments than the on-screen cells, so
				 // exported numbers can be formatted differently from the table.
				 return StringUtils.toString(f, 1, 1, false, getLocale());
			}
			
			private String prepare(String s) {
				// A null string becomes an empty field, so the column count does not change.
				if(s == null) {
					return "";
				}
				
				/*
				 * Escape new-lines.
				 */
				s = s.replaceAll("\r\n", "¶");
				// "\r\n" is replaced before a lone "\n", so a Windows line break becomes one
				// pilcrow rather than leaving a stray carriage return.
				s = s.replaceAll("\n", "¶");
				
				/*
				 * Escape data separator.
				 */
				s = s.replaceAll(";", ",");
				
				// Semicolons are replaced with commas so a value never adds an extra column.
				return s;
			}
		};
	}

	/**
	 * @return the contentProvider
	 */
	public CockpitContentProvider getContentProvider() {
		return contentProvider;
	}

	/**
	 * Factor effort from hours into desired unit.
	 * 
	 * @return
	 */
	private float getEffortFactor() {
		// Hours are divided by this factor for display. DAYS and an unset unit use 8 hours per
		// day, so 24 hours shows as 3. HOURS uses 1.
		if (effortUnit == null || EffortUnit.DAYS.equals(effortUnit)) {
			return 8f;
		} else {
			return 1f;
		}
	}

	/**
	 * Detect desired unit for how effort is reported.
	 * 
	 * @return <code>HOURS</code> or <code>DAYS</code>
	 */
	private EffortUnit getEffortUnit() {
		// Reads the stored enum name from the profile and also assigns the field. A missing value,
		// an unknown name rejected by valueOf, or any other exception falls back to DAYS, with the
		// cause logged at debug level only.
		try {
			String value = ProfileSettings.loadSetting(
					getViewEffortUnitKey(), String.class);

			if (value != null) {
				return effortUnit = EffortUnit.valueOf(value);
			} else {
				return effortUnit = EffortUnit.DAYS;
			}
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure detecting effort unit", e);
			}

			return effortUnit = EffortUnit.DAYS;
		}
	}

	/**
	 * Get label for effort units.
	 * 
	 * @return
	 */
	public String getEffortUnitLabel() {
		// Calls equals on effortUnit, so it relies on onInitialize or EffortUnitLabelModel having
		// set the field.
		if (effortUnit.equals(EffortUnit.DAYS)) {
			return getString("dLabel");
		} else {
			return getString("hLabel");
		}
	}

	/**
	 * Detect whether efforts are shown.
	 * 
	 * @return <code>true</code> if efforts are shown
	 */
	private Boolean getEffortUsed() {
		// A missing setting or any failure leaves efforts hidden (false). The loaded value is also
		// written to the field.
		try {
			Boolean value = ProfileSettings.loadSetting(
					getViewEffortUsedKey(), Boolean.class);

			if (value != null) {
				return effortUsed = value;
			} else {
				return effortUsed = false;
			}
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure detecting effort usage", e);
			}

			return effortUsed = false;
		}
	}

	/**
	 * Get label for scope units.
	 * 
	 * @return
	 */
	public String getScopeUnitLabel() {
		return getString("sLabel");
	}

	public String getSearchQueryString() {
		return getContentProvider().getSearchQueryString();
	}

	/**
	 * Get key for storing and retrieving effort unit user settings in respect
	 * to this cockpit view.
	 * 
	 * @return
	 */
	private String getViewEffortUnitKey() {
		// The key combines the workspace name, the view class name and the setting name, separated
		// by "->", so each workspace keeps its own unit choice.
		return new StringBuilder("viewEnhanced->")
				.append(contentProvider.getWorkspaceName())
				.append("->")
				.append(CockpitView.class.getSimpleName())
				.append("->").append(EFFORT_UNIT).toString();
	}

	/**
	 * Get key for storing and retrieving effort usage user settings in respect
	 * to this cockpit view.
	 * 
	 * @return
	 */
	private String getViewEffortUsedKey() {
		return new StringBuilder("viewEnhanced->")
				.append(contentProvider.getWorkspaceName())
				.append("->")
				.append(CockpitView.class.getSimpleName())
				.append("->").append(EFFORT_USED).toString();
	}

	/**
	 * Get the workspace context of the page containing this panel.
	 * 
	 * @return Workspace context or <code>null</code>
	 */
	private IWorkspaceContext getWorkspaceContext() {
		// findPage returns null while the panel is detached; instanceof is then false, so the
		// method returns null.
		Page page = findPage();

		if (page instanceof IWorkspaceContextProvider) {
			return ((IWorkspaceContextProvider) page).getWorkspaceContext();
		}

		return null;
	}

	/**
	 * The root "/" counts as having children whenever the provider holds more than one entry.
	 * Other names match entries that start with name + "/": "/a" has children when "/a/b" exists,
	 * while "/ab" does not match.
	 */
	public boolean hasChildren(String name) {
		if (StringUtils.isEqual("/", name)) {
			if (contentProvider.size() > 1) {
				return true;
			}
		}

		for (CockpitEntry entry : contentProvider.getList()) {
			if (entry.getName().indexOf(name + "/") == 0) {
				return true;
			}
		}

		return false;
	}

	public void hideChildren(String name) {
		if (!StringUtils.isEqual("/", name)) {
			// The iterator's remove is used so entries can be deleted while iterating. Removing
			// the name and all its descendants means re-expanding it shows only its direct
			// children.
			for (Iterator<String> it = childrenVisible.iterator(); it.hasNext();) {
				String n = it.next();

				if (StringUtils.isEqual(n, name)
						|| n.indexOf(name + "/") == 0) {
					it.remove();
				}
			}
		} else {
			// Collapsing the root clears every expansion, including the root's own.
			childrenVisible.clear();
		}
	}

	private void init() {
		add(new AjaxTargetEventSink());

		// Components are added in this order: the event sink, the D3 header contributions, the
		// toggle container, the header, and the data rows.
		D3Visualizer.addHeaderContributions(this);

		viewToggles = new WebMarkupContainer("viewToggles");
		add(viewToggles);
		viewToggles.add(createEffortUsageToggle("effortUsageToggle"));
		viewToggles.add(createExportLink("export"));
		viewToggles.add(createEffortUnitToggle("effortUnitToggle"));

		addHeader();

		DataView<CockpitEntry> contentRow = new DataView<CockpitEntry>(
				"contentRow", contentProvider) {
			private static final long serialVersionUID = 1L;

			protected void populateItem(Item<CockpitEntry> item) {
				addRow(item);
				// Each row is built fully and then hidden when its parent is collapsed, so hidden
				// rows still get their models.
				item.setVisibilityAllowed(isEntryVisible(item.getModelObject()
						.getName()));
			}
		};
		add(contentRow);
	}

	public boolean isChildrenVisible(String name) {
		return childrenVisible.contains(name);
	}

	public boolean isEntryVisible(String name) {
		if (StringUtils.isDifferent("/", name)) {
			// The parent is the text before the last slash. "/a/b" needs "/a" expanded, and "//"
			// (slash at index 1) needs "/". A first-level name like "/a", or a name with no slash,
			// needs "/". The root itself is always visible.
			int idx = name.lastIndexOf('/');

			if (idx > 0) {
				name = name.substring(0, idx);
				return childrenVisible.contains(name);
			} else {
				return childrenVisible.contains("/");
			}
		}

		return true;
	}
	
	@Override
	protected void onConfigure() {
		calculateVisibility();
		super.onConfigure();
	}

	@Override
	protected void onInitialize() {
		// Both settings are loaded before super.onInitialize, so effortUnit and effortUsed are set
		// before any configure or render step unboxes them.
		getEffortUnit();
		getEffortUsed();
		clearChildren();

		super.onInitialize();
	}

	public void setChildrenVisible(String name, boolean visible) {
		if (visible) {
			// Expanding adds only this name. Collapsing also removes all nested names below it.
			showChildren(name);
		} else {
			hideChildren(name);
		}
	}

	public void showChildren(String name) {
		childrenVisible.add(name);
	}

	/**
	 * Store detected effort unit to profile.
	 */
	private void storeEffortUnit() {
		try {
			ProfileSettings.storeSetting(getViewEffortUnitKey(),
					effortUnit.name());
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure storing effort unit", e);
			}
		}
	}

	/**
	 * Store effort usage to profile.
	 */
	private void storeEffortUsed() {
		try {
			ProfileSettings.storeSetting(getViewEffortUsedKey(), effortUsed);
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure storing effort usage", e);
			}
		}
	}
}
