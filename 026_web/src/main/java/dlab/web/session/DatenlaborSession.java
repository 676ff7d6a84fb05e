package dlab.web.session;

import dlab.api.profile.IProfileService;
import dlab.api.user.IPerson;
import dlab.api.user.IRoles;
import dlab.api.web.page.ISignalSink;
import dlab.util.arg.Arg;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;
import dlab.web.application.DatenlaborApplication;
import dlab.web.browser.BrowserKey;
import dlab.web.page.DatenlaborPage;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.wicket.Session;
import org.apache.wicket.page.IManageablePage;
import org.apache.wicket.protocol.http.WebSession;
import org.apache.wicket.protocol.http.request.WebClientInfo;
import org.apache.wicket.protocol.http.servlet.ServletWebRequest;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.cycle.RequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the session holder class for the Wicket implementation which exists once per user in
 * every {@link dlab.web.application.DatenlaborApplication}. Please note, that it additionally
 * implements the {@link HttpSessionBindingListener}, so that the related to the user person
 * information is immediately invalidated (person replaced with anonymous) when the session is no
 * longer active. Implementing the {@link ISignalSink} interface, the session can hold signals.
 * You may overwrite this class to add specific session attributes.
 */
public class DatenlaborSession extends WebSession
  implements HttpSessionBindingListener, ISignalSink {
  public static final int DEFAULT_ENTRIES_IN_REPEATING_VIEW = 10;

  private static final Logger logger = LoggerFactory.getLogger(DatenlaborSession.class);

  private static final long serialVersionUID = 1L;

  public static final String TIMEZONE_ID = "timeZoneId";

  private static final String ANONYMOUS_SIGNAL = "anonymousSignal";

  /**
   * Retrieves the current running Datenlabor Session depending on the call context (The session is
   * thread local, similar to the RequestCycle in Wicket.)
   *
   * @return {@link DatenlaborSession}
   */
  public static DatenlaborSession get() {
    return (DatenlaborSession) Session.get();
  }

  /**
   * Returns the anonymous person of the directory service.
   *
   * @return {@link IPerson}
   */
  public static IPerson getAnonymousPerson() {
    return DatenlaborApplication.get().getDirectoryService().getAnonymousPerson();
  }

  public static HttpSession getHttpSession() {
    // Assumes a servlet request and reads the container's session directly.
    return ((ServletWebRequest) RequestCycle.get().getRequest()).getContainerRequest().getSession();
  }

  public static int getMaxInactiveIntervalSeconds() {
    // Returns 0 when no HTTP session is available; the error is only logged.
    int _result = 0;
    HttpSession httpSession = getHttpSession();
    if (httpSession != null) {
      _result = httpSession.getMaxInactiveInterval();
    }
    else {
      logger.error(
        "Http session could not be obtained to determine the session timeout interval");
    }
    return _result;
  }

  public static String getUserDisplayName(IPerson person) {
    String _result;
    if (person != null) {
      _result = person.getDisplayName();
    }
    else {
      _result = PropertyResource.getString(
        DatenlaborSession.class, get().getLocale(),
        "anonymousUserDisplayName");
    }
    return _result;
  }

  public static String getUserDisplayRoles(IPerson person) {
    String _result;
    if ((person != null) && (person.getRoles() != null)) {
      _result = person.getRoles().toString();
    }
    else {
      _result = PropertyResource.getString(
        DatenlaborSession.class, get().getLocale(),
        "noUserDisplaRoles");
    }
    return _result;
  }

  public static String getUserDisplayUid(IPerson person) {
    String _result;
    if (person != null) {
      _result = person.getUserId();
    }
    else {
      _result = getAnonymousPerson().getUserId();
    }
    return _result;
  }

  /**
   * Without an HTTP session this silently does nothing apart from logging an error.
   */
  public static void setMaxInactiveIntervalSeconds(int seconds) {
    HttpSession httpSession = getHttpSession();
    if (httpSession != null) {
      httpSession.setMaxInactiveInterval(seconds);
    }
    else {
      logger.error("Http session could not be obtained to set the session timeout interval");
    }
  }

  /** the time when the user has been authenticated */
  private Date authenticationTime;

  /**
   * Transient, so after deserialization this is null until setCurrentPage is called again.
   */
  private transient DatenlaborPage currentPage;

  /** Amount of table entries in CellTables or repeating views */
  private int entriesInRepeatingView = DEFAULT_ENTRIES_IN_REPEATING_VIEW;

  private boolean javaScriptSupported;

  private Map<String, String> signals = new ConcurrentHashMap<>();

  /** the person object of the logged-in user or null if no user is logged in */
  private IPerson person;

  /**
   * Transient and lazily re-fetched in getProfileService(), so it survives deserialization as
   * null.
   */
  private transient IProfileService profileService;

  private Map<String, Object> sessionValues = new ConcurrentHashMap<>();

  /** The timezone for this user, as needed for some localized date conversions */
  private TimeZone timezone;

  /**
   * Construct this class with the current request.
   *
   * @param request
   *          Cannot be null! Is the current request that creates this session.
   */
  public DatenlaborSession(Request request) {
    super(request);
  }

  public boolean activateResponse() {
    if (currentPage != null) {
      currentPage.activateResponse();
      return true;
    }
    return false;
  }

  /**
   * Authenticates the session user with the directory service and activates the user name binding
   * to the session. All subsequent {@link #getUserId()} and {@link #getUserRoles()} invocations
   * deliver the logged in user.
   *
   * @param uidOrMail
   *          The user identifier or the related mail address to authenticate
   * @param password
   *          The password
   * @return true if the user has been authenticated.
   */
  public boolean authenticate(String uidOrMail, String password) {
    // Person, time zone and authentication time are replaced under one lock, so readers never see
    // a mixed login state.
    synchronized (this) {
      StringBuilder _sb = null;
      // Earlier login state is cleared first, so a failed attempt cannot leave the previous user's
      // data behind.
      this.authenticationTime = null;
      this.timezone = null;
      // The user id is tried first; the mail address is only used when that does not yield an
      // authenticated person.
      this.person = DatenlaborApplication.get().getDirectoryService().authenticateByUid(
        uidOrMail,
        password);
      if (!isAuthenticated()) {
        this.person = DatenlaborApplication.get().getDirectoryService().authenticateByMail(
          uidOrMail,
          password);
      }
      if (!isAuthenticated()) {
        _sb = new StringBuilder();
        _sb.append("Log into ");
        _sb.append(TextMessage.message("application", getApplicationTitle()));
        _sb.append(" denied for ");
        _sb.append(TextMessage.message("user", uidOrMail));
        logger.info(_sb.toString());

        // Resets person to null, so getUser() falls back to the anonymous person.
        unauthenticate();
      }
      else {
        // Makes the Wicket session persistent under a new session id, so the login outlives the
        // current request and an id known before the login is not logged in. Invalidating the old
        // session unbinds this one (valueUnbound), so the person is held aside meanwhile; the new
        // HTTP session keeps the old one's timeout.
        IPerson _person = this.person;
        int _maxInactiveIntervalSeconds = getMaxInactiveIntervalSeconds();
        this.person = null;
        replaceSession();
        setMaxInactiveIntervalSeconds(_maxInactiveIntervalSeconds);
        this.person = _person;
        this.authenticationTime = new Date();

        if (logger.isInfoEnabled()) {
          _sb = new StringBuilder();
          _sb.append("User with ");
          _sb.append(TextMessage.uidMessage(getUserId()));
          _sb.append(" logged into ");
          _sb.append(TextMessage.message("application", getApplicationTitle()));
          logger.info(_sb.toString());
        }
      }
      if (logger.isDebugEnabled()) {
        logger.debug(toString());
      }
    }

    // The time zone is always null here after a login, because it was reset above. The profile
    // lookup runs outside the lock.
    if (isAuthenticated() && (this.timezone == null)) {
      IProfileService _profileService = getProfileService();
      if (_profileService != null) {
        try {
          String _timeZoneId = (String) _profileService.loadSetting(
            getUserId(),
            TIMEZONE_ID,
            getUser());
          if (StringUtils.isNotEmpty(_timeZoneId)) {
            this.timezone = TimeZone.getTimeZone(_timeZoneId);
          }
        }
        catch (Exception _e) {
          // A failure to load the time zone is not fatal; getTimeZone() then falls back to the JVM
          // default.
          if (logger.isDebugEnabled()) {
            logger.debug(
              "Failure loading timezone for " + TextMessage.uidMessage(getUserId()), _e);
          }
        }
      }
    }

    return isAuthenticated();
  }

  public void clearSignal() {
    // Only the anonymous slot is cleared; signals stored under ids are left untouched.
    this.signals.remove(ANONYMOUS_SIGNAL);
  }

  public void clearSignal(String id) {
    Arg.notNull(id, "id");
    this.signals.remove(id);
  }

  public void clearSignals() {
    this.signals.clear();
  }

  /**
   * Retrieves a session value for the defined key, or null if not set.
   *
   * @param key
   *          The key for retrieving the session value
   * @return The session value
   */
  public Object get(String key) {
    return this.sessionValues.get(key);
  }

  public String getApplicationTitle() {
    return DatenlaborApplication.get().getApplicationTitle();
  }

  /**
   * Whole seconds since login, or 0 when not logged in. For example, 90500 ms gives 90.
   */
  public long getAuthenticationDuration() {
    long result = 0;
    if (this.authenticationTime != null) {
      result = (new Date().getTime() - this.authenticationTime.getTime()) / 1000;
    }
    return result;
  }

  /**
   * Returns the browser key of this session
   *
   * @return The browser key
   */
  public BrowserKey getBrowserKey() {
    return BrowserKey.getBrowserKey(getClientInfo());
  }

  public int getBrowserMajorVersion() {
    // -1 means no client info is available.
    int _result = -1;
    WebClientInfo _info = getClientInfo();
    if (_info != null) {
      _result = _info.getProperties().getBrowserVersionMajor();
    }
    return _result;
  }

  /**
   * Gets the human readable name of this browser
   *
   * @return The browser name
   */
  public String getBrowserName() {
    return BrowserKey.getBrowserName(getBrowserKey());
  }

  public DatenlaborPage getCurrentPage() {
    return currentPage;
  }

  public int getEntriesInRepeatingView() {
    // Values below 1 are lazily repaired to the default, so callers never get a zero or negative
    // page size.
    if (this.entriesInRepeatingView < 1) {
      this.entriesInRepeatingView = DEFAULT_ENTRIES_IN_REPEATING_VIEW;
    }
    return this.entriesInRepeatingView;
  }

  public String getMailAddress() {
    return getUser().getMailAddress();
  }

  public IManageablePage getPage(int id) {
    return getPageManager().getPage(id);
  }

  private IProfileService getProfileService() {
    if (this.profileService == null) {
      this.profileService = DatenlaborApplication.get().getProfileService();
    }
    return this.profileService;
  }

  public String getRemoteAddress() {
    WebClientInfo _clientInfo = getClientInfo();
    return _clientInfo.getProperties().getRemoteAddress();
  }

  public String getSignal() {
    return this.signals.get(ANONYMOUS_SIGNAL);
  }

  public String getSignal(String id) {
    Arg.notNull(id, "id");
    return this.signals.get(id);
  }

  public TimeZone getTimeZone() {
    // An unset time zone means the JVM default zone.
    return (this.timezone == null) ? TimeZone.getDefault() : this.timezone;
  }

  /**
   * Retrieves the currently logged-in user, or the anonymous person if no user is logged in.
   *
   * @return {@link IPerson}
   */
  public IPerson getUser() {
    // A null person stands for "not logged in"; callers always get a non-null person.
    if (this.person == null) {
      return DatenlaborApplication.get().getDirectoryService().getAnonymousPerson();
    }
    else {
      return this.person;
    }
  }

  public String getUserAgent() {
    WebClientInfo _client = getClientInfo();
    if (_client != null) {
      return _client.getUserAgent();
    }
    else {
      // An empty string rather than null, so isPadOrMobile() can lower-case it safely.
      return ("");
    }
  }

  public String getUserDisplayName() {
    return getUserDisplayName(getUser());
  }

  public String getUserDisplayRoles() {
    return getUserDisplayRoles(getUser());
  }

  public String getUserId() {
    return getUser().getUserId();
  }

  /**
   * Retrieves the roles of the currently logged-in user.
   *
   * @return {@link IRoles}
   */
  public IRoles getUserRoles() {
    return getUser().getRoles();
  }

  @Override
  /**
   * If irregularly invalidate called the user will be logged out before.
   */
  public void invalidate() {
    // Logs out before Wicket invalidates, so the logout is logged and person data cleared even on
    // irregular invalidation.
    unauthenticate();

    super.invalidate();
  }

  @Override
  /**
   * If invalidated called the user will be logged out before.
   */
  public void invalidateNow() {
    unauthenticate();
    super.invalidateNow();
  }

  /**
   * Return true, if the overall session user is authenticated, otherwise false.
   *
   * @return {@link Boolean}
   */
  public boolean isAuthenticated() {
    // Delegates to the person; for the anonymous person this depends on what the directory service
    // returns.
    return getUser().isAuthenticated();
  }

  /**
   * Checks, if the browser accepts cookies
   *
   * @return <code>true</code>, if cookies are accepted, otherwise <code>false</code>
   */
  public boolean isCookiesSupported() {
    boolean _result = false;
    WebClientInfo _clientInfo = getClientInfo();
    if (_clientInfo != null) {
      _result = _clientInfo.getProperties().isCookiesEnabled();
    }
    return _result;
  }

  /**
   * Checks if javascript is supported. This is only reliable if JavaScript detection is activated
   * and the result has been set with {@link #setJavaScriptSupported(boolean)}.
   *
   * @return <code>true</code> for when the javascript is supported, otherwise <code>false</code>
   */
  public boolean isJavaScriptSupported() {
    return this.javaScriptSupported;
  }

  /**
   * Checks, if the browser uses a pad or mobile access
   *
   * @return <code>true</code>, if the user uses an pad or mobile access, otherwise
   *         <code>false</code>
   */
  public boolean isPadOrMobile() {
    boolean _result = false;
    // Case-insensitive substring match, so "mobile" alone already covers many user agents.
    String _userAgent = getUserAgent().toLowerCase();
    if ((_userAgent.indexOf("ipad") >= 0) || (_userAgent.indexOf("ipod") >= 0)
      || (_userAgent.indexOf("iphone") >= 0)
      || (_userAgent.indexOf("android") >= 0)
      || (_userAgent.indexOf("iemobile") >= 0)
      || (_userAgent.indexOf("blackberry") >= 0)
      || (_userAgent.indexOf("windows ce") >= 0) || (_userAgent.indexOf("opera mini") >= 0)
      || (_userAgent.indexOf("palm") >= 0) || (_userAgent.indexOf("mobile") >= 0)) {
      _result = true;
    }
    return _result;
  }

  public boolean isSignal() {
    return StringUtils.isNotEmpty(this.signals.get(ANONYMOUS_SIGNAL));
  }

  public boolean isSignal(String id) {
    Arg.notNull(id, "id");
    return StringUtils.isNotEmpty(this.signals.get(id));
  }

  public void put(String key, Object value) {
    this.sessionValues.put(key, value);
  }

  public void setCurrentPage(DatenlaborPage currentPage) {
    this.currentPage = currentPage;
  }

  public void setEntriesInRepeatingView(int entriesInRepeatingView) {
    this.entriesInRepeatingView = entriesInRepeatingView;
  }

  public void setJavaScriptSupported(boolean isSupported) {
    this.javaScriptSupported = isSupported;
  }

  @Override
  public void setSignal(String signal) {
    // An empty or null signal clears the slot instead of storing it, so isSignal() stays false.
    if (StringUtils.isEmpty(signal)) {
      clearSignal();
    }
    else {
      this.signals.put(ANONYMOUS_SIGNAL, signal);
    }
  }

  public void setSignal(String id, String signal) {
    Arg.notNull(id, "id");
    // Same rule as the anonymous signal: an empty value removes the entry for this id.
    if (StringUtils.isEmpty(signal)) {
      clearSignal(id);
    }
    else {
      this.signals.put(id, signal);
    }
  }

  public void setTimeZone(TimeZone timezone) {
    this.timezone = timezone;
    IProfileService _profileService = getProfileService();
    // The time zone is only persisted for authenticated users. Storing getTimeZone() means a null
    // argument saves the default zone's id.
    if ((_profileService != null) && isAuthenticated()) {
      try {
        _profileService.storeSetting(getUserId(), TIMEZONE_ID, getTimeZone().getID(), getUser());
      }
      catch (Exception _e) {
        // Storage failures are only logged at debug level; the in-session value is still changed.
        if (logger.isDebugEnabled()) {
          logger.debug(
            "Failure setting timezone for " + TextMessage.uidMessage(getUserId()),
            _e);
        }
      }
    }
  }

  @Override
  public String toString() {
    TextMessageMap textMessages = new TextMessageMap();
    textMessages.add("application", getApplicationTitle());
    textMessages.add("authenticated", isAuthenticated());
    if (isAuthenticated()) {
      textMessages.add("uid", getUserId());
      // Only reached when authenticated, so getUser() is the logged-in person here.
      textMessages.add("roles", getUserRoles().toString());
      textMessages.add(
        "authenticated for ",
        TextMessage.duration(
          getAuthenticationDuration(),
          StringUtils.DurationUnit.SECONDS));
    }
    textMessages.add("remoteAddress", getRemoteAddress());
    textMessages.add("userAgent", getUserAgent());
    textMessages.add("browserName", getBrowserName());
    textMessages.add("browserMajorVersion", getBrowserMajorVersion());
    textMessages.add("locale", getLocale().getDisplayName(Locale.ENGLISH));
    textMessages.add("timezone", getTimeZone().getDisplayName(Locale.ENGLISH));
    textMessages.add("cookiesSupported", isCookiesSupported());
    textMessages.add(
      "javaScriptSupported",
      isJavaScriptSupported()
        + (isJavaScriptSupported() ? "" :
          " - if JavaScript detection is not activated"
            + " in the Datenlabor WebPage or in the Datenlabor Session, this parameter"
            + " will always return false"));

    StringBuilder _sb = new StringBuilder();
    _sb.append(getApplicationTitle());
    _sb.append(" session settings: ");
    _sb.append(textMessages.toString());

    return _sb.toString();
  }

  /**
   * Safe to call repeatedly; the logout message is only written when a person was set.
   */
  private void unauthenticate() {
    synchronized (this) {
      if (this.person != null) {
        StringBuilder _log = new StringBuilder();
        _log.append("User with ");
        _log.append(TextMessage.uidMessage(getUserId()));
        _log.append(" logged out; user was authenticated for ");
        _log.append(
          TextMessage.durationMessageAdaptUnit(
            getAuthenticationDuration(),
            StringUtils.DurationUnit.SECONDS));
        logger.info(_log.toString());
      }

      // Cleared together so no time zone or duration survives the logout.
      this.authenticationTime = null;
      this.person = null;
      this.timezone = null;
    }
  }

  /**
   * Nothing to do here; the user is bound to the session in the authenticate(...) method.
   */
  @Override
  public void valueBound(HttpSessionBindingEvent event) {
    // Do nothing
  }

  /**
   * Logs the user out when the session is unbound.
   */
  @Override
  public void valueUnbound(HttpSessionBindingEvent event) {
    // Runs when the container unbinds or expires the session, so person data is dropped without a
    // Wicket invalidate.
    unauthenticate();
  }
}
