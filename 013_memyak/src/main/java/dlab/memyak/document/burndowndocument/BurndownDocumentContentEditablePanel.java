/*
 * Builds the edit form for a burndown document as one Wicket panel over the model given to the
 * constructor. Most inputs are paired with a SmartLabel and a hint, both read from this panel's
 * string resources. Fields created without a model of their own take their values from an
 * inherited compound model, so each of their ids must match a property name. The tag areas and the
 * body bind explicitly through PropertyModel. The sprint fields carry a SprintValidator, and the
 * subject field must be filled before the form accepts input.
 */
package dlab.memyak.document.burndowndocument;

import dlab.api.content.tagging.ITagging;
import dlab.memyak.burndown.BacklogRankingEditablePanel;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.kanban.burndown.SprintValidator;
import dlab.memyak.status.CustomStatusCheckList;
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
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class BurndownDocumentContentEditablePanel extends Panel
{
    private static final long serialVersionUID = 1L;
   
    /**
     * The constructor calls init only after super has stored the model, so every getModel call
     * inside init returns that model.
     */
    public BurndownDocumentContentEditablePanel(String id, IModel<? extends BurndownDocumentContent> model)
    {
        super(id, model);
        init();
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
    
    private void init()
    {
        // Adds the burndown stylesheet to the page head for this panel.
        add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));
        
        TextField<String> identifierField = new TextField<String>("identifier");
        add(identifierField);
        // Passing a null model means the message has no substitutions. The key is looked up
        // relative to this panel when the hint is rendered.
        identifierField.add(new Hint(new StringResourceModel("identifierHint", this, null)));
        add(new SmartLabel("identifierLabel", new StringResourceModel("identifierLabel", this, null), identifierField));

        add(new BacklogRankingEditablePanel("backlogRank", getModel()));
        
        // Clustering is edited as a tagging. A non-empty value makes isBacklogEnabled on the
        // content return true.
        AutoCompleteTaggingTextArea clusteringArea = new AutoCompleteTaggingTextArea("clustering", new PropertyModel<ITagging>(getModel(), "clustering"));
        add(clusteringArea);
        clusteringArea.setHint(new StringResourceModel("clusteringHint", this, null));
        add(new SmartLabel("clusteringLabel", new StringResourceModel("clusteringLabel", this, null), clusteringArea));

        TextArea<String> subjectArea = new TextArea<String>("subject");
        // A blank subject fails validation, so the form does not write back to the model.
        subjectArea.setRequired(true);
        subjectArea.add(new ExpandingTextAreaBehavior());
        // The access key comes from the application's navigation configuration, not from this
        // panel.
        subjectArea.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
        SmartLabel subjectLabel = new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null), subjectArea); 
        add(subjectArea);
        add(subjectLabel);
        subjectArea.add(new Focus(true));
        
        TextArea<String> abstractArea = new TextArea<String>("abstract");
        abstractArea.add(new ExpandingTextAreaBehavior());
        // LinkBrowser is scoped to the workspace of this same document model, which the body
        // editor below also uses.
        abstractArea.add(new LinkBrowser(new WorkspaceNameModel(getModel())));
        add(abstractArea);
        
        add(new SmartLabel("abstractLabel", new StringResourceModel("abstractLabel", this, null), abstractArea));
        
        add(new CustomStatusCheckList("customStatus", getModel()));

        add(new TaskEditablePanel("toDoPanel", getModel()));
        
        // Any non-empty value here makes isBacklogEnabled on the content return true. The
        // SprintValidator checks the text before it is written.
        TextField<String> scheduledForSprintField = new TextField<String>("scheduledForSprint");
        scheduledForSprintField.add(new Hint(new StringResourceModel("sprintHint", this, null)));
        scheduledForSprintField.add(new SprintValidator());
        add(new SmartLabel("scheduledForSprintLabel", new StringResourceModel("scheduledForSprintLabel", this, null), scheduledForSprintField));
        add(scheduledForSprintField);

        // Edits presentInSprint through the inherited model, checked by the same SprintValidator.
        TextField<String> presentInSprint = new TextField<String>("presentInSprint");
        presentInSprint.add(new Hint(new StringResourceModel("presentSprintHint", this, null)));
        presentInSprint.add(new SprintValidator());
        add(new SmartLabel("presentInSprintLabel", new StringResourceModel("presentInSprintLabel", this, null), presentInSprint));
        add(presentInSprint);

        AutoCompleteTaggingTextArea taggingArea = new AutoCompleteTaggingTextArea("tagging", new PropertyModel<ITagging>(getModel(), "tagging"));
        add(taggingArea);
        add(new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), taggingArea));
        
        // The anonymous subclass supplies the editor behaviour, giving the body editor the same
        // workspace-scoped LinkBrowser as the abstract field.
        FormattedTextPanel bodyPanel = new FormattedTextPanel("body", new PropertyModel<String>(getModel(), "body"), new SubjectModel(getModel()), true)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Behavior createEditorBehavior()
            {
            	// The outer-class qualifier makes this read the document model of this panel
            	// rather than any model of the body panel.
            	return new LinkBrowser(new WorkspaceNameModel(BurndownDocumentContentEditablePanel.this.getModel()));
            }
        };
        add(bodyPanel);
        add(new FooterPanel("footerPanel", getModel(), true));
    }
}
