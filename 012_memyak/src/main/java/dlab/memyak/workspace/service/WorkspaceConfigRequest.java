package dlab.memyak.workspace.service;

import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceConfigRequest;
import dlab.util.text.TextMessageMap;

import java.security.Principal;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Request and response in one object: the caller sets the name, user, locale and time zone, and
 * the workspace service fills in workspaceConfig.
 */
public class WorkspaceConfigRequest implements IWorkspaceConfigRequest {
	private static final long serialVersionUID = 1L;

	// request
	/** workspace name => request */ private String name;
	/** principal making the request => request */ private Principal user;
	/** user locale*/ private Locale userLocale;
	/** user time zone*/ private TimeZone userTimeZone;
	// result
	/** workspace config => result */ private IWorkspaceConfig workspaceConfig;

	/*
	 * @see dlab.api.memyak.workspace.IWorkspaceConfigRequest#getWorkspaceName()
	 */
	@Override
	public String getWorkspaceName() {
		return name;
	}


	/*
	 * @see dlab.api.memyak.workspace.IWorkspaceConfigRequest#getUser()
	 */
	@Override
	public Principal getUser() {
		return user;
	}


	/**
	 * Locale of user as provided via client info, e.g. a web client.
	 * @return the userLocale
	 */
	@Override
	public Locale getUserLocale() {
		return userLocale;
	}


	/**
	 * Time zone of user as defined on client side, e.g. using a web browser.
	 * @return the userTimeZone
	 */
	@Override
	public TimeZone getUserTimeZone() {
		return userTimeZone;
	}


	/*
	 * @see dlab.api.memyak.workspace.IWorkspaceConfigRequest#getWorkspaceConfig()
	 */
	@Override
	public IWorkspaceConfig getWorkspaceConfig() {
		return workspaceConfig;
	}

	/**
	 * Set workspace name.
	 */
	@Override
	public void setWorkspaceName(String name) {
		this.name = name;
	}

	/**
	 * Sets user.
	 */
	@Override
	public void setUser(Principal user) {
		this.user = user;
	}

	/**
	 * @param userLocale the userLocale to set
	 */
	@Override
	public void setUserLocale(Locale userLocale) {
		this.userLocale = userLocale;
	}

	/**
	 * @param userTimeZone the userTimeZone to set
	 */
	@Override
	public void setUserTimeZone(TimeZone userTimeZone) {
		this.userTimeZone = userTimeZone;
	}

	/**
	 * Set workspace config.
	 */
	@Override
	public void setWorkspaceConfig(IWorkspaceConfig workspaceConfig) {
		this.workspaceConfig = workspaceConfig;
	}

	/**
	 * Locale and time zone are left out of the text form.
	 */
	@Override
	public String toString() {
		TextMessageMap message = new TextMessageMap();
		message.add("workspaceName", getWorkspaceName());
		message.add("user", getUser());
		message.add("workspaceConfig", getWorkspaceConfig());

		return message.toString();
	}
}
