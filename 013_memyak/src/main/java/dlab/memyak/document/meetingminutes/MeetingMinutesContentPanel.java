/*
 * Renders a read-only view of a meeting-minutes document as a Wicket panel. At the top is a
 * condenser whose summary shows the start date and location. Below it a wrapper groups tasks,
 * sprint scheduling, the meeting metadata fields, tags, clustering and the abstract, followed by
 * the body text and a footer. Every child reads the panel's default model through property models,
 * so values are fetched at render time rather than copied at construction. init() builds the
 * component tree once from the constructor, and onConfigure() runs before each render to hide
 * metadata wrappers whose field is null or empty.
 */
package dlab.memyak.document.meetingminutes;

import dlab.api.content.ocm.IVersionContent;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.burndown.ScheduledForSprintTagSet;
import dlab.memyak.condenser.Condenser;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.memyak.task.TaskPanel;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.text.StringUtils;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.events.CondenseEventSink;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedText;
import dlab.web.timedate.TimeAndDateLabel;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class MeetingMinutesContentPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * The wrappers are kept as fields so that onConfigure can toggle their visibility on every
	 * render. Each wrapper groups a value label with its localized caption, so both hide together.
	 */
	private WebMarkupContainer dateTimeStartWrapper;
	private WebMarkupContainer dateTimeEndWrapper;
	private WebMarkupContainer locationWrapper;
	private WebMarkupContainer chairOfMeetingWrapper;
	private WebMarkupContainer meetingMinutesWrittenByWrapper;
	private WebMarkupContainer nextMeetingWrapper;
	private WebMarkupContainer participantsWrapper;
	private WebMarkupContainer abstractWrapper;
	
	public MeetingMinutesContentPanel(String id, IModel<MeetingMinutesContent> model) {
		super(id, model);
		// init() must run after super(id, model) because every child model wraps this panel's
		// default model.
		init();
	}
	
	/**
	 * Adapts the panel's model to the IVersionContent type that PrimaryTagModel receives.
	 * getObject reads the panel's current model object on each call instead of storing it, so it
	 * follows any later model change.
	 */
	private IModel<IVersionContent> getContentModel() {
		return new Model<IVersionContent>() {

			private static final long serialVersionUID = 1L;
			
			public IVersionContent getVersionContent() {
				return MeetingMinutesContentPanel.this.getModelObject();
			}
			
			@Override
			public IVersionContent getObject() {
				return getVersionContent();
			}
			
		};
	}
	
	/**
	 * Typed view of the default model. The cast holds because the constructor only accepts an
	 * IModel<MeetingMinutesContent>.
	 */
	@SuppressWarnings("unchecked")
	private IModel<MeetingMinutesContent> getModel() {
		return (IModel<MeetingMinutesContent>) getDefaultModel();
	}
	
	private MeetingMinutesContent getModelObject() {
		return (MeetingMinutesContent) getDefaultModelObject();
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void init() {
		// Contributes the burndown stylesheet to the page header.
		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));

		// Condenser

		add(new Condenser("condenser", "documentCondensed", (IModel) new WorkspaceNameModel(getModel())) {

			private static final long serialVersionUID = 1L;

			// Builds the condensed one-line summary from two parts. The first is the start date,
			// formatted in the session's time zone and locale; the second is the location. The " |
			// " separator is added only when both are present. For example, formatted start S and
			// location L give "S | L", location alone gives "L", and neither gives an empty
			// string.
			public String getCondensedInfo() {
				StringBuilder info = new StringBuilder();
				String start = CalendarFormatter.formatDate(MeetingMinutesContentPanel.this.getModelObject().getDateTimeStart(),
						DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
				// A null or empty formatted start is skipped, which leaves info empty so the
				// location below is appended without a separator.
				if (StringUtils.isNotEmpty(start)) {
					info.append(start);
				}
				if (StringUtils.isNotEmpty(MeetingMinutesContentPanel.this.getModelObject().getLocation())) {
					if (info.length() > 0) {
						info.append(" | ");
					}
					info.append(MeetingMinutesContentPanel.this.getModelObject().getLocation());
				}
				return info.toString();
			}

		});

		// Everything added to condenseWrapper sits under the CondenseEventSink behavior. The body
		// and footer are added to the panel itself, outside this group.
		WebMarkupContainer condenseWrapper = new WebMarkupContainer("condenseWrapper");
		condenseWrapper.add(new CondenseEventSink());
		add(condenseWrapper);

		condenseWrapper.add(new TaskPanel("toDoPanel", getModel()));
		condenseWrapper.add(new ScheduledForSprintTagSet("scheduledForSprint",(IModel) new WorkspaceNameModel(getModel()),new PropertyModel(getModel(), "scheduledForSprintTagging")));
		
		dateTimeStartWrapper = new WebMarkupContainer("dateTimeStartWrapper");
		condenseWrapper.add(dateTimeStartWrapper);
		// The start and end labels both pass the same useDateOnly property to TimeAndDateLabel
		// alongside their timestamp.
		dateTimeStartWrapper
				.add(new Label("dateTimeStart",
						new TimeAndDateLabel(new PropertyModel(getModel(), "dateTimeStart"),
								new PropertyModel(getModel(), "useDateOnly"))));
		// The caption is resolved through this panel's resources. The null model argument means no
		// values are substituted into the string.
		dateTimeStartWrapper.add(
				new Label("dateTimeStartLabel", new StringResourceModel("dateTimeStartLabel", this, null)));

		dateTimeEndWrapper = new WebMarkupContainer("dateTimeEndWrapper");
		condenseWrapper.add(dateTimeEndWrapper);
		dateTimeEndWrapper.add(new Label("dateTimeEnd",
				new TimeAndDateLabel(new PropertyModel(getModel(), "dateTimeEnd"),
						new PropertyModel(getModel(), "useDateOnly"))));
		dateTimeEndWrapper.add(
				new Label("dateTimeEndLabel", new StringResourceModel("dateTimeEndLabel", this, null)));

		locationWrapper = new WebMarkupContainer("locationWrapper");
		condenseWrapper.add(locationWrapper);
		locationWrapper.add(new Label("location", new PropertyModel<String>(getModel(), "location")));
		locationWrapper
				.add(new Label("locationLabel", new StringResourceModel("locationLabel", this, null)));
		
		chairOfMeetingWrapper = new WebMarkupContainer("chairOfMeetingWrapper");
		condenseWrapper.add(chairOfMeetingWrapper);
		chairOfMeetingWrapper.add(new Label("chairOfMeeting", new PropertyModel<String>(getModel(), "chairOfMeeting")));
		chairOfMeetingWrapper
				.add(new Label("chairOfMeetingLabel", new StringResourceModel("chairOfMeetingLabel", this, null)));
		
		meetingMinutesWrittenByWrapper = new WebMarkupContainer("meetingMinutesWrittenByWrapper");
		condenseWrapper.add(meetingMinutesWrittenByWrapper);
		meetingMinutesWrittenByWrapper.add(new Label("meetingMinutesWrittenBy", new PropertyModel<String>(getModel(), "meetingMinutesWrittenBy")));
		meetingMinutesWrittenByWrapper
				.add(new Label("meetingMinutesWrittenByLabel", new StringResourceModel("meetingMinutesWrittenByLabel", this, null)));
		
		nextMeetingWrapper = new WebMarkupContainer("nextMeetingWrapper");
		condenseWrapper.add(nextMeetingWrapper);
		nextMeetingWrapper.add(new Label("nextMeeting", new PropertyModel<String>(getModel(), "nextMeeting")));
		nextMeetingWrapper
				.add(new Label("nextMeetingLabel", new StringResourceModel("nextMeetingLabel", this, null)));
		
		participantsWrapper = new WebMarkupContainer("participantsWrapper");
		condenseWrapper.add(participantsWrapper);
		participantsWrapper.add(new Label("participants", new PropertyModel<String>(getModel(), "participants")));
		participantsWrapper
				.add(new Label("participantsLabel", new StringResourceModel("participantsLabel", this, null)));
		
		// Tagging wraps the tagging property in a PrimaryTagModel built on the version-content
		// adapter. Clustering uses the plain clustering property and passes ProductBacklogView as
		// its page class.
		condenseWrapper.add(new LabeledTagSet("tagging", new PropertyModel(getModel(), "workspaceName"), new PrimaryTagModel(getContentModel(), new PropertyModel(getModel(), "tagging"))));
		
		LabeledTagSet clustering = new LabeledTagSet("clustering", new PropertyModel(getModel(), "workspaceName"), new PropertyModel(getModel(), "clustering"), ProductBacklogView.class);
		clustering.setLabel(new StringResourceModel("clusteringLabel", this, null));
		condenseWrapper.add(clustering);
		
		abstractWrapper = new WebMarkupContainer("abstractWrapper");
		condenseWrapper.add(abstractWrapper);
	
		abstractWrapper.add(new Label("abstractTitle", new StringResourceModel("abstractTitle",this,null)));
		FormattedText goal = new FormattedText("abstract", new PropertyModel(getModel(), "abstract"), false);
		abstractWrapper.add(goal);

		// Body
		add(new FormattedText("body", new PropertyModel(getModel(), "body"), false));

		// Footer
		add(new FooterPanel("footerPanel", getModel(), false));

	}

	@Override
	protected void onConfigure() {
		super.onConfigure();

		// When the model object is null, the wrappers keep whatever visibility they had before.
		if (getModelObject() != null) {
			// Dates hide only when null, while text fields hide when null or empty. Because this
			// check runs before every render, a field later cleared is hidden on the next request.
			dateTimeStartWrapper.setVisibilityAllowed(getModelObject().getDateTimeStart() != null);
			dateTimeEndWrapper.setVisibilityAllowed(getModelObject().getDateTimeEnd() != null);
			locationWrapper.setVisibilityAllowed(!StringUtils.isEmpty(getModelObject().getLocation()));
			chairOfMeetingWrapper.setVisibilityAllowed(!StringUtils.isEmpty(getModelObject().getChairOfMeeting()));
			meetingMinutesWrittenByWrapper.setVisibilityAllowed(!StringUtils.isEmpty(getModelObject().getMeetingMinutesWrittenBy()));
			participantsWrapper.setVisibilityAllowed(!StringUtils.isEmpty(getModelObject().getParticipants()));
			nextMeetingWrapper.setVisibilityAllowed(!StringUtils.isEmpty(getModelObject().getNextMeeting()));
			abstractWrapper.setVisibilityAllowed(!StringUtils.isEmpty(getModelObject().getAbstract()));
		}

	}

}
