package dlab.memyak.workspace.generic;

import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.memyak.document.generic.GenericDocumentTemplate;
import dlab.memyak.mail.MailNotificationConfig;
import dlab.memyak.task.TaskView;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.templating.WorkspaceTemplate;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ColumnQuery;
import dlab.memyak.view.GenericContentView;
import dlab.memyak.view.GenericNewsView;
import dlab.memyak.view.SoftRemovalView;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.wicket.model.LoadableDetachableModel;

/**
 * Default (generic) workspace templates.
 * 
 *
 */
public class GenericWorkspaceTemplate extends WorkspaceTemplate
    {
    private static final long serialVersionUID = 1L;
    
    private ColumnQueries columnQueries;

    protected class ColumnQueryLabel extends LoadableDetachableModel<String>
    	{
        // Constants ==========================================================
    	private static final long serialVersionUID = 1L;
    
    	// Instance variables =================================================
        private String key;
        private Class<?> resourceAnchor;
        
        /**
         * Creates a new {@link ColumnQueryLabel}
         *
         */
        public ColumnQueryLabel(String key, Class<?> resourceAnchor)
        	{
            // Empty keys and missing anchors are rejected here, at build time, not when the label
            // first loads.
            Arg.notEmpty(key, "key");
            Arg.notNull(resourceAnchor, "resourceAnchor");
        	this.key = key;
        	this.resourceAnchor = resourceAnchor;
        	}
        
        @Override
        protected String load()
            {
            // Loaded lazily in the session locale, and loaded again after each detach, so the
            // label follows locale changes.
            return PropertyResource.getString(resourceAnchor, DatenlaborSession.get().getLocale(), key);
            }
    	}

    /**
     * Retrieves a named view (or <code>null</code>) for a workspace.<br>
     * Subclasses should redefine this method to have some view for the workspace.
     * Anonymous classes can be used.<br></br>
     * 
     * <b>Template method redefinition</b> - {@inheritDoc}
     * <br>
     */
    @Override
    public IView getDefaultView(String workspaceName)
        {
        // The workspace name is ignored; every generic workspace gets the same view type.
        return new GenericContentView();
        }
    
    /**
     * Retrieves the class (derived from {@link WorkspacePage}) which will be used to display the view.<br>
     * <br>
     */
    @Override
    public Class<? extends WorkspacePage> getDisplayClass(String workspaceName)
        {
        return GenericWorkspacePage.class;
        }

    /**
     * Retrieves initial document templates for a workspace.<br>
     * Subclasses should redefine this method to have workspace initialization available.<br></br>
     * 
     * <b>Template method redefinition</b> - {@inheritDoc}
     * <br>
     */
    @Override
    public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName)
        {
        List<IDocumentTemplate<?>> templates;
        
        templates = new ArrayList<IDocumentTemplate<?>>();
        // A new list is built on each call, so callers may change it.
        templates.add(new GenericDocumentTemplate());
        return templates;
        }

    /**
     * Gets the mail notification configuration model class.<br>
     * <br>
     * <b>Template method redefinition</b> - {@inheritDoc}
     * <br>
     */
    @Override
    public Class<? extends IMailNotificationConfig> getMailNotificationClass()
        {
        return MailNotificationConfig.class;
        }

    @Override
    public ColumnQueries getColumnQueries()
        {
        // Only the container is cached; the column entries below are added on every call.
        if (columnQueries==null)
            {
            // This queries object has no content provider and does nothing after a query is set.
            columnQueries = new ColumnQueries()
                {
                private static final long serialVersionUID = 1L;

                @Override
                public void onAfterSetQuery()
                    {
                    }

                @Override
                public IBaseContentProvider<?> getContentProvider()
                    {
                    return null;
                    }
                };
            }
        // The first three columns pass two extra flags; the other columns use the shorter
        // constructor.
        columnQueries.add(new ColumnQuery("identifier", true, false, new ColumnQueryLabel("identifier", this.getClass())));
        columnQueries.add(new ColumnQuery("subject", true, false, new ColumnQueryLabel("subject", this.getClass())));
        columnQueries.add(new ColumnQuery("documentType", true, true, new ColumnQueryLabel("documentType", this.getClass())));
        columnQueries.add(new ColumnQuery("tagging", new ColumnQueryLabel("tagging", this.getClass())));
        columnQueries.add(new ColumnQuery("status", new ColumnQueryLabel("status", this.getClass())));
        columnQueries.add(new ColumnQuery("priority", new ColumnQueryLabel("priority", this.getClass())));
        columnQueries.add(new ColumnQuery("responsibility", new ColumnQueryLabel("responsibility", this.getClass())));
        columnQueries.add(new ColumnQuery("modifiedName", new ColumnQueryLabel("modifiedName", this.getClass())));
        columnQueries.add(new ColumnQuery("createdName", new ColumnQueryLabel("createdName", this.getClass())));
        return columnQueries;
        }

    @Override
    public List<String> getTextSearchHelp(Locale locale)
        {
        List<String> help;
        String helpString;
        StringTokenizer tokenizer;
        
        // The manager's list is extended in place with field-specific entries.
        help = DatenlaborApplication.get().getContentManager().getTextSearchHelp(locale);
        helpString = PropertyResource.getString(this.getClass(), locale, "fieldSearch");
        // The resource text is split at ";", so "a;b" adds two help lines; an empty text adds
        // nothing.
        tokenizer = new StringTokenizer(helpString, ";");
        while (tokenizer.hasMoreTokens())
            {
            help.add(tokenizer.nextToken());
            }
        return help;
        }

    /**
     * Generates the default views for the document type.<br>
     * Each workspace may implement this method and supply its own default views.<br></br>
     * 
     * <b>Template method redefinition</b> - {@inheritDoc}
     * <br>
     */
    @Override
    public List<IView> getViews(String workspaceName)
        {
        List<IView> views;
        
        views = new ArrayList<IView>();
        views.add(new GenericContentView());
        views.add(new GenericNewsView());
        views.add(new SoftRemovalView());
        views.add(new TaskView());
        return views;
        }

    /**
     * Check whether the template supports an inter-document navigation panel.<br>
     * <br>
     * @return <code>true</code> in case an inter-document navigation panel should be displayed.
     * <br>
     */
    public boolean hasInterDocNavigation()
        {
        return true;
        }

    /**
     * Check whether the workspace supports versioning.<br>
     * This does not need to reflect the fact that versioning is activated.<br>
     * <br>
     * @return <code>true</code> in case the workspace supports versioning.
     * <br>
     */
    @Override
    public boolean isVersioningAllowed()
        {
        return true;
        }
    }
