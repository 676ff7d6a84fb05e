package dlab.memyak;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.comment.ICommentEntry;
import dlab.api.content.comment.ICommentManager;
import dlab.api.content.export.IRepositoryImporter;
import dlab.api.content.notification.INotificationManager;
import dlab.api.content.notification.ISubscriptionManager;
import dlab.api.content.ranking.IContentRanking;
import dlab.api.content.ranking.IRankingManager;
import dlab.api.content.voting.IVotingManager;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.workspace.ITemplateDocumentation;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.content.mongo.MongoRepository;
import dlab.content.notification.NotificationService;
import dlab.content.utility.CommentService;
import dlab.content.utility.RankingService;
import dlab.content.utility.SubscriptionService;
import dlab.content.utility.VotingService;
import dlab.memyak.checklist.ChecklistService;
import dlab.memyak.dispatching.DocumentDispatcher;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.memyak.document.DocumentFallbackPage;
import dlab.memyak.feeds.RssResource;
import dlab.memyak.ical.ICalResource;
import dlab.memyak.workspace.selection.WorkspaceSelectionPage;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.versionnumbers.VersionNumbers;
import dlab.web.application.DatenlaborApplication;
import dlab.web.content.ContentLocator;
import dlab.web.mapper.AbstractBasicAuthenticationMapper;
import dlab.web.session.DatenlaborSession;
import dlab.web.system.IProductInfo;
import dlab.web.system.ProductInfo;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MemyakApplication.
 */
public class MemyakApplication extends DatenlaborApplication {


  /**
   * The logger.
   */
  @SuppressWarnings("hiding")
  private static final Logger logger = LoggerFactory.getLogger(MemyakApplication.class);

  /**
   * Returns the memyak application.
   *
   * @return The memyak application
   */
  public static MemyakApplication getMemyakApplication() {
    return (MemyakApplication) DatenlaborApplication.get();
  }

  /**
   * The ical mount.
   */
  public static final String ICAL_MOUNT = "ical";

  /**
   * The rss mount.
   */
  public static final String RSS_MOUNT = "rss";
  
  /**
   * The name of the workspace service bean.
   */
  public static final String WORKSPACE_SERVICE_BEAN_ID = "workspaceService";

  /**
   * The checklist service.
   */
  private ChecklistService<IChecklistItem, IGenericContent> checklistService;

  /**
   * The comment service.
   */
  private CommentService<ICommentEntry, IGenericContent> commentService;

  /**
   * The notification service.
   */
  private NotificationService notificationService;

  /**
   * The ranking service.
   */
  private RankingService<IContentRanking, Object> rankingService;

  /**
   * The subscription service.
   */
  private SubscriptionService subscriptionService;

  /**
   * The voting service.
   */
  private VotingService votingService;

  /**
   * Adds the basic authentication mapper.
   */
  public void addBasicAuthenticationMapper() {
    // Wraps the current root mapper so every request passes this basic-authentication check before
    // normal mapping; calling this twice wraps twice.
    setRootRequestMapper(new AbstractBasicAuthenticationMapper(getRootRequestMapper(),
            getWebConfig()) {
      @Override
      public boolean isBasicAuthenticationRequired(Request request) {
        // Only unauthenticated sessions are examined; an authenticated session never triggers
        // basic authentication here.
        DatenlaborSession _session = DatenlaborSession.get();
        if (!_session.isAuthenticated()) {
          ContentLocator _contentLocator = null;
          // The rss check runs first, and the ical check only when it fails, so at most one
          // locator is built and it matches the mount that was detected.
          boolean _rss = isRssRequest(request);
          boolean _ical = false;
          if (_rss) {
            _contentLocator = new ContentLocator(request, RSS_MOUNT);
          } else {
            _ical = isICalRequest(request);
            if (_ical) {
              _contentLocator = new ContentLocator(request, ICAL_MOUNT);
            }
          }
          // Other paths return false and fall through to the normal page login, so basic
          // authentication applies only to feed and calendar resources, which clients fetch
          // without a login form.
          if (_rss || _ical) {
            try {
              // Anonymous read access to the workspace decides the outcome: if the anonymous
              // person may read, the feed is served without credentials.
              boolean _basicAuthenticationRequired = !MemyakApplication.this.getAccessManager()
                      .isAllowedTo(IAccessManager.Operation.READ,
                      _contentLocator.getWorkspaceName(), DatenlaborSession.getAnonymousPerson());
              if (!_basicAuthenticationRequired) {
                // no authentication required
                return false;
              } else {
                // Tries credentials from the request; authentication is still required only if
                // this attempt leaves the session unauthenticated.
                authenticate(_session, request);
                return !_session.isAuthenticated();
              }
            } catch (Throwable _t) {
              if (MemyakApplication.logger.isDebugEnabled()) {
                MemyakApplication.logger.debug(
                        "Failure when trying to determine rss/ical authentication", _t);
              }
              // Any failure, including a missing workspace name, falls back to the session state,
              // so an unauthenticated caller is asked for credentials rather than served.
              return !_session.isAuthenticated();
            }
          }
        }
        return false;
      }

      /**
       * Returns true if the request is for an ical resource.
       *
       * @param request The request
       *
       * @return True if the request is for an ical resource
       */
      protected boolean isICalRequest(Request request) {
        // Compares only the first path segment with the mount name, for example "ical/space1/cal"
        // becomes "ical". A path that starts with '/' (index 0) is compared whole and so never
        // matches.
        String _path = request.getUrl().toString();
        if (StringUtils.isNotEmpty(_path)) {
          if (_path.indexOf('/') > 0) {
            _path = _path.substring(0, _path.indexOf('/'));
          }
          return ICAL_MOUNT.equals(_path);
        }
        return false;
      }

      /**
       * Returns true if the request is for a rss feed.
       *
       * @param request The request
       *
       * @return True if the request is for a rss feed
       */
      protected boolean isRssRequest(Request request) {
        // Same first-segment rule as the ical check; "rss/space1" becomes "rss", while
        // "rssx/space1" gives "rssx" and does not match.
        String _path = request.getUrl().toString();
        if (StringUtils.isNotEmpty(_path)) {
          if (_path.indexOf('/') > 0) {
            _path = _path.substring(0, _path.indexOf('/'));
          }
          return RSS_MOUNT.equals(_path);
        }
        return false;
      }
    });
  }

  /**
   * Checks whether the limit for this version is exceeded or not.
   */
  private void checkLimitation() {
    // Documentation workspaces are skipped, so only user workspaces count toward the age limit.
    if (isObserveLimitation()) {
      Set<String> docWorkspaces = getWorkspaceService().getTemplateDocumentationWorkspaceNames();
      try {
        Iterator<String> _workspaces = getRepository().getWorkspaces().iterator();
        // Stops at the first workspace whose admin node is older than the limit; once the flag is
        // set, later workspaces are not read.
        while (!isLimitationExceeded() && _workspaces.hasNext()) {
          String workspace = _workspaces.next();
          if (!docWorkspaces.contains(workspace)) {
            // The cast assumes a Mongo-backed repository; any other repository type throws here,
            // and the catch below logs the failure and leaves the flag unchanged.
            DB _db = ((MongoRepository) getRepository()).getMongoClient().getDB(workspace);
            DBCollection _collection = _db.getCollection("Nodes");
            BasicDBObject _query = new BasicDBObject();
            _query.put("_path", "/_ADMIN");
            DBObject _adminNode = _collection.findOne(_query);
            // Workspaces without an admin node or without a creation date never count toward the
            // limit.
            if (_adminNode != null && _adminNode.containsField("createdDate")) {
              Date _created = (Date) _adminNode.get("createdDate");
              Date _now = new Date();
              // The age is measured from the admin node's creation date to now, against 30 days by
              // default.
              if (CalendarNormalizer.isDifference(_created, _now, getLimitationMilliseconds())) {
                setLimitationExceeded(true);
              }
            }
          }
        }
      } catch (Throwable _t) {
        logger.error("Failure during limit detection", _t);
      }
    }
  }

  /**
   * @see dlab.web.application.DatenlaborApplication#getApplicationTitle()
   */
  @Override
  public String getApplicationTitle() {
    return "memYAK";
  }

  /**
   * @see dlab.web.application.DatenlaborApplication#getApplicationVersion()
   */
  @Override
  public String getApplicationVersion() {
    // Version 2.7.6, built from its three parts.
    return VersionNumbers.getVersionNumberString(2,7,6);
  }

  /**
   * Returns the checklist service.
   *
   * @return The checklist service
   */
  public ChecklistService<IChecklistItem, IGenericContent> getChecklistService() {
    // Lazily created on first use without synchronization, so two requests arriving together can
    // each create an instance and one of them is kept.
    if (checklistService == null) {
      checklistService = new ChecklistService<IChecklistItem, IGenericContent>();
    }
    return checklistService;
  }

  /**
   * Returns the comment service.
   *
   * @return The comment service
   */
  public ICommentManager<ICommentEntry, IGenericContent> getCommentService() {
    if (commentService == null) {
      commentService = new CommentService<ICommentEntry, IGenericContent>();
    }
    return commentService;
  }

  /**
   * @see dlab.web.application.DatenlaborApplication#getCopyright()
   */
  @Override
  public String getCopyright() {
    return "Copyright 2008 - 2015 Alex Sample";
  }

  /**
   * Returns the class of the document dispatcher page.
   *
   * @return The class of the document dispatcher page
   */
  @Override
  public Class<? extends Page> getDocClass() {
    return DocumentDispatcher.class;
  }

  /**
   * Returns the home page.
   *
   * @return home page
   */
  @Override
  public Class<? extends Page> getHomePage() {
    return super.getHomePage();
  }

  /**
   * Returns the limitations days.
   *
   * @return The limitations days
   */
  private int getLimitationDays() {
    return 30;
  }

  /**
   * Returns the limitation message.
   *
   * @return The limitation message
   */
  @Override
  public String getLimitationMessage() {
    return PropertyResource.getFormattedString(MemyakApplication.class,
            DatenlaborSession.get().getLocale(), "limitationExceeded",
            new Object[] {getApplicationTitle(), getLimitationDays()});
  }

  /**
   * Returns the limitation milliseconds.
   *
   * @return The limitation milliseconds
   */
  private long getLimitationMilliseconds() {
    // Cast to long before multiplying so the product cannot overflow int; 30 days gives
    // 30*24*60*60*1000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE.
    return ((long) getLimitationDays()) * 24 * 60 * 60 * 1000;
  }

  /**
   * Returns the notification service.
   *
   * @return The notification service
   */
  public INotificationManager getNotificationService() {
    if (notificationService == null) {
      notificationService = new NotificationService();
    }
    return notificationService;
  }

  /**
   * Returns the product.
   *
   * @return The product
   */
  @Override
  public IProductInfo getProduct() {
    ProductInfo _info = new ProductInfo(getApplicationTitle(), getApplicationVersion(),
            getCopyright());
    _info.setProductUrl(getProductUrl());
    return _info;
  }

  /**
   * Returns the product url.

   * @return The product url
   */
  @Override
  public String getProductUrl() {
    return "http://www.product.example";
  }

  /**
   * Returns the ranking service.
   *
   * @return The ranking service
   */
  public IRankingManager<IContentRanking, Object> getRankingService() {
    if (rankingService == null) {
      rankingService = new RankingService<IContentRanking, Object>();
    }
    return rankingService;
  }

  /**
   * Returns the subscription service.
   *
   * @return The subscription service
   */
  public ISubscriptionManager<?> getSubscriptionService() {
    if (subscriptionService == null) {
      subscriptionService = new SubscriptionService();
    }
    return (ISubscriptionManager<?>) subscriptionService;
  }

  /**
   * Returns the class of the workspace dispatcher page.
   *
   * @return The class of the workspace dispatcher page
   */
  @Override
  public Class<? extends Page> getViewClass() {
    return WorkspaceDispatcher.class;
  }

  /**
   * Returns the voting service.
   *
   * @return The voting service
   */
  public IVotingManager getVotingService() {
    if (votingService == null) {
      votingService = new VotingService();
    }
    return votingService;
  }

  /**
   * Returns the workspace service.
   *
   * @return The workspace service
   */
  public IWorkspaceService<?,?> getWorkspaceService() {
    // Looked up by bean name on every call, never cached; the cast fails if the bean has another
    // type.
    return (IWorkspaceService<?, ?>) getBean(WORKSPACE_SERVICE_BEAN_ID);
  }

  /**
   * Imports the workspace template documentation.
   */
  private void importWorkspaceTemplateDocumentation() {
    // Only the master node imports, so several cluster nodes do not import the same documentation.
    if (getApplicationConfig().isMaster()) {
      if (logger.isInfoEnabled()) {
        logger.info("Importing " + "workspace documentation");
      }
      IRepositoryImporter _importer = getRepository().getImporter();
      Set<String> _importedWorkspaces = new HashSet<String>();
      // Without an importer nothing is imported and no message is logged.
      if (_importer != null) {
        for (IWorkspaceTemplate _template : getWorkspaceService().getWorkspaceTemplates(null)) {
          Set<ITemplateDocumentation> _docuSet = _template.getTemplateDocumentation();
          if (_docuSet != null) {
            for (ITemplateDocumentation _docu : _docuSet) {
              try {
                // Several templates can share one documentation workspace; each name is imported
                // once per start. A failed import is not recorded, so a later template with the
                // same name retries it.
                if (!_importedWorkspaces.contains(_docu.getName())) {
                  _importer.doImport(_docu.getName(), _docu.getData(),
                          new Object[] {"integrated", "clear", "anonymous"});
                  _importedWorkspaces.add(_docu.getName());
                }
              } catch (Throwable _t) {
                logger.error("Failure importing template documentation "
                        + TextMessage.message("name", _docu.getName()),
                        _t);
              }
            }
          }
        }
      }
    } else {
      if (logger.isInfoEnabled()) {
        logger.info("The template documentation will not be imported, "
                + "because this node is not the master node.");
      }
    }
  }

  /**
   * @see dlab.web.application.DatenlaborApplication#init()
   */
  @Override
  public void init() {
    super.init();
    // Runs after super.init() because it needs the repository and the workspace service bean that
    // the base initialization provides.
    importWorkspaceTemplateDocumentation();
    if (logger.isInfoEnabled()) {
      logger.info("Initializing is finished for "
              + TextMessage.message("application", getApplicationTitle()) + "; "
              + TextMessage.durationMessageAdaptUnit(getInitDuration(),
                      StringUtils.DurationUnit.MILLISECONDS));
    }
  }

  /**
   * Returns true if the application is observed for limitations.
   *
   * @return True if the application is observed for limitations.
   */
  public boolean isObserveLimitation() {
    // Always false, so checkLimitation and the check in newSession never run unless a subclass
    // overrides this.
    return false;
  }

  /**
   * @see dlab.web.application.DatenlaborApplication#mountPages()
   */
  @Override
  public void mountPages() {
    super.mountPages();
    // mount the the workspace selection pages
    mountPage("/spaces", WorkspaceSelectionPage.class);
    if (logger.isDebugEnabled()) {
      logger.debug(TextMessage.message("Mount workspace selection page",
              WorkspaceSelectionPage.class.toString()));
    }
    // mount the the document dispatcher page
    mountPage("/doc", getDocClass());
    if (logger.isDebugEnabled()) {
      logger.debug(TextMessage.message("Mount document dispatcher page",
              DocumentDispatcher.class.toString()));
    }
    // mount the the workspace dispatcher page
    mountPage("/space", WorkspaceDispatcher.class);
    if (logger.isDebugEnabled()) {
      logger.debug(TextMessage.message("Mount workspace dispatcher page",
              WorkspaceDispatcher.class.toString()));
    }
    // mount the default document page
    mountPage("/ddoc", DocumentFallbackPage.class);
    if (logger.isDebugEnabled()) {
      logger.debug(TextMessage.message("Mount default document page",
              DocumentFallbackPage.class.toString()));
    }
    // mount the rss resource
    mountResource("/" + RSS_MOUNT, RssResource.INSTANCE);
    if (logger.isDebugEnabled()) {
      logger.debug(TextMessage.message("Mount rss resource", 
              RssResource.class.toString()));
    }
    // mount the ical resource
    mountResource("/" + ICAL_MOUNT, ICalResource.INSTANCE);
    if (logger.isDebugEnabled()) {
      logger.debug(TextMessage.message("Mount ical resource", 
              ICalResource.class.toString()));
    }
  }

  /**
   * @see dlab.web.application.DatenlaborApplication#newSession(org.apache.wicket.request.Request,
   *      org.apache.wicket.request.Response)
   */
  @Override
  public Session newSession(Request request, Response response) {
    if (isObserveLimitation()) {
      // The limit is checked again for every new session, so a workspace that passes the age limit
      // takes effect without a restart.
      checkLimitation();
    }
    return super.newSession(request, response);
  }

  /**
   * Returns the memyak application.
   *
   * @see org.apache.wicket.Application#get()
   */
  public static MemyakApplication get() {
    // Hides the static get() of the base class; the cast in getMemyakApplication throws if the
    // running application is not this class.
    return getMemyakApplication();
  }

}
