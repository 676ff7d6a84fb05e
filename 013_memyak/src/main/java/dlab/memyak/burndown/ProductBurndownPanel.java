/*
 * Wraps the product burndown diagram with controls that appear only in an enhanced view: a
 * schedule toggle and three Ajax fields for the first, last and current sprint in the
 * BurndownData's burndown config. The enhanced flag lives in this panel. It is loaded from
 * ProfileSettings under a per-workspace key in onInitialize and written back whenever its toggle
 * is clicked. Each child decides its visibility in calculateVisibility from that flag, the data's
 * emptiness and ProductBurndownDiagram.isIE(). After each change, a RefreshAjaxTargetEvent
 * carrying the current Ajax target is broadcast breadth-first across the page.
 */
package dlab.memyak.burndown;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.memyak.profile.ProfileSettings;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.PlaceholderText;
import dlab.web.d3.D3Visualizer;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxField;
import dlab.web.label.SmartLabel;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductBurndownPanel extends Panel implements IVisibilityCalculator {

	/**
	 * As a non-static inner class, its getString and isScheduleVisible calls resolve to the
	 * enclosing panel. The caption is computed each time it is read, so it shows "- " while the
	 * schedule is visible and "+ " while it is hidden.
	 */
	private class BurndownScheduleLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (isScheduleVisible()) {
				return new StringBuilder("- ").append(getString("burndownSchedule")).toString();
			}
			return new StringBuilder("+ ").append(getString("burndownSchedule")).toString();
		}

	}

	/**
	 * Follows the same pattern as the schedule caption, keyed on the enhanced flag and the
	 * viewEnhancement resource string.
	 */
	private class EnhancementLabelModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (isViewEnhanced()) {
				return new StringBuilder("- ").append(getString("viewEnhancement")).toString();
			}
			return new StringBuilder("+ ").append(getString("viewEnhancement")).toString();
		}

	}

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(ProductBurndownDiagram.class);
	
	/**
	 * Set only in onInitialize and by the enhancement toggle; the diagram and the other controls
	 * read it when computing their visibility.
	 */
	private boolean viewEnhanced;

	/**
	 * The diagram holds the schedule-visible state and both schedule accessors delegate to it, so
	 * init must create it before either accessor runs.
	 */
	private ProductBurndownDiagram diagram;
	
	public ProductBurndownPanel(String id, IModel<BurndownData> data) {
		super(id, data);
		init();
	}

	@Override
	public boolean calculateVisibility() {
		// The whole panel is hidden when ProductBurndownDiagram.isIE() is true or the data is
		// empty; onConfigure calls this method before rendering.
		setVisibilityAllowed(!ProductBurndownDiagram.isIE() && !getModelObject().isEmpty());
		return isVisibilityAllowed();
	}
	
	private IndicatingAjaxActionLink createBurndownScheduleToggle(String id) {
		return new IndicatingAjaxActionLink(id, new BurndownScheduleLabelModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				setVisibilityAllowed(isViewEnhanced());
				return isVisibilityAllowed();
			}
			
			@Override
			public void onClick(AjaxRequestTarget target) {
				// Flips the diagram's schedule flag, then broadcasts the refresh event with this
				// request's target.
				setScheduleVisible(!isScheduleVisible());
				this.send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}
		};
	}

	private AjaxField<Integer> createFirstConfiguredSprintField(String id) {
		// The anonymous Model stores nothing itself: every read and write goes straight to the
		// burndown config of the current model object, so the field always shows and edits the
		// live config value.
		AjaxField<Integer> sprint = new AjaxField<Integer>(id, new Model<Integer>() {

			private static final long serialVersionUID = 1L;

			public void setObject(Integer object) {
				getModelObject().getBurndownConfig().setFirstConfiguredSprint(object);
			};

			public Integer getObject() {
				return getModelObject().getBurndownConfig().getFirstConfiguredSprint();
			};

		}, Integer.class) {

			private static final long serialVersionUID = 1L;

			public boolean calculateVisibility() {
				setVisibilityAllowed(isViewEnhanced());
				return isVisibilityAllowed();
			}

			@Override
			public void onSubmit(AjaxRequestTarget target) {
				this.send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
				super.onSubmit(target);
			}
		};
		sprint.add(new PlaceholderText(new StringResourceModel("firstConfiguredSprintPlaceholder", this, null)));
		return sprint;
	}

	private AjaxField<Integer> createLastConfiguredSprintField(String id) {
		AjaxField<Integer> sprint = new AjaxField<Integer>(id, new Model<Integer>() {

			private static final long serialVersionUID = 1L;

			@Override
			public void setObject(Integer object) {
				getModelObject().getBurndownConfig().setLastConfiguredSprint(object);
			};

			@Override
			public Integer getObject() {
				return getModelObject().getBurndownConfig().getLastConfiguredSprint();
			};

		}, Integer.class) {

			private static final long serialVersionUID = 1L;

			public boolean calculateVisibility() {
				setVisibilityAllowed(isViewEnhanced());
				return isVisibilityAllowed();
			}

			@Override
			public void onSubmit(AjaxRequestTarget target) {
				this.send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
				super.onSubmit(target);
			}
		};

		sprint.add(new PlaceholderText(new StringResourceModel("lastConfiguredSprintPlaceholder", this, null)));
		return sprint;
	}
	
	private AjaxField<String> createCurrentSprintField(String id) {
		// The current sprint is handled as a String, matching the config's getter and setter,
		// while the first and last sprints are Integers.
		AjaxField<String> sprint = new AjaxField<String>(id, new Model<String>() {

			private static final long serialVersionUID = 1L;

			@Override
			public void setObject(String object) {
				getModelObject().getBurndownConfig().setCurrentSprint(object);
			};

			@Override
			public String getObject() {
				return getModelObject().getBurndownConfig().getCurrentSprint();
			};

		}, String.class) {

			private static final long serialVersionUID = 1L;

			public boolean calculateVisibility() {
				setVisibilityAllowed(isViewEnhanced());
				return isVisibilityAllowed();
			}
			
			@Override
			public void onSubmit(AjaxRequestTarget target) {
				this.send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
				// Unlike the first and last sprint fields, this submit also calls storeConfig on
				// the data, after broadcasting the refresh and before the superclass handling.
				ProductBurndownPanel.this.getModelObject().storeConfig();
				super.onSubmit(target);
			}
		};
		sprint.add(new PlaceholderText(new StringResourceModel("currentSprintPlaceholder", this, null)));
		return sprint;
	}

	private IModel<BurndownData> getModel() {
		return (IModel<BurndownData>) getDefaultModel();
	}

	private BurndownData getModelObject() {
		return getModel().getObject();
	}

	private IndicatingAjaxActionLink createViewEnhancementToggle(String id) {
		return new IndicatingAjaxActionLink(id, new EnhancementLabelModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// Only isIE() gates this toggle, not the enhanced flag, so it stays available to
				// switch the enhanced view back on; the result comes from the superclass check.
				setVisibilityAllowed(!ProductBurndownDiagram.isIE());
				return super.calculateVisibility();
			}
			
			@Override
			public void onClick(AjaxRequestTarget target) {
				setEnhanced(!isViewEnhanced());
				// The new state is persisted at once, so the next load for this workspace starts
				// in the same view.
				storeViewEnhancementStatus();
				this.send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}
		};
	}

	private String getViewEnhancementKey() {
		// Combines the workspace name with the diagram class name: workspace "alpha" gives
		// viewEnhanced->alpha->ProductBurndownDiagram, so each workspace keeps its own setting.
		return new StringBuilder("viewEnhanced").append("->").append(getWorkspaceName()).append("->").append(
				ProductBurndownDiagram.class.getSimpleName()).toString();
	}

	private String getWorkspaceName() {
		return getModelObject().getWorkspaceName();
	}
	
	private void init() {
		D3Visualizer.addHeaderContributions(this);

		diagram = new ProductBurndownDiagram("burndownDiagram", getModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// The diagram shows only when isIE() is false, the view is enhanced and the data
				// is not empty; isIE() here is inherited from ProductBurndownDiagram.
				setVisibilityAllowed(!isIE() && isViewEnhanced() && !getModelObject().isEmpty());
				return isVisibilityAllowed();
			}
		};
		add(diagram);

		add(createViewEnhancementToggle("enhancementToggle"));
		
		add(createBurndownScheduleToggle("burndownScheduleToggle"));

		AjaxField<Integer> first = createFirstConfiguredSprintField("firstConfiguredSprint");
		add(first);
		// Each SmartLabel is tied to its field and follows the same enhanced-view rule for
		// visibility.
		add(new SmartLabel("firstConfiguredSprintLabel", new StringResourceModel("firstConfiguredSprintLabel", this,
				null), first) {

			private static final long serialVersionUID = 1L;

			public boolean calculateVisibility() {
				setVisibilityAllowed(isViewEnhanced());
				return isVisibilityAllowed();
			}
		});

		AjaxField<Integer> last = createLastConfiguredSprintField("lastConfiguredSprint");
		add(last);
		add(new SmartLabel("lastConfiguredSprintLabel", new StringResourceModel("lastConfiguredSprintLabel", this,
				null), last) {

			private static final long serialVersionUID = 1L;

			public boolean calculateVisibility() {
				setVisibilityAllowed(isViewEnhanced());
				return isVisibilityAllowed();
			}
		});
		
		AjaxField<String> current = createCurrentSprintField("currentSprint");
		add(current);
		add(new SmartLabel("currentSprintLabel", new StringResourceModel("currentSprintLabel", this,
				null), current) {

			private static final long serialVersionUID = 1L;

			public boolean calculateVisibility() {
				setVisibilityAllowed(isViewEnhanced());
				return isVisibilityAllowed();
			}
		});
	}
	
	private boolean isScheduleVisible() {
		return diagram.isScheduleVisible();
	}

	private boolean isViewEnhanced() {
		return viewEnhanced;
	}
	
	private boolean loadViewEnhanced() {
		try {
			// A missing setting, or any exception while loading, counts as not enhanced; failures
			// are logged only at debug level.
			Boolean setting = ProfileSettings.loadSetting(getViewEnhancementKey(), Boolean.class);
			if (setting == null) {
				return false;
			}
			return setting;
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure detecting view enhancement status", e);
			}
			return false;
		}
	}
	
	/**
	 * @see org.apache.wicket.Component#onConfigure()
	 */
	@Override
	protected void onConfigure() {
		// Recomputing visibility here, before the superclass configure step, lets a change to the
		// data or the flag take effect on the next render.
		calculateVisibility();
		super.onConfigure();
	}

	/**
	 * @see org.apache.wicket.Component#onInitialize()
	 */
	@Override
	protected void onInitialize() {
		// The flag is read once during initialisation, after construction, and is set before the
		// superclass initialisation runs.
		setEnhanced(loadViewEnhanced());
		super.onInitialize();
	}

	private void setEnhanced(boolean enhanced) {
		this.viewEnhanced = enhanced;
	}

	private void setScheduleVisible(boolean visible) {
		diagram.setScheduleVisible(visible);
	}
	
	private void storeViewEnhancementStatus() {
		try {
			// Store failures are caught and logged only at debug level, so the toggle still
			// changes the current view even when the setting is not saved.
			ProfileSettings.storeSetting(getViewEnhancementKey(), isViewEnhanced());
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure storing view enhancement status", e);
			}
		}
	}

}
