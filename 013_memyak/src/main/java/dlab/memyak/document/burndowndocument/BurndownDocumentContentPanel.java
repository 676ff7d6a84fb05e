/*
 * Shows a burndown document read-only. A Condenser at the top gives the condensed summary. Backlog
 * rank, tasks and the four tag sets sit inside a wrapper carrying a CondenseEventSink, while
 * abstract, custom status, body and footer are added to the panel itself. Each tag set is scoped
 * by the document's workspaceName property, and the sprint and clustering sets also pass
 * ProductBacklogView as their page class.
 */
package dlab.memyak.document.burndowndocument;

import dlab.api.content.tagging.ITagging;
import dlab.api.content.ocm.IVersionContent;
import dlab.memyak.burndown.BacklogRankingPanel;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.condenser.Condenser;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.memyak.task.TaskPanel;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.events.CondenseEventSink;
import dlab.web.text.FormattedText;

import java.util.Set;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class BurndownDocumentContentPanel extends Panel
{
    private static final long serialVersionUID = 1L;
   
    public BurndownDocumentContentPanel(String id, IModel<? extends BurndownDocumentContent> model)
    {
        super(id, model);
        init();
    }
    
    /**
     * Returns a model that reads the panel's current object on every getObject call instead of
     * holding one. PrimaryTagModel needs it typed as IVersionContent.
     */
    private IModel<IVersionContent> getContentModel()
    {
        return new Model<IVersionContent>()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public IVersionContent getObject()
            {
                return BurndownDocumentContentPanel.this.getModelObject();
            }
        };
    }
    
    /**
     * The cast is unchecked because the constructor accepts any model of a BurndownDocumentContent
     * subtype.
     */
    @SuppressWarnings("unchecked")
    private IModel<BurndownDocumentContent> getModel()
    {
        return (IModel<BurndownDocumentContent>) getDefaultModel();
    }
    
    private BurndownDocumentContent getModelObject()
    {
        return (BurndownDocumentContent) getDefaultModelObject();
    }
    
    private void init()
    {
        add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));
        // The anonymous Condenser uses the generic content summary as its condensed text.
        add(
        	new Condenser("condenser", "documentCondensed", new WorkspaceNameModel(getModel()), getModel())
            {
    			private static final long serialVersionUID = 1L;

    			@Override
                public String getCondensedInfo()
                {
                    return getGenericContentCondensedInfo();
                }
            }
        );
        // These components are added to the wrapper, not to the panel, so they share the
        // CondenseEventSink behaviour.
        WebMarkupContainer condenseWrapper = new WebMarkupContainer("condenseWrapper");
        condenseWrapper.add(new CondenseEventSink());
        add(condenseWrapper);

        condenseWrapper.add(new BacklogRankingPanel("backlogRank", getModel()));
        condenseWrapper.add(new TaskPanel("toDoPanel", getModel()));
        
        // Reads scheduledForSprintTagging, an ITagging view, not the plain scheduledForSprint text
        // that the edit form writes.
        LabeledTagSet scheduledForSprint = new LabeledTagSet(
            "scheduledForSprint",
            new PropertyModel<String>(getModel(), "workspaceName"),
            new PropertyModel<ITagging>(getModel(), "scheduledForSprintTagging"),
            ProductBacklogView.class
        );
        scheduledForSprint.setLabel(new StringResourceModel("scheduledForSprintLabel", this, null));
        condenseWrapper.add(scheduledForSprint);
        
        LabeledTagSet presentInSprint = new LabeledTagSet(
            "presentInSprint",
            new PropertyModel<String>(getModel(), "workspaceName"),
            new PropertyModel<ITagging>(getModel(), "presentInSprintTagging"),
            ProductBacklogView.class
        );
        presentInSprint.setLabel(new StringResourceModel("presentInSprintLabel", this, null));
        condenseWrapper.add(presentInSprint);
        
        // This set gets no label and no page class, and its tags pass through PrimaryTagModel with
        // the live content model.
        condenseWrapper.add(
        	new LabeledTagSet(
        		"tagging",
        		new PropertyModel<String>(getModel(), "workspaceName"),
        		new PrimaryTagModel(getContentModel(), new PropertyModel<ITagging>(getModel(), "tagging"))
        	)
        );

        LabeledTagSet clusteringSet = new LabeledTagSet(
            "clustering",
            new PropertyModel<String>(getModel(), "workspaceName"),
            new PropertyModel<ITagging>(getModel(), "clustering"),
            ProductBacklogView.class
        );
        clusteringSet.setLabel(new StringResourceModel("clusteringLabel", this, null));
        condenseWrapper.add(clusteringSet);
        
        // Abstract and body are shown as FormattedText outside the condense wrapper, with the flag
        // set to false.
        add(new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false));
        add(new CustomStatus("customStatus", getModel()));
        add(new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false));
        add(new FooterPanel("footerPanel", getModel(), false));
    }
}
