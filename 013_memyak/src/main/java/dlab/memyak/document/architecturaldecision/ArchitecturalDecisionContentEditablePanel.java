/*
 * Builds the editing form for an architectural decision: plain fields for identifier, subject and
 * abstract, two tagging text areas, the to-do and sprint panels, five formatted rich-text sections
 * and a footer. The identifier, subject and abstract fields are created without a model, so Wicket
 * gives them a model inherited from an enclosing component. The other parts bind through
 * PropertyModels on the panel's content model, so edits write into the
 * ArchitecturalDecisionContent properties named by the strings. Each label text comes from a
 * resource key looked up in this panel's scope.
 */
package dlab.memyak.document.architecturaldecision;

import dlab.api.content.tagging.ITagging;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.burndown.ScheduledForSprintEditablePanel;
import dlab.memyak.content.location.WorkspaceNameModel;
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

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class ArchitecturalDecisionContentEditablePanel extends Panel
{
	private static final long serialVersionUID = 1L;

	public ArchitecturalDecisionContentEditablePanel(String id, IModel<ArchitecturalDecisionContent> model)
	{
		super(id, model);
		init();
	}

	/**
	 * The cast holds because the constructor accepts only an IModel of
	 * ArchitecturalDecisionContent and passes it to super.
	 */
	private IModel<ArchitecturalDecisionContent> getModel()
	{
		return (IModel<ArchitecturalDecisionContent>) getDefaultModel();
	}

	private void init()
	{
		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));

		// No model is given, so the value comes from a model inherited from an enclosing component
		// and is matched by the id.
		TextField<String> identifier = new TextField<String>("identifier");
		add(identifier);
		identifier.add(new Hint(new StringResourceModel("identifierHint", this, null)));
		add(new SmartLabel("identifierLabel", new StringResourceModel("identifierLabel", this, null), identifier));

		AutoCompleteTaggingTextArea clustering = new AutoCompleteTaggingTextArea("clustering", new PropertyModel<ITagging>(getModel(),
				"clustering"));
		add(clustering);
		clustering.setHint(new StringResourceModel("clusteringHint", this, null));
		add(new SmartLabel("clusteringLabel", new StringResourceModel("clusteringLabel", this, null), clustering));

		TextArea<String> subject = new TextArea<String>("subject");
		// Subject is the only input marked required here, so submitting the form fails validation
		// while it is empty.
		subject.setRequired(true);
		subject.add(new ExpandingTextAreaBehavior());
		// The access key comes from the application's navigation configuration rather than being
		// fixed in this panel.
		subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
		SmartLabel subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null), subject);
		subject.add(new Focus(true));
		add(subject);
		add(subjectLabel);

		TextArea<String> abstractArea = new TextArea<String>("abstract");
		abstractArea.add(new ExpandingTextAreaBehavior());
		// LinkBrowser gets the workspace name derived from the content model, so the abstract uses
		// the same link helper as the formatted sections below.
		abstractArea.add(new LinkBrowser(new WorkspaceNameModel(getModel())));
		add(abstractArea);
		add(new SmartLabel("abstractLabel", new StringResourceModel("abstractLabel", this, null), abstractArea));

		// The to-do panel receives the whole content model, not a single property of it.
		add(new TaskEditablePanel("toDoPanel", getModel()));

		// The sprint panel edits scheduledForSprint as a plain string, whereas the read-only panel
		// displays the scheduledForSprintTagging property.
		add(new ScheduledForSprintEditablePanel("scheduledForSprint", new PropertyModel<String>(getModel(), "scheduledForSprint")));

		AutoCompleteTaggingTextArea tagging = new AutoCompleteTaggingTextArea("tagging", new PropertyModel<ITagging>(getModel(), "tagging"));
		add(tagging);
		add(new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), tagging));

		add(new Label("questionTitle", new StringResourceModel("questionTitle", this, null)));
		// Each of the five sections binds a property whose getter falls back to localized starter
		// text, so an empty section opens in the editor prefilled with that text.
		FormattedTextPanel question = new FormattedTextPanel("question", new PropertyModel<String>(getModel(), "question"),
				new StringResourceModel("questionTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				// The qualified call ensures the outer panel's content model is used, and not a
				// model method of the anonymous subclass.
				return new LinkBrowser(new WorkspaceNameModel(ArchitecturalDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(question);

		add(new Label("environmentTitle", new StringResourceModel("environmentTitle", this, null)));
		FormattedTextPanel environment = new FormattedTextPanel("environment", new PropertyModel<String>(getModel(), "environment"),
				new StringResourceModel("environmentTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(ArchitecturalDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(environment);

		add(new Label("assumptionsTitle", new StringResourceModel("assumptionsTitle", this, null)));
		FormattedTextPanel assumptions = new FormattedTextPanel("assumptions", new PropertyModel<String>(getModel(), "assumptions"),
				new StringResourceModel("assumptionsTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(ArchitecturalDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(assumptions);

		add(new Label("alternativesTitle", new StringResourceModel("alternativesTitle", this, null)));
		FormattedTextPanel alternatives = new FormattedTextPanel("alternatives", new PropertyModel<String>(getModel(), "alternatives"),
				new StringResourceModel("alternativesTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(ArchitecturalDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(alternatives);

		add(new Label("decisionTitle", new StringResourceModel("decisionTitle", this, null)));
		FormattedTextPanel decision = new FormattedTextPanel("decision", new PropertyModel<String>(getModel(), "decision"), new StringResourceModel(
				"decisionTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(ArchitecturalDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(decision);

		// The footer receives true here and false in the read-only panel; that flag is the only
		// difference between the two footer constructions.
		add(new FooterPanel("footerPanel", getModel(), true));
	}
}
