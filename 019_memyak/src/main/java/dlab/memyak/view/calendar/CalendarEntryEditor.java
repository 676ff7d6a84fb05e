/*
 * Provides a Wicket panel for creating, editing, submitting and removing one calendar entry. It is
 * backed by a CalendarEntryEditorModel wrapped in a CompoundPropertyModel, so form fields bind to
 * ScheduleContent properties by their ids. The workspace name is read from the enclosing page each
 * time it is needed. The detachAllowed field is shared with the model through DetachAllowedModel,
 * so setting it lets the model drop its cached entry on the next detach. Submitting stores the
 * entry through the application's content manager and resets the editor to a new ScheduleContent;
 * link visibility and field enablement are recomputed from session authentication and the entry's
 * permissions.
 */
package dlab.memyak.view.calendar;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.document.IDocumentContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.actions.RemoveDocumentActionLink;
import dlab.memyak.actions.ViewOpenDocumentActionLink;
import dlab.memyak.document.schedule.ScheduleContent;
import dlab.memyak.document.schedule.ScheduleDocumentTemplate;
import dlab.memyak.locking.LockingInfoPanel;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.templating.WorkspacePage;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.SmartLabel;
import dlab.web.session.DatenlaborSession;
import dlab.web.timedate.TimeAndDateStartEndPanel;

import java.util.Calendar;

import org.apache.wicket.Page;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.feedback.ContainerFeedbackMessageFilter;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarEntryEditor extends Panel {
	
	/**
	 * Exposes the panel's detachAllowed field as a model, so the editor model reads and writes
	 * that same flag instead of holding a value of its own; the model's detach clears it through
	 * setObject.
	 */
	private class DetachAllowedModel extends Model<Boolean> {
		
		private static final long serialVersionUID = 1L;

		public Boolean getDetachAllowed() {
				return CalendarEntryEditor.this.detachAllowed;
		}
		
		@Override
		public void setObject(Boolean object) {
			CalendarEntryEditor.this.detachAllowed = object;
		}
		
		@Override
		public Boolean getObject() {
			return getDetachAllowed();
		}
	}
	
	/**
	 * Read-only model that resolves the workspace name from the current page on every getObject,
	 * so the editor model's load request targets the workspace of whatever page the panel sits on.
	 */
	private class WorkspaceNameModel extends Model<String> {
		
		private static final long serialVersionUID = 1L;

		public String getName() {
			return CalendarEntryEditor.this.getWorkspaceName();
		}
		
		@Override
		public String getObject() {
			return getName();
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(CalendarEntryEditor.class);

	private static final long serialVersionUID = 1L;
	private Form<ScheduleContent> form;
	private ViewOpenDocumentActionLink openDocumentLink;
	private RemoveDocumentActionLink removeDocumentLink;
	private FeedbackPanel feedback;
	private TimeAndDateStartEndPanel timeAndDate;
	private TextArea<String> subject;
	private TextArea<String> abstractText;
	private TextArea<String> location;
	private AutoCompleteTaggingTextArea tagging;
	private LockingInfoPanel lockingInfo;
	private ActionPanel editorActions;
	/**
	 * True lets the next detach of the editor model run, and that detach resets it to false; while
	 * false, the loaded entry is kept across requests.
	 */
	private boolean detachAllowed;

	/**
	 * The model must be set before init, because init builds property models and action links from
	 * getModel().
	 */
	public CalendarEntryEditor(String id) {
		super(id);
		
		setDefaultModel(new CompoundPropertyModel<ScheduleContent>(
			new CalendarEntryEditorModel(
					new WorkspaceNameModel(),
					new DetachAllowedModel())));
		init();
	}

	private AjaxActionLink createNewEntryActionLink() {
		return new IndicatingAjaxActionLink(
				new StringResourceModel("newEntryLabel", this, null)) {

			private static final long serialVersionUID = 1L;

			// Hidden for anonymous sessions and for an entry not yet stored, so a new entry can
			// only be started while a stored one is shown; for an authenticated session whose
			// object is not an IDocumentContent, the previous visibility is kept.
			@Override
			public boolean calculateVisibility() {
				if (!DatenlaborSession.get().isAuthenticated()) {
					setVisibilityAllowed(false);
				} else if (CalendarEntryEditor.this.getModelObject() instanceof IDocumentContent) {
					if (!CalendarEntryEditor.this.getModelObject().isNew()) {
						setVisibilityAllowed(true);
					} else {
						setVisibilityAllowed(false);
					}
				}

				return isVisibilityAllowed();
			}

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Replacing the model object also clears the form input and rebinds the open and
				// remove links; the breadth-first broadcast carries the Ajax target to every
				// component of the page so listeners can re-render.
				CalendarEntryEditor.this.setModelObject(new ScheduleContent());
				send(getPage(), Broadcast.BREADTH,
						new RefreshAjaxTargetEvent(target));
			}
		};
	}

	private RemoveDocumentActionLink createRemoveActionLink() {

		RemoveDocumentActionLink _link = new RemoveDocumentActionLink(
				getModel()) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {

				setVisibilityAllowed(CalendarEntryEditor.this.isAllowedToRemove());
				return isVisibilityAllowed();
			}

			// Switching to a blank entry before the base handling runs means the editor no longer
			// shows the removed document.
			@Override
			public void onAfterRemoval(AjaxRequestTarget target) {
				CalendarEntryEditor.this.setModelObject(new ScheduleContent());
			    super.onAfterRemoval(target);
			}
		};
		return _link;
	}

	/**
	 * Builds the store request from the current entry and fills defaults into the entry itself:
	 * the ScheduleDocumentTemplate class when no template class is set, the page's workspace name
	 * when none is set, and a content path created by the template from workspace name and locale
	 * when the entry has no path yet. Because getModelObject already copies the page's workspace
	 * name into the entry, the empty branch for the workspace is taken only when that name is
	 * empty as well.
	 */
	private IContentNodeRequest<ScheduleContent> createStoreRequest() {

		ScheduleContent _modelObject = getModelObject();
		IContentNodeRequest<ScheduleContent> _request = new ContentNodeRequest<ScheduleContent>();
		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		_request.setContentClass(ScheduleContent.class);

		if (StringUtils.isEmpty(_modelObject.getDocumentTemplateClassName())) {
			_modelObject
					.setDocumentTemplateClass(ScheduleDocumentTemplate.class);
		}

		_request.setContent(_modelObject);
		_request.setContentId(_modelObject.getContentId());
		if (StringUtils.isEmpty(_modelObject.getWorkspaceName())) {
			_request.setWorkspaceName(getWorkspaceName());
			_modelObject.setWorkspaceName(getWorkspaceName());
		} else {
			_request.setWorkspaceName(_modelObject.getWorkspaceName());
		}

		if (StringUtils.isEmpty(_modelObject.getContentPath())) {
			_request.setContentPath(new ScheduleDocumentTemplate()
					.createContentPath(_modelObject.getWorkspaceName(),
							_modelObject.getWorkspaceLocale()));
		} else {
			_request.setContentPath(_modelObject.getContentPath());
		}

		return _request;
	}

	private IndicatingAjaxSubmitActionLink createSubmitEntryActionLink() {
		return new IndicatingAjaxSubmitActionLink(
				new StringResourceModel("submitEntryLabel", this, null)) {

			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				setVisibilityAllowed(CalendarEntryEditor.this.isAllowedToSubmit());
				return isVisibilityAllowed();
			}

			// Adds the whole editor to the response so the feedback panel and the field states are
			// re-rendered with the validation result.
			@Override
			public void onError(AjaxRequestTarget target, Form<?> form) {
				if (target != null) {
					target.add(CalendarEntryEditor.this);
				}
				super.onError(target, form);
			}

			// Storing happens in the form's onSubmit; this only broadcasts a refresh so listening
			// components on the page can re-render.
			@Override
			public void onSubmit(AjaxRequestTarget target, Form<?> form) {

				send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(
						target));
			}
		};
	}

	private IContentManager<?, ?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}

	@SuppressWarnings("unchecked")
	public IModel<? extends ScheduleContent> getModel() {
		return (IModel<? extends ScheduleContent>) getDefaultModel();
	}

	/**
	 * Stamps the page's workspace name onto the entry on every call, so each caller sees the
	 * workspace of the current page, or null when there is none.
	 */
	public ScheduleContent getModelObject() {
		ScheduleContent object = (ScheduleContent) getDefaultModelObject();
		object.setWorkspaceName(getWorkspaceName());
		return object;
	}

	/**
	 * WorkspacePage is checked before IDirectAccessInfo; the result is null when the panel is not
	 * on a page or the page is neither.
	 */
	private String getWorkspaceName() {
		Page _page = findPage();
		if (_page instanceof WorkspacePage) {
			return ((WorkspacePage) _page).getWorkspaceName();
		}

		if (_page instanceof IDirectAccessInfo) {
			return ((IDirectAccessInfo) _page).getWorkspaceName();
		}

		return null;
	}

	private void init() {

		add(new AjaxTargetEventSink());

		add(form = new Form<ScheduleContent>("calendarEntryForm") {
			
			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit() {
				// On success the editor resets to a blank entry. Any failure, errors included,
				// becomes a localized form error from the failureWhenStoring key and is logged
				// only at debug level, and the entered values stay in place.
				try {
					CalendarEntryEditor.this.store();
					CalendarEntryEditor.this.setModelObject(new ScheduleContent());
				} catch (Throwable _t) {
					error(CalendarEntryEditor.this.getString("failureWhenStoring"));
					if (logger.isDebugEnabled()) {
						logger.debug("Failure when storing", _t);
					}
				}
			}
		});
		
		form.add(lockingInfo = new LockingInfoPanel("lockingInfo", getModel()));
		
		// Shows only messages reported by this panel or its children; the placeholder tag lets
		// Ajax responses re-render it even while it is hidden.
		form.add(feedback = new FeedbackPanel("feedback",
				new ContainerFeedbackMessageFilter(this)));
		feedback.setOutputMarkupPlaceholderTag(true);
		
		editorActions = new ActionPanel("editorActions");
		form.add(editorActions);
		
		editorActions.add(this.createNewEntryActionLink());
		// Starts without a document; setModelObject later binds it to the loaded entry.
		editorActions.add(openDocumentLink = new ViewOpenDocumentActionLink(
				(IDocumentContent) null) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick() {
				// keep the loaded entry once while the document is opened
				CalendarEntryEditor.this.detachAllowed = true;
				super.onClick();
			}

		});
		
		editorActions.add(createSubmitEntryActionLink());
		editorActions.add(removeDocumentLink = createRemoveActionLink());
		
		// Start and end bind to properties of the entry. The two anonymous models read and write
		// useDateOnly and anniversary directly on the current entry, so they hold no value of
		// their own and always follow whichever entry is loaded.
		timeAndDate = new TimeAndDateStartEndPanel("timeAndDateStartEndPanel",
				new PropertyModel<Calendar>(getModel(), "dateTimeStart"),
				new PropertyModel<Calendar>(getModel(), "dateTimeEnd"),
				new Model<Boolean>() {
			
					private static final long serialVersionUID = 1L;

					public Boolean getUseDateOnly() {
						return CalendarEntryEditor.this.getModelObject().isUseDateOnly();
					}
	
					@Override
					public void setObject(Boolean v) {
						CalendarEntryEditor.this.getModelObject().setUseDateOnly(v);
					}
	
					@Override
					public Boolean getObject() {
						return getUseDateOnly();
					}
				}, 
				new Model<Boolean>() {
					
					private static final long serialVersionUID = 1L;

					public Boolean getAnniversary() {
						return CalendarEntryEditor.this.getModelObject().isAnniversary();
					}
	
					@Override
					public void setObject(Boolean v) {
						CalendarEntryEditor.this.getModelObject().setAnniversary(v);
					}
					
					@Override
					public Boolean getObject() {
						return getAnniversary();
					}
				},
				form);
		
		timeAndDate.setInputRequired(true);
		form.add(timeAndDate);
		
		
		// The ids of these text areas name the ScheduleContent properties they bind to through the
		// compound model; only the subject is required.
		subject = new TextArea<String>("subject");
		subject.add(new ExpandingTextAreaBehavior());
		subject.setRequired(true);
		
		SmartLabel _subjectLabel = new SmartLabel("subjectLabel",
				new StringResourceModel("subjectLabel", this, null), subject);
		
		form.add(subject);
		form.add(_subjectLabel);
		
		abstractText = new TextArea<String>("description");
		abstractText.add(new ExpandingTextAreaBehavior());
		form.add(abstractText);
		form.add(new SmartLabel("descriptionLabel", new StringResourceModel(
				"descriptionLabel", this, null), abstractText));
		
		location = new TextArea<String>("location");
		location.add(new ExpandingTextAreaBehavior());
		form.add(location);
		
		form.add(new SmartLabel("locationLabel", new StringResourceModel(
				"locationLabel", this, null), location));
		
		tagging = new AutoCompleteTaggingTextArea("tagging", 
				new PropertyModel<ITagging>(getModel(), "tagging"));
		
		form.add(tagging);
		
		form.add(new SmartLabel("taggingLabel",
				new StringResourceModel("taggingLabel", this, null),
						tagging));
	}
	
	/**
	 * Removal needs an authenticated session and a stored entry whose own permission check allows
	 * removal; a new entry is never removable.
	 */
	private boolean isAllowedToRemove() {
		
		if (!DatenlaborSession.get().isAuthenticated()) {
			return false;
		}
		
		if (!getModelObject().isNew() && getModelObject().isAllowedToRemove()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Allowed for authenticated sessions when the entry is new, or when it is stored and allows
	 * editing; a stored entry without edit permission gives false.
	 */
	private boolean isAllowedToSubmit() {
		
		if (!DatenlaborSession.get().isAuthenticated()) {
			return false;
		}
		
		if (!getModelObject().isNew() && getModelObject().isAllowedToEdit()) {
			return true;
		}
		
		if (!getModelObject().isNew()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Runs on each request cycle before rendering, so the fields become read-only as soon as the
	 * entry or the session no longer permits submitting, and editable again when it does.
	 */
	@Override
	protected void onConfigure() {
		super.onConfigure();
		
		lockingInfo.calculateVisibility();
		if (isAllowedToSubmit()) {
			timeAndDate.setEnabled(true);
			subject.setEnabled(true);
			abstractText.setEnabled(true);
			location.setEnabled(true);
			tagging.setEnabled(true);
		} else {
			timeAndDate.setEnabled(false);
			subject.setEnabled(false);
			abstractText.setEnabled(false);
			location.setEnabled(false);
			tagging.setEnabled(false);
		}
	}

	/**
	 * Clearing the form input first keeps raw values from the previous entry from being rendered
	 * over the new one; a null object unbinds both the open and the remove link.
	 */
	public void setModelObject(ScheduleContent object) {
		form.clearInput();
		setDefaultModelObject(object);
		if (object instanceof IDocumentContent) {
			openDocumentLink.setModelObject((IDocumentContent)object);
		} else {
			openDocumentLink.setModelObject(null);
		}
		
		if (object instanceof ScheduleContent) {
			removeDocumentLink.setModelObject(object);
		} else {
			removeDocumentLink.setModelObject(null);
		}
	}

	/**
	 * Exceptions propagate to the form's onSubmit, which turns them into a feedback error.
	 */
	private void store() throws Exception {
		IContentNodeRequest<ScheduleContent> request = createStoreRequest();
		this.getContentManager().storeContent(request);
	}
}
