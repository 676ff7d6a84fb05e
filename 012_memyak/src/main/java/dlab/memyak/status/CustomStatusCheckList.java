/*
 * Ajax checkbox list backed by CustomStatusModel that writes the selected keywords back onto the
 * content whenever a box changes, and hides itself when there are no keywords to offer.
 */
package dlab.memyak.status;

import dlab.api.list.ISelectableListItem;
import dlab.api.memyak.content.IGenericContent;
import dlab.util.array.ArrayUtils;
import dlab.web.list.checkbox.CheckBoxList;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxCheckBox;
import org.apache.wicket.model.IModel;

public class CustomStatusCheckList extends CheckBoxList
{
   @SuppressWarnings("unused")
   private final static long serialVersionUID = 1L;
   
   private IModel<? extends IGenericContent> model;
   
   public CustomStatusCheckList(String id, IModel<? extends IGenericContent> model)
   {
      // CustomStatusModel lists configured options first, then keywords that are present only on
      // the content.
      super(id, new CustomStatusModel(model));
      this.model = model;
      setAjax(true);
      setSortOnLabel(false);
   }
   
   @Override
   public void onUpdate(AjaxRequestTarget target, AjaxCheckBox checkbox)
   {
      // Selected names are collected in list order; with nothing selected the content gets an
      // empty array rather than null.
      String[] customStatus = new String[]{};
      for (ISelectableListItem<String> item : getModelObject())
      {
         if (item.isSelected())
         {
            customStatus = ArrayUtils.add(customStatus, item.getName());
         }
      }
      IGenericContent content = model.getObject();
      content.setCustomStatus(customStatus);
      target.add(this);
      super.onUpdate(target, checkbox);
   }
   
   @Override
   protected void onConfigure()
   {
      if (getModelObject().isEmpty())
      {
         setVisibilityAllowed(false);
      }
      else
      {
         setVisibilityAllowed(true);
      }
      super.onConfigure();
   }
}
