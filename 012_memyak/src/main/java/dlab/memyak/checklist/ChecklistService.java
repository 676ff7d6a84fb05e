package dlab.memyak.checklist;

import dlab.api.content.checklist.IChecklistItem;
import dlab.api.content.checklist.IHourTracking;
import dlab.api.content.listener.IContentListener;
import dlab.api.content.query.IQueryManager;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.service.INodeTouchRequest;
import dlab.api.content.tagging.ITaggingManager;
import dlab.api.memyak.content.IGenericContent;
import dlab.content.manager.ContentListRequest;
import dlab.content.utility.UtilityParentDecoratorService;
import dlab.util.array.ArrayUtils;
import dlab.util.calendar.CalendarFormatter;
import dlab.util.calendar.CalendarNormalizer;
import dlab.util.collection.ReduceOperation;
import dlab.util.number.Numbers;
import dlab.util.text.StringUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Service that manages all reading and writing checklist items from content
 * nodes in the content tree.
 *
 * @param <T>
 *          Checklist type.
 * @param <P>
 *          Type of parent content that contains the checklist.
 */
public class ChecklistService<T extends IChecklistItem, P extends IGenericContent> extends
    UtilityParentDecoratorService<T, P>
{

  /** Holds the name of the node holding the tasks. */
  public static final String TASK_UTILITY_NODE = "Tasks";

  private static final long serialVersionUID = 1L;

  /**
   * Mutable accumulator for getHours; each field stays null until a summed value is assigned to
   * it.
   */
  class HourTracking implements IHourTracking, Serializable
  {

    private static final long serialVersionUID = 1L;

    private Float hours;
    private Float hoursRemaining;
    private Float hoursSpent;

    public Float getHours()
    {
      return hours;
    }

    public Float getHoursRemaining()
    {
      return hoursRemaining;
    }

    public Float getHoursSpent()
    {
      return hoursSpent;
    }

    public Float getHoursTotal()
    {
      // The total is derived from the other three fields by ChecklistItem rather than stored.
      return ChecklistItem.getHoursTotal(this);
    }

    public void setHours(Float hours)
    {
      this.hours = hours;
    }

    public void setHoursRemaining(Float hours)
    {
      this.hoursRemaining = hours;
    }

    public void setHoursSpent(Float hours)
    {
      this.hoursSpent = hours;
    }
  }

  /**
   * Constructor using the utility root node {@link #TASK_UTILITY_NODE}.
   */
  public ChecklistService()
  {
    super(TASK_UTILITY_NODE);
  }

  /**
   * Constructor
   *
   * @param utilityNodeName
   *          Name of root node for the checklist items.
   */
  public ChecklistService(String utilityNodeName)
  {
    super(utilityNodeName);
  }

  /**
   * Return the completion or percentage done given the list of checklist items.
   *
   * @param checklistItems
   *          List of checklist items.
   *
   * @return Completion percentage [0..100], or null if there are no checklist
   *         items.
   * @see #getDoneCount(Collection)
   */
  public Float getCompletion(Collection<T> checklistItems)
  {
    // Null and empty input both give null, unlike getDonePercent, which returns 0 for an empty
    // list.
    if (checklistItems == null) return null;

    if (checklistItems.size() == 0) return null;

    return getDonePercent(checklistItems);
  }

  /* (non-Javadoc)
   * @see dlab.content.utility.UtilityParentDecoratorService#getDecorationContentNodeName(dlab.api.content.service.IContentNodeRequest)
   */
  @Override
  public String getDecorationContentNodeName(IContentNodeRequest<T> request)
  {
    T payload = request.getContent();

    StringBuilder name = new StringBuilder();

    //
    //  There is already a node name, so use it.
    //

    if (StringUtils.isNotEmpty(payload.getContentPath()))
    {
      //
      //  Prefix a slash so the last path segment is found even without one.
      //

      String path = new StringBuilder("/").append(payload.getContentPath()).toString();
      // The slash added above makes lastIndexOf find a position even without a slash in the path;
      // for example "a/b" yields "b" and "b" yields "b".
      return path.substring(path.lastIndexOf('/') + 1);
    }

    // The current UTC time is used only when the payload has no created date.
    Calendar now = CalendarNormalizer.getNowUtc();

    if (payload.getCreatedDate() != null)
    {
      // The name is a UTC timestamp followed by the creator id, for example 20240102T030405006
      // followed by the uid.
      name.append(CalendarFormatter.format(payload.getCreatedDate(), TimeZone.getTimeZone("UTC"), null,
                                           "yyyyMMdd'T'HHmmssSSS"));
    }
    else
    {
      name.append(CalendarFormatter.format(now, TimeZone.getTimeZone("UTC"), null, "yyyyMMdd'T'HHmmssSSS"));
    }

    if (payload.getCreatedUid() != null)
    {
      name.append(payload.getCreatedUid());
    }
    else
    {
      // When the payload has no creator uid the requesting user's name is used, so the request
      // must carry a user.
      name.append(request.getUser().getName());
    }

    return name.toString();
  }

  /**
   * Return the number of completed checklist items from the list given.
   *
   * @param checklistItems
   *          List of checklist items to search.
   *
   * @return Number of completed items in the list, or 0 if none are done or the
   *         list is null or empty.
   */
  public Integer getDoneCount(Collection<T> checklistItems)
  {
    int done = 0;

    if (checklistItems != null)
    {
      for (T item : checklistItems)
      {
        if (item.isDone()) done++;
      }
    }

    return done;
  }

  /**
   * Return the percentage of completed checklist items from the list given.
   *
   * @param checklistItems
   *          List of checklist items to search.
   *
   * @return Percentage of completed items in the list. 0..100 if there is one
   *         or more items in the list given, or 0 if the list is empty.
   */
  public float getDonePercent(Collection<T> checklistItems)
  {
    // A null collection throws here; only getCompletion guards against null.
    if (checklistItems.size() > 0)
    {
      // Example: 3 of 4 items done gives 3 / 4 * 100 = 75.0.
      return ((float) getDoneCount(checklistItems)) / checklistItems.size() * 100f;
    }
    else
    {
      return 0f;
    }
  }

  /**
   * Return the hour tracking information given the list of checklist items.
   *
   * @param checklistItems
   *          List of checklist items.
   *
   * @return See method description.
   */
  public IHourTracking getHours(Collection<T> checklistItems)
  {
    //
    //  Compute the total hours breakdown.
    //

    ReduceOperation<IHourTracking, T> op = new ReduceOperation<IHourTracking, T>(new HourTracking())
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void operation(T data)
      {
        // Numbers.sum folds each item's hours into the running totals held by the HourTracking
        // accumulator.
        getReduce().setHours(Numbers.sum(getReduce().getHours(), data.getHours()));
        getReduce().setHoursSpent(Numbers.sum(getReduce().getHoursSpent(), data.getHoursSpent()));
        getReduce().setHoursRemaining(Numbers.sum(getReduce().getHoursRemaining(), data.getHoursRemaining()));
      }
    };

    return op.reduce(checklistItems);
  }

  /* (non-Javadoc)
   * @see dlab.api.content.service.IContentService#onAfterRemove(dlab.api.content.service.IContentNodeRequest, java.lang.Object)
   */
  public void onAfterRemove(IContentNodeRequest<T> request, P parentContent)
  {
    // A removal triggers the same parent notification and recalculation as a store.
    onAfterStore(request, parentContent);
  }

  /* (non-Javadoc)
   * @see dlab.api.content.service.IContentService#onAfterRemove(dlab.api.content.service.INodeTouchRequest, java.lang.Object)
   */
  public void onAfterRemove(INodeTouchRequest request, P parentContent)
  {
    // Touch requests are not supported by this service.
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see dlab.api.content.service.IContentService#onAfterStore(dlab.api.content.service.IContentNodeRequest, java.lang.Object)
   */
  public void onAfterStore(IContentNodeRequest<T> request, P parentContent)
  {
    //
    //  If the parent content is a listener, it is now notified of the change.
    //

    if ((parentContent != null) && (parentContent instanceof IContentListener))
    {
      ((IContentListener) parentContent).onAfterDescendantStore();
    }

    // Runs after the listener notification so the parent's modified info, hours and completion are
    // recalculated from the stored items.
    this.updateModifiedAndHoursAndCompletion(request, parentContent);
  }

  /* (non-Javadoc)
   * @see dlab.api.content.service.IContentService#onAfterStore(dlab.api.content.service.INodeTouchRequest, java.lang.Object)
   */
  public void onAfterStore(INodeTouchRequest request, P parentContent)
  {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see dlab.content.utility.UtilityParentDecoratorService#searchTokenField()
   */
  @Override
  protected String searchTokenField()
  {
    // The field name is the query manager's text-search prefix followed by "Checklist".
    return getContentManager().getNodeManager().getQueryManager().getTextSearchPropertyPrefix() + "Checklist";
  }

  /* (non-Javadoc)
   * @see dlab.content.utility.UtilityParentDecoratorService#searchTokens(java.util.List)
   */
  @Override
  protected Set<String> searchTokens(List<? extends ILazyContentMapper<Object>> children)
  {
    if ((children != null) && !children.isEmpty())
    {
      IQueryManager<?, ?> queryManager = getContentManager().getNodeManager().getQueryManager();
      ITaggingManager<?> taggingManager = getContentManager().getNodeManager().getTaggingManager();

      Set<String> tokens = new HashSet<String>();

      for (ILazyContentMapper<Object> child : children)
      {
        // Collects words from the "what" and "notes" text and tag-search forms of
        // "responsibility"; the set merges duplicates across all children.
        queryManager.extractSearchWords(child.getString("what"), null, tokens);
        queryManager.extractSearchWords(child.getString("notes"), null, tokens);

        String[] tagSearch = taggingManager.convertForTagSearch(child.getString("responsibility"));

        if (tagSearch != null)
        {
          tokens.addAll(ArrayUtils.toList(tagSearch));
        }
      }

      return tokens;
    }
    else 
    {
      // Returns null, not an empty set, when there are no children.
      return null;
    }
  }

  protected void setHoursAndCompletionInfo(IContentNodeRequest<Map<String, Object>> request,
                                           Class<? extends T> contentClass)
  {
    //
    //  Copy the remaining properties into the map for content manager service
    //  interaction.
    //
    //  Also be sure to set the hour tracking and completion values.
    //

    Map<String, Object> content = request.getContent();

    // Lists the items below the request's own content path with the same user, locale and scope,
    // and the result is read back from this request's content.
    IContentListRequest<T> checklistItems = new ContentListRequest<T>();
    checklistItems.setContentClass(contentClass);
    checklistItems.setWorkspaceName(request.getWorkspaceName());
    checklistItems.setContentPath(request.getContentPath());
    checklistItems.setUser(request.getUser());
    checklistItems.setUserLocale(request.getUserLocale());
    checklistItems.setUserTimeZone(request.getUserTimeZone());
    checklistItems.setUtilityScope(request.isUtilityScope());

    this.loadDecorationContent(checklistItems);

    IHourTracking hours = this.getHours(checklistItems.getContent());
    Float completion = this.getCompletion(checklistItems.getContent());

    // Stores null when there are no items, because getCompletion returns null for an empty list.
    content.put("completionPercent", completion);

    content.put("hours", hours.getHours());
    content.put("hoursSpent", hours.getHoursSpent());
    content.put("hoursRemaining", hours.getHoursRemaining());
    content.put("hoursTotal", hours.getHoursTotal());
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return getClass().getSimpleName() + " with task root of '" + getUtilityRootNodeName() + "'";
  }

  protected void updateModifiedAndHoursAndCompletion(IContentNodeRequest<T> request, P parentContent)
  {
    try
    {
      // Works on a map copy of the parent node so modified info and totals can be written as plain
      // properties.
      IContentNodeRequest<Map<String, Object>> newRequest = createContentMapReqeust(request);
      loadContentMap(newRequest);

      this.setModifiedInfo(newRequest);
      this.setHoursAndCompletionInfo(newRequest, request.getContentClass());

      this.storeParentNode(newRequest, parentContent);
    }
    catch (Throwable t)
    {
      // Failures are logged and swallowed, so a failed recalculation never fails the store or
      // remove that triggered it.
      logger.error("Failure updating decorated node", t);
    }
  }
}
