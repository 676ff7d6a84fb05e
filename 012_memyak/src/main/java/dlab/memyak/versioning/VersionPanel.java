/*
 * A paged table of the versions of one document, fed by a VersionProvider that holds the
 * workspace, content id and path. The locator setters and getters forward to that provider.
 * setBaseDocument fills in the workspace and id from the base document, so the right versions are
 * listed only after it has been called. Each row gets an Ajax open behavior, open and restore
 * links bound to the base document, and cells for version date, comment, subject, attachment,
 * status and last change. In onConfigure the optional columns are shown only when some version has
 * data for them, and the header is hidden when there are no versions. The search, scope and paging
 * members inherited from ViewPanel throw UnsupportedOperationException.
 */
package dlab.memyak.versioning;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.query.Scope;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ViewPanel;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.IntervalFormatter;
import dlab.util.text.StringUtils;
import dlab.web.navigation.view.PagingNavigator;
import dlab.web.profile.ProfileActionLink;
import dlab.web.session.DatenlaborSession;
import dlab.web.timedate.TimeAndDateIntervalLabel;

import java.util.Iterator;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

public class VersionPanel extends ViewPanel {
    private static final long serialVersionUID = 1L;


    private Label attachmentCaption;
    /**
     * These flags are set in determineColumnVisibility and read when each row builds its cells, so
     * a column is shown or hidden as a whole and never row by row.
     */
    private boolean attachmentDynamicColumnDisplay;
    private IDocument<? extends IGenericContent> baseDocument;
    private WebMarkupContainer contentCaption;
    private Label statusCaption;
    private boolean statusDynamicColumnDisplay;
    private Label subjectCaption;
    private boolean subjectDynamicColumnDisplay;
    private boolean commentDynamicColumnDisplay;
    private Label commentCaption;


    /**
     * One provider shared by the DataView, the locator methods and, as content iterator, every
     * open link and open behavior.
     */
    private VersionProvider<GenericContent> versionProvider = new VersionProvider<GenericContent>();


    public VersionPanel(String id) {
        super(id);
        init();
    }

    /**
     * Holds the open and restore links for one version row.
     */
    private WebMarkupContainer createActionCell(final IGenericContent content) {
        WebMarkupContainer actionCell = new WebMarkupContainer("actionCell");
        actionCell.add(createOpenLink(content));
        actionCell.add(createRestoreLink(content));
        return actionCell;
    }

    private Label createAttachmentCaption() {
        return new Label("attachmentCaption", new StringResourceModel("attachmentCaption", this, null));
    }

    private WebMarkupContainer createAttachmentCell(IGenericContent content) {
        WebMarkupContainer attachmentCell = new WebMarkupContainer("attachmentCell");
        Label attachmentIndicator = new Label("attachmentIndicator", new StringResourceModel("attachmentIndicatorLabel", this, null));
        attachmentCell.add(attachmentIndicator);
        // The column follows the shared flag, while the indicator inside it is hidden only for
        // versions without an attachment, so the cell stays in place and keeps the column aligned.
        attachmentCell.setVisibilityAllowed(attachmentDynamicColumnDisplay);
        if (!content.isAttachmentAvailable()) {
            attachmentIndicator.setVisibilityAllowed(false);
        }
        return attachmentCell;
    }

    private Label createCommentCaption() {
        return new Label("commentCaption", new StringResourceModel("commentCaption", this, null));
    }

    private WebMarkupContainer createCommentCell(IGenericContent content) {
        WebMarkupContainer commentCell = new WebMarkupContainer("commentCell");
        Label comment = new Label("commentLabel", content.getVersionComment());
        commentCell.add(comment);
        // Hidden for all rows when no version has a comment.
        commentCell.setVisibilityAllowed(commentDynamicColumnDisplay);
        return commentCell;
    }

    private Label createModifiedCaption() {
        return new Label("modifiedCaption", new StringResourceModel("modifiedCaption", this, null));
    }

    private WebMarkupContainer createModifiedCell(IGenericContent content) {
        WebMarkupContainer versionCell = new WebMarkupContainer("modifiedCell");
        // Shows the last modification date, with a profile link to the user who made the change.
        TimeAndDateIntervalLabel timeAndDateLabel = new TimeAndDateIntervalLabel("modifiedDateLabel", content.getModifiedDate());
        versionCell.add(timeAndDateLabel);
        versionCell.add(new ProfileActionLink("modifiedUserLink", new Model<String>(content.getModifiedName()), new Model<String>(content.getModifiedUid())));
        return versionCell;
    }

    /**
     * The link reuses the panel's provider as its iterator, so the opened version can step through
     * the same list.
     */
    private VersionOpenActionLink createOpenLink(IGenericContent versionContent) {
        VersionOpenActionLink openLink = new VersionOpenActionLink("openActionLink", baseDocument, versionContent);
        openLink.setContentIterator(versionProvider);
        return openLink;
    }

    private VersionRestoreActionLink createRestoreLink(final IGenericContent versionContent) {
        VersionRestoreActionLink restoreLink = new VersionRestoreActionLink("restoreActionLink", baseDocument, new Model<IGenericContent>(versionContent)) {
            private static final long serialVersionUID = 1L;

            // Recomputed on each call: shown only when a base document is set, the user may edit
            // it and it is not locked.
            @Override
            public boolean calculateVisibility() {
                setVisibilityAllowed(VersionPanel.this.baseDocument != null && VersionPanel.this.baseDocument.isAllowedToEdit() && !VersionPanel.this.baseDocument.isLocked());
                return isVisibilityAllowed();
            }

            // Labels the restore entry with the version's creation time, formatted for the
            // session's time zone and locale.
            @Override
            public String getEntryTopic() {
                return CalendarFormatter.format(versionContent.getVersionCreated(), DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale(), IntervalFormatter.TimeAndDatePrefix.NO_PREFIX, true, true, false, false, true, true, 3, 3);
            }
        };
        return restoreLink;
    }

    private Label createStatusCaption() {
        return new Label("statusCaption", new StringResourceModel("statusCaption", this, null));
    }

    private WebMarkupContainer createStatusCell(IGenericContent content) {
        WebMarkupContainer statusCell = new WebMarkupContainer("statusCell");
        String statusLabel = content.getStatus();
        statusCell.add(new Label("statusLabel", statusLabel));
        statusCell.setVisibilityAllowed(statusDynamicColumnDisplay);
        return statusCell;
    }

    private Label createSubjectCaption() {
        return new Label("subjectCaption", new StringResourceModel("subjectCaption", this, null));
    }

    private WebMarkupContainer createSubjectCell(IGenericContent content) {
        WebMarkupContainer subjectCell = new WebMarkupContainer("subjectCell");
        Label documentType = new Label("documentTypeLabel", content.getDocumentType());
        subjectCell.add(documentType);
        // The document type label is hidden when the type is null or empty.
        if (StringUtils.isEmpty(content.getDocumentType())) {
            documentType.setVisibilityAllowed(false);
        }
        // An empty subject falls back to the "noSubjectAvailable" resource. The column check only
        // tests for null, so a version with an empty subject still shows the column, filled with
        // that fallback text.
        Label subject = new Label("subjectLabel", StringUtils.isNotEmpty(content.getSubject()) ? content.getSubject() : getString("noSubjectAvailable"));
        subjectCell.add(subject);
        subjectCell.setVisibilityAllowed(subjectDynamicColumnDisplay);
        return subjectCell;
    }

    private Label createVersionCaption() {
        return new Label("versionCaption", new StringResourceModel("versionCaption", this, null));
    }

    private WebMarkupContainer createVersionCell(IGenericContent content) {
        WebMarkupContainer versionCell = new WebMarkupContainer("versionCell");
        // The version cell shows when the version was created and links to the profile of the user
        // who created it.
        TimeAndDateIntervalLabel timeAndDateLabel = new TimeAndDateIntervalLabel("versionDateLabel", content.getVersionCreated());
        versionCell.add(timeAndDateLabel);
        versionCell.add(new ProfileActionLink("versionUserLink", new Model<String>(content.getVersionUserName()), new Model<String>(content.getVersionUserId())));
        return versionCell;
    }

    /**
     * Resets the four flags, then walks the provider's iterator until all four are true or the
     * versions run out. For example, if the first version has a subject and a status, the second a
     * comment and the third an attachment, the loop stops after the third. The results are then
     * applied to the header captions.
     */
    private void determineColumnVisibility() {
        Iterator<? extends IGenericContent> it = versionProvider.iterator();
        subjectDynamicColumnDisplay = false;
        attachmentDynamicColumnDisplay = false;
        statusDynamicColumnDisplay = false;
        commentDynamicColumnDisplay = false;
        while (it.hasNext() && (!attachmentDynamicColumnDisplay || !subjectDynamicColumnDisplay || !statusDynamicColumnDisplay || !commentDynamicColumnDisplay)) {
            IGenericContent item = it.next();
            if (!subjectDynamicColumnDisplay && item.getSubject() != null) {
                subjectDynamicColumnDisplay = true;
            }
            if (!attachmentDynamicColumnDisplay && item.isAttachmentAvailable()) {
                attachmentDynamicColumnDisplay = true;
            }
            if (!statusDynamicColumnDisplay && item.getStatus() != null) {
                statusDynamicColumnDisplay = true;
            }
            if (!commentDynamicColumnDisplay && item.getVersionComment() != null) {
                commentDynamicColumnDisplay = true;
            }
        }
        subjectCaption.setVisibilityAllowed(subjectDynamicColumnDisplay);
        attachmentCaption.setVisibilityAllowed(attachmentDynamicColumnDisplay);
        statusCaption.setVisibilityAllowed(statusDynamicColumnDisplay);
        commentCaption.setVisibilityAllowed(commentDynamicColumnDisplay);
    }

    @Override
    public String getContentId() {
        return versionProvider.getContentId();
    }

    @Override
    public String getContentPath() {
        return versionProvider.getContentPath();
    }

    /**
     * Scopes, paging and search are not supported on this panel, and these members throw.
     */
    @Override
    public Scope getContentScope() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Scope getCurrentContentScope() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Integer getCurrentPage() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Scope getDefaultContentScope() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Integer getItemsPerPage() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSearchQueryString() {
        throw new UnsupportedOperationException();
    }

    public VersionProvider<GenericContent> getVersionProvider() {
        return versionProvider;
    }

    @Override
    public String getWorkspaceName() {
        return versionProvider.getWorkspaceName();
    }

    private void init() {
        add(contentCaption = new WebMarkupContainer("contentCaption"));
        contentCaption.add(new Label("actionCaption", new StringResourceModel("actionCaption", this, null)));
        contentCaption.add(createVersionCaption());
        contentCaption.add(commentCaption = createCommentCaption());
        contentCaption.add(subjectCaption = createSubjectCaption());
        contentCaption.add(attachmentCaption = createAttachmentCaption());
        contentCaption.add(statusCaption = createStatusCaption());
        contentCaption.add(createModifiedCaption());
        // The number of rows per page comes from the session.
        DataView<? extends IGenericContent> contentRow = new DataView<GenericContent>("contentRow", versionProvider, DatenlaborSession.get().getEntriesInRepeatingView()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(Item<GenericContent> item) {
                IGenericContent content = item.getModelObject();
                // The whole row opens its version through Ajax and shares the same iterator as the
                // open link.
                AjaxVersionOpenBehavior openBehavior = new AjaxVersionOpenBehavior(baseDocument, content);
                openBehavior.setContentIterator(versionProvider);
                item.add(openBehavior);
                item.add(createActionCell(content));
                item.add(createVersionCell(content));
                item.add(createCommentCell(content));
                item.add(createSubjectCell(content));
                item.add(createAttachmentCell(content));
                item.add(createStatusCell(content));
                item.add(createModifiedCell(content));
            }
        };
        add(contentRow);
        // Ajax paging re-renders the whole panel so that the captions and cells are rebuilt
        // together, and a null target adds nothing.
        add(new PagingNavigator("repeatingViewNavigator", contentRow) {
            private static final long serialVersionUID = 1L;

            @Override
            public void onAjaxEvent(AjaxRequestTarget target) {
                if (target != null) {
                    target.add(VersionPanel.this);
                }
            }
        });
    }

    /**
     * Runs before each render, so column visibility and the header follow what the provider
     * currently holds.
     */
    @Override
    protected void onConfigure() {
        super.onConfigure();
        determineColumnVisibility();
        // The header is hidden when the provider reports no versions.
        if (versionProvider.size() <= 0) {
            contentCaption.setVisibilityAllowed(false);
        } else {
            contentCaption.setVisibilityAllowed(true);
        }
    }

    /**
     * Calls methods on baseDocument directly, so a null argument ends in a NullPointerException.
     * The content path is not set here.
     */
    public void setBaseDocument(IDocument<? extends IGenericContent> baseDocument) {
        this.baseDocument = baseDocument;
        setWorkspaceName(baseDocument.getWorkspaceName());
        setContentId(baseDocument.getContentId());
    }

    @Override
    public void setContentId(IContentId contentId) {
        versionProvider.setContentId(contentId);
    }

    @Override
    public void setContentId(String contentId) {
        versionProvider.setContentId(contentId);
    }

    @Override
    public void setContentPath(IContentPath contentPath) {
        versionProvider.setContentPath(contentPath);
    }

    @Override
    public void setContentPath(String contentPath) {
        versionProvider.setContentPath(contentPath);
    }

    @Override
    public void setContentScope(IModel<Scope> scope) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setContentScope(Scope scope) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCurrentPage(Integer page) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setItemsPerPage(Integer items) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSearchQuery(IModel<String> query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSearchQuery(String query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWorkspaceName(IWorkspaceName workspaceName) {
        versionProvider.setWorkspaceName(workspaceName);
    }

    @Override
    public void setWorkspaceName(String workspaceName) {
        versionProvider.setWorkspaceName(workspaceName);
    }

    /**
     * This panel has no column queries and returns null.
     */
    @Override
    public ColumnQueries getColumnQueries() {
        return null;
    }

}
