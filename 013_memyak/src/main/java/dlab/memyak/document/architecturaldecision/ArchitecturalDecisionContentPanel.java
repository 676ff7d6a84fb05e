/*
 * Renders an architectural decision read-only. It shows a Condenser header, then a condensable
 * wrapper that holds the to-do list, sprint tags, primary tags and clustering tags, followed by
 * the abstract, five titled formatted sections and a footer. Section texts are read through
 * PropertyModels on the content model, so an empty section shows the content's localized starter
 * text instead of nothing. Every component is built once, in init, from the model passed to the
 * constructor.
 */
package dlab.memyak.document.architecturaldecision;

import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.tagging.ITagging;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.burndown.ScheduledForSprintTagSet;
import dlab.memyak.condenser.Condenser;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.memyak.task.TaskPanel;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.events.CondenseEventSink;
import dlab.web.text.FormattedText;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class ArchitecturalDecisionContentPanel extends Panel
{
	private static final long serialVersionUID = 1L;

	public ArchitecturalDecisionContentPanel(String id, IModel<ArchitecturalDecisionContent> model)
	{
		super(id, model);
		init();
	}

	/**
	 * Returns a new model on each call. Its getObject re-reads the panel's current model object
	 * every time, so it follows model changes instead of holding a snapshot.
	 */
	private IModel<IVersionContent> getContentModel()
	{
		return new Model<IVersionContent>()
		{
			private static final long serialVersionUID = 1L;

			public IVersionContent getVersionContent()
			{
				return ArchitecturalDecisionContentPanel.this.getModelObject();
			}

			@Override
			public IVersionContent getObject()
			{
				return getVersionContent();
			}
		};
	}

	private IModel<ArchitecturalDecisionContent> getModel()
	{
		return (IModel<ArchitecturalDecisionContent>) getDefaultModel();
	}

	private ArchitecturalDecisionContent getModelObject()
	{
		return (ArchitecturalDecisionContent) getDefaultModelObject();
	}

	private void init()
	{
		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));

		add(new Condenser("condenser", "documentCondensed", new WorkspaceNameModel(getModel()), getModel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public String getCondensedInfo()
			{
				// The condensed summary is delegated to getGenericContentCondensedInfo rather than
				// built from the decision's sections.
				return getGenericContentCondensedInfo();
			}
		});

		WebMarkupContainer condenseWrapper = new WebMarkupContainer("condenseWrapper");
		// Only components added to this wrapper sit under the CondenseEventSink; the abstract and
		// the sections are added to the panel directly.
		condenseWrapper.add(new CondenseEventSink());
		add(condenseWrapper);

		condenseWrapper.add(new TaskPanel("toDoPanel", getModel()));
		// The workspace name here comes from WorkspaceNameModel, whereas the two tag sets below
		// read the workspaceName property directly.
		condenseWrapper.add(new ScheduledForSprintTagSet("scheduledForSprint", new WorkspaceNameModel(getModel()), new PropertyModel<ITagging>(
				getModel(), "scheduledForSprintTagging")));
		// PrimaryTagModel derives the tags shown from the live content model together with the
		// tagging property.
		condenseWrapper.add(new LabeledTagSet("tagging", new PropertyModel<String>(getModel(), "workspaceName"), new PrimaryTagModel(
				getContentModel(), new PropertyModel<ITagging>(getModel(), "tagging"))));
		// Clustering tags target ProductBacklogView explicitly and get their own label text,
		// replacing the tag set's default label.
		LabeledTagSet clustering = new LabeledTagSet("clustering", new PropertyModel<String>(getModel(), "workspaceName"), new PropertyModel<ITagging>(
				getModel(), "clustering"), ProductBacklogView.class);
		clustering.setLabel(new StringResourceModel("clusteringLabel", this, null));
		condenseWrapper.add(clustering);

		// The abstract has no title label, unlike the five sections below.
		add(new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false));

		add(new Label("questionTitle", new StringResourceModel("questionTitle", this, null)));
		FormattedText question = new FormattedText("question", new PropertyModel<String>(getModel(), "question"), false);
		add(question);

		add(new Label("environmentTitle", new StringResourceModel("environmentTitle", this, null)));
		FormattedText environment = new FormattedText("environment", new PropertyModel<String>(getModel(), "environment"), false);
		add(environment);

		add(new Label("assumptionsTitle", new StringResourceModel("assumptionsTitle", this, null)));
		FormattedText assumptions = new FormattedText("assumptions", new PropertyModel<String>(getModel(), "assumptions"), false);
		add(assumptions);

		add(new Label("alternativesTitle", new StringResourceModel("alternativesTitle", this, null)));
		FormattedText alternatives = new FormattedText("alternatives", new PropertyModel<String>(getModel(), "alternatives"), false);
		add(alternatives);

		add(new Label("decisionTitle", new StringResourceModel("decisionTitle", this, null)));
		FormattedText decision = new FormattedText("decision", new PropertyModel<String>(getModel(), "decision"), false);
		add(decision);

		add(new FooterPanel("footerPanel", getModel(), false));
	}
}
