/*
 * Shows a content's task data read-only in four wrappers: status with a task indicator, priority,
 * due date and responsibility. Each holds an action component built on the panel's model with
 * false as third argument, plus a label. The whole panel is hidden when the content has task
 * control disabled.
 */
package dlab.memyak.task;

import dlab.api.memyak.content.IGenericContent;
import dlab.memyak.actions.GenericDueDateAction;
import dlab.memyak.actions.GenericPriorityAction;
import dlab.memyak.actions.GenericResponsibilityAction;
import dlab.memyak.actions.GenericStatusAction;
import dlab.memyak.actions.GenericTaskIndicatorAction;
import dlab.web.label.SmartLabel;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public class TaskPanel extends Panel {

    private static final long serialVersionUID = 1L;
    
    /**
     * The wrapper fields are assigned only in init() and read nowhere else in this class.
     */
    private WebMarkupContainer statusWrapper;
    private SmartLabel statusLabel;
    private WebMarkupContainer priorityWrapper;
    private WebMarkupContainer dueDateWrapper;
    private WebMarkupContainer responsibilityWrapper;
    
    public TaskPanel(String id, IModel<? extends IGenericContent> model) {
        super(id, model);
        init();
    }
    
    @SuppressWarnings("unchecked")
    private IModel<IGenericContent> getModel() {
        return (IModel<IGenericContent>) getDefaultModel();
    }

    private IGenericContent getModelObject() {
        return (IGenericContent) getDefaultModelObject();
    }
    
    private void init() {
        
        statusWrapper = new WebMarkupContainer("statusWrapper");
        add(statusWrapper);
        
        GenericStatusAction status = new GenericStatusAction("status", getModel(), false);
        statusLabel = new SmartLabel("statusLabel", new StringResourceModel("statusLabel", this, null), status);
        
        // The task indicator shares the status wrapper and gets no label of its own.
        GenericTaskIndicatorAction taskIndicator = new GenericTaskIndicatorAction("taskIndicator", getModel(), false);
        
        statusWrapper.add(taskIndicator);
        statusWrapper.add(status);
        statusWrapper.add(statusLabel);
        
        priorityWrapper = new WebMarkupContainer("priorityWrapper");
        add(priorityWrapper);
        
        GenericPriorityAction priority = new GenericPriorityAction("priority", getModel(), false);
        SmartLabel priorityLabel = new SmartLabel("priorityLabel", new StringResourceModel("priorityLabel", this, null), priority);
        priorityWrapper.add(priority);
        priorityWrapper.add(priorityLabel);

        dueDateWrapper = new WebMarkupContainer("dueDateWrapper");
        add(dueDateWrapper);
        
        GenericDueDateAction dueDate = new GenericDueDateAction("dueDate", getModel(), false);
        dueDateWrapper.add(dueDate);

        // A plain Label, unlike the others, so this text is not linked to the due date component.
        dueDateWrapper.add(new Label("dueDateLabel", new StringResourceModel("dueDateLabel", this, null)));
        
        responsibilityWrapper = new WebMarkupContainer("responsibilityWrapper");
        add(responsibilityWrapper);
        
        GenericResponsibilityAction responsibility = new GenericResponsibilityAction("responsibility", getModel(), false);
        
        SmartLabel responsibilityLabel = new SmartLabel("responsibilityLabel", new StringResourceModel("responsibilityLabel", this, null), responsibility);
        responsibilityWrapper.add(responsibility);
        responsibilityWrapper.add(responsibilityLabel);
        
    }

    @Override
    protected void onConfigure() {
        // Visibility is only ever cleared here, never set back, so once hidden the panel stays
        // hidden for the life of this instance.
        if (!getModelObject().isTaskControlEnabled()) {
            setVisibilityAllowed(false);
        }
        super.onConfigure();
    }    
}
