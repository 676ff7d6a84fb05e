package dlab.memyak.view.productbacklog;

import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.content.IBurndownContent;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.actions.AbstractGenericAction;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action allows the user to add a scheduled release to an existing story 
 * content.
 */
public class GenericReleaseAction extends AbstractGenericAction {

	/**
	 * To make this serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The model that is responsible to retrieve and store the scheduled
	 * release.
	 */	
	private class ReleaseModel implements IModel<ITagging> {
		
		/**
		 * To make this serializable.
		 */
		private static final long serialVersionUID = 1L;
	
		@Override
		public void detach() {
			/*
			 * Nothing to do here. The content is stored with the first store
			 * operation and loaded with the first load operation. If it get's lost
			 * during session work, we still can load it on demand.
			 */
		}

		/**
		 * Returns null when no content is loaded, so the field shows empty rather than failing.
		 * The type picks which of the two releases is shown; the other is never read here.
		 */
		@Override
		public ITagging getObject() {
			
			// Only checks for content and does not load it on demand, unlike setObject.
			if (getContent() != null) {
				
				if (type.equals(ReleaseType.SCHEDULED)) {
					
					return getContent().getScheduledReleaseOrVersion();
				} 
				else 
				if (type.equals(ReleaseType.DONE)) {
					
					return getContent().getReleaseOrVersion();
				}	
			}
			 
			return null;
		}

		@Override
		public void setObject(ITagging object) {
			
			// The content is loaded before writing, so a value typed into a field that was never
			// loaded is not lost.
			loadContentOnDemand();
			
			// If the content still cannot be loaded, the value is dropped without an error.
			if (getContent() != null) {
				
				if (type.equals(ReleaseType.SCHEDULED)) {
					
					getContent().setScheduledReleaseOrVersion(object);
					
				} else if (type.equals(ReleaseType.DONE)) {
					
					getContent().setReleaseOrVersion(object);
				}				
			}	
		}
		
	}
	
	/**
	 * This enumeration offers the properties to control the behaviour
	 * of the scheduled release editing.
	 */
	public enum ReleaseType {
		
		/**
		 * The content has scheduled a release and the user want to edit it.
		 */		
		SCHEDULED,
		
		/**
		 * The content has a release and the user want to edit it. The 
		 * scheduled release is ignored.
		 */
		DONE;
	}
	
	/**
	 * This logger can be enabled to trace the application runtime behaviour.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GenericReleaseAction.class); 
	
	/**
	 * This property holds the current type of the scheduled
	 * release operation.
	 */
	private ReleaseType type; 
	
	/**
	 * This component offers the possibility to add or edit the scheduled
	 * release of the current story content.
	 */
	private	AutoCompleteTaggingTextArea version;
	
	/**
	 * Create a new action to add the story scheduled releases.
	 * 
	 * @param id The identifier of the action component
	 * @param content The model of the story content
	 * @param type The scheduled release or the done release(version)
	 * @param preload The loading of the content on demand
	 */
	public GenericReleaseAction(String id, IModel<? extends IBurndownContent> content, ReleaseType type, boolean preload) {
		
		// The content model and preload flag go to the base class first, so getContent and
		// loadContentOnDemand work once init builds the field.
		super(id, content, preload);
				
		// The release type must be initialized.
		Arg.notNull(type, "type");
		
		// The type is fixed here and read by the model, the submit handler and the hint, so it
		// must be set before init runs.
		this.type = type ;

		// init is called last because the nested model and handlers read the type set above.
		init();
	}
	
	/**
	 * Builds a request that carries the content's id, path and workspace plus the session user,
	 * locale and time zone, with the content itself attached.
	 */
	public IContentNodeRequest<IBurndownContent> createGenericContentRequest(IBurndownContent content) {

		IContentNodeRequest<IBurndownContent> request = new ContentNodeRequest();				
		request.setContentId(content.getContentId());
		request.setContentPath(content.getContentPath());
		request.setWorkspaceName(content.getWorkspaceName());
		
		// The session is read three times, so all three values come from the session of the
		// current request.
		request.setUser(DatenlaborSession.get().getUser());
		request.setUserLocale(DatenlaborSession.get().getLocale());
		request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		
		request.setContent(content);
		
		return request;
	}
	
	/**
	 * The label text is looked up for the session locale on every call, so a locale change shows
	 * on the next render.
	 */
	protected String defaultNullLabel() {
		
		return PropertyResource.getString(GenericReleaseAction.class, DatenlaborSession.get().getLocale(), "defaultNullLabel");
	}
	
	@Override
	public IBurndownContent getContent() {
		
		// The base class may hold any generic content; anything other than burndown content is
		// returned as null, so callers must check for null.
		IGenericContent content = super.getContent();
		
		if (content != null && content instanceof IBurndownContent) {
			
			return (IBurndownContent) content;
			
		}
		
		return null;
	}
	
	/**
	 * This operation adds all necessary components to the action.
	 */
	private void init() {
		
		// We add our tagging component to the action.
		add(version = new AutoCompleteTaggingTextArea("release", new ReleaseModel()) {
			
			/**
			 * To make this serializable.
			 */
			private static final long serialVersionUID = 1L;
			
			// The whole action is refreshed first, then the outer hook runs, then the text area's
			// own cancel handling.
			@Override
		    public void onCancel(AjaxRequestTarget target) {

				// Also refresh the parent relation action.
				target.add(GenericReleaseAction.this);
				
				// In some cases we need to hook into the action.
				GenericReleaseAction.this.onCancel(target);	
				
				// After this we operate.
		        super.onCancel(target);
		    }
			
		    // Returning true makes the text area answer through ajax instead of a full page post.
		    public boolean isAjaxUpdate() {

				return true;
			}
			
			@Override
			public void onError(AjaxRequestTarget target) {

				// Also refresh the parent relation action.
				target.add(GenericReleaseAction.this);
				
				// In some cases we need to hook into the action.
				GenericReleaseAction.this.onError(target);
				
				// Because this can be a problem.
				super.onError(target);
			}
			
			// The content is loaded on focus, so it is in memory before the model writes the
			// chosen release.
			@Override
			public void onFocus(AjaxRequestTarget target) {

				// We must be sure that the object will be loaded when
				// we change the version/release.
				loadContentOnDemand();
				
				// Now we call the parent processing.
				super.onFocus(target);
			}
			
			// Same order as cancel: refresh the action, call the outer hook, then the text area's
			// own refresh.
			@Override
			public void onRefresh(AjaxRequestTarget target) {

				// Also refresh the parent relation action.
				target.add(GenericReleaseAction.this);
				
				// In some cases we need to hook into the action.
				GenericReleaseAction.this.onRefresh(target);	
				
				// After this we operate.
		        super.onRefresh(target);
			}
			
			@Override
			public void onSubmit(AjaxRequestTarget target) {

				// By this point the model has already written the release to the content; reading
				// it back and setting it again only leaves the same value in place before storing.
				ITagging release = null;
				
				// getContent is called without a null check, so submitting with no burndown
				// content throws before store.
				if (type.equals(ReleaseType.SCHEDULED)) {
					
					// Storing the scheduled version or release is only allowed
					// to the tagging controller operation.
					release = getContent().getScheduledReleaseOrVersion();
					getContent().setScheduledReleaseOrVersion(release);
				
				} else if (type.equals(ReleaseType.DONE)) {
					
					// Storing the version or release is only allowed
					// to the tagging controller operation.
					release = getContent().getReleaseOrVersion();
					getContent().setReleaseOrVersion(release);
				}
				
				// Finally we store the back log content.
				store(target);
				
				// A failure in the hooks after storing is only logged at debug level, so the
				// stored release stays and the user sees no error.
				try {
					
					// Also refresh the parent document component.
					target.add(GenericReleaseAction.this);
					
					// Finally we want to have an init call if the input
					// is submitted and the story will be updated.
					GenericReleaseAction.this.onSubmit(target);
					
					// After the processing we operate.
					super.onSubmit(target);
				
				} catch (Throwable failure) {
					
					if (logger.isDebugEnabled()) {
						
						logger.debug("Failure when submitting the release", failure);
					}
				}
			}
		});

		// Depending on the selected release type we set the hint message.
		if (type.equals(ReleaseType.SCHEDULED)) {
			
			// The hint key follows the type; a new enum value would get no hint unless it is added
			// here.
			version.setHint(new StringResourceModel("scheduledVersionHint", GenericReleaseAction.this, null));
		
		} else if (type.equals(ReleaseType.DONE)) {
			
			version.setHint(new StringResourceModel("versionHint", GenericReleaseAction.this, null));
		}
	}

	/**
	 * In some cases we need to hook into the action.
	 * 
	 * @param target The ajax target
	 */
	protected void onCancel(AjaxRequestTarget target) {
		
	}
	
	/**
	 * In some cases we need to hook into the action.
	 * 
	 * @param target The ajax target
	 */
	protected void onError(AjaxRequestTarget target) {
		
	}

	/**
	 * In some cases we need to hook into the action.
	 * 
	 * @param target The ajax target
	 */
	protected void onFocus(AjaxRequestTarget target) {
		
	}
	
	/**
	 * In some cases we need to hook into the action.
	 * 
	 * @param target The ajax target
	 */
	protected void onRefresh(AjaxRequestTarget target) {
		
	}
	
	/**
	 * In some cases we need to hook into the action.
	 * 
	 * @param target The ajax target
	 */
	protected void onSubmit(AjaxRequestTarget target) {
		
	}
}
