package dlab.memyak.workspace.administration;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.workspace.AccessibilityClass;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.api.status.IStatusControl;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.DocumentPage;
import dlab.memyak.document.actions.DocumentCloseActionLink;
import dlab.memyak.document.actions.DocumentEditActionLink;
import dlab.memyak.document.data.DocumentLoadableDetachableModel;
import dlab.memyak.document.history.HistoryInfoPanel;
import dlab.memyak.export.ExportMongoNodesYesNo;
import dlab.memyak.label.WorkspaceAccessibilityIndicator;
import dlab.memyak.mail.MailNotificationConfig;
import dlab.memyak.versioning.VersioningActionCurrent;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.comparing.GenericComparator;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.expander.AjaxExpandableLabel;
import dlab.web.expander.AjaxExpanderActionLink;
import dlab.web.expander.Expandable;
import dlab.web.expander.ExpandableScope;
import dlab.web.label.SmartLabel;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seite für die Administratoren von Workspaces zur Kontrolle/Administration des Workspaces.
 *
 */
public class WorkspaceAdminPage extends DocumentPage<WorkspaceConfig>
{

  /**
   * Die Versionsnummer.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Das Model zur Anzeige der Grafik zur Sichtbarkeit dieses Workspaces.
   * 
   *
   */
  private class AccessClass extends Model<String> {

	/**
	 * Die Versionsnummer.
	 */
	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	@Override
	public String getObject() {
	  // Maps the workspace's accessibility class to a CSS class name for the access-roles label;
	  // each branch re-reads the model, so the value follows the current configuration on every
	  // render.
	  if(getModelObject().getAccessibilityClass().equals(AccessibilityClass.OPEN)) {
	    return "openAccessIndicator";
	  }
	  else if(getModelObject().getAccessibilityClass().equals(AccessibilityClass.AUTHENTICATED)) {
	    return "authenticatedAccessIndicator";
	  }
	  else if(getModelObject().getAccessibilityClass().equals(AccessibilityClass.RESTRICTED)) {
	    return "restrictedAccessIndicator";
	  }
	  // Any other accessibility class yields null, which makes the AttributeModifier leave out the
	  // class attribute instead of writing an empty one.
	  return null;
	}
	  
  }
  
  /**
   * Die Klasse DialogContentPanel enthält die Informationen zu den 
   * Workspace-Einstellungen mit Ausnahme derjenigen, die in mehreren Registerkarten gleichzeitig 
   * vorkommen.
   * 
   *
   */
  public class DialogContentPanel extends Panel
  {

    /**
     * Die Versionsnummer.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Der Ort der Anzeige der Identifikationsdaten.
     */
    private WebMarkupContainer workspaceIdentifierWrapper;

    /**
     * Die Anzeige der Identifikationsdaten.
     */
    private Label workspaceIdentifier;

    /**
     * Der Ort der Anzeige des Start-up-Dokuments.
     */
    private WebMarkupContainer startUpDocIdWrapper;

    /**
     * Label für die Anzeige der Locale.
     */
    private Label localeSelection;

    /**
     * Label für die Anzeige der Locale.
     */
    private SmartLabel localeSelectionLabel;

    /**
     * Container fuer die Beschreibung der Benachrichtigungsverwaltung durch Mails.
     */
    private WebMarkupContainer mailNotificationWrapper;

    /**
     * Die Anzeige der Informationen zur Anzeige der Benachrichtigungsverwaltung durch Mails.
     */
    private MultiLineLabel mailNotification;

	/**
	 * Label der Anzeige aktueller Infos zur Version.
	 */
	private Label versioningActionLabel;

	/**
	 * Anzeige des Wertes der aktuellen Version.
	 */
	private VersioningActionCurrent versioningAction;

  	/**
  	 * Label und Inhalte fuer die Anzeige der Rollen, die zur Nutzung des Workspaces berechtigten.
  	 */
  	private Label workspaceAccessRoles;

  	/**
  	 * Der Wrapper für das Label und die Inhalte für die Anzeige der Rollen, die
  	 * zur Nutzung des Workspaces berechtigten. Dies ist ein explizit markierter Bereich
  	 * für ein verstecktes Absatzlabel (Anzeige des Labels im Zusammenhang der durch den Wrapper
  	 * gesetzten target area). 
  	 */
  	private SmartLabel workspaceAccessRolesLabel;
  	private WebMarkupContainer workspaceAccessRolesWrapper;

  	/**
	 * Der Container für die Beschreibung wird nur angezeigt, wenn der Workspace eine Beschreibung
	 * hat.
	 */
	private WebMarkupContainer workspaceDescriptionWrapper;

  	/**
  	 * Label und Inhalte fuer die Anzeige der Rollen, die
  	 * editierend auf den Workspace zugreifen dürfen.
  	 */
  	private Label workspaceEditAccessRoles;
	/**
	 * Der Wrapper für das Label und die Inhalte für die Anzeige der Rollen, die
	 * editierend auf den Workspace zugreifen dürfen. Dies ist ein explizit markierter Bereich
	 * für ein verstecktes Absatzlabel (Anzeige des Labels im Zusammenhang der durch den Wrapper
	 * gesetzten target area). 
  	 */
  	private SmartLabel workspaceEditAccessRolesLabel;
  	private WebMarkupContainer workspaceEditAccessRolesWrapper;

    /**
     * Der Wrapper für die Anzeige des Hinweises auf den "private" status des Workspaces.
     */
    private Label workspaceHiddenLabel;
    private WebMarkupContainer workspaceHiddenWrapper;

    /**
     * Anzeige der verwendeten Workspace-Vorlage.
     */
	private Label workspaceTemplate;
	
    /**
     * Label für die Anzeige der Vorlage.
     */
    private SmartLabel workspaceTemplateLabel;
	
    /**
     * Wrapper fuer die Statuskontrolle (für den diese Editierinfo gelten soll).
     */
    private WebMarkupContainer statusControlWrapper;
    
    /**
     * Wrapper fuer kundenspezifische Statuskontrollen (für den diese Editierinfo gelten soll).
     */
    private WebMarkupContainer customStatusControlWrapper;
    
    /**
     * Wrapper fuer die PriorityKontrolle (für den diese Editierinfo gelten soll).
     */
    private WebMarkupContainer priorityControlWrapper;

    
	/**
	 * Das Model für die Anzeige der kundenspezifischen Statuskontrolle.
	 *
	 */
	private class CustomStatusControlModel extends Model<String> {

	  /** Die Versionsnummer. */
	  private static final long serialVersionUID = 1L;

	  /** {@inheritDoc} */
	  @Override
	  public String getObject() {
		// May return null or an empty string; onConfigure hides the wrapper in that case, so this
		// is only rendered when there is text.
		return getModelObject().getCustomStatusConfig();
	  }
	}

	/**
	 * Das Model der Anzeige der Statuskontrolle.
	 *
	 */
	private class StatusControlModel extends Model<String> {

	  /**
	   * Die Versionsnummer.
	   */
	  private static final long serialVersionUID = 1L;

	  /** {@inheritDoc} */
	  @Override
	  public String getObject() {
		// The status control must not be null here, because onConfigure calls it unconditionally
		// for the visibility check.
		return getModelObject().getStatusControl().getStatusValuesString();
	  }
	}

	/**
	 * Das model für die Anzeige der Prioritätskontrolle.
	 *
	 */
	private class PriorityControlModel extends Model<String> {
	
	  /**
	   * Die Versionsnummer.
	   */
	  private static final long serialVersionUID = 1L;
	
	  /** {@inheritDoc} */
	  @Override
	  public String getObject() {
		return getModelObject().getPriorityControl().getPriorityValuesString();
	  }
	}

	/**
	 * Model zur Anzeige der Beschreibung der gewaehlten Workspace-Vorlage.
	 * 
	 */
	private class SelectedWorkspaceTemplateDescriptionModel extends Model<String>
	{
	  /** Die Versionsnummer. */
	  private static final long serialVersionUID = 1L;

	  @Override
	  public String getObject()
	  {
	    // The template is looked up by name on every call; a template name with no registered
	    // template gives null.
	    IWorkspaceTemplate _workspaceDefinition = getWorkspaceTemplate();
	    if ( _workspaceDefinition != null ) {
	      return _workspaceDefinition.getWorkspaceTemplateDescription( null, getLocale());
	    }

      // A missing template is logged at error level on each render, but the page still shows a
      // placeholder instead of failing.
      logger.error("Workspace template with " + TextMessage.message("name", getModelObject().getWorkspaceTemplateName())
          + " does not exist.");

      // Falls back to a localized placeholder text, so the expandable description below is never
      // hidden because of a missing template.
      return new StringResourceModel( "workspaceTemplateNoDescription", DialogContentPanel.this, null).getString();
	  }
	}

	/**
	 * Label zur Anzeige der eingestellten Workspace-Vorlage.
	 * 
	 */
	private class SelectedWorkspaceTemplateLabelModel extends Model<String>
	{
	  /** Die Versionsnummer. */
	  private static final long serialVersionUID = 1L;

	  @Override
	  public String getObject()
	  {
	    // Same lookup as in the description model; both models must handle a null template on
	    // their own.
	    IWorkspaceTemplate _workspaceTemplate = getWorkspaceTemplate();
	    if ( _workspaceTemplate != null ) {
        return _workspaceTemplate.getWorkspaceTemplateLabel( null, getLocale());
	    }

	    logger.error("Workspace template with " + TextMessage.message("name", getModelObject().getWorkspaceTemplateName())
	        + " does not exist.");

      // Without a template, the raw stored template name is shown instead of a localized label, so
      // the user can still see which template is configured.
      return getModelObject().getWorkspaceTemplateName();
	  }
	}

	/**
	 * Das Model für die Anzeige der Zugriffsrollen des Workspaces.
	 * 
	 *
	 */
	private class WorkspaceAccessRolesModel extends Model<String>
	{
	  /** Die Versionsnummer.  */
	  private static final long serialVersionUID = 1L;

	  /** {@inheritDoc}  */
	  @Override
	  public String getObject()
	  {
		// Goes through the page's workspace config rather than the panel model; both resolve to
		// the same model object here.
		return WorkspaceAccessibilityIndicator.getExplanation(WorkspaceAdminPage.this.getWorkspaceConfig(), getLocale());
	  }
	}

	/**
	 * Das Model für die Anzeige der editierenden Zugriffsrollen des Workspaces.
	 * 
	 *
	 */
	private class WorkspaceEditAccessRolesModel extends Model<String>
	{
	  /** Die Versionsnummer.  */
	  private static final long serialVersionUID = 1L;

	  /** {@inheritDoc}  */
	  @Override
	  public String getObject()
	  {
		return getModelObject().getWorkspaceAllEditAccessDisplayRoles();
	  }
	}

    /**
     * Erzeugt ein Panel mit der angegebenen id.
     * 
     * @param id
     *          die id.
     */
    public DialogContentPanel(String id)
    {
      super(id);

      init();
    }

    /**
     * Returns the {@link IMailNotificationConfig} of the workspace to which the dialog content panel
     * refers.
     * 
     * @return the {@link IMailNotificationConfig} of the workspace to which the dialog content panel
     *    refers.
     */
    private IMailNotificationConfig getMailNotificationObject()
    {
      // May return null; getNotificationSchedule and getResponsibleSchedule do not check for that
      // and are only reached through the mail resource strings, which are built only when the
      // config is non-null.
      return getModelObject().getMailNotificationObject();
    }

    /**
     * Returns the notification schedule as string.
     * 
     * @return the notification schedule as string.
     */
    public String getNotificationSchedule()
    {
      // Formats the minute value in the session's time zone and locale, so two users can see
      // different times for the same schedule.
      return MailNotificationConfig.getSchedule(getMailNotificationObject().getNotificationScheduleMinutes(),
          DatenlaborSession.get().getTimeZone(),
          DatenlaborSession.get().getLocale());
    }

    /**
     * Returns the responsible schedule in minutes.
     * 
     * @return the responsible schedule in minutes. 
     */
    public Integer getResponsibleSchedule()
    {
      // Public so that the resource strings built in MailNotificationModel can read it as a
      // property of the panel passed as their model.
      return getMailNotificationObject().getResponsibleScheduleMinutes();
    }

    /**
     * Das Model für die Anzeige der Einstellungen zur Benachrichtigung durch Mails.
     * 
     */
    private class MailNotificationModel extends Model<String>
    {
      /** Die Versionsnummer. */
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
        // A null mail configuration makes this model return null, and onConfigure then hides the
        // whole mail notification wrapper.
        IMailNotificationConfig _mailConfig = getModelObject().getMailNotificationObject();
        if ( _mailConfig != null )
        {
          // Collects the localized labels of the selectable notification keys; the labels are
          // sorted, not the keys, so the order follows the current locale.
          Iterator<String> _it = _mailConfig.getSelectableNotificationConfig().iterator();
          ArrayList<String> _list = new ArrayList<String>();
          while ( _it.hasNext() )
          {
            String _n = _it.next();
            _list.add( _mailConfig.getLabel( _n, getLocale() ) );
          }
          // Sorting uses a locale-aware comparator, so the list order can differ between languages
          // for the same configuration.
          Collections.sort( _list, new GenericComparator(getLocale()) );
          _it = _list.iterator();
          StringBuilder _result = new StringBuilder();
          while ( _it.hasNext() )
          {
            String _o = _it.next();
            _result.append( _o );
            // Newlines go only between entries, so the list ends without a trailing line break.
            if ( _it.hasNext() )
            {
              _result.append( "\n" );
            }
          }
          // The responsible-schedule text is only added when at least one notification label
          // exists; with an empty list the text starts directly with the second schedule
          // paragraph.
          if( _result.length() > 0 ) {
        	  _result.append( "\n\n" );
        	  // The panel itself is passed as the model so the resource text can read panel
        	  // properties such as the responsible and notification schedules.
        	  _result.append( getString( "mailResponsibleSchedule1", new Model<Serializable>(DialogContentPanel.this) ) );
          }
          // Blank-line separators are added only after existing text, so an empty list produces no
          // leading empty lines.
          if ( _result.length() > 0 ) {
        	  _result.append( "\n\n" );
          }
          _result.append(getString( "mailResponsibleSchedule2", new Model<Serializable>(DialogContentPanel.this) ));
          // At this point the text already holds the second schedule paragraph, so the separator
          // is added whenever that paragraph is not empty.
          if ( _result.length() > 0 ) {
        	  _result.append( "\n\n" );
          }
          // The notification schedule is always the last paragraph; as in the earlier lookups, the
          // resource can read the panel's schedule getters.
          _result.append( getString( "mailNotificationSchedule", new Model<Serializable>(DialogContentPanel.this) ) );
          return _result.toString();
        }
        return null;
      }
      
      /**
       * Die Methode führt im Moment keine Aktion durch.
       * 
       * @param object
       *          das eigentliche Objekt.
       */
      @Override
      public void setObject(String object)
      {
      }
    }

    /**
     * Returns the Workspace template corresponding to the referenced workspace
     * or <code>null</code> if no such workspace can be found.
     * 
     * @return the Workspace template corresponding to the referenced workspace
     *    or <code>null</code> if no such workspace can be found.
     */
    private IWorkspaceTemplate getWorkspaceTemplate()
    {
      // Returns null when no template with the stored name exists; both template models rely on
      // that.
      return getWorkspaceService().getWorkspaceTemplate( getModelObject().getWorkspaceTemplateName() );
    }

    /**
     * Die Methode initialisiert das Panel.
     */
    private void init()
    {
      workspaceIdentifierWrapper = new WebMarkupContainer( "workspaceIdentifierWrapper" );
      add( workspaceIdentifierWrapper );
      // The property expression is resolved against the page model at render time, so a renamed
      // getter in the config breaks only at display.
      workspaceIdentifier = new Label("workspaceIdentifier", new PropertyModel<Serializable>(getModel(), "workspaceIdentifier"));
      SmartLabel _workspaceIdentifierLabel = new SmartLabel( "workspaceIdentifierLabel",
          new StringResourceModel( "workspaceIdentifierLabel", this, null), workspaceIdentifier );
      workspaceIdentifierWrapper.add( _workspaceIdentifierLabel );
      workspaceIdentifierWrapper.add( workspaceIdentifier );

      workspaceDescriptionWrapper = new WebMarkupContainer( "workspaceDescriptionWrapper" );
      add( workspaceDescriptionWrapper );
      // The final false is passed on to FormattedText unchanged; the wrapper is hidden in
      // onConfigure when the abstract is empty.
      FormattedText _workspaceDescription = new FormattedText("abstract", new PropertyModel<String>(getModel(), "abstract"), false);
      SmartLabel _workspaceDescriptionLabel = new SmartLabel( "workspaceDescriptionLabel",
          new StringResourceModel( "workspaceDescriptionLabel", this, null), _workspaceDescription );
      workspaceDescriptionWrapper.add( _workspaceDescriptionLabel );
      workspaceDescriptionWrapper.add( _workspaceDescription );


      workspaceHiddenWrapper = new WebMarkupContainer("workspaceHiddenWrapper");
      add( workspaceHiddenWrapper );
      // The hidden notice has its own wrapper, which onConfigure shows exactly when the role
      // wrappers are hidden.
      workspaceHiddenLabel = new Label("workspaceHiddenLabel", new StringResourceModel("workspaceHiddenLabel", this, null, new Object[] {} ) );
      workspaceHiddenWrapper.add( workspaceHiddenLabel );
      
      startUpDocIdWrapper = new WebMarkupContainer( "startUpDocIdWrapper" );
      add( startUpDocIdWrapper );
      Label _startUpDocId = new Label("startUpDocId", new PropertyModel<Serializable>(getModel(), "startUpDocumentIdentifier"));
      SmartLabel _startUpDocIdLabel = new SmartLabel( "startUpDocIdLabel",
          new StringResourceModel( "startUpDocIdLabel", this, null), _startUpDocId );
      startUpDocIdWrapper.add( _startUpDocIdLabel );
      startUpDocIdWrapper.add( _startUpDocId );

      workspaceAccessRolesWrapper = new WebMarkupContainer( "workspaceAccessRolesWrapper" );
      add( workspaceAccessRolesWrapper );
      workspaceAccessRoles = new Label("workspaceAccessRoles", new WorkspaceAccessRolesModel());
      // The CSS class is computed by AccessClass on each render, so the indicator graphic follows
      // the current accessibility class.
      workspaceAccessRoles.add( new AttributeModifier("class", new AccessClass()) );
      workspaceAccessRolesLabel = new SmartLabel( "workspaceAccessRolesLabel",
          new StringResourceModel( "workspaceAccessRolesLabel", this, null), workspaceAccessRoles );
      workspaceAccessRolesWrapper.add( workspaceAccessRolesLabel );
      workspaceAccessRolesWrapper.add( workspaceAccessRoles );

      workspaceEditAccessRolesWrapper = new WebMarkupContainer( "workspaceEditAccessRolesWrapper" );
      add( workspaceEditAccessRolesWrapper );
      workspaceEditAccessRoles = new Label("workspaceEditAccessRoles", new WorkspaceEditAccessRolesModel());
      workspaceEditAccessRolesLabel = new SmartLabel( "workspaceEditAccessRolesLabel",
          new StringResourceModel( "workspaceEditAccessRolesLabel", this, null), workspaceEditAccessRoles );
      workspaceEditAccessRolesWrapper.add( workspaceEditAccessRolesLabel );
      workspaceEditAccessRolesWrapper.add( workspaceEditAccessRoles );

      // Admin roles have no wrapper and are never hidden, unlike read and edit roles, which
      // disappear for hidden workspaces.
      Label _workspaceAdminAccessRoles = new Label( "workspaceAdminAccessRoles", new PropertyModel<Serializable>(getModel(), "workspaceAdminAccessDisplayRoles"));
      add(
          new SmartLabel( "workspaceAdminAccessRolesLabel",
              new StringResourceModel( "workspaceAdminAccessRolesLabel", this, null), _workspaceAdminAccessRoles )
          );
      add( _workspaceAdminAccessRoles );

      mailNotificationWrapper = new WebMarkupContainer( "mailNotificationWrapper" );
      add( mailNotificationWrapper );
      // A MultiLineLabel is used because the model joins its parts with newline characters.
      mailNotification = new MultiLineLabel( "mailNotification", new MailNotificationModel() );
      SmartLabel _mailNotificationLabel = new SmartLabel( "mailNotificationLabel",
          new StringResourceModel( "mailNotificationLabel", this, null), mailNotification );
      mailNotificationWrapper.add( _mailNotificationLabel );
      mailNotificationWrapper.add( mailNotification );

      localeSelection = new Label( "localeSelection", new LocaleSelectionModel() );
      add( localeSelection );
      localeSelectionLabel = new SmartLabel( "localeSelectionLabel",
          new StringResourceModel( "localeSelectionLabel", this, null), localeSelection );
      add( localeSelectionLabel );

      versioningActionLabel = new Label("versioningActionLabel", new StringResourceModel("versioningActionLabel", this, null, new Object[] {}));
      add(versioningActionLabel);
		
      // The versioning display shares the page model; the false flag is passed on to
      // VersioningActionCurrent as given.
      versioningAction = new VersioningActionCurrent("versioningAction", getModel(), false);
      add(versioningAction);

      statusControlWrapper = new WebMarkupContainer("statusControlWrapper");
      MultiLineLabel _statusControl = new MultiLineLabel("statusControl", new StatusControlModel());
      statusControlWrapper.add(_statusControl );
      statusControlWrapper.add(
          new SmartLabel("statusControlLabel", 
              new StringResourceModel("statusControlLabel", this, null),
              _statusControl ) 
          );
      add(statusControlWrapper);

      customStatusControlWrapper = new WebMarkupContainer("customStatusControlWrapper");
      MultiLineLabel _customStatusControl = new MultiLineLabel("customStatusControl", new CustomStatusControlModel());
      customStatusControlWrapper.add(_customStatusControl);
      customStatusControlWrapper.add(
          new SmartLabel("customStatusControlLabel", 
              new StringResourceModel("customStatusControlLabel", this, null),
              _customStatusControl ) 
          );
      add(customStatusControlWrapper);
		
      priorityControlWrapper = new WebMarkupContainer("priorityControlWrapper");
      MultiLineLabel _priorityControl = new MultiLineLabel("priorityControl", new PriorityControlModel());
      priorityControlWrapper.add( _priorityControl );
      priorityControlWrapper.add(
          new SmartLabel("priorityControlLabel",
              new StringResourceModel("priorityControlLabel", this, null),
              _priorityControl ) 
          );
      add( priorityControlWrapper);

      workspaceTemplate = new Label("workspaceTemplate", new SelectedWorkspaceTemplateLabelModel());
      add(workspaceTemplate);
      workspaceTemplateLabel = new SmartLabel("workspaceTemplateLabel", 
          new StringResourceModel("workspaceTemplateLabel", this, null, new Object[] {}),
          workspaceTemplate);
      add( workspaceTemplateLabel);

      add(
          new AjaxExpandableLabel( "workspaceTemplateDescription", new SelectedWorkspaceTemplateDescriptionModel(), false )
          {
            /** Die Versionsnummer. */
            private static final long serialVersionUID = 1L;

            @Override
            public boolean calculateVisibility() {
              // Visibility is derived from the rendered text, so the description disappears only
              // when the model yields null or an empty string.
              setVisibilityAllowed( StringUtils.isNotEmpty( getDefaultModelObjectAsString() ) );
              return isVisibilityAllowed();
            }
          }
          );

      WebMarkupContainer editorInfoWrapper = new WebMarkupContainer( "editorInfoWrapper" );
      // The ExpandableScope on the wrapper groups the expander link with the history panel marked
      // Expandable inside it.
      editorInfoWrapper.add( new ExpandableScope() );
      add( editorInfoWrapper );
      editorInfoWrapper.add( new AjaxExpanderActionLink( "editorInfoExpander" ) );
      HistoryInfoPanel history = new HistoryInfoPanel( "editorInfo", getModel(), true );
      history.add( new Expandable() );
      editorInfoWrapper.add( history );
    }

    @Override
    protected void onConfigure()
    {
      // These flags are reset to true on every configure pass, so a visibility state from an
      // earlier request cannot persist on the same component instance.
      workspaceTemplateLabel.setVisibilityAllowed(true);
      workspaceTemplate.setVisibilityAllowed(true);
      workspaceAccessRoles.setVisibilityAllowed(true);
      workspaceAccessRolesLabel.setVisibilityAllowed(true);
      workspaceEditAccessRoles.setVisibilityAllowed(true);
      workspaceEditAccessRolesLabel.setVisibilityAllowed(true);

      statusControlWrapper.setVisibilityAllowed(getModelObject().getStatusControl().isAllowedToConfigureStatus());
      // The custom status block requires both the right to configure status and a non-empty custom
      // configuration.
      customStatusControlWrapper.setVisibilityAllowed(getModelObject().getStatusControl().isAllowedToConfigureStatus()
          && StringUtils.isNotEmpty(getModelObject().getCustomStatusConfig()));
      
      priorityControlWrapper.setVisibilityAllowed(getModelObject().getPriorityControl().isAllowedToConfigurePriority());

      workspaceIdentifierWrapper.setVisibilityAllowed( StringUtils.isNotEmpty(getModelObject().getWorkspaceIdentifier()));
      workspaceDescriptionWrapper.setVisibilityAllowed( StringUtils.isNotEmpty(getModelObject().getAbstract()));
      startUpDocIdWrapper.setVisibilityAllowed(StringUtils.isNotEmpty( getModelObject().getStartUpDocumentIdentifier()));
      // Calls the mail model once per configure, which builds the whole text just to test it for
      // null; the result is null only without a mail configuration.
      mailNotificationWrapper.setVisibilityAllowed( mailNotification.getDefaultModelObject() != null);
      // Hidden workspaces show the hidden notice instead of the read and edit roles; both branches
      // set all three wrappers so no stale state remains.
      if(getModelObject().isHidden()) {
        workspaceHiddenWrapper.setVisibilityAllowed(true);
        workspaceAccessRolesWrapper.setVisibilityAllowed(false);
        workspaceEditAccessRolesWrapper.setVisibilityAllowed(false);
      }
      else {
        workspaceHiddenWrapper.setVisibilityAllowed(false);
        workspaceAccessRolesWrapper.setVisibilityAllowed(true);
        workspaceEditAccessRolesWrapper.setVisibilityAllowed(true);
      }

      // Checks the locale code while LocaleSelectionModel checks the locale object; both need to
      // agree for label and value to appear together.
      if ( getModelObject().getWorkspaceLocaleCode() == null ) {
        localeSelection.setVisibilityAllowed( false );
        localeSelectionLabel.setVisibilityAllowed( false );
      }
      else {
        localeSelection.setVisibilityAllowed( true );
        localeSelectionLabel.setVisibilityAllowed( true );
      }
      // super.onConfigure runs after the flags are set, so the base class sees the final
      // visibility.
      super.onConfigure();
    }

    /**
     * Das Model für die Anzeige der Locale eines Workspaces.
     * 
     *
     */
    private class LocaleSelectionModel extends Model<String>
    {
      /** Die Versionsnummer. */
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject()
      {
        if ( getModelObject().getWorkspaceLocale() == null )
        {
          return null;
        }
        // The locale name is shown in the viewer's locale, not in the workspace's own locale.
        return getModelObject().getWorkspaceLocale().getDisplayName( getLocale() );
      }
    }
  }

  /**
   * Der Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(WorkspaceAdminPage.class);

  /**
   * Die Methode erzeugt die Seite der Workspace-Verwaltung für ein bestimmtes Dokument.
   * 
   * @param workspaceName
   *          the name of the workspace.
   * @param contentId
   *          the id of the workspace content object.
   * @param contentPath
   *          the path describing where the workspace content object is placed.
   */
  public WorkspaceAdminPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath)
  {
    super(workspaceName, contentId, contentPath);
    // init needs the model set by the super constructor, because it reads the workspace to
    // administer from the model object.
    init();
  }

  /**
   * Die Methode erzeugt die Seite der Workspace-Verwaltung mit den übergebenen PageParametern für die
   * Identifikation des bearbeiteten Dokumentes.
   * 
   * @param parameters
   *          the page parameters.
   */
  public WorkspaceAdminPage(PageParameters parameters)
  {
    super(parameters);
    init();
  }

  /**
   * Die Methode erzeugt die Seite der Workspace-Verwaltung.
   * 
   * @param workspaceToAdministerName
   *          der Name des zu verwaltenden Workspace.
   */
  public WorkspaceAdminPage(WorkspaceName workspaceToAdministerName)
  {
    // The workspace config is loaded immediately from the name and then wrapped in a detachable
    // model; a failed lookup shows up here at construction.
    super( new DocumentLoadableDetachableModel( new WorkspaceConfigModel(workspaceToAdministerName.getWorkspaceName()).getObject() ));
    init();
  }

  @Override
  public Panel createDialogContent(String id)
  {
    // Called by the base page to build the dialog body; each call creates a new panel bound to
    // this page's model.
    return new DialogContentPanel(id);
  }

  /** {@inheritDoc} */
  @Override
  public Component createDialogTitle(String id)
  {
    // An empty label keeps the component id filled while showing no title text.
    return new Label(id); // no dialog title
  }

  @Override
  public Class<? extends IDocumentTemplate<WorkspaceConfig>> getDocumentTemplateClass()
  {
    // Returns the template class the base page uses for this document type.
    return WorkspaceAdminDocumentTemplate.class;
  }

  /** {@inheritDoc} */
  @Override
  public IStatusControl getStatusControl()
  {
    return getWorkspaceConfig().getStatusControl();
  }

  /** {@inheritDoc}
   */
  @Override
  public IWorkspaceConfig getWorkspaceConfig()
  {
    return getModelObject();
  }

  public String getWorkspaceToAdministerName()
  {
    // Reads the administered workspace from the model object; it must not be called before the
    // model is set.
    return getModelObject().getWorkspaceToAdministrateName();
  }

  private void init()
  {
    // Actions registered by the base page are dropped first, so only the actions added below
    // remain.
    getDialogActions().clear();
    getDialogContentActions().clear();
    addDialogAction(new DocumentCloseActionLink());
    addDialogAction(new DocumentEditActionLink());
    // The export action is bound to the workspace name at construction time and does not follow
    // later changes to the model.
    addDialogAction(new ExportMongoNodesYesNo(getWorkspaceToAdministerName()));
    addDeveloperActions();
    // The page itself is the model for the title resources, so the texts can read page properties
    // such as the workspace to administer.
    setDialogTitle(new StringResourceModel("workspaceAdminDialogTitle", this, new Model<WorkspaceAdminPage>(this), new Object[] {}));

    setPageTitle(new StringResourceModel("workspaceAdminPageTitle", this, new Model<WorkspaceAdminPage>(this), new Object[] {}));
  }

}
