package dlab.web.navigation.view;

import dlab.util.text.StringUtils;
import dlab.web.search.SearchPanel;

import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.navigation.paging.IPageable;
import org.apache.wicket.markup.html.navigation.paging.IPageableItems;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

/**
 * Panel combining a search form, a paging navigator and a choice of items per page for one
 * pageable view. Subclasses run the search in {@link #performSearch(String, int)}, undo it in
 * {@link #resetSearch()} and re-render in {@link #onAjaxEvent(AjaxRequestTarget)}.
 */
public abstract class SearchablePagingNavigator extends Panel {
	private static final long serialVersionUID = 1L;

	/** Passed as the maximum number of search results: no maximum. */
	private static final int NO_MAXIMUM = -1;

	private final IPageable pageable;

	private SearchPanel searchPanel;

	private Component navigator;

	private SelectItemsPerPage selectItemsPerPage;

	private boolean autoHide = true;

	/**
	 * @param id Wicket identifier
	 * @param useQueryForm <code>true</code> gives the query field the focus
	 * @param allowAjaxNavigation <code>true</code> searches and pages by Ajax
	 * @param pageable the pageable view
	 */
	public SearchablePagingNavigator(final String id, final boolean useQueryForm, final boolean allowAjaxNavigation,
			final IPageable pageable) {
		super(id);
		this.pageable = pageable;
		// The placeholder tag lets an Ajax response show the panel again after it was hidden.
		setOutputMarkupPlaceholderTag(true);

		add(searchPanel = new SearchPanel("searchPanel", useQueryForm, allowAjaxNavigation) {
			private static final long serialVersionUID = 1L;

			@Override
			public int getMaximumSearchResultCount() {
				// A negative count means no maximum, as performSearch expects.
				return NO_MAXIMUM;
			}

			@Override
			public int getSearchResultCount() {
				return SearchablePagingNavigator.this.getSearchResultCount();
			}

			@Override
			public void onReset() {
				// Back to the first page, since the old page number may exceed the pages of the
				// new result.
				setCurrentPage(0);
				resetSearch();
			}

			@Override
			public void onSubmit(final String query) {
				setCurrentPage(0);
				performSearch(query, NO_MAXIMUM);
			}
		});

		if (pageable == null) {
			// Without a pageable view an empty container fills the "navigator" id so the markup
			// still matches; onConfigure keeps it hidden.
			navigator = new WebMarkupContainer("navigator");
		} else if (allowAjaxNavigation) {
			navigator = new PagingNavigator("navigator", pageable) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onAjaxEvent(final AjaxRequestTarget target) {
					SearchablePagingNavigator.this.onAjaxEvent(target);
				}
			};
		} else {
			// The plain Wicket navigator pages by full request; its name is qualified because this
			// package has its own PagingNavigator.
			navigator = new org.apache.wicket.markup.html.navigation.paging.PagingNavigator("navigator", pageable);
		}
		// Auto hide may hide the navigator, and the placeholder lets Ajax show it again.
		navigator.setOutputMarkupPlaceholderTag(true);
		add(navigator);

		// pageable is assigned by now; the start value is null when the view is not
		// IPageableItems.
		add(selectItemsPerPage = new SelectItemsPerPage("selectItemsPerPage", getItemsPerPage()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onUpdate(final AjaxRequestTarget target, final int itemsPerPage) {
				SearchablePagingNavigator.this.setItemsPerPage(itemsPerPage);
				onAjaxEvent(target);
			}
		});
	}

	/**
	 * @return current page of the view, or null without a pageable view
	 */
	public Integer getCurrentPage() {
		// The page number is narrowed from long to int.
		return pageable != null ? Integer.valueOf((int) pageable.getCurrentPage()) : null;
	}

	/**
	 * @return items per page of the view, or null when the view does not tell
	 */
	public Integer getItemsPerPage() {
		return pageable instanceof IPageableItems ? Integer.valueOf((int) ((IPageableItems) pageable).getItemsPerPage()) : null;
	}

	public String getQuery() {
		return searchPanel.getQuery();
	}

	/**
	 * @return the number of entries the current search found
	 */
	public abstract int getSearchResultCount();

	public boolean isSearchPanelVisible() {
		return searchPanel.isVisibilityAllowed();
	}

	/**
	 * Re-renders what the paging, the search or the items per page changed.
	 *
	 * @param target request target
	 */
	public abstract void onAjaxEvent(AjaxRequestTarget target);

	@Override
	protected void onConfigure() {
		super.onConfigure();
		// Without a pageable view there is nothing to page. With auto hide the paging shows only for
		// more than one page and the items per page only for more entries than the smallest choice.
		navigator.setVisibilityAllowed(pageable != null && (!autoHide || pageable.getPageCount() > 1));
		selectItemsPerPage.setVisibilityAllowed(pageable instanceof IPageableItems
				&& (!autoHide || ((IPageableItems) pageable).getItemCount() > SelectItemsPerPage.MIN_ITEM_COUNT));
	}

	/**
	 * Runs the search.
	 *
	 * @param query the query
	 * @param maxResultEntries maximum number of results, negative for no maximum
	 */
	public abstract void performSearch(String query, int maxResultEntries);

	/**
	 * Undoes the search.
	 */
	public abstract void resetSearch();

	/**
	 * @param autoHide <code>true</code> hides paging and items per page when there is nothing to
	 *            choose
	 */
	public void setAutoHide(final boolean autoHide) {
		this.autoHide = autoHide;
	}

	public void setCurrentPage(final int page) {
		if (pageable != null) {
			pageable.setCurrentPage(page);
		}
	}

	public void setItemsPerPage(final Integer itemsPerPage) {
		// A null value, or a view that is not IPageableItems, leaves the view unchanged, but the
		// selector still receives the value.
		if (pageable instanceof IPageableItems && itemsPerPage != null) {
			((IPageableItems) pageable).setItemsPerPage(itemsPerPage);
		}
		selectItemsPerPage.setItemsPerPage(itemsPerPage);
	}

	/**
	 * Sets the query model and runs its search.
	 *
	 * @param query query model
	 */
	public void setQuery(final IModel<String> query) {
		searchPanel.setQuery(query);
		// The query is read back through the panel, so the search uses the model's current value.
		search(getQuery());
	}

	/**
	 * Sets the query and runs its search.
	 *
	 * @param query the query
	 */
	public void setQuery(final String query) {
		setQuery(query, true);
	}

	/**
	 * Sets the query.
	 *
	 * @param query the query
	 * @param search <code>true</code> runs the search, <code>false</code> only shows the query
	 */
	public void setQuery(final String query, final boolean search) {
		searchPanel.setQuery(query);
		if (search) {
			search(query);
		}
	}

	/**
	 * @param queryRequired <code>true</code> refuses an empty query
	 */
	public void setQueryRequired(final boolean queryRequired) {
		((FormComponent<?>) searchPanel.get("searchForm:query")).setRequired(queryRequired);
	}

	public void setSearchHelp(final IModel<List<String>> searchHelp) {
		searchPanel.setSearchHelp(searchHelp);
	}

	public void setSearchPanelVisible(final boolean visible) {
		searchPanel.setVisibilityAllowed(visible);
	}

	private void search(final String query) {
		// An empty or null query resets instead of searching. Unlike a submit, this leaves the
		// current page as it is.
		if (StringUtils.isNotEmpty(query)) {
			performSearch(query, NO_MAXIMUM);
		} else {
			resetSearch();
		}
	}
}
