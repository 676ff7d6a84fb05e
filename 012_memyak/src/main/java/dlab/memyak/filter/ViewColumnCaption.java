/*
 * Renders a column header with a title, a free-text query field and, optionally, a modal checkbox
 * list that filters the column by its distinct values. The simple constructor binds the text field
 * to a caller's model and leaves a hidden placeholder where the list would go. The full
 * constructor reuses or registers a ColumnQuery in a ColumnQueries and builds the list from
 * FilterModel. FilterModel lazily turns the column content and the current query string into
 * items. On confirm, the selected item names are joined with "::" into the new query value,
 * ColumnQueries is told, and a refresh event is broadcast over the page. The shared state is the
 * query model, the cached item list, and the bulkMode flag that the items read.
 */
package dlab.memyak.filter;

import dlab.api.list.ISelectableListItem;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ColumnQuery;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.comparing.GenericComparator;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.BehaviorUtils;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.list.TextListItem;
import dlab.web.list.checkbox.AjaxModalCheckBoxList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.util.string.Strings;

public class ViewColumnCaption extends AbstractAction {
	/**
	 * Supplies the filter control's label as raw HTML, choosing the span's CSS class by whether
	 * the outer query model reports itself empty. The markup only renders because escaping is
	 * turned off on the control.
	 */
	private class FilterIndicator extends Model<String> {
        private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (queryModel.isEmpty()) {
				return "<span class=\"filter\">\u2261</span>";
			} else {
				return "<span class=\"filterIndicator\">\u2261</span>";
			}
		}

	}

	/**
	 * Caches the filter items for one ColumnQuery. The list is built on the first getObject and
	 * kept until clear is called, so toggles made on the items stay in the cached list until then.
	 */
	private class FilterModel extends Model<ArrayList<TextListItem>> {
		private static final long serialVersionUID = 1L;
		/**
		 * Shadows the outer field of the same name; in the full constructor both refer to the same
		 * ColumnQuery.
		 */
		private ColumnQuery queryModel;
		/**
		 * Null means not yet built. clear resets it, so the next getObject rebuilds from the
		 * current query and column content.
		 */
		private ArrayList<TextListItem> object = null;

		public FilterModel(final ColumnQuery queryModel) {
			this.queryModel = queryModel;
		}
		public void clear() {
			object = null;
		}
		/**
		 * The order is chosen each time the list is rebuilt, so a later setNumericSorting change
		 * takes effect only after clear. With the numeric comparator, strings that parse to the
		 * same number compare as equal, and the TreeSet keeps only the first of them.
		 */
		private Set<String> createEnhancedColumn() {
			Set<String> enhancedColumn = null;
			if (isNumericSorting()) {
				enhancedColumn = new TreeSet<String>(
						new StringNumericComparator());
			} else {
				enhancedColumn = new TreeSet<String>(new GenericComparator(
						getLocale()));
			}
			return enhancedColumn;
		}
		/**
		 * Splits the stored query on "::". For each part holding "|" alternatives, it appends
		 * those alternatives via concatToNew and keeps the original part. For "a|b::c" the result
		 * is ["a|b", "c", "a", "b"], so items a and b are found as selected. Returns null when the
		 * query has no value.
		 */
		private String[] extractQueryValues() {
			String[] queryValues = null;
			String[] combinedQueryValues = null;
			if (queryModel.getObject() != null) {
				queryValues = queryModel.getObject().split("::");
				combinedQueryValues = queryValues;
				for (final String v : queryValues) {
					if (v != null) {
						String addQueryValues[] = v.split("\\|");
						if (addQueryValues.length > 1) {
							combinedQueryValues = ArrayUtils
									.concatToNew(combinedQueryValues,
											addQueryValues);
						}
					}
				}
			}
			return combinedQueryValues;

		}
		/**
		 * Turns raw column values into distinct filter entries. A value holding commas is split
		 * into tokens, and each token, or the whole value, is cut at "(" with cutAwayTrailing,
		 * trimmed, and added if not empty. For the "responsibility" query each entry also adds its
		 * whole cut text and its cut part before "/", then continues with the part after "/".
		 */
		private Set<String> fillEnhancedColumn(final Set<String> column) {
			final Set<String> enhancedColumn = createEnhancedColumn();
			for (final String v0 : column) {
				String v = v0;
				// Both branches apply the same steps; the comma branch applies them to each token.
				if (v.contains(",")) {
					final StringTokenizer tokenizer = new StringTokenizer(v,
							",");
					while (tokenizer.hasMoreTokens()) {
						v = tokenizer.nextToken();
						if (queryModel.getQueryName().equals("responsibility")) {
							String entire = StringUtils.trimWhiteSpace(
									StringUtils.cutAwayTrailing(v, "(", false));
							if (StringUtils.isNotEmpty(entire)) {
								enhancedColumn.add(entire);
							}
							String lead = StringUtils.getLeading(v, "/");
							lead = StringUtils.trimWhiteSpace(StringUtils
									.cutAwayTrailing(lead, "(", false));
							if (StringUtils.isNotEmpty(lead)) {
								enhancedColumn.add(lead);
							}
							v = StringUtils.cutAwayLeading(v, "/", false);
						}
						v = StringUtils.trimWhiteSpace(StringUtils
								.cutAwayTrailing(v, "(", false));
						if (StringUtils.isNotEmpty(v)) {
							enhancedColumn.add(v);
						}
					}
				} else {
                    final String entire;
					if (queryModel.getQueryName().equals("responsibility")) {
						entire = StringUtils.trimWhiteSpace(StringUtils
								.cutAwayTrailing(v, "(", false));
						if (StringUtils.isNotEmpty(entire)) {
							enhancedColumn.add(entire);
						}
						String lead = StringUtils.getLeading(v, "/");
						lead = StringUtils.trimWhiteSpace(StringUtils
								.cutAwayTrailing(lead, "(", false));
						if (StringUtils.isNotEmpty(lead)) {
							enhancedColumn.add(lead);
						}
						v = StringUtils.cutAwayLeading(v, "/", false);
					}
					v = StringUtils.trimWhiteSpace(StringUtils.cutAwayTrailing(
							v, "(", false));
					if (StringUtils.isNotEmpty(v)) {
						enhancedColumn.add(v);
					}

				}
			}
			return enhancedColumn;
		}

		/**
		 * Builds the items in display order: "()" for empty content, "*" for any content, then one
		 * item per entry in comparator order. The control does no sorting of its own because auto
		 * sort is off.
		 */
		@Override
		public ArrayList<TextListItem> getObject() {
			if (object == null) {
				object = new ArrayList<>();
				final String[] queryValues = extractQueryValues();
				final Set<String> column = loadColumn();
				final Set<String> enhancedColumn = fillEnhancedColumn(column);
				// The order of these three calls is the order shown in the list, and the first two
				// depend on the entries found.
				processEmptySearch(queryValues, enhancedColumn, object);
				processAnySearch(queryValues, enhancedColumn, object);
				processNegativeSearch(queryValues, enhancedColumn, object);
			}
			return object;
		}
		/**
		 * True if any query part, trimmed, is exactly "*". A null query array gives false.
		 */
		private boolean hasAnySearch(final String[] queryValues) {
			if (queryValues != null) {
				for (final String v : queryValues) {
					if (StringUtils.isEqual("*", StringUtils.trimWhiteSpace(v))) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}

		}
		/**
		 * True if any query part, trimmed, is exactly "()". A null query array gives false.
		 */
		private boolean hasEmptySearch(final String[] queryValues) {
			if (queryValues != null) {
				for (final String v : queryValues) {
					if (StringUtils.isEqual("()", StringUtils.trimWhiteSpace(v))) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}

		}
		/**
		 * Collects the column's values from the content provider into a HashSet, so a repeated
		 * value arrives once before it is split.
		 */
		private Set<String> loadColumn() {
			final HashSet<String> column = new HashSet<>();
			columnQueries.getContentProvider().loadContentColumn(queryModel.getQueryName(), true, true, String.class, column);
			return column;
		}
		/**
		 * Adds the "*" item only when there is at least one entry, preselected if the query holds
		 * "*". In bulk mode it always turns itself off, so select-all leaves it unchecked.
		 */
		private void processAnySearch(final String[] queryValues,
				final Set<String> enhancedColumn, final List<TextListItem> object) {
			if (enhancedColumn.size() > 0) {
				object.add(new TextListItem("*", "* "
						+ getString("anyContent"), hasAnySearch(queryValues)) {
					private static final long serialVersionUID = 1L;

					@Override
					public void setSelected(final boolean selected) {
						if (ViewColumnCaption.this.bulkMode) {
							super.setSelected(false);
						} else {
							super.setSelected(selected);
						}
					}

				});
			}
		}
		/**
		 * Adds the "()" item only when there is at least one entry, preselected if the query holds
		 * "()". Like "*", it is forced off during bulk selection.
		 */
		private void processEmptySearch(final String[] queryValues,
                                        final Set<String> enhancedColumn, final List<TextListItem> object) {
			if (enhancedColumn.size() > 0) {
				object.add(new TextListItem("()", "() "
						+ getString("emptyContent"), hasEmptySearch(queryValues)) {
					private static final long serialVersionUID = 1L;

					@Override
					public void setSelected(final boolean selected) {
						if (ViewColumnCaption.this.bulkMode) {
							super.setSelected(false);
						} else {
							super.setSelected(selected);
						}
					}

				});
			}
		}
		/**
		 * Adds one item per entry that does not start with "--", preselecting entries found
		 * verbatim in the query. It then restores negated selections through toggleNegativeSearch.
		 */
		private void processNegativeSearch(final String[] queryValues,
				final Set<String> enhancedColumn, final List<TextListItem> object) {
			for (final String v : enhancedColumn) {
				if (v.indexOf("--") != 0) {

					// selecting cycles through: unselected -> selected -> negated ("--") -> unselected
					final TextListItem i = new TextListItem(v, Strings.escapeMarkup(v).toString(), false) {
						private static final long serialVersionUID = 1L;

						@Override
						public boolean isSelected() {
							if (getLabel().startsWith("--")) {
								return true;
							} else {
								return super.isSelected();
							}
						}

						private void setNegativeSearch() {
							setLabel("--" + getLabel());
							setName("--" + getName());
						}

						private void setPositiveSearch() {
							setName(StringUtils.cutAwayLeading(getName(), "--",
									true));
							setLabel(StringUtils.cutAwayLeading(getLabel(),
									"--", true));
						}

						// Outside bulk mode, the argument only matters in the last branch, and
						// each call advances the cycle. In bulk mode any "--" prefix is removed
						// and the given state is applied directly.
						@Override
						public void setSelected(final boolean selected) {
                            if (ViewColumnCaption.this.bulkMode) {
								if (getName().startsWith("--")) {
									setPositiveSearch();
								}
								super.setSelected(selected);
							} else if (isSelected() && !getName().startsWith("--")) {
								setNegativeSearch();
							} else if (isSelected()) {
								setPositiveSearch();
								super.setSelected(false);
							} else {
								setPositiveSearch();
								super.setSelected(selected);
							}
						}
					};
					// The item starts unselected, so this single call lands in the last branch and
					// makes it a plain selection.
					if (queryValues != null && ArrayUtils.contains(queryValues, v)) {
						i.setSelected(true);
					}
					object.add(i);
				}
			}
			toggleNegativeSearch(queryValues, object);
		}
		/**
		 * Reapplies the query to the built items. A "--name" part needs two setSelected calls on
		 * an unselected item: the first selects it and the second negates it. A plain name needs
		 * one call. Items already selected are left as they are.
		 */
		private void toggleNegativeSearch(final String[] queryValues,
				final List<TextListItem> object) {
			if (queryValues != null) {
				for (final TextListItem i : object) {
					final boolean positive = ArrayUtils.contains(queryValues,
							i.getName());
					final boolean negative = ArrayUtils.contains(queryValues,
							"--" + i.getName());
					if (negative && !i.isSelected()) {
						i.setSelected(true);
						i.setSelected(true);
					} else if (positive && !i.isSelected()) {
						i.setSelected(true);
					}
				}
			}
		}

	}

	/**
	 * Orders entries by the Double read from the string itself or from their "label" property
	 * using the component locale.
	 */
	private class StringNumericComparator implements Comparator<Object>,
			Serializable {
        private static final long serialVersionUID = 1L;

		/**
		 * Parses both sides with the component's locale on every comparison, so separators in
		 * numbers follow that locale.
		 */
		@Override
		public int compare(final Object me, final Object you) {
			final Double one = (Double) StringUtils.toNumberSilent(
					me instanceof String ? (String) me : (String) Reflector.traverseContainer(me, "label"),
					Double.class, getLocale());
			final Double two = (Double) StringUtils.toNumberSilent(
					you instanceof String ? (String) you : (String) Reflector.traverseContainer(you, "label"),
					Double.class, getLocale());
			return Double.compare(one, two);
		}
	}
    private static final long serialVersionUID = 1L;
	/**
	 * The same character that FilterIndicator wraps in its spans.
	 */
	public static final String FILTER_INDICATOR = "\u2261";
	
	private Component title;
	private TextField<String> query;
	/**
	 * Null when built with the simple constructor, as are filterModel and columnQueries;
	 * onConfigure checks for this.
	 */
	private AjaxModalCheckBoxList filterControl;
	private ColumnQuery queryModel;
	private FilterModel filterModel;
	private ColumnQueries columnQueries;
	/**
	 * The filter list is shown only when both this flag and useQueryName are true.
	 */
	private boolean useFilterControl;
	private boolean useQueryName;
	/**
	 * Read by createEnhancedColumn whenever the filter list is rebuilt.
	 */
	private boolean numeric;

	/**
	 * True only while onAllSelect or onNoneSelect loops over the items. The items' setSelected
	 * reads it to apply the given state directly instead of cycling.
	 */
	private boolean bulkMode;

	/**
	 * Simple mode: the text field edits the caller's model, and the title component must have the
	 * id "title". An invisible "filter" container stands in for the list so the markup's filter
	 * tag still has a component. The query field starts visible here.
	 */
	public ViewColumnCaption(final String id, final Component title,
			final IModel<String> model) {
		super(id);
		Arg.notNull(title, "title");
		Arg.equal(title.getId(), "title", "title");
		Arg.notNull(model, "model");
		add(this.title = title);
		// The label is kept in a query model of its own, which belongs to no ColumnQueries.
		this.queryModel = new ColumnQuery(id, new Model<String>());
		add(query = new TextField<String>("query", model));
		final WebMarkupContainer filterControlDummy = new WebMarkupContainer("filter");
		filterControlDummy.setVisibilityAllowed(false);
		add(filterControlDummy);
		setOutputMarkupPlaceholderTag(true);
		setQueryVisible(true);
	}

	/**
	 * Delegates with the filter list turned off.
	 */
	public ViewColumnCaption(final String id, final Component title,
			final IModel<String> label, final ColumnQueries columnQueries,
			final String queryName, final boolean useQueryName) {
		this(id, title, label, columnQueries, queryName, useQueryName,
				false);
	}

	/**
	 * Delegates with indicateYes set to true.
	 */
	public ViewColumnCaption(final String id, final Component title,
                             final IModel<String> label, final ColumnQueries columnQueries,
                             final String queryName, final boolean useQueryName,
                             final boolean useFilterControl) {
		this(id, title, label, columnQueries, queryName, useQueryName,
				useFilterControl, true);
	}

	/**
	 * Reuses the ColumnQuery already registered under queryName, or creates and registers one, so
	 * captions for the same name share one query. The text field edits that query.
	 */
	public ViewColumnCaption(final String id, final Component title,
			final IModel<String> label, final ColumnQueries columnQueries,
			final String queryName, final boolean useQueryName,
			final boolean useFilterControl, final boolean indicateYes) {
		super(id);
		Arg.notNull(title, "title");
		Arg.equal(title.getId(), "title", "title");
		Arg.notNull(columnQueries, "columnQueries");
		Arg.notEmpty(queryName, "queryName");
		this.useQueryName = useQueryName;
		this.useFilterControl = useFilterControl;
		this.columnQueries = columnQueries;
		add(this.title = title);
		this.queryModel = columnQueries.getQueryModel(queryName);
		if (this.queryModel == null) {
			columnQueries.add(this.queryModel = new ColumnQuery(queryName,
					useQueryName, useFilterControl, label));
		}
		add(query = new TextField<String>("query", this.queryModel));
		add(filterControl = new AjaxModalCheckBoxList("filter", indicateYes,
                false, filterModel = new FilterModel(this.queryModel)) {
            private static final long serialVersionUID = 1L;

			@Override
			public void onAllSelect(final AjaxRequestTarget target) {
				bulkMode = true;
				for (final TextListItem i : filterModel.getObject()) {
					i.setSelected(true);
				}
				bulkMode = false;
			}

			@Override
			public void onClick(final AjaxRequestTarget target) {
				filterModel.clear();
				super.onClick(target);
			}

			@Override
			public void onNo(final AjaxRequestTarget target) {
				super.onNo(target);
				filterModel.clear();
			}

			@Override
			public void onNoneSelect(final AjaxRequestTarget target) {
				bulkMode = true;
				for (final TextListItem i : filterModel.getObject()) {
					i.setSelected(false);
				}
				bulkMode = false;
			}

			@Override
			public void onUpdate(final AjaxRequestTarget target,
					final AjaxCheckBox checkBox) {
				target.add(filterControl.getContent());
			}

			@Override
			public void onYes(final AjaxRequestTarget target) {
				@SuppressWarnings("unchecked")
				final List<? extends ISelectableListItem<String>> content = (List<? extends ISelectableListItem<String>>) getContentModel()
						.getObject();
				if (content != null) {
					final StringBuilder queryValue = new StringBuilder();
					for (final ISelectableListItem<String> item : content) {
						if (item.isSelected()) {
							if (queryValue.length() > 0) {
								queryValue.append("::");
							}
							queryValue.append(item.getName());
						}
					}
					ViewColumnCaption.this.queryModel.setQueryValue(queryValue
							.toString());
				}
				ViewColumnCaption.this.onSelect(target);
			}
		});
		// Auto sort is off so the "()" and "*" items stay first and the entries keep the
		// comparator order.
		filterControl.setAutoSort(false);
		filterControl.setLabel(new FilterIndicator());
		filterControl.setYesLabel(new StringResourceModel("filter", this, null));
		// Escaping is off because the label is HTML from FilterIndicator, and the entry labels are
		// escaped when they are created.
		filterControl.setEscapeModelStrings(false);
		filterControl.getContent().setNoneControlVisible(true);
		filterControl.getContent().setAllControlVisible(true);
		setOutputMarkupPlaceholderTag(true);
		// In this mode the free-text field is hidden by default.
		setQueryVisible(false);
	}

	/**
	 * Returns the char 0 when the query field has no AccessKey behavior.
	 */
	public char getAccessKey() {
		final AccessKey key = BehaviorUtils.get(query, AccessKey.class);
		if (key != null) {
			return key.getAccessKey();
		} else {
			return 0;
		}
	}

	public IModel<String> getLabel() {
		return queryModel.getLabelModel();
	}

	public TextField<String> getQueryField() {
		return query;
	}

	public boolean isNumericSorting() {
		return numeric;
	}

	public boolean isQueryVisible() {
		return query.isVisibilityAllowed();
	}

	public boolean isTitleVisible() {
		return title.isVisibilityAllowed();
	}

	/**
	 * Decided on each configure pass. In simple mode there is no filter control to toggle.
	 */
	@Override
	protected void onConfigure() {
		if (filterControl != null) {
			filterControl.setVisibilityAllowed(useFilterControl && useQueryName);
		}
		super.onConfigure();
	}

	/**
	 * Lets ColumnQueries react to the new query first, then sends a RefreshAjaxTargetEvent
	 * breadth-first from the page so listeners in the page receive this request's Ajax target.
	 */
	public void onSelect(final AjaxRequestTarget target) {
		columnQueries.onAfterSetQuery();
		send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
	}

	/**
	 * Each setAccessKey overload removes the previous AccessKey behavior first, so the new one
	 * replaces it.
	 */
	public void setAccessKey(final char accessKey) {
		BehaviorUtils.remove(query, AccessKey.class);
		query.add(new AccessKey(accessKey));
	}

	public void setAccessKey(final IModel<String> accessKey) {
		BehaviorUtils.remove(query, AccessKey.class);
		query.add(new AccessKey(accessKey));
	}

	public void setAccessKey(final String accessKey) {
		BehaviorUtils.remove(query, AccessKey.class);
		query.add(new AccessKey(accessKey));
	}

	/**
	 * Sets the label on the query model, which in the full mode is the ColumnQuery shared through
	 * ColumnQueries.
	 */
	public void setLabel(final IModel<String> label) {
		queryModel.setLabel(label);
	}

	public void setLabel(final String label) {
		queryModel.setLabel(new Model<String>(label));
	}

	public void setNumericSorting(final boolean numeric) {
		this.numeric = numeric;
	}

	/**
	 * Uses visibility-allowed, which isQueryVisible reads back.
	 */
	public void setQueryVisible(final boolean visible) {
		query.setVisibilityAllowed(visible);
	}

	public void setTitleVisible(final boolean visible) {
		title.setVisibilityAllowed(visible);
	}

}
