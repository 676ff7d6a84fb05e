/*
 * Builds the form part for editing a content's task fields: a to-do checkbox, status and priority
 * drop-downs, a responsibility text area with auto-completion, and a due date field with a picker.
 * Status, priority and responsibility bind to the panel's model through property expressions. The
 * due date goes through DueDateModel, which turns the entered Date into a Calendar. Each field
 * gets a SmartLabel with a localized text, and the date format, its placeholder and the calendar
 * all follow the session locale.
 */
package dlab.memyak.task;

import dlab.api.content.tagging.ITagging;
import dlab.api.memyak.content.IGenericContent;
import dlab.web.behaviors.Hint;
import dlab.web.behaviors.PlaceholderText;
import dlab.web.label.SmartLabel;
import dlab.web.priority.DropDownPriorityField;
import dlab.web.session.DatenlaborSession;
import dlab.web.status.DropDownStatusField;
import dlab.web.timedate.ConverterPatterns;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.extensions.markup.html.form.DateTextField;
import org.apache.wicket.extensions.yui.calendar.DatePicker;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class TaskEditablePanel extends Panel {

    private static final long serialVersionUID = 1L;
    
    public TaskEditablePanel(String id, IModel<? extends IGenericContent> model) {
        super(id, model);
        init();
    }
    
    @SuppressWarnings("unchecked")
    private IModel<IGenericContent> getModel() {
        return (IModel<IGenericContent>) getDefaultModel();
    }

    private void init() {

        CheckBox toDoEnabled = new CheckBox("toDoEnabled");
        // set the id in order to allow associating the form element with a label
        toDoEnabled.add(new AttributeModifier("id", toDoEnabled.getMarkupId()));
        add(toDoEnabled);
        // The same hint goes on the checkbox and on its label, so hovering either one shows it.
        toDoEnabled.add(new Hint(new StringResourceModel("toDoEnabledHint", this, null)));

        SmartLabel toDoEnabledLabel = new SmartLabel("toDoEnabledLabel", new StringResourceModel("toDoEnabledLabel", this, null), toDoEnabled);
        toDoEnabledLabel.add(new Hint(new StringResourceModel("toDoEnabledHint", this, null)));
        // The label's "for" uses the markup id that was also written as the checkbox's id, so
        // clicking the label toggles the box.
        add(toDoEnabledLabel);
        
        
        // link the label to the toDoEnabled check box.
        toDoEnabledLabel.add(new AttributeModifier("for", toDoEnabled.getMarkupId()));
        
        DropDownStatusField status = new DropDownStatusField("status", new PropertyModel<String>(getModel(), "status"), getModel());
        // add proper localization for the label and attach it to the editable field
        SmartLabel statusLabel = new SmartLabel("statusLabel", new StringResourceModel("statusLabel", this, null), status);
        status.setAjaxUpdate(false);
        add(status);
        add(statusLabel);

        DropDownPriorityField priority = new DropDownPriorityField("priority", new PropertyModel<String>(getModel(), "priority"), getModel());
        // add proper localization for the label and attach it to the editable field
        add(new SmartLabel("priorityLabel", new StringResourceModel("priorityLabel", this, null), priority));
        priority.setAjaxUpdate(false);
        add(priority);

        // text area with auto completion for the responsibility
        AutoCompleteResponsibilityTextArea responsibility = new AutoCompleteResponsibilityTextArea("responsibility", new PropertyModel<ITagging>(getModel(), "responsibility"));
        // The label is created before the field is added; SmartLabel receives the field itself,
        // not its id.
        add(new SmartLabel("responsibilityLabel", new StringResourceModel("responsibilityLabel", this, null), responsibility));
        add(responsibility);
        
        // Pattern and placeholder both come from the session locale, so the hint shows the format
        // the converter expects.
        DateTextField dueDate = new DateTextField("dueDate", new DueDateModel(getModel()), 
                                            ConverterPatterns.getDatePattern(DatenlaborSession.get().getLocale()));
        
        // The placeholder pattern comes from the same locale as the parsing pattern.
        dueDate.add(new PlaceholderText(ConverterPatterns.getDatePlaceholderPattern(DatenlaborSession.get().getLocale())));
        add(dueDate);
        dueDate.add(new DatePicker() {

            private static final long serialVersionUID = 1L;


            // Lets the user jump to a month and year in the picker instead of paging through
            // months one at a time.
            @Override
            protected boolean enableMonthYearSelection() {
                return true;
            }
            
        });
        
        add(new SmartLabel("dueDateLabel", new StringResourceModel("dueDateLabel", this, null), dueDate));
    }
}
