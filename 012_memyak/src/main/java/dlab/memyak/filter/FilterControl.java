package dlab.memyak.filter;

import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ColumnQuery;
import dlab.util.arg.Arg;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.expander.AjaxExpanderActionLink;
import dlab.web.expander.Expandable;
import dlab.web.expander.ExpandableScope;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Filter control with an expander link and a form containing one filter input per visible column query,
 * together with links to submit and to reset the queries.
 * <p>
 * If <code>expandable</code> is switched off by {@link #setExpandable(boolean) }, the form is always expanded
 * and the expander link and submit controls are hidden.
 * </p> 
 */
public class FilterControl extends AbstractAction {
	
	private class FilterModel extends LoadableDetachableModel<ArrayList<ViewColumnCaption>> {

		private static final long serialVersionUID = 1L;
		private IModel<ColumnQueries> columnQueries;
		
		public FilterModel(IModel<ColumnQueries> columnQueries) {
			this.columnQueries = columnQueries;
		}
		
		public ColumnQueries getColumnQueries() {
			return columnQueries.getObject();
		}

		@Override
		protected ArrayList<ViewColumnCaption> load() {
			ArrayList<ViewColumnCaption> filters = new ArrayList<ViewColumnCaption>();
			if (columnQueries.getObject() != null) {			
				Iterator<ColumnQuery> visibleQueries = columnQueries.getObject().visibleQueries();
				
				while (visibleQueries.hasNext()) {
					ColumnQuery c = visibleQueries.next();
					if (c != null) {
					
						// Escaping is off so label text containing markup is rendered as HTML
						// rather than shown literally.
						Label title = new Label("title", c.getLabelModel());
						title.setEscapeModelStrings(false);
						
						// indicateYes is read at load time, so a change through setIndicateYes
						// takes effect on the next load of the model, not on captions already
						// built.
						ViewColumnCaption filter = new ViewColumnCaption("filter",
							title, c.getLabelModel(), columnQueries.getObject(),
							c.getQueryName(), c.isUseQueryName(), c.isUseFilterControl(),
							indicateYes);

						filter.setQueryVisible(true);
						filter.setNumericSorting(c.isUseNumericSorting());
						
						filters.add(filter);
					}
				}
			}
			
			return filters;
		}		
	}
	
	/**
	 * Generates the label for the expander link: the "collapse" text when expanded, otherwise the "expand" text,
	 * preceded by an indicator symbol if any query is set.
	 */
	public class LabelModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;
		
		public String labelText() {
			
			StringBuilder label = new StringBuilder();

			// The indicator span is only shown while collapsed, since the open form already shows
			// the queries that are set.
			if (scope.isCollapsed()) {
				if (getModel().getColumnQueries().hasAnyQuery()) {
					// Contains markup, which is why the expander link turns off escaping of its
					// label.
					label.append("<span class=\"toggle filterIndicator\">≡</span> ");
				}
				label.append(FilterControl.this.getString("expand"));
			} else  {           
				label.append(FilterControl.this.getString("collapse"));
			}
            
      return label.toString();
		}
		
		@Override
		public String getObject() {
			return labelText();
		}
	}
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Link that expands and collapses the filter form; also carries the access key and label of this control.
	 */
	private AjaxExpanderActionLink expanderLink;
	
	/**
	 * Submit link that applies the filter queries.
	 */
	private IndicatingAjaxSubmitActionLink submit;
	
	/**
	 * Link that clears all the filter queries.
	 */
	private IndicatingAjaxActionLink resetLink;
	
	/**
	 * Expandable scope controlling the expanded state of the filter form.
	 */
	private ExpandableScope scope;
	
	/**
	 * Defines whether the filter form can be expanded and collapsed, or is always shown expanded 
	 */
	private boolean expandable = true;
	
	
	/**
	 * Passed on to each filter input of the form
	 */
	private boolean indicateYes = true;
	
	private WebMarkupContainer submitControls ;
	
	private ListView<AbstractAction> filterListView;

	/**
	 * @param columnQueries IModel<ColumnQueries> containing the queries edited by the filter form
	 */
	public FilterControl(IModel<ColumnQueries> columnQueries) {
		init(columnQueries);
	}
	
	public FilterControl(String id, IModel<ColumnQueries> columnQueries) {
		super(id);
		init(columnQueries);
	}

	@Override
	public boolean calculateVisibility() {
		// Visibility needs a non-null model with non-null, visible column queries, and is refused
		// on a WorkspacePage that is a start-up document.
		setVisibilityAllowed(!isStartUpDocument() && getModel() != null && getModel().getColumnQueries() != null
				&& getModel().getColumnQueries().isVisible());
		
		if (isVisibilityAllowed()) {
			// A non-expandable control forces the scope open on every visibility check and hides
			// both the expander and the submit and reset links.
			if (!isExpandable()) {
				scope.setExpanded(true);
				expanderLink.setVisibilityAllowed(false);
				submitControls.setVisibilityAllowed(false);
			} else {
				expanderLink.setVisibilityAllowed(true);
				submitControls.setVisibilityAllowed(true);				
			}
		}

		return isVisibilityAllowed();
	}

	public char getAccessKey() {
		return expanderLink.getAccessKey();
	}

	public IModel<String> getLabel() {
		return expanderLink.getLabel();
	}
	
	public FilterModel getModel() {
		return (FilterModel) getDefaultModel();
	}

	private void init(IModel<ColumnQueries> columnQueries) {
		Arg.notNull(columnQueries, "columnQueries");

		add(new AjaxTargetEventSink());
		
		setDefaultModel(new FilterModel(columnQueries));
		
		add(scope = new ExpandableScope());
		
		add(expanderLink = new AjaxExpanderActionLink("inputComponentExpanderLink"));

		expanderLink.setLabel(new LabelModel());
		expanderLink.setEscapeModelStrings(false);
		
		Form<ArrayList<ViewColumnCaption>> inputComponentForm = new Form<ArrayList<ViewColumnCaption>>("inputComponentForm") {

			private static final long serialVersionUID = 1L;
			
			@Override
			protected void onSubmit() {
				// Lets the column queries react to the values bound from the inputs before the
				// rest of the form submit runs.
				FilterControl.this.getModel().getColumnQueries().onAfterSetQuery();
				super.onSubmit();
			}
		};
		
		// A placeholder tag keeps the form addressable by Ajax even while it is collapsed or
		// hidden, so it can be shown again in a partial update.
		inputComponentForm.setOutputMarkupPlaceholderTag(true);
		inputComponentForm.add(new Expandable());
		
		add(inputComponentForm);
		
		submitControls = new WebMarkupContainer("submitControls");
		inputComponentForm.add(submitControls);

		resetLink = new IndicatingAjaxActionLink("reset",	new StringResourceModel("reset", this, null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// The reset link is only shown when some query is set, because there is nothing to
				// clear otherwise.
				setVisible(FilterControl.this.getModel().getColumnQueries().hasAnyQuery());
				return super.calculateVisibility();
			}
			
			public void onClick(AjaxRequestTarget target) {
				 // An empty string clears all the queries at once.
				 FilterControl.this.getModel().getColumnQueries().setQuery("");
				 
				 // A breadth-first broadcast from the page lets every event sink on the page add
				 // its components to this Ajax response.
				 send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}
		};
		submitControls.add(resetLink);

		// The list view shares the FilterModel, so the captions are rebuilt on each load after
		// detach; every ViewColumnCaption is a component added directly into its list item.
		filterListView = new ListView<AbstractAction>("filterItem", getModel()) {
			
			private static final long serialVersionUID = 1L;

			protected void populateItem(ListItem<AbstractAction> item) {
				item.add(item.getModelObject());
				// The caption decides its own visibility; an item whose caption is hidden is not
				// rendered.
				item.setVisibilityAllowed(item.getModelObject().calculateVisibility());
			};
		
		};
		
		inputComponentForm.add(filterListView);
		
		submit = new IndicatingAjaxSubmitActionLink("submitInput", new StringResourceModel("search", this, null)) {
			private static final long serialVersionUID = 1L;
			@Override
			public void onSubmit(AjaxRequestTarget target, Form<?> form) {
			  // Refreshes the page's Ajax targets after the form has been processed and the
			  // queries applied.
			  send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}
		};
		
		// Pressing Enter in a filter input submits through this link.
		submit.setOnEnterSubmit(true);
		submitControls.add(submit);
	}

	public boolean isExpandable() {
		return expandable;
	}
	
	public boolean isIndicateYes() {
		return indicateYes;
	}
	
	private boolean isStartUpDocument() {
		Page page = this.findPage();
		// Any other page type, or no page yet, counts as not a start-up document.
		if (page != null && page instanceof WorkspacePage) {
			return ((WorkspacePage)page).isStartUpDocument();
		}
		
		return false;
	}
	
	public void setAccessKey(char accessKey) {
		expanderLink.setAccessKey(accessKey);;
	}

	public void setAccessKey(IModel<String> string) {
		expanderLink.setAccessKey(string);;
	}
	
	public void setAccessKey(String accessKey) {
		expanderLink.setAccessKey(accessKey);;
	}
	
	/**
	 * Defines whether the filter form can be expanded and collapsed, or is always shown expanded 
	 */
	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}
	
	/**
	 * Sets the value passed on to each filter input of the form
	 * @param indicateYes
	 */
	public void setIndicateYes(boolean indicateYes) {
		this.indicateYes = indicateYes;
	}
	
	@Override
	public void setLabel(IModel<String> labelModel) {
		expanderLink.setLabel(labelModel);
	}

	@Override
	public void setLabel(String label) {
		expanderLink.setLabel(label);
	}
}
