/*
 * Renders a clickable task indicator that flips the content's to-do tracking flag. The link label
 * is a localized "label" text, followed by the completion percent in a small span when it is
 * known. The label is built fresh in each request and left unescaped because it contains markup. A
 * click loads the content, inverts isToDoEnabled, stores it, then runs onClick, which by default
 * broadcasts a page refresh. The CSS class is chosen on each render from the to-do flag and from
 * whether the status is the last value in the content's status list.
 */
package dlab.memyak.actions;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IGenericContent;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.Hint;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;

import java.util.List;
import java.util.Locale;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * Компонент, который через клик выключает и включает обратно отслеживание сроков выполнения
 */
public class GenericTaskIndicatorAction extends AbstractGenericAction {

    private static final long serialVersionUID = 1L;
    
    /**
     * Being a LoadableDetachableModel, the label is computed at most once per request and
     * recomputed after detach.
     */
    private class IndicatorLabel extends LoadableDetachableModel<String> {

        private static final long serialVersionUID = 1L;

        @Override
        protected String load() {
            return getCompletionLabel(getContent(), getLocale());
        }
    
    }

    /**
     * The two static overloads build the same label from a content object or a lazy mapper, so
     * callers can produce it without this component.
     */
    public static String getCompletionLabel(IGenericContent content, Locale locale) {
        Float completion = content.getCompletionPercent();        
        return createLabel(locale, completion);
    }

    public static String getCompletionLabel(ILazyContentMapper<? extends IGenericContent> lazy, Locale locale) {
        
        // The lazy variant reads the "completionPercent" field; a null value gives the plain
        // label.
        Float completion = lazy.getFloat("completionPercent");        
        return createLabel(locale, completion);
    }

    /**
     * Both branches start with the same "label" resource. A non-null completion, such as 42, adds
     * a span holding the locale-formatted value followed by "%".
     */
    private static String createLabel(Locale locale, Float completion) {
        StringBuilder label = new StringBuilder();
        if(completion != null){
            label.append(PropertyResource.getString(GenericTaskIndicatorAction.class, locale, "label"));                
            label.append("<span style=\"font-size:0.7em;\">"+StringUtils.toString(completion, 0, 0, false, locale)+"%"+"</span>");
        }else {
            label.append(PropertyResource.getString(GenericTaskIndicatorAction.class, locale, "label"));
        }
        return label.toString();
    }

    private IndicatingAjaxActionLink taskIndicator;

    /**
     * Never reset, so the class modifier is added once per component instance.
     */
    private boolean classModifierAdded;

    public GenericTaskIndicatorAction(IModel<? extends IGenericContent> content, boolean preload) {
        super(content, preload);    
        init();
    }

    public GenericTaskIndicatorAction(String id, IModel<? extends IGenericContent> content, boolean preload) {        
        super(id, content, preload);    
        init();
    }

    @Override
    public IModel<String> getLabel() {        
        // getLabel and both setLabel overrides delegate to the link rather than to this component.
        return taskIndicator.getLabel();
    }

    private void init() {        
        add(taskIndicator = new IndicatingAjaxActionLink("taskIndicator") {
            private static final long serialVersionUID = 1L;

            public void onClick(AjaxRequestTarget target) {  
            	GenericTaskIndicatorAction.this.loadContentOnDemand();            	
            	// Content is loaded first so that the flip reads and writes the same loaded
            	// object.
            	GenericTaskIndicatorAction.this.getContent().setToDoEnabled(!GenericTaskIndicatorAction.this.getContent().isToDoEnabled());
            	// store runs after the flip and before the hook, so the refresh broadcast follows
            	// the stored change.
            	GenericTaskIndicatorAction.this.store(target);
            	try {
					GenericTaskIndicatorAction.this.onClick(target);
				} catch (Throwable t) {
					if(logger.isDebugEnabled())
                		logger.debug("Failure when clicking the task indicator", t);
				}                             
            }
        });
        // Must come after the link is assigned above, because setLabel dereferences taskIndicator.
        setLabel(new IndicatorLabel());
        // Escaping is off because createLabel returns an HTML span.
        taskIndicator.setEscapeModelStrings(false);
        add(new Hint(new StringResourceModel("hint", this, null)));
        add(new AjaxTargetEventSink());
    }
    
    protected void onClick(AjaxRequestTarget target){    
    	send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
    }

    /**
     * Only true when status equals the last entry of the status values. For example, values [open,
     * active, done] with status "done" give true; a null status or a null or empty list gives
     * false.
     */
    private boolean isLastStatus() {
    	List<String> statusValues = getContent().getStatusValues();
    	String status = getContent().getStatus();
    	if(status != null && statusValues != null && !statusValues.isEmpty() && status.equals(statusValues.get(statusValues.size()-1))){
    		return true;    		
    	}    	
        return false;
    }
    
    @Override
	protected void onConfigure() {
		super.onConfigure();
		// Visibility uses the loaded content only; no lazy branch exists, since every constructor
		// takes a content model.
		setVisibilityAllowed(getContent().isTaskControlEnabled());
		// The AttributeModifier is added only on the first configure pass; its model is evaluated
		// on every render.
		if(!classModifierAdded) {
		classModifierAdded = true;
		// The class combines the two flags. For example, to-do enabled with status not last gives
		// "enabledTaskIndicator", and disabled with the last status gives "disabledTaskDone".
		add(new AttributeModifier("class", new Model<String>() {
 			private static final long serialVersionUID = 1L;
 			@Override
 			public String getObject() {
 				boolean isLastStatus = isLastStatus();
 				if(getContent().isToDoEnabled()) {
 					if(!isLastStatus){
 						return "enabledTaskIndicator";	
 					}else {
 						return "enabledTaskDone";
 					}
 				}else {
 					if(!isLastStatus){
 						return "disabledTaskIndicator";	
 					}else {
 						return "disabledTaskDone";
 					}
 				}
 			}
 		}));
		}
	}
    
    @Override
    public void setLabel(IModel<String> actionLabel) {
        taskIndicator.setLabel(actionLabel);
    }

    @Override
    public void setLabel(String actionLabel) {
        taskIndicator.setLabel(actionLabel);
    }

}
