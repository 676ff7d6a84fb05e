package dlab.memyak.view.productbacklog;

import dlab.api.memyak.content.IBurndownContent;
import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.actions.AbstractGenericAction;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxField;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action allows the user to add a story points to an existing story 
 * content.
 */
public class GenericStoryPointsAction extends AbstractGenericAction {

	/**
	 * To make this serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The model that is responsible to retrieve and store the story points.
	 */
	private class StoryPointsModel extends Model<String> {
		
		/**
		 * To make this serializable.
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			
			// No null check: if the content is not burndown content, rendering the field throws.
			return getContent().getStoryPointsText();
		}
		
		@Override
		public void setObject(String object) {
			
			// The content is loaded before writing the points text, so the value reaches a loaded
			// object.
			loadContentOnDemand();

			getContent().setStoryPointsText(object);
		}
	}
	
	/**
	 * This logger can be enabled to trace the application runtime behaviour.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GenericStoryPointsAction.class); 
	
	/**
	 * Create a new action to add the story points.
	 * 
	 * @param id The identifier of the action component
	 * @param content The model of the story content
	 * @param preload The loading of the content on demand
	 */
	public GenericStoryPointsAction(String id, IModel<IBurndownContent> content, boolean preload) {
		
		// The base class gets the model before init, so the field's model can reach the content.
		super(id, content, preload);
				
		init();
	}
		
	@Override
	public IBurndownContent getContent() {
		
		IGenericContent content = super.getContent();
		
		// Anything other than burndown content becomes null for callers.
		if (content != null && content instanceof IBurndownContent) {
			
			return (IBurndownContent) content;
			
		}
		
		return null;
	}
	
	/**
	 * This operation adds all necessary components to the action.
	 */
	private void init() {
		
		// We add our input component to the action.
		add(new AjaxField<String>("storyPoints", new StoryPointsModel()) {

			/**
			 * To make this serializable.
			 */
			private static final long serialVersionUID = 1L;
			
			@Override
		    public void onCancel(AjaxRequestTarget target) {

				// In some cases we need to hook into the action.
				GenericStoryPointsAction.this.onCancel(target);	
				
				// After this we operate.
		        super.onCancel(target);
		    }
			
			@Override
			public void onError(AjaxRequestTarget target) {
				
				// In some cases we need to hook into the action.
				GenericStoryPointsAction.this.onError(target);
				
				// Because this can be a problem.
				super.onError(target);
			}
			
			@Override
			public void onFocus(AjaxRequestTarget target) {

				// In some cases we need to hook into the action.
				GenericStoryPointsAction.this.onFocus(target);
				
				// Now we call the parent processing.
				super.onFocus(target);
			}
			
			// Storing comes first; a failure in the hooks after that is only logged at debug level
			// and does not undo the store.
			@Override
			public void onSubmit(AjaxRequestTarget target) {

				// Finally we store the back log content.
				store(target);
				
				try {
					
					// Finally we want to have an init call if the input
					// is submitted and the story will be updated.
					GenericStoryPointsAction.this.onSubmit(target);
					
					// After the processing we operate.
					super.onSubmit(target);
				
				} catch (Throwable failure) {
					
					if (logger.isDebugEnabled()) {
						
						logger.debug("Failure when submitting the story points", failure);
					}
				}
			}
		});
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
	protected void onSubmit(AjaxRequestTarget target) {
		
		// We broadcast it to the content view itself.
		send(getPage(), Broadcast.BREADTH , new RefreshAjaxTargetEvent(target));
	}
}
