/*
 * Holds the web application's configurable page classes, stylesheet and image paths, browser
 * minimums and a few flags, and supplies localized texts for button labels and access keys.
 * Setters store values, and many of them log the new value at debug level. Getters for most page
 * classes fall back to a built-in page when nothing is configured. Every label and access-key
 * getter returns a new read-only model that looks up its key in the NavigationConfig resources,
 * using the current session locale, each time the model is read. The home page can be read
 * directly or through a resolver, which by default defers to the configured home page on every
 * call.
 */
package dlab.web.navigation;

import dlab.api.web.page.IHomePageClassResolver;
import dlab.util.resources.PropertyResource;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.web.browser.BrowserIdentifier;
import dlab.web.browser.BrowserKey;
import dlab.web.browser.MinimumBrowserVersionPage;
import dlab.web.javascript.AssertJavaScriptPage;
import dlab.web.login.AbstractLoginPage;
import dlab.web.login.LoginPage;
import dlab.web.message.InternalErrorPage;
import dlab.web.message.NotAvailablePage;
import dlab.web.page.DatenlaborPage;
import dlab.web.profile.EditableProfilePage;
import dlab.web.profile.ProfilePage;
import dlab.web.security.UnauthorizedAccessPage;
import dlab.web.selfservice.AbstractActivationPage;
import dlab.web.session.DatenlaborSession;
import dlab.web.system.SystemInfoPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central configuration of pages and resources used within the web application.
 */
public class NavigationConfig implements Serializable
{
	/**
	 * Resource keys for access keys, resolved by PropertyModel against resources bound to
	 * NavigationConfig. The string value, not the constant name, decides which resource entry is
	 * read.
	 */
	private static final String ACCESS_KEY_ALL_PROFILES = "accesskeyAllProfiles";
	private static final String ACCESS_KEY_BACK = "accesskeyBack";
	private static final String ACCESS_KEY_CANCEL = "accesskeyCancel";
	private static final String ACCESS_KEY_CANCEL_COMMENT = "accesskeyCommentCancel";
	private static final String ACCESS_KEY_CHANGE_PASSWORD = "accesskeyChangePassword";
	private static final String ACCESS_KEY_CLOSE = "accesskeyClose";
	private static final String ACCESS_KEY_CREATE_COMMENT = "accesskeyCommentCreate";
	private static final String ACCESS_KEY_CREATE_VERSION = "accesskeyVersionCreate";
	private static final String ACCESS_KEY_EDIT = "accesskeyEdit";
	private static final String ACCESS_KEY_END = "accesskeyEnd";
	private static final String ACCESS_KEY_FIRST = "accesskeyFirst";
	private static final String ACCESS_KEY_HELP = "accesskeyHelp";
	private static final String ACCESS_KEY_HOME = "accesskeyHome";
	private static final String ACCESS_KEY_IMAGE_UPLOAD = "accesskeyImageUpload";
	private static final String ACCESS_KEY_LAST = "accesskeyLast";
	private static final String ACCESS_KEY_LOCK = "accesskeyLock";
	private static final String ACCESS_KEY_LOGIN = "accesskeyLogin";
	private static final String ACCESS_KEY_LOGOUT = "accesskeyLogout";
	private static final String ACCESS_KEY_MAIL = "accesskeyMail";
	private static final String ACCESS_KEY_NEXT = "accesskeyNext";
	private static final String ACCESS_KEY_OK = "accesskeyOk";
	private static final String ACCESS_KEY_PREVIOUS = "accesskeyPrevious";
	private static final String ACCESS_KEY_PROFILE = "accesskeyProfile";
	private static final String ACCESS_KEY_QUERY = "accesskeyQuery";
	private static final String ACCESS_KEY_REGISTER_USER = "accesskeyRegisterUser";
	private static final String ACCESS_KEY_REMOVE = "accesskeyRemove";
	private static final String ACCESS_KEY_RESET = "accesskeyReset";
	private static final String ACCESS_KEY_RESET_PASSWORD = "accesskeyResetPassword";
	private static final String ACCESS_KEY_SEARCH = "accesskeySearch";
	private static final String ACCESS_KEY_SHOW_VERSIONS = "accesskeyVersionsShow";
	private static final String ACCESS_KEY_SKYPE = "accesskeySkype";
	private static final String ACCESS_KEY_SUBMIT = "accesskeySubmit";
	private static final String ACCESS_KEY_SUBMIT_COMMENT = "accesskeyCommentSubmit";
	private static final String ACCESS_KEY_SUBSCRIBE = "accesskeySubscribe";
	private static final String ACCESS_KEY_SYSTEMINFO = "accesskeySysteminfo";
	private static final String ACCESS_KEY_TEXTAREA = "accesskeyTextArea";
	private static final String ACCESS_KEY_TOGGLE_EXPANSION = "accesskeyToggleExpansion";
	private static final String ACCESS_KEY_TOP = "accesskeyTop";
	private static final String ACCESS_KEY_UNSUBSCRIBE = "accesskeyUnsubscribe";
	private static final String ACCESS_KEY_UPLOAD = "accesskeyUpload";
	private static final String ACCESS_KEY_USER_PROFILE = "accesskeyProfile";
	private static final String ACCESS_KEY_WEB = "accesskeyWeb";
	/**
	 * Resource keys for button and link labels, looked up exactly like the access keys above.
	 */
	private static final String LABEL_BACK = "labelBack";
	private static final String LABEL_CANCEL = "labelCancel";
	private static final String LABEL_CLOSE = "labelClose";
	private static final String LABEL_COLLAPSE = "labelCollapse";
	private static final String LABEL_COMMENT_CREATE = "labelCommentCreate";
	private static final String LABEL_COMMENT_SUBMIT = "labelCommentSubmit";
	private static final String LABEL_CREATE_VERSION = "labelVersionCreate";
	private static final String LABEL_EDIT = "labelEdit";
	private static final String LABEL_EDIT_SUBMIT = "labelEditSubmit";
	private static final String LABEL_EXPAND = "labelExpand";
	private static final String LABEL_FIRST = "labelFirst";
	private static final String LABEL_HELP = "labelHelp";
	private static final String LABEL_HOME = "labelHome";
	private static final String LABEL_LAST = "labelLast";
	private static final String LABEL_LOGIN = "labelLogin";
	private static final String LABEL_LOGOUT = "labelLogout";
	private static final String LABEL_MAIL = "labelMail";
	private static final String LABEL_NEXT = "labelNext";
	private static final String LABEL_OK = "labelOk";
	private static final String LABEL_PREVIOUS = "labelPrevious";
	private static final String LABEL_QUERY = "labelQuery";
	private static final String LABEL_REMOVE = "labelRemove";
	private static final String LABEL_RESET = "labelReset";
	private static final String LABEL_SEARCH = "labelSearch";
	private static final String LABEL_SEND = "labelSend";
	private static final String LABEL_SHOW_VERSIONS = "labelVersionsShow";
	private static final String LABEL_SUBSCRIBE_MAIL = "labelSubscribeMail";
	private static final String LABEL_SUBSCRIPTION_MAIL = "labelSubscriptionMail";
	private static final String LABEL_SYSTEMINFO = "labelSysteminfo";
	private static final String LABEL_UNSUBSCRIBE_MAIL = "labelUnsubscribeMail";
	private static final String LABEL_YES = "labelYes";
	private static final String LABEL_NO = "labelNo";

	/**
	 * Read-only model resolving a resource key to its localized text.
	 */
	private class PropertyModel extends Model<String>
	{
		/**
		 * PropertyModel is a non-static inner class, so each instance holds an implicit reference
		 * to its enclosing NavigationConfig. Serializing a model therefore serializes the whole
		 * config with it.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * The resource key read on every getObject call. It is assigned only in the constructor
		 * and cannot be changed afterwards, because setObject refuses writes.
		 */
		private String key;

		/**
		 * The key is stored as given, without checking it. A key missing from the resources only
		 * shows up when the model is first read.
		 */
		public PropertyModel(String key)
		{
			this.key = key;
		}

		/**
		 * Looks up the key with the locale of the current DatenlaborSession at the moment of the
		 * call. The same model can therefore return different text after the session locale
		 * changes, without being rebuilt.
		 */
		public String getLocalizedString()
		{
			// NavigationConfig.class fixes the resource bundle for every key, including when the
			// model is used by a component in another package.
			return PropertyResource.getString(NavigationConfig.class, DatenlaborSession.get().getLocale(), key);
		}

		/**
		 * This method should never be invoked.
		 * 
		 * @see org.apache.wicket.model.Model#setObject(java.io.Serializable)
		 */
		@Override
		public void setObject(String object)
		{
			// Any attempt to store a value throws UnsupportedOperationException. This includes a
			// form component bound to the model, so these models suit read-only display only.
			throw new UnsupportedOperationException("You can never set the access key by yourself");
		}

		/**
		 * Gets the localized text according to the session locale.
		 * 
		 * @see org.apache.wicket.model.Model#getObject()
		 */
		@Override
		public String getObject()
		{
			// Ignores the value held by the Model superclass and recomputes the text from the
			// resources on every read.
			return getLocalizedString();
		}
	}

	/**
	 * Simple implementation forwarding the call to {@link NavigationConfig#getHomePage()}.
	 */
	private class SimpleHomePageClassResolver implements IHomePageClassResolver
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Class<? extends Page> resolveHomePageClass()
		{
			// Calls the enclosing config's getHomePage on each resolution. A later setHomePage is
			// picked up without replacing the resolver, and an unset home page yields null plus an
			// error log entry.
			return getHomePage();
		}
	}

	/**
	 * Static, so the logger is not part of the serialized state of the config or its inner models.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NavigationConfig.class);

	private static final long serialVersionUID = 1L;

	/**
	 * A null page-class field means "not configured". Some getters replace it with a built-in
	 * page, while others return the null unchanged.
	 */
	private boolean accessKeyInitialVisible;
	private Class<? extends DatenlaborPage> assertJavaScriptPage;
	private String bannerCss;
	private String basicCss;
	private Class<? extends DatenlaborPage> changePasswordPage;
	/**
	 * The 60-second default applies until setDefaultPageRefreshSeconds is called. No other code
	 * here reads or limits the value.
	 */
	private int defaultPageRefreshSeconds = 60;
	private String dialogCss;
	private Class<? extends DatenlaborPage> editProfilePage;
	private String favIconPath;
	private Class<? extends DatenlaborPage> helpPage;
	private Class<? extends DatenlaborPage> homePage;
	/**
	 * Created lazily by getHomePageClassResolver while still null. A resolver passed to the setter
	 * takes precedence over the forwarding default.
	 */
	private IHomePageClassResolver homePageClassResolver;
	private String ieCss;
	private Class<? extends DatenlaborPage> internalErrorPage;
	private Class<? extends AbstractLoginPage> loginPage;
	private String logoPath;
	private String messageCss;
	private Class<? extends DatenlaborPage> minBrowserVersionPage;
	/**
	 * Filled with a default list on first read by getMinBrowserVersions. Callers receive this same
	 * list object, so any changes they make stay in the config.
	 */
	private List<BrowserIdentifier> minBrowserVersions;
	private Class<? extends DatenlaborPage> notAvailablePage;
	private Class<? extends AbstractActivationPage> passwordActivationPage;
	private Class<? extends DatenlaborPage> profilePage;
	private Class<? extends DatenlaborPage> registerUserPage;
	private Class<? extends DatenlaborPage> resetPasswordPage;
	private String selfServiceCss;
	private Class<? extends DatenlaborPage> systemInfoPage;
	private String tinyLogoPath;
	private Class<? extends DatenlaborPage> unauthorizedAccessPage;
	private String loginHtml;
	private boolean allowSelfRegistration;

	/**
	 * Each access-key getter builds a new PropertyModel. The resource lookup is deferred until the
	 * model's getObject is called.
	 */
	public IModel<String> getAccessKeyAllProfiles()
	{
		return new PropertyModel(ACCESS_KEY_ALL_PROFILES);
	}

	public IModel<String> getAccessKeyBack()
	{
		return new PropertyModel(ACCESS_KEY_BACK);
	}

	public IModel<String> getAccessKeyCancel()
	{
		return new PropertyModel(ACCESS_KEY_CANCEL);
	}

	public IModel<String> getAccessKeyChangePassword()
	{
		return new PropertyModel(ACCESS_KEY_CHANGE_PASSWORD);
	}

	public IModel<String> getAccessKeyClose()
	{
		return new PropertyModel(ACCESS_KEY_CLOSE);
	}

	public IModel<String> getAccessKeyCommentCancel()
	{
		return new PropertyModel(ACCESS_KEY_CANCEL_COMMENT);
	}

	public IModel<String> getAccessKeyCommentCreate()
	{
		return new PropertyModel(ACCESS_KEY_CREATE_COMMENT);
	}

	public IModel<String> getAccessKeyCommentSubmit()
	{
		return new PropertyModel(ACCESS_KEY_SUBMIT_COMMENT);
	}

	public IModel<String> getAccessKeyCreateVersion()
	{
		return new PropertyModel(ACCESS_KEY_CREATE_VERSION);
	}

	public IModel<String> getAccessKeyEdit()
	{
		return new PropertyModel(ACCESS_KEY_EDIT);
	}

	public IModel<String> getAccessKeyEnd()
	{
		return new PropertyModel(ACCESS_KEY_END);
	}

	public IModel<String> getAccessKeyFirst()
	{
		return new PropertyModel(ACCESS_KEY_FIRST);
	}

	public IModel<String> getAccessKeyHelp()
	{
		return new PropertyModel(ACCESS_KEY_HELP);
	}

	public IModel<String> getAccessKeyHome()
	{
		return new PropertyModel(ACCESS_KEY_HOME);
	}

	public IModel<String> getAccessKeyImageUpload()
	{
		return new PropertyModel(ACCESS_KEY_IMAGE_UPLOAD);
	}

	public IModel<String> getAccessKeyLast()
	{
		return new PropertyModel(ACCESS_KEY_LAST);
	}

	public IModel<String> getAccessKeyLock()
	{
		return new PropertyModel(ACCESS_KEY_LOCK);
	}

	public IModel<String> getAccessKeyLogin()
	{
		return new PropertyModel(ACCESS_KEY_LOGIN);
	}

	public IModel<String> getAccessKeyLogout()
	{
		return new PropertyModel(ACCESS_KEY_LOGOUT);
	}

	public IModel<String> getAccessKeyMail()
	{
		return new PropertyModel(ACCESS_KEY_MAIL);
	}

	public IModel<String> getAccessKeyNext()
	{
		return new PropertyModel(ACCESS_KEY_NEXT);
	}

	public IModel<String> getAccessKeyOk()
	{
		return new PropertyModel(ACCESS_KEY_OK);
	}

	public IModel<String> getAccessKeyPrevious()
	{
		return new PropertyModel(ACCESS_KEY_PREVIOUS);
	}

	public IModel<String> getAccessKeyProfile()
	{
		return new PropertyModel(ACCESS_KEY_PROFILE);
	}

	public IModel<String> getAccessKeyQuery()
	{
		return new PropertyModel(ACCESS_KEY_QUERY);
	}

	public IModel<String> getAccessKeyRegisterUser()
	{
		return new PropertyModel(ACCESS_KEY_REGISTER_USER);
	}

	public IModel<String> getAccessKeyRemove()
	{
		return new PropertyModel(ACCESS_KEY_REMOVE);
	}

	public IModel<String> getAccessKeyReset()
	{
		return new PropertyModel(ACCESS_KEY_RESET);
	}

	public IModel<String> getAccessKeyResetPassword()
	{
		return new PropertyModel(ACCESS_KEY_RESET_PASSWORD);
	}

	public IModel<String> getAccessKeySearch()
	{
		return new PropertyModel(ACCESS_KEY_SEARCH);
	}

	/**
	 * Uses ACCESS_KEY_USER_PROFILE, whose key string is the same as ACCESS_KEY_PROFILE, so it
	 * returns the same text as getAccessKeyProfile.
	 */
	public IModel<String> getAccessKeySettings()
	{
		return new PropertyModel(ACCESS_KEY_USER_PROFILE);
	}

	public IModel<String> getAccessKeyShowVersions()
	{
		return new PropertyModel(ACCESS_KEY_SHOW_VERSIONS);
	}

	public IModel<String> getAccessKeySkype()
	{
		return new PropertyModel(ACCESS_KEY_SKYPE);
	}

	public IModel<String> getAccessKeySubmit()
	{
		return new PropertyModel(ACCESS_KEY_SUBMIT);
	}

	public IModel<String> getAccessKeySubscribe()
	{
		return new PropertyModel(ACCESS_KEY_SUBSCRIBE);
	}

	public IModel<String> getAccessKeySystemInfo()
	{
		return new PropertyModel(ACCESS_KEY_SYSTEMINFO);
	}

	public IModel<String> getAccessKeyTextArea()
	{
		return new PropertyModel(ACCESS_KEY_TEXTAREA);
	}

	public IModel<String> getAccessKeyToggleExpansion()
	{
		return new PropertyModel(ACCESS_KEY_TOGGLE_EXPANSION);
	}

	public IModel<String> getAccessKeyTop()
	{
		return new PropertyModel(ACCESS_KEY_TOP);
	}

	public IModel<String> getAccessKeyUnsubscribe()
	{
		return new PropertyModel(ACCESS_KEY_UNSUBSCRIBE);
	}

	public IModel<String> getAccessKeyUpload()
	{
		return new PropertyModel(ACCESS_KEY_UPLOAD);
	}

	public IModel<String> getAccessKeyWeb()
	{
		return new PropertyModel(ACCESS_KEY_WEB);
	}

	public Class<? extends DatenlaborPage> getAssertJavaScriptPage()
	{
		// Falls back to AssertJavaScriptPage while the field is null. Setting null later restores
		// this default.
		return assertJavaScriptPage == null ? AssertJavaScriptPage.class : assertJavaScriptPage;
	}

	/**
	 * Stylesheet and image getters return the stored path or null; no default path is supplied in
	 * this class.
	 */
	public String getBannerCss()
	{
		return bannerCss;
	}

	public String getBasicCss()
	{
		return basicCss;
	}

	public Class<? extends DatenlaborPage> getChangePasswordPage()
	{
		// Has no built-in fallback: returns null until setChangePasswordPage is called, unlike the
		// profile, login and error page getters.
		return changePasswordPage;
	}

	public int getDefaultPageRefreshSeconds()
	{
		// Returns 60 unless the setter has replaced it.
		return defaultPageRefreshSeconds;
	}

	public String getDialogCss()
	{
		return dialogCss;
	}

	public Class<? extends DatenlaborPage> getEditProfilePage()
	{
		// Falls back to EditableProfilePage while no edit-profile page is configured.
		return editProfilePage == null ? EditableProfilePage.class : editProfilePage;
	}

	public String getFaviconPath()
	{
		return favIconPath;
	}

	public Class<? extends DatenlaborPage> getHelpPage()
	{
		// Falls back through getNotAvailablePage. If neither page is set, the result is
		// NotAvailablePage.class; if only a not-available page is set, that page also serves as
		// the help page.
		return helpPage == null ? getNotAvailablePage() : helpPage;
	}

	public Class<? extends Page> getHomePage()
	{
		// When unset, this only logs an error and still returns null, so every caller must handle
		// a missing home page. The return type is widened to Page, although the setter accepts
		// only DatenlaborPage subclasses.
		if (homePage == null)
			logger.error("No homePageClass configured.");

		return homePage;
	}

	public IHomePageClassResolver getHomePageClassResolver()
	{
		// The lazy creation stores the default resolver in the config on first read, including
		// when that read comes from toString.
		if (homePageClassResolver == null)
			homePageClassResolver = new SimpleHomePageClassResolver();

		return homePageClassResolver;
	}

	public String getIeCss()
	{
		return ieCss;
	}

	public Class<? extends DatenlaborPage> getInternalErrorPage()
	{
		// Uses the same null fallback as the other page getters, here to InternalErrorPage.
		if (internalErrorPage == null)
			return InternalErrorPage.class;
		else
			return internalErrorPage;
	}

	/**
	 * Label getters work like the access-key getters: a new PropertyModel per call, resolved
	 * against the session locale on each read.
	 */
	public IModel<String> getLabelBack()
	{
		return new PropertyModel(LABEL_BACK);
	}

	public IModel<String> getLabelCancel()
	{
		return new PropertyModel(LABEL_CANCEL);
	}

	public IModel<String> getLabelClose()
	{
		return new PropertyModel(LABEL_CLOSE);
	}

	public IModel<String> getLabelCollapse()
	{
		return new PropertyModel(LABEL_COLLAPSE);
	}

	public IModel<String> getLabelCommentCreate()
	{
		return new PropertyModel(LABEL_COMMENT_CREATE);
	}

	public IModel<String> getLabelCommentSubmit()
	{
		return new PropertyModel(LABEL_COMMENT_SUBMIT);
	}

	public IModel<String> getLabelCreateVersion()
	{
		return new PropertyModel(LABEL_CREATE_VERSION);
	}

	public IModel<String> getLabelEdit()
	{
		return new PropertyModel(LABEL_EDIT);
	}

	public IModel<String> getLabelEditSubmit()
	{
		return new PropertyModel(LABEL_EDIT_SUBMIT);
	}

	public IModel<String> getLabelExpand()
	{
		return new PropertyModel(LABEL_EXPAND);
	}

	public IModel<String> getLabelFirst()
	{
		return new PropertyModel(LABEL_FIRST);
	}

	public IModel<String> getLabelHelp()
	{
		return new PropertyModel(LABEL_HELP);
	}

	public IModel<String> getLabelHome()
	{
		return new PropertyModel(LABEL_HOME);
	}

	public IModel<String> getLabelLast()
	{
		return new PropertyModel(LABEL_LAST);
	}

	public IModel<String> getLabelLogin()
	{
		return new PropertyModel(LABEL_LOGIN);
	}

	public IModel<String> getLabelLogout()
	{
		return new PropertyModel(LABEL_LOGOUT);
	}

	public IModel<String> getLabelMail()
	{
		return new PropertyModel(LABEL_MAIL);
	}

	public IModel<String> getLabelNext()
	{
		return new PropertyModel(LABEL_NEXT);
	}

	public IModel<String> getLabelNo()
	{
		return new PropertyModel(LABEL_NO);
	}

	public IModel<String> getLabelOk()
	{
		return new PropertyModel(LABEL_OK);
	}

	public IModel<String> getLabelPrevious()
	{
		return new PropertyModel(LABEL_PREVIOUS);
	}

	public IModel<String> getLabelQuery()
	{
		return new PropertyModel(LABEL_QUERY);
	}

	public IModel<String> getLabelRemove()
	{
		return new PropertyModel(LABEL_REMOVE);
	}

	public IModel<String> getLabelReset()
	{
		return new PropertyModel(LABEL_RESET);
	}

	public IModel<String> getLabelSearch()
	{
		return new PropertyModel(LABEL_SEARCH);
	}

	public IModel<String> getLabelSend()
	{
		return new PropertyModel(LABEL_SEND);
	}

	public IModel<String> getLabelShowVersions()
	{
		return new PropertyModel(LABEL_SHOW_VERSIONS);
	}

	public IModel<String> getLabelSubscribeMail()
	{
		return new PropertyModel(LABEL_SUBSCRIBE_MAIL);
	}

	public IModel<String> getLabelSubscriptionMail()
	{
		return new PropertyModel(LABEL_SUBSCRIPTION_MAIL);
	}

	public IModel<String> getLabelSystemInfo()
	{
		return new PropertyModel(LABEL_SYSTEMINFO);
	}

	public IModel<String> getLabelUnsubscribeMail()
	{
		return new PropertyModel(LABEL_UNSUBSCRIBE_MAIL);
	}

	public IModel<String> getLabelYes()
	{
		return new PropertyModel(LABEL_YES);
	}

	public String getLoginHtml()
	{
		// Returns the raw value given to setLoginHtml, or null until it is set.
		return loginHtml;
	}

	public Class<? extends AbstractLoginPage> getLoginPage()
	{
		// Falls back to LoginPage while no login page is configured.
		return loginPage == null ? LoginPage.class : loginPage;
	}

	public String getLogoPath()
	{
		return logoPath;
	}

	public String getMessageCss()
	{
		return messageCss;
	}

	public Class<? extends DatenlaborPage> getMinBrowserVersionPage()
	{
		return minBrowserVersionPage == null ? MinimumBrowserVersionPage.class : minBrowserVersionPage;
	}

	public List<BrowserIdentifier> getMinBrowserVersions()
	{
		// On the first call with no list set, creates a list holding one entry, MSIE with version
		// 7, and stores it. A later setMinBrowserVersions(null) makes the next call rebuild this
		// default.
		if (minBrowserVersions == null)
		{
			minBrowserVersions = new ArrayList<>();
			minBrowserVersions.add(new BrowserIdentifier(BrowserKey.MSIE, 7));
		}

		// Returns the stored list itself, not a copy.
		return minBrowserVersions;
	}

	public Class<? extends DatenlaborPage> getNotAvailablePage()
	{
		// Final fallback for getHelpPage as well as for callers asking for the not-available page
		// directly.
		return notAvailablePage == null ? NotAvailablePage.class : notAvailablePage;
	}

	public Class<? extends AbstractActivationPage> getPasswordActivationPage()
	{
		// Returns null until set; there is no default activation page.
		return passwordActivationPage;
	}

	public Class<? extends DatenlaborPage> getProfilePage()
	{
		return profilePage == null ? ProfilePage.class : profilePage;
	}

	public Class<? extends DatenlaborPage> getRegisterUserPage()
	{
		// Returns null until set; no built-in registration page is supplied.
		return registerUserPage;
	}

	public Class<? extends DatenlaborPage> getResetPasswordPage()
	{
		// Returns null until set; no built-in reset page is supplied.
		return resetPasswordPage;
	}

	public String getSelfServiceCss()
	{
		return selfServiceCss;
	}

	public Class<? extends DatenlaborPage> getSystemInfoPage()
	{
		// Falls back to SystemInfoPage while none is configured.
		return systemInfoPage == null ? SystemInfoPage.class : systemInfoPage;
	}

	public String getTinyLogoPath()
	{
		return tinyLogoPath;
	}

	public Class<? extends DatenlaborPage> getUnauthorizedAccessPage()
	{
		// Falls back to UnauthorizedAccessPage while none is configured.
		return unauthorizedAccessPage == null ? UnauthorizedAccessPage.class : unauthorizedAccessPage;
	}

	public boolean isAccessKeyInitialVisible()
	{
		// False unless the setter was called, since the field is never initialized otherwise.
		return accessKeyInitialVisible;
	}

	public boolean isAllowSelfRegistration()
	{
		// Also false by default, with no logging in its setter.
		return allowSelfRegistration;
	}

	public void setAccessKeyInitialVisible(boolean accessKeyInitialVisible)
	{
		this.accessKeyInitialVisible = accessKeyInitialVisible;
	}

	public void setAllowSelfRegistration(boolean allowSelfRegistration)
	{
		this.allowSelfRegistration = allowSelfRegistration;
	}

	public void setAssertJavaScriptPage(Class<? extends DatenlaborPage> assertJavaScriptPage)
	{
		// The debug guard skips building the StringBuilder and calling getCanonicalName unless
		// debug logging is on. The null check logs null for a missing class instead of calling
		// getCanonicalName on it. The other logging setters follow this pattern.
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("assertJavaScriptPage", assertJavaScriptPage == null ? null : assertJavaScriptPage.getCanonicalName())).toString());

		// Null is accepted and re-enables the AssertJavaScriptPage fallback in the getter.
		this.assertJavaScriptPage = assertJavaScriptPage;
	}

	public void setBannerCss(String bannerCss)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("bannerCss", bannerCss)).toString());

		this.bannerCss = bannerCss;
	}

	public void setBasicCss(String basicCss)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("basicCss", basicCss)).toString());

		this.basicCss = basicCss;
	}

	public void setChangePasswordPage(Class<? extends DatenlaborPage> changePasswordPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("changePasswordPage", changePasswordPage == null ? null : changePasswordPage.getCanonicalName())).toString());

		this.changePasswordPage = changePasswordPage;
	}

	public void setDefaultPageRefreshSeconds(int defaultPageRefreshSeconds)
	{
		// Stored without a debug log entry and without any range check.
		this.defaultPageRefreshSeconds = defaultPageRefreshSeconds;
	}

	public void setDialogCss(String dialogCss)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("dialogCss", dialogCss)).toString());

		this.dialogCss = dialogCss;
	}

	public void setEditProfilePage(Class<? extends DatenlaborPage> editProfilePage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("editProfilePage", editProfilePage == null ? null : editProfilePage.getCanonicalName())).toString());

		this.editProfilePage = editProfilePage;
	}

	public void setFavIconPath(String favIconPath)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("favIconPath", favIconPath)).toString());

		this.favIconPath = favIconPath;
	}

	public void setHelpPage(Class<? extends DatenlaborPage> helpPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("helpPage", helpPage == null ? null : helpPage.getCanonicalName())).toString());

		this.helpPage = helpPage;
	}

	/**
	 * Accepts only DatenlaborPage subclasses, although getHomePage exposes the wider Page type.
	 */
	public void setHomePage(Class<? extends DatenlaborPage> homePage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("homePage", homePage == null ? null : homePage.getCanonicalName())).toString());

		// Also changes what the default resolver returns, because it reads this field on every
		// call.
		this.homePage = homePage;
	}

	public void setHomePageClassResolver(IHomePageClassResolver homePageClassResolver)
	{
		// A custom resolver is no longer tied to homePage. Passing null lets the getter create the
		// forwarding resolver again.
		this.homePageClassResolver = homePageClassResolver;
	}

	public void setIeCss(String ieCss)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("ieCss", ieCss)).toString());

		this.ieCss = ieCss;
	}

	public void setInternalErrorPage(Class<? extends DatenlaborPage> internalErrorPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("internalErrorPage", internalErrorPage == null ? null : internalErrorPage.getCanonicalName())).toString());

		this.internalErrorPage = internalErrorPage;
	}

	public void setLoginHtml(String loginHtml)
	{
		// Stored without logging or validation; getLoginHtml returns it unchanged.
		this.loginHtml = loginHtml;
	}

	public void setLoginPage(Class<? extends AbstractLoginPage> loginPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("loginPage", loginPage == null ? null : loginPage.getCanonicalName())).toString());

		this.loginPage = loginPage;
	}

	public void setLogoPath(String logoPath)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("logoPath", logoPath)).toString());

		this.logoPath = logoPath;
	}

	public void setMessageCss(String messageCss)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("messageCss", messageCss)).toString());

		this.messageCss = messageCss;
	}

	public void setMinBrowserVersionPage(Class<? extends DatenlaborPage> minBrowserVersionPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("minBrowserVersionPage", minBrowserVersionPage == null ? null : minBrowserVersionPage.getCanonicalName())).toString());

		this.minBrowserVersionPage = minBrowserVersionPage;
	}

	public void setMinBrowserVersions(List<BrowserIdentifier> minBrowserVersions)
	{
		// Stores the caller's list reference without copying, so later changes to that list are
		// visible through getMinBrowserVersions.
		this.minBrowserVersions = minBrowserVersions;
	}

	public void setNotAvailablePage(Class<? extends DatenlaborPage> notAvailablePage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("notAvailablePage", notAvailablePage == null ? null : notAvailablePage.getCanonicalName())).toString());

		this.notAvailablePage = notAvailablePage;
	}

	public void setPasswordActivationPage(Class<? extends AbstractActivationPage> passwordActivationPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("passwordActivationPage", passwordActivationPage == null ? null : passwordActivationPage.getCanonicalName())).toString());

		this.passwordActivationPage = passwordActivationPage;
	}

	public void setProfilePage(Class<? extends DatenlaborPage> profilePage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("profilePage", profilePage == null ? null : profilePage.getCanonicalName())).toString());

		this.profilePage = profilePage;
	}

	public void setRegisterUserPage(Class<? extends DatenlaborPage> registerUserPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("registerUserPage", registerUserPage == null ? null : registerUserPage.getCanonicalName())).toString());

		this.registerUserPage = registerUserPage;
	}

	public void setResetPasswordPage(Class<? extends DatenlaborPage> resetPasswordPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("requestPasswordPage", resetPasswordPage == null ? null : resetPasswordPage.getCanonicalName())).toString());

		this.resetPasswordPage = resetPasswordPage;
	}

	public void setSelfServiceCss(String selfServiceCss)
	{
		// Unlike the other stylesheet setters, this one writes no debug log entry.
		this.selfServiceCss = selfServiceCss;
	}

	public void setSystemInfoPage(Class<? extends DatenlaborPage> systemInfoPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("systemInfoPage", systemInfoPage == null ? null : systemInfoPage.getCanonicalName())).toString());

		this.systemInfoPage = systemInfoPage;
	}

	public void setTinyLogoPath(String logoPath)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("tinyLogoPath", logoPath)).toString());

		// Writes only tinyLogoPath; the value of logoPath is left unchanged.
		tinyLogoPath = logoPath;
	}

	public void setUnauthorizedAccessPage(Class<? extends DatenlaborPage> unauthorizedAccessPage)
	{
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("Setting ")
					.append(NavigationConfig.class.getName())
					.append(" ")
					.append(TextMessage.message("unauthorizedAccessPage", unauthorizedAccessPage == null ? null : unauthorizedAccessPage.getCanonicalName())).toString());

		this.unauthorizedAccessPage = unauthorizedAccessPage;
	}

	@Override
	public String toString()
	{
		// Builds the text from the getters rather than the fields, so it shows effective values
		// with fallbacks applied. For example, an unset help page appears as NotAvailablePage.
		TextMessageMap _messages = new TextMessageMap();

		_messages.add("accessKeyInitialVisibility", isAccessKeyInitialVisible());
		_messages.add("bannerCss", getBannerCss());
		_messages.add("basicCss", getBasicCss());
		_messages.add("ieCss", getIeCss());
		_messages.add("messageCss", getMessageCss());
		_messages.add("dialogCss", getDialogCss());
		_messages.add("favIconPath", getFaviconPath());
		_messages.add("logoPath", getLogoPath());
		_messages.add("tinyLogoPath", getTinyLogoPath());
		// Pages without a fallback, such as this one, appear as null when unset.
		_messages.add("resetPasswordPage", getResetPasswordPage());
		_messages.add("passwordActivationPage", getPasswordActivationPage());
		_messages.add("changePasswordPage", getChangePasswordPage());
		_messages.add("registerUserPage", getRegisterUserPage());
		_messages.add("helpPage", getHelpPage());
		// Reading the home page here logs an error when none is configured, so printing an
		// incomplete config leaves an error entry in the log.
		_messages.add("homePage", getHomePage());
		// Creates and stores the default resolver if none exists, so calling toString can change
		// the config's state.
		_messages.add("homePageClassResolver", getHomePageClassResolver());
		_messages.add("internalErrorPage", getInternalErrorPage());
		_messages.add("loginPage", getLoginPage());
		_messages.add("notAvailablePage", getNotAvailablePage());
		_messages.add("systemInfoPage", getSystemInfoPage());
		_messages.add("unauthorizedAccessPage", getUnauthorizedAccessPage());
		_messages.add("assertJavaScriptPage", getAssertJavaScriptPage());

		// Covers flags, styles, images and most page settings. The refresh interval, browser
		// minimums and their page, profile pages, login HTML, self-service stylesheet and
		// self-registration flag do not appear in the text.
		return _messages.toString();
	}
}
