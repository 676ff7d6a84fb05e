package dlab.mail;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.ocm.ILockingControl;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeLockRequest;
import dlab.api.content.workspace.IWorkspaceManager;
import dlab.api.mail.IMailScheduler;
import dlab.api.mail.IMailService;
import dlab.api.mail.IScheduledMessage;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.api.user.IUser;
import dlab.content.manager.ContentListRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.NodeLockRequest;
import dlab.content.query.Query;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service to send notifications to users. Mail is always sent after a certain time out and
 * is not delivered directly. This way mails can be sent to the same recipients in short intervals and
 * a certain delay. If actions are taken an message is delivered to the target user, the delivery
 * can be postponed, if other actions follow in short intervals. This is the case e.g. if a context expert
 * takes several actions to generate a solution proposal and each changes of proposal triggers a message,
 * the mail service does not deliver every intermediate step immediately, but outbounds only the
 * reminder message.
 * <p>
 * The mail scheduler stores all pending mail messages, which have a future time of delivery,
 * in the repository for read and write in a separated scheduling workspace. 
 * All messages, which have a scheduling date in the past are candidates for delivery.
 */
public final class MailScheduler
  implements IMailScheduler, Runnable
  {

  /** The delay of mail message delivery. */
  public static final int DEFAULT_DELAY_SECONDS = 60;

  /** The schedule path of the reminder messages. */
  public static final String SCHEDULE_PATH = "/MailSchedule";
  
  /** The workspace, which holds the scheduling reminder messages. */
  public static final String SCHEDULE_WORKSPACE = "AdministrativeReservations";

  /** The logger. */
  private static final Logger logger = LoggerFactory.getLogger(MailScheduler.class);

  /** The mail service used to send mail messages. */
  private IMailService mailService;

  /** The directory, which administrates the users. */
  private IDirectory<IPerson> directory;
  
  /** Gate to get the persistent repository related to the current context. */
  private IRepositoryResolver<?, ?> repositoryResolver;

  /** Synthetic user to access the scheduler workspace. */
  private IPerson scheduleCredentials;

  /** Scheduler timer service. */
  private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

  /** Flag if the scheduler workspace has been created. */
  private boolean hasSchedulingWorkspace = false;
  
  /**
  * Create the mail scheduler.
  * @param mailService The mail service used to send mail messages.
  * @param directory The directory, which administrates the users, who can access the scheduler workspace.
  * @param repositoryResolver Gate to get the persistent repository related to the current context.
  */
  public MailScheduler(IMailService mailService, IDirectory<IPerson> directory, IRepositoryResolver<?, ?> repositoryResolver)
    {
    Arg.notNull(mailService, "mailService");
    Arg.notNull(directory, "directory");
    Arg.notNull(repositoryResolver, "repositoryResolver");
    this.mailService = mailService;
    this.directory = directory;
    this.repositoryResolver = repositoryResolver;
    // Delivery runs on the single scheduler thread, first after 60 seconds and then 60 seconds
    // after each run ends, so runs never overlap within one instance.
    this.scheduler.scheduleWithFixedDelay(this, DEFAULT_DELAY_SECONDS, DEFAULT_DELAY_SECONDS, TimeUnit.SECONDS);
    }

  /**
  * @return Create the workspace for the message schedules, if it does not yet exist.
  */
  private boolean checkSchedulingWorkspace()
    {
    // The flag is read outside the lock; once true it is never reset, so the fast path only skips
    // work.
    if (this.hasSchedulingWorkspace)
      return true;
    else
      {
      synchronized(this)
        {
        try
          {
          // A workspace created by another scheduler counts as present, so only the flag is set.
          if (!this.getWorkspaceManager().hasWorkspace(SCHEDULE_WORKSPACE))
            {
            this.getWorkspaceManager().create(SCHEDULE_WORKSPACE, this.getScheduleCredentials());
            this.hasSchedulingWorkspace = true;
            }
          else
            {
            this.hasSchedulingWorkspace = true;
            }
          }
        catch (Throwable exception)
          {
          // On failure the flag stays false and the next call retries the check.
          logger.error("The scheduling workspace could not be created", exception);
          }
        return this.hasSchedulingWorkspace;
        }
      }
    }

  /**
  * Create a content request to load the messages to be delivered.
  * @return To content list request.
  */
  private IContentListRequest<ScheduledMessage> createListRequest()
    {
    IContentListRequest<ScheduledMessage> _request = new ContentListRequest<ScheduledMessage>();
    _request.setWorkspaceName(SCHEDULE_WORKSPACE);
    _request.setContentPath(SCHEDULE_PATH);
    _request.setUser(this.getScheduleCredentials());
    _request.setContentClass(ScheduledMessage.class);
    // Only messages whose schedule date lies before the moment of this request are loaded; later
    // ones stay for a following run.
    _request.setSelectQuery(new Query("scheduleDate", IQueryTerm.Operator.LESS, new Date()));
    _request.setUtilityScope(true);
    return _request;
    }

  /**
  * Create a lock request to the scheduler workspace to lock against other mail scheduler nodes.
  * @return The lock request.
  */
  private INodeLockRequest createLockRequest()
    {
    INodeLockRequest _request = new NodeLockRequest();
    _request.setWorkspaceName(SCHEDULE_WORKSPACE);
    _request.setContentPath(SCHEDULE_PATH);
    _request.setUser(this.getScheduleCredentials());
    // The lock is not meant to outlive the session, so a crashed scheduler does not block the
    // others permanently.
    _request.setLockingDuration(ILockingControl.LockingDuration.NOT_ENDURING);
    return _request;
    }

  /**
  * Create a scheduled message inside the repository if this has implemented an IRepository interface.
  * @param message The message to be created inside the repository.
  */
  private void createMessage(IScheduledMessage message)
    {
    try
      {
      IContentNodeRequest<IScheduledMessage> _request = this.createScheduleRequest(message);
      _request.setContent(message);
      this.getContentManager().storeContent(_request);
      }
    catch (Throwable exception)
      {
      logger.error("Failure storing scheduled message", exception);
      }
    }

  /**
  * Creates a content request for an scheduled message.
  * @param message The message. The message ID and recipient are required to create the content request.
  * @return The content request.
  */
  private IContentNodeRequest<IScheduledMessage> createScheduleRequest(IScheduledMessage message)
    {
    IContentNodeRequest<IScheduledMessage> _request = new ContentNodeRequest<IScheduledMessage>();
    // The node name joins message ID and recipient with no separator, so ID "a1" and "x@y" yields
    // "/MailSchedule/a1x@y".
    _request.setContentPath(SCHEDULE_PATH + "/" + this.getKey(message));
    _request.setWorkspaceName(SCHEDULE_WORKSPACE);
    _request.setUser(this.getScheduleCredentials());
    _request.setContentClass(ScheduledMessage.class);
    _request.setContent(message);
    _request.setUtilityScope(true);
    return _request;
    }

  /**
  * Delete a sent or empty message in the repository if supported. Searched by its message ID.
  * @param message The message to delete in the repository.
  */
  private void deleteMessage(IScheduledMessage message)
    {
    try
      {
      IContentNodeRequest<IScheduledMessage> _request = this.createScheduleRequest(message);
      // Both flags are passed as false; failures are logged and the message remains for the next
      // run.
      this.getContentManager().removeContent(_request, false, false);
      }
    catch (Throwable exception)
      {
      logger.error("Failure deleting scheduled message", exception);
      }
    }
  
  /**
  * @return The repository content manager or null if no content manager can be obtained.
  */
  private IContentManager<?, ?> getContentManager()
    {
    return this.getRepository().getContentManager();
    }

  /**
  * @return The directory of all users.
  */
  private IDirectory<IPerson> getDirectory()
    {
    return this.directory;
    }

  /**
  * Get the key of a message in the repository.
  * @param message The scheduled message to update.
  * @return The content path of the message in the repository.
  */
  private String getKey(IScheduledMessage message)
    {
    return this.getKey(message.getMessageId(), message.getTo());
    }

  /**
  * Get the key of a message in the repository.
  * @param messageId The unique message id per user.
  * @param to The receiver.
  * @return The unique key of the message as name of the content node in the repository.
  */
  private String getKey(String messageId, String to)
    {
    // Both parts must be non-empty, otherwise the node name would not identify a single recipient.
    Arg.notEmpty(messageId, "messageId");
    Arg.notEmpty(to, "to");
    return messageId + to;
    }

  /**
  * @return The mail service used to send the message.
  */
  private IMailService getMailService()
    {
    return this.mailService;
    }
  
  /**
  * @return The repository of the current context to store the scheduled messages.
  * The result can be null.
  */
  private IRepository<?, ?> getRepository()
    {
    return this.repositoryResolver.resolveRepository();
    }

  /**
  * Get the schedule of a mail message identified by the message ID and to.
  * @param messageId The unique message ID.
  * @param to The recipient.
  * @return The scheduled delivery date or null if no message exists.
  */
  public Date getSchedule(String messageId, String to)
    {
    this.checkSchedulingWorkspace();
    // A probe message holding only ID and recipient is enough, because only those form the key.
    IScheduledMessage _message = this.readMessage(new ScheduledMessage(messageId, to));
    if (_message != null)
      return _message.getScheduleDate();
    else
      return null;
    }

  /**
  * @return A synthetic user with enough access rights to control all schedule messages.
  */
  private IUser getScheduleCredentials()
    {
    if (this.scheduleCredentials == null)
      {
      String _host = "";
      try
        {
        // The host name makes the synthetic user distinct per machine, so a lock taken on one node
        // is not seen as owned by another.
        _host = InetAddress.getLocalHost().getHostName();
        }
      catch(Throwable exception)
        {
        logger.error("Failure detecting hostname", exception);
        }
      // If the host name lookup failed the user name is just "scheduler", shared by all nodes with
      // the same failure.
      this.scheduleCredentials = this.getDirectory().instantiatePerson("scheduler" + _host);
      // The administrator role lets the synthetic user read and change every scheduled message.
      this.scheduleCredentials.getRoles().add("ADMIN_ROLE");
      this.scheduleCredentials.setAuthenticated(true);
      }
    return this.scheduleCredentials;
    }
  
  /**
  * @return The workspace manager related to the current user from the repository.
  */
  private IWorkspaceManager<?, ?> getWorkspaceManager()
    {
    return this.getRepository().getWorkspaceManager();
    }
  
  /**
  * Hook to load the mail messages, which need to be delivered.
  * @return All messages, which need to be delivered.    
  */
  private Collection<ScheduledMessage> loadMessages()
    {
    try
      {
      IContentListRequest<ScheduledMessage> _request = this.createListRequest();
      this.getContentManager().loadContentList(_request);
      return _request.getContent();
      }
    catch (Throwable exception)
      {
      logger.error("Failure loading scheduled mail messages", exception);
      // An empty list lets run finish normally and still unlock.
      return new ArrayList<ScheduledMessage>(0);
      }
    }

  /**
  * Lock the scheduler workspace. While the workspace is locked, no other mail scheduler in
  * the same cluster node or other nodes can send messages.
  * @return True if the workspace could be locked for this mail scheduler, false otherwise.
  */
  private boolean lock()
    {
    try
      {
      // Without the workspace there is nothing to lock; this check also avoids creating the
      // workspace from the timer thread.
      if (this.hasSchedulingWorkspace || this.getRepository().hasWorkspace(SCHEDULE_WORKSPACE))
        {
        INodeLockRequest _request = this.createLockRequest();
        // The schedule path node appears only after a message was stored, so an empty schedule
        // returns false before locking.
        if (!this.getContentManager().hasNode(_request))
          return false;
        else
          {
          this.getContentManager().lock(_request);
          // Only a lock held by this node's synthetic user counts; a lock held by another
          // scheduler returns false and this run sends nothing.
          if (_request.isLocked() && _request.getLockedByUid().equals(this.getScheduleCredentials().getName()))
            {
            return true;
            }
          else
            {
            return false;
            }
          }
        }
      else
        {
        return false;
        }
      }
    catch (Throwable exception)
      {
      // Lock failures are expected while another node holds the lock, so they are only logged at
      // debug level.
      if (logger.isDebugEnabled())
        {
        logger.debug("Failure when locking for mail scheduling.", exception);
        }
      return false;
      }
    }

  /**
  * Read a scheduled message from the repository.
  * @param message The message with the ID and verify and the recipient.
  * @return The schedule of the message or null if no such message exists.
  */
  private IScheduledMessage readMessage(IScheduledMessage message)
    {
    try
      {
      IContentNodeRequest<IScheduledMessage> _request = this.createScheduleRequest(message);
      if (!this.getContentManager().hasNode(_request))
        return null;
      else
        {
        this.getContentManager().loadContentNode(_request);
        return _request.getContent();
        }
      }
    catch (Throwable exception)
      {
      if (logger.isDebugEnabled())
        {
        logger.debug("Failure reading scheduled message", exception);
        }
      return null;
      }
    }
  
  /**
  * Send messages which have a schedule in the past.
  */
  public void run()
    {
    // Counter and recipients live outside the try so the finally block can report partial
    // progress.
    int deliveryCounter = 0;
    Set<String> recipients = new HashSet<String>();
    try
      {
      if (this.lock())
        {
        Collection<ScheduledMessage> messagesToDeliver = this.loadMessages();
        if (logger.isDebugEnabled())
          {
          if (messagesToDeliver.size() > 0)
            logger.debug("Delivering " + messagesToDeliver.size() + " scheduled mail messages.");
          else
            logger.debug("No scheduled mail messages to deliver.");
          }
        for (ScheduledMessage _m: messagesToDeliver)
          {
          try
            {
            // The message is deleted only after a successful send; a failed send leaves it stored
            // and it is retried on the next run.
            this.sendMessage(_m);
            if (logger.isDebugEnabled())
              {
              logger.debug("Mail scheduler delivered mail to " + _m.getTo());
              }
            recipients.add(_m.getTo());
            deliveryCounter++;
            // If deletion fails after sending, the message is sent again on the next run.
            this.deleteMessage(_m);
            }
          catch(Throwable exception)
            {
            logger.error("Failure in mail scheduler", exception);
            }
          }
        }
      }
    catch(Throwable exception)
      {
      logger.error("Failure in mail scheduler", exception);
      }
    finally
      {
      if (deliveryCounter > 0)
        logger.info("Mail scheduler delivered " + deliveryCounter + " mail messages " +
                    TextMessage.message("to", TextMessage.messageDelimited(recipients, " ")));
      // Unlock runs even when lock() returned false; it only releases a lock when the node exists.
      this.unlock();
      }
    }
  
  /**
  * Schedule a message for delivery. If a message with the same ID and recipient is already pending,
  * the pending message is updated instead.
  * @param message The message to deliver.
  */
  public void scheduleMessage(IScheduledMessage message)
    {
    // Always true after construction, since the constructor rejects a null mail service.
    if (this.getMailService() != null)
      {
      Arg.notNull(message, "message");
      this.checkSchedulingWorkspace();
      IScheduledMessage _current = this.readMessage(message);
      // A pending message with the same key is merged instead of adding a second copy.
      if (_current != null) //already scheduled, update reminder message
        this.updateMessage(_current, message);
      else
        this.createMessage(message);
      }
    else
      {
      logger.warn("No mail service defined to schedule and send e-mails.");
      }
    }

  /**
  * Sends a message immediate without any delay.
  * @param message The scheduled message to send.
  */
  private void sendMessage(IScheduledMessage message)
    {
    if (message != null)
      {
      if (logger.isDebugEnabled())
        {
        logger.debug("Sending message " + 
                      TextMessage.message("schedule", message.getScheduleDate()) + " " +
                      TextMessage.message("to", message.getTo()) + 
                      " with " + TextMessage.message("subject", message.getSubject()));
        }
      // An empty sender falls back to the mail service's default sender overload.
      if (!StringUtils.isEmpty(message.getFrom()))
        this.getMailService().sendMessage(message.getFrom(), message.getTo(), message.getSubject(), message.getBody());
      else
        this.getMailService().sendMessage(message.getTo(), message.getSubject(), message.getBody());
      }
    }
    
  /**
  * Call this method if you want to shut down the scheduler without shutting down the whole virtual machine.
  */
  public void shutDown()
    {
    // Only stops future runs; a run already in progress finishes.
    this.scheduler.shutdown();
    }
  
  /**
  * Unlock the scheduler workspace.
  */
  private void unlock()
    {
    try
      {
      if (this.hasSchedulingWorkspace || this.getRepository().hasWorkspace(SCHEDULE_WORKSPACE))
        {
        INodeLockRequest _request = this.createLockRequest();
        if (this.getContentManager().hasNode(_request))
          {
          this.getContentManager().unlock(_request);
          }
        }
      }
    catch(Throwable exception)
      {
      logger.debug("Failure when unlocking", exception);
      }
    }

  /**
  * Update a scheduled message in the repository.
  * @param old The old message for update.
  * @param message The new message in the repository.
  */
  private void updateMessage(IScheduledMessage old, IScheduledMessage message)
    {
    try
      {
      // Content always follows the newest message, so the delivered mail shows the latest state.
      old.setBody(message.getBody());
      old.setSubject(message.getSubject());
      old.setFrom(message.getFrom());
      // The schedule only moves earlier, never later; with an old date of 10:05 and a new one of
      // 10:03 the message goes at 10:03.
      if (old.getScheduleDate().compareTo(message.getScheduleDate()) > 0)
        {
        old.setScheduleDate(message.getScheduleDate());
        // The priority flag follows the new message only when its earlier date is taken.
        old.setPriorityDelivery(message.isPriorityDelivery());
        }
      IContentNodeRequest<IScheduledMessage> _request = this.createScheduleRequest(old);
      this.getContentManager().storeContent(_request);
      }
    catch (Throwable exception)
      {
      logger.error("Failure updating scheduled message", exception);
      }
    }
  
  }
