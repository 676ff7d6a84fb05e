package dlab.web.list.dropdown;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.actions.AjaxMaskDecorator;
import dlab.web.behaviors.BehaviorUtils;
import dlab.web.list.TextListItem;

import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.extensions.ajax.markup.html.AjaxIndicatorAppender;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.IChoiceRenderer;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Drop-down choice component that sets the cursor style according to its
 * enabled state. This control supports visibility calculation and adds a mask
 * decorator to AJAX requests.
 */
public class AjaxDropDown<T extends TextListItem> extends DropDownChoice<T> implements
        IVisibilityCalculator
{
    /** Model providing the cursor style of the drop-down. */
    private class Attributes extends Model<String>
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * The style is recomputed on every render, so it follows enabled-state changes on this
         * component or any parent without re-adding the modifier.
         */
        public String getCursorStyle()
        {
            if(AjaxDropDown.this.isEnabledInHierarchy())
                return "cursor:pointer;";
            
            return "cursor:default;";
        }
        
        /**
         * @see org.apache.wicket.model.Model#getObject()
         */
        @Override
        public String getObject()
        {
            // Any value set on this model is ignored; the object is always derived from the
            // enabled state.
            return getCursorStyle();
        }
    }
    
    private static final long serialVersionUID = 1L;
    
    /** Value used for the null choice. */
    public static final String NULL_VALUE = "null";
    
    /** True if progress is indicated during AJAX calls. */
    private boolean indicateProgress = true;
    
    /** True if AJAX update is done on the event. */
    private boolean ajaxUpdate = true;
    
    /** Event, that triggers AJAX update. */
    private String event = "onchange";
    
    /**
     * Constructor, binds datasource.
     * @param id Component identifier.
     * @param choices Model pointing to List associated to drop-down.
     */
    public AjaxDropDown(String id, IModel<? extends List<T>> choices)
    {
        super(id, choices);
        init();
    }
    
    /**
     * Constructor, binds datasource.
     * @param id Component identifier.
     * @param model Model for selected object.
     * @param choices Model pointing to List associated to drop-down.
     */
    public AjaxDropDown(String id, IModel<T> model, IModel<? extends List<T>> choices)
    {
        super(id, model, choices);
        init();
    }
    
    /**
     * Constructor, binds datasource.
     * @param id Component identifier.
     * @param model Model for selected object.
     * @param choices Model pointing to List associated to drop-down.
     * @param renderer Renderer to use.
     */
    public AjaxDropDown(String id, IModel<T> model, IModel<? extends List<T>> choices,
            IChoiceRenderer<? super T> renderer)
    {
        super(id, model, choices, renderer);
        init();
    }
    
    /**
     * Constructor, binds datasource.
     * @param id Component identifier.
     * @param choices Model pointing to List associated to drop-down.
     * @param renderer Renderer to use.
     */
    public AjaxDropDown(String id, IModel<? extends List<T>> choices, IChoiceRenderer<T> renderer)
    {
        super(id, choices, renderer);
        init();
    }
    
    /**
     * Constructor, binds datasource.
     * @param id Component identifier.
     * @param model Model for selected object.
     * @param choices Model pointing to List associated to drop-down.
     */
    public AjaxDropDown(String id, IModel<T> model, List<T> choices)
    {
        super(id, model, choices);
        init();
    }
    
    /**
     * Constructor, binds datasource.
     * @param id Component identifier.
     * @param model Model for selected object.
     * @param data List of data objects.
     * @param renderer Renderer used for the data objects.
     */
    public AjaxDropDown(String id, IModel<T> model, List<T> data, IChoiceRenderer<T> renderer)
    {
        super(id, model, data, renderer);
        init();
    }
    
    /**
     * Constructor, binds datasource.
     * @param id Component identifier.
     * @param choices List associated to drop-down.
     */
    public AjaxDropDown(String id, List<T> choices)
    {
        super(id, choices);
        init();
    }
    
    /**
     * Constructor, binds datasource.
     * @param id Component identifier.
     * @param data List of data objects.
     * @param renderer Renderer used for the data objects.
     */
    public AjaxDropDown(String id, List<T> data, IChoiceRenderer<T> renderer)
    {
        super(id, data, renderer);
        init();
    }
    
    /**
     * @see DropDownChoice#DropDownChoice(String)
     */
    public AjaxDropDown(String id)
    {
        super(id);
        init();
    }
    
    /** Initializes the component. */
    private void init()
    {
        // A placeholder tag is kept so AJAX can re-show this drop-down after it was hidden;
        // without it there is no DOM element to replace.
        setOutputMarkupPlaceholderTag(true);
        
        add(new AttributeModifier("style", new Attributes()));
        
        // The field initializers have run by now, so this installs the default behavior with
        // update on and the event "onchange".
        setAjaxUpdate(ajaxUpdate, event);
    }
    
    /**
     * Handles ajax update event.
     * @param target AJAX request target.
     */
    protected void onUpdate(AjaxRequestTarget target)
    {
        
    }
    
    /**
     * @return Indicates if progress indicator is shown, if asynchronous calls
     *         are made.
     */
    public boolean isIndicateProgress()
    {
        return indicateProgress;
    }
    
    /**
     * Sets flag that indicates, if progress indicator is shown, if asynchronous
     * calls are made.
     * @param indicate True if progress indicator is shown.
     */
    public void setIndicateProgress(boolean indicate)
    {
        this.indicateProgress = indicate;
        
        // Turning the indicator on forces the AJAX behavior on as well, since the mask is only
        // attached through that behavior. Turning it off keeps whatever update state was set
        // before.
        setAjaxUpdate(ajaxUpdate || indicate, event);
    }
    
    /**
     * Sets flag that indicates that ajax update should be done. An
     * asynchronous call is made on the onchange event.
     * @param update True, if asynchronous update is to be done on the event.
     */
    public void setAjaxUpdate(boolean update)
    {
        // This overload always resets the event to "onchange", dropping any event passed earlier
        // to the two-argument form.
        setAjaxUpdate(update, "onchange");
    }
    
    /**
     * Sets flag that indicates that ajax update should be done. An
     * asynchronous call is made on the event, specified by parameter.
     * @param update True, if asynchronous update is to be done on specified
     *        event.
     * @param event Event to activate ajax call.
     */
    public void setAjaxUpdate(boolean update, String event)
    {
        this.ajaxUpdate = update;
        this.event = event;
        
        // Both behavior types are removed first so that repeated calls leave at most one updating
        // behavior in place instead of stacking handlers for the same event.
        BehaviorUtils.remove(this, AjaxFormComponentUpdatingBehavior.class);
        BehaviorUtils.remove(this, AjaxIndicatorAppender.class);
        
        // With update false, no behavior is added, so the drop-down makes no AJAX call and
        // onUpdate is never invoked.
        if(update)
        {
            add(new AjaxFormComponentUpdatingBehavior(event)
            {
                private static final long serialVersionUID = 1L;
                
                /**
                 * @see org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior#onUpdate(org.apache.wicket.ajax.AjaxRequestTarget)
                 */
                @Override
                protected void onUpdate(AjaxRequestTarget target)
                {
                    AjaxDropDown.this.onUpdate(target);
                }
                
                /**
                 * @see org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior#updateAjaxAttributes(AjaxRequestAttributes)
                 */
                @Override
                protected void updateAjaxAttributes(AjaxRequestAttributes attributes)
                {
                    // The mask is attached to this drop-down's markup id; passing true makes sure
                    // an id is generated even if none was requested. isIndicateProgress() is read
                    // per request, so later changes to the flag take effect without rebuilding the
                    // behavior.
                    attributes.getAjaxCallListeners().add(
                            new AjaxMaskDecorator(AjaxDropDown.this.getMarkupId(true), isIndicateProgress()));
                    
                    super.updateAjaxAttributes(attributes);
                }
            });
        }
    }
    
    /**
     * @see org.apache.wicket.MarkupContainer#onConfigure()
     */
    @Override
    protected void onConfigure()
    {
        // Visibility is calculated before the superclass configures, so overrides of
        // calculateVisibility can adjust visibility-allowed flags in time for the current render.
        calculateVisibility();
        super.onConfigure();
    }
    
    /**
     * @see dlab.api.web.page.IVisibilityCalculator#calculateVisibility()
     */
    @Override
    public boolean calculateVisibility()
    {
        return isVisibilityAllowed();
    }
}
