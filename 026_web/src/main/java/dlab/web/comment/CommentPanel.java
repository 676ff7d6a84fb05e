package dlab.web.comment;

import dlab.api.content.comment.ICommentEntry;
import dlab.util.calendar.IntervalFormatter;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxActionLink;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.application.DatenlaborApplication;
import dlab.web.profile.ProfileActionLink;
import dlab.web.text.FormattedText;
import dlab.web.timedate.TimeAndDateIntervalLabel;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Panel displays a comment with author profile action link, timedate interval and comment content.
 * Possibilities to remove or edit the comment via surrounding panel.
 * 
 * 
 */
public abstract class CommentPanel extends Panel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Action to remove the comment from the comment content.
	 */
	private AjaxModalYesNoActionLink removeAction;
	/**
	 * Action to edit the comment.
	 */
	private AjaxActionLink editAction;
	/**
	 * Allow editing.
	 */
	private IModel<Boolean> editMode;
	/**
	 * Badge with comment number
	 */
	private IModel<Integer> commentNumber;
	/**
	 * Action which when clicked displays the author profile.
	 */
	private ProfileActionLink authorAction;
	/**
	 * Verb {@code schrieb} label.
	 */
	private Label wrote;
	/**
	 * Displays the created date as timedate interval label
	 */
	private TimeAndDateIntervalLabel created;
	/**
	 * Comment number text
	 */
	private Label number;

	/**
	 * Creates a comment panel which displays a comment.
	 * Provides remove and edit actions (optional the user has to be owner of comment).
	 * 
	 * @param id  markup id
	 * @param model  comment model
	 * @param editMode  edit mode or not
	 */
	public CommentPanel(final String id,
			final IModel<? extends ICommentEntry> model, final IModel<Boolean> editMode) {
		super(id, model);
		this.editMode = editMode;
		init();
	}
	/**
	 * Creates a comment panel which displays a comment.
	 * Provides remove and edit actions (optional the user has to be owner of comment).
	 * 
	 * @param id  markup id
	 * @param model  comment model
	 * @param commentNumber comment number
	 * @param editMode  edit mode or not
	 */	
	public CommentPanel(final String id,
			final IModel<? extends ICommentEntry> model, final IModel<Integer> commentNumber, final IModel<Boolean> editMode) {
		super(id, model);
		this.editMode = editMode;
		this.commentNumber = commentNumber;
		init();
	}

	public CommentPanel(final String id,
			final IModel<? extends ICommentEntry> model, final int commentNumber, final IModel<Boolean> editMode) {
		super(id, model);
		this.editMode = editMode;
		// A raw Model wraps the int; the number badge is then always visible, since the value
		// cannot be null.
		this.commentNumber = new Model(commentNumber);
		init();
	}
	
	private void init() {		
		// number
		this.number = new Label("commentNumber", this.commentNumber);
		this.add(this.number);
		// author
		this.authorAction = new ProfileActionLink("commentAuthorName", new PropertyModel<String>(
				this.getModel(), "createdName"), new PropertyModel<String>(this.getModel(),
				"createdUid"));
		this.add(this.authorAction);
		// verb: wrote
		this.wrote = new Label("wrote", new StringResourceModel("wrote", this, null));
		this.add(this.wrote);
		// created message
		this.created = new TimeAndDateIntervalLabel("commentCreatedAt", new PropertyModel<>(
				this.getModel(), "createdDate"));
		this.add(this.created);
		// add timedate interval
		this.created.setIntervalVisible(true);
		// date format full
		this.created.setDateFormat(0);
		// date and time always visible
		this.created.setTimeOnlyVisibleForToday(false);
		// prefix on time and date
		this.created.setTimeAndDatePrefix(IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX);
		// comment text
		FormattedText comment = new FormattedText("comment", new PropertyModel<String>(this.getModel(), "comment"), this.isEditMode());
		this.add(comment);

		// remove
		this.removeAction = new AjaxModalYesNoActionLink("removeCommentAction", true, false) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onYes(final AjaxRequestTarget target) {
				CommentPanel.this.onCommentRemove(target);
			}
		};
		this.removeAction.setLabel(DatenlaborApplication.get()
				.getNavigationConfig().getLabelRemove());
		this.removeAction.setExplanation(new StringResourceModel("remove", this, null));
		this.add(this.removeAction);
		
		// edit
		this.editAction = new IndicatingAjaxActionLink("editCommentAction", DatenlaborApplication
				.get().getNavigationConfig().getLabelEdit()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(final AjaxRequestTarget target) {
				CommentPanel.this.onCommentEdit(target);
			}
		};
		this.add(this.editAction);

	}
	
	public ICommentEntry getModelObject() {
		return (ICommentEntry) this.getDefaultModelObject();
	}

	private boolean isEditMode() {
		// A missing model or a null value counts as not in edit mode.
		return (this.editMode != null && this.editMode.getObject() != null) ? this.editMode.getObject() : false;
	}

	
	/**
	 * @return  comment model
	 */
	public IModel<? extends ICommentEntry> getModel() {
		return (IModel<? extends ICommentEntry>) this.getDefaultModel();
	}

	@Override
	protected void onBeforeRender() {

		// optional meta
		if (StringUtils.isEmpty(this.getModelObject().getCreatedUid())
				&& StringUtils.isEmpty(this.getModelObject().getCreatedName())) {
			this.authorAction.setVisibilityAllowed(false);
			this.wrote.setVisibilityAllowed(false);
			this.created.setTimeAndDatePrefix(IntervalFormatter.TimeAndDatePrefix.UPPERCASE_PREFIX);
		} else {
			this.authorAction.setVisibilityAllowed(true);
			this.wrote.setVisibilityAllowed(true);
			this.created.setTimeAndDatePrefix(IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX);
		}
		
		// implementation specific
		this.removeAction.setVisibilityAllowed(this.determineRemoveActionVisibility());
		// implementation specific
		this.editAction.setVisibilityAllowed(this.determineEditActionVisibility());
		// comment number
		this.number.setVisibilityAllowed(this.commentNumber != null && this.commentNumber.getObject() != null);
		
		super.onBeforeRender();
	}
	
	public abstract void onCommentRemove(AjaxRequestTarget target);
	
	public abstract void onCommentEdit(AjaxRequestTarget target);
	
	public abstract boolean determineRemoveActionVisibility();
	
	public abstract boolean determineEditActionVisibility();
}
