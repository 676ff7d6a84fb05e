package dlab.memyak.status;

import dlab.api.list.ISelectableListItem;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.memyak.templating.DocumentTemplate;
import dlab.util.array.ArrayUtils;
import dlab.web.list.TextListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a checkbox, multi-select list model for custom status keywords. 
 * The list of keywords is obtained from the content's workspace configuration. 
 * If any keywords are set in the actual content, but no longer exist in the 
 * workspace configuration, they are added to the list so they can still be 
 * properly displayed (or cleared) in the UI.
 */
public class CustomStatusModel implements IModel<List<? extends ISelectableListItem<String>>>
{

   @SuppressWarnings("unused")
   private final static long serialVersionUID = 1L;
   
   private final static Logger logger = LoggerFactory.getLogger(CustomStatusModel.class);
   
   private IModel<? extends IGenericContent> model;
   
   private List<TextListItem> itemList;
   
   public CustomStatusModel(IModel<? extends IGenericContent> model)
   {
      this.model = model;
   }
   
   @Override
   public void detach()
   {
      model.detach();
   }
   
   public boolean isEmpty()
   {
      return getItemList().isEmpty();
   }
   
   private IWorkspaceConfig getWorkspaceConfig()
   {
      IGenericContent content = model.getObject();
      return content.getWorkspaceConfig();
   }
   
   /**
    * Returns null on any failure; the workspace config is then asked for options with a null key.
    */
   private String getShortKey()
   {
      try
      {
         IGenericContent content = model.getObject();
         String templateName = content.getDocumentTemplateClassName();
         IDocumentTemplate<?> template = DocumentTemplate.getDocumentTemplate(templateName);
         return template.getShortKey();
      }
      catch (Throwable e)
      {
         logger.error("Failure getting template short key", e);
         return null;
      }
   }
   
   private Collection<String> getCustomStatusOptions()
   {
      return getWorkspaceConfig().getCustomStatusConfig(getShortKey());
   }
   
   private String[] getCustomStatus()
   {
      return model.getObject().getCustomStatus();
   }
   
   /**
    * Built once and cached until this model is garbage collected; detach does not reset it, so the
    * options stay fixed for the model's lifetime.
    */
   private List<TextListItem> getItemList()
   {
      if (itemList == null)
      {
         itemList = new ArrayList<TextListItem>();
         String[] customStatus = getCustomStatus();
         // Options come from the workspace config for the template's short key and must not be
         // null.
         Collection<String> options = getCustomStatusOptions();
         for (String option : options)
         {
            TextListItem item = new TextListItem(option);
            if ((customStatus != null) &&
                (ArrayUtils.contains(customStatus, option)))
            {
               item.setSelected(true);
            }
            itemList.add(item);
         }
         // Add keywords that are set in the content, but removed as options
         // in the workspace configuration
         if (customStatus != null)
         {
            for (String status : customStatus)
            {
               if (! options.contains(status))
               {
                  // Orphaned keywords are added already selected, so unticking them removes them
                  // from the content.
                  itemList.add(new TextListItem(status, status, true));
               }
            }
         }
      }
      return itemList;
   }

   @Override
   public List<? extends ISelectableListItem<String>> getObject()
   {
      return getItemList();
   }

   @Override
   public void setObject(List<? extends ISelectableListItem<String>> list)
   {
      // Only selected items are kept, in list order, replacing the content's whole status array.
      String[] customStatus = new String[]{};
      for (ISelectableListItem<String> item : list)
      {
         if (item.isSelected())
         {
            customStatus = ArrayUtils.add(customStatus, item.getName());
         }
      }
      IGenericContent content = model.getObject();
      content.setCustomStatus(customStatus);
   }
}
