/*
 * Builds the edit form for a user story: every input, label, hint and validator is attached to
 * this panel, and the subpanels for ranking, custom status, tasks, body and footer share the
 * panel's story model. The constructor needs the enclosing form as well as the model. The form is
 * needed only so that two cross-field sprint-order validators can be registered on it. Tag-like
 * fields edit ITagging properties through property models. Plain text fields are created without a
 * model of their own.
 */
package dlab.memyak.document.userstory;

import dlab.api.content.tagging.ITagging;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.memyak.actions.agilechecklist.LinkToProblemRecord;
import dlab.memyak.actions.agilechecklist.LinkToRequirement;
import dlab.memyak.burndown.BacklogRankingEditablePanel;
import dlab.memyak.burndown.BurndownCssReference;
import dlab.memyak.burndown.BurndownEditCurrentSprintAction;
import dlab.memyak.checklist.Checklist;
import dlab.memyak.checklist.ChecklistItem;
import dlab.memyak.content.location.WorkspaceNameModel;
import dlab.memyak.document.SubjectModel;
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.kanban.burndown.SprintOrderValidator;
import dlab.memyak.kanban.burndown.SprintValidator;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.task.TaskEditablePanel;
import dlab.memyak.url.LinkBrowser;
import dlab.web.actions.AbstractAction;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.Hint;
import dlab.web.label.FeedbackLabelModel;
import dlab.web.label.SmartLabel;
import dlab.web.text.FormattedTextPanel;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

public class UserStoryContentEditablePanel extends Panel {

   private static final long serialVersionUID = 1L;

   /**
    * The form must be the one that encloses this panel, because init registers form-level
    * sprint-order validators on it, and these need the submitted input of two fields at once.
    */
   public UserStoryContentEditablePanel(String id, IModel<UserStoryContent> model, Form<?> form) {
      super(id, model);
      init(form);
   }

   /**
    * Unchecked cast of the model given to the constructor. Every child below reads the story
    * through this method, so all of them, including the anonymous subclasses, share one model
    * instance.
    */
   private IModel<UserStoryContent> getModel() {
      return (IModel<UserStoryContent>) getDefaultModel();
   }

   private void init(Form<?> form) {
      add(new HeaderCSSContribution(BurndownCssReference.INSTANCE));

      // No model is given here. Wicket then resolves the value through a model that an ancestor
      // supplies for inheritance, matched by the component id, so renaming this id or the other
      // model-less ids can break the binding.
      final TextField<String> identifier = new TextField<String>("identifier");
      add(identifier);
      identifier.add(new Hint(new StringResourceModel("identifierHint", this, null)));
      add(new SmartLabel("identifierLabel", new StringResourceModel("identifierLabel", this, null), identifier));

      // Ranking, custom status and task subpanels get the whole story model rather than single
      // properties, so they choose for themselves what they read and write.
      add(new BacklogRankingEditablePanel("backlogRank", getModel()));

      final AutoCompleteTaggingTextArea clustering = new AutoCompleteTaggingTextArea("clustering",
            new PropertyModel<ITagging>(getModel(), "clustering"));
      add(clustering);
      clustering.setHint(new StringResourceModel("clusteringHint", this, null));
      add(new SmartLabel("clusteringLabel", new StringResourceModel("clusteringLabel", this, null), clustering));

      final TextArea<String> subject = new TextArea<String>("subject");
      // A blank subject fails validation, so the form cannot be submitted without one.
      subject.setRequired(true);
      subject.add(new ExpandingTextAreaBehavior());
      // The top navigation access key and the initial focus both go to the subject, so the subject
      // is where the cursor lands when the form opens.
      subject.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop()));
      add(new SmartLabel("subjectLabel", new StringResourceModel("subjectLabel", this, null), subject));
      subject.add(new Focus(true));
      add(subject);

      final TextArea<String> abstractArea = new TextArea<String>("abstract");
      abstractArea.add(new ExpandingTextAreaBehavior());
      // The link browser gets a workspace name derived from the story model, so links are browsed
      // within the story's own workspace; the body editor below uses the same setup.
      abstractArea.add(new LinkBrowser(new WorkspaceNameModel(getModel())));
      add(abstractArea);
      add(new SmartLabel("abstractLabel", new StringResourceModel("abstractLabel", this, null),
            abstractArea));

      add(new CustomStatusCheckList("customStatus", getModel()));

      final AutoCompleteTaggingTextArea tagging = new AutoCompleteTaggingTextArea("tagging",
            new PropertyModel<ITagging>(getModel(), "tagging"));
      add(tagging);
      add(new SmartLabel("taggingLabel", new StringResourceModel("taggingLabel", this, null), tagging));

      add(new TaskEditablePanel("toDoPanel", getModel()));

      final TextField<String> storyPoints = new TextField<String>("storyPointsText");
      add(storyPoints);
      // The label model is used by Wicket feedback messages for this field, for example when input
      // fails conversion or validation, so errors name the field rather than its id.
      storyPoints.setLabel(new FeedbackLabelModel(new StringResourceModel("storyPointsLabel", this, null)));
      add(new SmartLabel("storyPointsLabel", new StringResourceModel("storyPointsLabel", this, null), storyPoints));

      final AutoCompleteTaggingTextArea scheduledReleaseOrVersion = new AutoCompleteTaggingTextArea("scheduledReleaseOrVersion",
            new PropertyModel<ITagging>(getModel(), "scheduledReleaseOrVersion"));
      scheduledReleaseOrVersion.setHint(new StringResourceModel("scheduledReleaseOrVersionHint", this, null));
      add(new SmartLabel("scheduledReleaseOrVersionLabel", new StringResourceModel("scheduledReleaseOrVersionLabel", this, null), scheduledReleaseOrVersion));
      add(scheduledReleaseOrVersion);

      final AutoCompleteTaggingTextArea releaseOrVersion = new AutoCompleteTaggingTextArea("releaseOrVersion",
            new PropertyModel<ITagging>(getModel(), "releaseOrVersion"));
      releaseOrVersion.setHint(new StringResourceModel("releaseOrVersionHint", this, null));
      add(new SmartLabel("releaseOrVersionLabel", new StringResourceModel("releaseOrVersionLabel", this, null), releaseOrVersion));
      add(releaseOrVersion);

      final TextField<String> doneInSprint = new TextField<String>("doneInSprint");
      doneInSprint.add(new Hint(new StringResourceModel("sprintHint", this, null)));
      // Each sprint field gets its own SprintValidator and shares the sprintHint text;
      // presentInSprint is the exception and uses presentSprintHint instead.
      doneInSprint.add(new SprintValidator());
      add(new SmartLabel("doneInSprintLabel", new StringResourceModel("doneInSprintLabel", this, null), doneInSprint));
      add(doneInSprint);

      final TextField<String> raisedInSprint = new TextField<String>("raisedInSprint");
      raisedInSprint.add(new Hint(new StringResourceModel("sprintHint", this, null)));
      raisedInSprint.add(new SprintValidator());
      add(new SmartLabel("raisedInSprintLabel", new StringResourceModel("raisedInSprintLabel", this, null), raisedInSprint));
      add(raisedInSprint);
      // Registered on the form rather than on a field because it compares two fields, here
      // raisedInSprint against doneInSprint. A later one compares raisedInSprint against
      // scheduledForSprint, so raisedInSprint takes part in both checks.
      form.add(new SprintOrderValidator(raisedInSprint, doneInSprint));

      final TextField<String> scheduledForSprint = new TextField<String>("scheduledForSprint");
      scheduledForSprint.add(new Hint(new StringResourceModel("sprintHint", this, null)));
      scheduledForSprint.add(new SprintValidator());
      add(new SmartLabel("scheduledForSprintLabel", new StringResourceModel("scheduledForSprintLabel", this, null), scheduledForSprint));
      add(scheduledForSprint);
      form.add(new SprintOrderValidator(raisedInSprint, scheduledForSprint));

      final TextField<String> presentInSprint = new TextField<String>("presentInSprint");
      presentInSprint.add(new Hint(new StringResourceModel("presentSprintHint", this, null)));
      presentInSprint.add(new SprintValidator());
      add(new SmartLabel("presentInSprintLabel", new StringResourceModel("presentInSprintLabel", this, null), presentInSprint));
      add(presentInSprint);

      // The cast succeeds only if the model passed to the constructor also implements
      // IDirectAccessInfo; otherwise building the panel throws ClassCastException.
      add(new BurndownEditCurrentSprintAction("currentSprintAction",
            new WorkspaceNameModel((IDirectAccessInfo) getModel())));

      // The body editor is bound to the story's body property and titled through a SubjectModel
      // built from the same story model.
      FormattedTextPanel body = new FormattedTextPanel("body", new PropertyModel<String>(getModel(), "body"),
            new SubjectModel(getModel()), true) {
         private static final long serialVersionUID = 1L;

         @Override
         public Behavior createEditorBehavior() {
            // Qualified with the outer class so that the outer panel's story model is used, not
            // anything belonging to the anonymous component.
            return new LinkBrowser(new WorkspaceNameModel(UserStoryContentEditablePanel.this.getModel()));
         }
      };
      add(body);

      add(new FooterPanel("footerPanel", getModel(), true) {
         private static final long serialVersionUID = 1L;

         // Each call builds a new list with two actions per checklist item, one linking to a
         // requirement and one to a problem record, both tied to this story, the item and its
         // checklist.
         @Override
         protected Collection<AbstractAction> createChecklistItemActions(
               IModel<ChecklistItem> item, IModel<Checklist<ChecklistItem, GenericTaggingAttachmentContent>> checklist) {
            Collection<AbstractAction> result = new ArrayList<AbstractAction>();
            result.add(new LinkToRequirement(UserStoryContentEditablePanel.this.getModel(), item, checklist));
            result.add(new LinkToProblemRecord(UserStoryContentEditablePanel.this.getModel(), item, checklist));
            return result;
         }
      });
   }
}
