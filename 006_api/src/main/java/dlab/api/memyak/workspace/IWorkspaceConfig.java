package dlab.api.memyak.workspace;

import dlab.api.content.ocm.ICreatedInfo;
import dlab.api.content.ocm.IWorkspaceAccessRoles;
import dlab.api.content.ocm.IWorkspaceAdminAccessRoles;
import dlab.api.content.ocm.IWorkspaceEditAccessRoles;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IVersionControl;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.memyak.document.IDocumentTemplateInfo;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.api.status.IStatusControler;
import dlab.api.user.IRoles;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * This interface defines the base interface for workspace configurations. Common workspace properties that all workspaces must
 * have are defined here.
 */

public interface IWorkspaceConfig extends IWorkspaceAccessRoles, IWorkspaceAdminAccessRoles, IWorkspaceEditAccessRoles,
	IDocumentTemplateInfo, ICreatedInfo, IStatusControler, Serializable
{
	/**
	 * Gets the workspace description string.
	 * 
	 * @return The workspace description.
	 */

	public abstract String getAbstract();
	
	/**
	 * Gets the accessibility class of the workspace.
	 * 
	 * @return The accessibility class.
	 */
	
	public abstract AccessibilityClass getAccessibilityClass();
	
	/**
	 * Gets the string representation of custom status configuration for this workspace.
	 * 
	 * @return The custom status configuration as string representation.
	 */
	
	public abstract String getCustomStatusConfig();
	
	/**
	 * Gets a string collection of custom status configuration for a specific document type.
	 * 
	 * @param type The current document type.
	 * @return The collection object.
	 */
	
	@IgnoredContent
	public abstract Collection<String> getCustomStatusConfig(String type);
	
	/**
	 * Gets the string representation of document presets to be used for related document creation.
	 * 
	 * @return The document preset configuration as string representation.
	 */
	
	public abstract String getDocumentPresets();
	
	/**
	 * Gets a string map of document presets to be used for related document creation.
	 * 
	 * @param type The current document type.
	 * @return The map object.
	 */
	
	public abstract Map<String, Object> getDocumentPresets(String type);
	
	/**
	 * Gets the message notification string representing the workspace related configuration of e-mail notification
	 * on content changes.
	 * 
	 * @return The notification config. If the default settings are configured, a default configuration string is
	 * created.
	 */
	
	public abstract String getMailNotificationConfig();

	/**
	 * Gets the message notification object representing the workspace related configuration of e-mail notification
	 * on content changes.
	 * 
	 * @return The notification config.
	 */
	
	@IgnoredContent
	public abstract IMailNotificationConfig getMailNotificationObject();

	/**
	 * Gets the custom priority control object of the workspace if existing.
	 * 
	 * @return The priority control related to a workspace, in particularly related to a task.
	 */
	
	public abstract IPriorityControl getPriorityControl();
	
	/**
	 * Gets the startup document if defined.
	 * 
	 * @return The document identifier.
	 */
	
	public abstract String getStartUpDocumentIdentifier();
	
	/**
	 * Gets the custom status control object of the workspace if existing.
	 * 
	 * @return The status control related to a workspace, in particularly related to a task.
	 */
	
	public abstract IStatusControl getStatusControl();
		
	/**
	 * Gets the current versioning action.
	 * 
	 * @return The action.
	 */
	
	@IgnoredContent @IgnoreForHistory
	public abstract IVersionControl.VersioningAction getVersioningAction();
	
	/**
	 * Gets the workspace related configuration of versioning behaviour. The configuration
	 * string values can be used to configure the required properties of the implemented
	 * version control mechanism.
	 * 
	 * @return The versioning config. If the default settings are configured, a default configuration string is
	 * created.
	 */
	
	public abstract String getVersioningConfig();

	/**
	 * Gets a string representation of the workspace-related access roles including access display roles in order to define
	 * who can access this workspace. In addition to the role objects this includes also the respective parent roles, and, in
	 * case of a role synchronization, the synchronization roles.
	 * 
	 * @return The workspace access display role string.
	 */
	
	@IgnoredContent
	public abstract String getWorkspaceAllAccessDisplayRoles();
	
	/**
	 * Gets the outermost workspace access roles to which a workspace is related to. In addition to the role objects this includes
	 * also the respective parent roles, and, in case of a role synchronization, the synchronization roles.
	 * 
	 * @return The roles.
	 */
	
	@IgnoredContent
	public abstract IRoles getWorkspaceAllAccessRoles();
		
	/**
	 * Gets the outermost workspace admin access roles to which a workspace is related to. In addition to the role objects this
	 * includes also the respective parent roles, and, in case of a role synchronization, the synchronization roles.
	 * 
	 * @return The roles.
	 */
	
	@IgnoredContent
	public abstract IRoles getWorkspaceAllAdminAccessRoles();
	
	/**
	 * Gets a string representation of the workspace-related edit access roles including access display roles in order to define
	 * who can edit this workspace configuration. In addition to the role objects this includes also the respective parent roles,
	 * and, in case of a role synchronization, the synchronization roles.
	 * 
	 * @return The workspace edit access display role string.
	 */
	
	@IgnoredContent
	public abstract String getWorkspaceAllEditAccessDisplayRoles();
	
	/**
	 * Gets the outermost workspace edit access roles to which a workspace is related to. In addition to the role objects this includes
	 * also the respective parent roles, and, in case of a role synchronization, the synchronization roles.
	 * 
	 * @return The roles.
	 */
	
	@IgnoredContent
	public abstract IRoles getWorkspaceAllEditAccessRoles();
	
	/**
	 * Gets the workspace identifier.
	 * 
	 * @return The name.
	 */
	
	public abstract String getWorkspaceIdentifier();

	/**
	 * Gets the workspace locale for internationalization, normalized to its String representation in order to
	 * be processed as java resource bundle keys.
	 * 
	 * @return The workspace locale string representation.
	 */
	
	public abstract String getWorkspaceLocaleCode();

	/**
	 * Gets the workspace locale.
	 * 
	 * @return The locale instance.
	 */
	
	@IgnoredContent
	public abstract Locale getWorkspaceLocale();
	
	/**
	 * Gets the workspace template related to this workspace.
	 * 
	 * @return The template instance.
	 */
	
	@IgnoredContent
	public abstract IWorkspaceTemplate getWorkspaceTemplate();
	
	/**
	 * Gets the name of the workspace template related to this workspace.
	 * 
	 * @return The name string representation.
	 */
	
	public abstract String getWorkspaceTemplateName();
	
	/**
	 * Gets the name of the workspace to be administrated by this workspace configuration.
	 * 
	 * @return The name.
	 */
	
	public abstract String getWorkspaceToAdministrateName();
	
	/**
	 * Checks whether this workspace is hidden from the workspace list view and from related views.
	 * 
	 * @return If this method returns true, then this workspace is hidden.
	 */
	
	public abstract boolean isHidden();

	/**
	 * Sets the workspace description string.
	 * 
	 * @param abstractText The abstract as string with special characters inside.
	 */
	
	public abstract void setAbstract(String abstractText);

	/**
	 * Sets the configuration string that represents the custom workspace status information.
	 * 
	 * @param statusConfig The configuration string with separator characters (",").
	 */
	
	public abstract void setCustomStatusConfig(String statusConfig);

	/**
	 * Sets the configuration string that represents the document presets to be used for related document creation.
	 * 
	 * @param presetConfig The configuration string with separator characters (",").
	 */
	
	public abstract void setDocumentPresets(String presetConfig);

	/**
	 * Sets the flag to decide whether this workspace should be hidden from the workspace list view and related views.
	 * If the user is not an admin he cannot see this workspace in the workspace list as soon as this is set to true.
	 * 
	 * @param hidden If this method is set with true, then this workspace is hidden. All attempts to get the config of this
	 * workspace by usual requests are rejected.
	 */
	
	public abstract void setHidden(Boolean hidden);

	/**
	 * Sets the message notification configuration to be used to determine if e-mail notification for changed and added
	 * content is sent to given users.
	 * 
	 * @param notifyAccessRoles The access roles to be notified.
	 */
	
	public abstract void setMailNotificationConfig(String notifyAccessRoles);

	/**
	 * Sets the startup document identifier of this workspace.
	 * 
	 * @param documentIdentifier The document identifier with separator character (":").
	 */
	
	public abstract void setStartUpDocumentIdentifier(String documentIdentifier);
	
	/**
	 * Sets the current versioning action.
	 * 
	 * @param action The action to be set.
	 */
	
	@IgnoredContent
	public abstract void setVersioningAction(IVersionControl.VersioningAction action);
	
	/**
	 * Sets the workspace related configuration of versioning behaviour. The configuration
	 * string values can be used to configure the required properties of the implemented
	 * version control mechanism.
	 * 
	 * @param versioningAction The versioning configuration to be set.
	 */
	
	public abstract void setVersioningConfig(String versioningAction);

	/**
	 * Sets the workspace identifier. Make sure that no white space or German umlauts etc. are inside the identifier string.
	 * 
	 * @param workspaceIdentifier The name.
	 */
	
	public abstract void setWorkspaceIdentifier(String workspaceIdentifier);
	
	/**
	 * Sets the workspace locale.
	 * 
	 * @param workspaceLocale The locale instance.
	 */
	
	@IgnoredContent
	public abstract void setWorkspaceLocale(Locale workspaceLocale);
	
	/**
	 * Sets the workspace locale string representation.
	 * 
	 * @param workspaceLocaleCode The workspace locale string representation.
	 */
	
	public abstract void setWorkspaceLocaleCode(String workspaceLocaleCode);

	/**
	 * Sets the workspace template related to this workspace. The workspace template is the decisive role
	 * during any workspace initialization.
	 * 
	 * @param templateName The name of the template.
	 */
	
	public abstract void setWorkspaceTemplateName(String templateName);

	/**
	 * Sets the name of the workspace to administrate.
	 * 
	 * @param workspaceName The name.
	 */
	
	public abstract void setWorkspaceToAdministrateName(String workspaceName);
}
