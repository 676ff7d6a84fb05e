/*
 * Renders the comments of a content object as a Wicket panel: a title, a list where each comment
 * appears read-only or in an inline editor, and a create action that opens an editor for a new
 * comment. Comments are read, stored and removed through a CommentServiceWrapper, by default one
 * that delegates to the panel's IGenericContent model object. The field entryBeingEdited and the
 * visibility of the new-comment editor together decide the panel's mode: while either is active,
 * the create, edit and remove actions are hidden, and onConfigure recomputes this on each render.
 * After a store or removal succeeds, the panel broadcasts a notification and a refresh event to
 * the page and calls the overridable onSubmit or onRemove hooks. setSortOrder moves the create
 * action and editor between the top and bottom slots.
 */
package dlab.memyak.comments;

import dlab.api.content.comment.ICommentEntry;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocument;
import dlab.api.memyak.document.IEditableDocument;
import dlab.api.util.SortOrder;
import dlab.content.utility.CommentEntry;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.url.LinkBrowser;
import dlab.util.arg.Arg;
import dlab.util.comparing.GenericComparator;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.AjaxActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.ScrollDownPage;
import dlab.web.comment.CommentEditPanel;
import dlab.web.comment.CommentPanel;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.events.TopLineSignal;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentListPanel extends Panel {

    /**
     * Model for the new-comment editor: it lazily creates an empty comment through the wrapper and
     * keeps returning that same instance until entryBeingEdited is cleared, so field input
     * collects on one object across Ajax requests.
     */
    private class CommentEditModel extends Model<ICommentEntry> {
        private static final long serialVersionUID = 1L;

        public ICommentEntry getObject() {
            if (entryBeingEdited == null) {
                entryBeingEdited = getCommentServiceWrapper().createEmptyComment();
            }
            return entryBeingEdited;
        }

        public void setObject(ICommentEntry object) {
            entryBeingEdited = object;
        }
    }

    /**
     * Delegates to an externally set label model; with none set, the editor receives null as its
     * label.
     */
    private class CommentLabelModel extends Model<String> {
        private static final long serialVersionUID = 1L;

        public String getObject() {
            if (CommentListPanel.this.commentLabelModel != null) {
                return CommentListPanel.this.commentLabelModel.getObject();
            }
            return null;
        }
    }

    /**
     * Uses the caller's title model if set, otherwise the localized resource
     * "commentListTitleLabel".
     */
    private class CommentListLabelModel extends Model<String> {
        private static final long serialVersionUID = 1L;

        public String getObject() {
            if (CommentListPanel.this.commentListLabelModel != null) {
                return CommentListPanel.this.commentListLabelModel.getObject();
            }
            return CommentListPanel.this.getString("commentListTitleLabel");
        }
    }

    /**
     * Reads the wrapper's comments on every call, so the list re-renders from current data; the
     * cast requires the wrapper to return an ArrayList, otherwise a ClassCastException results.
     */
    private class CommentListModel extends Model<ArrayList<ICommentEntry>> {
        private static final long serialVersionUID = 1L;

        public ArrayList<ICommentEntry> getObject() {
            return (ArrayList<ICommentEntry>) getCommentServiceWrapper().getComments();
        }
    }

    /**
     * Falls back to the application's navigation config label both when no model is set and when
     * the set model yields null.
     */
    private class CreateCommentLabelModel extends Model<String> {
        private static final long serialVersionUID = 1L;

        public String getObject() {
            if (CommentListPanel.this.createCommentActionLabelModel != null &&
                    CommentListPanel.this.createCommentActionLabelModel.getObject() != null) {
                return CommentListPanel.this.createCommentActionLabelModel.getObject();
            }
            return DatenlaborApplication.get().getNavigationConfig()
                .getLabelCommentCreate().getObject();
        }

    }

    /**
     * Like CommentLabelModel, this passes null through when no external model is set.
     */
    private class NewCommentLabelModel extends Model<String> {
        private static final long serialVersionUID = 1L;

        public String getObject() {
            if (CommentListPanel.this.newCommentLabelModel != null) {
                return CommentListPanel.this.newCommentLabelModel.getObject();
            }
            return null;
        }
    }

    /**
     * Same fallback rule as CreateCommentLabelModel, using the navigation config's submit label.
     */
    private class SubmitCommentLabelModel extends Model<String> {
        private static final long serialVersionUID = 1L;

        public String getObject() {
            if (CommentListPanel.this.submitCommentActionLabelModel != null &&
                    CommentListPanel.this.submitCommentActionLabelModel.getObject() != null) {
                return CommentListPanel.this.submitCommentActionLabelModel.getObject();
            }
            return DatenlaborApplication.get().getNavigationConfig()
                .getLabelCommentSubmit().getObject();
        }

    }

    /**
     * Wrapper used when no CommentServiceWrapper was passed in; each operation goes straight to
     * the panel's current model object.
     */
    private class DefaultCommentServiceWrapper extends CommentServiceWrapper {
        private static final long serialVersionUID = 1L;

        @Override
        public ICommentEntry createEmptyComment() {
            return new CommentEntry();
        }

        @Override
        public List<ICommentEntry> getComments() {
            // The list is sorted by "createdDate" with the session locale; the panel's sortOrder
            // field is not consulted here, only in numbering and in picking the most recent entry.
            List<ICommentEntry> comments = getModelObject().getCommentList();
            GenericComparator comparator = new GenericComparator("createdDate", getLocale());
            Collections.sort(comments, comparator);
            return comments;
        }

        @Override
        public boolean isAllowedToComment() {
            return getModelObject().isAllowedToComment();
        }

        @Override
        public void removeComment(ICommentEntry comment) {
            getModelObject().removeComment(comment);
        }

        @Override
        public void storeComment(ICommentEntry comment) {
            getModelObject().storeComment(comment);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(CommentListPanel.class);

    private final static long serialVersionUID = 1L;

    /**
     * Extra switch the caller can use to forbid commenting; it defaults to true and is combined
     * with the wrapper's own permission.
     */
    private IModel<Boolean> allowCommentCreation = new Model<Boolean>(true);

    /**
     * Passed to the new-comment editor when it is created.
     */
    private boolean askWhenCancel = false;

    /**
     * Single editor for new comments; its visibility is the "new comment open" flag read by
     * onConfigure and by the per-comment action checks.
     */
    private CommentEditPanel commentEditPanel;

    private IModel<String> commentLabelModel;

    private ListView<ICommentEntry> commentList;

    private IModel<String> commentListLabelModel;

    private Label commentListTitleLabel;

    private WebMarkupContainer commentListWrapper;

    private CommentServiceWrapper commentServiceWrapper;

    /**
     * Passed to each read-only CommentPanel.
     */
    private IModel<Boolean> contextEditMode;

    /**
     * Holds whichever create link was last built, which is the one added to commentListWrapper
     * under the create-action id.
     */
    private AbstractAction createCommentAction;

    private IModel<String> createCommentActionLabelModel;

    private AjaxActionLink createCommentActionLink;

    private IndicatingAjaxSubmitActionLink createCommentSubmitActionLink;

    /**
     * Optional external flag that mirrors whether an editor is open; setEditObserverStatus writes
     * it only when it has been set.
     */
    private IModel<Boolean> editObserver;

    /**
     * Null means no existing comment is in inline edit; a non-null value makes the matching list
     * item render as an editor and also serves as the draft for a new comment.
     */
    private ICommentEntry entryBeingEdited;

    private boolean linkBrowser = false;

    private IModel<String> newCommentLabelModel;

    /**
     * When true, create, cancel and submit of a new comment add a ScrollDownPage behavior;
     * setSortOrder switches it with the order.
     */
    private boolean scrollDown = true;

    /**
     * Starts ASCENDING, so init always lays out the bottom slots; only setSortOrder changes this.
     */
    private SortOrder sortOrder = SortOrder.ASCENDING;

    private IModel<String> submitCommentActionLabelModel;

    private boolean titleVisible = true;

    /**
     * Each boolean flag is wrapped in a fixed Model; constructors without a wrapper leave
     * commentServiceWrapper null so the default one is created on first use.
     */
    public CommentListPanel(String id, IModel<? extends IGenericContent> model, boolean editMode) {
        this(id, model, new Model<Boolean>(editMode));
    }

    public CommentListPanel(String id, IModel<? extends IGenericContent> model, boolean editMode, boolean askWhenCancel) {
        this(id, model, new Model<Boolean>(editMode), askWhenCancel);
    }

    public CommentListPanel(String id, IModel<? extends IGenericContent> model, boolean contextEditMode,
            CommentServiceWrapper commentService) {
        this(id, model, contextEditMode, commentService, false);
    }

    public CommentListPanel(String id, IModel<? extends IGenericContent> model, boolean contextEditMode,
            CommentServiceWrapper commentService, boolean askWhenCancel) {
        // Each constructor that does its own setup assigns its fields before init(), because init
        // builds components that read askWhenCancel.
        super(id, model);
        this.contextEditMode = new Model<Boolean>(contextEditMode);
        this.commentServiceWrapper = commentService;
        this.askWhenCancel = askWhenCancel;
        init();
    }

    public CommentListPanel(String id, IModel<? extends IGenericContent> model, IModel<Boolean> contextEditMode) {
        this(id, model, contextEditMode, false);
    }

    public CommentListPanel(String id, IModel<? extends IGenericContent> model, IModel<Boolean> contextEditMode, boolean askWhenCancel) {
        super(id, model);
        this.contextEditMode = contextEditMode;
        this.askWhenCancel = askWhenCancel;
        init();
    }

    public CommentListPanel(String id, IModel<? extends IGenericContent> model, IModel<Boolean> contextEditMode,
            CommentServiceWrapper commentService) {
        this(id, model, contextEditMode, commentService, false);
    }

    public CommentListPanel(String id, IModel<? extends IGenericContent> model, IModel<Boolean> contextEditMode,
            CommentServiceWrapper commentService, boolean askWhenCancel) {
        super(id, model);
        this.contextEditMode = contextEditMode;
        this.commentServiceWrapper = commentService;
        this.askWhenCancel = askWhenCancel;
        init();
    }

    /**
     * Plain Ajax link used on non-edit pages; onConfigure swaps between it and the submit variant,
     * which shares the same id.
     */
    private AjaxActionLink createCommentActionLink(String id) {
        createCommentActionLink = new IndicatingAjaxActionLink(id, new CreateCommentLabelModel(), null) {
            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(final AjaxRequestTarget target) {
                // Clears any inline edit and shows the new-comment editor before the panel is
                // queued for repaint.
                prepareCommentCreation();
                // The null check covers a request made without Ajax, where there is no target to
                // add the panel to.
                if (target != null) {
                    target.add(CommentListPanel.this);
                }
                if (isScrollDown()) {
                    CommentListPanel.this.add(new ScrollDownPage(true));
                }
            }

        };
        return createCommentActionLink;
    }

    /**
     * Builds the new-comment editor bound to CommentEditModel; it starts hidden and is shown only
     * by prepareCommentCreation.
     */
    private CommentEditPanel createCommentEditPanel(String id) {
        commentEditPanel = new CommentEditPanel(id, new CommentEditModel(), isAskWhenCancel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public Behavior createEditorBehavior() {
                if (CommentListPanel.this.isLinkBrowser()) {
                    // The link browser is keyed to the workspace of the panel's content object.
                    return new LinkBrowser(new WorkspaceNameModel(CommentListPanel.this.getModelObject()));
                }
                return super.createEditorBehavior();
            }

            @Override
            public void onCommentCancel(AjaxRequestTarget target, Form<?> form) {
                // Hiding the editor and clearing entryBeingEdited discards the draft, so the next
                // creation starts from a fresh empty comment.
                commentEditPanel.setVisibilityAllowed(false);
                target.add(CommentListPanel.this);
                entryBeingEdited = null;
                setEditObserverStatus(false);
                if (isScrollDown()) {
                    CommentListPanel.this.add(new ScrollDownPage(true));
                }
                CommentListPanel.this.onCancel(target);
            }

            @Override
            public void onCommentSubmit(AjaxRequestTarget target, Form<?> form) {
                // The editor is hidden before storing, and the finally block always refreshes the
                // panel. A failed store reopens the editor and keeps the entry, so the draft stays.
                boolean stored = false;
                commentEditPanel.setVisibilityAllowed(false);
                try {
                    getCommentServiceWrapper().storeComment(getModelObject());
                    stored = true;
                    // If the notification or the onSubmit hook throws after storing, stored is
                    // already true, so the editor stays hidden and the draft is still cleared in
                    // the finally block.
                    setNotificationSignal(target);
                    CommentListPanel.this.onSubmit(target);
                } catch (Throwable e) {
                    logger.error("Failure when storing comment.", e);
                    if (!stored) {
                        commentEditPanel.setVisibilityAllowed(true);
                    }
                } finally {
                    target.add(CommentListPanel.this);
                    if (stored) {
                        setEditObserverStatus(false);
                        entryBeingEdited = null;
                    }
                }
                if (isScrollDown()) {
                    CommentListPanel.this.add(new ScrollDownPage(true));
                }
            }
        };
        commentEditPanel.setNewCommentLabelModel(new NewCommentLabelModel());
        commentEditPanel.setCommentLabelModel(new CommentLabelModel());
        commentEditPanel.setSubmitCommentLabelModel(new SubmitCommentLabelModel());
        commentEditPanel.setVisibilityAllowed(false);
        return commentEditPanel;
    }

    /**
     * Builds the list; each item becomes an inline editor when it equals entryBeingEdited,
     * otherwise a read-only CommentPanel with its own edit and remove rules.
     */
    private ListView<ICommentEntry> createCommentList() {
        commentList = new ListView<ICommentEntry>("commentList", new CommentListModel()) {
            private static final long serialVersionUID = 1L;

            // Display number for an item: ascending counts up from 1, so index 2 shows 3; any
            // other or a null order counts down, so with 5 comments index 0 shows 5, and with no
            // list it returns 0.
            private int getIndex(ListItem<ICommentEntry> item) {
                if (sortOrder != null && sortOrder.equals(SortOrder.ASCENDING)) {
                    return item.getIndex() + 1;
                }
                if (getList() != null) {
                    return getList().size() - item.getIndex();
                }
                return 0;
            }

            @Override
            protected void populateItem(final ListItem<ICommentEntry> item) {
                // Matching uses equals, so an entry reloaded as a different but equal object still
                // opens in the editor.
                if (item.getModelObject().equals(entryBeingEdited)) {
                    CommentEditPanel editPanel = new CommentEditPanel("commentEntry", item.getModel()) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public Behavior createEditorBehavior() {
                            if (CommentListPanel.this.isLinkBrowser()) {
                                return new LinkBrowser(new WorkspaceNameModel(CommentListPanel.this.getModelObject()));
                            }
                            return super.createEditorBehavior();
                        }

                        @Override
                        public void onCommentCancel(AjaxRequestTarget target, Form<?> form) {
                            // Cancel only clears entryBeingEdited; the item's model object may
                            // still carry unsaved field input until it is reloaded.
                            target.add(CommentListPanel.this);
                            entryBeingEdited = null;
                            setEditObserverStatus(false);
                        }

                        @Override
                        public void onCommentSubmit(AjaxRequestTarget target, Form<?> form) {
                            // As for a new comment, a failed store keeps the entry in edit, so the
                            // editor stays open with the user's edit.
                            boolean stored = false;
                            try {
                                getCommentServiceWrapper().storeComment(getModelObject());
                                stored = true;
                                setNotificationSignal(target);
                            } catch (Throwable e) {
                                logger.error("Failure when storing comment list", e);
                                // The finally block still runs after this return, so the panel is
                                // repainted with stored false and the editor remains open.
                                return;
                            } finally {
                                target.add(CommentListPanel.this);
                                if (stored) {
                                    setEditObserverStatus(false);
                                    entryBeingEdited = null;
                                }
                            }
                        }
                    };
                    item.add(editPanel);
                } else {
                    // The read-only panel gets its display number and the shared edit-mode model.
                    item.add(new CommentPanel("commentEntry", item.getModel(), getIndex(item), contextEditMode) {
                        private static final long serialVersionUID = 1L;

                        // Edit is offered only while commenting is allowed and no editor is open,
                        // then to an ADMIN_ROLE user, to the user whose id matches the content's
                        // creator, or to the author of the most recent comment.
                        @Override
                        public boolean determineEditActionVisibility() {
                            if (!CommentListPanel.this.isAllowedToComment()) {
                                return false;
                            }
                            if (entryBeingEdited != null || commentEditPanel.isVisibilityAllowed()) {
                                return false;
                            }
                            if (DatenlaborSession.get().getUserRoles().contains("ADMIN_ROLE")) {
                                return true;
                            }
                            if (CommentListPanel.this.getModelObject().getCreatedUid() != null &&
                                    CommentListPanel.this.getModelObject().getCreatedUid().equals(DatenlaborSession.get().getUserId())) {
                                return true;
                            }
                            if (isMostRecentEntry() && DatenlaborSession.get().getUserId().equals(getModelObject().getCreatedUid())) {
                                return true;
                            }
                            return false;
                        }

                        // Removal is narrower than edit: only the author of the most recent
                        // comment may remove it, and only while no editor is open.
                        @Override
                        public boolean determineRemoveActionVisibility() {
                            if (!CommentListPanel.this.isAllowedToComment()) {
                                return false;
                            }
                            if (entryBeingEdited != null || commentEditPanel.isVisibilityAllowed()) {
                                return false;
                            }
                            if (isMostRecentEntry() && DatenlaborSession.get().getUserId().equals(getModelObject().getCreatedUid())) {
                                return true;
                            }
                            return false;
                        }

                        // Fetches the list again through the wrapper; with ascending order the
                        // last element counts as most recent, otherwise the first, so among three
                        // ascending comments only the one at index 2 qualifies.
                        private boolean isMostRecentEntry() {
                            boolean result = false;
                            List<ICommentEntry> comments = getCommentServiceWrapper().getComments();
                            if (comments.size() > 0) {
                                if (SortOrder.ASCENDING.equals(CommentListPanel.this.getSortOrder())) {
                                    ICommentEntry lastEntry = comments.get(comments.size() - 1);
                                    result = lastEntry.equals(getModelObject());
                                } else {
                                    ICommentEntry lastEntry = comments.get(0);
                                    result = lastEntry.equals(getModelObject());
                                }
                            }
                            return result;
                        }

                        @Override
                        public void onCommentEdit(AjaxRequestTarget target) {
                            target.add(CommentListPanel.this);
                            // Setting entryBeingEdited makes the next repaint render this item as
                            // an inline editor and hides every other item's actions and the create
                            // link.
                            entryBeingEdited = getModelObject();
                        }

                        @Override
                        public void onCommentRemove(AjaxRequestTarget target) {
                            // The panel is queued before the removal, but it is rendered after
                            // this handler returns, so the repaint shows the list without the
                            // removed entry.
                            target.add(CommentListPanel.this);
                            entryBeingEdited = null;
                            try {
                                getCommentServiceWrapper().removeComment(getModelObject());
                                setNotificationSignal(target);
                                CommentListPanel.this.onRemove(target);
                            } catch (Throwable e) {
                                // A failed removal is only logged; the panel still repaints and
                                // entryBeingEdited stays cleared.
                                logger.error("Failure when storing comment list", e);
                            }
                        }

                    });
                }
            }
        };
        return commentList;
    }

    /**
     * Variant for edit pages that triggers through the page form while leaving that form alone.
     */
    private IndicatingAjaxSubmitActionLink createCommentSubmitActionLink(String id) {
        createCommentSubmitActionLink = new IndicatingAjaxSubmitActionLink(id, new CreateCommentLabelModel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void onSubmit(final AjaxRequestTarget target, Form<?> form) {
                prepareCommentCreation();
                target.add(CommentListPanel.this);
                if (isScrollDown()) {
                    CommentListPanel.this.add(new ScrollDownPage(true));
                }
            }

        };
        // Turning off default form processing skips validation and model updates of the enclosing
        // form, so opening the editor does not submit the half-edited page.
        createCommentSubmitActionLink.getLink().setDefaultFormProcessing(false);
        return createCommentSubmitActionLink;
    }

    /**
     * Fills the unused top or bottom slot so the markup's id exists but renders nothing.
     */
    private WebMarkupContainer createInvisiblePlaceholder(String id) {
        WebMarkupContainer placeholder = new WebMarkupContainer(id);
        placeholder.setVisibilityAllowed(false);
        return placeholder;
    }

    /**
     * Lazily creates the default wrapper when none was given, so every access goes through this
     * method instead of the field.
     */
    private CommentServiceWrapper getCommentServiceWrapper() {
        if (commentServiceWrapper == null) {
            commentServiceWrapper = new DefaultCommentServiceWrapper();
        }
        return commentServiceWrapper;
    }

    public IModel<Boolean> getEditObserver() {
        return editObserver;
    }

    /**
     * The cast is unchecked; it relies on the constructors having passed an IGenericContent model.
     */
    @SuppressWarnings("unchecked")
    public IModel<? extends IGenericContent> getModel() {
        return (IModel<? extends IGenericContent>) getDefaultModel();
    }

    public IGenericContent getModelObject() {
        return (IGenericContent) getDefaultModelObject();
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Order matters here: the edit panel must exist before the list, because each comment's action
     * checks read commentEditPanel. Both create links are built under the same id, but only the
     * plain link is added; onConfigure swaps in the submit variant on edit pages.
     */
    private void init() {
        add(new AjaxTargetEventSink());
        add(commentListWrapper = new WebMarkupContainer("commentListWrapper"));
        commentListWrapper
                .add(commentListTitleLabel = new Label("commentListTitleLabel", new CommentListLabelModel()));
        // At construction sortOrder is still its initial ASCENDING, so this takes the bottom
        // branch until setSortOrder is called.
        if (getSortOrder().equals(SortOrder.ASCENDING)) {
            createCommentActionLink("bottomCreateCommentAction");
            createCommentSubmitActionLink("bottomCreateCommentAction");
            commentListWrapper.add(createCommentEditPanel("bottomCommentEditPanel"));
            commentListWrapper.add(createInvisiblePlaceholder("topCreateCommentAction"));
            commentListWrapper.add(createInvisiblePlaceholder("topCommentEditPanel"));
        } else {
            createCommentActionLink("topCreateCommentAction");
            createCommentSubmitActionLink("topCreateCommentAction");
            commentListWrapper.add(createCommentEditPanel("topCommentEditPanel"));
            commentListWrapper.add(createInvisiblePlaceholder("bottomCreateCommentAction"));
            commentListWrapper.add(createInvisiblePlaceholder("bottomCommentEditPanel"));
        }
        createCommentAction = createCommentActionLink;
        commentListWrapper.add(createCommentAction);
        commentListWrapper.add(createCommentList());
    }

    /**
     * Both the caller's switch and the wrapper must allow commenting; a null switch is reset to
     * true first.
     */
    private boolean isAllowedToComment() {
        if (allowCommentCreation == null) {
            allowCommentCreation = new Model<Boolean>(true);
        }
        if (allowCommentCreation.getObject() && getCommentServiceWrapper().isAllowedToComment()) {
            return true;
        }
        return false;
    }

    public boolean isAskWhenCancel() {
        return askWhenCancel;
    }

    /**
     * Pages implementing IEditableDocument count as edit pages, which decides the create link
     * variant.
     */
    private boolean isEdit() {
        if (getPage() instanceof IEditableDocument) {
            return true;
        }
        return false;
    }

    /**
     * Returns a constant; the linkBrowser field set by setLinkBrowser is not read by this method.
     */
    public boolean isLinkBrowser() {
        return false;
    }

    /**
     * IDocument is checked before IEditableDocument, so a page implementing both reports through
     * IDocument.isNew.
     */
    private boolean isNew() {
        if (getPage() instanceof IDocument) {
            return ((IDocument) getPage()).isNew();
        } else if (getPage() instanceof IEditableDocument) {
            return ((IEditableDocument) getPage()).isNew();
        }
        return false;
    }

    public boolean isScrollDown() {
        return scrollDown;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    /**
     * Hook called after the new-comment editor is cancelled; empty by default.
     */
    public void onCancel(AjaxRequestTarget target) {}

    /**
     * Runs before each render and recomputes visibility from entryBeingEdited, the editor state
     * and permissions.
     */
    @Override
    protected void onConfigure() {
        super.onConfigure();
        if (isNew()) {
            // The whole list is hidden while the page's document is new, so nothing can be
            // attached before it exists.
            commentListWrapper.setVisibilityAllowed(false);
        } else {
            commentListWrapper.setVisibilityAllowed(true);

            // Edit pages use the form-submitting variant of the create action
            if (isEdit()) {
                // replace works here because both link variants share the same component id.
                commentListWrapper.replace(createCommentSubmitActionLink);
            } else {
                commentListWrapper.replace(createCommentActionLink);
            }

            boolean allowed = isAllowedToComment();
            if (!allowed) {
                // Without permission the title shows only if there are comments to read, and all
                // creation controls are hidden.
                if (!getCommentServiceWrapper().hasComments()) {
                    commentListTitleLabel.setVisibilityAllowed(false);
                } else {
                    commentListTitleLabel.setVisibilityAllowed(isTitleVisible());
                }
                commentEditPanel.setVisibilityAllowed(false);
                createCommentActionLink.setVisibilityAllowed(false);
                createCommentSubmitActionLink.setVisibilityAllowed(false);
            } else {
                commentListTitleLabel.setVisibilityAllowed(isTitleVisible());
                // The create links appear only when neither the new-comment editor nor an inline
                // edit is open, so only one editor is active at a time.
                createCommentSubmitActionLink.setVisibilityAllowed(!commentEditPanel.isVisibilityAllowed()
                        && allowed && entryBeingEdited == null);
                createCommentActionLink.setVisibilityAllowed(!commentEditPanel.isVisibilityAllowed()
                        && allowed && entryBeingEdited == null);
            }
        }
    }

    /**
     * Hook called after a comment is removed successfully; empty by default.
     */
    public void onRemove(AjaxRequestTarget target) {}

    /**
     * Hook called after a new comment is stored successfully; empty by default.
     */
    public void onSubmit(AjaxRequestTarget target) {}

    /**
     * Clearing entryBeingEdited makes CommentEditModel create a fresh empty comment on its next
     * read, which also closes any inline edit.
     */
    private void prepareCommentCreation() {
        entryBeingEdited = null;
        setEditObserverStatus(true);
        commentEditPanel.setVisibilityAllowed(true);
    }

    /**
     * A null argument restores the default of allowing creation rather than storing null.
     */
    public void setAllowCommentCreation(IModel<Boolean> allowCommentCreation) {
        if (allowCommentCreation == null) {
            this.allowCommentCreation = new Model<Boolean>(true);
        } else {
            this.allowCommentCreation = allowCommentCreation;
        }
    }

    public void setCommentLabelModel(IModel<String> commentLabelModel) {
        this.commentLabelModel = commentLabelModel;
    }

    public void setCommentListLabelModel(IModel<String> commentListLabelModel) {
        this.commentListLabelModel = commentListLabelModel;
    }

    public void setCreateCommentActionLabelModel(IModel<String> createCommentActionLabelModel) {
        this.createCommentActionLabelModel = createCommentActionLabelModel;
    }

    public void setEditObserver(IModel<Boolean> editObserver) {
        this.editObserver = editObserver;
    }

    /**
     * Keeps the optional external flag in step with the editor state; it is set true when creation
     * starts and false after cancel or a successful store.
     */
    private void setEditObserverStatus(boolean editing) {
        if (editObserver != null) {
            editObserver.setObject(editing);
        }
    }

    public void setLinkBrowser(boolean linkBrowser) {
        this.linkBrowser = linkBrowser;
    }

    public void setNewCommentLabelModel(IModel<String> newCommentLabelModel) {
        this.newCommentLabelModel = newCommentLabelModel;
    }

    /**
     * Reads the notified persons before detaching the model; for a detachable model the detach
     * drops its cached object, so later reads see the stored state. Both events are then broadcast
     * breadth-first from the page.
     */
    private void setNotificationSignal(AjaxRequestTarget target) {
        String persons = getModelObject().getNotifiedPersons(DatenlaborSession.get().getLocale());
        getModel().detach();
        send(getPage(), Broadcast.BREADTH, new TopLineSignal(target, persons));
        send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
    }

    public void setScrollDown(boolean scrollDown) {
        this.scrollDown = scrollDown;
    }

    /**
     * Sets scroll-down to match the order (ascending scrolls down, other orders don't), then
     * rebuilds the create links and a new, hidden edit panel in the matching slot and puts
     * placeholders in the other.
     */
    public void setSortOrder(SortOrder sortOrder) {
        Arg.notNull(sortOrder, "sortOrder");
        if (sortOrder.equals(SortOrder.ASCENDING)) {
            setScrollDown(true);
        } else {
            setScrollDown(false);
        }
        this.sortOrder = sortOrder;
        if (sortOrder.equals(SortOrder.ASCENDING)) {
            createCommentActionLink("bottomCreateCommentAction");
            createCommentSubmitActionLink("bottomCreateCommentAction");
            // replace needs a child with that id to exist already; init added either the edit
            // panel or a placeholder under each slot id.
            commentListWrapper.replace(createCommentEditPanel("bottomCommentEditPanel"));
            commentListWrapper.replace(createInvisiblePlaceholder("topCreateCommentAction"));
            commentListWrapper.replace(createInvisiblePlaceholder("topCommentEditPanel"));
        } else {
            createCommentActionLink("topCreateCommentAction");
            createCommentSubmitActionLink("topCreateCommentAction");
            commentListWrapper.replace(createCommentEditPanel("topCommentEditPanel"));
            commentListWrapper.replace(createInvisiblePlaceholder("bottomCreateCommentAction"));
            commentListWrapper.replace(createInvisiblePlaceholder("bottomCommentEditPanel"));
        }
        createCommentAction = createCommentActionLink;
        // Puts the plain link back; on edit pages onConfigure swaps in the submit variant before
        // rendering.
        commentListWrapper.replace(createCommentAction);
    }

    public void setSubmitCommentActionLabelModel(IModel<String> submitCommentActionLabelModel) {
        this.submitCommentActionLabelModel = submitCommentActionLabelModel;
    }

    /**
     * Only applies while commenting is allowed or comments exist; otherwise onConfigure hides the
     * title regardless.
     */
    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

}
