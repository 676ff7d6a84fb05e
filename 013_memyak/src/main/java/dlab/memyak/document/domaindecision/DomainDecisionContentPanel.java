/*
 * Builds the read-only view of a domain decision document as a Wicket panel whose default model
 * holds a DomainDecisionContent. The constructor calls init once, which adds a stylesheet and a
 * condenser. It then adds a wrapper holding tasks, sprint scheduling, tagging and clustering,
 * followed by the abstract, the titled question, environment, assumptions, alternatives and
 * decision sections, and finally a footer. The content-bearing children read through models that
 * wrap this panel's own model, so at render time they show whatever object that model holds.
 */
package dlab.memyak.document.domaindecision;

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

public class DomainDecisionContentPanel extends Panel
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The model must hold a DomainDecisionContent, because every accessor below casts the default
	 * model or its object to that type.
	 */
	public DomainDecisionContentPanel(String id, IModel<DomainDecisionContent> model)
	{
		super(id, model);
		
	    init();
	}
	
	/**
	 * Adapts the same content to the IModel<IVersionContent> that PrimaryTagModel expects.
	 * getObject delegates to getModelObject on every call, so this model keeps no copy and always
	 * follows the panel's current model object.
	 */
	private IModel<IVersionContent> getContentModel()
	{
		return new Model<IVersionContent>()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public IVersionContent getObject()
			{
				return getModelObject();
			}
		};
	}
	
	/**
	 * Unchecked cast that relies on the constructor having passed an IModel<DomainDecisionContent>
	 * as the default model.
	 */
	private IModel<DomainDecisionContent> getModel()
	{
		return (IModel<DomainDecisionContent>)getDefaultModel();
	}
	
	private DomainDecisionContent getModelObject()
	{
		return (DomainDecisionContent)getDefaultModelObject();
	}
	
	private void init()
	{
		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));
		
		// The condenser gets the workspace name derived from the content model plus the content
		// model itself. getCondensedInfo is overridden to return the generic content summary
		// instead of a document-specific one.
		Condenser condenser = new Condenser("condenser", "documentCondensed", new WorkspaceNameModel(getModel()), getModel())
		{
		    private static final long serialVersionUID = 1L;
		    
	        public String getCondensedInfo()
	        {
	            return getGenericContentCondensedInfo();
	        }
		};
		add(condenser);
		
		// Tasks, sprint scheduling, tagging and clustering are grouped under this container, which
		// carries the CondenseEventSink. The abstract and the titled sections are added to the
		// panel itself, outside it.
		WebMarkupContainer condenseWrapper = new WebMarkupContainer("condenseWrapper");
        condenseWrapper.add(new CondenseEventSink());
        add(condenseWrapper);

        condenseWrapper.add(new TaskPanel("toDoPanel", getModel()));
        condenseWrapper.add(new ScheduledForSprintTagSet("scheduledForSprint", new WorkspaceNameModel(getModel()), new PropertyModel(getModel(), "scheduledForSprintTagging")));
		// The primary tags come from the tagging property combined with the content viewed as
		// IVersionContent through getContentModel.
		condenseWrapper.add(new LabeledTagSet("tagging", new PropertyModel(getModel(), "workspaceName"), new PrimaryTagModel(getContentModel(), new PropertyModel(getModel(), "tagging"))));
		
        // Unlike the tagging set, clustering gets ProductBacklogView.class as a fourth argument,
        // and its label is looked up under the clusteringLabel resource key.
        LabeledTagSet clustering = new LabeledTagSet("clustering", new PropertyModel(getModel(), "workspaceName"), new PropertyModel(getModel(), "clustering"), ProductBacklogView.class);
        clustering.setLabel(new StringResourceModel("clusteringLabel", DomainDecisionContentPanel.this, null));
        condenseWrapper.add(clustering);
        
		FormattedText abstractT = new FormattedText("abstract", new PropertyModel(getModel(), "abstract"), false);
		add(abstractT);
		
		// Each section below follows the same pattern: a Label whose resource key equals its
		// component id, then a FormattedText bound to the content property of the same name,
		// always with false as the third argument.
		Label questionTitleL = new Label("questionTitle", new StringResourceModel("questionTitle", this, null));
		add(questionTitleL);
		
		FormattedText questionT = new FormattedText("question", new PropertyModel(getModel(), "question"), false);
		add(questionT);
		
		Label environmentTitleL = new Label("environmentTitle", new StringResourceModel("environmentTitle", this, null));
		add(environmentTitleL);
		
		FormattedText environmentT = new FormattedText("environment", new PropertyModel(getModel(), "environment"), false);
		add(environmentT);
		
		Label assumptionTitleL = new Label("assumptionsTitle", new StringResourceModel("assumptionsTitle", this, null));
		add(assumptionTitleL);
		
		FormattedText assumptionT = new FormattedText("assumptions", new PropertyModel(getModel(), "assumptions"), false);
		add(assumptionT);
		
		Label alternativesTitleL = new Label("alternativesTitle", new StringResourceModel("alternativesTitle", this, null));
		add(alternativesTitleL);
		
		FormattedText alternativesT = new FormattedText("alternatives", new PropertyModel(getModel(), "alternatives"), false);
		add(alternativesT);
		
		Label decisionTitleL = new Label("decisionTitle", new StringResourceModel("decisionTitle", this, null));
		add(decisionTitleL);
		
		FormattedText decisionT = new FormattedText("decision", new PropertyModel(getModel(), "decision"), false);
		add(decisionT);
		
		// The footer is built with false here, while the meeting minutes editable panel passes
		// true.
		FooterPanel footerPanel = new FooterPanel("footerPanel", getModel(), false);
		add(footerPanel);
	}
}
