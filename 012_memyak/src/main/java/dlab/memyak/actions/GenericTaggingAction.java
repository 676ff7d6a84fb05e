/*
 * Edits the tags of a content item through an auto-complete text area. TaggingModel serves a
 * LazyTagging view over the mapper's "tagging" field while no content is loaded. Once content is
 * loaded, it uses the content's own tagging if the content implements ITaggingContent. Focusing
 * the editor loads the content on demand, and every write loads it as well. Cancel, refresh, error
 * and submit follow the same pattern as the other actions: re-render or store, then the protected
 * hook, then the base handler. createGenericContentRequest separately builds a content node
 * request from a tagging content and the current session.
 */
package dlab.memyak.actions;

import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.content.ITaggingContent;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.tagging.LazyTagging;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.session.DatenlaborSession;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *  компонент установки тэгов для контента 
 *  
 */

public class GenericTaggingAction extends AbstractGenericAction {

    private static final long serialVersionUID = 1L;

    /**
     * Each getObject call in lazy mode builds a new LazyTagging, since nothing is cached and
     * detach is empty.
     */
    private class TaggingModel implements IModel<ITagging> {

        private static final long serialVersionUID = 1L;

        @Override
        public void detach() {            
        }

        @Override
        public ITagging getObject() {
            // создаем ленивое отображение когда нет контента по запросу
            if (hasLazyObject() && !hasContentObject()) {	                
            	return new LazyTagging(getLazy(), "tagging");
            }
            // Content that does not implement ITaggingContent yields null, so the editor then has
            // no tagging to show.
            IGenericContent content = getContent();
            if (content != null && content instanceof ITaggingContent) {
            	return ((ITaggingContent) content).getTagging();
            }
            return null;
        }

        @Override
        public void setObject(ITagging object) {
        	loadContentOnDemand();
        	// Writes to content that is not ITaggingContent are silently dropped after the load.
        	IGenericContent content = getContent();
            if (content != null && content instanceof ITaggingContent) {
            	((ITaggingContent) content).setTagging(object);
            }
        }
        
    }

    /**
     * Used by the submit handler to log swallowed failures.
     */
    private static final Logger logger = LoggerFactory.getLogger(GenericTaggingAction.class);

    private AutoCompleteTaggingTextArea tagging;

    public GenericTaggingAction(String id, IModel<? extends ITaggingContent> content, boolean preload) {
        super(id, content, preload);    
        init();
    }
    
    public GenericTaggingAction(String id, ILazyContentMapper<? extends ITaggingContent> lazy) {
    	super(id, lazy);    
        init();        
    }
    
    /**
     * The content must be non-null because its getters are called directly. User, locale and time
     * zone are read from the current DatenlaborSession when this is called, and the content object
     * itself is also attached to the request.
     */
    public IContentNodeRequest<ITaggingContent> createGenericContentRequest(ITaggingContent content) {
		IContentNodeRequest<ITaggingContent> request = new ContentNodeRequest<ITaggingContent>();
		request.setContentId(content.getContentId());
		request.setContentPath(content.getContentPath());
		request.setContentClass(content.getClass());
		request.setWorkspaceName(content.getWorkspaceName());
		request.setUser(DatenlaborSession.get().getUser());
		request.setUserLocale(DatenlaborSession.get().getLocale());
		request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		request.setContent(content);
		return request;
	}

    /**
     * Returns the instance created in init. The constructors always run init, so it is set after
     * construction.
     */
    public TextArea<String> getEditor() {
        return tagging;
    }

    private void init() {
        add(tagging = new AutoCompleteTaggingTextArea("tagging", new TaggingModel()) {
            private static final long serialVersionUID = 1L;

            // Returning true marks this editor as updating through Ajax.
            public boolean isAjaxUpdate() {
                return true;
            }

            @Override
            public void onCancel(AjaxRequestTarget target) {
                target.add(GenericTaggingAction.this);
                GenericTaggingAction.this.onCancel(target);
                super.onCancel(target);
            }

            @Override
            public void onError(AjaxRequestTarget target) {
                target.add(GenericTaggingAction.this);
                GenericTaggingAction.this.onError(target);
                super.onError(target);                
            }

            @Override
            public void onFocus(AjaxRequestTarget target) {
            	// Loading on focus lets later TaggingModel reads take the content branch instead
            	// of the LazyTagging one while the user types.
            	GenericTaggingAction.this.loadContentOnDemand();
                GenericTaggingAction.this.onFocus(target);
                super.onFocus(target);
            }

            @Override
            public void onRefresh(AjaxRequestTarget target) {
                target.add(GenericTaggingAction.this);
                GenericTaggingAction.this.onRefresh(target);
                super.onRefresh(target);
            }

            @Override
            public void onSubmit(AjaxRequestTarget target) {
                // As in the subject action, failures in store propagate, while failures in the
                // hook or the base submit are only logged at debug level.
                GenericTaggingAction.this.store(target);
                try {
                	GenericTaggingAction.this.onSubmit(target);  
                	super.onSubmit(target);
				} catch (Throwable t) {
					if(logger.isDebugEnabled())
                		logger.debug("Failure when submitting the tagging", t);
				}                
            }
        });
    }
    
    protected void onCancel(AjaxRequestTarget target) {
    }

    protected void onError(AjaxRequestTarget target) {    	
    }

    protected void onFocus(AjaxRequestTarget target) {    	
    }

    protected void onRefresh(AjaxRequestTarget target) {    	
    }

    protected void onSubmit(AjaxRequestTarget target) {    	
    	// Default: a breadth-first refresh event to the page after the tags have been passed to
    	// store.
    	send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));    	
    }

}
