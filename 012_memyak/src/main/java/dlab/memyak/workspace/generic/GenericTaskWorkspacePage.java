package dlab.memyak.workspace.generic;

import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.task.ResponsibilityNavigation;

/**
 * A generic workspace page with an additional responsibility navigation.
 * 
 *
 */
public class GenericTaskWorkspacePage extends GenericWorkspacePage
    {
    // Constants ==============================================================
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new {@link GenericTaskWorkspacePage}.
     * 
     * @param workspaceName The name of the workspace
     * 
     * <br>
     */
    public GenericTaskWorkspacePage(WorkspaceName workspaceName)
        {
        // The superclass builds the full generic page first, so init only adds to it.
        super(workspaceName);
        init();
        }

    /**
     * Performs initialization of the page.<br>
     * <br>
     */
    private void init()
        {
        // Adds the responsibility navigation to the dialog actions, after all the actions the
        // generic page has already added.
        addDialogAction(new ResponsibilityNavigation());
        }
    }
