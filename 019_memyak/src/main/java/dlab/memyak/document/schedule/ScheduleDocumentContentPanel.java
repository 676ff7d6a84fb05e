/*
 * Read-only view of a schedule document: start and end date-times, location, description, primary
 * tag set, formatted body and footer. The optional fields sit in wrapper containers together with
 * their labels. onConfigure recomputes each wrapper's visibility from the current content before
 * every render, so an empty field and its label are hidden together. All values are read through
 * models at render time, not copied when the panel is built.
 */
package dlab.memyak.document.schedule;

import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.tagging.ITagging;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.util.text.StringUtils;
import dlab.web.text.FormattedText;
import dlab.web.timedate.TimeAndDateLabel;

import java.util.Calendar;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class ScheduleDocumentContentPanel extends Panel {

	private static final long serialVersionUID = 1L;
	/**
	 * These are fields so onConfigure can switch each wrapper's visibility after init has created
	 * it.
	 */
	private WebMarkupContainer dateTimeEndWrapper;
	private WebMarkupContainer dateTimeStartWrapper;
	private WebMarkupContainer locationWrapper;
	private WebMarkupContainer descriptionWrapper;

	public ScheduleDocumentContentPanel(String id, IModel<ScheduleContent> model) {
		super(id, model);
		init();
	}

	/**
	 * Presents the content as IVersionContent and reads the panel's object on each call, so the
	 * primary-tag model never keeps an old instance.
	 */
	private IModel<IVersionContent> getContentModel() {
		return new Model<IVersionContent>() {
			private static final long serialVersionUID = 1L;

			@Override
			public IVersionContent getObject() {
				return getModelObject();
			}
		};
	}

	private IModel<ScheduleContent> getModel() {
		return (IModel<ScheduleContent>) getDefaultModel();
	}

	private ScheduleContent getModelObject() {
		return (ScheduleContent) getDefaultModelObject();
	}

	private void init() {
		dateTimeStartWrapper = new WebMarkupContainer("dateTimeStartWrapper");
		add(dateTimeStartWrapper);
		// Start and end labels share the same useDateOnly flag, so both show times or neither
		// does.
		dateTimeStartWrapper.add(new Label("dateTimeStart",
				new TimeAndDateLabel(new PropertyModel<Calendar>(getModel(), "dateTimeStart"), new PropertyModel<Boolean>(getModel(), "useDateOnly"))));
		// The start label text depends on whether an end exists; see StartLabelModel.
		dateTimeStartWrapper.add(new Label("dateTimeStartLabel", new StartLabelModel()));

		dateTimeEndWrapper = new WebMarkupContainer("dateTimeEndWrapper");
		add(dateTimeEndWrapper);
		dateTimeEndWrapper.add(new Label("dateTimeEnd",
				new TimeAndDateLabel(new PropertyModel<Calendar>(getModel(), "dateTimeEnd"), new PropertyModel<Boolean>(getModel(), "useDateOnly"))));
		dateTimeEndWrapper.add(new Label("dateTimeEndLabel", new StringResourceModel("dateTimeEndLabel", this, null)));

		locationWrapper = new WebMarkupContainer("locationWrapper");
		add(locationWrapper);
		locationWrapper.add(new Label("location", new PropertyModel<String>(getModel(), "location")));
		locationWrapper.add(new Label("locationLabel", new StringResourceModel("locationLabel", this, null)));

		descriptionWrapper = new WebMarkupContainer("descriptionWrapper");
		add(descriptionWrapper);
		descriptionWrapper.add(new Label("descriptionLabel", new StringResourceModel("descriptionLabel", this, null)));

		// Unlike location, the description is rendered as formatted text rather than a plain
		// Label.
		FormattedText description = new FormattedText("description", new PropertyModel<String>(getModel(), "description"), false);

		descriptionWrapper.add(description);

		// The tag set receives the workspace name and a primary tag derived from both the content
		// and its tagging.
		add(new LabeledTagSet("tagging", new PropertyModel<String>(getModel(), "workspaceName"), new PrimaryTagModel(getContentModel(), new PropertyModel<ITagging>(
				getModel(), "tagging"))));

		add(new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false));
		add(new FooterPanel("footerPanel", getModel(), false));
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
		// When the content is null, the wrappers keep whatever visibility they had before.
		if (getModelObject() != null) {
			dateTimeStartWrapper.setVisibilityAllowed(getModelObject().getDateTimeStart() != null);
			dateTimeEndWrapper.setVisibilityAllowed(getModelObject().getDateTimeEnd() != null);
			locationWrapper.setVisibilityAllowed(StringUtils.isNotEmpty(getModelObject().getLocation()));
			descriptionWrapper.setVisibilityAllowed(StringUtils.isNotEmpty(getModelObject().getDescription()));
		}
	}

	private class StartLabelModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			// With no end time, the start is labelled as the event itself (eventLabel); otherwise
			// it is labelled as a start (dateTimeStartLabel). Both keys are looked up through this
			// panel's string resources.
			if (getModelObject().getDateTimeEnd() == null) {
				return getString("eventLabel",null);
			} else {
				return getString("dateTimeStartLabel",null);
			}
		}
	}
}
