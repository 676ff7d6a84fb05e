/*
 * Holds the web application's configuration: services, flags and settings that are set through
 * setters and read back through getters. Its only logic links the who-is-here service to the
 * repository. Whichever of setRepository and setWhoIsHereService is called second registers the
 * service with the repository's activity observer, provided the service implements
 * IActivityListener. toString collects every value except redirectUrl into a TextMessageMap for
 * logging.
 */
package dlab.web.application;

import dlab.api.content.IRepository;
import dlab.api.content.node.action.IActivityListener;
import dlab.api.mail.IMailScheduler;
import dlab.api.mail.IMailService;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.online.awareness.IWhoIsHereService;
import dlab.api.profile.IProfileService;
import dlab.api.security.IPasswordService;
import dlab.api.security.IUserRegistrationService;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.util.text.TextMessageMap;
import dlab.web.navigation.NavigationConfig;

public class ApplicationConfig {
	/**
	 * Defaults to false, while master defaults to true; the service fields stay null until they
	 * are set.
	 */
	private boolean allowMaps;

	private String googleMapsAPIKey;

	private boolean master = true;
	
	private IDirectory<IPerson> directoryService;

	private IMailScheduler mailScheduler;
	
	private IMailService mailService;

	private NavigationConfig navigationConfig;

	private IPasswordService passwordService;
	
	private IProfileService profileService;
	
	/**
	 * Its type arguments are left open; the code here only reaches its node manager.
	 */
	private IRepository<?, ?> repository;

	private INameAndAddress supportContact;

	private IUserRegistrationService userRegistrationService;
	
	private WebConfig webConfig;

	private IWhoIsHereService whoIsHereService;

	/**
	 * Not included in toString, unlike all the other fields.
	 */
	private String redirectUrl;
	
	public IDirectory<IPerson> getDirectoryService() {
		return directoryService;
	}

	public String getGoogleMapsAPIKey() {
		return googleMapsAPIKey;
	}

	public IMailScheduler getMailScheduler() {
		return mailScheduler;
	}

	public IMailService getMailService() {
		return mailService;
	}

	public NavigationConfig getNavigationConfig() {
		return navigationConfig;
	}

	public IPasswordService getPasswordService() {
		return passwordService;
	}

	public IProfileService getProfileService() {
		return profileService;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public IRepository<?, ?> getRepository() {
		return repository;
	}

	public INameAndAddress getSupportContact() {
		return supportContact;
	}

	public IUserRegistrationService getUserRegistrationService() {
		return userRegistrationService;
	}

	public WebConfig getWebConfig() {
		return webConfig;
	}

	public IWhoIsHereService getWhoIsHereService() {
		return whoIsHereService;
	}
	
	public boolean isAllowMaps() {
		return allowMaps;
	}

	public boolean isMaster() {
		return master;
	}

	public void setAllowMaps(boolean allowMaps) {
		this.allowMaps = allowMaps;
	}

	/**
	 * Has no effect.
	 * 
	 * @param developmentMode
	 */
	public void setDevelopmentMode(boolean developmentMode) {
	}

	public void setDirectoryService(IDirectory<IPerson> directoryService) {
		this.directoryService = directoryService;
	}

	public void setGoogleMapsAPIKey(String googleMapsKey) {
		this.googleMapsAPIKey = googleMapsKey;
	}

	/**
	 * Has no effect.
	 * 
	 * @param logSessionMemoryUsage
	 */
	public void setLogSessionMemoryUsage(boolean logSessionMemoryUsage) {
	}

	public void setMailScheduler(IMailScheduler mailScheduler) {
		this.mailScheduler = mailScheduler;
	}

	public void setMailService(IMailService mailService) {
		this.mailService = mailService;
	}
	
	public void setMaster(boolean master) {
		this.master = master;
	}
	
	public void setNavigationConfig(NavigationConfig navigationConfig) {
		this.navigationConfig = navigationConfig;
	}

	public void setPasswordService(IPasswordService passwordService) {
		this.passwordService = passwordService;
	}

	public void setProfileService(IProfileService userProfileService) {
		this.profileService = userProfileService;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public void setRepository(IRepository<?, ?> repository) {
		this.repository = repository;
		// If the service was set first, registration happens here; if the repository comes first,
		// setWhoIsHereService registers it later. Each call to either setter that finds both
		// values present registers the listener again.
		if ((getWhoIsHereService() != null)
				&& (getWhoIsHereService() instanceof IActivityListener)) {
			// The listener is attached through the repository's node manager, to the observer
			// returned by getActivityObserver.
			repository.getNodeManager().getActivityObserver()
					.registerActivityListener(
							(IActivityListener) getWhoIsHereService());
		}
	}
	
	public void setSupportContact(INameAndAddress supportContact) {
		this.supportContact = supportContact;
	}

	public void setUserRegistrationService(
			IUserRegistrationService userRegistrationService) {
		this.userRegistrationService = userRegistrationService;
	}

	public void setWebConfig(WebConfig webConfig) {
		this.webConfig = webConfig;
	}

	public void setWhoIsHereService(IWhoIsHereService whoIsHereService) {
		this.whoIsHereService = whoIsHereService;
		// instanceof is false for null, so setting the service to null registers nothing.
		if ((getRepository() != null)
				&& (whoIsHereService instanceof IActivityListener)) {
			getRepository().getNodeManager().getActivityObserver()
					.registerActivityListener(
							(IActivityListener) whoIsHereService);
		}
	}

	@Override
	public String toString(){
		TextMessageMap _log = new TextMessageMap();
		_log.add("repository", getRepository());
		_log.add("master", isMaster());
		_log.add("allowMaps", isAllowMaps());
		_log.add("googleMapsAPIKey", getGoogleMapsAPIKey());
		_log.add("webConfig", getWebConfig());
		_log.add("navigationConfig", getNavigationConfig());
		_log.add("whoIsHereService", getWhoIsHereService());
		_log.add("mailService", getMailService());
		_log.add("mailScheduler", getMailScheduler());
		_log.add("directoryService", getDirectoryService());
		_log.add("passwordService", getPasswordService());
		_log.add("profileService", getProfileService());
		_log.add("userRegistrationService", getUserRegistrationService());
		_log.add("supportContact", getSupportContact());
		return _log.toString();
	}
}
