package dlab.web.application;

import static dlab.util.text.TextMessage.message;
import static dlab.util.text.TextMessage.uidMessage;

import dlab.api.content.IRepository;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.IContentManager;
import dlab.api.mail.IMailScheduler;
import dlab.api.mail.IMailService;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.profile.IProfileService;
import dlab.api.security.IPasswordService;
import dlab.api.security.IUserRegistrationService;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.api.user.IRoles;
import dlab.api.web.page.IgnoreAuthentication;
import dlab.util.cache.TinyCache;
import dlab.util.nameandaddress.UlfSchneiderNameAndAddress;
import dlab.util.reflection.Reflector;
import dlab.util.text.StringUtils;
import dlab.web.behaviors.SmartValidationProcessor;
import dlab.web.content.ContentResourceReference;
import dlab.web.httperrors.PageNotFound;
import dlab.web.logout.LogoutPage;
import dlab.web.mapper.SSLMapper;
import dlab.web.navigation.NavigationConfig;
import dlab.web.profile.ProfileRepeatingViewPage;
import dlab.web.session.DatenlaborSession;
import dlab.web.system.IProductInfo;
import dlab.web.system.ServerInfo;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.wicket.Application;
import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.RestartResponseAtInterceptPageException;
import org.apache.wicket.Session;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.authorization.IUnauthorizedComponentInstantiationListener;
import org.apache.wicket.authorization.UnauthorizedInstantiationException;
import org.apache.wicket.authroles.authorization.strategies.role.IRoleCheckingStrategy;
import org.apache.wicket.authroles.authorization.strategies.role.RoleAuthorizationStrategy;
import org.apache.wicket.authroles.authorization.strategies.role.Roles;
import org.apache.wicket.core.request.mapper.CryptoMapper;
import org.apache.wicket.markup.html.IPackageResourceGuard;
import org.apache.wicket.markup.html.SecurePackageResourceGuard;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.renderStrategy.ParentFirstHeaderRenderStrategy;
import org.apache.wicket.page.IManageablePage;
import org.apache.wicket.protocol.http.RequestUtils;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Response;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.ResourceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 
 * Abstract base class for web applications.
 * 
 */
public abstract class DatenlaborApplication extends WebApplication implements IRoleCheckingStrategy,
        IUnauthorizedComponentInstantiationListener

{

    /**
     * ID of bean for application auto configuration. See:
     * {@link DatenlaborApplication#getApplicationConfig()}.
     */
    public static final String APPLICATION_CONFIG_ID = "applicationConfig";

    /**
     * Error 404 relative url.
     */
    public static final String ERROR_404_URL = "/404";

    /**
     * Relative URL for a javascript assertion page.
     */
    public static final String ASSERT_JAVASCRIPT_URL = "/assertjs";

    /**
     * Relative URL for a minimum browser version assertion page.
     */
    public static final String ASSERT_MIN_BROWSER_VERSION = "/wrongbrowserversion";

    /**
     * Relative url for the path to the selfregistration page.
     */
    public static final String SELF_REGISTRY_URL = "/register";

    /**
     * Relative url for the path to the change password page.
     */
    public static final String CHANGE_PASSWORD_URL = "/changepassword";

    /**
     * Relative url for the path to the reset password page.
     */
    public static final String RESET_PASSWORD_URL = "/resetpassword";

    /**
     * Relative url for the path to the profile page.
     */
    public static final String PROFILE_URL = "/profile";

    /**
     * Relative url for the path to the profile editor page.
     */
    public static final String EDIT_PROFILE_URL = "/editprofile";

    /**
     * Relative url for repeating view page
     */
    public static final String ALL_USERS_URL = "/allusers";

    /**
     * Relative url to activate a password.
     */
    public static final String ACTIVATE_PASSWORD_URL = "/activatepassword";

    /**
     * Relative url for the login page.
     */
    public static final String LOGIN_URL = "/login";

    /**
     * Relative url for the logout page.
     */
    public static final String LOGOUT_URL = "/logout";

    /**
     * Relative url for the help page.
     */
    public static final String HELP_URL = "/help";

    /**
     * Relative url for the 'not available' page.
     */
    public static final String NOT_AVAILABLE_URL = "/notavailable";

    /**
     * Relative url for the page showing no access to a secured page.
     */
    public static final String UNAUTHORIZED_URL = "/unauthorized";

    /**
     * Relative url for an servlet resource such as content.
     */
    public static final String CONTENT_RESOURCE_URL = "/content";

    /**
     * Relative path for the internal error page.
     */
    public static final String INTERNAL_ERROR_URL = "/invalid";

    /**
     * Relative url for the system info page.
     */
    public static final String SYSTEM_INFO_URL = "/sysinfo";

    private static final Logger logger = LoggerFactory.getLogger(DatenlaborApplication.class);

    /**
     * Getter to obtain simplified access to the current application.
     * 
     * @return application.
     */
    public static DatenlaborApplication get()
    {
        return (DatenlaborApplication) Application.get();
    }

    /**
     * Hook to add a basic authentication mapper. Does nothing by default.
     */
    public void addBasicAuthenticationMapper()
    {
    }

    public void addSSLMapper()
    {
        // Wraps whatever root mapper is set at call time, so the SSL mapper ends up outside any
        // mapper installed earlier.
        setRootRequestMapper(new SSLMapper(getRootRequestMapper(), getWebConfig()));
    }

    /**
     * Checks and logs the configuration.
     */
    private void checkAndLogConfig()
    {
        // Collects all missing services before failing, so that a single start logs every
        // configuration error at once.
        boolean _stopApplication = false;
        logger.info(message(getApplicationTitle() + " vendor info", UlfSchneiderNameAndAddress.get()));
        logger.info(message(getApplicationTitle() + " product info", getProduct()));
        logger.info(message(getApplicationTitle() + " server info", ServerInfo.get()));
        // A missing config bean fails immediately, because every later check dereferences it.
        if (getApplicationConfig() == null)
        {
            logger.error("No application configuration defined. You have to configure a bean with "
                    + message("id", APPLICATION_CONFIG_ID) + " of type " + ApplicationConfig.class.getName() + ".");
            throw new IllegalArgumentException("Application configuration for " + getApplicationTitle()
                    + " is not sufficient.");
        }
        if (getApplicationConfig().getDirectoryService() == null)
        {
            logger.error("No directory service defined.");
            _stopApplication = true;
        }
        if (getApplicationConfig().getRepository() == null)
        {
            logger.error("No content repository defined.");
            _stopApplication = true;
        }
        else if (!getApplicationConfig().getRepository().isInitialized())
        {
            logger.error("Content repository could not be initialized.");
            _stopApplication = true;
        }
        // if you configured a registration page, you should also configure a
        // user registration service
        if (getApplicationConfig().getUserRegistrationService() == null && getNavigationConfig().getRegisterUserPage() != null)
        {
            logger.error("No user registration service defined.");
            _stopApplication = true;
        }
        if (getApplicationConfig().getPasswordService() == null)
        {
            logger.error("No password service defined.");
            _stopApplication = true;
        }
        if (getApplicationConfig().getWebConfig() == null)
        {
            logger.error("No web config defined.");
            _stopApplication = true;
        }
        if (getApplicationConfig().getNavigationConfig() == null)
        {
            logger.error("No navigation config defined.");
            _stopApplication = true;
        }
        if (_stopApplication)
        {
            throw new IllegalArgumentException("Application configuration for " + getApplicationTitle()
                    + " is not sufficient.");
        }
        logger.info(message(getApplicationTitle() + " content repository", getApplicationConfig().getRepository()));
        logger.info(message(getApplicationTitle() + " directory service", getApplicationConfig().getDirectoryService()));
        logger.info(message(getApplicationTitle() + " mail service", getApplicationConfig().getMailService()));
        logger.info(message(getApplicationTitle() + " mail scheduler", getApplicationConfig().getMailScheduler()));
        logger.info(message(getApplicationTitle() + " password service", getApplicationConfig().getPasswordService()));
        logger.info(message(getApplicationTitle() + " user registration service", getApplicationConfig().getUserRegistrationService()));
        logger.info(message(getApplicationTitle() + " user profile service", getApplicationConfig().getProfileService()));
        logger.info(message(getApplicationTitle() + " web config", getApplicationConfig().getWebConfig()));
        logger.info(message(getApplicationTitle() + " navigation config", getApplicationConfig().getNavigationConfig()));
        logger.info(message(getApplicationTitle() + " support contact", getApplicationConfig().getSupportContact()));
        // Only logged here. This method does not change any behaviour based on the master flag.
        if (getApplicationConfig().isMaster())
        {
            logger.info("This node is configured to be the master node");
        }
        else
        {
            logger.info("This node is not the master node.");
        }
    }

    /**
     * Configures the {@link SecurePackageResourceGuard}. Presently pdf and zip
     * content will be allowed.
     */
    public void configurePackageResourceGuard()
    {
        IPackageResourceGuard _packageResourceGuard = getResourceSettings().getPackageResourceGuard();
        // Only a SecurePackageResourceGuard is extended. Any other guard type is left unchanged.
        if (_packageResourceGuard instanceof SecurePackageResourceGuard)
        {
            SecurePackageResourceGuard _guard = (SecurePackageResourceGuard) _packageResourceGuard;
            // The "+" prefix turns the pattern into an accept rule for files with that extension.
            _guard.addPattern("+*.pdf");
            _guard.addPattern("+*.zip");
        }
    }

    private void configureRequestLogging()
    {
        // The request logger is enabled so that getActiveSessions can read the live sessions.
        getRequestLoggerSettings().setRequestLoggerEnabled(true);
        // A window size of 0 keeps no request history. Only the session tracking is used.
        getRequestLoggerSettings().setRequestsWindowSize(0);
        // Session sizes are not measured on each request.
        getRequestLoggerSettings().setRecordSessionSize(false);
    }

    /**
     * Returns the absolute context term url. For a request to
     * http://localhost/test/page the result is http://localhost/test/
     * 
     * @return absolute url containing the context.
     */
    public String getAbsoluteContextUrl()
    {
        String _url = null;
        try
        {
            // Only works for servlet requests, because the container request is cast to
            // HttpServletRequest.
            HttpServletRequest _req = (HttpServletRequest) RequestCycle.get().getRequest().getContainerRequest();
            _url = _req.getRequestURL().toString();
            int _idx = _url.indexOf("//");
            // A URL without "//" is left as the full request URL.
            if (_idx > 0)
            {
                _idx = _url.indexOf("/", _idx + 2);
                if (_idx > 0)
                {
                    String _context = _req.getContextPath();
                    // An empty context path means the application is at the server root, so only
                    // the slash after the host is kept.
                    if (_context.equals(""))
                    {
                        _url = _url.substring(0, _idx + 1);
                    }
                    else
                    {
                        // Adds the length of the context plus one, so the slash after the context
                        // is part of the result.
                        _idx = _idx + _context.length() + 1;
                        if (_idx > 0)
                        {
                            _url = _url.substring(0, _idx);
                        }
                    }
                }
            }
        }
        catch (Throwable _t)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Failure determining absolute context url", _t);
            }
        }
        return _url;
    }

    /**
     * Returns an absolute path to the passed page class.
     * 
     * @param pageClass
     *            the destination page.
     * @param useSessionId
     *            if true keep the session parameter in the url, otherwise
     *            strip it
     * @return as absolute url to the passed page arg.
     */
    public String getAbsoluteUrl(Class<? extends Page> pageClass, PageParameters parameters, boolean useSessionId)
    {
        String _url = null;
        try
        {
            // Delegates to the string form. On failure the caught Throwable is only logged at
            // debug level and null is returned.
            return getAbsoluteUrl(RequestCycle.get().urlFor(pageClass, parameters).toString(), useSessionId);
        }
        catch (Throwable _t)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Failure determining absolute url", _t);
            }
        }
        return _url;
    }

    /**
     * Returns an absolute path to the passed resource class.
     * 
     * @param resourceReference
     *            the resource.
     * @param useSessionId
     *            if true keep the session parameter in the url, otherwise
     *            strip it
     * @return as absolute url to the passed resource arg.
     */
    public String getAbsoluteUrl(ResourceReference resourceReference, boolean useSessionId)
    {
        return getAbsoluteUrl(resourceReference, null, useSessionId);
    }

    /**
     * Returns an absolute path to the passed resource class.
     * 
     * @param resourceReference
     *            the resource.
     * @param useSessionId
     *            if true keep the session parameter in the url, otherwise
     *            strip it
     * @return as absolute url to the passed resource arg.
     */
    public String getAbsoluteUrl(ResourceReference resourceReference, PageParameters parameters, boolean useSessionId)
    {
        String _url = null;
        try
        {
            // Failures while building the URL are swallowed, so callers must handle a null result.
            _url = getAbsoluteUrl(RequestCycle.get().urlFor(resourceReference, parameters).toString(), useSessionId);
        }
        catch (Throwable _t)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Failure determining absolute url", _t);
            }
        }
        return _url;
    }

    /**
     * Returns an absolute path to the passed path class.
     * 
     * @param relpath
     *            the relative path.
     * @param useSessionId
     *            if true keep the session parameter in the url, otherwise
     *            strip it
     * @return as absolute url to the passed implicitly relative path.
     */
    public String getAbsoluteUrl(String relpath, boolean useSessionId)
    {
        // The context URL is computed first and always ends with "/" before the relative path is
        // resolved against it.
        String _context = getAbsoluteContextUrl();
        if (relpath != null)
        {
            // remove leading "../", "./" and "/"
            while (relpath.indexOf("../") == 0)
            {
                relpath = relpath.substring(3);
            }
            while (relpath.indexOf("./") == 0)
            {
                relpath = relpath.substring(2);
            }
            while (relpath.indexOf('/') == 0)
            {
                relpath = relpath.substring(1);
            }
            if (!useSessionId)
            {
                // Cuts the ";jsessionid=..." matrix part. An index of 0 is ignored, so a path that
                // starts with ';' keeps it.
                int _index = relpath.indexOf(';');
                if (_index > 0)
                {
                    relpath = relpath.substring(0, _index);
                }
            }
            // Appends a slash only when the context does not already end with one, so it is never
            // doubled.
            if (_context.lastIndexOf('/') != _context.length() - 1)
            {
                _context += "/";
            }
            _context = RequestUtils.toAbsolutePath(_context, relpath);
            // Restores literal parentheses after absolute path conversion. "%28" becomes "(" and
            // "%29" becomes ")".
            _context = _context.replaceAll("%28", "(");
            _context = _context.replaceAll("%29", ")");
            return _context;
        }
        // A null relpath yields just the absolute context URL.
        return _context;
    }

    /**
     * Gets the access manager of the configured repository.
     * 
     * @return access manager.
     * 
     * @see DatenlaborApplication#getRepository()
     */
    public IAccessManager getAccessManager()
    {
        return getContentManager().getNodeManager().getAccessManager();
    }

    /**
     * 
     * @return number of active sessions in the application.
     */
    public int getActiveSessions()
    {
        // Relies on the request logger that configureRequestLogging enables.
        return getRequestLogger().getLiveSessions().length;
    }

    /**
     * Helper method to obtain maximum access to various settings and services.
     * 
     * @return the application configuration.
     * 
     */
    public ApplicationConfig getApplicationConfig()
    {
        return applicationConfig;
    }

    /**
     * 
     * @return the application title.
     */
    public abstract String getApplicationTitle();

    /**
     * 
     * @return the version of this app.
     */
    public abstract String getApplicationVersion();

    /**
     * Loads the content of a named bean temporary stored in the beanCache,
     * using the passed id arg.
     * 
     * @param id
     *            of a bean.
     * 
     * @return bean or null if not configured.
     */
    public Object getBean(String id)
    {
        // A bean is only looked up in Spring when its id is not yet cached. After a successful
        // lookup, later calls are served from beanCache.
        if (!beanCache.contains(id))
        {
            try
            {
                // The Spring context is resolved lazily on the first bean request and then kept in
                // applicationContext.
                if (applicationContext == null)
                {
                    ServletContext sc = this.getServletContext();
                    applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(sc);
                }
                // If the lookup throws, nothing is put into the cache, so the next call retries
                // the lookup. This call returns whatever beanCache holds for the id.
                beanCache.put(id, applicationContext.getBean(id));
            }
            catch (Throwable t)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Failure loading bean with " + message("id", id) + " - returning null instead", t);
                }
            }
        }
        return beanCache.get(id);
    }

    /**
     * Loads the content of a named bean temporary stored in the beanCache,
     * using the passed class arg.
     * 
     * @param beanClass
     *            of a bean.
     * 
     * @return bean or null if not configured.
     */
    public <B> B getBean(Class<B> beanClass)
    {
        // The cache key is the canonical class name, so beans fetched by class share the key space
        // with beans fetched by id.
        if (!beanCache.contains(beanClass.getCanonicalName()))
        {
            try
            {
                if (applicationContext == null)
                {
                    ServletContext sc = this.getServletContext();
                    applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(sc);
                }
                beanCache.put(beanClass.getCanonicalName(), applicationContext.getBean(beanClass));
            }
            catch (Throwable t)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Failure loading bean with " + message("class", beanClass) + " - returning null instead", t);
                }
            }
        }
        // Unchecked cast. A bean cached under the same key by getBean(String) must be of type B.
        return (B) beanCache.get(beanClass.getCanonicalName());
    }

    /**
     * Overwrite this method to change the implementation of the
     * ContentResourceReference class.
     * 
     * @return class of ContentResourceReference class.
     */
    public Class<? extends ContentResourceReference> getContentClass()
    {
        return ContentResourceReference.class;
    }

    /**
     * 
     * @return the content manager configured in the repository.
     */
    public IContentManager<?, ?> getContentManager()
    {
        return getRepository().getContentManager();
    }

    /**
     * 
     * @return the configured context term. For a servlet mapped to
     *         "http://localhost/test/*" the context is "/test".
     */
    public String getContext()
    {
        HttpServletRequest _req = (HttpServletRequest) RequestCycle.get().getRequest().getContainerRequest();
        // The context path is empty for the root context and otherwise starts with "/" without a
        // trailing slash.
        return _req.getContextPath();
    }

    /**
     * 
     * @return the application copyright.
     */
    public abstract String getCopyright();

    /**
     * Gets the application directory service.
     * <p>
     * Calls {@link ApplicationConfig#getDirectoryService()}.
     * </p>
     * 
     * @return directory service.
     */
    public IDirectory<IPerson> getDirectoryService()
    {
        return applicationConfig.getDirectoryService();
    }

    /**
     * Override this method to provide a documentation page.
     * 
     * @return page class for the documentation or null if there is none.
     */
    public Class<? extends Page> getDocClass()
    {
        return null;
    }

    /**
     * Obtain home page class from the home page class resolver of the
     * navigation config.
     * 
     * @return home page class.
     * @see DatenlaborApplication#getNavigationConfig()
     */
    public Class<? extends Page> getHomePage()
    {
        // The home page is resolved on every call, so the resolver may return different classes
        // over time.
        return getNavigationConfig().getHomePageClassResolver().resolveHomePageClass();
    }

    public String getHostName()
    {
        return ServerInfo.get().getServerName();
    }

    protected long getInitDuration()
    {
        Date _now = new Date();
        // The result is the number of milliseconds since init started.
        return _now.getTime() - startupTime.getTime();
    }

    /**
     * Override this method to provide a limitation message.
     * 
     * @return limitation message.
     */
    public String getLimitationMessage()
    {
        return null;
    }

    /**
     * Obtain login page from {@link NavigationConfig#getLoginPage()}
     * 
     * @return web page class of login page.
     * @see DatenlaborApplication#getNavigationConfig()
     */
    public Class<? extends WebPage> getLogInPageClass()
    {
        return getNavigationConfig().getLoginPage();
    }

    /**
     * @return the mail scheduler configured in
     *         {@link DatenlaborApplication#getApplicationConfig()}
     */
    public IMailScheduler getMailScheduler()
    {
        return applicationConfig.getMailScheduler();
    }

    /**
     * @return the mail service configured in
     *         {@link DatenlaborApplication#getApplicationConfig()}
     */
    public IMailService getMailService()
    {
        return applicationConfig.getMailService();
    }

    /**
     * Obtains the navigation config for this application, which is provided by
     * the configured application config.
     * 
     * @return the navigation config.
     * @see DatenlaborApplication#getApplicationConfig()
     */
    public NavigationConfig getNavigationConfig()
    {
        return applicationConfig.getNavigationConfig();
    }

    /**
     * Looks up a page of the current session by its id.
     * 
     * @param id
     *            page id.
     * @return the page.
     */
    public IManageablePage getPage(int id)
    {
        return DatenlaborSession.get().getPage(id);
    }

    /**
     * @return the password service configured in
     *         {@link DatenlaborApplication#getApplicationConfig()}
     */
    public IPasswordService getPasswordService()
    {
        return applicationConfig.getPasswordService();
    }

    /**
     * 
     * @return the product info
     */
    public abstract IProductInfo getProduct();

    /**
     * 
     * @return the product url
     */
    public abstract String getProductUrl();

    /**
     * @return the profile service configured in
     *         {@link DatenlaborApplication#getApplicationConfig()}
     */
    public IProfileService getProfileService()
    {
        return applicationConfig.getProfileService();
    }

    /**
     * Returns a relative URL for the given class and parameters calling the
     * {@link RequestCycle#urlFor(Class, PageParameters)}.
     * 
     * @param pageClass
     *            class to the destination with parameters.
     * 
     * @return a relative path to the passed page.
     */
    public String getRelativeUrl(Class<? extends Page> pageClass, PageParameters parameters)
    {
        return getRelativeUrl(RequestCycle.get().urlFor(pageClass, parameters).toString());
    }

    /**
     * Returns a relative URL for the given resource without parameters.
     * 
     * @param resourceReference
     *            resource to the destination.
     * 
     * @return a relative path to the passed resource.
     */
    public String getRelativeUrl(ResourceReference resourceReference)
    {
        return getRelativeUrl(resourceReference, null);
    }

    /**
     * Returns a relative URL for the given resource and parameters.
     * 
     * @param resourceReference
     *            resource to the destination with parameters.
     * 
     * @return a relative path to the passed resource.
     */
    public String getRelativeUrl(ResourceReference resourceReference, PageParameters parameters)
    {
        return getRelativeUrl(RequestCycle.get().urlFor(resourceReference, parameters).toString());
    }

    /**
     * Strips leading "../", "./" and "/", the session part and the absolute
     * context url from the passed url.
     * 
     * @param url
     *            a url to a wicket page.
     * 
     * @return the relative url part.
     */
    public String getRelativeUrl(String url)
    {
        String _context = getAbsoluteContextUrl();
        if (url != null)
        {
            // remove "./" and "../"
            while (url.indexOf("../") == 0)
            {
                url = url.substring(3);
            }
            while (url.indexOf("./") == 0)
            {
                url = url.substring(2);
            }
            while (url.indexOf('/') == 0)
            {
                url = url.substring(1);
            }
            // remove jsession part
            int _index = url.indexOf(';');
            if (_index > 0)
            {
                url = url.substring(0, _index);
            }
            // remove context
            _index = _context.lastIndexOf('/');
            if (_index == _context.length() - 1)
            {
                _context = _context.substring(0, _index);
            }
            // The context is removed only when the URL starts with it. Otherwise the stripped URL
            // is returned as is.
            if (url.indexOf(_context) == 0)
            {
                url = url.substring(_context.length());
            }
            return url;
        }
        return url;
    }

    /**
     * 
     * @return the configured repository.
     * 
     * @see ApplicationConfig
     */
    public IRepository<?, ?> getRepository()
    {
        return getApplicationConfig().getRepository();
    }

    /**
     * @return the response and request encoding.
     */
    public String getResponseRequestEncoding()
    {
        return getRequestCycleSettings().getResponseRequestEncoding();
    }

    /**
     * 
     * @return the session class instantiated for new sessions.
     */
    protected Class<? extends DatenlaborSession> getSessionClass()
    {
        return DatenlaborSession.class;
    }

    public Date getStartupTime()
    {
        return startupTime;
    }

    /**
     * 
     * @return supportContact configured in
     *         {@link DatenlaborApplication#getApplicationConfig()}
     */
    public INameAndAddress getSupportContact()
    {
        return applicationConfig.getSupportContact();
    }

    /**
     * @return the user registration service configured in
     *         {@link DatenlaborApplication#getApplicationConfig()}
     */
    public IUserRegistrationService getUserRegistrationService()
    {
        return applicationConfig.getUserRegistrationService();
    }

    /**
     * Get the vendor information for this wicket application.
     * 
     * @return vendor information.
     */
    public INameAndAddress getVendor()
    {
        return UlfSchneiderNameAndAddress.get();
    }

    /**
     * Override this method to provide a view page.
     * 
     * @return page class for the view or null if there is none.
     */
    public Class<? extends Page> getViewClass()
    {
        return null;
    }

    public WebConfig getWebConfig()
    {
        return applicationConfig.getWebConfig();
    }

    /**
     * Final so that subclasses cannot weaken the role check used by RoleAuthorizationStrategy. The
     * Wicket Roles are converted through their string form into a new Roles instance. A session
     * without roles never has any role.
     */
    public final boolean hasAnyRole(Roles roles)
    {
        IRoles _sessionRoles = DatenlaborSession.get().getUserRoles();
        if (_sessionRoles != null && _sessionRoles.containsAny(new Roles(roles.toString())))
        {
            return true;
        }
        return false;
    }

    @Override
    public void init()
    {
        // Set before anything else so that getInitDuration and getStartupTime have a reference
        // point. Both are only valid after init has started, because startupTime is null until
        // then.
        startupTime = new Date();
        // default locale is English
        Locale.setDefault(Locale.ENGLISH);
        logger.info(new StringBuilder("Initializing ").append(message("application", getApplicationTitle())).toString());
        logger.info(new StringBuilder("Using Wicket framework ").append(
                message("version", getFrameworkSettings().getVersion())).toString());
        // The Wicket base initialization runs before the Spring config is read and before any
        // settings are changed, so these settings are not overwritten by the base defaults.
        super.init();
        // The config must be loaded before checkAndLogConfig and before any getter that reads
        // applicationConfig. All later steps depend on it.
        applicationConfig = (ApplicationConfig) getBean(APPLICATION_CONFIG_ID);
        // Throws IllegalArgumentException and aborts the start when required services are missing.
        checkAndLogConfig();
        getComponentInstantiationListeners().add(new SmartValidationProcessor());
        getRequestCycleListeners().add(new DatenlaborRequestCycleListener());
        // add a cryptomapper to encrypt urls
        setRootRequestMapper(new CryptoMapper(getRootRequestMapper(), this));
        // add basic authentication
        addBasicAuthenticationMapper();
        // Needs getWebConfig, which checkAndLogConfig has verified to be non-null.
        addSSLMapper();
        setAssertJavaScriptSupport(true);
        // Create authorization strategy for role (action) strategies.
        getSecuritySettings().setAuthorizationStrategy(new RoleAuthorizationStrategy(this));
        // Unauthorized component instantiation is routed to onUnauthorizedInstantiation below.
        getSecuritySettings().setUnauthorizedComponentInstantiationListener(this);
        // error pages
        getApplicationSettings().setAccessDeniedPage(getNavigationConfig().getUnauthorizedAccessPage());
        // An expired page sends the user to the home page instead of a dedicated error page.
        getApplicationSettings().setPageExpiredErrorPage(getHomePage());
        getApplicationSettings().setInternalErrorPage(getNavigationConfig().getInternalErrorPage());
        // mount pages
        mountPages();
        // set response and request encoding
        logger.info("Set response and request encoding to UTF-8");
        getRequestCycleSettings().setResponseRequestEncoding("UTF-8");
        logger.info("Set default markup encoding to UTF-8");
        getMarkupSettings().setDefaultMarkupEncoding("UTF-8");
        // render parent header contributions before those of child components
        System.setProperty("Wicket_HeaderRenderStrategy", ParentFirstHeaderRenderStrategy.class.getCanonicalName());
        // request logging
        configureRequestLogging();
        // set package resource guard to accept pdf and zip documents
        configurePackageResourceGuard();
    }

    /**
     * 
     * @return true, if the current request is an ajax request
     */
    public boolean isAjax()
    {
        // A request counts as Ajax exactly when the request cycle holds an AjaxRequestTarget.
        if (RequestCycle.get().find(AjaxRequestTarget.class) != null)
        {
            return true;
        }
        return false;
    }

    public boolean isAssertJavaScriptSupport()
    {
        return assertJavaScriptSupport;
    }

    public boolean isDetectJavaScriptSupport()
    {
        return detectJavaScriptSupport;
    }

    public boolean isLimitationExceeded()
    {
        return limitExceeded;
    }

    /**
     * Overwrite this :)
     * 
     * @return true, if the limitation should be observed.
     */
    public boolean isObserveLimitation()
    {
        return false;
    }

    /**
     * 
     * @return true, if a redirection is necessary.
     */
    public boolean isRedirect()
    {
        // Any non-empty redirect URL in the config enables redirection.
        return StringUtils.isNotEmpty(getApplicationConfig().getRedirectUrl());
    }

    /**
     * Mounts all needed pages for the page navigation of this application.
     * 
     * @see NavigationConfig
     */
    public void mountPages()
    {
        // enable strict mounts
        getSecuritySettings().setEnforceMounts(true);
        // mount the assertion page
        if (getNavigationConfig().getAssertJavaScriptPage() != null)
        {
            mountPage(ASSERT_JAVASCRIPT_URL, getNavigationConfig().getAssertJavaScriptPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount assertJavascriptPage", getNavigationConfig().getAssertJavaScriptPage().toString()
                        + " with " + message("url", ASSERT_JAVASCRIPT_URL)));
            }
        }
        if (getNavigationConfig().getMinBrowserVersionPage() != null)
        {
            mountPage(ASSERT_MIN_BROWSER_VERSION, getNavigationConfig().getMinBrowserVersionPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount browserVersionAssertPage ", getNavigationConfig().getMinBrowserVersionPage().toString())
                        + " with " + message("url", ASSERT_MIN_BROWSER_VERSION));
            }
        }
        if (getNavigationConfig().getLoginPage() != null)
        {
            mountPage(LOGIN_URL, getNavigationConfig().getLoginPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount loginPage", getNavigationConfig().getLoginPage().toString()) + " with "
                        + message("url", LOGIN_URL));
            }
        }
        mountPage(LOGOUT_URL, LogoutPage.class);
        if (logger.isDebugEnabled())
        {
            logger.debug(message("Mount logoutPage", LogoutPage.class.toString()) + " with " + message("url", LOGOUT_URL));
        }
        mountPage(ALL_USERS_URL, ProfileRepeatingViewPage.class);
        if (logger.isDebugEnabled())
        {
            logger.debug(message("Mount profileRepeatingViewPage", ProfileRepeatingViewPage.class.toString()) + " with "
                    + message("url", ALL_USERS_URL));
        }
        if (getNavigationConfig().getProfilePage() != null)
        {
            mountPage(PROFILE_URL, getNavigationConfig().getProfilePage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount profilePage", getNavigationConfig().getProfilePage().toString()) + " with "
                        + message("url", PROFILE_URL));
            }
        }
        if (getNavigationConfig().getEditProfilePage() != null)
        {
            mountPage(EDIT_PROFILE_URL, getNavigationConfig().getEditProfilePage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount editProfilePage", getNavigationConfig().getEditProfilePage().toString()) + " with "
                        + message("url", EDIT_PROFILE_URL));
            }
        }
        if (getNavigationConfig().getRegisterUserPage() != null)
        {
            mountPage(SELF_REGISTRY_URL, getNavigationConfig().getRegisterUserPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount registerPage", getNavigationConfig().getRegisterUserPage().toString()) + " with "
                        + message("url", SELF_REGISTRY_URL));
            }
        }
        if (getNavigationConfig().getResetPasswordPage() != null)
        {
            mountPage(RESET_PASSWORD_URL, getNavigationConfig().getResetPasswordPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount requestPasswordPage", getNavigationConfig().getResetPasswordPage().toString()) + " with "
                        + message("url", RESET_PASSWORD_URL));
            }
        }
        if (getNavigationConfig().getPasswordActivationPage() != null)
        {
            mountPage(ACTIVATE_PASSWORD_URL, getNavigationConfig().getPasswordActivationPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount passwordActivationPage",
                        getNavigationConfig().getPasswordActivationPage().toString()) + " with "
                        + message("url", ACTIVATE_PASSWORD_URL));
            }
        }
        if (getNavigationConfig().getChangePasswordPage() != null)
        {
            mountPage(CHANGE_PASSWORD_URL, getNavigationConfig().getChangePasswordPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount changePasswordPage", getNavigationConfig().getChangePasswordPage().toString()) + " with "
                        + message("url", CHANGE_PASSWORD_URL));
            }
        }
        if (getNavigationConfig().getHelpPage() != null)
        {
            mountPage(HELP_URL, getNavigationConfig().getHelpPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount helpPage", getNavigationConfig().getHelpPage().toString()) + " with "
                        + message("url", HELP_URL));
            }
        }
        if (getNavigationConfig().getNotAvailablePage() != null)
        {
            mountPage(NOT_AVAILABLE_URL, getNavigationConfig().getNotAvailablePage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount notAvailablePage", getNavigationConfig().getNotAvailablePage().toString()) + " with "
                        + message("url", NOT_AVAILABLE_URL));
            }
        }
        if (getNavigationConfig().getSystemInfoPage() != null)
        {
            mountPage(SYSTEM_INFO_URL, getNavigationConfig().getSystemInfoPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount systemInfoPage", getNavigationConfig().getSystemInfoPage().toString()) + " with "
                        + message("url", SYSTEM_INFO_URL));
            }
        }
        // content resource
        mountResource(CONTENT_RESOURCE_URL, ContentResourceReference.INSTANCE);
        if (logger.isDebugEnabled())
        {
            logger.debug(message("Mount content resource", ContentResourceReference.class.toString()) + " with "
                    + message("url", CONTENT_RESOURCE_URL));
        }
        if (getNavigationConfig().getInternalErrorPage() != null)
        {
            mountPage(INTERNAL_ERROR_URL, getNavigationConfig().getInternalErrorPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount internalErrorPage", getNavigationConfig().getInternalErrorPage().toString()) + " with "
                        + message("url", INTERNAL_ERROR_URL));
            }
        }
        if (getNavigationConfig().getUnauthorizedAccessPage() != null)
        {
            mountPage(UNAUTHORIZED_URL, getNavigationConfig().getUnauthorizedAccessPage());
            if (logger.isDebugEnabled())
            {
                logger.debug(message("Mount unauthorizedAccessPage",
                        getNavigationConfig().getUnauthorizedAccessPage().toString()) + " with "
                        + message("url", UNAUTHORIZED_URL));
            }
        }
        mountPage(ERROR_404_URL, PageNotFound.class);
        if (logger.isDebugEnabled())
        {
            logger.debug(message("Mount pageNotFoundPage", PageNotFound.class.toString()) + " with " + message("url", ERROR_404_URL));
        }
    }

    /**
     * Factory method for creating the new {@link DatenlaborSession}. If you
     * have some application local default for sessions (for example setting a
     * special Locale) subclass {@link DatenlaborSession} and return its class
     * from {@link #getSessionClass()}.
     * 
     * @param request
     *            The current request
     * @param response
     *            The current response
     * @return The new session instance
     */
    public Session newSession(Request request, Response response)
    {
        try
        {
            // The session class must declare a constructor that takes exactly one Request.
            // Otherwise instantiation fails with a RuntimeException.
            Session session = sessionClass.get().getDeclaredConstructor(Request.class).newInstance(request);
            // Set the maximum time of user web interaction from configuration
            DatenlaborSession.setMaxInactiveIntervalSeconds(getWebConfig().getMaxInactiveIntervalSeconds());
            return session;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to instantiate web session " + sessionClass.get(), e);
        }
    }

    /**
     * Final, because this is the single entry point that redirects unauthorized access.
     */
    public final void onUnauthorizedInstantiation(final Component component)
    {
        // If the current class is annotated with the
        // IgnoreAuthentication
        // annotation, do not check authorization and return.
        if (!Reflector.isInheritedAnnotationPresent(component.getClass(), IgnoreAuthentication.class))
        {
            if (component instanceof Page)
            {
                // If the user isn't signed in at all, restart the response
                // at the configured sign in page.
                if (!DatenlaborSession.get().isAuthenticated())
                {
                    throw new RestartResponseAtInterceptPageException(getLogInPageClass());
                }
                onUnauthorizedPage((Page) component);
            }
            else
            {
                // Throw a new authentication and authorization exception.
                throw new UnauthorizedInstantiationException(component.getClass());
            }
        }
    }

    /**
     * This method is called if the user tries to access a page with not
     * sufficient roles.
     * 
     * @param page
     *            the requested page.
     */
    protected void onUnauthorizedPage(Page page)
    {
        if (DatenlaborSession.get().isAuthenticated())
        {
            logger.info(uidMessage(DatenlaborSession.get().getUserId()) + " tried to access the protected resource "
                    + message("page", page.getClass().getName()));
        }
        else
        {
            logger.info("unauthenticated user tried to access the protected resource " + message("page", page.getClass().getName()));
        }
        // Replaces the response with the configured unauthorized access page.
        RequestCycle.get().setResponsePage(getNavigationConfig().getUnauthorizedAccessPage());
    }

    public void setAssertJavaScriptSupport(boolean assertJavaScript)
    {
        this.assertJavaScriptSupport = assertJavaScript;
    }

    public void setDetectJavaScriptSupport(boolean detectJavaScriptSupport)
    {
        this.detectJavaScriptSupport = detectJavaScriptSupport;
    }

    public void setLimitationExceeded(boolean limitExceeded)
    {
        this.limitExceeded = limitExceeded;
    }

    /**
     * @return the webApplication
     */
    public static WebApplication getWebApplication()
    {
        return DatenlaborApplication.get();
    }

    // attributes
    private ApplicationConfig applicationConfig;

    private ApplicationContext applicationContext;

    private boolean assertJavaScriptSupport = true;

    private boolean detectJavaScriptSupport;

    /**
     * The field initializer calls the overridable getSessionClass during construction, before
     * subclass fields are set. An override must therefore return a constant class and must not
     * depend on subclass state.
     */
    private final WeakReference<Class<? extends DatenlaborSession>> sessionClass = new WeakReference<Class<? extends DatenlaborSession>>(getSessionClass());

    /**
     * Keys are bean ids or canonical class names, as used by the two getBean methods.
     */
    private TinyCache<String, Object> beanCache = new TinyCache<String, Object>();

    private Date startupTime;

    private boolean limitExceeded;

}
