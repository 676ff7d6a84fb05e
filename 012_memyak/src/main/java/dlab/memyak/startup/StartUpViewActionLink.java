/*
 * Ajax toggle link that marks the workspace's currently shown view as the user's start-up view, or
 * unmarks it when it already is. The view is reduced to a string built from the active view
 * settings of the page's workspace context. That string is stored as a profile setting under a key
 * derived from the workspace name, and isStartUp compares it with the string for the current view.
 * onConfigure uses the same check to choose the label, and onClick flips the stored value and
 * re-renders the link.
 */
package dlab.memyak.startup;

import dlab.api.memyak.workspace.IWorkspaceContext;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.templating.WorkspacePage;
import dlab.memyak.url.ViewUrlModel;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxActionLink;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartUpViewActionLink extends AjaxActionLink
{
   private final static Logger logger = LoggerFactory.getLogger(StartUpViewActionLink.class);
   
   @SuppressWarnings("unused")
   private final static long serialVersionUID = 1L;
   
   private IModel<String> workspaceName;
   
   /**
    * Each workspace has its own key, so start-up views of different workspaces do not overwrite
    * one another; for workspace "notes" the key is "startUpWorkspace->notes".
    */
   public static String getStartUpViewKey(String workspaceName)
   {
      return "startUpWorkspace->" + workspaceName;
   }
   
   public static String getViewDefinition(IWorkspaceContext context)
   {
      ViewUrlModel view = new ViewUrlModel(context.getWorkspaceName(), 
                                            context.getActiveView(), 
                                            context.getActiveViewContentPath(), 
                                            context.getActiveViewScope(), 
                                            context.getActiveViewPage(), 
                                            context.getActiveViewItemsPerPage(), 
                                            context.getActiveViewQuery(), 
                                            context.getActiveViewGenericParameter(), 
                                            false);
      // The string form of the page parameters is what gets stored and compared, so two views
      // count as the same only when every parameter passed above renders identically.
      return view.getPageParameters().toString();
   }
   
   public static boolean isStartUp(IWorkspaceContext context)
   {
      try
      {
         String startUp = (String) ProfileSettings.loadSetting(getStartUpViewKey(context.getWorkspaceName()));
         String viewDefinition = getViewDefinition(context);
         return StringUtils.isEqual(startUp, viewDefinition);
      }
      catch (Exception e)
      {
         // Any failure, whether loading the setting or reading the context, counts as "not the
         // start-up view", so the link then offers to set it.
         if (logger.isDebugEnabled())
         {
            logger.debug("Failure loading startup workspace name", e);
         }
         return false;
      }
   }
   
   public StartUpViewActionLink(IModel<String> workspaceName)
   {
      super();
      init(workspaceName);
   }
   
   public StartUpViewActionLink(String id, IModel<String> workspaceName)
   {
      super(id);
      init(workspaceName);
   }
   
   @Override
   public boolean calculateVisibility()
   {
      // The link is hidden for users who are not authenticated and on a page that reports being
      // the start-up document.
      setVisibilityAllowed(getUser().isAuthenticated() &&
                           ! isStartUpDocument());
      return isVisibilityAllowed();
   }
   
   private void clearStartUpView()
   {
      if ((getUser().isAuthenticated()) &&
          (isStartUp(getWorkspacePage().getWorkspaceContext())))
      {
         try
         {
            // Storing null for the key clears the view; the key here comes from the link's own
            // model, while isStartUp takes the name from the workspace context.
            ProfileSettings.storeSetting(getStartUpViewKey(getWorkspaceName()), null);
         }
         catch (Exception e)
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Failure clearing startup workspace", e);
            }
         }
      }
   }
   
   private String getWorkspaceName()
   {
      return workspaceName.getObject();
   }
   
   private WorkspacePage getWorkspacePage()
   {
      // Callers other than isStartUpDocument use the result without a null check, so the link must
      // be attached to a WorkspacePage when they run.
      return (WorkspacePage) findPage();
   }
   
   private void init(IModel<String> workspaceName)
   {
      Arg.notNull(workspaceName, "workspaceName");
      this.workspaceName = workspaceName;
      // Labels set in onConfigure contain a span with a check mark, so escaping would show that
      // markup as text.
      setEscapeModelStrings(false);
   }
   
   private boolean isStartUpDocument()
   {
      WorkspacePage page = getWorkspacePage();
      if ((page != null) &&
          (page.isStartUpDocument()))
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   public void onClick(AjaxRequestTarget target)
   {
      if (isStartUp(getWorkspacePage().getWorkspaceContext()))
      {
         clearStartUpView();
      }
      else
      {
         setStartUpView();
      }
         
      if (target != null)
      {
         // Re-rendering the link makes onConfigure run again and switch the label to match the new
         // state.
         target.add(this);
      }
   }
   
   @Override
   protected void onConfigure()
   {
      if (isStartUp(getWorkspacePage().getWorkspaceContext()))
      {
         setLabel("<span class=\"toggle\">\u2713</span> " + getString("label"));
      }
      else
      {
         setLabel(getString("labelSet"));
      }
      super.onConfigure();
   }

   private void setStartUpView()
   {
      if (getUser().isAuthenticated())
      {
         try
         {
            String viewDefinition = getViewDefinition(getWorkspacePage().getWorkspaceContext());
            ProfileSettings.storeSetting(getStartUpViewKey(getWorkspaceName()), viewDefinition);
         }
         catch (Exception e)
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("Failure setting startup workspace", e);
            }
         }
      }      
   }
}
