/*
 * Shows a sortable, paged table of generic content items whose outline, identifier, subject and
 * modified columns appear only when at least one scanned item carries the matching attributes. A
 * ContentProvider feeds a DataView of rows. Before each render, onConfigure scans the provider and
 * sets four column flags, which both the caption links and the per-row cells read. Location,
 * scope, paging and query calls go to a StructuralNavigator, while ordering and search string go
 * to the provider. init must run after contentProvider is set, since the captions, DataView and
 * navigator all take it. Subclasses supply onSelect, which runs when a row is clicked.
 */
package dlab.memyak.url;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.service.IOrderableContent;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.util.SortOrder;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ContentProvider;
import dlab.memyak.view.StructuralNavigator;
import dlab.memyak.view.ViewPanel;
import dlab.util.comparing.Ordering;
import dlab.util.text.StringUtils;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.navigation.view.SortableCaptionLink;
import dlab.web.profile.ProfileActionLink;
import dlab.web.session.DatenlaborSession;
import dlab.web.timedate.TimeAndDateIntervalLabel;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Abstract so each use decides what selecting a row does through onSelect.
 */
public abstract class LinkBrowserContentViewPanel extends ViewPanel implements IOrderableContent, IVisibilityCalculator {

	private static final long serialVersionUID = 1L;

	/**
	 * Header row holding the sortable caption links; it is hidden when the provider reports no
	 * items.
	 */
	private WebMarkupContainer contentCaption;

	private ContentProvider<GenericContent> contentProvider;

	private WebMarkupContainer contentRowWrapper;

	/**
	 * Each caption link is paired with a flag that calculateVisibility recomputes, and the row
	 * cells read that same flag so header and body columns stay aligned.
	 */
	private SortableCaptionLink identifierCaption;
	private boolean identifierDynamicColumnDisplay;

	private SortableCaptionLink outlineCaption;
	private boolean outlineDynamicColumnDisplay;

	private SortableCaptionLink modifiedCaption;
	private boolean modifiedDynamicColumnDisplay;

	private StructuralNavigator<GenericContent> structuralNavigator;

	private DataView<ILazyContentMapper<GenericContent>> contentRow;

	private SortableCaptionLink subjectCaption;
	private boolean subjectDynamicColumnDisplay;

	public LinkBrowserContentViewPanel(String id) {

		super(id);
		// Without an injected provider, one for GenericContent is built and sorted by
		// modifiedName, newest-first by the DESCENDING order.
		this.contentProvider = new ContentProvider<GenericContent>(GenericContent.class);
		this.contentProvider.setOrdering(new Ordering("modifiedName", SortOrder.DESCENDING));
		init();
	}

	public LinkBrowserContentViewPanel(String id, ContentProvider<GenericContent> contentProvider) {

		super(id);
		// Rejected up front because init hands the provider to the captions, the DataView and the
		// navigator.
		if (contentProvider == null) {
			throw new IllegalArgumentException("content provider must not be null");
		}
		this.contentProvider = contentProvider;
		init();
	}

	@Override
	public boolean calculateVisibility() {

		// calculate dynamic columns:
		Iterator<ILazyContentMapper<GenericContent>> iterator;
		// Flags are reset to false on every call, so a column disappears again once no scanned
		// item has its attributes.
		iterator = this.contentProvider.iterator();
		this.identifierDynamicColumnDisplay = false;
		this.outlineDynamicColumnDisplay = false;
		this.subjectDynamicColumnDisplay = false;
		this.modifiedDynamicColumnDisplay = false;
		// The scan stops as soon as all four flags are true; otherwise it runs until the iterator
		// is exhausted.
		while (iterator.hasNext() && (!this.identifierDynamicColumnDisplay || !this.outlineDynamicColumnDisplay || !this.subjectDynamicColumnDisplay || !this.modifiedDynamicColumnDisplay)) {
			ILazyContentMapper<GenericContent> item = iterator.next();
			if (item.getAttribute("outline") != null) {
				this.outlineDynamicColumnDisplay = true;
			}
			if (item.getAttribute("identifier") != null) {
				this.identifierDynamicColumnDisplay = true;
			}
			// The subject column is shown if either a subject or an abstract attribute is present.
			if (item.getAttribute("subject") != null || item.getAttribute("abstract") != null) {
				this.subjectDynamicColumnDisplay = true;
			}
			// Any one of the three modified attributes is enough to show the modified column.
			if (item.getAttribute("modifiedDate") != null || item.getAttribute("modifiedName") != null
					|| item.getAttribute("modifiedUid") != null) {
				this.modifiedDynamicColumnDisplay = true;
			}
		}
		this.outlineCaption.setVisibilityAllowed(this.outlineDynamicColumnDisplay);
		this.identifierCaption.setVisibilityAllowed(this.identifierDynamicColumnDisplay);
		this.subjectCaption.setVisibilityAllowed(this.subjectDynamicColumnDisplay);
		this.modifiedCaption.setVisibilityAllowed(this.modifiedDynamicColumnDisplay);

		// With a size of 0 the caption container is hidden. Its placeholder tag lets a later Ajax
		// refresh show it again.
		if (this.contentProvider.size() <= 0) {
			this.contentCaption.setVisibilityAllowed(false);
		} else {
			this.contentCaption.setVisibilityAllowed(true);
		}
		// Always true: the panel itself stays visible even with no rows, and only its parts are
		// switched.
		return true;
	}

	private WebMarkupContainer createContentCaption(String id) {

		WebMarkupContainer caption = new WebMarkupContainer(id);
		// The placeholder tag keeps a markup slot so Ajax can re-render the header after it was
		// hidden.
		caption.setOutputMarkupPlaceholderTag(true);

		Form<?> form = new Form("captionForm");
		caption.add(form);

		// Sortable column captions:
		form.add(this.outlineCaption = createOutlineCaption());
		form.add(this.identifierCaption = createIdentifierCaption());
		form.add(this.subjectCaption = createSubjectCaption());
		form.add(this.modifiedCaption = createModifiedCaption());
		return caption;
	}

	private SortableCaptionLink createIdentifierCaption() {

		// The link is tied to the shared provider and sorts on the single key "identifier"; the
		// caption text comes from the resource key of the same name.
		return new SortableCaptionLink("identifierCaption", new StringResourceModel("identifierCaption", this, null), this.contentProvider, new String[] { "identifier" });
	}

	private WebMarkupContainer createIdentifierCell(IGenericContent content, String anchor) {

		WebMarkupContainer identifierCell = new WebMarkupContainer("identifierCell");
		identifierCell.add(new Label("identifierLabel", content.getIdentifier()));
		// Hidden cells keep body columns in step with the identifier caption, which uses the same
		// flag.
		identifierCell.setVisibilityAllowed(this.identifierDynamicColumnDisplay);
		return identifierCell;
	}

	private SortableCaptionLink createModifiedCaption() {

		return new SortableCaptionLink("modifiedCaption", new StringResourceModel("modifiedCaption", this, null), this.contentProvider, new String[] { "modifiedDate" }) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {

				// Defers to the link's own click handling only if no ordering exists or
				// modifiedDate is already a key. Otherwise, for example under the default
				// modifiedName ordering, the first click replaces the ordering with modifiedDate
				// descending.
				if (LinkBrowserContentViewPanel.this.contentProvider.getOrdering() == null
						|| LinkBrowserContentViewPanel.this.contentProvider.getOrdering().containsKey("modifiedDate")) {
					super.onClick(target);
				} else {
					LinkBrowserContentViewPanel.this.contentProvider.setOrdering(new Ordering("modifiedDate", SortOrder.DESCENDING));
					// Because the ordering was changed directly, a refresh event is broadcast
					// breadth-first from the page so listeners can add their components to the
					// Ajax target.
					send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
				}
			}
		};
	}

	private WebMarkupContainer createModifiedCell(IGenericContent content) {

		WebMarkupContainer modifiedCell = new WebMarkupContainer("modifiedCell");
		// When the column is hidden, empty containers under the same ids keep the cell's component
		// tree complete without reading any modified fields from the content.
		if (this.modifiedDynamicColumnDisplay) {
			TimeAndDateIntervalLabel timeAndDateLabel = new TimeAndDateIntervalLabel("modifiedDateLabel", content.getModifiedDate());
			modifiedCell.add(timeAndDateLabel);
			ProfileActionLink modified = new ProfileActionLink("modifiedLink", new Model(content.getModifiedName()), new Model(content.getModifiedUid()));
			// The modifier's name is shown as a profile link, but the link is disabled.
			modified.setEnabled(false);
			modifiedCell.add(modified);
		} else {
			modifiedCell.add(new WebMarkupContainer("modifiedDateLabel"));
			modifiedCell.add(new WebMarkupContainer("modifiedLink"));
		}
		modifiedCell.setVisibilityAllowed(this.modifiedDynamicColumnDisplay);
		return modifiedCell;
	}

	private SortableCaptionLink createOutlineCaption() {

		return new SortableCaptionLink("outlineCaption", new StringResourceModel("outlineCaption", this, null), this.contentProvider, new String[] { "outline" });
	}

	private WebMarkupContainer createOutlineCell(IGenericContent content, String anchor) {

		WebMarkupContainer outlineCell = new WebMarkupContainer("outlineCell");
		outlineCell.add(new Label("outlineLabel", content.getOutline()));
		outlineCell.setVisibilityAllowed(this.outlineDynamicColumnDisplay);
		return outlineCell;
	}

	/**
	 * Public so the same click behaviour can be attached outside populateItem. The content is
	 * captured for the callback.
	 */
	public AjaxEventBehavior createSelectBehavior(final IGenericContent content) {

		AjaxEventBehavior onClickBehavior = new AjaxEventBehavior("onclick") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onBind() {

				// Adds a pointer cursor to whatever component the behaviour is bound to, so
				// clickable rows look clickable.
				getComponent().add(new AttributeModifier("style", "cursor:pointer;"));
				super.onBind();
			}

			@Override
			protected void onEvent(AjaxRequestTarget target) {

				// Every row click ends in the subclass's onSelect with the content of that row and
				// the current Ajax target.
				LinkBrowserContentViewPanel.this.onSelect(content, target);
			}
		};
		return onClickBehavior;
	}

	private SortableCaptionLink createSubjectCaption() {

		return new SortableCaptionLink("subjectCaption", new StringResourceModel("subjectCaption", this, null), this.contentProvider, new String[] { "subject" });
	}

	private WebMarkupContainer createSubjectCell(IGenericContent content, String anchor) {

		WebMarkupContainer subjectCell = new WebMarkupContainer("subjectCell");

		Label documentType = new Label("documentTypeLabel", content.getDocumentType());
		subjectCell.add(documentType);
		// The document type label is hidden when the type is empty, so only the subject shows.
		if (dlab.util.text.StringUtils.isEmpty(content.getDocumentType())) {
			documentType.setVisibilityAllowed(false);
		}

		// An empty subject falls back to the localized "noSubjectAvailable" string, so the cell is
		// never blank.
		Label subject = new Label("subjectLabel", dlab.util.text.StringUtils.isNotEmpty(content.getSubject()) ? content.getSubject() : getString("noSubjectAvailable"));
		subjectCell.add(subject);
		subjectCell.setVisibilityAllowed(this.subjectDynamicColumnDisplay);
		return subjectCell;
	}

	@Override
	public String getContentId() {

		// The location, scope and paging accessors below forward to the structural navigator,
		// which holds that state. Ordering and search string are read from the provider instead.
		return this.structuralNavigator.getContentId();
	}

	@Override
	public String getContentPath() {

		return this.structuralNavigator.getContentPath();
	}

	public ContentProvider<GenericContent> getContentProvider() {

		return this.contentProvider;
	}

	@Override
	public Scope getContentScope() {

		return this.structuralNavigator.getContentScope();
	}

	@Override
	public Scope getCurrentContentScope() {

		return this.structuralNavigator.getCurrentContentScope();
	}

	@Override
	public Integer getCurrentPage() {

		return this.structuralNavigator.getCurrentPage();
	}

	@Override
	public Scope getDefaultContentScope() {

		return this.structuralNavigator.getDefaultContentScope();
	}

	@Override
	public Integer getItemsPerPage() {

		return this.structuralNavigator.getItemsPerPage();
	}

	@Override
	public LinkedHashMap<String, SortOrder> getOrdering() {

		// Returns the provider's live ordering map. The modified caption's click logic depends on
		// its keys.
		return this.contentProvider.getOrdering();
	}

	@Override
	public String getSearchQueryString() {

		return this.contentProvider.getSearchQueryString();
	}

	public StructuralNavigator<GenericContent> getStructuralNavigator() {

		return this.structuralNavigator;
	}

	@Override
	public String getWorkspaceName() {

		return this.structuralNavigator.getWorkspaceName();
	}

	private void init() {

		// Lets the whole panel be hidden and re-shown through Ajax.
		setOutputMarkupPlaceholderTag(true);
		add(contentCaption = createContentCaption("contentCaption"));
		contentRowWrapper = new WebMarkupContainer("contentRowWrapper");
		contentRowWrapper.setOutputMarkupPlaceholderTag(true);
		add(contentRowWrapper);
		// Rows per page are taken from the session setting at construction time.
		contentRow = new DataView<ILazyContentMapper<GenericContent>>("contentRow", this.contentProvider, DatenlaborSession.get().getEntriesInRepeatingView()) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(Item<ILazyContentMapper<GenericContent>> item) {

				// The lazy mapper is unwrapped to the content object. Its content id serves both
				// as the anchor and as the input to the marker check.
				IGenericContent content = item.getModelObject().getObject();
				final String anchor = content.getContentId();
				final boolean marker = isMarkerIdentifier(anchor);

				item.add(createSelectBehavior(content));

				item.add(createOutlineCell(content, anchor));
				item.add(createIdentifierCell(content, anchor));
				item.add(createSubjectCell(content, anchor));
				item.add(createModifiedCell(content));

				// Class choice, for example: recent and marked gives "row recent selected", only
				// recent gives "row recent", only marked gives "row selected", and neither adds no
				// class modifier.
				if (isRecentContent(content, 5) && marker) {
					item.add(new AttributeModifier("class", "row recent selected"));
				} else if (isRecentContent(content, 5)) {
					item.add(new AttributeModifier("class", "row recent"));
				} else if (marker) {
					item.add(new AttributeModifier("class", "row selected"));
				}
			}
		};
		contentRowWrapper.add(contentRow);
		// The navigator drives paging of the DataView and the scope and location of the shared
		// provider.
		structuralNavigator = new StructuralNavigator<GenericContent>("repeatingViewNavigator", false, contentRow, this.contentProvider) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onAjaxEvent(AjaxRequestTarget target) {

				// Navigator Ajax events are re-broadcast breadth-first to this panel and its
				// children so they can refresh themselves.
				send(LinkBrowserContentViewPanel.this, Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}

			@Override
			public void onStructureChange(ContentPath contentPath) {

				// Structure changes come back through this panel's setContentPath, which forwards
				// the path to the navigator again.
				LinkBrowserContentViewPanel.this.setContentPath(contentPath);
			}
		};
		structuralNavigator.setQueryRequired(false);
		// Must come after the navigator is created because setContentScope forwards to it. The
		// default scope is CHILDREN.
		setContentScope(Scope.CHILDREN);
		add(structuralNavigator);
	}

	public boolean isStructuralChildrenVisible() {

		return this.structuralNavigator.isStructuralChildrenVisible();
	}

	@Override
	protected void onConfigure() {

		// Runs before super.onConfigure so the column flags are set before the DataView populates
		// rows for this render.
		calculateVisibility();
		super.onConfigure();
	}

	/**
	 * Called from the row click behaviour with the clicked content and the Ajax target.
	 */
	public abstract void onSelect(IGenericContent content, AjaxRequestTarget target);

	@Override
	public void setContentId(IContentId contentId) {

		this.structuralNavigator.setContentId(contentId);
	}

	@Override
	public void setContentId(String contentId) {

		this.structuralNavigator.setContentId(contentId);
	}

	@Override
	public void setContentPath(IContentPath contentPath) {

		this.structuralNavigator.setContentPath(contentPath);
	}

	@Override
	public void setContentPath(String contentPath) {

		this.structuralNavigator.setContentPath(contentPath);
	}

	@Override
	public void setContentScope(IModel<Scope> scope) {

		this.structuralNavigator.setContentScope(scope);
	}

	@Override
	public void setContentScope(Scope scope) {

		this.structuralNavigator.setContentScope(scope);
	}

	@Override
	public void setCurrentPage(Integer page) {

		// Null and negative pages are ignored, while page 0 is accepted. For example, -1 leaves
		// the navigator's current page unchanged.
		if (page != null && page.intValue() >= 0) {
			this.structuralNavigator.setCurrentPage(page);
		}
	}

	@Override
	public void setGenericParameter(String generic) {

		// not used at the moment
	}

	@Override
	public void setItemsPerPage(Integer items) {

		// Null, zero and negative sizes are ignored, so a value of 0 cannot empty the page size.
		if (items != null && items.intValue() > 0) {
			this.structuralNavigator.setItemsPerPage(items);
		}
	}

	@Override
	public void setOrdering(LinkedHashMap<String, SortOrder> ordering) {

		// Replaces the provider's ordering. The modified caption checks this map for a
		// modifiedDate key when clicked.
		this.contentProvider.setOrdering(ordering);
	}

	@Override
	public void setSearchQuery(IModel<String> query) {

		// Queries are stored on the navigator, though init marks a query as not required.
		this.structuralNavigator.setQuery(query);
	}

	@Override
	public void setSearchQuery(String query) {

		this.structuralNavigator.setQuery(query);
	}

	public void setStructuralChildrenVisible(boolean visible) {

		this.structuralNavigator.setStructuralChildrenVisible(visible);
	}

	@Override
	public void setWorkspaceName(IWorkspaceName workspaceName) {

		this.structuralNavigator.setWorkspaceName(workspaceName);
	}

	@Override
	public void setWorkspaceName(String workspaceName) {

		this.structuralNavigator.setWorkspaceName(workspaceName);
	}

	@Override
	public ColumnQueries getColumnQueries() {

		// Always returns null, so callers get no column queries from this panel and must handle
		// null.
		return null;
	}
}
