/*
 * Builds the edit form body for a schedule document: subject, description, tags, start and end
 * date-time, location, formatted body and footer. The TextAreas created without a model take their
 * values from a compound model inherited from an ancestor, looked up by component id, so those ids
 * must match ScheduleContent property names. Tags, dates, the date-only flag and the body are
 * bound explicitly to this panel's model instead. Each field is paired with a SmartLabel whose
 * text comes from this panel's string resources.
 */
package dlab.memyak.document.schedule;

import dlab.api.content.tagging.ITagging;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.url.LinkBrowser;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.label.SmartLabel;
import dlab.web.text.FormattedTextPanel;
import dlab.web.timedate.TimeAndDateStartEndPanel;

import java.util.Calendar;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class ScheduleDocumentContentEditablePanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * super stores the model before init runs, because init builds PropertyModels and child
	 * components from getModel().
	 */
	public ScheduleDocumentContentEditablePanel(String id, IModel<ScheduleContent> model, Form<?> containingForm) {
		super(id, model);
		init(containingForm);
	}

	/**
	 * Unchecked cast: the constructor only accepts an IModel<ScheduleContent>, so the default
	 * model always has that type unless it is replaced later.
	 */
	private IModel<ScheduleContent> getModel() {
		return (IModel<ScheduleContent>) getDefaultModel();
	}

	private ScheduleContent getModelObject() {
		return (ScheduleContent) getDefaultModelObject();
	}

	private void init(Form<?> containingForm) {
		TextArea<String> subject;
		add(subject = new TextArea<String>("subject"));
		// Subject is the only field marked required, so Wicket validation rejects the form when it
		// is empty.
		subject.setRequired(true);
		subject.add(new ExpandingTextAreaBehavior());
		// The access key comes from the application's navigation config, so it is not hard-coded
		// in this panel.
		subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
		SmartLabel subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null), subject);
		add(subjectLabel);
		subject.add(new Focus(true));

		TextArea<String> description;
		add(description = new TextArea<String>("description"));
		description.add(new ExpandingTextAreaBehavior());
		SmartLabel descriptionLabel = new SmartLabel("descriptionLabel", new StringResourceModel("descriptionLabel", this, null), description);
		add(descriptionLabel);

		AutoCompleteTaggingTextArea tagging;
		// Tagging is bound explicitly to the ITagging-typed "tagging" property rather than found
		// by id.
		add(tagging = new AutoCompleteTaggingTextArea("tagging", new PropertyModel<ITagging>(getModel(), "tagging")));
		SmartLabel taggingLabel = new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), tagging);
		add(taggingLabel);

		// The date-only flag goes through an anonymous model that reads and writes the current
		// content object on each call, so it still follows the panel model if its object is
		// swapped. The containing form is passed on to the date panel.
		TimeAndDateStartEndPanel timeAndDate = new TimeAndDateStartEndPanel("timeAndDateStartEndPanel", new PropertyModel<Calendar>(getModel(), "dateTimeStart"),
				new PropertyModel<Calendar>(getModel(), "dateTimeEnd"), new Model<Boolean>() {
					private static final long serialVersionUID = 1L;

					@Override
					public Boolean getObject() {
						return getModelObject().isUseDateOnly();
					}

					@Override
					public void setObject(Boolean object) {
						getModelObject().setUseDateOnly(object);
					}
				}, (Form<?>) containingForm);
		add(timeAndDate);
		// Start and end labels are resolved against this panel, so its resource bundle supplies
		// the dateStartLabel and dateEndLabel keys.
		timeAndDate.setDateStartLabel(new StringResourceModel("dateStartLabel", ScheduleDocumentContentEditablePanel.this, null));
		timeAndDate.setDateEndLabel(new StringResourceModel("dateEndLabel", ScheduleDocumentContentEditablePanel.this, null));

		TextArea<String> location;
		add(location = new TextArea<String>("location"));
		location.add(new ExpandingTextAreaBehavior());
		SmartLabel locationLabel = new SmartLabel("locationLabel", new StringResourceModel("locationLabel", this, null), location);
		add(locationLabel);

		// The body editor also receives the subject through a SubjectModel. The override attaches
		// a link browser scoped to this document's workspace name.
		FormattedTextPanel body = new FormattedTextPanel("body", new PropertyModel<String>(getModel(), "body"), new SubjectModel(getModel()), true) {
			private static final long serialVersionUID = 1L;

			public Behavior createEditorBehavior() {
				return new LinkBrowser(new WorkspaceNameModel((IModel) ScheduleDocumentContentEditablePanel.this.getModel()));
			}
		};
		add(body);

		// Footer
		add(new FooterPanel("footerPanel", getModel(), true));
	}
}
