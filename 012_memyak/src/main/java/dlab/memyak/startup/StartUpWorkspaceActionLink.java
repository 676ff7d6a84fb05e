/*
 * Ajax toggle link that makes the workspace named by its model the user's start-up workspace, or
 * clears it when it already is. A single profile setting "startUpWorkspace" holds the name, so
 * choosing one workspace replaces any earlier choice. isStartUp compares that setting with the
 * model's name and drives both the label in onConfigure and the action in onClick. Failures
 * reading or writing the profile are only debug-logged.
 */
package dlab.memyak.startup;

import dlab.memyak.profile.ProfileSettings;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.actions.AjaxActionLink;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartUpWorkspaceActionLink extends AjaxActionLink
{
   private final static Logger logger = LoggerFactory.getLogger(StartUpWorkspaceActionLink.class);
   
   @SuppressWarnings("unused")
   private final static long serialVersionUID = 1L;
   
   private IModel<String> workspaceName;
   
   public StartUpWorkspaceActionLink(IModel<String> workspaceName)
   {
      super();
      init(workspaceName);
   }
   
   public StartUpWorkspaceActionLink(String id, IModel<String> workspaceName)
   {
      super(id);
      init(workspaceName);
   }
   
   @Override
   public boolean calculateVisibility()
   {
      // Shown to every authenticated user, regardless of which page it sits on.
      setVisibilityAllowed(getUser().isAuthenticated());
      return isVisibilityAllowed();
   }
   
   private void clearStartUpWorkspace()
   {
      if ((getUser().isAuthenticated()) &&
          (isStartUp()))
      {
         try
         {
            String key = "startUpWorkspace";
            String value = null;
            // A null value clears the setting; this only runs when the stored name still matches
            // this link's workspace, so another workspace's choice is left alone.
            ProfileSettings.storeSetting(key, value);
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
   
   private void init(IModel<String> workspaceName)
   {
      Arg.notNull(workspaceName, "workspaceName");
      this.workspaceName = workspaceName;
      // The label carries a check-mark span when set, so model strings must not be escaped.
      setEscapeModelStrings(false);
   }
   
   private boolean isStartUp()
   {
      try
      {
         String key = "startUpWorkspace";
         String startUp = (String) ProfileSettings.loadSetting(key);
         return StringUtils.isEqual(startUp, getWorkspaceName());
      }
      catch (Exception e)
      {
         if (logger.isDebugEnabled())
         {
            logger.debug("Failure loading startup workspace name", e);
         }
         // A failed load counts as not set, so a click then tries to store the name.
         return false;
      }
   }
   
   public void onClick(AjaxRequestTarget target)
   {
      if (isStartUp())
      {
         clearStartUpWorkspace();
      }
      else
      {
         setStartUpWorkspace();
      }
         
      if (target != null)
      {
         // Re-rendering lets onConfigure pick the label for the new state.
         target.add(this);
      }
   }
   
   @Override
   protected void onConfigure()
   {
      if (isStartUp())
      {
         setLabel("<span class=\"toggle\">\u2713</span> " + getString("label"));
      }
      else
      {
         setLabel(getString("labelSet"));
      }
      super.onConfigure();
   }

   private void setStartUpWorkspace()
   {
      if (getUser().isAuthenticated())
      {
         try
         {
            String key = "startUpWorkspace";
            String value = getWorkspaceName();
            ProfileSettings.storeSetting(key, value);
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
