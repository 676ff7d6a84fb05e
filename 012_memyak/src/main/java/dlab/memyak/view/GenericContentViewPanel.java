package dlab.memyak.view;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.service.IOrderableContent;
import dlab.api.memyak.content.IContentIteratorConsumer;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.content.ILazyContentProvider;
import dlab.api.util.SortOrder;
import dlab.api.web.page.IVisibilityCalculator;
import dlab.content.manager.ContentListRequest;
import dlab.content.query.Query;
import dlab.content.query.QueryTerm;
import dlab.memyak.actions.GenericDueDateAction;
import dlab.memyak.actions.GenericIdentifierAction;
import dlab.memyak.actions.GenericOutlineAction;
import dlab.memyak.actions.GenericPriorityAction;
import dlab.memyak.actions.GenericResponsibilityAction;
import dlab.memyak.actions.GenericStatusAction;
import dlab.memyak.actions.GenericTaskIndicatorAction;
import dlab.memyak.actions.RemoveDocumentActionLink;
import dlab.memyak.content.location.ContentId;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.filter.ViewColumnCaption;
import dlab.memyak.locking.LockingInfoPanel;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.clone.ObjectCloner;
import dlab.util.comparing.Ordering;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.ExportActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.navigation.view.OpenActionLink;
import dlab.web.navigation.view.PagingNavigator;
import dlab.web.navigation.view.SortableCaptionLink;
import dlab.web.page.DatenlaborPage;
import dlab.web.profile.ProfileActionLink;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedText;
import dlab.web.timedate.TimeAndDateIntervalLabel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.Page;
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
import org.apache.wicket.request.resource.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericContentViewPanel extends ViewPanel implements
        IOrderableContent, IVisibilityCalculator {

	/**
	 * Constant for property "modifiedDate".
	 */
	public static final String ORDER_BY_MODIFICATION_PROPERTY = "modifiedDate";

	/**
	 * Constant for property "createdDate".
	 */
	public static final String ORDER_BY_CREATION_PROPERTY = "createdDate";

	/**
	 * Constant for property "dueDate".
	 */
	public static final String ORDER_BY_DUEDATE_PROPERTY = "dueDate";

	/**
	 * Constant for property "outline".
	 */
	public static final String ORDER_BY_OUTLINE_PROPERTY = "outline";

	/**
	 * Constant for property "subject".
	 */
	public static final String ORDER_BY_SUBJECT_PROPERTY = "subject";

	/**
	 * Constant for property "identifier".
	 */
	public static final String ORDER_BY_IDENTIFIER_PROPERTY = "identifier";

	/**
	 * Constant for property "responsibility".
	 */
	public static final String ORDER_BY_RESPONSIBILITY_PROPERTY = "responsibility";

	/**
	 * Constant for property "status".
	 */
	public static final String ORDER_BY_STATUS_PROPERTY = "status";

	/**
	 * Constant for property "priority".
	 */
	public static final String ORDER_BY_PRIORITY_PROPERTY = "priority";

	/**
	 * Constant for property "toDoEnabled".
	 */
	public static final String ORDER_BY_TASK_PROPERTY = "toDoEnabled";

	/**
	 * Model providing the localized text of the document count.
	 */
	private class DocumentCountModel extends Model<String> {

		/**
		 * Default value.
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// size() is asked on every render, so the text follows the current result: more than
			// one gives the formatted count, one gives the singular text, zero gives the "no
			// result" text.
			long size = GenericContentViewPanel.this.contentProvider.size();
			if (size > 1L) {
				return PropertyResource.getFormattedString(GenericContentViewPanel.class,
						GenericContentViewPanel.this.getLocale(), "documentCount", new Object[] { size });
			}
			if (size == 1L) {
				return PropertyResource.getString(GenericContentViewPanel.class,
						GenericContentViewPanel.this.getLocale(), "documentCountOneResult");
			}
			return PropertyResource.getString(GenericContentViewPanel.class,
					GenericContentViewPanel.this.getLocale(), "documentCountNoResult");
		}

	}
	
	private class SearchToggleLabel extends Model<String> {

		/**
		 * Default value.
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// "-" while column search is shown, so the link reads as "collapse"; "+" otherwise.
			return isColumnSearch() ? "-" : "+";
		}

	}

	/**
	 * The columns which can be visible in this document view
	 */
	public static enum Columns {
		ACTIONS, ATTACHMENT_INDICATOR, CREATED, DUEDATE, IDENTIFIER, MODIFIED, OUTLINE, PRIORITY, RESPONSIBILITY, STATUS, SUBJECT, TASK_INDICATOR
	}

	/**
	 * Logger for this class
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(GenericContentViewPanel.class);

	/**
	 * Default value.
	 */
	private static final long serialVersionUID = 1L;

	private ViewActionCaption actionCaption;

	private SortableCaptionLink attachmentCaption;

	private boolean attachmentDynamicColumnDisplay;

	private ColumnQueries columnQueries;

	/**
	 * Stores the view mode: - search at column top - search row above table
	 */
	private Boolean columnSearch;

	private WebMarkupContainer contentCaption;

	/**
	 * The content provider of the content list
	 */
	private ContentProvider<GenericContent> contentProvider;

	private DataView<ILazyContentMapper<GenericContent>> contentRow;

	private WebMarkupContainer contentRowWrapper;

	private ViewColumnCaption createdCaption;

	private boolean createdDynamicColumnDisplay;

	/** The label showing the document count. */
	private Label documentCount;

	/**
	 * Field specifying whether the document count is visible or not.
	 */
	private boolean documentCountVisible = true;

	private boolean documentTypeVisible = true;

	private SortableCaptionLink dueDateCaption;

	private boolean dueDateDynamicColumnDisplay;

	private boolean dynamicOutline = false;

	private ExportActionLink export;

	/**
	 * Field specifying whether the export link is visible or not.
	 */
	private boolean exportLinkVisible = true;

	private ViewColumnCaption identifierCaption;

	private boolean identifierDynamicColumnDisplay;

	private ViewColumnCaption modifiedCaption;

	private boolean modifiedDynamicColumnDisplay;

	private ViewColumnCaption outlineCaption;

	private boolean outlineDynamicColumnDisplay;

	private ViewColumnCaption priorityCaption;

	private boolean priorityDynamicColumnDisplay;

	private ViewColumnCaption responsibilityCaption;

	private boolean responsibilityDynamicColumnDisplay;

	private IndicatingAjaxActionLink searchToggle;

	private boolean searchToggleVisible = true;
	
	private ViewColumnCaption statusCaption;

	private boolean statusDynamicColumnDisplay;

	private StructuralNavigator<GenericContent> structuralNavigator;

	/** The bottom paging component. */
	private PagingNavigator bottomPaging;

	private ViewColumnCaption subjectCaption;

	private boolean subjectDynamicColumnDisplay;

	private SortableCaptionLink taskCaption;

	private boolean taskDynamicColumnDisplay;

	/** The columns configured as visible; lazily initialized. */
	private Set<Columns> visibleColumns;

	/**
	 * The default constructor.
	 * 
	 * @param id
	 *            A wicket id.
	 */
	public GenericContentViewPanel(String id) {
		super(id);
		// The provider is created with a fixed content class and sorted by modification date,
		// newest first. The second constructor keeps the ordering of the provider it is given.
		this.contentProvider = new ContentProvider<GenericContent>(
				GenericContent.class);
		this.getContentProvider().setOrdering(
				new Ordering(ORDER_BY_MODIFICATION_PROPERTY,
						SortOrder.DESCENDING));
		// init() must run after the provider is set, because the components it builds take the
		// provider as a constructor argument.
		this.init();
	}

	/**
	 * Constructor setting the content provider.
	 * 
	 * @param id
	 *            A wicket id.
	 * @param contentProvider
	 *            The content provider which provides the contents of this view.
	 */
	public GenericContentViewPanel(String id,
			ContentProvider<GenericContent> contentProvider) {
		super(id);
		// A null provider is rejected before init(), because every caption and the data view are
		// bound to it.
		if (contentProvider == null) {
			throw new IllegalArgumentException(
					"content provider must not be null");
		}
		this.contentProvider = contentProvider;
		this.init();
	}

	/**
	 * Synchronizes paging information with a given position anchor
	 * 
	 * @param contentId
	 *            An optional content identifier
	 */
	private void adaptPaging(String contentId) {
		// Only applies when jumping to an anchor is enabled and an identifier was given. An
		// identifier not present in the result (index below 0) leaves the current page unchanged.
		if (this.isJumpToAnchorPaging() && StringUtils.isNotEmpty(contentId)) {
			int index = this.getContentProvider().getIndexOf(contentId);
			if (index >= 0) {
				// Integer division maps a zero-based position to its page. For example, index 23
				// with 10 items per page gives page 2, the third page.
				this.setCurrentPage(index / (int) this.contentRow.getItemsPerPage());
			}
		}
	}

	/**
	 * Calculates the visibility of the columns and controls of this view from
	 * the view mode, the configured columns and the attributes present in the
	 * listed contents.
	 * 
	 * @return Always {@code true}
	 */
	public boolean calculateVisibility() {
		// The iterator is taken before the flags are reset. It walks every listed document, not
		// only the current page, so a column appears if any document anywhere in the result
		// carries the attribute.
		Iterator<ILazyContentMapper<GenericContent>> iterator = this.contentProvider
				.iterator();

		// This queries the content manager on each call. Status, priority, responsibility and task
		// columns are preset only when column search is on and task enabled content exists below
		// the current path.
		boolean columnSearchTask = this.isColumnSearch() && this.hasTaskEnabled();

		this.actionCaption.setActionsVisible(isColumnSearch());
		this.identifierCaption.setQueryVisible(isColumnSearch());
		this.outlineCaption.setQueryVisible(isColumnSearch());
		this.subjectCaption.setQueryVisible(isColumnSearch());
		this.responsibilityCaption.setQueryVisible(isColumnSearch());
		this.statusCaption.setQueryVisible(isColumnSearch());
		this.createdCaption.setQueryVisible(isColumnSearch());
		this.modifiedCaption.setQueryVisible(isColumnSearch());
		this.priorityCaption.setQueryVisible(isColumnSearch());
		// visible if column search is off and no query is visible
		this.structuralNavigator.setSearchPanelVisible(!isColumnSearch() && !this.getColumnQueries().isVisible());
		
		this.identifierDynamicColumnDisplay = isColumnSearch();
		this.outlineDynamicColumnDisplay = isColumnSearch();
		this.subjectDynamicColumnDisplay = isColumnSearch();
		this.attachmentDynamicColumnDisplay = false;
		this.dueDateDynamicColumnDisplay = false;
		this.statusDynamicColumnDisplay = columnSearchTask;
		this.priorityDynamicColumnDisplay = columnSearchTask;
		this.responsibilityDynamicColumnDisplay = columnSearchTask;
		this.taskDynamicColumnDisplay = columnSearchTask;
		this.modifiedDynamicColumnDisplay = isColumnSearch();
		this.createdDynamicColumnDisplay = isColumnSearch();

		// The scan stops as soon as every column flag is already true, so a listing where all
		// columns are shown early is not read to the end. Flags preset to true by column search
		// count as settled, so in column search mode the loop often ends after one document or
		// never starts.
		while (iterator.hasNext()
				&& (!identifierDynamicColumnDisplay
						|| !outlineDynamicColumnDisplay
						|| !attachmentDynamicColumnDisplay
						|| !subjectDynamicColumnDisplay
						|| !dueDateDynamicColumnDisplay
						|| !statusDynamicColumnDisplay
						|| !priorityDynamicColumnDisplay
						|| !responsibilityDynamicColumnDisplay
						|| !taskDynamicColumnDisplay
						|| !modifiedDynamicColumnDisplay
						|| !createdDynamicColumnDisplay)) {
			ILazyContentMapper<GenericContent> document = iterator.next();

			if (document.getAttribute("outline") != null) {
				this.outlineDynamicColumnDisplay = true;
			}
			if (document.getAttribute("identifier") != null) {
				this.identifierDynamicColumnDisplay = true;
			}
			if ((document.getAttribute("subject") != null)
					|| (document.getAttribute("abstract") != null)) {
				this.subjectDynamicColumnDisplay = true;
			}
			if (document.hasAttribute("attachmentNames")
					|| document.hasAttribute("imageNames")) {
				this.attachmentDynamicColumnDisplay = true;
			}
			// this implies all other properties are visible as well
			if (this.isColumnSearch()
					&& document.getBoolean("taskControlEnabled")) {
				this.taskDynamicColumnDisplay = true;
				this.dueDateDynamicColumnDisplay = true;
				this.responsibilityDynamicColumnDisplay = true;
				this.statusDynamicColumnDisplay = true;
				this.priorityDynamicColumnDisplay = true;
			}

			if (document.getAttribute("modifiedDate") != null
					|| document
							.getAttribute("modifiedName") != null
					|| document.getAttribute("modifiedUid") != null) {
				this.modifiedDynamicColumnDisplay = true;
			}
			if (document.getAttribute("createdDate") != null
					|| document.getAttribute("createdName") != null
					|| document.getAttribute("createdUid") != null) {
				this.createdDynamicColumnDisplay = true;
			}
		}
		// With dynamic outline, the outline column needs both a document that has an outline and
		// the OUTLINE column to be configured. Otherwise only the configuration decides, and
		// document content is ignored.
		if (isDynamicOutline()) {
			this.outlineDynamicColumnDisplay = this.outlineDynamicColumnDisplay && this.getColumnsVisible().contains(Columns.OUTLINE);
		} else {
			this.outlineDynamicColumnDisplay = this.getColumnsVisible().contains(Columns.OUTLINE);
		}
		// The second pass gives the configured column set the final say. A column found in the
		// data stays hidden unless it is also listed in getColumnsVisible().
		this.identifierDynamicColumnDisplay = this.identifierDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.IDENTIFIER);
		this.subjectDynamicColumnDisplay = this.subjectDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.SUBJECT);
		this.attachmentDynamicColumnDisplay = this.attachmentDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.ATTACHMENT_INDICATOR);
		this.taskDynamicColumnDisplay = this.taskDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.TASK_INDICATOR);
		this.statusDynamicColumnDisplay = this.statusDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.STATUS);
		this.priorityDynamicColumnDisplay = this.priorityDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.PRIORITY);
		this.responsibilityDynamicColumnDisplay = this.responsibilityDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.RESPONSIBILITY);
		this.dueDateDynamicColumnDisplay = this.dueDateDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.DUEDATE);
		this.modifiedDynamicColumnDisplay = this.modifiedDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.MODIFIED);
		this.createdDynamicColumnDisplay = this.createdDynamicColumnDisplay
				&& this.getColumnsVisible().contains(Columns.CREATED);
		// The actions column is forced on in column search mode because its caption holds the
		// search button.
		this.actionCaption.setVisibilityAllowed(this.getColumnsVisible().contains(Columns.ACTIONS) || isColumnSearch());
		this.outlineCaption.setVisibilityAllowed(outlineDynamicColumnDisplay);
		this.identifierCaption.setVisibilityAllowed(identifierDynamicColumnDisplay);
		this.subjectCaption.setVisibilityAllowed(subjectDynamicColumnDisplay);
		this.attachmentCaption.setVisibilityAllowed(attachmentDynamicColumnDisplay);
		// The task caption also needs at least one listed document. Other captions do not check
		// the count.
		this.taskCaption.setVisibilityAllowed(taskDynamicColumnDisplay && this.getColumnsVisible().contains(Columns.TASK_INDICATOR) && this.contentProvider.size() > 0);
		this.statusCaption.setVisibilityAllowed(statusDynamicColumnDisplay && this.getColumnsVisible().contains(Columns.STATUS));
		this.priorityCaption.setVisibilityAllowed(priorityDynamicColumnDisplay && this.getColumnsVisible().contains(Columns.PRIORITY));
		this.responsibilityCaption.setVisibilityAllowed(responsibilityDynamicColumnDisplay && this.getColumnsVisible().contains(Columns.RESPONSIBILITY));
		this.dueDateCaption.setVisibilityAllowed(dueDateDynamicColumnDisplay && this.getColumnsVisible().contains(Columns.DUEDATE));
		this.modifiedCaption.setVisibilityAllowed(modifiedDynamicColumnDisplay);
		this.createdCaption.setVisibilityAllowed(createdDynamicColumnDisplay);
		// An empty result hides the caption row unless column search is on. In that mode the
		// caption row holds the query fields, and hiding it would leave no way to change a search
		// that matched nothing.
		if (contentProvider.size() <= 0 && !this.isColumnSearch()) {
			this.contentCaption.setVisibilityAllowed(false);
		} else {
			this.contentCaption.setVisibilityAllowed(true);
		}

		this.searchToggle.setVisibilityAllowed(this.isSearchToggleVisible());
		// The count is shown for a non-empty result, or for an empty result of an active column
		// query, so that "no result" is reported for a search but not for an empty folder.
		this.documentCount
				.setVisibilityAllowed(this.isDocumentCountVisible()
						&& ((this.isColumnSearch() && StringUtils
								.isNotEmpty(this.getColumnQueries().getQuery())) || this
								.getContentProvider().size() > 0));

		// Export needs at least one listed document. An empty list would export only the header
		// line.
		this.export.setVisibilityAllowed(this.isExportLinkVisible()
				&& !this.getContentProvider().getLazyList().isEmpty());
		// Always returns true; visibility is applied through setVisibilityAllowed on the
		// components instead.
		return true;
	}

	/**
	 * Clears all queries
	 */
	private void clearQueries() {
		this.getColumnQueries().clearQuery();
		this.structuralNavigator.resetSearch();
	}

	/**
	 * Creates the action caption
	 * 
	 * @param captionForm
	 *            List form.
	 * @return ActionCaption
	 */
	private ViewActionCaption createActionCaption(Form<?> captionForm) {
		Label title = new Label("title", new StringResourceModel(
				"actionCaption", this, null));
		ActionPanel actions = new ActionPanel("actions");

		IndicatingAjaxSubmitActionLink search = new IndicatingAjaxSubmitActionLink(
				DatenlaborApplication.get().getNavigationConfig()
						.getLabelSearch()) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// The search button only exists in column search mode.
				setVisibilityAllowed(GenericContentViewPanel.this
						.isColumnSearch());
				return this.isVisibilityAllowed();
			}

			@Override
			public void onSubmit(AjaxRequestTarget target, Form<?> form) {
				// Searching copies the column query into the provider and restarts at page 0, then
				// refreshes the whole page over Ajax.
				GenericContentViewPanel.this.getContentProvider()
						.setSearchQuery(
								GenericContentViewPanel.this
										.getColumnQueries().getQuery());
				GenericContentViewPanel.this.setCurrentPage(0);
				this.send(this.getPage(), Broadcast.BREADTH,
						new RefreshAjaxTargetEvent(target));
			}
		};
		// Pressing Enter in a caption query field triggers this search.
		search.setOnEnterSubmit(true);
		actions.add(search);
		ViewActionCaption caption = new ViewActionCaption("actionCaption",
				title, actions);

		return caption;
	}

	/**
	 * Creates a generic actions cell for as many actions as specified.
	 * 
	 * @param content
	 *            The content to display.
	 * @param anchor
	 *            The anchor which enables to jump to exactly this position in
	 *            the ongoing page after browser back navigation
	 * @return {@link WebMarkupContainer} containing the cell components.
	 */
	private WebMarkupContainer createActionCell(IGenericContent content,
			String anchor) {

		WebMarkupContainer container = new WebMarkupContainer("actionCell");

		ActionPanel actions = new ActionPanel("viewActions");
		container.add(actions);

		// Subclasses can extend the row actions by overriding createActions. The default list is
		// open, then remove.
		List<AbstractAction> actionList = this.createActions(content, anchor);

		actions.addAll(actionList);

		// Same rule as the actions caption, so header and cells show or hide together.
		container.setVisibilityAllowed(getColumnsVisible().contains(Columns.ACTIONS) || isColumnSearch());

		return container;
	}

	/**
	 * Creates a set of actions for given content
	 * 
	 * @param content
	 *            The content to display.
	 * @param anchor
	 *            The anchor which enables to jump to exactly this position in
	 *            the ongoing page after browser back navigation
	 * @return A list of actions associated with such a content
	 */
	protected List<AbstractAction> createActions(IGenericContent content,
			String anchor) {
		List<AbstractAction> actionList = new ArrayList<AbstractAction>();
		actionList.add(this.createOpenLink(content, anchor));
		RemoveDocumentActionLink removeLink = createRemoveLink(content);
		actionList.add(removeLink);
		return actionList;
	}

	/**
	 * Creates the attachmentCaption
	 * 
	 * @return {@link SortableCaptionLink}
	 */
	private SortableCaptionLink createAttachmentCaption() {
		return new SortableCaptionLink("attachmentCaption",
				new StringResourceModel("attachmentCaption", this, null),
				this.contentProvider,
				new String[] { "attachmentNames::imageNames" }) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// The first click on a column that is not in the current ordering switches to this
				// column alone, in ascending order. Further clicks use the inherited handling.
				// With no ordering at all, the inherited handling is used as well.
				if ((GenericContentViewPanel.this.contentProvider.getOrdering() != null)
						&& !GenericContentViewPanel.this.contentProvider
								.getOrdering()
								.containsKey("attachmentNames::imageNames")) {
					GenericContentViewPanel.this.contentProvider
							.setOrdering(new Ordering(
									"attachmentNames::imageNames",
									SortOrder.ASCENDING));
					this.send(this.getPage(), Broadcast.BREADTH,
							new RefreshAjaxTargetEvent(target));
				} else {
					super.onClick(target);
				}
			}
		};
	}

	/**
	 * Creates the attachment indicator cell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createAttachmentCell(IGenericContent document) {

		WebMarkupContainer container = new WebMarkupContainer("attachmentCell");

		Label attachmentIndicatorField = new Label("attachmentIndicator",
				new StringResourceModel("attachmentIndicatorLabel", this, null));
		container.add(attachmentIndicatorField);

		// Visibility of the cell follows the flag computed in calculateVisibility, which runs in
		// onConfigure before the rows are built.
		container.setVisibilityAllowed(this.attachmentDynamicColumnDisplay);

		if (!document.isAttachmentAvailable()) {
			// The cell keeps its place in the row while the indicator inside is hidden, so columns
			// stay aligned.
			attachmentIndicatorField.setVisibilityAllowed(false);
		}

		return container;
	}

	/**
	 * Creates a button for resetting the column queries.
	 * 
	 * @return AbstractActionlink
	 */
	private AbstractAction createColumnQueryResetButton() {
		AbstractAction reset = new IndicatingAjaxActionLink(
				"resetColumnQueries", DatenlaborApplication.get()
						.getNavigationConfig().getLabelReset()) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				// Reset only shows in column search mode and only when a query is set.
				this.setVisibilityAllowed(GenericContentViewPanel.this
						.isColumnSearch()
						&& StringUtils.isNotEmpty(GenericContentViewPanel.this
								.getColumnQueries().getQuery()));
				return this.isVisibilityAllowed();
			}

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Clears both the column query and the navigator search, so no query stays active
				// from the other mode.
				GenericContentViewPanel.this.clearQueries();
				this.send(this.getPage(), Broadcast.BREADTH,
						new RefreshAjaxTargetEvent(target));
			}
		};
		return reset;
	}

	/**
	 * Creates all captions for columns and the columns themselves.
	 * 
	 * @param id
	 *            A wicket id.
	 * @return A web markup container containing all captions
	 */
	private WebMarkupContainer createContentCaption(String id) {
		WebMarkupContainer container = new WebMarkupContainer(id);
		// A placeholder tag lets Ajax show the caption row again after it was hidden for an empty
		// result.
		container.setOutputMarkupPlaceholderTag(true);
		// All captions share one form, so their query fields are submitted together by the search
		// button.
		Form<?> captionForm = new Form<>("captionForm");
		container.add(captionForm);
		captionForm.add(this.actionCaption = this
				.createActionCaption(captionForm));
		captionForm.add(this.outlineCaption = this.createOutlineCaption());
		captionForm.add(this.identifierCaption = this
				.createIdentifierCaption());
		captionForm.add(this.subjectCaption = this.createSubjectCaption());
		captionForm.add(this.attachmentCaption = this
				.createAttachmentCaption());
		captionForm.add(this.taskCaption = this.createTaskCaption());
		captionForm.add(this.statusCaption = this.createStatusCaption());
		captionForm.add(this.priorityCaption = this.createPriorityCaption());
		captionForm.add(this.dueDateCaption = this.createDueDateCaption());
		captionForm.add(this.responsibilityCaption = this
				.createResponsibilityCaption());
		captionForm.add(this.modifiedCaption = this.createModifiedCaption());
		captionForm.add(this.createdCaption = this.createCreatedCaption());
		return container;
	}

	/**
	 * Creates the {@link ViewColumnCaption} for the cell document creater name
	 * 
	 * @return {@link ViewColumnCaption} to be rendered
	 */
	private ViewColumnCaption createCreatedCaption() {
		SortableCaptionLink title = new SortableCaptionLink("title",
				new StringResourceModel("createdCaption", this, null),
				this.contentProvider,
				new String[] { ORDER_BY_CREATION_PROPERTY }) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// A new sort on creation date starts descending, so the newest documents come
				// first. The same applies to due date and modification date.
				if (GenericContentViewPanel.this.contentProvider.getOrdering() != null
						&& !GenericContentViewPanel.this.contentProvider
								.getOrdering().containsKey(
										ORDER_BY_CREATION_PROPERTY)) {
					GenericContentViewPanel.this.contentProvider
							.setOrdering(new Ordering(
									ORDER_BY_CREATION_PROPERTY,
									SortOrder.DESCENDING));
					this.send(this.getPage(), Broadcast.BREADTH,
							new RefreshAjaxTargetEvent(target));
				} else {
					super.onClick(target);
				}
			}
		};
		// The creation caption searches on the creator name, although it sorts by creation date.
		// The modification caption does the same with the editor name.
		ViewColumnCaption caption = new ViewColumnCaption("createdCaption",
				title, title.getLabel(), this.getColumnQueries(),
				"createdName", true, true);
		return caption;
	}

	/**
	 * Creates the creation cell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return {@link WebMarkupContainer} with the components inside
	 */
	private WebMarkupContainer createCreatedCell(IGenericContent document) {

		WebMarkupContainer container = new WebMarkupContainer("createdCell");

		if (this.createdDynamicColumnDisplay) {
			TimeAndDateIntervalLabel dateLabel = new TimeAndDateIntervalLabel(
					"createdDateLabel", document.getCreatedDate());
			container.add(dateLabel);
			ProfileActionLink link = new ProfileActionLink("createdLink",
					new Model<String>(document.getCreatedName()), new Model<String>(document.getCreatedUid()));
			container.add(link);
		} else {
			// Hidden cells still get empty containers with the same ids, because the markup always
			// expects these children.
			container
					.add(new WebMarkupContainer("createdDateLabel"));
			container.add(new WebMarkupContainer("createdLink"));
		}

		container.setVisibilityAllowed(this.createdDynamicColumnDisplay);
		return container;

	}

	/**
	 * Creates the dueDateCaption
	 * 
	 * @return {@link SortableCaptionLink}
	 */
	private SortableCaptionLink createDueDateCaption() {
		SortableCaptionLink caption = new SortableCaptionLink(
				"dueDateCaption", new StringResourceModel("dueDateCaption",
						this, null), this.contentProvider,
				new String[] { ORDER_BY_DUEDATE_PROPERTY }) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				if ((GenericContentViewPanel.this.contentProvider.getOrdering() != null)
						&& !GenericContentViewPanel.this.contentProvider
								.getOrdering().containsKey(
										ORDER_BY_DUEDATE_PROPERTY)) {
					GenericContentViewPanel.this.contentProvider
							.setOrdering(new Ordering(
									ORDER_BY_DUEDATE_PROPERTY,
									SortOrder.DESCENDING));
					this.send(this.getPage(), Broadcast.BREADTH,
							new RefreshAjaxTargetEvent(target));
				} else {
					super.onClick(target);
				}
			}
		};
		return caption;
	}

	/**
	 * Creates the due date cell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createDueDateCell(IGenericContent document) {

		WebMarkupContainer container = new WebMarkupContainer("dueDateCell");

		Component dueDateField = null;
		if (this.dueDateDynamicColumnDisplay) {
			dueDateField = new GenericDueDateAction("dueDate", new Model<IGenericContent>(
					document), true) {

				/**
				 * Default value.
				 */
				private static final long serialVersionUID = 1L;

				@Override
				public void onSubmit(AjaxRequestTarget target) {
					// Remembers this row so the page returns to it after the edit reloads the
					// list.
					GenericContentViewPanel.this.setJumpToAnchorOnLoad(document.getContentId(), false);
					super.onSubmit(target);
				}
				
			};
		} else {
			// An empty container with the same id keeps the markup matched when the column is
			// hidden.
			dueDateField = new WebMarkupContainer("dueDate");
		}
		container.add(dueDateField);

		container.setVisibilityAllowed(this.dueDateDynamicColumnDisplay);
		return container;
	}

	/**
	 * Creates the link exporting the listed contents as semicolon separated
	 * text.
	 * 
	 * @param id
	 *            A wicket id.
	 * @return {@link ExportActionLink}
	 */
	private ExportActionLink createExportLink(String id) {
		return new ExportActionLink(id) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public String getExportText(IResource.Attributes attributes) {

				// Header and data rows must keep the same order and number of fields. Change both
				// together.
				StringBuilder buffer = new StringBuilder();
				buffer.append(getString("outlineCaption"));
				buffer.append(";");
				buffer.append(getString("identifierCaption"));
				buffer.append(";");
				buffer.append(getString("urlCaption"));
				buffer.append(";");
				buffer.append(getString("documentTypeCaption"));
				buffer.append(";");
				buffer.append(getString("subjectCaption"));
				buffer.append(";");
				buffer.append(getString("abstractCaption"));
				buffer.append(";");
				buffer.append(getString("bodyCaption"));
				buffer.append(";");
				buffer.append(getString("statusCaption"));
				buffer.append(";");
				buffer.append(getString("priorityCaption"));
				buffer.append(";");
				buffer.append(getString("dueDateCaption"));
				buffer.append(";");
				buffer.append(getString("responsibilityCaption"));
				buffer.append(";");
				buffer.append(getString("modifiedCaption"));
				buffer.append(";");
				buffer.append(getString("modifiedCaption"));
				buffer.append("\n");

				Iterator<ILazyContentMapper<GenericContent>> mapperIterator = GenericContentViewPanel.this
						.getContentProvider().getLazyList().iterator();

				// Exports the whole lazy list, not only the visible page. Each content gets the
				// workspace configuration before its getters are read, as in populateItem.
				while (mapperIterator.hasNext()) {
					GenericContent content = mapperIterator.next().getObject();
					content.setWorkspaceConfig(GenericContentViewPanel.this.getWorkspaceConfig());

					buffer.append(this.prepare(content.getOutline()));
					buffer.append(";");
					buffer.append(this.prepare(content.getIdentifier()));
					buffer.append(";");
					buffer.append(this.prepare(content.getUrl()));
					buffer.append(";");
					buffer.append(this.prepare(content.getDocumentType()));
					buffer.append(";");
					buffer.append(this.prepare(content.getSubject()));
					buffer.append(";");
					buffer.append(this.prepare(content.getAbstract()));
					buffer.append(";");
					buffer.append(this.prepare(content.getBody()));
					buffer.append(";");
					buffer.append(this.prepare(content.getStatus()));
					buffer.append(";");
					buffer.append(this.prepare(content.getPriority()));
					buffer.append(";");
					buffer.append(this.prepare(content.getDueDate()));
					buffer.append(";");
					// Reads responsibility without a null check, so every exported content is
					// expected to have a responsibility object.
					buffer.append(this.prepare(content.getResponsibility()
							.getTagString()));
					buffer.append(";");
					buffer.append(this.prepare(content.getModifiedDate()));
					buffer.append(";");
					buffer.append(this.prepare(content.getModifiedName()));
					buffer.append("\n");
				}

				return buffer.toString();
			}

			// Calendars are formatted in the session time zone and the link's locale before the
			// same escaping is applied.
			private String prepare(Calendar calendar) {
				return this.prepare(CalendarFormatter.formatDate(calendar,
						DatenlaborSession.get().getTimeZone(), this.getLocale(),
						2));
			}

			private String prepare(String value) {
				if (value == null) {
					return "";
				}
				// "\r\n" must be replaced before "\n". Otherwise the "\r" would remain and break
				// the line in the export. Each line break becomes a pilcrow sign, so one document
				// stays on one line.
				value = value.replaceAll("\r\n", "¶");
				value = value.replaceAll("\n", "¶");
				// A semicolon is the field separator, so semicolons inside a value become commas
				// to keep the number of fields per row fixed. Null values export as empty fields.
				value = value.replaceAll(";", ",");
				return value;

			}
		};
	}

	/**
	 * Creates the {@link ViewColumnCaption} for the cell document identifier
	 * 
	 * @return {@link ViewColumnCaption} to be rendered
	 */
	private ViewColumnCaption createIdentifierCaption() {
		SortableCaptionLink link = new SortableCaptionLink("title",
				new StringResourceModel("identifierCaption", this, null),
				this.contentProvider,
				new String[] { ORDER_BY_IDENTIFIER_PROPERTY });
		ViewColumnCaption caption = new ViewColumnCaption("identifierCaption",
				link, link.getLabel(), this.getColumnQueries(),
				ORDER_BY_IDENTIFIER_PROPERTY, true);
		return caption;
	}

	/**
	 * Creates the identifier cell
	 * 
	 * @param document
	 *            The {@link IGenericContent}.
	 * @param anchor
	 *            An implicit anchor enabling to jump to exactly this position
	 *            in the ongoing page next time it gets loaded
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createIdentifierCell(final IGenericContent document, String anchor) {

		WebMarkupContainer container = new WebMarkupContainer("identifierCell");

		Component identifierField = null;
		if (this.identifierDynamicColumnDisplay) {
			identifierField = new GenericIdentifierAction("identifierLabel",
					new Model<IGenericContent>(document), true) {

				/**
				 * Default value.
				 */
				private static final long serialVersionUID = 1L;
				
				@Override
				protected void onSubmit(AjaxRequestTarget target) {
					GenericContentViewPanel.this.setJumpToAnchorOnLoad(document.getContentId(), false);
					super.onSubmit(target);
				}
				
			};
		} else {
			identifierField = new WebMarkupContainer("identifierLabel");
		}
		container.add(identifierField);

		container
				.setVisibilityAllowed(this.identifierDynamicColumnDisplay);
		return container;
	}

	/**
	 * Creates the {@link ViewColumnCaption} for the cell document editor name
	 * 
	 * @return {@link ViewColumnCaption} to be rendered
	 */
	private ViewColumnCaption createModifiedCaption() {
		SortableCaptionLink title = new SortableCaptionLink("title",
				new StringResourceModel("modifiedCaption", this, null),
				this.contentProvider,
				new String[] { ORDER_BY_MODIFICATION_PROPERTY }) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				if ((GenericContentViewPanel.this.contentProvider.getOrdering() != null)
						&& !GenericContentViewPanel.this.contentProvider
								.getOrdering().containsKey(
										ORDER_BY_MODIFICATION_PROPERTY)) {
					GenericContentViewPanel.this.contentProvider
							.setOrdering(new Ordering(
									ORDER_BY_MODIFICATION_PROPERTY,
									SortOrder.DESCENDING));
					this.send(this.getPage(), Broadcast.BREADTH,
							new RefreshAjaxTargetEvent(target));
				} else {
					super.onClick(target);
				}
			}
		};
		ViewColumnCaption caption = new ViewColumnCaption("modifiedCaption",
				title, title.getLabel(), this.getColumnQueries(),
				"modifiedName", true, true);
		return caption;
	}

	/**
	 * Creates the modification cell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createModifiedCell(IGenericContent document) {
		WebMarkupContainer container = new WebMarkupContainer("modifiedCell");

		Component dateLabel;
		Component nameLabel;
		if (this.modifiedDynamicColumnDisplay) {
			dateLabel = new TimeAndDateIntervalLabel("modifiedDateLabel",
					document.getModifiedDate());
			nameLabel = new ProfileActionLink("modifiedLink", new Model<String>(
					document.getModifiedName()), new Model<String>(document.getModifiedUid()));
		} else {
			dateLabel = new WebMarkupContainer("modifiedDateLabel");
			nameLabel = new WebMarkupContainer("modifiedLink");
		}
		container.add(dateLabel);
		container.add(nameLabel);

		container.setVisibilityAllowed(this.modifiedDynamicColumnDisplay);
		return container;
	}

	/**
	 * Creates the {@link AbstractAction} for opening a {@link GenericContent}
	 * 
	 * @param document
	 *            The {@link IGenericContent} to force open.
	 * @param anchor
	 *            An implicit anchor enabling to jump to exactly this position
	 *            in the ongoing page next time it gets loaded
	 * @return AbstractActionlink to be rendered
	 */
	protected AbstractAction createOpenLink(final IGenericContent document,
			String anchor) {
		OpenActionLink openLink = new OpenActionLink() {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// The Ajax target is null here because the open link is not an Ajax link.
				GenericContentViewPanel.this.onOpenDocument(document, anchor, null);
			}
		};
		// Opening the document carries the anchor, so the browser back navigation can return to
		// this row.
		openLink.setAnchorDestination(anchor);
		return openLink;
	}

	/**
	 * Creates the {@link AbstractAction} for opening a {@link GenericContent}
	 * 
	 * @param id
	 *            A wicket id.
	 * @param document
	 *            The {@link IGenericContent} to force open.
	 * @param anchor
	 *            An implicit anchor enabling to jump to exactly this position
	 *            in the ongoing page next time it gets loaded
	 * @return AbstractActionlink to be rendered
	 */
	protected AbstractAction createOpenLink(String id,
			final IGenericContent document, String anchor) {
		OpenActionLink openLink = new OpenActionLink(id) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				GenericContentViewPanel.this.onOpenDocument(document, anchor, null);
			}
		};
		openLink.setAnchorDestination(anchor);
		return openLink;
	}

	/**
	 * Creates the {@link ViewColumnCaption} for the cell document path
	 * 
	 * @return {@link ViewColumnCaption} to be rendered
	 */
	private ViewColumnCaption createOutlineCaption() {
		SortableCaptionLink link = new SortableCaptionLink("title",
				new StringResourceModel("outlineCaption", this, null),
				this.contentProvider,
				new String[] { ORDER_BY_OUTLINE_PROPERTY });
		return new ViewColumnCaption("outlineCaption", link, link.getLabel(),
				this.getColumnQueries(), ORDER_BY_OUTLINE_PROPERTY, true);
	}

	/**
	 * Creates the outline cell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createOutlineCell(final IGenericContent document, String anchor) {

		WebMarkupContainer container = new WebMarkupContainer("outlineCell");

		Component pathField = null;
		if (this.outlineDynamicColumnDisplay) {
			pathField = new GenericOutlineAction("outlineLabel", new Model<IGenericContent>(
					document), true) {

				/**
				 * Default value.
				 */
				private static final long serialVersionUID = 1L;

				@Override
				protected void onSubmit(AjaxRequestTarget target) {
					GenericContentViewPanel.this.setJumpToAnchorOnLoad(document.getContentId(), false);
					super.onSubmit(target);
				}
				
			};
		} else {
			pathField = new WebMarkupContainer("outlineLabel");
		}
		container.add(pathField);

		container
				.setVisibilityAllowed(this.outlineDynamicColumnDisplay);
		return container;
	}

	/**
	 * Creates the priorityCaption
	 * 
	 * @return {@link ViewColumnCaption}
	 */
	private ViewColumnCaption createPriorityCaption() {
		SortableCaptionLink title = new SortableCaptionLink("title",
				new StringResourceModel("priorityCaption", this, null),
				this.contentProvider,
				new String[] { ORDER_BY_PRIORITY_PROPERTY });
		ViewColumnCaption caption = new ViewColumnCaption("priorityCaption",
				title, title.getLabel(), this.getColumnQueries(),
				ORDER_BY_PRIORITY_PROPERTY, true, true);
		return caption;
	}

	/**
	 * Creates the priority cell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createPriorityCell(final IGenericContent document) {

		WebMarkupContainer container = new WebMarkupContainer("priorityCell");

		Component priorityField = null;
		if (this.priorityDynamicColumnDisplay) {
			priorityField = new GenericPriorityAction("priority",
					new Model<IGenericContent>(document), true) {

				/**
				 * Default value.
				 */
				private static final long serialVersionUID = 1L;
				
				@Override
				protected void onUpdate(AjaxRequestTarget target) {
					// Priority changes arrive through onUpdate rather than onSubmit; the row is
					// remembered the same way.
					GenericContentViewPanel.this.setJumpToAnchorOnLoad(document.getContentId(), false);
					super.onUpdate(target);
				}
				
			};
		} else {
			priorityField = new WebMarkupContainer("priority");
		}
		container.add(priorityField);

		container.setVisibilityAllowed(this.priorityDynamicColumnDisplay);
		return container;
	}

	/**
	 * Creates the {@link AbstractAction} for removing a {@link GenericContent}
	 * 
	 * @param friendlyContent
	 *            The {@link IGenericContent} to remove.
	 * @return AbstractActionlink to be rendered
	 */
	protected RemoveDocumentActionLink createRemoveLink(
			IGenericContent friendlyContent) {
		return new RemoveDocumentActionLink(friendlyContent);
	}

	/**
	 * Creates the responsibilityCaption
	 * 
	 * @return {@link ViewColumnCaption}
	 */
	private ViewColumnCaption createResponsibilityCaption() {
		SortableCaptionLink title = new SortableCaptionLink("title",
				new StringResourceModel("responsibilityCaption", this, null),
				this.contentProvider,
				new String[] { ORDER_BY_RESPONSIBILITY_PROPERTY });
		ViewColumnCaption caption = new ViewColumnCaption(
				"responsibilityCaption", title, title.getLabel(),
				this.getColumnQueries(), ORDER_BY_RESPONSIBILITY_PROPERTY,
				true, true);
		return caption;
	}

	/**
	 * Creates the responsibility cell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createResponsibilityCell(
			final IGenericContent document) {

		WebMarkupContainer container = new WebMarkupContainer("responsibilityCell");

		Component responsibilityField = null;
		if (this.responsibilityDynamicColumnDisplay) {
			responsibilityField = new GenericResponsibilityAction("responsibility",
					new Model<IGenericContent>(document), true) {

				/**
				 * Default value.
				 */
				private static final long serialVersionUID = 1L;

				@Override
				public void onSubmit(AjaxRequestTarget target) {
					GenericContentViewPanel.this.setJumpToAnchorOnLoad(document.getContentId(), false);
					super.onSubmit(target);
				}
				
			};
		} else {
			responsibilityField = new WebMarkupContainer(
					"responsibility");
		}
		container.add(responsibilityField);

		container
				.setVisibilityAllowed(this.responsibilityDynamicColumnDisplay);
		return container;
	}

	/**
	 * Creates a toggle for showing and hiding search fields
	 * 
	 * @return {@link IndicatingAjaxActionLink}
	 */
	private IndicatingAjaxActionLink createSearchToggle() {
		IndicatingAjaxActionLink link = new IndicatingAjaxActionLink(
				"searchToggle", new SearchToggleLabel(), null) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				GenericContentViewPanel.this
						.setColumnSearch(!GenericContentViewPanel.this
								.isColumnSearch());
				this.send(this.getPage(), Broadcast.BREADTH,
						new RefreshAjaxTargetEvent(target));
			}
		};
		return link;
	}

	/**
	 * Creates the StatusCaption
	 * 
	 * @return {@link ViewColumnCaption}
	 */
	private ViewColumnCaption createStatusCaption() {
		SortableCaptionLink title = new SortableCaptionLink("title",
				new StringResourceModel("statusCaption", this, null),
				this.contentProvider,
				new String[] { ORDER_BY_STATUS_PROPERTY });
		ViewColumnCaption caption = new ViewColumnCaption("statusCaption", title,
				title.getLabel(), this.getColumnQueries(),
				ORDER_BY_STATUS_PROPERTY, true, true);
		return caption;
	}

	/**
	 * Creates the status cell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createStatusCell(final IGenericContent document) {

		WebMarkupContainer container = new WebMarkupContainer("statusCell");

		Component statusField = null;
		if (statusDynamicColumnDisplay) {
			statusField = new GenericStatusAction("status",
					new Model<IGenericContent>(document), true) {

				/**
				 * Default value.
				 */
				private static final long serialVersionUID = 1L;

				@Override
				public void onUpdate(AjaxRequestTarget target) {
					GenericContentViewPanel.this.setJumpToAnchorOnLoad(document.getContentId(), false);
					super.onUpdate(target);
				}

			};
		} else {
			statusField = new WebMarkupContainer("status");
		}
		container.add(statusField);

		container.setVisibilityAllowed(this.statusDynamicColumnDisplay);
		return container;
	}

	/**
	 * Creates the {@link ViewColumnCaption} for the cell document subject
	 * 
	 * @return {@link ViewColumnCaption} to be rendered
	 */
	private ViewColumnCaption createSubjectCaption() {
		SortableCaptionLink title = new SortableCaptionLink("title",
				new StringResourceModel("subjectCaption", this, null),
				this.contentProvider,
				new String[] { ORDER_BY_SUBJECT_PROPERTY });
		// Unlike the other captions, the subject caption passes false as its last flag.
		return new ViewColumnCaption("subjectCaption", title, title.getLabel(),
				this.getColumnQueries(), ORDER_BY_SUBJECT_PROPERTY, false);
	}

	/**
	 * Creates the {@link WebMarkupContainer} showing {@link GenericContent}
	 * subject.
	 * 
	 * @param document
	 *            The {@link IGenericContent}.
	 * @param anchor
	 *            An implicit anchor enabling to jump to exactly this position
	 *            in the ongoing page next time it gets loaded
	 * @return WebMarkupContainer containing the components to render
	 */
	private WebMarkupContainer createSubjectCell(IGenericContent document,
			String anchor) {
		WebMarkupContainer container = new WebMarkupContainer("subjectCell");
		WebMarkupContainer lockStatusField = null;

		// Only locked documents get the locking panel. Otherwise a hidden placeholder keeps the
		// markup matched.
		if (document.isLocked()) {
			lockStatusField = new LockingInfoPanel("lockingStatus", document);
		} else {
			lockStatusField = new WebMarkupContainer("lockingStatus");
			lockStatusField.setVisibilityAllowed(false);
		}
		container.add(lockStatusField);

		AbstractAction documentType = this.createOpenLink("documentTypeLabel",
				document, anchor);
		// The label carries markup, so escaping is switched off. Visibility depends on both the
		// panel setting and whether the document has a type.
		documentType.setLabel(new DocumentTypeLabel(document, statusDynamicColumnDisplay));
		documentType.setEscapeModelStrings(false);
		documentType
				.setVisibilityAllowed(GenericContentViewPanel.this.isDocumentTypeVisible());
		container.add(documentType);
		// An empty document type hides the link even when document types are enabled.
		if (StringUtils.isEmpty(document.getDocumentType())) {
			documentType.setVisibilityAllowed(false);
		}

		AbstractAction subject = this.createOpenLink("subjectLabel", document,
				anchor);
		// The subject is cut to its first 30 words. Documents without a subject show the localized
		// "noSubjectAvailable" text instead.
		subject.setLabel(StringUtils.firstWords(
				StringUtils.isNotEmpty(document.getSubject()) ? document
						.getSubject() : this
						.getString("noSubjectAvailable"), 30, true));
		container.add(subject);

		// The abstract is rendered as formatted text bound to the document's location. An empty
		// abstract leaves a hidden placeholder.
		if (StringUtils.isNotEmpty(document.getAbstract())) {
			FormattedText abstractField = new FormattedText("abstract",
					document.getAbstract(), false, document);
			abstractField.setContentLocation(document);
			container.add(abstractField);
		} else {
			WebMarkupContainer abstractField = new WebMarkupContainer(
					"abstract");
			abstractField.setVisibilityAllowed(false);
			container.add(abstractField);
		}

		container.add(new CustomStatus("customStatus", document));

		container.setVisibilityAllowed(this.subjectDynamicColumnDisplay);
		return container;
	}

	/**
	 * Creates the taskCaption
	 * 
	 * @return {@link SortableCaptionLink}
	 */
	private SortableCaptionLink createTaskCaption() {
		return new SortableCaptionLink("taskCaption", new StringResourceModel(
				"taskCaption", this, null), this.contentProvider,
				new String[] { ORDER_BY_TASK_PROPERTY }) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				if ((GenericContentViewPanel.this.contentProvider.getOrdering() != null)
						&& !GenericContentViewPanel.this.contentProvider
								.getOrdering().containsKey(
										ORDER_BY_TASK_PROPERTY)) {
					// Sorting by task orders first by completion percent and then by the task
					// flag, both descending. The check looks for the task key only, so a clicked
					// task sort is handed to the inherited handling from then on.
					GenericContentViewPanel.this.contentProvider
							.setOrdering(new Ordering("completionPercent", 
									SortOrder.DESCENDING).attribute(ORDER_BY_TASK_PROPERTY, SortOrder.DESCENDING));
					this.send(this.getPage(), Broadcast.BREADTH,
							new RefreshAjaxTargetEvent(target));
				} else {
					super.onClick(target);
				}
			}
		};
	}

	/**
	 * Creates the taskCell
	 * 
	 * @param document
	 *            the {@link GenericContent}
	 * @return WebMarkupContainer with the components inside
	 */
	private WebMarkupContainer createTaskCell(final IGenericContent document) {

		WebMarkupContainer container = new WebMarkupContainer("taskCell");

		Component taskIndicatorField = null;
		if (this.taskDynamicColumnDisplay) {
			taskIndicatorField = new GenericTaskIndicatorAction("taskIndicator",
					new Model<IGenericContent>(document), true) {

				/**
				 * Default value.
				 */
				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					// Remembers the row before the task indicator toggles.
					GenericContentViewPanel.this.setJumpToAnchorOnLoad(document.getContentId(), false);
					super.onClick(target);
				}
				
			};
		} else {
			taskIndicatorField = new WebMarkupContainer("taskIndicator");
		}
		container.add(taskIndicatorField);

		container.setVisibilityAllowed(this.taskDynamicColumnDisplay);
		return container;
	}

	@Override
	public ColumnQueries getColumnQueries() {
		// Created on first use, because the constructor calls into caption creation through init()
		// before any other code could set it.
		if (this.columnQueries == null) {
			this.columnQueries = new ColumnQueries() {

				/**
				 * Default value.
				 */
				private static final long serialVersionUID = 1L;

				@Override
				public ILazyContentProvider<?> getContentProvider() {
					return GenericContentViewPanel.this.getContentProvider();
				}

				@Override
				public void onAfterSetQuery() {
					// Every change of a column query is pushed into the provider and restarts at
					// the first page, because the old page number may exceed the new result.
					this.getContentProvider().setSearchQuery(
							GenericContentViewPanel.this.getColumnQueries()
									.getQuery());
					GenericContentViewPanel.this.setCurrentPage(0);
				}

			};
		}
		return this.columnQueries;
	}

	public Set<Columns> getColumnsVisible() {
		// By default every column except CREATED and OUTLINE is shown. The set is created once and
		// then shared: the same instance is returned, and setColumnsVisible replaces it without
		// copying.
		if (this.visibleColumns == null) {
			this.visibleColumns = EnumSet.allOf(Columns.class);
			
			this.visibleColumns.remove(Columns.CREATED);
			
			this.visibleColumns.remove(Columns.OUTLINE);
		}
		return this.visibleColumns;
	}

	@Override
	public String getContentId() {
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

	public LinkedHashMap<String, SortOrder> getOrdering() {
		return this.getContentProvider().getOrdering();
	}

	@Override
	public String getSearchQueryString() {
		return this.getContentProvider().getSearchQueryString();
	}

	public StructuralNavigator<GenericContent> getStructuralNavigator() {
		return this.structuralNavigator;
	}

	/**
	 * Settings are stored per workspace, so column search mode can differ between workspaces.
	 */
	private String getViewEnhancementKey() {
		// The profile key is per workspace. For example, workspace "docs" uses
		// "viewEnhanced->docs".
		return new StringBuilder("viewEnhanced->").append(
				this.getWorkspaceName()).toString();
	}

	@Override
	public String getWorkspaceName() {
		return this.structuralNavigator.getWorkspaceName();
	}

	/**
	 * Checks whether task enablement are available in the given content scope
	 * 
	 * @return A boolean value verifying the availability of task enabled
	 *         content.
	 */
	public boolean hasTaskEnabled() {
		IContentListRequest<GenericContent> request = new ContentListRequest<GenericContent>();
		request.setContentClass(GenericContent.class);
		request.setContentPath(this.contentProvider.getContentPath());
		request.setWorkspaceName(this.contentProvider.getWorkspaceName());
		request.setUser(DatenlaborSession.get().getUser());
		request.setSoftRemovalContent(this.contentProvider
				.isSoftRemovalContent());
		if (this.contentProvider.getSelectQuery() != null) {
			// The provider's select query is deep cloned before the task term is added with and(),
			// so that the provider's own query is not changed by this check.
			request.setSelectQuery(ObjectCloner.deepClone(
					this.contentProvider.getSelectQuery()).and(
					new QueryTerm("taskControlEnabled",
							true)));
		} else {
			request.setSelectQuery(new Query(
					"taskControlEnabled", true));
		}
		// Looks at all descendants of the provider's path, not just the listed scope, so task
		// columns may appear even when only direct children are listed.
		request.setContentScope(Scope.DESCENDANTS);

		// Any failure counts as "no task enabled content", which hides the task related columns
		// instead of breaking the page.
		try {
			return this.getContentManager().hasContent(request, true);
		} catch (Exception t) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure determining task enablement status", t);
			}
			return false;
		}
	}

	/**
	 * Creates the visible components
	 */
	private void init() {

		// needed since repeating view is hidden when empty
		this.setOutputMarkupPlaceholderTag(true);

		this.add(this.searchToggle = this.createSearchToggle());

		this.add(this.createColumnQueryResetButton());

		this.add(this.export = this.createExportLink("export"));

		this.add(this.documentCount = new Label("documentCount",
				new DocumentCountModel()));

		this.add(this.contentCaption = this.createContentCaption("contentCaption"));

		// The rows sit in a wrapper with a placeholder tag so Ajax can re-render them even when
		// the data view renders nothing.
		this.contentRowWrapper = new WebMarkupContainer("contentRowWrapper");
		this.contentRowWrapper.setOutputMarkupPlaceholderTag(true);
		this.add(this.contentRowWrapper);

		// Rows are pulled from the content provider, with the page size taken from the session.
		this.contentRow = new DataView<ILazyContentMapper<GenericContent>>("contentRow",
				this.contentProvider, DatenlaborSession.get()
						.getEntriesInRepeatingView()) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(
					Item<ILazyContentMapper<GenericContent>> item) {

				// The workspace configuration must be set before any cell is built, since cells
				// read the document's values.
				IGenericContent document = item.getModelObject().getObject();
				document.setWorkspaceConfig(GenericContentViewPanel.this.getWorkspaceConfig());
				// The content identifier serves as the row's anchor, so returning to the page can
				// scroll to this row.
				String anchor = document.getContentId();

				item.add(GenericContentViewPanel.this.createActionCell(document, anchor));

				item.add(GenericContentViewPanel.this.createOutlineCell(document, anchor));

				item.add(GenericContentViewPanel.this.createIdentifierCell(document, anchor));

				item.add(GenericContentViewPanel.this.createSubjectCell(document, anchor));

				item.add(GenericContentViewPanel.this.createTaskCell(document));

				item.add(GenericContentViewPanel.this.createAttachmentCell(document));

				item.add(GenericContentViewPanel.this.createStatusCell(document));

				item.add(GenericContentViewPanel.this.createPriorityCell(document));

				item.add(GenericContentViewPanel.this.createDueDateCell(document));

				item.add(GenericContentViewPanel.this.createResponsibilityCell(document));

				item.add(GenericContentViewPanel.this.createModifiedCell(document));

				item.add(GenericContentViewPanel.this.createCreatedCell(document));

				boolean lastSelected = GenericContentViewPanel.this.isMarkerIdentifier(anchor);
				boolean fastLane = document.isFastLane();
				StringBuilder cssClasses = new StringBuilder();
				cssClasses.append("row ");
				// Recent marking is suppressed for fast lane rows so that a row is not styled as
				// both. "selected" marks the row of the last opened or edited document.
				if (!fastLane && GenericContentViewPanel.isRecentContent(document, 5)) {
					cssClasses.append("recent ");
				}
				if (lastSelected) {
					cssClasses.append("selected ");
				}
				if (fastLane) {
					cssClasses.append("fastLane ");
				}
				// Replaces the class attribute with the built list; the trailing space is harmless
				// in HTML.
				item.add(new AttributeModifier("class", cssClasses.toString()));
			}
		};

		this.contentRowWrapper.add(this.contentRow);

		// The navigator shares the data view and provider with this panel. Paging, scope and path
		// getters and setters of the panel all delegate to it.
		this.structuralNavigator = new StructuralNavigator<GenericContent>(
				"repeatingViewNavigator", false, this.contentRow,
				this.contentProvider) {

			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onAjaxEvent(AjaxRequestTarget target) {
				this.send(this.getPage(), Broadcast.BREADTH,
						new RefreshAjaxTargetEvent(target));
			}

			@Override
			public void onStructureChange(ContentPath contentPath) {
				GenericContentViewPanel.this.setContentPath(contentPath);
			}
		};
		this.structuralNavigator.setQueryRequired(false);
		this.add(this.structuralNavigator);

		// The bottom paging works on the same data view, so it stays in step with the navigator's
		// paging.
		this.bottomPaging = new PagingNavigator("bottomPaging", this.contentRow) {
			/**
			 * Default value.
			 */
			private static final long serialVersionUID = 1L;

			@Override
			public void onAjaxEvent(AjaxRequestTarget target) {
				this.send(this.getPage(), Broadcast.BREADTH,
						new RefreshAjaxTargetEvent(target));
			}
		};
		this.add(this.bottomPaging);
	}

	public boolean isColumnSearch() {
		// Column search mode is read lazily from the user's profile for this workspace and then
		// cached in the field. A missing or unreadable setting means off.
		if (this.columnSearch == null) {
			this.columnSearch = this.isViewEnhanced();
		}
		return this.columnSearch;
	}

	/**
	 * Gets the visibility of the document count.
	 * 
	 * @return Returns {@code true}, when the document count is visible else
	 *         {@code false}
	 */
	public boolean isDocumentCountVisible() {
		return this.documentCountVisible;
	}

	/**
	 * Checks whether the document type shall be visible
	 * @return The visibility
	 */
	public boolean isDocumentTypeVisible() {
		return documentTypeVisible;
	}

	public boolean isDynamicOutline() {
		return this.dynamicOutline;
	}

	/**
	 * Gets the visibility of the export link.
	 * 
	 * @return Returns {@code true}, when the export link is visible else
	 *         {@code false}.
	 */
	public boolean isExportLinkVisible() {
		return this.exportLinkVisible;
	}

	/**
	 * Gets the visibility of the search toggle link.
	 * 
	 * @return Returns {@code true}, when the search toggle link is visible
	 *         else {@code false}.
	 */
	public boolean isSearchToggleVisible() {
		return this.searchToggleVisible;
	}

	public boolean isStructuralChildrenVisible() {
		return this.structuralNavigator.isStructuralChildrenVisible();
	}

	/**
	 * Detects whether view enhancement is turned on for this workspace
	 * 
	 * @return <code>true</code>, if view enhancement is activated
	 */
	private boolean isViewEnhanced() {
		try {
			// Any failure reading the profile means column search is off rather than an error on
			// the page.
			Boolean enhancement = ProfileSettings.loadSetting(
					this.getViewEnhancementKey(), Boolean.class);
			if (enhancement == null) {
				// column search is off by default
				return false;
			}
			return enhancement;
		} catch (Exception t) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure detecting view enhancement status", t);
			}
			return false;
		}
	}

	@Override
	protected void onConfigure() {
		// marker must be already read
		this.adaptPaging(this.getMarkerIdentifier());
		// Runs on every configure, so column visibility follows the current result and mode on
		// each render, including Ajax refreshes.
		this.calculateVisibility();
		super.onConfigure();
	}

	/**
	 * Handles the opening of a {@link GenericContent} element.
	 * 
	 * @param content
	 *            The {@link IGenericContent} to force open.
	 * @param anchor
	 *            An implicit anchor enabling to jump to exactly this position
	 *            in the ongoing page next time it gets loaded
	 * @param target
	 *            The current Ajax request target. May be <code>null</code>.
	 */
	public void onOpenDocument(IGenericContent content, String anchor, AjaxRequestTarget target) {
		// The page is built from the document's own template class, using its workspace, id and
		// path.
		Page newPage = (Page) DocumentTemplate.createDocument(this.getPage(),
				new WorkspaceName(content.getWorkspaceName()), new ContentId(
						content.getContentId()), new ContentPath(
						content.getContentPath()),
				content.getDocumentTemplateClassName());

		// Pages that can step through documents get this provider, so navigation follows the same
		// order and filter as the list.
		if (newPage instanceof IContentIteratorConsumer) {
			((IContentIteratorConsumer) newPage)
					.setContentIterator(this.getContentProvider());
		}
		
		// Only this page type stores the anchor for the response. Other pages open without it.
		if(newPage instanceof DatenlaborPage)
		{
			((DatenlaborPage)newPage).storeJumpToAnchorOnResponse( anchor);
		}
		this.setResponsePage(newPage);
	}

	private void setColumnSearch(boolean value) {
		// Only an actual change copies the query and persists the mode, so setting the same value
		// twice has no effect.
		if (this.isColumnSearch() != value) {
			// Switching on takes over the navigator's query only if its search panel was showing.
			// Switching off hands the column query back to the navigator, so the search text
			// survives the toggle in both directions.
			if (value && this.structuralNavigator.isSearchPanelVisible()) {
				this.getColumnQueries().setQuery(
						this.structuralNavigator.getQuery());
			} else if (!value) {
				this.structuralNavigator.setQuery(this.getColumnQueries()
						.getQuery(), false);
			}
			this.columnSearch = value;
			// Persists the new mode per workspace. If storing fails, only a debug message is
			// logged and the mode still applies for this panel.
			this.storeViewEnhancementStatus();
		}
	}

	/**
	 * Sets the column visible
	 * 
	 * @param visibleColumns
	 *            A set of visible columns.
	 */
	public void setColumnsVisible(Set<Columns> visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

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
	public void setContentScope(IModel<Scope> contentScope) {
		this.structuralNavigator.setContentScope(contentScope);
	}

	@Override
	public void setContentScope(Scope contentScope) {
		this.structuralNavigator.setContentScope(contentScope);
	}

	@Override
	public void setCurrentPage(Integer currentPage) {
		// Null or negative pages are ignored, so the navigator keeps its current page.
		if ((currentPage != null) && (currentPage >= 0)) {
			this.structuralNavigator.setCurrentPage(currentPage);
		}
	}

	/**
	 * Sets whether the document count is visible.
	 * 
	 * @param documentCountVisible
	 *            When {@code true} the document count is visible else
	 *            {@code false}
	 */
	public void setDocumentCountVisible(boolean documentCountVisible) {
		this.documentCountVisible = documentCountVisible;
	}

	/**
	 * Sets whether the document type should be visible .
	 * 
	 * @param visible
	 *            The visibility to set.
	 */
	public void setDocumentTypeVisible(boolean visible) {
		this.documentTypeVisible = visible;
	}

	public void setDynamicOutline(boolean dynamicOutline) {
		this.dynamicOutline = dynamicOutline;
	}

	/**
	 * Sets visibility of the export link
	 * 
	 * @param exportLinkVisible
	 *            When {@code true} the export link is visible else
	 *            {@code false}
	 */
	public void setExportLinkVisible(boolean exportLinkVisible) {
		this.exportLinkVisible = exportLinkVisible;
	}

	/**
	 * The generic parameter has no effect on this view.
	 */
	@Override
	public void setGenericParameter(String genericParameter) {
		// ignored
	}

	@Override
	public void setItemsPerPage(Integer itemsPerPage) {
		// Null, zero or negative page sizes are ignored. This keeps the division in adaptPaging
		// from getting a zero divisor through this setter.
		if ((itemsPerPage != null) && (itemsPerPage > 0)) {
			this.structuralNavigator.setItemsPerPage(itemsPerPage);
		}
	}

	/**
	 * Sets the ordering of the content provider
	 * 
	 * @param ordering
	 *            The ordering to be used in the content provider
	 */
	public void setOrdering(LinkedHashMap<String, SortOrder> ordering) {
		this.contentProvider.setOrdering(ordering);
	}

	@Override
	public void setSearchQuery(IModel<String> searchQuery) {
		this.structuralNavigator.setQuery(searchQuery);
		// getColumnQueries() creates the queries lazily and never returns null, so the column
		// query is always updated together with the navigator.
		if (this.getColumnQueries() != null) {
			// searchQuery must not be null, since its object is read without a check.
			this.getColumnQueries().setQuery(searchQuery.getObject());
		}
	}

	@Override
	public void setSearchQuery(String searchQuery) {
		this.structuralNavigator.setQuery(searchQuery);
		if (this.getColumnQueries() != null) {
			this.getColumnQueries().setQuery(searchQuery);
		}
	}

	/**
	 * Sets visibility of the search toggle link
	 * 
	 * @param searchToggleVisible
	 *            When {@code true} the search toggle link is visible else
	 *            {@code false}
	 */
	public void setSearchToggleVisible(boolean searchToggleVisible) {
		this.searchToggleVisible = searchToggleVisible;
	}

	public void setStructuralChildrenVisible(boolean visible) {
		this.structuralNavigator.setStructuralChildrenVisible(visible);
	}

	@Override
	public void setWorkspaceName(IWorkspaceName workspaceName) {
		this.structuralNavigator.setWorkspaceName(workspaceName);
		// A changed workspace reconfigures the template column queries right after the navigator
		// gets the new name.
		this.configureTemplateColumnQueries();
	}

	@Override
	public void setWorkspaceName(String workspaceName) {
		this.structuralNavigator.setWorkspaceName(workspaceName);
		this.configureTemplateColumnQueries();
	}

	/**
	 * Stores view enhancement status for this workspace
	 */
	private void storeViewEnhancementStatus() {
		try {
			ProfileSettings.storeSetting(this.getViewEnhancementKey(),
					this.isColumnSearch());
		} catch (Exception t) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure storing view enhancement status", t);
			}
		}
	}
}
