package dlab.api.memyak.workspace;

import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This interface defines a workspace template. Workspace templates can be defined in order to represent user-defined
 * workspace types as well as predefined but re-used workspace types for the memyak content management system. 
 * <p> 
 * A workspace template must always consist of at least a workspace page (the root of a memyak workspace) and a list of
 * view definitions (see the <code>IView</code> interface for view implementations). 
 *
 * @see IWorkspacePage
 */

public interface IWorkspaceTemplate extends Serializable
{
	/**
	 * Creates a mail notification configuration object.
	 * 
	 * @param mailNotificationConfigString A string representation of the configuration.
	 * @return The mail notification config object.
	 */
	
	public IMailNotificationConfig createMailNotificationConfig(String mailNotificationConfigString);
	
	/**
	 * Creates a workspace page instance (usually by its class name).
	 * 
	 * @param workspaceIdentifier The workspace name.
	 * @return The workspace page instance.
	 */
	
	public IWorkspacePage createWorkspacePage(String workspaceIdentifier);
	
	/**
	 * Gets the default workspace view. This is the parent view where a filter according to the user search request is applied.
	 * If a filter is empty, an empty content set is assumed as result.
	 * 
	 * @param workspaceName The name of the workspace.
	 * @return The default view.
	 */
	
	public IView getDefaultView(String workspaceName);
	
	/**
	 * Gets the responding workspace page class by which this workspace template was extended.
	 * 
	 * @param workspaceName The workspace name.
	 * @return A <code>Class</code> object.
	 */
	
	public Class<? extends IWorkspacePage> getDisplayClass(String workspaceName);
	
	/**
	 * Gets a list of document templates which are related to this workspace.
	 * 
	 * @param workspaceName The name of the workspace.
	 * @return The document templates related to this workspace.
	 */
	
	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName);
	
	/**
	 * Gets the responding mail notification configuration class by which this workspace template was extended.
	 * 
	 * @return A <code>Class</code> object.
	 */
	
	public Class<? extends IMailNotificationConfig> getMailNotificationClass();
	
	/**
	 * Gets the responding priority control class by which this workspace template can be controlled with additional priority
	 * information.
	 * 
	 * @return A <code>Class</code> object.
	 */
	
	public Class<? extends IPriorityControl> getPriorityControlClass();

	/**
	 * Gets the responding status control class by which this workspace template can be controlled with additional status/report
	 * information.
	 * 
	 * @return A <code>Class</code> object.
	 */
	
	public Class<? extends IStatusControl> getStatusControlClass();
	
	/**
	 * Gets the template documentation set of this workspace template.
	 * 
	 * @return The template documentation items related to this workspace template.
	 */
	
	public Set<ITemplateDocumentation> getTemplateDocumentation();
	
	/**
	 * Gets a set of <code>Locale</code> objects which are supported by this workspace template.
	 * 
	 * @return The set of locale instances.
	 */
	
	public Set<Locale> getTemplateLocales();

	/**
	 * Gets an internationalized list of help strings.
	 *
	 * @param locale The current locale.
	 * @return The list of navigation shortcut explanation strings in html format.
	 */

	public List<String> getTextSearchHelp(Locale locale);

	/**
	 * Gets a list of views which are related to this workspace.
	 * 
	 * @param workspaceName The name of the workspace.
	 * @return The views related to this workspace.
	 */
	
	public List<IView> getViews(String workspaceName);
	
	/**
	 * Gets the internationalized workspace description in order to explain workspace related properties. This can be added as
	 * header description of the workspace list or of a predefined workspace within the admin settings workspace configuration.
	 * 
	 * @param workspaceIdentifier The current workspace.
	 * @param locale The current locale object.
	 * @return The header description label string.
	 */
	
	public String getWorkspaceTemplateDescription(String workspaceIdentifier, Locale locale);
	
	/**
	 * Gets the internationalized workspace description label which is used as default workspace name.
	 * 
	 * @param workspaceIdentifier The current workspace.
	 * @param locale The current locale object.
	 * @return The label string.
	 */
	
	public String getWorkspaceTemplateLabel(String workspaceIdentifier, Locale locale);
	
	/**
	 * Gets the name, that is, an identifier which must be unique such that it can be used as a key in several
	 * implementation contexts.
	 * 
	 * @return The name of this workspace template implementation.
	 */
	
	public String getWorkspaceTemplateName();
	
	/**
	 * Checks whether this workspace supports navigation between documents.
	 *
	 * @return If so this returns true.
	 */
	
	public boolean hasInterDocNavigation();

	/**
	 * Checks whether this workspace allows document versioning.
	 *
	 * @return If so this returns true.
	 */
	
	public boolean isVersioningAllowed();
}
