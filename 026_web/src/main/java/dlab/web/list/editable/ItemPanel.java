package dlab.web.list.editable;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.actions.AjaxModalYesNoActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.actions.list.ActionPanel;

import java.io.Serializable;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;

/**
 * UI panel used to handle list items.
 */
public abstract class ItemPanel<T extends Serializable> extends Panel implements IVisibilityCalculator
{
    private static final long serialVersionUID = 1L;
    
    /** Action panel that contains control buttons. */
    private ActionPanel actions;
    
    /** Form that contains panel controls. */
    private Form<T> form;
    
    /**
     * @param id Component identifier.
     * @param item Model of the item.
     */
    public ItemPanel(String id, IModel<T> item)
    {
        super(id, item);
        
        init();
    }
    
    /**
     * @param id Component identifier.
     * @param item The item.
     */
    public ItemPanel(String id, T item)
    {
        // The item is wrapped in a plain model, so it is held directly in the component and
        // serialized with the page.
        super(id, new Model<T>(item));
        
        init();
    }
    
    /**
     * @see dlab.api.web.page.IVisibilityCalculator#calculateVisibility()
     */
    @Override
    public boolean calculateVisibility()
    {
        actions.calculateVisibility();
        
        return isVisibilityAllowed();
    }
    
    /**
     * Creates panel partial UI. Must be overridden in subclasses.
     * @param id Component identifier.
     * @return Created WiCKeT component.
     */
    protected abstract Component createPayloadComponent(String id);
    
    /**
     * @return Edited item.
     */
    public T getItem()
    {
        return getModelObject();
    }
    
    /**
     * @return Model that contains edited item.
     */
    public IModel<T> getItemModel()
    {
        return getModel();
    }
    
    /**
     * @return Model of the panel.
     */
    @SuppressWarnings("unchecked")
    public IModel<T> getModel()
    {
        return (IModel<T>)getDefaultModel();
    }
    
    /**
     * @return Model object of the panel.
     */
    @SuppressWarnings("unchecked")
    public T getModelObject()
    {
        return (T)getDefaultModelObject();
    }
    
    /**
     * @return the form
     */
    public Form<T> getForm()
    {
        return form;
    }
    
    /** Initializes the panel. */
    private void init()
    {
        // A placeholder tag is kept so AJAX updates can show this panel again after its visibility
        // was turned off.
        setOutputMarkupPlaceholderTag(true);
        
        add(form = new Form<T>("itemForm"));
        
        // The actions sit inside the form so the store link can submit the form that also holds
        // the payload component.
        form.add(actions = new ActionPanel("actions"));
        
        actions.add(new IndicatingAjaxActionLink("✎", "")
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            public boolean calculateVisibility()
            {
                // Each control's visibility is recomputed from the current item whenever the
                // action panel calculates visibility, instead of being fixed at construction.
                setVisibilityAllowed(isEditControlVisible(getItem()));
                return isVisibilityAllowed();
            }
            
            @Override
            public void onClick(AjaxRequestTarget target)
            {
                onEdit(getItem(), target);
            }
        });
        
        actions.add(new IndicatingAjaxSubmitActionLink("✓", "", form)
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            public boolean calculateVisibility()
            {
                setVisibilityAllowed(isStoreControlVisible(getItem()));
                return isVisibilityAllowed();
            }
            
            @Override
            public void onSubmit(AjaxRequestTarget target, Form<?> form)
            {
                onStore(getItem(), target);
            }
        });
        
        // Removal goes through a yes/no confirmation, and onRemove runs only on "yes".
        AjaxModalYesNoActionLink remove = new AjaxModalYesNoActionLink(true, false)
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            public boolean calculateVisibility()
            {
                setVisibilityAllowed(isRemoveControlVisible(getItem()));
                return isVisibilityAllowed();
            }
            
            @Override
            public void onYes(AjaxRequestTarget target)
            {
                ItemPanel.this.onRemove(getItem(), target);
            }
        };
        
        remove.setLabel("✕");
        // The explanation text is looked up as the resource key "removeExplanation" relative to
        // this panel.
        remove.setExplanation(new StringResourceModel("removeExplanation", this, null));
        
        actions.add(remove);
        
        actions.add(new IndicatingAjaxActionLink("✕", "")
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            public boolean calculateVisibility()
            {
                setVisibilityAllowed(isCancelControlVisible(getItem()));
                return isVisibilityAllowed();
            }
            
            @Override
            public void onClick(AjaxRequestTarget target)
            {
                onCancel(getItem(), target);
            }
        });
        
        // The payload is created last and inside the constructor, so subclass overrides run before
        // the subclass's own fields are initialized. They should rely only on this panel's model
        // and on outer-instance state.
        form.add(createPayloadComponent("payload"));
    }
    
    /**
     * @param item Checked item.
     * @return True, if the 'cancel' control is visible on specified item.
     */
    public abstract boolean isCancelControlVisible(T item);
    
    /**
     * @param item Checked item.
     * @return True, if the 'edit' control is visible on specified item.
     */
    public abstract boolean isEditControlVisible(T item);
    
    /**
     * @param item Checked item.
     * @return True, if the 'remove' control is visible on specified item.
     */
    public abstract boolean isRemoveControlVisible(T item);
    
    /**
     * @param item Checked item.
     * @return True, if the 'store' control is visible on specified item.
     */
    public abstract boolean isStoreControlVisible(T item);
    
    /**
     * @param target Ajax request target.
     */
    public abstract void onCancel(T item, AjaxRequestTarget target);
    
    /**
     * @see org.apache.wicket.MarkupContainer#onConfigure()
     */
    @Override
    protected void onConfigure()
    {
        // This recomputes control visibility before each render so that the buttons follow changes
        // to the edit item made during the previous AJAX request.
        calculateVisibility();
        super.onConfigure();
    }
    
    /**
     * @param target Ajax request target.
     */
    public abstract void onEdit(T item, AjaxRequestTarget target);
    
    /**
     * @param target Ajax request target.
     */
    public abstract void onRemove(T item, AjaxRequestTarget target);
    
    /**
     * @param target Ajax request target.
     */
    public abstract void onStore(T item, AjaxRequestTarget target);
}
