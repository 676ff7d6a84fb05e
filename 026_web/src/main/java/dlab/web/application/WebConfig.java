/*
 * Holds the web application's settings as mutable properties with plain getters and setters. Only
 * the session inactivity timeout is normalised when read. toString lists the ports, the flags and
 * the timeout as key/value pairs through TextMessageMap.
 */
package dlab.web.application;

import dlab.util.text.TextMessageMap;

/**
 * Wrapper class for general web application settings.
 * 
 */
public class WebConfig {
	private Integer SSLPort;
	private Integer publicPort;
	private boolean secureAuthenticatedSession = false;
	private boolean secure = false;
	private boolean enforceAuthentication = false;
	/**
	 * Starts at 100 until the setter replaces it, and the setter also accepts null.
	 */
	private Integer uploadLimitMB = 100;
	/**
	 * Stays null until set; the getter swaps in the default rather than exposing null.
	 */
	private Integer maxInactiveIntervalSeconds;
	private static final int DEFAULT_INACTIVE_SECONDS = 3600;

	/**
	 * A null, zero or negative value yields 3600; for example, setting -5 returns 3600, while
	 * setting 900 returns 900.
	 */
	public int getMaxInactiveIntervalSeconds() {
		if (maxInactiveIntervalSeconds != null) {
			if (maxInactiveIntervalSeconds <= 0) {
				return DEFAULT_INACTIVE_SECONDS;
			} else {
				return maxInactiveIntervalSeconds;
			}
		} else {
			return DEFAULT_INACTIVE_SECONDS;
		}
	}

	public Integer getPublicPort() {
		return publicPort;
	}

	public Integer getSSLPort() {
		return SSLPort;
	}

	public Integer getUploadLimitMB() {
		return uploadLimitMB;
	}

	public boolean isEnforceAuthentication() {
		return enforceAuthentication;
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean isSecureAuthenticatedSession() {
		return secureAuthenticatedSession;
	}

	public void setEnforceAuthentication(boolean enforceAuthentication) {
		this.enforceAuthentication = enforceAuthentication;
	}

	public void setMaxInactiveIntervalSeconds(Integer maxInactiveIntervalSeconds) {
		this.maxInactiveIntervalSeconds = maxInactiveIntervalSeconds;
	}

	public void setPublicPort(Integer publicPort) {
		this.publicPort = publicPort;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setSecureAuthenticatedSession(boolean secureAuthenticatedSession) {
		this.secureAuthenticatedSession = secureAuthenticatedSession;
	}

	public void setSSLPort(Integer SSLPort) {
		this.SSLPort = SSLPort;
	}

	public void setUploadLimitMB(Integer uploadLimitMB) {
		this.uploadLimitMB = uploadLimitMB;
	}

	@Override
	public String toString() {
		TextMessageMap messages = new TextMessageMap();
		messages.add("publicPort", getPublicPort());
		messages.add("sslPort", getSSLPort());
		messages.add("isSecureAuthenticatedSession", isSecureAuthenticatedSession());
		// Uses the normalised getter, so an unset timeout is printed as 3600 rather than null.
		messages.add("maxInactiveIntervalSeconds", getMaxInactiveIntervalSeconds());
		messages.add("isSecure", isSecure());
		messages.add("isEnforceAuthentication", isEnforceAuthentication());
		return messages.toString();
	}
}
