/*
 * Renders a user story read-only, using display components in place of the form fields of the edit
 * panel. Custom status, a condenser and the abstract and body texts sit directly on the panel.
 * Ranking, tasks, burndown status and four tag sets are grouped inside a container that carries a
 * condense event sink. Every component reads from the one story model. The tag sets resolve tags
 * against the story's workspace name and target the product backlog view.
 */
package dlab.memyak.document.userstory;

import dlab.api.content.tagging.ITagging;
import dlab.api.content.ocm.IVersionContent;
import dlab.memyak.actions.agilechecklist.LinkToProblemRecord;
import dlab.memyak.actions.agilechecklist.LinkToRequirement;
import dlab.memyak.burndown.BacklogRankingPanel;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.burndown.BurndownStatus;
import dlab.memyak.checklist.Checklist;
import dlab.memyak.checklist.ChecklistItem;
import dlab.memyak.condenser.Condenser;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.status.CustomStatus;
import dlab.memyak.tagging.LabeledTagSet;
import dlab.memyak.tagging.PrimaryTagModel;
import dlab.memyak.task.TaskPanel;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.web.actions.AbstractAction;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.events.CondenseEventSink;
import dlab.web.text.FormattedText;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class UserStoryContentPanel extends Panel {

   private static final long serialVersionUID = 1L;

   public UserStoryContentPanel(String id, IModel<UserStoryContent> model) {
      super(id, model);
      init();
   }

   /**
    * The returned model ignores any value stored in it. Each getObject call reads the panel's
    * current default model object, so it always reflects the story the panel shows now and never a
    * snapshot taken at construction.
    */
   private IModel<IVersionContent> getContentModel() {
      return new Model<IVersionContent>() {
         private static final long serialVersionUID = 1L;

         @Override
         public IVersionContent getObject() {
            return UserStoryContentPanel.this.getModelObject();
         }
      };
   }

   private IModel<UserStoryContent> getModel() {
      return (IModel<UserStoryContent>) getDefaultModel();
   }

   private UserStoryContent getModelObject() {
      return (UserStoryContent) getDefaultModelObject();
   }

   private void init() {
      add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));

      add(new CustomStatus("customStatus", getModel()));

      // The anonymous subclass routes the condensed info to the condenser's generic content
      // variant. The condenser is keyed with "documentCondensed" and given the story's workspace
      // name.
      add(new Condenser("condenser", "documentCondensed", new WorkspaceNameModel(getModel()), getModel()) {
         private static final long serialVersionUID = 1L;

         @Override
         public String getCondensedInfo() {
            return getGenericContentCondensedInfo();
         }
      });

      // Only the children added to this container share the condense event sink. The abstract, the
      // body and the footer are added to the panel itself, outside it.
      WebMarkupContainer condenseWrapper = new WebMarkupContainer("condenseWrapper");
      condenseWrapper.add(new CondenseEventSink());
      add(condenseWrapper);

      condenseWrapper.add(new BacklogRankingPanel("backlogRank", getModel()));
      condenseWrapper.add(new TaskPanel("toDoPanel", getModel()));
      condenseWrapper.add(new BurndownStatus("burndownStatus", getModel()));

      // The clustering, release and tagging sets all repeat the same pattern: workspace name from
      // the story, one ITagging property, the ProductBacklogView target and a label from string
      // resources.
      LabeledTagSet cluster = new LabeledTagSet("clustering", new PropertyModel<String>(getModel(), "workspaceName"),
            new PropertyModel<ITagging>(getModel(), "clustering"), ProductBacklogView.class);
      cluster.setLabel(new StringResourceModel("clusteringLabel", this, null));
      condenseWrapper.add(cluster);

      LabeledTagSet scheduledRelease = new LabeledTagSet("scheduledReleaseOrVersion", new PropertyModel<String>(getModel(), "workspaceName"),
            new PropertyModel<ITagging>(getModel(), "scheduledReleaseOrVersion"), ProductBacklogView.class);
      scheduledRelease.setLabel(new StringResourceModel("scheduledReleaseOrVersionLabel", this, null));
      condenseWrapper.add(scheduledRelease);

      LabeledTagSet release = new LabeledTagSet("releaseOrVersion", new PropertyModel<String>(getModel(), "workspaceName"),
            new PropertyModel<ITagging>(getModel(), "releaseOrVersion"), ProductBacklogView.class);
      release.setLabel(new StringResourceModel("releaseOrVersionLabel", this, null));
      condenseWrapper.add(release);

      // Plain tagging is wrapped in a PrimaryTagModel together with the live content model from
      // getContentModel, and, unlike the other three sets, gets no label.
      LabeledTagSet labeledTagSet = new LabeledTagSet("tagging", new PropertyModel<String>(getModel(), "workspaceName"),
            new PrimaryTagModel(getContentModel(), new PropertyModel<ITagging>(getModel(), "tagging")), ProductBacklogView.class);
      condenseWrapper.add(labeledTagSet);

      add(new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false));

      add(new FormattedText("body", new PropertyModel<String>(getModel(), "body"), false));

      // Same two checklist actions as the edit panel, but the footer is constructed with false
      // instead of true.
      add(new FooterPanel("footerPanel", getModel(), false) {
         private static final long serialVersionUID = 1L;

         @Override
         protected Collection<AbstractAction> createChecklistItemActions(
               IModel<ChecklistItem> item, IModel<Checklist<ChecklistItem, GenericTaggingAttachmentContent>> checklist) {
            Collection<AbstractAction> result = new ArrayList<AbstractAction>();
            result.add(new LinkToRequirement(UserStoryContentPanel.this.getModel(), item, checklist));
            result.add(new LinkToProblemRecord(UserStoryContentPanel.this.getModel(), item, checklist));
            return result;
         }
      });
   }
}
