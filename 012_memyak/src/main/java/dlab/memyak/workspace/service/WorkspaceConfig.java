package dlab.memyak.workspace.service;

import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.notification.INotificationObject;
import dlab.api.content.ocm.INodeEditAccessRoles;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.versioning.IVersionControl.VersioningAction;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.document.IDocumentTemplateInfo;
import dlab.api.memyak.workspace.AccessibilityClass;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.api.user.IRoles;
import dlab.content.mongo.MongoRepository;
import dlab.directory.Roles;
import dlab.memyak.document.data.GenericContent;
import dlab.memyak.workspace.administration.WorkspaceAdminDocumentTemplate;
import dlab.util.collection.CollectionUtils;
import dlab.util.json.JSON;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.web.application.DatenlaborApplication;
import dlab.web.locale.LocaleHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persisted configuration of one workspace: its access roles, locale, template, versioning, status
 * and priority setup. The status and priority controls and the mail notification object are built
 * lazily from the workspace template.
 */
public class WorkspaceConfig extends GenericContent implements IWorkspaceConfig, INodeEditAccessRoles, IDocumentTemplateInfo {
	private static final Logger logger = LoggerFactory.getLogger(WorkspaceConfig.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The four notification hooks are left empty, so changes to the configuration itself notify no
	 * commenters, creators, responsible users or subscribers.
	 */
	@Override
	protected void addCommentNotification(Map<String, INotificationObject> notificaionObjects) {}

	@Override
	protected void addCreatorNotification(Map<String, INotificationObject> notificaionObjects) {}

	@Override
	protected void addResponsibilityNotification(Map<String, INotificationObject> notificaionObjects) {}

	@Override
	protected void addSubscriptionNotification(Map<String, INotificationObject> notificaionObjects) {}

	/**
	 * Auto check-in only logs at debug level, so an automatic check-in never makes a version of
	 * this object.
	 */
	@Override
	public void approachForAutoCheckIn() {
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace configuration will not be versioned.");
		}
	}

	/**
	 * A new configuration starts hidden, while setHidden(null) turns it visible, so an unset flag
	 * and a null flag do not mean the same thing.
	 */
	private boolean hidden = true;

	private IMailNotificationConfig mailNotificationObject;

	/**
	 * The stored notification configuration; the loader may set it before the template name the
	 * notification object is built from, so it is applied again whenever that object is built.
	 */
	private String mailNotificationConfig;

	private String startupId;

	private IPriorityControl priorityControl;
	private IStatusControl statusControl;
	private String[] workspaceAccessRoles;

	private String[] workspaceAdminAccessRoles;
	private String[] workspaceEditAccessRoles;

	private String workspaceIdentifier;

	private Locale workspaceLocale;

	private String workspaceTemplateName;

	private String workspaceToAdministrateName;
	private String statusInfo;
	private String priorityInfo;


	private VersioningAction versioningAction;

	/** holds either a {@link List} of status values - default status values are used for each document type - or a Map of all
	 * stati arranged per document type
	 */
	private Object customStatusConfig;

	/** holds documentPresets for form infos. Usually this would be something like:
	 * <pre>
	 * {
	 *    DociumentType1: {tagWords:["tag1","tag2"]},
	 *    DociumentType2: {tagWords:["tag1","tag2"]},
	 *    DociumentType3: {tagWords:["tag1","tag2"]},
	 *    ...
	 * }
	 * <pre>
	 */
	private Object documentPresets;

	/**
	 * The most open level found among all access, edit and admin roles wins. OPEN beats
	 * AUTHENTICATED in any order, e.g. [AUTHENTICATED_ROLE, ANONYMOUS_ROLE] gives OPEN. With no
	 * matching role, or null roles, the result is RESTRICTED.
	 */
	@Override
	public AccessibilityClass getAccessibilityClass() {
		IRoles roles = getWorkspaceAllAccessRoles();
		AccessibilityClass accessClass = AccessibilityClass.RESTRICTED;
		if (roles != null) {
			for (String role : roles) {
				if (role != null) {
					if (role.equals("ANONYMOUS_ROLE")) {
						accessClass = AccessibilityClass.OPEN;
					} else if (role.equals("AUTHENTICATED_ROLE") && !accessClass.equals(AccessibilityClass.OPEN)) {
						accessClass = AccessibilityClass.AUTHENTICATED;
					}
				}
			}
			return accessClass;
		}
		return accessClass;
	}

	/**
	 * @return the customStatusConfig
	 */
	public String getCustomStatusConfig() {
		if (customStatusConfig != null && customStatusConfig instanceof List) {
			return JSON.toString((List<?>) customStatusConfig);
		} else
		if (customStatusConfig != null && customStatusConfig instanceof Map) {
			return JSON.toString((Map<String, ?>) customStatusConfig);
		} else {
			return null;
		}
	}

	/**
	 * @return the customStatusConfig for the current document type
	 */
	@Override
	public Collection<String> getCustomStatusConfig(String documentType) {
		// A List applies the same status values to every document type. A Map is looked up by
		// document type. A type that is absent or not mapped to a List gets the shared empty list,
		// so callers must not modify the result.
		if (customStatusConfig != null && customStatusConfig instanceof List) {
			return CollectionUtils.toStringCollection((Collection<?>) customStatusConfig, new ArrayList<String>(), getWorkspaceLocale());
		} else
		if (customStatusConfig != null && customStatusConfig instanceof Map) {
			Object status = ((Map<String, ?>) customStatusConfig).get(documentType);
			if (status != null && status instanceof List) {
				return CollectionUtils.toStringCollection((Collection<?>) status, new ArrayList<String>(), getWorkspaceLocale());
			} else {
				return CollectionUtils.EMPTY_STRING_LIST;
			}
		} else {
			return CollectionUtils.EMPTY_STRING_LIST;
		}
	}

	/**
	 * @return the documentPresets
	 */
	public String getDocumentPresets() {
		if (documentPresets != null && documentPresets instanceof Map) {
			return JSON.toString((Map<String, ?>) documentPresets);
		}
		return null;
	}

	/**
	 * @return the documentPresets for the given document type
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getDocumentPresets(String documentType) {
		// Returns the preset map itself, not a copy, so changes made by the caller alter the
		// stored presets. Null means no presets for that type.
		if (documentPresets != null && documentPresets instanceof Map) {
			Object preset = ((Map<String, ?>) documentPresets).get(documentType);
			if (preset != null && preset instanceof Map) {
				return (Map<String, Object>) preset;
			}
		}
		return null;
	}

	/**
	 * Gets the class representing the workspace administration document.
	 * @return workspace administration document class
	 */
	@Override
	@IgnoreForHistory
	public Class<? extends IDocumentTemplate<?>> getDocumentTemplateClass() {
		return WorkspaceAdminDocumentTemplate.class;
	}

	/**
	 * Gets classname of workspace administration document template.
	 * @return classname of workspace administration document template
	 */
	@Override
	@IgnoreForHistory
	public String getDocumentTemplateClassName() {
		return getDocumentTemplateClass().getName();
	}

	/**
	 * The document type to use.
	 * @return document type
	 */
	@Override
	@IgnoreForHistory
	public String getDocumentType() {
		// Empty string, because the configuration document has no document type of its own.
		return "";
	}

	public String getMailNotificationConfig() {

		return getMailNotificationObject() != null ? getMailNotificationObject().getNotificationConfig() : null;
	}

	/**
	 * Gets mail notification object to use. The mail notification object is created by the {@link IWorkspaceTemplate}
	 * configured for this workspace.
	 * @return mail notification object
	 */
	@Override
	@IgnoreForHistory
	public IMailNotificationConfig getMailNotificationObject() {

		// Built only while a template name is set and the template resolves. If either is missing,
		// null is returned and the next call tries again.
		if (mailNotificationObject == null && getWorkspaceTemplateName() != null) {
			// create from workspace template definition
			IWorkspaceTemplate workspaceTemplate = getWorkspaceService().getWorkspaceTemplate(getWorkspaceTemplateName());
			if (workspaceTemplate != null) {
				mailNotificationObject = workspaceTemplate.createMailNotificationConfig(getWorkspaceToAdministrateName());
				if (mailNotificationObject != null && mailNotificationConfig != null) {
					mailNotificationObject.setNotificationConfig(mailNotificationConfig);
				}
			}
		}
		return mailNotificationObject;
	}

	/**
	 * Node edit access is granted to the workspace admin roles.
	 * @return display roles to check for workspace node edit access
	 */
	@IgnoreForHistory
	public String getNodeEditAccessDisplayRoles() {
		return getWorkspaceAdminAccessDisplayRoles();
	}

	/**
	 * Node edit access is granted to the workspace admin roles.
	 * @return roles to allow edit access
	 */
	@IgnoreForHistory
	public String[] getNodeEditAccessRoles() {
		return workspaceAdminAccessRoles;
	}

	/**
	 * Priority control to use. This instance is initialized from the workspace template.
	 * @return priority control to use
	 */
	@Override
	@IgnoreForHistory
	public IPriorityControl getPriorityControl() {
		// The control class comes from the template. A template that cannot be created makes
		// getWorkspaceTemplate return null, and this line then throws NullPointerException.
		// Instantiation errors are rethrown unchecked.
		if (priorityControl == null) {
			Class<? extends IPriorityControl> controlClass = getWorkspaceTemplate().getPriorityControlClass();
			try {
				priorityControl = controlClass.newInstance();
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
			if (priorityControl != null && (priorityControl instanceof IWorkspaceName)) {
				((IWorkspaceName) priorityControl).setWorkspaceName(getWorkspaceToAdministrateName());
			}
		}
		// Fills priorityInfo as a side effect, so that onBeforeStore can record the values string
		// in history.
		if (StringUtils.isEmpty(priorityInfo) && priorityControl != null) {
			priorityInfo = priorityControl.getPriorityValuesString();
		}
		return priorityControl;
	}

	@IgnoredContent
	public String getPriorityInfo() {
		// Reads only an existing control and never creates one, so the result stays null until
		// getPriorityControl has run.
		if (StringUtils.isEmpty(priorityInfo) && priorityControl != null) {
			priorityInfo = priorityControl.getPriorityValuesString();
		}
		return priorityInfo;
	}

	/**
	 * Gets identifier of the start up document.
	 * @return start up document identifier
	 */
	@Override
	public String getStartUpDocumentIdentifier() {
		return startupId;
	}

	/**
	 * Status control to use. This instance is initialized from the workspace template.
	 * @return status control to use
	 */
	@Override
	@IgnoreForHistory
	public IStatusControl getStatusControl() {
		// Same lazy setup as getPriorityControl, using the template's status control class. A
		// control that needs the workspace name receives it once, when it is created.
		if (statusControl == null) {
			Class<? extends IStatusControl> controlClass = getWorkspaceTemplate().getStatusControlClass();
			try {
				statusControl = controlClass.newInstance();
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
			if (statusControl != null && (statusControl instanceof IWorkspaceName)) {
				((IWorkspaceName) statusControl).setWorkspaceName(getWorkspaceToAdministrateName());
			}
		}
		if (StringUtils.isEmpty(statusInfo) && statusControl != null) {
			statusInfo = statusControl.getStatusValuesString();
		}
		return statusControl;
	}

	@IgnoredContent
	public String getStatusInfo() {
		// Reads only an existing control and never creates one, so the result stays null until
		// getStatusControl has run.
		if (StringUtils.isEmpty(statusInfo) && statusControl != null) {
			statusInfo = statusControl.getStatusValuesString();
		}
		return statusInfo;
	}

	/**
	 * Gets subject of object. Subject is used for both notification subject and the navigation name to distinguish between
	 * different workspaces. In order for notification to work properly the subject must be the workspace name.
	 * @return subject
	 */
	@Override
	public String getSubject() {
		return getWorkspaceToAdministrateName();
	}

	/** @return {@link VersioningAction} defined for workspace */
	@Override
	public VersioningAction getVersioningAction() {
		// ON_DEMAND is the default and is written into the field, so null is never returned.
		if (versioningAction == null) {
			versioningAction = VersioningAction.ON_DEMAND;
		}
		return versioningAction;
	}

	public String getVersioningConfig() {
		return getVersioningAction().name();
	}

	@IgnoreForHistory
	public String getWorkspaceAccessDisplayRoles() {
		return new Roles(getWorkspaceAccessRoles()).toString();
	}

	/**
	 * Gets roles defining reading access to this workspace. Default workspace roles are available from
	 * {@link #getWorkspaceTemplate()}.
	 * @return workspace access roles
	 */
	@IgnoreForHistory
	public String[] getWorkspaceAccessRoles() {
		return workspaceAccessRoles;
	}

	@IgnoreForHistory
	public String getWorkspaceAdminAccessDisplayRoles() {
		return new Roles(getWorkspaceAdminAccessRoles()).toString();
	}

	/**
	 * Gets roles defining administrative access to this workspace. Default workspace roles are available from
	 * {@link #getWorkspaceTemplate()}.
	 * @return workspace admin access roles
	 */
	@IgnoreForHistory
	public String[] getWorkspaceAdminAccessRoles() {
		return workspaceAdminAccessRoles;
	}

	/**
	 * Gets all roles to {@link #getWorkspaceAccessRoles()}, {@link #getWorkspaceEditAccessRoles()} and
	 * {@link #getWorkspaceAdminAccessRoles()}. Default workspace roles are available from
	 * {@link #getWorkspaceTemplate()}.
	 * @return all workspace access roles
	 */
	@Override
	@IgnoreForHistory
	public String getWorkspaceAllAccessDisplayRoles() {
		// The roles merged here are never used; the result is built anew by
		// getWorkspaceAllAccessRoles, which merges the same three arrays.
		Roles roles = new Roles(getWorkspaceAccessRoles());

		roles.addAll(getWorkspaceEditAccessRoles());
		roles.addAll(getWorkspaceAdminAccessRoles());

		return getWorkspaceAllAccessRoles().toString();
	}

	/**
	 * Gets all roles to {@link #getWorkspaceAccessRoles()}, {@link #getWorkspaceEditAccessRoles()} and
	 * {@link #getWorkspaceAdminAccessRoles()}. Default workspace roles are available from
	 * {@link #getWorkspaceTemplate()}.
	 * @return all workspace access roles
	 */
	public IRoles getWorkspaceAllAccessRoles() {
		Roles roles = new Roles(getWorkspaceAccessRoles());

		roles.addAll(getWorkspaceEditAccessRoles());
		roles.addAll(getWorkspaceAdminAccessRoles());

		return roles;
	}

	/**
	 * Built by reparsing the admin display string, not the admin role array itself.
	 */
	public IRoles getWorkspaceAllAdminAccessRoles() {
		return new Roles(getWorkspaceAdminAccessDisplayRoles());
	}

	/**
	 * Gets all roles to {@link #getWorkspaceEditAccessRoles()} and {@link #getWorkspaceAdminAccessRoles()}. Default workspace roles are available from
	 * {@link #getWorkspaceTemplate()}.
	 * @return all workspace edit access roles
	 */
	@IgnoreForHistory
	public String getWorkspaceAllEditAccessDisplayRoles() {
		return getWorkspaceAllEditAccessRoles().toString();
	}

	public IRoles getWorkspaceAllEditAccessRoles() {
		Roles roles = new Roles(getWorkspaceEditAccessRoles());

		roles.addAll(getWorkspaceAdminAccessRoles());

		return roles;
	}


	@Override
	@IgnoreForHistory
	public IWorkspaceConfig getWorkspaceConfig() {
		return this;
	}

	@IgnoreForHistory
	public String getWorkspaceEditAccessDisplayRoles() {
		return new Roles(getWorkspaceEditAccessRoles()).toString();
	}

	/**
	 * Roles defining edit access to this workspace. Default workspace roles are available from {@link #getWorkspaceTemplate()}.
	 * @return workspace edit access roles
	 */
	@IgnoreForHistory
	public String[] getWorkspaceEditAccessRoles() {
		return workspaceEditAccessRoles;
	}

	/**
	 * @return the workspace identifier
	 */
	@Override
	public String getWorkspaceIdentifier() {
		return workspaceIdentifier;
	}

	/**
	 * Gets workspace locale.
	 * @return workspace locale
	 */
	@Override
	@IgnoreForHistory
	public Locale getWorkspaceLocale() {
		return workspaceLocale;
	}

	public String getWorkspaceLocaleCode() {
		return getWorkspaceLocale() == null
			? null
			: getWorkspaceLocale().toString();
	}

	/**
	 * Gets template used by this workspace.
	 * @return workspace template
	 */
	@Override
	@IgnoreForHistory
	public IWorkspaceTemplate getWorkspaceTemplate() {
		// Creates a new template instance on every call through its no-arg constructor. Any
		// failure, including a null template name, is logged and gives null.
		try {
			return (IWorkspaceTemplate) Class.forName(getWorkspaceTemplateName()).newInstance();
		} catch (Throwable t) {
			logger.error("Workspace template could not be instantiated", t);
			return null;
		}
	}

	@Override
	public String getWorkspaceTemplateName() {
		return workspaceTemplateName;
	}

	/**
	 * @return the workspaceToAdministrateName
	 */
	@Override
	@IgnoreForHistory
	public String getWorkspaceToAdministrateName() {
		// with a Mongo repository the workspace name of this content is used
		if (DatenlaborApplication.get().getRepository() instanceof MongoRepository) {
			return getWorkspaceName();
		} else {
			return workspaceToAdministrateName;
		}
	}

	/**
	 * Gets public state of this workspace.
	 * @return true, if workspace is not public
	 */
	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean isTaskControlEnabled() {
		return false;
	}

	@Override
	public IWorkspaceConfig loadWorkspaceConfig() throws Exception {
		return this;
	}

	@Override
	public void onBeforeStore() {
		// determine changes in case this object was persisted
		Map<String, String> initialData = null;
		if (!isNew()) {
			Object domainObject = loadContentObject(this);
			initialData = StringUtils.toStringMap(domainObject, getWorkspaceLocale(), "\n", new Class[]{IgnoreForHistory.class});
			// The cached info strings are recorded as part of the old state and then cleared, so
			// the current state computes them again from the controls.
			initialData.put("statusInfo", this.getStatusInfo());
			initialData.put("priorityInfo", this.getPriorityInfo());
			this.statusInfo = null;
			this.priorityInfo = null;
		}

		if (initialData != null) {
			// store changes
			Map<String, String> currentData = StringUtils.toStringMap(this, getWorkspaceLocale(), "\n", new Class[]{IgnoreForHistory.class});
			determineHistory(initialData, currentData);
		}
	}

	/**
	 * Sets customStatusConfig as {@link List}, {@link Map} or <code>null</code>, which is interpreted as NOP.
	 * @param customStatusConfig the customStatusConfig to set. Configuration must be one of the following:
	 * <ul>
	 *    <li>Array of status values
	 *    <li>Map[DocumentTypeName=>Array of status values]
	 * </ul>
	 * Status values may be strings or Maps using a 'defaultValue' and a 'values' entry, e.g.:
	 * <pre>
	 *   {"defaultValue":"foo","values":["foo","bar"]}
	 * <pre>
	 * or outside a map:
	 * <pre>
	 *    [
	 *      {"defaultValue":"foo","values":["foo","bar"]},
	 *      "bar"
	 *    ]
	 * <pre>
	 * or in a map:
	 * <pre>
	 * {
	 *    DociumentType1: ["bar", "foo"],
	 *    DociumentType2: [{"defaultValue":"foo","values":["foo","bar"]}],
	 *    DociumentType3: ["bar"],
	 *    ...
	 * }
	 * </pre>
	 */
	public void setCustomStatusConfig(String customStatusConfig) {
		try {
			// An input that cannot be parsed is ignored and the previous value stays. An input
			// that parses to null clears the value only when the string is empty.
			Object config = JSON.parse(customStatusConfig);
			if (config != null) {
				this.customStatusConfig = config;
			} else if (StringUtils.isEmpty(customStatusConfig)) {
				this.customStatusConfig = null;
			}
		} catch (Throwable ignore) {
			return;
		}
	}

	/**
	 * @param documentPresets the JSON documentPresets to set, a map indexed by document type, e.g.:
	 * <pre>
	 * {
	 *    DociumentType1: {tagWords:["tag1","tag2"]},
	 *    DociumentType2: {tagWords:["tag1","tag2"]},
	 *    DociumentType3: {tagWords:["tag1","tag2"]},
	 *    ...
	 * }
	 * </pre>
	 */
	public void setDocumentPresets(String documentPresets) {
		try {
			// Only a JSON object is accepted. A non-empty string that is not an object leaves the
			// old presets in place.
			Object config = JSON.parse(documentPresets);
			if (config != null && (config instanceof Map)) {
				this.documentPresets = config;
			} else if (StringUtils.isEmpty(documentPresets)) {
				this.documentPresets = null;
			}
		} catch (Throwable ignore) {
			return;
		}
	}

	@Override
	public void setDocumentTemplateClass(Class<? extends IDocumentTemplate<?>> documentTemplateClass) {
		; // NOP since we always use WorkspaceAdminDocumentTemplate
	}

	@Override
	public void setDocumentTemplateClassName(String documentTemplateName) {
		; // NOP since we always use WorkspaceAdminDocumentTemplate
	}

	public void setHidden(Boolean isHidden) {
		if (isHidden == null) {
			this.hidden = false;
		} else {
			this.hidden = isHidden;
		}
	}

	public void setMailNotificationConfig(String mailNotificationConfig) {
		this.mailNotificationConfig = mailNotificationConfig;
		if (getMailNotificationObject() != null) {
			getMailNotificationObject().setNotificationConfig(mailNotificationConfig);
		}
	}

	/**
	 * Node edit access is the same thing as admin access, so this setter overwrites
	 * workspaceAdminAccessRoles.
	 */
	public void setNodeEditAccessRoles(String[] nodeEditAccessRoles) {
		this.workspaceAdminAccessRoles = nodeEditAccessRoles;
	}

	public void setStartUpDocumentIdentifier(String startUpDocumentIdentifier) {
		startupId = startUpDocumentIdentifier;
	}

	public void setVersioningAction(VersioningAction versioningAction) {
		this.versioningAction = versioningAction;
	}

	/**
	 * An empty or unknown name resets the action to null, which the getter then reads as
	 * ON_DEMAND.
	 */
	public void setVersioningConfig(String name) {
		try {
			if (StringUtils.isNotEmpty(name)) {
				this.versioningAction = VersioningAction.valueOf(name);
			} else {
				this.versioningAction = null;
			}
		} catch (Throwable t) {
			this.versioningAction = null;
		}
	}

	public void setWorkspaceAccessRoles(String[] workspaceAccessRoles) {
		this.workspaceAccessRoles = workspaceAccessRoles;
	}

	public void setWorkspaceAdminAccessRoles(String[] workspaceAdminAccessRole) {
		this.workspaceAdminAccessRoles = workspaceAdminAccessRole;
	}

	public void setWorkspaceEditAccessRoles(String[] workspaceEditAccessRoles) {
		this.workspaceEditAccessRoles = workspaceEditAccessRoles;
	}

	/**
	 * Sets the workspace identifier, transforming the given workspace name to URL params.
	 * @param name the wsName to set
	 * @see StringUtils#transformToUrlParam(String)
	 */
	public void setWorkspaceIdentifier(String name) {
		workspaceIdentifier = StringUtils.transformToUrlParam(name);
	}

	public void setWorkspaceLocale(Locale workspaceLocale) {
		this.workspaceLocale = workspaceLocale;
	}

	/**
	 * A code with a country gives a language and country locale. Otherwise only the language code
	 * is used.
	 */
	public void setWorkspaceLocaleCode(String workspaceLocaleCode) {
		if (workspaceLocaleCode == null) {
			setWorkspaceLocale(null);
		} else if (LocaleHelper.getCountryCode(workspaceLocaleCode) != null) {
			setWorkspaceLocale(new Locale(LocaleHelper.getLanguageCode(workspaceLocaleCode), LocaleHelper.getCountryCode(workspaceLocaleCode)));
		} else {
			setWorkspaceLocale(new Locale(LocaleHelper.getLanguageCode(workspaceLocaleCode)));
		}
	}

	public void setWorkspaceTemplateName(String workspaceTemplateName) {

		// The cached mail, priority and status objects came from the old template, so they are
		// dropped and rebuilt from the new template when next needed.
		if (StringUtils.isDifferent(workspaceTemplateName, this.workspaceTemplateName)) {
			logger.debug("replacing " + TextMessage.message("workspaceTemplateName", this.workspaceTemplateName) + " with " + TextMessage.message("name", workspaceTemplateName)
				+ " and therefore resetting mailNotificationObject");
			mailNotificationObject = null;
			priorityControl = null;
			statusControl = null;
		}

		this.workspaceTemplateName = workspaceTemplateName;
	}

	/**
	 * Sets the workspace name to administrate.
	 * @param newName the workspaceToAdministrateName to set
	 */
	@Override
	public void setWorkspaceToAdministrateName(String newName) {

		// The mail notification object was created for the old workspace name, so it is dropped.
		// The status and priority controls keep the name they were given when they were created.
		if (StringUtils.isDifferent(newName, workspaceToAdministrateName)) {
			logger.debug("replacing " + TextMessage.message("workspaceName", workspaceToAdministrateName) + " with " + TextMessage.message("name", newName)
				+ " and therefore resetting mailNotificationObject");
			mailNotificationObject = null;
		}

		workspaceToAdministrateName = newName;
	}

	@Override
	public String toString() {
		TextMessageMap bundle = new TextMessageMap();
		bundle.add("workspaceToAdministerName", getWorkspaceToAdministrateName());
		bundle.add("workspaceTemplateName", getWorkspaceTemplateName());
		bundle.add("workspaceLocale", (getWorkspaceLocale() != null) ? getWorkspaceLocale().getDisplayName(Locale.ENGLISH) : null);

		bundle.add("startUpDocumentIdentifier", getStartUpDocumentIdentifier());
		bundle.add("workspaceAccessRoles", getWorkspaceAccessDisplayRoles());
		bundle.add("workspaceEditAccessRoles", getWorkspaceEditAccessDisplayRoles());
		bundle.add("workspaceAdminAccessRoles", getWorkspaceAdminAccessDisplayRoles());

		bundle.add("mailNotification", getMailNotificationConfig());
		
		bundle.add("versioningConfig", getVersioningConfig());

		bundle.add("customStatus", getCustomStatusConfig());

		return bundle.toString();
	}
}
