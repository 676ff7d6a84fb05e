/*
 * Builds the edit form content for a problem record: one Wicket input per record property, each
 * paired with a SmartLabel and often a hint, plus embedded panels for backlog rank, custom status,
 * tasks, three rich-text descriptions and the footer checklist. The constructor hands the record
 * model to Panel and only then runs init, so every getModel call inside init already sees that
 * model. Inputs created with only an id get no model here and depend on being bound by id from an
 * enclosing component. Cross-field sprint order checks go onto the form passed in rather than onto
 * this panel, because each compares two fields.
 */
package dlab.memyak.document.problemrecord;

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
import dlab.memyak.document.data.GenericTaggingAttachmentContent;
import dlab.memyak.document.footer.FooterPanel;
import dlab.memyak.kanban.burndown.SprintOrderValidator;
import dlab.memyak.kanban.burndown.SprintValidator;
import dlab.memyak.status.CustomStatusCheckList;
import dlab.memyak.tagging.AutoCompleteTaggingTextArea;
import dlab.memyak.task.AutoCompleteResponsibilityTextArea;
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
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/**
 * Anzeige und Editierfunktionen für einen Problembericht
 */
public class ProblemRecordContentEditablePanel
      extends Panel
{
   private static final long serialVersionUID = 1L;

   /**
    * @param id   the id
    * @param form übergeordnete Form
    */
   public ProblemRecordContentEditablePanel( String id,
         final IModel<ProblemRecordContent> model, Form< ? > form )
   {
      // The model must reach the superclass before init runs, since getModel reads the default
      // model that this call sets.
      super( id, model );
      init( form );
   }
   
   /**
    * Unchecked cast of the default model; it yields the model given to the constructor unless the
    * default model is replaced later, and every property model below is built on it.
    */
   private IModel<ProblemRecordContent> getModel() {
     return (IModel<ProblemRecordContent>) getDefaultModel();
   }

   /**
    * Add order matters only where a later step uses an earlier object, as the form-level sprint
    * checks need both field instances; render order comes from the markup ids, not from this
    * sequence.
    */
   private void init( Form< ? > form )
   {
      add( new HeaderCSSContribution(
            BurndownCssReference.INSTANCE ) );

      // Given only an id, this field has no model of its own; Wicket can bind it only through an
      // inheriting model, such as a CompoundPropertyModel, on an enclosing component, matching the
      // id to a property.
      TextField< String > identifier = new TextField< String >( "identifier" );
      add( identifier );
      // StringResourceModel with this as component looks the key up in the resource bundles of
      // this panel and its parents; the null model means no values are substituted into the text.
      identifier.add( new Hint(
            new StringResourceModel( "identifierHint", this, null ) ) );
      // SmartLabel receives the input it belongs to, tying label and field together; the same
      // pairing is repeated for every input below.
      add( new SmartLabel( "identifierLabel", //
            new StringResourceModel( "identifierLabel", this, null ),
            identifier ) );
      // Backlog rank is given the whole record model rather than a property model, like the
      // status, task and footer panels further down.
      add( new BacklogRankingEditablePanel( "backlogRank", getModel() ) );
      // Kanal/Cluster
      AutoCompleteTaggingTextArea clustering = new AutoCompleteTaggingTextArea(
            "clustering", new PropertyModel< ITagging >( getModel(),
                  "clustering" ) );
      add( clustering );
      clustering.setHint( new StringResourceModel( "clusteringHint",
            this, null ) );
      add( new SmartLabel( "clusteringLabel", //
            new StringResourceModel( "clusteringLabel", this, null ),
            clustering ) );
      // Beschreibung Zusammenfassung, Titel
      TextArea< String > subject = new TextArea< String >( "subject" );
      // Because the subject is required, a submit with an empty subject fails Wicket's validation
      // and no model is updated.
      subject.setRequired( true );
      subject.add( new ExpandingTextAreaBehavior() );
      // The access key is read from the application's navigation config once, while the panel is
      // built.
      subject.add( new AccessKey(
            DatenlaborApplication.get().getNavigationConfig().getAccessKeyTop() ) );
      add( new SmartLabel( "subjectLabel", //
            new StringResourceModel( "subjectLabel", this, null ),
            subject ) );
      // The Focus behavior is added only to the subject area in this panel.
      subject.add( new Focus( true ) );
      add( subject );

      // Beschreibung
      TextArea< String > abstractArea = new TextArea< String >(
            "abstract" );
      abstractArea.add( new ExpandingTextAreaBehavior() );
      // LinkBrowser receives the workspace name derived from the record model; the three
      // description editors below build theirs the same way.
      abstractArea.add( new LinkBrowser(
            new WorkspaceNameModel( getModel() ) ) );
      add( abstractArea );
      add( new SmartLabel( "abstractLabel", //
            new StringResourceModel( "abstractLabel", this, null ),
            abstractArea ) );

      //Panel für Status
      add( new CustomStatusCheckList( "customStatus", getModel() ) );
      // Schlagworte
      AutoCompleteTaggingTextArea tagging = new AutoCompleteTaggingTextArea(
            "tagging", new PropertyModel< ITagging >( getModel(),
                  "tagging" ) );
      add( tagging );
      add( new SmartLabel( "taggingLabel", //
            new StringResourceModel( "taggingLabel", this, null ),
            tagging ) );
      // ToDo
      add( new TaskEditablePanel( "toDoPanel", getModel() ) );
      // Zuständigkeit
      AutoCompleteResponsibilityTextArea reportedBy = new AutoCompleteResponsibilityTextArea(
            "reportedBy", new PropertyModel< ITagging >( getModel(),
                  "reportedBy" ) );
      add( new SmartLabel( "reportedByLabel", //
            new StringResourceModel( "reportedByLabel", this, null ),
            reportedBy ) );
      // The responsibility area is added after its label; Wicket allows this because only the ids
      // have to match the markup.
      add( reportedBy );
      // Aufwand
      TextField< String > storyPoints = new TextField< String >( "storyPointsText" );
      add( storyPoints );
      // The label model is what Wicket puts into validation messages for this field, so errors
      // name it by the storyPointsLabel text, the same key that feeds the visible SmartLabel.
      storyPoints.setLabel( new FeedbackLabelModel(
            new StringResourceModel( "storyPointsLabel", this, null ) ) );
      add( new SmartLabel( "storyPointsLabel", //
            new StringResourceModel( "storyPointsLabel", this, null ),
            storyPoints ) );

      //Behebt
      TextField< String > doneInSprint = new TextField< String >(
            "doneInSprint" );

      doneInSprint.add( new Hint(
            new StringResourceModel( "sprintHint", this, null ) ) );
      // SprintValidator checks one sprint value on its own; all four sprint fields get one, but
      // only raised, done and scheduled take part in the order checks.
      doneInSprint.add( new SprintValidator() );
      add( new SmartLabel( "doneInSprintLabel", //
            new StringResourceModel( "doneInSprintLabel", this, null ),
            doneInSprint ) );
      add( doneInSprint );
      // Gefunden
      TextField< String > raisedInSprint = new TextField< String >(
            "raisedInSprint" );

      raisedInSprint.add( new Hint( new StringResourceModel( "sprintHint",
            this, null ) ) );
      raisedInSprint.add( new SprintValidator() );
      add( new SmartLabel( "raisedInSprintLabel", //
            new StringResourceModel( "raisedInSprintLabel", this, null ),
            raisedInSprint ) );
      // The next statement puts an order check on the passed form with raisedInSprint as first and
      // doneInSprint as second argument; it needs both field instances, so it must follow their
      // creation.
      add( raisedInSprint );
      // Validation Gefunden <= Behoben
      form.add( new SprintOrderValidator( raisedInSprint, doneInSprint ) );

      //geplant für
      TextField< String > scheduledForSprint = new TextField< String >(
            "scheduledForSprint" );

      scheduledForSprint.add( new Hint( new StringResourceModel( "sprintHint",
            this, null ) ) );
      scheduledForSprint.add( new SprintValidator() );
      add( new SmartLabel( "scheduledForSprintLabel", //
            new StringResourceModel( "scheduledForSprintLabel", this, null ),
            scheduledForSprint ) );
      // raisedInSprint is also checked against scheduledForSprint, so one raised value is compared
      // with two others; presentInSprint below has no order check and uses its own hint key.
      add( scheduledForSprint );
      // Validation Gefunden <= Geplant für
      form.add( new SprintOrderValidator( raisedInSprint, scheduledForSprint ) );

      //Vorhanden laut
      TextField< String > presentInSprint = new TextField< String >(
            "presentInSprint" );

      presentInSprint.add( new Hint( new StringResourceModel( "presentSprintHint",
            this, null ) ) );
      presentInSprint.add( new SprintValidator() );

      add( new SmartLabel( "presentInSprintLabel", //
            new StringResourceModel( "presentInSprintLabel", this, null ),
            presentInSprint ) );
      add( presentInSprint );

      // Betroffenes Release/Version
      AutoCompleteTaggingTextArea affectedReleaseOrVersion = new AutoCompleteTaggingTextArea(
            "affectedReleaseOrVersion", //
            new PropertyModel< ITagging >( getModel(),
                  "affectedReleaseOrVersion" ) );
      // The three release or version areas follow one pattern: a tagging property model, a hint, a
      // SmartLabel and the add.
      affectedReleaseOrVersion.setHint( new StringResourceModel( "affectedReleaseOrVersionHint",
            this, null ) );

      add( new SmartLabel( "affectedReleaseOrVersionLabel", //
            new StringResourceModel( "affectedReleaseOrVersionLabel", this, null ),
            affectedReleaseOrVersion ) );
      add( affectedReleaseOrVersion );

      // Geplante Behebung im Release/in der Version
      AutoCompleteTaggingTextArea scheduledReleaseOrVersion = new AutoCompleteTaggingTextArea(
            "scheduledReleaseOrVersion", //
            new PropertyModel< ITagging >( getModel(),
                  "scheduledReleaseOrVersion" ) );
      scheduledReleaseOrVersion.setHint( new StringResourceModel( "scheduledReleaseOrVersionHint",
            this, null ) );

      add( new SmartLabel( "scheduledReleaseOrVersionLabel", //
            new StringResourceModel( "scheduledReleaseOrVersionLabel", this, null ),
            scheduledReleaseOrVersion ) );
      add( scheduledReleaseOrVersion );
      // Behobene Version:
      AutoCompleteTaggingTextArea fixedReleaseOrVersion = new AutoCompleteTaggingTextArea(
            "fixedReleaseOrVersion", //
            new PropertyModel< ITagging >( getModel(),
                  "fixedReleaseOrVersion" ) );
      fixedReleaseOrVersion.setHint( new StringResourceModel( "fixedReleaseOrVersionHint",
            this, null ) );

      add( new SmartLabel( "fixedReleaseOrVersionLabel", //
            new StringResourceModel( "fixedReleaseOrVersionLabel", this, null ),
            fixedReleaseOrVersion ) );
      add( fixedReleaseOrVersion );

      //Aktion
      add( new BurndownEditCurrentSprintAction( "currentSprintAction",
            new WorkspaceNameModel( (IDirectAccessInfo) getModel() ) ) );

      //Titel Problem
      add( new Label( "problemDescriptionTitle", 
            new StringResourceModel( "problemDescriptionTitle",
                  this, null ) ) );
      // Problem
      add( new FormattedTextPanel( "problemDescription", new PropertyModel< String >( getModel(),
            "problemDescription" ),
            new StringResourceModel( "problemDescriptionTitle", this, null ), true )
            {

               private static final long serialVersionUID = 1L;

               // Supplies the editor behavior for the problem text; the qualified outer this makes
               // the call reach this panel's record model rather than any getModel of the
               // anonymous text panel.
               public Behavior createEditorBehavior()
               {
                  return new LinkBrowser(
                        new WorkspaceNameModel( ProblemRecordContentEditablePanel.this.getModel() ) );
               }

            } );

      //Titel Lösung

      add( new Label( "solutionDescriptionTitle", 
            new StringResourceModel( "solutionDescriptionTitle",
                  this, null ) ) );
      // Lösung
      add( new FormattedTextPanel( "solutionDescription", new PropertyModel< String >( getModel(),
            "solutionDescription" ),
            new StringResourceModel( "solutionDescriptionTitle", this, null ), true )
            {

               private static final long serialVersionUID = 1L;

               // Same editor behavior as for the problem text, with a new LinkBrowser built on
               // each call.
               public Behavior createEditorBehavior()
               {
                  return new LinkBrowser(
                        new WorkspaceNameModel( ProblemRecordContentEditablePanel.this.getModel() ) );
               }

            } );
      //Test
      
      add( new Label( "testDescriptionTitle", 
            new StringResourceModel( "testDescriptionTitle",
                  this, null ) ) );
      // Test
      add( new FormattedTextPanel( "testDescription", new PropertyModel< String >( getModel(),
            "testDescription" ),
            new StringResourceModel( "testDescriptionTitle", this, null ), true )
            {

               private static final long serialVersionUID = 1L;

               // Same editor behavior again, so all three descriptions offer the link browser for
               // the record's workspace name.
               public Behavior createEditorBehavior()
               {
                  return new LinkBrowser(
                        new WorkspaceNameModel( ProblemRecordContentEditablePanel.this.getModel() ) );
               }

            } );

      // The footer gets the record model and true, where the read-only content panel passes false.
      add( new FooterPanel( "footerPanel", getModel(), true )

      {
         private static final long serialVersionUID = 1L;

         // Overrides the footer hook for checklist item actions: each call returns a new list with
         // two actions for the given item and checklist, the requirement link first and the
         // problem record link second.
         protected Collection< AbstractAction > createChecklistItemActions(
               IModel< ChecklistItem > item,
               IModel< Checklist< ChecklistItem, GenericTaggingAttachmentContent > > checklist )
         {
            Collection< AbstractAction > actions = new ArrayList< AbstractAction >();
            actions.add( new LinkToRequirement( ProblemRecordContentEditablePanel.this.getModel(), item, checklist ) );
            actions.add( new LinkToProblemRecord( ProblemRecordContentEditablePanel.this.getModel(), item, checklist ) );
            return actions;
         }

      } );
   }
}
