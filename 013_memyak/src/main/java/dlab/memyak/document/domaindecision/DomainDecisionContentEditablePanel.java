/*
 * Builds the edit form for a domain decision document and adds the burndown CSS. Plain fields,
 * tagging areas, the to-do and sprint panels, and five formatted sections are bound to the panel's
 * DomainDecisionContent model, mostly through PropertyModel by property name. The five sections
 * are question, environment, assumptions, alternatives and decision. Each section gets a title
 * label and an editor behavior that browses links in the content's workspace. A footer closes the
 * form.
 */
package dlab.memyak.document.domaindecision;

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

public class DomainDecisionContentEditablePanel extends Panel
{

	private static final long serialVersionUID = 1L;

	public DomainDecisionContentEditablePanel(String id, IModel<DomainDecisionContent> model)
	{
		super(id, model);
		init();
	}

	/**
	 * Unchecked cast of the default model set by the constructor; init relies on it holding
	 * DomainDecisionContent.
	 */
	private IModel<DomainDecisionContent> getModel()
	{
		return (IModel<DomainDecisionContent>) getDefaultModel();
	}

	private void init()
	{
		final IModel<DomainDecisionContent> myModel = getModel();

		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));

		// identifier, subject and abstract are created without a model, so Wicket can only resolve
		// their values from an inheriting model on an enclosing component, matched by these ids.
		TextField<String> identifier = new TextField<String>("identifier");
		add(identifier);
		identifier.add(new Hint(new StringResourceModel("identifierHint", this, null)));
		add(new SmartLabel("identifierLabel", new StringResourceModel("identifierLabel", this, null), identifier));

		// Property names given to PropertyModel, such as "clustering", must match accessors on the
		// content, or reading the model fails at runtime.
		AutoCompleteTaggingTextArea clustering = new AutoCompleteTaggingTextArea("clustering",
				new PropertyModel(myModel, "clustering"));
		add(clustering);
		clustering.setHint(new StringResourceModel("clusteringHint", this, null));
		add(new SmartLabel("clusteringLabel", new StringResourceModel("clusteringLabel", this, null), clustering));

		TextArea<String> subject = new TextArea<String>("subject");
		subject.add(new ExpandingTextAreaBehavior());
		// Subject must be filled for the form to validate; it also takes the top access key from
		// the navigation config and the initial focus.
		subject.setRequired(true);
		subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
		SmartLabel subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null),
				subject);
		subject.add(new Focus(true));
		add(subject);
		add(subjectLabel);

		TextArea<String> abstractArea = new TextArea<String>("abstract");
		abstractArea.add(new ExpandingTextAreaBehavior());
		// Link browsing in the abstract is tied to the content's workspace through
		// WorkspaceNameModel.
		abstractArea.add(new LinkBrowser(new WorkspaceNameModel(myModel)));
		add(abstractArea);
		add(new SmartLabel("abstractLabel", new StringResourceModel("abstractLabel", this, null), abstractArea));

		add(new TaskEditablePanel("toDoPanel", myModel));

		add(new ScheduledForSprintEditablePanel("scheduledForSprint", new PropertyModel<String>(myModel,
				"scheduledForSprint")));

		AutoCompleteTaggingTextArea tagging = new AutoCompleteTaggingTextArea("tagging",
				new PropertyModel<ITagging>(myModel, "tagging"));
		add(tagging);
		add(new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), tagging));

		// The same resource key serves as the section label and as the title handed to the
		// formatted panel; the other four sections repeat this pattern.
		add(new Label("questionTitle", new StringResourceModel("questionTitle", this, null)));
		FormattedTextPanel question = new FormattedTextPanel("question", new PropertyModel<String>(myModel, "question"),
				new StringResourceModel("questionTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			// Goes through getModel() at call time rather than the captured myModel, so it follows
			// the panel's default model if that is replaced later.
			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(DomainDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(question);

		add(new Label("environmentTitle", new StringResourceModel("environmentTitle", this, null)));
		FormattedTextPanel environment = new FormattedTextPanel("environment", new PropertyModel<String>(myModel,
				"environment"), new StringResourceModel("environmentTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(DomainDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(environment);

		add(new Label("assumptionsTitle", new StringResourceModel("assumptionsTitle", this, null)));
		FormattedTextPanel assumptions = new FormattedTextPanel("assumptions", new PropertyModel<String>(myModel,
				"assumptions"), new StringResourceModel("assumptionsTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(DomainDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(assumptions);

		add(new Label("alternativesTitle", new StringResourceModel("alternativesTitle", this, null)));
		FormattedTextPanel alternatives = new FormattedTextPanel("alternatives", new PropertyModel<String>(myModel,
				"alternatives"), new StringResourceModel("alternativesTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(DomainDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(alternatives);

		add(new Label("decisionTitle", new StringResourceModel("decisionTitle", this, null)));
		FormattedTextPanel decision = new FormattedTextPanel("decision", new PropertyModel<String>(myModel, "decision"),
				new StringResourceModel("decisionTitle", this, null), true)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Behavior createEditorBehavior()
			{
				return new LinkBrowser(new WorkspaceNameModel(DomainDecisionContentEditablePanel.this.getModel()));
			}
		};
		add(decision);

		// The footer gets the same model with its flag set to true, whereas CockpitPanel passes
		// false.
		add(new FooterPanel("footerPanel", myModel, true));
	}
}
