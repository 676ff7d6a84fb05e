/*
 * Renders a burndown status panel with a story points widget and its label inside a wrapper, plus
 * four labeled tag sets. The tag sets are bound to the raised-, scheduled-, present- and
 * done-in-sprint tagging properties of the content. Every child reads through this panel's
 * IBurndownContent model, so they all follow whatever object that model returns when rendered.
 */
package dlab.memyak.burndown;

import dlab.api.memyak.content.IBurndownContent;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.view.productbacklog.GenericStoryPointsAction;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.web.behaviors.HeaderCSSContribution;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class BurndownStatus extends Panel {

	private static final long serialVersionUID = 1L;

	private WebMarkupContainer storyPointsWrapper;
	
	public BurndownStatus(String id, IModel<? extends IBurndownContent> model) {
		super(id, model);
		init();
	}
	
	public IModel<? extends IBurndownContent> getModel(){
		return (IModel<? extends IBurndownContent>) getDefaultModel();
	}
	
	public IBurndownContent getModelObject(){
		return (IBurndownContent) getDefaultModelObject();
	}
	
	private void init(){
		add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));
		// The panel renders a placeholder tag while hidden, so a later Ajax update can still find
		// it in the page and replace it.
		setOutputMarkupPlaceholderTag(true);
		
		storyPointsWrapper = new WebMarkupContainer("storyPointsWrapper");
		add(storyPointsWrapper);
		
		// The wildcard model is cast, unchecked, to the exact type that the widget's constructor
		// takes.
		GenericStoryPointsAction storyPoints = new GenericStoryPointsAction("storyPoints",
				(IModel<IBurndownContent>) getModel(), false);
		storyPointsWrapper.add(storyPoints);
		
		// With a null model, StringResourceModel looks the key up in this panel's resources with
		// no parameter substitution.
		Label storyPointsLabel = new Label("storyPointsLabel", new StringResourceModel("storyPointsLabel", this, null));
		storyPointsWrapper.add(storyPointsLabel);
		
		// Each tag set gets two PropertyModels over the same panel model, one for workspaceName
		// and one for its tagging property. The names must match properties of the content object,
		// because PropertyModel resolves them by name when read.
		LabeledTagSet raisedInSprint = new LabeledTagSet("raisedInSprint", new PropertyModel<String>(getModel(), "workspaceName"), 
				new PropertyModel(getModel(), "raisedInSprintTagging"), ProductBacklogView.class);
		raisedInSprint.setLabel(new StringResourceModel("raisedInSprintLabel", this, null));
		add(raisedInSprint);
		
		LabeledTagSet scheduledForSprint = new LabeledTagSet("scheduledForSprint", new PropertyModel<String>(getModel(), "workspaceName"), 
				new PropertyModel(getModel(), "scheduledForSprintTagging"), ProductBacklogView.class);
		scheduledForSprint.setLabel(new StringResourceModel("scheduledForSprintLabel", this, null));
		add(scheduledForSprint);
		
		LabeledTagSet presentInSprint = new LabeledTagSet("presentInSprint", new PropertyModel<String>(getModel(), "workspaceName"), 
				new PropertyModel(getModel(), "presentInSprintTagging"), ProductBacklogView.class);
		presentInSprint.setLabel(new StringResourceModel("presentInSprintLabel", this, null));
		add(presentInSprint);
		
		LabeledTagSet doneInSprint = new LabeledTagSet("doneInSprint", new PropertyModel<String>(getModel(), "workspaceName"), 
				new PropertyModel(getModel(), "doneInSprintTagging"), ProductBacklogView.class);
		doneInSprint.setLabel(new StringResourceModel("doneInSprintLabel", this, null));
		add(doneInSprint);
		
	}


}
