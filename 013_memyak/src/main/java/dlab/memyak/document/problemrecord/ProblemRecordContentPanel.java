/*
 * Renders a problem record read-only: a status header, a condenser summarising the record, a
 * collapsible wrapper with rank, tasks, responsibility, burndown status and tag sets, then the
 * abstract, the three descriptions and the footer checklist. init builds the component tree once
 * and keeps the three description texts and their titles in fields. onConfigure later hides each
 * title together with its text whenever that description is empty, and it is evaluated again
 * before every render, so the layout follows changes to the same model.
 */
package dlab.memyak.document.problemrecord;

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
import dlab.util.text.StringUtils;
import dlab.web.actions.AbstractAction;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.events.CondenseEventSink;
import dlab.web.text.FormattedText;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;

/** Zuständig für die Anzeige der Inhalte */
public class ProblemRecordContentPanel
      extends Panel
{
   private static final long serialVersionUID = 1L;

   /**
    * Der Konstruktor erwartet das Model des Problemberichts.
    */
   public ProblemRecordContentPanel( String id,
         IModel< ProblemRecordContent > model )
   {
      // The model goes to Panel first because init, getContentModel and onConfigure all read it
      // through the default model.
      super( id, model );
      init();
   }

   /** Liefert den aktuellen Inhalt als IVersionContent-Model */
   private IModel< IVersionContent > getContentModel()
   {
         // Returns a model that stores nothing itself: getObject asks the panel for its model
         // object on each call, so the PrimaryTagModel below always sees the current record, typed
         // as IVersionContent.
         return new Model< IVersionContent >()
         {

            private static final long serialVersionUID = 1L;

            public IVersionContent getCurrentContent()
            {
               return getModelObject();
            }
            
            @Override
            public IVersionContent getObject()
            {
               return getCurrentContent();
            }
         };
   }
   
   private IModel< ProblemRecordContent > getModel() {
     return (IModel<ProblemRecordContent>) getDefaultModel();
   }
   
   private ProblemRecordContent getModelObject() {
     return (ProblemRecordContent) getDefaultModelObject();
   }

   /**
    * These six references are kept from init so onConfigure can switch visibility; the constructor
    * runs init, so they are set before any configure phase.
    */
   private FormattedText problem;

   private FormattedText solution;

   private FormattedText test;
   
   private Label problemLabel;
   
   private Label solutionLabel;
   
   private Label testLabel;
   
   /** initiale Darstellung des Dokumentes */
   private void init()
   {
      add( new HeaderCSSContribution(
            BurndownCssReference.INSTANCE ) );
      // Statusbereich im Kopfbereich des Dokumentes
      add( new CustomStatus( "customStatus", getModel() ) );

      // Zusammenfassung, auf- und zuklappbar
      add( new Condenser( "condenser", "documentCondensed",
            new WorkspaceNameModel( getModel() ), getModel() )
      {
         private static final long serialVersionUID = 1L;

         // The condensed summary text comes entirely from the Condenser's generic content info.
         public String getCondensedInfo()
         {
            return getGenericContentCondensedInfo();
         }
      } );

      // Der Wrapper umschliesst das, was collapsed/expanded wird.
      WebMarkupContainer condenseWrapper = new WebMarkupContainer(
            "condenseWrapper" );
      // Everything added to condenseWrapper below sits inside the collapsible part; the abstract,
      // descriptions and footer are added to the panel itself and lie outside it.
      condenseWrapper.add( new CondenseEventSink() );
      add( condenseWrapper );

      // Wie wichtig das ist
      condenseWrapper.add( new BacklogRankingPanel( "backlogRank", getModel() ) );
      condenseWrapper.add( new TaskPanel( "toDoPanel", getModel() ) );
      // Zuständigkeit
      LabeledTagSet reportedBy = new LabeledTagSet( "reportedBy",
            new PropertyModel< String >( getModel(), "workspaceName" ),
            new PropertyModel< ITagging >( getModel(), "reportedBy" ),
            ProductBacklogView.class );
      // Each tag set gets the workspace name, its own tagging property and the ProductBacklogView
      // class, and its label is set afterwards from this panel's resources; clustering and the
      // three release or version sets repeat that pattern.
      reportedBy.setLabel( new StringResourceModel( "reportedByLabel", this, null ) );
      condenseWrapper.add( reportedBy );
      condenseWrapper.add( new BurndownStatus("burndownStatus", getModel() ) );
      // Kanal
      LabeledTagSet clustering = new LabeledTagSet( "clustering",
            new PropertyModel< String >( getModel(), "workspaceName" ),
            new PropertyModel< ITagging >( getModel(), "clustering" ),
            ProductBacklogView.class );
      clustering.setLabel( new StringResourceModel( "clusteringLabel", this, null ) );
      condenseWrapper.add( clustering );
      //Release / Version Betroffen
      LabeledTagSet affectedReleaseOrVersion = new LabeledTagSet( "affectedReleaseOrVersion",
            new PropertyModel< String >( getModel(), "workspaceName" ),
            new PropertyModel< ITagging >( getModel(), "affectedReleaseOrVersion" ),
            ProductBacklogView.class );
      affectedReleaseOrVersion.setLabel( new StringResourceModel( "affectedReleaseOrVersionLabel", this, null ) );
      condenseWrapper.add( affectedReleaseOrVersion );
      //Release / Version geplant
      LabeledTagSet scheduledReleaseOrVersion = new LabeledTagSet( "scheduledReleaseOrVersion",
            new PropertyModel< String >( getModel(), "workspaceName" ),
            new PropertyModel< ITagging >( getModel(), "scheduledReleaseOrVersion" ),
            ProductBacklogView.class );
      scheduledReleaseOrVersion.setLabel( new StringResourceModel( "scheduledReleaseOrVersionLabel", this, null ) );
      condenseWrapper.add( scheduledReleaseOrVersion );
      //Release / Version behoben

      LabeledTagSet fixedReleaseOrVersion = new LabeledTagSet( "fixedReleaseOrVersion",
            new PropertyModel< String >( getModel(), "workspaceName" ),
            new PropertyModel< ITagging >( getModel(), "fixedReleaseOrVersion" ),
            ProductBacklogView.class );
      fixedReleaseOrVersion.setLabel( new StringResourceModel( "fixedReleaseOrVersionLabel", this, null ) );
      // The general tags, added next, get no label and read their tags through a PrimaryTagModel
      // that combines the live content model with the tagging property.
      condenseWrapper.add( fixedReleaseOrVersion );
      //allg. Tags /Schlagworte
      condenseWrapper.add( new LabeledTagSet( "tagging",
            new PropertyModel< String >( getModel(), "workspaceName" ),
            new PrimaryTagModel( getContentModel(), 
                                 new PropertyModel< ITagging >( getModel(), 
                                                              "tagging" ) ),
            ProductBacklogView.class ) );
      
      // Beschreibung Zusammenfassung, Titel
      add( new FormattedText( "abstract", new PropertyModel< String >(
            getModel(), "abstract" ), false ) );
      // Titles and texts are assigned to fields as they are added, so onConfigure can hide each
      // title and text as a pair.
      add(problemLabel = new Label("problemDescriptionTitle", 
            new StringResourceModel( "problemDescriptionTitle",
                  this, null )));
      add( problem = new FormattedText( "problemDescription", new PropertyModel< String >(
            getModel(), "problemDescription" ), false ) );
      add(solutionLabel =new Label("solutionDescriptionTitle", 
            new StringResourceModel( "solutionDescriptionTitle",
                  this, null )));
      
      add( solution = new FormattedText( "solutionDescription", new PropertyModel< String >(
            getModel(), "solutionDescription" ), false ) );
      add(testLabel = new Label("testDescriptionTitle", 
            new StringResourceModel( "testDescriptionTitle",
                  this, null )));
      add( test = new FormattedText( "testDescription", new PropertyModel< String >(
            getModel(), "testDescription" ), false ) );
      // Read-only footer: false where the editable panel passes true, with the same two checklist
      // item actions, requirement link first.
      add( new FooterPanel( "footerPanel", getModel(), false )

      {
         private static final long serialVersionUID = 1L;

         protected Collection< AbstractAction > createChecklistItemActions(
               IModel< ChecklistItem > item,
               IModel< Checklist< ChecklistItem, GenericTaggingAttachmentContent > > checklist )
         {
            Collection< AbstractAction > actions = new ArrayList< AbstractAction >();
            actions.add( new LinkToRequirement( ProblemRecordContentPanel.this.getModel(), item, checklist ) );
            actions.add( new LinkToProblemRecord( ProblemRecordContentPanel.this.getModel(), item, checklist ) );
            return actions;
         }
      } );

   }
   /**
    * Runs in Wicket's configure phase before rendering, so visibility is recomputed from the
    * current descriptions each time. Example: an empty problemDescription with a filled
    * solutionDescription hides the problem title and text while both solution components show.
    */
   @Override
   protected void onConfigure() {
      super.onConfigure();
      // The flag is set in both branches because it keeps its last value otherwise: a pair hidden
      // for an empty text becomes visible again once text appears.
      if( StringUtils.isEmpty( getModelObject().getProblemDescription() ) ) {
         problemLabel.setVisibilityAllowed( false );
         problem.setVisibilityAllowed( false );
      } else {
         problemLabel.setVisibilityAllowed( true );
         problem.setVisibilityAllowed( true );
      }
      if( StringUtils.isEmpty( getModelObject().getSolutionDescription() ) ) {
         solutionLabel.setVisibilityAllowed( false );
         solution.setVisibilityAllowed( false );
      } else {
         solutionLabel.setVisibilityAllowed( true );
         solution.setVisibilityAllowed( true );
      }
      if( StringUtils.isEmpty( getModelObject().getTestDescription() ) ) {
         testLabel.setVisibilityAllowed( false );
         test.setVisibilityAllowed( false );
      } else {
         testLabel.setVisibilityAllowed( true );
         test.setVisibilityAllowed( true );
      }
   }
}
