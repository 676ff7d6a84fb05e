package dlab.web.comment;

import dlab.api.content.comment.ICommentEntry;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.IntervalFormatter;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxCancelActionLink;
import dlab.web.actions.AjaxSubmitActionLink;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.label.SmartLabel;
import dlab.web.profile.ProfileActionLink;
import dlab.web.session.DatenlaborSession;
import dlab.web.timedate.TimeAndDateIntervalLabel;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Creates a comment form. Provides the possibility to store or cancel the entered comment.
 * Possibility to implement a specific editor behavior e.g. rich text editor or whatever.
 * 
 * 
 */
public abstract class CommentEditPanel extends Panel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Comment text only.
	 */
	private class CommentModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			return CommentEditPanel.this.getModelObject()
					.getComment();
		}

		@Override
		public void setObject(final String object) {
			CommentEditPanel.this.getModelObject().setComment(object);
		}
	}
	
	/**
	 * In case comment existed provide edit hints.
	 *
	 */
	private class EditHintModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// A comment with no creator name, no creator uid and no creation date counts as new
			// and gets no hint text at all.
			if (StringUtils.isEmpty(CommentEditPanel.this.getModelObject()
					.getCreatedName())
					&& StringUtils.isEmpty(CommentEditPanel.this
							.getModelObject().getCreatedUid())
					&& CommentEditPanel.this.getModelObject()
					.getCreatedDate() == null) {
				return ""; //$NON-NLS-1$
			}

			// Reached only when at least one creator field is set. The session user id is compared
			// with equals, so getUserId() must not be null here; a comment with no creator uid but
			// a name or date lands in this branch too.
			if (!DatenlaborSession.get().getUserId()
					.equals(CommentEditPanel.this.getModelObject().getCreatedUid())) {
				return CommentEditPanel.this.getString("editHintDifferentUser", //$NON-NLS-1$
						new Model<CommentEditPanel>(CommentEditPanel.this));
			} else if (StringUtils.isEmpty(CommentEditPanel.this.getModelObject().getCreatedUid())) {
				return CommentEditPanel.this.getString(
						"editHintPastAnonymousComment", //$NON-NLS-1$
						new Model<CommentEditPanel>(CommentEditPanel.this));
			} else {
				return CommentEditPanel.this.getString(
					"editHintPastComment", //$NON-NLS-1$
					new Model<CommentEditPanel>(CommentEditPanel.this));
			}
		}
	}
	
	/**
	 * Determine comment label based on internal label model, code default or model as to be fetched.
	 *
	 */
	private class CommentLabelModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Same "new comment" test as in EditHintModel and onBeforeRender; keep the three
			// checks in sync or the label and the hidden meta will disagree.
			if (StringUtils.isEmpty(CommentEditPanel.this.getModelObject().getCreatedUid())
					&& StringUtils.isEmpty(CommentEditPanel.this
						.getModelObject().getCreatedName())
					&& CommentEditPanel.this.getModelObject()
						.getCreatedDate() == null) {
				// A custom label model that yields null falls back to the resource key, so callers
				// may set a model whose value is filled in later.
				if (CommentEditPanel.this.newCommentLabelModel != null
						&& CommentEditPanel.this.newCommentLabelModel.getObject() != null) {
					return CommentEditPanel.this.newCommentLabelModel.getObject();
				} else {
					return CommentEditPanel.this.getString("newCommentLabel");
				}
			} else {
				if (CommentEditPanel.this.commentLabelModel != null
						&& CommentEditPanel.this.commentLabelModel.getObject() != null) {
					return CommentEditPanel.this.commentLabelModel.getObject();
				} else {
					return CommentEditPanel.this.getString("commentLabel");
				}
			}
		}
	}
	
	/**
	 * Determine submit comment label based on internal label model, code default or model as to be fetched.
	 *
	 */
	private class SubmitCommentLabelModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// Unlike the comment labels, an empty string also falls back, here to the
			// application's navigation config label.
			if (CommentEditPanel.this.submitCommentLabelModel != null
					&& StringUtils.isNotEmpty(CommentEditPanel.this.submitCommentLabelModel.getObject())) {
				return CommentEditPanel.this.submitCommentLabelModel.getObject();
			} else {
				return DatenlaborApplication.get().getNavigationConfig()
					.getLabelCommentSubmit().getObject();
			}
		}
	}
	
	/**
	 * On cancel should the action by confirmed by simple dialog?
	 */
	private boolean askWhenCancel = false;
	/**
	 * Badge with comment number
	 */
	private IModel<Integer> commentNumber;
	/**
	 * Comment number text
	 */
	private Label number;
	/**
	 * Wrapper around meta around comment.
	 */
	private WebMarkupContainer commentMeta;
	/**
	 * Wrapper around edit hint model.
	 */
	private WebMarkupContainer editHintWrapper;
	/**
	 * Verb {@code schrieb} label.
	 */
	private Label wrote;
	/**
	 * Action which when clicked displays the author profile.
	 */
	private ProfileActionLink authorAction;
	/**
	 * Displays the created date as timedate interval label
	 */
	private TimeAndDateIntervalLabel created;
	/**
	 * FORM
	 */
	private Form<? extends ICommentEntry> commentForm;
	/**
	 * Area where the user can enter his comment.
	 */
	private TextArea<String> comment;
	/**
	 * Label model for comment, when no comment exists (new comment) the default label is applied.
	 */
	private IModel<String> newCommentLabelModel;
	/**
	 * Comment label model if e.g. specific label e.g. several different buttons applied
	 */
	private IModel<String> commentLabelModel;
	/**
	 * Label of submit button
	 */
	private IModel<String> submitCommentLabelModel;
	
	/**
	 * Creates a comment for with provided model.
	 * 
	 * @param id  markup id
	 * @param model  comment model
	 */
	public CommentEditPanel(final String id,
			final IModel<? extends ICommentEntry> model) {
		this(id, model, false);		
	}
	
	/**
	 * Creates a comment for with provided model.
	 * @param id
	 * @param model
	 * @param askWhenCancel  e.g. shows a yes/no dialog...
	 */
	public CommentEditPanel(final String id,
			final IModel<? extends ICommentEntry> model, boolean askWhenCancel) {
		super(id, model);
		this.askWhenCancel = askWhenCancel;
		init();
	}
	/**
	 * Creates a comment for with provided model.
	 * @param id  markup id
	 * @param model  comment model
	 * @param commentNumber comment number
	 */
	public CommentEditPanel(final String id,
			final IModel<? extends ICommentEntry> model, IModel<Integer> commentNumber) {
		this(id, model, commentNumber, false);		
	}
	/**
	 * Creates a comment for with provided model.
	 * @param id  markup id
	 * @param model  comment model
	 * @param commentNumber comment number
	 * @param askWhenCancel  e.g. shows a yes/no dialog...
	 */
	public CommentEditPanel(final String id,
			final IModel<? extends ICommentEntry> model, IModel<Integer> commentNumber, boolean askWhenCancel) {
		super(id, model);
		this.commentNumber = commentNumber;
		this.askWhenCancel = askWhenCancel;
		init();
	}
	
	/**
	 * Creates a comment for with provided model.
	 * @param id  markup id
	 * @param model  comment model
	 * @param commentNumber comment number
	 */
	public CommentEditPanel(final String id,
			final IModel<? extends ICommentEntry> model, int commentNumber) {
		this(id, model, commentNumber, false);		
	}
	/**
	 * Creates a comment for with provided model.
	 * @param id  markup id
	 * @param model  comment model
	 * @param commentNumber comment number
	 * @param askWhenCancel  e.g. shows a yes/no dialog...
	 */
	public CommentEditPanel(final String id,
			final IModel<? extends ICommentEntry> model, int commentNumber, boolean askWhenCancel) {
		super(id, model);
		this.commentNumber = new Model<Integer>(commentNumber);
		this.askWhenCancel = askWhenCancel;
		init();
	}
	
	/**
	 * Can be implemented to add a specific editor behavior like rich text, markdown or else.
	 * @see Behavior
	 * @return  the editor behavior or {@code null} if none
	 */
	public Behavior createEditorBehavior() {
		return null;
	}
	/**
	 * @return  the comment author name or if not existing the UID
	 */
	public String getCommentAuthor() {
		// Only null falls back to the UID; an empty name is returned as it stands.
		return (this.getModelObject().getCreatedName() != null) ? this.getModelObject().getCreatedName() : this.getModelObject()
				.getCreatedUid();
	}
	/**
	 * @return  the comment creation date timedate interval string e.g. vor 3 Tagen.
	 */
	public String getCommentCreated() {
		// Uses the session time zone and the panel locale, so the same date reads differently per
		// user.
		return CalendarFormatter.format(this.getModelObject().getCreatedDate(),
				DatenlaborSession.get().getTimeZone(), this.getLocale(),
				IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX, true, true, true, true, true, true, 0, 3);
	}
	/**
	 * @return comment field
	 */
	public TextArea<String> getCommentField() {
		return this.comment;
	}
	/**
	 * @return  comment model
	 */
	public IModel<? extends ICommentEntry> getModel() {
		return (IModel<? extends ICommentEntry>) this.getDefaultModel();
	}
	/**
	 * @return  comment model object
	 */
	public ICommentEntry getModelObject() {
		return (ICommentEntry) this.getDefaultModelObject();
	}
	
	/**
	 * Initializes the edit panel.
	 */
	private void init() {
		// The placeholder tag keeps a markup id in the page even while the panel is hidden, so an
		// Ajax target.add on this panel can still show it again.
		this.setOutputMarkupPlaceholderTag(true);
		
		this.commentForm = new Form<>("commentForm");
		this.add(this.commentForm);
		// comment wrapper
		this.commentMeta = new WebMarkupContainer("commentMeta");
		this.commentForm.add(this.commentMeta);
		// number
		this.number = new Label("commentNumber", this.commentNumber);
		this.commentMeta.add(this.number);
		// author name
		this.authorAction = new ProfileActionLink("commentAuthorName", new PropertyModel<String>(
				this.getModel(), "createdName"), new PropertyModel<String>(this.getModel(),
				"createdUid"));
		this.commentMeta.add(this.authorAction);
		// verb 'wrote'
		this.wrote = new Label("wrote", new StringResourceModel("wrote", this, null));
		this.commentMeta.add(this.wrote);
		// created at when?
		this.created = new TimeAndDateIntervalLabel("commentCreatedAt", new PropertyModel<>(
				this.getModel(), "createdDate"));
		this.commentMeta.add(this.created);
		// add timedate interval
		this.created.setIntervalVisible(true);
		// date format full
		this.created.setDateFormat(0);
		// date and time always visible
		this.created.setTimeOnlyVisibleForToday(false);
		// prefix on time and date
		this.created.setTimeAndDatePrefix(IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX);
		this.editHintWrapper = new WebMarkupContainer("editHintWrapper");
		this.commentForm.add(this.editHintWrapper);
		// information on editing
		MultiLineLabel editHint = new MultiLineLabel("editHint", new EditHintModel());
		this.editHintWrapper.add(editHint);
		// comment form field
		this.comment = new TextArea<>("comment", new CommentModel());
		this.comment.add(new ExpandingTextAreaBehavior());
		this.commentForm.add(this.comment);
		// comment label
		SmartLabel commentLabel = new SmartLabel("commentLabel", new CommentLabelModel(), this.comment);
		this.commentForm.add(commentLabel);
		
		// An empty comment fails validation, so onSubmit and onCommentSubmit only run for
		// non-empty input.
		this.comment.setRequired(true);
		// add comment editor
		Behavior editorBehavior = this.createEditorBehavior();
		if (editorBehavior != null) {
			this.comment.add(editorBehavior);
		}
		// comment actions
		ActionPanel commentActions = new ActionPanel("commentEditActions");
		this.commentForm.add(commentActions);
		// submit
		IndicatingAjaxSubmitActionLink submit = new IndicatingAjaxSubmitActionLink(
				new SubmitCommentLabelModel(), DatenlaborApplication
						.get().getNavigationConfig().getAccessKeyCommentSubmit()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSubmit(final AjaxRequestTarget target, final Form<?> form) {
				
				// The target is null on a non-Ajax fallback request; then only the callback runs
				// and there is no partial refresh.
				if (target != null) {
					target.add(CommentEditPanel.this);
				}
				
				CommentEditPanel.this.onCommentSubmit(target, form);
				
			}
		};
		commentActions.add(submit);
		// cancel
		if (this.isAskWhenCancel()) {
			AjaxCancelActionLink cancel = new AjaxCancelActionLink() {
				private static final long serialVersionUID = 1L;
		
				@Override
				public void onYes(final AjaxRequestTarget target) {
					
					// Drops the raw input the user typed so the next render reads from the model
					// again instead of showing the abandoned text.
					CommentEditPanel.this.commentForm.clearInput();
					
					// refresh the panel only in the ajax case
					if (target != null) {
						target.add(CommentEditPanel.this);
					}

					CommentEditPanel.this.onCommentCancel(target, CommentEditPanel.this.commentForm);
					
				}
			};
			cancel.setAccessKey(DatenlaborApplication.get()
					.getNavigationConfig().getAccessKeyCommentCancel());
			cancel.setExplanation(new StringResourceModel("cancelComment", this, null));
			commentActions.add(cancel);
		} else {

			AjaxSubmitActionLink cancel = new AjaxSubmitActionLink() {
				private static final long serialVersionUID = 1L;

				@Override
				public void onSubmit(final AjaxRequestTarget target, final Form<?> form) {
					
					form.clearInput();
					// refresh the panel only in the ajax case
					if (target != null) {
						target.add(CommentEditPanel.this);
					}
					
					CommentEditPanel.this.onCommentCancel(target, form);
					
				}
			};
			cancel.setLabel(DatenlaborApplication.get()
					.getNavigationConfig().getLabelCancel());
			cancel.setAccessKey(DatenlaborApplication.get()
					.getNavigationConfig().getAccessKeyCommentCancel());

			// don't validate on cancel
			cancel.getLink().setDefaultFormProcessing(false);

			commentActions.add(cancel);

		}
	}
	
	public boolean isAskWhenCancel() {
		return this.askWhenCancel;
	}
	
	@Override
	protected void onAfterRender() {
		// Clears messages after rendering so a validation error is shown once and not carried into
		// the next refresh.
		this.comment.getFeedbackMessages().clear();
		// request focus after refresh
		this.comment.add(new Focus());
		super.onAfterRender();
	}
	
	@Override
	protected void onBeforeRender() {
		// request focus on input field
		this.comment.add(new Focus());
		// optional meta
		if (StringUtils.isEmpty(this.getModelObject().getCreatedUid())
				&& StringUtils.isEmpty(this.getModelObject().getCreatedName())) {
			this.authorAction.setVisibilityAllowed(false);
			this.wrote.setVisibilityAllowed(false);
			this.number.setVisibilityAllowed(false);
			this.created.setTimeAndDatePrefix(IntervalFormatter.TimeAndDatePrefix.UPPERCASE_PREFIX);
		} else {
			this.authorAction.setVisibilityAllowed(true);
			this.wrote.setVisibilityAllowed(true);
			// The number badge is shown only when a number model exists and its value is non-null.
			this.number.setVisibilityAllowed(this.commentNumber != null && this.commentNumber.getObject() != null);
			this.created.setTimeAndDatePrefix(IntervalFormatter.TimeAndDatePrefix.LOWERCASE_PREFIX);
		}
		// optional edit hints
		if (StringUtils.isEmpty(this.getModelObject().getCreatedName())
				&& StringUtils.isEmpty(this.getModelObject().getCreatedUid())
				&& this.getModelObject().getCreatedDate() == null) {
			this.editHintWrapper.setVisibilityAllowed(false);
			// Hiding the meta wrapper also hides the author, verb, number and date it contains.
			this.commentMeta.setVisibilityAllowed(false);
			this.number.setVisibilityAllowed(false);
		} else {
			this.editHintWrapper.setVisibilityAllowed(true);
			this.commentMeta.setVisibilityAllowed(true);
			this.number.setVisibilityAllowed(this.commentNumber != null && this.commentNumber.getObject() != null);
		}
		
		super.onBeforeRender();
	}
	
	public abstract void onCommentCancel(AjaxRequestTarget target, Form<?> form);
	
	public abstract void onCommentSubmit(AjaxRequestTarget target, Form<?> form);
	
	public void setCommentLabelModel(final IModel<String> commentLabelModel) {
		this.commentLabelModel = commentLabelModel;
	}
	
	@SuppressWarnings("unchecked")
	public void setModelObject(final ICommentEntry object) {
		this.setDefaultModelObject(object);
	}

	public void setNewCommentLabelModel(IModel<String> newCommentLabelModel) {
		this.newCommentLabelModel = newCommentLabelModel;
	}

	public void setSubmitCommentLabelModel(
			IModel<String> submitCommentLabelModel) {
		this.submitCommentLabelModel = submitCommentLabelModel;
	}

}
