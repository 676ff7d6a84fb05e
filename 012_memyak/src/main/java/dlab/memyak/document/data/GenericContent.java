/*
 * Models a workspace document: subject, abstract, body and outline, task-control values (status,
 * priority, responsible persons, checklist), iCal event fields and feed text, and the mail
 * notifications sent when it changes. A save runs through onBeforeStore, which makes an
 * auto-version, assigns an ordered identifier, compares the stored status and responsible persons,
 * and diffs a string snapshot into the history. After the save, onAfterStore runs and
 * notifyPersons hands the object to the notification service. getNotificationObjects fills one map
 * from the creator, responsibility, comment and subscription builders, in that order. The fields
 * sendStatusMail, onlyResponsibleAdded, initialData and the two responsible-person sets carry
 * state between these steps and are reset once notifications are out.
 */
package dlab.memyak.document.data;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.comment.ICommentEntry;
import dlab.api.content.comment.ICommentManager;
import dlab.api.content.notification.INotificationManager;
import dlab.api.content.notification.INotificationObject;
import dlab.api.content.notification.ISubscriptionManager;
import dlab.api.content.ocm.IAttachmentContent;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IImageContent;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.tagging.ITagging;
import dlab.api.content.versioning.IVersionControl;
import dlab.api.content.versioning.IgnoreForHistory;
import dlab.api.content.voting.IVotingManager;
import dlab.api.mail.IMailScheduler;
import dlab.api.mail.IScheduledMessage;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceConfigRequest;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.api.user.IPerson;
import dlab.api.util.SortOrder;
import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.content.manager.ContentListRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.NodeTouchRequest;
import dlab.content.notification.NotificationObject;
import dlab.content.service.OrderedIdService;
import dlab.content.tagging.Tagging;
import dlab.content.tagging.TaggingDecorator;
import dlab.content.utility.CommentEntry;
import dlab.mail.util.MailAddress;
import dlab.memyak.MemyakApplication;
import dlab.memyak.checklist.ChecklistItem;
import dlab.memyak.url.ContentUrlModel;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.collection.CollectionUtils;
import dlab.util.comparing.Ordering;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.application.DatenlaborApplication;
import dlab.web.ical.ICalFeedResource;
import dlab.web.session.DatenlaborSession;
import dlab.web.text.FormattedText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.model.IDetachable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comments, checklist items and sent notifications are loaded or collected lazily and dropped
 * again by detach; the workspace configuration and versioning action are transient, so they are
 * fetched again after deserialization.
 */
public class GenericContent extends DocumentMetaInfo implements IGenericContent, IDetachable {
   /**
    * E-Mail role for receiving notifications for creators.
    */
   public static final String CREATOR_MAIL_ROLE = "aut";
   
   /**
    * Extracts all user identifiers and e-mail addresses in the form <code>(&lt;identifier&gt;)</code> from
    * a given text and returns them in a set of strings.
    * 
    * @param text the text to look through.
    * @return a set of user identifiers that were found in the text.
    */
   @IgnoredContent
   public static Set<String> extractUserIdentifiersAndEMailAddresses(final String text) {
      // The set is always returned, and it is empty for null or empty text. Each "(...)" group is
      // matched lazily, so "Anna (A1), Bob (b2)" yields {"a1", "b2"}. Lowercasing merges
      // identifiers that differ only in case.
      final Set<String> _userIdentifiers = new HashSet<String>();
      if (StringUtils.isNotEmpty(text)) {
         // The lazy ".*?" stops at the first closing parenthesis, so "((x))" yields "(x" and not
         // "x". A match that has no closing parenthesis is never found.
         final Pattern _pattern = Pattern.compile("(\\()(.*?)(\\))", Pattern.CASE_INSENSITIVE);
         final Matcher _m = _pattern.matcher(text);
         while (_m.find()) {
            // An empty pair "()" is skipped, so an empty identifier never enters the set.
            if (StringUtils.isNotEmpty(_m.group(2))) {
               _userIdentifiers.add(StringUtils.trimWhiteSpace(_m.group(2)).toLowerCase());
            }
         }
      }
      if (logger.isDebugEnabled()) {
         logger.debug(new StringBuilder("User identifiers extracted: ").append(_userIdentifiers.toString()).toString());
      }
      return _userIdentifiers;
   }
   
   /**
    * Logger for this class
    */
   private static final Logger logger = LoggerFactory.getLogger(GenericContent.class);
   /**
    * Constant for comment type notifications.
    */
   protected static final int NOTIFICATION_COMMENT = 4;
   /**
    * Constant for creator-type notifications.
    */
   protected static final int NOTIFICATION_CREATOR = 1;
   /**
    * Constant for responsible-type notifications.
    */
   protected static final int NOTIFICATION_RESPONSIBLE = 2;
   /**
    * Constant for subscription-type notifications.
    */
   protected static final int NOTIFICATION_SUBSCRIPTION = 8;
   /**
    * Constant for create-subscription-type notifications.
    */
   protected static final int NOTIFICATION_CREATE_SUBSCRIPTION = 16;
   /**
    * E-Mail role for receiving notifications for responsible persons.
    */
   public static final String RESPONSIBLE_MAIL_ROLE = "rsp";
   /**
    * Serial version UID for this class.
    */
   private static final long serialVersionUID = 1L;
   
   /**
    * Abstract text describing this document shortly.
    */
   private String abstractText;
   /**
    * Flag that indicates whether or not an attachment exists.
    */
   private boolean attachmentAvailable;
   /**
    * Body text describing this document in detail.
    */
   private String body;
   
   /**
    * Custom document type like "Spec", "Business", etc.
    */
   private String documentType;
   /**
    * Due date/time associated with this content.
    */
   private Calendar dueDate;
   /**
    * Flag that indicates whether an identifier should be generated on save.
    */
   private boolean generateIdentifier = true;
   /**
    * Flag that indicates whether this i-cal event has an anniversary.
    */
   private boolean iCalAnniversary;
   /**
    * End date/time for an i-cal event related to this document.
    */
   private Calendar iCalDateTimeEnd;
   /**
    * Start date/time for an i-cal event related to this document.
    */
   private Calendar iCalDateTimeStart;
   /**
    * Description of this i-cal event related to this document.
    */
   private String iCalDescription;
   /**
    * Location of this i-cal event related to this document.
    */
   private String iCalLocation;
   /**
    * Flag that indicates whether this i-cal event shall only use the date.
    */
   private boolean iCalUseDateOnly;
   /**
    * Unique identifier for this document, created by an ordered ID service.
    */
   private String identifier;
   /**
    * Category for the generation of an identifier.
    */
   private String identifierCategory;
   /**
    * Outline text describing this document shortly.
    */
   private String outline;
   /**
    * Flag that indicates whether or not the priority value was initialized.
    */
   private boolean prioInitialized;
   /**
    * Priority value for this document.
    */
   private String priority;
   /**
    * List of responsible persons for content.
    */
   private ITagging responsibility;
   /**
    * Flag that indicates whether or not a status has changed.  If so, e-mails are sent
    * to users of that status.
    */
   private boolean sendStatusMail;
   /**
    * Status value for this document.
    */
   private String status;
   /**
    * Flag that indicates whether or not the status value was initialized.
    */
   private boolean statusInitialized;
   /**
    * Subject text describing this document shortly.
    */
   private String subject;
   /**
    * Flag that indicates whether or not task control is enabled for this document; task control
    * adds additional properties to a document like priorities, status values, etc.
    */
   private boolean taskControlEnabled;
   
   /**
    * Completion value in percent.
    */
   private Float completionPercent;   
   /**
    * Comment entries for this content, lazy loaded.
    */
   private List<ICommentEntry> commentList;
   /**
    * Contained checklist items, lazy loaded.
    */
   private List<IChecklistItem> checkList;
   /**
    * List of sent notification objects related to this content, useful when checking sent notification
    * objects in compoents that are derived from this class.
    */
   private List<INotificationObject> sentNotificationObjects;
   /**
    * Flag that indicates whether todo is enabled.
    */
   private boolean toDoEnabled;
   /**
    * Workspace configuration for this content; lazy loaded.
    */
   private transient IWorkspaceConfig workspaceConfig;   
   /**
    * Combination of the responsible user and the responsible users on checklists.
    */
   private Set<String> responsiblePersons;
   /**
    * Combination of the responsible user and the responsible users on checklists that were stored.
    */
   private Set<String> storedResponsiblePersons;

   /**
    * Versioning action for this content (cached copy).
    */
   private transient IVersionControl.VersioningAction versioningAction;

   /**
    * Array of custom status values.
    */
   private String[] customStatus;
   /**
    * Initial data map that is captured before the data is stored to determine differences.
    */
   private Map<String, String> initialData;   
   /**
    * Flag that indicates whether only new responsible persons have been added.
    */
   private boolean onlyResponsibleAdded;
   
   /**
    * Construction of an instance of this class with task control enabled by default.
    */
   public GenericContent() {
      // The base class is set up before the task-control flag is touched, because the setter below
      // only writes a field of this class.
      super();
      
      // With task control on, getStatus and getPriority give new content the workspace defaults.
      // With it off, both return null for new content.
      setTaskControlEnabled(true);
   }

   /**
    * Adds a notification object for authors of comments to a map of notification objects.
    * 
    * @param notificationObjects the map of notification objects to add on.
    */
   @IgnoreForHistory
   protected void addCommentNotification(Map<String, INotificationObject> notificationObjects) {
      // Comment authors are notified only when the workspace mail configuration exists and
      // contains "notifyCommentAuthors"; otherwise the map is left untouched.
      final IMailNotificationConfig _mailNotification = getWorkspaceConfig().getMailNotificationObject();
      if ((_mailNotification == null) || !_mailNotification.contains("notifyCommentAuthors")) {
         return;
      }
      String _senderMailAddress = null;
      // The sender address needs a directory lookup, so it is loaded once and only when at least
      // one comment exists.
      final Iterator<? extends ICommentEntry> _commentIterator = getCommentList().iterator();
      if (_commentIterator.hasNext()) {
         _senderMailAddress = loadMailAddressForCurrentUser();
      }
      while(_commentIterator.hasNext()) {
         final ICommentEntry _comment = _commentIterator.next();
         // The person who made the current change is skipped, and so is any author already in the
         // map, for example the creator added earlier. An author of several comments gets a single
         // entry.
         if (!_comment.getCreatedUid().equals(getModifiedUid()) && 
             !notificationObjects.containsKey(_comment.getCreatedUid())) {
            final INotificationObject _notificationObject = new NotificationObject(true);
            _notificationObject.setFrom(_senderMailAddress);
            _notificationObject.setRecipient(loadUser(_comment.getCreatedUid()));
            // The content id serves as message id, so creator, responsible and comment mails for
            // the same recipient share one id; getResponsibleSchedule uses it to find an already
            // queued mail.
            _notificationObject.setMessageId(getContentId());
            // getResponsibleSchedule reads getTo() and getMessageId(), so it is called only after
            // the recipient and message id are set.
            _notificationObject.setScheduleDate(getResponsibleSchedule(_notificationObject));
            _notificationObject.setSubject(produceNotificationSubject(NOTIFICATION_COMMENT));
            _notificationObject.setUrl(getUrl());
            _notificationObject.setBody(produceNotificationBody(NOTIFICATION_COMMENT));
            // When the directory has no person for the author, loadUser returns null and there is
            // no address; such entries, and entries without a content id, are dropped and not
            // queued.
            if (StringUtils.isNotEmpty(_notificationObject.getTo()) && 
        	StringUtils.isNotEmpty(_notificationObject.getMessageId())) {
               notificationObjects.put(_comment.getCreatedUid(), _notificationObject);
            }
         }
      }
   }
   
   /**
    * Adds a notification object for the creator of this content to a map of notification objects.
    * 
    * @param notificationObjects the map of notification objects to add on.
    */
   @IgnoreForHistory
   protected void addCreatorNotification(Map<String, INotificationObject> notificationObjects) {
      // The test reads as (A && B) || C || D, because && binds tighter than ||. It returns when
      // neither a pending status mail with the creator role nor the workspace flag
      // "notifyDocumentAuthors" asks for it, when the creator made this change and the status
      // roles lack the creator role, or when the creator is already in the map.
      final IMailNotificationConfig _mailNotification = getWorkspaceConfig().getMailNotificationObject();
      final Set<String> _statusMailRoles = getMailRoles(getStatus());
      // Example: the creator edits their own document and the workspace flag is set, but the
      // status roles have no creator role; C holds, so nothing is sent. If the new status lists
      // the creator role and a status mail is pending, the creator is told even about their own
      // change.
      if (!(_statusMailRoles.contains(CREATOR_MAIL_ROLE) && sendStatusMail) && 
          (_mailNotification == null || !_mailNotification.contains("notifyDocumentAuthors")) ||
          (getCreatedUid().equals(getModifiedUid()) && !_statusMailRoles.contains(CREATOR_MAIL_ROLE)) ||
          notificationObjects.containsKey(getCreatedUid())) {
         return;
      }
      // Unlike the comment builder, the sender is loaded as soon as the guard passes, because
      // exactly one message is built.
      String _senderMailAddress = loadMailAddressForCurrentUser();
      final INotificationObject _notificationObject = new NotificationObject(true);
      _notificationObject.setFrom(_senderMailAddress);
      _notificationObject.setRecipient(loadUser(getCreatedUid()));
      _notificationObject.setMessageId(getContentId());
      _notificationObject.setScheduleDate(getResponsibleSchedule(_notificationObject));
      _notificationObject.setSubject(produceNotificationSubject(NOTIFICATION_CREATOR));
      _notificationObject.setUrl(getUrl());
      _notificationObject.setBody(produceNotificationBody(NOTIFICATION_CREATOR));
      if (StringUtils.isNotEmpty(_notificationObject.getTo()) && 
	  StringUtils.isNotEmpty(_notificationObject.getMessageId())) {
         notificationObjects.put(getCreatedUid(), _notificationObject);
      }
   }

   /**
    * Adds a subscription notification object for a subscriber to a map of notification objects to send.  If the
    * subscription type is <code>SubscriptionType.ALL</code>, the subscriber is notified about all future
    * changes to this content.  If the subscription type is <code>SubscriptionType.CREATE</code>, the
    * subcriber is informed about the creation of this content only. 
    * 
    * @param notificationObjects the map of notification objects.
    * @param senderMailAddress the e-mail address of the sender.
    * @param created flag that indicates whether this method is called by an onCreated subscription handler (<code>true</code>)
    *                or by an onSubscription handler (<code>false</code>).
    * @param subscriber the subscriber to add as a notification object.
    */
   private void addNotificationObject(Map<String, INotificationObject> notificationObjects, 
                                      String senderMailAddress,
                                      boolean created,
                                      IPerson subscriber) {
      // Subscription messages have their own message ids and map keys, suffixed
      // ";CREATE_SUBSCRIPTION" or ";SUBSCRIPTION". They never share a key with the plain user-id
      // keys of the other builders, so a subscriber who is also responsible can get both messages.
      final INotificationObject notificationObject = new NotificationObject();
      // The message is marked unique through the setter; the other builders pass true to the
      // constructor.
      notificationObject.setUnique(true);
      if (created) {
         notificationObject.setMessageId(new StringBuilder(String.valueOf(getContentId())).append(";CREATE_SUBSCRIPTION").toString());
      } else {
         notificationObject.setMessageId(new StringBuilder(String.valueOf(getContentId())).append(";SUBSCRIPTION").toString());
      }
      // Subscription mails use the workspace's fixed daily times from getNotificationSchedule, not
      // the short responsible delay used by the other builders.
      notificationObject.setScheduleDate(getNotificationSchedule());
      notificationObject.setFrom(senderMailAddress);
      notificationObject.setRecipient(subscriber);
      // The created flag selects both the subject and the body variant; the body then speaks of
      // the creation and not of the last modification.
      if (created) {
         notificationObject.setSubject(produceNotificationSubject(NOTIFICATION_CREATE_SUBSCRIPTION));
         notificationObject.setBody(produceNotificationBody(NOTIFICATION_CREATE_SUBSCRIPTION));
      } else {
         notificationObject.setSubject(produceNotificationSubject(NOTIFICATION_SUBSCRIPTION));
         notificationObject.setBody(produceNotificationBody(NOTIFICATION_SUBSCRIPTION));
      }
      notificationObject.setUrl(getUrl());
      // As in the other builders, a subscriber with no usable address is left out of the map.
      if (StringUtils.isNotEmpty(notificationObject.getTo()) && 
          StringUtils.isNotEmpty(notificationObject.getMessageId())) {
         if (created) {
            notificationObjects.put(new StringBuilder(String.valueOf(subscriber.getUserId())).append(";CREATE_SUBSCRIPTION").toString(), notificationObject);
         } else {
            notificationObjects.put(new StringBuilder(String.valueOf(subscriber.getUserId())).append(";SUBSCRIPTION").toString(), notificationObject);
         }
      }
   }
   
   /**
    * Adds notification objects for users that are responsible to a datenlab object to a
    * map of notification objects.
    * 
    * @param notificationObjects the map of notification objects to add on.
    */
   @IgnoreForHistory
   protected void addResponsibilityNotification(Map<String, INotificationObject> notificationObjects) {
      // The status mail roles are read before the guard, because they also decide below which
      // recipient sources are used.
      final IMailNotificationConfig _mailNotification = getWorkspaceConfig().getMailNotificationObject();
      final Set<String> _statusMailRoles = getMailRoles(getStatus());
      // Nothing is sent unless trackStatusChange marked a status mail as pending or the workspace
      // mail configuration contains "notifyResponsiblePersons".
      if (!sendStatusMail && (_mailNotification == null || 
           !_mailNotification.contains("notifyResponsiblePersons"))) {
         return;
      }
      Set<String> _extractedIdentifiers = new HashSet<String>();
      // There are two modes. In the normal mode all responsible persons of the document and of its
      // open checklist items are gathered. When trackStatusChange found only newly added
      // responsible persons, only those are notified.
      if (!onlyResponsibleAdded) {
         if (_statusMailRoles.contains(RESPONSIBLE_MAIL_ROLE) || 
             _mailNotification != null && 
             _mailNotification.contains("notifyResponsiblePersons")) {
            // Identifiers are taken from the "(id)" parts of the responsibility tag string, so
            // tags without parentheses yield nobody.
            _extractedIdentifiers = extractUserIdentifiersAndEMailAddresses(getResponsibility().getTagString());
         }
         // After a status change, every status mail role other than the responsible and creator
         // role markers counts as a direct user id or address. Example: roles {"rsp", "jdoe"} add
         // "jdoe" here, while "rsp" turns on the extraction of responsible persons.
         if (sendStatusMail) {
            for (String _r : _statusMailRoles) {
               if (_r != null && 
        	   StringUtils.isDifferent(_r, GenericContent.RESPONSIBLE_MAIL_ROLE) && 
        	   StringUtils.isDifferent(_r, GenericContent.CREATOR_MAIL_ROLE)) {
                  _extractedIdentifiers.add(_r);
               }
            }
         }
         if (_statusMailRoles.contains(RESPONSIBLE_MAIL_ROLE) || 
             _mailNotification != null && 
             _mailNotification.contains("notifyResponsiblePersons")) {
            // Only checklist items that are not done add their responsible persons; finished items
            // no longer trigger mail.
            for (IChecklistItem item : getChecklist()) {
               if (!item.isDone()) {
                  final Set<String> ids = extractUserIdentifiersAndEMailAddresses(item.getResponsibility().getTagString());
                  _extractedIdentifiers.addAll(ids);
               }
            }
         }
      } else {
         // The restricted mode uses the difference between the current responsible set and the
         // stored one, computed by getResponsibleIdsAdded.
         _extractedIdentifiers = getResponsibleIdsAdded();
      }
      // The user who triggered the save is removed, so nobody is notified about their own change.
      // Extraction lowercases identifiers, so this removal, like the map key check below, matches
      // only ids with the same case.
      _extractedIdentifiers.remove(DatenlaborSession.get().getUserId());
      String _senderMailAddress = null;
      final Iterator<String> _it = _extractedIdentifiers.iterator();
      // The sender address is loaded only when at least one recipient is left.
      if (_it.hasNext()) {
         _senderMailAddress = loadMailAddressForCurrentUser();
      }
      while(_it.hasNext()) {
         final String _identifier = _it.next();
         if (StringUtils.isNotEmpty(_identifier) && !notificationObjects.containsKey(_identifier)) {
            final INotificationObject _notificationObject = new NotificationObject(true);
            _notificationObject.setFrom(_senderMailAddress);
            if (_identifier.indexOf('@') > 0) {
               _notificationObject.setTo(_identifier);
            } else {
               _notificationObject.setRecipient(loadUser(_identifier));
            }
            // Responsible mails also use the content id as message id, so getResponsibleSchedule
            // can keep an earlier queued time for the same address.
            _notificationObject.setMessageId(getContentId());
            _notificationObject.setScheduleDate(getResponsibleSchedule(_notificationObject));
            _notificationObject.setSubject(produceNotificationSubject(NOTIFICATION_RESPONSIBLE));
            _notificationObject.setUrl(getUrl());
            _notificationObject.setBody(produceNotificationBody(NOTIFICATION_RESPONSIBLE));
            if (StringUtils.isNotEmpty(_notificationObject.getTo()) && 
        	StringUtils.isNotEmpty(_notificationObject.getMessageId())) {
               // The map key is the lowercased identifier or address, so a later builder skips it
               // only on an exact match.
               notificationObjects.put(_identifier, _notificationObject);
            }
         }
      }
   }

   /**
    * Adds a sent notification object to the notification object container that
    * contains the notification objects that have been sent.
    * 
    * @param notificationObject the sent notification object
    */
   @IgnoreForHistory
   public void addSentNotificationObject(INotificationObject notificationObject) {
      // The list is created on first use because detach sets it to null.
      if (sentNotificationObjects == null) {
         sentNotificationObjects = new ArrayList<INotificationObject>();
      }
      sentNotificationObjects.add(notificationObject);
   }

   /**
    * Adds notification objects for users that are subscribers to a datenlab object to a
    * map of notification objects.
    * 
    * @param notificationObjects the map of notification objects to add on.
    */
   @IgnoreForHistory
   protected void addSubscriptionNotification(Map<String, INotificationObject> notificationObjects) {
      // "Just created" means the creation date lies within one minute of now; only then are
      // creation subscribers told.
      final boolean created = isJustCreated();
      // The current user is excluded from both subscriber groups below.
      final String me = DatenlaborSession.get().getUserId();
      final Collection<IPerson> creationSubscribers = getCreationSubscribers();
      // When the content was just created, both groups get the creation variant, because the same
      // created flag is passed on to addNotificationObject.
      if (created && creationSubscribers != null) {
         final String senderMailAddress = loadMailAddressForCurrentUser();
         for (IPerson subscriber : creationSubscribers) {
            if (StringUtils.isDifferent(subscriber.getUserId(), me)) {
               addNotificationObject(notificationObjects, senderMailAddress, created, subscriber);
            }
         }
      }
      
      final Collection<IPerson> subscribers = getSubscribers();
      if (subscribers != null) {
         // The sender address is loaded again for this group even if the creation branch already
         // loaded it.
         final String senderMailAddress = loadMailAddressForCurrentUser();
         for (IPerson subscriber : subscribers) {
            // Anyone who is also a creation subscriber is skipped here whether or not the creation
            // branch ran, so such a person gets at most the creation message.
            if (StringUtils.isDifferent(subscriber.getUserId(), me) && 
        	!CollectionUtils.contains(creationSubscribers, subscriber)) {
               addNotificationObject(notificationObjects, senderMailAddress, created, subscriber);
            }
         }
      }
   }

   /**
    * Creates a version labelled "AUTO" of the stored node before it is changed. ALWAYS versions
    * every time. The two user-change actions version only when the last modifier is unknown or
    * differs from the session user; for example, one user edits and a second user saves. Every
    * failure is caught and logged only at debug level, so the save goes on without a version.
    */
   @Override
   @IgnoreForHistory
   public void approachForAutoCheckIn() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      _request.setUser(DatenlaborSession.get().getUser());
      try {
         // New content and nodes that do not yet exist in the repository have nothing to version.
         if (!isNew() && getContentManager().hasNode(_request)) {
            if (getVersioningAction().equals(IVersionControl.VersioningAction.ALWAYS)) {
               getContentManager().version(_request, "AUTO");
            } else if ((getVersioningAction().equals(IVersionControl.VersioningAction.ON_DEMAND_AND_ON_USER_CHANGE) 
        	         || getVersioningAction().equals(IVersionControl.VersioningAction.ON_USER_CHANGE)) && 
        		 (super.getModifiedUid() == null ||
                           super.getModifiedUid() != null && 
                           !super.getModifiedUid().equals(DatenlaborSession.get().getUserId()))) {
               getContentManager().version(_request, "AUTO");
            }
         }
      } catch (Throwable _t) {
         if (logger.isDebugEnabled()) {
            logger.debug("Automatic checkin was not possible", _t);
         }
      }  
   }
   
   /**
    * Clears the notified person container.
    */
   @IgnoreForHistory
   public void clearNotifiedPersons() {
      // Unlike detach, this keeps an empty list, so getNotifiedPersons has no need to create one.
      if (sentNotificationObjects == null) {
         sentNotificationObjects = new ArrayList<INotificationObject>();
      }
      sentNotificationObjects.clear();
   }

   /**
    * Creates and returns a new content request.
    * 
    * @param content the content object.
    * @return a new content request.
    */
   @IgnoreForHistory
   @SuppressWarnings("unchecked")
   private IContentNodeRequest<GenericContent> createContentRequest(final IDirectAccessInfo content) {
      // The raw cast adapts the untyped ContentNodeRequest to the typed interface. The request
      // carries the given content, the runtime class of this object and the session user, locale
      // and time zone, which loadContentObject needs to read the stored node.
      IContentNodeRequest<GenericContent> _request = (IContentNodeRequest)new ContentNodeRequest();
      _request.setContent(content);
      _request.setContentClass(getClass());
      _request.setContentId(content.getContentId());
      _request.setContentPath(content.getContentPath());
      _request.setWorkspaceName(content.getWorkspaceName());
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setUserLocale(DatenlaborSession.get().getLocale());
      _request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
      return _request;
   }

   /**
    * Wicket calls detach at the end of a request. Clearing the lazy lists keeps the stored page
    * state small, and the next getter call loads them again.
    */
   @Override
   public void detach() {
      checkList = null;
      commentList = null;
      sentNotificationObjects = null;
   }

   @Override
   public String getAbstract() {
      return abstractText;
   }

   /**
    * Delegates to the workspace status control, so this needs a loaded workspace configuration.
    */
   @IgnoreForHistory
   public List<String> getAllowedStatusTransition(String currentStatus) {
      return getStatusControl().getAllowedStatusTransition(currentStatus);
   }

   public String getBody() {
      return body;
   }

   /**
    * The checklist is cached after the first load. loadChecklist is also called directly elsewhere
    * and bypasses this cache.
    */
   @IgnoredContent
   public List<IChecklistItem> getChecklist() {
      if (checkList == null) {
         checkList = loadChecklist();
      }
      return checkList;
   }

   /**
    * The comments are cached after the first load; onBeforeDescendantStore and detach clear the
    * cache so new comments show up.
    */
   @Override
   public List<ICommentEntry> getCommentList() {
      if (commentList == null) {
         commentList = loadComments();
      }
      return commentList;
   }

   /**
    * Returns the comment service.
    * 
    * @return the comment service.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected ICommentManager<ICommentEntry, IGenericContent> getCommentService() {
      return MemyakApplication.get().getCommentService();
   }

   @Override
   public Float getCompletionPercent() {
      return completionPercent;
   }
   
   /**
    * Content has no locale of its own; it always uses the workspace locale or the session
    * fallback.
    */
   @IgnoreForHistory
   public Locale getContentLocale() {
      return getWorkspaceLocale();
   }

   @IgnoreForHistory
   @IgnoredContent
   protected IContentManager<?, ?> getContentManager() {
      return DatenlaborApplication.get().getContentManager();
   }

   /**
    * Asks the subscription service for the subscribers of type CREATE on this node's path in the
    * session user's context.
    */
   @IgnoreForHistory
   public Collection<IPerson> getCreationSubscribers() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      return getSubscriptionService().getSubscribers(_request, ISubscriptionManager.SubscriptionType.CREATE);
   }

   @Override
   public String[] getCustomStatus() {
      return customStatus;
   }
   
   public Calendar getDateTimeEnd() {
      return iCalDateTimeEnd;
   }
   
   public Calendar getDateTimeStart() {
      return iCalDateTimeStart;
   }
   
   /**
    * The workspace priority control supplies the value that getPriority assigns to new content.
    */
   @IgnoreForHistory
   public String getDefaultPriorityValue() {
      return getPriorityControl().getDefaultPriorityValue();
   }

   /**
    * The workspace status control supplies the value that getStatus assigns to new content.
    */
   @IgnoreForHistory
   public String getDefaultStatusValue() {
      return getStatusControl().getDefaultStatusValue();
   }

   @IgnoreForHistory
   public String getDescription() {
      return iCalDescription;
   }

   /**
    * The type is derived from the document template. loadDocumentType returns null on failure, so
    * a null type is never kept and the load is tried again on each call.
    */
   @Override
   public String getDocumentType() {
      if (documentType == null) {
         documentType = loadDocumentType();
      }
      return documentType;
   }   

   @Override
   public Calendar getDueDate() {
      return dueDate;
   }

   /**
    * Builds HTML feed text for this document. The inline summary holds the identifier, the bold
    * status, the comment count, the image count and the attachment count, separated by four
    * &nbsp;. The abstract and the body follow, each after a blank line, and FormattedText.format
    * then processes the whole text. Example: identifier "ID-7", status "open" and three comments
    * give "ID-7&nbsp;&nbsp;&nbsp;&nbsp;<status> <strong>open</strong>&nbsp;&nbsp;&nbsp;&nbsp;3
    * <numberOfComments>".
    */
   @IgnoreForHistory
   @IgnoredContent
   public String getFeedDescription() {
      final StringBuilder _feedDescription = new StringBuilder();
      if (StringUtils.isNotEmpty(getIdentifier())) {
         _feedDescription.append(getIdentifier());
         // The separator is appended right after the identifier, so it stays even when no other
         // summary item follows.
         _feedDescription.append("&nbsp;&nbsp;&nbsp;&nbsp;");
      }
      if (StringUtils.isNotEmpty(getStatus())) {
         _feedDescription.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "status"));
         _feedDescription.append(" ");
         _feedDescription.append(new StringBuilder("<strong>").append(getStatus()).append("</strong>").toString());
      }
      // Reading the comment count loads the comments, so feed generation costs a repository query
      // per document.
      if (getCommentList().size() > 0) {
         if (_feedDescription.length() > 0) {
            _feedDescription.append("&nbsp;&nbsp;&nbsp;&nbsp;");
         }
         // Counts above one use the plural resource with the number in front; exactly one uses the
         // singular text without a number.
         if (getCommentList().size() > 1) {
            _feedDescription.append(getCommentList().size());
            _feedDescription.append(" ");
            _feedDescription.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "numberOfComments"));
         } else {
            _feedDescription.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "oneComment"));
         } 
      }
      // The image and attachment parts appear only for subclasses that implement those interfaces;
      // null or empty arrays add nothing.
      if (this instanceof IImageContent) {
         final IImage[] _images = ((IImageContent)this).getImages();
         if (_images != null && _images.length > 0) {
            if (_feedDescription.length() > 0) {
               _feedDescription.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            }
            if (_images.length > 1) {
               _feedDescription.append(_images.length);
               _feedDescription.append(" ");
               _feedDescription.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "numberOfImages"));
            } else {
               _feedDescription.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "oneImage"));
            }
         }
      }
      if (this instanceof IAttachmentContent) {
         final IBinary[] _binaries = ((IAttachmentContent)this).getAttachments();
         if (_binaries != null && _binaries.length > 0) {
            if (_feedDescription.length() > 0) {
               _feedDescription.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            }
            if (_binaries.length > 1) {
               _feedDescription.append(_binaries.length);
               _feedDescription.append(" ");
               _feedDescription.append(PropertyResource.getString(
        		       GenericContent.class, getWorkspaceLocale(), 
        		       "numberOfAttachments"));
            } else {
               _feedDescription.append(PropertyResource.getString(
        		       GenericContent.class, getWorkspaceLocale(), 
        		       "oneAttachment"));
            }
         }
      }
      // The abstract is set off from the summary by a blank line, but only if the summary produced
      // text.
      if (StringUtils.isNotEmpty(getAbstract())) {
         if (_feedDescription.length() > 0) {
           _feedDescription.append("\n\n");
         }
         _feedDescription.append(getAbstract());
      }
      if (StringUtils.isNotEmpty(getBody())) {
         // If the text does not already end in a newline, one is added, and then another, so the
         // body always starts after a blank line. If the text so far is empty, the body is
         // preceded by a single newline.
         if (_feedDescription.length() > 0 && 
             _feedDescription.charAt(_feedDescription.length() - 1) != '\n') {
           _feedDescription.append("\n");
         }
         _feedDescription.append("\n");
         _feedDescription.append(getBody());
      }
      // A null result from the formatter is passed on as null and not as an empty string.
      final StringBuilder _format = FormattedText.format(_feedDescription, this, null);
      return _format != null ? _format.toString() : null;
   }

   @IgnoreForHistory
   @IgnoredContent
   public String getFeedDescriptionContentType() {
      return "text/html";
   }

   /**
    * Renders one iCalendar VEVENT using the content id as UID. In SUMMARY, newlines become spaces;
    * in DESCRIPTION and LOCATION they are removed, so each property stays on one line.
    */
   @IgnoreForHistory
   @IgnoredContent
   public String getICalEntry() {
      final StringBuilder _icalEntry = new StringBuilder();
      _icalEntry.append("BEGIN:VEVENT\n");
      _icalEntry.append(new StringBuilder("UID:").append(getContentId()).append("\n").toString());
      _icalEntry.append(new StringBuilder("CREATED:").append(ICalFeedResource.getICalDateTime(getCreatedDate(), false)).append("\n").toString());
      if (StringUtils.isNotEmpty(getSubject())) {
         _icalEntry.append(new StringBuilder("SUMMARY:").append(getSubject().replaceAll("\n", " ")).append("\n").toString());
      }
      if (StringUtils.isNotEmpty(getDescription())) {
         _icalEntry.append(new StringBuilder("DESCRIPTION:").append(getDescription().replaceAll("\n", "")).append("\n").toString());
      }
      _icalEntry.append(new StringBuilder("URL:").append(getICalEntryUrl()).append("\n").toString());
      if (getDateTimeStart() != null) {
         // DTSTART carries a time only when date-only is off and start and end fall on the same
         // day. Otherwise it uses the ";VALUE=DATE:" form. An event running from one day to a
         // later day therefore becomes an all-day event.
         _icalEntry.append(new StringBuilder("DTSTART").append(!isUseDateOnly() && !CalendarNormalizer.isDifferentDay(getDateTimeStart(), getDateTimeEnd()) ? ":" : ";VALUE=DATE:").append(ICalFeedResource.getICalDateTime(getDateTimeStart(), isUseDateOnly() || CalendarNormalizer.isDifferentDay(getDateTimeStart(), getDateTimeEnd()))).append("\n").toString());
      }
      if (getDateTimeEnd() != null) {
         _icalEntry.append("DTEND");
         // The same condition as for DTSTART chooses the DTEND form, so the two properties always
         // agree.
         if (!isUseDateOnly() && !CalendarNormalizer.isDifferentDay(getDateTimeStart(), getDateTimeEnd())) {
            _icalEntry.append(":");
            _icalEntry.append(new StringBuilder(String.valueOf(ICalFeedResource.getICalDateTime(getDateTimeEnd(), isUseDateOnly()))).append("\n").toString());
         } else {
            _icalEntry.append(";VALUE=DATE:");
            if (getDateTimeStart() != null) {
               // An all-day DTEND in iCalendar is exclusive. The end is therefore moved to the
               // session's local time and pushed one day on, so the last day is included. Without
               // a start date, the end date is written as it is.
               final Calendar _incrementEndDate = CalendarNormalizer.toLocalTime(getDateTimeEnd(), 
        	       			   		         DatenlaborSession.get().getTimeZone(), 
        	       			   		         DatenlaborSession.get().getLocale());
               _incrementEndDate.add(Calendar.DATE, 1);
               _icalEntry.append(new StringBuilder(String.valueOf(ICalFeedResource.getICalDateTime(_incrementEndDate, true))).append("\n").toString());
            } else {
               _icalEntry.append(new StringBuilder(String.valueOf(ICalFeedResource.getICalDateTime(getDateTimeEnd(), true))).append("\n").toString());
            }
         }
      }
      // Anniversaries repeat every year through a yearly RRULE.
      if (isAnniversary()) {
         _icalEntry.append("RRULE:FREQ=YEARLY");
         _icalEntry.append("\n");
      }
      if (StringUtils.isNotEmpty(getLocation())) {
         _icalEntry.append(new StringBuilder("LOCATION:").append(getLocation().replaceAll("\n", "")).append("\n").toString());
      }
      _icalEntry.append("END:VEVENT\n");
      return _icalEntry.toString();
   }

   /**
    * Returns the URL for the iCal entry.
    * 
    * @return the iCal entry URL.
    */
   @IgnoreForHistory
   @IgnoredContent
   public String getICalEntryUrl() {
      // The calendar link is the normal content URL; the matching setter ignores its argument.
      return getUrl();
   }
   
   @Override
   public String getIdentifier() {
      return identifier;
   }

   @IgnoreForHistory
   public String getIdentifierCategory() {
      return identifierCategory;
   }

   @IgnoreForHistory
   public String getLocation() {
      return iCalLocation;
   }

   /**
    * The mail roles of a status drive both the creator check and the extra status recipients in
    * the responsibility builder.
    */
   @IgnoreForHistory
   public Set<String> getMailRoles(String status) {
      return getStatusControl().getMailRoles(status);
   }

   /**
    * Returns the mail scheduler.
    * 
    * @return the mail scheduler.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected IMailScheduler getMailScheduler() {
      return DatenlaborApplication.get().getMailScheduler();
   }

   /**
    * The order matters: every builder skips keys already in the map. A creator who also wrote a
    * comment gets only the creator message, and responsible persons outrank comment authors.
    */
   @IgnoreForHistory
   public Map<String, INotificationObject> getNotificationObjects() {
      final Map<String, INotificationObject> notificationObjects = new HashMap<String, INotificationObject>();
      addCreatorNotification(notificationObjects);
      addResponsibilityNotification(notificationObjects);
      addCommentNotification(notificationObjects);
      addSubscriptionNotification(notificationObjects);
      return notificationObjects;
   }

   /**
    * Returns the next configured notification time of today; if none is left, the first
    * configured time of the following day is returned.
    * 
    * @return the notification schedule date.
    */
   @IgnoreForHistory
   @IgnoredContent
   private Date getNotificationSchedule() {
      // Without a mail notification object for the workspace, no schedule entries are configured.
      final IMailNotificationConfig _mailNotification = getWorkspaceConfig().getMailNotificationObject();
      // Schedule entries are minutes after midnight. The first entry later than now in UTC is
      // returned, so the collection must be in ascending order. Example: entries [480, 1020] at
      // 12:30 UTC give 17:00 today.
      final Collection<Integer> _schedule = _mailNotification != null
                                            ? _mailNotification.getNotificationScheduleMinutes()
                                            : new ArrayList<Integer>();
      final Calendar _now = CalendarNormalizer.getNowUtc();
      for (Integer _i : _schedule) {
         final Calendar _sched = CalendarNormalizer.getNowUtc();
         _sched.set(Calendar.HOUR_OF_DAY, _i/60);
         _sched.set(Calendar.MINUTE, _i % 60);
         _sched.set(Calendar.SECOND, 0);
         _sched.set(Calendar.MILLISECOND, 0);
         if (_sched.compareTo(_now) > 0) {
            return _sched.getTime();
         }
      }
      final Iterator<Integer> _it = _schedule.iterator();
      // With no entry later than now, the first entry of the next day is used, or 360 minutes,
      // that is 06:00, when nothing is configured.
      Integer _earliest = 360;
      if (_it.hasNext()) {
         _earliest = _schedule.iterator().next();
      }
      final Calendar _sched = CalendarNormalizer.getNowUtc();
      // HOUR_OF_DAY is set to 24 plus the hour, and the lenient Calendar rolls this into the next
      // day. Example: earliest 480 gives hour 32, which is 08:00 tomorrow UTC.
      _sched.set(Calendar.HOUR_OF_DAY, 24 + _earliest/60);
      _sched.set(Calendar.MINUTE, _earliest % 60);
      _sched.set(Calendar.SECOND, 0);
      _sched.set(Calendar.MILLISECOND, 0);
      return _sched.getTime();
   }
   
   /**
    * Returns the notification service.
    * 
    * @return the notification service.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected INotificationManager getNotificationService() {
      return MemyakApplication.get().getNotificationService();
   }

   /**
    * Returns the notification type text depending on its type. 
    * 
    * @param notificationType the notification type.
    * @return the notification type text
    */
   @IgnoreForHistory
   @IgnoredContent
   protected String getNotificationTypeText(int notificationType) {
      // The types are bit flags (1, 2, 4, 8, 16), and the first bit that matches wins in this
      // order. Example: 2|4 = 6 yields the responsible text. Zero or an unknown bit yields "".
      if ((notificationType & NOTIFICATION_CREATOR) > 0) {
         return PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationCreatorText");
      }
      if ((notificationType & NOTIFICATION_RESPONSIBLE) > 0) {
         return PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationResponsibleText");
      }
      if ((notificationType & NOTIFICATION_COMMENT) > 0) {
         return PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationCommentText");
      }
      if ((notificationType & NOTIFICATION_SUBSCRIPTION) > 0) {
         return PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationSubscriptionText");
      }
      if ((notificationType & NOTIFICATION_CREATE_SUBSCRIPTION) > 0) {
         return PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationCreatedSubscriptionText");
      }
      return "";
   }
   
   /**
    * Never returns null; the list collects the messages reported through addSentNotificationObject
    * and is lost on detach.
    */
   public List<INotificationObject> getNotifiedPersons() {
      if (sentNotificationObjects == null) {
         sentNotificationObjects = new ArrayList<INotificationObject>();
      }
      return sentNotificationObjects;
   }

   /**
    * Builds the notice shown to the saving user: the label, then one entry per priority-delivery
    * message with its recipient's name (or address) and send time, then the number of remaining
    * messages with the next batch time. Example: 3 sent, 1 priority gives "<label> Anna
    * <withinResponsibleSchedule> 10:15 <and> 2 <further> <person> <withinNotificationSchedule>
    * 17:00.".
    */
   @Override
   @IgnoreForHistory
   public String getNotifiedPersons(Locale locale) {
      // Returns null when nothing was sent, so the session signal is cleared rather than showing
      // an empty sentence.
      if (getNotifiedPersons() == null || getNotifiedPersons().isEmpty()) {
        return null;
      }
      final int _notificationCount = getNotifiedPersons().size();
      int _priorityNotificationCount = 0;
      final TimeZone _timeZone = DatenlaborSession.get().getTimeZone();
      final Iterator<INotificationObject> _it = getNotifiedPersons().iterator();
      final StringBuilder _persons = new StringBuilder();
      _persons.append(PropertyResource.getString(GenericContent.class, locale, "notifiedPersonsLabel"));
      _persons.append(" ");
      while (_it.hasNext()) {
         final INotificationObject _object = _it.next();
         if (_object.isPriorityDelivery()) {
            if (_object != null) {
               if (_object.getRecipient() != null && _object.getRecipient().getDisplayName() != null) {
                  _persons.append(_object.getRecipient().getDisplayName());
               } else {
                  _persons.append(_object.getTo());
               }
               _persons.append(" ");
               _persons.append(PropertyResource.getString(GenericContent.class, locale, "withinResponsibleSchedule"));
               _persons.append(" ");
               // Each priority message's own schedule date is shown in the session time zone.
               _persons.append(CalendarFormatter.formatTime(CalendarNormalizer.createCalendar(_object.getScheduleDate(),
        		 				                             _timeZone, 
        		 				                             locale), _timeZone, locale));
               _priorityNotificationCount++;
            }
            if (_it.hasNext()) {
               _persons.append(", ");
            }
         }
      }
      // The second part appears only when some messages were not priority deliveries. The words
      // "and" and "further" are added only when priority entries come before it.
      if (_priorityNotificationCount < _notificationCount) {
         if (_priorityNotificationCount > 0) {
            _persons.append(" ");
            _persons.append(PropertyResource.getString(GenericContent.class, locale, "andPersonLabel"));
            _persons.append(" ");
         }
         _persons.append(_notificationCount - _priorityNotificationCount);
         _persons.append(" ");
         if (_priorityNotificationCount > 0) {
            _persons.append(PropertyResource.getString(GenericContent.class, locale, "furtherPersonLabel"));
            _persons.append(" ");
         }
         _persons.append(PropertyResource.getString(GenericContent.class, locale, "personLabel"));
         _persons.append(" ");
         _persons.append(PropertyResource.getString(GenericContent.class, locale, "withinNotificationSchedule"));
         _persons.append(" ");
         // The batch time is recomputed at this moment from getNotificationSchedule; it is not
         // read from the messages.
         _persons.append(CalendarFormatter.formatTime(CalendarNormalizer.createCalendar(getNotificationSchedule(), 
            	                                                                        _timeZone, 
        			  		               		                locale), 
                                                      _timeZone,
        		 		                              locale));
      }
      _persons.append(".");
      return _persons.toString();
   }

   /**
    * Triggers the lazy comment load when the comments are not cached.
    */
   public int getNumberOfComments() {
      return getCommentList().size();
   }

   @Override
   public String getOutline() {
      return outline;
   }

   /**
    * For new content with task control off, the priority is forced to null. For new content not
    * yet initialized, it takes the workspace default once. After the first call, or after
    * setPriority, the stored value is returned even if it is null. Existing content always returns
    * its stored field.
    */
   @Override
   public String getPriority() {
      if (isNew() && !isTaskControlEnabled()) {
         priority = null;
      } else if (isNew() && !prioInitialized) {
         priority = getDefaultPriorityValue();
      }
      prioInitialized = true;
      return priority;
   }

   /**
    * Depends on getWorkspaceConfig, which yields null when loading the configuration failed.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected IPriorityControl getPriorityControl() {
      return getWorkspaceConfig().getPriorityControl();
   }

   @IgnoreForHistory
   public List<String> getPriorityValues() {
      return getPriorityControl().getPriorityValues();
   }

   /**
    * An empty Tagging is created on demand. Each call sets the workspace locale and a new
    * decorator with a localized prefix and no postfix, also on taggings passed to
    * setResponsibility.
    */
   @Override
   public ITagging getResponsibility() {
      if (responsibility == null) {
         responsibility = new Tagging();
      }
      responsibility.setLocale(getWorkspaceLocale());
      responsibility.setTaggingDecorator(new TaggingDecorator() {
         private static final long serialVersionUID = 1L;
         
         public String getTaggingPostfix(Locale locale) {
            return null;
         }
        
         public String getTaggingPrefix(Locale locale) {
            return PropertyResource.getString(GenericContent.class, locale, "responsibilityTaggingPrefix");
         }
      });
      return responsibility;
   }

   /**
    * Returns a set of IDs that indicate IDs that have been added to the responsibility persons
    * in respect to the last stored state of the responsibility persons.
    * 
    * @return a set of new IDs; if non has been added, an empty set is returned.
    */
   private Set<String> getResponsibleIdsAdded() {
      // Compares the identifiers found in the two sets' toString forms. Example: stored {"Anna
      // (a1)"} and current {"Anna (a1)", "Bob (b2)"} give {"b2"}. Without a stored set, all
      // current identifiers count as added; without a current set, the result is empty.
      Set<String> added = new HashSet<String>();
      if (storedResponsiblePersons != null && responsiblePersons != null) {
         final Set<String> storedIds = extractUserIdentifiersAndEMailAddresses(storedResponsiblePersons.toString());
         final Set<String> currentIds = extractUserIdentifiersAndEMailAddresses(responsiblePersons.toString());
         for (String id : currentIds) {
            if (!storedIds.contains(id)) {
               added.add(id);
            }
         }
      } else if (responsiblePersons != null) {
         added = extractUserIdentifiersAndEMailAddresses(responsiblePersons.toString());
      }
      return added;
   }
   
   /**
    * Extracts the responsible persons from a given content object, including the responsible
    * persons of its open checklist items.
    * 
    * @param content the content object to extract the information from.
    * @return the responsible persons; may be empty.
    */
   @IgnoreForHistory
   private Set<String> getResponsiblePersons(GenericContent content) {
      // A TreeSet keeps the tags sorted, so the toString used in getResponsibleIdsAdded is stable.
      // Checklist tags come from loadChecklist, that is from storage, and not from the cached
      // list.
      final Set<String> persons = new TreeSet<String>();
      if (content != null) {
         persons.addAll(content.getResponsibility().getTags());
         for (IChecklistItem item : content.loadChecklist()) {
            if (!item.isDone()) {
               persons.addAll(item.getResponsibility().getTags());
            }
         }
      }
      return persons;
   }

   /**
    * Returns the schedule date of a responsible scheduled mail.
    * 
    * @param message the message to check for existing mails.
    * @return the mail schedule.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected Date getResponsibleSchedule(IScheduledMessage message) {
      // The send time is now plus the workspace's responsible delay in minutes, or zero without a
      // configuration. If a mail with the same message id and address is already queued earlier,
      // that earlier time is kept, so repeated edits do not push it back. Example: a 15-minute
      // delay with a mail queued in 5 minutes keeps the 5-minute time.
      final IMailNotificationConfig _mailNotification = getWorkspaceConfig().getMailNotificationObject();
      final int _minutes = _mailNotification != null ? _mailNotification.getResponsibleScheduleMinutes() : 0;
      final Date _schedule = new Date();
      _schedule.setTime(_schedule.getTime() + 60000 * _minutes);
      if (StringUtils.isNotEmpty(message.getTo()) && StringUtils.isNotEmpty(message.getMessageId())) {
         final Date _scheduled = getMailScheduler().getSchedule(message.getMessageId(), message.getTo());
         if (_scheduled != null && _scheduled.getTime() < _schedule.getTime()) {
            return _scheduled;
         }
      }
      return _schedule;
   }

   /**
    * Same rules as getPriority: for new content it is null when task control is off and the
    * workspace default on the first call; setStatus marks it initialized.
    */
   @Override
   public String getStatus() {
      if (isNew() && !isTaskControlEnabled()) {
         status = null;
      } else if (isNew() && !statusInitialized) {
         status = getDefaultStatusValue();
      }
      statusInitialized = true;
      return status;
   }

   @IgnoreForHistory
   @IgnoredContent
   protected IStatusControl getStatusControl() {
      // Status values, transitions, final states and mail roles all come from the workspace
      // configuration reached through here.
      return getWorkspaceConfig().getStatusControl();
   }

   @Override
   public List<String> getStatusValues() {
      return getStatusControl().getStatusValues();
   }

   /**
    * Returns the stored responsible persons in the database.
    * 
    * @return the stored responsible persons; if no has been stored, an empty set is returned.
    */
   @IgnoreForHistory
   private Set<String> getStoredResponsiblePersons() {
      // For new content, or when nothing can be loaded, the set is empty. Otherwise it holds the
      // stored responsibility tags and those of the open checklist items read from storage.
      Set<String> persons = new TreeSet<String>();
      if (!isNew()) {
         final IGenericContent storedObject = loadContentObject(this);
         if (storedObject != null) {
            persons.addAll(storedObject.getResponsibility().getTags());
            for (IChecklistItem item : loadChecklist()) {
               if (!item.isDone()) {
                  persons.addAll(item.getResponsibility().getTags());
               }
            }
         }
      }
      return persons;
   }

   @Override
   public String getSubject() {
      return subject;
   }
   
   /**
    * Subscribers of type ALL are told about every change; getCreationSubscribers covers the
    * creation-only type.
    */
   @IgnoreForHistory
   public Collection<IPerson> getSubscribers() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      return getSubscriptionService().getSubscribers(_request, ISubscriptionManager.SubscriptionType.ALL);
   }

   /**
    * Returns the subscription service.
    * 
    * @return the subscription service.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected ISubscriptionManager<?> getSubscriptionService() {
      return MemyakApplication.get().getSubscriptionService();
   }

   @IgnoreForHistory
   @IgnoredContent
   public String getUrl() {
      // The URL is built fresh on each call by ContentUrlModel; the false flag is passed as it
      // stands.
      return new ContentUrlModel(this, false).getObject();
   }

   @Override
   @IgnoreForHistory
   public IVersionControl.VersioningAction getVersioningAction() {
      // Cached in a transient field, so it is read from the workspace configuration again after
      // deserialization.
      if (versioningAction == null) {
         versioningAction = getWorkspaceConfig().getVersioningAction();
      }
      return versioningAction;
   }

   @IgnoreForHistory
   public List<String> getVotings() {
      // Like the other subscription and voting calls, this addresses the node by workspace name
      // and content path in the session user's context.
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      return getVotingService().getAllVotings(_request);
   }

   /**
    * Returns the voting service.
    * 
    * @return the voting service.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected IVotingManager getVotingService() {
      return MemyakApplication.get().getVotingService();
   }
   
   @Override
   @IgnoreForHistory
   public IWorkspaceConfig getWorkspaceConfig() {
      // A failed load is logged and leaves the field null, so the next call tries again. Callers
      // that dereference the result directly fail while the configuration cannot be loaded.
      if (workspaceConfig == null) {
         try {
            workspaceConfig = loadWorkspaceConfig();
         } catch (Throwable _t) {
            logger.error("Failure loading the workspace configuration", _t);
         }
      }
      return workspaceConfig;
   }

   @Override
   @IgnoreForHistory
   public Locale getWorkspaceLocale() {
      // Falls back to the session locale when no workspace configuration could be loaded.
      if (getWorkspaceConfig() != null) {
         return getWorkspaceConfig().getWorkspaceLocale();
      }
      return DatenlaborSession.get().getLocale();
   }

   /**
    * Returns the workspace service.
    * 
    * @return the workspace service.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected IWorkspaceService<?, ?> getWorkspaceService() {
      return MemyakApplication.get().getWorkspaceService();
   }

   /**
    * Records a vote by the session user on this node.
    */
   @IgnoreForHistory
   public void giveVote() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      getVotingService().giveVote(_request);
   }
   
   /**
    * Loads the comments on first use to count them.
    */
   @IgnoreForHistory
   public boolean hasComments() {
      if (getNumberOfComments() > 0) {
       return true;
      }
      return false;
   }
   
   /**
    * Checks only the ALL subscription type for the session user.
    */
   @IgnoreForHistory
   public boolean hasSubsription() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      return getSubscriptionService().hasSubscription(_request, ISubscriptionManager.SubscriptionType.ALL);
   }

   /**
    * Asks whether the session user has voted on this node.
    */
   @IgnoreForHistory
   public boolean hasVoting() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      return getVotingService().hasVote(_request);
   }

   /**
    * Asks the comment service whether the session user may add comments to this node.
    */
   @IgnoreForHistory
   @Override
   public boolean isAllowedToComment() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      return getCommentService().isAllowedToDecorate(_request, this);
   }

   @IgnoreForHistory
   public boolean isAnniversary() {
      return iCalAnniversary;
   }

   @Override
   @IgnoreForHistory
   public boolean isAttachmentAvailable() {
      return attachmentAvailable;
   }

   /**
    * Always false; setCalendarEnabled ignores its argument, so no stored value can change this.
    */
   @IgnoreForHistory
   public boolean isCalendarEnabled() {
      return false;
   }

   /**
    * Reads the priority through getPriority, which may give new content its default priority.
    */
   @Override
   @IgnoreForHistory
   public boolean isFastLane() {
      return isFastLane(getPriority());
   }

   @IgnoreForHistory
   public boolean isFastLane(String priorityValue) {
      return getPriorityControl().isFastLane(priorityValue);
   }
   
   /**
    * Delegates the final-state decision for any given status to the workspace status control.
    */
   public boolean isFinalStatus(String status) {
      return getStatusControl().isFinalStatus(status);
   }

   /**
    * Only reports the flag; onBeforeStore generates an identifier based on whether one is already
    * set.
    */
   @IgnoreForHistory
   public boolean isGenerateIdentifier() {
      return generateIdentifier;
   }
   
   /**
    * Indicates whether this content was just created.
    * 
    * @return <code>true</code>, if this content was just created, <code>false</code>, otherwise.
    */
   private boolean isJustCreated() {
      // The creation date counts as "just created" when it lies less than 60000 ms, one minute,
      // from the current time in the session time zone and locale.
      final Calendar now = CalendarNormalizer.getNow(DatenlaborSession.get().getTimeZone(),
                                                     DatenlaborSession.get().getLocale());
      return !CalendarNormalizer.isDifference(getCreatedDate(), now, 60000L);
   }

   @IgnoreForHistory
   @Override
   public boolean isNew() {
      // Content without a content id has never been stored; onClone clears the id so a copy counts
      // as new.
      return StringUtils.isEmpty(getContentId());
   }

   /**
    * Returns a flag indicating whether new responsible IDs have been added.
    * 
    * @return <code>true</code>, if new responsible IDs have been added; <code>false</code>, otherwise.
    */
   private boolean isResponsibleIdsAdded() {
      // True when at least one responsible identifier is present now that was absent in the stored
      // state.
      return !getResponsibleIdsAdded().isEmpty();
   }

   @IgnoreForHistory
   @Override
   public boolean isTaskControlEnabled() {
      return taskControlEnabled;
   }
   
   @Override
   public boolean isToDoEnabled() {
      // To-do mode needs both flags, so turning task control off also hides to-do behaviour.
      if (isTaskControlEnabled() && toDoEnabled) {
         return true;
      }
      return false;
   }

   @IgnoreForHistory
   public boolean isUseDateOnly() {
      // Consulted by getICalEntry to choose the date-only DTSTART and DTEND forms.
      return iCalUseDateOnly;
   }

   /**
    * Loads a checklist for this document.
    * 
    * @return a checklist for this document.
    */
   @IgnoreForHistory
   private List<IChecklistItem> loadChecklist() {
      // Items are sorted by creation date and then by their "order" attribute, both ascending.
      // Each call queries the service; nothing is cached here.
      final IContentListRequest<IChecklistItem> request = (IContentListRequest)new ContentListRequest();
      request.setContentClass(ChecklistItem.class);
      request.setContentPath(getContentPath());
      request.setUser(DatenlaborSession.get().getUser());
      request.setUserLocale(DatenlaborSession.get().getLocale());
      request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
      request.setWorkspaceName(getWorkspaceName());
      request.setOrdering(new Ordering("createdDate", SortOrder.ASCENDING).attribute("order", SortOrder.ASCENDING));
      return MemyakApplication.get().getChecklistService().loadDecorationContent(request);
   }
   
   /**
    * Loads comments for this node.
    * 
    * @return a list of comments for this document, may be empty.
    */
   @IgnoreForHistory
   private List<ICommentEntry> loadComments() {
      // Comments are returned oldest first.
      final IContentListRequest<ICommentEntry> request = (IContentListRequest)new ContentListRequest();
      request.setContentClass(CommentEntry.class);
      request.setContentPath(getContentPath());
      request.setUser(DatenlaborSession.get().getUser());
      request.setUserLocale(DatenlaborSession.get().getLocale());
      request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
      request.setWorkspaceName(getWorkspaceName());
      request.setOrdering(new Ordering("createdDate", SortOrder.ASCENDING));
      return getCommentService().loadDecorationContent(request);
   }

   /**
    * Loads the related role-based content object from a storage according to 
    * the given role-based content object.
    * 
    * @param content the related role-based content object.
    * @return the related content object.
    */
   @IgnoreForHistory
   protected GenericContent loadContentObject(final IDirectAccessInfo content) {
      // With a null content id no load is attempted. Load failures are logged, and the request's
      // content is returned either way, so callers must handle a result that was not refreshed
      // from storage.
      final IContentNodeRequest<GenericContent> _request = createContentRequest(content);
      if (content.getContentId() != null) {
         try { 
            getContentManager().loadContentNodeIgnoreUtilityScope(_request);
         } catch (Throwable _t) {
            logger.error("Content could not be loaded", _t);
         }
      }
      return _request.getContent();
   }

   /**
    * Loads the document type from the related document template model.
    * 
    * @return the document type; may be <code>null</code>.
    */
   @Override
   @IgnoreForHistory
   public String loadDocumentType() {
      // The template class is instantiated by reflection and asked for its type name in the
      // workspace locale. Any failure, for example a missing template class or no public
      // no-argument constructor, is logged at debug level and gives null. A successful result is
      // also stored in the field.
      try {
         final IDocumentTemplate<?> _templateInstance = (IDocumentTemplate<?>)getDocumentTemplateClass().newInstance();
         documentType = _templateInstance.getDocumentTypeName(getWorkspaceLocale());
         return documentType;
      } catch (Throwable _t) {
         if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("Document type for ").append(this.getClass()).append(" could not be loaded.").toString(), _t);
         }
         return null;
      }
   }

   /**
    * Loads the e-mail address for the user currently logged in.
    * 
    * @return the e-mail address for the currently logged in user; may be <code>null</code>.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected String loadMailAddressForCurrentUser() {
      // Uses the session user when a session exists. Outside a request it uses the last modifier.
      // It returns null when neither can be found in the directory.
      IPerson _person = null;
      if (DatenlaborSession.exists()) {
         _person = loadUser(DatenlaborSession.get().getUserId());
      } else {
         _person = loadUser(getModifiedUid());
      }
      String _address = null;
      String _name = null;
      if (_person != null) {
         _address = _person.getMailAddress();
         _name = _person.getDisplayName();
         // The display name and the address are combined into one sender value by
         // MailAddress.makeAddress.
         return MailAddress.makeAddress(_name, _address);
      }
      return null;
   }

   /**
    * Loads a object of type <code>dlab.api.user.IPerson</code> for a given uid from an e-mail directory.
    * 
    * @param userId the uid of the user to load the person for.
    * @return an object of type <code>dlab.api.user.IPerson</code> or <code>null</code>, if the 
    *         user cannot be found.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected IPerson loadUser(String userId) {
      // An empty id returns null without a lookup. Directory failures are logged and also give
      // null, so callers must handle an unknown person.
      IPerson _person = null;
      if (StringUtils.isNotEmpty(userId)) {
         try {
            _person = DatenlaborApplication.get().getDirectoryService().searchPersonByUid(userId);
         } catch (Throwable _t) {
            logger.error(new StringBuilder("Failure when loading person for ")
                            .append(TextMessage.uidMessage(userId)).toString(), _t);
         }
      }
      return _person;
   }
   
   /**
    * Loads the current workspace configuration from the workspace service and sets the state
    * for this content node.
    * 
    * @return the loaded workspace configuration.
    * @throws Exception if loading the workspace configuration fails.
    */
   @IgnoreForHistory
   @IgnoredContent
   public IWorkspaceConfig loadWorkspaceConfig() throws Exception {
      // The workspace service fills the request object, and its result is both cached in the field
      // and returned.
      final IWorkspaceConfigRequest _configRequest = new WorkspaceConfigRequest();
      _configRequest.setUser(DatenlaborSession.get().getUser());
      _configRequest.setUserLocale(DatenlaborSession.get().getLocale());
      _configRequest.setUserTimeZone(DatenlaborSession.get().getTimeZone());
      _configRequest.setWorkspaceName(getWorkspaceName());
      getWorkspaceService().getWorkspaceConfig(_configRequest);
      workspaceConfig = _configRequest.getWorkspaceConfig();
      return workspaceConfig;
   }

   @IgnoreForHistory
   public void notifyPersons() {
      // The notification service gets this object. Then the pending-mail flags are cleared, so a
      // later save that changes nothing sends no status mail. The summary of sent messages becomes
      // the session signal.
      getNotificationService().notifyPersons(this);
      sendStatusMail = false;
      onlyResponsibleAdded = false;
      DatenlaborSession.get().setSignal(getNotifiedPersons(DatenlaborSession.get().getLocale()));
   }

   /**
    * Subclasses can override this to react after a descendant such as a comment or checklist item
    * is stored.
    */
   @Override
   public void onAfterDescendantStore() {
      // nothing to do by default.
   }

   @IgnoreForHistory
   public void onAfterStore() {
      // The status is compared with storage again after the save, so notifyPersons sees current
      // flags. The snapshots are then dropped so the next save cycle captures fresh ones.
      final GenericContent stored = this;
      trackStatusChange(stored, getStatus());
      notifyPersons();
      initialData = null;
      storedResponsiblePersons = null;
      responsiblePersons = null;
   }

   /**
    * Captures the stored state of this content node before descendants of it are stored.
    */
   public void onBeforeDescendantStore() {
      // Takes the stored history snapshot and stored responsible persons before a child node
      // changes them. It keeps any snapshot already taken in this cycle, so the earliest state is
      // the baseline. Clearing the caches makes the new child appear on the next read.
      if (!isNew()) {
         GenericContent contentObject = loadContentObject(this);         
         if (initialData == null) {
            initialData = StringUtils.toStringMap(contentObject, getWorkspaceLocale(), "\n", new Class[] { IgnoreForHistory.class });
         }
         if (storedResponsiblePersons == null) {
            storedResponsiblePersons = getResponsiblePersons(contentObject);
         }
      }
      commentList = null;
      checkList = null;
   }

   @IgnoreForHistory
   public void onBeforeStore() {
      // Versioning runs first, so the auto-version holds the state before this save.
      approachForAutoCheckIn();
      // An identifier is made only when none is set. Its prefix is the workspace identifier, or
      // "ID" when that is empty, and the prefix also becomes the category unless one was set. The
      // ordered id service then issues the next id for that workspace and category.
      if (StringUtils.isEmpty(getIdentifier())) {
         String _identifierPrefix = getWorkspaceConfig().getWorkspaceIdentifier();
         if (StringUtils.isEmpty(_identifierPrefix)) {
            _identifierPrefix = "ID";
         }
         if (StringUtils.isEmpty(getIdentifierCategory())) {
            setIdentifierCategory(_identifierPrefix);
         }
         final OrderedIdService<?, ?> ois = new OrderedIdService(getContentManager().getRepository()
        	     							     	                       .getRepositoryResolver());
         setIdentifier(ois.createOrderedId(getWorkspaceName(), 
                                           getIdentifierCategory(), 
                                           getContentManager().getRepository().getCurrentUser()));
      }
      // The document type is taken from the template again on every save.
      setDocumentType(loadDocumentType());
      // Decides whether a status change or new responsible persons should trigger mail, by
      // comparing with the stored node.
      trackStatusChange(this, getStatus());
      // When no descendant store has captured a baseline yet, the stored node is loaded here to
      // serve as one.
      if (!isNew() && initialData == null) {
         GenericContent contentObject = loadContentObject(this);
         initialData = StringUtils.toStringMap(contentObject, getWorkspaceLocale(), "\n", new Class[] { IgnoreForHistory.class });
      }
      if (initialData != null) {
         // Both snapshots use the same locale, separator and IgnoreForHistory argument, so
         // determineHistory compares them key by key.
         final Map<String, String> currentData = StringUtils.toStringMap(this, getWorkspaceLocale(), "\n", new Class[] { IgnoreForHistory.class });
         determineHistory(initialData, currentData);
      }
   }

   @Override
   public void onClone() {
      // Clearing the identifier, id, history and creation date makes the copy save as new content
      // with a fresh identifier. The status and priority flags stay set, so the copy keeps its
      // values rather than taking defaults.
      setIdentifier(null);
      setContentId(null);
      setHistory(null);
      setCreatedDate(null);
   }

   /**
    * Creates and returns the body for a mail notification.
    * 
    * @param notificationType the notification type; may be NOTIFICATION_CREATOR, NOTIFICATION_RESPONSIBLE, NOTIFICATION_SUBSCRIPTION or NOTIFICATION_COMMENT.
    * @return the body for the mail notification.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected String produceNotificationBody(int notificationType) {
      // Every variant except the creation subscription names the last modifier and the
      // modification time. The creation-subscription variant names the creator and the creation
      // time. Then come the type text, identifier and document type, subject, status, link and
      // closing text. Example layout: "<modifier> <text1> <time> <text2>", blank line, type text,
      // blank line, "ID-7 Spec", the subject, "<status label> open", the link and the auto-message
      // line.
      final StringBuilder _body = new StringBuilder();
      if ((notificationType & NOTIFICATION_CREATE_SUBSCRIPTION) == 0) {
         if (StringUtils.isNotEmpty(getModifiedName())) {
            _body.append(getModifiedName());
            _body.append(" ");
            _body.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationModifiedText1"));
         } else {
            _body.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "anonymousModifiedText"));
         }
         _body.append(" ");
         _body.append(CalendarFormatter.format(getModifiedDate(), DatenlaborSession.get().getTimeZone(),
                                               getWorkspaceLocale(), 1, 1));
         _body.append(" ");
         _body.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationModifiedText2"));
         _body.append("\n\n");
         _body.append(getNotificationTypeText(notificationType));
         _body.append("\n\n");
      } else {
         if (StringUtils.isNotEmpty(getCreatedName())) {
            _body.append(getCreatedName());
            _body.append(" ");
            _body.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationCreatedText1"));
         } else {
            _body.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "anonymouCreatedText"));
         }
         _body.append(" ");
         _body.append(CalendarFormatter.format(getCreatedDate(), DatenlaborSession.get().getTimeZone(),
                                               getWorkspaceLocale(), 1, 1));
         _body.append(" ");
         _body.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationCreatedText2"));
         _body.append("\n\n");
         _body.append(getNotificationTypeText(notificationType));
         _body.append("\n\n");
      }
      if (StringUtils.isNotEmpty(getIdentifier())) {
         _body.append(getIdentifier());
      }
      if (StringUtils.isNotEmpty(getDocumentType())) {
         // The builder is never empty here, because both branches end with "\n\n". A space
         // separates the document type from the identifier only when an identifier was written.
         if (_body.charAt(_body.length() - 1) != '\n') {
            _body.append(" ");
         }
         _body.append(getDocumentType());
      }
      // The subject always starts on its own line, whether or not an identifier or type was
      // written.
      if (_body.charAt(_body.length() - 1) != '\n') {
         _body.append("\n");
      }
      _body.append(getSubject());
      _body.append("\n\n");
      if (StringUtils.isNotEmpty(getStatus())) {
         _body.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationDocumentStatus"));
         _body.append(" ");
         _body.append(getStatus());
         _body.append("\n\n");
      }
      _body.append(PropertyResource.getString(GenericContent.class, getWorkspaceLocale(), "notificationLinkText"));
      _body.append("\n");
      _body.append(getUrl());
      _body.append("\n\n");
      // The closing text is formatted with the application title as its only argument.
      _body.append(PropertyResource.getFormattedString(GenericContent.class, getWorkspaceLocale(), "notificationAutoMessageText",
	                                                   new Object[] { DatenlaborApplication.get().getApplicationTitle() }));
      return _body.toString();
   }

   /**
    * Creates and returns the subject for a mail.
    * 
    * @param notificationType the notification type; may be NOTIFICATION_CREATOR, NOTIFICATION_RESPONSIBLE or NOTIFICATION_COMMENT.
    * @return the subject for a mail.
    */
   @IgnoreForHistory
   @IgnoredContent
   protected String produceNotificationSubject(int notificationType) {
      // Builds "[<workspace> <identifier> | <status> | <priority> | <responsible>] <subject>" and
      // leaves out empty parts. Example: "[docs ID-7 | open | high | <condensed names>] Release
      // notes". Reading the status and priority may give new content its defaults.
      final StringBuilder subject = new StringBuilder();
      subject.append("[");
      subject.append(getWorkspaceName());
      subject.append(" ");
      if (StringUtils.isNotEmpty(getIdentifier())) {
         subject.append(getIdentifier());
      }
      // Creation-subscription mails get the localized create marker right after the identifier.
      if ((notificationType & NOTIFICATION_CREATE_SUBSCRIPTION) > 0) {
         subject.append(new StringBuilder(" | ").append(PropertyResource.getString(GenericContent.class, 
                                                                                   getWorkspaceLocale(), 
                                                                                   "createIndicator")).toString());
      }
      final String _status = getStatus();
      if (StringUtils.isNotEmpty(_status)) {
         subject.append(new StringBuilder(" | ").append(_status).toString());
      }
      final String _prio = getPriority();
      if (StringUtils.isNotEmpty(_prio)) {
         subject.append(new StringBuilder(" | ").append(_prio).toString());
      }
      final String responsible = getResponsibility().getTagString();
      if (StringUtils.isNotEmpty(responsible)) {
         // The responsibility tag string is shortened with
         // StringUtils.condenseMultipleNamesToInitials to keep the subject short.
         subject.append(new StringBuilder(" | ").append(StringUtils.condenseMultipleNamesToInitials(responsible)).toString());
      }
      subject.append("] ");
      subject.append(getSubject());
      return subject.toString();
   }

   @Override
   @IgnoreForHistory
   public void removeComment(final ICommentEntry comment) {
      // The node is versioned before the comment is removed. Notifications go out afterwards,
      // based on whatever pending-mail flags are set at that moment.
      approachForAutoCheckIn();
      IContentNodeRequest<ICommentEntry> _request = (IContentNodeRequest)new ContentNodeRequest();
      _request.setContentClass(CommentEntry.class);
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setUserLocale(DatenlaborSession.get().getLocale());
      _request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
      _request.setContent(comment);
      getCommentService().remove(_request, this);
      notifyPersons();
   }
   
   @IgnoreForHistory
   public void removeVote() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      getVotingService().removeVote(_request);
   }

   public void setAbstract(String text) {
      abstractText = text;
   }

   /**
    * Null is treated as false, as in the other Boolean flag setters except setTaskControlEnabled.
    */
   public void setAnniversary(Boolean anniversary) {
      if (anniversary == null) {
         iCalAnniversary = false;
      } else {
         iCalAnniversary = anniversary;
      }
   }

   /**
    * Null means no attachment.
    */
   public void setAttachmentAvailable(Boolean attachmentAvailable) {
      if (attachmentAvailable == null) {
         this.attachmentAvailable = false;
      } else {
         this.attachmentAvailable = attachmentAvailable;
      }
   }

   public void setBody(String text) {
      body = text;
   }

   /**
    * Ignored; the calendar is never enabled for this content.
    * 
    * @param enabled ignored.
    */
   public void setCalendarEnabled(Boolean enabled) {
   }

   /**
    * The value is stored as given, including null.
    */
   public void setCompletionPercent(Float completion) {
      this.completionPercent = completion;
   }

   @Override
   public void setCustomStatus(String[] status) {
      customStatus = status;
   }

   public void setDateTimeEnd(Calendar dateTimeEnd) {
      iCalDateTimeEnd = dateTimeEnd;
   }

   public void setDateTimeStart(Calendar dateTimeStart) {
      iCalDateTimeStart = dateTimeStart;
   }

   public void setDescription(String description) {
      this.iCalDescription = description;
   }

   /**
    * Sets a document type.
    * 
    * @param documentType the document type.
    */
   public void setDocumentType(String documentType) {
      // onBeforeStore overwrites this with loadDocumentType, so a value set here lasts only until
      // the next save.
      this.documentType = documentType;
   }

   @Override
   public void setDueDate(Calendar dueDate) {
      this.dueDate = dueDate;
   }

   public void setGenerateIdentifier(boolean generate) {
      generateIdentifier = generate;
   }

   /**
    * Ignored; the iCal entry URL is derived from the content URL.
    * 
    * @param url ignored.
    */
   public void setICalEntryUrl(String url) {
   }

   @Override
   public void setIdentifier(String identifier) {
      // The identifier is stored in URL-parameter form, so getIdentifier may return a changed
      // string.
      this.identifier = StringUtils.transformToUrlParam(identifier);
   }

   public void setIdentifierCategory(String identifierCategory) {
      this.identifierCategory = identifierCategory;
   }

   public void setLocation(String location) {
      iCalLocation = location;
   }

   @Override
   public void setOutline(String outline) {
      this.outline = outline;
   }

   @Override
   public void setPriority(String priorityValue) {
      // Marking the priority initialized stops getPriority from replacing an explicit value, even
      // null, with the default.
      this.priority = priorityValue;
      prioInitialized = true;
   }

   @Override
   public void setResponsibility(ITagging responsible) {
      this.responsibility = responsible;
   }

   @Override
   public void setStatus(String statusValue) {
      // As with priority, an explicit status, even null, is never replaced by the default.
      statusInitialized = true;
      status = statusValue;
   }

   @Override
   public void setSubject(String subject) {
      this.subject = subject;
   }

   public void setTaskControlEnabled(Boolean enable) {
      // Null means enabled, the same default as the constructor sets.
      if (enable != null) {
         taskControlEnabled = enable;
      } else {
         this.taskControlEnabled = true;
      }
   }

   @Override
   public void setToDoEnabled(Boolean enabled) {
      // Null means disabled; isToDoEnabled also needs task control.
      if (enabled != null) {
         toDoEnabled = enabled;
      } else {
         toDoEnabled = false;
      }
   }

   public void setUseDateOnly(Boolean dateOnly) {
      // Null falls back to a timed event.
      if (dateOnly != null) {
         iCalUseDateOnly = dateOnly;
      } else {
         iCalUseDateOnly = false;
      }
   }

   @Override
   public void setWorkspaceConfig(IWorkspaceConfig config) {
      // Lets callers inject a configuration and skip the lazy load; the field is transient, so it
      // is lost on serialization.
      workspaceConfig = config;
   }
   
   @Override
   public void storeComment(final ICommentEntry comment) {
      // The request is complete before versioning. The comment is stored after the auto check-in,
      // and notifications follow.
      IContentNodeRequest<ICommentEntry> _request = (IContentNodeRequest)new ContentNodeRequest();
      _request.setContentClass(CommentEntry.class);
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setUserLocale(DatenlaborSession.get().getLocale());
      _request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
      _request.setContent(comment);
      approachForAutoCheckIn();
      getCommentService().store(_request, this);
      notifyPersons();
   }

   public void subscribe() {
      // Subscribes the session user with type ALL, the type getSubscribers reads.
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      getSubscriptionService().subscribe(_request, ISubscriptionManager.SubscriptionType.ALL);
   }
   
   /**
    * Determines if the given status value has changed and sends type,
    * identifier and user identifier to an internal mail service to be used in e-mail messages that
    * notify users being engaged with this document.  If the document has not been stored, no
    * action is taken.
    * 
    * @param content the content object stored before.
    * @param newStatus the new status to check.
    */
   public void trackStatusChange(IDirectAccessInfo content, String newStatus) {
      // For stored content, the current responsible set is computed from this object and the
      // stored set is loaded once per cycle. A different stored status sets a full status mail;
      // otherwise new responsible identifiers alone set the restricted mode. If neither holds, the
      // flags keep their values. New content always sets a pending status mail. Example: stored
      // "open", new "done" gives sendStatusMail true and onlyResponsibleAdded false.
      if (!isNew()) {
         responsiblePersons = getResponsiblePersons(this);
         GenericContent contentObject = loadContentObject(content);
         if (storedResponsiblePersons == null) {
            storedResponsiblePersons = getResponsiblePersons(contentObject);
         }
         // A stored object that cannot be loaded counts as no status change, so only added
         // responsible persons can trigger mail.
         if (contentObject != null && StringUtils.isDifferent(contentObject.getStatus(), newStatus)) {
            sendStatusMail = true;
            onlyResponsibleAdded = false;
         } else if (isResponsibleIdsAdded()) {
            sendStatusMail = true;
            onlyResponsibleAdded = true;
         }
      } else {
         sendStatusMail = true;
      }
      // The workspace status control is told about the status in every case, for new and stored
      // content alike.
      getStatusControl().trackStatusChange(content, newStatus);
   }

   public void unsubscribe() {
      final INodeTouchRequest _request = new NodeTouchRequest();
      _request.setUser(DatenlaborSession.get().getUser());
      _request.setWorkspaceName(getWorkspaceName());
      _request.setContentPath(getContentPath());
      // Unlike subscribe, no subscription type is passed here.
      getSubscriptionService().unsubscribe(_request);
   }
}
