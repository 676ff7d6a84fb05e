/*
 * Panel with two wrapped sections, one for the content's status and one for its priority. Each
 * section holds a value label and a SmartLabel whose caption comes from this panel's resources.
 * onConfigure shows each section only while the panel's model holds content whose status or
 * priority, respectively, is non-null.
 */
package dlab.memyak.status;

import dlab.api.memyak.content.IGenericContent;
import dlab.web.label.SmartLabel;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class StatusPanel extends Panel
{
   @SuppressWarnings("unused")
   private final static long serialVersionUID = 1L;
   
   private WebMarkupContainer statusWrapper;
   private WebMarkupContainer priorityWrapper;
   
   public StatusPanel(String id, IModel<? extends IGenericContent> model)
   {
      super(id, model);
      init();
   }
   
   private IGenericContent getModelObject()
   {
      return (IGenericContent) getDefaultModelObject();
   }
   
   private void init()
   {
      statusWrapper = new WebMarkupContainer("statusWrapper");
      add(statusWrapper);
      
      Label status = new Label("status");
      // The caption is looked up under the key "statusLabel" relative to this panel, and the
      // status label is handed to the SmartLabel alongside it.
      SmartLabel statusLabel = new SmartLabel("statusLabel", new StringResourceModel("statusLabel", this, null), status);
      
      statusWrapper.add(status);
      statusWrapper.add(statusLabel);
      
      priorityWrapper = new WebMarkupContainer("priorityWrapper");
      add(priorityWrapper);
      
      Label priority = new Label("priority");
      SmartLabel priorityLabel = new SmartLabel("priorityLabel", new StringResourceModel("priorityLabel", this, null), priority);
      priorityWrapper.add(priority);
      priorityWrapper.add(priorityLabel);
   }
   
   @Override
   protected void onConfigure()
   {
      super.onConfigure();
      // With no model object the section is hidden; otherwise it is shown exactly when getStatus
      // returns non-null. The same test applies to priority below.
      if ((getModelObject() != null) &&
          ((getModelObject() == null) ||
           (getModelObject().getStatus() != null)))
      {
         statusWrapper.setVisibilityAllowed(true);
      }
      else
      {
         statusWrapper.setVisibilityAllowed(false);
      }
      if ((getModelObject() != null) &&
          ((getModelObject() == null) ||
           (getModelObject().getPriority() != null)))
      {
         priorityWrapper.setVisibilityAllowed(true);
      }
      else
      {
         priorityWrapper.setVisibilityAllowed(false);
      }
   }
}
