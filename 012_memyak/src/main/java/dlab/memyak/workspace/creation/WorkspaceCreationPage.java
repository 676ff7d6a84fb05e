package dlab.memyak.workspace.creation;

import dlab.api.exceptions.content.WorkspaceAlreadyExistingException;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.memyak.MemyakApplication;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.css.MemyakCssReference;
import dlab.memyak.workspace.administration.WorkspaceEditableAdminPage;
import dlab.web.actions.ActionLink;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.message.MessagePage;
import dlab.web.page.DatenlaborPage;
import dlab.web.selfservice.SelfServicePage;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base workspace creation page.<br>
 * <br>
 * Creation of a workspace is done by the {@link IWorkspaceService}.
 *  
 */
public class WorkspaceCreationPage extends SelfServicePage
    {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(WorkspaceCreationPage.class);

    /**
     * Creates a new {@link WorkspaceCreationPage}
     */
    public WorkspaceCreationPage()
        {
        // The page model holds a fresh WorkspaceCreation; the creation panel and onSubmit both
        // read and write this same object.
        super(new Model<WorkspaceCreation>(new WorkspaceCreation()));
        init();
        }

    /**
     * Creates the dialog panel.<br>
     * <br>
     * A {@link CreateWorkspacePanel} is created.
     * 
     * @param id The panel wicket ID
     * <br>
     * @return The newly created {@link CreateWorkspacePanel}.
     * <br>
     */
    public Panel createDialogContent(String id)
        {
        // The panel shares the page model, so values entered in the dialog are the ones onSubmit
        // passes to the workspace service.
        return new CreateWorkspacePanel(id, getModel());
        }

    /**
     * Creates the prompt page.<br>
     * <br>
     * 
     * @return A new {@link DatenlaborPage} containing the prompt.
     * <br>
     */
    private DatenlaborPage createPrompt()
        {
        MessagePage messagePage;
        ActionLink actionLink;
        
        messagePage = new MessagePage();
        // Each resource model gets this page as its model, so the texts can refer to page
        // properties such as the workspace name.
        messagePage.setPageTitle(new StringResourceModel("workspaceCreatedPageTitle", this, new Model<WorkspaceCreationPage>(this)));
        messagePage.setMessageTitle(new StringResourceModel("workspaceCreatedMessageTitle", this, new Model<WorkspaceCreationPage>(this)));
        // Finish
        actionLink = new ActionLink()
            {
            private static final long serialVersionUID = 1L;

            /**
             * Registers a click to the action link.
             * If a response page has been set, the workspace creation page is terminated.
             */
            @Override
            public void onClick()
                {
                // Returns to whatever response page the message page holds; onSubmit stores the
                // creation page itself there.
                activateResponse();
                }
            };
        actionLink.setLabel(new StringResourceModel("doneLabel", this, new Model<WorkspaceCreationPage>(this)));
        messagePage.addAction(actionLink);
        // Configure new workspace
        actionLink = new ActionLink()
            {
            private static final long serialVersionUID = 1L;

            /**
             * Registers a click to the action link.
             * The {@link WorkspaceEditableAdminPage} is activated with the newly created workspace name,
             * returning to this page's response page.
             */
            @Override
            public void onClick()
                {
                WorkspaceEditableAdminPage workspaceEditableAdminPage;
                
                // The name is read at click time from the page model, which still holds the name
                // submitted last.
                workspaceEditableAdminPage = new WorkspaceEditableAdminPage(new WorkspaceName(getWorkspaceName()));
                // Hands the creation page's own response page to the admin page, so finishing
                // there skips this creation page.
                workspaceEditableAdminPage.storeResponsePage(WorkspaceCreationPage.this.getResponsePage());
                setResponsePage(workspaceEditableAdminPage);
                }
            };
        actionLink.setLabel(new StringResourceModel("configureWorkspaceLabel", this, new Model<WorkspaceCreationPage>(this)));
        messagePage.addAction(actionLink);
        // Create another workspace
        actionLink = new ActionLink()
            {
            private static final long serialVersionUID = 1L;

            /**
             * Registers a click to the action link.
             * This {@link WorkspaceCreationPage} is activated again.
             */
            @Override
            public void onClick()
                {
                // The same page instance comes back with its model unchanged, so the previous
                // entries stay in the form.
                setResponsePage(WorkspaceCreationPage.this);
                }
            };
        actionLink.setLabel(new StringResourceModel("createAnotherWorkspaceLabel", this, new Model<WorkspaceCreationPage>(this)));
        messagePage.addAction(actionLink);
        // Done
        return messagePage;
        }

    /**
     * Gets the model associated with the page.<br>
     * <br>
     * @return The model associated with the page.
     * <br>
     */
    @SuppressWarnings("unchecked")
    public IModel<WorkspaceCreation> getModel()
        {
        return (IModel<WorkspaceCreation>) getDefaultModel();
        }

    /**
     * Gets the model's object.<br>
     * <br>
     * @return The {@link WorkspaceCreation} instance for the page.
     * <br>
     */
    public WorkspaceCreation getModelObject()
        {
        return (WorkspaceCreation) getDefaultModelObject();
        }

    /**
     * Gets the name of the workspace which is to be created.<br>
     * <br>
     * @return The name of the workspace which is to be created.
     * <br>
     */
    public String getWorkspaceName()
        {
        // Yields null instead of failing when the model holds no object.
        return getModelObject()!=null ? getModelObject().getWorkspaceName() : null;
        }

    /**
     * Gets the workspace service.<br>
     * <br>
     * @return The {@link IWorkspaceService} collaborator.
     * <br>
     */
    public IWorkspaceService<?,?> getWorkspaceService()
        {
        return MemyakApplication.get().getWorkspaceService();
        }

    /**
     * Performs initialization of the page.<br>
     * <br>
     */
    private void init()
        {
        add(new HeaderCSSContribution(MemyakCssReference.INSTANCE));
        // A null model is passed, so these texts cannot refer to page properties.
        setPageTitle(new StringResourceModel("pageTitle", this, null));
        setDialogTitle(new StringResourceModel("dialogTitle", this, null));
        }
    
    /**
     * Called when the dialog panel is submitted.<br>
     * <br>
     * <b>Template method redefinition</b> - {@inheritDoc}
     * <br>
     */
    public void onSubmit()
        {
        try
            {
            DatenlaborPage prompt;
            
            // Only a successful call reaches the prompt; on any failure the page stays up and
            // shows an error message.
            getWorkspaceService().createWorkspace(getModelObject().getWorkspaceTemplateName(), getModelObject().getWorkspaceName(), getUser(), getLocale());
            prompt = createPrompt();
            // The prompt stores this page as its response page, so "Done" comes back here.
            prompt.storeResponsePage(getPage());
            setResponsePage(prompt);
            }
        catch (WorkspaceAlreadyExistingException exc)
            {
            // The catch order matters: the specific exceptions must come before Throwable, or they
            // would get the generic message.
            error(new StringResourceModel("workspaceAlreadyExisting", this, new Model<WorkspaceCreationPage>(this)).getString());
            }
        catch (IllegalArgumentException exc)
            {
            // Every IllegalArgumentException thrown by the service is reported as an
            // illegal-character error, whatever its cause.
            error(new StringResourceModel("failureWorkspaceIllegalCharacters", this, new Model<WorkspaceCreationPage>(this)).getString());
            }
        catch (Throwable exc)
            {
            // Only the generic failure is logged with its stack trace; the two known cases only
            // show a message to the user.
            error(new StringResourceModel("failureOnWorkspaceCreation", this, new Model<WorkspaceCreationPage>(this)).getString());
            // The log text comes from the page's resources, so its language follows the page
            // locale.
            logger.error(new StringResourceModel("failureOnWorkspaceCreation", this, new Model<WorkspaceCreationPage>(this)).getString(), exc);
            }
        }
    }
