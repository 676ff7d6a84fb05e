/*
 * Builds the edit form for a journal document, binding identifier, entry date, subject, abstract,
 * status, tasks, tags, customer, partner, body and footer to the JournalContent in the panel's
 * model. The entry date goes through an inner model that converts between the content's Calendar
 * and the Date the date field works with. The tag, customer and partner inputs are bound by
 * property name to the content's getters and setters.
 */
package dlab.memyak.document.crm.journal;

import dlab.api.content.tagging.ITagging;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.task.TaskEditablePanel;
import dlab.memyak.url.LinkBrowser;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.Hint;
import dlab.web.behaviors.PlaceholderText;
import dlab.web.label.SmartLabel;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedTextPanel;
import dlab.web.timedate.ConverterPatterns;

import java.util.Calendar;
import java.util.Date;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.extensions.markup.html.form.DateTextField;
import org.apache.wicket.extensions.yui.calendar.DatePicker;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class JournalDocumentContentEditablePanel extends Panel {

    // Maps the content's journal entry Calendar to a Date for the date field
    private class JournalEntryDateModel extends Model<Date> {

        private static final long serialVersionUID = 1L;

        public JournalEntryDateModel() {
            super();
        }

        @Override
        public Date getObject() {
            // Since JournalContent fills in a default date, a document with no stored date shows
            // its created date, or the current time, rather than an empty field.
            return getModelObject() != null && getModelObject().getJournalEntryDate() != null
                    ? getModelObject().getJournalEntryDate().getTime() : null;
        }

        @Override
        public void setObject(Date object) {
            // A non-null date becomes a new Calendar in the session time zone and this component's
            // locale. Null clears the stored date, so the next read falls back to the default
            // again. With no content object, the value is dropped.
            if (getModelObject() != null) {
                if (object != null) {
                    Calendar _journalEntryDate = Calendar.getInstance(DatenlaborSession.get().getTimeZone(), getLocale());
                    _journalEntryDate.setTime(object);
                    getModelObject().setJournalEntryDate(_journalEntryDate);
                } else {
                    getModelObject().setJournalEntryDate(null);
                }
            }
        }

    }

    private static final long serialVersionUID = 1L;

    public JournalDocumentContentEditablePanel(String id, IModel<JournalContent> model) {
        super(id, model);
        init();
    }

    private IModel<JournalContent> getModel() {
        // Unchecked cast: the constructor's model must hold a JournalContent, or later reads fail
        // with a ClassCastException.
        return (IModel<JournalContent>) getDefaultModel();
    }

    public JournalContent getModelObject() {
        return (JournalContent) getDefaultModelObject();
    }

    private void init() {

        TextField<String> _identifier = new TextField<String>("identifier");
        add(_identifier);
        add(new SmartLabel("identifierLabel", new StringResourceModel("identifierLabel", this, null),
                _identifier));
        _identifier.add(new Hint(new StringResourceModel("identifierHint", this, null)));

        // Uses JournalEntryDateModel rather than a property model so the Calendar to Date
        // conversion happens in one place; the input pattern and the placeholder both follow the
        // session locale.
        DateTextField _journalEntryDate = new DateTextField("journalEntryDate",
                new JournalEntryDateModel(), ConverterPatterns.getDatePattern(DatenlaborSession.get().getLocale()));
        _journalEntryDate.add(new PlaceholderText(ConverterPatterns.getDatePlaceholderPattern(DatenlaborSession.get().getLocale())));
        add(_journalEntryDate);
        _journalEntryDate.add(new DatePicker() {

            private static final long serialVersionUID = 1L;

            // Lets the picker jump by month and year, not only step day by day.
            protected boolean enableMonthYearSelection() {
                return true;
            }
        });
        // As a required field, an empty input fails validation, and the model is then not updated
        // from it.
        _journalEntryDate.setRequired(true);
        add(new SmartLabel("journalEntryDateLabel", 
                new StringResourceModel("journalEntryDateLabel", this, null), _journalEntryDate));

        TextArea<String> _subject = new TextArea<String>("subject");
        _subject.setRequired(true);
        _subject.add(new ExpandingTextAreaBehavior());
        // Gives the subject area the application's top navigation access key.
        _subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
        SmartLabel _subjectLabel = new SmartLabel("subjectLabel",
                new StringResourceModel("subjectLabel", this, null), _subject);
        _subject.add(new Focus(true));
        add(_subject);
        add(_subjectLabel);

		TextArea<String> _abstract = new TextArea<String>("abstract");
		_abstract.add(new ExpandingTextAreaBehavior());
		// The abstract and the body editor both get a LinkBrowser scoped to the content's
		// workspace name.
		_abstract.add(new LinkBrowser(new WorkspaceNameModel(getModel())));
		add(_abstract);
        add(new SmartLabel("abstractLabel",
                new StringResourceModel("abstractLabel", this, null), _abstract));
        
        CustomStatusCheckList _customStatus = new CustomStatusCheckList("customStatus", getModel());
        add(_customStatus);
        
        TaskEditablePanel _toDoPanel = new TaskEditablePanel("toDoPanel", getModel());
        add(_toDoPanel);

        AutoCompleteTaggingTextArea _tagging = new AutoCompleteTaggingTextArea("tagging",
                new PropertyModel<ITagging>(getModel(), "tagging"));
        add(_tagging);
        add(new SmartLabel("taggingLabel",
                new StringResourceModel("taggingLabel", this, null), _tagging));
        
        
        // The customer and partner getters create empty taggings on demand, so these inputs are
        // not handed null from the content.
        AutoCompleteTaggingTextArea _customer = new AutoCompleteTaggingTextArea("customer",
                new PropertyModel<ITagging>(getModel(), "customer"));
        add(_customer);
        _customer.setHint(new StringResourceModel("customerHint", this, null));
        add(new SmartLabel("customerLabel",
                new StringResourceModel("customerLabel", this, null), _customer));
        
        AutoCompleteTaggingTextArea _partner = new AutoCompleteTaggingTextArea("partner",
                new PropertyModel<ITagging>(getModel(), "partner"));
        add(_partner);
        _partner.setHint(new StringResourceModel("partnerHint", this, null));
        add(new SmartLabel("partnerLabel",
                new StringResourceModel("partnerLabel", this, null), _partner));

        // The true flag here differs from the read-only panel, which passes false to its formatted
        // text components.
        FormattedTextPanel _body = new FormattedTextPanel("body", new PropertyModel<String>(getModel(), "body"),
                new SubjectModel(getModel()), true) {

            private static final long serialVersionUID = 1L;

            @Override
            public Behavior createEditorBehavior() {
                // The call is qualified with the outer class so that the content model of this
                // panel is used, not a same-named method of the anonymous subclass.
                return new LinkBrowser(new WorkspaceNameModel(JournalDocumentContentEditablePanel.this.getModel()));
            }
        };
        add(_body);

        // Passes true, while the read-only panel passes false for the same footer.
        FooterPanel _footerPanel = new FooterPanel("footerPanel", getModel(), true);
        add(_footerPanel);
    }

}
