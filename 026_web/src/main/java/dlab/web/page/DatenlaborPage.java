package dlab.web.page;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.IContentManager;
import dlab.api.mail.IMailService;
import dlab.api.profile.IProfileService;
import dlab.api.security.IPasswordService;
import dlab.api.security.IUserRegistrationService;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.api.web.page.IResponsivePage;
import dlab.api.web.page.IgnoreAuthentication;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.ApplicationConfig;
import dlab.web.application.DatenlaborApplication;
import dlab.web.application.WebConfig;
import dlab.web.behaviors.AdjustTopMargin;
import dlab.web.behaviors.FavIcon;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.behaviors.HeaderStringContribution;
import dlab.web.behaviors.JavaScriptAssertion;
import dlab.web.behaviors.JavaScriptDetection;
import dlab.web.behaviors.JavaScriptOnLoadedCollector;
import dlab.web.behaviors.KeepAlive;
import dlab.web.behaviors.MinimumBrowserVersion;
import dlab.web.behaviors.OnLoadJumpToAnchor;
import dlab.web.behaviors.SmartValidationProcessor;
import dlab.web.browser.BrowserIdentifier;
import dlab.web.content.ContentLocator;
import dlab.web.content.ContentResourceLocator;
import dlab.web.css.DatenlaborCssReference;
import dlab.web.css.IeCssReference;
import dlab.web.expander.ExpandableScope;
import dlab.web.javascript.DatenlaborJSReference;
import dlab.web.message.LimitExceededMessage;
import dlab.web.navigation.NavigationConfig;
import dlab.web.redirect.RedirectPage;
import dlab.web.session.DatenlaborSession;

import java.util.List;
import java.util.TimeZone;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.RestartResponseAtInterceptPageException;
import org.apache.wicket.RestartResponseException;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.StringHeaderItem;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.page.IManageablePage;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.resource.JQueryResourceReference;
import org.apache.wicket.util.visit.IVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datenlabor page.
 */
public abstract class DatenlaborPage extends WebPage implements
		IResponsivePage {

	/** Model implementation of the last jump-to-anchor value. */
	private class AnchorModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		public String resolveAnchor() {
			return isJumpToAnchorOnLoad() ? jumpToAnchorOnLoad : "";
		}

		@Override
		public String getObject() {
			return resolveAnchor();
		}
	}

	/** Model implementation of the favicon path. */
	private class FavIconPathModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		public String resolveFavIconPath() {
			return favIconPath;
		}

		@Override
		public String getObject() {
			return resolveFavIconPath();
		}
	}

	/**
	 * To enforce JavaScript support, the corresponding application default is
	 * adopted.
	 */
	private class JavaScriptAssertionModel extends Model<Boolean> {
		private static final long serialVersionUID = 1L;

		public Boolean resolveAssertJavaScriptSupport() {
			return isAssertJavaScriptSupport();
		}

		@Override
		public Boolean getObject() {
			return resolveAssertJavaScriptSupport();
		}
	}

	/** To enable JavaScript detection, the application default is adopted. */
	private class JavaScriptDetectionModel extends Model<Boolean> {
		private static final long serialVersionUID = 1L;

		public Boolean resolveDetectJavaScriptSupport() {
			return isDetectJavaScriptSupport();
		}

		@Override
		public Boolean getObject() {
			return resolveDetectJavaScriptSupport();
		}
	}

	/** Model of the minimum browser version assertion flag. */
	private class MinimumBrowserVersionModel extends Model<Boolean> {
		private static final long serialVersionUID = 1L;

		public Boolean resolveMinimumBrowserVersionAssertion() {
			return isMinimumBrowserVersionAssertion();
		}

		@Override
		public Boolean getObject() {
			return resolveMinimumBrowserVersionAssertion();
		}
	}

	/** Model implementation of page title. */
	private class PageTitleHeaderContribution extends Model<String> {
		private static final long serialVersionUID = 1L;

		public String resolveHeaderString() {
			StringBuilder _sb = new StringBuilder();
			_sb.append("\n<title>");
			_sb.append(getPageTitle());
			_sb.append("</title>\n");
			return _sb.toString();
		}

		@Override
		public String getObject() {
			return resolveHeaderString();
		}
	}

	/** Logging. */
	private static final Logger logger = LoggerFactory
			.getLogger(DatenlaborPage.class);

	/** Default CSS. */
	public static final String DEFAULT_BASIC_CSS = "datenlabor.css";

	/** Default IE specific CSS. */
	public static final String DEFAULT_IE_CSS = "ie.css";

	/** Key of the last response page reference appendix. */
	public static final String RESPONSE_PAGE_REFERENCE_KEY = "responsepage";

	/** Serial version. */
	private static final long serialVersionUID = 1L;

	/** Key of the tab index the calling page wants to set for this page. */
	public static final String TAB_PAGE_PARAMETER_KEY = "tab";

	/**
	 * @return Basic CSS header (configured CSS or Datenlabor default).
	 */
	public static Behavior getBasicCssHeader() {
		NavigationConfig _navigationConfig = DatenlaborApplication.get()
				.getNavigationConfig();
		if (_navigationConfig.getBasicCss() == null)
			return new HeaderCSSContribution(DatenlaborCssReference.INSTANCE);
		return new HeaderCSSContribution(_navigationConfig.getBasicCss());
	}

	/**
	 * @param encoding
	 *            Encoding.
	 * @return Character encoding header.
	 */
	public static Behavior getCharacterEncodingHeader(String encoding) {
		return new HeaderStringContribution(new StringBuilder(
				"<meta charset=\"").append(encoding).append("\">").toString());
	}

	/**
	 * @return Internet Explorer CSS header (in case of Internet Explorer
	 *         behaviors).
	 */
	public static Behavior getIeCssHeader() {
		Behavior _ieCssHeader = new Behavior() {

			/** Serial version. */
			private static final long serialVersionUID = 1L;

			/** Navigation configuration. */
			private NavigationConfig _navigationConfig = DatenlaborApplication
					.get().getNavigationConfig();

			/**
			 * @see org.apache.wicket.behavior.Behavior#renderHead(org.apache.wicket.Component,
			 *      org.apache.wicket.markup.head.IHeaderResponse)
			 */
			@Override
			public void renderHead(Component component,
					IHeaderResponse response) {
				response.render(new StringHeaderItem("<!--[if IE]>\n"));
				if (StringUtils.isEmpty(_navigationConfig.getIeCss())) {
					response.render(CssHeaderItem
							.forReference(IeCssReference.INSTANCE));
				} else {
					response.render(CssHeaderItem.forUrl(_navigationConfig
							.getIeCss()));
				}
				response.render(new StringHeaderItem(
						"<![endif]--><!--IE-->\n"));
			}
		};
		return _ieCssHeader;
	}

	/**
	 * Gets the most recent page for the given page id.
	 * 
	 * @param pageId
	 *            Provided page id as integer.
	 * @return Stored page, if available.
	 */
	public static Page getMostRecentPage(Integer pageId) {
		if (pageId != null)
			return ((Page) DatenlaborApplication.get().getPage(pageId));
		return null;
	}

	/**
	 * Gets the most recent page for the given page id.
	 * 
	 * @param pageId
	 *            Provided page id as string.
	 * @return Stored page, if available.
	 */
	public static Page getMostRecentPage(String pageId) {
		if (StringUtils.isNotEmpty(pageId))
			return ((Page) DatenlaborApplication.get().getPage(
					Integer.parseInt(pageId)));
		return null;
	}

	/**
	 * Gets the page id of the given page reference.
	 * 
	 * @param pageReference
	 *            Provided page reference.
	 * @return Corresponding page id.
	 */
	public static Integer getPageId(PageReference pageReference) {
		return pageReference != null ? (pageReference.getPageId()) : null;
	}

	/** Determines if JavaScript support should be enforced on default. */
	private boolean assertJavaScriptSupport = DatenlaborApplication.get()
			.isAssertJavaScriptSupport();

	/**
	 * Determines if minimum browser version should be asserted on default.
	 * Default is true.
	 */
	private boolean assertMinimumBrowserVersion = true;

	/** Determines if JavaScript support should be detected on default. */
	private boolean detectJavaScriptSupport = DatenlaborApplication.get()
			.isDetectJavaScriptSupport();

	/** Default path to the favicon. */
	private String favIconPath = DatenlaborApplication.get()
			.getNavigationConfig().getFaviconPath();

	/** Generic parameter provided directly and passed to the response page. */
	private String generic;

	/** Header contribution of on-load scripts. */
	private JavaScriptOnLoadedCollector headerOnLoadJavaScriptCollector;

	/** Anchor used for jumping to marker after the page was loaded. */
	private String jumpToAnchorOnLoad;

	/** Anchor used for jumping to marker after the subsequently loaded page. */
	private String jumpToAnchorOnResponse;

	/**
	 * Determines, if jump-to-anchor shall be performed, in case of paging. If
	 * paging, the visible note not necessarily must indicate the marker
	 * location.
	 */
	private boolean jumpToAnchorPaging;

	/**
	 * Identifier of the marker on a page, which after load should be set a
	 * visible marker on.
	 */
	private String markerIdentifier;

	/** Determines if limitation check shall be applied. */
	private boolean observeLimitation = DatenlaborApplication.get()
			.isObserveLimitation();

	/** Determines if redirect check shall be applied. */
	private boolean observeRedirect = DatenlaborApplication.get().isRedirect();

	/** Model describing the page title. */
	private IModel<String> pageTitleModel;

	/** The response page, fetched for re-directing after this page is left. */
	private Page responsePage;

	/** Class of the web page to show after this page has been launched. */
	private Class<? extends Page> responsePageClass;

	/** Id of the web page to show after this page has been launched. */
	private Integer responsePageId;

	/** Parameters of the web page to show. */
	private PageParameters responsePageParameters;

	/**
	 * Smart validation processor, traversing all components. Default is
	 * <code>SmartValidationProcessor</code>, but could be replaced via
	 * <code>setSmartValidationProcessor</code>.
	 */
	private IVisitor<Component, Void> smartValidationProcessor = new SmartValidationProcessor();

	/**
	 * The component which will receive the keep-alive message. By default it is
	 * the page.
	 */
	private Component timerComponent;

	/** Determines if anchor should be used for paging. */
	private boolean useAnchoring = true;

	/**
	 * Constructor.
	 */
	public DatenlaborPage() {
		// Every constructor ends with init(), so the header behaviors, default title and on-load
		// collector exist before any subclass constructor body runs.
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param responsePageClass
	 *            Response page class.
	 * @param responseParameters
	 *            Response page parameters.
	 */
	public DatenlaborPage(Class<? extends Page> responsePageClass,
			PageParameters responseParameters) {
		// The response target is stored before init() so that a response page key found in the URL
		// during init() replaces it.
		storeResponsePage(responsePageClass, responseParameters);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param model
	 *            Page model.
	 */
	public DatenlaborPage(IModel<?> model) {
		super(model);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param model
	 *            Page model.
	 * @param responsePageClass
	 *            Response page class.
	 * @param responseParameters
	 *            Response page parameters.
	 */
	public DatenlaborPage(IModel<?> model,
			Class<? extends Page> responsePageClass,
			PageParameters responseParameters) {
		super(model);
		// The response target is stored before init(), so a response page key in the URL still
		// takes precedence.
		storeResponsePage(responsePageClass, responseParameters);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param model
	 *            Page model.
	 * @param responsePage
	 *            Response page.
	 */
	public DatenlaborPage(IModel<?> model, Page responsePage) {
		super(model);
		// The response page is stored before init(), so a response page key in the URL still takes
		// precedence.
		storeResponsePage(responsePage);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param responsePage
	 *            Response page.
	 */
	public DatenlaborPage(Page responsePage) {
		// The response page is stored before init(), so a response page key in the URL still takes
		// precedence.
		storeResponsePage(responsePage);
		init();
	}

	/**
	 * Constructor.
	 * 
	 * @param parameters
	 *            Parameters from the predecessor response.
	 */
	public DatenlaborPage(PageParameters parameters) {
		super(parameters);
		init();
	}

	/**
	 * Quick activation of the stored response page for re-direct.
	 */
	public void activateResponse() {
		// With neither a page instance nor a page id stored, the page falls back to the stored
		// class, and then to the application home page.
		if (responsePage == null && responsePageId == null) {
			if (responsePageClass != null)
				setResponsePage(responsePageClass, responsePageParameters);
			else
				setResponsePage(DatenlaborApplication.get().getHomePage());
		} else {
			// This can still be null when the stored id no longer resolves to a stored page.
			Page _page = getResponsePage();
			// The anchor is handed on only when the target is a DatenlaborPage, and it is set with
			// paging enabled so that the target jumps to it after it loads.
			if (StringUtils.isNotEmpty(getJumpToAnchorOnResponse())
					&& _page instanceof DatenlaborPage)
				((DatenlaborPage) _page).setJumpToAnchorOnLoad(
						getJumpToAnchorOnResponse(), true);
			if (_page != null)
				setResponsePage(_page);
			else
				setResponsePage(DatenlaborApplication.get().getHomePage());
		}
	}

	/**
	 * Adds a collected "on-loaded" script.
	 * 
	 * @param contribution
	 *            String contribution to the header.
	 */
	public void addOnLoadJavascript(String contribution) {
		// The collector is assigned at the end of init(), so calls made before init() has finished
		// fail with a NullPointerException.
		headerOnLoadJavaScriptCollector.addHeaderString(contribution);
	}

	/**
	 * Check if the given component is stateless. If not, log the component and
	 * all its non-stateless behaviors. This allows easy debugging of why a
	 * page is not stateless.
	 * 
	 * @param component
	 *            the component to check
	 * @return true if the component is stateless.
	 */
	public boolean checkStateless(Component component) {
		// The result starts as true and is set to false only for a component that is not
		// stateless. Behaviors are examined only in that case, so a stateless component is never
		// reported.
		boolean _result = true;
		if (!component.isStateless()) {
			_result = false;
			logger.info(TextMessage.message("component",
					component.getClass().getSimpleName())
					+ " with "
					+ TextMessage.message("id", component.getId())
					+ " is not stateless.");
			List<? extends Behavior> _behaviors = component.getBehaviors();
			for (Behavior _b : _behaviors) {
				// Each behavior whose stateless hint is false is logged separately, so the log
				// shows which behavior keeps the component stateful.
				if (!_b.getStatelessHint(component)) {
					_result = false;
					logger.info(TextMessage.message("behavior",
							_b.getClass().getSimpleName())
							+ " on "
							+ TextMessage.message("component", component
									.getClass().getSimpleName())
							+ " with "
							+ TextMessage.message("id", component.getId())
							+ " is not stateless.");
				}
			}
			return _result;
		}
		return _result;
	}

	/**
	 * @return Access manager interface.
	 */
	public IAccessManager getAccessManager() {
		return DatenlaborApplication.get().getAccessManager();
	}

	/** @return Application title. */
	public String getApplicationTitle() {
		return DatenlaborApplication.get().getApplicationTitle();
	}

	/** @return Content manager. */
	public IContentManager<?, ?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}

	/** @return Directory service. */
	public IDirectory<IPerson> getDirectoryService() {
		return DatenlaborApplication.get().getDirectoryService();
	}

	/**
	 * @return Path to the favicon (overwrites Application setting).
	 */
	public String getFavIconPath() {
		return favIconPath;
	}

	/**
	 * Provides the generic parameter handed over to the page. If the generic
	 * parameter is not set directly (see method below), then page parameters
	 * are evaluated to fetch the read-out generic parameter.
	 * 
	 * @see dlab.api.web.page.IResponsivePage#getGenericParameter()
	 */
	@Override
	public String getGenericParameter() {
		// A generic value set directly always takes precedence. The page parameters are read only
		// while no generic value has been set.
		if (generic == null && getPageParameters() != null) {
			ContentResourceLocator _locator = new ContentResourceLocator(
					getPageParameters());
			return _locator.getGenericParameter();
		}
		return generic;
	}

	/** @return Number of inactive minutes before logout. */
	public int getInactiveMinutes() {
		// This is whole minutes, rounded down. For example, 1799 seconds gives 29.
		return getSessionMaxInactiveInterval() / 60;
	}

	public String getJumpToAnchorOnLoad() {
		return jumpToAnchorOnLoad;
	}

	public String getJumpToAnchorOnResponse() {
		return jumpToAnchorOnResponse;
	}

	public IMailService getMailService() {
		return DatenlaborApplication.get().getMailService();
	}

	public String getMarkerIdentifier() {
		return markerIdentifier;
	}

	/** @return Navigation configuration. */
	public NavigationConfig getNavigationConfig() {
		return DatenlaborApplication.get().getNavigationConfig();
	}

	/** @return Page title. */
	public String getPageTitle() {
		// Null is returned when no title model is set. In practice init() always sets one from the
		// application title.
		return pageTitleModel != null ? pageTitleModel.getObject() : null;
	}

	public IPasswordService getPasswordService() {
		return DatenlaborApplication.get().getPasswordService();
	}

	/** @return Application specific profile service. */
	public IProfileService getProfileService() {
		return DatenlaborApplication.get().getProfileService();
	}

	/** @return Stored response page. */
	@Override
	public Page getResponsePage() {
		// A stored page instance takes precedence over a stored page id. The storeResponse methods
		// keep only one of the two non-null.
		if (responsePage != null)
			return responsePage;
		if (responsePageId != null)
			return getMostRecentPage(responsePageId);
		return null;
	}

	/** @return Class of stored response page. */
	@Override
	public Class<? extends Page> getResponsePageClass() {
		return responsePageClass;
	}

	/** @return Stored response page parameters. */
	@Override
	public PageParameters getResponsePageParameters() {
		return responsePageParameters;
	}

	/** @return Current session. */
	@Override
	public DatenlaborSession getSession() {
		return ((DatenlaborSession) super.getSession());
	}

	/**
	 * @return Maximum inactivity interval of the session, in seconds.
	 */
	public int getSessionMaxInactiveInterval() {
		return DatenlaborSession.getMaxInactiveIntervalSeconds();
	}

	public IVisitor<Component, Void> getSmartValidationProcessor() {
		return smartValidationProcessor;
	}

	/**
	 * @param id
	 *            Identifier of the Spring bean
	 * @return Spring bean, if found.
	 */
	public Object getSpringBean(String id) {
		return DatenlaborApplication.get().getBean(id);
	}

	/**
	 * @return Component, which will receive a keep-alive message.
	 */
	public Component getTimerComponent() {
		// With no timer component set, the page itself receives the keep-alive message.
		return timerComponent != null ? timerComponent : getPage();
	}

	/**
	 * @return System user.
	 */
	public IPerson getUser() {
		return DatenlaborSession.get().getUser();
	}

	/**
	 * @return Display name for the currently logged on user.
	 */
	public String getUserDisplayName() {
		return DatenlaborSession.get().getUserDisplayName();
	}

	/**
	 * @return Display representation of all user roles.
	 */
	public String getUserDisplayRoles() {
		return DatenlaborSession.get().getUserDisplayRoles();
	}

	/**
	 * @return System user identifier.
	 */
	public String getUserId() {
		return DatenlaborSession.get().getUserId();
	}

	/**
	 * @return User registration service.
	 */
	public IUserRegistrationService getUserRegistrationService() {
		return DatenlaborApplication.get().getUserRegistrationService();
	}

	/**
	 * @return User time zone.
	 */
	public TimeZone getUserTimeZone() {
		return DatenlaborSession.get().getTimeZone();
	}

	/** @return Web application configuration. */
	public WebConfig getWebConfig() {
		return DatenlaborApplication.get().getWebConfig();
	}

	/**
	 * @return True, if a response (page instance, page class or page reference
	 *         key)) has been configured.
	 */
	public boolean hasResponseConfigured() {
		// Stored parameters alone do not count as a configured response.
		if (responsePage != null || responsePageId != null
				|| responsePageClass != null)
			return true;
		return false;
	}

	/** Page initialization. */
	private void init() {
		// encoding header contribution
		add(getCharacterEncodingHeader(DatenlaborApplication.get()
				.getMarkupSettings().getDefaultMarkupEncoding()));

		// add Datenlabor CSS header
		add(getBasicCssHeader());
		add(getIeCssHeader());

		// A markup id and placeholder tag are always written, so the page can still be addressed
		// while it is hidden.
		setOutputMarkupPlaceholderTag(true);
		setOutputMarkupId(true);

		// retrieve response page reference from URL
		ContentLocator _locator = new ContentLocator(
				getPageParameters());
		// A response page key from the URL replaces any response target stored by the constructor.
		// A key that is not numeric makes the constructor throw a NumberFormatException.
		if (StringUtils.isNotEmpty(_locator.getResponsePageReferenceKey()))
			storeResponsePage(_locator.getResponsePageReferenceKey());

		// set default page title
		setPageTitle(((DatenlaborApplication) getApplication())
				.getApplicationTitle());

		// behaviors
		add(new ExpandableScope());
		// The behaviors are given models rather than values. Favicon, anchor and JavaScript flags
		// are therefore read at render time, so setters called after construction still take
		// effect.
		add(new KeepAlive());
		add(new FavIcon(new FavIconPathModel()));
		add(new OnLoadJumpToAnchor(new AnchorModel()));
		add(new JavaScriptDetection(new JavaScriptDetectionModel()));
		add(new JavaScriptAssertion(new JavaScriptAssertionModel()));
		add(new AdjustTopMargin());

		// One MinimumBrowserVersion behavior is added per configured browser, and all of them
		// share the page's single assertion flag. A null list adds none.
		List<BrowserIdentifier> _browsers = getNavigationConfig()
				.getMinBrowserVersions();
		if (_browsers != null)
			for (BrowserIdentifier _bi : _browsers) {
				add(new MinimumBrowserVersion(_bi.getKey(), _bi
						.getMajorVersion(), new MinimumBrowserVersionModel()));
			}

		// metadata
		add(new HeaderStringContribution(new PageTitleHeaderContribution()));

		// The viewport meta tag is fixed. It is added before the collector, so it comes before any
		// on-load scripts collected later.
		add(new HeaderStringContribution(
				"\n<meta name=\"viewport\" content=\"initial-scale=1.0,width=device-width\"/>\n"));

		// utility for JavaScript collection
		add(headerOnLoadJavaScriptCollector = new JavaScriptOnLoadedCollector());
	}

	/**
	 * @return True, if JavaScript support shall be checked.
	 */
	public boolean isAssertJavaScriptSupport() {
		return assertJavaScriptSupport;
	}

	/** @return True, in case that a user is authenticated. */
	public boolean isAuthenticated() {
		return getSession().isAuthenticated();
	}

	/**
	 * @return True, if JavaScript support shall be detected.
	 */
	public boolean isDetectJavaScriptSupport() {
		return detectJavaScriptSupport;
	}

	/**
	 * @return True, if enforce authentication mode shall be enabled.
	 */
	public boolean isEnforceAuthentication() {
		return getWebConfig().isEnforceAuthentication();
	}

	/**
	 * @return True, if jump to anchor on load is used for paging.
	 */
	public boolean isJumpToAnchorOnLoad() {
		// This reports the useAnchoring switch, not whether an anchor is set. AnchorModel uses it
		// to decide between returning the anchor and returning an empty string.
		return useAnchoring;
	}

	/**
	 * @return True, if jump-to anchor is performed in case of a page change.
	 */
	public boolean isJumpToAnchorPaging() {
		// This is true only when paging is enabled and an anchor is actually present.
		return jumpToAnchorPaging && StringUtils.isNotEmpty(jumpToAnchorOnLoad)
				? true : false;
	}

	/**
	 * @return True, if minimum version assertion shall be done.
	 */
	public boolean isMinimumBrowserVersionAssertion() {
		return assertMinimumBrowserVersion;
	}

	/**
	 * @return True, if system response limitation is observed.
	 */
	public boolean isObserveLimitation() {
		return observeLimitation;
	}

	/** After-render processor. */
	@Override
	protected void onAfterRender() {
		super.onAfterRender();
		// The anchor is cleared after rendering, so it is applied only once. A later re-render,
		// for example after paging, does not jump again unless the anchor is set anew.
		jumpToAnchorOnLoad = null;
		setJumpToAnchorPaging(false);
	}

	/** @return Application configuration object. */
	public ApplicationConfig getApplicationConfig() {
		return DatenlaborApplication.get().getApplicationConfig();
	}

	/**
	 * Before-render processor enforcing redirect and limitation screen.
	 */
	@Override
	protected void onBeforeRender() {
		// The checks run in a fixed order: redirect, then limitation, then authentication.
		// Throwing a restart exception abandons rendering of this page.
		if (isObserveRedirect())
			if (DatenlaborApplication.get().isRedirect()) {
				throw new RestartResponseException(new RedirectPage());
			}
		if (isObserveLimitation())
			if (DatenlaborApplication.get().isLimitationExceeded()) {
				throw new RestartResponseException(new LimitExceededMessage());
			}

		// Pages whose class, or any superclass, carries IgnoreAuthentication are exempt. This
		// keeps the login page from intercepting itself.
		if (isEnforceAuthentication() && !isAuthenticated()
				&& !Reflector.isInheritedAnnotationPresent(getClass(),
						IgnoreAuthentication.class)) {
			// Using the intercept variant lets the framework continue to this page once login has
			// succeeded.
			throw new RestartResponseAtInterceptPageException(
					getNavigationConfig().getLoginPage());
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Rendering ").append(
					TextMessage.message("page", this)).toString());
		}
		super.onBeforeRender();
	}

	/**
	 * Activates the smart validation processor.
	 * 
	 * @see org.apache.wicket.Component#onConfigure()
	 */
	@Override
	protected void onConfigure() {
		super.onConfigure();
		// Setting the processor to null turns the traversal off entirely.
		if (getSmartValidationProcessor() != null) {
			// check the children recursively for input components
			visitChildren(getSmartValidationProcessor());
		}
	}

	/**
	 * Native Wicket method for header contributions.
	 * 
	 * @see org.apache.wicket.Component#renderHead(org.apache.wicket.markup.head.IHeaderResponse)
	 */
	@Override
	public void renderHead(IHeaderResponse response) {
		// jQuery is rendered before the Datenlabor script, which keeps it ahead of the Datenlabor
		// script in the page head.
		response.render(JavaScriptHeaderItem
				.forReference(JQueryResourceReference.get()));
		response.render(JavaScriptHeaderItem
				.forReference(DatenlaborJSReference.INSTANCE));
		super.renderHead(response);
	}

	/**
	 * Sets flag determining, whether JavaScript support shall be checked.
	 * 
	 * @param assertJavaScript
	 *            True, if JavaScript support shall be checked.
	 * @return Datenlabor page.
	 */
	public DatenlaborPage setAssertJavaScriptSupport(boolean assertJavaScript) {
		assertJavaScriptSupport = assertJavaScript;
		return this;
	}

	/**
	 * Sets flag determining, whether JavaScript support shall be detected.
	 * 
	 * @param detectJavaScriptSupport
	 *            True, if JavaScript support shall be detected.
	 * @return Datenlabor page.
	 */
	public DatenlaborPage setDetectJavaScriptSupport(
			boolean detectJavaScriptSupport) {
		this.detectJavaScriptSupport = detectJavaScriptSupport;
		return this;
	}

	/** @param favIconPath Path to the favicon. */
	public DatenlaborPage setFavIconPath(String favIconPath) {
		this.favIconPath = favIconPath;
		return this;
	}

	/**
	 * @param generic
	 *            Specific generic parameter.
	 */
	public void setGenericParameter(String generic) {
		this.generic = generic;
	}

	/**
	 * Choice of jump-to-anchor loading.
	 * 
	 * @param useAnchoring
	 *            True, for which jump to anchor on load will be used for page
	 *            change.
	 */
	public void setJumpToAnchorOnLoad(boolean useAnchoring) {
		this.useAnchoring = useAnchoring;
	}

	/**
	 * Enables anchoring on load.
	 * 
	 * @param anchor
	 *            Anchor to use while loading.
	 * @param anchorPaging
	 *            True, for which jump to anchor on load will be used for page
	 *            change.
	 */
	public void setJumpToAnchorOnLoad(String anchor, boolean anchorPaging) {
		setMarkerIdentifier(anchor);
		jumpToAnchorOnLoad = anchor;
		jumpToAnchorPaging = anchorPaging;
	}

	/**
	 * Define if paging jumps to last anchor.
	 * 
	 * @param jumpToAnchorPaging
	 *            True, for which jump to anchor on load will be used for page
	 *            change.
	 */
	public void setJumpToAnchorPaging(boolean jumpToAnchorPaging) {
		this.jumpToAnchorPaging = jumpToAnchorPaging;
	}

	/**
	 * Sets the marker identifier.
	 * 
	 * @param markerIdentifier
	 *            Marker identifier.
	 */
	public void setMarkerIdentifier(String markerIdentifier) {
		this.markerIdentifier = markerIdentifier;
	}

	/**
	 * @param assertMinimumBrowserVersion
	 *            True, if minimum version assertion shall be done.
	 */
	public void setMinimumBrowserVersionAssertion(
			boolean assertMinimumBrowserVersion) {
		this.assertMinimumBrowserVersion = assertMinimumBrowserVersion;
	}

	/**
	 * Configures flag, if system response limitation shall be observed by the
	 * page.
	 * 
	 * @param observeLimitation
	 *            True, in case of limitation observance.
	 */
	public void setObserveLimitation(boolean observeLimitation) {
		this.observeLimitation = observeLimitation;
	}

	/**
	 * Configures flag, if redirection shall be observed by the page.
	 * 
	 * @param observeRedirect
	 *            True, in case of redirect observance.
	 */
	public void setObserveRedirect(boolean observeRedirect) {
		this.observeRedirect = observeRedirect;
	}

	/**
	 * @return True, if redirection during rendering shall be observed.
	 */
	public boolean isObserveRedirect() {
		return observeRedirect;
	}

	/** @param pageTitle Page title model. */
	public void setPageTitle(IModel<String> pageTitle) {
		this.pageTitleModel = pageTitle;
	}

	/** @param pageTitle Page title. */
	public void setPageTitle(String pageTitle) {
		this.pageTitleModel = Model.of(pageTitle);
	}

	/** @param pageId Response page identifier. */
	public void setResponsePage(int pageId) {
		// An id with no stored page leaves the current response page unchanged, without raising an
		// error.
		IManageablePage _page = DatenlaborApplication.get().getPage(pageId);
		if (_page != null)
			setResponsePage(((Page) _page));
	}

	/**
	 * @param smartValidationProcessor
	 *            Smart validation processor traversing all children of the
	 *            page.
	 */
	public void setSmartValidationProcessor(
			IVisitor<Component, Void> smartValidationProcessor) {
		this.smartValidationProcessor = smartValidationProcessor;
	}

	/**
	 * Defines anchor, which will be used at the following page to jump to the
	 * last selected entry after loading.
	 * 
	 * @param anchor
	 *            Anchor used for the following page to jump to the last
	 *            selected entry.
	 */
	public void storeJumpToAnchorOnResponse(String anchor) {
		jumpToAnchorOnResponse = anchor;
	}

	/**
	 * Stores a response from an {@link IResponsivePage} instance. Usually, this
	 * method is used by predecessors requesting a user interaction.
	 * 
	 * @param page
	 *            Page providing response, which can be null.
	 */
	public void storeResponseFrom(IResponsivePage page) {
		if (page != null) {
			// The response is copied from the other page, but responsePageId is always cleared. An
			// id-only target on the source page is carried over only if its getResponsePage()
			// resolves it.
			responsePageClass = page.getResponsePageClass();
			responsePageParameters = page.getResponsePageParameters();
			responsePage = page.getResponsePage();
			responsePageId = null;
		} else {
			responsePageClass = null;
			responsePageParameters = null;
			responsePageId = null;
			responsePage = null;
		}
		// Every change to the response target also registers this page as the session's current
		// page.
		DatenlaborSession.get().setCurrentPage(this);
	}

	/**
	 * Sets response page class and appendix.
	 * 
	 * @param responsePageClass
	 *            Response page class.
	 * @param responseParameters
	 *            Response parameters.
	 */
	public void storeResponsePage(Class<? extends Page> responsePageClass,
			PageParameters responseParameters) {
		// Each storeResponsePage variant clears the other kinds of target, so exactly one kind
		// stays set.
		responsePageId = null;
		responsePage = null;
		this.responsePageClass = responsePageClass;
		responsePageParameters = responseParameters;
		DatenlaborSession.get().setCurrentPage(this);
	}

	/**
	 * Sets response page.
	 * 
	 * @param responsePage
	 *            Response page.
	 */
	public void storeResponsePage(Page responsePage) {
		responsePageClass = null;
		responsePageParameters = null;
		responsePageId = null;
		this.responsePage = responsePage;
		DatenlaborSession.get().setCurrentPage(this);
	}

	/**
	 * Sets response page.
	 * 
	 * @param responsePage
	 *            Response page reference.
	 */
	public void storeResponsePage(PageReference responsePage) {
		// A null reference clears every response target.
		storeResponsePage(responsePage != null ? responsePage.getPage() : null);
	}

	/**
	 * Sets response page from provided key string.
	 * 
	 * @param pageId
	 *            Appendix key.
	 */
	public void storeResponsePage(String pageId) {
		responsePageClass = null;
		responsePageParameters = null;
		responsePage = null;
		// The key must be a decimal integer. Otherwise Integer.parseInt throws a
		// NumberFormatException, after the other targets have already been cleared.
		if (pageId != null)
			responsePageId = Integer.parseInt(pageId);
		else
			responsePageId = null;
		DatenlaborSession.get().setCurrentPage(this);
	}
}
