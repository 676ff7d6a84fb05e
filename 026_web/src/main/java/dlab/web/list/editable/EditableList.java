package dlab.web.list.editable;

import dlab.api.web.page.IVisibilityCalculator;
import dlab.web.events.AjaxTargetEventSink;

import java.io.Serializable;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI component that performs editing collection of objects. Editing is
 * performed using WiCKeT components created by specified component creators.
 * User is able to add, edit and remove items.
 * Implementations must handle read and edit modes of items.
 */
public abstract class EditableList<T extends Serializable> extends Panel implements
        IVisibilityCalculator
{
    /** Loadable detachable model that creates new item object. */
    private class NewItemModel extends LoadableDetachableModel<T> implements IModel<T>
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * @see org.apache.wicket.model.LoadableDetachableModel#load()
         */
        @Override
        protected T load()
        {
            try
            {
                // Needs a public no-argument constructor on the item class. Any failure, including
                // errors, is logged and the model yields null instead of throwing during
                // rendering.
                return getItemClass().newInstance();
            }
            catch(Throwable e)
            {
                logger.error("Failure creating item object", e);
            }
            
            return null;
        }
    }
    
    /** Logger used for reporting errors. */
    private static final Logger logger = LoggerFactory.getLogger(EditableList.class);
    
    private static final long serialVersionUID = 1L;
    
    /** Item being edited. */
    private T editItem;
    
    /** Model for item that is to be added. */
    private IModel<T> newItemModel;
    
    /** Header component of the list. */
    private Component header;
    
    /** Header component of the closed list. */
    private Component closedHeader;
    
    /** Panel for adding new item. */
    private ItemPanel<T> newItemPanel;
    
    /**
     * True if separate list is used for closed items. If disabled, then closed
     * items should be shown using style that indicates, that item is closed.
     */
    private boolean useClosedList;
    
    /** List wrapper container. */
    private WebMarkupContainer listWrapper;
    
    /** Closed list wrapper container. */
    private WebMarkupContainer closedListWrapper;
    
    /**
     * Constructor.
     * @param id Component identifier.
     * @param model Model for collection being edited.
     */
    public EditableList(String id, IModel<List<T>> model)
    {
        super(id, model);
        
        init();
    }
    
    /**
     * @see dlab.api.web.page.IVisibilityCalculator#calculateVisibility()
     */
    @Override
    public boolean calculateVisibility()
    {
        // Each section is shown only when it has content, so an empty list hides the header and
        // the list wrapper while still showing the new-item panel.
        header.setVisibilityAllowed(hasUnclosed());
        closedHeader.setVisibilityAllowed(hasClosed());
        
        listWrapper.setVisibilityAllowed(hasUnclosed());
        // Closed items get a separate section only when the closed list is enabled. Otherwise they
        // stay in the main list and this wrapper is hidden.
        closedListWrapper.setVisibilityAllowed(isUseClosedList() && hasClosed());
        
        // newItemPanel is null if building it failed in init, in which case this line throws a
        // NullPointerException.
        newItemPanel.setVisibilityAllowed(isNewItemPanelVisible());
        
        return isVisibilityAllowed();
    }
    
    /**
     * Creates header component of the closed list.
     * @param id Component identifier.
     * @param rootModel Reference to this EditableList.
     * @return Created WiCKeT container.
     */
    protected abstract Component createClosedListHeaderComponent(String id, EditableList<T> rootModel);
    
    /**
     * Creates component for edit mode.
     * @param id Component identifier.
     * @param model Model for object being edited.
     * @param rootModel Reference to this EditableList.
     * @return Created WiCKeT component.
     */
    protected abstract Component createEditItemComponent(String id, IModel<T> model, EditableList<T> rootModel);
    
    /**
     * Creates header component UI.
     * @param id Component identifier.
     * @param rootModel Reference to this EditableList.
     * @return Created WiCKeT container.
     */
    protected abstract Component createHeaderComponent(String id, EditableList<T> rootModel);
    
    /**
     * Creates panel for displaying list item.
     * @param id Component identifier.
     * @param item Item being displayed.
     * @return Panel that shows the item in read or edit mode.
     */
    protected Panel createItemPanel(String id, T item)
    {
        ItemPanel<T> itemPanel;
        
        itemPanel = new ItemPanel<T>(id, item)
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            protected Component createPayloadComponent(String id)
            {
                // Edit mode is chosen by reference identity with the edit item, not by equals, so
                // an equal but different instance renders in read mode.
                if(isEdited(getItem()))
                    return createEditItemComponent(id, getItemModel(), EditableList.this);
                
                return createReadItemComponent(id, getItemModel(), EditableList.this);
            }
            
            @Override
            public boolean isCancelControlVisible(T item)
            {
                return EditableList.this.isCancelControlVisible(item);
            }
            
            @Override
            public boolean isEditControlVisible(T item)
            {
                return EditableList.this.isEditControlVisible(item);
            }
            
            @Override
            public boolean isRemoveControlVisible(T item)
            {
                return EditableList.this.isRemoveControlVisible(item);
            }
            
            @Override
            public boolean isStoreControlVisible(T item)
            {
                return EditableList.this.isStoreControlVisible(item);
            }
            
            @Override
            public void onCancel(T item, AjaxRequestTarget target)
            {
                EditableList.this.onCancel(item, target);
            }
            
            @Override
            public void onEdit(T item, AjaxRequestTarget target)
            {
                EditableList.this.onEdit(item, target);
            }
            
            @Override
            public void onRemove(T item, AjaxRequestTarget target)
            {
                EditableList.this.onRemove(item, target);
            }
            
            @Override
            public void onStore(T item, AjaxRequestTarget target)
            {
                EditableList.this.onStore(item, target);
            }
        };
        
        return itemPanel;
    }
    
    /**
     * Creates component for adding a new item.
     * @param id Component identifier.
     * @param model Model for the new item.
     * @param rootModel Reference to this EditableList.
     * @return Created WiCKeT component.
     */
    protected abstract Component createNewItemComponent(String id, IModel<T> model, EditableList<T> rootModel);
    
    /**
     * Creates component for read mode.
     * @param id Component identifier.
     * @param model Model for object being shown.
     * @param rootModel Reference to this EditableList.
     * @return Created WiCKeT component.
     */
    protected abstract Component createReadItemComponent(String id, IModel<T> model, EditableList<T> rootModel);
    
    /**
     * @return Item being edited.
     */
    protected T getEditItem()
    {
        return editItem;
    }
    
    /**
     * @return Class of items in the list.
     */
    protected abstract Class<T> getItemClass();
    
    /**
     * @return Associated list.
     */
    @SuppressWarnings("unchecked")
    public List<T> getList()
    {
        return (List<T>)getDefaultModelObject();
    }
    
    /**
     * @return Model for collection being edited.
     */
    @SuppressWarnings("unchecked")
    public IModel<List<T>> getModel()
    {
        return (IModel<List<T>>)getDefaultModel();
    }
    
    /**
     * @return the newItemPanel
     */
    public ItemPanel<T> getNewItemPanel()
    {
        return newItemPanel;
    }
    
    /**
     * @return True, if there are items in closed state.
     * @see #hasOpenItems()
     */
    public boolean hasClosed()
    {
        // Iterates the model list directly, so a null list throws here. An empty list yields
        // false.
        for(T item : getList())
        {
            if(isClosed(item))
                return true;
        }
        
        return false;
    }
    
    /**
     * @return True, if there are items in closed state.
     */
    public boolean hasClosedItems()
    {
        for(T item : getList())
        {
            if(isClosed(item))
                return true;
        }
        
        return false;
    }
    
    /**
     * @return True, if there are items not in closed state.
     */
    public boolean hasOpenItems()
    {
        for(T item : getList())
        {
            if(!isClosed(item))
                return true;
        }
        
        return false;
    }
    
    /**
     * @return True, if there are items not in closed state.
     */
    public boolean hasUnclosed()
    {
        for(T item : getList())
        {
            if(!isClosed(item))
                return true;
        }
        
        return false;
    }
    
    /**
     * Creates a model for item that is to be added to list. Override if
     * overload of the item object is done.
     * @return Model for new item.
     */
    protected IModel<T> createNewItemModel()
    {
        return new NewItemModel();
    }
    
    /** Initializes the panel. */
    private void init()
    {
        // This is added first so the panel can receive AJAX-target events before any child
        // component exists.
        add(new AjaxTargetEventSink());
        
        add(header = createHeaderComponent("header", this));
        
        // A failure building the new-item model or panel is logged and the rest of the list is
        // still built, but newItemPanel then stays null.
        try
        {
            newItemModel = createNewItemModel();
            
            add(newItemPanel = new ItemPanel<T>("newItem", newItemModel)
            {
                private static final long serialVersionUID = 1L;
                
                @Override
                public Component createPayloadComponent(String id)
                {
                    // This uses the panel's own model, which is the new-item model, not any entry
                    // of the edited list.
                    return EditableList.this.createNewItemComponent(id, getModel(), EditableList.this);
                }
                
                @Override
                public boolean isCancelControlVisible(T item)
                {
                    return EditableList.this.isCancelControlVisible(item);
                }
                
                @Override
                public boolean isEditControlVisible(T item)
                {
                    // A new item has no saved state to edit or remove, so only store and cancel
                    // are offered.
                    return false;
                }
                
                @Override
                public boolean isRemoveControlVisible(T item)
                {
                    return false;
                }
                
                @Override
                public boolean isStoreControlVisible(T item)
                {
                    return EditableList.this.isStoreControlVisible(item);
                }
                
                @Override
                public void onCancel(T item, AjaxRequestTarget target)
                {
                    EditableList.this.onCancel(item, target);
                }
                
                @Override
                public void onEdit(T item, AjaxRequestTarget target)
                {
                    EditableList.this.onEdit(item, target);
                }
                
                @Override
                public void onRemove(T item, AjaxRequestTarget target)
                {
                    EditableList.this.onRemove(item, target);
                }
                
                @Override
                public void onStore(T item, AjaxRequestTarget target)
                {
                    EditableList.this.onStore(item, target);
                }
            });
        }
        catch(Throwable e)
        {
            logger.error("Failure creating edit item panel", e);
        }
        
        add(listWrapper = new WebMarkupContainer("listWrapper"));
        
        // Both list views share the collection model. Each item is rendered in both, and
        // visibility flags decide which view shows it, so toggling useClosedList needs no rebuild.
        listWrapper.add(new ListView<T>("list", getModel())
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            protected void populateItem(ListItem<T> item)
            {
                T value = item.getModelObject();
                
                item.add(createItemPanel("item", value));
                
                // When a separate closed list is used, closed items are hidden here because they
                // appear in the closed list instead.
                if(isUseClosedList() && isClosed(value))
                    item.setVisibilityAllowed(false);
            }
        });
        
        add(closedHeader = createClosedListHeaderComponent("closedHeader", this));
        
        add(closedListWrapper = new WebMarkupContainer("closedListWrapper"));
        
        closedListWrapper.add(new ListView<T>("closedList", getModel())
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            protected void populateItem(ListItem<T> item)
            {
                T value = item.getModelObject();
                
                item.add(createItemPanel("closedItem", value));
                
                // This is the exact complement of the main list's rule, so each item is visible in
                // only one of the two views.
                if(!isUseClosedList() || !isClosed(value))
                    item.setVisibilityAllowed(false);
            }
        });
    }
    
    /**
     * @param item Checked item.
     * @return True, if the 'cancel' control is visible on specified item.
     */
    protected boolean isCancelControlVisible(T item)
    {
        // Reference comparison: only the exact instance passed to onEdit shows cancel. With no
        // edit item (null), a null item would match.
        if(getEditItem() == item)
            return true;
        
        return false;
    }
    
    /**
     * @param item Checked item.
     * @return True, if item is in closed state.
     */
    public abstract boolean isClosed(T item);
    
    /**
     * @param item Checked item.
     * @return True, if the 'edit' control is visible on specified item.
     */
    protected boolean isEditControlVisible(T item)
    {
        if(getEditItem() != item)
            return true;
        
        return false;
    }
    
    /**
     * @param item Checked item.
     * @return True if specified item is being edited.
     */
    public boolean isEdited(T item)
    {
        if(getEditItem() == item)
            return true;
        
        return false;
    }
    
    /**
     * @return True if the panel for adding new item is visible.
     */
    protected boolean isNewItemPanelVisible()
    {
        return true;
    }
    
    /**
     * @param item Checked item.
     * @return True, if the 'remove' control is visible on specified item.
     */
    protected boolean isRemoveControlVisible(T item)
    {
        if(getEditItem() != item)
            return true;
        
        return false;
    }
    
    /**
     * @param item Checked item.
     * @return True, if the 'store' control is visible on specified item.
     */
    protected boolean isStoreControlVisible(T item)
    {
        // The null check keeps a null item from showing store when nothing is being edited, unlike
        // the cancel check.
        if(getEditItem() != null && getEditItem() == item)
            return true;
        
        return false;
    }
    
    /**
     * @return the useClosedList
     */
    public boolean isUseClosedList()
    {
        return useClosedList;
    }
    
    /**
     * Handles item cancel event.
     * @param item Item whose editing is cancelled.
     * @param target Ajax request target.
     */
    public void onCancel(T item, AjaxRequestTarget target)
    {
        setEditItem(null);
        
        // Re-rendering the whole panel is needed because every item's mode and controls depend on
        // the single edit item.
        target.add(this);
    }
    
    /**
     * @see org.apache.wicket.MarkupContainer#onConfigure()
     */
    @Override
    protected void onConfigure()
    {
        calculateVisibility();
        super.onConfigure();
    }
    
    /**
     * Handles item edit event.
     * @param item Item edited.
     * @param target Ajax request target.
     */
    public void onEdit(T item, AjaxRequestTarget target)
    {
        // Only one item can be edited at a time; starting a new edit silently replaces the
        // previous one without storing it.
        setEditItem(item);
        
        target.add(this);
    }
    
    /**
     * Handles item removal.
     * @param item The removed item.
     * @param target Ajax request target.
     */
    public abstract void onRemove(T item, AjaxRequestTarget target);
    
    /**
     * Handles item modification.
     * @param item The modified item.
     * @param target Ajax request target.
     */
    public abstract void onStore(T item, AjaxRequestTarget target);
    
    /**
     * @param editItem Item being edited.
     */
    public void setEditItem(T editItem)
    {
        this.editItem = editItem;
    }
    
    /**
     * @param useClosedList the useClosedList to set
     */
    public void setUseClosedList(boolean useClosedList)
    {
        this.useClosedList = useClosedList;
    }
}
