package dlab.memyak.workspace.generic;

import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.memyak.actions.SendActionLink;
import dlab.memyak.actions.TemplateDocumentationActionLink;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.filter.FilterControl;
import dlab.memyak.label.WorkspaceAccessibilityIndicator;
import dlab.memyak.navigation.DocumentTemplateNav;
import dlab.memyak.navigation.ViewNav;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.startup.MyStartUp;
import dlab.memyak.startup.StartUpAction;
import dlab.memyak.startup.StartUpViewActionLink;
import dlab.memyak.startup.StartUpWorkspaceActionLink;
import dlab.memyak.subscription.WorkspaceSubscriptionSelector;
import dlab.memyak.templating.WorkspaceContextModel;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.url.AllWorkspaceUrlActionLink;
import dlab.memyak.url.ContentLocationActionLink;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ViewPanel;
import dlab.memyak.workspace.administration.WorkspaceAdminActionLink;
import dlab.memyak.workspace.selection.WorkspaceSelectionPageActionLink;
import dlab.web.actions.AbstractAction;
import dlab.web.actions.ActionLink;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.actions.list.TransparentVerticalBreak;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.navigation.AlphaNavigation;
import dlab.web.text.FormattedText;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default workspace page.<br>
 * <br>
 * It may be overridden by specialized workspace pages.
 * 
 *
 */
public class GenericWorkspacePage extends WorkspacePage
    {
    /**
     * A style model which removes the left margin when the alpha and beta navigation panels are hidden.
     */
    private class AlphaBetaHiddenModifier extends Model<String>
        {
        private static final long serialVersionUID = 1L;

        @Override
        public String getObject()
            {
            // Read on every render, so the margin follows the toggle without rebuilding the panel.
            return alphaBetaHidden ? "margin-left:0px;" : "";
            }
        }
    
    /**
     * A label model providing a label which changes when the alpha and beta navigation panel are hidden/shown.
     */
    private class SliderLabelModel extends Model<String>
        {
        // Constants ==========================================================
        private static final long serialVersionUID = 1L;
        
        /**
         * Creates a new {@link SliderLabelModel}
         *
         */
        public SliderLabelModel()
            {
            }
        
        /**
         * Get the label's value.<br>
         * <br>
         * @return A text for the slider label.
         * <br>
         */
        @Override
        public String getObject()
            {
            if (alphaBetaHidden)
                {
                // The arrow points to where the panels will appear when clicked; "<" hides them.
                return ">";
                } 
            return "<";
            }
        }

    /**
     * A model which provides the workspace description (abstract configuration element).
     */
    private class WorkspaceDescriptionModel extends Model<String>
        {
        // Constants ==========================================================
        private static final long serialVersionUID = 1L;
        
        /**
         * Creates a new {@link WorkspaceDescriptionModel}
         *
         */
        public WorkspaceDescriptionModel()
            {
            }
        
        /**
         * Get the workspace description
         * <br>
         * @return The workspace description
         * <br>
         */
        @Override
        public String getObject()
            {
            IWorkspaceConfig workspaceConfig;
            
            workspaceConfig = getWorkspaceConfig();
            // Yields null when no configuration is present, so the abstract text gets no content
            // instead of failing.
            return workspaceConfig!=null ? workspaceConfig.getAbstract() : null;
            }
        }

    /**
     * A go back action.<br>
     * This link shows up only in case the current page has a response page.
     */
    private class GoBackLink extends ActionLink
        {
        // Constants ==========================================================
        private static final long serialVersionUID = 1L;
    
        /**
         * Creates a new {@link GoBackLink}
         *
         */
        public GoBackLink()
            {
            // Runs during construction, so getNavigationConfig must already work when the outer
            // page builds this link.
            setLabel(getNavigationConfig().getLabelBack());
            }
        
        /**
         * Calculates the visibility of the link.<br>
         * The link is visible only when the current page has a response page set.<br></br>
         * 
         * <b>Template method redefinition</b> - {@inheritDoc}
         * <br>
         */
        @Override
        public boolean calculateVisibility()
            {
            // Visibility is worked out again on each call, so the link shows up once a response
            // page is stored.
            setVisibilityAllowed(hasResponseConfigured());
            return isVisibilityAllowed();
            }
    
        /**
         * Processes a component's click.<br>
         * Sets the configured response page.<br>
         * 
         * <b>Template method redefinition</b> - {@inheritDoc}
         * <br>
         */
        @Override
        public void onClick()
            {
            activateResponse();
            }
        
        /**
         * Does initialization of the component.<br>
         * Adds an attribute modifier for the CSS class "goBack".<br>
         * 
         * <b>Template method redefinition</b> - {@inheritDoc}
         * <br>
         */
        @Override
        protected void onInitialize()
            {
            // The CSS class is added before super.onInitialize runs.
            add(new AttributeModifier("class", "goBack"));
            super.onInitialize();
            }
        }

    // Constants ==============================================================
    private static final Logger logger = LoggerFactory.getLogger(GenericWorkspacePage.class);
    /**
     * An instance field despite its constant-style name; it is only used as the prefix of the
     * profile setting key.
     */
    public final String BETA_HIDDEN="betaHidden"; 
    private static final long serialVersionUID = 1L;
    
    // Instance variables =====================================================
    private AlphaNavigation alphaNav;
    private MarkupContainer betaNav;
    private ViewNavigationItemModel viewNavModel;
    // Indicates that the alpha and beta navigation panels are hidden
    private boolean alphaBetaHidden;
    
    /**
     * Creates a new {@link GenericWorkspacePage}.
     * 
     * @param workspaceName The name of the workspace
     * 
     * <br>
     */
    public GenericWorkspacePage(WorkspaceName workspaceName)
        {
        super(workspaceName);
        init();
        }

    /**
     * Encapsulates the alpha navigation panel.
     * <br>
     */
    protected void addAlphaNav(Component component)
        {
        // The alpha nav, beta nav and slider all go directly into the page container; subclasses
        // can override these hooks to place them elsewhere.
        getContainer().add(component);
        }
    
    /**
     * Encapsulates the beta navigation panel.
     * <br>
     */
    protected void addBetaNav(Component component)
        {
        getContainer().add(component);
        }
    
    /**
     * Encapsulates the beta navigation slider panel.
     * <br>
     */
    protected void addBetaNavSlider(Component component)
        {
        getContainer().add(component);
        }
    
    /**
     * Encapsulates the dialog actions.
     * <br>
     */
    protected void addDialogActions(Component component)
        {
        // Anything added through these hooks lives inside betaNav, so it is hidden together with
        // it.
        getBetaNav().add(component);
        }

    /**
     * Encapsulates the label for dialog actions.
     * <br>
     */
    protected void addDialogActionsLabel(Component component)
        {
        getBetaNav().add(component);
        }

    /**
     * Encapsulates the dialog title.
     * <br>
     */
    protected void addDialogTitle(Component component)
        {
        getBetaNav().add(component);
        }

    /**
     * Encapsulates the document template navigation panel.
     * <br>
     */
    protected void addDocumentTemplateNav(AbstractAction component)
        {
        // Both the view and the template navigation go into the alpha navigation panel.
        alphaNav.add(component);
        }

    /**
     * Encapsulates the view navigation panel.
     * <br>
     */
    protected void addViewNav(AbstractAction component)
        {
        alphaNav.add(component);
        }

    /**
     * Encapsulates the workspace access indicator.
     * <br>
     */
    protected void addWorkspaceAccessibilityIndicator(Component component)
        {
        getBetaNav().add(component);
        }

    /**
     * Creates the dialog panel.<br>
     * <br>
     * A {@link ViewPanel} is created, using the selected view, and gets a style
     * depending on whether the navigation panels are hidden.
     * 
     * <br>
     */
    @Override
    public ViewPanel createDialogContent(String id)
        {
        ViewPanel viewPanel;
        
        viewPanel = super.createDialogContent(id);
        // The style model is read on each render, so the margin changes when the panels are
        // toggled.
        viewPanel.add(new AttributeModifier("style", new AlphaBetaHiddenModifier()));
        return viewPanel;
        }
    
    /**
     * Retrieves the accessor key for the (user-specific) alpha beta panel hidden.<br>
     * <br>
     * @return A key for the workspace.
     * <br>
     */
    private String getAlphaBetaHiddenKey()
        {
        // The key has one entry per workspace, for example "betaHidden->Sales", so each workspace
        // keeps its own hidden state.
        return new StringBuilder(BETA_HIDDEN).append("->").append(getWorkspaceName()).toString();
        }
    
    /**
     * Gets the beta navigation container.<br>
     * <br>
     * @return The beta nav {@link Component}.
     * <br>
     */
    public MarkupContainer getBetaNav()
        {
        // Built lazily because the add hooks and init call this getter in no fixed order; it is
        // created and added only once.
        if (betaNav==null)
            {
            betaNav = new WebMarkupContainer("betaNav")
                {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onConfigure()
                    {
                    // Asks the profile setting each time it is configured instead of using the
                    // cached alphaBetaHidden field.
                    getBetaNav().setVisible(!isAlphaBetaHidden());
                    super.onConfigure();
                    }
                };
            // An ajax target sink is added, as the container may be invisible.
            betaNav.add(new AjaxTargetEventSink());
            // Goes through addBetaNav, so a subclass override of that hook decides where the
            // container is placed.
            addBetaNav(betaNav);
            }
        return betaNav;
        }
    
    /**
     * Performs initialization of the view.<br>
     * <br>
     */
    private void init()
        {
        ViewNavOptionsModel viewNavOptionsModel;
        
        setDialogTitle(new WorkspaceNameModel());
        setPageTitle(new WorkspaceNameModel());
        // No support for smart validation processors for generic workspaces
        setSmartValidationProcessor(null);
        // Alpha navigation panel
        addAlphaNav(alphaNav = new AlphaNavigation("alphaNav")
            {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onConfigure()
                {
                setVisible(!isAlphaBetaHidden());
                super.onConfigure();
                }
            });
        // Send action
        alphaNav.add(new SendActionLink(new WorkspaceContextModel()
            {
            private static final long serialVersionUID = 1L;

            @Override
            public IWorkspaceContext getObject()
                {
                // Resolved on each call, so the links always use the page's current context, not
                // one captured at build time.
                return getWorkspaceContext();
                }
            }));
        // URL of a content
        alphaNav.add(new ContentLocationActionLink(new WorkspaceContextModel()
            {
            private static final long serialVersionUID = 1L;

            @Override
            public IWorkspaceContext getObject()
                {
                return getWorkspaceContext();
                }
            }));
        // URL for accessing the workspace
        alphaNav.add(new AllWorkspaceUrlActionLink(getWorkspaceName()));
        // Documentation on template
        alphaNav.add(new TemplateDocumentationActionLink(new WorkspaceNameModel()));
        alphaNav.add(new TransparentVerticalBreak());
        // Go back action
        alphaNav.add(new GoBackLink());
        // The view nav and its item model share one options model; the item model is kept so
        // setStartUpDocument can clear the selection.
        viewNavOptionsModel = new ViewNavOptionsModel();
        addViewNav(new ViewNav(viewNavModel = new ViewNavigationItemModel(viewNavOptionsModel), viewNavOptionsModel));
        addDocumentTemplateNav(new DocumentTemplateNav(new DocumentTemplateNavOptionsModel()));
        // Start-up action
        alphaNav.add(new MyStartUp(new WorkspaceNameModel()));
        alphaNav.add(new StartUpAction(getWorkspaceConfigModel()));
        // Navigate to the workspace selection page
        alphaNav.add(new WorkspaceSelectionPageActionLink());
        // Workspace administration
        alphaNav.add(new WorkspaceAdminActionLink(getWorkspaceConfigModel()));
        addWorkspaceAccessibilityIndicator(new WorkspaceAccessibilityIndicator("accessIndicator",getWorkspaceConfigModel()));
        // Dialog content - abstract
        FormattedText abstractText = new FormattedText("dialogAbstract", new WorkspaceDescriptionModel(), false);
        getBetaNav().add(abstractText);
        // Actions for the dialogs
        addDialogAction(new TransparentVerticalBreak(), 20);
        addDialogAction(new FilterControl(new Model<ColumnQueries>()
            {
            private static final long serialVersionUID = 1L;

            @Override
            public ColumnQueries getObject()
                {
                return getColumnQueries();
                }
            }), 20);
        
        addDialogAction(new TransparentVerticalBreak(), 20);
        addDialogAction(new StartUpWorkspaceActionLink(new WorkspaceNameModel()), 21);
        addDialogAction(new StartUpViewActionLink(new WorkspaceNameModel()), 22);
        addDialogAction(new TransparentVerticalBreak(), 23);
        addDialogAction(new WorkspaceSubscriptionSelector(new WorkspaceNameModel()), 23);
        addDialogAction(new TransparentVerticalBreak(), 23);
        // Button which allows to hide the alpha and beta navigation panels
        IndicatingAjaxActionLink slider = new IndicatingAjaxActionLink("betaNavSlider", new SliderLabelModel(), null)
            {
            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target)
                {
                // The field is flipped first, then saved to the profile, so the next
                // isAlphaBetaHidden call sees the new value.
                alphaBetaHidden = !alphaBetaHidden;
                storeAlphaBetaHidden();
                // The dialog content is redrawn to pick up the new margin; the broadcast refreshes
                // the rest, betaNav included through its sink.
                target.add(getDialogContent());
                // Refresh all ajax targets
                send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
                }
            };
        addBetaNav(slider);
        }

    /**
     * Checks whether the alpha beta navigation panels are hidden.<br>
     * <br>
     * @return A boolean stating whether the alpha beta navigation panels are hidden.
     * <br>
     */
    private boolean isAlphaBetaHidden()
        {
        Boolean hidden;
        
        try
            {
            hidden = ProfileSettings.loadSetting(getAlphaBetaHiddenKey(), Boolean.class);
            // With no stored setting, or if reading it fails, the panels stay visible.
            if (hidden==null)
                {
                return false;
                }
            return hidden;
            }
        catch (Exception e)
            {
            if (logger.isDebugEnabled())
                {
                logger.debug( "Failure detecting alpha beta hidden key", e);
                }
            return false;
            }
        }
    
    /**
     * Does initialization of the component.<br>
     * Checks out whether to show/hide the alpha and beta navigation panels.
     * 
     * <b>Template method redefinition</b> - {@inheritDoc}
     * <br>
     */
    @Override
    protected void onInitialize()
        {
        // The stored state is loaded before the children initialize, so the style and label models
        // use it on the first render.
        alphaBetaHidden = isAlphaBetaHidden();
        super.onInitialize();
        }

    @Override
    public void replaceDialogContent(Panel newContent)
        {
        // Panels that are already the dialog content are not given a second style modifier.
        if ((newContent!=null) && (getDialogContent()!=newContent))
            {
            newContent.add(new AttributeModifier("style", new AlphaBetaHiddenModifier()));
            }
        super.replaceDialogContent(newContent);
        }
    
    @Override
    public boolean setStartUpDocument()
        {
        // Clears the view selection before the start-up document is shown.
        viewNavModel.setObject(null);
        return super.setStartUpDocument();
        }
    
    private void storeAlphaBetaHidden()
        {
        try
            {
            // A failure to save is only logged at debug level; the toggle still holds for this
            // page instance.
            ProfileSettings.storeSetting(getAlphaBetaHiddenKey(), alphaBetaHidden);
            }
        catch (Exception e)
            {
            if (logger.isDebugEnabled())
                {
                logger.debug( "Failure storing alpha beta hidden key", e);
                }
            }
        }
    }
