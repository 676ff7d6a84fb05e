/*
 * Edits the subject line of a content item in an Ajax text area. SubjectModel always reads the
 * subject from getContent() and loads the content on demand before writing. For cancel, refresh
 * and error, the whole action is added to the Ajax target for re-rendering, then the matching
 * protected hook runs, then the text area's own handler. On submit the value goes to store first;
 * then the onSubmit hook broadcasts a page refresh. Enter is suppressed and the area grows with
 * its text.
 */
package dlab.memyak.actions;

import dlab.api.memyak.content.IGenericContent;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.OmitEnter;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.label.AjaxTextArea;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;

/**
*  компонент установки краткого описания контента (title) 
*/

public class GenericSubjectAction extends AbstractGenericAction {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the status and tagging models, getObject has no lazy branch and relies on
     * getContent() being usable at render time.
     */
    private class SubjectModel implements IModel<String> {

        private static final long serialVersionUID = 1L;

        @Override
        public void detach() {
        }

        @Override
        public String getObject() {            
            return getContent().getSubject();
        }

        @Override
        public void setObject(String object) {
            loadContentOnDemand();
            getContent().setSubject(object);
        }

    }

    /**
     * Kept in a field so behaviors can be attached after the area is added.
     */
    private AjaxTextArea subject;

    public GenericSubjectAction(String id, IModel<? extends IGenericContent> content, boolean preload) {
        super(id, content, preload);
        init();
    }

    private void init() {        
        add(subject = new AjaxTextArea("subject", new SubjectModel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void onCancel(AjaxRequestTarget target) {
                // Re-rendering the whole action redraws the text area from SubjectModel; the
                // subclass hook then runs with that target.
                target.add(GenericSubjectAction.this);
                GenericSubjectAction.this.onCancel(target);
                super.onCancel(target);
            }

            @Override
            public void onFocus(AjaxRequestTarget target) {
                GenericSubjectAction.this.onFocus(target);
                super.onFocus(target);
            }

            @Override
            public void onRefresh(AjaxRequestTarget target) {
                target.add(GenericSubjectAction.this);
                GenericSubjectAction.this.onRefresh(target);
                super.onRefresh(target);
            }

            @Override
            public void onError(AjaxRequestTarget target) {
                target.add(GenericSubjectAction.this);
                GenericSubjectAction.this.onError(target);
                super.onError(target);
            }

            @Override
            public void onSubmit(AjaxRequestTarget target) {
                // store sits outside the try, so its failures propagate. Failures in the hook or
                // in the base onSubmit are caught and only logged at debug level, so the Ajax
                // request still completes.
                GenericSubjectAction.this.store(target);
                try {
                	GenericSubjectAction.this.onSubmit(target);  
                	super.onSubmit(target);
				} catch (Throwable t) {
					if(logger.isDebugEnabled())
                		logger.debug("Failure when submitting the outline", t);
				}                
            }
        });
        // OmitEnter is attached before ExpandingTextAreaBehavior; both act on the same text area.
        subject.add(new OmitEnter());
        subject.add(new ExpandingTextAreaBehavior());
    }

    /**
     * Empty hooks are extension points called after the action has been added to the target.
     * Subclasses may add more components here.
     */
    protected void onCancel(AjaxRequestTarget target) {
    }

    protected void onFocus(AjaxRequestTarget target) {
    }
    
    protected void onError(AjaxRequestTarget target) {
    }
    
    protected void onRefresh(AjaxRequestTarget target) {
    }
  
    /**
     *  После обновления данных.     
     */

    protected void onSubmit(AjaxRequestTarget target) {    	
    	// Default: a breadth-first refresh event to the page, sent after store has received the
    	// new subject.
    	send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));    	
    }

}
