/*
 * Builds the edit panel for meeting minutes inside a form the caller supplies. It lays out
 * identifier, clustering, subject, abstract, participants, tagging, tasks, sprint scheduling,
 * start and end time, location, author, chair, next meeting and a rich body editor, and labels
 * most of these with a SmartLabel from this panel's resources. Clustering, tagging, sprint, time
 * and body get explicit models over the content. The plain text fields have no model of their own,
 * so they take values through Wicket's inherited-model lookup by component id, and their ids have
 * to match content property names.
 */
package dlab.memyak.document.meetingminutes;

import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.burndown.ScheduledForSprintEditablePanel;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.task.TaskEditablePanel;
import dlab.memyak.url.LinkBrowser;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.Hint;
import dlab.web.label.SmartLabel;
import dlab.web.text.FormattedTextPanel;
import dlab.web.timedate.TimeAndDateStartEndPanel;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class MeetingMinutesContentEditablePanel extends Panel
{
	private static final long serialVersionUID = 1L;

	/**
	 * containingForm is the form enclosing this panel. init passes it only to the time and date
	 * panel.
	 */
	public MeetingMinutesContentEditablePanel(String id, IModel<MeetingMinutesContent> model, Form<?> containingForm)
	{
		super(id, model);

		init(containingForm);
	}
	
	/**
	 * Unchecked cast that holds because the constructor sets an IModel<MeetingMinutesContent> as
	 * the default model.
	 */
	private IModel<MeetingMinutesContent> getModel()
	{
	    return (IModel<MeetingMinutesContent>)getDefaultModel();
	}
	
	private MeetingMinutesContent getModelObject()
	{
	    return (MeetingMinutesContent)getDefaultModelObject();
	}

	private void init(Form<?> containingForm)
	{
		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));
		
		// Created without a model, so its value is resolved by the id identifier. The same applies
		// to subject, abstract, participants, location and the three meeting fields further down.
		TextField<String> identifier = new TextField<String>("identifier");
        add(identifier);
        identifier.add(new Hint(new StringResourceModel("identifierHint", this, null)));
        SmartLabel identifierLabel = new SmartLabel("identifierLabel", new StringResourceModel("identifierLabel", this, null), identifier);
        add(identifierLabel);
		
        AutoCompleteTaggingTextArea clustering = new AutoCompleteTaggingTextArea("clustering", new PropertyModel(getModel(), "clustering"));
        add(clustering);
        // The clustering hint is set through setHint on the text area, whereas identifier gets a
        // Hint behaviour instead.
        clustering.setHint(new StringResourceModel("clusteringHint", this, null));
        SmartLabel clusteringLabel = new SmartLabel("clusteringLabel", new StringResourceModel("clusteringLabel", this, null), clustering);
        add(clusteringLabel);
        
        TextArea<String> subject = new TextArea<String>("subject");
		// Subject is the only field marked required, so form validation fails while it is empty.
		// It also gets the access key configured as top in the application's navigation config.
		subject.setRequired(true);
		subject.add(new ExpandingTextAreaBehavior());
		subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
		// The label holds a direct reference to the subject component, so it can be created before
		// subject is added to the panel.
		SmartLabel subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", MeetingMinutesContentEditablePanel.this, null), subject);
		
		subject.add(new Focus(true));
		add(subject);
		add(subjectLabel);
		
		TextArea<String> abstr = new TextArea<String>("abstract");
		abstr.add(new ExpandingTextAreaBehavior());
		// The abstract gets a LinkBrowser bound to the content's workspace name, as the body
		// editor does below.
		abstr.add(new LinkBrowser(new WorkspaceNameModel(getModel())));
		add(abstr);
		SmartLabel abstractLabel = new SmartLabel("abstractLabel", new StringResourceModel("abstractLabel", MeetingMinutesContentEditablePanel.this, null), abstr);
		add(abstractLabel);
		
		TextArea<String> participants = new TextArea<String>("participants");
		participants.add(new ExpandingTextAreaBehavior());
		add(participants);
		SmartLabel participantsLabel = new SmartLabel("participantsLabel", new StringResourceModel("participantsLabel", MeetingMinutesContentEditablePanel.this, null), participants);
		add(participantsLabel);
		
		AutoCompleteTaggingTextArea tagging = new AutoCompleteTaggingTextArea("tagging", new PropertyModel(getModel(), "tagging"));
		add(tagging);
		SmartLabel taggingLabel = new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), tagging);
		add(taggingLabel);
		
		TaskEditablePanel todoEditablePanel = new TaskEditablePanel("toDoPanel", getModel());
        add(todoEditablePanel);
		
        ScheduledForSprintEditablePanel scheduledForSprint = new ScheduledForSprintEditablePanel("scheduledForSprint", new PropertyModel(getModel(), "scheduledForSprint"));
        add(scheduledForSprint);
		
		// useDateOnly has no property model here. The anonymous Model reads isUseDateOnly and
		// writes setUseDateOnly on the current content object at every call, so the time panel's
		// toggle goes straight to the content. Start and end are bound to dateTimeStart and
		// dateTimeEnd.
		TimeAndDateStartEndPanel timeAndDate = new TimeAndDateStartEndPanel("timeAndDateStartEndPanel", new PropertyModel(getModel(), "dateTimeStart"), new PropertyModel(getModel(), "dateTimeEnd"), new Model<Boolean>()
        {
            private static final long serialVersionUID = 1L;

            public Boolean getObject()
            {
                return getModelObject().isUseDateOnly();
            } 
            public void setObject(Boolean o)
            {
                getModelObject().setUseDateOnly(o);
            } 
        }, containingForm);
		add(timeAndDate);
		// The start and end labels come from this panel's resources rather than the time panel's
		// own.
		timeAndDate.setDateStartLabel(new StringResourceModel("dateStartLabel", this, null));
		timeAndDate.setDateEndLabel(new StringResourceModel("dateEndLabel", this, null));
		
		TextField location = new TextField("location");
		add(location);
		SmartLabel locationLabel = new SmartLabel("locationLabel", new StringResourceModel("locationLabel", MeetingMinutesContentEditablePanel.this, null), location);
        add(locationLabel);

        TextField meetingMinutesWrittenBy = new TextField("meetingMinutesWrittenBy");
        add(meetingMinutesWrittenBy);
        SmartLabel meetingMinutesWrittenByLabel = new SmartLabel("meetingMinutesWrittenByLabel", new StringResourceModel("meetingMinutesWrittenByLabel", MeetingMinutesContentEditablePanel.this, null), meetingMinutesWrittenBy);
        add(meetingMinutesWrittenByLabel);
        
        TextField chairOfMeeting = new TextField("chairOfMeeting");
        add(chairOfMeeting);
        SmartLabel chairOfMeetingLabel = new SmartLabel("chairOfMeetingLabel", new StringResourceModel("chairOfMeetingLabel", MeetingMinutesContentEditablePanel.this, null), chairOfMeeting);
        add(chairOfMeetingLabel);
        
        TextField nextMeeting = new TextField("nextMeeting");
        add(nextMeeting);
        SmartLabel nextMeetingLabel = new SmartLabel("nextMeetingLabel", new StringResourceModel("nextMeetingLabel", MeetingMinutesContentEditablePanel.this, null), nextMeeting);
        add(nextMeetingLabel);
		
	    // The body editor binds to the body property, whose getter seeds an empty body with the
	    // localized template, so the editor opens on that template for new minutes. It also
	    // receives a SubjectModel over the same content.
	    FormattedTextPanel bodyEditable = new FormattedTextPanel("body", new PropertyModel(getModel(), "body"), new SubjectModel(getModel()), true)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Behavior createEditorBehavior()
            {
                // Each call builds a new LinkBrowser tied to the outer panel's content model for
                // the workspace name.
                return new LinkBrowser(new WorkspaceNameModel(MeetingMinutesContentEditablePanel.this.getModel()));
            }
        };
        add(bodyEditable);
        
        // The footer is built with true here, where the read-only domain decision panel passes
        // false.
        FooterPanel footerPanel = new FooterPanel("footerPanel", getModel(), true);
        add(footerPanel);
	}
}
